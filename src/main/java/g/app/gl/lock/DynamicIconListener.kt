/*
 * Singleton listener that saves a compound button's checked state to the shared preference key
 * SHOULDSHOWDYNAMICICON whenever it changes.
 */
package g.app.gl.lock

import android.widget.CompoundButton

internal class DynamicIconListener private constructor() : CompoundButton.OnCheckedChangeListener {

    companion object {
        internal val instance = DynamicIconListener()
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        AppState.prefs.edit().putBoolean("SHOULDSHOWDYNAMICICON", isChecked).apply()
    }
}
