/*
 * Shows in-app help either as topic pages that each play a bundled video above a list of texts, or
 * as one list of basic tips with icons, where one row can be highlighted. onCreate turns the
 * "which" extra into a starting page and a highlight row. advancePage then steps the page, and
 * showPage picks the mode. Video pages use playPageVideo, which starts the clip and fills items
 * for bindHelpList. The basics page fills items with texts and icons for setupBasicsList.
 */
package g.app.gl.lock

import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import app.gl.db.IconLoader

class Help : AppCompatActivity() {
    /**
     * 0 only before the first advancePage; 1 to 4 are video pages and 5 is the basics list.
     */
    private var page: Int = 0
    private lateinit var videoView: VideoView
    private lateinit var listView: ListView
    private lateinit var helpTexts: Array<String>
    /**
     * Replaced wholesale by buildItems or buildBasicItems before each adapter is built.
     */
    private var items: MutableList<HelpItem> = ArrayList()
    private var videoHeight = 0
    /**
     * Set once the highlight animation has run, so later binds of that row skip it.
     */
    private var highlightShown = false
    /**
     * Basics row to animate and scroll to; -1 when the request named no basics topic.
     */
    private var highlightPosition = -1

    /**
     * On page 5 this does nothing, so the basics list is the last page.
     */
    private fun advancePage() {
        if (page <= 4) {
            page++
            showPage()
        }
    }

    private fun playVideo(uri: String) {
        videoView!!.setVideoURI(Uri.parse(uri))
        videoView!!.requestFocus()
        videoView!!.start()
        videoView!!.setOnCompletionListener { }

        // Tells the user, stops the player while ignoring any failure from stop, and returns true
        // to mark the error handled, so MediaPlayer does not go on to report completion.
        videoView!!.setOnErrorListener { mediaPlayer, arg1, arg2 ->
            Toast.makeText(this@Help, R.string.cant_play_video, Toast.LENGTH_SHORT).show()
            try {
                mediaPlayer.stop()
            } catch (ignored: Exception) {
            }
            true
        }
    }

    private fun initVideoScreen() {
        setContentView(R.layout.basic_help_summary)
        videoView = findViewById<View>(R.id.video) as VideoView
        listView = findViewById<View>(R.id.help_list_view) as ListView
        // The list's top padding and the video's height both take videoHeight, which onCreate sets
        // before this runs.
        listView!!.setPadding(0, videoHeight, 0, 0)
        val lp = videoView!!.layoutParams
        lp.height = videoHeight
        videoView!!.layoutParams = lp
        findViewById<View>(R.id.navigation_bar).visibility = View.GONE
    }

    /**
     * Reached only for page 5; setContentView replaces any video screen shown earlier.
     */
    private fun showBasicsHelp() {
        setContentView(R.layout.basics_help)
        findViewById<View>(R.id.navigation_bar).visibility = View.GONE
        loadBasicsHelp()
    }

    private fun loadBasicsHelp() {
        helpTexts = resources.getStringArray(R.array.basics_help)
        buildBasicItems()
        setupBasicsList()
    }

    private fun playPageVideo() {
        // Any page outside 1 to 4 returns here, so no clip starts and no texts load.
        val resId: Int = when (page) {
            1 -> R.raw.appdrawer
            2 -> R.raw.gesture
            3 -> R.raw.contact
            4 -> R.raw.homedrawer
            else -> return
        }
        // The raw clip is addressed by an android.resource URI built from this app's package name
        // and the resource id.
        playVideo("android.resource://$packageName/$resId")
        loadHelpTexts()
    }

    private val screenSize: Point
        get() {
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val size = Point()

            display.getSize(size)
            return size
        }

    private fun hideActionBar() {
        val actionBar = supportActionBar

        actionBar?.hide()
    }

    private fun loadHelpTexts() {


        // Uses the same numbering as playPageVideo, with one string array per video topic.
        helpTexts = when (page) {
            1 -> resources.getStringArray(R.array.open_app_drawer_help)
            2 -> resources.getStringArray(R.array.how_to_use_gestue_help)
            3 -> resources.getStringArray(R.array.contact_search_help)
            4 -> resources.getStringArray(R.array.home_menu_help)
            else -> return
        }

        buildItems()
        bindHelpList()
    }

    private fun bindHelpList() {
        val adapter = object : ArrayAdapter<HelpItem>(this@Help, R.layout.help_list_item, items) {
            private var textView: TextView? = null

            // Each position is its own view type, so ListView only recycles a row view for the
            // same position.
            override fun getItemViewType(position: Int): Int {
                return position
            }

            override fun getViewTypeCount(): Int {
                return count
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var convertView: View? = convertView
                if (convertView == null) {
                    convertView = LayoutInflater.from(this@Help).inflate(R.layout.help_list_item, null, false)
                }
                try {
                    textView = convertView!!.findViewById<View>(R.id.textView) as TextView
                    textView!!.text = items!![position].text
                } catch (e: Exception) {
                    textView!!.setText(R.string.error)
                }

                return convertView!!
            }
        }
        listView!!.adapter = adapter


    }


    private fun buildItems() {
        items = ArrayList()
        for (t in helpTexts!!) {
            val hi = HelpItem()
            hi.text = t
            items.add(hi)
        }
    }

