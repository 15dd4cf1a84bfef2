/*
 * Wraps one AlertDialog that is built in the constructor. Each of the three constructors turns its
 * input into parallel label and icon arrays, and build shows them as single-choice rows. A choice
 * dismisses the dialog and calls onItemSelected with the row index and the caller's which key. A
 * cancel calls onCancel. show and dismiss only forward to the same dialog, so it can be shown
 * again after closing.
 */
package g.app.gl.lock

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * A single-choice list dialog. Choosing a row closes it and reports the row's index with the
 * dialog's `which` key; closing it otherwise reports onCancel.
 */
class ListDialog {

    interface SelectionListener {
        fun onItemSelected(dialog: ListDialog, i: Int, whichone: String)
        fun onCancel(dialog: ListDialog)
    }

    private val dialog: AlertDialog

    constructor(context: Context, listener: SelectionListener, entries: Array<String>, selected: Int, which: String) {
        // Has no icons: arrayOfNulls leaves every row without a drawable.
        dialog = build(context, listener, null, entries.asList(), arrayOfNulls(entries.size), selected, which)
    }

    constructor(context: Context, listener: SelectionListener, title: String, showTitle: Boolean, selected: Int, entries: Array<String>, icons: IntArray, which: String) {
        // The title is used only when showTitle is true. Icons are resolved from resource ids, and
        // getView indexes them by row, so icons needs at least as many entries as entries.
        dialog = build(context, listener, if (showTitle) title else null, entries.asList(), Array<Drawable?>(icons.size) { context.getDrawable(icons[it]) }, selected, which)
    }

    constructor(context: Context, listener: SelectionListener, entries: List<FolderItem>, selected: Int, which: String) {
        // An item with a null title shows as an empty row, with its current icon.
        dialog = build(context, listener, null, entries.map { it.title ?: "" }, Array<Drawable?>(entries.size) { entries[it].icon }, selected, which)
    }

    private fun build(context: Context, listener: SelectionListener, title: String?, labels: List<String>, icons: Array<Drawable?>, selected: Int, which: String): AlertDialog {
        // Rows come from the platform single-choice layout, whose view is a TextView; getView
        // depends on that cast.
        val adapter = object : ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice, labels) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = super.getView(position, convertView, parent) as TextView
                // Each icon gets a square of 1.5 line heights; a lineHeight of 40 px gives 60x60.
                // setCompoundDrawables draws with the bounds set here, so this call must come
                // first.
                icons[position]?.setBounds(0, 0, row.lineHeight * 3 / 2, row.lineHeight * 3 / 2)
                row.setCompoundDrawables(icons[position], null, null, null)
                return row
            }
        }
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setSingleChoiceItems(adapter, selected) { d, i ->
                d.dismiss()
                listener.onItemSelected(this, i, which)
            }
            .setOnCancelListener { listener.onCancel(this) }
            .create()
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
