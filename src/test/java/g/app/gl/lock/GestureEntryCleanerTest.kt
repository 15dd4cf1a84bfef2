/*
 * Checks GestureEntryCleaner on a gesture file whose entry names carry a package marker. For
 * com.example.mail it renames a plain marked entry to the title before " / ", drops marked app and
 * shortcut entries, and leaves other packages alone. The cleaner runs synchronously, and the
 * library is reloaded from disk to see its result.
 */
package g.app.gl.lock

import android.gesture.Gesture
import android.gesture.GestureLibraries
import android.gesture.GesturePoint
import android.gesture.GestureStroke
import g.app.gl.al.util.GestureStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GestureEntryCleanerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The marker embeds the package being cleaned; entries are matched on this exact text.
     */
    private val marker = "[!na]com.example.mail[!cln]"

    private fun library() = GestureLibraries.fromFile(context.filesDir.toString() + GestureStore.instance.fileName())

    private fun save(vararg names: String) = library().apply {
        // Each gesture is one stroke of two points; only the names matter to the cleaner.
        for (name in names) addGesture(name, Gesture().apply { addStroke(GestureStroke(arrayListOf(GesturePoint(0f, 0f, 0), GesturePoint(9f, 9f, 9)))) })
        save()
    }

    private fun cleanAndLoad() = library().apply { GestureEntryCleaner("com.example.mail", context).run(); load() }

    @Test
    fun markedEntriesAreRenamedToTheirTitleOrDroppedForAppsAndShortcuts() {
        save("Mail", "Mail / $marker", "Go /OnApp?!/ $marker", "Pin /OnShortcut?! $marker", "Notes / [!na]com.example.notes[!cln]")
        val library = cleanAndLoad()
        // "Mail / marker" became "Mail", and both entries with the /OnApp?!/ and /OnShortcut?!
        // parts for this package are gone.
        assertEquals(setOf("Mail", "Notes / [!na]com.example.notes[!cln]"), library.gestureEntries)
        // The renamed gesture joins the existing "Mail" entry.
        assertEquals(2, library.getGestures("Mail").size)
    }

    @Test
    fun markedEntryWithoutSeparatorLeavesTheFileUnchanged() {
        save("Mail / $marker", "Broken$marker")
        // "Broken" carries the marker with no " / " before it, and then even the other entry is
        // not renamed.
        assertEquals(setOf("Mail / $marker", "Broken$marker"), cleanAndLoad().gestureEntries)
    }
}
