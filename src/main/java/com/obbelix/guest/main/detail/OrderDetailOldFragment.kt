/*
 * Shows one freight order's details to the cargo owner and drives each confirmation step the owner
 * takes on it. getData reads the ids from the arguments and loads the detail by offer id, or by
 * transit id or cargo id. bindUI then fills the screen and sets mStatus, isPriceConfirm,
 * mTransitId and the price fields, and confirmCom later reads these when the confirm button is
 * tapped. A confirm either saves one status flag through transitSave, or goes through
 * guestConfirm, which may first pay a deposit: payForDeposit stores payMap, the pay result comes
 * in on LiveDataBus, queryPayResult polls the trade, and confirmOrder then sends the price or
 * offer confirmation. The observers set in initView and every network callback share these mutable
 * fields, so bindUI must run before a confirm acts on the loaded order.
 */
package com.obbelix.guest.main.detail

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import com.obbelix.guest.main.chat.ChatOneFragment
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.umeng.analytics.MobclickAgent
import okhttp3.RequestBody
import rex.ibaselibrary.activity.MapOneActivity
import rex.ibaselibrary.activity.wxpay.PayReq
import rex.ibaselibrary.activity.wxpay.PayUtils
import rex.ibaselibrary.base.dialog.BaseChooseDialog
import rex.ibaselibrary.base.dialog.KeyboardDialog
import rex.ibaselibrary.curr_pro_unique.bean.ApiResponse
import rex.ibaselibrary.curr_pro_unique.bean.BaseEventInfo
import rex.ibaselibrary.curr_pro_unique.bean.OfferDetail
import rex.ibaselibrary.curr_pro_unique.bean.TransitSaveReq
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.http.APIHelper
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.http.calladapter.LiveDataCall
import rex.ibaselibrary.utils.LiveDataBus
import rex.ibaselibrary.utils.LogUtils
import rex.ibaselibrary.view.CircleImageView
import kotlin.math.roundToInt

class OrderDetailOldFragment : BaseMainFragment() {

    /**
     * Read from the OFFER_ID argument. When it is non-empty, getData loads by offer, and
     * getOfferId returns it ahead of the cargo and transit ids.
     */
    var mOfferId: String? = null

    /**
     * The detail that bindUI bound last. It is null until the first load succeeds, and then
     * confirmCom's truck-side checks are false, so the plain save without a next position is used.
     */
    var mData: OfferDetail? = null

    /**
     * Fallback id. getTransitDetail loads by it when mTransitId is empty, and it is also passed to
     * callPhone.
     */
    var mCargoId: String? = null
    /**
     * Either 0 or 1. bindUI sets it from the server and guestConfirm sets it from the checkbox.
     * priceConfirm and offerConfirm send it.
     */
    var mNeedDeposit = 0
    /**
     * Stays -1 until bindUI sets it, and bindUI only does so when a transit id is present. At -1
     * both when blocks take their else branch: bindUI shows the new-order layout and confirmCom
     * goes to guestConfirm.
     */
    var mStatus = -1
    /**
     * Sent as a string by uploadFeeAndBond, as an Int by offerConfirm, and put into payMap.
     * guestConfirm refuses to go on while it is 0 or less.
     */
    var mExprice = 0

    //订单编号
    var mTransitNo: String? = null

    //订单id
    var mTransitId: String? = null
    /**
     * Replaced by the unit picked in the keyboard dialog or by the server's priceUnit in bindUI.
     */
    var mPriceUnit = "趟"

    //true 订单未确认 ， false 订单已经确认
    var isPriceConfirm = false

    //true 已经抢单了 但是车主未确认
    var isWait = false

    /**
     * Sets up the click handlers and two bus observers. Both observers are bound to this
     * fragment's lifecycle, so they stop delivering once it is destroyed.
     */
    override fun initView() {

        view!!.findViewById<RelativeLayout>(R.id.ivLeft).setOnClickListener {
            finish(it)
        }
        view!!.findViewById<TextView>(R.id.tvChangeFee).setOnClickListener {

            activity?.let { act ->
                MobclickAgent.onEvent(activity, "id_order_detail_change_fee")

                // The entered price and unit are only kept in the fields here. Nothing reaches the
                // server until a later confirm sends mExprice and mPriceUnit.
                KeyboardDialog(act, object :
                    KeyboardDialog.OnTextCallBack {
                    override fun getInput(money: Double, unit: String) {
                        // Stored in hundredths of the entered amount, rounded to the nearest, e.g.
                        // 12.5 becomes 1250 and 19.99 1999.
                        mExprice = (money * 100).roundToInt()
                        mPriceUnit = unit
                        // Shows the raw amount with the unit, e.g. 12.5 with unit 趟 gives
                        // "12.5元/趟". bindUI later writes feeYuan into the same view without the
                        // unit.
                        act.findViewById<TextView>(R.id.tvFeeSumNum).text = "${money}元/$unit"
                    }
                }, true).show()
            }
        }

        view!!.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            confirmCom()
        }

