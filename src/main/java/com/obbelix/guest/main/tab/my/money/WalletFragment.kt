/*
 * Shows the wallet balance passed in the fragment's arguments, and links to the transaction list
 * and the withdraw screen through navigation actions.
 */
package com.obbelix.guest.main.tab.my.money

import androidx.navigation.Navigation

import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment

import kotlinx.android.synthetic.main.fragment_wallet.*

import rex.ibaselibrary.curr_pro_unique.common.Constants

/**
 * 盛会钱包
 */
class WalletFragment : BaseMainFragment() {

    override fun getLayoutId() = R.layout.fragment_wallet

    override fun initView() {
        // The back arrow closes this screen.
        ivLeft.setOnClickListener { finish(it) }
        llMoneyDetail.setOnClickListener {
            Navigation.findNavController(it)
                .navigate(R.id.action_WalletFragment_to_TransactionDetailsFragment)
        }
        llWithdraw.setOnClickListener {
            Navigation.findNavController(it)
                .navigate(R.id.action_WalletFragment_to_WithdrawFragment)
        }
    }

    override fun initData() {
        //设置金额
        arguments?.let {
            // A missing key shows 0.00; with no arguments at all, the text view keeps the text its
            // layout gives it.
            val balance = it.getString(Constants.BALANCE, "0.00")
            tvMoney.text = balance
        }
    }
}
