/*
 * Reads the package column of the drag-and-drop table into a plain list, one entry per row.
 */
package g.app.gl.lock

import app.gl.db.AppDatabaseHolder

/** Stored lists of packages the app list marks. */
object ListStore {

    /** Packages with an item pinned to the home screen (drag_drop_table). */
    fun getPinnedPackages(): List<String> {
        val packages = ArrayList<String>()
        val cursor = AppDatabaseHolder.getDatabase().rawQuery("SELECT pname FROM drag_drop_table", null)
        while (cursor.moveToNext()) {
            // Rows with a null pname are skipped; duplicate packages are kept.
            cursor.getString(0)?.let { packages.add(it) }
        }
        cursor.close()
        return packages
    }
}
