/*
 * Holds one app entry for display: its icon, label, launch component, whether it is shown, and how
 * many grid cells it spans across and down. It is a mutable holder with no validation, and callers
 * fill it through the setters.
 */
package g.app.gl.lock;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

public final class AppInfo {

    private Drawable icon;
    private String label;
    private ComponentName componentName;
    private boolean visible;
    private int spanX;
    private int spanY;

    /**
     * A new entry starts visible and takes a single cell, 1 by 1, until setSpanX or setSpanY
     * changes that.
     */
    public AppInfo() {
        this.visible = true;
        this.spanX = 1;
        this.spanY = 1;
    }

    public final int getSpanX() {
        return this.spanX;
    }

    public final int getSpanY() {
        return this.spanY;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final String getLabel() {
        return this.label;
    }

    public final ComponentName getComponentName() {
        return this.componentName;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setDescription(String s) {
    }

    public final void setSpanX(int n) {
        this.spanX = n;
    }

    public final void setSpanY(int n) {
        this.spanY = n;
    }

    public final void setVisible(boolean b) {
        this.visible = b;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }
}
