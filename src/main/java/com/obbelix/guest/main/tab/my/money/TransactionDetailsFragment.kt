/*
 * Shows a paged list of bills from billList, one row per BillDetail, with a month header above
 * each row whose month differs from the row before it. Page 1 from initData replaces the adapter's
 * rows, and later pages are appended.
 */
package com.obbelix.guest.main.tab.my.money

import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.chad.library.adapter.base.BaseViewHolder
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseRvMainFragment

import rex.ibaselibrary.curr_pro_unique.bean.BillDetail
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.DateUtils

class TransactionDetailsFragment : BaseRvMainFragment<BillDetail>() {
    override fun initView() {
        super.initView()
        // The adapter shows this view while its list has no rows.
        val view = View.inflate(context, R.layout.empty_view_money, null)
        mAdapter.setEmptyView(view)
    }

    /**
     * This is rewritten on each bind with the month of the row above, or -1 for the first row, so
     * it carries no state from one row to the next.
     */
    var mMonth =0
    override fun convertView(helper: BaseViewHolder, data: BillDetail) {
        helper.getView<TextView>(R.id.tvFeeType).setText("${data.typeName}")
        helper.getView<TextView>(R.id.tvFeeOrderNum).setText("${DateUtils.getBillDate(data.createTime)} | ${data.billNo}")
        helper.getView<TextView>(R.id.tvFeeNum).setText("${data.feeYuan}")
        var thisMonth = DateUtils.getBillMonth(data.createTime)
        // A row opens its month when the row above it is of another month, in whatever order the
        // rows are bound.
        mMonth = mAdapter.data.getOrNull(helper.layoutPosition - 1)?.let { DateUtils.getBillMonth(it.createTime) } ?: -1
        //是否相同月份
        if(thisMonth!=mMonth){
            helper.getView<TextView>(R.id.tvTopMonth).visibility=View.VISIBLE
            // The label shows the month value plus one, so a value of 2 reads 3月.
            helper.getView<TextView>(R.id.tvTopMonth).setText("${thisMonth +1}月")
            mMonth=thisMonth
        }else{
            helper.getView<View>(R.id.tvTopMonth).visibility=View.GONE
        }
    }

    override fun initData() {
        titleTextView.setText(getString(R.string.transaction_details))
        leftButton.visibility = View.VISIBLE
        // Failures and errors both only show a toast, so rows that are already loaded stay in
        // place.
        APIService.get().billList(mPage).ok(Observer {
            if (mPage == 1) {
                mAdapter.setNewData(it.data)
            } else {
                mAdapter.addData(it.data)
            }
        }).fail {
            toast(it)
        }.error {
            toast(it)
        }.enqueue(this)
    }

    override fun getItemRvLayoutId() = R.layout.item_transaction_details
}
