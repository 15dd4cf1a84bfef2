/*
 * Builds a down and an up MotionEvent 50 ms apart at chosen offsets and checks which swipe string
 * getFlingGesture returns. The direction follows whichever axis moved farther.
 */
package app.gl.db

import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GestureActionsTest {
    private fun fling(dx: Float, dy: Float): String {
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300f, 300f, 0)
        val up = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 300f + dx, 300f + dy, 0)
        // Velocities are passed as 20 times the offsets, pointing the same way as the move.
        return GestureActions.instance.getFlingGesture(down, up, dx * 20, dy * 20)
    }

    @Test
    fun flingDirectionFollowsTheAxisMovedFarther() {
        val actions = GestureActions.instance
        // |200| > |50|, so the move is horizontal; positive x means right.
        assertEquals(actions.swipeRight(), fling(200f, 50f))
        // |-200| > |-150| is horizontal, and negative x means left.
        assertEquals(actions.swipeLeft(), fling(-200f, -150f))
        // |-200| > |100| is vertical; y grows downward on screen, so negative y means up.
        assertEquals(actions.swipeUp(), fling(100f, -200f))
        assertEquals(actions.swipeDown(), fling(-100f, 200f))
        // No movement at all gives the unknown value.
        assertEquals(actions.unknown, fling(0f, 0f))
    }
}
