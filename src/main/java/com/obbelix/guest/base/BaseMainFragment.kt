/*
 * Supplies shared helpers for the app's fragments: progress dialog control, Glide image loading
 * that is skipped for destroyed activities, a confirm-then-dial phone flow with analytics and an
 * optional server report, single-photo picking, adapter empty views, and vehicle filter lists. The
 * filter builders share the mutable counters sortId and optionId, so getStaticData resets them
 * before building and each getOneSortList call uses them up in order. Photo results come back
 * under PERSON_SELECT_PHOTO, and the subclass's activity-result code must handle them.
 */
package com.obbelix.guest.base

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.donkingliang.imageselector.utils.ImageSelector
import com.obbelix.guest.R
import com.umeng.analytics.MobclickAgent

import pub.devrel.easypermissions.EasyPermissions

import rex.ibaselibrary.base.BaseFragment
import rex.ibaselibrary.base.dialog.BaseChooseDialog
import rex.ibaselibrary.curr_pro_unique.bean.CommonFilterBean
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.ProgressDialogUtil

/**
 *  Fragment基类
 */
abstract class BaseMainFragment : BaseFragment() {
    companion object{
        /**
         * Request code that pickPhoto passes to the selector; a subclass compares the returned
         * request code against it to recognise the photo result.
         */
        val PERSON_SELECT_PHOTO = 12345
    }

    val progressDialogUtil = ProgressDialogUtil()
    val mHandler = Handler()
    /**
     * Group number stamped on every bean of the group being built; getStaticData increments it
     * once before each group.
     */
    var sortId = 0
    /**
     * Running option id shared across all groups, so ids keep counting up through one
     * getStaticData result instead of restarting per group.
     */
    var optionId = 0

    fun showWaiting() {
        progressDialogUtil.showProgressDialog(activity)
    }

    fun showWaiting(tip: String) {
        progressDialogUtil.showProgressDialog(activity, tip)
    }

    /**
     * Passes the helper's Boolean result through unchanged.
     */
    fun dismissWaiting(): Boolean {
        return progressDialogUtil.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        //退出时强制将Dialog取消
        dismissWaiting()
    }

    fun bindImage(imageView: ImageView, url: String?) {
        // Glide refuses to start a load for a destroyed activity, so the load is skipped when the
        // fragment has no activity or it is destroyed, and the view is left as it was.
        if (null != activity && !activity!!.isDestroyed) {
            Glide.with(activity!!)
                .load(url)
                .into(imageView)
        }
    }
    /**
     * The extension and the member compile to the same JVM signature (ImageView, String), so
     * JvmName renames the extension to let both exist; imageView.bindImage(url) just forwards to
     * the member.
     */
    @JvmName("bindImageOf") fun ImageView.bindImage(url: String?) = bindImage(this, url)

    fun bindImageHeader(imageView: ImageView, url: String?) {
        if (null != activity && !activity!!.isDestroyed) {
            // A null or empty URL shows the default head icon directly without starting a load;
            // the same icon is the placeholder while a real URL loads.
            if (TextUtils.isEmpty(url)) {
                imageView.setImageResource(R.mipmap.icon_head_default)
            } else {
                Glide.with(activity!!)
                    .load(url)
                    .placeholder(R.mipmap.icon_head_default)
                    .into(imageView)
            }
        }
    }


    fun bindImageRect(imageView: ImageView, url: String, r: Int) {
        if (null != activity && !activity!!.isDestroyed) {
            // Decodes at the view's current width and height and rounds the corners by r pixels at
            // that size.
            val options = RequestOptions.bitmapTransform(RoundedCorners(r)).override(imageView.width,imageView.height)
            Glide.with(activity!!)
                .load(url)
                .apply(options)
                .into(imageView)
        }
    }

    /**
     * The server report is sent only when cargoId is non-null, and it is sent before the user
     * confirms, so it is recorded even if the dialog is then cancelled.
     */
    fun callPhone(phoneNumber: String, tag: String,cargoId:String?,truckUserId:String) {
        //拨打数据上报
        if(null !=cargoId){
            updateCallStatus(cargoId,truckUserId)
        }
        callPhone(phoneNumber,tag)
    }

