/*
 * Decodes an image file into a Bitmap that is downsampled relative to the device screen.
 * loadScaledBitmap reads the real screen size, picks a target box and passes it to
 * decodeSampledFile. decodeSampledFile reads only the image bounds first, gets a power-of-two
 * factor from calculateSampleSize, then decodes at that factor. An out-of-memory error in either
 * pass yields null.
 */
package app.gl.db

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.view.WindowManager
import java.io.File

class SampledBitmapLoader {
    /**
     * Returns a power of two. It starts at 1 for fit-to-screen or 2 otherwise, then doubles while
     * both halved dimensions still exceed the request. Example: an 8000 wide by 6000 high image
     * against 1080 by 1920 halves to 4000 by 3000, so 1 becomes 2; then 3000/2 = 1500 is not above
     * 1920 and the result is 2. An image already inside the box keeps the start value, so a
     * non-fit decode is always at least halved.
     */
    private fun calculateSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int, fitToScreen: Boolean): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = if (fitToScreen) 1 else 2
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Keep doubling the sample size while both halved dimensions
            // still exceed the requested height and width.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * The first pass fills only outWidth and outHeight without allocating pixels, which
     * calculateSampleSize needs; the second pass decodes for real and gives null if the file can't
     * be decoded.
     */
    private fun decodeSampledFile(path: String, reqWidth: Int, reqHeight: Int, fitToScreen: Boolean): Bitmap? {
        var bitmap: Bitmap? = null
        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        try {
            BitmapFactory.decodeFile(path, options)
        } catch (e: OutOfMemoryError) {
            return bitmap
        }

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight, fitToScreen)
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false

        try {
            bitmap = BitmapFactory.decodeFile(path, options)
        } catch (ex: OutOfMemoryError) {
            return bitmap
        }

        return bitmap
    }

    private fun getScreenSize(context: Context): Point {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        // Real size includes the navigation bar
        display.getRealSize(size)
        return size
    }

    /**
     * Returns null when the path doesn't exist. Fit-to-screen requests the full screen width and
     * height; otherwise it requests a square of half the screen height, e.g. 960 by 960 on a
     * 1920-high screen.
     */
    fun loadScaledBitmap(filePath: String, context: Context, fitToScreen: Boolean): Bitmap? {
        val size = getScreenSize(context)
        val width = size.x
        val height = size.y
        return if (File(filePath).exists()) {
            if (fitToScreen)
                decodeSampledFile(filePath, width, height, true)
            else
                decodeSampledFile(filePath, height / 2, height / 2, false)
        } else null
        // File not found.
    }
}
