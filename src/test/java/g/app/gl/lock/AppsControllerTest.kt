/*
 * Checks that a PACKAGE_FULLY_REMOVED broadcast handled by AppsController erases every trace of
 * the package: its rows in all launcher tables, the swipe binding that named it and the icon pack
 * it supplied. The receiver's background work is forced to run inline, and the database is
 * reopened afterwards before rows are counted.
 */
package g.app.gl.lock

import android.content.Intent
import android.content.IntentFilter
import android.database.DatabaseUtils
import android.net.Uri
import android.os.Looper
import app.gl.db.AppDatabaseHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class AppsControllerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val pkg = "com.example.gone"

    /**
     * The executor override is global to ShadowPausedAsyncTask, so it is reset after the test.
     */
    @After
    fun tearDown() {
        ShadowPausedAsyncTask.reset()
    }

    @Test
    fun fullyRemovedPackageLosesItsRowsPreferencesAndIconPack() {
        AppState.init(context)
        // No home screen is set, so the receiver has no running home to update.
        AppState.homeScreen = null
        // The swipe binding keeps the package under SWIPEUP and its activity under SWIPEUPcna; the
        // icon pack settings name the same package.
        AppState.prefs.edit().clear().putString("SWIPEUP", pkg).putString("SWIPEUPcna", "$pkg.Main")
            .putBoolean("ICONPACK", true).putString("ICONPACKPACKAGE", pkg).putString("ICONPACKPACKAGELABEL", "Gone pack").commit()
        AppDatabaseHolder.initialize(context)
        val db = AppDatabaseHolder.getDatabase()
        // Every table is emptied and then given exactly one row pointing at the package, so a
        // count of zero afterwards means that row was deleted.
        val tables = listOf("hide", "lockedapps", "swipe", "drag_drop_table", "drawer_edit_table", "app_cache_table", "folder", "folderapps")
        for (t in tables) db.delete(t, null, null)
        db.execSQL("INSERT INTO hide(name, cname) VALUES(?, ?)", arrayOf(pkg, "$pkg.Main"))
        db.execSQL("INSERT INTO lockedapps(name) VALUES(?)", arrayOf(pkg))
        db.execSQL("INSERT INTO swipe(key, pname) VALUES('SWIPEUP', ?)", arrayOf(pkg))
        db.execSQL("INSERT INTO drag_drop_table(pname, itemkey, x, y, spanx, spany) VALUES(?, 'k', 0, 0, 1, 1)", arrayOf(pkg))
        db.execSQL("INSERT INTO drawer_edit_table(label, pname, cname) VALUES('Edited', ?, ?)", arrayOf(pkg, "$pkg.Main"))
        db.execSQL("INSERT INTO app_cache_table(pname, cname, title) VALUES(?, ?, 'Gone')", arrayOf(pkg, "$pkg.Main"))
        // Folder 7 holds only this package's app.
        db.execSQL("INSERT INTO folder VALUES(7, 'Tools')")
        db.execSQL("INSERT INTO folderapps VALUES(7, ?, ?, 0)", arrayOf(pkg, "$pkg.Main"))

        // Runs each AsyncTask body on the calling thread, so the work is finished once the looper
        // is idle.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // Robolectric's manifest parser keeps no <data> of a receiver filter, so the manifest's
        // filter (action + scheme "package") is registered here.
        context.registerReceiver(AppsController(), IntentFilter(Intent.ACTION_PACKAGE_FULLY_REMOVED).apply { addDataScheme("package") })
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:$pkg")))
        shadowOf(Looper.getMainLooper()).idle()

        // The receiver closes the launcher database when it is done.
        AppDatabaseHolder.initialize(context)
        // The folder row goes too, not just its app entry; the table name serves as the assertion
        // message.
        for (t in tables) {
            assertEquals(t, 0L, DatabaseUtils.queryNumEntries(AppDatabaseHolder.getDatabase(), t))
        }
        // Both halves of the binding become "None".
        assertEquals("None", AppState.prefs.getString("SWIPEUP", null))
        assertEquals("None", AppState.prefs.getString("SWIPEUPcna", null))
        assertFalse(AppState.prefs.getBoolean("ICONPACK", true))
        // The icon pack is switched off and its package reset to g.app.gl.al.
        assertEquals("g.app.gl.al", AppState.prefs.getString("ICONPACKPACKAGE", null))
    }
}
