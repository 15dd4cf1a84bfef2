/*
 * Runs a two-round setup dialog for a new lock secret: either a four-character PIN typed on a
 * keypad or a drawn pattern of at least four cells. show stores the caller's settings and builds
 * one of the two dialogs. Keypad clicks or pattern detection fill entered, and onEntryComplete
 * advances step before checkEntry judges the entry. The first accepted entry is kept in
 * firstEntry, and each later entry must match it; a match goes to PasswordListener.onPasswordSet.
 * A mismatch vibrates, marks the entry wrong and clears it after a short delay so the user can try
 * again.
 */
package g.app.gl.lock

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import g.app.gl.al.pattern.MaterialLockView

class LockSetupDialog : View.OnClickListener {

    private var dialog: AlertDialog? = null
    private lateinit var passwordView: TextView
    private lateinit var messageView: TextView
    private var patternView: MaterialLockView? = null
    private lateinit var listener: PasswordListener
    private lateinit var context: Context
    private var dialogView: View? = null
    /**
     * Holds the first accepted entry and stays empty until step reaches 1.
     */
    private var firstEntry = ""
    private var entered = ""
    /**
     * Counts accepted entries: 0 before any, 1 after the first, and 2 or more for confirmation
     * attempts. It is never reset, so every retry after a mismatch is still compared against
     * firstEntry.
     */
    private var step = 0
    /**
     * The caller's accent color. It tints the pattern circles and the keypad icons, is restored on
     * the PIN text after a reset, and chooses the dialog theme.
     */
    private var color = 0
    private var margin = 0
    /**
     * Selects which view exists. passwordView is initialised only in PIN mode and patternView only
     * in pattern mode, so code that touches either one checks this flag first.
     */
    private var patternMode = false

    interface PasswordListener {
        fun onPasswordSet(password: String)
    }

    private val patternListener = object : MaterialLockView.PatternListener {
        override fun onPatternStart() {
            super.onPatternStart()
        }

        override fun onPatternCleared() {
            super.onPatternCleared()
        }

        override fun onPatternDetected(pattern: List<MaterialLockView.Cell>) {
            // The pattern's string (one digit per cell) is what gets stored and compared, not the cell list.
            entered = patternView!!.patternToString(pattern)
            onEntryComplete()
            super.onPatternDetected(pattern)
        }
    }

    /**
     * Runs once an entry is finished: from the pattern listener on detection, or from onClick when
     * the typed text reaches four characters. A short pattern is rejected without advancing step.
     * For example, a three-cell pattern at step 0 shows the four-cell hint and is cleared, while
     * at step 1 or higher it shows the confirm-again message.
     */
    private fun onEntryComplete() {
        // a pattern needs at least four cells
        if (patternMode && entered.length < 4) {
            if (step >= 1) {
                messageView.setText(R.string.confirm_pattern_crctly)
            } else {
                messageView.setText(R.string.pattern_have_4_dig)
            }
            patternView!!.clearPattern()
        } else {
            step++
            checkEntry()
        }
    }

    // step 1 keeps the first entry, later steps must repeat it
    private fun checkEntry() {
        when (step) {
            1 -> {
                if (!patternMode) {
                    messageView.setText(R.string.confirm_pin)
                    passwordView.setText("")
                } else {
                    messageView.setText(R.string.confirm_pattern)
                }
                firstEntry = entered
            }
            else -> {
                // Steps 2 and higher compare against firstEntry. Any lower value returns here
                // without clearing entered.
                if (step < 2) return
                if (entered == firstEntry) {
                    // A match reports the secret and returns early, which skips the reset of
                    // entered. The dialog stays open, so the caller closes it through dismiss.
                    listener.onPasswordSet(entered)
                    return
                } else {
                    if (!patternMode) {
                        messageView.setText(R.string.confirm_pin_crctly)
                        // Red marks the wrong PIN until the reset restores the caller's color.
                        passwordView.setTextColor(Color.RED)
                    } else {
                        messageView.setText(R.string.confirm_pattern_crctly)
                        patternView!!.setDisplayMode(MaterialLockView.DisplayMode.Wrong)
                    }
                    // If the vibrate and delayed reset throws, the entry is reset at once instead,
                    // with no 200 ms pause.
                    try {
                        vibrateAndReset()
                    } catch (e: Exception) {
                        if (!patternMode) {
                            passwordView.setText("")
                            passwordView.setTextColor(color)
                        } else {
                            patternView!!.clearPattern()
                        }
                    }
                }
            }
        }
        // Empties the buffer after the first entry and after a mismatch, so the next round starts
        // clean.
        entered = ""
    }

