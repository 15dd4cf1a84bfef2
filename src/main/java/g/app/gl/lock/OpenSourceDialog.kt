/*
 * Shows, as soon as it is constructed, a list dialog naming four third-party libraries with their
 * licence texts, styled light or dark from the stored "THEME" preference. An ArrayAdapter over the
 * licence strings fills each row from the two parallel arrays. Tapping a row maps its position to
 * a project web page, which launchUrl opens. The single button only cancels the dialog, and the
 * instance keeps the dialog and the context, which it uses to launch the browser.
 */
package g.app.gl.lock

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

class OpenSourceDialog(mContext: Context) {
    private val context = mContext
    private var dialog: AlertDialog? = null

    init {
        // licences and libraryNames are parallel arrays. Each index must name the same library in
        // both and in the click branches below.
        val licences = arrayOf(context.getString(R.string.android_support_lic),
                context.getString(R.string.color_picker_lic),
                context.getString(R.string.pattern_lic),
                context.getString(R.string.icons_from_lic))
        val libraryNames = arrayOf(context.getString(R.string.android_support_library),
                context.getString(R.string.colorpicker),
                context.getString(R.string.pattern_lock_view),
                context.getString(R.string.icons))
        val view = LayoutInflater.from(context).inflate(R.layout.multiple_list_dialog, null, false)
        // Theme 0 means black text; any other value means white text, matching the light or dark
        // builder theme chosen further down.
        val appTheme: Int = AppState.prefs.getInt("THEME", 0)
        val textColour: Int
        if (appTheme == 0) {
            textColour = Color.BLACK
        } else {
            textColour = Color.WHITE
        }

        view.findViewById<Button>(R.id.multiple_list_dialog_cancel).setTextColor(textColour)
        view.findViewById<Button>(R.id.multiple_list_dialog_cancel).setText(R.string.alert_dia_name_ok)
        view.findViewById<TextView>(R.id.multiple_list_dialog_title).setTextColor(textColour)
        view.findViewById<TextView>(R.id.multiple_list_dialog_title).setText(R.string.open_source_licences)
        view.findViewById<View>(R.id.multiple_list_dialog_msg).visibility = View.GONE
        // This listener can only run after show, and dialog is assigned before show, so the
        // non-null assertion holds at click time.
        view.findViewById<View>(R.id.multiple_list_dialog_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog!!.cancel()
            }
        })

        // The adapter counts rows from licences, so libraryNames must be at least as long or getView
        // goes out of bounds.
        val adapter = object : ArrayAdapter<String>(context, R.layout.open_source_item, licences) {
            // Reused for the title and then for the licence TextView of the row being built; it
            // carries nothing between calls.
            private var textView: TextView? = null
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var itemView = convertView
                if (itemView == null) {
                    itemView = LayoutInflater.from(this@OpenSourceDialog.context).inflate(R.layout.open_source_item, null, false)
                }
                textView = itemView!!.findViewById<TextView>(R.id.open_source_title)
                textView!!.text = libraryNames[position]
                textView!!.setTextColor(textColour)
                textView = itemView.findViewById<TextView>(R.id.open_source_licence)
                textView!!.text = licences[position]
                textView!!.setTextColor(textColour)
                return itemView
            }

            // Together with getItemViewType, this gives every position its own view type, so a
            // recycled convertView always comes from the same row; four licences give four types.
            override fun getViewTypeCount(): Int {
                return count
            }

            override fun getItemViewType(position: Int): Int {
                return position
            }
        }
        val listView = view.findViewById<ListView>(R.id.multiple_list_dialog_listview)
        listView.setDivider(null)
        listView.adapter = adapter
        // Positions follow the array order: 0 is the support library, 1 the colour picker, 2 the
        // pattern lock view and 3 the icons. Reordering the arrays without changing this mapping
        // would open the wrong page.
        listView.setOnItemClickListener { parent, view, which, id ->
            when (which) {
                0 -> launchUrl("https://developer.android.com/topic/libraries/support-library/")
                1 -> launchUrl("https://github.com/yukuku/ambilwarna")
                2 -> launchUrl("https://github.com/aritraroy/PatternLockView")
                3 -> launchUrl("https://github.com/google/material-design-icons")
            }
        }
        dialog?.cancel()
        // The theme is read from the preference again here rather than taken from appTheme, with
        // the same rule that 0 means light.
        dialog = AlertDialog.Builder(context,
                if (AppState.prefs.getInt("THEME", 0) == 0) AlertDialog.THEME_DEVICE_DEFAULT_LIGHT
                else AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setView(view)
                .create()
        dialog!!.show()
    }

    private fun launchUrl(url: String) {
        val uri = Uri.parse(url)
        val launchBrowser = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY keeps the browser activity out of the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task each time.
        launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)

        // startActivity throws when no app handles the view intent; in that case a toast is shown
        // instead of crashing.
        try {
            context.startActivity(launchBrowser)
        } catch (exception: Exception) {
            Toast.makeText(context, R.string.there_r_no_apps_for_access_internet, Toast.LENGTH_LONG).show()
        }

    }
}
