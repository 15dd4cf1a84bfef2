/*
 * Drives the launcher's preference screen and contact dialog inside a Robolectric
 * AppCompatActivity. Preference tests attach a fragment built from custom_preferences, work its
 * colour dialogs and seek bars, and read the results back from AppState.prefs. Dialog tests find
 * the newest AlertDialog through ShadowAlertDialog and inspect the chooser intent the activity
 * starts. Every test begins with cleared preferences, so stored values come only from the XML
 * defaults and the actions taken.
 */
package g.app.gl.al.preference

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import g.app.gl.lock.AppState
import g.app.gl.lock.ErrorLogger
import g.app.gl.lock.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    /**
     * Inflates the preference XML used by the app, so the defaults and custom layouts it declares
     * are what the test reads and clicks.
     */
    class Screen : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.custom_preferences, rootKey)
        }
    }

    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // Builds and resumes a fresh activity, points AppState at it and clears all preferences
        // before each test.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AppState.init(activity)
        AppState.prefs.edit().clear().commit()
    }

    /**
     * The most recent AlertDialog shown; each step re-reads it because every preference click
     * opens a new dialog.
     */
    private fun latest(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    /**
     * Setting progress from code fires no touch callbacks, so the stop-tracking callback is
     * invoked by hand; the assertions after each call show that the value is saved at that point.
     */
    private fun dragTo(bar: SeekBar, progress: Int) {
        bar.progress = progress
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
    }

    @Test
    fun preferencesPersistWhatIsPickedAndTheCardColourKeepsAlpha80() {
        val screen = Screen()
        // commitNow attaches the fragment at once, and idling the main looper runs the posted work
        // that binds the preferences.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val prefs = AppState.prefs
        // First load stores the XML defaults.
        assertEquals(Color.WHITE, prefs.getInt("CARDBKGRNDCLR", 0))
        assertEquals(5, prefs.getInt("GESTURESENSITIVITY", 0))

        screen.findPreference<Preference>("CARDBKGRNDCLR")!!.performClick()
        // The alpha bar is moved to 30, yet the saved colour ends up white with alpha 80.
        latest().findViewById<SeekBar>(R.id.clr_picker_alpha).progress = 30
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Color.argb(80, 255, 255, 255), prefs.getInt("CARDBKGRNDCLR", 0))

        screen.findPreference<Preference>("TXTCLR")!!.performClick()
        val swatches = latest().findViewById<GridView>(R.id.clr_swatch_grid)
        // Clicking swatch 5 saves 0xFFF44336 straight away, with no OK button pressed.
        swatches.performItemClick(null, 5, 5L)
        assertEquals(0xFFF44336.toInt(), prefs.getInt("TXTCLR", 0))

        val root = screen.requireView()
        dragTo(root.findViewById(R.id.skbar), 7)
        assertEquals(7, prefs.getInt("GESTURESENSITIVITY", 0))
        // Each bar writes its own key: skbar to GESTURESENSITIVITY, gesture_size_skbar to
        // GESTURESIZE.
        dragTo(root.findViewById(R.id.gesture_size_skbar), 12)
        assertEquals(12, prefs.getInt("GESTURESIZE", 0))
        shadowOf(Looper.getMainLooper()).idle()
        // The summary sits in the row that holds the seek bar, so it is looked up from the bar's
        // parent.
        val row = root.findViewById<SeekBar>(R.id.skbar).parent as View
        // A stored sensitivity of 7 is shown as 70 in the summary.
        assertEquals(activity.getString(R.string.sensitivity_of_ges_on_home, 70),
            row.findViewById<TextView>(android.R.id.summary).text.toString())
    }

    @Test
    fun contactFormRefusesAnEmptyBodyThenSendsTheMailChooser() {
        // true opens the contact form; false, as in the next test, opens the crash-report box.
        ContactDialog(activity, true)
        val dialog = latest()
        val body = dialog.findViewById<EditText>(R.id.mail_body)
        dialog.findViewById<View>(R.id.email).performClick()
        // An empty body only sets an error on the field: the dialog stays open and no activity is
        // started.
        assertEquals(activity.getString(R.string.email_cant_empty), body.error.toString())
        assertTrue(dialog.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)

        body.setText("Hello")
        dialog.findViewById<View>(R.id.email).performClick()
        assertFalse(dialog.isShowing)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The mail goes through a chooser wrapping a SENDTO intent with a bare mailto: address.
        assertEquals("mailto:", mail.dataString)
        assertEquals(activity.getString(R.string.feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The body starts with the typed text and a line break.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Hello\n"))
    }

    @Test
    fun crashReportMailCarriesTheErrorLog() {
        // Logging an exception first gives the crash log something to carry.
        ErrorLogger.log(IllegalStateException("boom"))
        ContactDialog(activity, false)
        latest().findViewById<View>(R.id.message_box_btn).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(activity.getString(R.string.crash_report), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The mail app reads the log through a content URI that the chooser grants it.
        val log = mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(log, chooser.clipData!!.getItemAt(0).uri)
        assertTrue(chooser.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading the URI back through the content resolver shows the logged message is in the
        // attached log.
        assertTrue(activity.contentResolver.openInputStream(log)!!.reader().readText().contains("boom"))
    }
}
