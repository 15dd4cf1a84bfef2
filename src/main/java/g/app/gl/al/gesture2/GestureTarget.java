package g.app.gl.al.gesture2;

import android.view.MotionEvent;

/**
 * Gesture callbacks; only onSingleTap also receives the MotionEvent.
 */
public interface GestureTarget {
    boolean isGestureEnabled();

    void onLongPress(String source);

    void onDoubleTap(String source);

    void onGesture(String source, String gesture);

    void onSingleTap(String source, MotionEvent motionEvent);
}
