package rex.ibaselibrary.activity.wxpay

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import rex.ibaselibrary.curr_pro_unique.common.ConstantsSDK
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.LiveDataBus
import rex.ibaselibrary.utils.LogUtils

object PayUtils {

    /**
     * Hands the trade/order answer to WeChat. Its result comes back as a Boolean on
     * EVENT_PAY_RESULT_CLIENT; false at once when WeChat is missing or refuses the request.
     */
    fun pay(payData: Map<String, String>, context: Context) {
        val api = WXAPIFactory.createWXAPI(context, ConstantsSDK.WX_APP_ID)
        val req = com.tencent.mm.opensdk.modelpay.PayReq().apply {
            appId = payData["appid"]
            partnerId = payData["partnerid"]
            prepayId = payData["prepayid"]
            packageValue = payData["package"]
            nonceStr = payData["noncestr"]
            timeStamp = payData["timestamp"]
            sign = payData["sign"]
        }
        if (!api.isWXAppInstalled || !api.registerApp(ConstantsSDK.WX_APP_ID) || !api.sendReq(req)) {
            LogUtils.i("PayUtils", "微信支付未能发起")
            LiveDataBus.get().with(EventConstants.EVENT_PAY_RESULT_CLIENT).postValue(false)
        }
    }

    /**
     * Asks trade/status whether the trade is paid; the callback gets itself back to ask again.
     */
    fun queryStatus(tradeNo: String, owner: LifecycleOwner, callback: ResultCallback) {
        APIService.get().queryPayStatus(tradeNo)
            .ok { callback.result(it.data?.get("status") == "SUCCESS", tradeNo, callback) }
            .fail { LogUtils.i("PayUtils", it) }
            .error { LogUtils.i("PayUtils", it) }
            .enqueue(owner)
    }

    interface ResultCallback {
        fun result(isOK: Boolean, tradeNo: String, callback: ResultCallback)
    }
}
