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

/**
 * Fills AppState with the app list, app map, hidden apps and calendar apps. The data comes from
 * the app cache when it is valid and from the PackageManager otherwise.
 */
public final class AppLoader {
    public static final Companion2 companion = new Companion2(null);

    public AppLoader(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        // Every list is replaced before loading, so each construction rebuilds them from scratch.
        AppState.INSTANCE.setApps(new ArrayList());
        AppState.INSTANCE.setAppMap(new LinkedHashMap());
        AppState.INSTANCE.setHiddenApps(new ArrayList());
        AppState.INSTANCE.setCalendarApps(new ArrayList());
        // Hidden apps must be loaded before isHidden is checked below.
        HomeActivity.Companion.loadHiddenApps();

        PackageManager pm = context.getPackageManager();
        Intrinsics.checkNotNullExpressionValue(pm, "context.packageManager");
        Map<String, CalendarPackages.CalendarEntry> calendarEntries = CalendarPackages.instance.findCalendarApps(pm);
        List<String> pinnedPackages = ListStore.INSTANCE.getPinnedPackages();
        List<String> shortcutPackages = ShortcutPackages.INSTANCE.listShortcutPackages(pm);
        boolean changed = false;
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> ris = pm.queryIntentActivities(intent, 0);

        // The icon pack manager is rebuilt first because updateIconPackEntry uses it for each app
        // below.
        reloadIconPack();
        // Calendar field 5 is the day of the month
        boolean isNewDate = AppState.INSTANCE.getPrefs().getInt("TODAY_DATE", -1) != Calendar.getInstance().get(5);
        AppRegistry.INSTANCE.load();
        boolean cacheValid = AppCache.INSTANCE.isCacheValid();
        List<ResolveInfo> base;
        if (cacheValid) {
            base = ris;
            Iterator<ResolveInfo> it = base.iterator();
            while (it.hasNext()) {
                ResolveInfo ri = it.next();
                ActivityInfo info = ri.activityInfo;
                // The launcher's own activity is never listed.
                if (Intrinsics.areEqual(info.packageName, context.getPackageName())) {
                    continue;
                }
                FolderItem fi = null;
                if (cacheValid) {
                    AppCache cache = AppCache.INSTANCE;
                    String str = info.packageName;
                    Intrinsics.checkNotNullExpressionValue(str, "info.packageName");
                    String str2 = info.name;
                    Intrinsics.checkNotNullExpressionValue(str2, "info.name");
                    AppEntry entry = cache.getEntry(str, str2);
                    fi = entry != null ? entry.getItem() : null;
                }
                // A cached item is reused as is. Only its page, calendar icon, drawer edit and
                // icon pack entry are refreshed.
                if (fi != null) {
                    UnreadKeys unreadKeys = UnreadKeys.INSTANCE;
                    String str3 = fi.getFolderId();
                    if (str3 == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    fi.setPage(unreadKeys.getPage(str3));
                    // Locked or expanded cached items are treated as calendar apps and get today's
                    // icon when the date has changed.
                    if (fi.isLocked() || fi.isExpanded()) {
                        boolean internalChanged = changed;
                        if (isNewDate) {
                            IconLoader iconLoader = new IconLoader(context);
                            // On failure the icon falls back to the badge icon.
                            if (!iconLoader.loadTypedIcon(fi)) {
                                fi.setIcon(fi.getBadgeIcon());
                                String str4 = fi.getFolderId();
                                if (str4 == null) {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                                calendarEntries.remove(str4);
                            } else if (fi.getBadgeIcon() != null) {
                                fi.setLocked(true);
                                fi.setIcon(fi.getBadgeIcon());
                                String str5 = fi.getFolderId();
                                if (str5 == null) {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                                calendarEntries.remove(str5);
                            }
                            // A new date always counts as a change, so the cache is saved with the
                            // new icons.
                            internalChanged = true;
                        }
                        List<FolderItem> l = AppState.INSTANCE.getCalendarApps();
                        if (l == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        l.add(fi);
                        // Whatever the date, the package is dropped from calendarEntries, so the
                        // loop below does not handle it twice.
                        calendarEntries.remove(fi.getFolderId());
                        changed = internalChanged;
                    }

                    companion.loadDrawerEditedIcon(fi);
                    updateIconPackEntry(fi);
                    // The map key is the package and activity joined by a slash, e.g.
                    // "pkg/pkg.Main"; a repeated key replaces the earlier item.
                    String key = fi.getFolderId() + "/" + fi.getParentId();
                    Map<String, FolderItem> packageMap = AppState.INSTANCE.getAppMap();
                    if (packageMap == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    packageMap.put(key, fi);
                    if (HomeActivity.Companion.isHidden(fi.getFolderId(), fi.getParentId())) {
                        List<FolderItem> w = AppState.INSTANCE.getHiddenApps();
                        if (w == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        w.add(fi);
                    } else {
                        List<FolderItem> c = AppState.INSTANCE.getApps();
                        if (c == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        c.add(fi);
                    }
                } else {
                    // For an app missing from the cache, the item is built from the PackageManager
                    // and the cache is marked for saving.
                    FolderItem fi2 = new FolderItem();
                    fi2.setFolderId(info.packageName);
                    fi2.setParentId(info.name);
                    String str6 = fi2.getFolderId();
                    if (str6 == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    fi2.setPinned(pinnedPackages.contains(str6));
                    String str7 = fi2.getFolderId();
                    if (str7 == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    fi2.setChanged(shortcutPackages.contains(str7));
                    fi2.setTitle(info.loadLabel(pm).toString());
                    String str8 = fi2.getTitle();
                    if (str8 == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    fi2.setLabel(str8);
                    try {
                        String str9 = fi2.getFolderId();
                        if (str9 == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        Intrinsics.checkNotNullExpressionValue(info, "info");
                        // Any error reading the declared icon resource is ignored; loadIcon below
                        // supplies a fallback.
                        fi2.setBadgeIcon(pm.getDrawable(str9, info.getIconResource(), null));
                    } catch (Exception e) {
                    }
                    if (fi2.getBadgeIcon() == null) {
                        fi2.setBadgeIcon(info.loadIcon(pm));
                    }
                    // Icon and hover icon both start as the badge icon; loadDrawerEditedIcon may
                    // replace the hover icon.
                    fi2.setIcon(fi2.getBadgeIcon());
                    fi2.setHoverIcon(fi2.getBadgeIcon());

                    UnreadKeys unreadKeys2 = UnreadKeys.INSTANCE;
                    String str10 = fi2.getFolderId();
                    if (str10 == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    fi2.setPage(unreadKeys2.getPage(str10));
                    companion.loadDrawerEditedIcon(fi2);
                    updateIconPackEntry(fi2);
                    String key2 = fi2.getFolderId() + "/" + fi2.getParentId();
                    Map<String, FolderItem> packageMap2 = AppState.INSTANCE.getAppMap();
                    if (packageMap2 == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    packageMap2.put(key2, fi2);
                    if (HomeActivity.Companion.isHidden(fi2.getFolderId(), fi2.getParentId())) {
                        List<FolderItem> w2 = AppState.INSTANCE.getHiddenApps();
                        if (w2 == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        w2.add(fi2);
                    } else {
                        List<FolderItem> c2 = AppState.INSTANCE.getApps();
                        if (c2 == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        c2.add(fi2);
                    }
                    changed = true;
                }
            }

            // Calendar apps not handled in the loop above get their array id from the meta-data
            // and then today's icon.
            for (String key3 : calendarEntries.keySet()) {
                CalendarPackages.CalendarEntry e2 = calendarEntries.get(key3);
                if (e2 != null) {
                    FolderItem item = AppRegistry.INSTANCE.find(key3, e2.getClassName());
                    if (item != null) {
                        String parentId = item.getParentId();
                        if (parentId == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        // Only the exact activity that declared the array is updated.
                        if (Intrinsics.areEqual(parentId, e2.getClassName())) {
                            item.setCount(e2.getIconIndex());
                            IconLoader loader3 = new IconLoader(context);
                            boolean loaded3 = loader3.loadTypedIcon(item);
                            if (loaded3) {
                                if (item.getBadgeIcon() != null) {
                                    item.setLocked(true);
                                    item.setIcon(item.getBadgeIcon());
                                    List<FolderItem> invoke = AppState.INSTANCE.getCalendarApps();
                                    if (invoke == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                    invoke.add(item);
                                    // The hover icon follows today's icon only when no
                                    // drawer-edited icon is in use.
                                    if (!item.isEnabled()) {
                                        item.setHoverIcon(item.getBadgeIcon());
                                    }
                                    updateIconPackEntry(item);
                                    // Keeps the cached item in step with the new icon.
                                    AppCache.INSTANCE.saveAppCache(item);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // With no valid cache, every launcher activity is rebuilt from the PackageManager.
            Iterator<ResolveInfo> it2 = ris.iterator();
            while (it2.hasNext()) {
                ResolveInfo ri2 = it2.next();
                ActivityInfo info2 = ri2.activityInfo;
                if (Intrinsics.areEqual(info2.packageName, context.getPackageName())) {
                    continue;
                }
                FolderItem fi3 = new FolderItem();
                fi3.setFolderId(info2.packageName);
                fi3.setParentId(info2.name);
                String str11 = fi3.getFolderId();
                if (str11 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                fi3.setPinned(pinnedPackages.contains(str11));
                String str12 = fi3.getFolderId();
                if (str12 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                fi3.setChanged(shortcutPackages.contains(str12));
                fi3.setTitle(info2.loadLabel(pm).toString());
                String str13 = fi3.getTitle();
                if (str13 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                fi3.setLabel(str13);
                try {
                    String str14 = fi3.getFolderId();
                    if (str14 == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.checkNotNullExpressionValue(info2, "info");
                    fi3.setBadgeIcon(pm.getDrawable(str14, info2.getIconResource(), null));
                } catch (Exception e3) {
                }
                if (fi3.getBadgeIcon() == null) {
                    fi3.setBadgeIcon(info2.loadIcon(pm));
                }
                fi3.setIcon(fi3.getBadgeIcon());
                fi3.setHoverIcon(fi3.getBadgeIcon());

                UnreadKeys unreadKeys3 = UnreadKeys.INSTANCE;
                String str15 = fi3.getFolderId();
                if (str15 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                fi3.setPage(unreadKeys3.getPage(str15));
                // Icon pack entries are not updated per item here; refreshIconPack updates them
                // all once the list is built.
                companion.loadDrawerEditedIcon(fi3);
                String key4 = fi3.getFolderId() + "/" + fi3.getParentId();
                Map<String, FolderItem> packageMap3 = AppState.INSTANCE.getAppMap();
                if (packageMap3 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                packageMap3.put(key4, fi3);
                if (HomeActivity.Companion.isHidden(fi3.getFolderId(), fi3.getParentId())) {
                    List<FolderItem> w3 = AppState.INSTANCE.getHiddenApps();
                    if (w3 == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    w3.add(fi3);
                } else {
                    List<FolderItem> c3 = AppState.INSTANCE.getApps();
                    if (c3 == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    c3.add(fi3);
                }
            }

            // This is the same calendar pass as in the cached branch, but without a per-item cache
            // update, since the whole cache is saved below.
            for (String key5 : calendarEntries.keySet()) {
                CalendarPackages.CalendarEntry e4 = calendarEntries.get(key5);
                if (e4 != null) {
                    FolderItem item2 = AppRegistry.INSTANCE.find(key5, e4.getClassName());
                    if (item2 != null) {
                        String parentId2 = item2.getParentId();
                        if (parentId2 == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        if (Intrinsics.areEqual(parentId2, e4.getClassName())) {
                            item2.setCount(e4.getIconIndex());
                            IconLoader loader5 = new IconLoader(context);
                            boolean loaded5 = loader5.loadTypedIcon(item2);
                            if (loaded5) {
                                if (item2.getBadgeIcon() != null) {
                                    item2.setIcon(item2.getBadgeIcon());
                                    item2.setLocked(true);
                                    List<FolderItem> invoke2 = AppState.INSTANCE.getCalendarApps();
                                    if (invoke2 == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                    invoke2.add(item2);
                                    if (!item2.isEnabled()) {
                                        item2.setHoverIcon(item2.getBadgeIcon());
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
        if (changed) {
            AppCache.INSTANCE.rebuildCache();
        }
    }

    /**
     * Both icon pack helpers do nothing when ICONPACK is off or no manager is set.
     */
    private final void refreshIconPack() {
        if (!AppState.INSTANCE.getPrefs().getBoolean("ICONPACK", false)) {
            return;
        }
        IconPackManager y = AppState.INSTANCE.getIconPackManager();
        if (y != null) {
            y.updateAll();
        }
    }

    private final void updateIconPackEntry(FolderItem app) {
        if (!AppState.INSTANCE.getPrefs().getBoolean("ICONPACK", false)) {
            return;
        }
        IconPackManager y = AppState.INSTANCE.getIconPackManager();
        if (y != null) {
            y.update(app);
        }
    }

    /**
     * The icon size is the launcher icon's height scaled by ICONPACKICONFACTOR: 0 gives 0.7, 2
     * gives 1.8 and anything else 1.0. A 48 px icon at factor 2 gives 86.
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
            // The null case throws inside the try, so it also ends in the width-based size below.
            Intrinsics.throwNpe();
            throw null;
        } catch (Exception e) {
            // Fall back to a size derived from the stored screen width
            AppState.INSTANCE.setIconSize((int) (((float) AppState.INSTANCE.getPrefs().getInt("WIDTH", 480)) / 5.5f));
        }
    }

    private final void reloadIconPack() {
        if (!AppState.INSTANCE.getPrefs().getBoolean("ICONPACK", false)) {
            return;
        }
        // The old manager is dropped and the size recomputed before the new manager is built.
        AppState.INSTANCE.setIconPackManager(null);
        updateIconSize();
        AppState.INSTANCE.setIconPackManager(new IconPackManager(AppState.INSTANCE.getApp().getContext()));
    }

    public static final class Companion2 {
        private Companion2() {
        }

        public Companion2(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Applies a stored drawer edit, making a custom icon the hover icon and a custom label the
         * title. Afterwards isEnabled() tells whether a custom icon is in use.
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
            // The database is queried only for packages that have edits, and only the first
            // matching row is used.
            if (store.hasEdits(str)) {
                Cursor cursor = AppDatabaseHolder.Companion.getDatabase().rawQuery("SELECT icon,label FROM drawer_edit_table WHERE pname=? AND cname=?", new String[]{folderItem.getFolderId(), folderItem.getParentId()});
                if (cursor.moveToNext()) {
                    folderItem.setIconBytes(cursor.getBlob(0));
                    // A null or empty blob leaves the icons unchanged.
                    if (folderItem.getIconBytes() != null) {
                        byte[] iconBytes = folderItem.getIconBytes();
                        if (iconBytes == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else if (iconBytes.length != 0) {
                            folderItem.setHoverIcon(ThemeHelper.INSTANCE.createAppDrawable(folderItem.getIconBytes()));
                            folderItem.setEnabled(true);
                            // If the bytes don't yield a drawable, the plain icon is restored and
                            // the flag cleared.
                            if (folderItem.getHoverIcon() == null) {
                                folderItem.setHoverIcon(folderItem.getIcon());
                                folderItem.setEnabled(false);
                            }
                        }
                    }
                    String string = cursor.getString(1);
                    // A label equal to the default label is not applied, so the app keeps its own
                    // title.
                    if (!(string == null || Intrinsics.areEqual(string, AppState.INSTANCE.getDefaultLabel()))) {
                        folderItem.setTitle(string);
                    }
                }
                cursor.close();
            }
        }
    }
}
