/*
 * Activity opened with a pin-shortcut request on Android O and later, which shows the shortcut and
 * lets the user place it or cancel. onCreate takes the PinItemRequest from the launch intent,
 * builds an ItemInfo from its ShortcutInfo and shows the icon and label. The two click handlers
 * are the exits, and both finish the activity. Placement happens before the request is accepted,
 * so a failed accept is undone by removing the item from DrawerEditStore.
 */
package g.app.gl.al.shortcut

import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import g.app.gl.lock.AppState
import g.app.gl.lock.R
import g.app.gl.lock.ThemeHelper
import g.app.gl.al.drag.DrawerEditStore
import g.app.gl.al.drag.ItemInfo

@RequiresApi(Build.VERSION_CODES.O)
class PinShortcutRequestReceiver : AppCompatActivity() {

    /**
     * The click handlers rely on this being non-null, which holds because onCreate finishes the
     * activity when it is missing.
     */
    private var pinRequest: LauncherApps.PinItemRequest? = null
    /**
     * Replaced by the result of placeItem, so it becomes null when no spot is found.
     */
    private var itemInfo: ItemInfo? = ItemInfo()

    private fun getPinRequest(intent: Intent): LauncherApps.PinItemRequest? {
        val extra = intent.getParcelableExtra<Parcelable>(LauncherApps.EXTRA_PIN_ITEM_REQUEST)
        return if (extra is LauncherApps.PinItemRequest) extra else null
    }

    /**
     * Finishes without accepting the request.
     */
    fun onCancelClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            finish()
            return
        }

        val intent = intent

        this.pinRequest = getPinRequest(intent)

        if (pinRequest == null) {
            finish()
            return
        }

        setContentView(R.layout.add_new_pinned_item)

        val wimview = findViewById<ImageView>(R.id.wimview)
        val wtxtview = findViewById<TextView>(R.id.wtxtview)

        val launcherApps = this.applicationContext.getSystemService(LAUNCHER_APPS_SERVICE) as LauncherApps
        val shortcutInfo = this.pinRequest!!.shortcutInfo!!

        itemInfo!!.setIconDrawable(launcherApps.getShortcutIconDrawable(shortcutInfo, 0))
        itemInfo!!.setIconBytes(ThemeHelper.drawableToPng(itemInfo!!.getIconDrawable()))
        itemInfo!!.setIntentUri(shortcutInfo.id)
        itemInfo!!.setLabel(shortcutInfo.shortLabel!!.toString())
        itemInfo!!.setPackageName(shortcutInfo.`package`)
        itemInfo!!.setSpanX(1)
        itemInfo!!.setSpanY(1)
        // The key is the pinned-shortcut prefix plus the shortcut id, so each shortcut id maps to
        // one key.
        itemInfo!!.setItemKey(AppState.getPinnedShortcutKeyPrefix() + shortcutInfo.id)
        wimview.setImageDrawable(itemInfo!!.getIconDrawable())
        wtxtview.text = itemInfo!!.getLabel()
        itemInfo!!.setLabel(wtxtview.text.toString())
    }

    fun onPlaceAutomaticallyClick(view: View) {
        DrawerEditStore.ensureLoaded(this.applicationContext)
        val application = application
        // AppState is initialised before its home screen is read below.
        AppState.init(application)
        itemInfo = DrawerEditStore.placeItem(itemInfo!!)

        if(itemInfo == null)
        {
            Toast.makeText(this.applicationContext, R.string.cant_add_shortcut, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // If the pin request is not accepted, the item placed above is removed again
        if (this.pinRequest!!.accept())
        {
            val homeScreen = AppState.homeScreen
            // Only an existing home screen is updated; without one, the item stays recorded in
            // DrawerEditStore alone.
            homeScreen?.addItem(itemInfo!!)
        }
        else
        {
          DrawerEditStore.removeItem(itemInfo!!)
        }

        finish()
    }


}
