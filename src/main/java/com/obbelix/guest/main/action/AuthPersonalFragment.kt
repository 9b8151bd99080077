/*
 * Collects the real-name form: name, ID number and the two ID card photos. Both photo views share
 * one picker request code, so mPickingA remembers which side was tapped, and the uploaded URL is
 * stored for that side. submit sends only when all four values are present.
 */
package com.obbelix.guest.main.action

import android.content.Intent
import android.text.TextUtils
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import kotlinx.android.synthetic.main.fragment_auth_personal.*
import rex.ibaselibrary.http.APIService

/**
 * 实名认证: the real name, the ID number and both sides of the ID card, sent to user/auth/idcard.
 * Each photo is uploaded when picked and the request carries its URL.
 */
class AuthPersonalFragment : BaseMainFragment() {
    private var mImageA = ""
    private var mImageB = ""
    /**
     * True for the front side; each tap sets it before pickPhoto.
     */
    private var mPickingA = true

    override fun getLayoutId() = R.layout.fragment_auth_personal

    override fun initView() {
        ivLeft.setOnClickListener { finish(it) }
        ivIdCardA.setOnClickListener {
            mPickingA = true
            pickPhoto()
        }
        ivIdCardB.setOnClickListener {
            mPickingA = false
            pickPhoto()
        }
        tvDone.setOnClickListener { submit() }
    }

    override fun initData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Read now, before the upload starts, so the URL goes to the side that was picked even if
        // the flag changes during the upload.
        val front = mPickingA
        uploadPickedPhoto(requestCode, data) { url ->
            if (front) {
                mImageA = url
                bindImage(ivIdCardA, url)
            } else {
                mImageB = url
                bindImage(ivIdCardB, url)
            }
        }
    }

    /**
     * The first empty value, in form order, toasts and stops.
     */
    private fun submit() {
        val name = etName.text.toString().trim()
        val idCardNo = etIdCardNo.text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            toast("姓名不能为空")
            return
        }
        if (TextUtils.isEmpty(idCardNo)) {
            toast("身份证号不能为空")
            return
        }
        if (TextUtils.isEmpty(mImageA)) {
            toast("身份证正面照片不能为空")
            return
        }
        if (TextUtils.isEmpty(mImageB)) {
            toast("身份证反面照片不能为空")
            return
        }
        submitThenFinish(APIService.get().authIdcard(name, idCardNo, mImageA, mImageB))
    }
}
