/*
 * Feeds every touch on the home screen container to a GestureHandler. It reports the recognised
 * taps, long presses and swipes to a GestureTarget, tagged with the home source from
 * GestureActions. The GestureHandler calls back into this class through TouchGestureListener.
 * While the listener reports gestures as disabled, an ACTION_DOWN is declined before the detector
 * or the children see it. setListener must be called before any touch arrives, since a null
 * listener throws NullPointerException.
 */
package g.app.gl.al.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import kotlin.jvm.internal.Intrinsics;

import app.gl.db.GestureActions;
import g.app.gl.al.gesture2.GestureHandler;
import g.app.gl.al.gesture2.GestureTarget;
import g.app.gl.al.gesture2.TouchGestureListener;

public final class MainHomeHolder extends RelativeLayout implements TouchGestureListener {
    private GestureHandler gestureDetector;
    private GestureTarget listener;

    private void initGestureDetector() {
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "this.context");
        this.gestureDetector = new GestureHandler(context, this, 0);
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        GestureTarget listener = this.listener;
        if (listener == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        // The original event is passed along with the single tap so the target can use its
        // coordinates.
        listener.onSingleTap(GestureActions.Companion.getHome(), e);
    }

    @Override
    public void onTapRelease() {
        GestureTarget listener = this.listener;
        if (listener == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        // The handler's tap-release callback is reported to the target as a double tap on the home
        // source.
        listener.onDoubleTap(GestureActions.Companion.getHome());
    }

    @Override
    public void onLongPress() {
        GestureTarget listener = this.listener;
        if (listener == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        listener.onLongPress(GestureActions.Companion.getHome());
    }

    @Override
    public void onGesture(String direction) {
        Intrinsics.checkParameterIsNotNull(direction, "direction");
        GestureTarget listener = this.listener;
        if (listener == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        listener.onGesture(GestureActions.Companion.getHome(), direction);
    }

    /**
     * Consuming every event that reaches this view keeps the rest of the gesture flowing to it
     * after ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Intrinsics.checkParameterIsNotNull(ev, "ev");
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            GestureTarget listener = this.listener;
            if (listener == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            // Returning false for the down declines the whole gesture, so the parent sends this
            // view none of the events that follow it.
            if (!listener.isGestureEnabled()) {
                return false;
            }
        }

        GestureHandler gestureDetector = this.gestureDetector;
        if (gestureDetector == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        // The detector sees each event before the children do, so home gestures are recognised
        // even when a child consumes the touch.
        gestureDetector.handleTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Intrinsics.checkParameterIsNotNull(ev, "ev");
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            GestureTarget listener = this.listener;
            if (listener == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            if (!listener.isGestureEnabled()) {
                // Break the event chain
                return true;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    public final void setListener(GestureTarget listener) {
        this.listener = listener;
    }

    public final GestureTarget getListener() {
        return this.listener;
    }

    /**
     * Sets both the swipe threshold and the navigation-aware flag; setSwipeToOpenDrawer below
     * changes only the flag.
     */
    public final void configureGesture(int swipeThreshold, boolean swipeToOpenDrawer) {
        GestureHandler gestureDetector = this.gestureDetector;
        if (gestureDetector == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        gestureDetector.setSwipeThreshold(swipeThreshold);
        gestureDetector = this.gestureDetector;
        if (gestureDetector == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        gestureDetector.setNavigationAware(swipeToOpenDrawer);
    }

    public final void setSwipeToOpenDrawer(boolean swipeToOpenDrawer) {
        GestureHandler gestureDetector = this.gestureDetector;
        if (gestureDetector == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        gestureDetector.setNavigationAware(swipeToOpenDrawer);
    }

    public MainHomeHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The detector is created here, so configureGesture and dispatchTouchEvent can rely on it
        // being set.
        this.initGestureDetector();
    }

    public MainHomeHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
