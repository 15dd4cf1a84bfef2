/*
 * Submits two tasks to the shared MainThreadExecutor from a worker thread. It checks that none
 * runs until the main looper is idled, and that they then run in submission order on the main
 * looper.
 */
package app.gl.db

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainThreadExecutorTest {
    @Test
    fun tasksFromAnotherThreadRunOnTheMainLooperInOrder() {
        val executor = MainThreadExecutor.companion.instance
        val ran = mutableListOf<String>()
        val worker = Thread {
            for (name in listOf("a", "b")) executor.execute { ran += name + (Looper.myLooper() == Looper.getMainLooper()) }
        }
        worker.start()
        // The join ensures both execute calls have returned before the checks.
        worker.join()
        // Nothing has run yet, because the shadow main looper has not been idled.
        assertTrue(ran.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        // The "true" suffix shows each task saw the main looper as its own.
        assertEquals(listOf("atrue", "btrue"), ran)
    }
}
