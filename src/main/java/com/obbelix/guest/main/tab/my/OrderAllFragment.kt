/*
 * Shows the guest's orders as six swipeable lists. A radio-button strip and a ViewPager are kept
 * in step. Each page is a RecyclerView built once and cached in mRyMap. It is fed by an adapter
 * cached in mAdaperMap under the page index as a string. resetAllData fills the pages from two
 * requests: getOrderWait loads the pending offers into page 1. getAllOrderList loads transits into
 * page 0 and splits them by status into pages 2 to 5 through mAllData. initData must run before
 * any refresh, because both requests only write to adapters that initData has already created.
 */
package com.obbelix.guest.main.tab.my

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import com.obbelix.guest.main.chat.ChatOneFragment
import kotlinx.android.synthetic.main.fragment_order_all.*
import rex.ibaselibrary.curr_pro_unique.bean.OfferListCargo
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.DateUtils
import rex.ibaselibrary.utils.LiveDataBus
import rex.ibaselibrary.utils.LogUtils

/**
 * Each row's status text, action button and click target are set in showOrderStatus, which reads
 * the confirmation flags of the OfferListCargo. Taps lead to the detail screen through one
 * navigation action, either from the row or from the button.
 */
class OrderAllFragment : BaseMainFragment() {

    /**
     * Page to open first, read from the Constants.INDEX argument; it stays 0 when there are no
     * arguments. It is applied on every initData, so each return to this screen jumps back to it.
     */
    private var mFirstIndex: Int = 0

    override fun initView() {

        // Pull-to-refresh reloads both lists; load-more is off because each request returns its
        // whole list at once.
        smartRefreshLayout.setOnRefreshListener { resetAllData() }
        smartRefreshLayout.setEnableLoadmore(false)

        ivLeft.setOnClickListener { finish(it) }

        arguments?.let {
            mFirstIndex = it.getInt(Constants.INDEX, 0)
        }

        //配置适配器
        viewpagerOrder.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }

