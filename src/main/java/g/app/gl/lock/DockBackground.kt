/*
 * Lets the user style the dock background: stroke width and colour, fill colour, four corner
 * radii, per-side margins and whether the dock extends behind the navigation bar. onCreate applies
 * the theme and inflates the layout, then initViews loads stored values from AppState.prefs into
 * seekbars, switches and colour swatches and attaches listeners. Seekbar and colour listeners edit
 * one shared GradientDrawable shown on dockPreview, while switch listeners recompute the preview's
 * margins and height; user actions set the changed flag. onStop writes every control back to prefs
 * and marks the home screen dirty only if changed is set.
 */
package g.app.gl.lock

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import g.app.gl.al.clrpicker.ColorPickerDialog
import g.app.gl.al.custom.MySwitch

class DockBackground : AppCompatActivity() {

    /**
     * Half the stored dock height in pixels, set by loadDockSizes; e.g. a stored height of 160 px
     * gives a limit of 80 for each corner seekbar.
     */
    private var maxCornerRadius = 0
    private lateinit var topSwitch: MySwitch
    private lateinit var bottomSwitch: MySwitch
    private lateinit var rightSwitch: MySwitch
    private lateinit var leftSwitch: MySwitch
    private lateinit var navBarSwitch: MySwitch

    private var strokeColor = 0
    private var bkColor = 0

    /**
     * Null until initDrawable runs at the end of initViews; every update reaches it through ?. so
     * earlier calls do nothing.
     */
    private var dockDrawable: GradientDrawable? = null

    private var leftTopRadius = 0
    private var rightTopRadius = 0
    private var leftBottomRadius = 0
    private var rightBottomRadius = 0

    private var strokeMaxSize = 0

    private lateinit var strokeClrImgView: View
    private lateinit var bkClrImgView: View

    private lateinit var dockPreview: View

    private var colorDialog: ColorPickerDialog? = null

    /**
     * Set only by user actions (seekbar release, switch toggle, colour pick); saveSettings reads
     * it to decide whether the home screen must be flagged dirty.
     */
    private var changed = false;

    private lateinit var strokeSeekBar: SeekBar

    private lateinit var rightTopSeekBar: SeekBar
    private lateinit var rightBottomSeekBar: SeekBar
    private lateinit var leftTopSeekBar: SeekBar
    private lateinit var leftBottomSeekBar: SeekBar


