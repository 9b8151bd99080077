/*
 * Drives the consignor's order screens in MainActivity under Robolectric, against the store that
 * AppRun serves. Each test logs in a user, seeds transits or offers through AppRun.store(), and
 * starts the activity. It then steps through the order list, the order detail, the rating screen
 * or chat cards, and checks both the views and the records the app changed. transit and route
 * build records in a chosen state, and open and openTransit navigate to R.id.OrderDetailFragment
 * and wait until its data is bound. confirm chains openTransit, a tap on tvConfirm and a wait for
 * the return to mainFragment.
 */
package com.obbelix.guest.main.detail;

import static com.obbelix.guest.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.obbelix.guest.AppRun;
import com.obbelix.guest.MainActivity;
import com.obbelix.guest.R;
import com.obbelix.guest.main.chat.ChatOneFragment;
import com.obbelix.guest.main.tab.my.OrderAllFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rex.ibaselibrary.activity.MapOneActivity;
import rex.ibaselibrary.curr_pro_unique.common.Constants;
import rex.ibaselibrary.curr_pro_unique.common.EventConstants;
import rex.ibaselibrary.utils.AccountUtils;
import rex.ibaselibrary.utils.DateUtils;
import rex.ibaselibrary.utils.LiveDataBus;
import standin.server.CargoRecord;
import standin.server.Refusal;
import standin.server.Request;
import standin.server.TradeRecord;
import standin.server.TransitRecord;
import standin.server.UserRecord;

