/*
 * Walks the Help activity: the first page plays a raw video over a list of tips, Next steps
 * through pages until a basics list replaces the video, and Home finishes the activity. A topic
 * number passed as the "which" extra opens a page directly; for topic 6 it scrolls to one basics
 * row and animates it.
 */
package g.app.gl.lock

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HelpTest {
    @Before
    fun setUp() {
        AppState.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Starts Help with the given "which" extra through the full create-to-resume cycle.
     */
    private fun start(which: Int): Help {
        val intent = Intent(RuntimeEnvironment.getApplication(), Help::class.java).putExtra("which", which)
        return Robolectric.buildActivity(Help::class.java, intent).setup().get()
    }

    @Test
    fun firstPagePlaysVideoOverTipsAndNextWalksToTheBasics() {
        val help = start(0)
        val video = help.findViewById<VideoView>(R.id.video)
        // The video URI ends in the raw resource id of the drawer clip.
        assertTrue(shadowOf(video).videoURIString.endsWith("/" + R.raw.appdrawer))
        // A video that can't play: the error is handled with a message.
        assertTrue(shadowOf(video).onErrorListener.onError(MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0))
        assertEquals(help.getString(R.string.cant_play_video), ShadowToast.getTextOfLatestToast())
        val tips = help.resources.getStringArray(R.array.open_app_drawer_help)
        val list = help.findViewById<ListView>(R.id.help_list_view)
        // One list row per entry of the open_app_drawer_help array, the first row showing the
        // first tip.
        assertEquals(tips.size, list.adapter.count)
        assertEquals(tips[0], list.adapter.getView(0, null, list).findViewById<android.widget.TextView>(R.id.textView).text)

        help.findViewById<View>(R.id.next_button).performClick()
        // Next swaps the clip for the gesture one on the same VideoView.
        assertTrue(shadowOf(video).videoURIString.endsWith("/" + R.raw.gesture))
        repeat(3) { help.findViewById<View>(R.id.next_button).performClick() }
        // Page 5: the basics list replaces the video screen.
        assertEquals(null, help.findViewById<View>(R.id.video))
        // The basics list has 11 rows.
        assertEquals(11, help.findViewById<ListView>(R.id.help_list_view).adapter.count)
        help.findViewById<View>(R.id.home_button).performClick()
        assertTrue(help.isFinishing)
    }

    @Test
    fun topicSixHighlightsBasicsRowFour() {
        val help = start(6)
        // The scroll and highlight are posted, so 300 ms of idling lets them run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val list = help.findViewById<ListView>(R.id.help_list_view)
        // Row 4 is scrolled to the top, and that row's host carries one animation.
        assertEquals(4, list.firstVisiblePosition)
        val row = list.getChildAt(0).findViewById<View>(R.id.basic_list_item_host)
        assertEquals(1, shadowOf(row).animations.size)
    }
}
