/*
 * Keeps an in-memory map of app entries keyed by "package/class" and mirrors those entries in the
 * app_cache_table database table. reload() empties the map and decides, through iconPackCached,
 * whether the stored rows still fit the selected icon pack and the device language. It then starts
 * LoadCacheTask on a new thread, which fills the map through addEntry. refreshAsync() runs
 * RefreshCacheTask, which reloads the app list and calls rebuildCache(). rebuildCache() upserts
 * rows and records in preferences the icon pack and language that the next reload() compares
 * against. The map and flag are static and shared with the loader thread, so getEntry can return
 * null until loading has finished.
 */
package app.gl.icons;

import android.database.Cursor;
import android.os.Build;
import android.os.LocaleList;

import kotlin.jvm.internal.Intrinsics;

import g.app.gl.lock.AppState;
import g.app.gl.lock.FolderItem;
import g.app.gl.al.apps.AppEntry;
import app.gl.db.AppDatabaseHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AppCache {
    public static final AppCache INSTANCE = new AppCache();
    /**
     * Keyed by "package/class" and filled in cursor row order by the loader thread; reload() swaps
     * in a fresh map.
     */
    private static Map<String, AppEntry> cache = new LinkedHashMap();
    /**
     * Set only by reload(); true when the stored icon pack and language both match the current
     * ones, as read by isCacheValid().
     */
    private static boolean iconPackCached;

    private AppCache() {
    }

    private final void putEntry(AppEntry entry) {
        // The key format must match getEntry's, for example "com.example/com.example.Main".
        String className = entry.getPackageName() + "/" + entry.getClassName();
        cache.put(className, entry);
    }

    public final boolean isCacheValid() {
        return iconPackCached;
    }

    public final AppEntry getEntry(String pName, String cName) {
        Intrinsics.checkNotNullParameter(pName, "pName");
        Intrinsics.checkNotNullParameter(cName, "cName");
        // Returns null when no loaded row had this package and class, including while the
        // background load is still running.
        return cache.get(pName + "/" + cName);
    }

    /** Checks whether the stored cache still matches the selected icon pack and language, then loads it. */
    public final void reload() {
        // The map is replaced before the load thread starts, so entries from an earlier load are
        // never mixed with the new ones.
        cache = new LinkedHashMap();
        iconPackCached = false;
        String mainPackage = AppState.INSTANCE.getApp().getContext().getPackageName();
        if (AppState.INSTANCE.getPrefs().getBoolean("ICONPACK", false)) {
            String iconPackPackage = AppState.INSTANCE.getPrefs().getString("ICONPACKPACKAGE", "");
            if (iconPackPackage == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkNotNullExpressionValue(iconPackPackage, "sp.getString(\"ICONPACKPACKAGE\", \"\")!!");
            // The cache can only count as valid when the selected pack equals the one recorded by
            // the last rebuildCache().
            if (Intrinsics.areEqual(iconPackPackage, AppState.INSTANCE.getPrefs().getString("ICONPACKPACKAGECACHE", ""))) {
                // For a pack other than this app, the table must hold a row under the pack's
                // package name that validOrNull() accepts. An empty package name fails both
                // branches and leaves the flag false.
                if (iconPackPackage.length() > 0 && (!Intrinsics.areEqual(iconPackPackage, mainPackage))) {
                    String query = "SELECT * FROM app_cache_table WHERE pname=?";
                    Cursor cursor = AppDatabaseHolder.Companion.getDatabase().rawQuery(query, new String[]{iconPackPackage});
                    if (cursor.moveToNext()) {
                        Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                        AppEntry cacheEntry = new AppEntry(cursor);
                        if (cacheEntry.validOrNull() != null) {
                            iconPackCached = true;
                        }
                    }
                    cursor.close();
                } else if (Intrinsics.areEqual(iconPackPackage, mainPackage)) {
                    iconPackCached = true;
                }
            }
        } else {
            // With icon packs off, both the recorded and the selected package must be this app's
            // package, and an unset preference defaults to it. For example, when neither key is
            // set both reads give mainPackage, so the flag becomes true.
            String lastSelectedPackage = AppState.INSTANCE.getPrefs().getString("ICONPACKPACKAGECACHE", mainPackage);
            boolean unchanged = Intrinsics.areEqual(lastSelectedPackage, mainPackage) && Intrinsics.areEqual(lastSelectedPackage, AppState.INSTANCE.getPrefs().getString("ICONPACKPACKAGE", mainPackage));
            iconPackCached = unchanged;
        }
        if (iconPackCached) {
            // A matching pack is still rejected if the recorded language differs, for example "en"
            // stored against a device now set to "de".
            boolean areEqual = Intrinsics.areEqual(AppState.INSTANCE.getPrefs().getString("LOCALLANGCACHE", ""), getDeviceLanguage());
            iconPackCached = areEqual;
        }
        // Loading starts whether or not the cache is valid; callers decide by isCacheValid().
        new Thread(LoadCacheTask.INSTANCE).start();
    }

    private final String getDeviceLanguage() {
        // Uses the first entry of the locale list on API 24 and later, otherwise the default
        // locale. Only the language code is compared, so a change of region alone keeps the cache
        // valid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale locale = LocaleList.getDefault().get(0);
            Intrinsics.checkNotNullExpressionValue(locale, "LocaleList.getDefault()[0]");
            String language = locale.getLanguage();
            Intrinsics.checkNotNullExpressionValue(language, "LocaleList.getDefault()[0].language");
            return language;
        }
        Locale locale2 = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(locale2, "Locale.getDefault()");
        String language2 = locale2.getLanguage();
        Intrinsics.checkNotNullExpressionValue(language2, "Locale.getDefault().language");
        return language2;
    }

    private final void saveToDatabase(AppEntry entry) {
        // Upsert: updates the row matched by the entry's where clause using package and class as
        // arguments, and inserts only when no row was changed.
        int affectedRows = AppDatabaseHolder.Companion.getDatabase().update("app_cache_table", entry.getContentValues(), entry.getWhereClause(), new String[]{entry.getPackageName(), entry.getClassName()});
        if (affectedRows < 1) {
            AppDatabaseHolder.Companion.getDatabase().insert("app_cache_table", null, entry.getContentValues());
        }
    }

    public final void deleteByPackage(String pName) {
        Intrinsics.checkNotNullParameter(pName, "pName");
        String selection = "pname=?";
        // Deletes the stored rows for every class of the package; entries already in the in-memory
        // map stay.
        AppDatabaseHolder.Companion.getDatabase().delete("app_cache_table", selection, new String[]{pName});
    }

    public final void refreshAsync() {
        new Thread(RefreshCacheTask.INSTANCE).start();
    }

    public final void rebuildCache() {
        // Copies the list so appending hidden apps leaves AppState's own list unchanged.
        List<FolderItem> combinedItems = new ArrayList<>(AppState.INSTANCE.getApps());
        // When hidden apps are not shown they are appended so their rows are written too. A null
        // hidden list throws here.
        if (!AppState.INSTANCE.isShowHiddenApps()) {
            List<FolderItem> items = AppState.INSTANCE.getHiddenApps();
            if (items == null) {
                Intrinsics.throwNpe();
            }
            combinedItems.addAll(items);
        }
        for (FolderItem item : combinedItems) {
            // Items whose parent id equals the root id are skipped; saveAppCache applies the same
            // rule.
            if (!(!Intrinsics.areEqual(item.getParentId(), AppState.INSTANCE.getRootId()))) {
                continue;
            }
            INSTANCE.saveToDatabase(new AppEntry(item));
        }
        String string = AppState.INSTANCE.getPrefs().getString("ICONPACKPACKAGE", AppState.INSTANCE.getApp().getContext().getPackageName());
        if (string == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkNotNullExpressionValue(string, "sp.getString(\"ICONPACKPACKAGE\", mainPackage)!!");
        // Recorded after the rows are written. These are the values reload() compares against, and
        // apply() writes them asynchronously.
        AppState.INSTANCE.getPrefs().edit().putString("ICONPACKPACKAGECACHE", string).putString("LOCALLANGCACHE", getDeviceLanguage()).apply();
    }

    /**
     * Static bridge through which LoadCacheTask reaches the private putEntry.
     */
    public static final void addEntry(AppCache $this, AppEntry entry) {
        $this.putEntry(entry);
    }

    public final void saveAppCache(FolderItem item) {
        Intrinsics.checkNotNullParameter(item, "$this$saveAppCache");
        // Same root filter as rebuildCache: an item whose parent is the root id is not saved.
        if (!(!Intrinsics.areEqual(item.getParentId(), AppState.INSTANCE.getRootId()))) {
            return;
        }
        INSTANCE.saveToDatabase(new AppEntry(item));
    }
}
