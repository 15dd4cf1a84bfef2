/*
 * Runs HomeActivity against a Robolectric package manager holding three launchable apps and a
 * seeded launcher database, then drives it with synthetic touch events. Helpers build taps, drags
 * and swipes as MotionEvent sequences sharing one down time, and idle the main looper so posted
 * animations and long-press timers fire. Tests check what the drawer, folders, dock, home items
 * and gesture bindings show or start, and how the database and preferences change when packages
 * come and go. Each test starts its own activity through the controller, which tearDown destroys.
 */
package g.app.gl.lock

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.gl.db.AppDatabaseHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPackageManager
import java.io.ByteArrayOutputStream
import java.time.Duration

/** Home as the Android host starts it: Mail visible, Camera in folder "Tools", Notes hidden. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Down time of the gesture in progress; each ACTION_DOWN sets it and later events reuse it, as
     * a real gesture does.
     */
    private var downTime = 0L
    /**
     * Kept so tearDown can destroy the activity a test started; stays null in tests that never
     * start one.
     */
    private var controller: ActivityController<HomeActivity>? = null

    @Before
    fun setUp() {
        // Every test sees Mail, Camera and Notes installed before the launcher first queries apps.
        for ((pkg, label) in listOf("com.example.mail" to "Mail", "com.example.camera" to "Camera", "com.example.notes" to "Notes")) install(pkg, label)
        AppState.init(context)
        AppDatabaseHolder.initialize(context)
        val db = AppDatabaseHolder.getDatabase()
        // Notes is hidden and Camera sits at position 0 of folder 1, Tools, so Mail is the only
        // plain drawer entry.
        db.execSQL("INSERT INTO hide VALUES(?, ?)", arrayOf("com.example.notes", "com.example.notes.Main"))
        db.execSQL("INSERT INTO folder VALUES(1, ?)", arrayOf("Tools"))
        db.execSQL("INSERT INTO folderapps VALUES(1, ?, ?, 0)", arrayOf("com.example.camera", "com.example.camera.Main"))
    }

    @After
    fun tearDown() {
        controller?.destroy()
    }

    /**
     * Registers pkg.Main with the given label and a MAIN/LAUNCHER filter, which is what makes it
     * appear in a launcher query.
     */
    private fun install(pkg: String, label: String) {
        val component = ComponentName(pkg, "$pkg.Main")
        val pm = shadowOf(context.packageManager)
        pm.addActivityIfNotPresent(component).nonLocalizedLabel = label
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    private fun start(): HomeActivity {
        // setup runs create through resume, so views are laid out before the tests touch them.
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        return controller!!.get()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * at is the event time in ms after the gesture's down time; x and y are screen pixels given to
     * dispatchTouchEvent.
     */
    private fun touch(activity: HomeActivity, action: Int, x: Float, y: Float, at: Long) {
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + at, action, x, y, 0))
    }

    /**
     * Centre of a view in screen pixels, the space the touch events are dispatched in.
     */
    private fun center(view: View): FloatArray {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return floatArrayOf(location[0] + view.width / 2f, location[1] + view.height / 2f)
    }

    private fun labels(cells: ViewGroup): List<String> =
        (0 until cells.childCount).map { cells.getChildAt(it).findViewById<TextView>(R.id.cell_label).text.toString() }

    /**
     * The first child whose label equals the text; a missing label throws.
     */
    private fun cell(cells: ViewGroup, label: String): View =
        (0 until cells.childCount).map { cells.getChildAt(it) }.first { it.findViewById<TextView>(R.id.cell_label).text == label }

    /**
     * A 50 ms press and release, then 100 ms of idling for the click to be handled.
     */
    private fun tap(activity: HomeActivity, view: View) {
        val (x, y) = center(view)
        touch(activity, MotionEvent.ACTION_DOWN, x, y, 0)
        touch(activity, MotionEvent.ACTION_UP, x, y, 50)
        idle(100)
    }

    /**
     * From the dock's centre the finger moves up 150 px every 10 ms, four times, and lifts 700 px
     * above the start; 2 s of idling lets the drawer finish opening.
     */
    private fun openDrawerByDockDrag(activity: HomeActivity) {
        val (x, y) = center(activity.findViewById(R.id.dock))
        touch(activity, MotionEvent.ACTION_DOWN, x, y, 0)
        for (i in 1..4) touch(activity, MotionEvent.ACTION_MOVE, x, y - i * 150, i * 10L)
        touch(activity, MotionEvent.ACTION_UP, x, y - 700, 50)
        idle(2000)
    }

    /**
     * Five equal steps across at y = 640: four moves at 1/5 to 4/5 of the way, then the lift at
     * toX.
     */
    private fun swipe(activity: HomeActivity, fromX: Float, toX: Float) {
        val y = 640f
        touch(activity, MotionEvent.ACTION_DOWN, fromX, y, 0)
        for (i in 1..4) touch(activity, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, i * 10L)
        touch(activity, MotionEvent.ACTION_UP, toX, y, 50)
        idle(100)
    }

    @Test
    fun homeOpensWithDockAndUserImageAndLoadsInstalledApps() {
        // An edited label renames Mail to Post in the drawer.
        AppDatabaseHolder.getDatabase().execSQL("INSERT INTO drawer_edit_table(label, pname, cname) VALUES(?, ?, ?)", arrayOf("Post", "com.example.mail", "com.example.mail.Main"))
        val activity = start()
        assertTrue(activity.findViewById<View>(R.id.dock).isShown)
        // The dock is 80 dp tall, converted through the activity's own dpToPx.
        assertEquals(HomeActivity.dpToPx(80), activity.findViewById<View>(R.id.dock).height)
        assertTrue(activity.findViewById<View>(R.id.user_image).isShown)
        // Camera sits in Tools and Notes is hidden, so the drawer holds the folder, then Post.
        assertEquals(listOf("Tools", "Post"), AppState.drawerApps!!.map { it.title })
        assertEquals(listOf("Notes"), AppState.hiddenApps!!.map { it.title })
        // 360 dp wide at xhdpi, 2 px per dp, stores a width of 720.
        assertEquals(720, AppState.prefs.getInt("WIDTH", 0))
        assertTrue(AppState.prefs.contains("STATUSHEIGHT") && AppState.prefs.contains("NAVHEIGHT"))
    }

    @Test
    fun calendarAppIsListedOnceWhenTheCacheIsReusedTheSameDay() {
        val component = ComponentName("com.example.cal", "com.example.cal.Main")
        shadowOf(context.packageManager).addActivityIfNotPresent(component).apply {
            // A calendar app carrying the calendar dynamic-icons metadata entry, found through
            // CATEGORY_APP_CALENDAR.
            nonLocalizedLabel = "Calendar"; metaData = Bundle().apply { putInt("com.google.android.calendar.dynamic_icons", 7) } }
        shadowOf(context.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN)
            .apply { addCategory(Intent.CATEGORY_APP_CALENDAR); addCategory(Intent.CATEGORY_LAUNCHER) })
        val base = context.resources
        // The calendar's day icons: one red icon for every day.
        ShadowPackageManager.resources["com.example.cal"] = object : Resources(base.assets, base.displayMetrics, base.configuration) {
            override fun obtainTypedArray(id: Int) = object : TypedArray(this) {
                override fun getDrawable(index: Int): Drawable = ColorDrawable(Color.RED)
                override fun recycle() {}
            }
        }
        HomeActivity.loadApps(context)
        // Loading twice on the same day reuses the cache, and the calendar is still listed once.
        HomeActivity.loadApps(context)
        assertEquals(listOf("Calendar"), AppState.calendarApps!!.map { it.title })
    }

    @Test
    fun drawerListsAppsOpensByDockDragStartsTappedAppAndClosesBySwipeDown() {
        // Swipe down on home starts Camera, which closing the drawer below must not trigger.
        AppState.prefs.edit().putString("HomeSwipeDown", "com.example.camera").putString("HomeSwipeDowncna", "com.example.camera.Main").commit()
        val activity = start()
        val drawer = activity.findViewById<View>(R.id.drawer)
        val cells = activity.findViewById<ViewGroup>(R.id.mainGridView)
        assertEquals(listOf("Tools", "Mail"), labels(cells))
        // The closed drawer sits translated below its open place.
        assertTrue(drawer.translationY > 0f)

        openDrawerByDockDrag(activity)
        // Fully open means no translation.
        assertEquals(0f, drawer.translationY)
        assertTrue(drawer.isShown)

        tap(activity, cell(cells, "Mail"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName("com.example.mail", "com.example.mail.Main"), started.component)

        // A swipe down on the open drawer closes it; the home gesture bound to it does not run.
        touch(activity, MotionEvent.ACTION_DOWN, 360f, 400f, 0)
        // Down at y 400, 150 px lower every 10 ms, lifted at 1100: a downward drag over the open
        // drawer.
        for (i in 1..4) touch(activity, MotionEvent.ACTION_MOVE, 360f, 400f + i * 150, i * 10L)
        touch(activity, MotionEvent.ACTION_UP, 360f, 1100f, 50)
        idle(2000)
        assertEquals(View.INVISIBLE, drawer.visibility)
        // nextStartedActivity is null, so Camera's binding did not run.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun folderShowsItsAppsAndDragStoresNewPosition() {
        // Notes is put at position 1 of Tools; although hidden from the drawer, it shows in the
        // folder.
        AppDatabaseHolder.getDatabase().execSQL("INSERT INTO folderapps VALUES(1, ?, ?, 1)", arrayOf("com.example.notes", "com.example.notes.Main"))
        val activity = start()
        openDrawerByDockDrag(activity)
        tap(activity, cell(activity.findViewById(R.id.mainGridView), "Tools"))
        assertTrue(activity.findViewById<View>(R.id.folder_view).isShown)
        val folderCells = activity.findViewById<ViewGroup>(R.id.folder_cells)
        assertEquals(listOf("Camera", "Notes"), labels(folderCells))
        // Whole names, drawn in the title's colour on the dark backdrop.
        val name = cell(folderCells, "Camera").findViewById<TextView>(R.id.cell_label)
        // The label is at least one line tall, so the name is not cut off.
        assertTrue(name.height >= name.lineHeight)
        assertEquals(activity.findViewById<TextView>(R.id.folder_title).currentTextColor, name.currentTextColor)

        val (fromX, fromY) = center(cell(folderCells, "Camera"))
        val (toX, toY) = center(cell(folderCells, "Notes"))
        touch(activity, MotionEvent.ACTION_DOWN, fromX, fromY, 0)
        // Holding 700 ms turns the press into a drag, and the drag overlay appears.
        idle(700)
        assertTrue(activity.findViewById<View>(R.id.dragop).isShown)
        // The moves end on Notes' centre, on the same down time as the hold.
        for (i in 1..4) touch(activity, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, toY, 700L + i * 10)
        idle(400)
        // Released at 1200 ms over Notes, then idled so the drop is saved.
        touch(activity, MotionEvent.ACTION_UP, toX, toY, 1200)
        idle(500)

        val positions = HashMap<String, Int>()
        val c = AppDatabaseHolder.getDatabase().rawQuery("SELECT pname, position FROM folderapps WHERE id=1", null)
        while (c.moveToNext()) positions[c.getString(0)] = c.getInt(1)
        c.close()
        // The drop swaps the two: Camera moves to 1 and Notes to 0.
        assertEquals(mapOf("com.example.camera" to 1, "com.example.notes" to 0), positions)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.dragop).visibility)
    }

    @Test
    fun swipeBoundToPackageLaunchesItAndNoneDoesNothing() {
        // Left starts Mail; right is bound to the text "None".
        AppState.prefs.edit().putString("HomeSwipeLeft", "com.example.mail").putString("HomeSwipeLeftcna", "com.example.mail.Main")
            .putString("HomeSwipeRight", "None").putString("HomeSwipeRightcna", "None").commit()
        val activity = start()

        // 600 to 100 is a leftward swipe.
        swipe(activity, 600f, 100f)
        assertEquals(ComponentName("com.example.mail", "com.example.mail.Main"), shadowOf(activity).nextStartedActivity.component)

        swipe(activity, 100f, 600f)
        // A "None" binding starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun storedHomeItemShowsAtStartAndATapStartsIt() {
        // PNG bytes of an 8 x 8 bitmap for the icon column.
        val icon = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A home item for com.example.web keyed shortcut1 and labelled Web, with its intent as a
        // URI string, the icon bytes and four integer columns.
        AppDatabaseHolder.getDatabase().execSQL("INSERT INTO drag_drop_table VALUES(?, ?, ?, ?, ?, 1, 2, 1, 1)",
            arrayOf("com.example.web", "shortcut1", "Web", Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/")).toUri(0), icon.toByteArray()))
        val activity = start()
        val item = activity.findViewById<ViewGroup>(R.id.home_items).findViewWithTag<View>("com.example.web")
        assertEquals("Web", item.findViewById<TextView>(R.id.cell_label).text.toString())
        // The stored bytes are decoded into the cell's icon.
        assertNotNull(item.findViewById<ImageView>(R.id.cell_icon).drawable)
        item.performClick()
        assertEquals("https://example.com/", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun gestureOnTheUserImageRunsOnlyTheImageBinding() {
        // A long press on the user image starts Mail; a long press on home starts Camera.
        AppState.prefs.edit().putString("HOMEGESVERTICALSIZE", "noneVertical")
            .putString("UserImageLongPress", "com.example.mail").putString("UserImageLongPresscna", "com.example.mail.Main")
            .putString("HomeLongPress", "com.example.camera").putString("HomeLongPresscna", "com.example.camera.Main").commit()
        val activity = start()
        val (x, y) = center(activity.findViewById(R.id.user_image))
        touch(activity, MotionEvent.ACTION_DOWN, x, y, 0)
        // A one-second hold before the lift counts as a long press.
        idle(1000)
        touch(activity, MotionEvent.ACTION_UP, x, y, 1000)
        idle(100)
        assertEquals(ComponentName("com.example.mail", "com.example.mail.Main"), shadowOf(activity).nextStartedActivity.component)
        // Nothing follows Mail in the queue, so the home binding did not run as well.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun appsInstalledOrRemovedWhileRunningChangeTheDrawerAndRemovalCleansUp() {
        // Camera is bound to left swipe in both the preferences and the swipe table, and also has
        // a home item, Snap, with an empty intent and no icon.
        AppState.prefs.edit().putString("HomeSwipeLeft", "com.example.camera").putString("HomeSwipeLeftcna", "com.example.camera.Main").commit()
        val db = AppDatabaseHolder.getDatabase()
        db.execSQL("INSERT INTO swipe VALUES('HomeSwipeLeft', ?)", arrayOf("com.example.camera"))
        db.execSQL("INSERT INTO drag_drop_table VALUES(?, 'shortcut2', 'Snap', '', NULL, 0, 0, 1, 1)", arrayOf("com.example.camera"))
        val activity = start()
        val cells = activity.findViewById<ViewGroup>(R.id.mainGridView)
        val homeItems = activity.findViewById<ViewGroup>(R.id.home_items)
        assertNotNull(homeItems.findViewWithTag("com.example.camera"))

        install("com.example.maps", "Maps")
        // Maps is installed and the broadcast tells the running home, which appends it after Mail.
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")))
        idle(100)
        assertEquals(listOf("Tools", "Mail", "Maps"), labels(cells))

        // Camera leaves the package manager before the broadcast, so the reload no longer finds
        // it.
        shadowOf(context.packageManager).removeActivity(ComponentName("com.example.camera", "com.example.camera.Main"))
        shadowOf(context.packageManager).removePackage("com.example.camera")
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.example.camera")))
        idle(100)
        // Tools vanished with its only app, and Camera's home item is gone.
        assertEquals(listOf("Mail", "Maps"), labels(cells))
        assertNull(homeItems.findViewWithTag("com.example.camera"))
        assertEquals("None", AppState.prefs.getString("HomeSwipeLeft", null))
        // Folder, folder entries, swipe binding and home item rows are all deleted.
        for (table in listOf("folder", "folderapps", "swipe", "drag_drop_table")) {
            assertEquals(table, 0L, android.database.DatabaseUtils.queryNumEntries(db, table))
        }
    }
}
