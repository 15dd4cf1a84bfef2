/*
 * A colour preference that stores one int, shows it as a swatch in its widget slot and picks a new
 * colour through ColorSwatchDialog. The initial value is restored, or the XML default is seeded
 * into storage. Unlike the alpha-capable picker, the chosen colour is stored exactly as the dialog
 * returns it, with no key-specific adjustment.
 */
package g.app.gl.al.preference

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import g.app.gl.lock.R
import g.app.gl.al.clrpicker.ColorSwatchDialog

class ColourPickerPreferenceNoAlpha(context: Context, attrs: AttributeSet) : Preference(context, attrs) {

    /**
     * Also the fallback for getPersistedInt, so a preference with nothing stored restores to 0.
     */
    var mColour: Int = 0

    init {
        this.setWidgetLayoutResource(R.layout.gl_clr_picker_pref)
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any {
        return a.getInteger(index, 0)
    }

    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
        if (restoreValue) {
            mColour = getPersistedInt(mColour)
        } else {
            // The cast relies on the Int that onGetDefaultValue produces.
            mColour = defaultValue as Int
            persistInt(mColour)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val widgetFrameView = holder.findViewById(R.id.gl_clr_pref_widget_box)
        if (widgetFrameView != null) {
            widgetFrameView.setBackgroundColor(mColour)
            widgetFrameView.invalidate()
        }
    }

    override fun onClick() {
        val listener = object : ColorSwatchDialog.ColourPickerNoAlphaListener {
            override fun onColourSelected(dialog: ColorSwatchDialog, srcColour: Int) {
                // A pick that callChangeListener rejects leaves mColour and storage untouched.
                if (!callChangeListener(srcColour))
                    return
                mColour = srcColour
                persistInt(mColour)
                notifyChanged()
            }
        }
        // The swatch dialog starts from mColour, and a rebind after notifyChanged repaints the
        // widget with the new value.
        ColorSwatchDialog(context, mColour, listener).show()
    }

}
