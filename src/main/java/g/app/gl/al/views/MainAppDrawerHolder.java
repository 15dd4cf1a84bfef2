/*
 * Decides, for each gesture on the app drawer, whether a downward drag closes it through a
 * FlingScroller or the touches go to the grid and other children. dispatchTouchEvent resets the
 * state on each ACTION_DOWN while the scroller is idle. It also lets updateScrollState decide up
 * front whether children own the gesture, then feeds the down to the scroller.
 * onInterceptTouchEvent runs onTouchEvent on each event until the swipe is taken or given away.
 * setSwipeActionForDrawer must be called before touches arrive; it also looks up the child views
 * that updateScrollState reads.
 */
package g.app.gl.al.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import kotlin.jvm.internal.Intrinsics;

import g.app.gl.lock.R;
import app.launcher.drawer.DrawerGrid;
import g.app.gl.lock.AppState;
import g.app.gl.al.fling.FlingScroller;

public final class MainAppDrawerHolder extends RelativeLayout implements DrawerSwipeHandler {
    /**
     * Read from preferences in loadSettings, defaulting to true.
     */
    private boolean swipeDownToClose;
    /**
     * When true, the rest of the gesture is left to the children: nothing is intercepted or
     * classified.
     */
    private boolean passTouchToChildren;
    private boolean gridViewStyle;
    private View fastIndexBubble;
    private FlingScroller swipeAction;
    /**
     * True once the gesture is classified as a downward close swipe; from then on events go to the
     * scroller.
     */
    private boolean swipeEnabled;
    private boolean verticalSwipe;
    private boolean horizontalSwipe;
    private MotionEvent downEvent;
    private final float horizontalSlop;
    private final float verticalSlop;
    private DrawerGrid grid;
    private View dragOpView;

    /**
     * findViewById returns null for a missing id, and updateScrollState throws
     * NullPointerException when it reads a view that was not found.
     */
    public final void bindViews() {
        this.grid = (DrawerGrid) this.findViewById(R.id.grid);
        this.fastIndexBubble = this.findViewById(R.id.fast_index_bubble);
        this.dragOpView = this.findViewById(R.id.dragop);
    }

    public final void loadSettings() {
        this.swipeDownToClose = AppState.INSTANCE.getPrefs().getBoolean("SWIPEDOWNTOCLOSEDRWER", true);
        // gridViewStyle is true only when VIEWSTYLE is 0, which is also the default.
        this.gridViewStyle = AppState.INSTANCE.getPrefs().getInt("VIEWSTYLE", 0) == 0;
    }

    /**
     * Called through onSwipeStart. It hands the rest of the gesture to the children and cancels
     * the scroller so no close animation continues.
     */
    private final void leaveGestureToChildren() {
        this.passTouchToChildren = true;
        this.swipeEnabled = false;
        this.horizontalSwipe = false;
        this.verticalSwipe = false;
        FlingScroller swipeAction = this.swipeAction;
        if (swipeAction == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        swipeAction.cancel();
    }

    /**
     * Converts dp to pixels.
     *
     * @param dp        Dp to be converted to px
     */
    private float dpToPx(int dp) {
        Resources r = getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, r.getDisplayMetrics());
    }

