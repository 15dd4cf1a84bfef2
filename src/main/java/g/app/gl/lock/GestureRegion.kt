/*
 * An activity that lets the user pick where a gesture region sits (top, bottom or fill) and how
 * much vertical and horizontal margin it has, previewing the choice by padding a host view. After
 * the first layout pass, initState measures that host, loads saved choices from AppState.prefs and
 * finds the option views by their tags. Each click handler stores one tag, clears the background
 * of the sibling options and calls computePadding, which sets the padding and then applyLayout to
 * highlight the chosen options. onStop writes the choices back only when they differ from what is
 * stored. The handlers dereference views that initState assigns, so they rely on it having run.
 */
package g.app.gl.lock

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import g.app.gl.al.custom.MySwitch

class GestureRegion : AppCompatActivity() {
    /**
     * Its padding is the live preview, and its visible size sets regionWidth and regionHeight.
     */
    private var dragViewHost:ViewGroup? = null
    private var hostView:ViewGroup? = null

    private var paddingLeft:Int = 0
    private var paddingTop:Int = 0
    private var paddingRight:Int = 0
    private var paddingBottom:Int = 0

    /**
     * Pixel size of dragViewHost, read once in initState; 0 before that, which would make every
     * computed padding 0.
     */
    private var regionWidth:Int = 0
    private var regionHeight:Int = 0

    /**
     * Each selection is the view tag of an option view, so applyLayout can find the chosen view
     * with findViewWithTag.
     */
    private var positionTag:String? = null
    private var verticalSizeTag:String? = null
    private var horizontalSizeTag:String? = null

    private var topPositionView:TextView? = null
    private var bottomPositionView:TextView? = null
    private var fillPositionView:TextView? = null

    private var noneVerticalView:TextView? = null
    private var smallVerticalView:TextView? = null
    private var mediumVerticalView:TextView? = null
    private var largeVerticalView:TextView? = null

    private var noneHorizontalView:TextView? = null
    private var smallHorizontalView:TextView? = null
    private var mediumHorizontalView:TextView? = null

    private var homeOnlySwitch:MySwitch? = null

    /**
     * Only flips the switch; the value is stored when the activity stops.
     */
    fun gestureOnHomeOnly(view:View) {
        homeOnlySwitch!!.setChecked(!homeOnlySwitch!!.isChecked())
    }

    /**
     * A top or bottom region has its vertical padding fixed at half the height, so the vertical
     * size options are disabled and "none" becomes a valid horizontal choice.
     */
    fun topPosition(view:View) {
        positionTag = view.getTag() as String
        bottomPositionView!!.setBackground(null)
        fillPositionView!!.setBackground(null)
        setNoneHorizontalEnabled(true)
        setVerticalSizeEnabled(false)
        computePadding()
    }

    /**
     * Fill uses the vertical size options, and "noneHorizontal" is disabled for it.
     */
    fun fillPosition(view:View) {
        positionTag = (view.getTag() as String) 
        bottomPositionView!!.setBackground(null)
        topPositionView!!.setBackground(null)
        setVerticalSizeEnabled(true)
        setNoneHorizontalEnabled(false)
        // A selection of "noneHorizontal" is moved to "smallHorizontal" so the selected option is
        // not a disabled one.
        if ((horizontalSizeTag == "noneHorizontal")) {
            horizontalSizeTag = "smallHorizontal"
        }
        computePadding()
    }

    fun bottomPosition(view:View) {
        positionTag = (view.getTag() as String) 
        topPositionView!!.setBackground(null)
        fillPositionView!!.setBackground(null)
        setNoneHorizontalEnabled(true)
        setVerticalSizeEnabled(false)
        computePadding()
    }

    /**
     * Each vertical handler clears the other three vertical options; applyLayout then highlights
     * the chosen one.
     */
    fun smallVertical(view:View) {
        verticalSizeTag = (view.getTag() as String) 
        noneVerticalView!!.setBackground(null)
        mediumVerticalView!!.setBackground(null)
        largeVerticalView!!.setBackground(null)
        computePadding()
    }

    fun mediumVertical(view:View) {
        verticalSizeTag = (view.getTag() as String) 
        smallVerticalView!!.setBackground(null)
        noneVerticalView!!.setBackground(null)
        largeVerticalView!!.setBackground(null)
        computePadding()
    }

    fun largeVertical(view:View) {
        verticalSizeTag = (view.getTag() as String) 
        smallVerticalView!!.setBackground(null)
        mediumVerticalView!!.setBackground(null)
        noneVerticalView!!.setBackground(null)
        computePadding()
    }

    fun noneVertical(view:View) {
        verticalSizeTag = (view.getTag() as String) 
        smallVerticalView!!.setBackground(null)
        mediumVerticalView!!.setBackground(null)
        largeVerticalView!!.setBackground(null)
        computePadding()
    }

