/*
 * A preference with its own row layout that stores a gesture size as an int and edits it with an
 * inline SeekBar. It previews the size as a square image and shows it as a percentage in the
 * summary. Binding sets the bar's range to 15dp in pixels and sizes the preview from the stored
 * value. The listener updates the preview and text on every move but persists only when the touch
 * is released, then calls notifyChanged so the row rebinds.
 */
package g.app.gl.al.preference

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import g.app.gl.lock.R

class GestureSizeSeekBar(context: Context, attrs: AttributeSet) : Preference(context, attrs) {

    private var size: Int = 0

    init {
        this.setLayoutResource(R.layout.gesture_size_skbar)
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any {
        return a.getInteger(index, 0)
    }

    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
        if (restoreValue) {
            size = getPersistedInt(size)
        } else {
            size = defaultValue as Int
            persistInt(size)
        }
    }

    /**
     * Left empty: tapping the row does nothing, and edits happen only through the seek bar.
     */
    override fun onClick() {
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero. Example: 15dp at
     * density 2.0 gives 30.
     */
    private fun dpToPx(context: Context, dpValue: Int): Int {
        val resources = context.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue.toFloat(),
                resources.displayMetrics).toInt()
    }

    override fun onBindViewHolder(view: PreferenceViewHolder) {
        super.onBindViewHolder(view)
        val summary = view.findViewById(R.id.gesture_size_summary) as TextView
        val skBar = view.findViewById(R.id.gesture_size_skbar) as SeekBar
        val image = view.findViewById(R.id.gesture_size_img) as ImageView
        val hostView = view.findViewById(R.id.gesture_size_img_host)
        // maxSize is both the seek bar maximum and the 100% reference for the summary. Example: at
        // density 2.0, maxSize is 30, so a stored size of 15 shows 50 and a 30x30 px preview.
        val maxSize = dpToPx(view.itemView.context,15)
        val linearLayoutParamsHost = hostView.layoutParams as LinearLayout.LayoutParams
        // The preview host is a square whose side is maxSize plus 10dp in pixels.
        linearLayoutParamsHost.width = maxSize + dpToPx(view.itemView.context,10)
        linearLayoutParamsHost.height = linearLayoutParamsHost.width
        hostView.layoutParams = linearLayoutParamsHost
        val linearLayoutParams = image.layoutParams as LinearLayout.LayoutParams
        linearLayoutParams.width = size * 2
        linearLayoutParams.height = size * 2
        image.layoutParams = linearLayoutParams

        skBar.progress = size
        val text = java.lang.String.format(view.itemView.context.getString(R.string.size_of_gesture), size * 100 / maxSize)
        summary.text = text
        skBar.max = maxSize
        skBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                summary.text = java.lang.String.format(seekBar.context.getString(R.string.size_of_gesture),
                        progress * 100 / maxSize)
                // The same params object is changed and then reassigned, because the image lays
                // itself out again only when layoutParams is set.
                linearLayoutParams.width = progress * 2
                linearLayoutParams.height = progress * 2
                image.layoutParams = linearLayoutParams
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Storage is written once per drag, on release, rather than on every progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                size = seekBar.progress
                persistInt(size)
                notifyChanged()
            }

        })
    }

}