    /**
     * Reports a contact between cargoId and truckUserId; the ok, fail and error handlers are
     * empty, so no outcome reaches the user or the caller.
     */
    private fun updateCallStatus(cargoId: String,truckUserId:String) {
        APIService
            .get()
            .uploadTruckContact(cargoId, truckUserId)
            .ok {
            }
            .fail {
            }
            .error {
            }.enqueue(this)
    }

    fun callPhone(phoneNumber: String, tag: String) {
        val map = HashMap<String, Any>()
        map["type"] = tag
        // The analytics event, tagged with type = tag, is logged as soon as the dialog is
        // requested, whether or not the call goes ahead.
        MobclickAgent.onEventObject(activity, "id_call_phone", map)
        activity?.let {
            BaseChooseDialog(
                it, "拨打电话", "是否确定呼叫$phoneNumber？", it.getString(R.string.cancel),
                it.getString(R.string.confirm), object : BaseChooseDialog.OnTextCallBack {
                    override fun getText(text: String) {
                        // The fragment can detach while the dialog is showing, so activity is
                        // checked again inside the callback.
                        if (activity != null) {
                            if (EasyPermissions.hasPermissions(
                                    activity!!,
                                    Manifest.permission.CALL_PHONE
                                )
                            ) {
                                // With CALL_PHONE granted, opens the dialer prefilled with a tel:
                                // URI for the number.
                                val intent = Intent(Intent.ACTION_DIAL)
                                val data = Uri.parse("tel:$phoneNumber")
                                intent.data = data
                                activity!!.startActivity(intent)
                            } else {
                                // Without the permission, asks for it under request code 1;
                                // nothing here repeats the dial afterwards, so the user has to
                                // start the call again.
                                EasyPermissions.requestPermissions(
                                    activity!!, "需要获取打电话的权限", 1,
                                    Manifest.permission.CALL_PHONE
                                )
                            }
                        }
                    }
                }).show()


        }
    }

    /**
     * Opens the selector for one image with camera and preview enabled; isCrop turns on a 1:1
     * crop, and the result returns to this fragment under PERSON_SELECT_PHOTO.
     */
    fun pickPhoto(isCrop:Boolean = false) {
        ImageSelector.builder()
            .useCamera(true)
            .setCrop(isCrop)
            .setCropRatio(1f)
            .setSingle(true)
            .canPreview(true)
            .start(this, PERSON_SELECT_PHOTO)
    }

    fun <T> BaseQuickAdapter<T, BaseViewHolder>.setEmptyViewDefault(
        title: String = "",
        content: String = ""
    ) {
        val view = View.inflate(context,R.layout.empty_view,null)
        // An empty title or content keeps the text already in the empty_view layout, which is why
        // the defaults are empty strings.
        if(!TextUtils.isEmpty(title)){
            view.findViewById<TextView>(com.rexpq.guest.R.id.tvTitle).text = title
        }
        if(!TextUtils.isEmpty(content)){
            view.findViewById<TextView>(R.id.tvContent).text = content
        }
        setEmptyView(view)
    }

    fun <T> setEmptyViewDefault(adapter: BaseQuickAdapter<T, BaseViewHolder>) = adapter.setEmptyViewDefault()

    fun <T> BaseQuickAdapter<T, BaseViewHolder>.setEmptyViewId(layoutId: Int) {
        setEmptyView(View.inflate(context,layoutId,null))
    }



