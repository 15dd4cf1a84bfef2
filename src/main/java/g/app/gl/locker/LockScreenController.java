/*
 * Lets lock screen code show or dismiss a dialog fragment and switch fingerprint on or off.
 */
package g.app.gl.locker;

import androidx.fragment.app.DialogFragment;

public interface LockScreenController {
    void showDialog(DialogFragment dialog, boolean fromLockScreen);

    void dismissDialog();

    void setFingerprintActive(boolean active);
}
