/*
 * Converts between an app_cache_table row, the ContentValues used to write it back, and the
 * FolderItem the drawer shows. An entry is read from a Cursor or taken from a FolderItem, and
 * getItem rebuilds a FolderItem once the stored icon decodes. Boolean flags are stored as 0 or 1
 * integers.
 */
package g.app.gl.al.apps

import android.content.ContentValues
import android.database.Cursor
import android.graphics.drawable.Drawable
import g.app.gl.lock.FolderItem
import g.app.gl.lock.ThemeHelper

/**
 * One row of app_cache_table: an app's package, activity, label, icon (PNG) and its flags.
 */
class AppEntry {
    val packageName: String?
    val className: String?
    private val title: String?
    private val icon: ByteArray?
    private val pinned: Boolean
    private val changed: Boolean
    private val locked: Boolean
    private val count: Int
    private var drawable: Drawable? = null

    constructor(cursor: Cursor) {
        // Every column must be present in the cursor, or getColumnIndexOrThrow throws
        // IllegalArgumentException.
        packageName = cursor.getString(cursor.getColumnIndexOrThrow("pname"))
        className = cursor.getString(cursor.getColumnIndexOrThrow("cname"))
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"))
        icon = cursor.getBlob(cursor.getColumnIndexOrThrow("icon"))
        // Any non-zero integer reads as true.
        pinned = cursor.getInt(cursor.getColumnIndexOrThrow("pinned")) != 0
        changed = cursor.getInt(cursor.getColumnIndexOrThrow("changed")) != 0
        locked = cursor.getInt(cursor.getColumnIndexOrThrow("locked")) != 0
        count = cursor.getInt(cursor.getColumnIndexOrThrow("count"))
    }

    /** The app's own label (not a drawer-edited title) and its current icon are stored. */
    constructor(item: FolderItem) {
        packageName = item.folderId
        className = item.parentId
        title = item.label
        // The icon is converted to PNG bytes for the blob column.
        icon = ThemeHelper.drawableToPng(item.icon)
        pinned = item.isPinned
        changed = item.isChanged
        locked = item.isLocked
        count = item.count
    }

    /** This entry when it names an app with a label and its icon decodes, else null. */
    fun validOrNull(): AppEntry? {
        if (packageName == null || className == null || title == null) return null
        // The decoded drawable is cached, and getItem reuses it.
        drawable = ThemeHelper.createAppDrawable(icon)
        return if (drawable != null) this else null
    }

    val contentValues: ContentValues
        get() {
            val values = ContentValues()
            values.put("pname", packageName)
            values.put("cname", className)
            values.put("title", title)
            values.put("icon", icon)
            values.put("pinned", if (pinned) 1 else 0)
            values.put("changed", if (changed) 1 else 0)
            values.put("locked", if (locked) 1 else 0)
            values.put("count", count)
            return values
        }

    /** Selects this app's row, with the package and activity as its arguments. */
    val whereClause: String
        get() = "pname=? AND cname=?"

    /** The app as a drawer item, or null when the entry did not pass validOrNull. */
    fun getItem(): FolderItem? {
        // Validates on first use. An entry without a package, activity, label or decodable icon
        // gives null.
        val icon = drawable ?: validOrNull()?.drawable ?: return null
        val item = FolderItem()
        item.folderId = packageName
        item.parentId = className
        item.title = title
        // title cannot be null here, because validation has passed.
        item.setLabel(title!!)
        item.badgeIcon = icon
        // The same drawable serves as the badge, normal and hover icon.
        item.icon = icon
        item.hoverIcon = icon
        item.isPinned = pinned
        item.isChanged = changed
        item.isLocked = locked
        item.count = count
        return item
    }
}
