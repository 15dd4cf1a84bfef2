/*
 * Either shows a feedback form or, when contactForm is false, goes straight to a prompt offering
 * to mail the crash log. Both routes end in sendFeedback, which appends OS, app and device details
 * to the text and passes it to launchEmailIntent to open a mail chooser. Only the crash route
 * attaches the log file from the app's external files directory. subjectSpinner and bodyEditText
 * are lateinit and set only on the form route, so sendFeedback with withFile false must be reached
 * only from the form's send button.
 */
package g.app.gl.al.preference

import android.app.AlertDialog
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.core.content.FileProvider
import g.app.gl.lock.AppState
import g.app.gl.lock.ErrorLogger
import g.app.gl.lock.MessageBoxDialog
import g.app.gl.lock.R
import java.io.File

class ContactDialog(private val mContext: Context, contactForm: Boolean) {

    /**
     * Kept so the send button can close the form before the mail app opens; it stays null on the
     * crash-log route.
     */
    private var dialog: AlertDialog? = null
    private lateinit var subjectSpinner: Spinner
    private lateinit var bodyEditText: EditText

    init {
        if (contactForm) {
            val dialogView = LayoutInflater.from(mContext).
                inflate(R.layout.contact, null, false) as View
            val buttonTextColor: Int
            // THEME 0 gives black button text and the light dialog theme; any other stored value
            // gives white text and the dark theme.
            if (AppState.prefs.getInt("THEME", 0) == 0)
                buttonTextColor = Color.BLACK
            else {
                buttonTextColor = Color.WHITE
            }
            subjectSpinner = dialogView.findViewById(R.id.mail_subject)
            bodyEditText = dialogView.findViewById(R.id.mail_body)
            val send = dialogView.findViewById<View>(R.id.email) as Button
            send.setTextColor(buttonTextColor)
            populateSubjects()
            dialogView.findViewById<View>(R.id.email).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val body = bodyEditText.text.toString()
                    // An empty body marks the field with an error and leaves the dialog open so
                    // the user can type.
                    if (body.isEmpty())
                        bodyEditText.error = mContext.getString(R.string.email_cant_empty)
                    else {
                        cancelDialog()
                        sendFeedback(body, false)
                    }
                }
            })
            if (dialog != null)
                dialog!!.cancel()
            dialog = AlertDialog.Builder(mContext, if (AppState.prefs.getInt("THEME", 0) == 0)
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT else AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setView(dialogView)
                .create()
            dialog!!.show()
        } else
            sendCrashLog()
    }

    private fun cancelDialog() {
        if (dialog != null)
            dialog!!.cancel()
    }

    private fun populateSubjects() {
        val subjectArray = arrayOf(mContext.getString(R.string.feedback),
            mContext.getString(R.string.bug_report), mContext.getString(R.string.other)
        )
        val adapter = ArrayAdapter<String>(mContext,
            android.R.layout.simple_spinner_dropdown_item, subjectArray)
        subjectSpinner.adapter = adapter
    }

    private fun launchEmailIntent(emailRecipients: Array<String>, subject: String,
                                  message: String, attachment: File?) {
        try {
            // ACTION_SENDTO with a bare mailto: URI narrows the chooser to apps that handle mail.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:")
            intent.putExtra(Intent.EXTRA_EMAIL, emailRecipients)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, message)
            // The log is attached only when it exists as a regular file. Otherwise the mail goes
            // out without it. It is shared through the app's FileProvider, with a read grant that
            // the clip data carries through the chooser to the mail app.
            if (attachment != null && attachment.exists() && attachment.isFile) {
                val log = FileProvider.getUriForFile(mContext, mContext.packageName + ".logs", attachment)
                intent.putExtra(Intent.EXTRA_STREAM, log)
                intent.clipData = ClipData.newRawUri("", log)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            mContext.startActivity(Intent.createChooser(intent,
                    mContext.getString(R.string.send_email_via)))
        } catch (ex: android.content.ActivityNotFoundException) {
            Toast.makeText(mContext, R.string.there_r_no_apps_for_send_email,
                    Toast.LENGTH_LONG).
                show()
        } catch (e: Exception) {
            Toast.makeText(mContext, R.string.error, Toast.LENGTH_LONG).show()
        }
    }

    private fun sendCrashLog() {
        MessageBoxDialog(mContext,
                R.drawable.ic_info_black_48dp,
                R.string.send_crash_log, R.string.send_email,
                object : MessageBoxDialog.ResultListener {
                    // resultCode is not inspected, so any result the message box reports starts
                    // the crash-report mail.
                    override fun onResult(resultCode: Int) {
                        sendFeedback(mContext.getString(R.string.crash_report), true)
                    }
                }, null, 0)
    }

    private fun sendFeedback(txt: String, withFile: Boolean) {
        // On the crash route txt is the crash_report string, which also becomes the subject. On
        // the form route it is the user's body text.
        val msg = "$txt\n\n( Please don't remove this information,\n\n" +
                " OS version : " + Build.VERSION.RELEASE + "\n" +
                " App Version : " + mContext.getString(R.string.version) +
                "(" + mContext.getString(R.string.version_code) + ")\n" +
                " Device Brand : " + Build.BRAND + "\n" +
                " Device Model : " + Build.MODEL + "\n" +
                " Device Api : " + Build.VERSION.SDK_INT + " )\n"
        if (withFile) {
            // The log is looked up by ErrorLogger.logFileName() in the external files directory.
            // If it is not there as a regular file, launchEmailIntent sends the mail without an
            // attachment.
            val logFile = File(mContext.getExternalFilesDir(null), ErrorLogger.logFileName())
            launchEmailIntent(arrayOf("contact@app.example"), txt, msg, logFile)

        } else {
            // The subject is the spinner's selected label. The cast holds because populateSubjects
            // fills the adapter with Strings only.
            launchEmailIntent(arrayOf("contact@app.example"),
                    subjectSpinner.selectedItem as String, msg, null)

        }
    }

}
