/*
 * Computes cell, icon and text sizes in pixels for the drawer, dock, folder, landscape and grid
 * layouts, and stores derived sizes in AppState's shared preferences. Each compute method returns
 * an int array whose slot meanings differ by method. In every method, the icon size is the cell
 * size divided by 1.3, and the caller's maximum icon size is clamped to it. Gaps are subtracted
 * with HomeActivity's dpToPx before dividing by the column or row count. saveGridSettings runs
 * computeGridCells for the drawer and computeLandscapeGrid for the home screen, then writes the
 * results back through one editor commit.
 */
package g.app.gl.lock;

import android.content.SharedPreferences;

public final class LayoutCalculator {

    public static final LayoutCalculator INSTANCE = new LayoutCalculator();

    private LayoutCalculator() {
    }

    /**
     * Slots: 0 is the cell width, 1 the icon size, 2 two thirds of the space left beside the icon,
     * 3 the clamped maximum icon, 4 the cell width minus that maximum, and 5 the width without
     * gaps. For example, width 1080, 4 columns, and dpToPx(6) returning 18 give (1080-18)/4 = 265.
     * The icon is then 203, slot 2 is 41, slot 4 is 115 for a maximum of 150, and slot 5 is 270.
     */
    public final int[] computeAppGrid(int width, int columns, int screenWidth, int maxIcon) {
        int[] grid = new int[6];
        int oldW = width / columns;
        // Subtracts 2 dp for each gap between columns, three gaps for four columns, before
        // splitting the width.
        width = (width - HomeActivity.Companion.dpToPx((columns - 1) * 2)) / columns;
        if (width > screenWidth)
            width = screenWidth;
        int wCellIcon = (int) (width / 1.3);
        if (maxIcon > wCellIcon) maxIcon = wCellIcon;
        grid[0] = width;
        grid[1] = wCellIcon;
        grid[2] = (width - wCellIcon) * 2 / 3;
        grid[3] = maxIcon;
        grid[4] = width - maxIcon;
        grid[5] = oldW;
        return grid;
    }

    /**
     * Slot 0 is the cell height, which simplifies to cellW + cellText. Slot 5 holds the width.
     * Gaps are counted as columns + 1, so both outer edges are included.
     */
    public final int[] computeDockGrid(int dockW, int columns, int maxIcon) {
        int cellW = (dockW - HomeActivity.Companion.dpToPx((columns + 1) * 2)) / columns;
        int cellIcon = (int) (cellW / 1.3);
        int cellText = cellIcon / 3;
        int cellHeight = cellW - cellIcon + cellText + cellIcon;
        if (maxIcon > cellIcon) maxIcon = cellIcon;
        int[] grid = new int[6];
        grid[0] = cellHeight;
        grid[1] = cellIcon;
        grid[2] = cellText;
        grid[3] = maxIcon;
        grid[4] = cellHeight - maxIcon;
        grid[5] = cellW;
        return grid;
    }

    /**
     * Always five columns after 8 dp is subtracted. The array has only five slots, and text comes
     * before the icon at slots 1 and 2, unlike the other methods. The returned width is widened to
     * cellW + cellIcon/2.
     */
    public final int[] computeFolderGrid(int screenW, int maxIcon) {
        int cellW = (screenW - HomeActivity.Companion.dpToPx(8)) / 5;
        int cellIcon = (int) (cellW / 1.3);
        int cellText = cellIcon / 3;
        cellW = cellW - cellIcon + (cellIcon / 2) + cellIcon;
        if (maxIcon > cellIcon) maxIcon = cellIcon;

        int[] grid = new int[5];
        grid[0] = cellW;
        grid[1] = cellText;
        grid[2] = cellIcon;
        grid[3] = maxIcon;
        grid[4] = cellW - maxIcon;
        return grid;
    }

    /**
     * No gaps are subtracted. The icon is sized from the smaller of cell width and height, so tall
     * or wide cells both fit.
     */
    public final int[] computeLandscapeGrid(int width, int height, int columns, int rows, int maxIcon) {
        int wCell = width / columns;
        int hCell = height / rows;
        int wCellIcon = (int) ((hCell > wCell ? wCell : hCell) / 1.3);
        if (maxIcon > wCellIcon) maxIcon = wCellIcon;
        int[] grid = new int[6];
        grid[0] = wCell;
        grid[1] = wCellIcon;
        grid[2] = ((hCell > wCell ? wCell : hCell) - wCellIcon) * 2 / 3;
        grid[3] = maxIcon;
        grid[4] = wCell - maxIcon;
        grid[5] = hCell;
        return grid;
    }

