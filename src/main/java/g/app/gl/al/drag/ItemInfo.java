/*
 * Holds one home item's data as plain fields with getters and setters. DrawerEditStore fills it
 * from drag_drop_table and writes it back, and HomeActivity sizes and places the item's view from
 * its cell and span values. No setter checks its input.
 */
package g.app.gl.al.drag;

import android.graphics.drawable.Drawable;

/**
 * An item on the home screen, such as a shortcut: its cell and span on the home grid, the intent
 * it opens (as a URI, or a pinned shortcut's id), its package, label, icon and key.
 */
public class ItemInfo {
    /**
     * Number of grid cells the item covers across and down, counted from cellX and cellY.
     */
    private int spanX;
    private int spanY;
    private int cellX;
    private int cellY;
    /**
     * Starts empty rather than null, so an item with no intent still stores and passes a string.
     */
    private String intentUri = "";
    private String packageName;
    private String label;
    /**
     * The icon as stored in the database; HomeActivity builds a drawable from it only when
     * iconDrawable is null.
     */
    private byte[] iconBytes;
    /**
     * The loaded icon; DrawerEditStore never stores it.
     */
    private Drawable iconDrawable;
    /**
     * Identifies the stored row for removal. A key that starts with AppState's pinned prefix marks
     * a pinned shortcut.
     */
    private String itemKey;

    public int getSpanX() {
        return spanX;
    }

    public void setSpanX(int spanX) {
        this.spanX = spanX;
    }

    public int getSpanY() {
        return spanY;
    }

    public void setSpanY(int spanY) {
        this.spanY = spanY;
    }

    public int getCellX() {
        return cellX;
    }

    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    public int getCellY() {
        return cellY;
    }

    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    public String getIntentUri() {
        return intentUri;
    }

    public void setIntentUri(String intentUri) {
        this.intentUri = intentUri;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public byte[] getIconBytes() {
        return iconBytes;
    }

    public void setIconBytes(byte[] iconBytes) {
        this.iconBytes = iconBytes;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public String getItemKey() {
        return itemKey;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }
}
