/*
 * A preference with its own row layout that stores a gesture sensitivity as an int and edits it
 * with an inline SeekBar. Binding shows the stored value in the summary as ten times its step.
 * Dragging updates that text live, and releasing persists the value and calls notifyChanged so the
 * row rebinds.
 */
package g.app.gl.al.preference

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import g.app.gl.lock.R

class SeekbarPref(context: Context, attrs: AttributeSet) : Preference(context, attrs) {

    private var sensitivity: Int = 0

    init {
        this.setLayoutResource(R.layout.seekbar_pref)
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any {
        return a.getInteger(index, 0)
    }

    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
        if (restoreValue) {
            sensitivity = getPersistedInt(sensitivity)
        } else {
            sensitivity = defaultValue as Int
            persistInt(sensitivity)
        }
    }

    /**
     * Left empty so tapping the row has no effect; only the seek bar changes the value.
     */
    override fun onClick() {
    }

    override fun onBindViewHolder(view: PreferenceViewHolder) {
        super.onBindViewHolder(view)
        val summary = view.findViewById(android.R.id.summary) as TextView
        val skBar = view.findViewById(R.id.skbar) as SeekBar
        skBar.progress = sensitivity

        // The shown figure is the stored step times ten. Example: progress 5 is shown as 50, while
        // 5 is what gets stored.
        val text = java.lang.String.format(view.itemView.context.getString(R.string.sensitivity_of_ges_on_home), sensitivity * 10)
        summary.text = text
        skBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                summary.text = java.lang.String.format(seekBar.context.getString(R.string.sensitivity_of_ges_on_home), progress * 10)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Persisting only on release writes storage once per drag, not on every step.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                sensitivity = seekBar.progress
                persistInt(sensitivity)
                notifyChanged()
            }

        })
    }

}
