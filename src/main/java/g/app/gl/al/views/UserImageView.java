/*
 * Turns touches on an image view into long-press and swipe actions for a GestureTarget, tagged
 * with the user-image source from GestureActions. onTouchEvent hands every event to a
 * GestureHandler, which calls back through TouchGestureListener. Taps are recognised but produce
 * no action. The four swipe directions are all reported as the single any-swipe action. A listener
 * must be set before a long press or swipe is recognised, or NullPointerException is thrown.
 */
package g.app.gl.al.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

import app.gl.db.GestureActions;
import g.app.gl.al.gesture2.GestureHandler;
import g.app.gl.al.gesture2.GestureTarget;
import g.app.gl.al.gesture2.TouchGestureListener;

public final class UserImageView extends ImageView implements TouchGestureListener {
    private GestureHandler gestureDetector;
    private GestureTarget listener;

    private void initGestureDetector() {
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "this.context");
        this.gestureDetector = new GestureHandler(context, this, 0);
    }

    /**
     * Single taps and tap releases do nothing on this view.
     */
    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
    }

    @Override
    public void onTapRelease() {
    }

    @Override
    public void onLongPress() {
        GestureTarget listener = this.listener;
        if (listener == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        listener.onLongPress(GestureActions.Companion.getUserImage());
    }

    // Every swipe direction on the image triggers the same action
    @Override
    public void onGesture(String direction) {
        Intrinsics.checkParameterIsNotNull(direction, "direction");
        // Any direction string other than these four is dropped without calling the listener.
        if (direction.equals(GestureActions.instance.swipeUp()) || direction.equals(GestureActions.instance.swipeDown())
                || direction.equals(GestureActions.instance.swipeLeft()) || direction.equals(GestureActions.instance.swipeRight())) {
            GestureTarget listener = this.listener;
            if (listener == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            listener.onGesture(GestureActions.Companion.getUserImage(), GestureActions.Companion.getAnySwipe());
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        GestureHandler gestureDetector = this.gestureDetector;
        if (gestureDetector == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            gestureDetector.handleTouch(event);
            // Returning true consumes the down, so the view keeps receiving the move and up events
            // the detector needs.
            return true;
        }
    }

    public final void setListener(GestureTarget listener) {
        this.listener = listener;
    }

    public final GestureTarget getListener() {
        return this.listener;
    }

    /**
     * The factor is passed through unchanged as the handler's swipe threshold.
     */
    public final void setSwipeUpForAppsFactor(int factor) {
        GestureHandler gestureDetector = this.gestureDetector;
        if (gestureDetector == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        gestureDetector.setSwipeThreshold(factor);
    }

    public UserImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.initGestureDetector();
    }

    public UserImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
