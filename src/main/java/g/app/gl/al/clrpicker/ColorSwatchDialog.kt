/*
 * Builds the dialog around a GridView whose adapter draws each swatch from SWATCHES by position
 * and ticks the one equal to the given colour. A tap dismisses the dialog, then calls the listener
 * with that swatch's colour.
 */
package g.app.gl.al.clrpicker

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.TextView
import g.app.gl.lock.R

/**
 * A grid of opaque colour swatches (no alpha) with the current colour ticked. Tapping a swatch
 * closes the dialog and hands its colour to the listener.
 */
class ColorSwatchDialog(context: Context, colour: Int, listener: ColourPickerNoAlphaListener) {

    interface ColourPickerNoAlphaListener {
        fun onColourSelected(dialog: ColorSwatchDialog, newColor: Int)
    }

    private val dialog: AlertDialog

    init {
        val grid = LayoutInflater.from(context).inflate(R.layout.clr_swatch_dialog, null, false) as GridView
        dialog = AlertDialog.Builder(context).setView(grid).create()
        grid.adapter = object : ArrayAdapter<Int>(context, R.layout.clr_swatch_item, SWATCHES.toList()) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Reuses a recycled cell when the grid offers one.
                val swatch = (convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.clr_swatch_item, parent, false)) as TextView
                val swatchColour = SWATCHES[position]
                swatch.setBackgroundColor(swatchColour)
                // A swatch whose red, green and blue add up to less than 385 gets white text, and
                // any other swatch gets black. For example, channels 255, 0 and 0 add up to 255,
                // which gives white.
                swatch.setTextColor(if (Color.red(swatchColour) + Color.green(swatchColour) + Color.blue(swatchColour) < 385) Color.WHITE else Color.BLACK)
                // The match must be exact, alpha included, so a colour with any other alpha gets
                // no tick.
                swatch.text = if (swatchColour == colour) "\u2713" else ""
                return swatch
            }
        }
        // The dialog is dismissed before the listener runs.
        grid.setOnItemClickListener { _, _, position, _ ->
            dialog.dismiss()
            listener.onColourSelected(this, SWATCHES[position])
        }
    }

    fun show() = dialog.show()

    companion object {
        private val SWATCHES = intArrayOf(
            0xFFFFFFFF.toInt(), 0xFFBDBDBD.toInt(), 0xFF757575.toInt(), 0xFF424242.toInt(), 0xFF000000.toInt(),
            0xFFF44336.toInt(), 0xFFE91E63.toInt(), 0xFF9C27B0.toInt(), 0xFF673AB7.toInt(), 0xFF3F51B5.toInt(),
            0xFF2196F3.toInt(), 0xFF00BCD4.toInt(), 0xFF009688.toInt(), 0xFF4CAF50.toInt(), 0xFF8BC34A.toInt(),
            0xFFCDDC39.toInt(), 0xFFFFEB3B.toInt(), 0xFFFFC107.toInt(), 0xFFFF9800.toInt(), 0xFF795548.toInt()
        )
    }
}
