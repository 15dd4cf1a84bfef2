/*
 * Checks how shortcuts from other apps reach the home grid, through the install-shortcut broadcast
 * and through the pin-shortcut confirmation activity. Both paths write a row to drag_drop_table,
 * so each test starts from cleared preferences and an empty table and reads back labels with their
 * cells. A running HomeActivity is expected to show a new shortcut at once and start its intent on
 * a tap, and a full grid to refuse with a toast.
 */
package g.app.gl.al.shortcut

import android.content.Intent
import android.content.pm.IPinItemRequest
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.gl.db.AppDatabaseHolder
import g.app.gl.lock.AppState
import g.app.gl.lock.HomeActivity
import g.app.gl.lock.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShortcutTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Clears preferences and home items before every test, so each one starts with (0,0) free.
        AppState.init(context)
        AppState.prefs.edit().clear().commit()
        AppDatabaseHolder.initialize(context)
        AppDatabaseHolder.getDatabase().delete("drag_drop_table", null, null)
    }

    /**
     * Sends the broadcast with a VIEW intent aimed at package com.example.web, a name and, unless
     * withIcon is false, an 8 x 8 bitmap icon; idling lets the registered receiver run.
     */
    private fun installShortcut(name: String, withIcon: Boolean = true) {
        val intent = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
            .putExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/$name")).setPackage("com.example.web"))
            .putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
        if (withIcon) intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        context.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Lists rows as label@x,y ordered by row then column, so cell positions are compared as text.
     */
    private fun storedLabels(): List<String> {
        val labels = ArrayList<String>()
        val c = AppDatabaseHolder.getDatabase().rawQuery("SELECT label, x, y FROM drag_drop_table ORDER BY y, x", null)
        while (c.moveToNext()) labels.add(c.getString(0) + "@" + c.getInt(1) + "," + c.getInt(2))
        c.close()
        return labels
    }

    @Test
    fun installShortcutBroadcastStoresShortcutAndShowsItOnRunningHome() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        installShortcut("No icon", withIcon = false)
        // A shortcut sent without an icon is not stored at all.
        assertEquals(emptyList<String>(), storedLabels())
        installShortcut("Example")
        assertEquals(listOf("Example@0,0"), storedLabels())
        // The new item's view is found by its package tag in the running home, which was never
        // restarted.
        val cell = home.findViewById<ViewGroup>(R.id.home_items).findViewWithTag<View>("com.example.web")
        cell.performClick()
        assertEquals("https://example.com/Example", shadowOf(home).nextStartedActivity.dataString)
        val c = AppDatabaseHolder.getDatabase().rawQuery("SELECT intent, pname FROM drag_drop_table", null)
        c.moveToNext()
        // The target intent is kept as a URI string and parsed back here; pname holds the target's
        // package.
        assertEquals("https://example.com/Example", Intent.parseUri(c.getString(0), 0).dataString)
        assertEquals("com.example.web", c.getString(1))
        c.close()
    }

    @Test
    fun fullHomeGridGivesToastAndStoresNothing() {
        // A 1 x 1 grid: the first shortcut takes the only cell.
        AppState.prefs.edit().putInt("HOMECOLUMNNO", 1).putInt("HOMEROWNO", 1).commit()
        installShortcut("First")
        installShortcut("Second")
        assertEquals(listOf("First@0,0"), storedLabels())
        // The second one gets the cant_add_shortcut toast instead of a row.
        assertEquals(context.getString(R.string.cant_add_shortcut), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Builds a PinItemRequest around a hand-made binder stub whose accept returns the given
     * answer, so the test decides whether accepting succeeds, and wraps it in the confirm-pin
     * intent the receiver activity is started with.
     */
    private fun pinIntent(id: String, accepted: Boolean): Intent {
        val icon = Icon.createWithBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        val shortcut = ShortcutInfo.Builder(context, id).setShortLabel("Pinned $id").setIcon(icon)
            .setIntent(Intent(Intent.ACTION_VIEW)).build()
        val inner = object : IPinItemRequest.Stub() {
            override fun isValid() = true
            override fun accept(options: Bundle?) = accepted
            override fun getShortcutInfo() = shortcut
            override fun getAppWidgetProviderInfo() = null
            override fun getExtras() = null
        }
        val request = LauncherApps.PinItemRequest(inner, LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT)
        return Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, request)
    }

    /**
     * NATIVE graphics on a 360 x 640 dp xhdpi screen gives real text measurement, so lineCount
     * shows how the button labels wrap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun pinRequestIsPlacedAndRefusedOneIsRemovedAgain() {
        // "one" is accepted and "two" refused; both are placed with the same button.
        for ((id, accepted) in listOf("one" to true, "two" to false)) {
            val activity = Robolectric.buildActivity(PinShortcutRequestReceiver::class.java, pinIntent(id, accepted)).setup().get()
            // Both button labels show whole.
            for (button in intArrayOf(R.id.a_pin_cancel, R.id.a_pin_place)) assertEquals(1, activity.findViewById<Button>(button).lineCount)
            activity.findViewById<View>(R.id.a_pin_place).performClick()
        }
        // Only the accepted shortcut keeps its row; the refused one's row is gone again.
        assertEquals(listOf("Pinned one@0,0"), storedLabels())
        val c = AppDatabaseHolder.getDatabase().rawQuery("SELECT itemkey FROM drag_drop_table", null)
        c.moveToNext()
        // The item key is the pinned-shortcut prefix followed by the shortcut id.
        assertEquals(AppState.getPinnedShortcutKeyPrefix() + "one", c.getString(0))
        c.close()
    }
}
