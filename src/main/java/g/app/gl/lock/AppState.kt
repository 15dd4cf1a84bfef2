/*
 * Holds launcher-wide values in one object that every screen reads. init must run before prefs or
 * app is used, since both are lateinit and throw until they are set. The app lists, appMap and
 * folderIcons start empty and are filled by the loaders. Most of them are nullable, so readers use
 * safe calls.
 */
package g.app.gl.lock

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import androidx.preference.PreferenceManager

/**
 * Process-wide state of the launcher: the default preferences, the application context, the
 * running home screen and the app lists that AppLoader and FolderManager fill.
 */
object AppState {
    lateinit var prefs: SharedPreferences
    lateinit var app: AppHolder
    /** The running HomeActivity, set in its onCreate and cleared in its onDestroy. */
    var homeScreen: HomeActivity? = null

    var apps: MutableList<FolderItem> = ArrayList()
    /** Every drawer item keyed "folderId/parentId" (package/class for apps). */
    var appMap: MutableMap<String, FolderItem>? = LinkedHashMap()
    var hiddenApps: MutableList<FolderItem>? = ArrayList()
    var calendarApps: MutableList<FolderItem>? = ArrayList()
    var drawerApps: MutableList<FolderItem>? = ArrayList()
    var folderIcons: MutableList<IconInfo>? = ArrayList()
    var folderCount = 0
    var isShowHiddenApps = false
    var iconPackManager: IconPackManager? = null
    /**
     * Size in pixels for drawn icons; zero lets FolderIconLoader fall back to an icon's own width.
     */
    var iconSize = 0

    /** The parent id of every folder; folders are never cached or shown as apps. */
    val rootId = "folder"
    val defaultLabel = ""

    fun init(context: Context) {
        // Keeps the application context rather than the one passed in, so holding it does not pin
        // an activity.
        app = AppHolder(context.applicationContext)
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
    }

    /** A new key for a shortcut placed on the home screen. */
    fun getShortcutKey(): String = "shortcut" + System.currentTimeMillis()

    /**
     * Home items whose key starts with this prefix open through PinRequestHelper rather than an
     * intent URI.
     */
    fun getPinnedShortcutKeyPrefix(): String = "pinned:"

    class AppHolder(private val context: Context) {
        fun getContext(): Context = context
    }

    class IconInfo(val id: String?, val icon: Drawable?)
}
