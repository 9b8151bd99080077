package rex.ibaselibrary.flow

import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out left to right, starting a new line when the next one does not fit, like words in
 * a paragraph; scrolls vertically when the lines are taller than the list. An item as wide as the
 * list takes a line of its own.
 */
class FlowLayoutManager : RecyclerView.LayoutManager() {
    private var offsetY = 0
    private var contentHeight = 0

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
        RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT
    )

    override fun isAutoMeasureEnabled() = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val right = width - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        val places = ArrayList<IntArray>()
        for (i in 0 until itemCount) {
            val view = recycler.getViewForPosition(i)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val lp = view.layoutParams as RecyclerView.LayoutParams
            val w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin
            val h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin
            if (x + w > right && x > paddingLeft) {
                x = paddingLeft
                y += lineHeight
                lineHeight = 0
            }
            places.add(intArrayOf(x, y, x + w, y + h))
            x += w
            lineHeight = maxOf(lineHeight, h)
        }
        contentHeight = y + lineHeight + paddingBottom
        offsetY = offsetY.coerceIn(0, maxOf(0, contentHeight - height))
        places.forEachIndexed { i, p ->
            layoutDecoratedWithMargins(getChildAt(i)!!, p[0], p[1] - offsetY, p[2], p[3] - offsetY)
        }
    }

    override fun canScrollVertically() = true

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val target = (offsetY + dy).coerceIn(0, maxOf(0, contentHeight - height))
        val consumed = target - offsetY
        offsetY = target
        offsetChildrenVertical(-consumed)
        return consumed
    }
}
