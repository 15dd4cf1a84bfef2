package app.gl.db;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import g.app.gl.lock.AppState;
import g.app.gl.lock.FolderItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Finds calendar apps whose activity meta-data declares a per-day icon array.
 */
public final class CalendarPackages {
    public static final CalendarPackages instance = new CalendarPackages();

    private CalendarPackages() {
    }

    // Maps package names of calendar apps to their dynamic icon array resource
    public final Map<String, CalendarEntry> findCalendarApps(PackageManager manager) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        // Insertion order follows the query. A package with two qualifying activities keeps the
        // last one.
        Map<String, CalendarEntry> hashMap = new LinkedHashMap<>();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
        if (list != null) {
            if (!list.isEmpty()) {
                for (ResolveInfo ri : list) {
                    // An error, such as an activity that can't be resolved, skips only that
                    // activity.
                    try {
                        FolderItem fi = new FolderItem();
                        fi.setFolderId(ri.activityInfo.packageName);
                        fi.setParentId(ri.activityInfo.name);
                        String str = fi.getFolderId();
                        if (str != null) {
                            String str2 = fi.getParentId();
                            if (str2 != null) {
                                ComponentName compon = new ComponentName(str, str2);
                                ActivityInfo info = manager.getActivityInfo(compon, PackageManager.GET_META_DATA);
                                Bundle data = info.metaData;
                                fi.setTitle(info.loadLabel(manager).toString());
                                String str3 = fi.getTitle();
                                if (str3 != null) {
                                    fi.setLabel(str3);
                                    if (data != null) {
                                        // Bundle.getInt returns 0 for a missing key, so a value
                                        // below 1 means the first key is absent and the second is
                                        // tried. Despite its name, day holds the array resource id
                                        // that is later passed to obtainTypedArray.
                                        int day = data.getInt("com.google.android.calendar.dynamic_icons");
                                        if (day < 1) {
                                            day = data.getInt("com.teslacoilsw.launcher.calendarIconArray");
                                        }
                                        // Only a positive id is recorded, so apps with neither key
                                        // are left out.
                                        if (day > 0) {
                                            String str4 = ri.activityInfo.packageName;
                                            Intrinsics.checkNotNullExpressionValue(str4, "ri.activityInfo.packageName");
                                            String str5 = ri.activityInfo.name;
                                            Intrinsics.checkNotNullExpressionValue(str5, "ri.activityInfo.name");
                                            hashMap.put(str4, new CalendarEntry(str5, day));
                                        }
                                    }
                                } else {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return hashMap;
    }

    /**
     * Returns 0 when the package is missing or the lookup fails.
     */
    public final long getLastUpdateTime(String pName) {
        Intrinsics.checkNotNullParameter(pName, "pName");
        try {
            PackageInfo pi = AppState.INSTANCE.getApp().getContext().getPackageManager().getPackageInfo(pName, 0);
            if (pi != null) {
                return pi.lastUpdateTime;
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns true when any launcher activity belongs to pname; an empty query result gives false.
     */
    public final boolean hasLauncherActivity(Context context, String pname) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(pname, "pname");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_DISABLED_COMPONENTS);
        if (list == null) {
            return false;
        }
        if (list.isEmpty()) {
            return false;
        }
        for (ResolveInfo next : list) {
            if (Intrinsics.areEqual(pname, next.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the activity that declared the icon array and the array's resource id, which AppLoader
     * stores as the item's count.
     */
    public static final class CalendarEntry {
        private final String className;
        private final int iconIndex;

        public CalendarEntry(String cName, int iconIndex) {
            Intrinsics.checkNotNullParameter(cName, "cName");
            this.className = cName;
            this.iconIndex = iconIndex;
        }

        public final String getClassName() {
            return this.className;
        }

        public final int getIconIndex() {
            return this.iconIndex;
        }
    }
}
