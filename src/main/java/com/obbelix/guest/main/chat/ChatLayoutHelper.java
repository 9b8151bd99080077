/*
 * Draws the app's own custom chat messages inside a chat layout. customizeChatLayout registers a
 * CustomMessageDraw on the message layout. For each message whose element is a custom element,
 * CustomMessageDraw parses the payload bytes as JSON into a CustomMessageCargo. It then passes the
 * result to a new CustomTIMUIController, which inflates either the cargo-share card or the common
 * card and fills in its text. The click listener on the card chooses a navigation action, map
 * screen or web page from the cargo's type and targetId. Messages without a custom element, and
 * payloads that cannot be parsed, get no extra view.
 */
package com.obbelix.guest.main.chat;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import com.google.gson.Gson;
import com.obbelix.guest.R;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import rex.ibaselibrary.activity.MapOneActivity;
import rex.ibaselibrary.activity.WebActivity;
import rex.ibaselibrary.activity.chat.CustomMessageCargo;
import rex.ibaselibrary.base.XApplication;
import rex.ibaselibrary.curr_pro_unique.common.Constants;
import rex.ibaselibrary.utils.LogUtils;

public class ChatLayoutHelper {
    private static final String TAG = ChatLayoutHelper.class.getSimpleName();

    private Context mContext;

