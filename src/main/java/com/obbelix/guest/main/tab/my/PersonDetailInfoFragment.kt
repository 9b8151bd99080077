/*
 * Edits the signed-in user's profile: it loads the profile from the server, shows it in a form,
 * lets the user change photo, nickname, sex, role and intro, and posts the whole profile back.
 * Three fields (mLastSex, mLastPost, mLastChoosePhoto) hold the values that saveInfo sends. bindUI
 * seeds them from the server copy, and the pickers and the photo upload overwrite them. The two
 * verification labels also carry state, because their click handlers compare the shown text
 * against string resources. onActivityResult sets mBackFromPicker so that the next onResume skips
 * reloading.
 */
package com.obbelix.guest.main.tab.my

import android.content.Intent
import android.text.TextUtils

import androidx.lifecycle.Observer
import androidx.navigation.Navigation

import com.donkingliang.imageselector.utils.ImageSelector
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment

import java.io.File

import kotlinx.android.synthetic.main.fragment_item_person_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import rex.ibaselibrary.base.dialog.BaseChooseDialog
import rex.ibaselibrary.base.dialog.BaseListChooseDialog
import rex.ibaselibrary.curr_pro_unique.bean.ApiResponse
import rex.ibaselibrary.curr_pro_unique.bean.BaseEventInfo
import rex.ibaselibrary.curr_pro_unique.bean.SimpleUserSave
import rex.ibaselibrary.curr_pro_unique.bean.UserData
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.http.APIHelper
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.AccountUtils
import rex.ibaselibrary.utils.LogUtils

class PersonDetailInfoFragment : BaseMainFragment() {

    /**
     * Fields are reloaded each time the fragment resumes, including on return from the
     * verification or bind-phone screens, so bindUI re-binds them from the server copy. Back from
     * the photo picker they are not, so unsaved edits and the new photo stay.
     */
    override fun onResume() {
        super.onResume()
        // The flag covers a single resume: it is cleared here, so a later resume reloads again.
        if (mBackFromPicker) {
            mBackFromPicker = false
            return
        }
        initData()
    }

    /**
     * Set only in onActivityResult for the photo request code, then read and cleared by onResume.
     */
    private var mBackFromPicker = false

    override fun getLayoutId() = R.layout.fragment_item_person_info
    override fun initView() {
        civIcon.setOnClickListener { pickPhoto(true) }
        ivLeft.setOnClickListener { finish(it) }
        tvSave.setOnClickListener { saveInfo() }
        // The label text, produced by getStatus, decides the action. Passed only shows a toast, in
        // progress shows a notice dialog, and not submitted or failed opens the personal
        // verification screen.
        tvPersonalAuthStatus.setOnClickListener { view ->
            val statusString = tvPersonalAuthStatus.text.toString()
            if (getString(R.string.auth_pass) == statusString) {
                toast(statusString)
            } else {
                if (statusString == getString(R.string.auth_ing)) {
                    activity?.let {
                        BaseChooseDialog(
                            it,
                            it.getString(R.string.remind),
                            it.getString(R.string.dialog_authing_tip),
                            "",
                            it.getString(R.string.i_know)
                        ).show()
                    }
                } else {
                    Navigation.findNavController(view)
                        .navigate(R.id.action_PersonDetailInfoFragment_to_AuthPersonalFragment)
                }

            }
        }
        // Same three-way choice as the personal label, but leading to the company verification
        // screen.
        tvCompanyAuthStatus.setOnClickListener { view ->
            val statusString = tvCompanyAuthStatus.text.toString()
            if (getString(R.string.auth_pass) == statusString) {
                toast(statusString)
            } else {
                if (statusString == getString(R.string.auth_ing)) {
                    activity?.let {
                        BaseChooseDialog(
                            it,
                            it.getString(R.string.remind),
                            it.getString(R.string.dialog_authing_tip),
                            "",
                            it.getString(R.string.i_know)
                        ).show()
                    }
                } else {
                    Navigation.findNavController(view)
                        .navigate(R.id.action_PersonDetailInfoFragment_to_AuthCompanyFragment)
                }
            }
        }
        tvSex.setOnClickListener {
            context?.let {
                BaseListChooseDialog(
                    it,
                    it.getString(R.string.sex),
                    arrayListOf("男", "女"),
                    object : BaseListChooseDialog.OnTextCallBack<String> {
                        override fun getText(any: String) {
                            tvSex.text = any
                            // The first option stores 0; any other choice stores 1, matching
                            // bindUI's mapping.
                            if ("男" == any) {
                                mLastSex = 0
                            } else {
                                mLastSex = 1
                            }
                        }

                    }).show()
            }
        }
        tvRole.setOnClickListener {
            context?.let {
                BaseListChooseDialog(
                    it,
                    it.getString(R.string.role),
                    Constants.roleList,
                    object : BaseListChooseDialog.OnTextCallBack<String> {
                        override fun getText(any: String) {
                            tvRole.text = any
                            // Stored 1-based, so the first roleList entry gives 1 and the third
                            // gives 3, leaving 0 for no role; bindUI reverses this with post - 1.
                            mLastPost = Constants.roleList.indexOf(any) + 1
                        }

                    }).show()
            }
        }
        rlBindPhone.setOnClickListener {
            //绑定手机
            Navigation.findNavController(it)
                .navigate(R.id.action_PersonDetailInfoFragment_to_BindPhoneFragment)
        }
    }