    private fun buildBasicItems() {
        items = ArrayList()
        // Icon i goes with basics string i, so this order must follow the basics_help array.
        val icons = intArrayOf(R.mipmap.basic_ges_new, R.mipmap.basic_ges_add, R.mipmap.basic_ges_add, R.mipmap.basic_ges_add, R.mipmap.p_main_img, R.mipmap.hided_help_img, R.mipmap.owner_help_img, R.mipmap.owtogu_img, R.mipmap.long_icons, R.mipmap.chnge_apps_clr, R.mipmap.chnge_apps_clr)
        val texts = helpTexts
        val loader = IconLoader(this)

        for (i in texts.indices) {
            val hi = HelpItem()
            hi.text = texts[i]
            hi.icon = loader.loadDrawable(icons[i])
            items.add(hi)
        }
    }

    private fun setupBasicsList() {
        listView = findViewById<View>(R.id.help_list_view) as ListView
        val adapter = object : ArrayAdapter<HelpItem>(this, R.layout.basics_list_item, items) {
            private var imageView: ImageView? = null
            private var textView: TextView? = null

            override fun getItemViewType(position: Int): Int {
                return position
            }

            override fun getViewTypeCount(): Int {
                return count
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var convertView: View? = convertView
                if (convertView == null) {
                    convertView = LayoutInflater.from(this@Help).inflate(R.layout.basics_list_item, null, false)
                }
                // Rows 1, 2, 3 and 9 take no icon from items and keep what their layout shows.
                if (position != 1 && position != 2 && position != 3 && position != 9) {
                    try {
                        imageView = convertView!!.findViewById<View>(R.id.imageView) as ImageView
                        imageView!!.setImageDrawable(items!![position].icon)
                    } catch (e: Exception) {
                        imageView!!.setImageResource(R.drawable.aug_launcher)
                    }
                }
                try {
                    textView = convertView!!.findViewById<View>(R.id.textView) as TextView
                    textView!!.text = items!![position].text
                } catch (e: Exception) {
                    textView!!.setText(R.string.cant_load_text)
                }
                // Row 0 also reveals a second image and caption from the layout.
                if (position == 0) {
                    try {
                        imageView = convertView!!.findViewById<View>(R.id.imageView1) as ImageView
                        imageView!!.visibility = View.VISIBLE
                        imageView!!.setImageResource(R.mipmap.basic_ges_add)
                    } catch (e: Exception) {
                        imageView!!.setImageResource(R.drawable.aug_launcher)
                    }

                    try {
                        textView = convertView!!.findViewById<View>(R.id.textView1) as TextView
                        textView!!.visibility = View.VISIBLE
                        textView!!.setText(R.string.save_gesture_basic)
                    } catch (e: Exception) {
                        textView!!.setText(R.string.cant_load_text)
                    }

                }
                // The animation starts 200 ms later. highlightShown is set inside that callback,
                // or at once if the lookup throws.
                if (position == highlightPosition) {
                    try {
                        if (!highlightShown) {
                            val host = convertView!!.findViewById<View>(R.id.basic_list_item_host)
                            Handler().postDelayed({
                                host.startAnimation(AnimationUtils.loadAnimation(this@Help, R.anim.highlight_help))
                                highlightShown = true
                            }, 200)
                        }
                    } catch (e: Exception) {
                        highlightShown = true
                    }

                }
                return convertView!!
            }
        }
        listView!!.adapter = adapter
        listView!!.setSelection(highlightPosition)
    }

    private fun showPage() {
        // Pages 1 to 4 go to videos and anything above goes to the basics list.
        if (page == 0) return
        if (page <= 4) {
            playPageVideo()
        } else {
            showBasicsHelp()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionBar()
        val pagex = intent.getIntExtra("which", 0)
        page = pagex
        // Requests of 4 and above shift down by one, so 3 and 4 both end on the last video, and 5
        // becomes 4, which highlights row 0.
        if (page >= 4) page--
        // Row of the basics list to highlight for the requested topic
        highlightPosition = when (page) {
            4 -> 0
            5 -> 4
            6 -> 5
            7 -> 6
            8 -> 8
            9 -> 9
            10 -> 10
            else -> -1
        }
        highlightShown = false
        // Basics requests are clamped to 4 so the advancePage below lands on 5. For example,
        // which=7 becomes 6, highlights row 5, then goes to page 4 and then 5.
        if (page > 4) page = 4
        val size = screenSize
        // Integer math gives 60% of the screen height, e.g. 1920 / 10 * 6 = 1152 px.
        videoHeight = size.y / 10 * 6
        // Only video pages need this layout; the basics page sets its own in showBasicsHelp.
        if (page < 4) {
            initVideoScreen()
        }
        // For example, which=0 becomes page 1, the first video.
        advancePage()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * The signature fits an XML onClick handler; each call moves one page on until the basics
     * list.
     */
    fun showNext(v: View) {
        advancePage()
    }

    fun startHome(v: View) {
        finish()
    }

    /**
     * One list row: text is set for every row, but icon only for basics rows.
     */
    private inner class HelpItem {
        var icon: Drawable? = null
        var text: String? = null
    }
}
