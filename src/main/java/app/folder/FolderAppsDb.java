/*
 * Stores the apps of each folder in the folderapps table, one row per app keyed by id, pname and
 * cname, with a position column. updatePosition either hands a moved item to DrawerEditStore while
 * its folder is being edited, or writes the new position straight to the table. replaceApp deletes
 * any existing row for the same app in the folder and inserts a fresh one. When no column is
 * given, it asks nextPosition for the slot after the last app.
 */
package app.folder;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

import g.app.gl.lock.FolderItem;
import g.app.gl.lock.HomeActivity;
import app.gl.db.AppDatabaseHolder;
import g.app.gl.al.drag.DrawerEditStore;

public final class FolderAppsDb {

    /**
     * Uses the item's row as the folder id and its column as the new position. Its folder id and
     * parent id serve as the package and class names in the WHERE clause. A null package or class
     * name throws NullPointerException before any update runs.
     */
    public static final void updatePosition(final FolderItem appDetail) {
        Intrinsics.checkParameterIsNotNull(appDetail, "appDetail");
        String id = String.valueOf(appDetail.getRow());
        // While the folder with this id is being edited, the change is kept in DrawerEditStore and
        // the table is left untouched.
        if (HomeActivity.Companion.isEditingFolder(id)) {
            DrawerEditStore.INSTANCE.updateFolderApp(appDetail);
        } else {
            ContentValues values = new ContentValues();
            values.put("position", Integer.valueOf(appDetail.getColumn()));
            SQLiteDatabase database = AppDatabaseHolder.Companion.getDatabase();
            String rowId = String.valueOf(appDetail.getRow());
            String packageName = appDetail.getFolderId();
            if (packageName == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            String className = appDetail.getParentId();
            if (className == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            database.update("folderapps", values, "id=? AND pname=? AND cname=?", new String[]{rowId, packageName, className});
        }
    }

    public static final void replaceApp(int folderId, String pname, String cname, int column) {
        Intrinsics.checkParameterIsNotNull(pname, "pname");
        Intrinsics.checkParameterIsNotNull(cname, "cname");
        SQLiteDatabase db = AppDatabaseHolder.Companion.getDatabase();
        // Deleting first means that calling this twice for the same app in a folder still leaves a
        // single row for it.
        db.execSQL("DELETE FROM folderapps WHERE id=" + folderId + " AND pname=? AND cname=?", new Object[]{pname, cname});
        int position;
        // A column of -1 means append. For example, when the folder's highest position is 4, the
        // app is stored at 5.
        if (column == -1) {
            position = nextPosition(folderId);
        } else {
            position = column;
        }

        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(folderId));
        values.put("pname", pname);
        values.put("cname", cname);
        values.put("position", Integer.valueOf(position));
        AppDatabaseHolder.Companion.getDatabase().insert("folderapps", null, values);
    }

    // Returns the position after the last app of the folder, or 0 when the folder is empty.
    private static final int nextPosition(int folderId) {
        // Only the largest position is read, so gaps left by removed apps are never reused.
        String query = "SELECT position FROM folderapps WHERE id=" + folderId + " ORDER BY position DESC LIMIT 1";
        Cursor cursor = AppDatabaseHolder.Companion.getDatabase().rawQuery(query, null);
        int lastPosition;
        if (cursor.moveToNext()) {
            lastPosition = cursor.getInt(0);
        } else {
            lastPosition = -1;
        }

        cursor.close();
        return lastPosition + 1;
    }
}
