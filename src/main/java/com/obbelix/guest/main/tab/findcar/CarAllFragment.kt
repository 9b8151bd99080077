/*
 * Shows a paged list of contact entries, each with a person, phone, trucks and route, under a bar
 * of loading-city, unloading-city, sort and filter-panel controls. Each control opens one floating
 * panel. hideFloatAll closes every panel, resets the arrow icons and, unless told otherwise,
 * reruns initData, which reloads page 1. getTruckAllList builds the request from the current text
 * of the city and sort views plus the filter adapter's chosen options, so the shown labels are the
 * query. mPageL is shared by refresh, load-more and every reload path.
 */
package com.obbelix.guest.main.tab.findcar

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import com.umeng.analytics.MobclickAgent
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_car_all.*
import rex.ibaselibrary.curr_pro_unique.bean.ApiResponse
import rex.ibaselibrary.curr_pro_unique.bean.ContactCarTruckList
import rex.ibaselibrary.curr_pro_unique.bean.FilterCarParams
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.http.APIHelper
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.AccountUtils
import rex.ibaselibrary.utils.LiveDataBus
import rex.ibaselibrary.utils.LogUtils
import rex.ibaselibrary.view.FilterAdapter
import rex.ibaselibrary.view.JDCityView

class CarAllFragment : BaseMainFragment() {

    /**
     * Created in initFilterRy during initView, so it is non-null by the time initData and the
     * listeners use it.
     */
    var mFilterAdapter: FilterAdapter? = null
    /**
     * Next page to request. It is reset to 1 for a fresh list and incremented after each
     * successful response, so after page 1 loads it holds 2 and the next load-more asks for page
     * 2.
     */
    var mPageL = 1  //左侧列表开始页
    var mAdapterCars: BaseQuickAdapter<ContactCarTruckList, BaseViewHolder>? = null

    override fun getLayoutId(): Int = R.layout.fragment_car_all
    override fun isRootUI(): Boolean = false

