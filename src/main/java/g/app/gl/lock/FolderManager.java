/*
 * Rebuilds AppState's drawer data from the folder and folderapps tables, all inside the
 * constructor. loadFolders turns folder rows into FolderItems sorted by title, deleting any folder
 * whose icon cannot be loaded along with its nested folders. loadFolderApps caches the package and
 * class columns of every folderapps row in two parallel lists. buildDrawerList uses both to
 * rewrite AppState's app list, hidden-app list, drawer list and folder count. clearLists then
 * nulls the three temporary lists, so the private helpers only work during that sequence.
 */
package g.app.gl.lock;

import android.content.Context;
import android.database.Cursor;

import app.gl.db.AppDatabaseHolder;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loads folders and folder apps from database.
 */

public final class FolderManager {

    private List<String> folderAppClasses;
    private List<String> folderAppPackages;
    private List<FolderItem> folders;

    /**
     * The order is required: buildDrawerList dereferences folders and the folderapps lists, and
     * throws a NullPointerException if either load has not run yet.
     */
    public FolderManager(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        loadFolders(context);
        loadFolderApps();
        buildDrawerList();
        clearLists();
    }

    /**
     * After this, isInFolder and buildDrawerList would throw, because they treat these lists as
     * non-null.
     */
    private final void clearLists() {
        folderAppClasses = null;
        folderAppPackages = null;
        folders = null;
    }

    private final void buildDrawerList() {
        List list = new ArrayList();
        List<FolderItem> list2 = AppState.INSTANCE.getApps();
        if (list2 == null) Intrinsics.throwNpe();
        for (FolderItem folderItem : list2) {
            // loadFolders gives every folder the root id as parent. Removing root-parented items
            // first keeps entries from an earlier build from sitting alongside the fresh folders
            // inserted at index 0 below.
            if (Intrinsics.areEqual(folderItem.getParentId(), AppState.INSTANCE.getRootId())) {
                list.add(folderItem);
            }
        }
        List<FolderItem> list3 = AppState.INSTANCE.getApps();
        if (list3 == null) Intrinsics.throwNpe();
        list3.removeAll(list);
        List<FolderItem> list4 = AppState.INSTANCE.getApps();
        if (list4 == null) Intrinsics.throwNpe();
        List<FolderItem> list5 = AppState.INSTANCE.getHiddenApps();
        if (list5 == null) Intrinsics.throwNpe();
        // Hidden apps are always taken out. They are added back at the end only when showing
        // hidden apps is on, and the sort that follows mixes them in by title.
        list4.removeAll(list5);
        if (AppState.INSTANCE.isShowHiddenApps()) {
            List<FolderItem> list6 = AppState.INSTANCE.getApps();
            if (list6 == null) Intrinsics.throwNpe();
            List<FolderItem> list7 = AppState.INSTANCE.getHiddenApps();
            if (list7 == null) Intrinsics.throwNpe();
            list6.addAll(list7);
        }
        List<FolderItem> list8 = AppState.INSTANCE.getApps();
        if (list8 == null) Intrinsics.throwNpe();
        CollectionsKt.sortWith(list8, new AppTitleComparator());
        List<FolderItem> list9 = AppState.INSTANCE.getHiddenApps();
        if (list9 == null) Intrinsics.throwNpe();
        CollectionsKt.sortWith(list9, new HiddenAppTitleComparator());
        List<FolderItem> list10 = AppState.INSTANCE.getApps();
        if (list10 == null) Intrinsics.throwNpe();
        List<FolderItem> list11 = this.folders;
        if (list11 == null) Intrinsics.throwNpe();
        // Folders are inserted only after the app sort, so they stay ahead of all apps whatever
        // their titles. Their own order comes from the title sort in loadFolders.
        list10.addAll(0, list11);
        // The count and the drawer list are rebuilt from scratch each time, not updated in place.
        AppState.INSTANCE.setFolderCount(0);
        AppState.INSTANCE.setDrawerApps(null);
        AppState.INSTANCE.setDrawerApps(new ArrayList());
        List<FolderItem> list12 = AppState.INSTANCE.getApps();
        if (list12 == null) Intrinsics.throwNpe();
        // Only items that are not placed inside a folder are shown in the drawer
        for (FolderItem folderItem : list12) {
            // The item's folderId and parentId are matched against the package and class columns
            // of folderapps.
            if (!isInFolder(folderItem.getFolderId(), folderItem.getParentId())) {
                // After the filter, folderCount is the number of root-parented drawer items, which
                // are the folders that loadFolders produced.
                if (Intrinsics.areEqual(folderItem.getParentId(), AppState.INSTANCE.getRootId())) {
                    AppState.INSTANCE.setFolderCount(AppState.INSTANCE.getFolderCount() + 1);
                }
                List<FolderItem> drawerApps = AppState.INSTANCE.getDrawerApps();
                if (drawerApps != null) drawerApps.add(folderItem);
            }
        }
    }

