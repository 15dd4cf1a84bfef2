/*
 * Lets the user set how the app drawer looks: a background colour, a black dimming overlay whose
 * alpha comes from a slider, and a colour for app labels and icons, all kept in AppState.prefs
 * under DRAWERCLR, BACKALPHAWALL and APPSCOLR. onCreate builds a translucent window over the
 * wallpaper and sizes the status-bar strip, and onStart runs initAll once per creation to load the
 * prefs into the preview views. The picker callbacks and the slider dialog write prefs first and
 * then redraw from them, so the preview follows the stored values. A change to the drawer colour
 * or alpha sets changed, and onDestroy uses that flag to ask the home screen to refresh its
 * drawer.
 */
package g.app.gl.lock

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import g.app.gl.al.clrpicker.ColorPickerDialog
import g.app.gl.al.clrpicker.ColorSwatchDialog
import kotlin.math.ceil

/**
 * Acts as the listener for ColorPickerDialog, which reports the drawer colour back through
 * onColorChanged.
 */
class AppDrawerBackground : AppCompatActivity(), ColorPickerDialog.ColorPickerListener {
    private var dialog: AlertDialog? = null
    private var alphaText: TextView? = null
    /**
     * Slider value as a percent of 255. For example, progress 128 gives 50.196, which is shown as
     * 50.
     */
    private var alphaPercent = 0.0
    /**
     * Holds 0 until applyDrawerColors first runs.
     */
    private var overlayColor = 0
    /**
     * Set once a drawer colour or alpha is stored and never cleared, so a single change is enough
     * for onDestroy to trigger a refresh.
     */
    private var changed = false
    private var darkTheme = false
    private var backgroundImage: ImageView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // THEME 0 counts as dark. When this flag is true, transparency builds its dialog with the
        // light device theme.
        darkTheme = AppState.prefs.getInt("THEME", 0) == 0
        // The theme has to be set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(ThemeHelper.getThemeStyle())
        super.onCreate(savedInstanceState)
        setupActionBar()
        // Shows the wallpaper behind the transparent window, so the drawer colour preview is drawn
        // over the real wallpaper.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) window.addFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.drawer_backgrnd)
        findViewById<View>(R.id.ctrl_host).setBackgroundColor(
            ThemeHelper.getBackgroundColor()
        )
        // Has to run after setContentView, because it looks up pager_host and status_bar_aug.
        adjustLayoutForStatusBar()
        // firstLaunch lives in the companion object and is shared by all instances. Setting it
        // here makes the next onStart run initAll for this instance, and onStart then clears it so
        // later restarts leave the views as they are.
        firstLaunch = true
    }

    override fun onDestroy() {
        // The home screen is told to refresh only when a colour or alpha actually changed;
        // AppState.homeScreen must then be non-null or this throws.
        notifyDrawerChanged()
        if (dialog != null) dialog!!.cancel()
        super.onDestroy()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        if (firstLaunch) initAll()
        firstLaunch = false
    }

    /**
     * Tints the three preview views that show the apps colour: a swatch, the label text, and the
     * option icon. SRC_ATOP colours only the icon's drawn pixels.
     */
    private fun applyAppsColor(newClr: Int) {
        (findViewById<View>(R.id.chgoptionclrimgview)).setBackgroundColor(newClr)
        (findViewById<View>(R.id.apps_picker) as TextView).setTextColor(newClr)
        (findViewById<View>(R.id.option) as ImageView).setColorFilter(
            newClr,
            PorterDuff.Mode.SRC_ATOP
        )
    }

    private fun initViews() {
        // Has to be assigned before applyDrawerColors dereferences it with !!.
        backgroundImage =
            findViewById<View>(R.id.activity_apps_listImageView) as ImageView
        (findViewById<View>(R.id.chgtxtclrimgview)).setBackgroundColor(
            AppState.prefs.getInt("DRAWERCLR", Color.WHITE)
        )
    }

    fun optionClr(v: View) {
        openAppsColorPicker()
    }

    /**
     * Binds the slider in the inflated dialog layout to BACKALPHAWALL. Its range of 0..255 matches
     * the alpha argument that applyDrawerColors passes to Color.argb.
     */
    private fun setupAlphaSlider(parent: View) {
        alphaText = parent.findViewById<View>(R.id.txt_wall) as TextView
        val seekBar1 =
            parent.findViewById<View>(R.id.wall_seekbar) as SeekBar
        seekBar1.max = 255
        val currentProgress = AppState.prefs.getInt("BACKALPHAWALL", 50)
        alphaPercent = currentProgress.toDouble()
        alphaPercent = (alphaPercent / 255) * 100
        val percentProgress = alphaPercent.toInt()
        // The label is set here by hand because the listener is attached only after the progress
        // is set, so it does not fill in the first value.
        seekBar1.progress = currentProgress
        alphaText!!.text = String.format(getString(R.string.dim_wallpaper), percentProgress)
        seekBar1.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                alphaPercent = i.toDouble()
                alphaPercent = (alphaPercent / 255) * 100
                val percentProgress = alphaPercent.toInt()
                alphaText!!.text = String.format(
                    getString(R.string.dim_wallpaper),
                    percentProgress
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // The pref is written only when a drag ends, not on every step. The overlay itself is
            // redrawn later, when the dialog is dismissed.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                AppState.prefs.edit().putInt("BACKALPHAWALL", seekBar.progress).apply()
            }
        })
    }

    fun transparency(v: View) {
        val builder = AlertDialog.Builder(
            this,
            if (darkTheme) AlertDialog.THEME_DEVICE_DEFAULT_LIGHT else AlertDialog.THEME_DEVICE_DEFAULT_DARK
        )
        val inflater = layoutInflater
        val layout = inflater.inflate(R.layout.transparent_blur, null, false)
        builder.setView(layout)
        builder.setNegativeButton(getString(R.string.alert_dia_name_ok), CancelClickListener)
        // Kept in a field so onDestroy can cancel it if the activity ends while the dialog is
        // open.
        dialog = builder.create()
        // Set up before show so the label shows the saved value as soon as the dialog appears.
        setupAlphaSlider(layout)
        dialog!!.show()
        dialog!!.setOnDismissListener {
            // overlayColor is black with the saved alpha, so Color.alpha returns the alpha last
            // drawn; if the stored value is unchanged, nothing is redrawn and changed stays false.
            if (AppState.prefs.getInt(
                    "BACKALPHAWALL",
                    50
                ) == Color.alpha(overlayColor)
            ) return@setOnDismissListener
            changed = true
            applyDrawerColors()
        }
    }

    private fun refreshBackground() {
        // Redraws the drawer preview and the apps colour from prefs. Any exception here is
        // ignored, which leaves the preview as it was.
        try {
            applyDrawerColors()
            applyAppsColor(AppState.prefs.getInt("APPSCOLR", Color.BLACK))
        } catch (ignored: Exception) {
        }
    }

    private fun openDrawerColorPicker() {
        val picker = ColorPickerDialog(
            this,
            AppState.prefs.getInt("DRAWERCLR", Color.WHITE),
            this
        )
        picker.show()
    }

    /**
     * Reads the platform status_bar_height dimen. If it is missing, falls back to 24 dp from API
     * 23 on, or 25 dp before that, converted to pixels and rounded up; for example, 25 at density
     * 1.5 gives 37.5, which becomes 38.
     */
    private val statusBarHeight: Int
        get() {
            val resources = resources
            var result = 0
            val resourceId =
                resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            } else {
                val sbHeight =
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 24 else 25).toFloat()
                result =
                    ceil((sbHeight * resources.displayMetrics.density).toDouble()).toInt()
            }
            return result
        }

    private fun notifyDrawerChanged() {
        if (changed) AppState.homeScreen!!.refreshDrawer()
    }

    /**
     * A saved STATUSHEIGHT takes priority, and the measured height is used only as the default.
     */
    private val statusHeight: Int
        get() = AppState.prefs.getInt("STATUSHEIGHT", statusBarHeight)

    private fun setupActionBar() {
        val ab = supportActionBar
        ab?.hide()
    }

    private fun initAll() {
        initViews()
        refreshBackground()
        updateStatusBar()
    }

    /**
     * When ISINVISNAV is true, the strip is shown with a faint fill only if the drawer colour is
     * fairly opaque (alpha over 100) and light (channel sum over 720, an average above 240);
     * opaque white, for example, sums to 765. Otherwise the strip is hidden. When ISINVISNAV is
     * false, the strip takes STATUSBARCLR and its visibility is left unchanged.
     */
    private fun updateStatusBar() {
        if (AppState.prefs
                .getBoolean("ISINVISNAV", true)
        ) { // Is StatusBar invisible
            val clr = AppState.prefs.getInt("DRAWERCLR", Color.WHITE)
            if (Color.alpha(clr) > 100 && Color.red(clr) + Color.green(clr) + Color.blue(clr) > 240 * 3) {
                findViewById<View>(R.id.status_bar_aug).visibility = View.VISIBLE
                findViewById<View>(R.id.status_bar_aug).setBackgroundColor(
                    0x20000000
                )
            } else findViewById<View>(R.id.status_bar_aug).visibility = View.INVISIBLE
        } else {
            findViewById<View>(R.id.status_bar_aug).setBackgroundColor(
                AppState.prefs.getInt("STATUSBARCLR", Color.BLACK)
            )
        }
    }

    private fun openAppsColorPicker() {
        val colorPickerDialog = ColorSwatchDialog(
            this, AppState.prefs.getInt("APPSCOLR", Color.BLACK),
            object : ColorSwatchDialog.ColourPickerNoAlphaListener {
                override fun onColourSelected(dialog: ColorSwatchDialog, newColor: Int) {
                    AppState.prefs.edit().putInt("APPSCOLR", newColor).apply()
                    applyAppsColor(newColor)
                }
            })
        colorPickerDialog.show()
    }

    /**
     * The dim overlay is the view's background and the drawer colour is its image drawable, drawn
     * on top, so a translucent drawer colour lets the overlay and wallpaper show through.
     */
    private fun applyDrawerColors() {
        overlayColor =
            Color.argb(AppState.prefs.getInt("BACKALPHAWALL", 50), 0, 0, 0)
        backgroundImage!!.setBackgroundColor(overlayColor)
        backgroundImage!!.setImageDrawable(
            ColorDrawable(
                AppState.prefs.getInt("DRAWERCLR", Color.WHITE)
            )
        )
    }

    fun gridbackground(v: View) {
        openDrawerColorPicker()
    }

    /**
     * From KitKat the status bar is translucent, as set in onCreate, so the pager is pushed down
     * by the status height and status_bar_aug is sized to fill that gap.
     */
    private fun adjustLayoutForStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val pager =
                findViewById<View>(R.id.pager_host) as RelativeLayout
            var rel = pager.layoutParams as RelativeLayout.LayoutParams
            rel.setMargins(0, statusHeight, 0, 0)
            pager.layoutParams = rel

            rel =
                findViewById<View>(R.id.status_bar_aug).layoutParams as RelativeLayout.LayoutParams
            rel.height = statusHeight
            findViewById<View>(R.id.status_bar_aug).layoutParams = rel
        }
    }

    /**
     * Picking the colour that is already stored does nothing. Otherwise the colour is saved and
     * changed is set, then the apps colour may be flipped for contrast before the preview and the
     * status strip are redrawn.
     */
    override fun onColorChanged(dialog: ColorPickerDialog, newColor: Int) {
        if (AppState.prefs.getInt("DRAWERCLR", Color.WHITE) == newColor) return
        changed = true
        AppState.prefs.edit().putInt("DRAWERCLR", newColor).apply()
        (findViewById<View>(R.id.chgtxtclrimgview)).setBackgroundColor(newColor)
        // Auto change text color
        if (Color.alpha(newColor) > 100) {
            var clr = Color.red(newColor) + Color.green(newColor) + Color.blue(newColor)
            val appsClr = AppState.prefs.getInt("APPSCOLR", Color.BLACK)
            if (clr < 385) {
                clr = Color.red(appsClr) + Color.green(appsClr) + Color.blue(appsClr)
                if (clr < (15 * 3)) AppState.prefs.edit().putInt("APPSCOLR", Color.WHITE)
                    .apply()
            } else {
                clr = Color.red(appsClr) + Color.green(appsClr) + Color.blue(appsClr)
                if (clr > 240 * 3) AppState.prefs.edit().putInt("APPSCOLR", Color.BLACK)
                    .apply()
            }
        }
        // refreshBackground reads APPSCOLR again, so a flipped apps colour shows at once.
        refreshBackground()
        updateStatusBar()
    }

    /**
     * Holds no state, so one instance serves every dialog. The OK button only cancels the dialog,
     * and cancelling still fires the dismiss listener set in transparency.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    companion object {
        private var firstLaunch = true
    }
}
