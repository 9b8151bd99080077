package rex.ibaselibrary.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A tag that a tap ticks or unticks (its selected state). Only a tap tells the listener, with the
 * new state: setting isSelected in code, as a list does when it binds a row, tells no one.
 */
class FilerRectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun interface OnSelectChangeListener {
        fun onSelectChange(view: FilerRectView, isSet: Boolean)
    }

    private var onSelectChangeListener: OnSelectChangeListener? = null

    init {
        setOnClickListener {
            isSelected = !isSelected
            onSelectChangeListener?.onSelectChange(this, isSelected)
        }
    }

    fun setOnSelectChangeListener(listener: OnSelectChangeListener?) {
        onSelectChangeListener = listener
    }
}