    /**
     * Deletes a folder only when no folderapps row has this id in its id column. It removes the
     * folder from the home screen, its child rows, its own rows, its folder row and its unread
     * keys, then recurses into each child id. It returns true only for that case. It returns false
     * when such rows exist or when any exception is swallowed, and steps already run before an
     * exception stay done.
     */
    private final boolean deleteFolder(Context context, String id) {
        try {
            Cursor cursor = AppDatabaseHolder.Companion.getDatabase().rawQuery("SELECT * FROM folderapps WHERE id=" + id, null);
            Intrinsics.checkExpressionValueIsNotNull(cursor, "e");
            if (cursor.getCount() < 1) {
                HomeActivity.Companion.removeItem(context, id);
                cursor.close();
                cursor = AppDatabaseHolder.Companion.getDatabase().rawQuery("SELECT * FROM folderapps WHERE pname=?", new String[]{id});
                ArrayList arrayList = new ArrayList();
                while (cursor.moveToNext()) {
                    // Column 0 of each row whose pname is this id is taken as the id of a nested
                    // folder to delete next.
                    arrayList.add(cursor.getString(0));
                }
                cursor.close();
                // The child ids must be read before this delete, because it removes the rows they
                // come from.
                AppDatabaseHolder.Companion.getDatabase().execSQL("DELETE FROM folderapps WHERE pname=?", new Object[]{id});
                AppDatabaseHolder.Companion.getDatabase().execSQL("DELETE FROM folderapps WHERE id=" + id);
                AppDatabaseHolder.Companion.getDatabase().execSQL("DELETE FROM folder WHERE id=" + id);
                UnreadKeys.INSTANCE.clean(id);
                // Nested folders are removed the same way
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    String childId = (String) it.next();
                    Intrinsics.checkExpressionValueIsNotNull(childId, "id");
                    deleteFolder(context, childId);
                }
                // The recursive results are ignored, so true reports only on this folder.
                return true;
            }
            cursor.close();
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * The two lists are searched by row, so a true result requires both values to come from the
     * same folderapps row.
     */
    private final boolean isInFolder(String pkg, String cls) {
        // Throws once clearLists has run.
        List<String> list = this.folderAppPackages;
        if (list == null) Intrinsics.throwNpe();
        List<String> list2 = this.folderAppClasses;
        if (list2 == null) Intrinsics.throwNpe();
        // Linear scan per call, so building the drawer costs drawer items times folderapps rows.
        for (int i = 0; i < list.size(); i++) {
            if (Intrinsics.areEqual(list.get(i), pkg) && Intrinsics.areEqual(list2.get(i), cls)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same index in both lists always comes from the same row, because both columns are
     * appended together for each row.
     */
    private final void loadFolderApps() {
        this.folderAppPackages = null;
        this.folderAppClasses = null;
        this.folderAppPackages = new ArrayList();
        this.folderAppClasses = new ArrayList();
        Cursor cursor = AppDatabaseHolder.Companion.getDatabase().rawQuery("SELECT * FROM folderapps", null);
        while (cursor.moveToNext()) {
            List<String> list = this.folderAppPackages;
            if (list == null) Intrinsics.throwNpe();
            String string = cursor.getString(1);
            // Throws if column 1 or 2 is SQL NULL, which aborts the whole constructor.
            Intrinsics.checkExpressionValueIsNotNull(string, "ee.getString(1)");
            list.add(string);
            list = this.folderAppClasses;
            if (list == null) Intrinsics.throwNpe();
            string = cursor.getString(2);
            Intrinsics.checkExpressionValueIsNotNull(string, "ee.getString(2)");
            list.add(string);
        }
        cursor.close();
    }

    private final void loadFolders(Context context) {
        String str;
        this.folders = null;
        this.folders = new ArrayList();
        // The folder icon list is emptied here. Anything found in it after the loop was added
        // during this load.
        AppState.INSTANCE.setFolderIcons(null);
        AppState.INSTANCE.setFolderIcons(new ArrayList());
        Cursor cursor = AppDatabaseHolder.Companion.getDatabase().rawQuery("SELECT * FROM folder", null);
        Intrinsics.checkExpressionValueIsNotNull(cursor, "ee");
        // With no folder rows, folders stays empty, and buildDrawerList then prepends nothing.
        if (cursor.getCount() < 1) {
            cursor.close();
            return;
        }
        FolderIconLoader iconLoader = new FolderIconLoader();
        while (cursor.moveToNext()) {
            FolderItem folderItem = new FolderItem();
            folderItem.setFolderId(String.valueOf(cursor.getInt(0)));
            folderItem.setParentId(AppState.INSTANCE.getRootId());
            // A null result is rejected at once. Only a non-null IconInfo with a null icon leads
            // to the deletion branch.
            AppState.IconInfo iconInfo = iconLoader.load(folderItem.getFolderId(), context);
            if (iconInfo == null) Intrinsics.throwNpe();
            folderItem.setIcon(iconInfo.getIcon());
            if (folderItem.getIcon() == null) {
                // A folder without an icon is removed together with its contents
                AppDatabaseHolder.Companion.getDatabase().execSQL("DELETE FROM folderapps WHERE id=" + folderItem.getFolderId());
                AppDatabaseHolder.Companion.getDatabase().execSQL("DELETE FROM folder WHERE id=" + folderItem.getFolderId());
                HomeActivity.Companion.removeItem(context, folderItem.getFolderId());
                str = folderItem.getFolderId();
                if (str == null) Intrinsics.throwNpe();
                UnreadKeys.INSTANCE.clean(str);
                ArrayList arrayList = new ArrayList();
                // The child ids are collected before the pname rows are deleted, because that
                // delete removes the rows they are read from.
                Cursor rs = AppDatabaseHolder.Companion.getDatabase().rawQuery("SELECT * FROM folderapps WHERE pname=?", new String[]{folderItem.getFolderId()});
                while (rs.moveToNext()) {
                    arrayList.add(rs.getString(0));
                }
                rs.close();
                AppDatabaseHolder.Companion.getDatabase().execSQL("DELETE FROM folderapps WHERE pname=?", new Object[]{folderItem.getFolderId()});
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    String childId = (String) it.next();
                    Intrinsics.checkExpressionValueIsNotNull(childId, "id");
                    deleteFolder(context, childId);
                }
            } else {
                folderItem.setBadgeIcon(folderItem.getIcon());
                folderItem.setHoverIcon(folderItem.getIcon());
                // Column 1 is used both as the title and as the label.
                folderItem.setTitle(cursor.getString(1));
                str = folderItem.getTitle();
                if (str == null) Intrinsics.throwNpe();
                folderItem.setLabel(str);
                str = folderItem.getFolderId();
                if (str == null) Intrinsics.throwNpe();
                folderItem.setPage(UnreadKeys.INSTANCE.getPage(str));
                // For example, folder "12" with the root id as parent is stored under "12/"
                // followed by that root id.
                String key = folderItem.getFolderId() + '/' + folderItem.getParentId();
                Map appMap = AppState.INSTANCE.getAppMap();
                if (appMap == null) Intrinsics.throwNpe();
                appMap.put(key, folderItem);
                List list = this.folders;
                if (list == null) Intrinsics.throwNpe();
                list.add(folderItem);
            }
        }
        cursor.close();
        // Icon entries with a null drawable are removed so the shared folderIcons list holds only
        // usable icons.
        List iconsToRemove = new ArrayList();
        List<AppState.IconInfo> iconInfos = AppState.INSTANCE.getFolderIcons();
        if (iconInfos == null) Intrinsics.throwNpe();
        for (AppState.IconInfo iconInfo : iconInfos) {
            if (iconInfo.getIcon() == null) {
                iconsToRemove.add(iconInfo);
            }
        }
        List folderIcons = AppState.INSTANCE.getFolderIcons();
        if (folderIcons != null) folderIcons.removeAll(iconsToRemove);
        List list2 = this.folders;
        if (list2 == null) Intrinsics.throwNpe();
        // Sorting here fixes the order in which folders appear at the top of the drawer.
        CollectionsKt.sortWith(list2, new FolderTitleComparator());
    }

}
