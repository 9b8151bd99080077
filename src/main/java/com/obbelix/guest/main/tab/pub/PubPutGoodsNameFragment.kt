package com.obbelix.guest.main.tab.pub

import android.text.TextUtils
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obbelix.guest.MainActivity
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment

import kotlinx.android.synthetic.main.fragment_pub_put_goods_name.*

import rex.ibaselibrary.curr_pro_unique.bean.BaseEventInfo
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.flow.FlowLayoutManager
import rex.ibaselibrary.utils.PreferenceUtils
import rex.ibaselibrary.utils.SoftKeyBoardUtil

/**
 * 发布-填写货物信息
 */
class PubPutGoodsNameFragment : BaseMainFragment() {
    var mAct: MainActivity? = null
    var mAdapter: BaseQuickAdapter<String, BaseViewHolder>? = null
    val commonData =
        arrayListOf("钢铁", "煤炭", "矿石", "肥料", "蔬菜", "水果", "粮油", "饲料", "机械", "化工品", "五金建材", "百货")

    override fun getLayoutId(): Int {
        return R.layout.fragment_pub_put_goods_name
    }

    override fun initData() {
        val hmGoodsName = PreferenceUtils.getSetData(PreferenceUtils.KEY_GOODSNAME_HISTORY)
        // When the history is null or empty, the list shows only the twelve fixed names.
        if (null != hmGoodsName && hmGoodsName.size > 0) {
            val lsHis = hmGoodsName.toList()
            // History names are appended after the fixed names, leaving out those already listed.
            commonData.addAll(lsHis.filter { !commonData.contains(it) })
        }
        // This only fills the list if initView has already created mAdapter; while mAdapter is
        // null, nothing is shown.
        mAdapter?.setNewData(commonData)
    }

    override fun initView() {
        mAct = activity as MainActivity
        ivLeft.setOnClickListener { finish(it) }
        tvDone.setOnClickListener {
            SoftKeyBoardUtil.hideKeyBoard(
                activity,
                etGoodsInfo
            )
            val strInput = etGoodsInfo.text.toString()
            // Empty input, or input made only of spaces, is rejected.
            if (TextUtils.isEmpty(strInput.trim())) {
                toast("输入不能为空")
                return@setOnClickListener
            }
            // The name goes into currGoodsPub only when it exists, but the event and the history
            // entry are sent either way.
            mAct?.currGoodsPub?.let {
                it.categoryName = strInput
            }
            updateEventInfo(BaseEventInfo(EventConstants.EVENT_TYPE_GOODS_INFO_RESULT, strInput))
            //保存记录
            PreferenceUtils.addSetData(PreferenceUtils.KEY_GOODSNAME_HISTORY, strInput)
            finish(it)
        }
        mAdapter = object :
            BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_hitstory_goodsname, null) {
            override fun convert(helper: BaseViewHolder?, item: String?) {
                helper?.getView<TextView>(R.id.tvName)?.text = item
                helper?.getView<TextView>(R.id.tvName)?.setOnClickListener {
                    // Tapping a name only fills the input field. It is published and saved only
                    // when Done is tapped.
                    etGoodsInfo.setText(item)
                }
            }
        }
        rvHisName.layoutManager = FlowLayoutManager()
        rvHisName.adapter = mAdapter
        mAdapter?.setEmptyViewDefault("暂无历史记录", "")
    }
}
