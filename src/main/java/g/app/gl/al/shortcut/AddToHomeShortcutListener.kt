/*
 * Receives legacy install-shortcut broadcasts and turns their extras into a home-screen item.
 * onReceive dispatches on the action. installShortcut reads the target intent, label and icon,
 * converts the icon to PNG bytes through drawableToBitmap and bitmapToPng, assigns a key from
 * AppState, and hands the item to addItemToHome. That method loads DrawerEditStore before asking
 * it for a position, and adds the item to AppState.homeScreen only when placement succeeds. Any
 * exception inside installShortcut is logged rather than propagated.
 */
package g.app.gl.al.shortcut

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.widget.Toast
import g.app.gl.lock.AppState
import g.app.gl.lock.ErrorLogger
import g.app.gl.lock.R
import g.app.gl.al.drag.DrawerEditStore
import g.app.gl.al.drag.ItemInfo
import java.io.ByteArrayOutputStream

class AddToHomeShortcutListener : BroadcastReceiver() {

    /**
     * Returns false for a null item or when placeItem finds no spot, and the caller then shows a
     * toast. True is returned even when no home screen is set, since the item was still placed.
     */
    private fun addItemToHome(itemInfo: ItemInfo?, context: Context) : Boolean {

        if(itemInfo ==  null)
        {
            return false
        }

        itemInfo.setSpanX(1)
        itemInfo.setSpanY(1)
        // Loading first lets placeItem see the stored layout.
        DrawerEditStore.ensureLoaded(context)

        val finalItem : ItemInfo?

       finalItem = DrawerEditStore.placeItem(itemInfo)
        if (finalItem != null)
        {
            val homeScreen = AppState.homeScreen
            homeScreen?.addItem(finalItem)
            return true
        }

        return false
    }

    private fun installShortcut(context: Context, data: Intent) {
        try {

            val extras = data.extras ?: return
            val itemInfo = ItemInfo()
            val intent = extras[Intent.EXTRA_SHORTCUT_INTENT] as Intent
            itemInfo.setIntentUri(intent.toUri(0))
            // A shortcut with an empty URI has nothing to launch, so it is dropped.
            if (itemInfo.getIntentUri().isEmpty()) return

            itemInfo.setPackageName(intent.component?.packageName ?: intent.`package`)
            itemInfo.setLabel(extras[Intent.EXTRA_SHORTCUT_NAME]!!.toString())
            val iconResource = extras[Intent.EXTRA_SHORTCUT_ICON_RESOURCE] as Intent.ShortcutIconResource?
            val icon: ByteArray?

            if (iconResource != null) {
                // When an icon resource is given, its package replaces the one taken from the
                // target intent.
                itemInfo.setPackageName(iconResource.packageName)
                val pm = context.packageManager
                val resources = pm.getResourcesForApplication(iconResource.packageName)
                // Resolves the fully qualified resource name to an id inside the owning app's
                // resources.
                val drawableResId = resources.getIdentifier(iconResource.resourceName, null, null)
                val drawable = pm.getDrawable(iconResource.packageName, drawableResId, null)
                icon = drawableToPng(drawable!!)
            } else {
                icon = bitmapToPng(extras[Intent.EXTRA_SHORTCUT_ICON] as Bitmap?)
            }

            // Without icon bytes or a package name, the shortcut is skipped without any message.
            if (icon != null && itemInfo.getPackageName() != null) {
                itemInfo.setIconBytes(icon)
                itemInfo.setItemKey(AppState.getShortcutKey())
                if(!addItemToHome(itemInfo, context))
                {
                    Toast.makeText(context, R.string.cant_add_shortcut, Toast.LENGTH_SHORT).show()
                }

            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }

    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        // Drawables with no intrinsic size report -1, so they are drawn into a 1x1 bitmap and
        // createBitmap never receives a size of zero.
        var w = drawable.intrinsicWidth
        if (w <= 0)
        {
            w = 1
        }
        var h = drawable.intrinsicHeight
        if (h <= 0)
        {
            h = 1
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        return bitmap
    }

    private fun bitmapToPng(bitmap: Bitmap?): ByteArray? {
        if (bitmap == null)
            return null

        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return stream.toByteArray()
    }

    private fun drawableToPng(drawable: Drawable): ByteArray? {
        return bitmapToPng(drawableToBitmap(drawable))
    }

    override fun onReceive(context: Context, intent: Intent) {

        val action = intent.action

        if (action == null || action.isEmpty()) {
            return
        }

        when (action) {
            "com.android.launcher.action.INSTALL_SHORTCUT" -> installShortcut(context, intent)
            "com.android.launcher.action.UNINSTALL_SHORTCUT" -> {
            }
        }
    }
}
