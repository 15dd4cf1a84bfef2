/*
 * Builds and shows the question dialog in its initializer, reading the question and the expected
 * answer from two locker tables. The question row holds an index into four built-in questions; a
 * higher index means the question's own text is in the second column. OK compares the trimmed
 * input with the stored answer exactly, case included. A match dismisses the dialog and calls
 * onVerified; a miss shows a red message and keeps the dialog open. Cancelling, by the button or
 * otherwise, calls onCancelled.
 */
package g.app.gl.lock

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import app.gl.db.AppDatabaseHolder

/**
 * Asks the security question stored in the locker database (forgot) and checks the answer
 * against forgotans. It shows itself when built.
 */
class ConfirmDialog(context: Context, private val listener: ConfirmDialogListener) {

    interface ConfirmDialogListener {
        fun onCancelled()
        fun onVerified()
    }

    private val dialog: AlertDialog

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null, false)
        val questions = intArrayOf(R.string.what_is_your_fav_clr, R.string.your_fav_car, R.string.your_fav_food, R.string.your_dob)
        var cursor = AppDatabaseHolder.lockerDb().rawQuery("SELECT * FROM forgot", null)
        if (cursor.moveToNext()) {
            val index = cursor.getInt(0)
            // An index from 0 to 3 picks a built-in question string; any higher index uses the
            // custom question stored in column 1. With no row, the layout's own text stays.
            view.findViewById<TextView>(R.id.confirm_question).text = if (index < questions.size) context.getString(questions[index]) else cursor.getString(1)
        }
        cursor.close()
        var answer = ""
        cursor = AppDatabaseHolder.lockerDb().rawQuery("SELECT * FROM forgotans", null)
        if (cursor.moveToNext()) {
            answer = cursor.getString(0)
        }
        cursor.close()
        val input = view.findViewById<EditText>(R.id.confirm_answer)
        val message = view.findViewById<TextView>(R.id.confirm_msg)
        dialog = AlertDialog.Builder(context).setView(view).setOnCancelListener { listener.onCancelled() }.create()
        view.findViewById<TextView>(R.id.confirm_cancel).setOnClickListener { dialog.cancel() }
        view.findViewById<TextView>(R.id.confirm_ok).setOnClickListener {
            // Trims spaces and control characters from both ends before comparing.
            if (input.text.toString().trim { it <= ' ' } == answer) {
                dialog.dismiss()
                listener.onVerified()
            } else {
                message.setTextColor(Color.RED)
                message.setText(R.string.wrong_answer)
            }
        }
        dialog.show()
    }
}