    override fun initView() {

        //Noted:接收更新信息的通告
        LiveDataBus.get().with(EventConstants.UPDATE_INFO).observe(this, Observer {
            // An update notice discards the current paging and reloads the first page with the
            // current filters.
            mPageL = 1
            getTruckAllList()
        })

        initFilterRy()

        smartRefreshLayoutLeft?.let { refresh ->
            refresh.setOnRefreshListener { mPageL = 1;getTruckAllList() }
            refresh.setOnLoadmoreListener { getTruckAllList() }
        }

        // Item views are bound by bindContactCarItem. The adapter starts with no data until the
        // first response arrives.
        mAdapterCars = object : BaseQuickAdapter<ContactCarTruckList, BaseViewHolder>(R.layout.item_find_all_car_new
            ,null){
            override fun convert(helper: BaseViewHolder, item: ContactCarTruckList) =
                bindContactCarItem(item,helper)
        }

        val ltlm = LinearLayoutManager(context)
        rvCarAll.layoutManager = ltlm
        rvCarAll.adapter = mAdapterCars

        //筛选按钮初始化
        val arrUp = resources.getDrawable(R.mipmap.arr_up_blue_filter)
        // Bounds must be set or setCompoundDrawables draws nothing. The up arrow marks the control
        // whose panel is open.
        arrUp!!.setBounds(0,0,arrUp.intrinsicWidth,arrUp.intrinsicHeight)
        // Toggles the filter panel. Closing it goes through hideFloatAll with a reload, so the
        // chosen options take effect. Opening it first closes any other panel without reloading.
        this.tvFilterScreen.setOnClickListener {
            val map: MutableMap<String, Any> = HashMap()
            map["type"] = "筛选"
            // Each bar control logs the same analytics event, told apart by the type value.
            MobclickAgent.onEventObject(activity, "id_all_driver_filter",map)
            if (this.llFilterUI.visibility == View.VISIBLE) {
                this.llFilterUI.visibility = View.GONE
                hideFloatAll()
            } else {
                hideFloatAll(false)
                tvFilterScreen.setCompoundDrawables(null,null,arrUp,null)
                llFilterUI.visibility = View.VISIBLE
            }
        }
        this.tvFilterCityFrom.setOnClickListener {
            val map: MutableMap<String, Any> = HashMap()
            map["type"] = "装货城市"
            MobclickAgent.onEventObject(activity, "id_all_driver_filter",map)
            if (jdCityView.visibility == View.VISIBLE) {
                hideFloatAll()
            } else {
                hideFloatAll(false)
                tvFilterCityFrom.setCompoundDrawables(null,null,arrUp,null)
                jdCityView.visibility = View.VISIBLE
                // Records which city field opened the picker, so the result callback knows which
                // text to fill.
                jdCityView.callType = it.id
            }
        }
        this.tvFilterCityTo.setOnClickListener {
            val map: MutableMap<String, Any> = HashMap()
            map["type"] = "卸货城市"
            MobclickAgent.onEventObject(activity, "id_all_driver_filter",map)
            // Same toggle as the loading city, but the picker result goes to the unloading city
            // field.
            if (jdCityView.visibility == View.VISIBLE) {
                hideFloatAll()
            } else {
                hideFloatAll(false)
                tvFilterCityTo.setCompoundDrawables(null,null,arrUp,null)
                jdCityView.visibility = View.VISIBLE
                jdCityView.callType = it.id
            }
        }
        this.jdCityView.setOnResult(object : JDCityView.OnResult {
            override fun result(address: List<String>) {
                // Only the second address element is used as the city name. An empty one clears
                // both city fields, dropping both city filters. Either way the picker closes and
                // the list reloads.
                if (!TextUtils.isEmpty(address[1])) {
                    if (jdCityView.callType == tvFilterCityFrom.id) {
                        tvFilterCityFrom.text = address[1]
                    } else if (jdCityView.callType == tvFilterCityTo.id)  {
                        tvFilterCityTo.text = address[1]
                    }
                } else {
                    tvFilterCityFrom.text = ""
                    tvFilterCityTo.text = ""
                }
                hideFloatAll()
            }
        })

        //筛选弹窗 -> 完成
        this.tvFilterDone.setOnClickListener { hideFloatAll() }
        // Resets the option selections without closing the panel or reloading. The reload happens
        // when the panel is closed.
        this.tvFilterReset.setOnClickListener { mFilterAdapter?.reset() }
        // Tapping outside the sort list closes the panels without reloading.
        this.sortEmptyView.setOnClickListener { hideFloatAll(false) }
        // Both branches first close every panel without reloading. The sort list is then shown
        // only if it was hidden, so a second tap just closes it.
        this.tvFilterSort.setOnClickListener {
            val map: MutableMap<String, Any> = HashMap()
            map["type"] = "排序"
            MobclickAgent.onEventObject(activity, "id_all_driver_filter",map)
            if (this.llSortUI.visibility == View.VISIBLE) {
                hideFloatAll(false)
            } else {
                hideFloatAll(false)
                llSortUI.visibility = View.VISIBLE
                tvFilterSort.setCompoundDrawables(null,null,arrUp,null)
            }
        }
        // The chosen label becomes tvFilterSort's text, which getTruckAllList sends as the sort
        // value, and then the list reloads.
        this.tvSort1.setOnClickListener { tvFilterSort.text = tvSort1.text;hideFloatAll() }
        this.tvSort2.setOnClickListener { tvFilterSort.text = tvSort2.text;hideFloatAll() }

        // The clicked view is passed along because navigation finds its controller from it.
        mAdapterCars?.setOnItemClickListener { adapter, view, position -> goCarDetail(adapter, position,view) }

        //empty
        mFilterAdapter?.let { setEmptyViewDefault(it) }

        mAdapterCars?.let { setEmptyViewDefault(it) }
    }

