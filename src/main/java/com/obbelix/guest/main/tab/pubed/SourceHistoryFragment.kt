/*
 * Shows a paged list of the user's goods in the "offered" step, filled by initData and driven by
 * the shared page counter mPageRight. Page 1 replaces the adapter's data and later pages append to
 * it. Each successful response advances the counter. Pull-to-refresh, the two LiveDataBus events
 * and the first load all reset the counter to 1, while load-more keeps it. Tapping a row opens
 * either the order detail or driver selection, and the republish button fetches the goods detail
 * and opens the publish screen.
 */
package com.obbelix.guest.main.tab.pubed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obbelix.guest.MainActivity
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_source_history.*
import rex.ibaselibrary.curr_pro_unique.bean.GoodsAllListBean
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.AccountUtils
import rex.ibaselibrary.utils.DateUtils
import rex.ibaselibrary.utils.LiveDataBus
import rex.ibaselibrary.utils.LogUtils

class SourceHistoryFragment : BaseMainFragment() {
    /**
     * Built in initView; initData reaches it only through safe calls, so a response arriving
     * before it exists changes nothing.
     */
    var mAdapterSourceHistory: BaseQuickAdapter<GoodsAllListBean, BaseViewHolder>? = null
    /**
     * Holds the next page to request. After page 1 loads it holds 2, so load-more asks for page 2.
     */
    var mPageRight = 1

    override fun getLayoutId() = R.layout.fragment_source_history

    override fun isRootUI() = false

    override fun initView() {
        mAdapterSourceHistory = object :
            BaseQuickAdapter<GoodsAllListBean, BaseViewHolder>(
                R.layout.item_source_histoty_rv, null
            ) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, data: GoodsAllListBean) {
                helper.getView<TextView>(R.id.tvFrom).text = data.fromCity + " " + data.fromCounty
                helper.getView<TextView>(R.id.tvTo).text = data.toCity + " " + data.toCounty
                // Only categoryName is followed by " | ". boxType, weightStr and sizeStr are
                // joined with no separator between them.
                helper.getView<TextView>(R.id.tvDes).text =
                    (data.categoryName + " | " + data.boxType + data.weightStr) + data.sizeStr
                helper.getView<TextView>(R.id.tvTime).text =
                    DateUtils.getStringDate(data.createTime)
                (helper.getView<TextView>(R.id.tvOrderStatus)).text = data.statusDes

                // Republish: load the full goods detail and open the publish screen prefilled
                helper.getView<View>(R.id.tvReSend).setOnClickListener { cView ->
                    MobclickAgent.onEvent(activity, "id_pubed_repub")
                    // The unchecked cast throws ClassCastException if the host activity is not
                    // MainActivity.
                    val act = activity as MainActivity
                    showWaiting()
                    // If the response or its data is null, the run block is skipped, so there is
                    // no navigation, but the waiting dialog is still dismissed.
                    APIService.get().getGoodsDetail(data.id.toString()).ok {
                        it?.data?.run {
                            // The activity receives the token and the fetched detail before
                            // navigation starts.
                            act.resetNewGoodsPub(AccountUtils.getToken(), this)
                            val bundle = Bundle()
                            bundle.putBoolean(Constants.RESEND, true)
                            Navigation.findNavController(cView)
                                .navigate(R.id.action_mainFragment_to_PubFastFragment, bundle)
                        }
                        // The success, fail and error branches each dismiss the waiting dialog
                        // opened above.
                        dismissWaiting()
                    }.fail { toast(it);dismissWaiting() }
                        .error { toast(it);dismissWaiting() }
                        .enqueue(this@SourceHistoryFragment)
                }
            }
        }
        val manager = LinearLayoutManager(context)
        rvSourceHistory.layoutManager = manager
        rvSourceHistory.adapter = mAdapterSourceHistory
        mAdapterSourceHistory?.run {
            setEmptyViewDefault(this)
        }
        mAdapterSourceHistory?.setOnItemClickListener { adapter, view, i ->
            adapter?.data?.get(i)?.run {
                val bean = this as GoodsAllListBean
                // An id of 0 is treated as invalid, so the tap only shows a toast and writes a
                // log.
                if (bean.id == 0) {
                    toast("数据有误")
                    LogUtils.log(this::class.java, "数据有误")
                    return@setOnItemClickListener
                }

                val bundle = Bundle()
                // Both destinations receive the id as a string under CARGO_ID.
                bundle.putString(Constants.CARGO_ID, bean.id.toString())
                // Goods that already reached status 2 show the order detail, otherwise a driver is chosen
                if (bean.status >= 2) {
                    Navigation.findNavController(view).navigate(
                        R.id.action_mainFragment_to_OrderDetailFragment,
                        bundle
                    )
                } else {
                    Navigation.findNavController(view).navigate(
                        R.id.action_mainFragment_to_ChooseDriverFragment,
                        bundle
                    )
                }
            }
        }

        smartRefreshLayout.setOnRefreshListener {
            mPageRight = 1
            initData()
        }
        // The page counter is not reset here, so the request continues from the page after the
        // last one loaded.
        smartRefreshLayout.setOnLoadmoreListener {
            initData()
        }
        // Both bus events reload from page 1. They are observed with this fragment as the
        // lifecycle owner.
        LiveDataBus.get().with(EventConstants.UPDATE_SOURCE_LIST).observe(this, Observer {
            mPageRight = 1
            initData()
        })
        LiveDataBus.get().with(EventConstants.UPDATE_INFO).observe(this, Observer {
            mPageRight = 1
            initData()
        })
        mPageRight = 1
        initData()
    }

    override fun initData() {
        APIService.get().getGoodsByStep("offered", mPageRight).ok {
            // For example, a refresh sets the counter to 1, the response replaces the list and the
            // counter becomes 2. The next load-more then appends page 2.
            if (mPageRight > 1) {
                mAdapterSourceHistory?.addData(it.data)
            } else {
                mAdapterSourceHistory?.setNewData(it.data)
            }
            // The counter moves only on success. After a fail or error it stays the same, so a
            // retry asks for the same page again.
            mPageRight++
            smartRefreshLayout.finishRefresh(500)
            smartRefreshLayout.finishLoadmore(500)
        }.fail { smartRefreshLayout.finishRefresh(500);smartRefreshLayout.finishLoadmore(500);toast(it) }
            .error { smartRefreshLayout.finishRefresh(500);smartRefreshLayout.finishLoadmore(500);toast(it) }
            .enqueue(this)
    }
}
