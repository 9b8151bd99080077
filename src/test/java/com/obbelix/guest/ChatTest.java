/*
 * Robolectric tests of chat on a 1600dp-tall screen: the 消息 page's conversation list with remarks,
 * pinning and deleting; a one-to-one chat sending a cargo card, typed text and preset phrases;
 * refusal to open a chat when logged out or without a user id; sending a location picked on the
 * map; and tapping link and location cards. Most tests log a user in on both the server store and
 * the app through AppRun, add drivers to the store, start MainActivity and drive the screens by
 * finding views through their shown text. Drivers send through the TIM SDK as "freight_" plus
 * their user id, as ConstantsSDK.TIM_ID builds it. Server answers arrive on other threads, so
 * checks poll with AppRun.waitFor, and tearDown logs out on both sides.
 */
package com.obbelix.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.gson.Gson;
import com.obbelix.guest.main.chat.ChatOneFragment;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.component.face.TipFragment;
import com.tencent.qcloud.tim.uikit.modules.conversation.holder.ConversationCommonHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import rex.ibaselibrary.activity.MapActivity;
import rex.ibaselibrary.activity.MapOneActivity;
import rex.ibaselibrary.activity.WebActivity;
import rex.ibaselibrary.activity.chat.CustomMessageCargo;
import rex.ibaselibrary.utils.AccountUtils;
import standin.server.UserRecord;

