package rex.ibaselibrary.utils

import android.app.Activity
import android.widget.Toast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import rex.ibaselibrary.curr_pro_unique.common.ConstantsSDK

object ShareUtils {

    /**
     * Hands the cargo card's picture to WeChat, to a chat when toSession, else to the moments.
     * False, with a toast, when WeChat is missing or refuses the request. May be called off the
     * main thread.
     */
    fun shareSourceDetail(
        activity: Activity?,
        cargoId: String?,
        des: String,
        image: ByteArray,
        toSession: Boolean
    ): Boolean {
        if (activity == null) return false
        val api = WXAPIFactory.createWXAPI(activity, ConstantsSDK.WX_APP_ID)
        val msg = WXMediaMessage(WXImageObject(image)).apply { description = des }
        val req = SendMessageToWX.Req().apply {
            transaction = "cargo$cargoId"
            message = msg
            scene = if (toSession) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
        }
        val sent = api.isWXAppInstalled && api.registerApp(ConstantsSDK.WX_APP_ID) && api.sendReq(req)
        if (!sent) {
            LogUtils.i("ShareUtils", "微信分享未能发起: $cargoId")
            activity.runOnUiThread { Toast.makeText(activity, "分享失败，请先安装微信", Toast.LENGTH_SHORT).show() }
        }
        return sent
    }
}
