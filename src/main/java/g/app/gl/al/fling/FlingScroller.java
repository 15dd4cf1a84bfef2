/*
 * Turns raw touch events into a vertical drag and fling between two snap positions, snapPoints[0]
 * (the larger value) and snapPoints[1]. onTouchEvent sends down, move and up or cancel to onDown,
 * onMove and onRelease. A drag follows the finger within the two points. On release a target is
 * chosen from the velocity or the midpoint, and a FlingAnimation bounded to include that target
 * carries the position there. When the fling ends, snapIndex is set to match the target and the
 * listener is told. setSnapPoints must be called before any touch, and a listener must be set
 * before a release because onRelease reads the velocity from it.
 */
package g.app.gl.al.fling;

import android.view.MotionEvent;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;

import kotlin.jvm.internal.Intrinsics;

import app.gl.db.GestureActions;

public final class FlingScroller {
    /**
     * Turns the remaining distance into a minimum fling speed, for example 100 px left gives 400
     * px/s.
     */
    private static final float SNAP_MULTIPLIER = 4.0f;
    /**
     * Only indices 0 and 1 drive dragging; onMove's range check needs index 0 to hold the larger
     * value.
     */
    private float[] snapPoints;
    private float startPos;
    /**
     * Set to midRatio * (p0 + p1), for example {1000, 0} gives 500; slow releases snap to the side
     * of it where the position lies.
     */
    private float midpoint;
    private float midRatio = 0.5f;
    private float lastPos;
    /**
     * Start position is captured once per gesture at the first down, and cleared when a fling
     * completes or on cancel().
     */
    private boolean hasStartPos;
    /**
     * Copy of the down event; each move's delta is measured from its raw Y.
     */
    private MotionEvent downEvent;
    private float currentPos;
    private FlingAnimation flingAnimation;
    /**
     * Index of the snap point last settled on; 0 after setSnapPoints() or reset().
     */
    private int snapIndex;
    private boolean targetChanged;
    private ScrollListener listener;
    /**
     * Static, so every construction overwrites it for all instances with the configured minimum.
     */
    private static float MIN_FLING_VELOCITY = 300.0f;

    public FlingScroller() {
        MIN_FLING_VELOCITY = GestureActions.Companion.getMinFlingVelocity();
    }

    private final void snapToValue(float value) {
        animateToSnap(snapIndexOf(value));
    }

    private final float getSnapTarget() {
        // With {1000, 0} a position of 300 snaps to 0 and 700 snaps to 1000.
        if (this.currentPos < this.midpoint) {
            float[] points = this.snapPoints;
            if (points == null) {
                Intrinsics.throwNpe();
            }
            return points[1];
        }
        float[] points2 = this.snapPoints;
        if (points2 == null) {
            Intrinsics.throwNpe();
        }
        return points2[0];
    }

    private final void onDown(MotionEvent event) {
        // A copy is kept because the event passed in can be recycled after dispatch.
        this.downEvent = MotionEvent.obtain(event);
        DynamicAnimation animation = this.flingAnimation;
        if (animation != null) {
            if (animation == null) {
                Intrinsics.throwNpe();
            }
            // Stops any running fling so the finger takes over from wherever the animation was.
            if (animation.isRunning()) {
                DynamicAnimation animation2 = this.flingAnimation;
                if (animation2 == null) {
                    Intrinsics.throwNpe();
                }
                animation2.cancel();
            }
        }
        ScrollListener scrollListener = this.listener;
        if (scrollListener != null) {
            if (scrollListener == null) {
                Intrinsics.throwNpe();
            }
            scrollListener.onSnapEnd(this.startPos, 0.0f);
        }
        this.targetChanged = false;
        if (!this.hasStartPos) {
            float[] points = this.snapPoints;
            if (points == null) {
                Intrinsics.throwNpe();
            }
            this.startPos = points[this.snapIndex];
            this.hasStartPos = true;
        }
        // The drag resumes from the current position, not from the snap point.
        this.lastPos = this.currentPos;
    }

    public final boolean isTargetChanged() {
        return this.targetChanged;
    }

    private final void computeMidpoint() {
        float[] points = this.snapPoints;
        if (points == null) {
            Intrinsics.throwNpe();
        }
        float first = points[0];
        float[] points2 = this.snapPoints;
        if (points2 == null) {
            Intrinsics.throwNpe();
        }
        this.midpoint = this.midRatio * (first + points2[1]);
    }

