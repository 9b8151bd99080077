/*
 * Drives the wallet, bill list, withdraw and invoice screens from the 我的 tab under Robolectric.
 * login() sets the user's deposit in AppRun.store() and saves the token before the activity
 * starts. The wallet test adds bills to the store after the bill screen is open, so they only show
 * up after a pull-down refresh. The invoice test stores a refused invoice first and then resubmits
 * it through the form.
 */
package com.obbelix.guest.main.tab.my;

import static com.obbelix.guest.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbelix.guest.AppRun;
import com.obbelix.guest.MainActivity;
import com.obbelix.guest.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import rex.ibaselibrary.utils.AccountUtils;
import standin.server.InvoiceRecord;
import standin.server.UserRecord;

/** 我的 → 钱包 (bills, withdraw) and 发票信息. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        AppRun.store().logout();
        AccountUtils.INSTANCE.loginOut();
    }

    /**
     * The deposit is set before startOnMy so the 我的 page reads it. Going by the assertions, 2500
     * is shown as "25.00".
     */
    private UserRecord login(String phone, int deposit) {
        UserRecord u = AppRun.store().login(phone);
        u.deposit = deposit;
        AccountUtils.INSTANCE.saveToken(u.token);
        activity = AppRun.startOnMy();
        return u;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppRun.idle();
    }

    /**
     * Converts a 1-based month to Calendar's 0-based month at 10:00:00 of a fixed year.
     * Milliseconds are not cleared, so only fields down to the second are fixed.
     */
    private static long day(int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(2024, month - 1, day, 10, 0, 0);
        return c.getTimeInMillis();
    }

    private String row(RecyclerView rv, int position, int id) {
        return text(rv.findViewHolderForAdapterPosition(position).itemView, id);
    }

    @Test
    public void walletListsBillsPageByPageAndWithdrawReturns() {
        UserRecord u = login("13800000061", 2500);
        AppRun.waitFor(() -> "25.00".equals(text(activity.getWindow().getDecorView(), R.id.tvBondNum)));
        click(R.id.llWallet);
        assertEquals("25.00", text(activity.getWindow().getDecorView(), R.id.tvMoney));

        click(R.id.llMoneyDetail);
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        assertEquals("交易明细", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        // With no bills, the list has a single child that holds the empty-state message.
        AppRun.waitFor(() -> rv.getChildCount() == 1);
        assertEquals("暂无交易明细", ((TextView) ((ViewGroup) rv.getChildAt(0)).getChildAt(0)).getText().toString());

        // Adds three payments of -1000, -2000 and -3000 (days 1 to 3 of month 5) and nine top-ups
        // of 5000 in month 4, twelve bills in all.
        for (int i = 1; i <= 3; i++) AppRun.store().addBill(u, "运费支付", day(5, i), -1000 * i);
        for (int i = 1; i <= 9; i++) AppRun.store().addBill(u, "充值", day(4, i), 5000);
        View refresh = activity.findViewById(R.id.smartRefreshLayout);
        AppRun.drag(refresh, 400);
        // The first page shows 10 of the 12 bills, newest first. Row 0 is the -3000 payment from
        // day 3, shown as "-30.00".
        AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 10 && rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("5月", row(rv, 0, R.id.tvTopMonth));
        assertEquals("运费支付", row(rv, 0, R.id.tvFeeType));
        assertEquals("2024-05-03 | B00000003", row(rv, 0, R.id.tvFeeOrderNum));
        assertEquals("-30.00", row(rv, 0, R.id.tvFeeNum));
        // The month header shows only on the first row of each month. Position 3 is the first
        // April row because three May bills come before it.
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvTopMonth).getVisibility());
        assertEquals("4月", row(rv, 3, R.id.tvTopMonth));

        // Scrolling to the end and dragging up loads the last two bills.
        rv.scrollToPosition(9);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppRun.drag(refresh, -400);
        AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 12);

        click(R.id.ivLeft);
        click(R.id.llWithdraw);
        // Withdraw answers with a "模拟" toast and leaves the balance at 25.00.
        click(R.id.tvDone);
        assertEquals("模拟", ShadowToast.getTextOfLatestToast());
        assertEquals("25.00", text(activity.getWindow().getDecorView(), R.id.tvMoney));
    }

    /**
     * Sets the text directly, without going through a keyboard.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void invoiceLoadsItsReviewAndResubmitsOnlyWhenFilled() {
        // The store login comes first to get the user record the invoice is saved under. login()
        // then saves the token and starts the activity.
        UserRecord u = AppRun.store().login("13800000062");
        InvoiceRecord refused = new InvoiceRecord();
        refused.name = "某某物流有限公司";
        refused.taxCode = "91440101MA5";
        refused.address = "广州市天河区";
        refused.phone = "02088888888";
        refused.bankName = "工商银行";
        refused.bankCardNo = "6222000000000000";
        refused.checkStatus = -1;
        refused.checkMsg = "税号有误";
        AppRun.store().saveInvoice(u, refused);
        login("13800000062", 0);

        click(R.id.llApplicationInvoice);
        AppRun.waitFor(() -> "重新提交".equals(text(activity.getWindow().getDecorView(), R.id.tvNext)));
        // A refused invoice opens with a 重新提交 button and toasts its checkMsg.
        assertEquals("税号有误", ShadowToast.getTextOfLatestToast());
        assertEquals("某某物流有限公司", text(activity.getWindow().getDecorView(), R.id.etUnitName));

        // An empty tax code stops the submit with a toast, and the stored status stays at -1.
        type(R.id.etTaxIdfNum, "");
        click(R.id.tvNext);
        assertEquals("请输入纳税人识别号", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, AppRun.store().invoice(u).checkStatus);

        type(R.id.etTaxIdfNum, "91440101MA5XXXXX");
        click(R.id.tvNext);
        // A successful submit closes the form.
        AppRun.waitFor(() -> activity.findViewById(R.id.tvNext) == null);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The resubmit resets the status to 0, stores the new tax code and clears the refusal
        // message.
        assertEquals(0, AppRun.store().invoice(u).checkStatus);
        assertEquals("91440101MA5XXXXX", AppRun.store().invoice(u).taxCode);
        assertNull(AppRun.store().invoice(u).checkMsg);

        click(R.id.llApplicationInvoice);
        // A pending invoice shows 待审核, and tapping it only toasts that state.
        AppRun.waitFor(() -> "待审核".equals(text(activity.getWindow().getDecorView(), R.id.tvNext)));
        click(R.id.tvNext);
        assertEquals("待审核", ShadowToast.getTextOfLatestToast());
    }
}
