/*
 * Shows a paged, filterable list of consignment departments loaded from APIService.consignorList.
 * initView wires the header filters (loading city, unloading city, sort, and a tag filter panel),
 * the row adapter, pull-to-refresh and load-more. The header TextViews themselves hold the filter
 * state: initData reads their current text on every request. Floating filter panels are closed
 * through hideFloatAll, which by default also reloads page 1. mPage is shared by refresh,
 * load-more and the response callback, which advances it after each successful response.
 */
package com.obbelix.guest.main.tab.my

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent
import rex.ibaselibrary.curr_pro_unique.bean.ApiResponse
import rex.ibaselibrary.curr_pro_unique.bean.CommonFilterBean
import rex.ibaselibrary.curr_pro_unique.bean.ConsignorDetail
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.view.FilterAdapter
import rex.ibaselibrary.view.JDCityView

//也就是在托运部页面
class ConsignmentPartFragment : BaseMainFragment() {
    /**
     * Row adapter created in initView and null before it runs; initData and the item-click wiring
     * reach it through safe calls or a null check.
     */
    var mAdapterConsignmentPart: BaseQuickAdapter<ConsignorDetail, BaseViewHolder>? = null
    var mFilterAdapter: FilterAdapter? = null
    /**
     * Both counters are reset to 0 at the start of each getStaticConSignData call, and sortIdC is
     * then bumped once per section added.
     */
    var optionIdC = 0
    var sortIdC = 0
    /**
     * Next page to request. Refresh and hideFloatAll set it to 1, and each ok response increments
     * it. After page 1 succeeds it is 2, so the next load-more asks for page 2.
     */
    var mPage = 1
    /**
     * mCity, mRoute, mBizType and mSort are overwritten by initData just before each request, so
     * they always match the last request sent.
     */
    var mCity = ""
    var mRoute = ""
    var mBizType = ""
    var mSort = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_consignment_part_c
    }

    override fun initView() {
        // Starts a freshly built view from page 1, even if the fragment previously paged further.
        mPage = 1
        requireView().findViewById<RelativeLayout>(R.id.ivLeft).setOnClickListener { view -> finish(view)}
        /*联系帮助客服*/
        val phoneHelp = getString(R.string.help_phone_num)
        //添加监听
        requireView().findViewById<TextView>(R.id.tvCallHelp).setOnClickListener { view ->
            MobclickAgent.onEvent(activity, "id_contact_customer_service")
            // Dials the help number read from string resources just above; the second argument is
            // the same label used for row calls.
            callPhone(phoneHelp, "托运部")
        }
        //筛选
        initFilterRy()
        // One up-arrow drawable is shared by all four header labels. setBounds is needed because
        // setCompoundDrawables, unlike the intrinsic-bounds variant, draws nothing without bounds.
        val drawableUp = resources.getDrawable(R.mipmap.arr_up_blue_filter)
        drawableUp.setBounds(0, 0, drawableUp.intrinsicWidth, drawableUp.intrinsicHeight)
        //筛选->城筛选
        //筛选->装货城市
        requireView().findViewById<TextView>(R.id.tvFilterCityFrom).setOnClickListener { view ->
            MobclickAgent.onEventObject(activity, "id_all_driver_filter", object : HashMap<String, Any>() {
                init {
                    put("type", "装货城市")
                }
            })
            // If the city picker is already open, whichever label opened it, this click closes
            // every panel and reloads page 1.
            if (requireView().findViewById<JDCityView>(R.id.jdCityView).visibility == View.VISIBLE) {
                hideFloatAll()
            } else {
                // Closes the other panels without reloading before the picker opens, so only one
                // floating panel shows at a time.
                hideFloatAll(false)
                requireView().findViewById<TextView>(R.id.tvFilterCityFrom).setCompoundDrawables(null, null, drawableUp, null)
                requireView().findViewById<JDCityView>(R.id.jdCityView).visibility = View.VISIBLE
                // Records which label opened the picker; the result callback compares callType
                // with the two label ids to decide which one receives the chosen city.
                requireView().findViewById<JDCityView>(R.id.jdCityView).callType = view.id
            }
        }
        //筛选->下货城市
        requireView().findViewById<TextView>(R.id.tvFilterCityTo).setOnClickListener { view ->
            MobclickAgent.onEventObject(activity, "id_all_driver_filter", object : HashMap<String, Any>() {
                init { put("type","卸货城市") }
            })
            if (requireView().findViewById<JDCityView>(R.id.jdCityView).visibility == View.VISIBLE) {
                hideFloatAll()
            } else {
                hideFloatAll(false)
                requireView().findViewById<TextView>(R.id.tvFilterCityTo).setCompoundDrawables(null, null, drawableUp, null)
                requireView().findViewById<JDCityView>(R.id.jdCityView).visibility = View.VISIBLE
                requireView().findViewById<JDCityView>(R.id.jdCityView).callType = view.id
            }
        }
        //城筛选回调
        requireView().findViewById<JDCityView>(R.id.jdCityView).setOnResult { list ->
            if (!TextUtils.isEmpty(list[1])) {
                // A non-empty second entry of the result list is written only to the label that
                // opened the picker.
                if (requireView().findViewById<JDCityView>(R.id.jdCityView).callType == requireView().findViewById<TextView>(R.id.tvFilterCityFrom).id) {
                    requireView().findViewById<TextView>(R.id.tvFilterCityFrom).text = list[1]
                } else if (requireView().findViewById<JDCityView>(R.id.jdCityView).callType == requireView().findViewById<TextView>(R.id.tvFilterCityTo).id) {
                    requireView().findViewById<TextView>(R.id.tvFilterCityTo).text = list[1]
                }
            } else {
                // An empty second entry clears both city labels, so both city filters are dropped,
                // not only the one being edited.
                requireView().findViewById<TextView>(R.id.tvFilterCityFrom).text = ""
                requireView().findViewById<TextView>(R.id.tvFilterCityTo).text = ""
            }
            // hideFloatAll() reloads page 1 itself.
            hideFloatAll()
        }
        //托运部列表
        mAdapterConsignmentPart = object : BaseQuickAdapter<ConsignorDetail, BaseViewHolder>(R.layout.item_consignment_part_rv, null) {
            // Rows are recycled, so every optional part is explicitly shown or hidden, and the
            // call listener is cleared when there is no phone, so values from a previous item
            // never remain.
            override fun convert(helper: BaseViewHolder, data: ConsignorDetail) {
                helper.getView<TextView>(R.id.tvName).text = data.name.toString()
                //车描述信息
                val desCar = data.intro
                if (desCar != null) {
                    helper.getView<View>(R.id.tvCarDesInfo).visibility = View.VISIBLE
                    helper.getView<TextView>(R.id.tvCarDesInfo).text = desCar
                } else {
                    helper.getView<View>(R.id.tvCarDesInfo).visibility = View.GONE
                }
                // Contact count badge: dialTotal 12 shows "12人联系过", and 0 or less hides the whole
                // badge.
                if (data.dialTotal > 0) {
                    helper.getView<View>(R.id.llDialHot).visibility = View.VISIBLE
                    helper.getView<TextView>(R.id.tvDialTotal).text = data.dialTotal.toString() + "人联系过"
                } else {
                    helper.getView<View>(R.id.llDialHot).visibility = View.GONE
                }
                //位置
                if (data.address != null) {
                    helper.getView<View>(R.id.llPosition).visibility = View.VISIBLE
                    helper.getView<TextView>(R.id.tvLocation).text = data.address
                } else {
                    helper.getView<View>(R.id.llPosition).visibility = View.GONE
                }
                //头像
                bindImageHeader(helper.getView(R.id.civIcon), data.head)
                //点击事件
                if (data.phone != null) {
                    // The null check happens at bind time, and the non-null assertion reads
                    // data.phone again when the icon is tapped.
                    helper.getView<View>(R.id.ivCallPhone).setOnClickListener { view -> callPhone(data.phone!!, "托运部") }
                } else {
                    helper.getView<View>(R.id.ivCallPhone).setOnClickListener(null)
                }
                //线路城市
                val llPositionContainer: LinearLayout? = helper.getView(R.id.llPositionContainer)
                if (llPositionContainer != null) {
                    // Removes chips left from the previous item bound to this recycled row before
                    // adding new ones.
                    llPositionContainer.removeAllViews()
                    // A null or empty route returns from convert and leaves the container empty;
                    // this is safe only because the route block is the last step of binding.
                    val route = data.route ?: return
                    if (route.isEmpty()) {
                        return
                    }
                    // A comma-separated route shows at most four city chips, then one "..." chip.
                    // For "A,B,C,D,E,F", A to D are added, E becomes "...", and F is skipped
                    // because childCount is already 5. Empty pieces, as in "A,,B", are skipped.
                    if (route.contains(",")) {
                        val cities = route.split(",".toRegex()).toTypedArray()
                        for (city in cities) {
                            if (!TextUtils.isEmpty(city)) {
                                val positionView = View.inflate(activity, R.layout.item_position_ll_gray, null)
                                val tv = positionView.findViewById<TextView>(R.id.tvCity)
                                if (llPositionContainer.childCount < 4) {
                                    tv.text = city
                                    llPositionContainer.addView(positionView)
                                } else if (llPositionContainer.childCount == 4) {
                                    tv.text = "..."
                                    llPositionContainer.addView(positionView)
                                }
                            }
                        }
                    } else {
                        // A route without commas is shown as a single chip holding the whole
                        // string.
                        val positionView = View.inflate(activity, R.layout.item_position_ll_gray, null)
                        val tv = positionView.findViewById<TextView>(R.id.tvCity)
                        tv.text = route
                        llPositionContainer.addView(positionView)
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvConsignmentPart).setLayoutManager(LinearLayoutManager(context))
        requireView().findViewById<RecyclerView>(R.id.rvConsignmentPart).setAdapter(mAdapterConsignmentPart)
        //刷新加载
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh restarts at page 1; load-more below calls initData with mPage
                // unchanged, relying on the response callback having already advanced it.
                mPage = 1
                initData()
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                initData()
            }
        })
        //筛选排序
        requireView().findViewById<TextView>(R.id.tvFilterSort).setOnClickListener { view ->
            MobclickAgent.onEventObject(activity, "id_all_driver_filter", object : HashMap<String, Any>() {
                init {
                    put("type", "排序")
                }
            })
            // Tapping sort while its panel is open closes all panels without reloading; opening it
            // also closes the others first.
            if (requireView().findViewById<LinearLayout>(R.id.llSortUI).visibility == View.VISIBLE) {
                hideFloatAll(false)
            } else {
                hideFloatAll(false)
                requireView().findViewById<LinearLayout>(R.id.llSortUI).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvFilterSort).setCompoundDrawables(null, null, drawableUp, null)
            }
        }
        // Picking a sort option copies its text into the header label. initData sends that label
        // text as the sort parameter, and hideFloatAll reloads page 1.
        requireView().findViewById<TextView>(R.id.tvSort1).setOnClickListener { view ->
            requireView().findViewById<TextView>(R.id.tvFilterSort).text = requireView().findViewById<TextView>(R.id.tvSort1).text
            hideFloatAll()
        }
        requireView().findViewById<TextView>(R.id.tvSort2).setOnClickListener { view ->
            requireView().findViewById<TextView>(R.id.tvFilterSort).text = requireView().findViewById<TextView>(R.id.tvSort2).text
            hideFloatAll()
        }
        //筛选 -> 筛选 -> 重置&完成
        requireView().findViewById<TextView>(R.id.tvFilterDone).setOnClickListener { view -> hideFloatAll() }
        // Reset only clears the adapter's selection without reloading; the cleared choice is sent
        // on the next request, for example after Done.
        requireView().findViewById<TextView>(R.id.tvFilterReset).setOnClickListener { view ->
            if (mFilterAdapter != null) {
                mFilterAdapter!!.reset()
            }
        }
        //筛选 -> 筛选
        requireView().findViewById<TextView>(R.id.tvFilterScreen).setOnClickListener { view ->
            MobclickAgent.onEventObject(activity, "id_all_driver_filter", object : HashMap<String, Any>() {
                init {
                    put("type", "筛选")
                }
            })
            // Closing the open filter panel reloads page 1 so that the current tag selection is
            // applied.
            if (requireView().findViewById<LinearLayout>(R.id.llFilterUI).visibility == View.VISIBLE) {
                requireView().findViewById<LinearLayout>(R.id.llFilterUI).visibility = View.GONE
                hideFloatAll()
            } else {
                hideFloatAll(false)
                requireView().findViewById<TextView>(R.id.tvFilterScreen).setCompoundDrawables(null, null, drawableUp, null)
                requireView().findViewById<LinearLayout>(R.id.llFilterUI).visibility = View.VISIBLE
            }
        }
        //item点击事件
        if (mAdapterConsignmentPart != null) {
            mAdapterConsignmentPart!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // The position indexes the adapter's current data list, and only the consignor
                    // id is passed to the detail destination under Constants.DATA.
                    val consignor = adapter.data?.get(position) as ConsignorDetail

                    val bundle = Bundle()
                    bundle.putSerializable(Constants.DATA, consignor.id)

                    Navigation.findNavController(view)
                        .navigate(R.id.action_ConsignmentPartFragment_to_Detail, bundle)
                }

            })
        }
    }
    /**
     * The FilterAdapter supplies its own layout manager. This runs before the header listeners are
     * set, so mFilterAdapter exists when initData or the reset button uses it.
     */
    private fun initFilterRy() {
        mFilterAdapter = FilterAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvFilter).adapter = mFilterAdapter
        requireView().findViewById<RecyclerView>(R.id.rvFilter).layoutManager = mFilterAdapter?.filterManager
    }
    /**
     * Closes all three floating panels and resets every header arrow to the down icon; with the
     * default isUpdate true it also reloads from page 1.
     */
    private fun hideFloatAll(isUpdate: Boolean = true) {
        val drawable = resources.getDrawable(R.mipmap.arr_down_gray_filter)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        requireView().findViewById<LinearLayout>(R.id.llFilterUI).visibility = View.GONE
        requireView().findViewById<JDCityView>(R.id.jdCityView).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llSortUI).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvFilterScreen).setCompoundDrawables(null, null, drawable, null)
        requireView().findViewById<TextView>(R.id.tvFilterCityFrom).setCompoundDrawables(null, null, drawable, null)
        requireView().findViewById<TextView>(R.id.tvFilterCityTo).setCompoundDrawables(null, null, drawable, null)
        requireView().findViewById<TextView>(R.id.tvFilterSort).setCompoundDrawables(null, null, drawable, null)
        // Callers pass false when they are about to open another panel, so switching panels does
        // not trigger a request.
        if (isUpdate) initFirstPage()
    }
    /**
     * Used whenever filters change, so the new results replace the list instead of being appended.
     */
    private fun initFirstPage() {
        mPage = 1
        initData()
    }
    /**
     * Filter values are taken from the header labels' text at call time, so the view must exist;
     * an empty label sends "".
     */
    public override fun initData() {
        mCity = requireView().findViewById<TextView>(R.id.tvFilterCityFrom).text.toString()
        mRoute = requireView().findViewById<TextView>(R.id.tvFilterCityTo).text.toString()
        mSort = requireView().findViewById<TextView>(R.id.tvFilterSort).text.toString()

        // The filter panel's current choice becomes the business type parameter, or "" when there
        // is no filter adapter.
        mBizType = mFilterAdapter?.currChooseStrResult ?: ""
        // Rebuilds the filter panel's option list on every request, passing the adapter's car type
        // and current choice into getStaticConSignData.
        mFilterAdapter?.setNewData(getStaticConSignData(mFilterAdapter?.carType, mFilterAdapter?.currChooseStrResult))
        //接口数据
        APIService.get().consignorList(mPage, mCity, mRoute, mBizType, mSort).ok(object : Observer<ApiResponse<List<ConsignorDetail>>> {
            override fun onChanged(listApiResponse: ApiResponse<List<ConsignorDetail>>?) {
                // A page above 1 means this response answers a load-more, so rows are appended;
                // otherwise setNewData replaces the whole list.
                if (mPage > 1) {
                    if (listApiResponse != null) {
                        val data = listApiResponse.data
                        if (data != null) {
                            mAdapterConsignmentPart?.addData(data)
                            // finishLoadmore(false) is called only when finishLoadmore(true)
                            // returns null.
                            if (requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadmore(true) == null) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadmore(false)
                            }
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadmore(false)
                        }
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadmore(false)
                    }
                } else {
                    // First page: the list is replaced with the response data, which is passed
                    // through even when null.
                    mAdapterConsignmentPart?.setNewData(listApiResponse?.data)
                }
                // Runs after every ok response, whether first page or load-more, so the next
                // load-more requests the following page.
                mPage++
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(true)
            }
        }).fail(object : Observer<String> {
            override fun onChanged(s: String?) {
                // Failure and error stop both the refresh and load-more indicators and show the
                // message. mPage is not advanced, so a retry asks for the same page.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(true)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadmore(true)
                toast(s)
            }
        }).error(object : Observer<String> {
            override fun onChanged(s: String?) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(true)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadmore(true)
                toast(s)
            }
        }).enqueue(this)
    }
    /**
     * 托运部数据
     */
    fun getStaticConSignData(carType: String? = null, currChoose: String? = null, isOnlyCar: Boolean = false): List<CommonFilterBean> {
        // Counters restart on each rebuild, so numbering does not grow across repeated initData
        // calls.
        sortIdC = 0
        optionIdC = 0
        val beanList: MutableList<CommonFilterBean> = ArrayList<CommonFilterBean>()
        // With isOnlyCar true no section is added and an empty list is returned; otherwise the
        // single cargo-scope section is added, and sortIdC ends at 1.
        if (!isOnlyCar) {
            sortIdC += 1
            //承运范围
            beanList.addAll(getOneSortList(arrayListOf("钢铁", "煤炭", "矿石", "肥料", "蔬菜", "水果", "粮油", "饲料", "机械", "化工品", "五金建材 ", "百货"), "承运范围", 99, currChoose))
        }
        return beanList
    }
}
