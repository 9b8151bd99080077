/*
 * Builds a shareable snapshot of one cargo listing and hands it to the share utility. initData
 * reads the cargo id from the arguments, and getNewData fetches the goods detail and fills the
 * layout. Its success callback then calls autoShare, which draws the nsvLeft scroll view into a
 * bitmap and passes the compressed bytes, the cargo id and des to ShareUtils. The des and mIsShare
 * fields carry state across these steps: des is built while binding and reused as share text, and
 * mIsShare lets onResume close the screen once sharing has started. A separate pay prompt can
 * request payment data for the same cargo id.
 */
package com.obbelix.guest.main.detail

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment


import rex.ibaselibrary.activity.wxpay.PayReq
import rex.ibaselibrary.activity.wxpay.PayUtils
import rex.ibaselibrary.base.dialog.BaseChooseDialog
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.http.APIHelper
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.DateUtils
import rex.ibaselibrary.utils.FileUtils
import rex.ibaselibrary.utils.LogUtils
import rex.ibaselibrary.utils.ShareUtils
import rex.ibaselibrary.view.CircleImageView

class SourceDetailShareFragment : BaseMainFragment() {

    /**
     * Read only by showPayTip, which returns at once while it is false; it is public and is not
     * assigned anywhere in this class.
     */
    var mIsSecret: Boolean = false
    var mCargoId: String? = null
    /**
     * Set just before the share call, so that if this fragment is resumed after the share sheet it
     * closes instead of showing the snapshot again.
     */
    var mIsShare = false
    /**
     * Goods description built from the category, weight and size strings while binding. The same
     * text is shown in tvGoodsType and sent as the share description, so it must be filled before
     * autoShare runs.
     */
    var des = ""
    /**
     * Filled from the user block of the response; it stays null when the response has no user.
     */
    var mUserId: String? = null
    var mPriceUnit: String? = null

    override fun getLayoutId(): Int = R.layout.fragment_source_detail_share

    override fun initView() {

    }

    /**
     * Without a cargo id there is nothing to fetch or share, so a null or empty id shows a toast,
     * logs the error and closes the screen before any request is made.
     */
    override fun initData() {
        arguments?.run {
            mCargoId = getString(Constants.CARGO_ID)
        }

        if (mCargoId.isNullOrEmpty()) {
            toast("数据有误")
            LogUtils.log(javaClass, "数据有误")
            finish()
            return
        }

        getNewData()
    }