    @Override
    public void onSwipeStart() {
        leaveGestureToChildren();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Intrinsics.checkParameterIsNotNull(ev, "ev");
        // State is reset only when the scroller has finished. A down that arrives mid-fling leaves
        // the old state, and onInterceptTouchEvent then claims that gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            FlingScroller swipeAction = this.swipeAction;
            if (swipeAction == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            if (swipeAction.isFinished()) {
                this.swipeEnabled = false;
                this.passTouchToChildren = false;
                this.horizontalSwipe = false;
                this.verticalSwipe = false;
                this.updateScrollState();
                // The previous copy is recycled before a new one is obtained, so only one copied
                // down event is held at a time.
                if (this.downEvent != null) this.downEvent.recycle();
                this.downEvent = MotionEvent.obtain(ev);
                swipeAction = this.swipeAction;
                if (swipeAction == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                swipeAction.onTouchEvent(ev);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Intrinsics.checkParameterIsNotNull(ev, "ev");
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            FlingScroller swipeAction = this.swipeAction;
            if (swipeAction == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            // A new down that arrives while the scroller is still running is intercepted, so this
            // view gets the gesture instead of the children.
            if (!swipeAction.isFinished()) {
                return true;
            }
        }

        if (this.passTouchToChildren) {
            return false;
        } else {
            this.onTouchEvent(ev);
            return this.swipeEnabled || super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Consumes events that reach this view without acting on them once the children own the
        // gesture.
        if (this.passTouchToChildren) {
            return true;
        } else {
            int action = event.getAction();
            if (this.swipeEnabled) {

                FlingScroller swipeAction = this.swipeAction;
                if (swipeAction == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                swipeAction.onTouchEvent(event);
                return true;
            } else {
                if (action == MotionEvent.ACTION_MOVE) {
                    float rawY = event.getRawY();
                    MotionEvent downEvent = this.downEvent;
                    if (downEvent == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    // Only a downward drag closes the drawer
                    this.verticalSwipe = rawY - downEvent.getRawY() > this.verticalSlop;
                    float rawX = event.getRawX();
                    downEvent = this.downEvent;
                    if (downEvent == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    this.horizontalSwipe = Math.abs(rawX - downEvent.getRawX()) > this.horizontalSlop;
                    // At density 2.0, a move 6 px down and 3 px across enables the swipe. A move 6
                    // px up is never vertical here: it keeps waiting, or once it passes 10 px
                    // across, it gives the gesture to the children.
                    if (this.verticalSwipe) {
                        if (!this.horizontalSwipe) {
                            this.swipeEnabled = true;
                            return true;
                        }
                    } else if (!this.horizontalSwipe) {
                        return true;
                    }

                    // Any horizontal movement past the slop hands the gesture to the children for
                    // good.
                    this.passTouchToChildren = true;
                    this.swipeEnabled = false;
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    FlingScroller swipeAction = this.swipeAction;
                    if (swipeAction == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    swipeAction.onTouchEvent(event);
                }

                return true;
            }
        }
    }

    /**
     * Children get the gesture when swipe-to-close is off or the drag view is visible. In grid
     * style the close swipe is otherwise always offered. In the other style, children get the
     * gesture while the fast index bubble is showing.
     */
    private void updateScrollState() {
        if (this.swipeDownToClose) {
            View dragOpView = this.dragOpView;
            if (dragOpView == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            if (dragOpView.getVisibility() != View.VISIBLE) {
                if (!this.gridViewStyle) {
                    View fastIndexBubble = this.fastIndexBubble;
                    if (fastIndexBubble == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    if (fastIndexBubble.getVisibility() == View.VISIBLE) {
                        this.passTouchToChildren = true;
                        return;
                    }

                    ScrollView gridView = this.grid;
                    if (gridView == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    // canScrollVertically(-1) is true while the grid can still scroll toward its
                    // top, so the close swipe is offered only once the list is at the top.
                    this.passTouchToChildren = gridView.canScrollVertically(-1);
                    return;
                }

                this.passTouchToChildren = false;
                return;
            }
        }

        this.passTouchToChildren = true;
    }

    public final FlingScroller getSwipeActionForDrawer() {
        return this.swipeAction;
    }

    /**
     * Also runs bindViews, so the child views are looked up again each time a scroller is set.
     */
    public final void setSwipeActionForDrawer(FlingScroller swipeAction) {
        this.swipeAction = swipeAction;
        this.bindViews();
    }

    public MainAppDrawerHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // These initial values are replaced on the first ACTION_DOWN, while the scroller is idle.
        this.swipeEnabled = true;
        this.verticalSwipe = true;
        this.horizontalSwipe = true;
        this.horizontalSlop = this.dpToPx(5);
        this.verticalSlop = this.dpToPx(2);
        this.swipeDownToClose = true;
        this.gridViewStyle = true;
    }

    public MainAppDrawerHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
