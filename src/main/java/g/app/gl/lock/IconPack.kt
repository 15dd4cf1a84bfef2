/*
 * Activity for choosing an icon pack from apps that answer known launcher theme intents, picking
 * an icon decode size and toggling dynamic calendar icons, above a one-row preview grid of app
 * icons. onCreate applies the theme and then calls initViews, which shows the saved values, builds
 * the preview grid and loads the pack list. Picking a pack or a decode size saves preferences on a
 * worker thread and reloads apps through HomeActivity.loadApps. Refresher.hideProgress then
 * repaints the preview and the home screen drawer on the UI thread. The preview relies on shared
 * state: iconEntries must be filled before the adapter is built, and imageViews collects each
 * inflated ImageView, tagged with its position, so that later refreshes can swap drawables in
 * place.
 */
package g.app.gl.lock

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import g.app.gl.al.custom.MySwitch
import app.gl.db.IconLoader

class IconPack : androidx.appcompat.app.AppCompatActivity() {

    /**
     * Each category is queried with ACTION_MAIN; an app that matches several categories is kept
     * once because the results are keyed by package.
     */
    private val themeCategories = arrayOf("com.anddoes.launcher.THEME", "com.teslacoilsw.launcher.THEME", "com.gau.go.launcherex.theme", "org.adw.launcher.THEMES", "org.adw.launcher.icons.ACTION_PICK_ICON")
    /**
     * Pack choices in dialog order: index 0 is this app's own default entry, and the rest are
     * sorted by label.
     */
    private val packEntries = ArrayList<FolderItem>()
    /**
     * Index into packEntries of the pack stored under ICONPACKPACKAGE; it stays 0, the default
     * entry, when no entry matches.
     */
    private var selectedIndex = 0

    // true until the first grid cell has taken its size from the preferences
    private var loadingIcons = true
    /**
     * Every ImageView inflated by the adapter, each tagged with its position in iconEntries;
     * rebuildIcons walks this list.
     */
    private var imageViews: MutableList<ImageView>? = null
    /**
     * Layout params taken from the first inflated cell and reused for every later cell.
     */
    private var iconParams: ViewGroup.LayoutParams? = null
    private var frameParams: FrameLayout.LayoutParams? = null
    /**
     * Preview entries; this must be non-null before IconAdapter is constructed, because its
     * constructor hands the list to ArrayAdapter.
     */
    private var iconEntries: MutableList<FolderItem>? = null

    private lateinit var forceDynamicSwitch: MySwitch
    private lateinit var packSummary: TextView
    private lateinit var decodeSummary: TextView
    private lateinit var progressHost: View

    private val refresher = Refresher()

    /**
     * The package name goes to folderId and the activity class name to parentId. The icon comes
     * from the activity's iconResource and falls back to loadIcon when that lookup throws or
     * returns null. selectedIndex ends on the entry whose folderId matches the saved package,
     * which defaults to this app's package.
     */
    private fun loadPacks() {
        val pm = packageManager
        val packs = queryLaunchers(pm)
        for (pack in packs.keys) {
            val ri = packs[pack]!!
            val fi = FolderItem()
            fi.folderId = ri.activityInfo.packageName
            fi.parentId = ri.activityInfo.name
            val entry = ri.activityInfo
            var label = entry.loadLabel(pm).toString()
            try {
                fi.icon = pm.getDrawable(fi.folderId!!, entry.iconResource, null)
            } catch (e: Exception) {
            }
            if (fi.icon == null) {
                fi.icon = ri.activityInfo.loadIcon(pm)
            }
            fi.title = label
            packEntries.add(fi)
        }
        packEntries.sortWith(LabelComparator.instance)
        val fi = FolderItem()
        fi.folderId = packageName
        fi.parentId = HomeActivity::class.java.canonicalName
        fi.title = this.getString(R.string.default_default)
        fi.icon = IconLoader.companion.loadDrawable(this, R.mipmap.ic_launcher)
        // Inserted after sorting so the default entry always sits at index 0.
        packEntries.add(0, fi)
        val selectedPack = AppState.prefs.getString("ICONPACKPACKAGE", packageName)
        for (entry in packEntries) {
            if (selectedPack == entry.folderId) {
                selectedIndex = packEntries.indexOf(entry)
                break
            }
        }
    }

    // icon packs of the supported launchers, keyed by package name
    private fun queryLaunchers(pm: PackageManager): HashMap<String, ResolveInfo> {
        // A later category overwrites an earlier entry for the same package, so each package
        // appears once.
        val packs = HashMap<String, ResolveInfo>()
        for (category in themeCategories) {
            val launcherIntent = Intent(Intent.ACTION_MAIN)
            launcherIntent.addCategory(category)
            val activitiesList = pm.queryIntentActivities(launcherIntent, PackageManager.GET_META_DATA)
            for (ri in activitiesList) {
                packs.put(ri.activityInfo.packageName, ri)
            }
        }
        return packs
    }

