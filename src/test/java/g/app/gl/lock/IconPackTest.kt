package g.app.gl.lock

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import android.util.Xml
import android.view.View
import android.widget.TextView
import g.app.gl.al.custom.MySwitch
import app.gl.db.AppDatabaseHolder
import app.gl.db.AppLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        AppState.prefs.edit().clear().commit()
        install(packPkg, "Test Pack", Intent(Intent.ACTION_MAIN).addCategory("org.adw.launcher.THEMES"))
    }

    private fun install(pkg: String, label: String, intent: Intent) {
        val app = ApplicationInfo().apply { packageName = pkg }
        val activity = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; nonLocalizedLabel = label; applicationInfo = app }
        val pm = shadowOf(context.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = app })
        pm.addResolveInfoForIntent(intent, ResolveInfo().apply { activityInfo = activity })
    }

    @Test
    fun iconPackScreenListsDefaultThenPackAndStoresTheChoice() {
        val activity = Robolectric.buildActivity(IconPack::class.java).setup().get()
        activity.findViewById<View>(R.id.a_icon_pack_row).performClick()
        val list = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView
        assertEquals(listOf("Default", "Test Pack"), (0 until list.adapter.count).map { list.adapter.getItem(it) })

        list.performItemClick(null, 1, 1)
        waitFor { AppState.prefs.getString("ICONPACKPACKAGE", null) == packPkg }
        assertTrue(AppState.prefs.getBoolean("ICONPACK", false))
        assertEquals("Test Pack", AppState.prefs.getString("ICONPACKPACKAGELABEL", null))

        // Back to Default: the icon pack is turned off.
        activity.findViewById<View>(R.id.a_icon_pack_row).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        waitFor { AppState.prefs.getString("ICONPACKPACKAGE", null) == activity.packageName }
        assertFalse(AppState.prefs.getBoolean("ICONPACK", true))

        activity.findViewById<View>(R.id.a_decode_row).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        waitFor { AppState.prefs.getInt("ICONPACKICONFACTOR", 1) == 2 }
        assertEquals("Large", activity.findViewById<TextView>(R.id.decode_format_summary).text)

        activity.findViewById<View>(R.id.a_dynamic_row).performClick()
        assertTrue(AppState.prefs.getBoolean("SHOULDSHOWDYNAMICICON", false))
        assertTrue(activity.findViewById<MySwitch>(R.id.force_dynamic_calendar_switch).isChecked)
    }

    /** The choice is written on a worker thread. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(done())
    }

    /** An appfilter given as text, read through the XmlPullParser part of XmlResourceParser. */
    private fun appfilter(xml: String): XmlResourceParser {
        val parser = Xml.newPullParser().apply { setInput(StringReader(xml)) }
        return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(XmlResourceParser::class.java)) { _, m, args ->
            XmlPullParser::class.java.getMethod(m.name, *m.parameterTypes).invoke(parser, *(args ?: emptyArray()))
        } as XmlResourceParser
    }

    @Test
    fun appLoaderGivesAnAppListedInTheAppfilterThePackIcon() {
        val base = context.resources
        ShadowPackageManager.resources[packPkg] = object : Resources(base.assets, base.displayMetrics, base.configuration) {
            override fun getIdentifier(name: String, defType: String, defPackage: String) =
                if (defPackage != packPkg) 0 else when ("$defType/$name") { "xml/appfilter" -> 1; "drawable/red" -> 2; else -> 0 }
            override fun getXml(id: Int) =
                appfilter("<resources><item component=\"ComponentInfo{com.example.app/com.example.app.Main}\" drawable=\"red\"/></resources>")
            override fun getDrawable(id: Int, theme: Theme?): Drawable = ColorDrawable(Color.RED)
        }
        install("com.example.app", "Example", Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        AppState.prefs.edit().putBoolean("ICONPACK", true).putString("ICONPACKPACKAGE", packPkg).commit()
        AppDatabaseHolder.initialize(context)
        AppDatabaseHolder.getDatabase().delete("app_cache_table", null, null)

        AppLoader(context)
        val icon = AppState.appMap!!["com.example.app/com.example.app.Main"]!!.icon as BitmapDrawable
        assertEquals(AppState.iconSize, icon.bitmap.width)
        assertEquals(Color.RED, icon.bitmap.getPixel(icon.bitmap.width / 2, icon.bitmap.height / 2))
    }
}
