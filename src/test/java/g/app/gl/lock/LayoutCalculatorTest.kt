/*
 * Checks LayoutCalculator's grid arithmetic on a 1080 px wide screen, both through a live
 * HomeActivity and by calling the compute methods directly with fixed inputs. In each expected
 * app, dock and grid-cell array, the fourth and fifth values add up to the first; for example, 203
 * + 62 = 265 and 160 + 101 = 261.
 */
package g.app.gl.lock

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** xxhdpi, so dpToPx(n) is 3n as in the KDoc examples. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class LayoutCalculatorTest {
    private val calc = LayoutCalculator.INSTANCE

    @Test
    fun homeSizesDrawerCellsByAppGridAndDockByStoredHeight() {
        val context = RuntimeEnvironment.getApplication()
        val component = ComponentName("com.example.mail", "com.example.mail.Main")
        shadowOf(context.packageManager).addActivityIfNotPresent(component).nonLocalizedLabel = "Mail"
        shadowOf(context.packageManager).addIntentFilterForActivity(component,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // The stored dock height is applied as pixels: the dock view comes out exactly 300 px
        // high.
        AppState.prefs.edit().putInt("DOCKHEIGHT", 300).commit()
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(300, activity.findViewById<View>(R.id.dock).height)
        // 1080 px wide, 4 columns: the KDoc's cell width 265.
        assertEquals(265, activity.findViewById<ViewGroup>(R.id.mainGridView).getChildAt(0).layoutParams.width)
        controller.destroy()
    }

    @Test
    fun savedGridSettingsSizeCellsByColumnsAcrossAndRowsDown() {
        calc.saveGridSettings(1080, 1920, 1500)
        // Default 4 columns and 5 rows: drawer cells 262 px wide, home cells 480 px, less the 50 px icon.
        assertEquals(212, AppState.prefs.getInt("TXTHEIGHT", 0))
        assertEquals(430, AppState.prefs.getInt("HOMETXTHEIGHT", 0))
    }

    @Test
    fun appGridRemovesInnerGuttersCapsIconAndScreenWidth() {
        assertArrayEquals(intArrayOf(265, 203, 41, 203, 62, 270), calc.computeAppGrid(1080, 4, 1080, 500))
        // A 200 px screen holds the cell to 200, and the 50 passed last caps the fourth value at
        // 50, leaving 150 for the fifth.
        assertArrayEquals(intArrayOf(200, 153, 31, 50, 150, 270), calc.computeAppGrid(1080, 4, 200, 50))
    }

    @Test
    fun dockHeightIsCellWidthPlusText() {
        assertArrayEquals(intArrayOf(261, 160, 53, 160, 101, 208), calc.computeDockGrid(1080, 5, 500))
    }

    @Test
    fun folderGridHasFiveColumnsAndWidthPlusHalfIcon() {
        // (1080 - 24) / 5 = 211, icon 162: width 211 + 81.
        assertArrayEquals(intArrayOf(292, 54, 162, 50, 242), calc.computeFolderGrid(1080, 50))
    }

    @Test
    fun gridCellsSizeIconFromTheSmallerSide() {
        // Cells 262 x 292: width rules; cells 262 x 112: height rules.
        assertArrayEquals(intArrayOf(262, 201, 40, 201, 61, 292), calc.computeGridCells(1080, 1500, 4, 5, 500))
        // With 600 px for five rows, the cells are shorter than they are wide. The last argument,
        // 50, caps the fourth value, and 212 fills the rest of the 262.
        assertArrayEquals(intArrayOf(262, 86, 17, 50, 212, 112), calc.computeGridCells(1080, 600, 4, 5, 50))
    }
}
