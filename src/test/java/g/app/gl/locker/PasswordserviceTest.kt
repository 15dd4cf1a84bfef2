/*
 * Runs Passwordservice under Robolectric against real password and locked-app databases, and
 * checks which lock overlays it adds to the window manager. Setup stores a password, turns the
 * finger option off and marks one package as locked. bringToFront fakes a usage-stats foreground
 * event and lets the service's polling run on the main looper. overlays reads the views held by
 * the shadow window manager, so each test observes covering and uncovering directly, along with
 * any activity the service starts.
 */
package g.app.gl.locker

import android.Manifest
import android.app.usage.UsageEvents
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import app.gl.db.AppDatabaseHolder
import app.lock.ui.PatternPasswordView
import g.app.gl.al.pattern.MaterialLockView
import g.app.gl.lock.AppState
import g.app.gl.lock.PasswordActivity
import g.app.gl.lock.R
import g.app.gl.lock.drawPattern
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PasswordserviceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppState.init(app)
        // The password database is opened and seeded before the app database is initialised; the
        // service is expected to read both when it starts.
        AppDatabaseHolder.openPasswordDb(app)
        // This stored password is what the pattern drawn in the first test is expected to match.
        AppDatabaseHolder.passwordDb().execSQL("INSERT INTO password VALUES(?,?)", arrayOf<Any>(1, "1236"))
        AppDatabaseHolder.passwordDb().execSQL("UPDATE augutils SET value=? WHERE name=?", arrayOf<Any>("false", "finger"))
        AppDatabaseHolder.initialize(app)
        AppDatabaseHolder.getDatabase().execSQL("INSERT INTO lockedapps VALUES(?)", arrayOf<Any>("com.locked"))
    }

    /**
     * After create, startCommand passes no flags and start id 1.
     */
    private fun startService() = Robolectric.buildService(Passwordservice::class.java).create().startCommand(0, 1).get()

    private fun bringToFront(pkg: String) {
        shadowOf(app.getSystemService(Context.USAGE_STATS_SERVICE) as android.app.usage.UsageStatsManager)
            .addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND)
        // The service reads the events up to the current millisecond, exclusive, so time must pass.
        Thread.sleep(2)
        // One second of main-looper time is expected to cover a poll of the usage events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Only the two lock view types count, so unrelated windows do not affect the assertions.
     */
    private fun overlays(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views
            .filter { it is PatternPasswordView || it is app.lock.ui.PasswordView }

    @Test
    fun lockedAppIsCoveredUntilTheRightPattern() {
        startService()
        bringToFront("com.other")
        // A package absent from lockedapps gets no overlay.
        assertTrue(overlays().isEmpty())

        bringToFront("com.locked")
        val lock = overlays().single().findViewById<MaterialLockView>(R.id.pattern)
        // Drawing the right pattern removes the overlay at once.
        drawPattern(lock, 0, 1, 2, 5)
        assertTrue(overlays().isEmpty())
        // For two more seconds the unlocked app stays in front, and nothing is re-added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(overlays().isEmpty())

        // Another app and the unlocked one again, both within one poll: it is covered again.
        val usage = shadowOf(app.getSystemService(Context.USAGE_STATS_SERVICE) as android.app.usage.UsageStatsManager)
        usage.addEvent("com.other", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND)
        SystemClock.sleep(1)
        bringToFront("com.locked")
        // Exactly one overlay appears, so leaving the app and returning locks it again.
        assertEquals(1, overlays().size)
    }

    @Test
    fun forgotOpensPasswordActivityFromTheService() {
        startService()
        bringToFront("com.locked")
        // The forgot link closes the overlay and starts PasswordActivity, marked as coming from
        // the service.
        overlays().single().findViewById<View>(R.id.forgotpin).performClick()
        assertTrue(overlays().isEmpty())
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PasswordActivity::class.java.name, intent.component!!.className)
        assertEquals("fromService", intent.getStringExtra("forgotted"))
    }

    @Test
    fun withoutPasswordTheServiceStopsAndNothingIsCovered() {
        AppDatabaseHolder.passwordDb().execSQL("DELETE FROM password")
        // With the password table empty, the service stops itself at start, and later foreground
        // events add no overlay.
        assertTrue(shadowOf(startService()).isStoppedBySelf)
        bringToFront("com.locked")
        assertTrue(overlays().isEmpty())
    }

    @Test
    fun fingerprintUnlocksThroughForFinger() {
        // Fingerprint unlock needs the finger option on, the permission, detected hardware and one
        // enrolled fingerprint, all set here.
        AppDatabaseHolder.passwordDb().execSQL("UPDATE augutils SET value=? WHERE name=?", arrayOf<Any>("true", "finger"))
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT)
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        startService()
        bringToFront("com.locked")
        // The service is expected to start ForFinger rather than draw an overlay straight away.
        assertEquals(ForFinger::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(overlays().isEmpty())

        Robolectric.buildActivity(ForFinger::class.java).setup()
        // Once ForFinger runs, exactly one overlay appears, and a successful authentication
        // removes it.
        assertEquals(1, overlays().size)
        fingerprints.authenticationSucceeds()
        assertTrue(overlays().isEmpty())
    }
}
