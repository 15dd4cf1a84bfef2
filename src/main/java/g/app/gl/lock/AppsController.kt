/*
 * Removes the saved data of a package that has been fully uninstalled. This covers the icon-pack
 * prefs, unread icon state, gestures, rows in the hide, lockedapps, swipe, drag_drop_table,
 * drawer_edit_table and folderapps tables, cached icons, and folders whose entries are all gone.
 * As a broadcast receiver it acts only when no home screen is running: it keeps the broadcast
 * alive with goAsync, opens the database and prefs on a background task, cleans up, then closes
 * the database and finishes the result. removePackage runs the same cleanup without opening
 * anything, so the database and prefs must already be set up. Folder cleanup recurses through
 * folders nested as entries of other folders.
 */
package g.app.gl.lock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.gesture.GestureLibraries
import android.os.AsyncTask
import androidx.preference.PreferenceManager
import app.gl.db.AppDatabaseHolder
import app.gl.icons.AppCache
import g.app.gl.al.util.GestureStore

class AppsController : BroadcastReceiver() {
    /**
     * Set by both entry points before handlePackageRemoved runs. The gesture threads read it
     * later.
     */
    private lateinit var context: Context

    private fun closeDatabase() {
        AppDatabaseHolder.close()
    }

    public override fun onReceive(context: Context, intent: Intent) {
        try {
            if (intent.action != Intent.ACTION_PACKAGE_FULLY_REMOVED) return
            // When a home screen is running, the receiver does nothing here.
            if (AppState.homeScreen != null) return  //Home Screen is Already running
            this.context = context
            // goAsync keeps the broadcast pending until finish is called, so the background work
            // is not tied to onReceive returning.
            val pendingResult = goAsync()
            object : AsyncTask<String?, Int?, String>() {
                override fun doInBackground(vararg params: String?): String {
                    // This must run first: it sets up the database and the preferences read
                    // through AppState.prefs.
                    initDatabase()
                    handlePackageRemoved(intent)
                    closeDatabase()
                    pendingResult.finish()
                    return "Completed"
                }
            }.execute()
        } catch (ignored: Exception) {
        }
    }

    /** The running home screen's cleanup of a fully removed package, the same as when it is not running. */
    fun removePackage(context: Context, intent: Intent) {
        this.context = context
        handlePackageRemoved(intent)
    }

