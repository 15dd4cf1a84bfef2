/*
 * Callbacks through which FlingScroller reads the release velocity and reports positions,
 * progress, snap starts and snap ends.
 */
package g.app.gl.al.fling;

public interface ScrollListener {
    public float getVelocity();

    public boolean isFinished();

    public void onPositionChanged(float position, float progress);

    public void onScrollProgress(float position, float progress);

    public void onSnapEnd(float position, float progress);
}
