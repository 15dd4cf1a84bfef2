/*
 * Mutable record for one drawer entry, used for both apps and folders in AppState's shared lists.
 * FolderManager fills folder entries with a numeric id as a string, the root id as parent, the
 * same drawable for icon, badge and hover, a title copied into the label, and a page number. It
 * then registers each folder in AppState's app map under the key "folderId/parentId". For app
 * entries, the folderId and parentId pair is what FolderManager matches against the package and
 * class columns of the folderapps table.
 */
package g.app.gl.lock;

import android.graphics.drawable.Drawable;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class FolderItem {

    private String activityName;
    private Drawable badgeIcon;
    private int column;
    private int count;
    private boolean enabled;
    private Drawable hoverIcon;
    private byte[] iconBytes;
    private String defaultLabel;
    private String title;
    /**
     * For folders this is the folder table's integer id turned into a decimal string, for example
     * "12".
     */
    private String folderId;
    /**
     * FolderManager treats entries whose parent equals AppState's root id as top-level folders
     * when it rebuilds the drawer.
     */
    private String parentId;
    private View view;
    private int row;
    private int order;
    private Drawable icon;
    private String label;
    private boolean changed;
    private int page;
    private boolean pinned;
    private boolean locked;
    private boolean expanded;

    /**
     * Row and column start at -1 rather than 0, and the label starts empty, so getLabel never
     * returns null.
     */
    public FolderItem() {
        this.row = -1;
        this.column = -1;
        this.label = "";
        // The default label is read from AppState once, when the item is built. A later change in
        // AppState does not reach items that already exist.
        this.defaultLabel = AppState.INSTANCE.getDefaultLabel();
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setView(View view) {
        this.view = view;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public final void setIconBytes(byte[] iconBytes) {
        this.iconBytes = iconBytes;
    }

    public final void setOrder(int order) {
        this.order = order;
    }

    public final void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public final void setRow(int row) {
        this.row = row;
    }

    public final void setColumn(int column) {
        this.column = column;
    }

    public final void setChanged(boolean changed) {
        this.changed = changed;
    }

    public final void setDefaultLabel(String str) {
        // The Kotlin intrinsic throws on null. This setter and setLabel therefore reject null,
        // while the other string setters accept it.
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.defaultLabel = str;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    public final void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public final String getParentId() {
        return this.parentId;
    }

    public final Drawable getBadgeIcon() {
        return this.badgeIcon;
    }

    public final String getLabel() {
        return this.label;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final Drawable getHoverIcon() {
        return this.hoverIcon;
    }

    public final int getCount() {
        return this.count;
    }

    public final View getView() {
        return this.view;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final byte[] getIconBytes() {
        return this.iconBytes;
    }

    public final int getOrder() {
        return this.order;
    }

    public final String getActivityName() {
        return this.activityName;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getFolderId() {
        return this.folderId;
    }

    public final int getRow() {
        return this.row;
    }

    public final int getColumn() {
        return this.column;
    }

    public final String getDefaultLabel() {
        return this.defaultLabel;
    }

    public final int getPage() {
        return this.page;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    public final boolean isChanged() {
        return this.changed;
    }

    public final boolean isPinned() {
        return this.pinned;
    }

    public final void setParentId(String str) {
        this.parentId = str;
    }

    public final void setBadgeIcon(Drawable drawable) {
        this.badgeIcon = drawable;
    }

    public final void setLabel(String str) {
        // After this check, the label can only be replaced by a non-null string, so it keeps the
        // non-null start value set in the constructor.
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.label = str;
    }

    public final void setEnabled(boolean z) {
        this.enabled = z;
    }

    public final void setHoverIcon(Drawable drawable) {
        this.hoverIcon = drawable;
    }
}