/** 我的订单, the order detail with its confirmations and deposit, and the chat cards leading there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OrderTest {
    /**
     * Set by each test from AppRun.start or AppRun.startOnMy; every view helper below reads
     * through it, so none of them can run before that call.
     */
    private MainActivity activity;

    @After
    public void tearDown() {
        // Ends both the store's session and the AccountUtils login, so the next test does not
        // start as this test's user.
        AppRun.store().logout();
        AccountUtils.INSTANCE.loginOut();
    }


    private static UserRecord driver(String phone) {
        // The nickname 王师傅 is what open waits for in tvName, so every order the detail screen is
        // opened on here has its driver made by this method.
        UserRecord driver = AppRun.store().addUser(phone);
        driver.role = 2;
        driver.nickname = "王师傅";
        return driver;
    }

    /**
     * A transit of the consignor with a new driver, from 广州 to 深圳 at the price (fen), in the state
     * with both sides' confirmations of the steps before it.
     */
    private static TransitRecord transit(UserRecord consignor, String driverPhone, int status, int price) {
        // Each state check below compares against the status constants with >=, so it relies on
        // IN_TRANSIT, TO_PAY and TO_COMMENT rising in value. For example, a TO_PAY transit passes
        // the first two checks and gets its price, depart and arrive confirmations set, but not
        // its pay confirmations.
        TransitRecord t = AppRun.store().addTransit(consignor, driver(driverPhone));
        t.status = status;
        if (status >= TransitRecord.IN_TRANSIT) {
            t.cargoPriceConfirmStatus = t.truckPriceConfirmStatus = t.cargoDepartConfirmStatus = t.truckDepartConfirmStatus = 1;
        }
        if (status >= TransitRecord.TO_PAY) t.cargoArriveConfirmStatus = t.truckArriveConfirmStatus = 1;
        if (status >= TransitRecord.TO_COMMENT) t.cargoPayConfirmStatus = t.truckPayConfirmStatus = 1;
        route(t);
        // Price is in fen, so 60000 shows as 600.00 and 60029 as 600.29.
        t.price = price;
        return t;
    }

    private static void route(TransitRecord t) {
        // Fixed 广州 to 深圳 addresses and plate; tests assert tvTo, tvToExt, tvTruckName and the
        // row's destination against these values.
        t.fromProvince = "广东省";
        t.fromCity = "广州市";
        t.fromCounty = "天河区";
        t.fromAddress = "天河路1号";
        t.toProvince = "广东省";
        t.toCity = "深圳市";
        t.toCounty = "南山区";
        t.toAddress = "科技园2号";
        t.truckName = "粤A12345";
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    private NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    private void click(int id) {
        // AppRun.idle runs after the click, so the caller's next check sees what the click posted.
        activity.findViewById(id).performClick();
        AppRun.idle();
    }

    private TextView button() {
        return activity.findViewById(R.id.tvConfirm);
    }

    /** The first shown view with the text, or null. */
    private static TextView find(View view, String text) {
        // Depth-first in child order, skipping any subtree whose root is not shown, so text on
        // hidden pages or gone views never matches. The whole text must be equal; a substring does
        // not match.
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The order row showing the text, once it is laid out. */
    private View row(String text) {
        // Waits first because the list fills asynchronously. It then climbs parents until it
        // reaches the one whose parent is the RecyclerView, which is the row's item view, so the
        // text must lie inside a RecyclerView row.
        AppRun.waitFor(() -> find(root(), text) != null);
        View v = find(root(), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private List<String> tabs() {
        List<String> tabs = new ArrayList<>();
        // Each label is a tab name followed by its count, e.g. 全部 3.
        for (int id : new int[]{R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5, R.id.rb6}) tabs.add(text(root(), id));
        return tabs;
    }

    /** Opens the order detail with the id under the key, as its callers do, and waits for it. */
    private void open(String key, String id, boolean isWait) {
        // IS_WAIT is sent on every open. The test that passes true for an offer the consignor
        // already confirmed then sees the button stay 等到车主确认接单 after a tap.
        Bundle args = new Bundle();
        args.putString(key, id);
        args.putBoolean(Constants.INSTANCE.getIS_WAIT(), isWait);
        nav().navigate(R.id.OrderDetailFragment, args);
        // The wait ends only when tvConfirm exists and tvName reads 王师傅, that is, once the detail
        // has loaded the order and not merely after navigation.
        AppRun.waitFor(() -> activity.findViewById(R.id.tvConfirm) != null && "王师傅".equals(text(root(), R.id.tvName)));
    }

    private void openTransit(TransitRecord t) {
        // Transit ids are numbers in the store and travel as strings under TRANSIT_ID; offers go
        // under OFFER_ID with their offerId instead.
        open(Constants.INSTANCE.getTRANSIT_ID(), String.valueOf(t.id), false);
    }

    /** Taps the detail's button, which sends the confirmation and closes the screen. */
    private void confirm(TransitRecord t, String label) {
        openTransit(t);
        assertEquals(label, button().getText().toString());
        click(R.id.tvConfirm);
        // The detail pops back to mainFragment on success. The toast is read only after that, so
        // it belongs to this confirmation.
        AppRun.waitFor(() -> nav().getCurrentDestination().getId() == R.id.mainFragment);
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
    }

    private void assertButton(String label, boolean enabled) {
        assertEquals(label, button().getText().toString());
        assertEquals(enabled, button().isEnabled());
        // Leaves the detail with ivLeft, so each use ends back on the screen that opened it.
        click(R.id.ivLeft);
    }

    private static String dialogMessage() {
        // Reads the platform message view of the most recent dialog of any kind, so the latest
        // dialog must be one that has that view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void myOrdersOpenOnTheChosenTabWithCountsAndEachRowsAction() {
        UserRecord me = AppRun.logIn("13800000111");
        TransitRecord departing = transit(me, "13900000111", TransitRecord.WAIT_DEPART, 60000);
        // transit() sets no confirmations for WAIT_DEPART, so both price confirmations are set
        // here; the row then asks for 确认发车.
        departing.cargoPriceConfirmStatus = departing.truckPriceConfirmStatus = 1;
        TransitRecord moving = transit(me, "13900000112", TransitRecord.IN_TRANSIT, 60000);
        // The driver has already confirmed arrival, so this row waits on the consignor with
        // 等待货主确认已达. createTime fixes the date the row shows.
        moving.truckArriveConfirmStatus = 1;
        moving.createTime = 1700000000000L;
        transit(me, "13900000113", TransitRecord.TO_PAY, 60000);
        // A consignor-confirmed offer counts under 待确认 but not under 全部. The tab labels below show
        // this: 全部 3 counts the three transits, and 待确认 1 counts the offer.
        TransitRecord offer = AppRun.store().addOffer(me, driver("13900000114"));
        offer.cargoConfirmStatus = 1;
        route(offer);

        // The third entry of the order-status bar opens the list on 运输中, rb4.
        activity = AppRun.startOnMy();
        ((ViewGroup) activity.findViewById(R.id.llOrderStatus)).getChildAt(2).performClick();
        AppRun.waitFor(() -> activity.findViewById(R.id.rgOrder) != null
                && "全部 3".equals(text(root(), R.id.rb1)) && "待确认 1".equals(text(root(), R.id.rb2)));
        // One transit each in WAIT_DEPART, IN_TRANSIT and TO_PAY, and none in TO_COMMENT, hence
        // 待评价 0.
        assertEquals(List.of("全部 3", "待确认 1", "待发车 1", "运输中 1", "待付款 1", "待评价 0"), tabs());
        assertTrue(((CompoundButton) activity.findViewById(R.id.rb4)).isChecked());

        View row = row("等待货主确认已达");
        assertEquals("王师傅", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("广东省 深圳市 南山区 ", ((TextView) row.findViewById(R.id.tvTo)).getText().toString());
        // Compared through DateUtils rather than a literal, so the check follows whatever format
        // DateUtils gives.
        assertEquals(DateUtils.INSTANCE.getStringDate(1700000000000L), ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
        TextView action = row.findViewById(R.id.tvConfirmLoadOk);
        assertEquals("确认已达", action.getText().toString());
        assertEquals(View.VISIBLE, action.getVisibility());
        // Calling asks first, with a dialog naming the driver's phone, 13900000112.
        row.findViewById(R.id.ivCallPhone).performClick();
        AppRun.idle();
        assertEquals("是否确定呼叫13900000112？", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        click(R.id.rb3);
        action = row("等待货主确认发车").findViewById(R.id.tvConfirmLoadOk);
        assertEquals("确认发车", action.getText().toString());
        assertEquals(View.VISIBLE, action.getVisibility());
        // On a WAIT_DEPART row the action opens that order's detail, identified by its tvTroNo,
        // instead of confirming in the list.
        action.performClick();
        AppRun.waitFor(() -> activity.findViewById(R.id.tvTroNo) != null
                && ("订单编号  " + departing.no).equals(text(root(), R.id.tvTroNo)));
        assertEquals("确认发车", button().getText().toString());
        click(R.id.ivLeft);

        click(R.id.rb2);
        row = row("等到车主确认接单");
        assertEquals("查看详情", ((TextView) row.findViewById(R.id.tvConfirmLoadOk)).getText().toString());
        // The wait also needs 投诉举报 on screen as a sign that the chat has drawn, not just that
        // navigation happened.
        row.findViewById(R.id.ivChat).performClick();
        AppRun.waitFor(() -> nav().getCurrentDestination().getId() == R.id.ChatOneFragment && find(root(), "投诉举报") != null);
    }

    /** 我的's order badges, by the tab each opens; "" where none shows. */
    private List<String> badges() {
        // Reads the badges in the order of the tabs 待确认, 待发车, 运输中, 待付款, 待评价. A badge that is not
        // VISIBLE reads as "" whatever text it holds.
        List<String> badges = new ArrayList<>();
        for (int id : new int[]{R.id.tipToConfirmed, R.id.tipWaitPub, R.id.tipInTransportation, R.id.tipToPaid, R.id.tipToEvaluated}) {
            badges.add(activity.findViewById(id).getVisibility() == View.VISIBLE ? text(root(), id) : "");
        }
        return badges;
    }

    @Test
    public void myCountsTheCargoAndBadgesAsTheTabsTheyOpenAndFollowsAnOrderMovingOn() throws InterruptedException {
        UserRecord me = AppRun.logIn("13800000116");
        // Two cargo postings make tvSendOutGoodsNum read 2; they are not orders and appear in
        // neither the badges nor the tabs.
        AppRun.store().addCargo(me, "广州市", "深圳市");
        AppRun.store().addCargo(me, "广州市", "佛山市");
        TransitRecord departing = transit(me, "13900000116", TransitRecord.WAIT_DEPART, 60000);
        transit(me, "13900000117", TransitRecord.WAIT_DEPART, 60000);
        transit(me, "13900000118", TransitRecord.TO_PAY, 60000);
        transit(me, "13900000119", TransitRecord.TO_COMMENT, 60000);
        // Of the two offers, only the consignor-confirmed one counts. It gives badge 1 and tab 待确认
        // 1, while 全部 4 counts only the four transits.
        AppRun.store().addOffer(me, driver("13900000120")).cargoConfirmStatus = 1;
        AppRun.store().addOffer(me, driver("13900000121"));

        activity = AppRun.startOnMy();
        AppRun.waitFor(() -> "2".equals(text(root(), R.id.tvSendOutGoodsNum)));
        assertEquals(List.of("1", "2", "", "1", "1"), badges());
        ((ViewGroup) activity.findViewById(R.id.llOrderStatus)).getChildAt(1).performClick();
        AppRun.waitFor(() -> activity.findViewById(R.id.rgOrder) != null
                && "全部 4".equals(text(root(), R.id.rb1)) && "待确认 1".equals(text(root(), R.id.rb2)));
        assertEquals(List.of("全部 4", "待确认 1", "待发车 2", "运输中 0", "待付款 1", "待评价 1"), tabs());

        // Shown again, the page loads once more; a later order change reloads it once, into its lists.
        OrderAllFragment page = (OrderAllFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        // Selecting rb1 and showing the page again starts a reload. The 300 ms sleep and idle let
        // that reload settle before the store changes.
        click(R.id.rb1);
        page.setMenuVisibility(true);
        Thread.sleep(300);
        AppRun.idle();
        // The fifth transit must be in the store before the UPDATE_INFO_ORDER post, so the reload
        // it causes picks it up.
        transit(me, "13900000122", TransitRecord.WAIT_DEPART, 60000);
        LiveDataBus.Companion.get().with(EventConstants.INSTANCE.getUPDATE_INFO_ORDER()).setValue(-1);
        AppRun.waitFor(() -> "全部 5".equals(text(root(), R.id.rb1)));
        Thread.sleep(300);
        AppRun.idle();
        assertEquals(List.of("全部 5", "待确认 1", "待发车 3", "运输中 0", "待付款 1", "待评价 1"), tabs());
        // Key "0" in the page's list map holds the list whose adapter has all five transits,
        // matching the 全部 5 count.
        assertEquals(5, page.getMRyMap().get("0").getAdapter().getItemCount());

        // The change comes without an event; going back to 我的 reloads the badges. 待发车 drops from 3
        // to 2 and 运输中 shows 1.
        departing.status = TransitRecord.IN_TRANSIT;
        activity.onBackPressed();
        AppRun.waitFor(() -> activity.findViewById(R.id.tipInTransportation) != null
                && List.of("1", "2", "1", "1", "1").equals(badges()));
    }

    @Test
    public void orderDetailShowsTheOrderChangesTheFeeAndConfirmsThePrice() {
        UserRecord me = AppRun.logIn("13800000112");
        UserRecord wang = driver("13900000115");
        // Driver position only matters for the map button, whose tap is checked to start
        // MapOneActivity.
        wang.lng = 113.33;
        wang.lat = 23.13;
        wang.location = "广州市天河区";
        TransitRecord t = AppRun.store().addTransit(me, wang);
        route(t);
        // needDeposit starts at 1 and ends 0, because tvBond2 (no deposit) is the box ticked last
        // before the confirmation.
        t.needDeposit = 1;
        CargoRecord.Stop first = new CargoRecord.Stop(), second = new CargoRecord.Stop();
        first.province = second.province = "广东省";
        first.city = "广州市";
        first.county = "天河区";
        first.address = "天河路1号";
        second.city = "佛山市";
        second.county = "禅城区";
        second.address = "季华路3号";
        // Two loading stops: the second fills tvFrom2 and makes rlLoad2 visible, and rlLoad3 stays
        // GONE because there is no third stop.
        t.loadAddressList = List.of(first, second);
        t.categoryName = "钢材";

        activity = AppRun.start();
        // With no id in the arguments the detail toasts 数据有误 and returns at once to mainFragment.
        nav().navigate(R.id.OrderDetailFragment, new Bundle());
        AppRun.idle();
        assertEquals("数据有误", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.mainFragment, nav().getCurrentDestination().getId());

        openTransit(t);
        assertEquals("订单编号  " + t.no, text(root(), R.id.tvTroNo));
        assertEquals("粤A12345", text(root(), R.id.tvTruckName));
        assertEquals("广东省 佛山市 禅城区", text(root(), R.id.tvFrom2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlLoad2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlLoad3).getVisibility());
        assertEquals("科技园2号", text(root(), R.id.tvToExt));
        // No price was set on this transit, so the fee reads 0.00元/趟.
        assertEquals("0.00元/趟", text(root(), R.id.tvFeeSumNum));
        assertEquals("确认价格", button().getText().toString());

        click(R.id.tvSeeDriverPosition);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapOneActivity.class.getName(), map.getComponent().getClassName());

        // The first confirm only raises the dialog_confirm_order_tip dialog; dismissing it sends
        // nothing.
        click(R.id.tvConfirm);
        assertEquals(activity.getString(R.string.dialog_confirm_order_tip), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        CheckBox need = activity.findViewById(R.id.cbNeedBond), noNeed = activity.findViewById(R.id.cbUnNeedBond);
        // The two deposit boxes exclude each other: 100.00元 with a deposit, 0.00元 without.
        click(R.id.tvBond1);
        assertTrue(need.isChecked() && !noNeed.isChecked());
        assertEquals("100.00元", text(root(), R.id.tvBondDes));
        click(R.id.tvBond2);
        assertTrue(!need.isChecked() && noNeed.isChecked());
        assertEquals("0.00元", text(root(), R.id.tvBondDes));

        click(R.id.tvChangeFee);
        Dialog keyboard = ShadowDialog.getLatestDialog();
        // Keys 6, 0, 0, dot, 2, 9 and OK enter 600.29, which the store keeps in fen: 600.29 × 100
        // = 60029, as asserted below.
        for (int key : new int[]{R.id.tvKey6, R.id.tvKey0, R.id.tvKey0, R.id.tvKeyDot, R.id.tvKey2, R.id.tvKey9, R.id.tvKeyOk}) {
            keyboard.findViewById(key).performClick();
        }
        assertEquals("600.29元/趟", text(root(), R.id.tvFeeSumNum));
        click(R.id.tvConfirm);
        AppRun.waitFor(() -> t.cargoPriceConfirmStatus == 1 && nav().getCurrentDestination().getId() == R.id.mainFragment);
        assertEquals(60029, t.price);
        assertEquals("趟", t.priceUnit);
        assertEquals(0, t.needDeposit);

        openTransit(t);
        assertEquals("600.29元/趟", text(root(), R.id.tvFeeSumNum));
        // Once the consignor has confirmed the price, the deposit choice is locked and the button
        // waits, disabled, on the driver.
        click(R.id.tvBond1);
        assertEquals("确认订单后无法修改", ShadowToast.getTextOfLatestToast());
        assertButton("等待车主确认价格", false);
    }

    @Test
    public void aDepositGoesToWeChatPayWhichFailsAndAnOfferWithoutOneIsConfirmed() {
        UserRecord me = AppRun.logIn("13800000113");
        TransitRecord offer = AppRun.store().addOffer(me, driver("13900000116"));
        route(offer);
        // 50000 fen is the same value sent as offer=50000 in the refused request below.
        offer.price = 50000;

        activity = AppRun.start();
        open(Constants.INSTANCE.getOFFER_ID(), offer.offerId, false);
        // An offer has no order number yet, so 暂未生成 shows.
        assertEquals("订单编号  暂未生成", text(root(), R.id.tvTroNo));
        assertEquals("确认订单", button().getText().toString());
        // With the deposit box ticked, confirming starts a payment instead of a confirmation. The
        // wait is for the client pay-result event to carry false.
        click(R.id.tvBond1);
        click(R.id.tvConfirm);
        AppRun.waitFor(() -> Boolean.FALSE.equals(
                LiveDataBus.Companion.get().with(EventConstants.INSTANCE.getEVENT_PAY_RESULT_CLIENT()).getValue()));
        assertEquals("确认订单", button().getText().toString());
        assertTrue(button().isEnabled());
        // The trade is tied to the offer through bizId and is for 10000 fen, the 100.00元 deposit.
        TradeRecord trade = AppRun.store().trades.values().stream().filter(x -> x.userId == me.userId).findFirst().get();
        assertEquals(Integer.parseInt(offer.offerId), trade.bizId);
        assertEquals(10000, trade.amount);
        // The failed payment leaves the offer unconfirmed, and the server refuses a direct
        // offer/confirm with needDeposit 1 while no deposit is paid.
        assertEquals(0, offer.cargoConfirmStatus);
        assertEquals("请先支付保证金", AppRun.refusal("offer/confirm", "offerId", offer.offerId, "priceUnit", "趟",
                "needDeposit", "1", "offer", "50000"));

        // Without a deposit the same button confirms directly. The offer stays OFFER until
        // driverConfirms accepts it, which moves it to WAIT_DEPART.
        click(R.id.tvBond2);
        click(R.id.tvConfirm);
        AppRun.waitFor(() -> offer.cargoConfirmStatus == 1 && nav().getCurrentDestination().getId() == R.id.mainFragment);
        assertEquals("确认订单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(TransitRecord.OFFER, offer.status);
        AppRun.store().driverConfirms(offer, "confirm");
        assertEquals(TransitRecord.WAIT_DEPART, offer.status);
    }

    @Test
    public void theDetailButtonFollowsTheOrderStateAndTheServerMovesOnWhenBothSidesConfirm() throws Refusal {
        UserRecord me = AppRun.logIn("13800000114");
        // One order per button state: price-confirmed WAIT_DEPART, IN_TRANSIT, TO_PAY with the
        // driver's pay confirmation already in, TO_COMMENT, rated DONE, and a consignor-confirmed
        // offer.
        TransitRecord ready = transit(me, "13900000117", TransitRecord.WAIT_DEPART, 60000);
        ready.cargoPriceConfirmStatus = ready.truckPriceConfirmStatus = 1;
        TransitRecord moving = transit(me, "13900000118", TransitRecord.IN_TRANSIT, 60000);
        TransitRecord paying = transit(me, "13900000119", TransitRecord.TO_PAY, 60000);
        paying.truckPayConfirmStatus = 1;
        TransitRecord toRate = transit(me, "13900000120", TransitRecord.TO_COMMENT, 60000);
        TransitRecord rated = transit(me, "13900000121", TransitRecord.DONE, 60000);
        rated.cargoCommentStatus = 1;
        TransitRecord waiting = AppRun.store().addOffer(me, driver("13900000122"));
        waiting.cargoConfirmStatus = 1;
        route(waiting);

        activity = AppRun.start();
        open(Constants.INSTANCE.getOFFER_ID(), waiting.offerId, true);
        click(R.id.tvConfirm);
        assertButton("等到车主确认接单", true);
        openTransit(rated);
        assertButton("已评价", false);
        openTransit(toRate);
        // On a TO_COMMENT order the button opens EvaluateFragment; the two ivLeft taps go back
        // through the rating and then the detail.
        click(R.id.tvConfirm);
        assertEquals(R.id.EvaluateFragment, nav().getCurrentDestination().getId());
        click(R.id.ivLeft);
        click(R.id.ivLeft);

        // The server refuses a pay confirmation on an IN_TRANSIT order, before the arrival step.
        assertEquals("该订单当前不可确认", AppRun.refusal("transit/save", "transitId", "" + moving.id, "payConfirmStatus", "1"));
        // The consignor's depart confirmation alone keeps the order WAIT_DEPART and locks the
        // price. Only driverConfirms with depart moves it to IN_TRANSIT.
        confirm(ready, "确认发车");
        assertEquals(TransitRecord.WAIT_DEPART, ready.status);
        assertEquals("价格已确认，不可修改", AppRun.refusal("transit/price", "transitId", "" + ready.id, "price", "1", "priceUnit", "趟"));
        openTransit(ready);
        assertButton("等待车主确认发车", false);
        AppRun.store().driverConfirms(ready, "depart");
        assertEquals(TransitRecord.IN_TRANSIT, ready.status);

        confirm(moving, "确认送达");
        openTransit(moving);
        assertButton("等待车主确认送达", false);
        AppRun.store().driverConfirms(moving, "arrive");
        assertEquals(TransitRecord.TO_PAY, moving.status);

        // The driver had already confirmed payment, so the consignor's confirmation moves paying
        // straight to TO_COMMENT. moving has no driver confirmation yet and waits on 等待车主确认收款.
        confirm(paying, "确认付款");
        assertEquals(TransitRecord.TO_COMMENT, paying.status);
        confirm(moving, "确认付款");
        openTransit(moving);
        assertButton("等待车主确认收款", false);
        // A fresh deposit trade for the waiting offer reports NOTPAY while it is unpaid.
        assertEquals(Map.of("status", "NOTPAY"), tradeStatusOfANewDeposit(me, waiting));
    }

    /** trade/order for the offer's deposit, then trade/status of the trade it answered. */
    private static Object tradeStatusOfANewDeposit(UserRecord me, TransitRecord offer) throws Refusal {
        // bizType 1 with the offerId as bizId asks for the deposit trade; the tradeNo in the reply
        // is the key that trade/status takes.
        Map<?, ?> pay = (Map<?, ?>) AppRun.SERVER.call(Request.of("trade/order", "bizType", "1", "bizId", offer.offerId));
        return AppRun.SERVER.call(Request.of("trade/status", "tradeNo", (String) pay.get("tradeNo")));
    }

    @Test
    public void chatCardsOpenTheOrderListTheOrderDetailAndTheRating() {
        UserRecord me = AppRun.logIn("13800000115");
        TransitRecord t = transit(me, "13900000123", TransitRecord.TO_COMMENT, 60000);
        // The transit's userId is the driver here, the chat partner the cards are sent to.
        UserRecord wang = AppRun.store().userById(t.userId);
        activity = AppRun.start();
        // The list card carries no id, while the detail card names the transit through targetId.
        ArrayList<String> cards = new ArrayList<>(List.of(
                "{\"type\":\"cargo_info_order_list_1\",\"title\":\"订单列表\"}",
                "{\"type\":\"cargo_info_order_detail\",\"title\":\"订单详情\",\"targetId\":\"" + t.id + "\"}"));
        ChatOneFragment.Companion.start(nav(), R.id.action_mainFragment_to_ChatOneFragment,
                String.valueOf(wang.userId), wang.nickname, cards, "", activity);
        // The click goes to the card's parent view, not to the title text.
        AppRun.waitFor(() -> find(root(), "订单详情") != null);

        ((View) find(root(), "订单列表").getParent()).performClick();
        AppRun.waitFor(() -> activity.findViewById(R.id.rgOrder) != null && "全部 1".equals(text(root(), R.id.rb1)));
        // The list card opens on 待确认, rb2.
        assertTrue(((CompoundButton) activity.findViewById(R.id.rb2)).isChecked());
        click(R.id.rb6);
        row("等待评价").findViewById(R.id.tvConfirmLoadOk).performClick();
        AppRun.waitFor(() -> activity.findViewById(R.id.tvConfirm) != null && "去评价".equals(button().getText().toString()));
        // The fourth star gives the score of 4 that tvDone saves to the record.
        click(R.id.tvConfirm);
        ((ViewGroup) activity.findViewById(R.id.llStarContainer)).getChildAt(3).performClick();
        click(R.id.tvDone);
        AppRun.waitFor(() -> activity.findViewById(R.id.tvConfirm) != null && "已评价".equals(button().getText().toString()));
        assertEquals(4, t.score);
        assertFalse(button().isEnabled());
        click(R.id.ivLeft);
        // Back from the detail, the list reloads to 待评价 0 and keeps rb6 checked.
        AppRun.waitFor(() -> "待评价 0".equals(text(root(), R.id.rb6)));
        assertTrue(((CompoundButton) activity.findViewById(R.id.rb6)).isChecked());

        click(R.id.ivLeft);
        // The detail card then opens the same order, now showing 已评价.
        AppRun.waitFor(() -> find(root(), "订单详情") != null);
        ((View) find(root(), "订单详情").getParent()).performClick();
        AppRun.waitFor(() -> activity.findViewById(R.id.tvTroNo) != null
                && ("订单编号  " + t.no).equals(text(root(), R.id.tvTroNo)));
        assertEquals("已评价", button().getText().toString());
    }
}
