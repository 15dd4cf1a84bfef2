/*
 * Runs as a foreground service. Every 500 ms on the main thread it reads the usage events since
 * the last poll to track the front app, and covers that app with a full-screen overlay window when
 * it is in the locked list. onStartCommand runs readSettings to load the password, pattern options
 * and locked list before polling starts. The lock state moves through lockedPackage (lock pending
 * or shown) and unlockedPackage (just unlocked). The lock view reports through the
 * PasswordListener callbacks, which remove the overlay.
 */
package g.app.gl.locker

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import app.gl.db.AppDatabaseHolder
import app.lock.ui.PasswordListener
import app.lock.ui.PasswordView
import app.lock.ui.PatternPasswordView
import g.app.gl.lock.AppState
import g.app.gl.lock.HomeActivity
import g.app.gl.lock.PasswordActivity
import g.app.gl.lock.R
import g.app.gl.lock.ThemeHelper

/**
 * The app-lock service. It runs in the foreground, watches which app is in front and covers a
 * locked app with the lock view until the right pattern, PIN or fingerprint is given.
 */
class Passwordservice : Service(), PasswordListener {

    companion object {
        /**
         * Set in onCreate; reading it before the service is created throws, as for any unset
         * lateinit.
         */
        lateinit var instance: Passwordservice
            private set
    }

    /**
     * Polling, the overlay window and the lock state are all handled on the main looper, so the
     * fields need no locking.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var password = ""
    private var isPattern = false
    private var hidePattern = false
    private var vibrate = false
    private var fingerprint = false
    private val lockedApps = HashSet<String>()
    private var lastQuery = 0L
    /**
     * Kept between polls, since an app that stays in front produces no new events.
     */
    private var foreground: String? = null
    /** The locked app being covered, from the moment its lock is asked for until it is removed. */
    private var lockedPackage: String? = null
    /** The app unlocked last; it stays open until another app comes to the front. */
    private var unlockedPackage: String? = null
    private var lockView: View? = null

