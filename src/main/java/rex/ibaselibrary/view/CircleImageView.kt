/*
 * Clips drawing to a centred circle whose radius is half the shorter side; a 200 by 120 view shows
 * a circle 120 across.
 */
package rex.ibaselibrary.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image cut to the largest circle that fits the view.
 */
class CircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    private val circle = Path()

    override fun onDraw(canvas: Canvas) {
        // Rebuilt on each draw so that a change of size is picked up.
        circle.reset()
        circle.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        canvas.clipPath(circle)
        super.onDraw(canvas)
    }
}
