/*
 * Checks how SampledBitmapLoader.loadScaledBitmap shrinks PNG files written on the fly, on a
 * Robolectric screen of 500 x 500 dp at mdpi, and that a missing path gives null.
 */
package app.gl.db

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** A 500 x 500 px screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w500dp-h500dp-mdpi")
class SampledBitmapLoaderTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Writes a one-bit image of the given size as WxH.png in the app's files directory and returns
     * its path; the tests only look at the decoded size.
     */
    private fun png(width: Int, height: Int): String {
        val file = File(context.filesDir, "${width}x$height.png")
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY), "png", file)
        return file.path
    }

    @Test
    fun fitToScreenDoublesFromOneWhileBothHalvesExceedTheScreen() {
        // Halves 2000 x 1500 against 500 x 500: 1 -> 2 -> 4.
        val bitmap = SampledBitmapLoader().loadScaledBitmap(png(4000, 3000), context, true)!!
        // At sample 4 the halves are 500 x 375, which no longer both exceed 500, so doubling stops
        // and 4000/4 by 3000/4 gives 1000 x 750.
        assertEquals(1000 to 750, bitmap.width to bitmap.height)
    }

    @Test
    fun withoutFitToScreenEvenASmallImageIsHalvedAndAMissingFileGivesNull() {
        // Without fitting, a sample size of 2 is still used, so 100 x 80 becomes 50 x 40 though it
        // is smaller than the screen.
        val bitmap = SampledBitmapLoader().loadScaledBitmap(png(100, 80), context, false)!!
        assertEquals(50 to 40, bitmap.width to bitmap.height)
        // A path with no file behind it yields null rather than an exception.
        assertNull(SampledBitmapLoader().loadScaledBitmap(File(context.filesDir, "none.png").path, context, false))
    }
}
