/*
 * Receives WeChat's answer after a payment and turns it into a Boolean on EVENT_PAY_RESULT_CLIENT,
 * true only for ERR_OK. The activity closes after every response.
 */
package com.rexpq.guest.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import rex.ibaselibrary.curr_pro_unique.common.ConstantsSDK
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.utils.LiveDataBus

/**
 * WeChat returns here after a payment; the outcome goes to EVENT_PAY_RESULT_CLIENT.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, ConstantsSDK.WX_APP_ID)
        // An intent the SDK does not handle closes the screen at once.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored so that getIntent returns the newest intent, which is then handled like the
        // first.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only pay responses are reported; other response types close the screen without an
            // event.
            LiveDataBus.get().with(EventConstants.EVENT_PAY_RESULT_CLIENT).value = resp.errCode == BaseResp.ErrCode.ERR_OK
        }
        finish()
    }
}