    /**
     * Converts dp to pixels with the display density and truncates toward zero, e.g. 5 dp at
     * density 2.75 gives 13.75, stored as 13.
     */
    private fun Int.dpToPx():Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), resources.displayMetrics).toInt()
    /**
     * Falls back to 15 dp when no status bar height has been stored.
     */
    private fun getStatusHeight() = AppState.prefs.getInt("STATUSHEIGHT", 15.dpToPx())

    private fun initViews() {
        // Must run before the seekbar maxima are assigned below; otherwise both limits are still
        // 0.
        loadDockSizes()
        // The behind-navigation-bar option row is shown only when ISNAVINDISP is stored as true.
        findViewById<View>(R.id.draw_behind_nav_bar_host).visibility = if(isNavBarInDisplay()) View.VISIBLE else View.GONE
        strokeSeekBar = findViewById<SeekBar>(R.id.stroke_size_seekbar)
        rightTopSeekBar = findViewById<SeekBar>(R.id.right_top_corner)
        rightBottomSeekBar = findViewById<SeekBar>(R.id.right_bottom_corner)
        leftTopSeekBar = findViewById<SeekBar>(R.id.left_top_corner)
        leftBottomSeekBar = findViewById<SeekBar>(R.id.left_bottom_corner)


        leftSwitch = findViewById<MySwitch>(R.id.left_m_switch)
        topSwitch = findViewById<MySwitch>(R.id.top_m_switch)
        rightSwitch = findViewById<MySwitch>(R.id.right_m_switch)
        bottomSwitch = findViewById<MySwitch>(R.id.bottom_m_switch)

        navBarSwitch = findViewById<MySwitch>(R.id.draw_behind_nav_bar)

        strokeClrImgView =  findViewById<View>(R.id.strokeclrimgview)
        bkClrImgView =  findViewById<View>(R.id.bkclrimgview)

        dockPreview = findViewById(R.id.dock_preview)

        // Maxima are set before progress because a SeekBar clamps progress to its current max,
        // which would cut stored values larger than the default limit.
        strokeSeekBar.max = strokeMaxSize
        rightTopSeekBar.max = maxCornerRadius
        rightBottomSeekBar.max = maxCornerRadius
        leftTopSeekBar.max = maxCornerRadius
        leftBottomSeekBar.max = maxCornerRadius

        // Radius fields are filled directly because no listener is attached yet, so setting
        // progress below triggers no callback that would copy it.
        rightTopRadius = AppState.prefs.getInt("DOCKBKrighttop", 0)
        rightBottomRadius = AppState.prefs.getInt("DOCKBKrightbottom", 0)
        leftTopRadius = AppState.prefs.getInt("DOCKBKlefttop", 0)
        leftBottomRadius = AppState.prefs.getInt("DOCKBKleftbottom", 0)

        strokeSeekBar.progress = AppState.prefs.getInt("DOCKBKstrokesize", 0)

        rightTopSeekBar.progress = rightTopRadius
        rightBottomSeekBar.progress = rightBottomRadius
        leftTopSeekBar.progress = leftTopRadius
        leftBottomSeekBar.progress = leftBottomRadius

        strokeColor = (AppState.prefs.getInt("DOCKBKstrokeclr", 0x10FFFFFF))
        bkColor = (AppState.prefs.getInt("DOCKBKbkclr", 0x10FFFFFF))

        strokeClrImgView.setBackgroundColor(strokeColor)
        bkClrImgView.setBackgroundColor(bkColor)

        // Switches are restored before the shared listener is attached, so loading them neither
        // sets changed nor relays out the preview.
        topSwitch.isChecked = AppState.prefs.getBoolean("DOCKBKmtop", false)
        leftSwitch.isChecked = AppState.prefs.getBoolean("DOCKBKmleft", false)
        rightSwitch.isChecked = AppState.prefs.getBoolean("DOCKBKmright", false)
        bottomSwitch.isChecked = AppState.prefs.getBoolean("DOCKBKmbottom", false)
        navBarSwitch.isChecked = AppState.prefs.getBoolean("DOCKBKdrawnavbar", true)

        // The stroke width is read from strokeSeekBar.progress inside updateStrokeDrawable, so the
        // progress argument is not needed here.
        strokeSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                updateStrokeDrawable()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Only a finished drag counts as a change; progress set from code updates the preview
            // but never sets changed.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                 changed = true
            }
        })


        // Each corner listener stores its progress into its own field and then rebuilds the radii
        // array from all four fields.
        rightTopSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                rightTopRadius = progress
                updateCornerRadii()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                changed = true
            }
        })

        rightBottomSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                rightBottomRadius = progress
                updateCornerRadii()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                changed = true
            }
        })

        leftTopSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                leftTopRadius = progress
                updateCornerRadii()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                changed = true
            }
        })

        leftBottomSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                leftBottomRadius = progress
                updateCornerRadii()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                changed = true
            }
        })

        // One listener serves all five switches: any toggle recomputes every margin and the height
        // together.
        val listener = CompoundButton.OnCheckedChangeListener { _, _ ->
            updatePreviewLayout()
            changed = true
        }

        topSwitch.setOnCheckedChangeListener(listener)
        leftSwitch.setOnCheckedChangeListener(listener)
        rightSwitch.setOnCheckedChangeListener(listener)
        bottomSwitch.setOnCheckedChangeListener(listener)

        navBarSwitch.setOnCheckedChangeListener(listener)

        // Runs after all controls hold their stored values, because initDrawable reads the stroke
        // seekbar progress and both colours.
        updatePreviewLayout()
        initDrawable()
    }

    private fun loadDockSizes(){
        // A corner at maximum radius therefore spans half the dock height, fully rounding that
        // end.
        maxCornerRadius = AppState.prefs.getInt("DOCKHEIGHT", 80.dpToPx()) / 2
        strokeMaxSize = 3.dpToPx()
    }

    private fun isNavBarInDisplay() = AppState.prefs.getBoolean("ISNAVINDISP",false)

    /**
     * Writes every control whether or not it changed; apply commits asynchronously.
     */
    private fun saveSettings(){
        AppState.prefs.edit()
            .putInt("DOCKBKstrokesize", strokeSeekBar.progress)
            .putInt("DOCKBKrighttop", rightTopSeekBar.progress)
            .putInt("DOCKBKrightbottom", rightBottomSeekBar.progress)
            .putInt("DOCKBKlefttop", leftTopSeekBar.progress)
            .putInt("DOCKBKleftbottom", leftBottomSeekBar.progress)
            .putInt("DOCKBKstrokeclr", strokeColor)
            .putInt("DOCKBKbkclr", bkColor)
            .putBoolean("DOCKBKmtop", topSwitch.isChecked)
            .putBoolean("DOCKBKmleft", leftSwitch.isChecked)
            .putBoolean("DOCKBKmright", rightSwitch.isChecked)
            .putBoolean("DOCKBKmbottom", bottomSwitch.isChecked)
            .putBoolean("DOCKBKdrawnavbar", navBarSwitch.isChecked)
            .apply()

        // The home screen is dereferenced and marked dirty only when changed is true.
        if (changed) AppState.homeScreen!!.setDirty(true)
    }

    private fun initDrawable(){
        dockDrawable = GradientDrawable().apply { shape = GradientDrawable.RECTANGLE }

        // GradientDrawable expects eight values as x/y pairs in order top-left, top-right,
        // bottom-right, bottom-left; using the same value twice makes each corner circular.
        dockDrawable?.cornerRadii = floatArrayOf(
            leftTopRadius.toFloat(),leftTopRadius.toFloat(),
            rightTopRadius.toFloat(),rightTopRadius.toFloat(),
            rightBottomRadius.toFloat(),rightBottomRadius.toFloat(),
            leftBottomRadius.toFloat(),leftBottomRadius.toFloat())

        dockDrawable?.setColor(bkColor)
        dockDrawable?.setStroke(strokeSeekBar.progress, strokeColor)

        dockPreview.background = dockDrawable
    }

    /**
     * Rebuilds the radii array and reassigns the background so the preview redraws;
     * updateStrokeDrawable also calls it to refresh after a stroke change.
     */
    private fun updateCornerRadii(){
        dockDrawable?.cornerRadii = floatArrayOf(
            leftTopRadius.toFloat(),leftTopRadius.toFloat(),
            rightTopRadius.toFloat(),rightTopRadius.toFloat(),
            rightBottomRadius.toFloat(),rightBottomRadius.toFloat(),
            leftBottomRadius.toFloat(),leftBottomRadius.toFloat())
        dockPreview.background = dockDrawable
    }

    private fun updatePreviewLayout(){
        // dockPreview must have RelativeLayout.LayoutParams, or this cast throws.
        val params = dockPreview.layoutParams as RelativeLayout.LayoutParams
        val margin = 5.dpToPx()

        val topM = if(topSwitch.isChecked) margin else 0
        val bottomM = if(bottomSwitch.isChecked) margin else 0
        // With the navigation switch off the bottom margin also gains NAVHEIGHT, lifting the dock
        // above the navigation bar instead of growing it.
        params.setMargins(
            if(leftSwitch.isChecked) margin else 0,
            topM,
            if(rightSwitch.isChecked) margin else 0,
            bottomM + if(navBarSwitch.isChecked) 0 else AppState.prefs.getInt("NAVHEIGHT", 0))

        // Example: DOCKHEIGHT 220, NAVHEIGHT 126, margin 14 with top and bottom on: navigation on
        // gives 126 + 220 - 28 = 318 and bottom margin 14; navigation off gives 192 and bottom
        // margin 140.
        params.height = (if(navBarSwitch.isChecked) AppState.prefs.getInt("NAVHEIGHT", 0) else 0) +
                AppState.prefs.getInt("DOCKHEIGHT", 80.dpToPx()) - topM - bottomM
        dockPreview.layoutParams = params
    }

    /**
     * Stroke width in pixels equals the seekbar progress, so it ranges from 0 to strokeMaxSize (3
     * dp).
     */
    private fun updateStrokeDrawable(){
        dockDrawable?.setStroke(strokeSeekBar.progress, strokeColor)
        updateCornerRadii()
    }

    private fun setupTitle(){
        val padding = 10.dpToPx()
        // Top padding includes the status bar height because the window is laid out under the
        // system bars.
        findViewById<View>(R.id.dock_background_title).setPadding(padding, padding*2 + getStatusHeight(), padding, padding*2)
        findViewById<View>(R.id.dock_background_title).setBackgroundColor(ThemeHelper.getTitleBarColor())
    }

    private fun setupActionBar(){
        val ab = supportActionBar
        ab?.hide()
    }

    /**
     * Returns the same drawable shown on the preview, or null before initDrawable has run.
     */
    fun getDockDrawable():GradientDrawable? = dockDrawable

    /**
     * View-argument click handler; any open picker is dismissed first so only one dialog is shown,
     * and the new one starts from the current fill colour.
     */
    fun backgroundClr(view: View) {
        if(colorDialog != null) colorDialog?.dismiss()
        colorDialog = ColorPickerDialog(this, bkColor, object : ColorPickerDialog.ColorPickerListener {

            override fun onColorChanged(dialog: ColorPickerDialog, color: Int) {
                bkColor = color
                bkClrImgView.setBackgroundColor(bkColor)
                // The colour is changed on the shared drawable and it is reassigned as background
                // so the preview redraws.
                getDockDrawable()?.setColor(bkColor)
                dockPreview.background = getDockDrawable()
                changed = true
            }
        })
        colorDialog?.show()
    }

    /**
     * Flipping the switch fires the shared listener, which relays out the preview and sets
     * changed.
     */
    fun bottomMOnOff(view: View) {
        bottomSwitch.isChecked = !bottomSwitch.isChecked
    }

    fun leftMOnOff(view: View) {
        leftSwitch.isChecked = !leftSwitch.isChecked
    }

    fun navigationOnOff(view: View) {
        navBarSwitch.isChecked = !navBarSwitch.isChecked
    }

    override fun onCreate(savedInstanceState: Bundle?){
        // The theme is set before super.onCreate so it applies to the views inflated afterwards.
        setTheme(ThemeHelper.getThemeStyle())
        super.onCreate(savedInstanceState)
        // show the wallpaper behind the window and let it extend under the system bars
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER
                    or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        // A transparent window background lets the wallpaper requested above show through.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dock_background)
        findViewById<View>(R.id.host_scroll_view).setBackgroundColor(ThemeHelper.getBackgroundColor())
        findViewById<View>(R.id.seekbars_host).setBackgroundResource(ThemeHelper.getAboutIcon())
        findViewById<View>(R.id.margin_host).setBackgroundResource(ThemeHelper.getAboutIcon())
        setupActionBar()
        setupTitle()
        // Must run after setContentView, since it looks up views in that layout.
        initViews()
    }

    override fun onStop() {
        // Settings are saved on every stop, so leaving the screen any way keeps the edits.
        saveSettings()
        super.onStop()
    }

    fun rightMOnOff(view: View) {
        rightSwitch.isChecked = !rightSwitch.isChecked
    }

    /**
     * Same single-dialog pattern as backgroundClr, starting from the current stroke colour.
     */
    fun strokeClr(view: View) {
        if(colorDialog != null) colorDialog?.dismiss()
        colorDialog = ColorPickerDialog(this, strokeColor, object : ColorPickerDialog.ColorPickerListener {

            override fun onColorChanged(dialog: ColorPickerDialog, color: Int) {
                strokeColor = color
                strokeClrImgView.setBackgroundColor(strokeColor)
                // strokeColor is assigned first because updateStrokeDrawable reads the field, not
                // the callback argument.
                updateStrokeDrawable()
                changed = true
            }
        })
        colorDialog?.show()
    }

    fun topMOnOff(view: View) {
        topSwitch.isChecked = !topSwitch.isChecked
    }
}
