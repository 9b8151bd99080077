/*
 * Logs in with a phone and an SMS code, and holds sendSmsCode, which BindPhoneFragment also uses.
 * A successful login stores the account values, signals UPDATE_INFO and leaves the screen;
 * failures only toast and keep the form.
 */
package com.obbelix.guest.main.action

import android.text.TextUtils
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import kotlinx.android.synthetic.main.fragment_login.*
import rex.ibaselibrary.curr_pro_unique.bean.BaseEventInfo
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.AccountUtils

/**
 * Log in, or register on the first login, with the phone and the code the server sends to it.
 */
class LoginFragment : BaseMainFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_login

    override fun initView() {
        ivLeft.setOnClickListener { finish(it) }
        tvGetCode.setOnClickListener { sendSmsCode(etPhone.text.toString().trim()) }
        tvLogin.setOnClickListener { login() }
    }

    override fun initData() {
    }

    private fun login() {
        val phone = etPhone.text.toString().trim()
        val code = etCode.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            toast("手机号不能为空")
            return
        }
        if (TextUtils.isEmpty(code)) {
            toast("验证码不能为空")
            return
        }
        // The waiting dialog is dismissed on each of the three outcomes.
        showWaiting()
        // Role 1 is the consignor.
        APIService.get().regOrLoginUser(phone, code, 1)
            .ok {
                dismissWaiting()
                // When the response has no data nothing is saved, yet the event is still sent and
                // the screen still closes.
                it.data?.run {
                    AccountUtils.saveToken(token)
                    AccountUtils.saveUserId(userId)
                    AccountUtils.saveUserName(nickname)
                }
                // Sent after the account values are saved, so anything reacting to UPDATE_INFO can
                // read the new token and user.
                updateEventInfo(BaseEventInfo(EventConstants.UPDATE_INFO, ""))
                finish()
            }
            .fail {
                dismissWaiting()
                toast(it)
            }
            .error {
                dismissWaiting()
                toast(it)
            }
            .enqueue(this)
    }
}

/**
 * Asks the server to send a code to the phone: the login and the phone change use it.
 */
internal fun BaseMainFragment.sendSmsCode(phone: String) {
    // An empty phone stops here with a toast and sends no request; this call shows no waiting
    // dialog.
    if (TextUtils.isEmpty(phone)) {
        toast("手机号不能为空")
        return
    }
    APIService.get().smsSend(phone)
        .ok { toast("验证码已发送") }
        .fail { toast(it) }
        .error { toast(it) }
        .enqueue(this)
}