    /**
     * The decode label is the icon_size string at the stored ICONPACKICONFACTOR index, which
     * defaults to 1.
     */
    private fun initViews() {
        forceDynamicSwitch = findViewById(R.id.force_dynamic_calendar_switch)
        // The listener is attached before the saved state is restored below, so a restore that
        // changes the switch fires it and writes the same value back.
        forceDynamicSwitch.setOnCheckedChangeListener(DynamicIconListener.instance)
        packSummary = findViewById(R.id.icon_pack_summary)
        decodeSummary = findViewById(R.id.decode_format_summary)
        progressHost = findViewById(R.id.progress_host)
        findViewById<View>(R.id.progress).setBackgroundResource(R.drawable.help_summary_back)

        forceDynamicSwitch.isChecked = AppState.prefs.getBoolean("SHOULDSHOWDYNAMICICON", false)
        packSummary.text = AppState.prefs.getString("ICONPACKPACKAGELABEL", this.getString(R.string.default_default))
        val sizes = resources.getStringArray(R.array.icon_size)
        decodeSummary.text = sizes[AppState.prefs.getInt("ICONPACKICONFACTOR", 1)]
        setupGrid()
        loadPacks()
    }

    /**
     * COLUMNNO, default 4, sets both the grid's column count and the number of preview entries, so
     * the grid shows exactly one row.
     */
    private fun setupGrid() {
        val gridView = findViewById<View>(R.id.icon_pack_grid) as GridView
        loadingIcons = true
        gridView.numColumns = AppState.prefs.getInt("COLUMNNO", 4)
        fillEntries(AppState.prefs.getInt("COLUMNNO", 4))
        // The adapter is created after fillEntries because its constructor reads iconEntries.
        gridView.adapter = IconAdapter(this)
    }

    // one preview row: the first apps, padded with placeholders up to the column count
    private fun fillEntries(count: Int) {
        iconEntries = null
        iconEntries = ArrayList()
        val list = AppState.apps
        for (item in list) {
            // Apps whose parentId equals AppState.rootId are skipped; with count 4 and three other
            // apps, one placeholder is appended below.
            if (item.parentId != AppState.rootId) {
                val fi = FolderItem()
                fi.icon = item.icon
                fi.title = item.title
                iconEntries!!.add(fi)
            }
            // The check comes after the add, so for a count of at least 1 the list stops at
            // exactly count.
            if (iconEntries!!.size >= count) break
        }
        while (iconEntries!!.size < count) {
            val fi = FolderItem()
            fi.icon = IconLoader.companion.loadDrawable(this, R.drawable.aug_launcher)
            fi.title = getString(R.string.app)
            iconEntries!!.add(fi)
        }
    }

    /**
     * Refreshes the preview after a setting changes. Each ImageView collected by the adapter gets
     * the icon of the entry at the position it was made for.
     */
    private fun rebuildIcons() {
        // fillEntries swaps in a new list while the adapter keeps the old one, so only the
        // collected ImageViews pick up the new drawables.
        fillEntries(AppState.prefs.getInt("COLUMNNO", 4))
        for (view in imageViews!!) {
            view.setImageDrawable(iconEntries!![view.tag as Int].icon)
        }
    }

