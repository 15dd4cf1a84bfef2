package g.app.gl.al.gesture2;

import android.view.MotionEvent;

/**
 * Gesture callbacks; only onGestureWithEvent also receives the MotionEvent.
 */
public interface GestureTarget {
    boolean isGestureEnabled();

    void onGestureBound(String str);

    void onGestureChanged(String str);

    void onGesturePair(String str, String str2);

    void onGestureWithEvent(String str, MotionEvent motionEvent);
}
