/*
 * onCreate loads the apps into AppState, wires up the views, and places the drawer off-screen
 * below. It then listens for package installs and full removals, and each of these reloads the
 * apps, the home items and the drawer. The drawer slides on translationY, driven by a
 * FlingScroller between two snap points. Its velocity comes from a VelocityTracker that
 * dispatchTouchEvent feeds on every touch. Gestures from the home holder and the user image arrive
 * through GestureTarget. isGestureEnabled clears the touch flags at the start of each touch and
 * children set them through the companion. runGesture then drops home gestures that a child took
 * or that began outside gestureRegion.
 */
package g.app.gl.lock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.gl.db.AppDatabaseHolder
import app.gl.db.AppLoader
import app.gl.db.GestureActions
import app.gl.db.ProfileImages
import app.launcher.drawer.DrawerGrid
import g.app.gl.al.drag.DrawerEditStore
import g.app.gl.al.drag.ItemInfo
import g.app.gl.al.fling.FlingScroller
import g.app.gl.al.fling.ScrollListener
import g.app.gl.al.gesture2.GestureTarget
import g.app.gl.al.shortcut.PinRequestHelper
import g.app.gl.al.views.DockHost
import g.app.gl.al.views.MainAppDrawerHolder
import g.app.gl.al.views.MainHomeHolder
import g.app.gl.al.views.UserImageView

/**
 * The launcher's home screen: loads the apps and folders into AppState, shows the home screen with
 * the owner image, the dock and the app drawer, and runs the actions bound to home gestures.
 */
class HomeActivity : AppCompatActivity(), GestureTarget {
    private lateinit var homeHolder: MainHomeHolder
    private lateinit var homeItems: FrameLayout
    private lateinit var dock: DockHost
    private lateinit var drawer: MainAppDrawerHolder
    private lateinit var drawerGrid: DrawerGrid
    private lateinit var drawerScroller: FlingScroller
    /**
     * One tracker for the activity's lifetime; it is cleared on each down event and recycled in
     * onDestroy.
     */
    private val velocityTracker = VelocityTracker.obtain()
    /**
     * The screen height in pixels, which is the drawer's translationY when fully hidden; set in
     * onCreate.
     */
    private var closedPosition = 0f
    private var drawerOpen = false
    /**
     * The screen rectangle, in pixels, where a home gesture may begin; set by refresh.
     */
    private val gestureRegion = Rect()
    /**
     * Whether the current touch began inside gestureRegion, checked on its down event.
     */
    private var downInRegion = false

    /** Moves the drawer with the FlingScroller: its snap points are closed (screen height) and open (0). */
    private val drawerListener = object : ScrollListener {
        override fun getVelocity(): Float {
            // Units of 1000 give pixels per second; positive values point downwards.
            velocityTracker.computeCurrentVelocity(1000)
            return velocityTracker.yVelocity
        }

        // The scroller counts as at rest only when the drawer sits exactly at one of the two snap
        // points.
        override fun isFinished(): Boolean = drawer.translationY == 0f || drawer.translationY == closedPosition

        override fun onPositionChanged(position: Float, progress: Float) {
            // Made visible before moving, because the drawer is hidden whenever it stops anywhere
            // but open.
            drawer.visibility = View.VISIBLE
            drawer.translationY = position
        }

        override fun onScrollProgress(position: Float, progress: Float) {
            // Any position other than 0 marks the drawer closed and hides it; onPositionChanged
            // shows it again on the next move.
            drawerOpen = position == 0f
            if (!drawerOpen) drawer.visibility = View.INVISIBLE
        }

        /** Reports the snap a drag or a move leaves; the drawer itself follows onPositionChanged. */
        override fun onSnapEnd(position: Float, progress: Float) {
        }
    }

