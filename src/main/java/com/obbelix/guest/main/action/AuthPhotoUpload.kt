package com.obbelix.guest.main.action

import android.content.Intent
import android.text.TextUtils
import com.donkingliang.imageselector.utils.ImageSelector
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.http.calladapter.ICall
import java.io.File

/**
 * For the verification screens: the first picture pickPhoto returned, uploaded to upload/image;
 * done gets its URL. Nothing happens for another request or an empty pick.
 */
fun BaseMainFragment.uploadPickedPhoto(requestCode: Int, data: Intent?, done: (String) -> Unit) {
    if (requestCode != BaseMainFragment.PERSON_SELECT_PHOTO) return
    val photos = data?.getStringArrayListExtra(ImageSelector.SELECT_RESULT)
    if (photos == null || photos.isEmpty()) return
    showWaiting()
    val file = File(photos[0])
    val filePart = MultipartBody.Part.createFormData(
        "file", file.name, RequestBody.create(MediaType.parse("multipart/form-data"), file)
    )
    val module = RequestBody.create(MediaType.parse("multipart/form-data"), Constants.UPLOAD_DIR)
    APIService.get().uploadImage(module, filePart)
        .ok {
            dismissWaiting()
            val url = it.data?.imageUrl ?: ""
            if (TextUtils.isEmpty(url)) toast(getString(R.string.upload_fail)) else done(url)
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

/**
 * For the verification and phone-change screens: sends the request behind the waiting dialog; on
 * success it toasts and leaves the screen, otherwise it shows why.
 */
fun <T> BaseMainFragment.submitThenFinish(call: ICall<T>) {
    showWaiting()
    call.ok {
        dismissWaiting()
        toast(getString(R.string.do_ok))
        finish()
    }.fail {
        dismissWaiting()
        toast(it)
    }.error {
        dismissWaiting()
        toast(it)
    }.enqueue(this)
}
