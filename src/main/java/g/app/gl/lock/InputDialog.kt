/*
 * Builds an input dialog on construction, with colours from preferences and an OK button that
 * passes the trimmed text to a listener deciding whether the dialog may close. The caller must
 * call show. setFilters and showError act on the same EditText, for example to show an error while
 * the dialog stays open after validate returns false.
 */
package g.app.gl.lock

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

class InputDialog(
    private val context: Context,
    private val listener: InputListener,
    existingValue: String,
    title: String,
    msg: String,
    hint: String
) {
    private var value: String = ""
    private var alertDialog: AlertDialog? = null
    private var editText: EditText? = null
    
    init {
        // Assigned before buildDialog, which copies it into the text field.
        value = existingValue
        buildDialog(title, msg, hint)
    }
    
    private fun buildDialog(title: String, msg: String, hint: String) {
        val layout = LayoutInflater.from(context).inflate(R.layout.alert_dialog_for_name, null, false)
        editText = layout.findViewById(R.id.name_alert_hint)
        // Must run before the setHint below, because applyColors sets a default hint that the
        // given hint then replaces.
        applyColors(layout)
        
        layout.findViewById<TextView>(R.id.name_alert_title).text = title
        layout.findViewById<TextView>(R.id.name_alert_msg).text = msg
        editText!!.setHint(hint)
        editText!!.setText(value)
        
        layout.findViewById<View>(R.id.name_alert_ok).setOnClickListener {
            // Trims every char up to a space, so leading and trailing blanks and control chars go;
            // text made only of those becomes empty.
            val input = editText!!.text.toString().trim { it <= ' ' }
            // The dialog closes only when validate returns true; on false it stays open with the
            // text kept.
            if (listener.validate(input)) {
                dismiss()
            }
        }
        
        layout.findViewById<View>(R.id.name_alert_cancel).setOnClickListener {
            dismiss()
        }
        
        // Created but not shown; show does that.
        alertDialog = AlertDialog.Builder(context).setView(layout).create()
    }
    
    private fun applyColors(layout: View) {
        val textColor = AppState.prefs.getInt("DALERTTXTCLR", Color.BLACK)
        val buttonColor = AppState.prefs.getInt("DALERTBTNCLR", -15623962)
        // Missing preference keys fall back to these defaults.
        val titleColor = AppState.prefs.getInt("DALERTTITLECLR", -32768)
        
        layout.setBackgroundColor(AppState.prefs.getInt("DALERTBKCLR", Color.WHITE))
        layout.findViewById<TextView>(R.id.name_alert_msg).setTextColor(textColor)
        layout.findViewById<TextView>(R.id.name_alert_title).setTextColor(titleColor)
        layout.findViewById<Button>(R.id.name_alert_cancel).setTextColor(buttonColor)
        layout.findViewById<Button>(R.id.name_alert_ok).setTextColor(buttonColor)
        
        val editText = layout.findViewById<EditText>(R.id.name_alert_hint)
        editText.setTextColor(textColor)
        // The hint uses the text colour at alpha 120 of 255, about half opacity.
        editText.setHintTextColor(Color.argb(120, Color.red(textColor), Color.green(textColor), Color.blue(textColor)))
        editText.setHint(R.string.cant_be_empty)
    }
    
    fun show() {
        alertDialog?.show()
    }
    
    /**
     * Uses cancel, so any cancel listener on the dialog would fire; none is set here.
     */
    fun dismiss() {
        alertDialog?.cancel()
    }
    
    fun setFilters(filters: Array<InputFilter>) {
        // editText is assigned during init, so the !! holds after construction.
        editText!!.filters = filters
    }
    
    fun showError(error: String) {
        editText!!.error = error
    }
    
    interface InputListener {
        fun validate(input: String): Boolean
    }
}