    /**
     * Reposts itself every 500 ms until removeCallbacks, in onStartCommand or onDestroy, stops it.
     */
    private val poll = object : Runnable {
        override fun run() {
            checkForeground()
            handler.postDelayed(this, 500)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        // A notification channel is required from Android O on. IMPORTANCE_MIN keeps the ongoing
        // notification as quiet as possible.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("locker", getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
            Notification.Builder(this, "locker")
        } else Notification.Builder(this)
        startForeground(1, builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getString(R.string.lock_service_running)).build())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        readSettings()
        // With no lock password there is nothing to lock, so the service does not keep running.
        if (password.isEmpty()) {
            stopSelf()
            return START_NOT_STICKY
        }
        // Looks back 10 s, so an app already in front when the service starts is still seen.
        lastQuery = System.currentTimeMillis() - 10000
        // Removing first keeps repeated starts from running two poll loops at once.
        handler.removeCallbacks(poll)
        handler.post(poll)
        return START_STICKY
    }

    private fun readSettings() {
        AppDatabaseHolder.openPasswordDb(this)
        val db = AppDatabaseHolder.passwordDb()
        // Reset first, so a missing password row leaves it empty and the service stops.
        password = ""
        var cursor = db.rawQuery("SELECT * FROM password", null)
        if (cursor.moveToNext()) {
            // A first column of 1 means pattern; the second column is the stored password handed
            // to the lock view.
            isPattern = cursor.getInt(0) == 1
            password = cursor.getString(1)
        }
        cursor.close()
        cursor = db.rawQuery("SELECT hidep, vibra FROM passwordpattern", null)
        if (cursor.moveToNext()) {
            hidePattern = cursor.getInt(0) == 1
            vibrate = cursor.getInt(1) == 1
        }
        cursor.close()
        cursor = db.rawQuery("SELECT value FROM augutils WHERE name=?", arrayOf("finger"))
        // moveToNext short-circuits, so no row means no fingerprint.
        fingerprint = cursor.moveToNext() && cursor.getString(0) == "true"
        cursor.close()
        // The main database must be initialized before getDatabase is read below.
        AppDatabaseHolder.initialize(this)
        // Cleared first, so apps removed from lockedapps stop being locked.
        lockedApps.clear()
        cursor = AppDatabaseHolder.getDatabase().rawQuery("SELECT name FROM lockedapps", null)
        while (cursor.moveToNext()) {
            lockedApps.add(cursor.getString(0))
        }
        cursor.close()
    }

    private fun checkForeground() {
        val now = System.currentTimeMillis()
        val events = (getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager).queryEvents(lastQuery, now)
        // The next query starts where this one ended, so no event is read twice.
        lastQuery = now
        val event = UsageEvents.Event()
        while (events.getNextEvent(event)) {
            if (event.eventType != UsageEvents.Event.MOVE_TO_FOREGROUND) continue
            // The last foreground event in the window wins.
            foreground = event.packageName
            // Every other app that comes to the front ends the unlock; this app's own screens (the
            // fingerprint helper, the settings) leave the lock state alone.
            if (event.packageName != packageName && event.packageName != unlockedPackage) unlockedPackage = null
        }
        val pkg = foreground ?: return
        if (pkg == packageName) return
        // lockedPackage == null keeps a second overlay from being raised while one is pending. For
        // example: X is unlocked, so unlockedPackage is X; the user moves to Y, which clears it;
        // returning to X locks again.
        if (pkg in lockedApps && pkg != unlockedPackage && lockedPackage == null) {
            lockedPackage = pkg
            // With fingerprint on, no view is shown here; the overlay waits until attach supplies
            // an activity.
            if (fingerprint) {
                startActivity(Intent(this, ForFinger::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else {
                showLockView(null)
            }
        }
    }

    /** Hands the service an activity to scan fingerprints with, and shows the lock view. */
    fun attach(activity: FragmentActivity, fingerprint: Boolean) {
        // Acts only while a lock is pending and no view is up, so repeated calls add no second
        // window. With fingerprint false, the view is shown without one.
        if (lockedPackage != null && lockView == null) showLockView(if (fingerprint) activity else null)
    }

    private fun showLockView(activity: FragmentActivity?) {
        val theme = AppState.prefs.getInt("THEME", 0)
        val margin = HomeActivity.dpToPx(10)
        if (isPattern) {
            val view = PatternPasswordView(this)
            // The last argument is true only when an activity was given.
            view.setup(this, password, theme, vibrate, hidePattern, activity != null)
            if (activity != null) {
                view.initWithImage(activity, 0, margin)
            } else {
                // Without an activity, only the pattern is shown, on the theme's first color as
                // background.
                view.initPatternOnly(null, 0, margin)
                view.setBackgroundColor(ThemeHelper.getThemeColors(theme)[0])
                view.applyColors()
            }
            lockView = view
        } else {
            val view = PasswordView(this)
            view.setup(this, password, theme, vibrate, false, activity != null)
            view.inflateWithImage(activity, 0, margin)
            lockView = view
        }
        // TYPE_APPLICATION_OVERLAY is required from O on; older versions use TYPE_PHONE.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
        // Flags of 0 leave the full-screen window focusable and touchable, so input goes to the
        // lock view and not the app beneath.
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type, 0, PixelFormat.TRANSLUCENT)
        (getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(lockView, params)
    }

    private fun removeLockView() {
        val view = lockView
        // Fingerprint scanning is stopped before the window is removed.
        if (view is PatternPasswordView) view.stopFingerprint()
        if (view is PasswordView) view.stopFingerprint()
        // With no view, only the state is reset, so onDestroy and repeated calls need no overlay.
        if (view != null) (getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(view)
        lockView = null
        lockedPackage = null
    }

    override fun onUnlock() {
        // Must run before removeLockView, which clears lockedPackage.
        unlockedPackage = lockedPackage
        removeLockView()
    }

    override fun onForgotPassword() {
        removeLockView()
        // PasswordActivity comes to the front next, so the locked app is not covered again meanwhile.
        foreground = packageName
        startActivity(Intent(this, PasswordActivity::class.java).putExtra("forgotted", "fromService").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun onDestroy() {
        // The poll is stopped before the overlay goes, so no new lock is raised during teardown.
        handler.removeCallbacks(poll)
        removeLockView()
        super.onDestroy()
    }
}
