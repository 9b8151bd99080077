package rex.ibaselibrary.activity.chat

import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMManager
import rex.ibaselibrary.utils.AccountUtils

/**
 * The IM login that every chat screen checks first.
 */
object ChatUtils {

    /**
     * appNotLogin when the app has no logged-in user; ok once the IM is logged in as the user's chat
     * id, logging in first when it is not (or is logged in as someone else); error with the IM's
     * message when that login fails.
     */
    @JvmStatic
    fun checkLogin(impl: OnCheckLoginImpl) {
        if (!AccountUtils.isLogin()) {
            impl.appNotLogin()
            return
        }
        val chatId = AccountUtils.getChatId()
        if (TIMManager.getInstance().loginUser == chatId) {
            impl.ok()
            return
        }
        TIMManager.getInstance().login(chatId, "", object : TIMCallBack {
            override fun onError(code: Int, desc: String) {
                impl.error("$code:$desc")
            }

            override fun onSuccess() {
                impl.ok()
            }
        })
    }

    interface OnCheckLoginImpl {
        fun ok()
        fun appNotLogin()
        fun error(err: String)
    }
}
