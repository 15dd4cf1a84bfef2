/*
 * Uses Robolectric's shadow package manager to install three fake calendar launcher activities
 * with different metadata. It checks that findCalendarApps maps each package to its activity class
 * and icon-array id, taking the dynamic_icons key or the calendarIconArray key and dropping apps
 * that have neither.
 */
package app.gl.db

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarPackagesTest {
    private val pm = RuntimeEnvironment.getApplication().packageManager

    private fun installCalendar(pkg: String, metaData: Bundle) {
        val component = ComponentName(pkg, "$pkg.Main")
        // Registers the activity under the package's own name, with the metadata bundle under
        // test.
        shadowOf(pm).addActivityIfNotPresent(component).apply { nonLocalizedLabel = pkg; this.metaData = metaData }
        // The filter carries MAIN with both CATEGORY_APP_CALENDAR and CATEGORY_LAUNCHER, the same
        // for every fake app, so only metadata tells them apart.
        shadowOf(pm).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN)
            .apply { addCategory(Intent.CATEGORY_APP_CALENDAR); addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun readsDynamicIconsThenNovaKeyAndSkipsAppsWithNeither() {
        // Distinct array ids let the result show which key each app was read from.
        installCalendar("com.example.cal", Bundle().apply { putInt("com.google.android.calendar.dynamic_icons", 0x7f030001) })
        installCalendar("com.example.nova", Bundle().apply { putInt("com.teslacoilsw.launcher.calendarIconArray", 0x7f030002) })
        installCalendar("com.example.plain", Bundle().apply { putInt("other", 5) })
        val found = CalendarPackages.instance.findCalendarApps(pm)
        // Compares class name and array id per package; com.example.plain must be absent.
        assertEquals(mapOf("com.example.cal" to ("com.example.cal.Main" to 0x7f030001), "com.example.nova" to ("com.example.nova.Main" to 0x7f030002)),
            found.mapValues { it.value.className to it.value.iconArrayId })
    }
}