    /**
     * Vibrates for 200 ms, then posts a reset to a Handler on the calling thread's looper to run
     * 200 ms later. This keeps the red text or the Wrong pattern display visible for a moment
     * before the view is cleared.
     */
    private fun vibrateAndReset() {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200)
        val handler = Handler()
        handler.postDelayed({
            if (!patternMode) {
                passwordView.setText("")
                passwordView.setTextColor(color)
            } else {
                patternView!!.clearPattern()
            }
        }, 200)
    }

    private fun showPatternDialog() {
        // Reuses the pattern layout with its image and forgot-PIN views hidden and the message
        // view shown. margin becomes the pattern view's bottom margin.
        dialogView = LayoutInflater.from(context).inflate(R.layout.hopen_pattern, null, false)
        patternView = dialogView!!.findViewById(R.id.pattern)
        val lkview = patternView!!.layoutParams as LinearLayout.LayoutParams
        lkview.bottomMargin = margin
        patternView!!.layoutParams = lkview
        dialogView!!.findViewById<View>(R.id.hopenImageView).visibility = View.GONE
        messageView = dialogView!!.findViewById(R.id.msgpass)
        messageView.visibility = View.VISIBLE
        dialogView!!.findViewById<View>(R.id.forgotpin).visibility = View.GONE
        messageView.setText(R.string.draw_new_pattern)
        patternView!!.setInStealthMode(false)
        patternView!!.setTactileFeedbackEnabled(true)
        patternView!!.setCircleColor(color)
        patternView!!.setOnPatternListener(patternListener)
        // White gets the device-default dark dialog theme. Any other color gets the light one.
        dialog = AlertDialog.Builder(context, if (color == Color.WHITE) AlertDialog.THEME_DEVICE_DEFAULT_DARK else AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create()
        dialog!!.setView(dialogView)
        dialog!!.show()
    }

    private fun showPinDialog() {
        // Inflates the keypad layout. margin is applied both as the container's top margin and as
        // the pattern view's bottom margin.
        dialogView = LayoutInflater.from(context).inflate(R.layout.hopen, null, false)
        passwordView = dialogView!!.findViewById(R.id.textPassword)
        dialogView!!.findViewById<View>(R.id.hopenImageView).visibility = View.GONE
        messageView = dialogView!!.findViewById(R.id.msgpass)
        messageView.visibility = View.VISIBLE
        val lkview = dialogView!!.findViewById<View>(R.id.hopen_container)
        val params = lkview.layoutParams as RelativeLayout.LayoutParams
        params.topMargin = margin
        lkview.layoutParams = params
        dialogView!!.findViewById<View>(R.id.forgotpin).visibility = View.GONE
        val lkview1 = dialogView!!.findViewById<View>(R.id.pattern)
        val params1 = lkview1.layoutParams as LinearLayout.LayoutParams
        params1.bottomMargin = margin
        lkview1.layoutParams = params1
        messageView.setText(R.string.enter_new_pin)
        // All twelve keys go to onClick, which takes digits from the Button text and the clear and
        // back actions from the view tag.
        dialogView!!.findViewById<View>(R.id.button0).setOnClickListener(this)
        dialogView!!.findViewById<View>(R.id.button1).setOnClickListener(this)
        dialogView!!.findViewById<View>(R.id.button2).setOnClickListener(this)
        dialogView!!.findViewById<View>(R.id.button3).setOnClickListener(this)
        dialogView!!.findViewById<View>(R.id.button4).setOnClickListener(this)
        dialogView!!.findViewById<View>(R.id.button5).setOnClickListener(this)
        dialogView!!.findViewById<View>(R.id.button6).setOnClickListener(this)
        dialogView!!.findViewById<View>(R.id.button7).setOnClickListener(this)
        dialogView!!.findViewById<View>(R.id.button8).setOnClickListener(this)
        dialogView!!.findViewById<View>(R.id.button9).setOnClickListener(this)
        dialogView!!.findViewById<View>(R.id.buttonC).setOnClickListener(this)
        dialogView!!.findViewById<View>(R.id.buttonB).setOnClickListener(this)
        dialogView!!.findViewById<ImageButton>(R.id.buttonB).setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        dialogView!!.findViewById<ImageButton>(R.id.buttonC).setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        dialog = AlertDialog.Builder(context, if (color == Color.WHITE) AlertDialog.THEME_DEVICE_DEFAULT_DARK else AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create()
        dialog!!.setView(dialogView)
        dialog!!.show()
    }

    fun dismiss() {
        // cancel closes the dialog. Before show has run, dialog is null and nothing happens.
        if (dialog != null) dialog!!.cancel()
    }

    /**
     * Must be called before any entry, because it sets the lateinit listener and context that the
     * later callbacks read. backgroundColor is accepted but not read here.
     */
    fun show(context: Context, listener: PasswordListener, patternMode: Boolean, color: Int, backgroundColor: Int, margin: Int) {
        this.listener = listener
        this.context = context
        this.color = color
        this.margin = margin
        this.patternMode = patternMode
        if (patternMode) showPatternDialog()
        else showPinDialog()
    }

    override fun onClick(view: View) {
        // entered is first resynced to the field's text, so back trims the current value. For
        // example, with "12" in the field, back leaves "1". At four characters onEntryComplete
        // runs.
        entered = passwordView.text.toString()
        val data = if (view is Button) view.text.toString() else view.tag.toString()
        when (data) {
            "clear" -> {
                passwordView.text = ""
                entered = ""
            }
            "back" -> if (passwordView.text.toString() != "") {
                passwordView.text = entered.substring(0, entered.length - 1)
            }
            else -> passwordView.append(data)
        }
        entered = passwordView.text.toString()
        if (entered.length == 4) onEntryComplete()
    }

}
