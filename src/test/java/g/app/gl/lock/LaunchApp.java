/*
 * Resolves a name to an activity class from the app's own manifest, seeds three launcher apps into
 * the shadow package manager, starts the activity through its full lifecycle and hands the decor
 * view to show. show prints the view tree through print and then draws the root into a PNG, so it
 * needs a view that has already been laid out. For HomeActivity, a scripted drag follows and the
 * same root is shown a second time once the looper has run on.
 */
package g.app.gl.lock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The start command (README): launches an activity of the manifest the way the Android host would
 * (HomeActivity unless -Dactivity=Name), with a few launcher apps installed, prints the visible view
 * tree and writes target/&lt;Name&gt;.png. For the launcher it then drags up on the dock, as a user opens
 * the drawer, and prints and writes that too (target/HomeActivity-drawer.png). Not a test: its name
 * keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "HomeActivity");
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        String cls = null;
        for (ActivityInfo ai : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // A manifest entry matches when its name equals the property or ends with a dot plus
            // the property. So HomeActivity finds g.app.gl.lock.HomeActivity but not a class that
            // merely ends in those letters. If several entries match, the last one wins.
            if (ai.name.equals(name) || ai.name.endsWith("." + name)) cls = ai.name;
        }
        if (cls == null) throw new IllegalArgumentException("No activity " + name + " in the manifest");
        ShadowPackageManager spm = shadowOf(pm);
        String[][] apps = {{"com.example.mail", "Mail"}, {"com.example.camera", "Camera"}, {"com.example.notes", "Notes"}};
        for (String[] a : apps) {
            ComponentName cn = new ComponentName(a[0], a[0] + ".Main");
            // Each fake app gets a Main activity with a plain label and a MAIN/LAUNCHER filter, so
            // a launcher query returns it without needing any resources.
            ActivityInfo ai = spm.addActivityIfNotPresent(cn);
            ai.nonLocalizedLabel = a[1];
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            spm.addIntentFilterForActivity(cn, filter);
        }
        Intent intent = new Intent(app, Class.forName(cls));
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(cls), intent).setup().get();
        // Runs the work posted during startup before anything is printed or drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Takes the text after the last dot. When there is no dot, lastIndexOf gives -1, the
        // substring starts at 0 and the whole name is used.
        String file = name.substring(name.lastIndexOf('.') + 1);
        show(root, file);
        if (activity instanceof HomeActivity) {
            long down = SystemClock.uptimeMillis();
            // The drag starts at the horizontal middle, 40 px above the bottom edge.
            float x = root.getWidth() / 2f, y = root.getHeight() - 40f;
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // Four moves, 10 ms apart, raise the finger by 150, 300, 450 and 600 px. The up event
            // at 50 ms ends 700 px above the start.
            for (int i = 1; i <= 4; i++) {
                activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 150, 0));
            }
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y - 700, 0));
            // Two seconds of looper time let the drawer settle before the second capture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println();
            show(root, file + "-drawer");
        }
    }

    private static void show(View root, String file) throws Exception {
        print(root, 0);
        // createBitmap throws for a zero width or height, so root must already have a size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", file + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void print(View view, int depth) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Ids without a resource entry make getResourceEntryName throw; the line is then
            // printed without a name.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // Each line holds two spaces per depth, the class, the optional id and text, and then the
        // global visible rectangle.
        System.out.println(line.append(' ').append(r.toShortString()));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1);
        }
    }
}
