/*
 * Changes the account's phone. tvGetCode asks for a code through sendSmsCode, and tvDone sends the
 * phone with that code through submitThenFinish, which leaves the screen on success.
 */
package com.obbelix.guest.main.action

import android.text.TextUtils
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import kotlinx.android.synthetic.main.fragment_bind_phone.*
import rex.ibaselibrary.http.APIService

/**
 * 更换手机号: the new phone and the code the server sends to it, sent to user/phone/rebind.
 */
class BindPhoneFragment : BaseMainFragment() {

    override fun getLayoutId() = R.layout.fragment_bind_phone

    override fun initView() {
        ivLeft.setOnClickListener { finish(it) }
        tvGetCode.setOnClickListener { sendSmsCode(etPhone.text.toString().trim()) }
        tvDone.setOnClickListener { rebind() }
    }

    override fun initData() {
    }

    /**
     * Both fields are trimmed and must be non-empty; an empty phone is reported before an empty
     * code.
     */
    private fun rebind() {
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
        submitThenFinish(APIService.get().reBindPhone(phone, code))
    }
}
