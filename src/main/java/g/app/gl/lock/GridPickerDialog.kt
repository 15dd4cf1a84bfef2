/*
 * Shows a dialog right away on construction that lets the user pick a grid size for a given type
 * string. It previews the grid as a GridView of blank cells sized from dp constants. The init
 * block inflates the layout, sets up the pickers for the type, draws the first preview, shows the
 * dialog, and only then attaches the picker listeners. After that, each change updates rows or
 * columns and rebuilds the preview adapter. Any cancel, including the OK button, reports the
 * starting and final sizes to the listener.
 */
package g.app.gl.lock

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import g.app.gl.al.numberpicker.HorizontalNumberPicker
import g.app.gl.al.numberpicker.NumberPicker

class GridPickerDialog(
    private val context: Context,
    private val type: String,
    private var rows: Int,
    private var columns: Int,
    private val listener: GridSelectionListener
) {
    /**
     * Kept apart from rows and columns, which the pickers overwrite, so the listener can compare
     * the start against the final choice.
     */
    private val initialRows = rows
    private val initialColumns = columns
    
    /**
     * Cell height in px for preview items; viewges and dock fix it in init, while home, view and
     * folder recompute it in updateGrid.
     */
    private var cellSize = 0
    /**
     * Item width in px; updateGrid resets it to -1, which as a layout width equals MATCH_PARENT,
     * and the dock, viewges and fallback branches then replace it.
     */
    private var cellWidth = 0
    
    /**
     * Set by updateGrid so the first item view inflated for a new adapter builds itemLayoutParams
     * from the current sizes.
     */
    private var needsLayout = false
    private val maxGridWidth: Int
    private val maxCellSize: Int
    
    private var dialog: AlertDialog? = null
    private val columnPicker: HorizontalNumberPicker
    private val rowPicker: NumberPicker
    private val gridView: GridView
    private val gridHost: LinearLayout
    
    private var itemLayoutParams: LinearLayout.LayoutParams? = null
    
    init {
        // A THEME preference of 0 picks the light device theme and any other value the dark one;
        // the OK text colour follows the same test.
        val themeId = if (AppState.prefs.getInt("THEME", 0) == 0) 
            AlertDialog.THEME_DEVICE_DEFAULT_LIGHT 
        else 
            AlertDialog.THEME_DEVICE_DEFAULT_DARK
        
        val builder = AlertDialog.Builder(context, themeId)
        val layout = LayoutInflater.from(context).inflate(R.layout.screen_grid, null, false)
        
        columnPicker = layout.findViewById(R.id.nocolumns)
        rowPicker = layout.findViewById(R.id.norows)
        gridView = layout.findViewById(R.id.grid_picker_gridView)
        gridHost = layout.findViewById(R.id.grid_picker_gridView_host)
        
        builder.setView(layout)
        
        val okButton = layout.findViewById<Button>(R.id.grid_picker_ok)
        okButton.setTextColor(if (AppState.prefs.getInt("THEME", 0) == 0) Color.BLACK else Color.WHITE)
        // OK only cancels, so the cancel listener below is the single place the result is
        // reported; a back press or outside tap also cancels and so also reports.
        okButton.setOnClickListener {
            dialog?.cancel()
        }
        
        // Example at density 2: 80 dp gives a 160 px cell cap and 180 dp a 360 px grid width.
        maxCellSize = toPixels(context, 80)
        maxGridWidth = toPixels(context, 180)
        
        // At density 2, viewges gets 354 / 4 = 88 px cells and dock gets 360 / 8 = 45 px, the
        // height of its single row; other types start at 0 here.
        when (type) {
            "viewges" -> cellSize = toPixels(context, 177) / 4
            "dock" -> cellSize = maxGridWidth / 8
        }
        
        // Runs before the value listeners are attached further down, so setting picker values here
        // cannot trigger refresh.
        setupPickers()
        updateGrid()
        
        dialog = builder.create()
        dialog?.setOnCancelListener {
            // Store final values; a hidden row picker leaves the rows as given
            if (rowPicker.visibility != View.GONE) rows = rowPicker.getValue()
            columns = columnPicker.getValue()
            // Initial values come first, then the chosen ones, each pair in columns-then-rows
            // order.
            listener.onGridSelected(initialColumns, initialRows, columns, rows, type)
        }
        dialog?.show()
        
        // Attached after show; each change stores the new value and rebuilds the whole preview.
        rowPicker.setOnValueChangedListener { _, _, newVal ->
            rows = newVal
            refresh()
        }
        
        columnPicker.setOnValueChangedListener { _, _, newVal ->
            columns = newVal
            refresh()
        }
    }
    
    /**
     * applyDimension scales dp by display density and toInt truncates, so 80 dp at density 2.625
     * yields 210 px.
     */
    private fun toPixels(context: Context, dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }
    
    /**
     * For viewges, folder and dock the grid host spans the full width and the lone column picker
     * is centred; the casts require the host inside a LinearLayout and the picker inside a
     * RelativeLayout, otherwise they throw.
     */
    private fun applyPickerLayout() {
        when (type) {
            "viewges", "folder", "dock" -> {
                val hostParams = gridHost.layoutParams as LinearLayout.LayoutParams
                hostParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                gridHost.layoutParams = hostParams
                
                val pickerParams = columnPicker.layoutParams as RelativeLayout.LayoutParams
                pickerParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                columnPicker.layoutParams = pickerParams
            }
        }
        
        // The dock preview is one row tall, so the grid height is fixed to one cell.
        if (type == "dock") {
            val gridParams = gridView.layoutParams as LinearLayout.LayoutParams
            gridParams.height = cellSize
            gridView.layoutParams = gridParams
        }
    }
    
    /**
     * Rebuilds the preview from scratch: chooses item count and cell size by type, then installs a
     * fresh adapter of that many placeholder strings. columns is a divisor in the dock and folder
     * branches, so it must be above zero there.
     */
    private fun updateGrid() {
        needsLayout = true
        cellWidth = -1
        val itemCount: Int
        
        when (type) {
            "home", "view" -> {
                itemCount = rows * columns
                // Example at density 2 with 4 rows: 176 dp is 352 px, and 352 / 4 = 88 px,
                // which is under the 160 px cap.
                val size = toPixels(context, 180 - rows) / rows
                cellSize = if (size > maxCellSize) maxCellSize else size
                val gridParams = gridView.layoutParams as LinearLayout.LayoutParams
                gridParams.width = toPixels(context, 160)
                gridView.layoutParams = gridParams
            }
            "dock" -> {
                itemCount = columns
                // Example at density 2 with 4 columns: 360 / 4 gives 90 px wide cells, each 45 px
                // tall.
                cellWidth = maxGridWidth / itemCount
            }
            "viewges" -> {
                itemCount = columns
                cellWidth = cellSize
                val gridParams = gridView.layoutParams as LinearLayout.LayoutParams
                // The grid is exactly as wide as its cells, so 3 columns of 88 px give 264 px.
                gridParams.width = cellWidth * itemCount
                gridView.layoutParams = gridParams
            }
            "folder" -> {
                itemCount = columns
                // At density 2 with 5 columns, cells are 360 / 5 = 72 px high, while the width
                // stays -1.
                cellSize = maxGridWidth / itemCount
            }
            else -> {
                // Types not named above show rows times columns cells, with the width taken from
                // cellSize.
                itemCount = rows * columns
                cellWidth = cellSize
                val gridParams = gridView.layoutParams as LinearLayout.LayoutParams
                gridParams.width = cellWidth * columns
                gridView.layoutParams = gridParams
            }
        }
        
        val items = ArrayList<String>()
        for (i in 0 until itemCount) {
            items.add(i.toString())
        }
        
        val adapter = object : ArrayAdapter<String>(context, R.layout.grid_picker_item, items) {
            // A distinct view type per position means a recycled view only comes back for its own
            // position, so returning convertView unchanged is enough.
            override fun getItemViewType(position: Int): Int {
                return position
            }
            
            override fun getViewTypeCount(): Int {
                return getCount()
            }
            
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                if (convertView != null) {
                    return convertView
                }
                
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.grid_picker_item, null, false)
                val listItem = view.findViewById<LinearLayout>(R.id.grid_picker_list_item)
                
                // Only the first view inflated after updateGrid creates the params, and every item
                // then shares that one instance.
                if (needsLayout) {
                    itemLayoutParams = LinearLayout.LayoutParams(cellWidth, cellSize)
                    needsLayout = false
                }
                
                listItem.layoutParams = itemLayoutParams
                return view
            }
        }
        
        // Every type sets the column count to columns, so the dock, viewges and folder previews,
        // with exactly columns items, lay out as one row.
        gridView.numColumns = columns
        gridView.adapter = adapter
    }
    
    private fun refresh() {
        updateGrid()
    }
    
    /**
     * Sets picker ranges per type and seeds them with the passed sizes; wrapSelectorWheel false
     * makes each picker stop at its ends. folder and any unknown type take the last branch.
     */
    private fun setupPickers() {
        when (type) {
            "home", "view" -> {
                columnPicker.minValue = 3
                columnPicker.maxValue = 10
                columnPicker.wrapSelectorWheel = false
                
                rowPicker.minValue = 3
                rowPicker.maxValue = 10
                rowPicker.wrapSelectorWheel = false
                
                rowPicker.value = rows
                columnPicker.value = columns
                applyPickerLayout()
            }
            "dock" -> {
                // Dock picks only a column count from 1 to 8, and rows stay as passed.
                rowPicker.visibility = View.GONE
                columnPicker.minValue = 1
                columnPicker.maxValue = 8
                columnPicker.wrapSelectorWheel = false
                columnPicker.value = columns
                applyPickerLayout()
            }
            "viewges" -> {
                rowPicker.visibility = View.GONE
                columnPicker.minValue = 1
                columnPicker.maxValue = 5
                columnPicker.wrapSelectorWheel = false
                columnPicker.value = columns
                applyPickerLayout()
            }
            else -> {
                rowPicker.visibility = View.GONE
                columnPicker.minValue = 3
                columnPicker.maxValue = 10
                columnPicker.wrapSelectorWheel = false
                columnPicker.value = columns
                applyPickerLayout()
            }
        }
    }
    
    /**
     * Called once per cancel with the start and final sizes plus the type string.
     */
    interface GridSelectionListener {
        fun onGridSelected(initialColumns: Int, initialRows: Int, columns: Int, rows: Int, type: String)
    }
}
