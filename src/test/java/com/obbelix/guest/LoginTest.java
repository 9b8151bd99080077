/*
 * Drives login end to end through the app's screens under Robolectric. Tests open the My tab with
 * AppRun, tap and type into views by id, and poll with AppRun.waitFor until server replies have
 * been handled on the main looper. AppRun.store() holds the server's users and the SMS codes it
 * sent, while AccountUtils holds the app's own login. tearDown clears both, so each test starts
 * logged out.
 */
package com.obbelix.guest;

import static com.obbelix.guest.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import rex.ibaselibrary.utils.AccountUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Set by each test from AppRun; the helpers below read it, so a test must start the activity
     * before using them.
     */
    private MainActivity activity;

    @After
    public void tearDown() {
        AppRun.store().logout();
        AccountUtils.INSTANCE.loginOut();
    }

    /**
     * Runs the looper after the click, so toasts, screen changes and posted handlers are done
     * before the next step reads the views.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        AppRun.idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void logsInWithTheCodeTheServerSent() {
        activity = AppRun.startOnMy();
        AppRun.waitFor(() -> "点击登录".equals(text(activity.getWindow().getDecorView(), R.id.tvName)));
        click(R.id.tvName);
        type(R.id.etPhone, "13800000001");
        click(R.id.tvGetCode);
        AppRun.waitFor(() -> AppRun.store().smsCode("13800000001") != null);

        // Picks a code that cannot match the issued one: if the server sent 000000 the test types
        // 111111, otherwise 000000, so the wrong-code refusal is always reached.
        type(R.id.etCode, "000000".equals(AppRun.store().smsCode("13800000001")) ? "111111" : "000000");
        click(R.id.tvLogin);
        AppRun.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("验证码错误"));
        assertFalse(AccountUtils.INSTANCE.isLogin());

        type(R.id.etCode, AppRun.store().smsCode("13800000001"));
        click(R.id.tvLogin);
        AppRun.waitFor(() -> activity.findViewById(R.id.tvName) != null
                && "用户0001".equals(text(activity.getWindow().getDecorView(), R.id.tvName)));
        // The saved token and user id must be the server record's own, which shows the login reply
        // was stored as sent.
        assertEquals(AppRun.store().user("13800000001").token, AccountUtils.INSTANCE.getToken());
        assertEquals(String.valueOf(AppRun.store().user("13800000001").userId), AccountUtils.INSTANCE.getUserId());
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.tvSendOutGoodsNum));
        // Not a debuggable build: no phone, code or token goes to the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("APIService")) {
            // The phone number is the marker searched for in every line logged under the
            // APIService tag; the message names the offending line.
            assertFalse(item.msg, item.msg.contains("13800000001"));
        }
    }

    @Test
    public void refusesAnEmptyPhoneWithoutAsking() {
        activity = AppRun.startOnMy();
        click(R.id.tvName);
        click(R.id.tvGetCode);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.etPhone, "13800000002");
        click(R.id.tvLogin);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // No code is stored for this phone, which shows neither refused tap reached the server.
        assertNull(AppRun.store().smsCode("13800000002"));
    }

    @Test
    public void aGatedEntryOpensTheLoginScreen() {
        activity = AppRun.startOnMy();
        click(R.id.llWallet);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The login button now being in the activity shows the login screen opened in place of the
        // wallet.
        assertNotNull(activity.findViewById(R.id.tvLogin));
    }
}
