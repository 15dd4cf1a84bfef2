/*
 * Runs a drag of one grid item inside a host RelativeLayout, the top layer of the screen. The
 * dragged view follows the finger, and the controller works out which grid slot the finger is
 * over. It auto-scrolls the grid near its top and bottom, and hands the drag off to the listener
 * once the finger stays outside the bounds. The controller keeps its setup in fields that must be
 * filled before use: setGridMetrics before addItem, setGridView before setBounds, and
 * setDraggedItem before startDrag. A drag then runs startDrag, then onTouchEvent moves, and ends
 * with drop, ACTION_UP/ACTION_CANCEL or the exit handoff. Delayed work runs on a Handler made on
 * the thread that built the controller.
 */
package app.launcher.drag.grid;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

import g.app.gl.lock.FolderItem;
import g.app.gl.lock.HomeActivity;
import g.app.gl.lock.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DragController {
    private final Context context;
    private final DragEventListener listener;
    private final RelativeLayout host;
    /**
     * The item being dragged. Its column is its current linear slot index, which hoverRunnable
     * rewrites as the drag moves across slots.
     */
    private FolderItem draggedItem;
    /**
     * Distance from the touch point to the dragged view's top-left at startDrag. It is subtracted
     * from every later raw touch so the view keeps the same grip point under the finger.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Translation snapshot taken by exitRunnable just before the view is released, so the listener
     * can keep drawing the item at the same spot.
     */
    private float viewTranslationX;
    private float viewTranslationY;
    private View draggedView;
    /**
     * Raw screen coordinates of the last event. On ACTION_MOVE they are overwritten with the
     * offset-adjusted top-left, which is what updateDropTarget reads.
     */
    private float touchX;
    private float touchY;
    private int columnCount;
    private int rowCount;
    private int cellWidth;
    private int cellHeight;
    public DragGridView gridView;
    /**
     * Horizontal band in raw coordinates where the drag stays here. For example, width 1080 and
     * dpToPx(20) = 40 give a band from 40 to 1040.
     */
    private int leftEdge;
    private int rightEdge;
    private int topEdge;
    private int bottomEdge;
    /**
     * Auto-scroll triggers, each one cell inside the grid rect passed to setBounds.
     */
    private int scrollUpBound;
    private int scrollDownBound;
    /**
     * Set only by prepareAutoScroll, and only when the grid could scroll down at that moment.
     */
    private boolean autoScrolling;
    private boolean dragActive;
    private int maxScrollY;
    /**
     * Slot index at drag start. It is handed back to onDragReturn whichever way the drag ends.
     */
    private int originalIndex = -1;
    private List<DragItem> items = new ArrayList();
    /**
     * Last computed drop slot and row. Both are reset to -1 by startDrag so that the first move
     * always counts as a change.
     */
    private int dropIndex;
    private int dropRow;
    private final Handler handler = new Handler();
    /**
     * exitDelay is how long the finger must be outside before handoff; hoverDelay is how long it
     * must rest on a new slot before the move is reported.
     */
    private final long exitDelay = 500L;
    private final long hoverDelay = 200L;

    /**
     * Global visible rect of the host. Subtracting its origin turns raw screen coordinates into
     * translations inside the host.
     */
    private Rect hostRect = new Rect();
    private final ObjectAnimator scrollDownAnimator = new ObjectAnimator();
    private final ObjectAnimator scrollUpAnimator = new ObjectAnimator();
    /**
     * Auto-scroll timing: scrollSpeed milliseconds per step, scrollFactor cells per step, and
     * never shorter than minScrollDuration.
     */
    private double scrollSpeed = 1e3;
    private double scrollFactor = 4;
    private long minScrollDuration = 500L;

    public DragController(Context mContext, DragEventListener mListener, RelativeLayout host) {
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        Intrinsics.checkNotNullParameter(mListener, "mListener");
        Intrinsics.checkNotNullParameter(host, "host");
        this.context = mContext;
        this.listener = mListener;
        this.host = host;
        HomeActivity.Companion.dpToPx(2);
    }

    /**
     * Common end of a drag. It stops pending timers and scroll animations, then either slides the
     * view back to its slot (animate) or reports the return at once. Both paths end in
     * onDragReturn with originalIndex, an emptied host and a null draggedView.
     */
    private final void finishDrag(boolean animate) {
        dragActive = false;
        handler.removeCallbacks(exitRunnable);
        handler.removeCallbacks(hoverRunnable);
        scrollDownAnimator.cancel();
        scrollUpAnimator.cancel();
        // No view means the drag never started or was already finished, so there is nothing to
        // return or remove.
        if (draggedView == null) {
            return;
        }
        if (animate) {
            FolderItem draggedItem2 = draggedItem;
            if (draggedItem2 == null) {
                Intrinsics.throwNpe();
            }
            animateBackToSlot(draggedItem2);
            return;
        }
        DragEventListener dragEventListener = listener;
        FolderItem draggedItem3 = draggedItem;
        if (draggedItem3 == null) {
            Intrinsics.throwNpe();
        }
        dragEventListener.onDragReturn(draggedItem3, originalIndex);
        // Removes the dragged view and the two page indicator strips added by startDrag.
        host.removeAllViews();
        draggedView = null;
    }

    /**
     * Turns the item's linear index into a row and column and computes where that slot sits inside
     * the host. For example, with 4 columns, index 6 gives row 1, column 2.
     */
    private final void animateBackToSlot(FolderItem folderItem) {
        int column = folderItem.getColumn() % columnCount;
        int position = folderItem.getColumn();
        int i = columnCount;
        int row = position / i;
        // Java's % keeps the sign, so a negative index wraps to the last column of the row above,
        // and the row is then clamped. For example, index -1 with 4 columns gives row 0, column 3.
        if (column < 0) {
            row--;
            column = i - 1;
        } else if (column >= i) {
            row++;
            column = 0;
        }
        if (row < 0) {
            row = 0;
        }
        View view = draggedView;
        if (view == null) {
            Intrinsics.throwNpe();
        }
        float translationX = view.getTranslationX();
        View view2 = draggedView;
        if (view2 == null) {
            Intrinsics.throwNpe();
        }
        float translationY = view2.getTranslationY();
        // Each column and each row before the slot adds a 2 dp gap on top of the cell size.
        float f2 = ((float) (cellWidth * column)) + HomeActivity.Companion.dpToPx(column * 2);
        DragGridView dragGridView = gridView;
        if (dragGridView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gridView");
        }
        float visibleLeft = f2 + ((float) dragGridView.getVisibleLeft());
        ScrollView scrollView = gridView;
        if (scrollView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gridView");
        }
        // Subtracting the grid's scroll gives the target in the same host coordinates as the
        // view's translation.
        float scrollX = visibleLeft - ((float) scrollView.getScrollX());
        float g = ((float) (cellHeight * row)) + HomeActivity.Companion.dpToPx(row * 2);
        DragGridView dragGridView2 = gridView;
        if (dragGridView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gridView");
        }
        float visibleTop = g + ((float) dragGridView2.getVisibleTop());
        ScrollView scrollView2 = gridView;
        if (scrollView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gridView");
        }
        animateView(folderItem, translationX, translationY, scrollX, visibleTop - ((float) scrollView2.getScrollY()));
    }

    /**
     * Animates translationX/Y from (f, f2) to (f3, f4) over 200 ms. Only when the animation ends
     * does it report the return and clear the host.
     */
    private final void animateView(final FolderItem folderItem, float f, float f2, float f3, float f4) {
        ObjectAnimator duration = ObjectAnimator.ofPropertyValuesHolder(draggedView, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("translationX", new float[]{f, f3}), PropertyValuesHolder.ofFloat("translationY", new float[]{f2, f4})}).setDuration(200L);
        Intrinsics.checkNotNullExpressionValue(duration, "ObjectAnimator.ofPropert\u2026, newY)).setDuration(200)");
        duration.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
                Intrinsics.checkNotNullParameter(animator, "animation");
            }

            public void onAnimationEnd(Animator animator) {
                Intrinsics.checkNotNullParameter(animator, "animation");
                // Detaching the listener keeps this end handling from running more than once for
                // this animator.
                animator.removeAllListeners();
                listener.onDragReturn(folderItem, originalIndex);
                host.removeAllViews();
                draggedView = null;
            }

            public void onAnimationRepeat(Animator animator) {
                Intrinsics.checkNotNullParameter(animator, "animation");
            }

            public void onAnimationStart(Animator animator) {
                Intrinsics.checkNotNullParameter(animator, "animation");
            }
        });
        duration.start();
    }

    /**
     * The two strips stay in the host until finishDrag calls removeAllViews. The tags let other
     * code find them by name.
     */
    private final void addPageIndicators() {
        View view = new View(context);
        view.setBackgroundResource(R.drawable.selecteditem);
        view.setTag("leftPageIndicatorFolder");
        // Two 12 dp full-height strips at the start and end edges. Each strip is pulled 3 dp past
        // its edge and kept clear of the top and bottom insets.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(HomeActivity.Companion.dpToPx(12), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = HomeActivity.Companion.getBottomInset();
        layoutParams.leftMargin = -HomeActivity.Companion.dpToPx(3);
        layoutParams.topMargin = HomeActivity.Companion.getTopInset();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        host.addView(view, layoutParams);
        View view2 = new View(context);
        view2.setBackgroundResource(R.drawable.selecteditem);
        view2.setTag("rightPageIndicatorFolder");
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(HomeActivity.Companion.dpToPx(12), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams2.bottomMargin = HomeActivity.Companion.getBottomInset();
        layoutParams2.topMargin = HomeActivity.Companion.getTopInset();
        layoutParams2.rightMargin = -HomeActivity.Companion.dpToPx(3);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_END);
        host.addView(view2, layoutParams2);
    }

    /**
     * Maps the offset-adjusted touch into grid-local coordinates and rounds it to the nearest
     * cell. For example, a local y of 450 with cellHeight 200 gives 2.25, which rounds to row 2.
     * It returns true only when the slot or row differs from the last call.
     */
    private final boolean updateDropTarget() {
        DragGridView dragGridView = gridView;
        if (dragGridView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gridView");
        }
        int row = MathKt.roundToInt(dragGridView.toLocalY(touchY) / ((float) cellHeight));
        int i = rowCount;
        // The row may equal rowCount, one past the last row, so a drop below the items can aim at
        // the end.
        if (row >= i) {
            row = i;
        }
        if (row < 0) {
            row = 0;
        }
        DragGridView dragGridView2 = gridView;
        if (dragGridView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gridView");
        }
        int column = MathKt.roundToInt(dragGridView2.toLocalX(touchX) / ((float) cellWidth));
        int i2 = columnCount;
        if (column >= i2) {
            column = i2 - 1;
        }
        if (column < 0) {
            column = 0;
        }
        int i3 = column + 1;
        int i4 = columnCount;
        if (i3 > i4) {
            column = i4 - 1;
        }
        if (column < 0) {
            column = 0;
        }
        // The linear index is capped at the item count. For example, 4 columns, row 1, column 3
        // gives 7, which is capped to 6 when there are 6 items, so the slot becomes "append at the
        // end".
        int i5 = column + (columnCount * row);
        if (i5 > items.size()) {
            i5 = items.size();
        }
        // An unchanged slot returns false, so the hover timer is not restarted and keeps counting.
        if (i5 == dropIndex && row == dropRow) {
            return false;
        }
        dropIndex = i5;
        dropRow = row;
        return true;
    }

    /**
     * Returns the visible part of the view in global coordinates, filled in by
     * getGlobalVisibleRect.
     */
    private final Rect getGlobalRect(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    // Moves the dragged item to the slot it has hovered over.
    private final Runnable hoverRunnable = new Runnable() {
        @Override
        public final void run() {
            DragEventListener dragEventListener = DragController.this.listener;
            FolderItem folderItem = getDraggedItem();
            if (folderItem == null) {
                Intrinsics.throwNpe();
            }
            // The listener gets the old index first, then the item's column is updated, so later
            // moves and animateBackToSlot use the new slot.
            dragEventListener.onItemMoved(folderItem.getColumn(), dropIndex);
            FolderItem folderItem2 = getDraggedItem();
            if (folderItem2 == null) {
                Intrinsics.throwNpe();
            }
            folderItem2.setColumn(dropIndex);
        }
    };

    // Ends the drag here and hands it to the listener once the touch has stayed outside the bounds.
    private final Runnable exitRunnable = new Runnable() {
        @Override
        public final void run() {
            // The translation must be read before finishDrag(false) nulls draggedView; in the
            // other order this would throw.
            View view = draggedView;
            if (view == null) {
                Intrinsics.throwNpe();
            }
            setViewTranslationX(view.getTranslationX());
            View view2 = draggedView;
            if (view2 == null) {
                Intrinsics.throwNpe();
            }
            setViewTranslationY(view2.getTranslationY());
            finishDrag(false);
            // The listener is called after finishDrag. By then dragActive is false, so later touch
            // events here are ignored, while the snapshot and offset getters still hold this
            // drag's values.
            DragController.this.listener.onDragExit(DragController.this);
        }
    };

    /**
     * Sets up both scroll animators on the grid's scrollY, with end values maxScrollY (down) and 0
     * (up). If the grid cannot scroll down when setBounds runs, autoScrolling stays false and no
     * auto-scroll happens for that setup.
     */
    private final void prepareAutoScroll() {
        ScrollView scrollView = gridView;
        if (scrollView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gridView");
        }
        if (scrollView.canScrollVertically(1)) {
            scrollDownAnimator.setTarget(gridView);
            scrollDownAnimator.setPropertyName("scrollY");
            DragGridView dragGridView = gridView;
            if (dragGridView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("gridView");
            }
            maxScrollY = dragGridView.getVerticalScrollRange();
            scrollDownAnimator.setIntValues(maxScrollY);
            scrollUpAnimator.setTarget(gridView);
            scrollUpAnimator.setPropertyName("scrollY");
            scrollUpAnimator.setIntValues(0);
            autoScrolling = true;
        }
    }

    /**
     * Arguments are width, column count, cell height and cell width, in that order. The horizontal
     * band keeps a dpToPx(20) margin at both sides of the given width.
     */
    public final void setGridMetrics(int i, int i2, int i3, int i4) {
        columnCount = i2;
        cellWidth = i4;
        cellHeight = i3;
        rightEdge = i;
        leftEdge = HomeActivity.Companion.dpToPx(20);
        rightEdge -= leftEdge;
    }

    /**
     * Must be called before startDrag, which reads this item's column and otherwise throws.
     */
    public final void setDraggedItem(FolderItem folderItem) {
        draggedItem = folderItem;
    }

    public final void setGridView(DragGridView dragGridView) {
        Intrinsics.checkNotNullParameter(dragGridView, "<set-?>");
        gridView = dragGridView;
    }

    public final void setViewTranslationX(float f) {
        viewTranslationX = f;
    }

    public final void setViewTranslationY(float f) {
        viewTranslationY = f;
    }

    /**
     * The view keeps its on-screen spot. Its translation works out to rect.left - hostRect.left.
     * For example, a touch at 340 on a rect starting at 300 gives offsetX 40 and translationX 300
     * when the host starts at 0. hostRect comes from setBounds, so that call should come first.
     */
    public final void startDrag(View view, float f, float f2, Rect rect) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(rect, "rect");
        dragActive = true;
        dropRow = -1;
        dropIndex = -1;
        draggedView = view;
        View view2 = draggedView;
        if (view2 == null) {
            Intrinsics.throwNpe();
        }
        // Tagging the view with the item lets code that holds only the view get back to its item.
        view2.setTag(draggedItem);
        FolderItem folderItem = draggedItem;
        if (folderItem == null) {
            Intrinsics.throwNpe();
        }
        originalIndex = folderItem.getColumn();
        offsetX = f - ((float) rect.left);
        offsetY = f2 - ((float) rect.top);
        // ViewGroup.addView throws if the view still has a parent, so the view passed in must be
        // detached.
        host.addView(draggedView);
        View view3 = draggedView;
        if (view3 == null) {
            Intrinsics.throwNpe();
        }
        view3.setAlpha(1.0f);
        View view4 = draggedView;
        if (view4 == null) {
            Intrinsics.throwNpe();
        }
        view4.setTranslationX(f - offsetX - ((float) hostRect.left));
        View view5 = draggedView;
        if (view5 == null) {
            Intrinsics.throwNpe();
        }
        view5.setTranslationY(f2 - offsetY - ((float) hostRect.top));
        addPageIndicators();
    }

    /**
     * DragItem equality covers both view and item, so re-adding the same pair moves it to the end
     * rather than duplicating it. rowCount is a ceiling division: 7 items in 3 columns gives 3
     * rows. A column count of zero throws.
     */
    public final void addItem(FolderItem folderItem) {
        Intrinsics.checkNotNullParameter(folderItem, "itemInfo");
        DragItem dragItem = new DragItem(folderItem.getView(), folderItem);
        items.remove(dragItem);
        items.add(dragItem);
        rowCount = items.size() / columnCount;
        if (items.size() % columnCount != 0) {
            rowCount++;
        }
    }

    /**
     * rect is the grid area for auto-scroll triggers; exitRect gives the vertical bounds for
     * handoff. For example, rect.top 100 with cellHeight 200 puts scrollUpBound at 300. It calls
     * prepareAutoScroll, so gridView must already be set.
     */
    public final void setBounds(Rect rect, Rect rect2) {
        Intrinsics.checkNotNullParameter(rect, "rect");
        Intrinsics.checkNotNullParameter(rect2, "exitRect");
        hostRect = getGlobalRect(host);
        scrollUpBound = rect.top + cellHeight;
        scrollDownBound = rect.bottom - cellHeight;
        topEdge = rect2.top;
        bottomEdge = rect2.bottom;
        prepareAutoScroll();
    }

    /**
     * Does nothing when no drag is active, so a drop after an exit handoff or a second drop has no
     * effect.
     */
    public final void drop() {
        if (dragActive) {
            finishDrag(true);
        }
    }

    /**
     * Only the list is emptied; rowCount keeps its old value until the next addItem.
     */
    public final void clear() {
        items.clear();
    }

    public final FolderItem getDraggedItem() {
        return draggedItem;
    }

    public final float getViewTranslationX() {
        return viewTranslationX;
    }

    public final float getViewTranslationY() {
        return viewTranslationY;
    }

    public final float getTouchOffsetX() {
        return offsetX;
    }

    public final float getTouchOffsetY() {
        return offsetY;
    }

    /**
     * Works on raw screen coordinates so the position does not depend on which view received the
     * event.
     */
    public final void onTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "me");
        if (dragActive) {
            int action = motionEvent.getAction();
            touchX = motionEvent.getRawX();
            touchY = motionEvent.getRawY();
            // ACTION_UP and ACTION_CANCEL both return the item with an animation.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                finishDrag(true);
            } else if (action == MotionEvent.ACTION_MOVE) {
                float f = touchX;
                // The comparisons are strict, so a touch exactly on an edge counts as outside.
                if (f > ((float) leftEdge) && f < ((float) rightEdge)) {
                    float f2 = touchY;
                    if (f2 > ((float) topEdge) && f2 < ((float) bottomEdge)) {
                        // Back inside the bounds, any pending handoff is dropped, so leaving for
                        // less than exitDelay keeps the drag here.
                        handler.removeCallbacks(exitRunnable);
                        if (autoScrolling) {
                            float f3 = touchY;
                            // The downward check comes first, so if the two bounds overlap on a
                            // short grid, scrolling down wins.
                            if (f3 >= ((float) scrollDownBound)) {
                                if (!scrollDownAnimator.isRunning()) {
                                    ScrollView scrollView = gridView;
                                    if (scrollView == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("gridView");
                                    }
                                    if (scrollView.canScrollVertically(1)) {
                                        double maxY = maxScrollY;
                                        ScrollView scrollView2 = gridView;
                                        if (scrollView2 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("gridView");
                                        }
                                        double currentY = scrollView2.getScrollY();
                                        // Duration scales with the distance left. For example,
                                        // maxY 2000, current 400 and cellHeight 200 give 8 cells /
                                        // 4 = 2 steps, so 2000 ms. Anything under 500 ms is raised
                                        // to 500.
                                        double steps = (maxY - currentY) / cellHeight / this.scrollFactor;
                                        long duration = (long) (steps * this.scrollSpeed);
                                        if (duration < this.minScrollDuration) {
                                            duration = this.minScrollDuration;
                                        }
                                        this.scrollDownAnimator.setDuration(duration);
                                        // The current scrollY becomes the start value, so the
                                        // animation goes on from where the grid is now rather than
                                        // from an old start.
                                        this.scrollDownAnimator.setupStartValues();
                                        this.scrollDownAnimator.start();
                                    }
                                }
                            } else if (f3 <= ((float) scrollUpBound)) {
                                if (!scrollUpAnimator.isRunning()) {
                                    ScrollView scrollView3 = gridView;
                                    if (scrollView3 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("gridView");
                                    }
                                    if (scrollView3.canScrollVertically(-1)) {
                                        ScrollView scrollView4 = gridView;
                                        if (scrollView4 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("gridView");
                                        }
                                        double scrollY = scrollView4.getScrollY();
                                        double steps = (scrollY / cellHeight) / this.scrollFactor;
                                        long duration = (long) (steps * this.scrollSpeed);
                                        if (duration < this.minScrollDuration) {
                                            duration = this.minScrollDuration;
                                        }
                                        this.scrollUpAnimator.setDuration(duration);
                                        this.scrollUpAnimator.setupStartValues();
                                        this.scrollUpAnimator.start();
                                    }
                                }
                            } else {
                                // Between the two trigger bounds, any running auto-scroll stops at
                                // once.
                                this.scrollDownAnimator.cancel();
                                this.scrollUpAnimator.cancel();
                            }
                        }
                        // From here touchX/touchY hold the view's top-left rather than the finger,
                        // and updateDropTarget rounds that point.
                        touchX = touchX - offsetX;
                        touchY = touchY - offsetY;
                        View view = draggedView;
                        if (view == null) {
                            Intrinsics.throwNpe();
                        }
                        view.setTranslationX(touchX - ((float) hostRect.left));
                        View view2 = draggedView;
                        if (view2 == null) {
                            Intrinsics.throwNpe();
                        }
                        view2.setTranslationY(touchY - ((float) hostRect.top));
                        // Each slot change restarts the 200 ms timer, so onItemMoved fires only
                        // after the finger rests on one slot.
                        if (updateDropTarget()) {
                            handler.removeCallbacks(hoverRunnable);
                            handler.postDelayed(hoverRunnable, hoverDelay);
                            return;
                        }
                        return;
                    }
                }
                // Outside the bounds the view still follows the finger, but the handoff runs
                // exitDelay after this move unless a later move comes back inside.
                handler.postDelayed(exitRunnable, exitDelay);
                // Each outside move posts another copy without removing the older ones. The
                // earliest copy fires exitDelay after the first outside move, and its finishDrag
                // call removes the rest.
                touchX = touchX - offsetX;
                touchY = touchY - offsetY;
                View view3 = draggedView;
                if (view3 == null) {
                    Intrinsics.throwNpe();
                }
                view3.setTranslationX(touchX - ((float) hostRect.left));
                View view4 = draggedView;
                if (view4 == null) {
                    Intrinsics.throwNpe();
                }
                view4.setTranslationY(touchY - ((float) hostRect.top));
            }
        }
    }

    /**
     * Finds items by matching slot index, not by identity. If more than one matches, the last
     * match is removed. rowCount is not recomputed here.
     */
    public final void removeItem(FolderItem folderItem) {
        Intrinsics.checkNotNullParameter(folderItem, "itemInfo");
        Iterator<DragItem> it = items.iterator();
        int i = 0;
        int i2 = -1;
        while (it.hasNext()) {
            DragItem next = it.next();
            int i3 = i + 1;
            // The check only guards the counter against integer overflow on a very large list.
            if (i >= 0) {
                FolderItem itemInfo = next.getItemInfo();
                if (itemInfo == null) {
                    Intrinsics.throwNpe();
                }
                if (itemInfo.getColumn() == folderItem.getColumn()) {
                    i2 = i;
                }
                i = i3;
            } else {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
        }
        if (i2 != -1) {
            items.remove(i2);
        }
    }

    /**
     * Pairs a view with its item. Two DragItems are equal when both parts are equal, which addItem
     * relies on to drop duplicates.
     */
    public static final class DragItem {
        private final View view;
        private final FolderItem itemInfo;

        public DragItem(View view2, FolderItem folderItem) {
            this.view = view2;
            this.itemInfo = folderItem;
        }

        public final FolderItem getItemInfo() {
            return this.itemInfo;
        }

        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof DragItem) {
                    DragItem dragItem = (DragItem) obj;
                    if (!Intrinsics.areEqual(this.view, dragItem.view) || !Intrinsics.areEqual(this.itemInfo, dragItem.itemInfo)) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            return true;
        }

        /**
         * Combines the same two fields as equals, so equal items hash alike, with a null field
         * counting as 0.
         */
        public int hashCode() {
            View view2 = this.view;
            int i = 0;
            int hashCode = (view2 != null ? view2.hashCode() : 0) * 31;
            FolderItem folderItem = this.itemInfo;
            if (folderItem != null) {
                i = folderItem.hashCode();
            }
            return hashCode + i;
        }

        public String toString() {
            return "ControllerClass(view=" + this.view + ", itemInfo=" + this.itemInfo + ")";
        }
    }
}