    private final float getDeltaY(MotionEvent down, MotionEvent current) {
        return current.getRawY() - down.getRawY();
    }

    private final float getSnapTargetFor(boolean isDown, float velocity) {
        // Below the minimum speed the midpoint decides. Faster releases follow the sign: positive
        // velocity targets snapPoints[0], negative targets snapPoints[1].
        if (Math.abs(velocity) < MIN_FLING_VELOCITY) {
            return getSnapTarget();
        }
        if (isDown) {
            float[] points = this.snapPoints;
            if (points == null) {
                Intrinsics.throwNpe();
            }
            return points[0];
        }
        float[] points2 = this.snapPoints;
        if (points2 == null) {
            Intrinsics.throwNpe();
        }
        return points2[1];
    }

    private final int snapIndexOf(float value) {
        float[] points = this.snapPoints;
        if (points == null) {
            Intrinsics.throwNpe();
        }
        // Exact float match: only snapPoints[0] gives index 0, and every other value maps to 1.
        return value == points[0] ? 0 : 1;
    }

    private final float maxOf(float a, float b, float c) {
        return Math.max(Math.max(a, b), c);
    }

    private final float minOf(float a, float b, float c) {
        return Math.min(Math.min(a, b), c);
    }

    private final void onMove(MotionEvent event) {
        MotionEvent motionEvent = this.downEvent;
        if (motionEvent == null) {
            Intrinsics.throwNpe();
        }
        // Finger travel since the down plus the position at the down, for example lastPos 200 and
        // a drag of +50 gives 250.
        float newPos = getDeltaY(motionEvent, event) + this.lastPos;
        // Progress is measured from the position before this move, for example {1000, 0} and
        // currentPos 250 give 0.75.
        float progress = Math.abs((this.currentPos - this.snapPoints[0]) / (this.snapPoints[1] - this.snapPoints[0]));
        if (this.snapIndex == 1) {
            float[] points = this.snapPoints;
            if (points == null) {
                Intrinsics.throwNpe();
            }
            // Moves that would leave the range [snapPoints[1], snapPoints[0]] are dropped, so the
            // position stays at the last value inside it. Both paths apply the same range.
            if (points[0] >= newPos) {
                float[] points2 = this.snapPoints;
                if (points2 == null) {
                    Intrinsics.throwNpe();
                }
                if (newPos >= points2[1]) {
                    ScrollListener scrollListener = this.listener;
                    if (scrollListener != null) {
                        if (scrollListener == null) {
                            Intrinsics.throwNpe();
                        }
                        scrollListener.onPositionChanged(newPos, progress);
                    }
                    this.currentPos = newPos;
                    return;
                }
                return;
            }
        }
        float[] points3 = this.snapPoints;
        if (points3 == null) {
            Intrinsics.throwNpe();
        }
        if (points3[0] >= newPos) {
            float[] points4 = this.snapPoints;
            if (points4 == null) {
                Intrinsics.throwNpe();
            }
            if (newPos >= points4[1]) {
                ScrollListener scrollListener2 = this.listener;
                if (scrollListener2 != null) {
                    if (scrollListener2 == null) {
                        Intrinsics.throwNpe();
                    }
                    scrollListener2.onPositionChanged(newPos, progress);
                }
                this.currentPos = newPos;
            }
        }
    }

