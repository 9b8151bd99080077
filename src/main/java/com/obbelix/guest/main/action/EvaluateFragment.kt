/*
 * Lets the user rate a transit with stars and pick preset tags, then submits the star count and
 * the chosen tag names as one comma-joined string. The star count decides which tag list the
 * adapter shows: starBad below 3, starOk from 3 up. A star tap updates mStars, swaps the adapter
 * data and recolours every star. Submitting gathers the chosen tags from the adapter's current
 * data, calls transitComment with mCargoId, and on success posts an order-update event and closes.
 * initView returns early without a cargo id, and initData fills the adapter from the current
 * mStars.
 */
package com.obbelix.guest.main.action

import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment

import rex.ibaselibrary.curr_pro_unique.bean.BaseEventInfo
import rex.ibaselibrary.curr_pro_unique.bean.CommonFilterBean
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.flow.FlowLayoutManager
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.view.FilerRectView

/**
 * 评价
 */
class EvaluateFragment : BaseMainFragment() {

    /**
     * Tags shown for ratings of 3 or more. The same bean objects are passed to the adapter on
     * every switch, so a tag picked earlier is still picked when this list comes back.
     */
    val starOk: ArrayList<CommonFilterBean> = arrayListOf(CommonFilterBean(1,
            "a",
            "1",
            "态度很棒",
            "1",
            true,
            false),
            CommonFilterBean(1,
                    "a",
                    "1",
                    "服务到位",
                    "2",
                    true,
                    false),
            CommonFilterBean(1,
                    "a",
                    "1",
                    "反馈及时",
                    "3",
                    true,
                    false),
            CommonFilterBean(1,
                    "a",
                    "1",
                    "安全送达",
                    "4",
                    true,
                    false))

    /**
     * Tags shown for ratings of 1 or 2. Tags picked here are left out of the submission once the
     * list switches to starOk, because submit reads only the adapter's current data.
     */
    val starBad: ArrayList<CommonFilterBean> = arrayListOf(CommonFilterBean(1,
            "b",
            "2",
            "态度很差",
            "1",
            true,
            false),
            CommonFilterBean(1,
                    "b",
                    "2",
                    "故意抬价",
                    "2",
                    true,
                    false),
            CommonFilterBean(1,
                    "b",
                    "2",
                    "反馈不及时",
                    "3",
                    true,
                    false),
            CommonFilterBean(1,
                    "b",
                    "2",
                    "货物损坏",
                    "4",
                    true,
                    false),
            CommonFilterBean(1,
                    "b",
                    "2",
                    "拖延行程",
                    "5",
                    true,
                    false))
    var mOptionAdapter: BaseQuickAdapter<CommonFilterBean, BaseViewHolder>? = null
    /**
     * One-based star count. It starts at 1, so the first list shown is starBad.
     */
    var mStars = 1
    var mCargoId: String? = null
    var mCargoNo: String? = null

    override fun getLayoutId() = R.layout.fragment_evaluate

