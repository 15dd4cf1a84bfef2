/*
 * Keeps an in-memory copy of the home-screen items and of the packages that have drawer edits,
 * read from the launcher database by ensureLoaded. Each placement or removal is written both to
 * drag_drop_table and to that copy, so the two stay in step. placeItem finds a free cell with
 * isTaken, which checks the span of every stored item, so ensureLoaded must run first for the grid
 * size and the occupied cells to be current. Folder-app moves go straight to FolderAppsDb and are
 * not kept here.
 */
package g.app.gl.al.drag

import android.content.ContentValues
import android.content.Context
import app.folder.FolderAppsDb
import app.gl.db.AppDatabaseHolder
import g.app.gl.lock.AppState
import g.app.gl.lock.FolderItem

/**
 * The launcher's stored edits: home-screen items (drag_drop_table) on the HOMECOLUMNNO x
 * HOMEROWNO home grid, drawer edits (drawer_edit_table) and folder-app positions.
 */
object DrawerEditStore {

    /** The stored home items, as last loaded or placed. */
    val homeItems = ArrayList<ItemInfo>()
    /**
     * Packages that have a drawer_edit_table row; the set is rebuilt whole on each load and keeps
     * one entry per package.
     */
    private val editedPackages = HashSet<String>()
    /**
     * The home grid size stays at 4 x 5 until ensureLoaded reads the preferences.
     */
    private var columns = 4
    private var rows = 5

    /** Opens the launcher database and reads the home grid size, the home items and the edited packages. */
    fun ensureLoaded(context: Context) {
        AppDatabaseHolder.initialize(context)
        val prefs = AppState.prefs
        columns = prefs.getInt("HOMECOLUMNNO", 4)
        rows = prefs.getInt("HOMEROWNO", 5)
        // Cleared before reading, so repeated loads do not duplicate items.
        homeItems.clear()
        val cursor = AppDatabaseHolder.getDatabase().rawQuery("SELECT itemkey, x, y, spanx, spany, pname, label, intent, icon FROM drag_drop_table", null)
        while (cursor.moveToNext()) {
            val item = ItemInfo()
            item.itemKey = cursor.getString(0)
            item.cellX = cursor.getInt(1)
            item.cellY = cursor.getInt(2)
            item.spanX = cursor.getInt(3)
            item.spanY = cursor.getInt(4)
            item.packageName = cursor.getString(5)
            item.label = cursor.getString(6)
            item.intentUri = cursor.getString(7)
            item.iconBytes = cursor.getBlob(8)
            homeItems.add(item)
        }
        cursor.close()
        editedPackages.clear()
        val edits = AppDatabaseHolder.getDatabase().rawQuery("SELECT pname FROM drawer_edit_table", null)
        // Rows with a null package name are skipped.
        while (edits.moveToNext()) edits.getString(0)?.let { editedPackages.add(it) }
        edits.close()
    }

    /**
     * True when any stored item's span covers the cell. Spans are half-open, so an item at x 1
     * with spanX 2 covers columns 1 and 2 only.
     */
    private fun isTaken(x: Int, y: Int): Boolean = homeItems.any {
        x >= it.cellX && x < it.cellX + it.spanX && y >= it.cellY && y < it.cellY + it.spanY
    }

    /** Stores the item in the first free cell (row by row) and returns it, or null when the grid is full. */
    fun placeItem(item: ItemInfo): ItemInfo? {
        // Origins run only as far as the item still fits: with 4 columns and spanX 2, x takes 0 to
        // 2. An item larger than the grid gives an empty range, so the method returns null.
        for (y in 0..rows - item.spanY) {
            for (x in 0..columns - item.spanX) {
                // Every cell under the item must be free. The first fitting origin wins, top row
                // first and then left to right.
                val free = (x until x + item.spanX).all { cx -> (y until y + item.spanY).all { cy -> !isTaken(cx, cy) } }
                if (free) {
                    item.cellX = x
                    item.cellY = y
                    val values = ContentValues()
                    values.put("pname", item.packageName)
                    values.put("itemkey", item.itemKey)
                    values.put("label", item.label)
                    values.put("intent", item.intentUri)
                    values.put("icon", item.iconBytes)
                    values.put("x", x)
                    values.put("y", y)
                    values.put("spanx", item.spanX)
                    values.put("spany", item.spanY)
                    AppDatabaseHolder.getDatabase().insert("drag_drop_table", null, values)
                    // Also added to the list, so later placements see these cells as taken without
                    // a reload.
                    homeItems.add(item)
                    return item
                }
            }
        }
        return null
    }

    fun removeItem(item: ItemInfo) {
        // Deletes by key, so every row and every in-memory item with that key goes.
        AppDatabaseHolder.getDatabase().delete("drag_drop_table", "itemkey=?", arrayOf(item.itemKey))
        homeItems.removeAll { it.itemKey == item.itemKey }
    }

    /** Whether drawer_edit_table held an edited icon or label for the package when the store was loaded. */
    fun hasEdits(pkg: String): Boolean = pkg in editedPackages

    /**
     * Records a new position of an app in the folder being edited; the app may have just been
     * dropped in, so its folderapps row is written anew (folder id = row, position = column).
     */
    fun updateFolderApp(item: FolderItem) {
        // Both ids must be set; a null folderId or parentId throws here.
        FolderAppsDb.replaceApp(item.row, item.folderId!!, item.parentId!!, item.column)
    }
}
