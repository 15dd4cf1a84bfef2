/*
 * Shows that -5000 stored for the dock height, home gesture width or lock bottom is read as unset,
 * giving 80, 5 and 80 dp in pixels.
 */
package g.app.gl.lock

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutSettingsTest {
    @Test
    fun storedMinus5000ReadsAsUnsetAndGivesTheDpDefault() {
        AppState.prefs.edit().putInt("DOCKHEIGHT", -5000).putInt("HOMEGESWIDTH", -5000).putInt("LOCKBOTTOM", -5000).commit()
        assertEquals(HomeActivity.dpToPx(80), LayoutSettings.getDockHeight())
        assertEquals(HomeActivity.dpToPx(5), LayoutSettings.getHomeGestureWidth())
        assertEquals(HomeActivity.dpToPx(80), LayoutSettings.getLockBottom())
    }
}
