/*
 * Connects AppCache loading with AppState's app map. load() blocks the caller on a new latch until
 * the cache task counts it down, and find() looks up apps by the package/activity key.
 */
package g.app.gl.al.apps

import app.gl.db.AppLoader
import app.gl.icons.AppCache
import g.app.gl.lock.AppState
import g.app.gl.lock.FolderItem
import java.util.concurrent.CountDownLatch

/** Loads the app cache for AppLoader and finds loaded apps by package and activity. */
object AppRegistry {

    /** Released by LoadCacheTask once every cached row is in AppCache. */
    var loadLatch: CountDownLatch? = null

    /** Reloads AppCache and waits until its rows are read. */
    fun load() {
        val latch = CountDownLatch(1)
        loadLatch = latch
        AppCache.INSTANCE.reload()
        // Waits with no timeout, so the caller blocks until the latch is counted down.
        latch.await()
    }

    /**
     * Null when the map is not built yet or when the app is not in it.
     */
    fun find(pkg: String, cls: String): FolderItem? = AppState.appMap?.get("$pkg/$cls")

    /** Rebuilds AppState's app lists from the package manager and the cache. */
    fun reloadApps() {
        AppLoader(AppState.app.getContext())
    }
}
