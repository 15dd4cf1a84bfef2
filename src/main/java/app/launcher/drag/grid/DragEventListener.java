package app.launcher.drag.grid;

import g.app.gl.lock.FolderItem;

/**
 * Receives the results of a DragController drag.
 */
public interface DragEventListener {
    /** The drag has ended and its view was returned; originalIndex is the slot it started from. */
    void onDragReturn(FolderItem draggedItem, int originalIndex);

    /** The dragged item rested over another slot: move it from one linear index to the other. */
    void onItemMoved(int from, int to);

    /** The touch stayed outside the drag bounds, so the drag was ended and handed over. */
    void onDragExit(DragController controller);
}
