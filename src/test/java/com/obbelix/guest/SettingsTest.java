/*
 * Robolectric tests of the settings screen and the complaint form, both reached from the 我的 tab
 * that AppRun.startOnMy opens. Each test logs in or out through both AppRun.store() and
 * AccountUtils. It taps views with click, which idles the main looper afterwards, and checks the
 * results on screen, in toasts, in dialogs, in started intents and in the store's records. Dialog
 * contents are read by walking the decor view with dialogText. tearDown puts the store's version
 * back to 1.2.8 with code 42 and logs out, so each test starts from the same server state in any
 * run order.
 */
package com.obbelix.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import rex.ibaselibrary.activity.WebActivity;
import rex.ibaselibrary.curr_pro_unique.common.Constants;
import rex.ibaselibrary.test.TestActivity;
import rex.ibaselibrary.utils.AccountUtils;
import standin.server.UserRecord;

/** 我的 → 设置, and 我的 → 投诉建议. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        // The update test raises the server version, and the first test expects the version row to
        // read 1.2.8(42), so the version is reset here.
        AppRun.store().putVersion(1, 42, "1.2.8", "", "");
        AppRun.store().logout();
        AccountUtils.INSTANCE.loginOut();
    }

    /**
     * The store session and the token that AccountUtils keeps are set together so the server and
     * the app agree on the user; the nickname is the value tests wait for in tvName.
     */
    private UserRecord login(String phone) {
        UserRecord user = AppRun.store().login(phone);
        user.nickname = "老王";
        AccountUtils.INSTANCE.saveToken(user.token);
        return user;
    }

    /**
     * Returns null instead of throwing when the view is not on the current screen, so waitFor
     * conditions can poll while a screen is still loading.
     */
    private String text(int id) {
        View v = activity.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /**
     * Idling after the click runs what the click posted to the main looper, so the next assertion
     * sees its effect.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        AppRun.idle();
    }

    /**
     * Collects the text of every TextView under the view, depth first, each followed by a newline;
     * other leaf views add nothing. A group holding TextViews "A" and "B" gives "A\nB\n", which
     * the tests search with contains.
     */
    private static String dialogText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s.append(dialogText(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }

    /**
     * Assumes the latest dialog is an androidx AlertDialog; any other kind of dialog fails the
     * cast.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    @Test
    public void showsAndCleansTheCacheOpensThePrivacyPageAndCopiesTheCrashLog() throws Exception {
        login("13800000071");
        // 3000 bytes go into the cache directory; 3000 / 1024 ≈ 2.93, the size the screen is
        // expected to show.
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.bin").toPath(), new byte[3000]);
        // An uncaught exception on another thread; joining before the screen starts ensures it has
        // been handled before the log is copied below.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash for the log");
        });
        crashing.start();
        crashing.join();

        activity = AppRun.startOnMy();
        click(R.id.ivSetting);
        assertEquals("1.2.8(42)", text(R.id.tvVersion));
        assertEquals("2.93KB", text(R.id.tvCacheSize));

        click(R.id.rlClearCache);
        confirm();
        assertEquals("0B", text(R.id.tvCacheSize));
        // Clearing the cache must not drop the login.
        assertTrue(AccountUtils.INSTANCE.isLogin());

        click(R.id.rlAgreement);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Constants.INSTANCE.getWEB_URL_GUEST_PRIVACY_AGREEMENT(), web.getStringExtra(WebActivity.URL));

        // A long press on the title copies the crash log to the clipboard and toasts.
        activity.findViewById(R.id.tvTitle).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("crash for the log"));
        assertEquals("已复制信息到剪切板，粘贴发送吧", ShadowToast.getTextOfLatestToast());

        // Six taps on btTest open TestActivity.
        for (int i = 0; i < 6; i++) click(R.id.btTest);
        assertEquals(TestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offersANewerVersionOnlyWhenTheServerHasOne() throws Exception {
        // The server reports code 43, above the 42 set by tearDown, so the new-version dot should
        // appear.
        AppRun.store().putVersion(1, 43, "1.2.9", "修复已知问题", "");
        activity = AppRun.startOnMy();
        click(R.id.ivSetting);
        // The check runs in the background, so the dot is awaited rather than asserted at once.
        AppRun.waitFor(() -> activity.findViewById(R.id.isShowNewPoint).getVisibility() == View.VISIBLE);

        click(R.id.rlCheckNewApk);
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && dialogText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本 1.2.9"));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(update.getWindow().getDecorView()).contains("修复已知问题"));
        update.dismiss();

        // With the server back at 42, a second check finds nothing newer; since no dialog can be
        // awaited, a fixed pause lets the request finish before idling.
        AppRun.store().putVersion(1, 42, "1.2.8", "", "");
        click(R.id.rlCheckNewApk);
        Thread.sleep(300);
        AppRun.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.isShowNewPoint).getVisibility());
        // The same dialog object as before means the second check opened no new dialog.
        assertTrue(ShadowDialog.getLatestDialog() == update);
    }

    @Test
    public void removesTheAccountAndLogsOut() {
        login("13800000072");
        activity = AppRun.startOnMy();
        AppRun.waitFor(() -> "老王".equals(text(R.id.tvName)));
        click(R.id.ivSetting);
        // Account removal asks for confirmation; the name falling back to 点击登录 shows that the
        // logout reached the 我的 tab.
        click(R.id.rlWrittenOff);
        confirm();
        AppRun.waitFor(() -> "点击登录".equals(text(R.id.tvName)));
        assertFalse(AccountUtils.INSTANCE.isLogin());

        // Logged in again without the screen knowing; leaving settings with ivLeft is expected to
        // bring the nickname back on the tab.
        login("13800000072");
        click(R.id.ivSetting);
        click(R.id.ivLeft);
        AppRun.waitFor(() -> "老王".equals(text(R.id.tvName)));
        click(R.id.ivSetting);
        // Plain logout is expected to work without a confirm step.
        click(R.id.tvLogout);
        AppRun.waitFor(() -> "点击登录".equals(text(R.id.tvName)));
        assertFalse(AccountUtils.INSTANCE.isLogin());
    }

    @Test
    public void sendsAComplaintAndShowsTheHelpNumberAsALink() {
        UserRecord user = login("13800000073");
        activity = AppRun.startOnMy();
        // The store's own list, read again after submitting, so its size shows what the server
        // received.
        List<Map<String, Object>> feedbacks = AppRun.store().feedbacks;
        int before = feedbacks.size();
        click(R.id.llComplaint);
        // Submitting empty text is stopped on the device with a toast.
        click(R.id.tvDone);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.etComplaint)).setText("司机迟到了两个小时");
        click(R.id.tvDone);
        // The tip view appearing means the submission has returned.
        AppRun.waitFor(() -> activity.findViewById(R.id.tvSubmitTip) != null);
        assertEquals(before + 1, feedbacks.size());
        assertEquals("司机迟到了两个小时", feedbacks.get(before).get("content"));
        assertEquals(user.userId, feedbacks.get(before).get("userId"));

        TextView tip = activity.findViewById(R.id.tvSubmitTip);
        Spanned text = (Spanned) tip.getText();
        // Exactly one clickable span, covering only the help number.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("400-000-0000", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Tapping the span asks for confirmation before calling.
        links[0].onClick(tip);
        AppRun.idle();
        assertTrue(dialogText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否确定呼叫400-000-0000？"));
        ShadowDialog.getLatestDialog().dismiss();

        // Done on the tip screen returns to the 我的 tab, where llComplaint lives.
        click(R.id.tvDone);
        AppRun.waitFor(() -> activity.findViewById(R.id.llComplaint) != null);
    }
}
