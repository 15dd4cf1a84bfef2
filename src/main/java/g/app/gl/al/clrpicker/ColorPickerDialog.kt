/*
 * Holds the colour as HSV plus alpha, with each part bound to a seek bar. Every bar change writes
 * its part, then rebuilds the picked colour and the preview from all four. The dialog is built
 * once, so show() and dismiss() can be called repeatedly.
 */
package g.app.gl.al.clrpicker

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import g.app.gl.lock.R
import kotlin.math.roundToInt

/**
 * A colour picker with alpha: hue, saturation, value and alpha bars over a preview of the colour.
 * OK hands the picked colour to the listener; cancel drops it.
 */
class ColorPickerDialog(context: Context, colour: Int, private val listener: ColorPickerListener) {

    interface ColorPickerListener {
        fun onColorChanged(dialog: ColorPickerDialog, newColor: Int)
    }

    private val hsv = FloatArray(3)
    private var alpha = Color.alpha(colour)
    // Stays the given colour until a bar moves, so OK without a change returns it unchanged.
    private var picked = colour
    private val preview: View
    private val dialog: AlertDialog

    init {
        Color.colorToHSV(colour, hsv)
        val view = LayoutInflater.from(context).inflate(R.layout.clr_picker_dialog, null, false)
        preview = view.findViewById(R.id.clr_picker_preview)
        preview.setBackgroundColor(picked)
        // Hue uses whole degrees from 0 to 360. Saturation and value are scaled to 0 to 100, so a
        // bar at 50 sets 0.5.
        bind(view.findViewById(R.id.clr_picker_hue), 360, hsv[0].roundToInt()) { hsv[0] = it.toFloat() }
        bind(view.findViewById(R.id.clr_picker_saturation), 100, (hsv[1] * 100).roundToInt()) { hsv[1] = it / 100f }
        bind(view.findViewById(R.id.clr_picker_value), 100, (hsv[2] * 100).roundToInt()) { hsv[2] = it / 100f }
        // Alpha keeps its 0 to 255 range.
        bind(view.findViewById(R.id.clr_picker_alpha), 255, alpha) { alpha = it }
        dialog = AlertDialog.Builder(context)
            .setView(view)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener.onColorChanged(this, picked) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    private fun bind(bar: SeekBar, max: Int, progress: Int, apply: (Int) -> Unit) {
        bar.max = max
        // The progress is set before the listener is attached, so setting the starting positions
        // does not rebuild picked.
        bar.progress = progress
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                apply(progress)
                // Only the moved bar replaces its part. Parts whose bars have not moved keep their
                // unrounded values from the starting colour.
                picked = Color.HSVToColor(alpha, hsv)
                preview.setBackgroundColor(picked)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
