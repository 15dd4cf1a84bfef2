/*
 * Drives PasswordActivity under Robolectric against the real password and locker databases. It
 * covers the security question on a first visit, new pattern and PIN passwords, deletion, the
 * option boxes, the hidden-apps password that guards the screen, and the forgot flow. initialized
 * seeds the flag and security answer so the settings open directly, and hiddenAppsPassword adds a
 * stored hidden-apps password on top of that. Results are read back from the tables through rows,
 * from preferences and from views, while serviceRestarted takes one started service per change and
 * checks that it is Passwordservice.
 */
package g.app.gl.lock

import android.app.AlertDialog
import android.database.DatabaseUtils
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.gl.db.AppDatabaseHolder
import g.app.gl.al.pattern.MaterialLockView
import g.app.gl.locker.Passwordservice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/** Draws a pattern by touch through the given cells (row * 3 + column). */
internal fun drawPattern(view: MaterialLockView, vararg cells: Int) {
    // Idles first so pending layout is done. A view that still has no size is then given 300 by
    // 300, which makes each cell 100 px.
    shadowOf(Looper.getMainLooper()).idle()
    if (view.width == 0) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 300, 300)
    }
    val size = view.width / 3f
    val t = SystemClock.uptimeMillis()
    // Cell c is touched at the centre of column c % 3 and row c / 3; cell 5 lands at (250, 150) in
    // a 300 px view. The first cell gets DOWN and the others get MOVE, each 1 ms later.
    cells.forEachIndexed { i, c ->
        val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, (c % 3 + 0.5f) * size, (c / 3 + 0.5f) * size, 0))
    }
    // At least one cell is needed, since the UP event lifts the finger on the last cell.
    val last = cells.last()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + cells.size, MotionEvent.ACTION_UP, (last % 3 + 0.5f) * size, (last / 3 + 0.5f) * size, 0))
}

