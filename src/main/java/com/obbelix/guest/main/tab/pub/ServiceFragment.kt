package com.obbelix.guest.main.tab.pub

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obbelix.guest.MainActivity
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment

import kotlinx.android.synthetic.main.fragment_pub_service.*

import rex.ibaselibrary.curr_pro_unique.bean.BaseEventInfo
import rex.ibaselibrary.curr_pro_unique.bean.CommonFilterBean
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.utils.LogUtils

/**
 * 发布-其他要求
 */
class ServiceFragment : BaseMainFragment() {
    var mAct: MainActivity? = null
    //标签要求
    var mAdapterServiceTag: BaseQuickAdapter<CommonFilterBean, BaseViewHolder>? = null
    /**
     * 绑定复选和textView的点击事件
     */
    fun bindCbTv(cb: CheckBox, tv: TextView) {
        tv.setOnClickListener {
            // This only ever checks the box. Tapping the label again does not uncheck it.
            cb.isChecked = true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pub_service
    }

    override fun initData() {
        val lsCommFilter =  arrayListOf<CommonFilterBean>(
            CommonFilterBean(1, "", "1", "到付", "1", true, false),

            CommonFilterBean(1, "", "1", "三不超", "2", true, false),

            CommonFilterBean(1, "", "1", "需雨布", "3", true, false),
            CommonFilterBean(1, "", "1", "全部现金", "4", true, false),

            //以下是运输要求
            CommonFilterBean(1, "", "3", "需要回单", "5", true, false),
            CommonFilterBean(1, "", "3", "随时走", "6", true, false),
            CommonFilterBean(1, "", "3", "全程高速", "7", true, false),
            CommonFilterBean(1, "", "3", "电议", "8", true, false)
        )
        val strFilter = ""
        if(strFilter.isNotEmpty()){
            lsCommFilter.forEach {
                if(strFilter.contains(it.optionName)){
                    it.isChoose = true
                }
            }
        }
        mAdapterServiceTag?.setNewData(lsCommFilter)
    }

    override fun initView() {
        mAct = activity as MainActivity
        LogUtils.log(this.javaClass,"getCurrGoodsPub",mAct?.currGoodsPub?.toString()?:"null")
        ivLeft.setOnClickListener {
            finish(it)
        }
        mAdapterServiceTag = object :
            BaseQuickAdapter<CommonFilterBean, BaseViewHolder>(R.layout.item_filter_option, null) {
            override fun convert(holder: BaseViewHolder, bean: CommonFilterBean) {
                holder.getView<TextView>(R.id.tvOptionName)?.let {
                    it.text = bean.optionName
                    it.isSelected = bean.isChoose
                }
                if(bean.isChoose){
                    holder.getView<ImageView>(R.id.ivSelect).visibility = View.VISIBLE
                }else{
                    holder.getView<ImageView>(R.id.ivSelect).visibility = View.GONE
                }
            }
        }
        // Each tap toggles the tag. Rebinding just this cell refreshes its selected text state and
        // its ivSelect icon.
        mAdapterServiceTag?.setOnItemClickListener { adapter, view, position ->
            val curBean = adapter.data[position] as CommonFilterBean
            curBean.isChoose = !curBean.isChoose
            adapter.notifyItemChanged(position)
        }
        // Tags are laid out in rows of four.
        rvOtherRequire.layoutManager = GridLayoutManager(context,4)
        rvOtherRequire.adapter = mAdapterServiceTag

        // Maps the id of each car-count RadioButton to the truckCount it sets. rgCarNum3 maps to
        // -1.
        val mapCarNum = mapOf<Int,Int>(
            rgCarNum1.id to 1,
            rgCarNum2.id to 3,
            rgCarNum3.id to -1)
        tvDone.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                val strServiceTag = getMultiSelectStr()
                mAct?.currGoodsPub?.let{
                    it.serviceTag = strServiceTag
                    //货车数量
                    it.truckCount = mapCarNum[rgCarNum.checkedRadioButtonId] as Int
                }
                LogUtils.log(this@ServiceFragment::class.java,"mAct?.getCurrGoodsPub():${mAct?.currGoodsPub}")
                // Unlike the goods-name screen, this event has no payload. Listeners read the
                // changes from currGoodsPub.
                updateEventInfo(BaseEventInfo<String>(EventConstants.EVENT_TYPE_GOODS_INFO_RESULT))
                finish()
            }

        })
    }

    /**
     * 选中项的名称，以逗号分隔
     */
    private fun getMultiSelectStr(): String {
        var strResult = ""
        // Names are joined in adapter order, not in the order they were tapped.
        mAdapterServiceTag?.data?.forEachIndexed { _, bean ->
            if (bean.isChoose) {
                strResult = strResult + bean.optionName + ","
            }
        }
        // The trailing comma is dropped. For example, choosing 到付 and 电议 gives "到付,电议,", which
        // becomes "到付,电议". With nothing chosen, the result is "".
        if (strResult.length > 1) {
            if (strResult[strResult.lastIndex].toString() == ",") {
                strResult = strResult.substring(0, strResult.lastIndex)
            }
        }
        return strResult
    }

}
