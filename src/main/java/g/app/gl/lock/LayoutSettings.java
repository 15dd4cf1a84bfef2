/*
 * Reads three layout sizes in pixels from AppState's prefs. Each one falls back to a dp default,
 * converted through HomeActivity.dpToPx, when its key is unset.
 */
package g.app.gl.lock;

public final class LayoutSettings {

    /**
     * -5000 marks an unset value and falls back to a dp default converted at read time. A stored
     * -5000 therefore also reads as unset.
     */
    public static final int getDockHeight() {
        int raw = AppState.INSTANCE.getPrefs().getInt("DOCKHEIGHT", -5000);
        if (raw == -5000) {
            raw = HomeActivity.Companion.dpToPx(80);
        }
        return raw;
    }

    /**
     * Uses the same -5000 rule, with a default of 5 dp.
     */
    public static final int getHomeGestureWidth() {
        int raw = AppState.INSTANCE.getPrefs().getInt("HOMEGESWIDTH", -5000);
        if (raw == -5000) {
            raw = HomeActivity.Companion.dpToPx(5);
        }
        return raw;
    }

    /**
     * Uses the same -5000 rule, with an 80 dp default like the dock height.
     */
    public static final int getLockBottom() {
        int raw = AppState.INSTANCE.getPrefs().getInt("LOCKBOTTOM", -5000);
        if (raw == -5000) {
            raw = HomeActivity.Companion.dpToPx(80);
        }
        return raw;
    }
}
