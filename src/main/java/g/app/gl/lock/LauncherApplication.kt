/*
 * Calls AppState.init once per process in Application.onCreate, which runs before any activity,
 * service or receiver of the app is created.
 */
package g.app.gl.lock

import android.app.Application

/** Sets up AppState when the process starts, whichever screen, receiver or service the host starts first. */
class LauncherApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppState.init(this)
    }
}
