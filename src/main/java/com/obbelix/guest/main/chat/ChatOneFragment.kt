/*
 * Runs a one-to-one chat screen on top of the shared chat fragment and gives a static entry point
 * that logs an analytics event, checks login and then navigates into the chat. Each time the
 * screen resumes, it checks login again and customizes the chat layout, or leaves the screen if
 * login has lapsed. When the view is set up, it adds a complaint button that confirms, then dials
 * a help number, asks for media permissions, and loads preset phrases for the tip panel. A
 * location picked on the map screen comes back through onActivityResult and is sent as a custom
 * chat message.
 */
package com.obbelix.guest.main.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController

import com.amap.api.services.core.PoiItem
import com.google.gson.Gson
import com.obbelix.guest.R
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.umeng.analytics.MobclickAgent

import pub.devrel.easypermissions.EasyPermissions

import rex.ibaselibrary.activity.chat.ChatFragment
import rex.ibaselibrary.activity.chat.ChatUtils
import rex.ibaselibrary.activity.chat.CustomMessageCargo
import rex.ibaselibrary.base.dialog.BaseChooseDialog
import rex.ibaselibrary.curr_pro_unique.bean.ApiResponse
import rex.ibaselibrary.curr_pro_unique.bean.ChatTip
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.ConstantsSDK
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.LogUtils

import com.tencent.qcloud.tim.uikit.component.face.TipFragment

//单聊窗口
class ChatOneFragment : ChatFragment() {

    companion object {

        /**
         * Builds a C2C ChatInfo and passes it to the navigation target under "chatInfo", with the
         * optional custom messages under "custom_msg". An empty userId stops here with a toast and
         * no navigation.
         */
        private fun goChat(
            userId: String, nickName: String, customList: ArrayList<String>? = null,
            navController: NavController, navToId: Int
        ) {
            if (TextUtils.isEmpty(userId)) {
                ToastUtil.toastLongMessage("请选择正确聊天对象")
                return
            }
            // The IM account id is the SDK prefix followed by the app's user id, so callers pass
            // the bare app id.
            val timId = ConstantsSDK.TIM_ID + userId
            val info = ChatInfo().apply {
                type = TIMConversationType.C2C
                id = timId
                chatName = if (TextUtils.isEmpty(nickName)) "" else nickName
            }
            val bundle = Bundle().apply {
                putSerializable("chatInfo", info)
                putStringArrayList("custom_msg", customList)
            }
            LogUtils.log(javaClass, "navigate", customList.toString())
            navController.navigate(navToId, bundle)
        }

        //1.进入聊天接口
        fun start(
            navController: NavController,
            navToId: Int,
            userId: String,
            nickName: String,
            customMessageCargo: String = "",
            tag: String = "",
            activity: Activity
        ) {
            // Wraps the single cargo string in a one-element list, so even the default "" becomes
            // [""] rather than null.
            start(navController, navToId, userId, nickName, arrayListOf(customMessageCargo), tag, activity)
        }

        //1.进入聊天接口
        fun start(
            navController: NavController,
            navToId: Int,
            userId: String,
            nickName: String,
            customList: ArrayList<String>? = null,
            tag: String = "",
            activity: Activity
        ) {
            val map = hashMapOf<String, Any>()
                .apply { put("type", tag) }
            // The tag is recorded under "type" before the login check, so the event is counted
            // even when navigation does not happen.
            MobclickAgent.onEventObject(activity, "id_go_chat", map)

            // Navigation happens only in the ok branch; a lapsed login shows a toast, and an error
            // is ignored.
            ChatUtils.checkLogin(object : ChatUtils.OnCheckLoginImpl {
                override fun ok() {
                    goChat(userId, nickName, customList, navController, navToId)
                }

                override fun appNotLogin() {
                    ToastUtil.toastShortMessage("登陆失效请重新登陆")
                }

                override fun error(err: String) {

                }
            })
        }
    }

    override fun onResume() {
        super.onResume()

        // finish() does not return from onResume, so the login check below still runs after
        // navigating up.
        if (mChatInfo == null) finish()

        ChatUtils.checkLogin(object : ChatUtils.OnCheckLoginImpl {
            override fun ok() {
                // The layout is customized again on every resume that passes the login check.
                ChatLayoutHelper(activity).customizeChatLayout(mChatLayout, activity)
            }

            override fun appNotLogin() {
                // A lapsed login takes the user out of the chat rather than leaving it open.
                finish()
            }

            override fun error(err: String) {

            }
        })
    }

