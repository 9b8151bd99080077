/*
 * Shows the bank-transfer payment screen. It reads the transit id, the freight fee and the
 * service-fee rate from the arguments, then works out the service fee and the total. Both amounts
 * are formatted with MoneyUtils.to2fYuan. The two copy buttons put fixed account details on the
 * clipboard, and the help button starts a phone call to the number in the string resources.
 */
package com.obbelix.guest.main.action

import android.text.Html
import android.widget.RelativeLayout
import android.widget.TextView
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.utils.MoneyUtils

/**
 * 对公转账
 */
class CorporatePaymentFragment : BaseMainFragment() {
    var mTransitId: String? = null
    /**
     * Stays 0 when the arguments lack TRANSIT_FEE, because Bundle.getInt returns 0 for a missing
     * key; the value is passed straight to MoneyUtils.to2fYuan.
     */
    var mTransitFee: Int = 0
    /**
     * A fraction, for example 0.05 for 5%; Bundle.getFloat gives 0 when the key is missing.
     */
    var mServiceFeeRate: Float = 0F

    override fun initView() {
        requireView().findViewById<RelativeLayout>(R.id.ivLeft)
                .setOnClickListener {
                    finish(it)
                }

        val phone = getString(R.string.help_phone_num)
        requireView().findViewById<TextView>(R.id.tvCallHelp)
                .setOnClickListener {
                    callPhone(phone, "订单详情投诉")
                }

        // Html.fromHtml renders the font tag, so only the highlighted phrase is drawn in the given
        // colour.
        requireView().findViewById<TextView>(R.id.tvDes).text = Html.fromHtml("订单运费金额较大，请以" +
                "<font color='#FF6145'>公对公</font>的形式，将运费支付至以下账户")

        requireView().findViewById<TextView>(R.id.tvCopyAccountName)
                .setOnClickListener {
                    copyText("示例贸易商行")
                    toast("复制成功")
                }
        requireView().findViewById<TextView>(R.id.tvCopyAccount)
                .setOnClickListener {
                    copyText("0000 0000 0000 0000")
                    toast("复制成功")
                }
    }

    override fun initData() {
        arguments?.let {
            mTransitId = it.getString(Constants.TRANSIT_ID)
            mTransitFee = it.getInt(Constants.TRANSIT_FEE)
            mServiceFeeRate = it.getFloat(Constants.SERVICE_FEE_RATE)
        }
        // The service fee is the fee times the rate, cut toward zero by toInt. For a fee of 10000
        // and a rate of 0.05, the service fee is 500 and the total is 10500. The total is computed
        // from the float product, not by adding the two truncated values.
        val serviceFee = MoneyUtils.to2fYuan((mTransitFee * mServiceFeeRate).toInt())
        val transitFee = MoneyUtils.to2fYuan(mTransitFee)
        val totalFee = MoneyUtils.to2fYuan((mTransitFee * mServiceFeeRate + mTransitFee).toInt())
        requireView().findViewById<TextView>(R.id.tvMoney).text = "¥ $totalFee"
        // The rate is shown as a percentage by multiplying it by 100.
        requireView().findViewById<TextView>(R.id.tvMoneyDes).text = "¥ ${transitFee}元运费+${serviceFee}元服务费(${mServiceFeeRate * 100}%)"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_corporate_payment
    }
}
