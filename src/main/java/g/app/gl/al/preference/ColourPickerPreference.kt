/*
 * A preference that stores one ARGB colour int, shows it as a swatch in its widget slot, and
 * changes it through ColorPickerDialog. onSetInitialValue loads the stored value or seeds storage
 * from the XML default, and onBindViewHolder paints the swatch. The dialog callback persists the
 * new colour, and its notifyChanged call makes the list rebind, so the swatch shows the update.
 */
package g.app.gl.al.preference

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import g.app.gl.lock.R
import g.app.gl.al.clrpicker.ColorPickerDialog

class ColourPickerPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs) {

    /**
     * Packed ARGB colour; its starting 0 is also the fallback given to getPersistedInt when
     * nothing is stored yet.
     */
    var colour: Int = 0

    init {
        this.setWidgetLayoutResource(R.layout.gl_clr_picker_pref)
    }

    /**
     * The XML default is read as an integer, and 0 is used when the attribute holds no value.
     */
    override fun onGetDefaultValue(a: TypedArray, index: Int): Any {
        return a.getInteger(index, 0)
    }

    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
        if (restoreValue) {
            colour = getPersistedInt(colour)
        } else {
            // The cast relies on the default arriving as the Int that onGetDefaultValue returns.
            colour = defaultValue as Int
            persistInt(colour)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val widgetFrameView = holder.findViewById(R.id.gl_clr_pref_widget_box)
        if (widgetFrameView != null) {
            widgetFrameView.setBackgroundColor(colour)
            widgetFrameView.invalidate()
        }
    }

    override fun onClick() {
        val listener = object : ColorPickerDialog.ColorPickerListener {
            override fun onColorChanged(dialog: ColorPickerDialog, selectedColor: Int) {
                // When callChangeListener returns false the pick is dropped, and colour, storage and view stay as
                // they were.
                if (!callChangeListener(selectedColor))
                    return
                colour = selectedColor
                // card backgrounds keep an alpha of at least 80
                if (key == "CARDBKGRNDCLR" && Color.alpha(selectedColor) <= 80)
                    colour = Color.argb(80, Color.red(selectedColor),
                            Color.green(selectedColor), Color.blue(selectedColor))
                // The clamped value, not the raw selection, is what persistInt and the swatch receive.
                persistInt(colour)
                notifyChanged()
            }
        }
        // The dialog opens on the current colour, and nothing is stored until the listener fires.
        ColorPickerDialog(context, colour, listener).show()
    }

}
