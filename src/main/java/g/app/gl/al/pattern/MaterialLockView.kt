/*
 * Tracks a finger over a square 3 x 3 grid and adds each cell the finger passes near to the
 * pattern, in touch order and at most once. Each new cell and the finished pattern go to the
 * PatternListener as copies, so the listener may keep them. onDraw paints the dots, the lines
 * joining the pattern cells and a trailing line to the finger, unless stealth mode hides them. A
 * new touch or clearPattern empties the pattern and resets the Wrong display mode.
 */
package g.app.gl.al.pattern

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View

/**
 * A 3x3 pattern-lock grid. The cells touched while the finger is down form the pattern, which
 * is reported to the listener when the finger lifts.
 */
class MaterialLockView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Every callback does nothing by default, so a listener overrides only the ones it needs.
     */
    interface PatternListener {
        fun onPatternStart() {}
        fun onPatternCleared() {}
        fun onPatternCellAdded(cells: List<Cell>) {}
        fun onPatternDetected(patternList: List<Cell>) {}
    }

    class Cell(val row: Int, val column: Int)

    enum class DisplayMode { Correct, Wrong }

    private val pattern = ArrayList<Cell>()
    private var listener: PatternListener? = null
    private var displayMode = DisplayMode.Correct
    /**
     * When on, selected cells and the lines between them are not drawn.
     */
    private var stealthMode = false
    private var tactileFeedback = true
    private var circleColor = Color.GRAY
    /**
     * A negative touchX means there is no trailing line to the finger.
     */
    private var touchX = -1f
    private var touchY = -1f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * A ready-made Runnable, so a caller can post a delayed clear.
     */
    val clearPatternRunnable = Runnable { clearPattern() }

    fun setInStealthMode(inStealthMode: Boolean) {
        stealthMode = inStealthMode
    }

    fun setTactileFeedbackEnabled(enabled: Boolean) {
        tactileFeedback = enabled
    }

    fun setOnPatternListener(patternListener: PatternListener) {
        listener = patternListener
    }

    fun setCircleColor(color: Int) {
        circleColor = color
        invalidate()
    }

    fun setDisplayMode(mode: DisplayMode) {
        displayMode = mode
        invalidate()
    }

    fun clearPattern() {
        pattern.clear()
        displayMode = DisplayMode.Correct
        touchX = -1f
        invalidate()
    }

    /** One digit per cell, 1 to 9 row by row, so the length is the number of cells. */
    fun patternToString(cells: List<Cell>): String = cells.joinToString("") { (it.row * 3 + it.column + 1).toString() }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Squares the view to its smaller side; cellAt and onDraw both take width as the side of
        // the square.
        val side = Math.min(measuredWidth, measuredHeight)
        setMeasuredDimension(side, side)
    }

    /**
     * Returns the cell under a point, or null when the point is outside the grid, too far from a
     * cell's centre, or on a cell already used. In a 300 px view each cell is 100 px, so (140, 90)
     * maps to row 0, column 1. That point lies about 41 px from the cell's centre (150, 50), which
     * is more than 35, so it gives null.
     */
    private fun cellAt(x: Float, y: Float): Cell? {
        val size = width / 3f
        val column = (x / size).toInt()
        val row = (y / size).toInt()
        if (row !in 0..2 || column !in 0..2) return null
        // Only the inner part of a cell counts, so a diagonal stroke does not catch its neighbours.
        if (Math.hypot((x - (column + 0.5f) * size).toDouble(), (y - (row + 0.5f) * size).toDouble()) > size * 0.35f) return null
        // Each cell joins the pattern at most once.
        if (pattern.any { it.row == row && it.column == column }) return null
        return Cell(row, column)
    }

    private fun addCell(x: Float, y: Float) {
        val cell = cellAt(x, y) ?: return
        pattern.add(cell)
        if (tactileFeedback) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        // Passes a copy, so later additions do not change the list the listener received.
        listener?.onPatternCellAdded(ArrayList(pattern))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Each touch starts a fresh pattern.
                clearPattern()
                listener?.onPatternStart()
                addCell(event.x, event.y)
            }
            // Walks the batched historical points and then the current one, so fast strokes still
            // catch every cell they cross. The range includes historySize for that last step.
            MotionEvent.ACTION_MOVE -> for (i in 0..event.historySize) {
                if (i < event.historySize) addCell(event.getHistoricalX(i), event.getHistoricalY(i))
                else addCell(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> {
                // Ends the trailing line; the pattern stays drawn until it is cleared.
                touchX = -1f
                if (pattern.isEmpty()) listener?.onPatternCleared()
                else listener?.onPatternDetected(ArrayList(pattern))
            }
            MotionEvent.ACTION_CANCEL -> {
                clearPattern()
                listener?.onPatternCleared()
                // Returns early and skips the position update and redraw below; clearPattern has
                // already invalidated the view.
                return true
            }
        }
        // The finger position feeds the trailing line in onDraw.
        if (event.action != MotionEvent.ACTION_UP) {
            touchX = event.x
            touchY = event.y
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val size = width / 3f
        // Wrong mode draws the selected dots and the lines in red; unselected dots keep
        // circleColor.
        val color = if (displayMode == DisplayMode.Wrong) Color.RED else circleColor
        paint.strokeWidth = size / 20f
        for (row in 0..2) for (column in 0..2) {
            val selected = !stealthMode && pattern.any { it.row == row && it.column == column }
            paint.color = if (selected) color else circleColor
            paint.style = if (selected) Paint.Style.FILL else Paint.Style.STROKE
            // Selected dots are filled and larger, with radius size / 8 against size / 12.
            canvas.drawCircle((column + 0.5f) * size, (row + 0.5f) * size, if (selected) size / 8f else size / 12f, paint)
        }
        if (stealthMode || pattern.isEmpty()) return
        paint.color = color
        for (i in 1 until pattern.size) {
            canvas.drawLine((pattern[i - 1].column + 0.5f) * size, (pattern[i - 1].row + 0.5f) * size,
                (pattern[i].column + 0.5f) * size, (pattern[i].row + 0.5f) * size, paint)
        }
        // Drawn only while the finger is down.
        if (touchX >= 0) {
            val last = pattern[pattern.size - 1]
            canvas.drawLine((last.column + 0.5f) * size, (last.row + 0.5f) * size, touchX, touchY, paint)
        }
    }
}
