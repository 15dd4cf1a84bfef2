/*
 * Loads the chosen icon pack's appfilter once, at construction, into a map from component string
 * to drawable name, and keeps the pack's Resources. update and updateAll then look up each
 * FolderItem in that map and swap in the pack's drawable, drawn into a square bitmap. Both the map
 * and the Resources are filled only in init, so a pack chosen later needs a new instance. A
 * failure at any step leaves the item's current icon in place.
 */
package g.app.gl.lock

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Xml
import org.xmlpull.v1.XmlPullParser

/**
 * The chosen icon pack (ICONPACKPACKAGE): its appfilter maps "ComponentInfo{pkg/cls}" to the name
 * of one of its drawables, which replaces the icon of that app, drawn at AppState's icon size.
 */
class IconPackManager(private val context: Context) {

    private val packPackage: String = AppState.prefs.getString("ICONPACKPACKAGE", "") ?: ""
    private var packResources: Resources? = null
    private val drawableNames = HashMap<String, String>()

    init {
        try {
            val res = context.packageManager.getResourcesForApplication(packPackage)
            packResources = res
            val xmlId = res.getIdentifier("appfilter", "xml", packPackage)
            // The compiled res/xml appfilter is tried first. getIdentifier returns 0 when it is
            // absent, and then the raw appfilter.xml in the pack's assets is parsed instead.
            val parser: XmlPullParser = if (xmlId != 0) res.getXml(xmlId) else Xml.newPullParser().also {
                it.setInput(context.createPackageContext(packPackage, 0).assets.open("appfilter.xml"), null)
            }
            // packResources is already set at this point, so a parse that fails partway keeps the
            // entries read before the exception.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "item") {
                    val component = parser.getAttributeValue(null, "component")
                    val drawable = parser.getAttributeValue(null, "drawable")
                    // Items missing either attribute are skipped, and a component listed twice
                    // keeps its last drawable name.
                    if (component != null && drawable != null) drawableNames[component] = drawable
                }
            }
        } catch (e: Exception) {
            // A pack that is gone or has no readable appfilter leaves every icon unchanged.
            ErrorLogger.log(e)
        }
    }

    private fun loadIcon(item: FolderItem): Drawable? {
        val res = packResources ?: return null
        // The key takes the appfilter form built from folderId and parentId. For example, folderId
        // "a.b" with parentId "a.b.Main" looks up "ComponentInfo{a.b/a.b.Main}".
        val name = drawableNames["ComponentInfo{" + item.folderId + "/" + item.parentId + "}"] ?: return null
        val id = res.getIdentifier(name, "drawable", packPackage)
        if (id == 0) return null
        val drawable = res.getDrawable(id, null) ?: return null
        val size = AppState.iconSize
        // With no positive icon size, the pack drawable is returned at its own size.
        if (size <= 0) return drawable
        // For example, an iconSize of 96 gives a 96x96 ARGB bitmap with the drawable stretched to
        // fill it.
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, size, size)
        drawable.draw(Canvas(bitmap))
        return BitmapDrawable(context.resources, bitmap)
    }

    /**
     * Gives the app its pack icon. A calendar app keeps its icon of the day while
     * SHOULDSHOWDYNAMICICON is on, and a drawer-edited icon stays the shown (hover) icon.
     */
    fun update(item: FolderItem) {
        if (item.isLocked && AppState.prefs.getBoolean("SHOULDSHOWDYNAMICICON", false)) return
        val icon = loadIcon(item) ?: return
        item.icon = icon
        if (!item.isEnabled) item.hoverIcon = icon
    }

    fun updateAll() {
        // Does nothing while appMap is null.
        AppState.appMap?.values?.forEach { update(it) }
    }
}
