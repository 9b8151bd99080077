/*
 * Lists transit records that can be invoiced, lets the user pick some, and passes the picked ids
 * to the invoice-title screen. Each resume fetches the records over the network into the adapter,
 * and each row draws itself from its item's invoiceStatus and isChoose. Tapping a row flips
 * isChoose on the item object itself, so the adapter's data is the only record of the selection,
 * and a reload replaces it. updateSelectedTotals reads the same flags for the count and sum, and
 * actionApplyInvoicing reads them to build the id list handed to navigation.
 */
package com.obbelix.guest.main.action

import android.os.Bundle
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
import java.text.SimpleDateFormat
import rex.ibaselibrary.curr_pro_unique.bean.ToInvoice
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.LogUtils

class ApplyInvoicingFragment : BaseMainFragment() {

    var mAdapter: BaseQuickAdapter<ToInvoice, BaseViewHolder>? = null

    /**
     * Shared by every row's time label, with minute precision and a 24-hour clock.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")

    override fun initView() {
        requireView().findViewById<RelativeLayout>(R.id.ivLeft)
            .setOnClickListener { v -> finish(v) }

        requireView().findViewById<TextView>(R.id.tvApplyInvoice).setOnClickListener { actionApplyInvoicing() }
        requireView().findViewById<TextView>(R.id.tvTitle).setOnLongClickListener {
            // Long-pressing the title replaces the list with two ToInvoice.testData entries
            // without any network call.
            mAdapter?.setNewData(arrayListOf(ToInvoice.testData, ToInvoice.testData))
            return@setOnLongClickListener true
        }

        mAdapter = object : BaseQuickAdapter<ToInvoice, BaseViewHolder>(R.layout.item_apply_invoicing_rv, null) {
            override fun convert(helper: BaseViewHolder, data: ToInvoice) {
                helper.getView<TextView>(R.id.tvTime).text = dateFormat.format(data.createTime)

                helper.getView<TextView>(R.id.tvFromCity).text = "${data.fromCity} ${data.fromCounty}"
                helper.getView<TextView>(R.id.tvFromDetail).text = data.fromAddress.toString()

                helper.getView<TextView>(R.id.tvToCity).text = "${data.toCity} ${data.toCounty}"
                helper.getView<TextView>(R.id.tvToDetail).text = data.toAddress.toString()

                helper.getView<TextView>(R.id.tvStatus).text = data.statusDes.toString()
                helper.getView<TextView>(com.rexpq.guest.R.id.tvTruckName).text = data.truckName ?: ""
                // transitFee is an integer shown divided by 100, so 12345 displays as 123.45.
                helper.getView<TextView>(R.id.tvTransitFee).text = (data.transitFee / 100f).toString()

                //已经开发票的不能再开
                if (data.invoiceStatus == 0) {
                    // Only items with invoiceStatus 0 get a choose circle, filled or empty
                    // according to isChoose.
                    if (data.isChoose) {
                        helper.getView<ImageView>(R.id.ivChoose).setImageResource(R.mipmap.icon_circle_choose)
                    } else {
                        helper.getView<ImageView>(R.id.ivChoose).setImageResource(R.mipmap.icon_circle_unchoose)
                    }
                } else {
                    // Resource 0 clears the image, so rows with any other status show no selector.
                    helper.getView<ImageView>(R.id.ivChoose).setImageResource(0)
                }
                // The listener is rebound on every convert and captures that row's item; a row
                // with a non-zero status only toasts its statusDes.
                helper.itemView.setOnClickListener {
                    if (data.invoiceStatus != 0) {
                        toast(data.statusDes)
                    } else {
                        data.isChoose = !data.isChoose
                        // Rebinding all rows redraws the circles, and the totals are then
                        // recounted from the flags.
                        notifyDataSetChanged()
                        updateSelectedTotals()
                    }
                }
            }
        }
        //线性显示 默认为vertical，可不写
        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvApplyInvoice).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvApplyInvoice).adapter = mAdapter
    }

    private fun getApplyInvoicingList(): ArrayList<Int> {
        val applyInvoicingList = arrayListOf<Int>()
        mAdapter?.data?.forEach {
            // Chosen items with a transitId of 0 or less are dropped, so this list can be shorter
            // than the count shown by updateSelectedTotals.
            if (it.isChoose && it.transitId > 0) {
                applyInvoicingList.add(it.transitId)
            }
        }
        return applyInvoicingList
    }

    /**
     * Fees are summed as integers and divided by 100 only for display: chosen fees of 1500 and
     * 2550 show count 2 and sum 40.5.
     */
    fun updateSelectedTotals() {
        var count = 0
        var sum = 0
        mAdapter?.data?.forEach {
            if (it.isChoose) {
                sum += it.transitFee
                count++
            }
        }
        requireView().findViewById<TextView>(R.id.tvCount).text = count.toString()
        requireView().findViewById<TextView>(R.id.tvSum).text = (sum / 100f).toString()
    }

    private fun actionApplyInvoicing() {
        val applyInvoicingList = getApplyInvoicingList()
        // With no usable id, the user gets a toast and navigation does not happen.
        if (applyInvoicingList.isEmpty()) {
            toast("未选择或id有误")
            return
        }
        LogUtils.e("okhttp", "applyInvoicingList:$applyInvoicingList")
        val bundle = Bundle()
        //将List传递给选择发票头，再选择发票
        bundle.putIntegerArrayList(Constants.TRANSIT_ID_LIST, applyInvoicingList)
        // The ids travel in the bundle under Constants.TRANSIT_ID_LIST for the next screen to
        // read.
        findNavController().navigate(R.id.action_ApplyInvoicingFragment_to_title, bundle)
    }

    private fun getApplyInvoicing() {
        APIService.get().toInvoice.ok { response ->
            response.data?.takeIf { it.isNotEmpty() }?.let {
                mAdapter?.setNewData(it)
            } ?: mAdapter?.setEmptyViewDefault()
            updateSelectedTotals()
        }.fail { toast(it) }.error { toast(it) }.enqueue(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the title screen refetches the list and
        // replaces the current items.
        getApplyInvoicing()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_apply_invoicing
    }

    override fun initData() {
    }
}