    /**
     * Same slots as computeLandscapeGrid, but with 2 dp per gap on both axes, counting columns + 1
     * and rows + 1.
     */
    public final int[] computeGridCells(int width, int height, int columns, int rows, int maxIcon) {
        int wCell = (width - HomeActivity.Companion.dpToPx((columns + 1) * 2)) / columns;
        int hCell = (height - HomeActivity.Companion.dpToPx((rows + 1) * 2)) / rows;
        int wCellIcon = (int) ((hCell > wCell ? wCell : hCell) / 1.3);
        if (maxIcon > wCellIcon) maxIcon = wCellIcon;
        int[] grid = new int[6];
        grid[0] = wCell;
        grid[1] = wCellIcon;
        grid[2] = ((hCell > wCell ? wCell : hCell) - wCellIcon) * 2 / 3;
        grid[3] = maxIcon;
        grid[4] = wCell - maxIcon;
        grid[5] = hCell;
        return grid;
    }

    /**
     * The portrait width is what gets stored under "HEIGHTOFPAGE".
     */
    public final void saveGridSettings(int portraitW, int landscapeW, int height) {
        SharedPreferences.Editor editor = AppState.INSTANCE.getPrefs().edit();
        editor.putInt("HEIGHTOFPAGE", portraitW);

        int columnNumber = AppState.INSTANCE.getPrefs().getInt("COLUMNNO", 4);
        int rowNumber = AppState.INSTANCE.getPrefs().getInt("ROWNO", 5);
        int imageHeight = AppState.INSTANCE.getPrefs().getInt("IMGHEIGHT", 50);
        int textHeight = AppState.INSTANCE.getPrefs().getInt("TXTHEIGHT", 20);
        int textSize = AppState.INSTANCE.getPrefs().getInt("TXTSIZE", 10);

        int[] gridCells = computeGridCells(portraitW, height, columnNumber, rowNumber, imageHeight);
        int maxImageSize = gridCells[3];
        int cellWidth = gridCells[0];
        int maxTextSize = gridCells[2];
        // Slot 3 is already min(imageHeight, icon size), so this always leaves imageHeight equal
        // to slot 3.
        if (maxImageSize < imageHeight) imageHeight = maxImageSize;
        // For example, cell width 250 and image height 50 give a text height of 200. A slot 2 of
        // 30 gives a text size of 28, which the stored TXTSIZE then caps, for instance at 10.
        textHeight = cellWidth - imageHeight;
        textSize = maxTextSize - 2;
        if (textSize > AppState.INSTANCE.getPrefs().getInt("TXTSIZE", 10))
            textSize = AppState.INSTANCE.getPrefs().getInt("TXTSIZE", 10);

        editor.putInt("IMGHEIGHT", imageHeight);
        editor.putInt("TXTHEIGHT", textHeight);
        editor.putInt("TXTSIZE", textSize);
        // The drawer values are also copied to the HIDED keys, so both sets always hold the same
        // sizes after this call.
        editor.putInt("HIDEDIMGHEIGHT", imageHeight);
        editor.putInt("HIDEDTXTHEIGHT", textHeight);
        editor.putInt("HIDEDTXTSIZE", textSize);

        columnNumber = AppState.INSTANCE.getPrefs().getInt("HOMECOLUMNNO", 4);
        rowNumber = AppState.INSTANCE.getPrefs().getInt("HOMEROWNO", 5);
        imageHeight = AppState.INSTANCE.getPrefs().getInt("HOMEIMGHEIGHT", 50);
        textHeight = AppState.INSTANCE.getPrefs().getInt("HOMETXTHEIGHT", 20);
        textSize = AppState.INSTANCE.getPrefs().getInt("HOMETXTSIZE", 10);
        // The home layout uses the landscape width with no gap subtraction, and the same clamping
        // rules as above.
        gridCells = computeLandscapeGrid(landscapeW, height, columnNumber, rowNumber, imageHeight);
        maxImageSize = gridCells[3];
        cellWidth = gridCells[0];
        maxTextSize = gridCells[2];
        if (maxImageSize < imageHeight) imageHeight = maxImageSize;
        textHeight = cellWidth - imageHeight;
        textSize = maxTextSize - 2;
        if (textSize > AppState.INSTANCE.getPrefs().getInt("HOMETXTSIZE", 10))
            textSize = AppState.INSTANCE.getPrefs().getInt("HOMETXTSIZE", 10);

        editor.putInt("HOMEIMGHEIGHT", imageHeight);
        editor.putInt("HOMETXTHEIGHT", textHeight);
        editor.putInt("HOMETXTSIZE", textSize);
        // commit writes synchronously, and nothing stored above is persisted until this line.
        editor.commit();
    }
}
