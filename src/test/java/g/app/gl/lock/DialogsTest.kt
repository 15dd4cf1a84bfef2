/*
 * Exercises the small dialogs on a plain Activity: the open-source list, the validated text input,
 * the timed message box and the grid size picker. Each dialog is reached as the newest AlertDialog
 * and driven by clicks on its views, and results come back through the listeners the tests pass
 * in.
 */
package g.app.gl.lock

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import g.app.gl.al.numberpicker.HorizontalNumberPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppState.init(activity)
    }

    private fun latest(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    @Test
    fun openSourceRowOpensItsPage() {
        OpenSourceDialog(activity)
        val list = latest().findViewById<ListView>(R.id.multiple_list_dialog_listview)
        // Four rows; clicking row 1 opens its project page with ACTION_VIEW.
        assertEquals(4, list.adapter.count)
        list.performItemClick(null, 1, 1L)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://github.com/yukuku/ambilwarna", started.dataString)
    }

    @Test
    fun inputDialogStaysOpenUntilTheInputIsValid() {
        val seen = ArrayList<String>()
        // Records every string handed to validate and accepts any non-empty one; returning false
        // keeps the dialog open.
        InputDialog(activity, object : InputDialog.InputListener {
            override fun validate(input: String): Boolean {
                seen.add(input)
                return input.isNotEmpty()
            }
        }, "", "Folder", "Name it", "Name").show()
        val dialog = latest()
        // The empty field is still passed to validate, which refuses it.
        dialog.findViewById<View>(R.id.name_alert_ok).performClick()
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.name_alert_hint).setText("  Work ")
        // "  Work " reaches validate trimmed to "Work", is accepted, and the dialog closes.
        dialog.findViewById<View>(R.id.name_alert_ok).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("", "Work"), seen)
    }

    @Test
    fun messageBoxReportsOnceByButtonOrByTimeout() {
        val results = ArrayList<Int>()
        val listener = object : MessageBoxDialog.ResultListener {
            override fun onResult(msgCode: Int) {
                results.add(msgCode)
            }
        }
        // No custom message, so the resource text shows; the last argument 2 is outlasted by the 3
        // s idle below.
        MessageBoxDialog(activity, R.drawable.ic_info_black_48dp, R.string.rstr_success, R.string.alert_dia_name_ok, listener, null, 2)
        val first = latest()
        // An error-set message hides the app row.
        assertEquals(View.GONE, first.findViewById<View>(R.id.msg_box_augl_host).visibility)
        first.findViewById<View>(R.id.message_box_btn).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The button reports once, and the timeout that follows adds nothing.
        assertEquals(listOf(R.string.rstr_success), results)

        // A custom message replaces the resource text; no button is pressed this time.
        MessageBoxDialog(activity, R.drawable.ic_info_black_48dp, R.string.send_crash_log, R.string.send_email, listener, "Shown instead", 2)
        val second = latest()
        assertEquals("Shown instead", second.findViewById<TextView>(R.id.message_box_msg).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The timeout alone closes the dialog and reports the message's code.
        assertFalse(second.isShowing)
        assertEquals(listOf(R.string.rstr_success, R.string.send_crash_log), results)
    }

    @Test
    fun gridPickerKeepsSizesInTheRangeOfEachType() {
        val picked = HashMap<String, IntArray>()
        val listener = object : GridPickerDialog.GridSelectionListener {
            // initialColumns is the column count passed in; columns and rows are the chosen
            // values.
            override fun onGridSelected(initialColumns: Int, initialRows: Int, columns: Int, rows: Int, type: String) {
                picked[type] = intArrayOf(initialColumns, columns, rows)
            }
        }
        // The fourth constructor argument is the column count and the third the rows; each type
        // clamps columns to its own range, so dock 20 becomes 8, viewges 9 becomes 5 and folder 1
        // becomes 3.
        for ((type, columns) in listOf("dock" to 20, "viewges" to 9, "folder" to 1)) {
            GridPickerDialog(activity, type, 4, columns, listener)
            latest().findViewById<View>(R.id.grid_picker_ok).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf(20, 8), picked["dock"]!!.take(2))
        assertEquals(listOf(9, 5), picked["viewges"]!!.take(2))
        assertEquals(listOf(1, 3), picked["folder"]!!.take(2))

        // Home: both pickers 3..10; "+" on the column picker widens the preview grid.
        GridPickerDialog(activity, "home", 12, 2, listener)
        // For home, rows 12 and columns 2 were passed: columns rise to 3 and rows fall to 10.
        val dialog = latest()
        val columnPicker = dialog.findViewById<HorizontalNumberPicker>(R.id.nocolumns)
        // Child 2 of the picker is its "+" button, taking columns from 3 to 4.
        columnPicker.getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, dialog.findViewById<GridView>(R.id.grid_picker_gridView).numColumns)
        dialog.findViewById<View>(R.id.grid_picker_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The listener gets the original 2, then 4 columns and 10 rows.
        assertEquals(listOf(2, 4, 10), picked["home"]!!.toList())
    }
}