    public ChatLayoutHelper(Context context) {
        mContext = context;
    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * A null layout is ignored; otherwise the draw listener keeps the given activity, which the
     * location case later uses to start the map screen.
     */
    public void customizeChatLayout(ChatLayout layout, FragmentActivity fragmentActivity) {
        if (layout == null) {
            return;
        }
        // 自定义消息展示区域的 UI
        layout.getMessageLayout().setOnCustomMessageDrawListener(new CustomMessageDraw(fragmentActivity));
        layout.getInputLayout();
    }

    /**
     * Holds no state, so CustomMessageDraw creates a fresh instance for every drawn message.
     */
    private class CustomTIMUIController {
        void onDraw(ICustomMessageViewGroup parent, final CustomMessageCargo data, FragmentActivity fragmentActivity) {
            // A null type is not equal to "cargo_share_im", so it draws the common card, whose
            // click handler then returns at once.
            if ("cargo_share_im".equals(data.type)) {
                View view =
                        LayoutInflater.from(XApplication.Companion.instance()).inflate(R.layout.custom_message_cargo, null, false);
                parent.addMessageContentView(view);
                TextView tvfrom = view.findViewById(com.rexpq.guest.R.id.tvFrom);
                TextView tvTo = view.findViewById(com.rexpq.guest.R.id.tvTo);
                TextView tvDes = view.findViewById(R.id.tvDes);
                tvfrom.setText(data.from);
                tvTo.setText(data.to);
                tvDes.setText(data.des);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.i("test", "点击跳转");
                        Bundle bundle = new Bundle();
                        // The message's targetId is passed to the driver-choice screen as the
                        // cargo id.
                        bundle.putString(Constants.INSTANCE.getCARGO_ID(), data.targetId);
                        Navigation.findNavController(v).navigate(R.id.action_ChatOneFragment_to_ChooseDriverFragment, bundle);
                    }
                });
            } else {
                //区分不同的功能，根据key获取json数据
                View view = LayoutInflater.from(XApplication.Companion.instance()).inflate(R.layout.custom_message_common, null, false);
                parent.addMessageContentView(view);
                TextView tvTitle = view.findViewById(com.rexpq.guest.R.id.tvTitle);
                TextView tvDes = view.findViewById(R.id.tvDes);
                TextView tvActionTitle = view.findViewById(R.id.tvActionTitle);
                //这里使用的时data中的json数据
                if (!TextUtils.isEmpty(data.title))
                    tvTitle.setText(data.title);
                if (!TextUtils.isEmpty(data.des))
                    tvDes.setText(data.des);
                if (!TextUtils.isEmpty(data.action_title))
                    tvActionTitle.setText(data.action_title);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(data.type)) {
                            return;
                        }
                        // Zero means "do not navigate"; the location and web-page cases open
                        // activities directly, leave it at zero, and so skip the navigate call at
                        // the end.
                        int navId = 0;
                        Bundle bundle = new Bundle();
                        switch (data.type) {
                            // No break here, so "cargo_info_order_list_1" stores INDEX = 1 and
                            // then falls into the order-list case, reaching the same destination
                            // as "cargo_info_order_list" but with the extra argument.
                            case "cargo_info_order_list_1":
                                bundle.putInt(Constants.INSTANCE.getINDEX(), 1);
                            case "cargo_info_order_list":
                                navId = R.id.action_ChatOneFragment_to_OrderAllFragment;
                                break;
                            case "cargo_info_order_detail":
                                bundle.putString(Constants.INSTANCE.getTRANSIT_ID(), data.targetId);
                                navId = R.id.action_ChatOneFragment_to_OrderDetailFragment;
                                break;
                            case "cargo_action_choose_driver":
                                bundle.putString(Constants.INSTANCE.getCARGO_ID(), data.targetId);
                                navId = R.id.action_ChatOneFragment_to_ChooseDriverFragment;
                                break;
                            case "cargo_action_pub":
                                navId = R.id.action_ChatOneFragment_to_PubFastFragment;
                                break;
                            case "cargo_action_auth_personal":
                                navId = R.id.action_ChatOneFragment_to_AuthPersonalFragment;
                                break;
                            case "cargo_action_auth_company":
                                navId = R.id.action_ChatOneFragment_to_AuthCompanyFragment;
                                break;
                            // Longitude and latitude arrive as strings; a null or non-numeric
                            // value makes parseDouble throw, which is caught and logged, and no
                            // map opens.
                            case "type_cargo_action_send_loacion":
                                try {
                                    MapOneActivity.start(fragmentActivity, Double.parseDouble(data.lng), Double.parseDouble(data.lat), data.title);
                                } catch (Exception e) {
                                    LogUtils.i("ibase", "TYPE_CARGO_ACTION_SEND_LOACION:" + e.toString());
                                }
                                break;
                            case "cargo_action_evaluate":
                                bundle.putString(Constants.INSTANCE.getCARGO_ID(), data.targetId);
                                bundle.putString(Constants.INSTANCE.getCARGO_NO(), "");
                                navId = R.id.action_ChatOneFragment_to_EvaluateFragment;
                                break;
                            // Only http or https links open the web screen; any other value shows
                            // a short toast instead.
                            case "cargo_go_web_url":
                                if (isWebUrl(data.webUrl)) {
                                    WebActivity.Companion.start(mContext, data.webUrl);
                                } else {
                                    ToastUtil.toastShortMessage("链接为空或已失效");
                                }
                                break;
                        }
                        if (navId != 0) {
                            // Navigation.findNavController(v) finds the controller from the
                            // clicked view, so the card must sit inside the chat fragment's
                            // navigation host for these ChatOneFragment actions to resolve.
                            Navigation.findNavController(v).navigate(navId, bundle);
                        }
                    }
                });
            }
        }


    }

    /**
     * 自定义消息显示UI
     */
    public class CustomMessageDraw implements IOnCustomMessageDrawListener {
        FragmentActivity mActivity;

        public CustomMessageDraw(FragmentActivity fragmentActivity) {
            mActivity = fragmentActivity;
        }


        /**
         * Called by the message list for messages that need custom drawing; any element that is
         * not a TIMCustomElem returns before anything is added to the view group.
         */
        @Override
        public void onDraw(ICustomMessageViewGroup viewGroup, MessageInfo messageInfo) {
            // 将 elem 转换成自定义消息的 ViewGroup，然后向 ViewGroup 中添加自定义view
            // 即可自定义整个消息展示区域的 view
            TIMElem elem = messageInfo.getElement();
            if (!(elem instanceof TIMCustomElem)) {
                // 非自定义消息，跳过
                return;
            }
            TIMCustomElem customElem = (TIMCustomElem) elem;

            CustomMessageCargo data = null;
            Gson gson = new Gson();
            try {
                // The payload bytes are decoded with the platform default charset; Gson returns
                // null for an empty payload and throws for malformed JSON, and both cases end at
                // the null check below.
                data = gson.fromJson(new String(customElem.getData()), CustomMessageCargo.class);
            } catch (Exception e) {
                Log.e(TAG, "invalid json: " + new String(customElem.getData()) + " " + e.getMessage());
            }
            if (data == null) {
                Log.i("ibase", "info.getTIMMessage().getSender():" + messageInfo.getTIMMessage().getSender());
                Log.e(TAG, "elem.getData() null :" + messageInfo.getTIMMessage().toString());
                return;
            }
            new CustomTIMUIController().onDraw(viewGroup, data, mActivity);
            Log.e(TAG, "unsupported version: " + data.type);
        }
    }


}
