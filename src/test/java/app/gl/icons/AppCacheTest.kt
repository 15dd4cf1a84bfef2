/*
 * Checks that AppCache reports its cache invalid before a rebuild, valid after rebuildCache and
 * reload, and invalid again once the stored cache language differs.
 */
package app.gl.icons

import app.gl.db.AppDatabaseHolder
import g.app.gl.lock.AppState
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppCacheTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun cacheIsValidAfterRebuildUntilTheLanguageChanges() {
        // Starts from empty preferences and empty app lists, so the rebuild runs over nothing and
        // no earlier test's state leaks in.
        AppState.init(context)
        AppState.prefs.edit().clear().commit()
        AppState.apps = ArrayList()
        AppState.hiddenApps = ArrayList()
        AppDatabaseHolder.initialize(context)

        AppCache.INSTANCE.reload()
        assertFalse(AppCache.INSTANCE.isCacheValid())
        AppCache.INSTANCE.rebuildCache()
        AppCache.INSTANCE.reload()
        assertTrue(AppCache.INSTANCE.isCacheValid())
        // Storing a different value under LOCALLANGCACHE is enough to make the next reload report
        // the cache invalid.
        AppState.prefs.edit().putString("LOCALLANGCACHE", "xx").commit()
        AppCache.INSTANCE.reload()
        assertFalse(AppCache.INSTANCE.isCacheValid())
    }
}
