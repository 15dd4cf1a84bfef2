/*
 * Lets a vertical drag on this LinearLayout open the drawer through a shared FlingScroller. On
 * ACTION_DOWN it copies the event and feeds it to the scroller without intercepting. Later events
 * run through onTouchEvent, which compares the movement with the down to decide whether the
 * gesture belongs to the drawer. Once forwardingToDrawer is set, interception takes the stream
 * from the children and each event goes to the scroller. With dragToOpenDrawer off, no event is
 * intercepted or handled, and the scroller must be set before touches arrive.
 */
package g.app.gl.al.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

import g.app.gl.al.fling.FlingScroller;

public final class DockHost extends LinearLayout {
    /**
     * True once the gesture has been handed to the drawer; from then on every event goes to the
     * scroller.
     */
    private boolean forwardingToDrawer;
    /**
     * False after a gesture is rejected or cancelled, so the rest of that stream is ignored until
     * the next ACTION_DOWN.
     */
    private boolean gestureActive;
    private FlingScroller swipeAction;
    private boolean verticalSwipe;
    /**
     * Copy of the latest ACTION_DOWN, used as the origin for both slop checks.
     */
    private MotionEvent downEvent;
    private boolean horizontalSwipe;
    /**
     * The slops are 5 dp across and 2 dp vertically; at a density of 2.0 that is 10 px and 4 px.
     */
    private final float horizontalSlop;
    private final float verticalSlop;
    private boolean dragToOpenDrawer;

    /**
     * Converts dp to pixels.
     *
     * @param dp        Dp to be converted to px
     */
    private float dpToPx(int dp) {
        Resources r = getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, r.getDisplayMetrics());
    }

    /**
     * Stops both tracking and forwarding and resets the scroller, so the remaining events of the
     * current gesture are ignored.
     */
    public final void cancelDrag() {
        this.gestureActive = false;
        this.forwardingToDrawer = false;
        FlingScroller swipeAction = this.swipeAction;
        if (swipeAction == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        swipeAction.reset();
    }

    public final void setSwipeActionForDrawer(FlingScroller swipeActionForDrawer, boolean dragToOpenDrawer) {
        Intrinsics.checkParameterIsNotNull(swipeActionForDrawer, "swipeActionForDrawer");
        this.swipeAction = swipeActionForDrawer;
        this.dragToOpenDrawer = dragToOpenDrawer;
    }

    public final FlingScroller getSwipeActionForDrawer() {
        return this.swipeAction;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Intrinsics.checkParameterIsNotNull(ev, "ev");
        if (!this.dragToOpenDrawer) {
            return false;
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // MotionEvent.obtain makes a copy, because the event passed in is reused by the
            // framework after this call.
            this.downEvent = MotionEvent.obtain(ev);
            this.forwardingToDrawer = false;
            this.gestureActive = true;
            this.horizontalSwipe = false;
            this.verticalSwipe = false;
            FlingScroller swipeAction = this.swipeAction;
            if (swipeAction == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                // The scroller also sees the down, so it has a starting point if the gesture is
                // handed to it later.
                swipeAction.onTouchEvent(ev);
                return false;
            }
        } else if (!this.gestureActive) {
            return false;
        } else {
            // onTouchEvent classifies the movement here. As soon as it sets forwardingToDrawer,
            // this returns true and the children receive ACTION_CANCEL.
            this.onTouchEvent(ev);
            return this.forwardingToDrawer || super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        if (!this.dragToOpenDrawer) {
            return false;
        } else if (!this.gestureActive) {
            return false;
        } else if (this.forwardingToDrawer) {
            FlingScroller swipeAction = this.swipeAction;
            if (swipeAction == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                swipeAction.onTouchEvent(event);
                return true;
            }
        } else {
            // Only moves are classified; any other action while undecided is simply consumed.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float rawY = event.getRawY();
                MotionEvent downEvent = this.downEvent;
                if (downEvent == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                // The vertical check uses the absolute distance, so both up and down drags count.
                // At density 2.0, a move 6 px down and 3 px across is vertical only and starts
                // forwarding. A move 6 px down and 12 px across ends the gesture.
                this.verticalSwipe = Math.abs(rawY - downEvent.getRawY()) > this.verticalSlop;
                float rawX = event.getRawX();
                downEvent = this.downEvent;
                if (downEvent == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                this.horizontalSwipe = Math.abs(rawX - downEvent.getRawX()) > this.horizontalSlop;
                // A purely vertical drag is handed over to the drawer, any horizontal movement ends the gesture
                if (this.verticalSwipe) {
                    if (!this.horizontalSwipe) {
                        this.gestureActive = true;
                        this.forwardingToDrawer = true;
                        return true;
                    }
                } else if (!this.horizontalSwipe) {
                    return true;
                }

                this.gestureActive = false;
                this.forwardingToDrawer = false;
            }

            return true;
        }
    }

    public DockHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // These initial true values are replaced on the first ACTION_DOWN.
        this.forwardingToDrawer = true;
        this.gestureActive = true;
        this.verticalSwipe = true;
        this.horizontalSwipe = true;
        this.horizontalSlop = this.dpToPx(5);
        this.verticalSlop = this.dpToPx(2);
        this.dragToOpenDrawer = true;
    }

    public final void setDragToOpenDrawer(boolean value) {
        this.dragToOpenDrawer = value;
    }
}