    fun finish() {
        findNavController().navigateUp()
    }

    override fun initView() {
        super.initView()
        mTitleBar?.apply {
            rightGroup?.visibility = View.VISIBLE
            rightIcon?.visibility = View.GONE
            rightTitle?.apply {
                text = "投诉举报"
            }
            setOnRightClickListener {
                callPhoneHelp()
            }
        }

        val needValue = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO)

        // The check covers three permissions, but the request also asks for fine location, all
        // under request code 1. A detached fragment throws here.
        EasyPermissions.hasPermissions(activity ?: throw NullPointerException(), *needValue).apply {
            if (!this)
                EasyPermissions.requestPermissions(
                    this@ChatOneFragment,
                    "为了聊天完整体验需要以下权限",
                    1,
                    *arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                )
        }

        initData()
    }

    private fun initData() {
        // Loads preset phrases and, on success, hands the text of each ChatTip to TipFragment in
        // server order. Null data gives an empty list, and failure and error results are ignored.
        APIService.get().getImPresetWord()
            .ok(object : Observer<ApiResponse<List<ChatTip>>> {
                override fun onChanged(response: ApiResponse<List<ChatTip>>?) {
                    response?.also {
                        ArrayList<String>()
                            .apply { it.data?.forEach { chatTip -> add(chatTip.text) } }
                            .also {
                                TipFragment.setData(it)
                            }
                    }
                }
            })
            .fail(object : Observer<String> {
                override fun onChanged(errMsg: String?) {
                }
            })
            .error(object : Observer<String> {
                override fun onChanged(errMsg: String?) {
                }
            })
            .enqueue(this)
    }

    /**
     * Logs the call event, then shows a confirm dialog. Confirming opens the dialer with the help
     * number if CALL_PHONE is granted, or otherwise requests that permission with code 1, and the
     * dialer is not opened on that pass.
     */
    fun callPhoneHelp() {
        val phoneNumber = getString(R.string.help_phone_num)
        hashMapOf<String, Any>()
            .apply { put("type", "投诉举报") }
            .also {
                MobclickAgent.onEventObject(activity, "id_call_phone", it)
            }
        val back = object : BaseChooseDialog.OnTextCallBack {
            override fun getText(text: String) {
                activity?.let {
                    val needPermission = arrayOf(Manifest.permission.CALL_PHONE)
                    if (EasyPermissions.hasPermissions(it, *needPermission)) {
                        it.startActivity(Intent(Intent.ACTION_DIAL).apply {
                            data = Uri.parse("tel:$phoneNumber")
                        })
                    } else
                        EasyPermissions.requestPermissions(
                            it,
                            "需要获取打电话的权限",
                            1,
                            Manifest.permission.CALL_PHONE
                        )
                }
            }

        }
        // Nothing is shown if the fragment is no longer attached to an activity.
        activity?.let {
            BaseChooseDialog(
                it, "投诉举报", "是否确定呼叫$phoneNumber？",
                it.getString(R.string.cancel), it.getString(R.string.confirm),
                back
            ).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.log(ChatOneFragment::class.java, "收到发送位置")
        // Only a successful map result with data is handled; any other result is only logged.
        if (requestCode == Constants.MAP_RESULT && resultCode == Activity.RESULT_OK && data != null) {
            // A result without the POI extra ends here without sending anything.
            val poi = data.extras?.get(Constants.MAP_RESULT_KEY) ?: return
            poi as PoiItem
            // The address is province, city and district separated by spaces, the detail is the
            // snippet followed by the title, and longitude comes before latitude, all as strings.
            val messageInfo = MessageInfoUtil.buildCustomMessage(
                Gson().toJson(
                    CustomMessageCargo.buildLocationMsg(
                        "${poi.provinceName} ${poi.cityName} ${poi.adName}",
                        "${poi.snippet}${poi.title}",
                        poi.latLonPoint.longitude.toString(), poi.latLonPoint.latitude.toString()
                    )
                )
            )
            mChatLayout.sendMessage(messageInfo, false)
        }
    }

}