    override fun initData() {
        // Runs on every resume not coming back from the picker. A logged-out user gets a toast and
        // the screen closes without any request.
        if (AccountUtils.isLogin()) {
            getSelfInfo()
        } else {
            toast(getString(R.string.login_out_date))
            finish()
        }
    }

    private fun getSelfInfo() {
        // On success bindUI refills the form, which replaces any unsaved edits with the server
        // values.
        APIService.get().getUserInfo()
            .ok(Observer {
                bindUI(it)
            })
            .fail(Observer {
                toast(it)
            })
            .error(Observer { toast(it) })
            .enqueue(this@PersonDetailInfoFragment)
    }

    private fun saveInfo() {
        // Trimming allows outer spaces but not inner ones: " Tom " saves as "Tom", while "To m" is
        // rejected below. The intro is not checked and may be empty.
        val nickName = etNickName.text.toString().trim()
        if (TextUtils.isEmpty(nickName)) {
            toast("昵称不能为空")
            return
        }
        if (nickName.contains(" ")) {
            toast("昵称不能有空格")
            return
        }
        val selfIntro = etSelfIntro.text.toString().trim()
        val simpleUserSave = SimpleUserSave()
        simpleUserSave.token = AccountUtils.getToken()
        simpleUserSave.sex = mLastSex
        simpleUserSave.nickname = nickName
        // Either the freshly uploaded URL, the server's existing head URL, or an empty string if
        // neither was ever set.
        simpleUserSave.head = mLastChoosePhoto
        simpleUserSave.signature = selfIntro
        simpleUserSave.post = mLastPost
        // When getRequestBody returns null, no request is sent and no message is shown.
        APIHelper.getRequestBody(simpleUserSave)?.let { saveBody ->
            APIService.get().saveUserInfo(saveBody)
                .ok(Observer {
                    // Only a successful save emits the UPDATE_INFO event, with an empty payload,
                    // before the toast and closing the screen.
                    updateEventInfo(
                        BaseEventInfo(
                            EventConstants.UPDATE_INFO,
                            ""
                        )
                    )
                    toast(getString(R.string.save_ok))
                    finish()
                })
                .fail(Observer { toast(it) })
                .error(Observer { toast(it) })
                .enqueue(this@PersonDetailInfoFragment)
        }
    }