    /**
     * Each horizontal handler clears the other two horizontal options before recomputing.
     */
    fun smallHorizontal(view:View) {
        horizontalSizeTag = (view.getTag() as String) 
        mediumHorizontalView!!.setBackground(null)
        noneHorizontalView!!.setBackground(null)
        computePadding()
    }

    fun mediumHorizontal(view:View) {
        horizontalSizeTag = (view.getTag() as String) 
        smallHorizontalView!!.setBackground(null)
        noneHorizontalView!!.setBackground(null)
        computePadding()
    }

    fun noneHorizontal(view:View) {
        horizontalSizeTag = (view.getTag() as String) 
        smallHorizontalView!!.setBackground(null)
        mediumHorizontalView!!.setBackground(null)
        computePadding()
    }

    /**
     * Saving happens only when something differs from the stored values, and the home screen is
     * refreshed afterwards; the !! throws if AppState.homeScreen is null.
     */
    override fun onStop() {
        if (hasChanges()) {
            saveSettings()
            val homeScreen = AppState.homeScreen
            homeScreen!!.refresh()
        }
        super.onStop()
    }

    override fun onCreate(bundle:Bundle?) {
        // The theme is set before super.onCreate so the views inflated afterwards use it.
        setTheme(ThemeHelper.getThemeStyle())
        super.onCreate(bundle)
        hideActionBar()
        setContentView(R.layout.gesture_region)
        dragViewHost = findViewById(R.id.drag_view_host)
        hostView = findViewById(R.id.host)
        findViewById<View>(R.id.control_position).setBackgroundResource(ThemeHelper.getAboutIcon())
        findViewById<View>(R.id.control_vertical_size).setBackgroundResource(ThemeHelper.getAboutIcon())
        findViewById<View>(R.id.control_horizontal_size).setBackgroundResource(ThemeHelper.getAboutIcon())
        // Before layout, getGlobalVisibleRect reports no size, so initState waits for the first
        // layout; removing the listener keeps it from running on later layouts.
        dragViewHost!!.viewTreeObserver.addOnGlobalLayoutListener(object:ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                initState()
                dragViewHost!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Integer division floors before multiplying: with regionWidth 1000, small gives 125 on each
     * side and medium gives 250.
     */
    private fun computePadding() {
        if ((horizontalSizeTag != null)) {
            // With regionWidth 1080, "smallHorizontal" gives 135 on each side, "noneHorizontal"
            // gives 0, and any other value, including a null tag, gives 270.
            when (horizontalSizeTag) {
                "smallHorizontal" -> {
                    paddingRight = (regionWidth / 8)
                    paddingLeft = paddingRight
                }
                "noneHorizontal" -> {
                    paddingLeft = 0
                    paddingRight = paddingLeft
                }
                else -> {
                    paddingRight = ((regionWidth / 8) * 2)
                    paddingLeft = paddingRight
                }
            }
        } else {
            paddingRight = ((regionWidth / 8) * 2)
            paddingLeft = paddingRight
        }
        if ((positionTag != null)) {
            // Top and bottom place half the height on the opposite edge and return early, so
            // verticalSizeTag is ignored; with regionHeight 1920, top gives paddingBottom 960.
            when (positionTag) {
                "top" -> {
                    paddingTop = 0
                    paddingBottom = (regionHeight / 2)
                    applyLayout()
                    return
                }
                "bottom" -> {
                    paddingBottom = 0
                    paddingTop = (regionHeight / 2)
                    applyLayout()
                    return
                }
            }
        }
        if ((verticalSizeTag != null)) {
            // With regionHeight 1920, the options give 240 for small, 0 for none and 480 for
            // medium; any other value, including a null tag, gives 720.
            when (verticalSizeTag) {
                "smallVertical" -> {
                    paddingBottom = (regionHeight / 8)
                    paddingTop = paddingBottom
                }
                "noneVertical" -> {
                    paddingTop = 0
                    paddingBottom = paddingTop
                }
                "mediumVertical" -> {
                    paddingBottom = ((regionHeight / 8) * 2)
                    paddingTop = paddingBottom
                }
                else -> {
                    paddingBottom = ((regionHeight / 8) * 3)
                    paddingTop = paddingBottom
                }
            }
        } else {
            paddingBottom = ((regionHeight / 8) * 3)
            paddingTop = paddingBottom
        }
        applyLayout()
    }

    /**
     * commit writes synchronously, so the values are stored before onStop calls refresh.
     */
    private fun saveSettings() {
        val sharedPreferences = AppState.prefs
        val editor = sharedPreferences.edit()
        editor.putString("HOMEGESPOSITION", positionTag)
        editor.putString("HOMEGESVERTICALSIZE", verticalSizeTag)
        editor.putString("HOMEGESHORIZONTALSIZE", horizontalSizeTag)
        // The switch state is saved under its own key, separate from the three tag strings.
        editor.putBoolean("HOMEGESONMAINHONLY", homeOnlySwitch!!.isChecked())
        editor.commit()
    }

    private fun hideActionBar() {
        val actionBar = supportActionBar
        if ((actionBar != null)
   ) {
            actionBar.hide()
        }
    }

    // Enables or disables the "noneHorizontal" option
    private fun setNoneHorizontalEnabled(b:Boolean) {
        // The background is cleared as well as the view being dimmed, so a disabled option no
        // longer shows as selected.
        noneHorizontalView!!.setBackground(null)
        noneHorizontalView!!.setAlpha(if (b) 1F else 0.5F)
        noneHorizontalView!!.setEnabled(b)
    }

    /**
     * Dims the vertical size control and turns the four vertical options on or off; unlike the
     * horizontal helper, it leaves their backgrounds alone.
     */
    private fun setVerticalSizeEnabled(b:Boolean) {
        findViewById<View>(R.id.control_vertical_size).setEnabled(b)
        findViewById<View>(R.id.control_vertical_size).setAlpha(if (b) 1F else 0.5F)
        noneVerticalView!!.setEnabled(b)
        smallVerticalView!!.setEnabled(b)
        mediumVerticalView!!.setEnabled(b)
        largeVerticalView!!.setEnabled(b)
    }

    /**
     * The defaults here match those in hasChanges, so unchanged defaults are not counted as a
     * change.
     */
    private fun initState() {
        val rect = Rect()
        dragViewHost!!.getGlobalVisibleRect(rect)
        regionHeight = rect.height()
        regionWidth = rect.width()

        val sharedPreferences = AppState.prefs

        // With nothing saved, the screen opens on fill, small vertical and small horizontal.
        positionTag = sharedPreferences.getString("HOMEGESPOSITION", "fill")
        verticalSizeTag = sharedPreferences.getString("HOMEGESVERTICALSIZE", "smallVertical")
        horizontalSizeTag = sharedPreferences.getString("HOMEGESHORIZONTALSIZE", "smallHorizontal")

        // Option views are found by the same tag strings that the selection fields hold.
        topPositionView = hostView!!.findViewWithTag<TextView>("top")
        bottomPositionView = hostView!!.findViewWithTag<TextView>("bottom")
        fillPositionView = hostView!!.findViewWithTag<TextView>("fill")

        noneVerticalView = hostView!!.findViewWithTag<TextView>("noneVertical")
        smallVerticalView = hostView!!.findViewWithTag<TextView>("smallVertical")
        mediumVerticalView = hostView!!.findViewWithTag<TextView>("mediumVertical")
        largeVerticalView = hostView!!.findViewWithTag<TextView>("largeVertical")

        noneHorizontalView = hostView!!.findViewWithTag<TextView>("noneHorizontal")
        smallHorizontalView = hostView!!.findViewWithTag<TextView>("smallHorizontal")
        mediumHorizontalView = hostView!!.findViewWithTag<TextView>("mediumHorizontal")

        homeOnlySwitch = this.findViewById<MySwitch>(R.id.gesture_on_home_only)
        homeOnlySwitch!!.setChecked(sharedPreferences.getBoolean("HOMEGESONMAINHONLY", false))

        // The enabled state is set to match the loaded position, in the same way the position
        // click handlers would set it.
        if ((positionTag != "fill")) {
            setVerticalSizeEnabled(false)
        } else {
            setNoneHorizontalEnabled(false)
        }
        computePadding()
    }

    private fun applyLayout() {
        // Only the three selected views are highlighted here; the click handlers have already
        // cleared the backgrounds of the options that were not chosen.
        hostView!!.findViewWithTag<View>(verticalSizeTag).setBackgroundResource(R.drawable.checker_alternate)
        hostView!!.findViewWithTag<View>(horizontalSizeTag).setBackgroundResource(R.drawable.checker_alternate)
        hostView!!.findViewWithTag<View>(positionTag).setBackgroundResource(R.drawable.checker_alternate)
        // Padding shrinks the host's content area, so what is left visible previews the gesture
        // region.
        dragViewHost!!.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    /**
     * Compares each stored value, with the same defaults as initState, to the current state and
     * stops at the first difference.
     */
    private fun hasChanges():Boolean {
        var hasChanges = false

        val sharedPreferences = AppState.prefs

        if ((sharedPreferences.getString("HOMEGESPOSITION", "fill") != positionTag)) {
            hasChanges = true
        } else if ((sharedPreferences.getString("HOMEGESVERTICALSIZE", "smallVertical") != verticalSizeTag)) {
            hasChanges = true
        } else if ((sharedPreferences.getString("HOMEGESHORIZONTALSIZE", "smallHorizontal") != horizontalSizeTag)) {
            hasChanges = true
        } else if ((sharedPreferences.getBoolean("HOMEGESONMAINHONLY", false) != homeOnlySwitch!!.isChecked())) {
            hasChanges = true
        }
        return hasChanges
    }
}
