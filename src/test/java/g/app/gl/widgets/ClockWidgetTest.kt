/*
 * Checks that both clock widget providers produce views that contain a TextClock. The initial
 * layout id is read from the widget provider XML named in each receiver's manifest meta-data. The
 * shadow AppWidgetManager then inflates that layout for a new widget id, and the resulting view
 * tree is searched recursively.
 */
package g.app.gl.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextClock
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.xmlpull.v1.XmlPullParser

@RunWith(RobolectricTestRunner::class)
class ClockWidgetTest {
    private val context = RuntimeEnvironment.getApplication()

    /** The initial layout named by the provider info the manifest gives the receiver. */
    private fun initialLayout(provider: Class<out AppWidgetProvider>): Int {
        val info = context.packageManager.getReceiverInfo(ComponentName(context, provider), PackageManager.GET_META_DATA)
        val parser = context.resources.getXml(info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
        // Skips the document start and any other non-tag events up to the root element, which
        // carries the attributes.
        while (parser.next() != XmlPullParser.START_TAG) Unit
        // Returns 0 when the root element has no android:initialLayout.
        return parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0)
    }

    /**
     * Depth-first search that returns true at the first TextClock at any depth; a leaf that is not
     * a group ends its branch.
     */
    private fun hasTextClock(view: View): Boolean =
        view is TextClock || (view is ViewGroup && (0 until view.childCount).any { hasTextClock(view.getChildAt(it)) })

    @Test
    fun addedWidgetsShowAClock() {
        val manager = shadowOf(AppWidgetManager.getInstance(context))
        for (provider in listOf(CenterClockWidget::class.java, SideClockWidget::class.java)) {
            val id = manager.createWidget(provider, initialLayout(provider))
            // The provider's simple name is the failure message, so a failing assert shows which
            // widget lacks a clock.
            assertTrue(provider.simpleName, hasTextClock(manager.getViewFor(id)))
        }
    }
}
