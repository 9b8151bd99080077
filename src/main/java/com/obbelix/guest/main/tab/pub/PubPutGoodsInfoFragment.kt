/*
 * Builds the goods-information form for publishing a shipment, reading and writing the
 * `currGoodsPub` object held by `MainActivity` instead of keeping its own copy. Row taps open the
 * goods-name screen, a chooser that switches billing between weight and volume, a numeric keyboard
 * that writes the maximum weight or volume, and a three-column packing grid that sets `packType`.
 * `initData` copies `currGoodsPub` back into the views and runs on each `onResume`, so edits made
 * on the name screen show on return. The done button checks the name and billing value, sends a
 * summary string through `updateEventInfo` and closes.
 */
package com.obbelix.guest.main.tab.pub

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obbelix.guest.MainActivity
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import rex.ibaselibrary.base.dialog.BaseListChooseDialog
import rex.ibaselibrary.base.dialog.KeyboardDialog
import rex.ibaselibrary.curr_pro_unique.bean.BaseEventInfo
import rex.ibaselibrary.curr_pro_unique.bean.CommonFilterBean
import rex.ibaselibrary.curr_pro_unique.common.EventConstants

class PubPutGoodsInfoFragment : BaseMainFragment() {

    /**
     * Holds the packing-type options; it is built in `initView`, and `initData` fills it with a
     * fresh list each time.
     */
    var mAdapterPacking: BaseQuickAdapter<CommonFilterBean, BaseViewHolder>? = null
    /**
     * Cast from the host activity in `initView`, so this fragment only works inside
     * `MainActivity`; all form values live in its `currGoodsPub`.
     */
    var mAct: MainActivity? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_pub_put_goods_info
    }

    override fun initView() {
        mAct = activity as MainActivity

        requireView().findViewById<RelativeLayout>(R.id.ivLeft).setOnClickListener {
            finish(it)
        }

        requireView().findViewById<TextView>(R.id.tvDone).setOnClickListener {
            mAct?.currGoodsPub?.packType
            updateEventInfo(
                BaseEventInfo(EventConstants.EVENT_TYPE_GOODS_INFO_RESULT,
                    mAct?.currGoodsPub?.categoryName))
            finish(it)
        }

        // This is the listener that stays on `tvDone`, because a view keeps only the last click
        // listener set on it.
        requireView().findViewById<TextView>(R.id.tvDone).setOnClickListener {
            val name = mAct?.currGoodsPub?.categoryName
            if (name.isNullOrEmpty()) {
                toast("未填 货物信息-货物名称")
                return@setOnClickListener
            }
            // A missing `currGoodsPub` counts as 0, so it fails the check below.
            val weight = mAct?.currGoodsPub?.weightMax ?: 0f
            val size = mAct?.currGoodsPub?.sizeMax ?: 0f
            // Passes when either maximum is positive; billing needs only one of weight or volume.
            if (!(weight > 0) && !(size > 0)) {
                toast("未填 货物信息-计费方式")
                return@setOnClickListener
            }

            // Builds the summary from the name plus each positive maximum. For example, name
            // "Steel", weightMax 5.0 and sizeMax 0 gives "Steel | 5.0吨".
            mAct?.currGoodsPub?.let {
                var goodsInfo = it.categoryName.toString()
                if (it.weightMax > 0) {
                    goodsInfo += " | ${it.weightMax}吨"
                }
                if (it.sizeMax > 0) {
                    goodsInfo += " | ${it.sizeMax}方"
                }
                updateEventInfo(
                    BaseEventInfo(EventConstants.EVENT_TYPE_GOODS_INFO_RESULT,
                        goodsInfo))
            }
            finish(it)

        }

        requireView().findViewById<RelativeLayout>(R.id.rlGoodsInfo).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.action_PubPutGoodsInfoFragment_to_PubPutGoodsNameFragment)
        }

        // Each cell shows the option name, marked as selected, and shows the tick image only for
        // the chosen option.
        mAdapterPacking =
            object :
                BaseQuickAdapter<CommonFilterBean, BaseViewHolder>(R.layout.item_filter_option,
                    null) {
                override fun convert(holder: BaseViewHolder, bean: CommonFilterBean) {
                    holder.getView<TextView>(R.id.tvOptionName)?.let {
                        it.text = bean.optionName
                        it.isSelected = bean.isChoose
                    }

                    if (bean.isChoose) {
                        holder.getView<ImageView>(R.id.ivSelect).visibility = View.VISIBLE
                    } else {
                        holder.getView<ImageView>(R.id.ivSelect).visibility = View.GONE
                    }
                }
            }
        // Single choice: every option is cleared first, so the tapped one always ends up chosen.
        // Its name goes into `packType`, and the whole grid is redrawn.
        mAdapterPacking?.setOnItemClickListener { adapter, view, position ->
            adapter.data.forEach { (it as CommonFilterBean).isChoose = false }
            (adapter.data[position] as CommonFilterBean).let {
                it.isChoose = !it.isChoose
                mAct?.currGoodsPub?.packType = it.optionName
            }
            adapter.notifyDataSetChanged()

        }
        val gridLayoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.rvPacking).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvPacking).adapter = mAdapterPacking

        // Choosing weight or volume relabels the form, zeroes all four limits and then saves the
        // text already typed into the newly chosen field.
        requireView().findViewById<RelativeLayout>(R.id.rlChangePayType).setOnClickListener {
            this.context?.let { context ->
                val lists = arrayListOf(context.getString(R.string.weight),
                    context.getString(R.string.volume))
                BaseListChooseDialog(context,
                    context.getString(R.string.cargo_load_type),
                    lists,
                    object : BaseListChooseDialog.OnTextCallBack<String> {
                        override fun getText(text: String) {
                            if (text == context.getString(R.string.weight)) {
                                requireView().findViewById<TextView>(R.id.tvTitleTop).text =
                                    context.getString(R.string.weight)
                                requireView().findViewById<TextView>(R.id.tvCalPayTypeTitle).text =
                                    context.getString(R.string.cal_pay_type_weight)
                            } else {
                                requireView().findViewById<TextView>(R.id.tvTitleTop).text =
                                    context.getString(R.string.volume)
                                requireView().findViewById<TextView>(R.id.tvCalPayTypeTitle).text =
                                    context.getString(R.string.cal_pay_type_volume)
                            }
                            // Must come before the re-save below; otherwise the old maximum for
                            // the other billing mode would stay non-zero next to the new one.
                            resetData()
                            requireView().findViewById<TextView>(R.id.etCalPayType).let {
                                val input = it.text.toString()
                                if (input.isNotEmpty()) {
                                    // The title set just above decides the target. For example,
                                    // text "12" after choosing volume gives sizeMax 12 and
                                    // weightMax 0.
                                    if (requireView().findViewById<TextView>(R.id.tvCalPayTypeTitle).text ==
                                        context.getString(
                                            R.string.cal_pay_type_weight)) {
                                        mAct?.currGoodsPub?.weightMax = input.toFloat()
                                    } else {
                                        mAct?.currGoodsPub?.sizeMax = input.toFloat()
                                    }

                                }
                            }
                        }
                    }).show()
            }
        }

        // The keyboard type follows the current title: 1 writes weightMax and 3 writes sizeMax.
        // The field's hint is used as the dialog title.
        requireView().findViewById<RelativeLayout>(R.id.rlInPutPayType).setOnClickListener {
            requireView().findViewById<TextView>(R.id.etCalPayType)?.let { view ->
                if (requireView().findViewById<TextView>(R.id.tvCalPayTypeTitle).text ==
                    getString(R.string.cal_pay_type_weight)) {
                    showKeyboard(1, view, view.hint.toString())
                } else {
                    showKeyboard(3, view, view.hint.toString())
                }
            }
        }
    }

    /**
     * Opens a numeric keyboard. The number entered is shown in `view` and stored into one of four
     * `currGoodsPub` limits chosen by `type`.
     */
    private fun showKeyboard(type: Int, view: View, title: String) {
        this.activity?.let { context ->
            val keyboardDialog =
                KeyboardDialog(context, object : KeyboardDialog.OnTextCallBack {
                    override fun getInput(number: Double, unit: String) {
                        (view as TextView).text = number.toString()
                        // Types 0, 1 and 2 select weightMin, weightMax and sizeMin. Any other
                        // value falls to sizeMax.
                        when (type) {
                            //最小重量
                            0 -> {
                                mAct?.currGoodsPub?.weightMin = number.toFloat()
                            }
                            //最大重量
                            1 -> {
                                mAct?.currGoodsPub?.weightMax = number.toFloat()
                            }
                            //最小体积
                            2 -> {
                                mAct?.currGoodsPub?.sizeMin = number.toFloat()
                            }
                            //最大体积
                            else -> {
                                mAct?.currGoodsPub?.sizeMax = number.toFloat()
                            }
                        }
                    }
                }, false, "", title)
            keyboardDialog.show()
        }

    }

    /**
     * Zeroes every weight and volume limit. A value of 0 counts as not filled in both the done
     * check and `initData`.
     */
    fun resetData() {
        mAct?.currGoodsPub?.apply {
            weightMin = 0f
            weightMax = 0f
            sizeMin = 0f
            sizeMax = 0f
        }
    }

    /**
     * Builds six fixed packing options. Only the option name is compared with `packType`, so the
     * stored value is the display text.
     */
    override fun initData() {
        val packingLists =
            arrayListOf(
                CommonFilterBean(1, "", "1", "袋装", "1", false, false),
                CommonFilterBean(1, "", "1", "散装", "2", false, false),
                CommonFilterBean(1, "", "1", "托盘", "3", false, false),
                CommonFilterBean(1, "", "1", "捆扎", "4", false, false),
                CommonFilterBean(1, "", "1", "压盘", "5", false, false),
                CommonFilterBean(1, "", "1", "其他", "6", false, false),

                )
        mAct?.currGoodsPub?.apply {
            categoryName?.let {
                requireView().findViewById<TextView>(R.id.tvGoodsInfo).text = it
            }
            // A positive sizeMax puts the form in volume mode; otherwise it shows weight mode,
            // even when both are zero.
            if (sizeMax > 0) {
                requireView().findViewById<TextView>(R.id.tvTitleTop).text =
                    getString(R.string.volume)
                requireView().findViewById<TextView>(R.id.tvCalPayTypeTitle).text =
                    getString(R.string.cal_pay_type_volume)
            } else {
                requireView().findViewById<TextView>(R.id.tvTitleTop).text =
                    getString(R.string.weight)
                requireView().findViewById<TextView>(R.id.tvCalPayTypeTitle).text =
                    getString(R.string.cal_pay_type_weight)
            }
            // Shows sizeMax first, then weightMax, and leaves the field empty when neither is
            // positive.
            if (sizeMax > 0) {
                requireView().findViewById<TextView>(R.id.etCalPayType).text =
                    "${sizeMax}"
            } else {
                if (weightMax > 0) {
                    requireView().findViewById<TextView>(R.id.etCalPayType).text =
                        "${weightMax}"
                } else {
                    requireView().findViewById<TextView>(R.id.etCalPayType).text =
                        ""
                }

            }

            // Marks the option whose name equals the saved `packType`. If none matches, the grid
            // shows no selection.
            packingLists.forEach {
                if (it.optionName == packType) {
                    it.isChoose = true
                }
            }

        }
        // Replaces the adapter list, so selection flags from earlier taps are rebuilt from
        // `packType`.
        mAdapterPacking?.setNewData(packingLists)

    }

    /**
     * Reloading here refreshes the views from `currGoodsPub` after returning from the goods-name
     * screen.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }
}
