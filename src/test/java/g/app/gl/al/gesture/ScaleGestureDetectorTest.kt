/*
 * Checks that ScaleGestureDetector.focusDelta is the focus movement since the last event it
 * accepted, feeding it single-pointer MotionEvents.
 */
package g.app.gl.al.gesture

import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScaleGestureDetectorTest {
    /**
     * One pointer at (x, y) with down and event time 0; only the pressure changes between events.
     */
    private fun event(action: Int, x: Float, y: Float, pressure: Float = 1f) =
        MotionEvent.obtain(0, 0, action, x, y, pressure, 1f, 0, 1f, 1f, 0, 0)

    @Test
    fun focusDeltaIsTheMoveSinceTheLastAcceptedEvent() {
        val detector = ScaleGestureDetector(RuntimeEnvironment.getApplication(), ScaleGestureDetector.SimpleOnScaleGestureListener())
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10f, 10f))
        // The first move at the same point sets the baseline at (10, 10).
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 10f, 10f))
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 40f, 30f))
        // (40 - 10, 30 - 10) gives (30, 20).
        assertEquals(30f, detector.focusDelta.x)
        assertEquals(20f, detector.focusDelta.y)
        // A pressure drop to 60% is measured but not accepted, so the next delta still starts at (40, 30).
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 50f, 30f, 0.6f))
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 45f, 35f))
        // Measured from (40, 30) the move to (45, 35) is (5, 5); from the dropped (50, 30) it
        // would have been (-5, 5).
        assertEquals(5f, detector.focusDelta.x)
        assertEquals(5f, detector.focusDelta.y)
    }
}
