/*
 * A single shared instance that only supplies the gesture file name, which callers append to the
 * files directory path.
 */
package g.app.gl.al.util

/** The home gesture library, stored in the app's files directory. */
class GestureStore private constructor() {

    companion object {
        val instance = GestureStore()
    }

    /** The library's file name, to be appended to filesDir (the same file AppsController cleans). */
    fun fileName(): String = "/geshome"
}
