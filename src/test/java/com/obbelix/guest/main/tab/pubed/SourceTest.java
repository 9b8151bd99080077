/*
 * Drives the 货源 tab under Robolectric and the screens it opens: the open cargo list, the history
 * list, choosing and designating a driver, and the share card. Each test logs in with its own
 * phone number, seeds cargo, drivers, trucks, calls and offers into the shared Store st, then taps
 * through the UI. It checks the views and also the store records the app changed. Screens are
 * identified by the NavController's current destination id. The find and collect helpers walk the
 * view tree to reach dialog widgets by text or type. Because the store is shared between tests,
 * one test puts its truck's fields back in a finally block.
 */
package com.obbelix.guest.main.tab.pubed;

import static com.obbelix.guest.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.obbelix.guest.AppRun;
import com.obbelix.guest.MainActivity;
import com.obbelix.guest.R;
import com.obbelix.guest.main.detail.SourceDetailShareFragment;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rex.ibaselibrary.curr_pro_unique.common.Constants;
import rex.ibaselibrary.utils.AccountUtils;
import standin.server.CargoRecord;
import standin.server.Store;
import standin.server.TransitRecord;
import standin.server.TruckRecord;
import standin.server.UserRecord;

/** 货源: my open and past cargo, choosing and designating drivers, sharing a cargo. */
@RunWith(RobolectricTestRunner.class)
public class SourceTest {
    /**
     * One Store for every test; records added here stay for the tests that run later.
     */
    private final Store st = AppRun.store();
    private MainActivity activity;

    @After
    public void tearDown() {
        st.logout();
        AccountUtils.INSTANCE.loginOut();
    }

    private static void click(View v) {
        v.performClick();
        AppRun.idle();
    }

    private NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    /**
     * Returns the id of the current navigation destination, compared against R.id destinations.
     */
    private int at() {
        return nav().getCurrentDestination().getId();
    }

    /** The list shows count rows; the first row's view once laid out. */
    private RecyclerView list(int id, int count) {
        RecyclerView rv = activity.findViewById(id);
        AppRun.waitFor(() -> rv.getAdapter().getItemCount() == count && rv.findViewHolderForAdapterPosition(0) != null);
        return rv;
    }