@RunWith(RobolectricTestRunner::class)
class PasswordActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppState.init(app)
        // Both databases are opened for every test, before the activity or the helpers query them.
        AppDatabaseHolder.openPasswordDb(app)
        AppDatabaseHolder.openLockerDb(app)
    }

    private fun initialized() {
        AppState.prefs.edit().putBoolean("PASSWORDINITIALIZED", true).commit()
        // The answer stored here, blue, is the one the forgot dialog accepts in
        // forgotAsksTheSecurityQuestion.
        AppDatabaseHolder.lockerDb().execSQL("INSERT INTO forgot VALUES(?,?)", arrayOf<Any>(0, ""))
        AppDatabaseHolder.lockerDb().execSQL("INSERT INTO forgotans VALUES(?)", arrayOf<Any>("blue"))
    }

    private fun start(): PasswordActivity = Robolectric.buildActivity(PasswordActivity::class.java).setup().get()

    /**
     * Returns each row as its columns joined by colons; for example, type 0 with 1904 gives
     * 0:1904. In these tests, type 0 is a PIN and type 1 is a pattern.
     */
    private fun rows(table: String): List<String> {
        val c = AppDatabaseHolder.passwordDb().rawQuery("SELECT * FROM $table", null)
        val out = ArrayList<String>()
        while (c.moveToNext()) out.add((0 until c.columnCount).joinToString(":") { c.getString(it) })
        c.close()
        return out
    }

    /**
     * nextStartedService removes the intent it returns, so each call checks one more start, in
     * order.
     */
    private fun serviceRestarted() =
        assertEquals(Passwordservice::class.java.name, shadowOf(app).nextStartedService.component!!.className)

    /**
     * Opens the list dialog behind button and picks index: 0 is a pattern, 1 is a PIN.
     */
    private fun choose(activity: PasswordActivity, index: Int, button: Int = R.id.locker_new_password) {
        activity.findViewById<View>(button).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
    }

    @Test
    fun firstVisitDemandsTheSecurityQuestion() {
        val activity = start()
        val dialog = ShadowDialog.getLatestDialog()
        val answer = dialog.findViewById<EditText>(R.id.forgot_ans)
        // abc is refused and the dialog stays open. blue is accepted: it sets the flag, closes the
        // dialog and is stored as the answer.
        answer.setText("abc")
        dialog.findViewById<View>(R.id.forgot_ok).performClick()
        assertFalse(AppState.prefs.getBoolean("PASSWORDINITIALIZED", false))
        assertTrue(dialog.isShowing)

        answer.setText("blue")
        dialog.findViewById<View>(R.id.forgot_ok).performClick()
        assertTrue(AppState.prefs.getBoolean("PASSWORDINITIALIZED", false))
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
        val c = AppDatabaseHolder.lockerDb().rawQuery("SELECT * FROM forgotans", null)
        assertTrue(c.moveToNext())
        assertEquals("blue", c.getString(0))
        c.close()
    }

    @Test
    fun newPatternDrawnTwiceIsStoredAsTheStringTheLockViewCompares() {
        initialized()
        val activity = start()
        choose(activity, 0)
        val dialog = ShadowDialog.getLatestDialog()
        val lock = dialog.findViewById<MaterialLockView>(R.id.pattern)
        val msg = dialog.findViewById<TextView>(R.id.msgpass)

        // Three cells are too few and four start the confirmation. A different fourth cell is
        // refused without writing anything, and only the same four cells are stored.
        drawPattern(lock, 0, 1, 2)
        assertEquals(activity.getString(R.string.pattern_have_4_dig), msg.text.toString())
        drawPattern(lock, 0, 1, 2, 5)
        assertEquals(activity.getString(R.string.confirm_pattern), msg.text.toString())
        drawPattern(lock, 0, 1, 2, 4)
        assertEquals(activity.getString(R.string.confirm_pattern_crctly), msg.text.toString())
        assertTrue(rows("password").isEmpty())
        drawPattern(lock, 0, 1, 2, 5)

        // Cells are (row, column), so these are indices 0, 1, 2 and 5 as drawn.
        val cells = listOf(MaterialLockView.Cell(0, 0), MaterialLockView.Cell(0, 1), MaterialLockView.Cell(0, 2), MaterialLockView.Cell(1, 2))
        assertEquals(listOf("1:" + lock.patternToString(cells)), rows("password"))
        assertFalse(dialog.isShowing)
        assertEquals(activity.getString(R.string.password_set_success), activity.findViewById<TextView>(R.id.info_alert_msg).text.toString())
        serviceRestarted()
    }

    @Test
    fun pinTypedTwiceIsStoredAsPin() {
        initialized()
        val activity = start()
        choose(activity, 1)
        val dialog = ShadowDialog.getLatestDialog()
        val type = { last: Int -> for (id in intArrayOf(R.id.button1, R.id.button9, R.id.button0, last)) dialog.findViewById<View>(id).performClick() }
        type(R.id.button4)
        type(R.id.button5)
        // The second entry, 1905, differs from 1904, so nothing is stored yet.
        assertEquals(activity.getString(R.string.confirm_pin_crctly), dialog.findViewById<TextView>(R.id.msgpass).text.toString())
        assertTrue(rows("password").isEmpty())
        // After 300 ms the entry has been cleared. Typing 1904 again then matches the first entry,
        // which is stored with type 0.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        type(R.id.button4)
        assertEquals(listOf("0:1904"), rows("password"))
        serviceRestarted()
    }

    @Test
    fun deletingThePasswordNeedsConfirmation() {
        initialized()
        AppDatabaseHolder.passwordDb().execSQL("INSERT INTO password VALUES(?,?)", arrayOf<Any>(1, "1236"))
        // locked is set to 1 so the test can see that deletion resets it to 0.
        AppDatabaseHolder.lockerDb().execSQL("UPDATE locked SET no=?", arrayOf<Any>(1))
        val locked = { DatabaseUtils.longForQuery(AppDatabaseHolder.lockerDb(), "SELECT no FROM locked", null) }
        val activity = start()
        activity.findViewById<View>(R.id.locker_delete_password).performClick()
        // Cancel leaves both the password row and locked untouched.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes_no_alert_cancel).performClick()
        assertEquals(1, rows("password").size)
        assertEquals(1L, locked())

        activity.findViewById<View>(R.id.locker_delete_password).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes_no_alert_ok).performClick()
        assertTrue(rows("password").isEmpty())
        assertEquals(0L, locked())
        assertEquals(activity.getString(R.string.locker_is_off), activity.findViewById<TextView>(R.id.info_alert_msg).text.toString())
        serviceRestarted()
    }

    @Test
    fun optionBoxesStoreTheirSettingAndRestartTheService() {
        initialized()
        val activity = start()
        activity.findViewById<View>(R.id.pattern_hide).performClick()
        activity.findViewById<View>(R.id.pattern_vibrate).performClick()
        activity.findViewById<View>(R.id.fingerprint_setting).performClick()
        activity.findViewById<View>(R.id.for_owner_only).performClick()
        assertTrue(AppState.prefs.getBoolean("FOR_OWNER_ONLY", false))
        assertTrue(AppState.prefs.getBoolean("HIDEPATTERN", false))
        assertTrue(AppState.prefs.getBoolean("VIBRATEPATTERN", false))
        // FINGER_LOCK ends false even though it is read with a default of true, so the click
        // turned it off.
        assertFalse(AppState.prefs.getBoolean("FINGER_LOCK", true))
        // The pattern options end as one row, 1:1, in passwordpattern, and the finger setting as
        // finger:false in augutils. Three service starts are expected from the four clicks.
        assertEquals(listOf("1:1"), rows("passwordpattern"))
        assertEquals(listOf("finger:false"), rows("augutils"))
        repeat(3) { serviceRestarted() }
    }

    @Test
    fun hiddenAppsPasswordIsStoredAndCanServeAsTheLockPassword() {
        initialized()
        val activity = start()
        choose(activity, 1, R.id.hided_new_password)
        val dialog = ShadowDialog.getLatestDialog()
        // The same PIN typed twice sets only the hidden-apps password, not the lock password.
        repeat(2) { for (id in intArrayOf(R.id.button2, R.id.button5, R.id.button8, R.id.button0)) dialog.findViewById<View>(id).performClick() }
        assertEquals(listOf("0:2580"), rows("passwordhide"))
        assertTrue(rows("password").isEmpty())

        // Using the same password copies the row into password and disables creating a separate
        // lock password.
        activity.findViewById<View>(R.id.password_use_same).performClick()
        assertTrue(AppState.prefs.getBoolean("USESAMEPASS", false))
        assertEquals(listOf("0:2580"), rows("password"))
        assertFalse(activity.findViewById<View>(R.id.locker_new_password).isEnabled)
        serviceRestarted()

        // Deleting the shared hidden-apps password deletes the lock password too: nothing is left to delete.
        activity.findViewById<View>(R.id.hided_delete_password).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes_no_alert_ok).performClick()
        assertTrue(rows("password").isEmpty())
        assertFalse(activity.findViewById<View>(R.id.locker_delete_password).isEnabled)
    }

    private fun hiddenAppsPassword(type: Int, password: String) {
        initialized()
        // Seeds a hidden-apps password so the activity opens behind its lock; password_host only
        // appears once the lock is passed.
        AppDatabaseHolder.passwordDb().execSQL("INSERT INTO passwordhide VALUES(?,?)", arrayOf<Any>(type, password))
    }

    @Test
    fun hiddenAppsPatternGuardsTheSettings() {
        hiddenAppsPassword(1, "1236")
        val activity = start()
        assertNull(activity.findViewById<View>(R.id.password_host))
        val lock = activity.findViewById<MaterialLockView>(R.id.pattern)
        // Cells 0, 1, 2, 3 do not match the stored 1236, and the lock view shows its Wrong mode.
        // Cells 0, 1, 2, 5 do match and open the settings.
        drawPattern(lock, 0, 1, 2, 3)
        assertEquals(MaterialLockView.DisplayMode.Wrong, ReflectionHelpers.getField<MaterialLockView.DisplayMode>(lock, "displayMode"))
        assertNull(activity.findViewById<View>(R.id.password_host))

        drawPattern(lock, 0, 1, 2, 5)
        assertNotNull(activity.findViewById<View>(R.id.password_host))
    }

    @Test
    fun hiddenAppsPinGuardsTheSettings() {
        hiddenAppsPassword(0, "1234")
        val activity = start()
        val text = activity.findViewById<TextView>(R.id.textPassword)
        // Entering 7777 against the stored 1234 turns the text red, and 300 ms later the text is
        // cleared for a new try.
        repeat(4) { activity.findViewById<View>(R.id.button7).performClick() }
        assertEquals(android.graphics.Color.RED, text.currentTextColor)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        assertEquals("", text.text.toString())

        for (id in intArrayOf(R.id.button1, R.id.button2, R.id.button3, R.id.button4)) activity.findViewById<View>(id).performClick()
        assertNotNull(activity.findViewById<View>(R.id.password_host))
    }

    @Test
    fun forgotAsksTheSecurityQuestion() {
        hiddenAppsPassword(1, "1236")
        val activity = start()
        activity.findViewById<View>(R.id.forgotpin).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.what_is_your_fav_clr), dialog.findViewById<TextView>(R.id.confirm_question).text.toString())
        // red is refused, so the dialog stays and the screen is still locked. blue, the answer
        // seeded by initialized, opens the settings.
        dialog.findViewById<EditText>(R.id.confirm_answer).setText("red")
        dialog.findViewById<View>(R.id.confirm_ok).performClick()
        assertTrue(dialog.isShowing)
        assertNull(activity.findViewById<View>(R.id.password_host))

        dialog.findViewById<EditText>(R.id.confirm_answer).setText("blue")
        dialog.findViewById<View>(R.id.confirm_ok).performClick()
        assertNotNull(activity.findViewById<View>(R.id.password_host))
    }
}