    override fun initView() {
        arguments?.let {
            mCargoId = it.getString(Constants.CARGO_ID)
            mCargoNo = it.getString(Constants.CARGO_NO)
        }
        // Returning here leaves every listener unset. That makes mCargoId non-empty wherever the
        // submit handler reads it.
        if (TextUtils.isEmpty(mCargoId)) {
            toast("数据有误")
            finish()
            return
        }
        // A later setOnClickListener on the same view replaces this handler, so tapping it runs
        // the navigation handler instead.
        requireView().findViewById<TextView>(R.id.tvComplaintDrivers).setOnClickListener {
            toast("暂不支持")
        }
        requireView().findViewById<TextView>(R.id.tvDone).setOnClickListener {
            // Example: picking the first and third starOk tags builds "态度很棒,反馈及时,", and the trim
            // below drops the final comma. With no tag picked, an empty string is sent.
            var result = ""
            mOptionAdapter?.data?.let {
                for (item in it) {
                    if (item.isChoose) {
                        result = "$result${item.optionName},"
                    }
                }
            }
            if (result.isNotEmpty()) {
                // substring from lastIndex to length is the last character.
                val lastString = result.substring(result.lastIndex, result.length)
                if (lastString == ",") {
                    result = result.substring(0, result.lastIndex)
                }
            }
            APIService.get().transitComment(mCargoId!!, mStars.toString(), result)
                    .ok(Observer {
                        toast(getString(R.string.do_ok))
                        updateEventInfo(BaseEventInfo(EventConstants.UPDATE_INFO_ORDER, 5))
                        dismissWaiting()
                        finish()
                    })
                    .fail(Observer { t ->
                        toast(t)
                        dismissWaiting()
                    })
                    .error(Observer { t ->
                        toast(t)
                        dismissWaiting()
                    })
                    .enqueue(this)
        }
        requireView().findViewById<RelativeLayout>(R.id.ivLeft).setOnClickListener { view ->
            finish(view)
        }
        requireView().findViewById<TextView>(R.id.tvComplaintDrivers).setOnClickListener { view ->
            //投诉司机
            Navigation.findNavController(view).navigate(R.id.action_EvaluateFragment_to_ComplaintFragment, arguments)
        }
        // Each child of llStarContainer is one star, and its position gives the rating. Every
        // child is cast to ImageView below, so the container must hold only ImageViews.
        for (i in 0 until requireView().findViewById<LinearLayout>(R.id.llStarContainer).childCount) {
            requireView().findViewById<LinearLayout>(R.id.llStarContainer).getChildAt(i).setOnClickListener {
                mStars = i + 1 //解析api是下标+1
                // Below 3 counts as a poor rating: 1 and 2 give starBad, 3 and up give starOk.
                if (mStars < 3) {
                    mOptionAdapter?.setNewData(starBad)
                } else {
                    mOptionAdapter?.setNewData(starOk)
                }
                for (index in 0 until requireView().findViewById<LinearLayout>(R.id.llStarContainer).childCount) {
                    val view = requireView().findViewById<LinearLayout>(R.id.llStarContainer).getChildAt(index) as ImageView
                    // For example, tapping the third star gives mStars 3, which lights indices 0
                    // to 2 and greys the rest.
                    if (index < mStars) {
                        //小于选中星数的显示为亮星，其余为灰色
                        view.apply {
                            setImageResource(R.mipmap.icon_star)
                        }
                    } else {
                        view.apply {
                            setImageResource(R.mipmap.icon_star_gray)
                        }
                    }
                }
            }
        }
        // The adapter is built after the star listeners. They read mOptionAdapter only on tap,
        // and the ?. calls skip it while it is null.
        mOptionAdapter = object : BaseQuickAdapter<CommonFilterBean, BaseViewHolder>(R.layout.item_evaluate_option, null) {
            // Runs on every bind. The listener is set again each time, so a recycled holder writes
            // selection changes to the bean it now shows.
            override fun convert(holder: BaseViewHolder, bean: CommonFilterBean) {
                holder.getView<FilerRectView>(R.id.frv)?.apply {
                    setText(bean.optionName)
                    isSelected = bean.isChoose
                    // Writing back into the bean is what lets the submit handler and later rebinds
                    // see the user's choice.
                    setOnSelectChangeListener { _, isSet ->
                        bean.isChoose = isSet
                    }
                }
            }
        }
        val layoutManager = FlowLayoutManager()
        requireView().findViewById<RecyclerView>(R.id.rvEvaluate).apply {
            this.layoutManager = layoutManager
        }
        requireView().findViewById<RecyclerView>(R.id.rvEvaluate).adapter = mOptionAdapter
    }

    override fun initData() {
        // Uses the same threshold as the star taps, so the first list shown matches the default
        // rating of 1.
        mOptionAdapter?.setNewData(if (mStars < 3) starBad else starOk)
    }
}
