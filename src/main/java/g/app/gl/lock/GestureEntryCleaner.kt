/*
 * As a Runnable, loads the gesture library file named by GestureStore and cleans out the
 * "[!na]<package>[!cln]" marker for this package. Matching entries that also hold "/OnApp?!/" or
 * "/OnShortcut?!" are deleted outright. Other matches have their gestures re-saved under the text
 * before " / ". The library is saved only if it loaded, and any exception is dropped silently.
 */
package g.app.gl.lock

import android.content.Context
import android.gesture.GestureLibraries
import g.app.gl.al.util.GestureStore

internal class GestureEntryCleaner(internal var packageName: String, internal var context: Context) : Runnable {

    override fun run() {

        try {
            val temp = "[!na]$packageName[!cln]"

            val library = GestureLibraries.fromFile(context.filesDir.toString() + GestureStore.instance.fileName())

            if (library.load()) {
                // Loops over a copy, so removing and adding entries cannot disturb the iteration.
                val iterator = ArrayList(library.gestureEntries)
                for (entry in iterator) {
                    if (entry.contains(temp)) {
                        if (entry.contains("/OnApp?!/") || entry.contains("/OnShortcut?!")) {
                            library.removeEntry(entry)
                            continue
                        }
                        val gestures = library.getGestures(entry)
                        for (gesture in gestures) {
                            library.removeEntry(entry)
                            // For example, "Mail / [!na]com.x[!cln]" is saved back as "Mail".
                            val passgesturetitle = entry.substring(0, entry.indexOf(" / "))
                            library.addGesture(passgesturetitle, gesture)
                        }
                    }
                }
                library.save()
            }
        } catch (ignored: Exception) {
        }

    }
}
