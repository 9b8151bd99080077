/*
 * Shows the account's profile summary and pending order counts on a main tab, and sends its
 * entries to other screens through the Navigation component. Click handlers that need an account
 * call checkLogin first, which sends signed-out users to the login screen instead. Data reloads on
 * every onResume and whenever an UPDATE_INFO event arrives on LiveDataBus. A signed-in user
 * triggers getMyCenterInfo, whose success path fills the views in bindUI, while a signed-out user
 * gets placeholders from bindNoDataUI. Both paths publish the sum of pending order counts as an
 * EVENT_TYPE_UPDATE_ORDER_NUM_ALL event.
 */
package com.obbelix.guest.main.tab

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.navigation.Navigation

import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit

import kotlinx.android.synthetic.main.fragment_my.*

import rex.ibaselibrary.curr_pro_unique.bean.ApiResponse
import rex.ibaselibrary.curr_pro_unique.bean.BaseEventInfo
import rex.ibaselibrary.curr_pro_unique.bean.UserCenter
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.AccountUtils
import rex.ibaselibrary.utils.LiveDataBus
import rex.ibaselibrary.utils.LogUtils

class MyFragment : BaseMainFragment() {

    override fun initView() {
        tvName.setOnClickListener {
            if (!checkLogin()) return@setOnClickListener
            Navigation.findNavController(it).navigate(R.id.action_mainFragment_to_PersonInfoFragment, null)
        }
        ivSetting.setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.action_mainFragment_to_settingFragment)
        }
        civIcon.setOnClickListener {
            if (!checkLogin()) return@setOnClickListener
            Navigation.findNavController(it).navigate(R.id.action_mainFragment_to_PersonInfoFragment, null)
        }

        // Publishing goods needs no login here, because it only sends a CHANGE_TAB event with tab
        // 1 for another part of the app to act on.
        llPubGoods.setOnClickListener {
            updateEventInfo(
                BaseEventInfo(
                    EventConstants.CHANGE_TAB,
                    1
                )
            )
        }

        llWallet.setOnClickListener {
            if (!checkLogin()) return@setOnClickListener
            // The value passed on is the text currently shown in tvBondNum, not a fresh request.
            // It is therefore whatever the last bindUI or bindNoDataUI wrote, and "0" before any
            // data arrives.
            val bond = tvBondNum.text.toString()
            val bundle = Bundle()
            bundle.putString(Constants.BALANCE, bond)
            Navigation.findNavController(it).navigate(R.id.action_mainFragment_to_WalletFragment, bundle)
        }

        llConsignment.setOnClickListener {
            if (!checkLogin()) return@setOnClickListener
            Navigation.findNavController(it).navigate(R.id.action_mainFragment_to_ConsignmentPartFragment, null)
        }

        llApplicationInvoice.setOnClickListener {
            if (!checkLogin()) return@setOnClickListener
            Navigation.findNavController(it).navigate(R.id.action_mainFragment_to_InvoicePartFragment, null)
        }

        llComplaint.setOnClickListener {
            if (!checkLogin()) return@setOnClickListener
            Navigation.findNavController(it).navigate(R.id.action_mainFragment_to_ComplaintFragment, null)
        }

        // Order status entries open the order list on the matching tab (1-based)
        for (index in 0 until llOrderStatus.childCount) {
            // The mapping comes from child order in the layout. The first child opens tab 1 and
            // the third opens tab 3, so reordering or inserting children in llOrderStatus shifts
            // which tab each entry opens.
            llOrderStatus.getChildAt(index).setOnClickListener {
                if (!checkLogin()) return@setOnClickListener
                val bundle = Bundle()
                bundle.putInt(Constants.INDEX, index + 1)
                Navigation.findNavController(it).navigate(R.id.action_mainFragment_to_OrderAllFragment, bundle)
            }
        }
    }

    /**
     * Returns false after starting the login navigation, so callers just return from their click
     * handler. tvName is used to find the NavController, which lets any listener call this
     * whatever view was clicked.
     */
    private fun checkLogin():Boolean {
        if (!AccountUtils.isLogin()) {
            toast(getString(R.string.need_login_tip))
            Navigation.findNavController(tvName).navigate(R.id.action_mainFragment_to_LoginFragment)
            return false
        }
        return true
    }

    /**
     * Runs on every onResume and on each UPDATE_INFO event, so the screen is refreshed each time
     * it returns to the foreground. A failure or error only shows a toast and keeps the values
     * already on screen.
     */
    private fun initInfo() {
        LogUtils.log(javaClass,"initInfo1")
        if (AccountUtils.isLogin()) {
            APIService.get()
                .getMyCenterInfo()
                .ok {
                    bindUI(it)
                }.fail {
                    toast(it)
                }.error {
                    toast(it)
                }.enqueue(this)
        } else {
            bindNoDataUI()
        }
    }

    /**
     * Resets every field to a neutral value and hides all badges, so values from a previous
     * session don't stay visible after logout. Sending a total of 0 lets listeners of the
     * order-count event clear their own totals too.
     */
    private fun bindNoDataUI() {
        civIcon.setImageResource(R.mipmap.icon_head_default)
        tvName?.text = getString(R.string.click_login)
        tvSendOutGoodsNum.text = "0"
        tvSuccessRate.text = "0%"
        tvFavorableRate.text = "0%"
        tvBalanceNum.text = "0"
        tvBondNum.text = "0"
        tvPointsNum.text = "0"

        ivStatusPerson.visibility = View.GONE
        ivStatusCompany.visibility = View.GONE
        tipToConfirmed.visibility = View.GONE
        tipWaitPub.visibility = View.GONE
        tipInTransportation.visibility = View.GONE
        tipToPaid.visibility = View.GONE
        tipToEvaluated.visibility = View.GONE

        updateEventInfo(
            BaseEventInfo(
                EventConstants.EVENT_TYPE_UPDATE_ORDER_NUM_ALL,
                0
            )
        )
    }


    /**
     * If either the response or its data is null, nothing is changed and the previous values stay
     * on screen.
     */
    private fun bindUI(response: ApiResponse<UserCenter>?) {
        response?.data?.let {
            bindImageHeader(civIcon, it.head)
            tvName.text = "${it.nickname}"

            ChatManagerKit.nickName = "${it.nickname}"
            tvSendOutGoodsNum.text = "${it.cargoCount}"
            // Rates are scaled by 100 before the percent sign is added, so a rate of 0.5 is shown
            // as 50 in whatever form the number type prints.
            tvSuccessRate.text = "${it.successRate * 100}%"
            tvFavorableRate.text = "${it.praiseRate * 100}%"
            tvBalanceNum.text = "${it.balanceYuan}"
            tvBondNum.text = "${it.depositYuan}"
            tvPointsNum.text = "${it.point}"

            if (it.idCardStatus == 1) {
                ivStatusPerson.visibility = View.VISIBLE
            } else {
                ivStatusPerson.visibility = View.GONE
            }
            if (it.corpStatus == 1) {
                ivStatusCompany.visibility = View.VISIBLE
            } else {
                ivStatusCompany.visibility = View.GONE
            }

            // A badge is shown only for a count above zero, and a count of zero or below hides it.
            // The same rule is repeated for each of the five order states.
            if (it.todoConfirmCount > 0) {
                tipToConfirmed.visibility = View.VISIBLE
                tipToConfirmed.text = "${it.todoConfirmCount}"
            } else {
                tipToConfirmed.visibility = View.GONE
            }

            if (it.todoDepartCount > 0) {
                tipWaitPub.visibility = View.VISIBLE
                tipWaitPub.text = "${it.todoDepartCount}"
            } else {
                tipWaitPub.visibility = View.GONE
            }

            if (it.doingTransitCount > 0) {
                tipInTransportation.visibility = View.VISIBLE
                tipInTransportation.text = "${it.doingTransitCount}"
            } else {
                tipInTransportation.visibility = View.GONE
            }

            if (it.todoPayCount > 0) {
                tipToPaid.visibility = View.VISIBLE
                tipToPaid.text = "${it.todoPayCount}"
            } else {
                tipToPaid.visibility = View.GONE
            }

            if (it.todoCommentCount > 0) {
                tipToEvaluated.visibility = View.VISIBLE
                tipToEvaluated.text = "${it.todoCommentCount}"
            } else {
                tipToEvaluated.visibility = View.GONE
            }

            // For example, counts of 2, 0, 1, 0 and 3 give a total of 6, which is published even
            // when it is 0.
            val all = it.todoConfirmCount + it.todoDepartCount + it.doingTransitCount +
                    it.todoPayCount + it.todoCommentCount
            updateEventInfo(
                BaseEventInfo(
                    EventConstants.EVENT_TYPE_UPDATE_ORDER_NUM_ALL,
                    all
                )
            )

        }
    }

    override fun onResume() {
        super.onResume()
        initInfo()
    }

    override fun initData() {
        // Observing with this fragment as the lifecycle owner ties the subscription to the
        // fragment's lifecycle, and every event on UPDATE_INFO starts a full reload through
        // initInfo.
        LiveDataBus.get().with(EventConstants.UPDATE_INFO).observe(this, Observer {
            initInfo()
        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_my

    override fun isRootUI(): Boolean = false
}
