/*
 * Checks that DrawerEditStore.placeItem finds the first free cell in the home grid sized by
 * HOMECOLUMNNO and HOMEROWNO, stores the item, and returns null once no cell is left.
 */
package g.app.gl.al.drag

import android.database.DatabaseUtils
import app.gl.db.AppDatabaseHolder
import g.app.gl.lock.AppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DrawerEditStoreTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun item(key: String) = ItemInfo().apply { itemKey = key; label = key; spanX = 1; spanY = 1 }

    @Test
    fun placeItemSkipsTakenCellsAndReturnsNullWhenGridIsFull() {
        AppState.init(context)
        // Two columns by one row, so only cells (0,0) and (1,0) exist.
        AppState.prefs.edit().clear().putInt("HOMECOLUMNNO", 2).putInt("HOMEROWNO", 1).commit()
        AppDatabaseHolder.initialize(context)
        val db = AppDatabaseHolder.getDatabase()
        db.delete("drag_drop_table", null, null)
        // A 1 x 1 item already holds (0,0); ensureLoaded reads it in before any placing.
        db.execSQL("INSERT INTO drag_drop_table(itemkey, x, y, spanx, spany) VALUES('old', 0, 0, 1, 1)")

        DrawerEditStore.ensureLoaded(context)
        val placed = DrawerEditStore.placeItem(item("new"))!!
        // The taken (0,0) is skipped and the new item lands at (1,0).
        assertEquals(1, placed.cellX)
        assertEquals(0, placed.cellY)
        assertNull(DrawerEditStore.placeItem(item("extra")))
        // Only 'old' and 'new' are stored; the refused item adds no row.
        assertEquals(2L, DatabaseUtils.queryNumEntries(db, "drag_drop_table"))
    }
}
