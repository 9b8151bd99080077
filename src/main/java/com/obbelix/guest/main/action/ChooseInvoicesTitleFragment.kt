/*
 * Lists the user's invoice titles and lets them pick one to carry on to the address step together
 * with the transit ids this screen was opened with. The list is fetched again on every onResume
 * and shown through mAdapter. Which title is picked lives in each InvoiceResult's isChoose flag:
 * the row click handler keeps at most one flag set, and the apply button reads that flag back.
 * Only titles whose checkStatus is 1 can be picked. The add button opens the edit screen instead.
 */
package com.obbelix.guest.main.action

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import rex.ibaselibrary.curr_pro_unique.bean.InvoiceResult
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.http.APIService

/**
 * 选择发票抬头 -> 选择发票地址
 */
class ChooseInvoicesTitleFragment : BaseMainFragment() {
    /**
     * Filled in initData from the arguments; the apply button reads the list from the arguments
     * again rather than from this field.
     */
    var transitIdList: ArrayList<Int>? = null

    override fun initView() {
        requireView().findViewById<RelativeLayout>(R.id.ivLeft)
                .setOnClickListener {
                    finish(it)
                }

        requireView().findViewById<TextView>(R.id.tvApplyInvoice)
                .setOnClickListener {
                    // Walks every bean and keeps the id of the last one marked. The row click
                    // handler clears all other flags, so at most one is expected to match; an
                    // empty id means nothing is picked.
                    var id = ""
                    mAdapter?.data?.forEach { bean ->
                        if (bean.isChoose) id = bean.id
                    }
                    if (TextUtils.isEmpty(id)) {
                        toast("请选择")
                        return@setOnClickListener
                    }
                    val bundle = Bundle()
                    // The transit id list is forwarded only when the arguments hold one; the title
                    // id is always added.
                    arguments?.getIntegerArrayList(Constants.TRANSIT_ID_LIST)?.let {
                        bundle.putIntegerArrayList(Constants.TRANSIT_ID_LIST, it)
                    }
                    bundle.putString(Constants.INVOICE_TITLE_ID, id) //发票抬头Id
                    findNavController().navigate(R.id.action_ChooseInvoicesTitleFragment_to_Address, bundle)
                }
        requireView().findViewById<TextView>(R.id.tvAddTitle)
                .setOnClickListener {
                    val bundle = Bundle()
                    bundle.putInt(Constants.TRANSIT_ID, -1) //输入发票信息
                    findNavController().navigate(R.id.action_ChooseInvoicesTitleFragment_to_Edit, bundle) //新增跳转
                }

        // Created with no data; rows appear only after getInvoiceTitleList hands it a list.
        mAdapter = object : BaseQuickAdapter<InvoiceResult, BaseViewHolder>(R.layout.item_apply_invoicing_title_rv, null) {
            override fun convert(helper: BaseViewHolder, data: InvoiceResult) {
                helper.getView<TextView>(R.id.tvCompanyName).text = data.name + "(" + data.taxCode + ")"
                helper.getView<TextView>(R.id.tvBankName).text = data.bankName
                helper.getView<TextView>(R.id.tvBankCardNo).text = data.bankCardNo
                helper.getView<TextView>(R.id.tvBankAddress).text = data.address
                helper.getView<TextView>(R.id.tvContent).text = data.phone
                helper.getView<TextView>(R.id.tvStatus).text = data.statusDes

                // A title that is not in status 1 is forced unselected whenever it is bound and
                // shows no icon (resource 0), so its flag cannot reach the apply button.
                if (data.checkStatus == 1) { // 仅此状态可选择
                    if (data.isChoose) helper.getView<ImageView>(R.id.ivChoose).setImageResource(R.mipmap.icon_circle_choose)
                    else helper.getView<ImageView>(R.id.ivChoose).setImageResource(R.mipmap.icon_circle_unchoose)
                } else {
                    data.isChoose = false
                    helper.getView<ImageView>(R.id.ivChoose).setImageResource(0)
                }

                data.checkMsg?.let { helper.getView<TextView>(R.id.tvCheckMsg).text = it }

                // Selecting a row clears the flag on every bean, marks this one, then rebinds all
                // rows so each icon matches its flag.
                helper.itemView.setOnClickListener {
                    if (data.checkStatus != 1) {
                        toast(data.statusDes)
                        return@setOnClickListener
                    }
                    getData().forEach { bean ->
                        bean.isChoose = false
                    }
                    data.isChoose = true
                    notifyDataSetChanged()
                }
            }
        }
        val manager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvApplyInvoice).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.rvApplyInvoice).adapter = mAdapter
    }

    /**
     * Assigned in initView, so it is null before that; the safe calls elsewhere rely on this.
     */
    var mAdapter: BaseQuickAdapter<InvoiceResult, BaseViewHolder>? = null

    /**
     * With a missing or empty list, for example when TRANSIT_ID_LIST was never put in the
     * arguments, the user sees a toast and the screen closes.
     */
    override fun initData() {
        transitIdList = arguments?.getIntegerArrayList(Constants.TRANSIT_ID_LIST)
        if (transitIdList == null || transitIdList!!.isEmpty()) {
            toast("订单id错误")
            finish()
        }
    }

    //获取发票抬头列表
    private fun getInvoiceTitleList() {
        // A null or empty response shows the adapter's empty view. Otherwise the response list
        // replaces the adapter's data, so no title is picked after a reload unless a returned bean
        // already has its flag set.
        APIService.get().invoiceTitleList
                .ok { rsp ->
                    if (rsp.data == null || rsp.data.isEmpty()) {
                        mAdapter?.setEmptyViewDefault()
                    } else {
                        mAdapter?.setNewData(rsp.data)
                    }
                }.fail {
                    toast(it)
                }.error {
                    toast(it)
                }.enqueue(this)
    }

    /**
     * Reloading here means a title added on the edit screen shows up when the user comes back to
     * this one.
     */
    override fun onResume() {
        super.onResume()
        getInvoiceTitleList()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_invoicing_title
    }
}