    /** While the launcher runs, it takes in installed apps and cleans up fully removed packages itself. */
    private val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only a full removal cleans up stored data first. Every broadcast, install or
            // removal, then reloads the apps and redraws.
            if (intent.action == Intent.ACTION_PACKAGE_FULLY_REMOVED) AppsController().removePackage(context, intent)
            loadApps(this@HomeActivity)
            showHomeItems()
            refreshDrawer()
        }
    }

    /** Shows each stored home item in its cell. */
    private fun showHomeItems() {
        // Cleared first, so a reload does not stack duplicate views.
        homeItems.removeAllViews()
        DrawerEditStore.homeItems.forEach { addItem(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so AppState and the stored home items are ready when the
        // views are first filled.
        loadApps(this)

        // Lays the content out behind the status and navigation bars; the insets listener below
        // records their sizes.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        setContentView(R.layout.home)
        homeHolder = findViewById(R.id.home_holder)
        homeItems = findViewById(R.id.home_items)
        dock = findViewById(R.id.dock)
        drawer = findViewById(R.id.drawer)
        drawerGrid = findViewById(R.id.grid)
        // Published early, so companion helpers such as removeItem and isEditingFolder can reach
        // this activity.
        AppState.homeScreen = this

        // The screen width is saved under WIDTH for other screens that read it.
        AppState.prefs.edit().putInt("WIDTH", resources.displayMetrics.widthPixels).apply()
        homeHolder.setOnApplyWindowInsetsListener { view, insets ->
            topInset = insets.systemWindowInsetTop
            bottomInset = insets.systemWindowInsetBottom
            // Saves the bar heights for the dock layout and for other screens; a bottom inset
            // above 0 is taken to mean an on-screen navigation bar.
            AppState.prefs.edit().putInt("STATUSHEIGHT", topInset).putInt("NAVHEIGHT", bottomInset)
                .putBoolean("ISNAVINDISP", bottomInset > 0).apply()
            // Redraws the dock with the new navigation bar height.
            setDirty(false)
            InsetsConsumer.onApplyWindowInsets(view, insets)
        }
        homeHolder.listener = this

        val userImage = findViewById<UserImageView>(R.id.user_image)
        userImage.listener = this
        userImage.setOnTouchListener(GridTouchListener)
        if (AppState.prefs.getBoolean("OWNERIMG", false)) {
            ProfileImages().loadProfileImage(this, "ownerimg")?.let { userImage.setImageDrawable(it) }
        }

        // The drawer starts a full screen height down, at the closed snap point.
        closedPosition = resources.displayMetrics.heightPixels.toFloat()
        drawer.translationY = closedPosition
        drawerScroller = FlingScroller()
        drawerScroller.setSnapPoints(floatArrayOf(closedPosition, 0f))
        drawerScroller.listener = drawerListener
        dock.setSwipeActionForDrawer(drawerScroller, true)
        drawer.setSwipeActionForDrawer(drawerScroller)
        drawer.loadSettings()
        findViewById<View>(R.id.mainGridView).setOnTouchListener(GridTouchListener)
        findViewById<View>(R.id.folder_view).setOnTouchListener(GridTouchListener)

        setDirty(false)
        refreshDrawer()
        refresh()
        showHomeItems()
        // Package added and fully removed broadcasts carry a package: URI, so the filter needs
        // this data scheme to match them.
        registerReceiver(packageReceiver, IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply {
            addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
            addDataScheme("package")
        })
    }

    override fun onDestroy() {
        // Cleared only if this instance is still the published one, so a newer HomeActivity that
        // has replaced it stays.
        if (AppState.homeScreen === this) AppState.homeScreen = null
        unregisterReceiver(packageReceiver)
        // Recycled only here; the tracker must not be used after this point.
        velocityTracker.recycle()
        super.onDestroy()
    }

    /** Every touch feeds the drawer's release velocity; a new touch notes whether it began in the gesture region. */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // On each new touch, the old velocity samples are dropped and the raw screen position is
        // tested against gestureRegion, which is in screen pixels.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear()
            downInRegion = gestureRegion.contains(ev.rawX.toInt(), ev.rawY.toInt())
        }
        // Every event feeds the tracker, including those that children consume.
        velocityTracker.addMovement(ev)
        return super.dispatchTouchEvent(ev)
    }

    /** Reloads the drawer colours (DRAWERCLR over a BACKALPHAWALL dim, apps text APPSCOLR) and its cells. */
    fun refreshDrawer() {
        val background = findViewById<ImageView>(R.id.drawer_background)
        // BACKALPHAWALL is the alpha, 0 to 255 with a default of 50, of a black dim; the drawer
        // colour image is drawn over it.
        background.setBackgroundColor(Color.argb(AppState.prefs.getInt("BACKALPHAWALL", 50), 0, 0, 0))
        background.setImageDrawable(ColorDrawable(AppState.prefs.getInt("DRAWERCLR", Color.WHITE)))
        drawerGrid.load()
    }

    /**
     * Redraws the dock from the DOCKBK* preferences: a 5 dp margin on each chosen side, the dock
     * height (plus the navigation bar when drawn behind it), corner radii, colour and stroke.
     */
    fun setDirty(dirty: Boolean) {
        val prefs = AppState.prefs
        // dpToPx uses the system display metrics, so this is 5 times the density in pixels,
        // truncated.
        val margin = dpToPx(5)
        val navHeight = prefs.getInt("NAVHEIGHT", 0)
        // Drawn behind the navigation bar, the dock grows by the bar's height and pads its content
        // above it; otherwise a bottom margin keeps it above the bar.
        val behindNav = prefs.getBoolean("DOCKBKdrawnavbar", true)
        val topMargin = if (prefs.getBoolean("DOCKBKmtop", false)) margin else 0
        val bottomMargin = if (prefs.getBoolean("DOCKBKmbottom", false)) margin else 0
        val params = dock.layoutParams as RelativeLayout.LayoutParams
        params.setMargins(
            if (prefs.getBoolean("DOCKBKmleft", false)) margin else 0,
            topMargin,
            if (prefs.getBoolean("DOCKBKmright", false)) margin else 0,
            bottomMargin + if (behindNav) 0 else navHeight)
        // With a 100 px dock height, a 48 px bar drawn behind, and top and bottom margins of 10
        // px, the height is 48 + 100 - 10 - 10 = 128 px with 48 px of bottom padding.
        params.height = (if (behindNav) navHeight else 0) + LayoutSettings.getDockHeight() - topMargin - bottomMargin
        dock.layoutParams = params
        dock.setPadding(0, 0, 0, if (behindNav) navHeight else 0)
        val leftTop = prefs.getInt("DOCKBKlefttop", 0).toFloat()
        val rightTop = prefs.getInt("DOCKBKrighttop", 0).toFloat()
        val rightBottom = prefs.getInt("DOCKBKrightbottom", 0).toFloat()
        val leftBottom = prefs.getInt("DOCKBKleftbottom", 0).toFloat()
        dock.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // GradientDrawable takes an x and a y radius for each corner, clockwise from top-left,
            // so each preference value is repeated.
            cornerRadii = floatArrayOf(leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom)
            // The fill and stroke colours both default to white at alpha 0x10, and the stroke
            // width defaults to 0.
            setColor(prefs.getInt("DOCKBKbkclr", 0x10FFFFFF))
            setStroke(prefs.getInt("DOCKBKstrokesize", 0), prefs.getInt("DOCKBKstrokeclr", 0x10FFFFFF))
        }
    }

    /**
     * Reads the gesture region from the HOMEGES* preferences, in eighths of the screen like the
     * GestureRegion screen, and lets an upward swipe from the dock open the drawer.
     */
    fun refresh() {
        val prefs = AppState.prefs
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        // On a 1080 px wide screen, small trims 135 px from each side, none keeps the full width,
        // and any other value trims 270 px.
        val horizontal = when (prefs.getString("HOMEGESHORIZONTALSIZE", "smallHorizontal")) {
            "smallHorizontal" -> width / 8
            "noneHorizontal" -> 0
            else -> width / 8 * 2
        }
        gestureRegion.set(horizontal, 0, width - horizontal, height)
        // top and bottom keep one half of the screen and ignore the vertical size. Any other
        // position trims height / 8 times 1, 0, 2 or 3 from both the top and the bottom. For
        // example, medium on a 2400 px screen keeps 600 to 1800.
        when (prefs.getString("HOMEGESPOSITION", "fill")) {
            "top" -> gestureRegion.bottom = height / 2
            "bottom" -> gestureRegion.top = height / 2
            else -> {
                val vertical = when (prefs.getString("HOMEGESVERTICALSIZE", "smallVertical")) {
                    "smallVertical" -> height / 8
                    "noneVertical" -> 0
                    "mediumVertical" -> height / 8 * 2
                    else -> height / 8 * 3
                }
                gestureRegion.top = vertical
                gestureRegion.bottom = height - vertical
            }
        }
        homeHolder.configureGesture(height - LayoutSettings.getDockHeight(), true)
    }

    /** Shows a placed home item in its cell of the HOMECOLUMNNO x HOMEROWNO grid; a tap opens it. */
    fun addItem(item: ItemInfo) {
        val prefs = AppState.prefs
        // Recomputed for each item, for the area below the status bar and above the dock. As used
        // here, grid[0] is the cell width, grid[5] the cell height and grid[3] the icon size.
        val grid = LayoutCalculator.INSTANCE.computeGridCells(
            resources.displayMetrics.widthPixels,
            resources.displayMetrics.heightPixels - topInset - LayoutSettings.getDockHeight(),
            prefs.getInt("HOMECOLUMNNO", 4), prefs.getInt("HOMEROWNO", 5), prefs.getInt("HOMEIMGHEIGHT", 50))
        val gap = dpToPx(2)
        val cell = LayoutInflater.from(this).inflate(R.layout.drawer_cell, homeItems, false)
        val icon = cell.findViewById<ImageView>(R.id.cell_icon)
        icon.layoutParams.width = grid[3]
        icon.layoutParams.height = grid[3]
        icon.setImageDrawable(item.iconDrawable ?: ThemeHelper.createDrawable(this, item.iconBytes))
        val label = cell.findViewById<TextView>(R.id.cell_label)
        label.text = item.label
        label.setTextColor(Color.WHITE)
        // A span of n cells covers those cells and the n - 1 gaps between them. With 200 px cells
        // and a 2 px gap, spanX 2 gives 2 * 202 - 2 = 402 px.
        val params = FrameLayout.LayoutParams(item.spanX * (grid[0] + gap) - gap, item.spanY * (grid[5] + gap) - gap)
        params.leftMargin = gap + item.cellX * (grid[0] + gap)
        // Offset by the status bar height, because the home items lie behind it.
        params.topMargin = topInset + gap + item.cellY * (grid[5] + gap)
        // Tagged with the package, so removeItem can find every view of that package.
        cell.tag = item.packageName
        cell.setOnClickListener {
            // Pinned shortcuts start through PinRequestHelper with the package, which must be set,
            // and the stored id. Other items parse intentUri as an intent URI, which throws on a
            // malformed string.
            if (item.itemKey?.startsWith(AppState.getPinnedShortcutKeyPrefix()) == true) {
                PinRequestHelper(this).startShortcut(item.packageName!!, item.intentUri)
            } else {
                startActivity(Intent.parseUri(item.intentUri, 0))
            }
        }
        homeItems.addView(cell, params)
    }

    private fun openDrawer() {
        // Ignored while the drawer is open or the scroller is still moving, so a repeated swipe
        // does not restart it.
        if (!drawerOpen && drawerScroller.isFinished) drawerScroller.moveToStart()
    }

    /**
     * Runs the action bound to source + gesture: the package stored under that key is started with
     * the class stored under the key + "cna". "None" or no binding does nothing, and neither does a
     * home gesture whose touch began on a child that takes it (the drawer, the user image) or outside
     * the gesture region.
     */
    private fun runGesture(source: String, gesture: String) {
        // Home gestures are dropped when a child flagged the touch or the touch began outside
        // gestureRegion; gestures from other sources always pass.
        if (source == GestureActions.home && (touchDown || gridTouched || !downInRegion)) return
        val key = source + gesture
        val pkg = AppState.prefs.getString(key, "None")
        if (pkg == null || pkg == "None") return
        startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(pkg, AppState.prefs.getString(key + "cna", "None")!!)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Asked at the start of every touch, before any child sees it: the touch flags start clear. */
    override fun isGestureEnabled(): Boolean {
        // Clearing here, before children set the flags during the touch, keeps one touch's flags
        // from carrying into the next.
        touchDown = false
        gridTouched = false
        return true
    }

    override fun onSingleTap(source: String, motionEvent: MotionEvent) =
        runGesture(source, GestureActions.instance.singleTap)

    override fun onDoubleTap(source: String) = runGesture(source, GestureActions.instance.doubleTap)

    override fun onLongPress(source: String) = runGesture(source, GestureActions.instance.longPress)

    override fun onGesture(source: String, gesture: String) {
        // The swipeBottom gesture always opens the drawer instead of looking up a binding.
        if (gesture == GestureActions.instance.swipeBottom()) openDrawer() else runGesture(source, gesture)
    }

    companion object {
        /**
         * Companion fields outlive any one activity, so the insets and touch flags carry over to a
         * recreated HomeActivity until they are updated.
         */
        private var topInset = 0
        private var bottomInset = 0
        private var touchDown = false
        private var gridTouched = false
        /**
         * Entries are package/class pairs, filled by loadHiddenApps and read by isHidden.
         */
        private val hiddenApps = HashSet<String>()

        /**
         * Uses the system metrics rather than this activity's, and truncates, so 1.5 px becomes 1.
         */
        fun dpToPx(dp: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics).toInt()

        fun getTopInset(): Int = topInset

        fun getBottomInset(): Int = bottomInset

        /** Loads the stored edits, the installed apps (with the chosen icon pack) and the folders into AppState. */
        fun loadApps(context: Context) {
            DrawerEditStore.ensureLoaded(context)
            // Both are constructed only for the loading their constructors do; the instances are
            // then dropped.
            AppLoader(context)
            FolderManager(context)
        }

        /** A folder is being edited while it is open in the running home screen's drawer. */
        fun isEditingFolder(id: String?): Boolean = id != null && id == AppState.homeScreen?.drawerGrid?.openFolderId

        /** Reads the hidden apps (table hide: package, class). */
        fun loadHiddenApps() {
            hiddenApps.clear()
            val cursor = AppDatabaseHolder.getDatabase().rawQuery("SELECT name, cname FROM hide", null)
            // Rebuilt whole, so removed entries do not linger.
            while (cursor.moveToNext()) hiddenApps.add(cursor.getString(0) + "/" + cursor.getString(1))
            cursor.close()
        }

        /**
         * A null part becomes the text null, which matches keys built the same way.
         */
        fun isHidden(pkg: String?, cls: String?): Boolean = hiddenApps.contains("$pkg/$cls")

        /** Deletes the home item stored for the id and takes its view off the running home screen. */
        fun removeItem(context: Context, id: String?) {
            // Matches rows by pname, so every stored home item of that package goes.
            AppDatabaseHolder.getDatabase().delete("drag_drop_table", "pname=?", arrayOf(id))
            // Without a running home screen, only the stored rows change.
            val items = AppState.homeScreen?.homeItems ?: return
            // findViewWithTag returns one view at a time, so the loop repeats until no view with
            // the tag is left.
            var view = items.findViewWithTag<View>(id)
            while (view != null) {
                items.removeView(view)
                view = items.findViewWithTag(id)
            }
        }

        fun setTouchDown(touched: Boolean) {
            // Set by a child that takes the touch; runGesture then ignores home gestures until
            // isGestureEnabled clears the flag.
            touchDown = touched
        }

        fun setGridTouched(touched: Boolean) {
            gridTouched = touched
        }
    }
}
