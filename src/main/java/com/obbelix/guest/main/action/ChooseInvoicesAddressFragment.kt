/*
 * Lets the user pick one saved invoice address and submit an invoice application for the orders
 * passed in as arguments. initData reads the transit id list and the invoice title id from the
 * fragment arguments. onResume reloads the address list from the server each time the screen
 * becomes visible, so an address added on the edit screen appears on return. The adapter keeps the
 * selection in each InvoiceAddress's isChoose flag. The Next button scans those flags, packs the
 * chosen id with the arguments into Req, posts it through invoiceApply and navigates back on
 * success.
 */
package com.obbelix.guest.main.action

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment

import rex.ibaselibrary.curr_pro_unique.bean.InvoiceAddress
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.http.APIHelper
import rex.ibaselibrary.http.APIService

class ChooseInvoicesAddressFragment : BaseMainFragment() {
    /**
     * Order ids read from the arguments in initData; they are sent unchanged as part of Req.
     */
    var transitIdList: ArrayList<Int>? = null
    var invoiceTitleId: String? = null
    /**
     * Set from the adapter's flags only when Next is tapped, not on each row tap.
     */
    var invoiceAddressId: String? = null
    var mAdapter: BaseQuickAdapter<InvoiceAddress, BaseViewHolder>? = null
    override fun initView() {
        requireView().findViewById<RelativeLayout>(R.id.ivLeft).setOnClickListener { v ->
            finish(v)
        }

        requireView().findViewById<TextView>(R.id.tvAddAddress).setOnClickListener {
            val bundle = Bundle()
            // Passes -1 as TRANSIT_ID to the edit screen; any address saved there is picked up by
            // the reload in onResume when this screen returns.
            bundle.putInt(Constants.TRANSIT_ID, -1)
            findNavController().navigate(R.id.action_ChooseInvoicesAddressFragment_to_Edit, bundle)
        }

        // Submits the invoice application with the selected address
        requireView().findViewById<TextView>(R.id.tvNext).setOnClickListener {
            // Keeps the id of the last flagged item. The row click handler leaves at most one
            // flagged, and if none is flagged the empty string stays and the user is asked to
            // choose.
            var selectedId = ""
            mAdapter?.data?.forEach {
                if (it.isChoose) selectedId = it.id
            }
            invoiceAddressId = selectedId
            if (TextUtils.isEmpty(invoiceAddressId)) {
                toast("请选择")
                return@setOnClickListener
            }
            // The non-null assertions depend on the values checked in initData; APIHelper turns
            // Req into the request body.
            val req = Req(invoiceTitleId!!, invoiceAddressId!!, transitIdList!!)
            val requestBody = APIHelper.getRequestBody(req)!!
            showWaiting()
            APIService.get()
                .invoiceApply(requestBody)
                .ok(Observer {
                    // The waiting dialog shown before the call is dismissed in all three outcomes,
                    // so none of them leaves it on screen.
                    dismissWaiting()
                    toast("操作成功");
                    findNavController().navigate(R.id.action_ChooseInvoicesAddressFragment_Pop_Apply)
                }).fail(Observer {
                    dismissWaiting()
                    toast(it)
                }).error(Observer {
                    dismissWaiting()
                    toast(it)
                }).enqueue(this)
        }


        mAdapter = object : BaseQuickAdapter<InvoiceAddress, BaseViewHolder>(
            R.layout.item_apply_invoicing_address_rv, null
        ) {
            override fun convert(helper: BaseViewHolder, item: InvoiceAddress) {
                // Rows are recycled, so both icon branches are set explicitly to match the current
                // flag.
                if (item.isChoose) {
                    helper.getView<ImageView>(R.id.ivChoose).setImageResource(
                        R.mipmap.icon_circle_choose
                    )
                } else {
                    helper.getView<ImageView>(R.id.ivChoose).setImageResource(
                        R.mipmap.icon_circle_unchoose
                    )
                }
                if (item.name != null) {
                    helper.getView<TextView>(com.rexpq.guest.R.id.tvName).text = item.name
                }
                if (item.address != null) {
                    helper.getView<TextView>(R.id.tvAddress).text = item.address
                }
                if (item.phone != null) {
                    helper.getView<TextView>(R.id.tvPhone).text = item.phone
                }
                // Single selection: clear all, then mark the tapped address
                helper.itemView.setOnClickListener {
                    // Clearing every flag before setting this one keeps at most one address
                    // chosen; notifyDataSetChanged redraws all rows so the previously chosen row's
                    // icon switches off.
                    for (i in data) i.isChoose = false
                    item.isChoose = true
                    notifyDataSetChanged()
                }
            }
        }
        val manager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvApplyInvoice).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.rvApplyInvoice).adapter = mAdapter
    }

    override fun initData() {
        transitIdList = arguments?.getIntegerArrayList(Constants.TRANSIT_ID_LIST)
        invoiceTitleId = arguments?.getString(Constants.INVOICE_TITLE_ID)
        // Both values are needed for the submit request; if the list is null or empty, or the
        // title id is null or empty, the user is told and the screen closes.
        if (transitIdList.isNullOrEmpty() || TextUtils.isEmpty(invoiceTitleId)) {
            toast("订单id或者发票抬头错误")
            finish()
        }
    }

    private fun getInvoiceAddressList() {
        APIService.get()
            .getInvoiceAddressList()
            .ok(Observer {
                // A null or empty list shows the adapter's default empty view and skips
                // setNewData.
                if (it.data.isNullOrEmpty()) {
                    mAdapter?.setEmptyViewDefault()
                    return@Observer
                }
                mAdapter?.setNewData(it.data)
            }).fail(Observer {
                toast(it)
            }).error(Observer {
                toast(it)
            }).enqueue(this)
    }

    override fun onResume() {
        super.onResume()
        getInvoiceAddressList()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_invoicing_address
    }

    /**
     * Body of the invoiceApply request, holding the three values the Next handler collects.
     */
    inner class Req(
        var invoiceTitleId: String,
        var invoiceAddressId: String,
        var transitIdList: ArrayList<Int>
    )
}
