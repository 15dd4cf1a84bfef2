/*
 * Puts a bar view at the bottom of a RelativeLayout with the message set, and removes it with a
 * delayed Runnable posted on the parent.
 */
package g.app.gl.lock

import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

/** Shows a short message in a bar at the bottom of the host layout for a few seconds. */
class MessageBar(context: Context, private val parent: RelativeLayout, private val bar: ViewGroup) {

    private val hide = Runnable { parent.removeView(bar) }

    fun show(msg: String) {
        bar.findViewById<TextView>(R.id.info_alert_msg).text = msg
        // Cancelling the pending hide restarts the 3-second timer. A second message shown 2 s
        // after the first stays a full 3 s more.
        parent.removeCallbacks(hide)
        // The bar is added only when it is not attached already, since a view can have only one
        // parent.
        if (bar.parent == null) {
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            parent.addView(bar, params)
        }
        parent.postDelayed(hide, 3000)
    }
}
