/*
 * Finds calendar apps that ship a per-day icon array, and answers two package queries.
 * findCalendarApps asks the PackageManager for launcher activities in the calendar category, reads
 * each one's meta-data for an icon array resource id, and returns a package-keyed map of
 * CalendarEntry values; AppLoader passes these on to IconLoader. The other two methods look up a
 * package's last update time and whether the package has a launcher activity. One shared instance
 * is exposed as a static field.
 */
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

public final class CalendarPackages {
    public static final CalendarPackages instance = new CalendarPackages();

    private CalendarPackages() {
    }

    // Maps package names of calendar apps to their dynamic icon array resource
    public final Map<String, CalendarEntry> findCalendarApps(PackageManager manager) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        Map<String, CalendarEntry> calendarApps = new LinkedHashMap<>();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // An activity matches only if its intent filter lists both categories added above.
        List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
        if (list != null) {
            if (!list.isEmpty()) {
                for (ResolveInfo ri : list) {
                    try {
                        // The FolderItem only holds the ids and label while this entry is checked;
                        // it is not returned.
                        FolderItem fi = new FolderItem();
                        fi.setFolderId(ri.activityInfo.packageName);
                        fi.setParentId(ri.activityInfo.name);
                        String packageName = fi.getFolderId();
                        if (packageName != null) {
                            String className = fi.getParentId();
                            if (className != null) {
                                ComponentName component = new ComponentName(packageName, className);
                                // GET_META_DATA is required; without it info.metaData is null and
                                // no array id can be read.
                                ActivityInfo info = manager.getActivityInfo(component, PackageManager.GET_META_DATA);
                                Bundle data = info.metaData;
                                fi.setTitle(info.loadLabel(manager).toString());
                                String title = fi.getTitle();
                                if (title != null) {
                                    fi.setLabel(title);
                                    if (data != null) {
                                        // Bundle.getInt returns 0 for a missing key, so a value
                                        // below 1 means the first key is absent and the second is
                                        // tried. The array resource id is later passed to
                                        // obtainTypedArray.
                                        int iconArrayId = data.getInt("com.google.android.calendar.dynamic_icons");
                                        if (iconArrayId < 1) {
                                            iconArrayId = data.getInt("com.teslacoilsw.launcher.calendarIconArray");
                                        }
                                        if (iconArrayId > 0) {
                                            String activityPackage = ri.activityInfo.packageName;
                                            Intrinsics.checkNotNullExpressionValue(activityPackage, "ri.activityInfo.packageName");
                                            String activityName = ri.activityInfo.name;
                                            Intrinsics.checkNotNullExpressionValue(activityName, "ri.activityInfo.name");
                                            // The map is keyed by package, so if two activities of
                                            // one package qualify, the later entry replaces the
                                            // earlier one.
                                            calendarApps.put(activityPackage, new CalendarEntry(activityName, iconArrayId));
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
                        // A failure for one activity, such as a component that cannot be resolved,
                        // is printed, and only that activity is skipped.
                        e.printStackTrace();
                    }
                }
            }
        }
        return calendarApps;
    }

    /**
     * Returns the package's last update time in milliseconds since the epoch, or 0 when the
     * package cannot be found or the lookup fails.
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
     * Scans the full launcher list, which includes disabled activities because of
     * GET_DISABLED_COMPONENTS, for any activity of the package; a null or empty list gives false.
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
        for (ResolveInfo ri : list) {
            if (Intrinsics.areEqual(pname, ri.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pairs the activity class that declared the icon array with the array's resource id;
     * AppLoader copies the id into the item's count.
     */
    public static final class CalendarEntry {
        private final String className;
        private final int iconArrayId;

        public CalendarEntry(String cName, int iconArrayId) {
            Intrinsics.checkNotNullParameter(cName, "cName");
            this.className = cName;
            this.iconArrayId = iconArrayId;
        }

        public final String getClassName() {
            return this.className;
        }

        public final int getIconArrayId() {
            return this.iconArrayId;
        }
    }
}
