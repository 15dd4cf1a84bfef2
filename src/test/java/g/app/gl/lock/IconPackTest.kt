/*
 * Exercises the icon pack settings screen against a fake pack package whose resources are served
 * by hand. setUp installs the pack under a theme category, and the test installs one launcher app,
 * starts HomeActivity and then IconPack, and picks entries from their list dialogs. After each
 * pick, waitForReload pumps the main looper until the background reload hides the progress view.
 * centre then samples the drawn icon colour, so the preview and the drawer can be compared with
 * the pack's red.
 */
package g.app.gl.lock

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import android.text.SpannedString
import android.util.Xml
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import g.app.gl.al.custom.MySwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPackageManager
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IconPackTest {
    private val context = RuntimeEnvironment.getApplication()
    private val packPkg = "com.example.pack"

    @Before
    fun setUp() {
        AppState.init(context)
        // commit writes synchronously, so the cleared preferences are in place before any activity
        // reads them, and every test starts with no pack chosen.
        AppState.prefs.edit().clear().commit()
        // The pack labels its activity with a string resource (styled text, given below).
        install(packPkg, null, Intent(Intent.ACTION_MAIN).addCategory("org.adw.launcher.THEMES"))
    }

    /**
     * Registers a package and one activity that resolves for intent. labelRes is 1, so a null
     * label is loaded from the package's resources through getText; this is how the pack gets its
     * name.
     */
    private fun install(pkg: String, label: String?, intent: Intent) {
        val app = ApplicationInfo().apply { packageName = pkg }
        val activity = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; nonLocalizedLabel = label; labelRes = 1; applicationInfo = app }
        val pm = shadowOf(context.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = app })
        pm.addResolveInfoForIntent(intent, ResolveInfo().apply { activityInfo = activity })
    }

    @Test
    fun iconPackScreenListsDefaultThenPackAndAppliesTheChoiceAtOnce() {
        val base = context.resources
        // getIdentifier answers 1 for xml/appfilter, 2 for drawable/red, and 0 (not found) for
        // anything else or any other package. getDrawable returns red for every id, so an app gets
        // the red icon only through its appfilter entry.
        ShadowPackageManager.resources[packPkg] = object : Resources(base.assets, base.displayMetrics, base.configuration) {
            override fun getIdentifier(name: String, defType: String, defPackage: String) =
                if (defPackage != packPkg) 0 else when ("$defType/$name") { "xml/appfilter" -> 1; "drawable/red" -> 2; else -> 0 }
            override fun getXml(id: Int) =
                appfilter("<resources><item component=\"ComponentInfo{com.example.app/com.example.app.Main}\" drawable=\"red\"/></resources>")
            override fun getDrawable(id: Int, theme: Theme?): Drawable = ColorDrawable(Color.RED)
            // The label is a SpannedString on purpose: the list assertion only passes if the label
            // was turned into plain text, since a String never equals a SpannedString.
            override fun getText(id: Int): CharSequence = SpannedString("Test Pack")
        }
        install("com.example.app", "Example", Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        // HomeActivity is started first, so the test can check that a choice made in IconPack also
        // reaches a home screen that is already running.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val activity = Robolectric.buildActivity(IconPack::class.java).setup().get()
        // Both lambdas look the views up again on every call, because the grids are refilled after
        // each reload; each reads the first cell.
        val preview = { activity.findViewById<GridView>(R.id.icon_pack_grid).getChildAt(0).findViewById<ImageView>(R.id.item_app_icon).drawable }
        val drawer = { home.findViewById<ViewGroup>(R.id.mainGridView).getChildAt(0).findViewById<ImageView>(R.id.cell_icon).drawable }
        assertNotEquals(Color.RED, centre(preview()))

        activity.findViewById<View>(R.id.a_icon_pack_row).performClick()
        val list = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView
        assertEquals(listOf("Default", "Test Pack"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        // Position 1 is the pack, after Default at 0.
        list.performItemClick(null, 1, 1)
        waitForReload(activity)
        assertEquals(packPkg, AppState.prefs.getString("ICONPACKPACKAGE", null))
        assertTrue(AppState.prefs.getBoolean("ICONPACK", false))
        assertEquals("Test Pack", AppState.prefs.getString("ICONPACKPACKAGELABEL", null))
        // The preview and the running home screen's drawer show the pack's icon at the icon size.
        val size = AppState.iconSize
        // The preview holds a bitmap scaled to the icon size, not the pack's ColorDrawable itself.
        assertEquals(size, (preview() as BitmapDrawable).bitmap.width)
        assertEquals(Color.RED, centre(preview()))
        assertEquals(Color.RED, centre(drawer()))

        // In the decode dialog, position 2 stores factor 2, shown as Large, and the preview bitmap
        // grows past the plain icon size.
        activity.findViewById<View>(R.id.a_decode_row).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        waitForReload(activity)
        assertEquals(2, AppState.prefs.getInt("ICONPACKICONFACTOR", 1))
        assertEquals("Large", activity.findViewById<TextView>(R.id.decode_format_summary).text)
        assertTrue((preview() as BitmapDrawable).bitmap.width > size)

        // Back to Default: the icon pack is turned off and the apps' own icons come back.
        activity.findViewById<View>(R.id.a_icon_pack_row).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        waitForReload(activity)
        // Choosing Default stores this app's own package name rather than removing the key.
        assertEquals(activity.packageName, AppState.prefs.getString("ICONPACKPACKAGE", null))
        assertFalse(AppState.prefs.getBoolean("ICONPACK", true))
        assertNotEquals(Color.RED, centre(preview()))
        assertNotEquals(Color.RED, centre(drawer()))

        // A single click on the dynamic row turns the setting on and checks the calendar switch
        // with it.
        activity.findViewById<View>(R.id.a_dynamic_row).performClick()
        assertTrue(AppState.prefs.getBoolean("SHOULDSHOWDYNAMICICON", false))
        assertTrue(activity.findViewById<MySwitch>(R.id.force_dynamic_calendar_switch).isChecked)
    }

    /**
     * Renders into an 8 by 8 bitmap and returns the ARGB pixel at (4, 4), so the colour is read
     * from the middle rather than from an edge.
     */
    private fun centre(drawable: Drawable): Int {
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, 8, 8)
        drawable.draw(Canvas(bitmap))
        return bitmap.getPixel(4, 4)
    }

    /** The choice is written and the apps reloaded on a worker thread, which then hides the progress view. */
    private fun waitForReload(activity: IconPack) {
        val progress = activity.findViewById<View>(R.id.progress_host)
        // Gives up after 10 seconds, so the assertion fails instead of the test hanging.
        val end = System.currentTimeMillis() + 10000
        do {
            // The sleep lets the worker thread progress, and idle runs what it posted to the main
            // thread, such as hiding the progress view.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        } while (progress.visibility != View.GONE && System.currentTimeMillis() < end)
        assertEquals(View.GONE, progress.visibility)
    }

    /** An appfilter given as text, read through the XmlPullParser part of XmlResourceParser. */
    private fun appfilter(xml: String): XmlResourceParser {
        // Each call is forwarded to the XmlPullParser method with the same name and parameter
        // types. args is null for calls that take no arguments, hence the empty array.
        val parser = Xml.newPullParser().apply { setInput(StringReader(xml)) }
        return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(XmlResourceParser::class.java)) { _, m, args ->
            XmlPullParser::class.java.getMethod(m.name, *m.parameterTypes).invoke(parser, *(args ?: emptyArray()))
        } as XmlResourceParser
    }
}