    //获取筛选项
    fun getStaticData(
        carType: String? = null,
        currChoose: String? = null
    ): List<CommonFilterBean> {
        // Both counters restart here, so each call numbers groups from 1 and options from 0
        // regardless of earlier calls.
        sortId = 0
        optionId = 0
        val list = ArrayList<CommonFilterBean>()
        sortId++
        list.addAll(
            getOneSortList(
                arrayListOf(
                    "不限",
                    "微面车",
                    "小型货车",
                    "中型货车",
                    "大型货车",
                    "随吊自卸车",
                    "冷藏车",
                    "保温车",
                    "爬梯车",
                    "飞翼车",
                    "汽吊车"
                ), "车型", 0, currChoose
            )
        )
        // A second group appears only for a non-empty carType that matches a branch; any other
        // value yields just the vehicle type group. Example: carType "小型货车" gives a header with
        // sortId "1" plus 11 options with ids "0" to "10", then sortId becomes 2 and adds a header
        // plus 5 options with ids "11" to "15", 18 beans in all.
        if (!TextUtils.isEmpty(carType)) {
            sortId++
            when (carType) {
                "小型货车" -> {
                    list.addAll(
                        getOneSortList(
                            arrayListOf(
                                "不限",
                                "4-6米高栏车",
                                "4-6米厢式车",
                                "4-6米自卸车",
                                "4-6米低栏车"
                            ), "车长", 0, currChoose
                        )
                    )
                }
                "中型货车" -> {
                    list.addAll(
                        getOneSortList(
                            arrayListOf(
                                "不限",
                                "6.8-8.8米高栏车",
                                "6.8-8.8米厢式车",
                                "6.8-8.8米自卸车",
                                "6.8-8.8米低栏车"
                            ), "车长", 0, currChoose
                        )
                    )
                }
                "大型货车" -> {
                    list.addAll(
                        getOneSortList(
                            arrayListOf(
                                "不限",
                                "8-10米四桥高栏",
                                "8-10米四桥厢式",
                                "8-10米四桥低栏",
                                "10-13米拖车高栏",
                                "10-13米拖车低栏",
                                "10-13米拖车平板",
                                "10-13米拖车厢式",
                                "15-18米拖车平板",
                                "15-18米拖车厢式"
                            ), "车长", 0, currChoose
                        )
                    )
                }
                "微面车" -> {
                    list.addAll(
                        getOneSortList(

                            arrayListOf("不限", "金杯车", "微面高栏", "微面厢式"),
                            "大小",
                            0,
                            currChoose
                        )
                    )
                }
                "冷藏车" -> {
                    list.addAll(
                        getOneSortList(
                            arrayListOf("不限", "小型", "中型", "大型"),
                            "车长",
                            0,
                            currChoose
                        )
                    )
                }
                "保温车" -> {
                    list.addAll(
                        getOneSortList(
                            arrayListOf("不限", "小型", "中型", "大型"),
                            "车长",
                            0,
                            currChoose
                        )
                    )
                }
                "随吊自卸车" -> {
                    list.addAll(
                        getOneSortList(
                            arrayListOf("不限", "小型", "中型", "大型"),
                            "车长",
                            0,
                            currChoose
                        )
                    )
                }
                "爬梯车" -> {
                    list.addAll(
                        getOneSortList(
                            arrayListOf("不限", "小型", "中型", "大型"),
                            "车长",
                            0,
                            currChoose
                        )
                    )
                }
                "飞翼车" -> {
                    list.addAll(
                        getOneSortList(
                            arrayListOf("不限", "小型", "中型", "大型"),
                            "车长",
                            0,
                            currChoose
                        )
                    )
                }
                "汽吊车" -> {
                    list.addAll(
                        getOneSortList(
                            arrayListOf("不限", "5-10吨", "10-25吨", "30-50吨", "75-100吨"),
                            "车长",
                            0,
                            currChoose
                        )
                    )
                }
            }
        }
        return list
    }

    /**
     * Builds one group as a header bean followed by one bean per name, all carrying the current
     * sortId as a string. The header passes 0 first, an empty name and option id "-1"; each option
     * passes 1 and takes the next optionId, so calling this directly continues numbering from the
     * previous call.
     */
    fun getOneSortList(
        optionNameList: List<String>,
        sortName: String,
        maxMultiSelect: Int = 0,
        currChoose: String? = null
    ): List<CommonFilterBean> {
        val list = ArrayList<CommonFilterBean>()
        val textItem = CommonFilterBean(
            0,
            sortName,
            sortId.toString(),
            "",
            "-1",
            maxMultiSelect > 0,
            false,
            maxMultiSelect
        )
        list.add(textItem)
        optionNameList.forEach {
            // Selection is substring containment on currChoose, so one string can mark options in
            // several groups: "小型货车,4-6米厢式车" selects "小型货车" in the type group and "4-6米厢式车" in the
            // length group, while null selects nothing.
            val item = CommonFilterBean(
                1,
                sortName,
                sortId.toString(),
                it,
                (optionId++).toString(),
                maxMultiSelect > 0,
                currChoose?.contains(it) == true
            )
            list.add(item)
        }
        return list
    }
}