    /**
     * A null response or null data leaves the form as it is. Nickname, photo URL and intro are
     * only overwritten when the server has a value, while sex, role, phone and both statuses are
     * always set.
     */
    private fun bindUI(response: ApiResponse<UserData>?) {
        response?.data?.let { data ->
            if (!TextUtils.isEmpty(data.head)) {
                bindImage(civIcon, data.head)
                // Keeping the server URL means a save without a new photo resends the same head.
                // An empty head leaves mLastChoosePhoto at its previous value.
                mLastChoosePhoto = data.head
            } else {
                civIcon.setImageResource(R.mipmap.icon_head_default)
            }
            data.nickname?.let {
                etNickName.setText(it)
            }

            // Any sex value other than 0 is shown as female and stored as 1.
            if (data.sex == 0) {
                tvSex.setText(R.string.male)
                mLastSex = 0
            } else {
                tvSex.setText(R.string.female)
                mLastSex = 1
            }

            if (!TextUtils.isEmpty(data.signature)) {
                etSelfIntro.setText(data.signature)
            }

            // A post of 0 shows an empty role. Otherwise, for example, a post of 2 shows
            // roleList[1].
            mLastPost = data.post
            if (data.post == 0) {
                tvRole.text = ""
            } else {
                tvRole.text = "${Constants.roleList[data.post - 1]}"
            }

            tvBindPhone.text = "${data.phone}"
            tvPersonalAuthStatus.text = getStatus(data.auth.idCardStatus)
            tvCompanyAuthStatus.text = getStatus(data.auth.corpStatus)
        }
    }

    /**
     * Turns a server status code into the label text that initView's handlers compare against. "1"
     * means passed, "0" means in progress, and "-1" means failed. Null, empty or any other value
     * means not submitted.
     */
    private fun getStatus(string: String?): String {
        if (string == null) {
            return getString(R.string.auth_un)
        }
        when (string) {
            "1" -> return getString(R.string.auth_pass)
            "0" -> return getString(R.string.auth_ing)
            "-1" -> return getString(R.string.auth_fail)
            "" -> return getString(R.string.auth_un)
            else -> return getString(R.string.auth_un)
        }
    }

    /**
     * Sent as post on save: 0 for none, otherwise the 1-based position in Constants.roleList.
     */
    var mLastPost = 0//职位
    /**
     * Sent as head on save, so it must be a server URL, not a local path.
     */
    var mLastChoosePhoto = ""
    /**
     * Sent as sex on save, and it starts from bindUI's value until the sex picker changes it.
     */
    var mLastSex = 0 //0男 1女
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.log(javaClass, "$data", "$resultCode")
        // The flag is set for this request code even when the picker returns no data, so no return
        // from the picker triggers a reload.
        if (requestCode == PERSON_SELECT_PHOTO) {
            mBackFromPicker = true
            data?.let {
                val photos = it.getStringArrayListExtra(ImageSelector.SELECT_RESULT)
                // Only the first selected path is uploaded; any other selected paths are ignored.
                if (photos != null && photos.size > 0) {
                    upLoadImage(photos[0])
                }
            }
        }
    }

    /**
     * Uploads a local image and, on success, switches the shown photo to the returned URL. The
     * profile on the server changes only when saveInfo runs later. The file goes in a part named
     * "file", with a second part carrying Constants.UPLOAD_DIR. The waiting dialog is dismissed in
     * each of the ok, fail and error branches.
     */
    private fun upLoadImage(imagePath: String) {
        showWaiting()
        val file = File(imagePath)
        val requestBody =
            RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The part name "file" and the file's own name are what the server receives for the
        // upload.
        val filePart = MultipartBody.Part.createFormData("file", file.name, requestBody)
        val description =
            RequestBody.create(MediaType.parse("multipart/form-data"), Constants.UPLOAD_DIR)
        val service = APIService.get()
        service.uploadImage(description, filePart)
            .ok(Observer {
                // An empty or missing URL counts as a failed upload and keeps the earlier photo.
                val imageUrl = it.data?.imageUrl ?: ""
                if (TextUtils.isEmpty(imageUrl)) {
                    toast(getString(R.string.upload_fail))
                } else {
                    mLastChoosePhoto = imageUrl
                    bindImage(civIcon, mLastChoosePhoto)
                }
                dismissWaiting()
            })
            .fail(Observer {
                toast(it)
                dismissWaiting()
            })
            .error(Observer {
                toast(it)
                dismissWaiting()
            })
            .enqueue(this@PersonDetailInfoFragment)
    }

}
