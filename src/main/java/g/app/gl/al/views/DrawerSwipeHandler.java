/*
 * Implemented by drawer children that drag; it is called as their drag begins.
 */
package g.app.gl.al.views;

/**
 * Told when a child starts its own drag inside the drawer, so the drawer leaves the rest of the
 * gesture to it.
 */
public interface DrawerSwipeHandler {
    void onSwipeStart();
}
