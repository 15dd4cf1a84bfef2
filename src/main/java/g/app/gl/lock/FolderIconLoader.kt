/*
 * Looks up the folder's items in folderapps in position order and takes the icons of those found
 * in AppState.appMap until it holds four. It then draws them into the quadrants of one square
 * bitmap. Items missing from appMap, or without an icon, are skipped, so later items take their
 * places. Every call appends an entry to AppState.folderIcons, even one with no icon.
 */
package g.app.gl.lock

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.gl.db.AppDatabaseHolder

/**
 * Draws a folder's icon from the icons of its first four items (2 x 2) and adds it to AppState's
 * folder icons. The icon is null when none of the folder's items has a loaded icon.
 */
class FolderIconLoader {

    fun load(folderId: String?, context: Context): AppState.IconInfo? {
        val icons = ArrayList<Drawable>()
        val cursor = AppDatabaseHolder.getDatabase()
            .rawQuery("SELECT pname, cname FROM folderapps WHERE id=? ORDER BY position", arrayOf(folderId))
        while (cursor.moveToNext() && icons.size < 4) {
            AppState.appMap?.get(cursor.getString(0) + "/" + cursor.getString(1))?.icon?.let { icons.add(it) }
        }
        cursor.close()
        var info = AppState.IconInfo(folderId, null)
        if (icons.isNotEmpty()) {
            // Falls back to the first icon's own width, at least 2, so each quadrant is at least 1
            // pixel.
            val size = if (AppState.iconSize > 0) AppState.iconSize else maxOf(icons[0].intrinsicWidth, 2)
            val half = size / 2
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            for ((i, icon) in icons.withIndex()) {
                // Indexes 0 to 3 map to top-left, top-right, bottom-left and bottom-right. With a
                // size of 96, the third icon gets left 0, top 48, right 48 and bottom 96.
                val left = (i % 2) * half
                val top = (i / 2) * half
                // The drawables are shared with appMap, so their bounds are put back after
                // drawing.
                val bounds = icon.copyBounds()
                icon.setBounds(left, top, left + half, top + half)
                icon.draw(canvas)
                icon.bounds = bounds
            }
            info = AppState.IconInfo(folderId, BitmapDrawable(context.resources, bitmap))
        }
        AppState.folderIcons?.add(info)
        return info
    }
}
