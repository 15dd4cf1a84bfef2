/*
 * Drives three settings activities under Robolectric and checks both the preferences they store
 * and the views they change, including views on the home screen. Each test starts from a cleared
 * preference store. Some tests first build HomeActivity so the settings screen has a live home to
 * redraw. The tests then click controls, move seek bars or answer dialogs, and finally pause and
 * stop the activity, since most values are expected to be written only on stop or destroy. Pending
 * main-looper work is drained with idle before checks that depend on posted updates.
 */
package g.app.gl.lock

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.Insets
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import g.app.gl.al.custom.MySwitch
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
import org.robolectric.shadows.ShadowAlertDialog

/** The drawer background, dock background and gesture region screens. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    @Before
    fun setUp() {
        // AppState is initialised first because the next line reads its prefs; the commit clears
        // every key so defaults apply and each test sees only its own writes.
        AppState.init(RuntimeEnvironment.getApplication())
        AppState.prefs.edit().clear().commit()
    }

    /**
     * setup runs create, start and resume, leaving a visible home whose views the settings screens
     * are expected to update.
     */
    private fun startHome(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * Runs every task queued on the paused main looper, so posted view changes and saves take
     * effect before the assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun darkDrawerColourIsStoredTurnsNearBlackAppsTextWhiteAndRefreshesHome() {
        val home = startHome()
        val controller = Robolectric.buildActivity(AppDrawerBackground::class.java).setup()
        val screen = controller.get()
        (screen.findViewById<View>(R.id.chgtxtclrimgview).parent as View).performClick()
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        // Progress 10 is expected to give hue 0, saturation 0 and value 0.1, which is the
        // near-black grey built below.
        picker.findViewById<SeekBar>(R.id.clr_picker_value).progress = 10
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        val dark = Color.HSVToColor(floatArrayOf(0f, 0f, 0.1f))
        assertEquals(dark, AppState.prefs.getInt("DRAWERCLR", 0))
        // A near-black drawer colour is expected to make the screen store white for app text and
        // show white on the apps picker label.
        assertEquals(Color.WHITE, AppState.prefs.getInt("APPSCOLR", 0))
        assertEquals(Color.WHITE, screen.findViewById<TextView>(R.id.apps_picker).currentTextColor)
        // The home drawer background is checked only after the settings activity is torn down, so
        // the refresh is expected on that path.
        controller.pause().stop().destroy()
        assertEquals(dark, (home.findViewById<ImageView>(R.id.drawer_background).drawable as ColorDrawable).color)
    }

    @Test
    fun dimSliderStoresBackAlphaWall() {
        val screen = Robolectric.buildActivity(AppDrawerBackground::class.java).setup().get()
        // The third child of the control host opens the wallpaper dim dialog.
        screen.findViewById<ViewGroup>(R.id.ctrl_host).getChildAt(2).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val bar = dialog.findViewById<SeekBar>(R.id.wall_seekbar)
        bar.progress = 204
        // The label follows the bar while it moves, and shows 80 for progress 204; the value is
        // stored only when tracking stops, which the next call simulates.
        assertEquals(screen.getString(R.string.dim_wallpaper, 80), dialog.findViewById<TextView>(R.id.txt_wall).text.toString())
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertEquals(204, AppState.prefs.getInt("BACKALPHAWALL", 0))
    }

    @Test
    fun dockChangeThenStopStoresTheValuesAndRedrawsTheHomeDock() {
        val home = startHome()
        // The home screen notes a navigation bar from its insets; the screen then offers to draw behind it.
        home.findViewById<View>(R.id.home_holder).dispatchApplyWindowInsets(
            WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 48, 0, 96)).build())
        // Built after the insets reach the home holder, so the screen can see that a navigation
        // bar was noted.
        val controller = Robolectric.buildActivity(DockBackground::class.java).setup()
        val screen = controller.get()
        assertTrue(screen.findViewById<View>(R.id.draw_behind_nav_bar_host).isShown)
        // The expected margin is 5 dp in pixels: 5 px at density 1, or 10 px at density 2.
        val margin = (5 * screen.resources.displayMetrics.density).toInt()
        (screen.findViewById<View>(R.id.left_m_switch).parent as View).performClick()
        assertTrue(screen.findViewById<MySwitch>(R.id.left_m_switch).isChecked)
        // The preview margin changes at once, before anything is saved.
        assertEquals(margin, (screen.findViewById<View>(R.id.dock_preview).layoutParams as ViewGroup.MarginLayoutParams).leftMargin)
        screen.findViewById<SeekBar>(R.id.left_top_corner).progress = 20

        // Values are written on stop; the background colour was never touched, so it is expected
        // to hold its default.
        controller.pause().stop()
        assertTrue(AppState.prefs.getBoolean("DOCKBKmleft", false))
        assertEquals(20, AppState.prefs.getInt("DOCKBKlefttop", 0))
        assertEquals(0x10FFFFFF, AppState.prefs.getInt("DOCKBKbkclr", 0))
        // The home dock is expected to pick up the same left margin without being restarted.
        assertEquals(margin, (home.findViewById<View>(R.id.dock).layoutParams as ViewGroup.MarginLayoutParams).leftMargin)
    }

    @Test
    fun gestureOptionsChangeThePreviewPaddingAndStopSavesThem() {
        startHome()
        val controller = Robolectric.buildActivity(GestureRegion::class.java).setup()
        // Idling after setup lets posted layout work finish, so the region has a measured size.
        idle()
        val screen = controller.get()
        val region = screen.findViewById<View>(R.id.drag_view_host)
        val host = screen.findViewById<View>(R.id.host)
        // The paddings are fractions of this visible size; for example, an 800 px tall region gets
        // a 100 px top padding under the defaults.
        val size = Rect().also { region.getGlobalVisibleRect(it) }
        // Stored defaults: fill, small vertical and small horizontal take an eighth at each edge.
        assertEquals(size.height() / 8, region.paddingTop)
        assertEquals(size.width() / 8, region.paddingLeft)

        // "top" keeps the region in the upper half: the top padding drops to 0 and the bottom
        // padding becomes half the height.
        host.findViewWithTag<View>("top").performClick()
        assertEquals(0, region.paddingTop)
        assertEquals(size.height() / 2, region.paddingBottom)
        // Medium horizontal doubles the small inset: with a 480 px width, the right padding goes
        // from 60 to 120.
        host.findViewWithTag<View>("mediumHorizontal").performClick()
        assertEquals(size.width() / 8 * 2, region.paddingRight)

        controller.pause().stop()
        assertEquals("top", AppState.prefs.getString("HOMEGESPOSITION", null))
        assertEquals("mediumHorizontal", AppState.prefs.getString("HOMEGESHORIZONTALSIZE", null))
        // The vertical size was never changed, yet it is stored too, so a stop after any change is
        // expected to write every option.
        assertEquals("smallVertical", AppState.prefs.getString("HOMEGESVERTICALSIZE", null))
    }

    @Test
    fun gestureRegionStopWithoutChangeStoresNothing() {
        // No home is started here; the screen stands alone.
        val controller = Robolectric.buildActivity(GestureRegion::class.java).setup()
        idle()
        controller.pause().stop()
        // A stop with no option changed leaves both keys absent, so the defaults stay in effect.
        assertFalse(AppState.prefs.contains("HOMEGESPOSITION"))
        assertFalse(AppState.prefs.contains("HOMEGESONMAINHONLY"))
    }
}
