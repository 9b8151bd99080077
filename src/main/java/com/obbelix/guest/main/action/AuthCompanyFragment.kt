/*
 * Collects the company verification form and sends it once every field is filled. The licence
 * photo is uploaded as soon as it is picked. pickPhoto opens the picker, onActivityResult hands
 * the result to uploadPickedPhoto, and only a successful upload stores the URL that submit later
 * requires.
 */
package com.obbelix.guest.main.action

import android.content.Intent
import android.text.TextUtils
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import kotlinx.android.synthetic.main.fragment_auth_company.*
import rex.ibaselibrary.base.dialog.BaseListChooseDialog
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.http.APIService

/**
 * 企业认证: the licence type, the company's role, its name and the licence photo, sent to
 * user/auth/corp. The photo is uploaded when picked and the request carries its URL.
 */
class AuthCompanyFragment : BaseMainFragment() {
    /**
     * The uploaded licence URL; it stays empty until an upload succeeds, and each later upload
     * replaces it.
     */
    private var mLicenceImage = ""

    override fun getLayoutId() = R.layout.fragment_auth_company

    override fun initView() {
        ivLeft.setOnClickListener { finish(it) }
        tvCorpRole.setOnClickListener {
            context?.let {
                BaseListChooseDialog(
                    it,
                    it.getString(R.string.role),
                    Constants.roleListSimple,
                    object : BaseListChooseDialog.OnTextCallBack<String> {
                        override fun getText(any: String) {
                            // The role text comes only from this list, and submit reads it
                            // untrimmed.
                            tvCorpRole.text = any
                        }
                    }).show()
            }
        }
        ivLicence.setOnClickListener { pickPhoto() }
        tvDone.setOnClickListener { submit() }
    }

    override fun initData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // uploadPickedPhoto ignores results for other request codes and empty picks, so this
        // callback runs only after an upload returns a URL.
        uploadPickedPhoto(requestCode, data) { url ->
            mLicenceImage = url
            bindImage(ivLicence, url)
        }
    }

    /**
     * The checks run in form order, and the first empty field toasts and stops; the request is
     * sent only when all four values are set.
     */
    private fun submit() {
        val licenceType = etLicenceType.text.toString().trim()
        val role = tvCorpRole.text.toString()
        val corpName = etCorpName.text.toString().trim()
        if (TextUtils.isEmpty(licenceType)) {
            toast("证照类型不能为空")
            return
        }
        if (TextUtils.isEmpty(role)) {
            toast("企业身份不能为空")
            return
        }
        if (TextUtils.isEmpty(corpName)) {
            toast("企业名称不能为空")
            return
        }
        if (TextUtils.isEmpty(mLicenceImage)) {
            toast("证照照片不能为空")
            return
        }
        submitThenFinish(APIService.get().authCorp(licenceType, role, corpName, mLicenceImage))
    }
}