        // payMap is only set while a payment started by payForDeposit is in progress. Results that
        // arrive while it is null are ignored. Success goes on to a server-side check of the
        // trade; failure or cancel puts the button back to its confirm label.
        LiveDataBus.get()
            .with(EventConstants.EVENT_PAY_RESULT_CLIENT, Boolean::class.java)
            .observe(this, Observer<Boolean> { isSuccess ->
                LogUtils.log(this.javaClass, "收到支付回调：$isSuccess")
                payMap?.let {
                    if (isSuccess) {
                        queryPayResult(it)
                    } else {
                        //支付失败 支付取消
                        view!!.findViewById<TextView>(R.id.tvConfirm).text = "确认订单"
                        view!!.findViewById<TextView>(R.id.tvConfirm).isEnabled = true
                        LogUtils.log(it.javaClass, "客户端支付已经失败无需二次校验...")
                        payMap = null
                    }
                }

            })

        // Any UPDATE_INFO_ORDER event reloads the page. initData runs getData again, which reads
        // the arguments afresh and fetches the detail.
        LiveDataBus.get()
            .with(EventConstants.UPDATE_INFO_ORDER)
            .observe(this, Observer<Any?> {
                initData()
            })
    }

    /**
     * Holds the pay info from getPayInfo plus the offer, deposit, unit and id extras. It is
     * cleared once verification ends, whether it passed or failed, and also on a client-side
     * failure.
     */
    var payMap: HashMap<String, String>? = null
    /**
     * Counts failed status checks for the current trade. queryPayResult resets it to 0.
     */
    var mPayQueries = 0


    /**
     * Runs in two steps. First it uploads the price, unit and deposit choice, and only if that
     * succeeds does it save priceConfirmStatus "1" through transitSave with no next position. It
     * does nothing when mTransitId is null.
     */
    private fun priceConfirm() {

        //须先确认价格

        LogUtils.log(this.javaClass, "priceConfirm mTransitId:$mTransitId")

        mTransitId?.let { tid ->
            showWaiting()
            APIService.get()
                .uploadFeeAndBond(tid, mExprice.toString(), mPriceUnit, mNeedDeposit.toString())
                .ok(Observer<ApiResponse<Any>> {
                    LogUtils.log(this.javaClass,"确认价格成功继续上传状态")
                    // This dialog closes before transitSave opens its own waiting dialog, so the
                    // two requests never show two dialogs at once.
                    dismissWaiting()

                    LogUtils.log(this.javaClass, "priceConfirm mTransitId:$tid")

                    val saveReq = TransitSaveReq()
                    saveReq.transitId = tid
                    saveReq.priceConfirmStatus = "1"

                    LogUtils.log(
                        this.javaClass, "priceConfirm " + APIHelper.getRequestBody(saveReq)
                    )
                    transitSave(APIHelper.getRequestBody(saveReq))
                })
                .fail(Observer<String> {
                    toast(it)
                    dismissWaiting()
                })
                .error(Observer<String> {
                    toast(it)
                    dismissWaiting()
                })
                .enqueue(this)
        }
    }

    //根据当前订单状态处理确认按钮
    private fun confirmCom() {
        // isWait comes from the IS_WAIT argument and means the truck owner has not yet accepted.
        // In that state every tap is ignored, matching the waiting label that bindUI shows.
        if (isWait) return

        val para = TransitSaveReq()
        para.transitId = mTransitId
        // The value sent as the next position depends on the step. It is 3 after departure, 4
        // after arrival and 5 after payment, and only when the truck side has already confirmed
        // that step. Otherwise it is -1. For example, status 0 with truckDepartConfirmStatus 1
        // saves departConfirmStatus "1" and passes 3.
        when (mStatus) {
            0 -> {
                // bindUI forces mStatus to 0 whenever isPriceConfirm is true, so an unsettled
                // price always takes this branch before any departure step.
                if (isPriceConfirm) {
                    //货主确认价格 点击
                    guestConfirm()
                } else {
                    para.departConfirmStatus = "1"
                    if (mData?.truckDepartConfirmStatus == 1) {
                        transitSave(APIHelper.getRequestBody(para), 3)
                    } else {
                        transitSave(APIHelper.getRequestBody(para))
                    }
                }
            }
            3 -> {
                //货主发车
                para.arriveConfirmStatus = "1"

                //车主处于等待车主确认送达
                if (mData?.truckArriveConfirmStatus == 1) {
                    transitSave(APIHelper.getRequestBody(para), 4)
                } else {
                    transitSave(APIHelper.getRequestBody(para))
                }
            }
            5 -> {
                //等待收款
                para.payConfirmStatus = "1"

                if (mData?.truckPayConfirmStatus == 1) {
                    transitSave(APIHelper.getRequestBody(para), 5)
                } else {
                    transitSave(APIHelper.getRequestBody(para))
                }
            }
            8 -> {
                goEvaluate()
            }
            9 -> {
                toast("已评价")
            }
            else -> guestConfirm()
        }
    }


    /**
     * Passes the transit id under the CARGO_ID key together with the order number. mTransitNo can
     * be null when the server sent no number. Nothing happens when mTransitId is null.
     */
    private fun goEvaluate() {
        mTransitId?.let {
            val bundle = Bundle()
            bundle.putString(Constants.CARGO_ID, it)
            bundle.putString(Constants.CARGO_NO, mTransitNo)
            findNavController().navigate(R.id.action_OrderDetailFragment_to_EvaluateFragment, bundle)
        }
    }

    /**
     * A null body is skipped silently. On success it confirms, sends the update event with
     * nextPosition and closes the page. On failure or error it shows the message and keeps the
     * page open, so the user can retry.
     */
    private fun transitSave(req: RequestBody?, nextPosition: Int = -1) {
        req?.let {
            showWaiting()
            APIService.get().transitSave(it)
                .ok(Observer<ApiResponse<Any>> {
                    toast("确认成功")
                    updateEventInfo(
                        BaseEventInfo(
                            EventConstants.UPDATE_INFO_ORDER,
                            nextPosition
                        )
                    )
                    dismissWaiting()
                    finish()
                })
                .fail(Observer<String> {
                    toast(it)
                    dismissWaiting()
                })
                .error(Observer<String> {
                    toast(it)
                    dismissWaiting()
                })
                .enqueue(this)
        }
    }


    /**
     * Needs a price above 0. A new order whose price is still 0 gets the reminder dialog until one
     * is entered in the keyboard dialog. With the deposit checked it pays first; otherwise it
     * confirms directly.
     */
    private fun guestConfirm() {
        LogUtils.log(this.javaClass, "guestConfirm")

        if (mExprice > 0) {
            // The deposit choice comes from the checkbox, and the confirm requests send it.
            val needDeposit = if (view!!.findViewById<CheckBox>(R.id.cbNeedBond).isChecked) 1 else 0
            mNeedDeposit = needDeposit
            if (needDeposit == 1) {
                payForDeposit(needDeposit)
            } else {
                confirmOrder()
            }
        } else {
            activity?.let {
                BaseChooseDialog(
                    it, it.getString(R.string.remind),
                    it.getString(
                        R.string.dialog_confirm_order_tip
                    ), "", it.getString(R.string.i_know)
                ).show()
            }
        }
    }

    /**
     * Requests pay info for bizType 1, with the id from getOfferId converted to an Int. On success
     * it disables the button, labels it as paying, and hands the server's map to PayUtils.pay. The
     * outcome comes back through the EVENT_PAY_RESULT_CLIENT observer in initView.
     */
    private fun payForDeposit(needDeposit: Int) {

        MobclickAgent.onEvent(activity, "id_order_detail_pay")

        LogUtils.log(this.javaClass, "payForDeposit:$needDeposit , ${getOfferId()}")
        // Cleared before the request goes out, so a pay result that arrives while it is in flight
        // finds no payMap and is ignored.
        payMap = null

        val offerId = getOfferId()

        if (offerId != null) {

            val bizId = offerId.toInt()

            val payReq = PayReq()
            payReq.bizType = 1
            payReq.bizId = bizId

            APIHelper.getRequestBody(payReq)?.let {
                showWaiting()
                APIService.get()
                    .getPayInfo(it)
                    .ok(Observer<ApiResponse<Map<String, String>>> { t ->
                        dismissWaiting()
                        t?.data?.let {
                            // Copies the response map, so the extra keys added below do not change
                            // the map passed to PayUtils.pay.
                            payMap = HashMap(it)
                            payMap?.put("offer", "$mExprice")
                            payMap?.put("needDeposit", "$needDeposit")
                            payMap?.put("priceUnit", mPriceUnit)
                            payMap?.put("offerId", "${getOfferId()}")
                            view!!.findViewById<TextView>(R.id.tvConfirm).text = "支付中.."
                            view!!.findViewById<TextView>(R.id.tvConfirm).isEnabled = false
                            PayUtils.pay(it, context!!)
                        } ?: run {
                            toast("获取支付凭证失败")
                        }
                    })
                    .fail(Observer<String> {
                        toast(it)
                        dismissWaiting()
                    })
                    .error(Observer<String> {
                        toast(it)
                        dismissWaiting()
                    })
                    .enqueue(this)
            }
        }
    }

    /**
     * Checks the trade named by the tradeNo key. The same callback object is passed again on each
     * retry, so every answer comes back to this handler. Without a tradeNo it only closes the
     * waiting dialog.
     */
    private fun queryPayResult(payInfo: Map<String, String>) {
        showWaiting("支付校验中...")
        mPayQueries = 0
        view!!.findViewById<TextView>(R.id.tvConfirm).text
        payInfo["tradeNo"]?.let {
            PayUtils.queryStatus(it, this, object : PayUtils.ResultCallback {
                override fun result(isOK: Boolean, tradeNo: String, callback: PayUtils.ResultCallback) {
                    if (isOK) {
                        view!!.findViewById<CheckBox>(R.id.cbNeedBond).isChecked
                        //微信支付成功，去确认订单
                        ToastUtil.toastShortMessage("支付校验成功")
                        // The order confirmation runs only after the server reports the trade as
                        // paid. The client's own success signal is not enough on its own.
                        confirmOrder()
                        payMap = null
                    } else {
                        LogUtils.log(this.javaClass, "继续支付校验中......")
                        // Each failed check asks again after two seconds, up to ten times; then
                        // the waiting dialog from queryPayResult closes and the button is offered
                        // again.
                        if (++mPayQueries < 10) {
                            // The retry is posted on the fragment's view. If the view is already
                            // gone, no further check is scheduled.
                            view?.postDelayed({ PayUtils.queryStatus(tradeNo, this@OrderDetailOldFragment, callback) }, 2000)
                        } else {
                            dismissWaiting()
                            toast("支付校验失败")
                            view!!.findViewById<TextView>(R.id.tvConfirm).text = "确认订单"
                            view!!.findViewById<TextView>(R.id.tvConfirm).isEnabled = true
                            payMap = null
                        }
                    }
                }
            })
        } ?: run {
            dismissWaiting()
        }
    }

    /**
     * isPriceConfirm is set in bindUI. When it is true the price and deposit are settled through
     * the transit, and otherwise the offer itself is confirmed.
     */
    private fun confirmOrder() {
        if (isPriceConfirm) {
            LogUtils.log(this.javaClass, "价格确认")
            priceConfirm()
        } else {
            LogUtils.log(this.javaClass, "原始订单确认")
            offerConfirm()
        }
    }

    /**
     * Empty strings are skipped like nulls. For example, mOfferId "" and mCargoId "42" give "42".
     * It returns null only when all three are empty.
     */
    internal fun getOfferId(): String? {
        return if (!TextUtils.isEmpty(mOfferId)) {
            mOfferId
        } else if (!TextUtils.isEmpty(mCargoId)) {
            mCargoId
        } else if (!TextUtils.isEmpty(mTransitId)) {
            mTransitId
        } else {
            null
        }
    }

    /**
     * Sends the chosen id together with the unit, deposit flag and price in hundredths. On success
     * it sends the update event and closes the page. On failure the button gets its confirm label
     * back and is enabled again.
     */
    private fun offerConfirm() {
        showWaiting("确认订单...")
        LogUtils.log(this.javaClass, "offerConfirm:$id")

        getOfferId()?.let {
            APIService.get()
                .offerConfirm(it, mPriceUnit, mNeedDeposit, mExprice)
                .ok(Observer<ApiResponse<Any>> {

                    updateEventInfo(
                        BaseEventInfo(
                            EventConstants.UPDATE_INFO_ORDER
                        )
                    )
                    toast("确认订单成功")
                    finish()
                    dismissWaiting()
                })
                .fail(Observer<String> {
                    view!!.findViewById<TextView>(R.id.tvConfirm).text = "确认订单"
                    view!!.findViewById<TextView>(R.id.tvConfirm).isEnabled = true
                    toast(it)
                    dismissWaiting()
                })
                .error(Observer<String> {
                    view!!.findViewById<TextView>(R.id.tvConfirm).text = "确认订单"
                    view!!.findViewById<TextView>(R.id.tvConfirm).isEnabled = true
                    toast(it)
                    dismissWaiting()
                })
                .enqueue(this)
        }
    }


    //报价等待我选择
    fun getOfferDetail() {
        // Only called from getData when mOfferId is non-empty. A response without data closes the
        // dialog and binds nothing.
        showWaiting()

        APIService.get()
            .getOfferDetail(mOfferId!!)
            .ok(Observer<ApiResponse<OfferDetail>> {
                dismissWaiting()
                it?.data?.let {
                    bindUI(it)
                }
            })
            .fail(Observer<String> {
                toast(it)
                dismissWaiting()
            })
            .error(Observer<String> {
                toast(it)
                dismissWaiting()
            })
            .enqueue(this)
    }

    /**
     * Also invoked by the UPDATE_INFO_ORDER observer, so each reload goes through the same
     * argument checks.
     */
    override fun initData() {
        getData()
    }

    /**
     * Reads all the arguments on every call. When all three ids are empty it shows an error and
     * closes the page. An offer id takes priority; otherwise the transit detail is loaded by
     * transit id or cargo id.
     */
    private fun getData() {
        arguments?.let { bundle ->
            mOfferId = bundle.getString(Constants.OFFER_ID)
            mCargoId = bundle.getString(Constants.CARGO_ID)
            mTransitId = bundle.getString(Constants.TRANSIT_ID)
            // Bundle.getBoolean gives false when the key is absent.
            isWait = bundle.getBoolean(Constants.IS_WAIT)
        }
        if ((TextUtils.isEmpty(mOfferId) && TextUtils.isEmpty(mTransitId)
                    && TextUtils.isEmpty(mCargoId))
        ) {
            toast("数据有误")
            LogUtils.log(this.javaClass, "数据有误")
            finish()
            return
        } else {
            LogUtils.log(this.javaClass, "mOfferId", mOfferId.toString())
            LogUtils.log(this.javaClass, "mTransitId", mTransitId.toString())
            LogUtils.log(this.javaClass, "mCargoId", mCargoId.toString())
        }

        if (!TextUtils.isEmpty(mOfferId)) {
            getOfferDetail()
        } else if (!TextUtils.isEmpty(mTransitId) || !TextUtils.isEmpty(mCargoId)) {
            showWaiting()

            val transitDetail = getTransitDetail()
            if (transitDetail != null) {
                transitDetail.ok(Observer<ApiResponse<OfferDetail>> {
                    dismissWaiting()
                    it?.data?.let {
                        bindUI(it)
                    }
                }).fail(Observer<String> {
                    toast(it)
                    dismissWaiting()
                }).error(Observer<String> {
                    toast(it)
                    dismissWaiting()
                }).enqueue(this)
            } else {
                dismissWaiting()
            }
        }

    }

    /**
     * With true, the two checkboxes work as a pair. Checking one unchecks and re-enables the other
     * and disables itself, so a box can only be cleared by checking its partner. Each also sets
     * the deposit text to 100.00元 or 0.00元, and the labels tvBond1 and tvBond2 check their box.
     * With false, both boxes are disabled and the labels only show a toast.
     */
    private fun setChangeBond(isChange: Boolean) {
        if (isChange) {
            view!!.findViewById<CheckBox>(R.id.cbNeedBond).setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    view!!.findViewById<CheckBox>(R.id.cbNeedBond).isEnabled = false
                    view!!.findViewById<CheckBox>(R.id.cbUnNeedBond).isChecked = false
                    view!!.findViewById<CheckBox>(R.id.cbUnNeedBond).isEnabled = true
                    view!!.findViewById<TextView>(R.id.tvBondDes).text = "100.00元"
                }
            }
            view!!.findViewById<TextView>(R.id.tvBond1).setOnClickListener {
                view!!.findViewById<CheckBox>(R.id.cbNeedBond).isChecked =
                    true
            }

            view!!.findViewById<CheckBox>(R.id.cbUnNeedBond).setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    view!!.findViewById<CheckBox>(R.id.cbUnNeedBond).isEnabled = false
                    view!!.findViewById<CheckBox>(R.id.cbNeedBond).isChecked = false
                    view!!.findViewById<CheckBox>(R.id.cbNeedBond).isEnabled = true
                    view!!.findViewById<TextView>(R.id.tvBondDes).text = "0.00元"
                }
            }
            view!!.findViewById<TextView>(R.id.tvBond2).setOnClickListener {
                view!!.findViewById<CheckBox>(R.id.cbUnNeedBond).isChecked =
                    true
            }
        } else {
            view!!.findViewById<CheckBox>(R.id.cbNeedBond).isEnabled = false
            view!!.findViewById<CheckBox>(R.id.cbUnNeedBond).isEnabled = false

            view!!.findViewById<TextView>(R.id.tvBond1).setOnClickListener {
                toast("确认订单后无法修改")
            }
            view!!.findViewById<TextView>(R.id.tvBond2).setOnClickListener {
                toast("确认订单后无法修改")
            }
        }
    }


    /**
     * The transit id is preferred over the cargo id. It returns null only when both are empty.
     */
    private fun getTransitDetail(): LiveDataCall<ApiResponse<OfferDetail>>? {
        return if (!TextUtils.isEmpty(mTransitId)) {
            APIService.get().getTransitDetail(mTransitId!!)
        } else if (!TextUtils.isEmpty(mCargoId)) {
            APIService.get().getTransitDetailByCargoId(mCargoId!!)
        } else {
            null
        }
    }


    /**
     * Fills the screen from a server detail and sets the fields that confirmCom and the pay flow
     * read.
     */
    private fun bindUI(data: OfferDetail) {

        // The deposit choice starts out locked. The status branches further down unlock it only
        // while the cargo owner can still set the price.
        setChangeBond(false)

        mData = data

        //押金金额
        view!!.findViewById<TextView>(R.id.tvBondDes).text = "${data.depositYuan}元"

        // The check runs before mTransitId is overwritten below. On a load by offer id or cargo id
        // with no transit argument, mStatus therefore keeps its earlier value, -1 on a first load,
        // unless the price rule below sets it to 0.
        if (!TextUtils.isEmpty(mTransitId)) {
            //需要押金 0：不需要 1：需要
            view!!.findViewById<CheckBox>(R.id.cbNeedBond).isChecked = data.needDeposit == 1
            view!!.findViewById<CheckBox>(R.id.cbUnNeedBond).isChecked = data.needDeposit != 1

            mStatus = data.status

            // Status 8 with a comment already made becomes 9, so the button shows the done state
            // and confirmCom only shows a toast.
            if (mStatus == 8 && data.cargoCommentStatus == 1) {
                //已评价
                mStatus = 9
            }

            view!!.findViewById<LinearLayout>(R.id.llOrderedUI).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvChangeFee).visibility = View.GONE
        }

        data.beforeUnloadImage?.let {
            bindImage(view!!.findViewById(R.id.ivLoadBefore), it)
        }

        data.afterUnloadImage?.let {
            bindImage(view!!.findViewById(R.id.ivLoadAfter), it)
        }

        data.receiptImage?.let {
            bindImage(view!!.findViewById(R.id.ivCallBack), it)
        }

        if (!TextUtils.isEmpty(data.beforeUnloadImage)) {
            view!!.findViewById<TextView>(R.id.tvPb1).text = "已装货"
            view!!.findViewById<TextView>(R.id.tvPb1).setBackgroundResource(R.drawable.bg_trans_tracking_gray)
        } else {
            view!!.findViewById<TextView>(R.id.tvPb1).text = "未装货"
            view!!.findViewById<TextView>(R.id.tvPb1).setBackgroundResource(R.drawable.bg_trans_tracking_green)
        }

        if (!TextUtils.isEmpty(data.receiptImage)) {
            view!!.findViewById<TextView>(R.id.tvPb2).text = "已发回执"
            view!!.findViewById<TextView>(R.id.tvPb2).setBackgroundResource(R.drawable.bg_trans_tracking_gray)
        } else {
            view!!.findViewById<TextView>(R.id.tvPb2).text = "未发回执"
            view!!.findViewById<TextView>(R.id.tvPb2).setBackgroundResource(R.drawable.bg_trans_tracking_green)
        }

        if (data.cargoCommentStatus == 1) {
            view!!.findViewById<TextView>(R.id.tvPb3).text = "已评价"
            view!!.findViewById<TextView>(R.id.tvPb3).setBackgroundResource(R.drawable.bg_trans_tracking_gray)
        } else {
            view!!.findViewById<TextView>(R.id.tvPb3).text = "去评价"
            view!!.findViewById<TextView>(R.id.tvPb3).setBackgroundResource(R.drawable.bg_trans_tracking_green)
        }

        mNeedDeposit = data.needDeposit

        //货主 0  or 车主 0 为需要货主确认费用和保证金
        isPriceConfirm = data.cargoPriceConfirmStatus != 1 || data.truckPriceConfirmStatus != 1

        LogUtils.log(data.javaClass, "isPriceConfirm: $isPriceConfirm")

        // This overrides any server status, so the price step always comes before departure,
        // arrival and payment.
        if (isPriceConfirm) {
            mStatus = 0
        }

        // The server values replace any price or unit typed in the keyboard dialog that has not
        // been sent yet.
        mTransitId = data.id
        mExprice = data.price
        mPriceUnit = data.priceUnit
        view!!.findViewById<TextView>(R.id.tvFeeSumNum).text = data.feeYuan.toString()
        LogUtils.log(data.javaClass, "mTransitId: $mTransitId")
        LogUtils.log(data.javaClass, "feeYuan: ${data.feeYuan}")

        // mData was just set to data, so this block runs on every bind.
        mData?.let { d ->
            view!!.findViewById<TextView>(R.id.tvConfirm).isEnabled = true

            if (isWait) {
                view!!.findViewById<TextView>(R.id.tvConfirm).text = "等到车主确认接单"
            } else {
                when (mStatus) {
                    // Status 0 has three stages in order. First the cargo owner sets the price
                    // (deposit unlocked, fee editable), then the page waits for the truck owner's
                    // price, then comes departure. The button is disabled while the page waits on
                    // the truck owner.
                    0 -> {
                        if (d.cargoPriceConfirmStatus != 1) {
                            LogUtils.log(d.javaClass, "等待货主确认价格")

                            setChangeBond(true)
                            view!!.findViewById<TextView>(R.id.tvConfirm).text = "确认价格"
                            view!!.findViewById<TextView>(R.id.tvChangeFee).visibility = View.VISIBLE
                        } else {
                            if (d.truckPriceConfirmStatus != 1) {
                                LogUtils.log(d.javaClass, "等待车主确认价格")

                                view!!.findViewById<TextView>(R.id.tvConfirm).text = "等待车主确认价格"
                                view!!.findViewById<TextView>(R.id.tvConfirm).isEnabled = false
                            } else {
                                if (d.cargoDepartConfirmStatus != 1) {
                                    LogUtils.log(d.javaClass, "等待货主确认发车")

                                    view!!.findViewById<TextView>(R.id.tvConfirm).text = "确认发车"

                                } else {
                                    LogUtils.log(d.javaClass, "等待车主确认发车")

                                    view!!.findViewById<TextView>(R.id.tvConfirm).text = "等待车主确认发车"
                                    view!!.findViewById<TextView>(R.id.tvConfirm).isEnabled = false
                                }
                            }
                        }

                    }

                    // Once the cargo side has confirmed arrival, the button is disabled until the
                    // truck owner confirms too.
                    3 -> {

                        if (mData?.cargoArriveConfirmStatus == 1) {
                            view!!.findViewById<TextView>(R.id.tvConfirm).text =  "等待车主确认送达"
                            view!!.findViewById<TextView>(R.id.tvConfirm).isEnabled = false
                        } else {
                            view!!.findViewById<TextView>(R.id.tvConfirm).text = "确认送达"
                        }

                    }

                    // Payment follows the same pattern as arrival: once the cargo side has
                    // confirmed, the page waits on the truck owner's receipt.
                    5 -> {
                        if (mData?.cargoPayConfirmStatus == 1) {
                            view!!.findViewById<TextView>(R.id.tvConfirm).text = "等待车主确认收款"
                            view!!.findViewById<TextView>(R.id.tvConfirm).isEnabled = false
                        } else {
                            view!!.findViewById<TextView>(R.id.tvConfirm).text = "确认付款"
                        }
                    }

                    8 -> view!!.findViewById<TextView>(R.id.tvConfirm).text = "去评价"
                    9 -> {
                        view!!.findViewById<TextView>(R.id.tvConfirm).text = "已评价"
                        view!!.findViewById<TextView>(R.id.tvConfirm).isEnabled = false
                    }

                    else -> {
                        // Every other status, including -1 when there is no transit, shows the
                        // new-order layout. The ordered section is hidden, the fee and deposit
                        // become editable, and the deposit box starts from the server's
                        // needDeposit.
                        setChangeBond(true)
                        view!!.findViewById<LinearLayout>(R.id.llOrderedUI).visibility = View.GONE
                        view!!.findViewById<TextView>(R.id.tvChangeFee).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tvConfirm).text = "确认订单"

                        view!!.findViewById<CheckBox>(R.id.cbNeedBond).isChecked =
                            d.needDeposit == 1

                        mTransitId = d.id
                        LogUtils.log(d.javaClass, "当前订单ID：$mTransitId")
                    }
                }
            }
        }

        // The order number is kept for goEvaluate. When the server sends none, a placeholder is
        // shown and mTransitNo keeps any earlier value.
        data.no?.let {
            view!!.findViewById<TextView>(R.id.tvTroNo).text = "订单编号  $it"
            mTransitNo = it
        } ?: run {
            view!!.findViewById<TextView>(R.id.tvTroNo).text = "订单编号  暂未生成"
        }

        view!!.findViewById<TextView>(R.id.tvLoadTimeDes).text = "${data.loadTime}可装"

        data.unloadTime?.let {
            view!!.findViewById<TextView>(R.id.tvTimeDesUnLoad).text = it
        }

        // A null categoryName counts as empty, e.g. with "5吨" it gives "5吨".
        var type: String? = data.categoryName ?: ""
        type += data.weightStr
        type += data.sizeStr
        view!!.findViewById<TextView>(R.id.tvGoodsType).text = type

        //车型车长
        if (data.boxType != null && data.boxType!!.contains(",")) {
            data.boxType = data.boxType!!.replace(",", " | ")
        }
        view!!.findViewById<TextView>(R.id.tvNeedCarType).text = data.boxType.toString()

        view!!.findViewById<TextView>(R.id.tvServiceTag).text = data.serviceTag.toString()

        // The driver controls are wired only when the detail includes a user. Without one, the
        // earlier handlers and texts stay as they were.
        data.user?.let { user ->
            view!!.findViewById<TextView>(R.id.tvSeeDriverPosition).setOnClickListener {
                // The string is split on commas, and the first two parts are parsed as doubles,
                // e.g. "113.2,23.1" gives 113.2 and 23.1. A string with fewer parts or non-numeric
                // parts is caught and logged, and the map does not open.
                user.lnglat?.let { lntLngString ->
                    try {
                        val strings = lntLngString.split(",")
                        MapOneActivity.start(
                            activity,
                            strings[0].toDouble(),
                            strings[1].toDouble(),
                            user.location ?: ""
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtils.log(lntLngString.javaClass, "查看司机位置 error$e")

                    }
                }
            }

            view!!.findViewById<ImageView>(R.id.ivCallPhone).setOnClickListener {
                user.phone?.let { phone ->
                    callPhone(phone, "订单详情", mCargoId, user.id.toString())
                }
            }

            view!!.findViewById<ImageView>(R.id.ivChat).setOnClickListener {
                // Opens the chat with the driver's id and display name, using this page's
                // navigation action.
                ChatOneFragment.start(
                    findNavController(),
                    R.id.action_OrderDetailFragment_to_ChatOneFragment,
                    user.id.toString(),
                    user.fullNameDes,
                    "",
                    "订单详情",
                    activity!!
                )
            }

            // An empty avatar path falls back to the default icon resource.
            if (!TextUtils.isEmpty(user.head)) {
                bindImage(view!!.findViewById(R.id.civIcon), user.head)
            } else {
                view!!.findViewById<CircleImageView>(R.id.civIcon)
                    .setImageResource(R.mipmap.icon_head_default)
            }

            view!!.findViewById<TextView>(R.id.tvName).text = "${user.fullNameDes}"

            user.truckName?.let {
                view!!.findViewById<TextView>(R.id.tvTruckName).text = it
            }

            view!!.findViewById<ImageView>(R.id.ivCallPhone).setOnClickListener {
                user.phone?.let { phone ->
                    callPhone(phone, "订单详情", mCargoId, user.id.toString())
                }
            }


        }

        //加载点
        val loads = data.loadAddressList
        // At most three load points are shown, and any entries after the third are ignored. Rows 2
        // and 3 are made visible when the list is long enough, even if that entry is null. This
        // method never hides them again.
        if (!loads.isNullOrEmpty()) {
            if (loads.size > 0) {
                loads[0]?.let {
                    view!!.findViewById<TextView>(R.id.tvFrom).text =
                        "${it.province} ${it.city} ${it.county}"
                    view!!.findViewById<TextView>(R.id.tvFromExt).text = "${it.address}"
                }
            }

            if (loads.size > 1) {
                view!!.findViewById<RelativeLayout>(R.id.rlLoad2).visibility = View.VISIBLE
                loads[1]?.let {
                    view!!.findViewById<TextView>(R.id.tvFrom2).text =
                        "${it.province} ${it.city} ${it.county}"
                    view!!.findViewById<TextView>(R.id.tvFromExt2).text = "${it.address}"
                }
            }

            if (loads.size > 2) {
                view!!.findViewById<RelativeLayout>(R.id.rlLoad3).visibility = View.VISIBLE
                loads[2]?.let {
                    view!!.findViewById<TextView>(R.id.tvFrom3).text =
                        "${it.province} ${it.city} ${it.county}"
                    view!!.findViewById<TextView>(R.id.tvFromExt3).text = "${it.address}"
                }
            }
        }

        //卸货点
        val unloads = data.unloadAddressList
        // The first unload point fills the always-present row. Rows 2 and 3 become visible only
        // when their entry is non-null, unlike the load rows above.
        if (!unloads.isNullOrEmpty()) {
            unloads[0]?.let {
                view!!.findViewById<TextView>(R.id.tvTo).text =
                    "${it.province} ${it.city} ${it.county}"
                view!!.findViewById<TextView>(R.id.tvToExt).text = "${it.address}"
            }


            if (unloads.size > 1) {
                unloads[1]?.let {

                    view!!.findViewById<RelativeLayout>(R.id.rlUnload2).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tvToUnLoad2).text =
                        "${it.province} ${it.city} ${it.county}"
                    view!!.findViewById<TextView>(R.id.tvToExtUnLoad2).text = "${it.address}"
                }
            }

            if (unloads.size > 2) {
                view!!.findViewById<RelativeLayout>(R.id.rlUnload3).visibility = View.VISIBLE
                unloads[2]?.let {
                    view!!.findViewById<TextView>(R.id.tvToUnLoad3).text =
                        "${it.province} ${it.city} ${it.county}"
                    view!!.findViewById<TextView>(R.id.tvToExtUnLoad3).text = "${it.address}"
                }
            }

            // The deposit text is rewritten from mData only when the unload list is non-empty,
            // with 0.0 when depositYuan is null. This replaces anything the checkbox listeners
            // wrote earlier in the bind.
            view!!.findViewById<TextView>(R.id.tvBondDes).text = "${mData?.depositYuan ?: 0.0}元"

        }
    }


    /**
     * The layout that every findViewById in this fragment looks up its views in.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_order_info
    }
}