    override fun initData() {
        mPageL = 1
        getTruckAllList()  //Noted: 获取车找司机数据
        // Rebuilds the option groups from the current vehicle type and the current choices.
        mFilterAdapter?.setNewData(getStaticData(mFilterAdapter?.carType, mFilterAdapter?.currChooseStrResult))
        // Replaced on every initData call. Only a pick in the vehicle-type group reloads at once,
        // because that group rebuilds the offered options. Other picks wait until the panel
        // closes.
        mFilterAdapter?.mOnSelectListener = object :FilterAdapter.OnSelectListener {
            override fun onSelect(sortName: String, optionName: String) {
                if (sortName == "车型") {
                    val sortS = mFilterAdapter?.currChooseStrResult
                    mFilterAdapter?.setNewData(getStaticData(optionName,sortS))
                    mPageL = 1
                    getTruckAllList()
                }
            }
        }
    }

    private fun initFilterRy() {
        mFilterAdapter = FilterAdapter()
        rvFilter.adapter = mFilterAdapter
        // The filter adapter supplies its own layout manager.
        rvFilter.layoutManager = mFilterAdapter?.filterManager
    }

    /**
     * isUpdate defaults to true, so a plain call also reruns initData. That reloads the list from
     * page 1 with the current filters and rebuilds the filter options. Pass false to only close
     * the panels.
     */
    private fun hideFloatAll(isUpdate: Boolean = true) {
        val arrDown = resources.getDrawable(R.mipmap.arr_down_gray_filter)
        arrDown!!.setBounds(0,0,arrDown.intrinsicWidth,arrDown.intrinsicHeight)
        this.llFilterUI.visibility = View.GONE
        this.jdCityView.visibility = View.GONE
        this.llSortUI.visibility = View.GONE
        this.tvFilterScreen.setCompoundDrawables(null,null,arrDown,null)
        this.tvFilterCityFrom.setCompoundDrawables(null,null,arrDown,null)
        this.tvFilterCityTo.setCompoundDrawables(null,null,arrDown,null)
        this.tvFilterSort.setCompoundDrawables(null,null,arrDown,null)
        if (isUpdate) initData()
    }

    /**
     * Noted: 点击左侧列表子Item时,进入各种状态的详情处理
     */
    private fun goCarDetail(adapter: BaseQuickAdapter<Any?, BaseViewHolder>?, position: Int, view: View) {
        // When not logged in, checkLogin shows a tip and goes to the login screen, and no detail
        // opens.
        if (checkLogin()) {
            adapter?.let { ad ->
                ad.data?.get(position)?.let {
                    val bundle = Bundle()
                    // The detail screen is keyed by userId, falling back to targetUserId. If both
                    // are empty, a toast and a log entry take the place of navigation.
                    if (!TextUtils.isEmpty((it as ContactCarTruckList).userId)) {
                        bundle.putString(Constants.USER_ID, it.userId)
                    }else if (!TextUtils.isEmpty(it.targetUserId)) {
                        bundle.putString(Constants.USER_ID, it.targetUserId)
                    }else if (TextUtils.isEmpty(it.userId) && TextUtils.isEmpty(it.targetUserId)) {
                        toast("数据有误")
                        LogUtils.log(it.javaClass,"数据有误")
                        return
                    }
                    //noted:From CarAllFragment go to DriverDetailFragment
                    Navigation.findNavController(view).navigate(R.id.action_mainFragment_to_DriverDetailFragment, bundle)
                }
            }
        }
    }

    private fun checkLogin() : Boolean {
        // Returns true only when logged in. Otherwise it redirects to the login screen as a side
        // effect.
        return if (AccountUtils.isLogin()) true else {
            toast(getString(R.string.need_login_tip))
            findNavController().navigate(R.id.action_mainFragment_to_LoginFragment)
            false
        }
    }

