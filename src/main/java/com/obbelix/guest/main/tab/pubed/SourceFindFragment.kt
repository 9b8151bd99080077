/*
 * Shows a pageable list of cargo entries fetched with the "offering" step. Each row can open
 * direct driver choice, open sharing, pin-to-top refresh, or give up. initView builds the adapter
 * and wires pull-to-refresh, load-more and two LiveDataBus events. initData resets the page to 1
 * and calls getData, which replaces or appends rows depending on the page and then advances
 * mPageLeft. Pin-to-top and give-up both call the server behind a waiting indicator and reload
 * from page 1 on success.
 */
package com.obbelix.guest.main.tab.pubed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent
import rex.ibaselibrary.base.dialog.BaseChooseDialog
import rex.ibaselibrary.curr_pro_unique.bean.GoodsAllListBean
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.DateUtils
import rex.ibaselibrary.utils.LiveDataBus
import rex.ibaselibrary.utils.LogUtils

class SourceFindFragment : BaseMainFragment() {

    /**
     * Next page to request. initData resets it to 1, and only a successful fetch increments it, so
     * a failed page is requested again on the next load-more.
     */
    var mPageLeft = 1
    /**
     * Created in initView, so it is null until then. getData and the item click read it from
     * there.
     */
    var mAdapterSource: BaseQuickAdapter<GoodsAllListBean, BaseViewHolder>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_source_find
    }

    override fun isRootUI(): Boolean {
        return false
    }

    override fun initView() {
        mAdapterSource = object :
            BaseQuickAdapter<GoodsAllListBean, BaseViewHolder>(R.layout.item_source_rv, null) {
            override fun convert(helper: BaseViewHolder, data: GoodsAllListBean) {
                helper.getView<TextView>(R.id.tvFrom).text = "${data.fromCity} ${data.fromCounty}"
                helper.getView<TextView>(R.id.tvTo).text = "${data.toCity} ${data.toCounty}"
                helper.getView<TextView>(R.id.tvOrderNum).text = "${data.offerCount}次"
                // Category name and weight are joined with no space, and size follows after a
                // space. With a positive createTime and recruitType 0, the text reads
                // "<category><weight> <size> | <date> | 公开".
                var des = "${data.categoryName}${data.weightStr} ${data.sizeStr}"
                // A createTime of 0 or less leaves the date segment out entirely.
                if (data.createTime > 0) {
                    des += " | " + DateUtils.getPubDate(data.createTime)
                }
                // Only recruitType 0 gets the public label. Every other value, including unknown
                // codes, shows the private label.
                if (data.recruitType == 0) {
                    des += " | 公开"
                } else {
                    des += " | 私密"
                }
                helper.getView<TextView>(R.id.tvDes).text = des
                // Listeners are set again on every bind and capture this row's data, so a recycled
                // holder acts on the item it currently shows.
                helper.getView<View>(R.id.llDirectDriver).setOnClickListener {
                    // 直接选卡
                    MobclickAgent.onEvent(activity, "id_pubed_choose_truck")
                    val bundle = Bundle()
                    // The cargo id is passed to the destination as a string under
                    // Constants.CARGO_ID, the same key every action here uses.
                    bundle.putString(Constants.CARGO_ID, data.id.toString())
                    Navigation.findNavController(it)
                        .navigate(R.id.action_mainFragment_to_DirectDriverFragment, bundle)
                }
                helper.getView<View>(R.id.llSentToWeChat).setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString(Constants.CARGO_ID, data.id.toString())
                    Navigation.findNavController(it).navigate(
                        R.id.action_mainFragment_to_SourceDetailShareFragment,
                        bundle
                    )
                }
                helper.getView<View>(R.id.llRefreshTop).setOnClickListener {
                    // 置顶刷新
                    MobclickAgent.onEvent(activity, "id_pubed_to_top")
                    refreshCargoTop(data.id.toString())

                }
                helper.getView<View>(R.id.llGiveUp).setOnClickListener {
                    // 放弃
                    giveUpDialog(data.id.toString())
                }
            }
        }
        val linearLayoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rvSource).layoutManager =
            linearLayoutManager
        view!!.findViewById<RecyclerView>(R.id.rvSource).adapter = mAdapterSource
        mAdapterSource?.let { setEmptyViewDefault(it) }
        // Tapping the row itself opens driver choice for that cargo. The cast expects every
        // adapter item to be a GoodsAllListBean.
        mAdapterSource?.setOnItemClickListener { adapter, view, position ->
            adapter?.data?.get(position)?.let {
                val bean = it as GoodsAllListBean
                val bundle = Bundle()
                bundle.putString(Constants.CARGO_ID, bean.id.toString())
                Navigation.findNavController(view)
                    .navigate(R.id.action_mainFragment_to_ChooseDriverFragment, bundle)
            }
        }
        // 刷新加载
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnRefreshListener {
                initData()
            }
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnLoadmoreListener {
                getData()
            }
        // 事件通知
        LiveDataBus.get().with(EventConstants.UPDATE_INFO)
            .observe(this, Observer<Any?> {
                initData()
            })
        LiveDataBus.get().with(EventConstants.UPDATE_SOURCE_LIST)
            .observe(this, Observer<Any?> {
                initData()
            })
    }

    /**
     * When mPageLeft is above 1 the rows are appended, otherwise the list is replaced. For
     * example, initData sets the page to 1, the list is replaced and the page becomes 2. A
     * load-more then fetches page 2, appends it and moves to 3.
     */
    fun getData() {
        APIService.get()
            .getGoodsByStep("offering", mPageLeft)
            .ok {
                if (mPageLeft > 1) {
                    mAdapterSource?.addData(it.data)
                } else {
                    mAdapterSource?.setNewData(it.data)
                }
                mPageLeft++
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .finishRefresh(500)
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .finishLoadmore(500)
            }.fail {
                // Neither the fail nor the error branch changes mPageLeft or the shown rows. They
                // only stop the indicators and toast the message.
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .finishRefresh(500)
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .finishLoadmore(500)
                toast(it)
            }.error {
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .finishRefresh(500)
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .finishLoadmore(500)
                toast(it)
            }.enqueue(this)
    }

    override fun initData() {
        LogUtils.log(javaClass, "initData2")
        mPageLeft = 1
        getData()
    }

    // 刷新置顶
    fun refreshCargoTop(cargoId: String) {
        // The waiting indicator is dismissed in each of the three outcomes, so none of them leaves
        // it showing.
        showWaiting()
        APIService.get()
            .refreshCargoTop(cargoId)
            .ok {
                // On success the list reloads from page 1 so it reflects the server's current
                // state.
                initData()
                toast(getString(R.string.do_ok))
                dismissWaiting()
            }.fail {
                toast(it)
                dismissWaiting()
            }.error {
                toast(it)
                dismissWaiting()
            }.enqueue(this)
    }

    // 放弃
    private fun giveUp(cargoId: String?) {
        showWaiting()
        APIService.get()
            .cancelCargo(cargoId!!)
            .ok {
                // As with pin-to-top, success reloads from page 1 before confirming with a toast.
                initData()
                toast(getString(R.string.do_ok))
                dismissWaiting()
            }.fail {
                toast(it)
                dismissWaiting()
            }.error {
                toast(it)
                dismissWaiting()
            }.enqueue(this)
    }

    fun giveUpDialog(cargoId: String?) {
        // giveUp runs only when the dialog invokes its text callback. The text passed in is
        // ignored, and the cargo id comes from the enclosing call.
        BaseChooseDialog(activity!!, "是否确定放弃", "一大波司机正准备接单，是否确定放弃本次发货？",
            getString(R.string.cancel), getString(R.string.confirm), object : BaseChooseDialog.OnTextCallBack {
                override fun getText(text: String) {
                    giveUp(cargoId)
                }
            }).show()
    }
}
