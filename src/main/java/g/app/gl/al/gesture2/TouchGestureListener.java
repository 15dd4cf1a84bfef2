/*
 * Callbacks for recognized gestures as strings, long presses, confirmed single taps and tap
 * releases.
 */
package g.app.gl.al.gesture2;

import android.view.MotionEvent;

public interface TouchGestureListener {
    void onGesture(String str);

    void onLongPress();

    void onSingleTapConfirmed(MotionEvent motionEvent);

    void onTapRelease();
}