    /**
     * Noted:获取左侧列表数据
     */
    private fun getTruckAllList() {
        // Empty text sends an empty city, which is how cleared city filters reach the request.
        val startCity = tvFilterCityFrom.text.toString()
        val endCity = tvFilterCityTo.text.toString()
        val sortCar = tvFilterSort.text.toString()
        val sortS = mFilterAdapter?.currChooseStrResult
        val body = APIHelper.getRequestBody(FilterCarParams(startCity, endCity, sortS, sortCar))
        APIService.get().getTruckAllList(mPageL,body!!)
            //请求成功后进入这里
            .ok(Observer<ApiResponse<List<ContactCarTruckList>>> {
                // Pages after the first are appended, and load-more ends as failed when the
                // response or its data is null. Page 1 replaces the whole list, and null data
                // clears it.
                if (mPageL > 1) {
                    if (it != null && it.data != null) {
                        mAdapterCars?.addData(it.data!!)
                    }
                    smartRefreshLayoutLeft.finishLoadmore(it != null && it.data != null)
                } else {
                    mAdapterCars?.setNewData(it?.data)
                }
                // Advanced even when a later page returned no data.
                mPageL += 1
                smartRefreshLayoutLeft.finishRefresh(true)
            }).fail(Observer<String> {
                // Both failure paths show the message and end the refresh and load-more
                // indicators. They leave mPageL unchanged, so a retry asks for the same page.
                toast(it)
                smartRefreshLayoutLeft.finishRefresh(true)
                smartRefreshLayoutLeft.finishLoadmore(true)
            }).error(Observer<String> {
                toast(it)
                smartRefreshLayoutLeft.finishRefresh(true)
                smartRefreshLayoutLeft.finishLoadmore(true)
            })
            .enqueue(this)
    }

    //车找司机一种cell类型
    private fun bindContactCarItem(item: ContactCarTruckList, helper: BaseViewHolder) {
        bindImageHeader(helper.getView(R.id.civIcon),item.head)

        val tvPersonName = helper.getView<TextView>(R.id.tvPersonName)
        tvPersonName.text = item.fullNameDes.toString()

        // The tap places a call only when a phone number is present, tagged with a source label.
        helper.getView<View>(R.id.ivCallPhone).setOnClickListener {
            item.phone?.let { phone -> callPhone(phone, "货车列表") }
        }
        val idCardStatus = item.idCardStatus
        // The verified badge shows only for idCardStatus 1. The else branch resets it on recycled
        // holders.
        if (idCardStatus == 1) helper.getView<View>(R.id.ivAuth).visibility = View.VISIBLE else helper.getView<View>(R.id.ivAuth).visibility = View.GONE
        val llTruckContainer = helper.getView<LinearLayout>(R.id.llTruckContainer)
        llTruckContainer?.let {
            // Cleared first because holders are reused. Without this, rows from an earlier item
            // would pile up.
            it.removeAllViews()
            item.truckList?.let { list ->
                list.forEach { truck ->
                    val trucksView = View.inflate(activity, R.layout.item_truck_ll, null)
                    // One row per truck, showing its name and box type.
                    trucksView.findViewById<TextView>(R.id.tvCarNum).text = truck.name.toString()
                    trucksView.findViewById<TextView>(R.id.tvCarDes).text = truck.boxType.toString()
                    it.addView(trucksView)
                }
            }
        }
        val llPositionContainer = helper.getView<LinearLayout>(R.id.llPositionContainer)
        llPositionContainer?.let {
            // Same reset for the route stops.
            it.removeAllViews()
            val route = item.route
            if (route != null && !route.isEmpty()) {
                // For a comma-separated route, empty segments are skipped and each of the first
                // four cities gets a row. The fifth city becomes "...", and the rest are dropped
                // once five rows exist. For "A,B,,C,D,E,F" the rows are A, B, C, D, ....
                if (route.contains(",")) {
                    for (s  in route.split(",")) {
                        if (TextUtils.isEmpty(s)) continue
                        val positionView = View.inflate(activity, R.layout.item_position_ll, null)
                        val tvCity = positionView.findViewById<TextView>(R.id.tvCity)
                        if (it.childCount < 4) {
                            tvCity.text = s
                            it.addView(positionView)
                        } else if (it.childCount == 4) {
                            tvCity.text = "..."
                            it.addView(positionView)
                        }
                    }
                } else {
                    // A route with no comma is shown as a single stop.
                    val positionView = View.inflate(activity, R.layout.item_position_ll, null)
                    val tvCity = positionView.findViewById<TextView>(R.id.tvCity)
                    tvCity.text = item.route.toString()
                    it.addView(positionView)
                }
            }
        }
    }
}