    /**
     * Sets the first cell's icon params to an IMGHEIGHT square, default 50, and the holder height
     * to IMGHEIGHT plus TXTHEIGHT, e.g. 50 + 20 = 70. Clearing loadingIcons makes every later cell
     * reuse these same objects.
     */
    private fun applyIconSize(v: ImageView) {
        iconParams = v.layoutParams
        // The height given here is replaced below by the preference-based value.
        frameParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 50)
        iconParams!!.height = AppState.prefs.getInt("IMGHEIGHT", 50)
        iconParams!!.width = AppState.prefs.getInt("IMGHEIGHT", 50)
        frameParams!!.height = AppState.prefs.getInt("IMGHEIGHT", 50) + AppState.prefs.getInt("TXTHEIGHT", 20)
        loadingIcons = false
    }

    // no-op click handler
    fun Nothing(view: View) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the layout; initViews must
        // follow setContentView because it looks up views.
        setTheme(ThemeHelper.getThemeStyle())
        super.onCreate(savedInstanceState)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER)
        this.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.icon_pack_main)

        findViewById<View>(R.id.ctrl_host).setBackgroundColor(ThemeHelper.getBackgroundColor())

        ThemeHelper.setupTitleBar(this)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The title bar's home arrow closes the activity.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this.finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens a list of icon_size labels with the stored index preselected. Picking another index
     * shows progress and updates the summary at once. A worker thread then saves the index and
     * reloads the apps, and progress is hidden on the UI thread.
     */
    fun showDecode(view: View) {
        val selIndex = AppState.prefs.getInt("ICONPACKICONFACTOR", 1)
        val decodeEntries = resources.getStringArray(R.array.icon_size)
        // One drawable per decode entry, in the same order as the icon_size array.
        val decodeDrawables = intArrayOf(R.drawable.ic_theme_white_18dp, R.drawable.ic_theme_black_18dp, R.drawable.ic_theme_black_18dp)

        val listener = object : ListDialog.SelectionListener {
            override fun onItemSelected(dialog: ListDialog, i: Int, whichone: String) {
                // selIndex was read when the dialog opened, so re-picking the current choice does
                // no work.
                if (i == selIndex) {
                    return
                }
                progressHost.visibility = View.VISIBLE
                decodeSummary.text = decodeEntries[i]
                // The preference write and the app reload run off the UI thread; only the view
                // refresh is posted back through runOnUiThread.
                Thread {
                    AppState.prefs.edit().putInt("ICONPACKICONFACTOR", i).apply()
                    HomeActivity.loadApps(this@IconPack)
                    runOnUiThread { refresher.hideProgress() }
                }.start()
            }

            override fun onCancel(dialog: ListDialog) {}
        }

        val ld = ListDialog(this, listener, getString(R.string.decode_format), true, selIndex, decodeEntries, decodeDrawables, "icon_clarity")
        ld.show()
    }

    /**
     * selectedIndex is updated before the background save, so reopening the dialog preselects the
     * new pack even while the reload runs.
     */
    fun showSelector(v: View) {
        val listener = object : ListDialog.SelectionListener {
            override fun onItemSelected(dialog: ListDialog, i: Int, whichone: String) {
                if (selectedIndex == i) {
                    return
                }
                selectedIndex = i
                progressHost.visibility = View.VISIBLE
                packSummary.text = packEntries[i].title
                Thread {
                    // Label, package and the ICONPACK flag are saved in one apply. The flag is
                    // false exactly when the chosen folderId equals this app's package.
                    AppState.prefs.edit().putString("ICONPACKPACKAGELABEL", packEntries[i].title).putString("ICONPACKPACKAGE", packEntries[i].folderId).putBoolean("ICONPACK", packEntries[i].folderId != packageName).apply()
                    HomeActivity.loadApps(this@IconPack)
                    runOnUiThread { refresher.hideProgress() }
                }.start()
            }

            override fun onCancel(dialog: ListDialog) {}
        }
        val ld = ListDialog(this, listener, packEntries, selectedIndex, "ICONPACKPACKAGELABEL")
        ld.show()
    }

    /**
     * Flips the switch against the stored value; the attached DynamicIconListener then saves the
     * new state.
     */
    fun toggleForceDynamic(view: View) {
        forceDynamicSwitch.isChecked = !AppState.prefs.getBoolean("SHOULDSHOWDYNAMICICON", false)
    }

    private inner class Refresher {
        /** Shows the apps reloaded with the new icons here and in the running home screen's drawer. */
        fun hideProgress() {
            rebuildIcons()
            AppState.homeScreen?.refreshDrawer()
            progressHost.visibility = View.GONE
        }
    }

    /**
     * Builds each cell only on inflation: a recycled convertView is returned unchanged, so later
     * icon changes reach cells only through imageViews.
     */
    private inner class IconAdapter(context: Context) : ArrayAdapter<FolderItem>(context, R.layout.list_item, iconEntries!!) {

        /**
         * These hold the views of the most recently inflated cell and are reassigned on each
         * inflation.
         */
        private var holderView: LinearLayout? = null
        private var iconView: ImageView? = null
        private var labelView: TextView? = null
        private var textSize: Int
        private var textColor: Int

        /**
         * Starts a fresh imageViews list and reads the label text size, in pixels with a default
         * of 10, and the text colour once for all cells.
         */
        init {
            imageViews = null
            imageViews = ArrayList()
            textSize = AppState.prefs.getInt("TXTSIZE", 10)
            textColor = AppState.prefs.getInt("TXTCLR", Color.BLACK)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item, null, false)

                iconView = convertView.findViewById<View>(R.id.item_app_icon) as ImageView
                labelView = convertView.findViewById<View>(R.id.item_app_label) as TextView
                holderView = convertView.findViewById<View>(R.id.item_app_holder) as LinearLayout?

                if (loadingIcons) {
                    applyIconSize(iconView!!)
                }

                iconView!!.layoutParams = iconParams
                labelView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                labelView!!.setTextColor(textColor)

                holderView!!.layoutParams = frameParams

                // A failed entry lookup shows the stock android_icon instead; the label falls back
                // to the app string in the same way.
                try {
                    iconView!!.setImageDrawable(iconEntries!![position].icon)
                } catch (e: Exception) {
                    iconView!!.setImageResource(R.drawable.android_icon)
                }

                try {
                    labelView!!.text = iconEntries!![position].title
                } catch (e: Exception) {
                    labelView!!.setText(R.string.app)
                }

                // The tag records the position so rebuildIcons can map the view back to its entry.
                iconView!!.tag = position
                imageViews!!.add(iconView!!)
            }
            return convertView
        }
    }
}