/** A tall screen, so every message of a chat is on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ChatTest {
    /**
     * Set by each test before root(), nav() or openChat use it.
     */
    private MainActivity activity;

    @After
    public void tearDown() {
        // Logs out on the server store and in the app, so no test starts with the previous test's
        // user.
        AppRun.store().logout();
        AccountUtils.INSTANCE.loginOut();
    }


    /**
     * Registers a driver account in the store with the nickname that chats and conversation rows
     * show.
     */
    private UserRecord driver(String phone, String nickname) {
        UserRecord driver = AppRun.store().addUser(phone);
        driver.nickname = nickname;
        return driver;
    }

    /** The driver's side of the IM sends a text to the user. */
    private static void imSend(UserRecord from, UserRecord to, String text) {
        // Logs in as the sender with an empty signature and ignores both outcomes; the message
        // below goes to the recipient's C2C conversation, and callers wait for its effect rather
        // than for these callbacks.
        TIMManager.getInstance().login("freight_" + from.userId, "", new TIMCallBack() {
            public void onError(int code, String desc) {
            }

            public void onSuccess() {
            }
        });
        TIMMessage message = MessageInfoUtil.buildTextMessage(text).getTIMMessage();
        // The sender nickname lets the recipient's conversation row show the driver's name.
        message.setSenderNickname(from.nickname);
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "freight_" + to.userId)
                .sendMessage(message, new TIMValueCallBack<TIMMessage>() {
                    public void onError(int code, String desc) {
                    }

                    public void onSuccess(TIMMessage value) {
                    }
                });
    }

    /** The screen; on the main screen its 消息 page, since 找车's 常用车 page lists the same drivers. */
    private View root() {
        // On the main screen the conversation list's parent is the 消息 page, so searches stay
        // inside it and skip 找车's 常用车 page; elsewhere, as in a chat, the whole window is searched.
        View list = activity.getWindow().getDecorView().findViewById(R.id.conversation_layout);
        return list == null ? activity.getWindow().getDecorView() : (View) list.getParent();
    }

    private NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    /** The first shown view with the text (or hint), or null. */
    private static TextView find(View view, String text) {
        // Hidden views and their subtrees are skipped, so text on a page not in front never
        // matches; the search is depth-first and the first match wins.
        if (!view.isShown()) return null;
        // Text or hint must match exactly; the hint match is how the empty input is found by
        // 请输入消息.
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(((TextView) view).getHint())))) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void tap(String text) {
        // With no shown view carrying the text, find returns null and this throws, stopping the
        // test at the missing label.
        find(root(), text).performClick();
        AppRun.idle();
    }

    private void openChat(UserRecord driver, ArrayList<String> cards) {
        // Opens the chat through the real navigation action, then waits until 投诉举报, shown on the
        // chat screen, appears, so the chat is loaded before any check.
        ChatOneFragment.Companion.start(nav(), R.id.action_mainFragment_to_ChatOneFragment,
                String.valueOf(driver.userId), driver.nickname, cards, "", activity);
        AppRun.waitFor(() -> find(root(), "投诉举报") != null);
    }

    private static String card(String json) {
        // Lets card JSON be written with single quotes inside Java strings; an apostrophe inside a
        // value would be turned into a double quote too.
        return json.replace('\'', '"');
    }

    /**
     * The long press goes to the row, the parent of the text view, and the menu is read from the
     * latest popup window.
     */
    private ListView longPressMenu(String row) {
        ((View) find(root(), row).getParent()).performLongClick();
        AppRun.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.pop_menu_list);
    }

    private static String menuRow(ListView menu, int i) {
        // Menu items are PopMenuAction, so a row's text is its action name.
        return ((PopMenuAction) menu.getAdapter().getItem(i)).getActionName();
    }

    @Test
    public void messagesTabListsConversationsWithRemarksPinsDeletesAndOpens() {
        UserRecord user = AppRun.logIn("13800000041");
        UserRecord wang = driver("13900000041", "王师傅");
        UserRecord li = driver("13900000042", "李师傅");
        // Only 王师傅 gets a remark, so his row reads 王师傅(老王) and 李师傅's shows the bare nickname.
        AppRun.store().addContact(user.userId, wang.userId, "老王");

        activity = AppRun.start();
        activity.findViewById(R.id.rbMessage).performClick();
        // Nothing has been sent yet, so the list starts empty.
        AppRun.waitFor(() -> root().findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);

        imSend(wang, user, "车还在");
        imSend(li, user, "几点装货");
        // Leaving the 消息 tab and coming back lets the page show the two new conversations.
        activity.findViewById(R.id.rbMy).performClick();
        activity.findViewById(R.id.rbMessage).performClick();
        AppRun.waitFor(() -> find(root(), "王师傅(老王)") != null && find(root(), "李师傅") != null);
        assertEquals(View.GONE, root().findViewById(R.id.emptyView).getVisibility());

        ListView menu = longPressMenu("王师傅(老王)");
        assertEquals("置顶聊天", menuRow(menu, 0));
        // Position 0 is 置顶聊天; afterwards the pinned row must be the list's first child and the
        // same item must read 取消置顶.
        menu.performItemClick(null, 0, 0);
        AppRun.idle();
        // Text view, then its row, then the list holding the rows.
        ViewGroup list = (ViewGroup) find(root(), "王师傅(老王)").getParent().getParent();
        assertEquals(find(root(), "王师傅(老王)").getParent(), list.getChildAt(0));
        assertEquals("取消置顶", menuRow(longPressMenu("王师傅(老王)"), 0));

        menu = longPressMenu("李师傅");
        assertEquals("删除聊天", menuRow(menu, 1));
        // Deleting removes both the row and the IM conversation, leaving only 王师傅's.
        menu.performItemClick(null, 1, 1);
        AppRun.idle();
        assertNull(find(root(), "李师傅"));
        assertEquals(1, TIMManager.getInstance().getConversationList().size());

        ((View) find(root(), "王师傅(老王)").getParent()).performClick();
        AppRun.idle();
        // Tapping the row opens the chat with its history, where 车还在 appears.
        AppRun.waitFor(() -> find(root(), "车还在") != null);
        assertEquals(R.id.ChatOneFragment, nav().getCurrentDestination().getId());
    }

    @Test
    public void chatSendsTheCargoCardTextAndPresetPhrasesAndCallsTheHelpLine() {
        UserRecord user = AppRun.logIn("13800000042");
        UserRecord wang = driver("13900000043", "王师傅");
        activity = AppRun.start();
        String cargo = new Gson().toJson(new CustomMessageCargo("上海", "北京", "钢材 20吨", "7"));
        // The card list holds an empty entry and then the cargo card JSON; the wait then sees the
        // card's goods text.
        openChat(wang, new ArrayList<>(Arrays.asList("", cargo)));
        AppRun.waitFor(() -> find(root(), "钢材 20吨") != null);
        assertNotNull(find(root(), "王师傅"));
        assertNotNull(find(root(), "上海"));
        assertNotNull(find(root(), "北京"));

        EditText input = (EditText) find(root(), "请输入消息");
        input.setText("明天几点装车");
        tap("发送");
        AppRun.waitFor(() -> find(root(), "明天几点装车") != null);

        // Preset phrases come from the server, so the 常用语 panel is used only once its data equals
        // the store's list.
        AppRun.waitFor(() -> TipFragment.getData().equals(AppRun.store().presetWords()));
        tap("常用语");
        tap("货已备好，请尽快来装车");
        AppRun.waitFor(() -> find(root(), "货已备好，请尽快来装车") != null);
        // Three messages in the driver's conversation: the cargo card, the typed text and the
        // preset phrase.
        assertEquals(3, TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, "freight_" + wang.userId).getMessages().size());

        ((View) find(root(), "投诉举报").getParent()).performClick();
        AppRun.idle();
        // The help entry first asks for confirmation in a dialog; the test reads its message and
        // places no call.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("是否确定呼叫400-000-0000？", message.getText().toString());
    }

    @Test
    public void noChatOpensLoggedOutOrWithoutAUserId() {
        // The server still knows the last user and answers his contacts; the app is logged out.
        UserRecord wang = driver("13900000044", "王师傅");
        // The store logs a user in but the app keeps no token, so the 消息 page still gets this
        // user's remarks from the server.
        AppRun.store().addContact(AppRun.store().login("13800000046").userId, wang.userId, "老王");
        ConversationCommonHolder.mRemarkMap.clear();
        activity = AppRun.start();
        activity.findViewById(R.id.rbMessage).performClick();
        // Waiting for remarks shows the page has heard from the server before a chat is tried.
        AppRun.waitFor(() -> !ConversationCommonHolder.mRemarkMap.isEmpty());
        ChatOneFragment.Companion.start(nav(), R.id.action_mainFragment_to_ChatOneFragment,
                String.valueOf(wang.userId), "王师傅", "", "", activity);
        // Logged out, start shows a toast instead of opening the chat.
        assertEquals("登陆失效请重新登陆", ShadowToast.getTextOfLatestToast());

        AppRun.logIn("13800000043");
        // An empty user id is refused even when logged in, and the main screen stays current.
        ChatOneFragment.Companion.start(nav(), R.id.action_mainFragment_to_ChatOneFragment,
                "", "王师傅", "", "", activity);
        assertEquals("请选择正确聊天对象", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.mainFragment, nav().getCurrentDestination().getId());
    }

    @Test
    public void sendsTheLocationPickedOnTheMap() {
        AppRun.logIn("13800000044");
        UserRecord wang = driver("13900000045", "王师傅");
        activity = AppRun.start();
        // null means no cards are passed.
        openChat(wang, null);

        tap("位置");
        // 位置 starts MapActivity for a result; the test runs that activity itself, searches, and
        // picks the single place found, which finishes it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MapActivity.class.getName(), pick.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, pick).setup().get();
        ((EditText) map.findViewById(R.id.etMapSearch)).setText("人民广场");
        ListView places = map.findViewById(R.id.lvMapPoi);
        AppRun.waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() == 1);
        places.performItemClick(null, 0, 0);
        assertTrue(map.isFinishing());

        // The map's result is handed back to the chat, which sends a location card with the
        // place's region and address.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        AppRun.waitFor(() -> find(root(), "上海市 上海市 黄浦区") != null);
        assertNotNull(find(root(), "人民大道120号人民广场"));
    }

    @Test
    public void cardsOpenWebLinksAndTheMap() {
        AppRun.logIn("13800000045");
        UserRecord wang = driver("13900000046", "王师傅");
        activity = AppRun.start();
        // Three cards: a web link with an https address, one with an ftp address, and a location
        // card with coordinates.
        openChat(wang, new ArrayList<>(Arrays.asList(
                card("{'type':'cargo_go_web_url','title':'运费说明','webUrl':'https://help.example/fee'}"),
                card("{'type':'cargo_go_web_url','title':'旧链接','webUrl':'ftp://help.example/old'}"),
                card("{'type':'type_cargo_action_send_loacion','title':'上海市 上海市 闵行区','des':'申贵路1500号',"
                        + "'lng':'121.3205','lat':'31.1942'}"))));
        AppRun.waitFor(() -> find(root(), "上海市 上海市 闵行区") != null);

        // Drops activities started while the chat opened, so the next getNextStartedActivity is
        // the card tap's.
        shadowOf(activity).clearNextStartedActivities();
        ((View) find(root(), "运费说明").getParent()).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://help.example/fee", web.getStringExtra(WebActivity.URL));

        ((View) find(root(), "旧链接").getParent()).performClick();
        // The ftp link is refused with a toast and nothing is started.
        assertEquals("链接为空或已失效", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((View) find(root(), "上海市 上海市 闵行区").getParent()).performClick();
        Intent point = shadowOf(activity).getNextStartedActivity();
        View map = Robolectric.buildActivity(MapOneActivity.class, point).setup().get()
                .getWindow().getDecorView();
        // MapOneActivity, built from the location card's intent, shows the title and the
        // coordinates with six decimals, 121.3205 as 121.320500.
        assertNotNull(find(map, "地图\n● 上海市 上海市 闵行区\n121.320500, 31.194200"));
    }
}
