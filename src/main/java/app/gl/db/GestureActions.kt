/*
 * Supplies the gesture names that gesture bindings are keyed by, and sorts a fling into one of
 * four swipe directions. The shared instance gives Java callers a single object to use.
 */
package app.gl.db

import android.view.MotionEvent
import kotlin.math.abs

/**
 * Names of the home gestures. A gesture binding is stored in preferences under the source name
 * followed by the gesture name (for example "Home" + "SwipeUp").
 */
class GestureActions {
    val tap = "Tap"
    val singleTap = "SingleTap"
    val doubleTap = "DoubleTap"
    val longPress = "LongPress"
    val unknown = "Unknown"

    fun swipeUp() = "SwipeUp"
    fun swipeDown() = "SwipeDown"
    fun swipeLeft() = "SwipeLeft"
    fun swipeRight() = "SwipeRight"
    fun swipeUpMulti() = "SwipeUpMulti"
    fun swipeDownMulti() = "SwipeDownMulti"
    fun swipeLeftMulti() = "SwipeLeftMulti"
    fun swipeRightMulti() = "SwipeRightMulti"
    fun swipeBottom() = "SwipeBottom"

    /** The direction of a fling along the axis the finger moved farther on; no movement is unknown. */
    fun getFlingGesture(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): String {
        // Raw coordinates are screen positions, so the result does not depend on which view
        // received the two events.
        val dx = e2.rawX - e1.rawX
        val dy = e2.rawY - e1.rawY
        return when {
            dx == 0f && dy == 0f -> unknown
            // For example, dx 120 and dy -40 is horizontal and gives a right swipe. When both
            // distances are equal and non-zero, the vertical branch wins.
            abs(dx) > abs(dy) -> if (dx > 0) swipeRight() else swipeLeft()
            else -> if (dy > 0) swipeDown() else swipeUp()
        }
    }

    companion object {
        /**
         * Exposed as a static field, so Java code reads GestureActions.instance directly.
         */
        @JvmField
        val instance = GestureActions()

        val home = "Home"
        val userImage = "UserImage"
        val anySwipe = "AnySwipe"
        /** Release speed (px/s) at which the drawer follows the fling instead of the nearer snap. */
        val minFlingVelocity = 300f
    }
}
