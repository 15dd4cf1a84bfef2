/*
 * Shows a pattern lock screen and, optionally, a fingerprint scanner, and reports the outcome to a
 * PasswordListener. setup must run first, because it stores the stored pattern string and the
 * theme colours that every init variant reads. Each init variant inflates the same layout, sets
 * margins and colours its own way, then calls bindViews to attach the pattern listener and the
 * forgot button and, if asked, start fingerprint scanning. A finished stroke is turned into a
 * string and compared with the stored one: a match calls onUnlock, a mismatch shows the Wrong
 * state and clears the grid after a delay. Fingerprint results arrive through the callback
 * overrides and either unlock or write to the shared message view.
 */
package app.lock.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Vibrator
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import g.app.gl.lock.R
import g.app.gl.lock.ThemeHelper
import g.app.gl.al.pattern.MaterialLockView
import g.app.gl.fingerprint.FingerPrintView

/**
 * Pattern-based lock screen view.
 * Displays a MaterialLockView pattern grid, an optional fingerprint button
 * and an optional icon whose color tints the header.
 */
class PatternPasswordView(context: Context) : LinearLayout(context), FingerPrintView.FingerprintCallback {

    /**
     * Dereferenced with !! on unlock, forgot and fingerprint events, so setup must have run before
     * any of them fire.
     */
    private var listener: PasswordListener? = null
    /**
     * Root of the inflated layout; every findViewById below searches under it, so an init method
     * must set it before bindViews, layoutPattern or setIcon.
     */
    private var passwordView: View? = null
    private var messageView: TextView? = null
    private var patternView: MaterialLockView? = null
    private var fingerprintView: FingerPrintView? = null

    /**
     * Compared with the string that patternToString builds from the drawn cells, so both must use
     * the same encoding.
     */
    private var correctPassword: String? = null
    /**
     * Holds only the latest stroke; it is reset to an empty string after every check, whether it
     * matched or not.
     */
    private var enteredPassword: String? = null

