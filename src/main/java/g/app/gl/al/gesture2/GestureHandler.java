package g.app.gl.al.gesture2;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import g.app.gl.lock.AppState;
import app.gl.db.GestureActions;

/**
 * Handles the gestures like onTap, swipe etc.
 */
public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    private final TouchGestureListener listener;

    private final GestureDetector detector;

    private int swipeThreshold;
    private int statusHeight;

    // Cleared by tapCallback once the tap timeout has passed
    private boolean tapConfirmed;
    // Set while a two finger move is in progress
    private boolean multiTouch;
    // Enables the swipe up from below the threshold
    private boolean hasNavigationBar;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the tap callback
     * runs on that thread.
     */
    private final Handler handler = new Handler();

    public GestureHandler(final Context context, final TouchGestureListener listener, int threshold) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
        this.swipeThreshold = threshold;
        tapConfirmed = true;

        detector = new GestureDetector(context, this);
        // Stays 0 until setNavigationAware reads the stored height, so no swipe down is filtered
        // before then.
        statusHeight = 0;
    }

    private int getStatusHeight() {
        // Returns 0 when no preferences are available and 10 when the key is absent.
        return AppState.INSTANCE.getPrefs() == null ? 0 : AppState.INSTANCE.getPrefs().getInt("STATUSHEIGHT", 10);
    }

    /**
     * Enables the swipe up from below the swipe threshold
     * and refreshes the stored status bar height.
     * */
    public final void setNavigationAware(boolean value) {
        hasNavigationBar = value;
        // This is the only place the status height is refreshed.
        statusHeight = getStatusHeight();
    }

    /**
     * The Y position below which an upward swipe counts
     * as a swipe from the bottom edge.
     * */
    public final void setSwipeThreshold(int threshold) {
        // Compared with the raw screen Y where a swipe starts; larger values are lower on screen.
        swipeThreshold = threshold;
    }

    /**
     * @param event the touch event which will be passed to
     *              {@link GestureDetector#onTouchEvent(MotionEvent)}.
     * */
    public final void handleTouch(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() > 2) {
                // Returning here keeps this move event away from the detector; down and up events
                // still reach it.
                multiTouch = false; // Ignore 3+ finger touches entirely
                return;
            } else if (event.getPointerCount() == 2) {
                // 2 multi touch is now considered
                multiTouch = true;
            }
        }
        detector.onTouchEvent(event);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        listener.onSingleTapConfirmed(e);
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // A long press is also reported through onGesture with the tap action string.
        super.onLongPress(e);
        listener.onLongPress();
        listener.onGesture(GestureActions.instance.getTap());
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        Intrinsics.checkNotNullParameter(e1, "e1");
        Intrinsics.checkNotNullParameter(e2, "e2");

        // Triggered when a swipe is completed.
        final String gesture = GestureActions.instance.getFlingGesture(e1, e2, velocityX, velocityY);
        // Copied before the reset so the two finger flag applies to this fling only.
        boolean multiTouch = this.multiTouch;
        // Reset soon after using
        this.multiTouch = false;

        // Pass the gesture on to the listener
        if (Intrinsics.areEqual(gesture, GestureActions.instance.swipeDown())) {
            // Ignore swipes that start inside the status bar.
            if (!(statusHeight > e1.getRawY())) {
                // Example: with statusHeight 10, a swipe starting at raw Y 5 is dropped, while one
                // starting at Y 10 is reported.
                listener.onGesture(multiTouch ? GestureActions.instance.swipeDownMulti() : GestureActions.instance.swipeDown());
            }
        } else {
            final boolean gestureUp = Intrinsics.areEqual(gesture, GestureActions.instance.swipeUp());
            // Example: with threshold 1500, an upward swipe starting at Y 1600 takes this branch
            // and one starting at Y 1500 is a plain swipe up. An upward swipe below the threshold
            // is never reported as a swipe up.
            if (gestureUp && e1.getRawY() > swipeThreshold) {
                // Started below the threshold: report a bottom swipe,
                // only when navigation aware and for a single touch
                if (hasNavigationBar && !multiTouch) {
                    listener.onGesture(GestureActions.instance.swipeBottom());
                }
            } else if (gestureUp) {
                listener.onGesture(multiTouch ? GestureActions.instance.swipeUpMulti() : GestureActions.instance.swipeUp());
            } else {
                String value;
                if (Intrinsics.areEqual(gesture, GestureActions.instance.swipeLeft())) {
                    if (multiTouch) {
                        value = GestureActions.instance.swipeLeftMulti();
                    } else {
                        value = GestureActions.instance.swipeLeft();
                    }
                } else if (Intrinsics.areEqual(gesture, GestureActions.instance.swipeRight())) {
                    if (multiTouch) {
                        value = GestureActions.instance.swipeRightMulti();
                    } else {
                        value = GestureActions.instance.swipeRight();
                    }
                } else {
                    // Any other direction string is reported as the unknown action.
                    value = GestureActions.instance.getUnknown();
                }
                listener.onGesture(value);
            }
        }

        // Every fling is consumed, whether or not a gesture was reported.
        return true;
    }

    /**
     * On the ACTION_DOWN event a delayed callback is posted which clears
     * {@link #tapConfirmed} once the tap timeout has passed.
     *
     * On the ACTION_UP event the tap is reported to the
     * {@link TouchGestureListener} only while that flag is still set.
     * */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // This function is called for each event of the second tap
        // We trigger if the event was up event
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch held longer than the tap timeout no longer counts as a tap
            tapConfirmed = true;
            // If the callback runs before the up event, tapConfirmed is cleared and the release is
            // not reported.
            handler.postDelayed(new TapRunnable(tapCallback), ViewConfiguration.getTapTimeout());
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            handler.removeCallbacksAndMessages(null);
            if (tapConfirmed) {
                listener.onTapRelease();
                listener.onGesture(GestureActions.instance.getTap());
            }
            // Only down and up are handled; moves of the second tap return false.
            return true;
        }

        return false;
    }

    /**
     * Clears {@link #tapConfirmed} when the tap timeout has passed.
     * */
    private final Function0<Unit> tapCallback = new TapAction();

    /**
     * Runs on the handler's thread and only clears tapConfirmed.
     */
    private final class TapAction extends Lambda<Unit> implements Function0<Unit> {
        TapAction() {
            super(0);
        }

        @Override
        public Unit invoke() {
            onTap();
            return Unit.INSTANCE;
        }

        public final void onTap() {
            tapConfirmed = false;
        }
    }
}
