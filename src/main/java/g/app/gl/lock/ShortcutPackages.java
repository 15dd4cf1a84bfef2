/*
 * Returns the package name of each activity that PackageManager reports as handling
 * ACTION_CREATE_SHORTCUT, in the order returned. A package with several such activities appears
 * once for each of them, because duplicates are not removed. An empty list means no activity
 * matched.
 */
package g.app.gl.lock;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class ShortcutPackages {

    public static final ShortcutPackages INSTANCE = new ShortcutPackages();

    private ShortcutPackages() {
    }

    public final List<String> listShortcutPackages(PackageManager manager) {
        Intrinsics.checkParameterIsNotNull(manager, "manager");
        List packages = new ArrayList();
        List<ResolveInfo> availableActivities = manager.queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0);
        Intrinsics.checkExpressionValueIsNotNull(availableActivities, "availableActivities");
        for (ResolveInfo resolveInfo : availableActivities) {
            packages.add(resolveInfo.activityInfo.packageName);
        }
        return packages;
    }
}