    private fun handlePackageRemoved(intent: Intent) {
        val uri = intent.data
        // A package URI has the form package:<name>, so its scheme-specific part is the package
        // name. The launcher's own package is never cleaned.
        val removedPackage = uri!!.schemeSpecificPart
        if (removedPackage != null && removedPackage != context.packageName) {
            if (intent.action == Intent.ACTION_PACKAGE_FULLY_REMOVED) {
                // Fix for uninstalled icon pack
                val iconPackPkg = AppState.prefs
                    .getString("ICONPACKPACKAGE", "g.app.gl.al")
                if (removedPackage == iconPackPkg) {
                    AppState.prefs.edit().putBoolean("ICONPACK", false)
                        .putString("ICONPACKPACKAGE", "g.app.gl.al")
                        .putString("ICONPACKPACKAGELABEL", "Default").apply()
                }
                UnreadKeys.clearPackageIcon(removedPackage)
                try {
                    // Failures in the data cleanup are ignored. The icon-pack and unread steps
                    // have already run by this point.
                    removePackageData(removedPackage)
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * The folder entries are read before their rows are deleted, because their ids are still
     * needed afterwards to check each folder with removeFolder.
     */
    private fun removePackageData(packageName: String?) {
        removeGesturesForPackage(packageName)
        AppDatabaseHolder.getDatabase()
            .execSQL("DELETE FROM hide WHERE name=?", arrayOf(packageName))
        AppDatabaseHolder.getDatabase()
            .execSQL("DELETE FROM lockedapps WHERE name=?", arrayOf(packageName))
        removeSwipeEntries(packageName)
        AppDatabaseHolder.getDatabase()
            .execSQL("DELETE FROM drag_drop_table WHERE pname=?", arrayOf(packageName))
        AppDatabaseHolder.getDatabase()
            .execSQL("DELETE FROM drawer_edit_table WHERE pname=?", arrayOf(packageName))
        AppCache.INSTANCE.deleteByPackage(packageName)
        val folders = AppDatabaseHolder.getDatabase()
            .rawQuery("SELECT * FROM folderapps WHERE pname=?", arrayOf(packageName))
        val internalFolders = ArrayList<String>()
        while (folders.moveToNext()) {
            internalFolders.add(folders.getString(0))
        }
        folders.close()
        AppDatabaseHolder.getDatabase()
            .execSQL("DELETE FROM folderapps WHERE pname=?", arrayOf(packageName))
        for (id in internalFolders) {
            removeFolder(id)
        }
    }

    /**
     * Queries the rows before the delete and reads the cursor after it. Each row's first column is
     * the pref key that resetGestureSettings sets to None, along with the same key plus cna. An
     * empty result just closes the cursor and returns.
     */
    private fun removeSwipeEntries(packageName: String?) {
        val swipeRows = AppDatabaseHolder.getDatabase()
            .rawQuery("SELECT * FROM swipe WHERE pname=?", arrayOf(packageName))
        if (swipeRows.count <= 0) {
            swipeRows.close()
            return
        }
        AppDatabaseHolder.getDatabase()
            .execSQL("DELETE FROM swipe WHERE pname=?", arrayOf(packageName))
        while (swipeRows.moveToNext()) {
            val gestureKey = swipeRows.getString(0)
            resetGestureSettings(gestureKey)
        }
        swipeRows.close()
    }

    private fun resetGestureSettings(gestureKey: String?) {
        AppState.prefs.edit()
            .putString(gestureKey, "None")
            .putString(gestureKey + "cna", "None")
            .apply()
    }

    /**
     * Returns true only when no folderapps rows remain under this id. In that case it clears the
     * folder's gestures, unread keys, swipe and drag-drop rows, deletes the entries filed under it
     * and the folder row, and checks each nested folder the same way. If folderapps rows remain,
     * or if any exception occurs, it returns false and leaves the folder in place.
     */
    private fun removeFolder(folderId: String?): Boolean {
        try {
            val folder = AppDatabaseHolder.getDatabase()
                .rawQuery("SELECT * FROM folderapps WHERE id=$folderId", null)
            if (folder.count < 1) {
                folder.close()
                removeGesturesForPackage(folderId)
                val internalFolder = AppDatabaseHolder.getDatabase()
                    .rawQuery("SELECT * FROM folderapps WHERE pname=?", arrayOf(folderId))
                val internalFolders = ArrayList<String>()
                while (internalFolder.moveToNext()) {
                    internalFolders.add(internalFolder.getString(0))
                }
                internalFolder.close()
                AppDatabaseHolder.getDatabase()
                    .execSQL("DELETE FROM folderapps WHERE pname=?", arrayOf(folderId))
                AppDatabaseHolder.getDatabase()
                    .execSQL("DELETE FROM folder WHERE id=$folderId")
                UnreadKeys.clean(folderId)
                removeSwipeEntries(folderId)
                AppDatabaseHolder.getDatabase()
                    .execSQL("DELETE FROM drag_drop_table WHERE pname=?", arrayOf(folderId))
                for (id in internalFolders) {
                    removeFolder(id)
                }
                return true
            }
            folder.close()
        } catch (ignored: Exception) {
        }
        return false
    }

    private fun removeGesturesForPackage(packageName: String?) {
        // Gesture cleanup runs on its own thread and is not awaited. The threads of one removal
        // take turns, so each loads the file the one before it saved.
        val r = Thread {
            synchronized(AppsController::class.java) {
                try {
                    // Only entry names that hold the package between [!na] and [!cln] are touched.
                    // App and shortcut entries are dropped; any other entry is re-added under the
                    // text before " / " with its gestures kept.
                    val toDel = "[!na]$packageName[!cln]"
                    val gestures = GestureLibraries.fromFile(context.filesDir.toString() + GestureStore.instance.fileName())
                    if (gestures.load()) {
                        // Copied into a list so entries can be removed and added during the loop.
                        val iterator = gestures.gestureEntries.toList()
                        for (s in iterator) {
                            if (s.contains(toDel)) {
                                if (s.contains("/OnApp?!/") || s.contains("/OnShortcut?!")) gestures.removeEntry(
                                    s
                                ) else {
                                    val gestures1 = gestures.getGestures(s)
                                    for (gg in gestures1) {
                                        gestures.removeEntry(s)
                                        val newName =
                                            s.substring(0, s.indexOf(" / "))
                                        gestures.addGesture(newName, gg)
                                    }
                                }
                            }
                        }
                        // The file is written back only if it loaded.
                        gestures.save()
                    }
                } catch (ignored: Exception) {
                }
            }
        }
        r.start()
    }

    private fun initDatabase() {
        AppDatabaseHolder.initialize(context)
        AppState.prefs = PreferenceManager.getDefaultSharedPreferences(context)
    }
}
