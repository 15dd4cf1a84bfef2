/*
 * Converts an Android O pin-shortcut request into an ItemInfo and launches pinned shortcuts
 * through LauncherApps. applyPinRequest fills in the icon, shortcut id, label and package from the
 * request's ShortcutInfo. It then accepts the request and returns the item only if the acceptance
 * succeeds.
 */
package g.app.gl.al.shortcut

import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Build
import android.os.Parcelable
import android.os.Process
import androidx.annotation.RequiresApi
import g.app.gl.lock.ThemeHelper
import g.app.gl.al.drag.ItemInfo

class PinRequestHelper(context: Context)
{
    @RequiresApi(api = Build.VERSION_CODES.O)
    private val launcherApps: LauncherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun getPinRequest(intent: Intent): LauncherApps.PinItemRequest? {
        // Gives null when the extra is absent or has another type.
        val extra = intent.getParcelableExtra<Parcelable>(LauncherApps.EXTRA_PIN_ITEM_REQUEST)
        return if (extra is LauncherApps.PinItemRequest) extra else null
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    fun applyPinRequest(itemInfo: ItemInfo, intent: Intent): ItemInfo?
    {
        val pinRequest = this.getPinRequest(intent)
        if (pinRequest != null)
        {
            val shortcutInfo = pinRequest.shortcutInfo
            if (shortcutInfo != null)
            {
                // A density of 0 asks LauncherApps for the default density.
                itemInfo.setIconDrawable(launcherApps.getShortcutIconDrawable(shortcutInfo, 0))
                itemInfo.setIconBytes(ThemeHelper.drawableToPng(itemInfo.getIconDrawable()))
                // The shortcut id is stored in the intent-URI field, and startShortcut takes the
                // package together with this id.
                itemInfo.setIntentUri(shortcutInfo.id)
                itemInfo.setLabel(shortcutInfo.shortLabel!!.toString())

                // Labels are cut to at most 30 characters
                itemInfo.setLabel(if (itemInfo.getLabel()!!.length > 30)
                    itemInfo.getLabel()!!.substring(0, 30) else itemInfo.getLabel())

                itemInfo.setPackageName(shortcutInfo.`package`)

                // Null comes back both for requests without shortcut info and when accept() fails,
                // so the caller places nothing.
                return if (pinRequest.accept())
                {
                    itemInfo
                } else
                {
                    null
                }

            }
        }
        return null
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    fun startShortcut(packageName:String, id: String)
    {
        try
        {
            // Starts the shortcut for the current user with no source bounds or options, and any
            // failure is rethrown unchecked.
            launcherApps.startShortcut(packageName, id, null, null, Process.myUserHandle())
        }
        catch (e: Exception)
        {
            throw RuntimeException(e)
        }
    }
}