    /**
     * Captures whatever the layout shows at that moment, so it must run after binding; getNewData
     * calls it from its success callback after dismissing the spinner.
     */
    private fun autoShare() {
        showWaiting("截图中...")
        val nsv = requireView().findViewById<NestedScrollView>(R.id.nsvLeft)
        // The capture is the size of the nsvLeft scroll view itself, compressed and handed to the
        // share call along with the cargo id and des. The view is drawn on the main thread, and
        // not once the screen has gone.
        nsv.post {
            // The posted block runs later, possibly after the fragment has been detached, when
            // requireView would throw, so it stops early.
            if (!isAdded) return@post
            // createBitmap needs a view that has been laid out, with width and height above zero;
            // a zero dimension makes it throw.
            val bitmap = Bitmap.createBitmap(nsv.width, nsv.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // A new ARGB_8888 bitmap starts fully transparent, so the white fill gives any
            // see-through parts of the layout a solid background in the snapshot.
            canvas.drawColor(Color.WHITE)
            nsv.draw(canvas)
            val imageBytes = FileUtils.compressImage(bitmap)
            dismissWaiting()
            mIsShare = true
            ShareUtils.shareSourceDetail(activity, mCargoId, des, imageBytes, true)

            // The fragment closes straight after starting the share; onResume also finishes it
            // through mIsShare, so both paths end the screen.
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (mIsShare) {
            finish()
        }
    }


    /**
     * Does nothing when mCargoId is null. On success the views are filled from the response, then
     * the spinner is dismissed and autoShare runs. Both of these happen even when data is null,
     * and the snapshot then shows the layout's defaults.
     */
    private fun getNewData() {
        mCargoId?.let {
            showWaiting()
            APIService.get()
                .getGoodsDetail(it)
                .ok {

                    // Inside this run block, bare names refer to the detail object, so the
                    // assignments to loadTime and boxType change that object's fields.
                    it?.data?.run {

                        // Several load times arrive separated by commas; "8:00,14:00" is shown as
                        // "8:00   14:00", with three spaces in place of the comma.
                        loadTime?.let {
                            if (it.contains(",")) {
                                loadTime = it.replace(",", "   ")
                            }
                        }
                        requireView().findViewById<TextView>(R.id.tvLoadTimeDes).text =
                            "${loadTime}"

                        requireView().findViewById<TextView>(R.id.tvBond).text = "${deposit}元"

                        user?.let {
                            mUserId = "${it.id}"
                            //设置实名认证
                            if (it.idCardStatus == 1) {
                                // Only status 1 shows the badge; every other value hides it.
                                requireView().findViewById<ImageView>(R.id.ivAuth).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<ImageView>(R.id.ivAuth).visibility =
                                    View.GONE
                            }

                            // With no head URL nothing is bound, so the avatar keeps whatever
                            // image the layout set.
                            it.head?.let { url ->
                                bindImageHeader(
                                    requireView().findViewById<CircleImageView>(R.id.civIcon),
                                    url
                                )
                            }

                            if (phoneAllow == 1) {
                                requireView().findViewById<ImageView>(R.id.ivCallPhone)
                                    .setImageResource(R.mipmap.ic_dianhua)
                            } else {
                                requireView().findViewById<ImageView>(R.id.ivCallPhone)
                                    .setImageResource(R.mipmap.ic_dianhua)
                            }
                            // The name and the avatar share one click handler, goUserDetail.
                            requireView().findViewById<TextView>(R.id.tvName).setOnClickListener { view ->
                                goUserDetail(view)
                            }
                            requireView().findViewById<CircleImageView>(R.id.civIcon).setOnClickListener { view ->
                                goUserDetail(view)
                            }

                            requireView().findViewById<TextView>(R.id.tvName).text = it.nickname
                            requireView().findViewById<TextView>(R.id.tvCargoCount).text =
                                "发货 " + it.cargoCount
                            // Each rate is multiplied by 100 before the percent sign, so it is
                            // taken as a fraction: 0.5 prints as 50, in whatever decimal form its
                            // number type produces, followed by %.
                            requireView().findViewById<TextView>(R.id.tvPraiseRate).text =
                                "好评率 " + it.praiseRate * 100 + "%"
                            requireView().findViewById<TextView>(R.id.tvSuccessRate).text =
                                "成功率 " + it.successRate * 100 + "%"

                            // This sits inside the user block, so the creation time stays unset
                            // when the response has no user.
                            requireView().findViewById<TextView>(R.id.tvTimeDesLoad).text =
                                "${DateUtils.getStringDate(createTime)}"
                        }

                        // Up to three load addresses are shown and any further entries are
                        // ignored; rows 2 and 3 appear only when the list is long enough.
                        if (loadAddressList.isNullOrEmpty().not()) {
                            if (loadAddressList.size > 0) {
                                loadAddressList[0]?.run {
                                    requireView().findViewById<TextView>(R.id.tvFrom).text =
                                        "$province $city $county"
                                    requireView().findViewById<TextView>(R.id.tvFromExt).text =
                                        "${address}"
                                }
                            }

                            // For load rows, the row is made visible before the null check, so a
                            // null second entry leaves a visible row with the layout's default
                            // text.
                            if (loadAddressList.size > 1) {
                                //第二个装货地
                                requireView().findViewById<RelativeLayout>(R.id.rlLoad2).visibility =
                                    View.VISIBLE
                                loadAddressList[1]?.run {
                                    requireView().findViewById<TextView>(R.id.tvFrom2).text =
                                        "$province $city $county"
                                    requireView().findViewById<TextView>(R.id.tvFromExt2).text =
                                        "${address}"
                                }
                            }

                            if (loadAddressList.size > 2) {
                                //第三个装货地
                                requireView().findViewById<RelativeLayout>(R.id.rlLoad3).visibility =
                                    View.VISIBLE
                                loadAddressList[2]?.run {
                                    requireView().findViewById<TextView>(R.id.tvFrom3).text =
                                        "$province $city $county"
                                    requireView().findViewById<TextView>(R.id.tvFromExt3).text =
                                        "${address}"
                                }
                            }

                        }

                        // Unload rows follow the load rows, except that row 2 is revealed inside
                        // its null check, so a null second entry keeps that row hidden; row 3 is
                        // revealed before its check.
                        if (unloadAddressList.isNullOrEmpty().not()) {
                            //第一个卸货地
                            unloadAddressList[0]?.run {
                                requireView().findViewById<TextView>(R.id.tvTo).text =
                                    "$province $city $county"
                                requireView().findViewById<TextView>(R.id.tvToExt).text =
                                    "${address}"
                            }

                            //第2个卸货地
                            if (unloadAddressList.size > 1) {
                                unloadAddressList[1]?.run {
                                    requireView().findViewById<RelativeLayout>(R.id.rlUnload2).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tvToUnLoad2).text =
                                        "$province $city $county"
                                    requireView().findViewById<TextView>(R.id.tvToExtUnLoad2).text =
                                        "${address}"
                                }
                            }

                            //第3个卸货地
                            if (unloadAddressList.size > 2) {
                                requireView().findViewById<RelativeLayout>(R.id.rlUnload3).visibility =
                                    View.VISIBLE
                                unloadAddressList[2]?.run {
                                    requireView().findViewById<TextView>(R.id.tvToUnLoad3).text =
                                        "$province $city $county"
                                    requireView().findViewById<TextView>(R.id.tvToExtUnLoad3).text =
                                        "${address}"
                                }
                            }

                        }
                        //隐藏详细地址
                        requireView().findViewById<TextView>(R.id.tvFromExt).text = "******"
                        // These overwrites run after the address blocks, so the street text set
                        // above never reaches the snapshot, even in rows that stayed hidden; only
                        // province, city and county remain readable.
                        requireView().findViewById<TextView>(R.id.tvFromExt2).text = "******"
                        requireView().findViewById<TextView>(R.id.tvFromExt3).text = "******"
                        requireView().findViewById<TextView>(R.id.tvToExt).text = "******"
                        requireView().findViewById<TextView>(R.id.tvToExtUnLoad2).text = "******"
                        requireView().findViewById<TextView>(R.id.tvToExtUnLoad3).text = "******"

                        //具体描述
                        des = "${categoryName}${weightStr}${sizeStr}"
                        // The three parts are joined with no separator, and a null part would
                        // appear as the text null through the string template.
                        requireView().findViewById<TextView>(R.id.tvGoodsType).text = "${des}"

                        //车型
                        boxType?.let {
                            // Several box types are shown on one line, so "A,B" becomes "A | B".
                            if (it.contains(",")) {
                                boxType = it.replace(",", " | ")
                            }
                        }
                        requireView().findViewById<TextView>(R.id.tvNeedCarType).text =
                            "${boxType}"


                        //服务
                        requireView().findViewById<TextView>(R.id.tvServiceTag).text = "${serviceTagDes}"

                        mPriceUnit = priceUnit
                        // A price of zero or below falls back to the negotiable label. Otherwise
                        // the shown figure is expectPriceYuan followed by the price unit, not the
                        // raw expectPrice.
                        if (expectPrice > 0) {
                            requireView().findViewById<TextView>(R.id.tvGuestPrice).text = "${expectPriceYuan}元/${priceUnit}"
                        }else {
                            requireView().findViewById<TextView>(R.id.tvGuestPrice).text = "电议"
                        }


                        //付款方式
                        if (payType == 1) {
                            // Only payType 1 is shown as online payment; every other value is
                            // shown as offline.
                            requireView().findViewById<TextView>(R.id.tvPayType).text = "线上支付"
                        } else {
                            requireView().findViewById<TextView>(R.id.tvPayType).text = "线下支付"
                        }
                    }
                    dismissWaiting()
                    autoShare()
                }
                .fail {
                    // Neither failure branch calls autoShare or finish, so the screen stays open
                    // with the unbound layout.
                    toast(it)
                    dismissWaiting()
                }
                .error {
                    toast(it)
                    dismissWaiting()
                }.enqueue(this)
        }
    }

    fun goUserDetail(view: View) {
    }


    /**
     * Shows a two-choice dialog. When its callback fires, the method asks the server for payment
     * data for this cargo and passes the result to PayUtils.pay. It does nothing unless mIsSecret
     * is true.
     */
    private fun showPayTip() {

        if (!mIsSecret) return

        activity?.run {
            val dialog = BaseChooseDialog(
                this,
                getString(R.string.remind),
                getString(R.string.dialog_view_full_info_tip),
                getString(R.string.cancel),
                getString(R.string.pay_for_info),
                object : BaseChooseDialog.OnTextCallBack {
                    override fun getText(text: String) {
                        mCargoId?.let {
                            val req = PayReq()
                            req.bizType = 3
                            // toInt throws NumberFormatException when the cargo id is not a plain
                            // integer, so this path needs a numeric id.
                            req.bizId = it.toInt()
                            val requestBody = APIHelper.getRequestBody(req)
                            // When no request body can be built, nothing happens: no spinner is
                            // shown and no message appears.
                            if (requestBody != null) {
                                showWaiting()
                                APIService.get()
                                    .getPayInfo(requestBody)
                                    .ok {
                                        dismissWaiting()
                                        // With data, the return skips the failure toast; a
                                        // response without data falls through to it.
                                        it?.data?.let { data ->
                                            PayUtils.pay(data, context!!)
                                            return@ok
                                        }
                                        toast("获取支付凭证失败")
                                    }
                                    .fail {
                                        toast(it)
                                        dismissWaiting()
                                    }
                                    .error {
                                        toast(it)
                                        dismissWaiting()
                                    }.enqueue(this@SourceDetailShareFragment)
                            }
                        }
                    }
                }
            )

            dialog.show()
        }
    }
}
