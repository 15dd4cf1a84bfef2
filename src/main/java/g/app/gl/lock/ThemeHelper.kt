/*
 * Maps the saved THEME preference (0, 1 or any other value) to colors, resource ids and dialog
 * settings, and converts between drawables, bitmaps and PNG bytes. Most getters read the
 * preference again on every call, so a theme change shows on the next call. The For variants and
 * getThemeColors take the theme as an argument instead. setTheme writes the derived dialog colors
 * and dialog theme back into the same preferences.
 */
package g.app.gl.lock

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.io.ByteArrayOutputStream

object ThemeHelper {

    /**
     * Defaults to the stored theme. The title, text, button and icon colors all get the same text
     * color: black for theme 0 and white otherwise.
     */
    fun setTheme(theme: Int = AppState.prefs.getInt("THEME", 0)) {
        val bgc = when (theme) {
            0 -> -0x60607
            1 -> -0xc9c9ca
            else -> Color.BLACK
        }
        val txtc = when (theme) {
            0 -> Color.BLACK
            else -> Color.WHITE
        }
        // The Kotlin apply block queues the puts, and the trailing apply() writes them to the
        // preferences asynchronously.
        AppState.prefs.edit().apply {
            putInt("DALERTTITLECLR", txtc)
            putInt("DALERTTXTCLR", txtc)
            putInt("DALERTBTNCLR", txtc)
            putInt("DALERTICCLR", txtc)
            putInt("DALERTBKCLR", bgc)
            // Theme 0 gets the light dialog theme and the others the dark one, as in
            // LockSetupDialog.
            putInt("DALERTTHEME", if (theme == 0) AlertDialog.THEME_DEVICE_DEFAULT_LIGHT else AlertDialog.THEME_DEVICE_DEFAULT_DARK)
        }.apply()
    }

    /**
     * Theme 0 gets one about icon, and every other theme gets the second.
     */
    fun getAboutIcon(): Int = when (AppState.prefs.getInt("THEME", 0)) {
        0 -> R.drawable.about_w
        else -> R.drawable.about_b
    }

    // background color first, text color second
    fun getThemeColors(theme: Int): IntArray {
        val bgc = when (theme) {
            0 -> -0x60607
            1 -> -0xc9c9ca
            else -> Color.BLACK
        }
        val txtc = when (theme) {
            0 -> Color.BLACK
            else -> Color.WHITE
        }
        return intArrayOf(bgc, txtc)
    }

    /**
     * Drawables with no intrinsic size report a non-positive value. Such a size falls back to 1 so
     * that createBitmap gets a valid dimension. The drawable's bounds are overwritten as a side
     * effect.
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    fun getBackgroundColor(): Int = when (AppState.prefs.getInt("THEME", 0)) {
        0 -> -0x60607
        1 -> -0xc9c9ca
        else -> Color.BLACK
    }

    /**
     * A null bitmap gives null. PNG is lossless, so compress ignores the quality value 100.
     */
    fun bitmapToPng(bitmap: Bitmap?): ByteArray? {
        bitmap ?: return null
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * A null drawable gives null. Otherwise the drawable is rasterised at its intrinsic size, or
     * at 1 by 1, and encoded.
     */
    fun drawableToPng(drawable: Drawable?): ByteArray? {
        drawable ?: return null
        return bitmapToPng(drawableToBitmap(drawable))
    }

    /**
     * Black for theme 0 and white for every other theme, read from the stored preference.
     */
    fun getTextColor(): Int = getTextColorFor(AppState.prefs.getInt("THEME", 0))

    fun getTextColorFor(theme: Int): Int = when (theme) {
        0 -> Color.BLACK
        else -> Color.WHITE
    }

    fun getHighlightColor(): Int = when (AppState.prefs.getInt("THEME", 0)) {
        0 -> -0xc9c9ca
        else -> Color.YELLOW
    }

    /**
     * A null array throws at data!! and is caught, and so is any decoding error; both give null.
     * Bytes that do not decode make decodeByteArray return null, which also gives null.
     */
    fun createDrawable(context: Context, data: ByteArray?): Drawable? = try {
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data!!.size)
        if (bitmap != null) BitmapDrawable(context.resources, bitmap) else null
    } catch (e: Exception) {
        null
    }

    /**
     * Decodes using the application context's resources, for callers that have no context of their
     * own.
     */
    fun createAppDrawable(data: ByteArray?): Drawable? = createDrawable(AppState.app.getContext(), data)

    /**
     * Picks one of three preference styles; every theme above 1 shares the last one.
     */
    fun getThemeStyle(): Int {
        return when (AppState.prefs.getInt("THEME", 0)) {
            0 -> R.style.AppThemeforPrefW
            1 -> R.style.AppThemeforPrefB
            else -> R.style.AppThemeforPrefAmoledB
        }
    }

    fun getThemeColorPair(): IntArray = getThemeColors(AppState.prefs.getInt("THEME", 0))

    /**
     * Themes 0 and 1 share one title bar color, and every other theme uses black.
     */
    fun getTitleBarColor(): Int {
        return when (AppState.prefs.getInt("THEME", 0)) {
            0, 1 -> -0x8000
            else -> Color.BLACK
        }
    }

    /**
     * The title divider shows only for themes other than 0 and 1.
     */
    fun getDividerVisibility(): Int {
        return when (AppState.prefs.getInt("THEME", 0)) {
            0, 1 -> View.GONE
            else -> View.VISIBLE
        }
    }

    fun getItemSelector(): Int = getItemSelectorFor(AppState.prefs.getInt("THEME", 0))

    fun getItemSelectorFor(theme: Int): Int = when (theme) {
        0 -> R.drawable.widget_item_selector
        else -> R.drawable.widget_item_selector_black
    }

    /**
     * Replaces the action bar's title, home and up items with a custom view that shows the
     * activity title. It is colored by getTitleBarColor, with the divider set by
     * getDividerVisibility.
     */
    fun setupTitleBar(activity: AppCompatActivity) {
        // Leaves the activity unchanged when it has no support action bar.
        val actionBar = activity.supportActionBar ?: return
        val inflater = activity.layoutInflater
        val titleBar = inflater.inflate(R.layout.titleview, null)
        val titleView = titleBar.findViewById<TextView>(R.id.title)
        titleView.text = activity.title
        titleBar.findViewById<View>(R.id.title_divider).visibility = getDividerVisibility()
        actionBar.setDisplayShowCustomEnabled(true)
        actionBar.setDisplayShowTitleEnabled(false)
        actionBar.setDisplayHomeAsUpEnabled(false)
        actionBar.setDisplayShowHomeEnabled(false)
        actionBar.setBackgroundDrawable(ColorDrawable(getTitleBarColor()))
        actionBar.setCustomView(titleBar)
    }
}
