/*
 * Shows the drawer list in a GridLayout and runs an in-place folder editor. Opening a folder reads
 * its apps from the folderapps table, builds their cells and a new DragController for them, and
 * then shows the overlay. A long press starts a drag, and from then on the cell's touch listener
 * forwards events to the controller. The controller calls back onItemMoved, which reorders
 * folderApps and re-places the cells, and onDragReturn, which ends the drag and writes the
 * positions. The dragging flag decides which code gets the touch stream.
 */
package app.launcher.drawer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.folder.FolderAppsDb;
import app.gl.db.AppDatabaseHolder;
import app.launcher.drag.grid.DragController;
import app.launcher.drag.grid.DragEventListener;
import app.launcher.drag.grid.DragGridView;
import g.app.gl.al.views.DrawerSwipeHandler;
import g.app.gl.lock.AppState;
import g.app.gl.lock.FolderItem;
import g.app.gl.lock.GridTouchListener;
import g.app.gl.lock.HomeActivity;
import g.app.gl.lock.LayoutCalculator;
import g.app.gl.lock.R;

/**
 * The app drawer: AppState's drawer list (folders first, then apps) as icon and label cells in
 * its child R.id.mainGridView. A tap starts an app or opens a folder in the sibling folder_view,
 * where a long press and a drag reorder the folder's apps through a DragController hosted by the
 * sibling dragop.
 */
public class DrawerGrid extends ScrollView implements DragEventListener {
    /**
     * Folder entries in slot order. Each entry's column and view must follow this order, because
     * cell placement and position writes both read them.
     */
    private final List<FolderItem> folderApps = new ArrayList<>();
    private String openFolderId;
    private DragController dragController;
    /**
     * True from startDrag until onDragReturn. While it is set, folder cell touches go to the
     * controller.
     */
    private boolean dragging;
    /**
     * The finger's screen position at the last ACTION_DOWN on a folder cell. It is used as the
     * drag start because the long-click callback carries no touch position.
     */
    private float downRawX;
    private float downRawY;

    public DrawerGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The id of the folder open in folder_view, or null. */
    public String getOpenFolderId() {
        return openFolderId;
    }

    private View sibling(int id) {
        // Looks views up in the parent, so this grid must sit beside folder_view and dragop. Ids
        // nested inside folder_view are found as well, because findViewById searches all
        // descendants.
        return ((View) getParent()).findViewById(id);
    }

    private View makeCell(ViewGroup parent, FolderItem item, int width, int height, int iconSize, int textColor) {
        View cell = LayoutInflater.from(getContext()).inflate(R.layout.drawer_cell, parent, false);
        ImageView icon = cell.findViewById(R.id.cell_icon);
        icon.getLayoutParams().width = iconSize;
        icon.getLayoutParams().height = iconSize;
        icon.setImageDrawable(item.getHoverIcon());
        TextView label = cell.findViewById(R.id.cell_label);
        label.setText(item.getTitle());
        label.setTextColor(textColor);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = width;
        params.height = height;
        params.rightMargin = HomeActivity.Companion.dpToPx(2);
        params.bottomMargin = HomeActivity.Companion.dpToPx(2);
        cell.setLayoutParams(params);
        // A tap on any cell, in the drawer or in a folder, goes through open().
        cell.setOnClickListener(v -> open(item));
        return cell;
    }

    /** Rebuilds the cells from AppState's drawer list with the stored grid size and apps colour. */
    public void load() {
        GridLayout cells = findViewById(R.id.mainGridView);
        int width = getResources().getDisplayMetrics().widthPixels;
        int columns = AppState.INSTANCE.getPrefs().getInt("COLUMNNO", 4);
        // grid[0] is used as the cell width and grid[3] as the icon size. The cell height is left
        // to the cell's content.
        int[] grid = LayoutCalculator.INSTANCE.computeAppGrid(width, columns, width, AppState.INSTANCE.getPrefs().getInt("IMGHEIGHT", 50));
        int textColor = AppState.INSTANCE.getPrefs().getInt("APPSCOLR", Color.BLACK);
        cells.removeAllViews();
        cells.setColumnCount(columns);
        for (FolderItem item : AppState.INSTANCE.getDrawerApps()) {
            View cell = makeCell(cells, item, grid[0], ViewGroup.LayoutParams.WRAP_CONTENT, grid[3], textColor);
            cell.setOnTouchListener(GridTouchListener.INSTANCE);
            cells.addView(cell);
        }
    }

