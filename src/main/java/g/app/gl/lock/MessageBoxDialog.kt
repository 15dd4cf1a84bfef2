/*
 * Builds and shows a one-button message dialog as soon as it is constructed, so callers only
 * create it and can adjust it afterwards through the setters. The message resource drives the icon
 * tint, the hiding of an extra view for one group of messages, the default text and the code
 * passed back to ResultListener. A positive duration posts a Handler task that closes the dialog
 * after that many seconds and reports the same code, as if the button had been pressed.
 */
package g.app.gl.lock

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

class MessageBoxDialog(mContext: Context, icon: Int, messageRes: Int, buttonTextRes: Int,
                       listener: ResultListener, message: String?, duration: Int) {
    /**
     * Null until init creates it; dismissDialog and the setters do nothing while it is null.
     */
    private var dialog: AlertDialog? = null
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the constructing
     * thread, which must have one.
     */
    private val handler: Handler
    private val dismissTask: Runnable
    /**
     * Receives messageRes once, from either the button or the timeout, so the caller can tell
     * which message was acknowledged.
     */
    interface ResultListener {
        fun onResult(msgCode: Int)
    }

    /**
     * Messages in this group get the grey icon tint and also hide msg_box_augl_host. Notice
     * messages get only the tint, and any other resource leaves the icon untinted.
     */
    private fun isErrorMessage(msg: Int): Boolean {
        return msg == R.string.rstr_error_file_corrupted ||
                msg == R.string.bkup_error_file_size_max ||
                msg == R.string.rstr_error_file_size_max ||
                msg == R.string.rstr_error_valid_version ||
                msg == R.string.rstr_error_unknown ||
                msg == R.string.bkup_need_storage_permission ||
                msg == R.string.bkup_error ||
                msg == R.string.rstr_success ||
                msg == R.string.bkup_saved_file
    }

    private fun isNoticeMessage(msg: Int): Boolean {
        return msg == R.string.no_ges_detected_file_empty ||
                msg == R.string.no_ges_detected_is_media_mounted ||
                msg == R.string.make_a_password_description ||
                msg == R.string.free_trial_ends ||
                msg == R.string.goto_gesture_list_first
    }

    init {
        handler = Handler()
        // The isShowing check means a dialog already closed another way, such as by the back key,
        // gets no callback when the timer fires.
        dismissTask = Runnable {
            // Dismiss automatically when the dialog is still showing.
            if (dialog != null && dialog!!.isShowing) {
                this.dismissDialog()
                listener.onResult(messageRes)//auto - ok
            }
        }
        var builder: AlertDialog.Builder = AlertDialog.Builder(mContext,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        var inflater: LayoutInflater = LayoutInflater.from(mContext)
        var view = inflater.inflate(R.layout.message_box, null, false)
        builder.setView(view)
        view.findViewById<ImageView>(R.id.message_box_img).setImageResource(icon)
        if(isNoticeMessage(messageRes)){
            view.findViewById<ImageView>(R.id.message_box_img).setColorFilter(0xFF303030.toInt(), PorterDuff.Mode.SRC_ATOP)
        }else if(isErrorMessage(messageRes)){
            view.findViewById<ImageView>(R.id.message_box_img).setColorFilter(0xFF303030.toInt(), PorterDuff.Mode.SRC_ATOP)
            view.findViewById<View>(R.id.msg_box_augl_host).visibility = View.GONE
        }
        // A literal message replaces the resource text, but messageRes still picks the tint and is
        // the code that gets reported.
        if (message != null) {
            view.findViewById<TextView>(R.id.message_box_msg).text = message
        } else {
            view.findViewById<TextView>(R.id.message_box_msg).setText(messageRes)
        }
        view.findViewById<Button>(R.id.message_box_btn).setText(buttonTextRes)
        view.findViewById<View>(R.id.message_box_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Removing the pending timeout stops a second onResult after the user has already
                // answered.
                handler.removeCallbacks(dismissTask)
                dismissDialog()
                listener.onResult(messageRes)
            }
        })
        dismissDialog()
        dialog = builder.create()
        dialog!!.show()
        if(duration>0){
            // Converts seconds to milliseconds, e.g. 3 becomes 3000. Zero or a negative value
            // leaves the dialog open until the button is pressed.
            handler.postDelayed(dismissTask, (duration * 1000).toLong())
        }
    }

    fun dismissDialog() {
        // Exceptions from cancel are swallowed, so closing never throws to the caller.
        try {
            dialog?.cancel()
        } catch (e: Exception) {
        }

    }

    /**
     * Acts on the dialog already shown by init.
     */
    fun setCancelable(cancelable: Boolean) {
        dialog?.setCancelable(cancelable)
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dialog?.setOnDismissListener(listener)
    }
}