    private final void startFling(final float finalPos, float velocity, final boolean isAnimated) {
        // Records whether this fling leaves the snap point the gesture started from.
        this.targetChanged = finalPos != this.startPos;
        // The animation drives its own holder, which starts at the current position; each update
        // copies its value back to currentPos.
        FloatValueHolder valueHolder = new FloatValueHolder(this.currentPos);
        FlingAnimation flingAnim1 = new FlingAnimation(valueHolder);
        flingAnim1.setStartVelocity(velocity);
        flingAnim1.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public final void onAnimationUpdate(DynamicAnimation animation, float value, float currVelocity) {
                FlingScroller.this.currentPos = value;
                if (FlingScroller.this.getListener() == null) {
                    return;
                }
                ScrollListener listener = FlingScroller.this.getListener();
                if (listener == null) {
                    Intrinsics.throwNpe();
                }
                // Intermediate frames always report progress 0.
                listener.onPositionChanged(value, 0.0f);
            }
        });
        flingAnim1.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public final void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float endVelocity) {
                FlingScroller scroller = FlingScroller.this;
                scroller.targetChanged = false;
                scroller.currentPos = value;
                if (scroller.getListener() != null) {
                    ScrollListener listener = scroller.getListener();
                    if (listener == null) {
                        Intrinsics.throwNpe();
                    }
                    listener.onPositionChanged(value, 0.0f);
                }
                // A cancelled fling only reports where it stopped; snapIndex and hasStartPos keep
                // their values.
                if (canceled) {
                    return;
                }
                // A release fling that stops short of its target is followed by an animated snap.
                // The animated fling settles even if it stops elsewhere.
                if (!isAnimated) {
                    if (value != finalPos) {
                        scroller.snapToValue(finalPos);
                        return;
                    }
                }
                // Completion commits the new index and clears hasStartPos so the next down
                // captures a fresh start.
                scroller.snapIndex = scroller.snapIndexOf(finalPos);
                scroller.hasStartPos = false;
                if (scroller.getListener() == null) {
                    return;
                }
                ScrollListener listener2 = scroller.getListener();
                if (listener2 == null) {
                    Intrinsics.throwNpe();
                }
                // The final report gives the exact target with progress 1, not the animation's
                // last value.
                listener2.onPositionChanged(finalPos, 1.0f);
                ScrollListener listener3 = scroller.getListener();
                if (listener3 == null) {
                    Intrinsics.throwNpe();
                }
                listener3.onScrollProgress(finalPos, 1.0f);
            }
        });
        this.flingAnimation = flingAnim1;
        // Bounds span the start, the target and the current position, so the fling stops on
        // reaching the target if it is the extreme value.
        float _min = minOf(this.startPos, finalPos, this.currentPos);
        float _max = maxOf(this.startPos, finalPos, this.currentPos);
        FlingAnimation flingAnim2 = this.flingAnimation;
        if (flingAnim2 == null) {
            Intrinsics.throwNpe();
        }
        flingAnim2.setMinValue(_min);
        flingAnim2.setMaxValue(_max);
        // Friction 0.6 sets how fast the fling slows; changes below 1 px count as finished.
        flingAnim2.setFriction(0.6f);
        Intrinsics.checkNotNullExpressionValue(flingAnim2, "flingAnimation!!.setMinV\u2026e(_max).setFriction(0.6f)");
        flingAnim2.setMinimumVisibleChange(1.0f);
        DynamicAnimation animation = this.flingAnimation;
        if (animation == null) {
            Intrinsics.throwNpe();
        }
        animation.start();
    }

    private final void animateToSnap(int index) {
        float snapValue = this.snapPoints[index];
        // Velocity is the distance to the target times 4, signed toward it, for example from 300
        // to 1000 gives +2800.
        float fScaledDist = (this.snapPoints[index] - this.currentPos) * SNAP_MULTIPLIER;
        float fScaledDist2 = (this.currentPos - snapValue) * SNAP_MULTIPLIER;
        if (Math.abs(fScaledDist) < Math.abs(fScaledDist2)) {
            fScaledDist = Math.abs(fScaledDist2) * (fScaledDist2 < 0.0f ? 1.0f : -1.0f);
        }
        startFling(snapValue, fScaledDist, true);
    }

    public final void setSnapPoints(float[] steps) {
        Intrinsics.checkNotNullParameter(steps, "steps");
        // The array is kept by reference and must hold at least two points; position and start are
        // both set to the first.
        this.snapPoints = steps;
        this.snapIndex = 0;
        float first = steps[0];
        this.startPos = first;
        this.currentPos = first;
        computeMidpoint();
    }

    public final ScrollListener getListener() {
        return this.listener;
    }

    public final void setListener(ScrollListener scrollListener) {
        this.listener = scrollListener;
    }

    /**
     * Stops any fling and jumps straight back to the current snap point, reporting progress 1 to
     * both callbacks.
     */
    public final void cancel() {
        DynamicAnimation animation = this.flingAnimation;
        if (animation != null) {
            if (animation == null) {
                Intrinsics.throwNpe();
            }
            if (animation.isRunning()) {
                DynamicAnimation animation2 = this.flingAnimation;
                if (animation2 == null) {
                    Intrinsics.throwNpe();
                }
                animation2.cancel();
            }
        }
        float position = this.snapPoints[this.snapIndex];
        this.currentPos = position;
        this.startPos = position;
        if (this.listener != null) {
            ScrollListener scrollListener = this.listener;
            if (scrollListener == null) {
                Intrinsics.throwNpe();
            }
            scrollListener.onPositionChanged(position, 1.0f);
            ScrollListener scrollListener2 = this.listener;
            if (scrollListener2 == null) {
                Intrinsics.throwNpe();
            }
            scrollListener2.onScrollProgress(this.currentPos, 1.0f);
        }
        this.hasStartPos = false;
    }

    public final void reset() {
        // Index 0 is set first so cancel() lands on snapPoints[0].
        this.snapIndex = 0;
        cancel();
    }

    public final void moveToEnd() {
        if (this.listener != null) {
            ScrollListener scrollListener = this.listener;
            if (scrollListener == null) {
                Intrinsics.throwNpe();
            }
            float[] points = this.snapPoints;
            if (points == null) {
                Intrinsics.throwNpe();
            }
            // Reports the last point to onSnapEnd, then animates to snapPoints[0].
            scrollListener.onSnapEnd(points[points.length - 1], 1.0f);
        }
        animateToSnap(0);
    }

    public final boolean isFinished() {
        // With a listener the listener decides. Without one, a non-zero index means finished only
        // at the last point; at index 0 only an exact position of 0 counts.
        if (this.listener == null) {
            if (hasPreviousSnap()) {
                return isAtLastSnap();
            }
            return this.currentPos == 0.0f;
        }
        ScrollListener scrollListener = this.listener;
        if (scrollListener == null) {
            Intrinsics.throwNpe();
        }
        return scrollListener.isFinished();
    }

    public final void moveToStart() {
        if (this.listener != null) {
            ScrollListener scrollListener = this.listener;
            if (scrollListener == null) {
                Intrinsics.throwNpe();
            }
            float[] points = this.snapPoints;
            if (points == null) {
                Intrinsics.throwNpe();
            }
            // Reports snapPoints[0] to onSnapEnd, then animates to the last point.
            scrollListener.onSnapEnd(points[0], 1.0f);
        }
        float[] points2 = this.snapPoints;
        if (points2 == null) {
            Intrinsics.throwNpe();
        }
        animateToSnap(points2.length - 1);
    }

    public final boolean hasPreviousSnap() {
        return this.snapIndex > 0;
    }

    public final boolean isAtLastSnap() {
        float position = this.currentPos;
        float[] points = this.snapPoints;
        if (points == null) {
            Intrinsics.throwNpe();
        }
        if (points == null) {
            Intrinsics.throwNpe();
        }
        // Exact float equality, so a position between points gives false.
        return position == points[points.length - 1];
    }

    public final void onTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        int action = event.getAction();
        // The action is not masked, so pointer-down and pointer-up of extra fingers are ignored.
        // Up and cancel both release.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    onMove(event);
                    return;
                }
                if (action != MotionEvent.ACTION_CANCEL) {
                    return;
                }
            }
            onRelease();
        } else {
            onDown(event);
        }
    }

    /**
     * Needs a listener, since a null one throws here.
     */
    private final void onRelease() {
        ScrollListener scrollListener = this.listener;
        if (scrollListener == null) {
            Intrinsics.throwNpe();
        }
        float velocity = scrollListener.getVelocity();
        // Positive velocity counts as moving toward snapPoints[0].
        boolean isDown = velocity > 0.0f;
        float snapTargetFor = getSnapTargetFor(isDown, velocity);
        float distance = (this.currentPos - snapTargetFor) * SNAP_MULTIPLIER;
        // A speed too low to cover the distance is raised to it, pointed at the target. For
        // example, at 300 with target 1000 and velocity 500, the distance is -2800, so the
        // velocity becomes +2800.
        if (Math.abs(velocity) < Math.abs(distance)) {
            velocity = Math.abs(distance) * (distance < 0.0f ? 1.0f : -1.0f);
        }
        startFling(snapTargetFor, velocity, false);
    }
}
