package g.app.gl.al.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/** The on/off switch used in the settings layouts. */
class MySwitch(context: Context, attrs: AttributeSet) : SwitchCompat(context, attrs)
