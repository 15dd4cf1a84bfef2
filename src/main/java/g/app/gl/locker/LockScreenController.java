package g.app.gl.locker;

import androidx.fragment.app.d_2;

public interface LockScreenController {
    void showDialog(d_2 dialog, boolean fromLockScreen);

    void dismissDialog();

    void setFingerprintActive(boolean active);
}