    private static View row(RecyclerView rv, int i) {
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** 货源's 找车中 list, the open cargo listed. */
    private RecyclerView openList(int count) {
        activity = AppRun.start();
        click(activity.findViewById(R.id.rbSource));
        return list(R.id.rvSource, count);
    }

    @Test
    public void openCargoListsRefreshesToTopAndGivesUp() {
        UserRecord me = AppRun.logIn("13800000091");
        CargoRecord older = st.addCargo(me, "扬州市", "杭州市");
        CargoRecord newer = st.addCargo(me, "南京市", "上海市");
        newer.categoryName = "钢材";
        newer.recruitType = 1;
        newer.offerCount = 3;
        // A cargo with status 3 is left out of the open list, which is why only two rows are
        // shown.
        st.addCargo(me, "无锡市", "上海市").status = 3;
        RecyclerView rv = openList(2);
        // The cargo added later comes first. The from-city label ends with a space.
        assertEquals("南京市 ", text(row(rv, 0), R.id.tvFrom));
        assertEquals("3次", text(row(rv, 0), R.id.tvOrderNum));
        // recruitType 1 shows as 私密; the other cargo, left at its default, shows 公开.
        assertTrue(text(row(rv, 0), R.id.tvDes).startsWith("钢材") && text(row(rv, 0), R.id.tvDes).endsWith(" | 私密"));
        assertTrue(text(row(rv, 1), R.id.tvDes).endsWith(" | 公开"));

        // Refreshing the older cargo raises its createTime above the newer one's and moves it to
        // the top.
        click(row(rv, 1).findViewById(R.id.llRefreshTop));
        AppRun.waitFor(() -> older.createTime > newer.createTime && "扬州市 ".equals(text(row(rv, 0), R.id.tvFrom)));

        // Giving up needs the dialog's positive button. It sets status to -1 and removes the row
        // from the open list.
        click(row(rv, 0).findViewById(R.id.llGiveUp));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        AppRun.waitFor(() -> older.status == -1 && rv.getAdapter().getItemCount() == 1);
        assertEquals("南京市 ", text(row(list(R.id.rvSource, 1), 0), R.id.tvFrom));
    }

    @Test
    public void historyRepublishesAPastCargoAndOpensTheOrderOfOneWithADriver() {
        UserRecord me = AppRun.logIn("13800000092");
        CargoRecord past = st.addCargo(me, "扬州市", "杭州市");
        past.categoryName = "钢材";
        past.weightMax = 12;
        // Status -1 makes this cargo show as 已放弃 in history.
        past.status = -1;
        UserRecord d = st.addDriver("13900000921", "陈师傅", "南京市,上海市");
        CargoRecord carried = st.addCargo(me, "南京市", "上海市");
        carried.status = 3;
        carried.truckUserId = d.userId;
        // The transit links driver d to the carried cargo, so its history row opens an order.
        TransitRecord t = st.addTransit(me, d);
        t.cargoId = String.valueOf(carried.id);
        t.loadAddressList = carried.loadAddressList;
        t.unloadAddressList = carried.unloadAddressList;
        activity = AppRun.start();
        click(activity.findViewById(R.id.rbSource));
        click(activity.findViewById(R.id.rbShippingHistory));
        RecyclerView rv = list(R.id.rvSourceHistory, 2);
        assertEquals("南京市 ", text(row(rv, 0), R.id.tvFrom));
        assertEquals("已放弃", text(row(rv, 1), R.id.tvOrderStatus));

        click(row(rv, 0));
        assertEquals(R.id.OrderDetailFragment, at());
        // After navigating back, the views are rebuilt, so the tabs are tapped again and the new
        // list is used.
        nav().navigateUp();
        AppRun.idle();
        click(activity.findViewById(R.id.rbSource));
        click(activity.findViewById(R.id.rbShippingHistory));
        RecyclerView again = list(R.id.rvSourceHistory, 2);
        // Republishing opens PubFastFragment filled from the past cargo: load city, category and a
        // weight of "12.0吨".
        click(row(again, 1).findViewById(R.id.tvReSend));
        AppRun.waitFor(() -> at() == R.id.PubFastFragment);
        View root = activity.getWindow().getDecorView();
        AppRun.waitFor(() -> text(root, R.id.tvLoad1MainDes).contains("扬州市"));
        assertEquals(Arrays.asList("钢材", "12.0吨"), Arrays.asList(text(root, R.id.tvGoodsInfo), text(root, R.id.etWeight)));

        // Remembers the count so the new cargo can be read at index count, assuming cargos() lists
        // in insertion order.
        int count = st.cargos().size();
        click(find(root, "请选择装货时间"));
        List<ListView> columns = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), columns);
        // 明天 上午 08:00
        int[] rows = {1, 1, 2};
        // Clicks one row in each of the three columns and idles after each, so anything posted by
        // one choice runs before the next column is clicked.
        for (int i = 0; i < 3; i++) { columns.get(i).performItemClick(null, rows[i], rows[i]); AppRun.idle(); }
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        click(find(root, "发布"));
        AppRun.waitFor(() -> st.cargos().size() == count + 1);
        CargoRecord n = st.cargos().get(count);
        // The republished cargo keeps the cities and category and starts with status 0.
        assertEquals(Arrays.asList("扬州市", "杭州市", "钢材", 0), Arrays.asList(n.fromCity, n.toCity, n.categoryName, n.status));
    }

    @Test
    public void choosesADriverAmongTheMatchedOnes() {
        UserRecord me = AppRun.logIn("13800000093");
        CargoRecord c = st.addCargo(me, "扬州市", "宁波市");
        UserRecord a = st.addDriver("13900000931", "林师傅", "扬州市,宁波市");
        st.addTruck(a, "苏E93100", "中型货车", "厢式");
        UserRecord b = st.addDriver("13900000932", "何师傅", "宁波市,扬州市");
        st.addTruck(b, "苏E93200", "中型货车", "高栏");
        // 罗师傅's route does not include 宁波市, so only two drivers are listed.
        st.addTruck(st.addDriver("13900000933", "罗师傅", "扬州市,北京市"), "苏E93300", "中型货车", "厢式");
        // The recorded call makes 何师傅 show as 已沟通 and come first.
        st.callAboutCargo(c, b);
        TransitRecord offer = st.addOffer(me, a);
        offer.cargoId = String.valueOf(c.id);
        // A price of 150000 is shown as "1500.0元" on the row and "1500.00元/趟" on the order.
        offer.price = 150000;
        offer.cargoConfirmStatus = 1;
        st.addOffer(me, b).cargoId = String.valueOf(c.id);
        RecyclerView open = openList(1);
        click(row(open, 0));
        assertEquals(R.id.ChooseDriverFragment, at());
        RecyclerView rv = list(R.id.rvCars, 2);
        View first = row(rv, 0), second = row(rv, 1);
        assertEquals(Arrays.asList("何师傅", "苏E93200", "高栏", "已沟通"), Arrays.asList(text(first, R.id.tvPersonName),
                text(first, R.id.tvCarCode), text(first, R.id.tvCarInfo), text(first, R.id.tvStatus)));
        assertEquals(Arrays.asList("林师傅", "未沟通", "1500.0元"),
                Arrays.asList(text(second, R.id.tvPersonName), text(second, R.id.tvStatus), text(second, R.id.tvOffer)));

        // Contacting 林师傅 records a call about the cargo and opens a dialog to confirm dialling his
        // number.
        click(second.findViewById(R.id.tvContactHim));
        AppRun.waitFor(() -> st.calledAbout(c.id).contains(a.userId));
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否确定呼叫13900000931？") != null);
        ShadowDialog.getLatestDialog().dismiss();

        // Switching the recruit type sets it to 1 and relabels the button 转为公开.
        click(activity.findViewById(R.id.tvChangeRecruitType));
        AppRun.waitFor(() -> c.recruitType == 1 && "转为公开".equals(text(activity.getWindow().getDecorView(), R.id.tvPausePub)));

        // In edit mode, the second row (林师傅) is selected and then chosen. The cargo goes to him
        // with status 2, and his offer becomes WAIT_DEPART.
        click(activity.findViewById(R.id.tvChooseEdit));
        click(row(rv, 1));
        click(activity.findViewById(R.id.tvChooseDriver));
        AppRun.waitFor(() -> at() == R.id.OrderDetailFragment);
        assertEquals(Arrays.asList(a.userId, 2), Arrays.asList(c.truckUserId, c.status));
        assertEquals(TransitRecord.WAIT_DEPART, offer.status);
        AppRun.waitFor(() -> "1500.00元/趟".equals(text(activity.getWindow().getDecorView(), R.id.tvFeeSumNum)));
        assertEquals("确认价格", text(activity.getWindow().getDecorView(), R.id.tvConfirm));
        // Confirming the price sets only the cargo-side confirm flag. Price, unit, deposit and the
        // truck-side flag keep their values.
        click(activity.findViewById(R.id.tvConfirm));
        AppRun.waitFor(() -> offer.cargoPriceConfirmStatus == 1 && "确认成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(150000, "趟", 0, 0), Arrays.asList(offer.price, offer.priceUnit, offer.needDeposit, offer.truckPriceConfirmStatus));
        // The order list's tab counts reflect the one order waiting to depart.
        nav().navigate(R.id.OrderAllFragment);
        AppRun.waitFor(() -> activity.findViewById(R.id.rgOrder) != null
                && "全部 1".equals(text(activity.getWindow().getDecorView(), R.id.rb1)));
        assertEquals(Arrays.asList("待确认 0", "待发车 1"), Arrays.asList(text(activity.getWindow().getDecorView(), R.id.rb2),
                text(activity.getWindow().getDecorView(), R.id.rb3)));

        // An empty cargo id makes the driver screen toast 数据有误 and leave, so OrderAllFragment is
        // current again.
        Bundle none = new Bundle();
        none.putString(Constants.INSTANCE.getCARGO_ID(), "");
        nav().navigate(R.id.ChooseDriverFragment, none);
        AppRun.idle();
        assertEquals("数据有误", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.OrderAllFragment, at());
    }

    @Test
    public void aRowRefreshedToAnotherDriverShowsOnlyHis() throws InterruptedException {
        UserRecord me = AppRun.logIn("13800000096");
        CargoRecord c = st.addCargo(me, "镇江市", "舟山市");
        UserRecord a = st.addDriver("13900000961", "林师傅", "镇江市,舟山市");
        a.location = "镇江市京口区";
        a.lng = 119.4;
        a.lat = 32.39;
        st.addTruck(a, "苏E96100", "中型货车", "厢式");
        click(row(openList(1), 0));
        RecyclerView rv = list(R.id.rvCars, 1);
        assertEquals("镇江市京口区", text(row(rv, 0), R.id.tvLocation));

        // 何师傅, called since, comes first: no place, no plate, no box.
        UserRecord b = st.addDriver("13900000962", "何师傅", "舟山市,镇江市");
        // A truck with no plate and no box type, so its row must show empty fields rather than
        // values from 林师傅's row.
        TruckRecord bare = st.addTruck(b, null, "中型货车", null);
        st.callAboutCargo(c, b);
        try {
            // Opening the user screen and coming back makes the list reload with 何师傅 added.
            click(row(rv, 0).findViewById(R.id.rlUser));
            nav().navigateUp();
            AppRun.idle();
            Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            Fragment screen = host.getChildFragmentManager().getPrimaryNavigationFragment();
            // Two extra onResume calls start two more loads that overlap.
            screen.onResume(); // resumed twice before an answer comes
            screen.onResume();
            list(R.id.rvCars, 2);
            // Real-time wait so work started by the extra resumes can finish; idling then runs
            // whatever it posted before the assertions.
            Thread.sleep(300);
            AppRun.idle();
            assertEquals("为您推荐2个司机", text(activity.getWindow().getDecorView(), R.id.tvDruckNumTip));
            View first = row(rv, 0);
            assertEquals(Arrays.asList("何师傅", "", "", ""), Arrays.asList(text(first, R.id.tvPersonName),
                    text(first, R.id.tvLocation), text(first, R.id.tvCarCode), text(first, R.id.tvCarInfo)));
            shadowOf(activity).clearNextStartedActivities();
            // 何师傅 has no location, so tapping the map link starts no activity.
            click(first.findViewById(R.id.llPositionToMap));
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally { // 找车 lists every truck for the tests after this one
            // Gives the truck a plate and box type again, because the store outlives this test.
            bare.name = "苏E96200";
            bare.boxType = "高栏";
        }
    }

    @Test
    public void designatesACommonOrSearchedDriverAndOpensTheChatWithTheCargo() {
        UserRecord me = AppRun.logIn("13800000094");
        CargoRecord c = st.addCargo(me, "扬州市", "温州市");
        UserRecord friend = st.addDriver("13900000941", "吴师傅", "扬州市");
        st.addTruck(friend, "苏E94100", "中型货车", "厢式");
        // The contact remark 老吴 is shown in parentheses after the driver's name.
        st.addContact(me.userId, friend.userId, "老吴");
        UserRecord other = st.addDriver("13900000942", "郑师傅", "温州市");
        RecyclerView open = openList(1);
        click(row(open, 0).findViewById(R.id.llDirectDriver));
        assertEquals(R.id.DirectDriverFragment, at());
        RecyclerView rv = list(R.id.rvCars, 1);
        assertEquals("吴师傅(老吴)", text(row(rv, 0), R.id.tvPersonName));
        assertEquals("苏E94100", text(row(rv, 0), R.id.tvCarCodeInfo));

        ((EditText) activity.findViewById(R.id.etSearchCar)).setText("13900000942");
        AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 1 && rv.findViewHolderForAdapterPosition(0) != null
                && "郑师傅".equals(text(row(rv, 0), R.id.tvPersonName)));
        click(row(rv, 0).findViewById(R.id.tvDesignatedDriver));
        AppRun.waitFor(() -> at() == R.id.ChatOneFragment);
        // Designating pushes the cargo to 郑师傅 alone and opens a chat. The C2C conversation
        // "freight_" plus his id then gets one message.
        assertEquals(Arrays.asList(other.userId), st.pushedTo(c.id));
        AppRun.waitFor(() -> TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, "freight_" + other.userId).getMessages().size() == 1);
    }

    @Test
    public void sharesTheCardWithMaskedAddressesAndClosesWithoutWeChat() {
        UserRecord me = AppRun.logIn("13800000095");
        CargoRecord c = st.addCargo(me, "扬州市", "嘉兴市");
        // Adding a province and a detailed address checks that the card shows the province but
        // masks the detail as "******".
        c.loadAddressList.get(0).province = "江苏省";
        c.loadAddressList.get(0).address = "工业园区星湖街1号";
        c.categoryName = "布料";
        RecyclerView open = openList(1);
        // The card is drawn, shared and closed as soon as the cargo comes, maybe within the tap.
        View[] shown = new View[1];
        // A lifecycle callback on the nav host's child manager captures the card's view as it is
        // created, since the fragment may be gone when the tap returns. Passing false limits it to
        // direct children.
        activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager()
                .registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                        if (f instanceof SourceDetailShareFragment) shown[0] = v;
                    }
                }, false);
        click(row(open, 0).findViewById(R.id.llSentToWeChat));
        AppRun.waitFor(() -> shown[0] != null && at() == R.id.mainFragment);
        View card = shown[0];
        assertEquals("江苏省 扬州市 ", text(card, R.id.tvFrom));
        assertEquals("******", text(card, R.id.tvFromExt));
        assertEquals("******", text(card, R.id.tvToExt));
        assertTrue(text(card, R.id.tvGoodsType).startsWith("布料"));
        // With no WeChat installed, the share fails with a toast and the app returns to
        // mainFragment.
        assertEquals("分享失败，请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search for a visible TextView whose text or hint equals the given string. It
     * climbs to the nearest clickable ancestor so performClick reaches the handler, and returns
     * null when nothing matches.
     */
    private static View find(View view, String text) {
        TextView tv = view instanceof TextView ? (TextView) view : null;
        if (tv != null && view.isShown() && (text.equals(tv.getText().toString()) || text.equals(String.valueOf(tv.getHint())))) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Collects ListViews in tree order without looking inside them, so the picker's columns come
     * out in view-tree order.
     */
    private static void collect(View view, List<ListView> lists) {
        if (view instanceof ListView) lists.add((ListView) view);
        else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), lists);
    }
}
