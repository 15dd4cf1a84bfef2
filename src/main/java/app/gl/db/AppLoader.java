/*
 * Builds the launcher's app lists in shared AppState each time an AppLoader is constructed. It
 * clears the app list, key map, hidden list and calendar list, then walks every launcher activity
 * except this app's own. With a valid AppCache it reuses cached items and builds new ones only for
 * activities the cache lacks; without one it builds every item from the PackageManager. Calendar
 * apps that declare a per-day icon array get today's icon through IconLoader, and icon-pack
 * entries are updated when the ICONPACK preference is on. Any change ends in a single
 * AppCache.rebuildCache call.
 */
package app.gl.db;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import g.app.gl.lock.AppState;
import g.app.gl.lock.FolderItem;
import g.app.gl.lock.HomeActivity;
import g.app.gl.lock.IconPackManager;
import g.app.gl.lock.ListStore;
import g.app.gl.lock.R;
import g.app.gl.lock.ShortcutPackages;
import g.app.gl.lock.ThemeHelper;
import g.app.gl.lock.UnreadKeys;
import g.app.gl.al.apps.AppEntry;
import g.app.gl.al.apps.AppRegistry;
import g.app.gl.al.drag.DrawerEditStore;
import app.gl.icons.AppCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppLoader {
    public static final Companion companion = new Companion(null);

    /**
     * All loading happens in this constructor and the class keeps no instance state, so building
     * an AppLoader is how a reload is triggered.
     */
    public AppLoader(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        // Fresh lists and a fresh map replace the old ones before loading, so a second
        // construction does not append to the previous results.
        AppState.INSTANCE.setApps(new ArrayList());
        AppState.INSTANCE.setAppMap(new LinkedHashMap());
        AppState.INSTANCE.setHiddenApps(new ArrayList());
        AppState.INSTANCE.setCalendarApps(new ArrayList());
        // Loaded before the loop, because every item below is sorted into hiddenApps or apps by
        // HomeActivity.isHidden.
        HomeActivity.Companion.loadHiddenApps();

        PackageManager pm = context.getPackageManager();
        Intrinsics.checkNotNullExpressionValue(pm, "context.packageManager");
        // Packages with a dynamic calendar icon array, keyed by package; entries handled in the
        // main loop are removed, so the calendar pass after it only sees the remaining ones.
        Map<String, CalendarPackages.CalendarEntry> calendarEntries = CalendarPackages.instance.findCalendarApps(pm);
        List<String> pinnedPackages = ListStore.INSTANCE.getPinnedPackages();
        List<String> shortcutPackages = ShortcutPackages.INSTANCE.listShortcutPackages(pm);
        // Becomes true when anything differs from the cache, and decides whether the cache is
        // rebuilt at the end.
        boolean changed = false;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> ris = pm.queryIntentActivities(intent, 0);

        // Runs before the loop, so the updateIconPackEntry calls below use a manager built after
        // the icon size was recomputed.
        reloadIconPack();
        // Only the day of the month is compared with the day that IconLoader.loadTypedIcon stores.
        // An unset value of -1 never matches, so the first run counts as a new date. Example:
        // stored 14 and today 15 gives true.
        boolean isNewDate = AppState.INSTANCE.getPrefs().getInt("TODAY_DATE", -1) != Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Loaded here because both calendar passes below look items up with AppRegistry.find.
        AppRegistry.INSTANCE.load();
        boolean cacheValid = AppCache.INSTANCE.isCacheValid();
        List<ResolveInfo> base;
        if (cacheValid) {
            base = ris;
            Iterator<ResolveInfo> it = base.iterator();
            while (it.hasNext()) {
                ResolveInfo ri = it.next();
                ActivityInfo info = ri.activityInfo;
                // The launcher's own entry is skipped in both branches.
                if (Intrinsics.areEqual(info.packageName, context.getPackageName())) {
                    continue;
                }
                FolderItem fi = null;
                if (cacheValid) {
                    String packageName = info.packageName;
                    Intrinsics.checkNotNullExpressionValue(packageName, "info.packageName");
                    String className = info.name;
                    Intrinsics.checkNotNullExpressionValue(className, "info.name");
                    // Cache lookup by package and activity class; a miss leaves fi null and sends
                    // the activity to the build path in the else branch.
                    AppEntry entry = AppCache.INSTANCE.getEntry(packageName, className);
                    fi = entry != null ? entry.getItem() : null;
                }
                if (fi != null) {
                    String packageName = fi.getFolderId();
                    if (packageName == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // The page is not taken from the cache but read again from UnreadKeys on each
                    // load.
                    fi.setPage(UnreadKeys.INSTANCE.getPage(packageName));
                    // Locked or expanded cached items are treated as calendar apps. Their day icon
                    // is reloaded only when the date changed; otherwise the cached icon is kept.
                    // Either way they are added to calendarApps.
                    if (fi.isLocked() || fi.isExpanded()) {
                        boolean internalChanged = changed;
                        if (isNewDate) {
                            IconLoader iconLoader = new IconLoader(context);
                            // On failure the icon falls back to the badge icon.
                            if (!iconLoader.loadTypedIcon(fi)) {
                                fi.setIcon(fi.getBadgeIcon());
                                calendarEntries.remove(packageName);
                            } else if (fi.getBadgeIcon() != null) {
                                fi.setLocked(true);
                                fi.setIcon(fi.getBadgeIcon());
                                calendarEntries.remove(packageName);
                            }
                            // Any reload on a new date marks the cache as stale, so today's icon
                            // gets saved.
                            internalChanged = true;
                        }
                        List<FolderItem> calendarApps = AppState.INSTANCE.getCalendarApps();
                        if (calendarApps == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        calendarApps.add(fi);
                        // Whatever the date, the package is dropped from calendarEntries, so the
                        // loop below does not handle it twice.
                        calendarEntries.remove(fi.getFolderId());
                        changed = internalChanged;
                    }

                    // Drawer edits are applied after the icon is settled, so an edited icon lands
                    // in hoverIcon and an edited title overrides the cached one.
                    companion.loadDrawerEditedIcon(fi);
                    updateIconPackEntry(fi);
                    // The map key joins package and class with a slash, e.g. pkg and pkg.Main give
                    // pkg/pkg.Main, so two launcher activities of one package keep separate
                    // entries.
                    String key = fi.getFolderId() + "/" + fi.getParentId();
                    Map<String, FolderItem> packageMap = AppState.INSTANCE.getAppMap();
                    if (packageMap == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    packageMap.put(key, fi);
                    // Every item goes into the map, but the two lists are exclusive: hidden items
                    // go only to hiddenApps and the rest only to apps.
                    if (HomeActivity.Companion.isHidden(fi.getFolderId(), fi.getParentId())) {
                        List<FolderItem> hiddenApps = AppState.INSTANCE.getHiddenApps();
                        if (hiddenApps == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        hiddenApps.add(fi);
                    } else {
                        List<FolderItem> apps = AppState.INSTANCE.getApps();
                        if (apps == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        apps.add(fi);
                    }
                } else {
                    // Cache miss: the item is built from the PackageManager as in the uncached
                    // branch, but it also gets its icon-pack entry right away, and changed is set
                    // so the cache is rebuilt.
                    FolderItem newItem = new FolderItem();
                    newItem.setFolderId(info.packageName);
                    newItem.setParentId(info.name);
                    String packageName = newItem.getFolderId();
                    if (packageName == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // Both flags match on package name only, so every activity of a package shares
                    // them.
                    newItem.setPinned(pinnedPackages.contains(packageName));
                    newItem.setChanged(shortcutPackages.contains(packageName));
                    newItem.setTitle(info.loadLabel(pm).toString());
                    String title = newItem.getTitle();
                    if (title == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // label keeps the PackageManager label, while title may later be replaced by a
                    // drawer edit in loadDrawerEditedIcon.
                    newItem.setLabel(title);
                    try {
                        Intrinsics.checkNotNullExpressionValue(info, "info");
                        // The raw icon resource is tried first. Any exception is ignored, and a
                        // null result falls back to loadIcon below.
                        newItem.setBadgeIcon(pm.getDrawable(packageName, info.getIconResource(), null));
                    } catch (Exception e) {
                    }
                    if (newItem.getBadgeIcon() == null) {
                        newItem.setBadgeIcon(info.loadIcon(pm));
                    }
                    // icon and hoverIcon start as the same drawable; loadDrawerEditedIcon may
                    // later replace hoverIcon.
                    newItem.setIcon(newItem.getBadgeIcon());
                    newItem.setHoverIcon(newItem.getBadgeIcon());

                    newItem.setPage(UnreadKeys.INSTANCE.getPage(packageName));
                    companion.loadDrawerEditedIcon(newItem);
                    updateIconPackEntry(newItem);
                    String key = newItem.getFolderId() + "/" + newItem.getParentId();
                    Map<String, FolderItem> packageMap = AppState.INSTANCE.getAppMap();
                    if (packageMap == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    packageMap.put(key, newItem);
                    if (HomeActivity.Companion.isHidden(newItem.getFolderId(), newItem.getParentId())) {
                        List<FolderItem> hiddenApps = AppState.INSTANCE.getHiddenApps();
                        if (hiddenApps == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        hiddenApps.add(newItem);
                    } else {
                        List<FolderItem> apps = AppState.INSTANCE.getApps();
                        if (apps == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        apps.add(newItem);
                    }
                    changed = true;
                }
            }

            // Calendar apps that were not already handled as locked or expanded cached items are
            // set up here from their registry entry.
            for (String packageName : calendarEntries.keySet()) {
                CalendarPackages.CalendarEntry calendarEntry = calendarEntries.get(packageName);
                if (calendarEntry != null) {
                    FolderItem item = AppRegistry.INSTANCE.find(packageName, calendarEntry.getClassName());
                    if (item != null) {
                        String parentId = item.getParentId();
                        if (parentId == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        // Only the activity that declared the icon array is used; a different
                        // activity of the same package is skipped.
                        if (Intrinsics.areEqual(parentId, calendarEntry.getClassName())) {
                            // count carries the array resource id into IconLoader.loadTypedIcon,
                            // which reads it back with getCount.
                            item.setCount(calendarEntry.getIconArrayId());
                            if (new IconLoader(context).loadTypedIcon(item)) {
                                if (item.getBadgeIcon() != null) {
                                    item.setLocked(true);
                                    item.setIcon(item.getBadgeIcon());
                                    List<FolderItem> calendarApps = AppState.INSTANCE.getCalendarApps();
                                    if (calendarApps == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                    calendarApps.add(item);
                                    // isEnabled is false when no drawer-edited icon was applied,
                                    // so the hover icon follows the day icon; an edited hover icon
                                    // is left in place.
                                    if (!item.isEnabled()) {
                                        item.setHoverIcon(item.getBadgeIcon());
                                    }
                                    updateIconPackEntry(item);
                                    // Each item set up here is saved to the cache one by one,
                                    // since its key may not be touched by the rebuild below.
                                    AppCache.INSTANCE.saveAppCache(item);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // No valid cache: every launcher activity is built from the PackageManager. Unlike the
            // cached path, icon-pack entries are not set per item; refreshIconPack applies them
            // all after the loop.
            Iterator<ResolveInfo> it = ris.iterator();
            while (it.hasNext()) {
                ResolveInfo ri = it.next();
                ActivityInfo info = ri.activityInfo;
                if (Intrinsics.areEqual(info.packageName, context.getPackageName())) {
                    continue;
                }
                FolderItem fi = new FolderItem();
                fi.setFolderId(info.packageName);
                fi.setParentId(info.name);
                String packageName = fi.getFolderId();
                if (packageName == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                fi.setPinned(pinnedPackages.contains(packageName));
                fi.setChanged(shortcutPackages.contains(packageName));
                fi.setTitle(info.loadLabel(pm).toString());
                String title = fi.getTitle();
                if (title == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                fi.setLabel(title);
                try {
                    Intrinsics.checkNotNullExpressionValue(info, "info");
                    fi.setBadgeIcon(pm.getDrawable(packageName, info.getIconResource(), null));
                } catch (Exception e) {
                }
                if (fi.getBadgeIcon() == null) {
                    fi.setBadgeIcon(info.loadIcon(pm));
                }
                fi.setIcon(fi.getBadgeIcon());
                fi.setHoverIcon(fi.getBadgeIcon());

                fi.setPage(UnreadKeys.INSTANCE.getPage(packageName));
                companion.loadDrawerEditedIcon(fi);
                String key = fi.getFolderId() + "/" + fi.getParentId();
                Map<String, FolderItem> packageMap = AppState.INSTANCE.getAppMap();
                if (packageMap == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                packageMap.put(key, fi);
                if (HomeActivity.Companion.isHidden(fi.getFolderId(), fi.getParentId())) {
                    List<FolderItem> hiddenApps = AppState.INSTANCE.getHiddenApps();
                    if (hiddenApps == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    hiddenApps.add(fi);
                } else {
                    List<FolderItem> apps = AppState.INSTANCE.getApps();
                    if (apps == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    apps.add(fi);
                }
            }

            // Same calendar pass as in the cached branch, but without per-item cache saves; the
            // cache is rebuilt as a whole because changed is forced to true below.
            for (String packageName : calendarEntries.keySet()) {
                CalendarPackages.CalendarEntry calendarEntry = calendarEntries.get(packageName);
                if (calendarEntry != null) {
                    FolderItem item = AppRegistry.INSTANCE.find(packageName, calendarEntry.getClassName());
                    if (item != null) {
                        String parentId = item.getParentId();
                        if (parentId == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        if (Intrinsics.areEqual(parentId, calendarEntry.getClassName())) {
                            item.setCount(calendarEntry.getIconArrayId());
                            if (new IconLoader(context).loadTypedIcon(item)) {
                                if (item.getBadgeIcon() != null) {
                                    item.setIcon(item.getBadgeIcon());
                                    item.setLocked(true);
                                    List<FolderItem> calendarApps = AppState.INSTANCE.getCalendarApps();
                                    if (calendarApps == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                    calendarApps.add(item);
                                    if (!item.isEnabled()) {
                                        item.setHoverIcon(item.getBadgeIcon());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            refreshIconPack();
            // Without a valid cache the freshly loaded apps are always saved
            changed = true;
        }
        // rebuildCache runs at most once, after all lists and the map are filled.
        if (changed) {
            AppCache.INSTANCE.rebuildCache();
        }
    }

    /**
     * Applies the icon pack to every item at once; it does nothing when the ICONPACK preference is
     * off or no manager exists.
     */
    private final void refreshIconPack() {
        if (!AppState.INSTANCE.getPrefs().getBoolean("ICONPACK", false)) {
            return;
        }
        IconPackManager manager = AppState.INSTANCE.getIconPackManager();
        if (manager != null) {
            manager.updateAll();
        }
    }

    /**
     * Per-item form of refreshIconPack, with the same preference and null checks.
     */
    private final void updateIconPackEntry(FolderItem app) {
        if (!AppState.INSTANCE.getPrefs().getBoolean("ICONPACK", false)) {
            return;
        }
        IconPackManager manager = AppState.INSTANCE.getIconPackManager();
        if (manager != null) {
            manager.update(app);
        }
    }

    /**
     * Sets the AppState icon size from this app's launcher icon height, scaled by
     * ICONPACKICONFACTOR: 0 gives 0.7, 2 gives 1.8, and any other value gives 1.0. Example: a 192
     * px icon with factor 0 gives 134.
     */
    private final void updateIconSize() {
        float scale;
        try {
            int factor = AppState.INSTANCE.getPrefs().getInt("ICONPACKICONFACTOR", 1);
            if (factor == 0) {
                scale = 0.7f;
            } else if (factor != 1) {
                scale = factor != 2 ? 1.0f : 1.8f;
            } else {
                scale = 1.0f;
            }
            Drawable d = AppState.INSTANCE.getApp().getContext().getPackageManager().getDrawable(AppState.INSTANCE.getApp().getContext().getPackageName(), R.mipmap.ic_launcher, null);
            if (d != null) {
                AppState.INSTANCE.setIconSize((int) (d.getIntrinsicHeight() * scale));
                return;
            }
            // A null drawable throws here, and the catch below turns that into the width-based
            // fallback.
            Intrinsics.throwNpe();
            throw null;
        } catch (Exception e) {
            // Fall back to a size derived from the stored screen width
            AppState.INSTANCE.setIconSize((int) (AppState.INSTANCE.getPrefs().getInt("WIDTH", 480) / 5.5f));
        }
    }

    /**
     * Rebuilds the icon-pack manager only when ICONPACK is on. The old manager is dropped, the
     * icon size is recomputed, and then a new manager is created from the application context.
     */
    private final void reloadIconPack() {
        if (!AppState.INSTANCE.getPrefs().getBoolean("ICONPACK", false)) {
            return;
        }
        AppState.INSTANCE.setIconPackManager(null);
        updateIconSize();
        AppState.INSTANCE.setIconPackManager(new IconPackManager(AppState.INSTANCE.getApp().getContext()));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Applies a stored drawer edit to the item. enabled is reset to false first and ends true
         * only when a stored, non-empty icon blob decodes to a drawable, which then becomes
         * hoverIcon.
         */
        public final void loadDrawerEditedIcon(FolderItem folderItem) {
            Intrinsics.checkNotNullParameter(folderItem, "$this$loadDrawerEditedIcon");
            folderItem.setEnabled(false);
            DrawerEditStore store = DrawerEditStore.INSTANCE;
            String str = folderItem.getFolderId();
            if (str == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // The database is queried only for packages that DrawerEditStore reports as edited,
            // and the cursor is opened and closed only inside this branch.
            if (store.hasEdits(str)) {
                Cursor cursor = AppDatabaseHolder.Companion.getDatabase().rawQuery("SELECT icon,label FROM drawer_edit_table WHERE pname=? AND cname=?", new String[]{folderItem.getFolderId(), folderItem.getParentId()});
                // Only the first matching row is used.
                if (cursor.moveToNext()) {
                    folderItem.setIconBytes(cursor.getBlob(0));
                    if (folderItem.getIconBytes() != null) {
                        byte[] iconBytes = folderItem.getIconBytes();
                        if (iconBytes == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else if (iconBytes.length != 0) {
                            folderItem.setHoverIcon(ThemeHelper.INSTANCE.createAppDrawable(folderItem.getIconBytes()));
                            folderItem.setEnabled(true);
                            // A blob that fails to decode restores hoverIcon to the normal icon
                            // and clears enabled again.
                            if (folderItem.getHoverIcon() == null) {
                                folderItem.setHoverIcon(folderItem.getIcon());
                                folderItem.setEnabled(false);
                            }
                        }
                    }
                    String string = cursor.getString(1);
                    // A null label, or one equal to AppState's default label, leaves the title
                    // untouched.
                    if (!(string == null || Intrinsics.areEqual(string, AppState.INSTANCE.getDefaultLabel()))) {
                        folderItem.setTitle(string);
                    }
                }
                cursor.close();
            }
        }
    }
}
