/*
 * Loads drawables for launcher items: the current day's icon from a calendar app's typed icon
 * array, and plain resource drawables in mutable form. loadTypedIcon reads the array id from the
 * item's count and the array from the target app's resources, then stores today's drawable as the
 * badge icon. It also records today's day in the TODAY_DATE preference that AppLoader compares
 * against. The instance and companion loadDrawable methods differ only in which context they use.
 */
package app.gl.db;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;

import g.app.gl.lock.AppState;
import g.app.gl.lock.ErrorLogger;
import g.app.gl.lock.FolderItem;

import java.util.Calendar;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class IconLoader {

    public static final Companion companion = new Companion(null);
    // Context.getDrawable(int) is only available from API 21
    private static final boolean legacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

    private final Context context;

    public IconLoader(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    // Loads today's icon from the app's per-day icon array
    public final boolean loadTypedIcon(FolderItem app) {
        Intrinsics.checkNotNullParameter(app, "app");
        // getCount() holds the resource id of the app's icon array, set from
        // CalendarEntry.getIconArrayId, so a value below 1 means there is no array and nothing is
        // loaded.
        if (app.getCount() < 1) {
            return false;
        }
        TypedArray array;
        try {
            // The array belongs to another app, so that app's Resources are needed; a missing
            // package or array id is logged and gives false.
            PackageManager pm = this.context.getPackageManager();
            String folderId = app.getFolderId();
            if (folderId == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            Resources res = pm.getResourcesForApplication(folderId);
            array = res.obtainTypedArray(app.getCount());
        } catch (Exception e) {
            ErrorLogger.Companion.log(e);
            return false;
        }
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Storing the day here is what makes AppLoader's new-date check false until the day
        // changes.
        if (AppState.INSTANCE.getPrefs().getInt("TODAY_DATE", -1) != day) {
            AppState.INSTANCE.getPrefs().edit().putInt("TODAY_DATE", day).apply();
        }
        // Arrays are indexed from 0, so day 1 reads item 0 and day 31 reads item 30.
        day -= 1;
        try {
            // A null drawable is still stored and true is returned; AppLoader checks getBadgeIcon
            // for null after a success.
            app.setBadgeIcon(array.getDrawable(day));
        } catch (Exception e) {
            ErrorLogger.Companion.log(e);
            // The array is recycled on both the failure path and the success path.
            array.recycle();
            return false;
        }
        array.recycle();
        return true;
    }

    /**
     * mutate returns a drawable whose state changes do not affect other users of the same
     * resource; below API 21 the deprecated Resources.getDrawable is used instead.
     */
    public final Drawable loadDrawable(int id) {
        Drawable drawable;
        if (legacy) {
            drawable = context.getResources().getDrawable(id).mutate();
            Intrinsics.checkNotNullExpressionValue(drawable, "context.resources.getDrawable(id).mutate()");
            return drawable;
        }
        Drawable d = context.getDrawable(id);
        if (d == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        drawable = d.mutate();
        Intrinsics.checkNotNullExpressionValue(drawable, "context.getDrawable(id)!!.mutate()");
        return drawable;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Same logic as the instance method, for callers that have a Context but no IconLoader.
         */
        public final Drawable loadDrawable(Context context, int id) {
            Intrinsics.checkNotNullParameter(context, "context");
            Drawable drawable;
            if (IconLoader.isLegacy()) {
                drawable = context.getResources().getDrawable(id).mutate();
                Intrinsics.checkNotNullExpressionValue(drawable, "context.resources.getDrawable(id).mutate()");
                return drawable;
            }
            Drawable d = context.getDrawable(id);
            if (d == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            drawable = d.mutate();
            Intrinsics.checkNotNullExpressionValue(drawable, "context.getDrawable(id)!!.mutate()");
            return drawable;
        }
    }

    public static final boolean isLegacy() {
        return legacy;
    }
}
