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
    private val editedPackages = HashSet<String>()
    private var columns = 4
    private var rows = 5

    /** Opens the launcher database and reads the home grid size, the home items and the edited packages. */
    fun ensureLoaded(c: Context) {
        AppDatabaseHolder.initialize(c)
        val prefs = AppState.prefs
        columns = prefs.getInt("HOMECOLUMNNO", 4)
        rows = prefs.getInt("HOMEROWNO", 5)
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
        while (edits.moveToNext()) edits.getString(0)?.let { editedPackages.add(it) }
        edits.close()
    }

    private fun isTaken(x: Int, y: Int): Boolean = homeItems.any {
        x >= it.cellX && x < it.cellX + it.spanX && y >= it.cellY && y < it.cellY + it.spanY
    }

    /** Stores the item in the first free cell (row by row) and returns it, or null when the grid is full. */
    fun placeItem(i: ItemInfo): ItemInfo? {
        for (y in 0..rows - i.spanY) {
            for (x in 0..columns - i.spanX) {
                val free = (x until x + i.spanX).all { cx -> (y until y + i.spanY).all { cy -> !isTaken(cx, cy) } }
                if (free) {
                    i.cellX = x
                    i.cellY = y
                    val values = ContentValues()
                    values.put("pname", i.packageName)
                    values.put("itemkey", i.itemKey)
                    values.put("label", i.label)
                    values.put("intent", i.intentUri)
                    values.put("icon", i.iconBytes)
                    values.put("x", x)
                    values.put("y", y)
                    values.put("spanx", i.spanX)
                    values.put("spany", i.spanY)
                    AppDatabaseHolder.getDatabase().insert("drag_drop_table", null, values)
                    homeItems.add(i)
                    return i
                }
            }
        }
        return null
    }

    fun removeItem(i: ItemInfo) {
        AppDatabaseHolder.getDatabase().delete("drag_drop_table", "itemkey=?", arrayOf(i.itemKey))
        homeItems.removeAll { it.itemKey == i.itemKey }
    }

    /** Whether drawer_edit_table held an edited icon or label for the package when the store was loaded. */
    fun hasEdits(pkg: String): Boolean = pkg in editedPackages

    /**
     * Records a new position of an app in the folder being edited; the app may have just been
     * dropped in, so its folderapps row is written anew (folder id = row, position = column).
     */
    fun updateFolderApp(item: FolderItem) {
        FolderAppsDb.replaceApp(item.row, item.folderId!!, item.parentId!!, item.column)
    }
}
