/*
 * On each finger-down, flags a touch in HomeActivity, plus a grid touch for the main grid;
 * returning false lets views still handle events.
 */
package g.app.gl.lock

import android.view.MotionEvent
import android.view.View

internal object GridTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if(event.action== MotionEvent.ACTION_DOWN) {
            HomeActivity.Companion.setTouchDown(true)
            if(view.id == R.id.mainGridView)
                HomeActivity.setGridTouched(true)
        }
        return false
    }

}
