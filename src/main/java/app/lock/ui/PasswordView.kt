/*
 * Shows a four-digit keypad, with optional fingerprint scanning, and reports an unlock or a forgot
 * tap to its PasswordListener. setup() must run before inflateWithImage(), because inflating reads
 * the colours, stealth flag and fingerprint flag that setup stores. Each key press edits the text
 * field, and the fourth digit triggers the comparison. The listener is called on a matching PIN or
 * on a successful scan.
 */
package app.lock.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Vibrator
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import g.app.gl.fingerprint.FingerPrintView
import g.app.gl.lock.R
import g.app.gl.lock.ThemeHelper

/**
 * PIN lock screen view, the counterpart of PatternPasswordView: four digits typed on the keypad
 * of R.layout.hopen are compared with the stored PIN.
 */
class PasswordView(context: Context) : LinearLayout(context), FingerPrintView.FingerprintCallback, View.OnClickListener {

    private var listener: PasswordListener? = null
    private var passwordView: View? = null
    private var passwordText: TextView? = null
    private var messageView: TextView? = null
    private var fingerprintView: FingerPrintView? = null
    private var correctPassword: String? = null
    private var backgroundColor = 0
    private var accentColor = 0
    private var vibrateOnError = false
    private var stealthMode = false
    private var fingerprintEnabled = false

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    /**
     * colors[0] becomes the background, and colors[1] is the accent used for the text, the keys
     * and the fingerprint scan.
     */
    fun setup(listener: PasswordListener, correctPassword: String, themeStyle: Int, vibrateOnError: Boolean, stealthMode: Boolean, fingerprintEnabled: Boolean) {
        this.listener = listener
        this.correctPassword = correctPassword
        val colors = ThemeHelper.getThemeColors(themeStyle)
        this.backgroundColor = colors[0]
        this.accentColor = colors[1]
        this.vibrateOnError = vibrateOnError
        this.stealthMode = stealthMode
        this.fingerprintEnabled = fingerprintEnabled
    }

    /** Inflates the keypad with the locker image; fingerprint scanning needs the activity. */
    fun inflateWithImage(activity: FragmentActivity?, forgotMargin: Int, patternMargin: Int) {
        passwordView = LayoutInflater.from(context).inflate(R.layout.hopen, null, false)
        addView(passwordView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setBackgroundColor(backgroundColor)
        val forgot = passwordView!!.findViewById<TextView>(R.id.forgotpin)
        val forgotParams = forgot.layoutParams as RelativeLayout.LayoutParams
        forgotParams.topMargin = forgotMargin
        forgot.layoutParams = forgotParams
        forgot.setTextColor(accentColor)
        // Throws unless setup() has supplied a listener.
        forgot.setOnClickListener { listener!!.onForgotPassword() }
        val keypad = passwordView!!.findViewById<View>(R.id.pattern)
        val keypadParams = keypad.layoutParams as LayoutParams
        keypadParams.bottomMargin = patternMargin
        keypad.layoutParams = keypadParams
        passwordView!!.findViewById<ImageView>(R.id.hopenImageView).setImageResource(R.drawable.augl_locker)
        passwordText = passwordView!!.findViewById(R.id.textPassword)
        passwordText!!.setTextColor(accentColor)
        // Stealth mode masks the typed digits, as a password field does.
        if (stealthMode) passwordText!!.transformationMethod = PasswordTransformationMethod.getInstance()
        messageView = passwordView!!.findViewById(R.id.msgpass)
        messageView!!.setTextColor(accentColor)
        val keys = intArrayOf(R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9)
        for (id in keys) {
            val key = passwordView!!.findViewById<Button>(id)
            key.setTextColor(accentColor)
            key.setOnClickListener(this)
        }
        // The clear and back keys are image buttons, so they get the accent as a colour filter
        // instead of a text colour.
        for (id in intArrayOf(R.id.buttonC, R.id.buttonB)) {
            val key = passwordView!!.findViewById<ImageButton>(id)
            key.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
            key.setOnClickListener(this)
        }
        fingerprintView = passwordView!!.findViewById(R.id.hopen_finger_img)
        // Scanning starts only when an activity is given and fingerprint unlock is enabled.
        // Otherwise the fingerprint view stays idle.
        if (activity != null && fingerprintEnabled) {
            fingerprintView!!.startScanning(activity, this, accentColor)
        }
    }

    /** Makes the parent swallow clicks so they do not reach the views behind the lock screen. */
    fun setParentClickListener() {
        if (parent == null) return
        (parent as View).setOnClickListener { }
    }

    fun stopFingerprint() {
        // Does nothing before inflateWithImage has run.
        if (fingerprintView != null) {
            fingerprintView!!.stopScanning()
        }
    }

    override fun onClick(view: View) {
        val entered = passwordText!!.text.toString()
        // Digit keys are recognised by their text, and the image keys by their tag.
        when (if (view is Button) view.text.toString() else view.tag.toString()) {
            "clear" -> passwordText!!.text = ""
            "back" -> if (entered != "") passwordText!!.text = entered.substring(0, entered.length - 1)
            else -> if (entered.length < 4) passwordText!!.append((view as Button).text)
        }
        // For example, with 123 typed, pressing 4 makes the length 4 and the PIN is checked at
        // once.
        if (passwordText!!.text.length == 4) checkPassword()
    }

    private fun checkPassword() {
        if (passwordText!!.text.toString() == correctPassword) {
            // Cleared on success, so the next unlock starts from an empty field.
            passwordText!!.text = ""
            listener!!.onUnlock()
            return
        }
        passwordText!!.setTextColor(Color.RED)
        try {
            // Vibrates for 200 ms only when the vibrate-on-error option was set.
            if (vibrateOnError) {
                (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(200)
            }
        } catch (e: Exception) {
        }
        // The wrong PIN stays red for 200 ms, then the field is cleared for the next try.
        postDelayed({
            passwordText!!.text = ""
            passwordText!!.setTextColor(accentColor)
        }, 200)
    }

    override fun onFingerprintSuccess() {
        listener!!.onUnlock()
    }

    override fun onFingerprintFailed(errorType: Int, message: String?) {
        messageView!!.visibility = View.VISIBLE
        // A failure makes the message visible, showing either the permission string or the
        // scanner's own message.
        messageView!!.text = if (errorType == FingerPrintView.FingerprintCallback.permissionErrorCode) context.getString(R.string.no_finger_permission) else message
    }

    override fun showFingerprintError() {
        // Turns the fingerprint icon red through a colour filter.
        fingerprintView!!.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP)
    }

    override fun shakeFingerprintIcon() {
        fingerprintView!!.startAnimation(AnimationUtils.loadAnimation(context, R.anim.errorpassword))
    }
}
