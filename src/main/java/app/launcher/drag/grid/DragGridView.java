/*
 * Gives a DragController the grid's on-screen edges and turns raw touch positions into content
 * coordinates, by removing the visible offset and adding the current scroll.
 */
package app.launcher.drag.grid;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scrolling grid that a DragController drags items over. Screen positions are turned into
 * positions in the scrolled content.
 */
public class DragGridView extends ScrollView {
    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Rect visibleRect() {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        return rect;
    }

    public int getVisibleLeft() {
        return visibleRect().left;
    }

    public int getVisibleTop() {
        return visibleRect().top;
    }

    public float toLocalX(float screenX) {
        return screenX - getVisibleLeft() + getScrollX();
    }

    /**
     * For example, a visible top of 200, a scroll of 300 and a touch at 500 give 600 in the
     * content.
     */
    public float toLocalY(float screenY) {
        return screenY - getVisibleTop() + getScrollY();
    }

    /**
     * Makes the protected total content height readable from outside the view.
     */
    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }
}
