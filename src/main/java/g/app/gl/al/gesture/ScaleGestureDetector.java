/*
 * Tracks a multi-finger gesture by the mean position of its pointers and reports it to an
 * OnScaleGestureListener. Before the gesture is in progress, a down resets state and stores a copy
 * as the previous event, and a move asks onScaleBegin whether to start. During the gesture each
 * move recomputes focusDelta between the previous and current events. The move then becomes the
 * new previous event only if the pressure check passes and onScale returns true; otherwise the
 * older event stays, so the next delta is measured from it. Up or cancel calls onScaleEnd and
 * resets the state.
 */
package g.app.gl.al.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import kotlin.jvm.internal.Intrinsics;

public final class ScaleGestureDetector extends BaseGestureDetector {
    /**
     * One shared instance, so focusDelta can be this same object across updates whenever the
     * pointer count changes.
     */
    private static final PointF ZERO = new PointF();
    private PointF focusDelta;
    private PointF currFocus;
    private PointF prevFocus;
    private final OnScaleGestureListener listener;
    /**
     * Running sum of every focus delta since construction; resetState() does not clear it.
     */
    private final PointF accumulatedFocus;

    public ScaleGestureDetector(Context context, OnScaleGestureListener mListener) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(mListener, "mListener");
        this.listener = mListener;
        this.accumulatedFocus = new PointF();
        this.focusDelta = new PointF();
    }

    /**
     * Focus movement between the previous and current events from the latest update.
     */
    public final PointF getFocusDelta() {
        return this.focusDelta;
    }

    @Override // g.app.gl.al.gesture.BaseGestureDetector
    protected void handleInProgressEvent(int action, MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Up and cancel end the gesture, a move updates it; every other action is ignored.
        if (action != MotionEvent.ACTION_UP) {
            if (action != MotionEvent.ACTION_MOVE) {
                if (action != MotionEvent.ACTION_CANCEL) {
                    return;
                }
            } else {
                updateStateByEvent(event);
                // For example, 0.5 / 0.6 ≈ 0.83 passes and 0.3 / 0.6 = 0.5 fails. A previous
                // pressure of 0 gives infinity, which passes, unless both are 0, giving NaN, which
                // fails.
                if (getCurrPressure() / getPrevPressure() > getPressureScale() && this.listener.onScale(this)) {
                    MotionEvent prev = getPrevEvent();
                    if (prev == null) {
                        Intrinsics.throwNpe();
                    }
                    // The old previous copy is recycled before replacement because setPrevEvent
                    // does not recycle it.
                    prev.recycle();
                    setPrevEvent(MotionEvent.obtain(event));
                    return;
                }
                return;
            }
        }
        // Reached only for up and cancel.
        this.listener.onScaleEnd(this);
        resetState();
    }

    @Override // g.app.gl.al.gesture.BaseGestureDetector
    protected void handleStartEvent(int action, MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Down resets and snapshots. A move before the gesture is in progress asks the listener
        // whether to begin.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_MOVE) {
                setInProgress(this.listener.onScaleBegin(this));
                return;
            }
            return;
        }
        // Down: old copies are released, and the down becomes both the previous and current event,
        // so the first delta is zero.
        resetState();
        setPrevEvent(MotionEvent.obtain(event));
        setSampleTime(0L);
        updateStateByEvent(event);
    }

    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Intrinsics.checkNotNullParameter(detector, "detector");
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Intrinsics.checkNotNullParameter(detector, "detector");
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Intrinsics.checkNotNullParameter(detector, "detector");
        }
    }

    public interface OnScaleGestureListener {
        public boolean onScale(ScaleGestureDetector detector);

        public boolean onScaleBegin(ScaleGestureDetector detector);

        public void onScaleEnd(ScaleGestureDetector detector);
    }

    private final PointF getFocusPoint(MotionEvent event) {
        float sumX = 0.0f;
        float sumY = 0.0f;
        int count = event.getPointerCount();
        // Mean of all pointer positions, for example (100, 200) and (300, 400) give (200, 300).
        for (int index = 0; index < count; index++) {
            sumX += event.getX(index);
            sumY += event.getY(index);
        }
        return new PointF(sumX / (float) count, sumY / (float) count);
    }

    @Override // g.app.gl.al.gesture.BaseGestureDetector
    protected void updateStateByEvent(MotionEvent curr) {
        PointF pointF;
        Intrinsics.checkNotNullParameter(curr, "curr");
        super.updateStateByEvent(curr);
        MotionEvent prev = getPrevEvent();
        this.currFocus = getFocusPoint(curr);
        if (prev == null) {
            Intrinsics.throwNpe();
        }
        this.prevFocus = getFocusPoint(prev);
        // When a finger is added or lifted the mean jumps, so the delta is zeroed instead of
        // reporting that jump as movement.
        boolean mSkipNextMoveEvent = prev.getPointerCount() != curr.getPointerCount();
        if (mSkipNextMoveEvent) {
            pointF = ZERO;
        } else {
            PointF point = this.currFocus;
            if (point == null) {
                Intrinsics.throwNpe();
            }
            float currX = point.x;
            PointF point2 = this.prevFocus;
            if (point2 == null) {
                Intrinsics.throwNpe();
            }
            float dx = currX - point2.x;
            PointF point3 = this.currFocus;
            if (point3 == null) {
                Intrinsics.throwNpe();
            }
            float currY = point3.y;
            PointF point4 = this.prevFocus;
            if (point4 == null) {
                Intrinsics.throwNpe();
            }
            pointF = new PointF(dx, currY - point4.y);
        }
        this.focusDelta = pointF;
        PointF point5 = this.accumulatedFocus;
        // Accumulates in place into the final field, adding the same delta that was just stored.
        point5.x += pointF.x;
        point5.y += pointF.y;
    }
}
