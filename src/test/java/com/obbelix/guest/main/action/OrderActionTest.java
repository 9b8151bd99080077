/*
 * Robolectric tests of three order flows: rating a driver from a chat card, applying for an
 * invoice over finished transits, and the corporate payment screen. Each test seeds the store with
 * users and transits, starts MainActivity, reaches a screen by navigation or by tapping, and
 * checks what the store recorded afterwards. Lists are read through list, which waits until their
 * rows exist and are laid out; the tall screen in the config gives the rows room to be laid out.
 * Server rules are also checked directly with AppRun.refusal and applyJson, without going through
 * the UI.
 */
package com.obbelix.guest.main.action;

import static com.obbelix.guest.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obbelix.guest.AppRun;
import com.obbelix.guest.MainActivity;
import com.obbelix.guest.R;
import com.obbelix.guest.main.chat.ChatOneFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import rex.ibaselibrary.curr_pro_unique.common.Constants;
import rex.ibaselibrary.utils.AccountUtils;
import standin.server.InvoiceApplyRecord;
import standin.server.InvoiceRecord;
import standin.server.Refusal;
import standin.server.Request;
import standin.server.TransitRecord;
import standin.server.UserRecord;

/** Rating a trip, invoicing transits, and the corporate payment screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class OrderActionTest {
    private MainActivity activity;

    /**
     * Logs out in both the store and AccountUtils so that no session carries into the next test.
     */
    @After
    public void tearDown() {
        AppRun.store().logout();
        AccountUtils.INSTANCE.loginOut();
    }


    /** The list of the id once it holds that many items (more than none), each laid out. */
    private RecyclerView list(int id, int rows) {
        // A row has a view holder only once it is laid out, so waiting on the last one (rows - 1)
        // means every row can be clicked; rows of 0 would ask for position -1.
        AppRun.waitFor(() -> {
            RecyclerView rv = activity.findViewById(id);
            return rv != null && ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == rows
                    && rv.findViewHolderForAdapterPosition(rows - 1) != null;
        });
        return activity.findViewById(id);
    }

    /** A transit of the consignor with a new driver, in the given state, with a route and a price. */
    private static TransitRecord transit(UserRecord consignor, String driverPhone, int status, int price) {
        // Each call adds a new driver, so every call needs its own phone number.
        UserRecord driver = AppRun.store().addUser(driverPhone);
        driver.nickname = "王师傅";
        TransitRecord t = AppRun.store().addTransit(consignor, driver);
        t.status = status;
        t.fromCity = "广州市";
        t.fromCounty = "天河区";
        t.fromAddress = "天河路1号";
        t.toCity = "深圳市";
        t.toCounty = "南山区";
        t.toAddress = "科技园2号";
        t.truckName = "4.2米 厢式";
        // Prices are in hundredths of a yuan: 120000 and 80050 add up to the 2000.5 shown in the
        // invoicing test.
        t.price = price;
        return t;
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    private NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppRun.idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Throws if the row has no view holder, so rows should come from list, which has waited for
     * them.
     */
    private void clickRow(RecyclerView rv, int position) {
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppRun.idle();
    }

    @Test
    public void ratingFromAChatCardSendsScoreAndTagsAndClosesTheOrder() {
        UserRecord me = AppRun.logIn("13800000101");
        // t can be rated; departing has not set off and serves as a transit that cannot be rated.
        TransitRecord t = transit(me, "13900000101", TransitRecord.TO_COMMENT, 60000);
        TransitRecord departing = transit(me, "13900000102", TransitRecord.WAIT_DEPART, 60000);
        UserRecord driver = AppRun.store().userById(t.userId);
        activity = AppRun.start();
        // The chat card carries the action type and the id of the transit to rate; tapping the
        // card opens the rating screen.
        ArrayList<String> cards = new ArrayList<>(List.of(
                "{\"type\":\"cargo_action_evaluate\",\"title\":\"评价司机\",\"targetId\":\"" + t.id + "\"}"));
        ChatOneFragment.Companion.start(nav(), R.id.action_mainFragment_to_ChatOneFragment,
                String.valueOf(driver.userId), driver.nickname, cards, "", activity);
        AppRun.waitFor(() -> activity.findViewById(R.id.tvActionTitle) != null);
        ((View) activity.findViewById(R.id.tvActionTitle).getParent()).performClick();
        AppRun.idle();

        ViewGroup stars = activity.findViewById(R.id.llStarContainer);
        // One star is lit before any tap, so the complaint tags show.
        assertEquals("态度很差", ((TextView) list(R.id.rvEvaluate, 5).getChildAt(0)).getText().toString());
        // Tapping the first star keeps a single star, so the same five complaint tags remain.
        stars.getChildAt(0).performClick();
        RecyclerView tags = list(R.id.rvEvaluate, 5);
        assertEquals("态度很差", ((TextView) tags.getChildAt(0)).getText().toString());
        // The fourth star gives a score of 4 and swaps in four tags; the first two tags ticked
        // become the comment 态度很棒,服务到位.
        stars.getChildAt(3).performClick();
        tags = list(R.id.rvEvaluate, 4);
        clickRow(tags, 0);
        clickRow(tags, 1);

        // The complaint link opens the complaint form; going back must keep the rating choices
        // made so far.
        click(R.id.tvComplaintDrivers);
        assertNotNull(activity.findViewById(R.id.etComplaint));
        click(R.id.ivLeft);

        click(R.id.tvDone);
        AppRun.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // Rating moves the transit from TO_COMMENT to DONE and marks it as commented.
        assertEquals(TransitRecord.DONE, t.status);
        assertEquals(4, t.score);
        assertEquals("态度很棒,服务到位", t.comment);
        assertEquals(1, t.cargoCommentStatus);

        // The server refuses a second rating of t and any rating of a transit still waiting to
        // depart.
        assertEquals("该订单当前不可评价", AppRun.refusal("transit/comment", "transitId", "" + t.id, "score", "5", "comment", ""));
        assertEquals("该订单当前不可评价", AppRun.refusal("transit/comment", "transitId", "" + departing.id, "score", "5", "comment", ""));
    }

    @Test
    public void invoicingAppliesForTickedTransitsWithAnApprovedTitleAndAnAddress() {
        UserRecord me = AppRun.logIn("13800000102");
        TransitRecord a = transit(me, "13900000103", TransitRecord.DONE, 120000);
        TransitRecord b = transit(me, "13900000104", TransitRecord.TO_COMMENT, 80050);
        // Still in transit, so it is not listed: only the two finished transits appear.
        transit(me, "13900000105", TransitRecord.IN_TRANSIT, 50000);
        activity = AppRun.start();
        nav().navigate(R.id.ApplyInvoicingFragment);
        RecyclerView transits = list(R.id.rvApplyInvoice, 2);
        click(R.id.tvApplyInvoice);
        // Applying with nothing ticked is stopped with a toast.
        assertEquals("未选择或id有误", ShadowToast.getTextOfLatestToast());
        clickRow(transits, 0);
        clickRow(transits, 1);
        assertEquals("2", text(root(), R.id.tvCount));
        // (120000 + 80050) / 100 = 2000.5 yuan.
        assertEquals("2000.5", text(root(), R.id.tvSum));

        click(R.id.tvApplyInvoice);
        click(R.id.tvAddTitle);
        type(R.id.etUnitName, "某某物流有限公司");
        type(R.id.etTaxIdfNum, "91440101MA5XXXXX");
        type(R.id.etRegisteredAddress, "广州市天河区");
        type(R.id.etPhone, "02088888888");
        type(R.id.etBankDeposit, "工商银行");
        type(R.id.etBankAccount, "6222000000000000");
        // The new title starts unapproved, so picking it only toasts 待审核, and applying without a
        // chosen title asks for one.
        click(R.id.tvNext);
        clickRow(list(R.id.rvApplyInvoice, 1), 0);
        assertEquals("待审核", ShadowToast.getTextOfLatestToast());
        click(R.id.tvApplyInvoice);
        assertEquals("请选择", ShadowToast.getTextOfLatestToast());

        // The title is approved directly in the store; leaving and reopening the title list makes
        // the screen fetch it again.
        InvoiceRecord title = AppRun.store().invoiceTitles(me).get(0);
        title.checkStatus = 1;
        click(R.id.tvAddTitle);
        click(R.id.ivLeft);
        AppRun.waitFor(() -> "审核通过".equals(text(root(), R.id.tvStatus)));
        clickRow(list(R.id.rvApplyInvoice, 1), 0);
        click(R.id.tvApplyInvoice);

        // Saving an empty address is refused; a filled one is then saved and picked.
        click(R.id.tvAddAddress);
        click(R.id.tvSave);
        assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());
        type(R.id.etPersonName, "张三");
        type(R.id.etPhone, "13800000102");
        type(R.id.etAddress, "广州市天河区天河路1号");
        click(R.id.tvSave);
        clickRow(list(R.id.rvApplyInvoice, 1), 0);
        click(R.id.tvNext);
        AppRun.waitFor(() -> activity.findViewById(R.id.tvCount) != null && "开票中".equals(text(root(), R.id.tvStatus)));
        InvoiceApplyRecord apply = AppRun.store().invoiceApplies.stream().filter(x -> x.userId == me.userId).findFirst().get();
        // Both ticked transits are sent, b before a.
        assertEquals(List.of(b.id, a.id), apply.transitIdList);
        assertEquals(title.id, apply.invoiceTitleId);
        // Transits being invoiced stay listed but can no longer be ticked, so the count stays 0.
        clickRow(list(R.id.rvApplyInvoice, 2), 0);
        assertEquals("开票中", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(root(), R.id.tvCount));

        // Server checks: an unapproved title is refused, and a request naming a transit already
        // being invoiced is refused as a whole, leaving c unchanged.
        title.checkStatus = 0;
        TransitRecord c = transit(me, "13900000106", TransitRecord.DONE, 10000);
        assertEquals("发票抬头未审核通过", AppRun.refusal("user/invoice/apply", "invoiceTitleId", "" + title.id));
        title.checkStatus = 1;
        assertEquals("订单" + a.no + "不可开票", applyJson(title, "[" + c.id + "," + a.id + "]"));
        assertEquals(0, c.invoiceStatus);
    }

    /** user/invoice/apply with a JSON body, as the app sends it; the refusal's message. */
    private static String applyJson(InvoiceRecord title, String transitIds) {
        // Uses the first saved address of the current user. The ids go in as JSON strings and
        // transitIds as a raw JSON array such as [7,3].
        String addressId = "" + AppRun.store().invoiceAddresses(AppRun.store().current()).get(0).id;
        String json = "{\"invoiceTitleId\":\"" + title.id + "\",\"invoiceAddressId\":\"" + addressId
                + "\",\"transitIdList\":" + transitIds + "}";
        try {
            AppRun.SERVER.call(new Request("POST", "user/invoice/apply", null, "application/json",
                    json.getBytes(StandardCharsets.UTF_8)));
        } catch (Refusal r) {
            return r.msg;
        }
        // fail throws, so the return below exists only to satisfy the compiler.
        fail("user/invoice/apply was not refused");
        return null;
    }

    @Test
    public void corporatePaymentShowsTheTotalAndCopiesTheAccount() {
        activity = AppRun.start();
        Bundle args = new Bundle();
        // 10050 hundredths is 100.50 yuan; 0.6% of it is 0.603, shown as 0.60, and 100.50 + 0.60 =
        // 101.10 is the total.
        args.putInt(Constants.INSTANCE.getTRANSIT_FEE(), 10050);
        args.putFloat(Constants.INSTANCE.getSERVICE_FEE_RATE(), 0.006f);
        nav().navigate(R.id.CorporatePaymentFragment, args);
        AppRun.idle();
        assertEquals("¥ 101.10", text(root(), R.id.tvMoney));
        assertEquals("¥ 100.50元运费+0.60元服务费(0.6%)", text(root(), R.id.tvMoneyDes));

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each copy button puts its text on the clipboard and toasts 复制成功.
        click(R.id.tvCopyAccountName);
        assertEquals("示例贸易商行", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        click(R.id.tvCopyAccount);
        assertEquals("0000 0000 0000 0000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
