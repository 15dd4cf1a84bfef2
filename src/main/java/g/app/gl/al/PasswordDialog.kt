/*
 * Builds a two-button confirm dialog from the yes_no_alert_dialog layout and reports which button
 * was pressed to a ChoiceListener, tagged with the caller's which string. Each constructor
 * inflates the layout, styles it, wires both buttons and then creates the AlertDialog. Only then
 * can show, dismiss and setCancelable be called. The first constructor picks button labels from
 * which and uses fixed colours, while the other two read colours from SharedPreferences and keep
 * the layout's own button labels. Pressing either button cancels the dialog before the listener
 * runs.
 */
package g.app.gl.al

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import g.app.gl.lock.R

class PasswordDialog {
    private lateinit var listener: ChoiceListener
    /**
     * Every constructor assigns this as its last step. The click handlers and the public methods
     * use it with !!, which holds because a button can only be clicked once its view sits inside
     * the created dialog.
     */
    private var dialog: AlertDialog? = null

    interface ChoiceListener {
        /**
         * confirmed is true for the ok button and false for the cancel button. which comes back
         * unchanged, so one listener can tell several dialogs apart.
         */
        fun onChoice(dialog: PasswordDialog, confirmed: Boolean, which: String)
    }

    /**
     * msg comes before title here, while the other constructor that takes text has title before
     * msg.
     */
    constructor(
        context: Context,
        listen: ChoiceListener,
        msg: String,
        title: String,
        which: String,
    ) {
        listener = listen
        val view =
            LayoutInflater.from(context).inflate(R.layout.yes_no_alert_dialog, null, false)

        view.setBackgroundColor(Color.WHITE)
        view.findViewById<TextView>(R.id.yes_no_alert_msg).text = msg
        view.findViewById<TextView>(R.id.yes_no_alert_title).text = title

        // Informational dialogs only get a single acknowledge button
        when (which) {
            "unread", "clear_data", "widget_picker", "wallpaper_not_exit", "wallpaper_exit" -> {
                // For these keys the dialog only acknowledges: which "unread" shows got_it on ok
                // and hides cancel, so the buttons can only report confirmed = true.
                view.findViewById<Button>(R.id.yes_no_alert_ok).setText(R.string.got_it)
                view.findViewById<View>(R.id.yes_no_alert_cancel).visibility = View.GONE
            }

            "make_password", "set_passwords" ->
                view.findViewById<Button>(R.id.yes_no_alert_ok).setText(R.string.set_password)
            "free_trial" ->
                view.findViewById<Button>(R.id.yes_no_alert_ok).setText(R.string.goto_gesture_list)

            "accessibility" ->
                view.findViewById<Button>(R.id.yes_no_alert_ok).setText(R.string.enable)

            "admin_approve" ->
                view.findViewById<Button>(R.id.yes_no_alert_ok).setText(R.string.activate)
            else ->
                view.findViewById<Button>(R.id.yes_no_alert_ok).setText(R.string.give_permission)
        }
        // This runs before the second when, so the exit label below can replace it. For example,
        // which "set_passwords" ends with set_password on ok and exit on cancel.
        // "wallpaper_permission" falls to the else branch above and gets give_permission and exit.
        view.findViewById<Button>(R.id.yes_no_alert_cancel).setText(R.string.alert_dia_name_cancel)

        when (which) {
            "wallpaper_permission", "set_passwords", "wallpaper_permission_allow", "no_usage_stats", "no_draw_overlay" ->
                view.findViewById<Button>(R.id.yes_no_alert_cancel).setText(R.string.exit)
        }
        view.findViewById<View>(R.id.yes_no_alert_ok)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The dialog is closed before the listener is called, so the callback already
                    // sees it cancelled.
                    dialog!!.cancel()
                    listener.onChoice(this@PasswordDialog, true, which)
                }
            })
        view.findViewById<View>(R.id.yes_no_alert_cancel)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dialog!!.cancel()
                    listener.onChoice(this@PasswordDialog, false, which)
                }
            })
        if (dialog != null) dialog!!.cancel()
        // Only this constructor forces the device-default light theme. The other two use the
        // builder's default theme for the context.
        dialog = AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setView(view).create()
    }


    /**
     * Sets no message or title text, so both keep whatever the layout defines. Only the colours
     * come from prefs.
     */
    constructor(
        context: Context,
        listen: ChoiceListener,
        which: String,
        prefs: SharedPreferences,
    ) {
        listener = listen

        val view =
            LayoutInflater.from(context).inflate(R.layout.yes_no_alert_dialog, null, false)

        // These defaults are opaque ARGB ints. getInt throws if a key holds a non-int value.
        val textColor = prefs.getInt("DALERTTXTCLR", Color.BLACK)
        val buttonColor = prefs.getInt("DALERTBTNCLR", -0xee671a)
        val titleColor = prefs.getInt("DALERTTITLECLR", -0x8000)
        val backgroundColor = prefs.getInt("DALERTBKCLR", Color.WHITE)

        // Each DALERT* key overrides only its own element. A missing key falls back to the default
        // read above it.
        view.setBackgroundColor(backgroundColor)
        view.findViewById<TextView>(R.id.yes_no_alert_msg).setTextColor(textColor)
        view.findViewById<TextView>(R.id.yes_no_alert_title).setTextColor(titleColor)
        view.findViewById<Button>(R.id.yes_no_alert_ok).setTextColor(buttonColor)
        view.findViewById<Button>(R.id.yes_no_alert_cancel).setTextColor(buttonColor)

        view.findViewById<View>(R.id.yes_no_alert_ok)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dialog!!.cancel()
                    listener.onChoice(this@PasswordDialog, true, which)
                }
            })
        view.findViewById<View>(R.id.yes_no_alert_cancel)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dialog!!.cancel()
                    listener.onChoice(this@PasswordDialog, false, which)
                }
            })
        if (dialog != null) dialog!!.cancel()
        dialog = AlertDialog.Builder(context).setView(view).create()
    }

    /**
     * Same prefs-based styling as the previous constructor, plus a caller-supplied title and
     * message.
     */
    constructor(
        context: Context,
        listen: ChoiceListener,
        title: String,
        msg: String,
        which: String,
        prefs: SharedPreferences,
    ) {
        listener = listen

        val view =
            LayoutInflater.from(context).inflate(R.layout.yes_no_alert_dialog, null, false)

        val textColor = prefs.getInt("DALERTTXTCLR", Color.BLACK)
        val buttonColor = prefs.getInt("DALERTBTNCLR", -0xee671a)
        val titleColor = prefs.getInt("DALERTTITLECLR", -0x8000)
        val backgroundColor = prefs.getInt("DALERTBKCLR", Color.WHITE)

        view.setBackgroundColor(backgroundColor)
        view.findViewById<TextView>(R.id.yes_no_alert_msg).setTextColor(textColor)
        view.findViewById<TextView>(R.id.yes_no_alert_msg).text = msg
        view.findViewById<TextView>(R.id.yes_no_alert_title).text = title
        view.findViewById<TextView>(R.id.yes_no_alert_title).setTextColor(titleColor)
        view.findViewById<Button>(R.id.yes_no_alert_ok).setTextColor(buttonColor)
        view.findViewById<Button>(R.id.yes_no_alert_cancel).setTextColor(buttonColor)
        view.findViewById<View>(R.id.yes_no_alert_ok)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dialog!!.cancel()
                    listener.onChoice(this@PasswordDialog, true, which)
                }
            })
        view.findViewById<View>(R.id.yes_no_alert_cancel)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dialog!!.cancel()
                    listener.onChoice(this@PasswordDialog, false, which)
                }
            })
        if (dialog != null) dialog!!.cancel()
        dialog = AlertDialog.Builder(context).setView(view).create()
    }

    /**
     * Closes the dialog without calling the ChoiceListener, because only the two button handlers
     * call it.
     */
    fun dismiss() {
        dialog!!.cancel()
    }

    /**
     * Sets whether the back key can close the dialog. Closing it that way does not reach the
     * ChoiceListener.
     */
    fun setCancelable(cancelable: Boolean) {
        dialog!!.setCancelable(cancelable)
    }

    /**
     * No constructor shows the dialog, so callers must call this after construction to display it.
     */
    fun show() {
        dialog!!.show()
    }
}
