/*
 * Shows the four tab pages in a ViewPager and keeps the bottom tabs and the pager in step both
 * ways: a tab click turns the pager, and a turned page checks the tab at its index. 发货 and two bus
 * events open other screens through the navigation graph, and each event passes its posted cargo
 * id on as the argument.
 */
package com.obbelix.guest.main

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import com.obbelix.guest.main.chat.ConversationFragment
import com.obbelix.guest.main.tab.MyFragment
import com.obbelix.guest.main.tab.findcar.FindCarFragment
import com.obbelix.guest.main.tab.pubed.SourceShippingFragment
import kotlinx.android.synthetic.main.fragment_main.*
import rex.ibaselibrary.activity.MainTabAdapter
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.utils.LiveDataBus

/**
 * The main screen: the pages 找车, 货源, 消息 and 我的 under a bottom tab bar, and 发货. A posted
 * CHANGE_TAB turns to the page of that index; a cargo published and posted for choosing or
 * designating its driver opens that screen for it.
 */
class MainFragment : BaseMainFragment() {
    // By tab index.
    private val pages = listOf<Fragment>(FindCarFragment(), SourceShippingFragment(), ConversationFragment(), MyFragment())

    override fun getLayoutId(): Int = R.layout.fragment_main

    override fun initView() {
        // Same order and length as pages, so a tab and a page share an index.
        val tabs = listOf(rbFindCar, rbSource, rbMessage, rbMy)
        viewPager.adapter = MainTabAdapter(childFragmentManager, pages)
        // With a limit equal to the page count, every page stays created while tabs change.
        viewPager.offscreenPageLimit = pages.size
        tabs.forEachIndexed { index, tab ->
            tab.setOnClickListener { viewPager.currentItem = index }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tabs[position].isChecked = true
            }
        })
        // The pager opens on page 0 without calling onPageSelected, so the first tab is checked
        // here.
        tabs[0].isChecked = true
        tvPub.setOnClickListener {
            findNavController().navigate(R.id.action_mainFragment_to_PubFastFragment)
        }
    }

    override fun initData() {
        LiveDataBus.get().with(EventConstants.CHANGE_TAB).observe(this, Observer {
            // Indices outside pages are ignored: a posted 4 leaves the current page as it is.
            if (it as Int in pages.indices) viewPager.currentItem = it
        })
        mapOf(
            EventConstants.EVENT_TO_CHOOSE_DRIVER to R.id.action_mainFragment_to_ChooseDriverFragment,
            EventConstants.EVENT_TO_DIRECTDRIVER to R.id.action_mainFragment_to_DirectDriverFragment
        ).forEach { (event, action) ->
            LiveDataBus.get().with(event, String::class.java).observe(this, Observer {
                findNavController().navigate(action, Bundle().apply { putString(Constants.CARGO_ID, it) })
            })
        }
    }
}
