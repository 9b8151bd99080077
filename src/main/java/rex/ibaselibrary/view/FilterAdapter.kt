package rex.ibaselibrary.view

import android.graphics.Typeface
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import rex.ibaselibrary.R
import rex.ibaselibrary.curr_pro_unique.bean.CommonFilterBean
import rex.ibaselibrary.flow.FlowLayoutManager

/**
 * The option grid of a filter panel, fed with getOneSortList/getStaticData: each group is a header
 * row (type 0) on a line of its own, then its options (type 1). A group whose header has
 * maxMultiSelect above 0 takes up to that many options, a tap ticking or unticking one; any other
 * group takes one, a tap moving the choice to the tapped option.
 */
class FilterAdapter : BaseQuickAdapter<CommonFilterBean, BaseViewHolder>(R.layout.item_filter, null) {

    val filterManager: RecyclerView.LayoutManager = FlowLayoutManager()

    /** Told after each tap on an option, with its group's name and its own. */
    var mOnSelectListener: OnSelectListener? = null

    /** The chosen options, in the grid's order. */
    val currChooseResult: List<CommonFilterBean>?
        get() = data.filter { it.type == 1 && it.isChoose }

    /** The chosen options' names joined by ",", e.g. "钢铁,煤炭"; "" when none. */
    val currChooseStrResult: String?
        get() = currChooseResult?.joinToString(",") { it.optionName }

    /** The option chosen in the 车型 group, which decides the group built after it. */
    val carType: String?
        get() = currChooseResult?.firstOrNull { it.sortName == CAR_TYPE }?.optionName

    init {
        setOnItemClickListener { _, _, position -> choose(data[position]) }
    }

    /** Unticks every option. */
    fun reset() {
        data.forEach { it.isChoose = false }
        notifyDataSetChanged()
    }

    private fun choose(item: CommonFilterBean) {
        if (item.type != 1) return
        val group = data.filter { it.type == 1 && it.sortId == item.sortId }
        if (item.isMulti) {
            val max = data.firstOrNull { it.type == 0 && it.sortId == item.sortId }?.maxMultiSelect ?: 0
            when {
                item.isChoose -> item.isChoose = false
                group.count { it.isChoose } < max -> item.isChoose = true
                else -> return
            }
        } else {
            group.forEach { it.isChoose = it === item }
        }
        notifyDataSetChanged()
        mOnSelectListener?.onSelect(item.sortName, item.optionName)
    }

    override fun convert(helper: BaseViewHolder, item: CommonFilterBean) {
        val header = item.type == 0
        helper.itemView.layoutParams.width =
            if (header) RecyclerView.LayoutParams.MATCH_PARENT else RecyclerView.LayoutParams.WRAP_CONTENT
        helper.getView<TextView>(R.id.tvFilterName).run {
            text = if (header) item.sortName else item.optionName
            typeface = if (header) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            isSelected = item.isChoose
            if (header) background = null else setBackgroundResource(R.drawable.bg_filter_option)
        }
    }

    interface OnSelectListener {
        fun onSelect(sortName: String, optionName: String)
    }

    companion object {
        const val CAR_TYPE = "车型"
    }
}
