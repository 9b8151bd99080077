/*
 * Hosts SourceFindFragment and SourceHistoryFragment as pages 0 and 1 of a ViewPager and keeps
 * them in sync with a two-button radio group. Checking a button switches the page, swaps the
 * buttons' text sizes and posts UPDATE_SOURCE_LIST. Swiping checks the matching button, which runs
 * that same listener. initView sets up the radio group, and initData attaches the adapter and the
 * page listener.
 */
package com.obbelix.guest.main.tab.pubed

import android.annotation.SuppressLint
import android.util.TypedValue
import androidx.viewpager.widget.ViewPager
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import kotlinx.android.synthetic.main.fragment_source_shipping.*
import rex.ibaselibrary.activity.MainTabAdapter
import rex.ibaselibrary.curr_pro_unique.bean.BaseEventInfo
import rex.ibaselibrary.curr_pro_unique.common.EventConstants

class SourceShippingFragment : BaseMainFragment() {
    /**
     * The list order sets the page indices 0 and 1 that the radio listener and onPageSelected rely
     * on.
     */
    var mFragments = mutableListOf<BaseMainFragment>(SourceFindFragment(), SourceHistoryFragment())
    var mMainTabAdapter: MainTabAdapter? = null

    override fun getLayoutId() = R.layout.fragment_source_shipping

    override fun isRootUI() = false

    override fun initView() {
        if (activity == null || isDetached || !isAdded) {
            toast("已被销毁")
        }

        // Both sizes are read once from the buttons' starting pixel sizes, so rbShippingAll's
        // starting size becomes the selected size. They are applied later with COMPLEX_UNIT_PX
        // because textSize returns pixels.
        val selectSize = rbShippingAll.textSize
        val unSelectSize = rbShippingHistory.textSize
        radioGroup.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rbShippingAll -> {
                    rbShippingAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectSize)
                    rbShippingHistory.setTextSize(TypedValue.COMPLEX_UNIT_PX, unSelectSize)
                    viewpager.currentItem = 0
                }
                R.id.rbShippingHistory -> {
                    rbShippingAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, unSelectSize)
                    rbShippingHistory.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectSize)
                    viewpager.currentItem = 1
                }
            }
            // This event is posted on every check change, including those caused by swiping, and
            // SourceHistoryFragment reloads from page 1 when it receives it.
            updateEventInfo(BaseEventInfo(EventConstants.UPDATE_SOURCE_LIST))
        }
    }

    override fun initData() {
        mMainTabAdapter = MainTabAdapter(childFragmentManager, mFragments)
        viewpager.adapter = mMainTabAdapter
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                // Position 0 checks rbShippingAll, and any other position checks
                // rbShippingHistory.
                if (position == 0) {
                    rbShippingAll.isChecked = true
                } else {
                    rbShippingHistory.isChecked = true
                }
            }
        })
    }
}
