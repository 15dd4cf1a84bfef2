/*
 * Holds id-keyed helpers on shared app state. Page lookup is a constant. The clean-up functions
 * remove matching folder icons from AppState, finding the folders through the folderapps table for
 * a package.
 */
package g.app.gl.lock

import app.gl.db.AppDatabaseHolder

/**
 * Per-item lookups by id (a package or a folder id): the home page an item is on, and the
 * clean-up of folder icons when a folder or a package goes away.
 */
object UnreadKeys {

    /** The home screen is a single HOMECOLUMNNO x HOMEROWNO grid, so every item is on page 0. */
    fun getPage(id: String): Int = 0

    /** Drops the icon of a deleted folder from AppState's folder icons. */
    fun clean(id: String?) {
        // Does nothing while folderIcons is null, and removes every entry with a matching id.
        AppState.folderIcons?.removeAll { it.id == id }
    }

    /** Drops the icons of the folders that hold a removed package, so they are drawn anew. */
    fun clearPackageIcon(pkg: String?) {
        // Each folder row that holds pkg is cleaned. A folder listed twice is cleaned twice, and
        // the second pass finds nothing.
        val cursor = AppDatabaseHolder.getDatabase().rawQuery("SELECT id FROM folderapps WHERE pname=?", arrayOf(pkg))
        while (cursor.moveToNext()) {
            clean(cursor.getString(0))
        }
        cursor.close()
    }
}
