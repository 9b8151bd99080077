/*
 * Shows one freight order for the cargo side and drives each confirmation step from a single
 * confirm button. getData reads the ids from the arguments and loads either the offer detail or
 * the transit detail, and bindUI copies the result into the views and into the fields mStatus,
 * isPriceConfirm, mExprice, mPriceUnit and mNeedDeposit. confirmCom reads those fields to pick an
 * action: save a transit confirmation flag, open evaluation, or run guestConfirm. guestConfirm
 * either confirms at once or first pays a deposit, whose client result comes back over LiveDataBus
 * and is checked by polling before confirmOrder runs. A successful save posts an UPDATE_INFO_ORDER
 * event and closes the screen, and this fragment also reloads whenever that event arrives.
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
import androidx.lifecycle.MutableLiveData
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

/**
 * Holds one order's state between loading and confirming. bindUI overwrites most of these fields
 * on every load, so any price, unit or deposit choice the user made before a reload is replaced by
 * the server's values.
 */
class OrderDetailFragment : BaseMainFragment() {
    /**
     * Set from the server price in bindUI or from the keyboard dialog. guestConfirm only continues
     * when it is above zero; otherwise it shows a reminder dialog.
     */
    var mExprice: Int=0
    var mData: OfferDetail?=null
    var mOfferId: String?=null
    var mCargoId: String?=null
    /**
     * 1 means a deposit is wanted and 0 means none. bindUI sets it from the server and
     * guestConfirm sets it from cbNeedBond.
     */
    var mNeedDeposit: Int = 0
    var mTransitId: String?=null
    var mTransitNo: String?=null
    /**
     * Stays -1 until bindUI runs. The values 0, 3, 5, 8 and 9 pick branches in confirmCom and in
     * bindUI's label logic, and any other value, -1 included, falls to the full order-confirm
     * branch.
     */
    var mStatus: Int=-1
    /**
     * The default unit, used until the keyboard dialog or bindUI replaces it. It is sent with
     * mExprice in both confirm requests.
     */
    var mPriceUnit: String="趟"
    /**
     * Read from the IS_WAIT argument. When true, confirmCom does nothing and bindUI shows a
     * waiting label instead of an action.
     */
    var isWait: Boolean=false
    /**
     * True while either party has not confirmed the price. It forces mStatus to 0 and makes
     * confirmOrder take the priceConfirm path.
     */
    var isPriceConfirm = false

    /**
     * Non-null only while a deposit payment started here is in progress. It is the pay info plus
     * extra order keys, and it is cleared on failure, on success and before each new attempt.
     */
    var payMap: HashMap<String, String>? = null
    /**
     * Counts non-OK pay status answers for the current verification; queryPayResult resets it to
     * 0.
     */
    var mPayQueries = 0

    /**
     * Wires the static listeners and two bus observers. Both observers are bound to this
     * fragment's lifecycle, so they stop delivering once it is destroyed.
     */
    override fun initView() {
        view!!.findViewById<RelativeLayout>(R.id.ivLeft).setOnClickListener { finish(it) }
        // The change-fee action is only visible in the states where bindUI makes tvChangeFee
        // visible: unconfirmed price, or the default order-confirm state.
        view!!.findViewById<TextView>(R.id.tvChangeFee).setOnClickListener {
            activity?.let {ac->
                MobclickAgent.onEvent(ac, "id_order_detail_change_fee")
                val textCallBack: KeyboardDialog.OnTextCallBack = object : KeyboardDialog.OnTextCallBack {
                    override fun getInput(input: Double, unit: String) {
                        // Stores the typed price in hundredths, rounded to the nearest. For example,
                        // 12.5 becomes 1250 and 19.99 1999. offerConfirm and uploadFeeAndBond send
                        // this value.
                        mExprice = (input * 100).roundToInt()
                        mPriceUnit = unit
                        // The label shows the raw input rather than the stored hundredths. For
                        // example, typing 12.5 shows "12.5元/" followed by the unit, while mExprice
                        // becomes 1250.
                        ac.findViewById<TextView>(R.id.tvFeeSumNum).text =   "${input}元/${unit}"
                    }
                }
                KeyboardDialog(ac, textCallBack,true).show()
            }
        }
        view!!.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            confirmCom()
        }
        // The payment client's result channel. It only carries the client-side outcome, so a
        // success still has to be checked with the server.
        val data: MutableLiveData<Boolean> = LiveDataBus.get()
            .with(EventConstants.EVENT_PAY_RESULT_CLIENT,Boolean::class.java)
        data.observe(this,{isSuccess->
            LogUtils.log(javaClass,"收到支付回调："+isSuccess)
            // A result that arrives while payMap is null, meaning no payment was started here, is
            // ignored.
            payMap?.apply {
                if(isSuccess){
                    // Client success is not trusted as final; queryPayResult polls the server with
                    // the saved tradeNo before confirming.
                    queryPayResult(this)
                }else{
                    // On failure the confirm button is restored and payMap is cleared, so the next
                    // attempt fetches fresh pay info.
                    view!!.findViewById<TextView>(R.id.tvConfirm).apply {
                        text = "确认订单"
                        isEnabled = true
                    }
                    LogUtils.log(this@apply.javaClass,"客户端支付已经失败无需二次校验...")
                    payMap = null
                }
            }
        })

