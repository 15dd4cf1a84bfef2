/*
 * Base for touch gesture detectors. onTouchEvent masks the action and sends it to handleStartEvent
 * until a subclass calls setInProgress(true), and to handleInProgressEvent after that; it always
 * returns true. It holds copies of the previous and current events and the pressures read from
 * them. updateStateByEvent refreshes the current copy and both pressures, and needs a previous
 * event set first, since a null one throws. resetState recycles both copies and ends the gesture.
 * The Context is checked for null but not kept.
 */
package g.app.gl.al.gesture;

import android.content.Context;
import android.view.MotionEvent;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseGestureDetector {
    public BaseGestureDetector(Context mContext) {
        Intrinsics.checkNotNullParameter(mContext, "mContext");
    }

    protected final float getCurrPressure() {
        return this.currPressure;
    }

    protected final MotionEvent getPrevEvent() {
        return this.prevEvent;
    }

    protected final float getPrevPressure() {
        return this.prevPressure;
    }

    protected final float getPressureScale() {
        return this.pressureScale;
    }

    protected abstract void handleInProgressEvent(int action, MotionEvent motionEvent);

    protected abstract void handleStartEvent(int action, MotionEvent motionEvent);

    public final boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Masking strips the pointer-index bits, so multi-pointer actions compare equal to their
        // base action codes.
        int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
        if (!this.inProgress) {
            handleStartEvent(actionCode, event);
            return true;
        }
        handleInProgressEvent(actionCode, event);
        return true;
    }

    /**
     * Recycles and clears both copies so no pooled event is held between gestures, then marks the
     * gesture as not in progress.
     */
    protected final void resetState() {
        MotionEvent motionEvent = this.prevEvent;
        if (motionEvent != null) {
            if (motionEvent == null) {
                Intrinsics.throwNpe();
            }
            motionEvent.recycle();
            this.prevEvent = null;
        }
        MotionEvent motionEvent2 = this.currEvent;
        if (motionEvent2 != null) {
            if (motionEvent2 == null) {
                Intrinsics.throwNpe();
            }
            motionEvent2.recycle();
            this.currEvent = null;
        }
        this.inProgress = false;
    }

    protected final void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    protected final void setPrevEvent(MotionEvent motionEvent) {
        // Does not recycle the event it replaces; callers recycle the old one first.
        this.prevEvent = motionEvent;
    }

    /**
     * Has an empty body; calling it changes no state.
     */
    protected final void setSampleTime(long time) {
    }

    protected void updateStateByEvent(MotionEvent curr) {
        Intrinsics.checkNotNullParameter(curr, "curr");
        MotionEvent prev = this.prevEvent;
        MotionEvent motionEvent = this.currEvent;
        if (motionEvent != null) {
            if (motionEvent == null) {
                Intrinsics.throwNpe();
            }
            // The old current copy is recycled before a new one is obtained, so only one copy is
            // held at a time.
            motionEvent.recycle();
            this.currEvent = null;
        }
        this.currEvent = MotionEvent.obtain(curr);
        curr.getEventTime();
        if (prev == null) {
            Intrinsics.throwNpe();
        }
        prev.getEventTime();
        // Pressures are read at each event's action index; subclasses compare their ratio against
        // pressureScale.
        this.currPressure = curr.getPressure(curr.getActionIndex());
        this.prevPressure = prev.getPressure(prev.getActionIndex());
    }

    private float currPressure;
    private boolean inProgress;
    private MotionEvent prevEvent;
    private MotionEvent currEvent;
    private float prevPressure;
    /**
     * Threshold for currPressure / prevPressure that a subclass uses to accept a move.
     */
    private final float pressureScale = 0.67f;
}