            // One page per radio button, so adding a tab in the layout also needs a title in
            // initData and a status mapping in getAllOrderList.
            override fun getCount(): Int {
                return rgOrder.childCount
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)

            }

            // The page view comes from getRy, so a page swiped away and back reuses the same
            // cached RecyclerView and adapter instead of building a new one.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {//viewpager跳转的时候，新的会马上被初始化，之前的会调用destroyitem
                val ry = getRy(position)
                container.addView(ry)
                return ry!!
            }
        }

        viewpagerOrder.addOnPageChangeListener(
            object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // Checking the matching radio button keeps the strip in step with swipes; that
                // check fires the group listener, which sets the same currentItem again without
                // effect.
                override fun onPageSelected(position: Int) {
                    val rbByPosition = getRbByPosition(position)
                    rbByPosition.isChecked = true

                    // The first three buttons fit without scrolling, so the strip is reset to the
                    // start; from page 3 on, it scrolls until the selected button's left edge sits
                    // at the left. For example, page 4 scrolls to that button's x.
                    if (position < 3) {
                        hsv.smoothScrollTo(0, 0)
                    } else {
                        hsv.smoothScrollTo(rbByPosition.x.toInt(), 0)
                    }
                }

            })
        rgOrder.setOnCheckedChangeListener { group, checkedId ->
            index = 0
            // Maps each button id to its page; an id not listed leaves index at 0, which shows the
            // "all" page.
            when (checkedId) {
                R.id.rb1 -> index = 0
                R.id.rb2 -> index = 1
                R.id.rb3 -> index = 2
                R.id.rb4 -> index = 3
                R.id.rb5 -> index = 4
                R.id.rb6 -> index = 5
            }
            viewpagerOrder.currentItem = index
        }

    }

    /**
     * Assumes every child of rgOrder is a RadioButton in page order; another child type would
     * throw a ClassCastException here.
     */
    fun getRbByPosition(position: Int): RadioButton {
        val childAt = rgOrder.getChildAt(position)
        return childAt as RadioButton
    }

    /**
     * The host toggles menu visibility when this fragment becomes the shown one, so data is
     * reloaded each time the screen is shown, not just once.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            LogUtils.log(javaClass, "更新数据")
            initData()
        }
    }

    /**
     * Each page gets its own adapter instance with the same row layout, so pages can hold
     * different lists at once.
     */
    private fun getNewAdapter(position: Int): BaseQuickAdapter<OfferListCargo, BaseViewHolder> {
        val baseQuickAdapter =
            object : BaseQuickAdapter<OfferListCargo, BaseViewHolder>(R.layout.item_order_rv, null) {
                override fun convert(helper: BaseViewHolder, data: OfferListCargo) {
                    // A Kotlin template turns a null field into the text "null"; only company is
                    // given an empty fallback.
                    helper.getView<TextView>(R.id.tvName).text = "${data.nickname}"
                    helper.getView<TextView>(R.id.tvTime).text = DateUtils.getStringDate(data.createTime)
                    helper.getView<TextView>(R.id.tvFrom).text =
                        "${data.fromProvince} ${data.fromCity} ${data.fromCounty} "
                    helper.getView<TextView>(R.id.tvTo).text =
                        "${data.toProvince} ${data.toCity} ${data.toCounty} "
                    helper.getView<TextView>(R.id.tvFromExt).text = "${data.fromAddress}"
                    helper.getView<TextView>(R.id.tvToExt).text = "${data.toAddress}"
                    helper.getView<TextView>(R.id.tvCompanyName).text = "${data.company ?: ""}"

                    //拨打电话
                    helper.getView<ImageView>(R.id.ivCallPhone).setOnClickListener {
                        // The phone button does nothing when the order has no phone number.
                        data.phone?.apply {
                            callPhone(this, "订单列表", data.cargoId, data.userId)
                        }
                    }
                    helper.getView<ImageView>(R.id.ivChat).setOnClickListener {
                        // Chat opens only when the order has a userId, and it passes the order
                        // list as the source label.
                        data.userId?.apply {
                            ChatOneFragment.start(
                                findNavController(),
                                R.id.action_OrderAllFragment_to_ChatOneFragment,
                                this,
                                data.fullNameDes,
                                "",
                                "订单列表",
                                activity!!
                            )
                        }
                    }
                    // 头像
                    helper.getView<ImageView?>(R.id.civIcon)?.apply {
                        bindImageHeader(
                            this,
                            data.head
                        )
                        setOnClickListener {
                        }
                    }
                    showOrderStatus(data, helper, data)
                }
            }
        // Shown whenever a page's list is empty, e.g. a status bucket with no orders after a
        // refresh.
        baseQuickAdapter.setEmptyViewDefault(
            getString(R.string.empty_order_title),
            getString(R.string.empty_order_content)
        )
        return baseQuickAdapter
    }

    /**
     * Returns the cached RecyclerView for a page, building it on first use. It returns null when
     * the fragment has no activity, and then nothing is cached, so a later call tries again.
     */
    private fun getRy(position: Int): RecyclerView? {

        // Keys are strings of the page index ("0" to "5"), matching the keys in mAdaperMap.
        var rv = mRyMap[position.toString()]
        if (rv == null) {
            activity?.let {
                rv = RecyclerView(it)
            }
            rv ?: return rv
            rv!!.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            // The adapter must already be in mAdaperMap. If the page is built before initData has
            // run, the list is left without an adapter and stays that way, because the cached list
            // is reused.
            rv!!.adapter = mAdaperMap[position.toString()]

            //盛放记录

            mRyMap.put(position.toString(), rv!!)
        }

        return rv!!
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_all
    }

    /**
     * Per-page adapters, keyed by page index string; created once in initData and never replaced,
     * so refreshes only swap their data.
     */
    val mAdaperMap = HashMap<String, BaseQuickAdapter<OfferListCargo, BaseViewHolder>>()
    val mRyMap = HashMap<String, RecyclerView>()

    /**
     * Status buckets for transits, keyed by order status (0, 3, 5 and 8) and rebuilt empty on
     * every reset.
     */
    val mAllData = HashMap<Int, ArrayList<OfferListCargo>>()

    internal var index = 0
    internal var titles = ArrayList<String>()//标题

    @Synchronized
    override fun initData() {
        // Applied before the titles and adapters are set, so the pager opens on mFirstIndex even
        // while the lists are still loading.
        viewpagerOrder.currentItem = mFirstIndex

        // Title order must match the radio buttons and pages: all, pending offers, then the four
        // transit stages.
        titles = arrayListOf(
            getString(R.string.all),
            getString(R.string.to_be_confirmed),
            getString(R.string.to_be_true_pub),
            getString(R.string.in_transportation),
            getString(R.string.to_paid_to),
            getString(R.string.to_evaluated)
        )
        //配置 radiobutton
        rgOrder.let {
            // Indexes titles by child position, so the group must have no more than six children.
            // Counts show 0 until each request reports its size.
            for (i in 0..(it.childCount - 1)) {
                getRbByPosition(i).text = "${titles[i]} 0"
                // Made once: the cached lists keep the adapters they were first given.
                if (mAdaperMap[i.toString()] == null) {
                    val newAdapter = getNewAdapter(i)
                    mAdaperMap.put(i.toString(), newAdapter)
                }
            }
        }
        resetAllData()

        // One observer at a time, however often the page is shown again.
        LiveDataBus.get().with(EventConstants.UPDATE_INFO_ORDER, Int::class.java).removeObservers(this)
        LiveDataBus.get().with(EventConstants.UPDATE_INFO_ORDER, Int::class.java).observe(
            this,
            Observer {
                resetAllData()
                // A posted value of -1 or less only reloads; 0 or more also switches to that page.
                if (it >= 0) {
                    viewpagerOrder.setCurrentItem(it)
                }
            })
    }

    @Synchronized
    private fun resetAllData() {
        // Only these four statuses get buckets, so transits with any other status appear only on
        // the "all" page. Fresh lists stop a second refresh from adding the same orders twice.
        mAllData.put(0, ArrayList())
        mAllData.put(3, ArrayList())
        mAllData.put(5, ArrayList())
        mAllData.put(8, ArrayList())
        getOrderWait()
        getAllOrderList()
    }

    private fun getOrderWait() {
        showWaiting()
        // Runs only once page 1's adapter exists, so a refresh before initData skips this request
        // entirely.
        mAdaperMap[1.toString()]?.let { tmpAdapter ->
            APIService.get()
                .getOfferListForGuest()
                .ok(Observer {
                    it?.apply {
                        this.data?.apply {
                            for (order in this) {
                                // Status -1 marks these rows as pending offers, so showOrderStatus
                                // and goDetail treat them by offer id rather than transit id.
                                order.status = -1
                            }
                            tmpAdapter.setNewData(this)
                            // The count is updated only when the response has data; a null list
                            // leaves the old rows and count in place.
                            getRbByPosition(1).text = "${titles[1]} ${this.size}"
                        }
                    }
                    // Both requests close the refresh spinner and the waiting dialog on success,
                    // fail and error alike, so neither can leave them open.
                    smartRefreshLayout.finishRefresh(500)
                    disAll()
                })
                .fail(Observer {
                    toast(it)
                    disAll()
                })
                .error(Observer {
                    toast(it)
                    disAll()
                })
                .enqueue(this)
        }
    }

    private fun getAllOrderList() {
        showWaiting()
        APIService.get()
            .getTransitList()
            .ok(Observer { apiResponse ->
                apiResponse?.apply {
                    data?.apply {
                        LogUtils.log(this.javaClass, "getTransitList:${this.size}")
                        // Page 0 gets the whole transit list unfiltered, so its count is the total
                        // across all statuses.
                        mAdaperMap["0"]?.setNewData(this)
                        getRbByPosition(0).text = "${titles[0]} ${this.size}"

                        // Orders whose status has no bucket are skipped here; for example, status
                        // 7 finds no list in mAllData and is dropped from the stage pages.
                        for (order in this) {
                            //分类
                            mAllData[order.status]?.apply {
                                this.add(order)
                            }

                        }
                    }
                }
                // This runs even when the response has no data, so the stage pages are reset to
                // the empty lists from resetAllData.
                for ((key, value) in mAllData) {
                    when (key) {
                        // Maps an order status to a page: 0→2, 3→3, 5→4, 8→5. Anything else gives
                        // -1 and is skipped by the pos > 0 check. For example, three status-5
                        // orders put three rows and the count "3" on page 4.
                        0 -> 2
                        3 -> 3// 运输中
                        5 -> 4//待付款
                        8 -> 5//待评价
                        else -> -1
                    }.let { pos ->
                        if (pos > 0) {

                            // Hands the bucket list itself to the adapter, so the next
                            // resetAllData replaces it with a new list rather than clearing what
                            // is shown.
                            mAdaperMap[pos.toString()]?.setNewData(value)
                            getRbByPosition(pos).text = "${titles[pos]} ${value.size}"
                        }
                    }
                }
                disAll()
            })
            .fail(Observer {
                toast(it)
                disAll()
            })
            .error(Observer {
                toast(it)
                disAll()
            }).enqueue(this)
    }

    /***
     * 请求完毕，关闭
     */
    fun disAll() {
        // Delays the end of the refresh animation by 500 ms, then closes the waiting dialog opened
        // by showWaiting.
        smartRefreshLayout.finishRefresh(500)
        dismissWaiting()
    }

    /***
     * 订单切换
     */
    private fun showOrderStatus(offer: OfferListCargo, helper: BaseViewHolder, data: OfferListCargo) {
        // Rows are recycled, so the click handler and every branch below set the label and the
        // button's visibility again each time. This keeps a row from showing an earlier order's
        // state.
        helper.itemView.setOnClickListener {
            if (offer.status == -1) {
                val bundle = Bundle().apply {
                    putString(Constants.OFFER_ID, data.offerId.toString())
                    putBoolean(Constants.IS_WAIT, true)
                }
                Navigation.findNavController(it)
                    .navigate(R.id.action_OrderAllFragment_to_OrderDetailFragment, bundle)
            } else {
                goDetail(offer, data, it)
            }
        }
        //货主接单，待双方确认订单 status==-1
        if (offer.status == -1) {
            // For pending offers, the label reflects only whether the truck side has confirmed.
            if (offer.truckConfirmStatus == 1) {
                helper.getView<TextView>(R.id.tvConfirmLoadOk).visibility = View.GONE
                helper.getView<TextView>(R.id.tvCarCodeInfo).text = "双方已确认接单"
            } else {
                helper.getView<TextView>(R.id.tvConfirmLoadOk).visibility = View.GONE
                helper.getView<TextView>(R.id.tvCarCodeInfo).text = "等到车主确认接单"
            }
            // For pending offers the button always ends up visible as "see detail", opening the
            // offer with the wait flag just as a tap on the row does.
            helper.getView<TextView>(R.id.tvConfirmLoadOk).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.tvConfirmLoadOk).run {
                setBackgroundResource(R.drawable.bg_rect_orange_d_r4)
                text = getString(R.string.see_detail)
                setOnClickListener {
                    val bundle = Bundle().apply {
                        putString(Constants.OFFER_ID, data.offerId.toString())
                        putBoolean(Constants.IS_WAIT, true)
                    }
                    Navigation.findNavController(it)
                        .navigate(R.id.action_OrderAllFragment_to_OrderDetailFragment, bundle)
                }
            }
        } else {
            // For transits, the shown step depends on the status and on the cargo/truck
            // confirmation flags. A button appears only when the cargo side still has to act.
            when (offer.status) {
                0 -> {
                    helper.getView<TextView>(R.id.tvConfirmLoadOk).visibility = View.GONE
                    // Status 0 moves through three steps: cargo price, then truck price, then
                    // cargo departure. The first flag that is not 1 decides the label and whether
                    // a button appears.
                    if (offer.cargoPriceConfirmStatus != 1) {//货主未确认
                        helper.getView<TextView>(R.id.tvCarCodeInfo).text = "等待货主确认价格"
                        helper.getView<TextView>(R.id.tvConfirmLoadOk).visibility = View.VISIBLE
                        helper.getView<TextView>(R.id.tvConfirmLoadOk).run {
                            setBackgroundResource(R.drawable.bg_rect_orange_d_r4)
                            text = "确认价格"
                            setOnClickListener {
                                //跳转到详情页，进去确认
                                goDetail(offer, data, it)
                            }
                        }
                    } else {//货主已确认
                        if (offer.truckPriceConfirmStatus != 1) {
                            helper.getView<TextView>(R.id.tvConfirmLoadOk).visibility = View.GONE
                            helper.getView<TextView>(R.id.tvCarCodeInfo).text = "等待车主确认价格"
                        } else {
                            //货主发车 等待货主发车 出现确认发车
                            if (offer.cargoDepartConfirmStatus != 1) {
                                helper.getView<TextView>(R.id.tvCarCodeInfo).text = "等待货主确认发车"
                                helper.getView<TextView>(R.id.tvConfirmLoadOk).run {
                                    visibility = View.VISIBLE
                                    setBackgroundResource(R.drawable.bg_rect_orange_d_r4)
                                    text = "确认发车"
                                    setOnClickListener {
                                        goDetail(offer, data, it)
                                    }
                                }
                            } else {
                                helper.getView<TextView>(R.id.tvConfirmLoadOk).visibility = View.GONE
                                helper.getView<TextView>(R.id.tvCarCodeInfo).text = "等待车主确认发车"
                            }
                        }
                    }
                }
                3 -> {
                    // For status 3 the truck side confirms arrival first. The cargo side gets the
                    // "confirm arrived" button only after that.
                    if (offer.truckArriveConfirmStatus == 1) {//已确认
                        if (offer.cargoArriveConfirmStatus == 1) {//双方已确认
                            helper.getView<TextView>(R.id.tvConfirmLoadOk).visibility = View.GONE
                            helper.getView<TextView>(R.id.tvCarCodeInfo).text = "双方已确认已达"
                        } else {
                            //显示确认已达，
                            helper.getView<TextView>(R.id.tvConfirmLoadOk).visibility = View.VISIBLE
                            helper.getView<TextView>(R.id.tvCarCodeInfo).text = "等待货主确认已达"
                            helper.getView<TextView>(R.id.tvConfirmLoadOk).run {
                                setBackgroundResource(R.drawable.bg_rect_orange_d_r4)
                                text = "确认已达"
                                setOnClickListener {
                                    goDetail(offer, data, it)
                                }
                            }
                        }
                    } else {//未确认
                        helper.getView<TextView>(R.id.tvConfirmLoadOk).visibility = View.GONE
                        helper.getView<TextView>(R.id.tvCarCodeInfo).text = "等待车主确认已达"
                    }
                }
                5 -> {
                    // For status 5 the cargo side pays first. Once it has confirmed, the label
                    // depends only on the truck's payment flag, and no button is shown.
                    if (offer.cargoPayConfirmStatus == 1) {//已确认
                        helper.getView<TextView>(R.id.tvConfirmLoadOk).visibility = View.GONE
                        //查看车辆是否确认
                        helper.getView<TextView>(R.id.tvCarCodeInfo).text = getString(R.string.all_confirmed)
                        if (offer.truckPayConfirmStatus == 1) {
                            helper.getView<TextView>(R.id.tvConfirmLoadOk).visibility = View.GONE
                            helper.getView<TextView>(R.id.tvCarCodeInfo).text = "双方已确认已付"
                        } else {
                            helper.getView<TextView>(R.id.tvConfirmLoadOk).visibility = View.GONE
                            helper.getView<TextView>(R.id.tvCarCodeInfo).text = "等待车主确认已付"
                        }
                    } else {//未确认
                        helper.getView<TextView>(R.id.tvConfirmLoadOk).visibility = View.VISIBLE
                        helper.getView<TextView>(R.id.tvCarCodeInfo).text = "等待货主确认已付"
                        helper.getView<TextView>(R.id.tvConfirmLoadOk).run {
                            setBackgroundResource(R.drawable.bg_rect_orange_d_r4)
                            text = "确认已付"
                            setOnClickListener {
                                goDetail(offer, data, it)
                            }
                        }
                    }
                }
                8 -> {
                    // For status 8 the button appears until the cargo side has commented.
                    if (offer.cargoCommentStatus == 1) {//已评价
                        helper.getView<TextView>(R.id.tvConfirmLoadOk).visibility = View.GONE
                        helper.getView<TextView>(R.id.tvCarCodeInfo).text = "双方已评价"
                    } else {//未评价
                        helper.getView<TextView>(R.id.tvConfirmLoadOk).visibility = View.VISIBLE
                        helper.getView<TextView>(R.id.tvCarCodeInfo).text = "等待评价"
                        helper.getView<TextView>(R.id.tvConfirmLoadOk).run {
                            setBackgroundResource(R.drawable.bg_rect_orange_d_r4)
                            text = "去评价"
                            setOnClickListener {
                                goDetail(offer, data, it)
                            }
                        }
                    }
                }
                else -> {//已评价

                    // Statuses with no case of their own all show as commented, with no button.
                    helper.getView<TextView>(R.id.tvConfirmLoadOk).visibility = View.GONE
                    helper.getView<TextView>(R.id.tvCarCodeInfo).text = "已评价"
                }
            }
        }
    }

    /***
     * 跳转详情页面
     */
    private fun goDetail(offer: OfferListCargo, data: OfferListCargo, view: View) {
        val bundle = Bundle()
        // Pending offers open by offer id. Every other order opens by its transit id, under a
        // different bundle key.
        if (offer.status == -1) {
            bundle.putString(Constants.OFFER_ID, offer.offerId.toString())
        } else {
            bundle.putString(Constants.TRANSIT_ID, data.id.toString())
        }
        Navigation.findNavController(view)
            .navigate(R.id.action_OrderAllFragment_to_OrderDetailFragment, bundle)

    }
}