    private void open(FolderItem item) {
        // An item whose parent id equals the root id is a folder. Any other item holds its package
        // in the folder id and its activity class in the parent id.
        if (AppState.INSTANCE.getRootId().equals(item.getParentId())) {
            openFolder(item);
        } else {
            // FLAG_ACTIVITY_NEW_TASK lets the launch work from a view's context that is not an
            // activity.
            getContext().startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(item.getFolderId(), item.getParentId()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Shows the folder's apps in folderapps position order. Each entry carries the folder id as
     * row, package and class as folder and parent id, and its position as column.
     */
    private void openFolder(FolderItem folder) {
        View folderView = sibling(R.id.folder_view);
        DragGridView folderGrid = folderView.findViewById(R.id.folder_grid);
        GridLayout folderCells = folderView.findViewById(R.id.folder_cells);
        TextView title = folderView.findViewById(R.id.folder_title);
        title.setText(folder.getTitle());
        folderView.setOnClickListener(v -> closeFolder());

        int width = getResources().getDisplayMetrics().widthPixels;
        int[] grid = LayoutCalculator.INSTANCE.computeFolderGrid(width, AppState.INSTANCE.getPrefs().getInt("IMGHEIGHT", 50));
        int cellWidth = grid[0];
        // Icon and text line plus the drawer cell's 4 dp padding above and below.
        int cellHeight = grid[3] + grid[1] + HomeActivity.Companion.dpToPx(8);
        // Columns are as many cell widths, each plus the 2 dp margin, as fit the screen, with at
        // least one. For example, a 1080 px screen with 250 px cells and a 5 px margin gives 4
        // columns.
        int columns = Math.max(1, width / (cellWidth + HomeActivity.Companion.dpToPx(2)));
        // Names are drawn like the title, readable on the folder's dark backdrop.
        int textColor = title.getCurrentTextColor();

        folderApps.clear();
        Cursor cursor = AppDatabaseHolder.Companion.getDatabase().rawQuery(
                "SELECT pname, cname FROM folderapps WHERE id=? ORDER BY position", new String[]{folder.getFolderId()});
        while (cursor.moveToNext()) {
            // Rows whose package and activity are not in the app map are skipped. Columns are
            // numbered from the list size, so the slots stay without gaps.
            FolderItem app = AppState.INSTANCE.getAppMap().get(cursor.getString(0) + "/" + cursor.getString(1));
            if (app == null) {
                continue;
            }
            FolderItem entry = new FolderItem();
            // parseInt throws NumberFormatException unless the folder id is numeric.
            entry.setRow(Integer.parseInt(folder.getFolderId()));
            entry.setFolderId(app.getFolderId());
            entry.setParentId(app.getParentId());
            entry.setTitle(app.getTitle());
            entry.setHoverIcon(app.getHoverIcon());
            entry.setColumn(folderApps.size());
            folderApps.add(entry);
        }
        cursor.close();

        // A new controller is made for each opening, so it holds no items from a folder opened
        // earlier.
        dragController = new DragController(getContext(), this, (RelativeLayout) sibling(R.id.dragop));
        dragController.setGridView(folderGrid);
        dragController.setGridMetrics(width, columns, cellHeight, cellWidth);
        folderCells.removeAllViews();
        folderCells.setColumnCount(columns);
        for (FolderItem entry : folderApps) {
            View cell = makeCell(folderCells, entry, cellWidth, cellHeight, grid[3], textColor);
            cell.setOnLongClickListener(v -> {
                startDrag(entry, v);
                return true;
            });
            cell.setOnTouchListener(this::onFolderCellTouch);
            // The entry keeps its cell so that placement, drag start and drag end can reach the
            // view.
            entry.setView(cell);
            folderCells.addView(cell);
            dragController.addItem(entry);
        }
        placeFolderCells(columns);
        openFolderId = folder.getFolderId();
        folderView.setVisibility(View.VISIBLE);
    }

    private void closeFolder() {
        sibling(R.id.folder_view).setVisibility(View.GONE);
        openFolderId = null;
    }

    /** Puts each folder cell in the grid slot of its list index, without detaching any view. */
    private void placeFolderCells(int columns) {
        for (int i = 0; i < folderApps.size(); i++) {
            FolderItem entry = folderApps.get(i);
            // The column is reset to the list index, so a later position write stores the slot
            // that is shown.
            entry.setColumn(i);
            View cell = entry.getView();
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) cell.getLayoutParams();
            // For example, with 4 columns, index 6 lands in row 1, column 2.
            params.rowSpec = GridLayout.spec(i / columns);
            params.columnSpec = GridLayout.spec(i % columns);
            cell.setLayoutParams(params);
        }
    }

    /** Once a drag runs, the rest of the touch goes to the DragController. */
    private boolean onFolderCellTouch(View view, MotionEvent event) {
        GridTouchListener.INSTANCE.onTouch(view, event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downRawX = event.getRawX();
            downRawY = event.getRawY();
        }
        if (!dragging) {
            // Returning false before a drag leaves long-click and click detection to the view.
            return false;
        }
        dragController.onTouchEvent(event);
        return true;
    }

    private void startDrag(FolderItem entry, View cell) {
        ViewParent holder = getParent();
        // A DrawerSwipeHandler parent is told that a gesture has started; any other parent is
        // skipped.
        if (holder instanceof DrawerSwipeHandler) {
            ((DrawerSwipeHandler) holder).onSwipeStart();
        }
        // Stops ancestors, such as the scroll views, from intercepting the rest of this touch
        // stream.
        cell.getParent().requestDisallowInterceptTouchEvent(true);
        sibling(R.id.dragop).setVisibility(View.VISIBLE);
        Rect gridRect = new Rect();
        sibling(R.id.folder_grid).getGlobalVisibleRect(gridRect);
        Rect cellRect = new Rect();
        cell.getGlobalVisibleRect(cellRect);
        ImageView copy = new ImageView(getContext());
        copy.setImageDrawable(entry.getHoverIcon());
        dragController.setDraggedItem(entry);
        // The visible folder grid rectangle is passed for both bounds arguments.
        dragController.setBounds(gridRect, gridRect);
        dragController.startDrag(copy, downRawX, downRawY, cellRect);
        // The original cell stays in its slot but hidden, so the slot looks empty while the copy
        // follows the finger.
        cell.setVisibility(View.INVISIBLE);
        // Set last, so only the touches that come after this long press reach the controller.
        dragging = true;
    }

    @Override
    public void onItemMoved(int from, int to) {
        int last = folderApps.size() - 1;
        // Indices past the last entry, such as an empty slot after the final app, are clamped.
        // With 5 apps, a move to index 7 puts the item at index 4.
        folderApps.add(Math.min(to, last), folderApps.remove(Math.min(from, last)));
        // The column count is read back from the GridLayout that openFolder set up.
        placeFolderCells(((GridLayout) sibling(R.id.folder_cells)).getColumnCount());
    }

    /** Stores the new positions when the dragged app ended in another slot. */
    @Override
    public void onDragReturn(FolderItem draggedItem, int originalIndex) {
        dragging = false;
        draggedItem.getView().setVisibility(View.VISIBLE);
        sibling(R.id.dragop).setVisibility(View.INVISIBLE);
        // After all moves, the dragged item's list index is its final slot.
        int index = folderApps.indexOf(draggedItem);
        draggedItem.setColumn(index);
        if (index != originalIndex) {
            // Every entry is written, because moving one app shifts the positions of the apps
            // between its old slot and its new one.
            for (FolderItem entry : folderApps) {
                FolderAppsDb.updatePosition(entry);
            }
        }
    }

    @Override
    public void onDragExit(DragController controller) {
        // Leaving the drag bounds closes the whole folder view.
        closeFolder();
    }
}
