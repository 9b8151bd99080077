/*
 * Checks the main activity's My page, its startup permission request, location reporting and the
 * account summary, all against the in-process server from AppRun.store(). The fix the location
 * client reports is set through the system properties amap.lng, amap.lat and amap.address.
 * tearDown clears those properties, the server login and AccountUtils, so no fix or token carries
 * into the next test. Tests that need a logged-in start create the server user and save its token
 * before launching, because the activity reads the login as it starts.
 */
package com.obbelix.guest;

import static com.obbelix.guest.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import rex.ibaselibrary.curr_pro_unique.bean.PostLocation;
import rex.ibaselibrary.utils.AccountUtils;
import rex.ibaselibrary.utils.PreferenceUtils;
import standin.server.UserRecord;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() {
        System.clearProperty("amap.lng");
        System.clearProperty("amap.lat");
        System.clearProperty("amap.address");
        AppRun.store().logout();
        AccountUtils.INSTANCE.loginOut();
    }

    @Test
    public void startsLoggedOutOnMyPageAndAsksForPermissionsOnce() {
        MainActivity activity = AppRun.startAsIs();
        activity.findViewById(R.id.rbMy).performClick();
        AppRun.idle();
        View root = activity.getWindow().getDecorView();
        assertEquals("点击登录", text(root, R.id.tvName));
        assertEquals("0", text(root, R.id.tvSendOutGoodsNum));
        assertEquals("0%", text(root, R.id.tvSuccessRate));
        assertEquals(View.GONE, root.findViewById(R.id.tipToConfirmed).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ivStatusPerson).getVisibility());
        // Startup writes the build's version code under the last-version key. The expected value
        // is the one this build writes.
        assertEquals(42, (int) PreferenceUtils.INSTANCE.get(PreferenceUtils.INSTANCE.getLAST_VERSION_CODE(), 0));

        // Both permissions arrive in one request, coarse location first and storage second. The
        // result below must list them in that order.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[1]);

        // Refused with "don't ask again": the system will not ask, so the app offers its settings.
        activity.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The settings dialog is posted, so the looper must run before the latest dialog is read.
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A "don't ask again" refusal shows a dialog with a settings button and a cancel button,
        // and leaves the system prompt alone.
        assertTrue(dialog.isShowing());
        assertEquals("设置", ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void reportsTheFirstFixOnceLoggedIn() {
        // The server login and the saved token together make the app start logged in. The test
        // keeps the same UserRecord to read what the server received.
        UserRecord user = AppRun.store().login("13800000011");
        AccountUtils.INSTANCE.saveToken(user.token);
        System.setProperty("amap.lng", "121.47");
        System.setProperty("amap.lat", "31.23");
        System.setProperty("amap.address", "上海市黄浦区人民大道");

        AppRun.startOnMy();
        // The server writes user.location only when the app reports a fix, so waiting on it waits
        // for the report.
        AppRun.waitFor(() -> "上海市黄浦区人民大道".equals(user.location));
        // Coordinates are compared as doubles with a tolerance of 1e-9. The string "121.47" parses
        // to 121.47.
        assertEquals(121.47, user.lng, 1e-9);
        assertEquals(31.23, user.lat, 1e-9);
        PostLocation saved = AccountUtils.INSTANCE.getPostLocation();
        // The reported fix is also kept locally, with the longitude stored as a string.
        assertEquals("121.47", saved.getLng());
        assertEquals("上海市黄浦区人民大道", saved.getLocation());
    }

    @Test
    public void ignoresTheFixWhileLoggedOutAndReportsALaterOneOnceAfterLogin() throws InterruptedException {
        // The user exists on the server, but no token is saved, so the app starts logged out even
        // though a fix is available.
        UserRecord user = AppRun.store().login("13800000012");
        System.setProperty("amap.lng", "121.47");
        System.setProperty("amap.lat", "31.23");
        System.setProperty("amap.address", "上海市");

        MainActivity activity = AppRun.startOnMy();
        // A real sleep followed by idle gives any background request time to reach the server.
        // Empty location fields on both sides show the fix was dropped while logged out.
        Thread.sleep(300);
        AppRun.idle();
        assertEquals("", AccountUtils.INSTANCE.getPostLocation().getLng());
        assertEquals("", user.location);
        // A fragment's call permission, granted under the same request code, starts a new client.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        activity.findViewById(R.id.tvName).performClick();
        AppRun.idle();
        ((EditText) activity.findViewById(R.id.etPhone)).setText(user.phone);
        activity.findViewById(R.id.tvGetCode).performClick();
        // The code exists only once the server has handled the request, which the test waits for
        // before typing it.
        AppRun.waitFor(() -> AppRun.store().smsCode(user.phone) != null);
        ((EditText) activity.findViewById(R.id.etCode)).setText(AppRun.store().smsCode(user.phone));
        activity.findViewById(R.id.tvLogin).performClick();
        // The method reference polls the login state until the login reply has been saved.
        AppRun.waitFor(AccountUtils.INSTANCE::isLogin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first client's turn
        // Real time plus idle lets any report from that turn reach the server. The location still
        // being empty shows the first client did not report after login.
        Thread.sleep(300);
        AppRun.idle();
        assertEquals("", user.location);
        // One interval after login the app reports the fix, now that a token exists.
        interval();
        AppRun.waitFor(() -> "上海市".equals(user.location));
        assertEquals(121.47, user.lng, 1e-9);

        // After the address changes, two more intervals pass and the location still holds the
        // first value. This shows the fix is reported once and not on every interval.
        System.setProperty("amap.address", "杭州市");
        interval();
        interval();
        Thread.sleep(300);
        AppRun.idle();
        assertEquals("上海市", user.location);
    }

    /** Lets the location client's interval pass. */
    private static void interval() {
        // Advances the main looper clock by two seconds and runs every callback that falls due in
        // that span, without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void showsTheAccountSummaryFromTheServer() {
        UserRecord user = AppRun.store().login("13800000013");
        user.nickname = "李四";
        user.successRate = 0.5;
        // Money is held in hundredths: a balance of 12345 shows as 123.45 and a deposit of 10000
        // shows as 100.00.
        user.balance = 12345;
        user.deposit = 10000;
        user.point = 30;
        // An idCardStatus of 1 shows the personal verified icon and keeps the company icon hidden.
        user.idCardStatus = 1;
        AccountUtils.INSTANCE.saveToken(user.token);

        View root = AppRun.startOnMy().getWindow().getDecorView();
        AppRun.waitFor(() -> "李四".equals(text(root, R.id.tvName)));
        // A successRate of 0.5 is shown as a percentage with one decimal, "50.0%".
        assertEquals("50.0%", text(root, R.id.tvSuccessRate));
        assertEquals("123.45", text(root, R.id.tvBalanceNum));
        assertEquals("100.00", text(root, R.id.tvBondNum));
        assertEquals("30", text(root, R.id.tvPointsNum));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ivStatusPerson).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ivStatusCompany).getVisibility());
    }

    @Test
    public void anExpiredLoginShowsTheRefusalAndLogsOut() {
        // Opens the default tab, so My is loaded only by the tap below, after the stale token has
        // been saved.
        MainActivity activity = AppRun.start();
        ShadowToast.reset(); // 找车's 常用车 page, asking for my contacts logged out, was refused the same way
        // The server has no user with this token, so the account request made when My opens is
        // refused.
        AccountUtils.INSTANCE.saveToken("a-token-the-server-no-longer-knows");
        activity.findViewById(R.id.rbMy).performClick();
        AppRun.waitFor(() -> "登录失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal clears the app's login as well as showing the toast.
        assertTrue(!AccountUtils.INSTANCE.isLogin());
    }
}
