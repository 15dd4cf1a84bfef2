/*
 * Returns the insets with their system window part consumed, so that part is used up at this view.
 */
package g.app.gl.lock

import android.view.View
import android.view.WindowInsets

internal object InsetsConsumer : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsets): WindowInsets {
        return windowInsets.consumeSystemWindowInsets()
    }
}
