/*
 * Shows any list of items as rows of the caller's layout, writing each item's toString() into the
 * row's tvName, which that layout must contain.
 */
package rex.ibaselibrary.base.dialog

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import rex.ibaselibrary.R

/**
 * 统一DailogChoose的Adapter
 */
class ChooseAdapter(layoutRes: Int, data: MutableList<Any>?) :
    BaseQuickAdapter<Any, BaseViewHolder>(layoutRes, data) {
    override fun convert(helper: BaseViewHolder, item: Any?) {
        helper.getView<TextView>(R.id.tvName).run {
            // A null item shows as the text "null".
            this.text = item.toString()
        }
    }
}
