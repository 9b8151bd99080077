/*
 * The withdraw screen's done button shows a toast and then closes the screen, the same as the back
 * arrow; initData does nothing.
 */
package com.obbelix.guest.main.tab.my.money

import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment

import kotlinx.android.synthetic.main.fragment_item_withdraw.*

/**
 * 盛会钱包
 */
class WithdrawFragment : BaseMainFragment() {

    override fun getLayoutId() = R.layout.fragment_item_withdraw
    override fun initView() {
        ivLeft.setOnClickListener { finish(it) }
        tvDone.setOnClickListener {
            toast("模拟")
            finish(it)
        }
    }

    override fun initData() {

    }
}
