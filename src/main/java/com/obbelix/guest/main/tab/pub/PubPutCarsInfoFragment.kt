/*
 * Lets the user pick vehicle options from a two-level filter list and returns them as one text
 * line to the screen that opened it. The FilterAdapter holds the choices, and picking a new car
 * type reloads the options so the second level follows the first. Done joins the chosen option
 * names, posts them as a cars-info result event and closes the screen.
 */
package com.obbelix.guest.main.tab.pub

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import rex.ibaselibrary.curr_pro_unique.bean.BaseEventInfo
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.view.FilterAdapter

class PubPutCarsInfoFragment : BaseMainFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_pub_put_cars_info
    }

    /**
     * Created in initView, so initData must run after it or its calls do nothing.
     */
    var mFilterAdapter: FilterAdapter? = null

    override fun initView() {
        requireView().findViewById<RelativeLayout>(R.id.ivLeft).setOnClickListener {
            finish(it)
        }
        requireView().findViewById<TextView>(R.id.tvFilterDone).setOnClickListener {
            val currChooseResult = mFilterAdapter?.currChooseResult
            //发送车辆信息结果
            var carsInfo = ""
            val lastIndex = currChooseResult?.lastIndex
            currChooseResult?.forEachIndexed { index, filterResp ->
                if (index == lastIndex) {
                    carsInfo += filterResp.optionName
                } else {
                    carsInfo += filterResp.optionName + " | "
                }
            }
            // The event is posted before finish so the previous screen can read the result.
            updateEventInfo(BaseEventInfo(EventConstants.EVENT_TYPE_CARS_INFO_RESULT, carsInfo))

            finish(it)
        }
        // Must exist before the next lines, because the layout manager comes from the adapter.
        mFilterAdapter = FilterAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvFilter).adapter = mFilterAdapter
        requireView().findViewById<RecyclerView>(R.id.rvFilter).layoutManager = mFilterAdapter?.filterManager
    }

    override fun initData() {
        mFilterAdapter?.setNewData(getStaticData())
        // Only car-type picks rebuild the data, and the current choices are passed in so they can
        // be kept.
        mFilterAdapter?.mOnSelectListener = object : FilterAdapter.OnSelectListener {
            override fun onSelect(sortName: String, optionName: String) {
                if (sortName == FilterAdapter.CAR_TYPE) {
                    val currChooseStrResult = mFilterAdapter?.currChooseStrResult
                    mFilterAdapter?.setNewData(getStaticData(optionName, currChooseStrResult)) //第一层选中内容有变,需要刷新第二层
                }
            }
        }
    }
}
