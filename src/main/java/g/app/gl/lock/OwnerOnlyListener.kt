/*
 * Saves the owner-only checkbox state into the FOR_OWNER_ONLY preference whenever the box is
 * toggled.
 */
package g.app.gl.lock

import android.widget.CompoundButton

internal object OwnerOnlyListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        AppState.prefs.edit().putBoolean("FOR_OWNER_ONLY", isChecked).apply()
    }
}