        // Reloads whenever the update event arrives, including events posted by this fragment's
        // own saves just before finish.
        LiveDataBus.get().with(EventConstants.UPDATE_INFO_ORDER).observe(this,{
            initData()
        })
    }

    /**
     * Confirms a negotiated price in two requests: it uploads the price, unit and deposit flag,
     * and only after that succeeds does it save priceConfirmStatus "1" through transitSave.
     * Without mTransitId nothing is sent and no waiting dialog is shown.
     */
    private fun priceConfirm(){
        LogUtils.log(javaClass,"priceConfirm mTransitId:$mTransitId")
        mTransitId?.let {transitId->
            showWaiting()
            // The numbers go out as strings. For example, mExprice 1250 and mNeedDeposit 1 are
            // sent as "1250" and "1".
            APIService.get().uploadFeeAndBond(transitId, "$mExprice", mPriceUnit,"$mNeedDeposit")
                .ok {
                    LogUtils.log(javaClass,"确认价格成功继续上传状态")
                    dismissWaiting()
                    LogUtils.log(javaClass,"priceConfirm mTransitId:$transitId")
                    val saveReq = TransitSaveReq()
                    saveReq.transitId = transitId
                    saveReq.priceConfirmStatus = "1"
                    LogUtils.log(javaClass,"priceConfirm "+ APIHelper.getRequestBody(saveReq))
                    // No next position is given here, so the update event carries the default -1.
                    transitSave(APIHelper.getRequestBody(saveReq))
                }
                .fail {
                    toast(it)
                    dismissWaiting()
                }
                .error {
                    toast(it)
                    dismissWaiting()
                }
                .enqueue(this)
        }
    }


    /**
     * Maps the current mStatus to an action. The request built below is only used by the
     * departure, arrival and payment branches.
     */
    private fun confirmCom(){
        // In wait mode the button does nothing, even though bindUI leaves it enabled.
        if (isWait) {
            return
        }
        val req = TransitSaveReq()
        req.transitId = mTransitId
        when(mStatus){
            0->{
                //待发车或含订单修改
                if(isPriceConfirm){
                    guestConfirm()
                }else{
                    req.departConfirmStatus = "1"
                    // If the other side has already set its flag, this save completes the step and
                    // the event carries a position: 3 here, 4 after arrival, 5 after payment.
                    // Otherwise it carries -1.
                    if(mData?.truckDepartConfirmStatus==1){//对方确认1
                        transitSave(APIHelper.getRequestBody(req),3)
                    }else{
                        transitSave(APIHelper.getRequestBody(req))
                    }
                }

            }
            3->{
                req.arriveConfirmStatus = "1"
                if(mData?.truckArriveConfirmStatus==1){//对方确认 已经送达
                    transitSave(APIHelper.getRequestBody(req),4)
                }else{
                    transitSave(APIHelper.getRequestBody(req))
                }
            }
            5->{

                req.payConfirmStatus = "1"
                if(mData?.truckPayConfirmStatus==1){//对方确认完成
                    transitSave(APIHelper.getRequestBody(req),5)
                }else{
                    transitSave(APIHelper.getRequestBody(req))
                }
            }
            8->{//去评价
                goEvaluate()
            }
            9->{//已评价
                toast("已评价")
            }
            else->{
                guestConfirm()
            }

        }
    }

    /**
     * Navigates only when mTransitId is set. The evaluation screen receives the transit id under
     * the CARGO_ID key and mTransitNo under CARGO_NO.
     */
    private fun goEvaluate() {
        mTransitId?.let {
            val bundle = Bundle()
            bundle.putString(Constants.CARGO_ID, mTransitId)
            bundle.putString(Constants.CARGO_NO, mTransitNo)
            findNavController().navigate(R.id.action_OrderDetailFragment_to_EvaluateFragment, bundle)
        }
    }

    /**
     * A null body sends nothing. On success it shows a toast, posts the update event with
     * nextPosition, and closes the screen; on failure the screen stays open with the error toast.
     */
    private fun transitSave(body:RequestBody?,nextPosition: Int = -1){
        body?.let {

            showWaiting()
            APIService.get().transitSave(body)
                .ok {
                    toast("确认成功")
                    updateEventInfo(BaseEventInfo(EventConstants.UPDATE_INFO_ORDER, nextPosition))
                    dismissWaiting()
                    finish()
                }
                .fail {
                    toast(it)
                    dismissWaiting()
                }
                .error {
                    toast(it)
                    dismissWaiting()
                }
                .enqueue(this)
        }
    }

    /**
     * 1.支付成定金，成功后调用确认接口；
     * 2.不需要的话确认接口需要
     */
    private fun guestConfirm(){
        if(mExprice>0){
            // Only cbNeedBond decides; cbUnNeedBond is not read here. setChangeBond keeps the two
            // boxes exclusive.
            val needDeposit = if (view!!.findViewById<CheckBox>(R.id.cbNeedBond).isChecked) 1 else 0//1:需要 0:不需要
            // The confirm requests send the choice made here.
            mNeedDeposit = needDeposit
            if(needDeposit==1){
                payForDeposit(needDeposit)
            }else{
                confirmOrder()
            }
        }else{
            activity?.let{
                BaseChooseDialog(it,it.getString(R.string.remind),
                    it.getString(R.string.dialog_confirm_order_tip),"",
                    it.getString(R.string.i_know)).show()
            }
        }
    }

    /**
     * Fetches pay info for the offer (bizType 1, with the offer id as bizId) and starts the client
     * payment. mOfferId must parse as an Int, and nothing happens when it is null.
     */
    private fun payForDeposit(needDeposit:Int) {
        MobclickAgent.onEvent(activity,"id_order_detail_pay")
        // Clears any stale payment first, so a pay result arriving before the new pay info is
        // ignored by the observer.
        payMap = null
        mOfferId?.let {
            val offerId = Integer.parseInt(it)
            val req = PayReq()
            req.bizType = 1
            req.bizId = offerId
            val body = APIHelper.getRequestBody(req)
            body?.let {
                showWaiting()
                APIService.get().getPayInfo(body)
                    .ok {
                        dismissWaiting()
                        it?.data?.let {map->
                            payMap = HashMap(map)//请求支付之前保存下来
                            payMap?.put("offer","$mExprice")
                            payMap?.put("needDeposit","$needDeposit")
                            payMap?.put("priceUnit",mPriceUnit)
                            payMap?.put("offerId",mOfferId!!)

                            // The button stays disabled until the pay result observer, the
                            // verification, or offerConfirm's failure path re-enables it.
                            view!!.findViewById<TextView>(R.id.tvConfirm).apply {
                                text = "支付中.."
                                isEnabled = false
                            }

                            // The outcome comes back through the EVENT_PAY_RESULT_CLIENT observer
                            // in initView. The labelled return skips the failure toast below.
                            PayUtils.pay(map,context!!)
                            return@ok
                        }
                        // Reached only when the response carries no data; the waiting dialog was
                        // already dismissed above.
                        toast("获取支付凭证失败")

                    }
                    .fail {
                        toast(it)
                        dismissWaiting()
                    }
                    .error {
                        toast(it)
                        dismissWaiting()
                    }
                    .enqueue(this)
            }
        }
    }

    /**
     * 支付校验
     */
    private fun queryPayResult(map: Map<String, String>) {
        // Starts the verification from zero. If the map has no tradeNo, only the waiting dialog is
        // dismissed and the button stays disabled.
        showWaiting("支付校验中...")
        mPayQueries = 0
        view!!.findViewById<TextView>(R.id.tvConfirm).apply {
            text
        }
        val tradeNo = map["tradeNo"]//查询全靠它
        tradeNo?.let {
            PayUtils.queryStatus(it,this,object :PayUtils.ResultCallback{
                // The callback passes itself back, so each delayed retry reuses the same object
                // and the shared mPayQueries counter.
                override fun result(isOK: Boolean, tradeNo: String,callback: PayUtils.ResultCallback) {
                    if(isOK){
                        val isChecked = view!!.findViewById<CheckBox>(R.id.cbNeedBond).isChecked
                        ToastUtil.toastShortMessage("支付校验成功")
                        // The waiting dialog is left up here; the request that confirmOrder starts
                        // dismisses it.
                        confirmOrder()
                        payMap = null//重置
                    }else{
                        LogUtils.log(javaClass,"继续支付校验中......")
                        // A non-OK status re-queries the same tradeNo after two seconds, up to
                        // ten times; then the waiting ends and the button is offered again.
                        if (++mPayQueries < 10) {
                            // The tenth non-OK answer stops the polling, so there are at most nine
                            // retries and about eighteen seconds of delay. If the view is already
                            // gone, postDelayed is skipped and polling stops.
                            view?.postDelayed({ PayUtils.queryStatus(tradeNo,this@OrderDetailFragment,callback) }, 2000)
                        } else {
                            dismissWaiting()
                            toast("支付校验失败")
                            view!!.findViewById<TextView>(R.id.tvConfirm).apply {
                                text = "确认订单"
                                isEnabled = true
                            }
                            payMap = null
                        }
                    }
                }
            })
        }?:dismissWaiting()
    }

    //去确定
    private fun confirmOrder(){
        // Chooses the confirm request from the flag that bindUI set. The same flag also decides
        // the status-0 branch in confirmCom.
        if(isPriceConfirm){//诚价
            LogUtils.log(javaClass, "价格确认")
            priceConfirm()
        }else{
            LogUtils.log(javaClass, "原始订单确认")
            offerConfirm()
        }
    }


    /**
     * Sends the offer id, unit, deposit flag and mExprice. Success posts the update event and
     * closes the screen. Failure re-enables the button, because the payment path disabled it.
     */
    private fun offerConfirm(){
        showWaiting("确认订单...")
        mOfferId?.let {
            APIService.get().offerConfirm(it,
                mPriceUnit,mNeedDeposit, mExprice).ok {
                updateEventInfo(BaseEventInfo(EventConstants.UPDATE_INFO_ORDER))

                toast("确认订单成功")
                finish()
                dismissWaiting()
            }
            .fail {
                view!!.findViewById<TextView>(R.id.tvConfirm).apply {
                    text = "确认订单"
                    isEnabled = true
                }
                toast(it)
                dismissWaiting()
            }
            .error {
                view!!.findViewById<TextView>(R.id.tvConfirm).apply {
                    text = "确认订单"
                    isEnabled = true
                }
                toast(it)
                dismissWaiting()
            }
            .enqueue(this)
        } ?: dismissWaiting() // no offer to confirm: nothing is sent
    }

    /**
     * Callers must ensure mOfferId is non-empty; getData checks this first. A response without
     * data leaves the views unchanged.
     */
    fun getOfferDetail(){
        showWaiting()
        APIService.get().getOfferDetail(mOfferId!!).ok {
            dismissWaiting()
            it?.data?.let{ detail ->
                bindUI(detail)
            }
        }.fail {
            toast(it)
            dismissWaiting()
        }.error {
            toast(it)
            dismissWaiting()
        }.enqueue(this)
    }



    /**
     * Runs on the first load and again on every UPDATE_INFO_ORDER event. Each run re-reads the
     * arguments, so mTransitId goes back to its argument value before bindUI sets it again.
     */
    override fun initData() {
        getData()
    }

    private fun getData() {
        arguments?.let {
            mOfferId = it.getString(Constants.OFFER_ID)//意向运单id
            mCargoId = it.getString(Constants.CARGO_ID)
            mTransitId = it.getString(Constants.TRANSIT_ID)//可能有 也可能没有
            isWait = it.getBoolean(Constants.IS_WAIT)
        }
        // With none of the three ids present there is nothing to load, so the screen closes.
        if(TextUtils.isEmpty(mOfferId)&&TextUtils.isEmpty(mTransitId)&&TextUtils.isEmpty(mCargoId)){
            toast("数据有误")
            LogUtils.log(javaClass,"数据有误")
            finish()
            return
        }
        LogUtils.log(javaClass,"mOfferId",mOfferId.toString())
        LogUtils.log(javaClass,"mTransitId",mTransitId.toString())
        LogUtils.log(javaClass,"mCargoId",mCargoId.toString())

        // An offer id takes precedence. Only without one are the transit id and then the cargo id
        // used.
        if (!TextUtils.isEmpty(mOfferId)) {
            getOfferDetail()
        } else if (!TextUtils.isEmpty(mTransitId)||!TextUtils.isEmpty(mCargoId)) {
            showWaiting()
            // getTransitDetail can give no call; the chain then yields null and the elvis branch
            // only dismisses the waiting dialog.
            getTransitDetail()?.ok {

                dismissWaiting()
                it?.data?.let{ detail ->
                    bindUI(detail)
                }
            }
                ?.fail {
                    toast(it)
                    dismissWaiting()
                }
                ?.error {
                    toast(it)
                    dismissWaiting()
                }?.enqueue(this)?:run {
                dismissWaiting()
            }
        }
    }

    /**
     * With true, the two boxes act as a radio pair. Checking one unchecks and enables the other
     * and disables itself, so it can only be cleared by picking the other. The labels tvBond1 and
     * tvBond2 check their box. With false, both boxes are disabled and the labels only show a
     * toast.
     */
    private fun setChangeBond(isChange: Boolean) {
        if(isChange){
            view!!.findViewById<CheckBox>(R.id.cbNeedBond).setOnCheckedChangeListener { buttonView, isChecked ->
                if(isChecked){
                    view!!.findViewById<CheckBox>(R.id.cbNeedBond).isEnabled = false
                    view!!.findViewById<CheckBox>(R.id.cbUnNeedBond).isChecked = false
                    view!!.findViewById<CheckBox>(R.id.cbUnNeedBond).isEnabled = true
                    // Picking a deposit shows a fixed "100.00元" label, and picking none shows
                    // "0.00元".
                    view!!.findViewById<TextView>(R.id.tvBondDes).text = "100.00元"
                }
            }
            view!!.findViewById<TextView>(R.id.tvBond1).setOnClickListener {
                view!!.findViewById<CheckBox>(R.id.cbNeedBond).isChecked = true
            }

            view!!.findViewById<CheckBox>(R.id.cbUnNeedBond).setOnCheckedChangeListener { buttonView, isChecked ->
                if(isChecked){
                    view!!.findViewById<CheckBox>(R.id.cbUnNeedBond).isEnabled = false
                    view!!.findViewById<CheckBox>(R.id.cbNeedBond).isChecked = false
                    view!!.findViewById<CheckBox>(R.id.cbNeedBond).isEnabled = true
                    view!!.findViewById<TextView>(R.id.tvBondDes).text = "0.00元"
                }
            }
            view!!.findViewById<TextView>(R.id.tvBond2).setOnClickListener {
                view!!.findViewById<CheckBox>(R.id.cbUnNeedBond).isChecked = true
            }
        }else{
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
     * The transit id takes precedence over the cargo id; with neither set this returns null.
     */
    private fun getTransitDetail(): LiveDataCall<ApiResponse<OfferDetail>>? {
        return if(!TextUtils.isEmpty(mTransitId)){
            APIService.get().getTransitDetail(mTransitId!!)
        }else if(!TextUtils.isEmpty(mCargoId)){
            APIService.get().getTransitDetailByCargoId(mCargoId!!)
        } else{
            null
        }
    }

    /**
     * Binds a loaded order and derives the confirm state from it. It starts by locking the deposit
     * choice; only the status-0 unconfirmed-price branch and the default branch unlock it again.
     */
    private fun bindUI(offer: OfferDetail) {
        setChangeBond(false)
        mData = offer
        view!!.findViewById<TextView>(R.id.tvBondDes).text = "${mData?.getDepositYuan()}元"
        // A transit id, from the arguments or an earlier bind, means the order exists, so the
        // progress and photo area is shown and fee editing is hidden.
        if(!TextUtils.isEmpty(mTransitId)){
            view!!.findViewById<CheckBox>(R.id.cbNeedBond).isChecked = mData?.needDeposit == 1
            view!!.findViewById<CheckBox>(R.id.cbUnNeedBond).isChecked = mData?.needDeposit != 1
            // The status must be non-null here; a null status throws.
            mStatus = mData?.status!!
            // Server status 8 or later with cargoCommentStatus 1 is shown as the local state 9 (already
            // rated).
            if(mStatus>=8){
                if(mData?.cargoCommentStatus==1){//状态8货主待评价  1：已评价
                    mStatus = 9
                }
            }
            view!!.findViewById<LinearLayout>(R.id.llOrderedUI).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvChangeFee).visibility = View.GONE
            mData?.getBeforeUnloadImage()?.let {
                view!!.findViewById<ImageView>(R.id.ivLoadBefore).bindImage(it)
            }
            mData?.getAfterUnloadImage()?.let {
                view!!.findViewById<ImageView>(R.id.ivLoadAfter).bindImage(it)
            }
            mData?.getReceiptImage()?.let {
                view!!.findViewById<ImageView>(R.id.ivCallBack).bindImage(it)
            }

            // Status 3 and above counts as loaded.
            if(mStatus>=3){
                view!!.findViewById<TextView>(R.id.tvPb1).text = "已装货"
                view!!.findViewById<TextView>(R.id.tvPb1).setBackgroundResource(R.drawable.bg_trans_tracking_gray)
            }else{
                view!!.findViewById<TextView>(R.id.tvPb1).text = "未装货"
                view!!.findViewById<TextView>(R.id.tvPb1).setBackgroundResource(R.drawable.bg_trans_tracking_green)
            }

            if(!TextUtils.isEmpty(mData?.getReceiptImage())){
                view!!.findViewById<TextView>(R.id.tvPb2).text = "已发回执"
                view!!.findViewById<TextView>(R.id.tvPb2).setBackgroundResource(R.drawable.bg_trans_tracking_gray)
            }else{
                view!!.findViewById<TextView>(R.id.tvPb2).text = "未发回执"
                view!!.findViewById<TextView>(R.id.tvPb2).setBackgroundResource(R.drawable.bg_trans_tracking_green)
            }

            if(mData?.cargoCommentStatus==1){
                view!!.findViewById<TextView>(R.id.tvPb3).text = "已评价"
                view!!.findViewById<TextView>(R.id.tvPb3).setBackgroundResource(R.drawable.bg_trans_tracking_gray)
            }else{
                view!!.findViewById<TextView>(R.id.tvPb3).text = "去评价"
                view!!.findViewById<TextView>(R.id.tvPb3).setBackgroundResource(R.drawable.bg_trans_tracking_green)
            }
        }

        // The server's deposit flag replaces any choice the user made before this reload.
        mNeedDeposit = mData?.getNeedDeposit()!!

        // Either party's flag being anything other than 1 means the price still needs confirming.
        // For example, cargo 1 and truck 0 gives true, and mStatus becomes 0 whatever the server
        // status was.
        isPriceConfirm = offer.cargoPriceConfirmStatus!=1||(offer.truckPriceConfirmStatus!=1)
        LogUtils.log(offer.javaClass,"isPriceConfirm: $isPriceConfirm")
        if(isPriceConfirm){//需要诚价
            mStatus = 0
        }
        mTransitId = mData?.id
        // Any price typed earlier is replaced by the server's price.
        mExprice = mData!!.price
        mPriceUnit = mData?.getPriceUnit()!!
        view!!.findViewById<TextView>(R.id.tvFeeSumNum).text = mData?.getFeeYuan().toString()
        LogUtils.log(offer.javaClass,"mTransitId: $mTransitId")
        LogUtils.log(offer.javaClass,"feeYuan: ${mData?.getFeeYuan()}")
        mData?.apply {
            view!!.findViewById<TextView>(R.id.tvConfirm).isEnabled = true
            if(isWait){
                view!!.findViewById<TextView>(R.id.tvConfirm).apply {
                    text = "等到车主确认接单"
                }
            }else{
                // The labels mirror confirmCom's branches for the same mStatus, so a change to one
                // should be matched in the other.
                when(mStatus){
                    0->{
                        // Inside status 0 the checks run in order: cargo price, then truck price,
                        // then cargo departure. Only the first and third leave the button
                        // actionable.
                        if(mData?.cargoPriceConfirmStatus!=1){//true 代表未确认
                            LogUtils.log(this.javaClass,"等待货主确认价格")
                            setChangeBond(true)
                            view!!.findViewById<TextView>(R.id.tvConfirm).text = "确认价格"
                            view!!.findViewById<TextView>(R.id.tvChangeFee).visibility = View.VISIBLE
                        }else{
                            if(mData?.truckPriceConfirmStatus!=1){//true 未确认
                                LogUtils.log(this.javaClass,"等待车主确认价格")
                                view!!.findViewById<TextView>(R.id.tvConfirm).text = "等待车主确认价格"
                                view!!.findViewById<TextView>(R.id.tvConfirm).isEnabled = false
                            }else{
                                if(mData?.cargoDepartConfirmStatus!=1){//true 代表未确认
                                    LogUtils.log(this.javaClass,"等待货主确认发车")
                                    view!!.findViewById<TextView>(R.id.tvConfirm).text = "确认发车"
                                }else{
                                    LogUtils.log(this.javaClass,"等待车主确认发车")
                                    view!!.findViewById<TextView>(R.id.tvConfirm).text = "等待车主确认发车"
                                    view!!.findViewById<TextView>(R.id.tvConfirm).isEnabled = false
                                }
                            }
                        }
                    }
                    3-> {
                        if(mData?.cargoArriveConfirmStatus==1){
                            view!!.findViewById<TextView>(R.id.tvConfirm).text = "等待车主确认送达"
                            view!!.findViewById<TextView>(R.id.tvConfirm).isEnabled = false
                        }else{
                            view!!.findViewById<TextView>(R.id.tvConfirm).text = "确认送达"
                        }
                    }
                    5->{
                        if(mData?.cargoPayConfirmStatus==1){
                            view!!.findViewById<TextView>(R.id.tvConfirm).text = "等待车主确认收款"
                            view!!.findViewById<TextView>(R.id.tvConfirm).isEnabled = false
                        }else{
                            view!!.findViewById<TextView>(R.id.tvConfirm).text = "确认付款"
                        }
                    }
                    8->{
                        view!!.findViewById<TextView>(R.id.tvConfirm).text = "去评价"
                    }
                    9->{
                        view!!.findViewById<TextView>(R.id.tvConfirm).text = "已评价"
                        view!!.findViewById<TextView>(R.id.tvConfirm).isEnabled = false
                    }
                    else->{//缺省
                        setChangeBond(true)
                        view!!.findViewById<LinearLayout>(R.id.llOrderedUI).visibility = View.GONE
                        view!!.findViewById<TextView>(R.id.tvChangeFee).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tvConfirm).text = "确认订单"
                        view!!.findViewById<CheckBox>(R.id.cbNeedBond).isChecked = mData?.getNeedDeposit()==1
                        view!!.findViewById<CheckBox>(R.id.cbUnNeedBond).isChecked = mData?.getNeedDeposit()!=1
                        mTransitId = mData?.id
                        LogUtils.log(this.javaClass,"当前订单ID："+ mTransitId)
                    }
                }
            }
            var transNo = mData?.getNo()
            // mTransitNo is only set when a number exists, and goEvaluate passes it on.
            if(transNo!=null){
                view!!.findViewById<TextView>(R.id.tvTroNo).text = "订单编号  $transNo"
                mTransitNo = transNo
            }else{
                view!!.findViewById<TextView>(R.id.tvTroNo).text = "订单编号  暂未生成"
            }
            view!!.findViewById<TextView>(R.id.tvLoadTimeDes).text = "${mData?.getLoadTime()}可装"
            view!!.findViewById<TextView>(R.id.tvTimeDesUnLoad).text = mData?.getUnloadTime().toString()
            // A null category becomes an empty string; weight and size are appended directly after
            // it.
            var goodsType = ((mData?.categoryName ?: "") + mData?.getWeightStr()
                    + mData?.getSizeStr())
            view!!.findViewById<TextView>(R.id.tvGoodsType).text = "$goodsType"
            mData?.apply {
                // This rewrites mData's box type in place. For example, "A,B" becomes "A | B". A
                // second bind of the same object finds no comma and leaves it as is.
                if(this.getBoxType()?.contains(",") == true){
                    this.setBoxType(this.getBoxType().replace(",", " | "))
                }
            }
            view!!.findViewById<TextView>(R.id.tvNeedCarType).text =mData?.getBoxType().toString()
            view!!.findViewById<TextView>(R.id.tvServiceTag).text =mData?.getServiceTagDes().toString()
            mData?.getUser()?.apply {
                // lnglat is split on a comma, and its first and second parts are passed to the map
                // screen. A missing part or a non-number is caught and logged, so the tap does
                // nothing.
                view!!.findViewById<TextView>(R.id.tvSeeDriverPosition).setOnClickListener {
                    if (this.lnglat != null) {
                        try {
                            val split = this.lnglat.split(",")
                            MapOneActivity.start(
                                activity, split[0].toDouble(), split[1].toDouble(),
                                this.location ?: ""
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            LogUtils.log(
                                this.lnglat.javaClass,
                                "查看司机位置 error" + e.toString()
                            )
                        }
                    }
                }
                this@OrderDetailFragment.view!!.findViewById<ImageView>(R.id.ivCallPhone).setOnClickListener {
                    val phone = this.getPhone()
                    phone?.apply {
                        // Passes the screen label, mCargoId and the user's id along with the phone
                        // number. Nothing happens when the user has no phone.
                        callPhone(this,"订单详情",mCargoId,id.toString())
                    }
                }
                this@OrderDetailFragment.view!!.findViewById<ImageView>(R.id.ivChat).setOnClickListener{
                    // Opens a one-to-one chat with the user's id and display name; activity must
                    // be attached at tap time.
                    ChatOneFragment.start(findNavController(),R.id.action_OrderDetailFragment_to_ChatOneFragment,
                    mData?.getUser()?.id.toString(),this.fullNameDes.toString(),"","订单详情",activity!!)
                }
                if(!TextUtils.isEmpty(this.head)){
                    view!!.findViewById<CircleImageView>(R.id.civIcon).bindImage(this.getHead())
                }else{
                    view!!.findViewById<CircleImageView>(R.id.civIcon).setImageResource(R.mipmap.icon_head_default)
                }
                view!!.findViewById<TextView>(R.id.tvName).text = this.getFullNameDes().toString()
                this.truckName?.apply {
                    this@OrderDetailFragment.view!!.findViewById<TextView>(R.id.tvTruckName).text = this
                }
                view!!.findViewById<ImageView>(R.id.ivCallPhone).setOnClickListener {
                    val phone = this.getPhone()
                    phone?.apply {
                        callPhone(this,"订单详情",mCargoId,id.toString())
                    }
                }
            }
            // Up to three load addresses are shown, and rows 2 and 3 become visible only when
            // their entries exist. Any further entries are not displayed.
            val loadAddressList = mData?.getLoadAddressList()
            if (loadAddressList?.isNotEmpty() == true) {
                if(mData?.getLoadAddressList()!!.size>0){
                    val fromBean = mData?.getLoadAddressList()!!.get(0)
                    fromBean?.apply {
                        view!!.findViewById<TextView>(R.id.tvFrom).text = this.province + " " + this.city + " " + this.county
                        view!!.findViewById<TextView>(R.id.tvFromExt).text = this.address.toString()
                    }
                }
                if(mData?.getLoadAddressList()!!.size>1){
                    view!!.findViewById<RelativeLayout>(R.id.rlLoad2).visibility = View.VISIBLE
                    val fromBean2 = mData?.getLoadAddressList()!!.get(1)
                    fromBean2?.apply {
                        view!!.findViewById<TextView>(R.id.tvFrom2).text = this.province + " " + this.city + " " + this.county
                        view!!.findViewById<TextView>(R.id.tvFromExt2).text = this.address.toString()
                    }
                }
                if(mData?.getLoadAddressList()!!.size>2){
                    view!!.findViewById<RelativeLayout>(R.id.rlLoad3).visibility = View.VISIBLE
                    val fromBean3 = mData?.getLoadAddressList()!!.get(2)
                    fromBean3?.apply {
                        view!!.findViewById<TextView>(R.id.tvFrom3).text = this.province + " " + this.city + " " + this.county
                        view!!.findViewById<TextView>(R.id.tvFromExt3).text = this.address.toString()
                    }
                }

            }

            // Unload addresses follow the same rule as the load list, with up to three rows.
            val unloadAddressList = mData?.getUnloadAddressList()
            if (unloadAddressList?.isNotEmpty() == true) {
                val toBean = mData?.getUnloadAddressList()!!.get(0)
                toBean?.apply {
                    view!!.findViewById<TextView>(R.id.tvTo).text = this.province + " " + this.city + " " + this.county
                    view!!.findViewById<TextView>(R.id.tvToExt).text = this.address.toString()
                }
                if(mData?.getUnloadAddressList()!!.size>1){
                    val toBean2 = mData?.getUnloadAddressList()!!.get(1)
                    toBean2?.apply {
                        view!!.findViewById<RelativeLayout>(R.id.rlUnload2).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tvToUnLoad2).text = this.province + " " + this.city + " " + this.county
                        view!!.findViewById<TextView>(R.id.tvToExtUnLoad2).text = this.address.toString()
                    }
                }
                if(mData?.getUnloadAddressList()!!.size>2){
                    view!!.findViewById<RelativeLayout>(R.id.rlUnload3).visibility = View.VISIBLE
                    val toBean3 = mData?.getUnloadAddressList()!!.get(2)
                    toBean3?.apply {
                        view!!.findViewById<TextView>(R.id.tvToUnLoad3).text = this.province + " " + this.city + " " + this.county
                        view!!.findViewById<TextView>(R.id.tvToExtUnLoad3).text = this.address.toString()
                    }
                }
                // The deposit label is rewritten only when unload addresses exist, with 0.0 shown
                // when the value is null.
                view!!.findViewById<TextView>(R.id.tvBondDes).text = "${mData?.getDepositYuan() ?: 0.0}元"
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_info;
    }
}
