/*
 * Logs a user in on the server with a saved token, opens the profile from the My page, edits it
 * through the screens and checks what the server received. Photo slots go through pickPicture,
 * which replays the chain of activity results by hand. The profile's request goes to
 * ImageSelectorActivity, the selector's request goes to the system picker, and each result is fed
 * back in that order. Uploaded files are read back from the store by the numeric id at the end of
 * their URL. Dialog items are found by exact text with findText, and screen views by id.
 */
package com.obbelix.guest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.donkingliang.imageselector.ImageSelectorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import rex.ibaselibrary.utils.AccountUtils;
import standin.server.UserRecord;

/** 我的 → the profile: editing it, verification, and the bound phone. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * A small PNG kept as bytes. It is written as the picked photo, and every upload is compared
     * byte for byte against it.
     */
    static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGN44OAARwzEcQBGUhYBORcDcwAAAABJRU5ErkJggg==", 0);

    private MainActivity activity;

    @After
    public void tearDown() {
        AppRun.store().logout();
        AccountUtils.INSTANCE.loginOut();
    }

    /** Logged in as a new user with that phone, on the profile screen showing the server's data. */
    private UserRecord openProfile(String phone) {
        // A fresh server user per phone keeps the tests apart. The nickname is set before the app
        // loads the account, so the screens show it.
        UserRecord user = AppRun.store().login(phone);
        user.nickname = "老王";
        AccountUtils.INSTANCE.saveToken(user.token);
        activity = AppRun.startOnMy();
        // The nickname on My appears only after the account request returns, and only then does
        // tapping the name open the profile.
        AppRun.waitFor(() -> "老王".equals(text(R.id.tvName)));
        click(R.id.tvName);
        // The profile screen loads its own data, so a second wait is needed until its nickname
        // field is filled.
        AppRun.waitFor(() -> "老王".equals(text(R.id.etNickName)));
        return user;
    }

    private String text(int id) {
        View v = activity.findViewById(id);
        // Returns null, instead of failing, while the view is not in the current screen. This lets
        // waits poll for a screen that has not opened yet.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppRun.idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the item of the list dialog now shown. */
    private static void choose(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches the latest dialog's views for an exact text match and clicks it, then runs the
        // looper so the choice is applied.
        findText(dialog.getWindow().getDecorView(), item).performClick();
        AppRun.idle();
    }

    private static View findText(View view, String text) {
        // Depth-first in child order, returning the first TextView whose text equals the item
        // exactly. Hints are not compared.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps the photo slot; the ImageSelector stand-in gets a PNG from the system picker and returns
     * its file; then waits for the upload to end.
     */
    private void pickPicture(int slot) throws Exception {
        click(slot);
        ShadowActivity main = shadowOf(activity);
        // The tap on the slot started the selector for a result. Its intent is used to launch the
        // selector as a real activity, so the selector's own code handles the photo.
        Intent toSelector = main.getNextStartedActivityForResult().intent;
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, toSelector).setup().get();
        // The file is written under the app's files dir and then returned to the selector as a
        // file Uri, as a system picker would return it.
        File png = new File(activity.getFilesDir(), "photo.png");
        Files.write(png.toPath(), PNG);
        Intent toPicker = shadowOf(selector).getNextStartedActivityForResult().intent;
        // Results go back innermost first: the picker's result to the selector, then the
        // selector's result code and intent to the main activity under the original request
        // intent.
        shadowOf(selector).receiveResult(toPicker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        main.receiveResult(toSelector, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // Returns once the upload's dialog has closed, which means the app has the uploaded file's
        // URL.
        AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static byte[] uploaded(String url) {
        // The URL must be the server base URL plus "file/" plus an id. For example ".../file/7"
        // gives id 7, whose bytes the store returns.
        assertTrue(url, url.startsWith(AppRun.SERVER.baseUrl() + "file/"));
        return AppRun.store().file(Integer.parseInt(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void editsTheProfileWithANewAvatar() throws Exception {
        UserRecord user = openProfile("13800000051");
        assertEquals("13800000051", text(R.id.tvBindPhone));
        assertEquals("男", text(R.id.tvSex));
        assertEquals("未认证", text(R.id.tvPersonalAuthStatus));

        ImageView avatar = activity.findViewById(R.id.civIcon);
        // Kept so the wait below can tell when the avatar has been replaced by the uploaded
        // picture.
        Drawable before = avatar.getDrawable();
        type(R.id.etNickName, "张三");
        click(R.id.tvRole);
        choose("企业货主");
        // The picker covers the app, which resumes once the photo is back.
        AppRun.controller.pause();
        pickPicture(R.id.civIcon);
        AppRun.controller.resume();
        // The drawable must be non-null and different from the earlier one. The real sleep and
        // idle after it let the image load finish.
        AppRun.waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable() != before);
        Thread.sleep(300);
        AppRun.idle();
        // The nickname typed before the picker survives the pause and resume.
        assertEquals("张三", text(R.id.etNickName));

        click(R.id.tvSex);
        choose("女");
        type(R.id.etSelfIntro, "专线整车");
        click(R.id.tvSave);
        AppRun.waitFor(() -> "张三".equals(text(R.id.tvName)));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The chosen 女 and 企业货主 reach the server as sex 1 and post 2. The avatar URL saved as head
        // points at the uploaded PNG.
        assertEquals(1, user.sex);
        assertEquals(2, user.post);
        assertEquals("专线整车", user.signature);
        assertArrayEquals(PNG, uploaded(user.head));
    }

    @Test
    public void refusesAnEmptyNicknameOrOneWithASpaceWithoutSending() throws Exception {
        UserRecord user = openProfile("13800000052");
        // A blank nickname is refused before the space check runs.
        type(R.id.etNickName, "  ");
        click(R.id.tvSave);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // Spaces inside or around a nickname are refused with their own message.
        type(R.id.etNickName, " 张 三 ");
        click(R.id.tvSave);
        assertEquals("昵称不能有空格", ShadowToast.getTextOfLatestToast());
        // Real time plus idle would let a stray request land. The server nickname stays unchanged
        // and the save button is still shown, so nothing was sent and the screen stayed open.
        Thread.sleep(300);
        AppRun.idle();
        assertEquals("老王", user.nickname);
        assertNotNull(activity.findViewById(R.id.tvSave));
    }

    @Test
    public void verifiesThePersonThenShowsTheReviewAndThePass() throws Exception {
        UserRecord user = openProfile("13800000053");
        click(R.id.tvPersonalAuthStatus);
        type(R.id.etName, "王五");
        type(R.id.etIdCardNo, "110101199001011234");
        pickPicture(R.id.ivIdCardA);
        pickPicture(R.id.ivIdCardB);
        click(R.id.tvDone);
        AppRun.waitFor(() -> "审核中".equals(text(R.id.tvPersonalAuthStatus)));

        // The server keeps the submitted personal verification form per user id as field names
        // mapped to strings.
        Map<String, String> sent = AppRun.store().idCardAuths.get(user.userId);
        assertEquals("王五", sent.get("idCardName"));
        assertEquals("110101199001011234", sent.get("idCardNo"));
        assertArrayEquals(PNG, uploaded(sent.get("idCardImageA")));
        // Each of the two photo slots uploads its own file, so the two URLs differ even though the
        // bytes match.
        assertNotEquals(sent.get("idCardImageA"), sent.get("idCardImageB"));
        assertArrayEquals(PNG, uploaded(sent.get("idCardImageB")));

        // While the status is under review, tapping it shows a waiting dialog in place of the
        // form.
        click(R.id.tvPersonalAuthStatus);
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "认证审核中，请耐心等待"));
        ShadowDialog.getLatestDialog().dismiss();

        // The status is changed on the server. The test goes back to My and opens the profile
        // again so the app reloads it.
        user.idCardStatus = 1;
        activity.onBackPressed();
        AppRun.idle();
        click(R.id.tvName);
        AppRun.waitFor(() -> "已认证".equals(text(R.id.tvPersonalAuthStatus)));
        click(R.id.tvPersonalAuthStatus);
        // Once verified, tapping the status only shows a toast and the profile stays open.
        assertEquals("已认证", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.tvSave));
    }

    @Test
    public void verifiesTheCompany() throws Exception {
        UserRecord user = openProfile("13800000054");
        click(R.id.tvCompanyAuthStatus);
        type(R.id.etLicenceType, "营业执照");
        click(R.id.tvCorpRole);
        choose("托运部");
        type(R.id.etCorpName, "某某物流有限公司");
        pickPicture(R.id.ivLicence);
        click(R.id.tvDone);
        AppRun.waitFor(() -> "审核中".equals(text(R.id.tvCompanyAuthStatus)));
        // The company form is stored per user id, apart from the personal one.
        Map<String, String> sent = AppRun.store().corpAuths.get(user.userId);
        assertEquals("营业执照", sent.get("corpLicenceType"));
        assertEquals("托运部", sent.get("corpRole"));
        assertEquals("某某物流有限公司", sent.get("corpName"));
        assertArrayEquals(PNG, uploaded(sent.get("corpLicenceImage")));
        // Company verification leaves the personal status untouched.
        assertEquals("未认证", text(R.id.tvPersonalAuthStatus));
    }

    @Test
    public void changesTheBoundPhone() {
        UserRecord user = openProfile("13800000055");
        click(R.id.rlBindPhone);
        type(R.id.etPhone, "13800000056");
        click(R.id.tvGetCode);
        AppRun.waitFor(() -> AppRun.store().smsCode("13800000056") != null);
        type(R.id.etCode, AppRun.store().smsCode("13800000056"));
        click(R.id.tvDone);
        AppRun.waitFor(() -> "13800000056".equals(text(R.id.tvBindPhone)));
        // The same UserRecord is now found under the new phone and no longer under the old one.
        assertSame(user, AppRun.store().user("13800000056"));
        assertNull(AppRun.store().user("13800000055"));
    }
}
