/*
 * Shows the chat conversation list and opens a chat when a row is tapped. On every resume it
 * checks the chat login and, once that succeeds, binds the ConversationLayout, loads the list and
 * attaches the tap and long-press handlers. A long press shows a popup menu built from the shared
 * mConversationPopActions list, which holds pin and delete actions. Alongside this, it fetches
 * contact remarks into the static ConversationCommonHolder.mRemarkMap and refreshes the list if it
 * is already bound. startChatActivity later reads the same map when it builds the chat title.
 */
package com.obbelix.guest.main.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.lifecycle.Observer;
import androidx.navigation.fragment.NavHostFragment;

import com.obbelix.guest.R;
import com.obbelix.guest.base.BaseMainFragment;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.holder.ConversationCommonHolder;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import java.util.ArrayList;
import java.util.List;

import rex.ibaselibrary.activity.chat.ChatUtils;
import rex.ibaselibrary.curr_pro_unique.bean.ApiResponse;
import rex.ibaselibrary.curr_pro_unique.bean.ContactCarTruckList;
import rex.ibaselibrary.curr_pro_unique.common.ConstantsSDK;
import rex.ibaselibrary.http.APIService;
import rex.ibaselibrary.utils.LogUtils;

public class ConversationFragment extends BaseMainFragment {
    private ConversationLayout mConversationLayout;
    private View emptyView;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the login check, list binding and remark fetch all repeat each
        // time the fragment returns to the foreground.
        initChat();
    }

    private void initChat() {
        // Only the ok() callback does anything; on an error or a missing login the list is never
        // bound and mConversationLayout stays null.
        ChatUtils.checkLogin(new ChatUtils.OnCheckLoginImpl() {
            @Override
            public void ok() {
                initConversation();
            }

            @Override
            public void error(String error) {

            }

            @Override
            public void appNotLogin() {

            }
        });
        //获取联系人列表备注 刷新数据
        APIService.Companion.get().getContactCarList().ok(new Observer<ApiResponse<List<ContactCarTruckList>>>() {
            @Override
            public void onChanged(ApiResponse<List<ContactCarTruckList>> listApiResponse) {
                // The map is cleared before the response is checked, so a null, failed or empty
                // response leaves no stale remarks behind.
                ConversationCommonHolder.mRemarkMap.clear();
                if (listApiResponse == null || listApiResponse.getData() == null || listApiResponse.getData().size() == 0) {
                    return;
                }
                for (ContactCarTruckList contactCarTruckList : listApiResponse.getData()) {
                    // Each key is the TIM_ID prefix joined directly to the contact's user id, so
                    // it matches a conversation id only when that id uses the same prefixed form.
                    ConversationCommonHolder.mRemarkMap.put(ConstantsSDK.INSTANCE.getTIM_ID() + contactCarTruckList.getUserId(),
                            contactCarTruckList.getRemarkNameDes());
                }
                // Null until the chat login has been confirmed and the list initialised.
                if (mConversationLayout != null) {
                    mConversationLayout.update();
                }
                LogUtils.i("ibase", "获取聊天列表备注刷新会话列表:" + ConversationCommonHolder.mRemarkMap.toString());
            }
        }).enqueue(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.conversation_fragment;
    }


    @Override
    public void initView() {
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean isOpenCacheUI() {
        return false;
    }

    private void initConversation() {
        // Both views are looked up under getLastView(), so this must run after the fragment's view
        // has been created.
        mConversationLayout = getLastView().findViewById(R.id.conversation_layout);
        emptyView = getLastView().findViewById(com.rexpq.guest.R.id.emptyView);
        // 1. 加载默认回话列表配置
        mConversationLayout.initDefault(new ConversationLayout.OnLoadConversationListener() {
            @Override
            public void start() {
                showWaiting();
            }

            @Override
            public void success(int rc, int unread) {
                // rc is treated as the number of loaded conversations: any positive count hides
                // the empty placeholder, and zero shows it.
                if (rc > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                dismissWaiting();
                LogUtils.i("ConversationFragment", "unread:" + unread);
            }

            @Override
            public void fail() {
                emptyView.setVisibility(View.VISIBLE);
                dismissWaiting();
            }
        });

        mConversationLayout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo messageInfo) {
                startChatActivity(messageInfo);
            }
        });
        mConversationLayout.getConversationList().setOnItemLongClickListener(new ConversationListLayout.OnItemLongClickListener() {
            @Override
            public void OnItemLongClick(View view, int position, ConversationInfo messageInfo) {
                startPopShow(view, position, messageInfo);
            }
        });
        initPopMenuAction();

    }

    /**
     * The pin action is added first and delete second; the popup rows follow this order, and the
     * long-press handler maps a tapped row back to an action by that index.
     */
    private void initPopMenuAction() {
        List<PopMenuAction> mPopActions = new ArrayList<>();
        // 设置置顶
        PopMenuAction top = new PopMenuAction();
        top.setActionName(getResources().getString(R.string.chat_top));
        top.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int index, Object data) {
                // index is the conversation's list position, captured when the long press
                // happened.
                mConversationLayout.setConversationTop(index, (ConversationInfo) data);
            }
        });
        mPopActions.add(top);
        PopMenuAction delete = new PopMenuAction();
        delete.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int index, Object data) {
                mConversationLayout.deleteConversation(index, (ConversationInfo) data);
            }
        });
        delete.setActionName(getResources().getString(R.string.chat_delete));
        mPopActions.add(delete);
        // The list is refilled in place, because the popup reads this same field each time it is
        // shown.
        mConversationPopActions.clear();
        mConversationPopActions.addAll(mPopActions);
    }

    private PopupWindow mConversationPopWindow;
    private ListView mConversationPopList;
    private List<PopMenuAction> mConversationPopActions = new ArrayList<>();
    private PopDialogAdapter mConversationPopAdapter;

    private void showItemPopMenu(final int position, final ConversationInfo conversation, float x, float y) {
        // With no actions there is nothing to show, so a long press does nothing.
        if (mConversationPopActions == null || mConversationPopActions.size() == 0) {
            return;
        }
        View itemPop = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu_layout, null);
        mConversationPopList = itemPop.findViewById(R.id.pop_menu_list);
        mConversationPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos is the tapped popup row, while position and conversation come from the
                // long-pressed list item.
                PopMenuAction menuAction = mConversationPopActions.get(pos);
                if (menuAction.getActionClickListener() != null) {
                    menuAction.getActionClickListener().onActionClick(position, conversation);
                }
                mConversationPopWindow.dismiss();
            }
        });
        // The action objects are reused across popups, so the pin label is switched to the "quit
        // pin" text for an already pinned conversation and switched back otherwise on every show.
        for (int i = 0; i < mConversationPopActions.size(); i++) {
            PopMenuAction action = mConversationPopActions.get(i);
            if (conversation.isTop()) {
                if (action.getActionName().equals(getResources().getString(R.string.chat_top))) {
                    action.setActionName(getResources().getString(R.string.quit_chat_top));
                }
            } else {
                if (action.getActionName().equals(getResources().getString(R.string.quit_chat_top))) {
                    action.setActionName(getResources().getString(R.string.chat_top));
                }
            }
        }
        mConversationPopAdapter = new PopDialogAdapter();
        mConversationPopList.setAdapter(mConversationPopAdapter);
        mConversationPopAdapter.setDataSource(mConversationPopActions);
        // The popup is anchored on getLastView() at the given coordinates, and
        // mConversationPopWindow is overwritten so that a row click dismisses the popup shown most
        // recently.
        final PopupWindow popWindow = PopWindowUtil.popupWindow(itemPop, getLastView(), (int) x, (int) y);
        mConversationPopWindow = popWindow;
        // This popup closes itself after 10000 ms (10 s) if no row is chosen; a later one is left open.
        getLastView().postDelayed(new Runnable() {
            @Override
            public void run() {
                popWindow.dismiss();
            }
        }, 10000);
    }

    private void startPopShow(View view, final int position, final ConversationInfo conversation) {
        // The vertical anchor is the middle of the pressed row: for a row at y 200 with height
        // 120, y is 260. The height is halved with integer division before it is added.
        showItemPopMenu(position, conversation, view.getX(), view.getY() + view.getHeight() / 2);
    }


    private void startChatActivity(ConversationInfo conversationInfo) {
        // 1. 生成 ChatInfo
        ChatInfo chatinfo = new ChatInfo();
        // 判断是群聊还是单聊
        if (conversationInfo.isGroup()) {
            chatinfo.setType(TIMConversationType.Group);
        } else {
            // C2C 单聊
            chatinfo.setType(TIMConversationType.C2C);
        }
        String conversationId = conversationInfo.getId(); // 会话的 ID
        // ChatInfo 的会话 ID 与 conversationID 生成方式保持一致
        chatinfo.setId(conversationId);
        // Conversations with the ids "system" or "administrator" get a fixed customer-service
        // title instead of their own title.
        if ("system".equals(conversationId) || "administrator".equals(conversationId))
            chatinfo.setChatName("配齐官方客服");
        else {
            //1.通过conversation.getTitle()获取到
            //2.查找联系人备注
            String chatName = conversationInfo.getTitle();
            // When a remark exists for this exact conversation id, it is appended directly to the
            // title with no separator; otherwise the title is used alone.
            if (ConversationCommonHolder.mRemarkMap.containsKey(conversationId))
                chatinfo.setChatName(conversationInfo.getTitle() + ConversationCommonHolder.mRemarkMap.get(conversationId));
            else
                chatinfo.setChatName(chatName);
        }
        // 2. 打开聊天界面
        Bundle bundle = new Bundle();
        // The destination reads the ChatInfo from the "chatInfo" key, so the key and the
        // Serializable type must match what the chat screen expects.
        bundle.putSerializable("chatInfo", chatinfo);
        NavHostFragment.findNavController(this).navigate(R.id.action_mainFragment_to_ChatOneFragment, bundle);
    }
}