    private var backgroundColor = 0
    private var accentColor = 0
    private var themeStyle = 0
    private var vibrateOnError = false
    private var stealthMode = false
    private var fingerprintEnabled = false

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    /**
     * The float result is truncated, for example 10 dp at density 2.625 gives 26.25 and becomes 26
     * px.
     */
    private fun dpToPx(dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()

    // ── Setup methods ───────────────────────────────────────────────

    /**
     * Basic initialization with theme colors and password storage.
     */
    fun setup(
        listener: PasswordListener,
        correctPassword: String,
        themeStyle: Int,
        vibrateOnError: Boolean,
        stealthMode: Boolean,
        fingerprintEnabled: Boolean
    ) {
        // Only stores values; no view exists yet, so the colours take effect when an init method
        // or setIcon calls setBackgroundColor and applyColors.
        this.listener = listener
        this.correctPassword = correctPassword
        this.vibrateOnError = vibrateOnError
        this.themeStyle = themeStyle

        // Index 0 of the returned array becomes the background colour and index 1 the accent used
        // for the message text, the grid circles and the fingerprint scanner.
        val colors = ThemeHelper.getThemeColors(themeStyle)
        this.backgroundColor = colors[0]
        this.accentColor = colors[1]
        this.stealthMode = stealthMode
        this.fingerprintEnabled = fingerprintEnabled
    }

    // ── Pattern view initialization ─────────────────────────────────

    /**
     * Initialize the pattern view without theme colors and without starting the fingerprint scanner.
     */
    fun initPatternOnly(activity: FragmentActivity?, forgotMargin: Int, patternMargin: Int) {
        // Inflated without a root, so the layout's own root params are dropped and MATCH_PARENT
        // params are given here instead; each call adds another copy, and the fields then point at
        // the newest one.
        passwordView = LayoutInflater.from(context).inflate(R.layout.hopen_pattern, null, false)
        addView(passwordView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        patternView = passwordView!!.findViewById(R.id.pattern)
        layoutPattern(patternView!!, forgotMargin, patternMargin)
        // Passing false means scanning never starts here, even when fingerprintEnabled is set, and
        // no theme colours are applied; activity may therefore be null.
        bindViews(activity, false)
    }

    /**
     * Initialize the pattern view with the locker image, theme colors and fingerprint support.
     */
    fun initWithImage(activity: FragmentActivity, forgotMargin: Int, patternMargin: Int) {
        passwordView = LayoutInflater.from(context).inflate(R.layout.hopen_pattern, null, false)
        addView(passwordView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        patternView = passwordView!!.findViewById(R.id.pattern)
        layoutPattern(patternView!!, forgotMargin, patternMargin)

        // Uses the colour stored by setup, so calling this before setup paints with 0.
        setBackgroundColor(backgroundColor)
        applyHolderBackground()
        (passwordView!!.findViewById<View>(R.id.forgotpin) as TextView).setTextColor(Color.WHITE)

        val imageView = passwordView!!.findViewById<View>(R.id.hopenImageView) as ImageView
        imageView.setImageResource(R.drawable.augl_locker)

        bindViews(activity, true)
        applyColors()
    }

    /**
     * Initialize the pattern view with an icon overlay and fingerprint support.
     * Optionally extracts a color from the icon for the background tint.
     */
    fun initWithIcon(
        activity: FragmentActivity,
        extractColor: Boolean,
        forgotMargin: Int,
        patternMargin: Int,
        iconDrawable: Drawable
    ) {
        passwordView = LayoutInflater.from(context).inflate(R.layout.hopen_pattern, null, false)
        addView(passwordView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        patternView = passwordView!!.findViewById(R.id.pattern)
        layoutPattern(patternView!!, forgotMargin, patternMargin)
        // Runs before setIcon because setIcon clears messageView and calls applyColors, which both
        // need the views that bindViews looks up.
        bindViews(activity, true)
        setIcon(extractColor, iconDrawable)
    }

    /**
     * Initialize the pattern view with custom layout sizing and fingerprint support.
     */
    fun initWithPatternSize(
        activity: FragmentActivity,
        forgotMargin: Int,
        patternMargin: Int
    ) {
        passwordView = LayoutInflater.from(context).inflate(R.layout.hopen_pattern, null, false)
        addView(passwordView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        patternView = passwordView!!.findViewById(R.id.pattern)
        layoutPattern(patternView!!, forgotMargin, patternMargin)

        setBackgroundColor(backgroundColor)
        passwordView!!.findViewById<View>(R.id.hopenImageView).visibility = View.GONE

        bindViews(activity, true)
        applyColors()
    }

    /**
     * Initialize the pattern view with default layout and fingerprint support.
     */
    fun initWithFingerprint(activity: FragmentActivity) {
        passwordView = LayoutInflater.from(context).inflate(R.layout.hopen_pattern, null, false)
        addView(passwordView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        patternView = passwordView!!.findViewById(R.id.pattern)
        // Uses fixed margins, no extra space above the forgot button and 10 dp below the grid, in
        // place of caller-supplied values.
        layoutPattern(patternView!!, 0, dpToPx(10))

        setBackgroundColor(backgroundColor)
        applyHolderBackground()
        (passwordView!!.findViewById<View>(R.id.forgotpin) as TextView).setTextColor(Color.WHITE)
        passwordView!!.findViewById<View>(R.id.hopenImageView).visibility = View.GONE

        bindViews(activity, true)
        applyColors()
    }

    // ── Shared wiring ───────────────────────────────────────────────

    /**
     * Wire up all views: message, pattern listener, forgot pin button, fingerprint.
     * Optionally starts the fingerprint scanner.
     */
    fun bindViews(
        activity: FragmentActivity?,
        fingerprint: Boolean
    ) {
        // Must be set before applyColors or onFingerprintFailed, which dereference it with !!.
        messageView = passwordView!!.findViewById(R.id.msgpass)

        patternView!!.setInStealthMode(stealthMode)
        patternView!!.setTactileFeedbackEnabled(vibrateOnError)
        patternView!!.setOnPatternListener(patternListener)

        passwordView!!.findViewById<View>(R.id.forgotpin).setOnClickListener {
            listener!!.onForgotPassword()
        }

        fingerprintView = passwordView!!.findViewById(R.id.hopen_finger_img)
        // Both the caller's flag and the flag from setup must be true; the view lookup above runs
        // either way, so stopFingerprint still reaches it.
        if (fingerprint && fingerprintEnabled) {
            fingerprintView!!.startScanning(activity, this, accentColor)
        }
    }

    // ── Public methods ──────────────────────────────────────────────

    /**
     * Set the icon overlay and clear the message.
     * Optionally extracts a color from the icon for the header tint.
     */
    fun setIcon(extractColor: Boolean, iconDrawable: Drawable?) {
        // Removes any partly drawn or wrong pattern before the new icon is shown.
        patternView!!.clearPattern()

        // Set the icon image
        passwordView!!.findViewById<ImageView>(R.id.hopenImageView).setImageDrawable(iconDrawable)

        if (messageView != null) {
            messageView!!.text = ""
        }
        if (extractColor) {
            try {
                // A null drawable throws here, and a drawable with no intrinsic size gives a width
                // of -1 that createBitmap rejects; the outer catch absorbs both, so the header
                // keeps its earlier background.
                val icon = iconDrawable!!
                val bitmap = Bitmap.createBitmap(icon.intrinsicWidth, icon.intrinsicHeight, Bitmap.Config.ARGB_8888)
                val canvasTemp = Canvas(bitmap)
                icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
                icon.draw(canvasTemp)
                canvasTemp.save()

                var color: Int = -0x8000
                var pixel: Int = -0x8000
                try {
                    // Samples one pixel a quarter of the way in from the top left, for example
                    // (24, 24) on a 96 by 96 icon; pixels with alpha under 200 fall back to the
                    // default.
                    pixel = bitmap.getPixel(bitmap.width / 4, bitmap.height / 4)
                    if (Color.alpha(pixel) < 200) {
                        pixel = -0x8000
                    }
                } catch (ignored: Exception) {
                    pixel = -0x8000
                }

                // Only use the sampled color when it is neither too dark nor too light
                val brightness = Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)
                // The sum of the RGB channels ranges from 0 to 765, so white (255, 255, 255) = 765
                // and near black (30, 30, 30) = 90 are both rejected, and the default colour is
                // kept.
                if (brightness <= 665 && brightness >= 100) {
                    color = pixel
                }
                val colors = intArrayOf(color, Color.TRANSPARENT)
                val g = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
                if (passwordView != null) {
                    val clrHolder = passwordView!!.findViewById<View>(R.id.hopen_clr_hlder)
                    clrHolder.background = g
                    // A strongly red colour, such as (230, 40, 40), turns the forgot text white;
                    // otherwise it keeps its current colour.
                    if (Color.red(color) > 200 && Color.green(color) < 90 && Color.blue(color) < 90) {
                        (passwordView!!.findViewById<View>(R.id.forgotpin) as TextView).setTextColor(Color.WHITE)
                    }
                }
            } catch (ignored: Exception) {
                // Color extraction failure is non-fatal
            }
        }
        // Runs even when extraction fails or is off, so the accent colours are always reapplied
        // after the icon changes.
        setBackgroundColor(backgroundColor)
        applyColors()
    }

    /**
     * Make the parent view clickable so the password screen doesn't pass through.
     */
    fun makeParentClickable() {
        if (parent == null) return
        // The parent must be a LinearLayout or the cast throws; the empty listener consumes clicks
        // so they do not reach views behind the lock screen.
        val parentLayout = parent as LinearLayout
        parentLayout.setOnClickListener { }
    }

    /**
     * Modify the forgotpin button's top margin and pattern's bottom margin.
     */
    fun layoutPattern(patternView: View, forgotpinTopMargin: Int, patternBottomMargin: Int) {
        // LayoutParams here means LinearLayout.LayoutParams, so the grid's parent in the layout
        // must be a LinearLayout; the params are set again so the change is applied.
        val patternParams = patternView.layoutParams as LayoutParams
        patternParams.bottomMargin = patternBottomMargin
        patternView.layoutParams = patternParams

        // Needs passwordView already inflated, so init methods call this only after inflating.
        val forgotButton = passwordView!!.findViewById<View>(R.id.forgotpin)
        val rellayoutParams = forgotButton.layoutParams as RelativeLayout.LayoutParams
        rellayoutParams.topMargin = forgotpinTopMargin
        forgotButton.layoutParams = rellayoutParams
    }

    /**
     * Stop the fingerprint scanner.
     */
    fun stopFingerprint() {
        if (fingerprintView != null) {
            fingerprintView!!.stopScanning()
        }
    }

    // ── Theme helpers ──────────────────────────────────────────────

    fun applyHolderBackground() {
        // For every theme style other than 2, the colour holder gets a vertical gradient from the
        // default colour at the top to transparent at the bottom.
        if (themeStyle != 2) {
            val colors = intArrayOf(-0x8000, Color.TRANSPARENT)
            val g = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
            val clrHolder = passwordView!!.findViewById<View>(R.id.hopen_clr_hlder)
            clrHolder.background = g
        }
    }

    fun applyColors() {
        // Throws if bindViews has not run, since both views are dereferenced with !!.
        messageView!!.setTextColor(accentColor)
        patternView!!.setCircleColor(accentColor)
    }

    fun checkPassword() {
        // Structural string equality; the entered value is cleared before onUnlock so a later
        // check cannot reuse it.
        if (enteredPassword == correctPassword) {
            enteredPassword = ""
            listener!!.onUnlock()
        } else {
            // The Wrong state stays until clearPatternRunnable runs or clearPattern is called
            // below.
            patternView!!.setDisplayMode(MaterialLockView.DisplayMode.Wrong)
            try {
                if (vibrateOnError) {
                    val mVibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    // Vibrates for 200 ms, and only when the same flag that enables tactile
                    // feedback on the grid is set.
                    mVibrator.vibrate(200)
                }
                // The 200 ms delay lets the Wrong display mode show before the grid clears.
                // postDelayed returns false when the message cannot be queued, so the grid is
                // cleared at once instead. It is posted on patternView so that a new stroke can
                // cancel it (onPatternStart).
                if (!patternView!!.postDelayed(patternView!!.clearPatternRunnable, 200)) {
                    patternView!!.clearPattern()
                }
            } catch (e: Exception) {
                // Any failure in vibrating or posting still clears the grid at once, so a wrong
                // pattern never stays drawn.
                patternView!!.clearPattern()
            }
            enteredPassword = ""
        }
    }

    /**
     * Allows scanning to start again, for example after stopFingerprint; it does nothing before
     * bindViews has looked up the fingerprint view.
     */
    fun startFingerprintIfEnabled(activity: FragmentActivity) {
        if (fingerprintView != null && fingerprintEnabled) {
            fingerprintView!!.startScanning(activity, this, accentColor)
        }
    }

    // ── Fingerprint callback ────────────────────────────────────────

    override fun onFingerprintSuccess() {
        // Unlocks directly, without touching enteredPassword or the pattern grid.
        listener!!.onUnlock()
    }

    override fun onFingerprintFailed(errorType: Int, message: String?) {
        messageView!!.visibility = View.VISIBLE
        var text = message
        // A permission error replaces the scanner's message with a fixed string resource; every
        // other error shows the message it was given, which may be null.
        if (errorType == FingerPrintView.FingerprintCallback.permissionErrorCode) {
            text = context.getString(R.string.no_finger_permission)
        }
        messageView!!.text = text
    }

    override fun showFingerprintError() {
        // SRC_ATOP tints only the icon's drawn pixels red and keeps its transparent areas.
        fingerprintView!!.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP)
    }

    override fun shakeFingerprintIcon() {
        fingerprintView!!.startAnimation(
            AnimationUtils.loadAnimation(context, R.anim.errorpassword)
        )
    }

    // ── Internal pattern listener ───────────────────────────────────

    /**
     * Pattern listener that handles pattern completion
     * and validates against the correct password.
     */
    internal var patternListener: MaterialLockView.PatternListener = object : MaterialLockView.PatternListener {
        // Fires once a stroke is finished; checking happens at once, on the thread that delivers
        // the callback.
        override fun onPatternDetected(patternList: List<MaterialLockView.Cell>) {
            enteredPassword = patternView!!.patternToString(patternList)
            checkPassword()
        }

        override fun onPatternStart() {
            try {
                // Removes the clear that checkPassword queued after a wrong pattern, so the new
                // stroke is not wiped while it is being drawn.
                patternView!!.removeCallbacks(patternView!!.clearPatternRunnable)
            } catch (e: Exception) {
                // Ignore
            }
        }

        // Clearing and single cell additions need no handling; only a finished stroke is checked.
        override fun onPatternCleared() {}
        override fun onPatternCellAdded(cells: List<MaterialLockView.Cell>) {}
    }

}
