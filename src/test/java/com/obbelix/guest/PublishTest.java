/*
 * Walks the 发货 flows by visible text, the way a user would. find searches shown views for a text
 * or hint depth-first, and tap climbs from the match to the nearest clickable ancestor. Helpers
 * drive the dialogs: the number pad, the three-column load-time picker and the region list. The
 * draft being built is read, and sometimes filled, directly through activity.getCurrGoodsPub(),
 * which skips screens a test does not cover. Published cargo is checked in the server store, and
 * the nav controller's current destination and its cargo-id argument show where the app went.
 */
package com.obbelix.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rex.ibaselibrary.activity.MapActivity;
import rex.ibaselibrary.curr_pro_unique.bean.Address;
import rex.ibaselibrary.curr_pro_unique.bean.GoodsPub;
import rex.ibaselibrary.curr_pro_unique.bean.OptionsLoadTimeBean;
import rex.ibaselibrary.curr_pro_unique.common.Constants;
import rex.ibaselibrary.utils.AccountUtils;
import standin.server.CargoRecord;
import standin.server.UserRecord;

/** 发货: quick and step-by-step publishing, and the address screen. A tall screen, so every row is on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PublishTest {
    /**
     * Set by each test from AppRun.start() after logging in; every helper but the static ones
     * reads it.
     */
    private MainActivity activity;

    @After
    public void tearDown() {
        AppRun.store().logout();
        AccountUtils.INSTANCE.loginOut();
    }


    private View root() {
        return activity.getWindow().getDecorView();
    }

    private int screen() {
        // The id of the nav host's current destination. Tests compare it with fragment ids such as
        // R.id.PubFastFragment.
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /** The first shown view with the text (or hint), or null. */
    private static TextView find(View view, String text) {
        // A view that is not shown ends the search of its whole subtree, so hidden copies of a
        // label never match.
        if (!view.isShown()) return null;
        // The text is compared first and then the hint. This lets empty input fields be found by
        // their placeholder.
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

    /** Taps the view with the text, or the row it lies in. */
    private static void tap(View root, String text) {
        View v = find(root, text);
        // Fails with the searched text as its message when no shown view carries it.
        assertNotNull(text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        // The climb reaches the row that holds a label, so tapping "重量" clicks the clickable
        // container and not the bare text. The looper then runs.
        v.performClick();
        AppRun.idle();
    }

    private void tap(String text) {
        tap(root(), text);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        AppRun.idle();
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The number pad: types the keys, then 确定. */
    private static void keypad(String keys) {
        Dialog pad = ShadowDialog.getLatestDialog();
        // Each character is tapped as a key label on the pad, so "19.99" taps 1, 9, the dot, 9 and
        // 9.
        for (char c : keys.toCharArray()) tap(pad.getWindow().getDecorView(), String.valueOf(c));
        // 确定 is clicked by id, after every key, to commit the typed number.
        pad.findViewById(R.id.tvKeyOk).performClick();
        AppRun.idle();
    }

    /** The load-time picker: the rows chosen in its three columns, then 确定. */
    private static void pickTime(int day, int part, int hour) {
        List<ListView> columns = new ArrayList<>();
        // ListViews are gathered depth-first in tree order. The first three are taken as the day,
        // part-of-day and hour columns.
        collect(dialog(), columns);
        int[] rows = {day, part, hour};
        for (int i = 0; i < 3; i++) {
            // The row is passed as both position and id, and the looper runs after each column
            // because choosing a row can change the next column. For example, rows (1, 1, 2) give
            // "明天 上午 08:00" and (0, 0, 0) gives "今天 全天".
            columns.get(i).performItemClick(null, rows[i], rows[i]);
            AppRun.idle();
        }
        // 确定 is looked up in the latest dialog so a button of the same name on the screen behind
        // is not tapped.
        tap(dialog(), "确定");
    }

    private static void collect(View view, List<ListView> lists) {
        // A ListView is collected without looking inside it.
        if (view instanceof ListView) lists.add((ListView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), lists);
        }
    }

    /** On the address screen: the region from the picker, then the detail typed. */
    private void region(String province, String city, String county) {
        tap("请选择省市区");
        // Each level is tapped inside rvArea only, so a name such as 北京市, which appears at two
        // levels, is matched in the list as it is refreshed after each tap.
        for (String name : new String[]{province, city, county}) tap(activity.findViewById(R.id.rvArea), name);
    }

    /** Types the detail and, as a person does, looks at the tips it brings before going on. */
    private void typeDetail(String detail) {
        ((EditText) root().findViewById(R.id.etDetailAddress)).setText(detail);
        // Polling until real time passes 300 ms lets the tips requested by the typed text arrive
        // and be shown before the next step.
        long until = System.currentTimeMillis() + 300;
        AppRun.waitFor(() -> System.currentTimeMillis() > until);
    }

    /** Opens the address screen from a slot and fills it with a region and a typed detail. */
    private void address(int slot, String province, String city, String county, String detail) {
        tap(slot);
        region(province, city, county);
        typeDetail(detail);
        // 完成 saves the address into the draft slot and returns to the form.
        tap("完成");
    }

    /** The cargo id that the screen shown was opened for. */
    private String cargoArgument() {
        // The cargo id of the current back-stack entry, read through the key from Constants. Tests
        // compare it with the id the server gave the cargo.
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentBackStackEntry()
                .getArguments().getString(Constants.INSTANCE.getCARGO_ID());
    }

    private CargoRecord lastCargo() {
        // The store appends cargo, so the last element is the one published most recently. This
        // fails if none has been published.
        return AppRun.store().cargos().get(AppRun.store().cargos().size() - 1);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Address place(String city) {
        // Only the province and city are set, which the tests below show is enough for an address
        // slot to count as filled.
        Address a = new Address();
        a.setProvince("广东省");
        a.setCity(city);
        return a;
    }

    @Test
    public void quickPublishSendsTheCargoAndGoesOnToChoosingItsDriver() {
        UserRecord user = AppRun.logIn("13800000081");
        activity = AppRun.start();
        tap("发货");
        assertEquals(R.id.PubFastFragment, screen());

        tap("装货地址");
        region("广东省", "广州市", "天河区");
        typeDetail("体育西路");
        // The tip row exists only once the tips request has returned.
        AppRun.waitFor(() -> find(root(), "体育西路地铁站") != null);
        tap("体育西路地铁站");
        tap("完成");
        // The region is joined with spaces, and the chosen tip replaces the typed detail.
        assertEquals("广东省 广州市 天河区", AppRun.text(root(), R.id.tvLoad1MainDes));
        assertEquals("体育西路地铁站", AppRun.text(root(), R.id.tvLoad1Des));

        address(R.id.tvUnLoad1MainDes, "北京市", "北京市", "朝阳区", "建国路88号");
        assertEquals("北京市 北京市 朝阳区", AppRun.text(root(), R.id.tvUnLoad1MainDes));

        tap("货物名称");
        ((EditText) root().findViewById(R.id.etGoodsInfo)).setText("钢材");
        tap("完成");
        assertEquals("钢材", AppRun.text(root(), R.id.tvGoodsInfo));

        tap("重量");
        keypad("12");
        // The keypad value is kept as a number, so typing 12 shows "12.0".
        assertEquals("12.0", AppRun.text(root(), R.id.etWeight));

        tap("请选择装货时间");
        pickTime(1, 1, 2);
        assertEquals("明天 上午 08:00", AppRun.text(root(), R.id.tvLoadTime));

        tap("其他要求");
        tap("到付");
        tap("需雨布");
        tap("多车");
        tap("完成");
        // The services are listed in a fixed order, not in the order they were tapped: 多车 comes
        // first.
        assertEquals("多车,到付,需雨布", AppRun.text(root(), R.id.tvServiceInfo));

        tap("发布");
        AppRun.waitFor(() -> "发布成功".equals(toast()));
        assertEquals(R.id.ChooseDriverFragment, screen());
        CargoRecord cargo = lastCargo();
        // The driver-choosing screen is opened with the new cargo's id as its argument.
        assertEquals(String.valueOf(cargo.id), cargoArgument());
        assertEquals(user.userId, cargo.userId);
        assertEquals("天河区", cargo.loadAddressList.get(0).county);
        assertEquals("体育西路地铁站", cargo.loadAddressList.get(0).address);
        assertEquals("朝阳区", cargo.toCounty);
        assertEquals("建国路88号", cargo.unloadAddressList.get(0).address);
        assertEquals("钢材", cargo.categoryName);
        assertEquals(12.0, cargo.weightMax, 0);
        assertEquals("明天 上午 08:00", cargo.loadTime);
        // loadTimestamp is the value at index 1 of the day list in OptionsLoadTimeBean, the same
        // row picked as 明天.
        assertEquals((long) OptionsLoadTimeBean.INSTANCE.getOp1List().get(1), cargo.loadTimestamp);
        // 多车 is not sent as a service tag. It becomes truckCount 3, and recruitType 0 marks a
        // public publish.
        assertEquals("到付,需雨布", cargo.serviceTag);
        assertEquals(3, cargo.truckCount);
        assertEquals(0, cargo.recruitType);
    }

    @Test
    public void quickPublishNamesTheFirstMissingFieldAndSendsNothing() {
        AppRun.logIn("13800000082");
        activity = AppRun.start();
        int before = AppRun.store().cargos().size();
        tap("发货");
        GoodsPub draft = activity.getCurrGoodsPub();

        // Checks run in a fixed order: load address, unload address, goods name, load time. Each
        // press names only the first field still missing.
        tap("发布");
        assertEquals("未填 装货地址", toast());
        // An empty Address still counts as a missing load address.
        draft.setOneLoad(new Address());
        tap("发布");
        assertEquals("未填 装货地址", toast());
        draft.setOneLoad(place("广州市"));
        tap("发布");
        assertEquals("未填 卸货地址", toast());
        draft.setOneUnLoad(place("深圳市"));
        tap("发布");
        assertEquals("未填 货物信息-货物名称", toast());
        draft.categoryName = "钢材";
        tap("发布");
        assertEquals("未填 装货时间", toast());

        AppRun.idle();
        // The refusals sent nothing to the server and left the quick-publish screen open.
        assertEquals(before, AppRun.store().cargos().size());
        assertEquals(R.id.PubFastFragment, screen());
    }

    @Test
    public void addressScreenFillsFromPickerTipsMapAndHistory() {
        AppRun.logIn("13800000083");
        activity = AppRun.start();
        tap("发货");
        tap("装货地址");

        // 完成 without a region is refused and the address screen stays open.
        tap("完成");
        assertEquals("未填 所在地区", toast());
        assertEquals(R.id.AddDressFragment, screen());

        region("广东省", "广州市", "天河区");
        assertEquals("广东省 广州市 天河区", AppRun.text(root(), R.id.tvWheelView));
        typeDetail("体育");
        AppRun.waitFor(() -> find(root(), "体育西路地铁站") != null);

        tap("地图选点");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The map screen is started for a result and is then launched for real from that intent.
        assertEquals(MapActivity.class.getName(), pick.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, pick).setup().get();
        ((EditText) map.findViewById(R.id.etMapSearch)).setText("深圳北站");
        ListView places = map.findViewById(R.id.lvMapPoi);
        // The search runs asynchronously. The wait lasts until the list shows exactly one place,
        // which is then tapped.
        AppRun.waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() == 1);
        places.performItemClick(null, 0, 0);
        // The map's result is handed back to the activity under the intent that started the map.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        AppRun.idle();
        // The place picked on the map replaces both the region picked earlier and the typed
        // detail.
        assertEquals("广东省 深圳市 龙华区", AppRun.text(root(), R.id.tvWheelView));
        assertEquals("致远中路28号深圳北站", AppRun.text(root(), R.id.etDetailAddress));
        tap("完成");

        Address load = activity.getCurrGoodsPub().loadAddressList.get(0);
        assertEquals("深圳市", load.getCity());
        // The map pick also fills the coordinates, which are held as strings.
        assertEquals("114.0294", load.getLng());
        assertEquals("22.6094", load.getLat());

        tap("卸货地址");
        // The address saved on the load side now appears under 历史地址 on the next address screen,
        // and tapping it fills the unload side.
        AppRun.waitFor(() -> find(root(), "历史地址") != null && find(root(), "致远中路28号深圳北站") != null);
        tap("致远中路28号深圳北站");
        assertEquals("广东省 深圳市 龙华区", AppRun.text(root(), R.id.tvWheelView));
        assertEquals("致远中路28号深圳北站", AppRun.text(root(), R.id.etDetailAddress));
        tap("完成");
        assertEquals("广东省 深圳市 龙华区", AppRun.text(root(), R.id.tvUnLoad1MainDes));
    }

    @Test
    public void stepByStepPublishSendsStopsGoodsCarAndTerms() {
        AppRun.logIn("13800000084");
        activity = AppRun.start();
        tap("发货");
        tap("切换到普通发布");
        assertEquals(R.id.PublishGoodsFragment, screen());

        address(R.id.tvLoad1MainDes, "江苏省", "南京市", "玄武区", "中山路1号");
        tap(R.id.ivAddLoad);
        address(R.id.tvLoad2MainDes, "江苏省", "苏州市", "姑苏区", "人民路2号");
        // The second load row adds a second address to the draft. Hiding that row removes it from
        // the draft and from view.
        assertEquals(2, activity.getCurrGoodsPub().loadAddressList.size());
        tap(R.id.ivHideLoad2);
        assertEquals(View.GONE, root().findViewById(R.id.rlLoad2).getVisibility());
        assertEquals(1, activity.getCurrGoodsPub().loadAddressList.size());
        address(R.id.tvUnLoad1MainDes, "浙江省", "杭州市", "西湖区", "文三路3号");

        tap("货物信息");
        tap("货物名称");
        tap("煤炭");
        tap("完成");
        tap("托盘");
        tap("计费方式");
        // The billing choices are in a dialog, so the tap searches the dialog's views only.
        tap(dialog(), "按体积");
        tap("体积(方)");
        keypad("30");
        tap("完成");
        // The goods summary joins name, packing and volume with " | ". A volume of 30 shows as
        // 30.0方.
        assertEquals("煤炭 | 托盘 | 30.0方", AppRun.text(root(), R.id.tvGoodsInfo));

        tap("所需车型");
        tap("中型货车");
        tap("6.8-8.8米厢式车");
        tap("完成");
        assertEquals("中型货车 | 6.8-8.8米厢式车", AppRun.text(root(), R.id.tvNeedCar));

        tap("下一步");
        assertEquals(R.id.PubConfirmFragment, screen());
        tap(R.id.tvUnloadLimitTime);
        tap(dialog(), "1日内卸");
        tap(R.id.tvLoadTime);
        pickTime(0, 0, 0);
        tap(R.id.tvExpectedPrice);
        keypad("19.99");
        assertEquals("19.99元/趟", AppRun.text(root(), R.id.tvExpectedPrice));
        tap("可拼车");
        tap(R.id.cbUnJoint);
        tap("全程高速");
        tap(R.id.rlAccept);
        // After the accept row is tapped, the agreement line reads as agreed. Publishing needs it,
        // as the next test shows.
        assertEquals("我已阅读并同意《会员服务协议》", AppRun.text(root(), R.id.tvAgreement));

        tap("公开发布");
        AppRun.waitFor(() -> "发布成功".equals(toast()));
        assertEquals(R.id.mainFragment, screen());
        CargoRecord cargo = lastCargo();
        // Only the load address still shown is sent: the hidden second row is not.
        assertEquals(1, cargo.loadAddressList.size());
        assertEquals("南京市", cargo.fromCity);
        assertEquals("杭州市", cargo.toCity);
        assertEquals("煤炭", cargo.categoryName);
        assertEquals("托盘", cargo.packType);
        assertEquals(30.0, cargo.sizeMax, 0);
        // The weight was never entered, so it is sent as 0.0 beside the volume.
        assertEquals(0.0, cargo.weightMax, 0);
        assertEquals("中型货车 | 6.8-8.8米厢式车", cargo.boxType);
        assertEquals("1日内卸", cargo.unloadTime);
        assertEquals("今天 全天", cargo.loadTime);
        // The price typed as 19.99 reaches the server as 1999, in hundredths, with 趟 as its unit.
        assertEquals(1999, cargo.expectPrice);
        assertEquals("趟", cargo.priceUnit);
        assertEquals(1, cargo.joint);
        assertEquals(1, cargo.phoneAllow);
        assertEquals("全程高速", cargo.serviceTag);
        assertEquals(0, cargo.recruitType);
    }

    @Test
    public void confirmNeedsTheAgreementAndPublishesPrivatelyAfterItsExplanationToDesignatingADriver() {
        AppRun.logIn("13800000085");
        activity = AppRun.start();
        int before = AppRun.store().cargos().size();
        tap("发货");
        tap("切换到普通发布");
        GoodsPub draft = activity.getCurrGoodsPub();
        // Slots 0-2 hold load addresses and 3-5 hold unload addresses. The unload address's view
        // id is set to slot 3, the first unload slot.
        draft.addLoad(0, place("广州市"));
        Address unload = place("深圳市");
        unload.setViewId(3);
        draft.addUnLoad(3, unload);
        draft.categoryName = "水果";
        draft.weightMax = 5;
        draft.boxType = "不限";
        draft.unloadTime = "到即卸";
        draft.loadTime = "今天 全天";
        tap("下一步");
        // The phone-price box starts checked. No price is entered in this test, and the cargo
        // later shows expectPrice 0.
        assertTrue(((CheckBox) root().findViewById(R.id.cbPhonePrice)).isChecked());

        tap("公开发布");
        // Without agreeing, publishing is refused and nothing is sent.
        assertEquals("尚未同意协议", toast());
        assertEquals(before, AppRun.store().cargos().size());

        tap(R.id.rlAccept);
        tap("私密发布/指定司机");
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您将通过私密模式发布货源，仅指定司机受到邀请，如希望更多司机接单，请选择公开发布",
                AppRun.text(tip.getWindow().getDecorView(), android.R.id.message));
        // Only the explanation's confirm button sends the private publish. It then opens the
        // driver-designating screen for the new cargo with recruitType 1.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> "私密模式发布成功，请邀请司机接单".equals(toast()));
        assertEquals(R.id.DirectDriverFragment, screen());
        CargoRecord cargo = lastCargo();
        assertEquals(String.valueOf(cargo.id), cargoArgument());
        assertEquals(1, cargo.recruitType);
        assertEquals("水果", cargo.categoryName);
        assertEquals(0, cargo.expectPrice);
    }

    /** A step-by-step publish, then a quick one, then a step-by-step form: each starts empty. */
    @Test
    public void aPublishStartsEmptyAfterAnEarlierOne() {
        AppRun.logIn("13800000086");
        activity = AppRun.start();
        tap("发货");
        tap("切换到普通发布");
        GoodsPub draft = activity.getCurrGoodsPub();
        draft.addLoad(0, place("广州市"));
        // The unload address goes through the screen so the form shows it. The later checks need
        // that text to be cleared.
        address(R.id.tvUnLoad1MainDes, "广东省", "佛山市", "顺德区", "大良街道新城区");
        draft.categoryName = "水果";
        draft.weightMax = 5;
        tap("所需车型");
        tap("中型货车");
        tap("6.8-8.8米厢式车");
        tap("完成");
        tap("下一步");
        // The times are set on the draft after moving to the confirm screen, which still sends
        // them.
        draft.unloadTime = "到即卸";
        draft.loadTime = "今天 全天";
        tap(R.id.rlAccept);
        tap("公开发布");
        AppRun.waitFor(() -> "发布成功".equals(toast()));
        assertEquals(R.id.mainFragment, screen());
        assertEquals("佛山市", lastCargo().toCity);

        tap("发货");
        // After a step-by-step publish, 发货 opens the quick form with its unload field empty and a
        // new draft whose unload list is empty.
        assertEquals("", AppRun.text(root(), R.id.tvUnLoad1MainDes));
        draft = activity.getCurrGoodsPub();
        assertTrue(draft.unloadAddressList.isEmpty());
        draft.setOneLoad(place("广州市"));
        address(R.id.tvUnLoad1MainDes, "北京市", "北京市", "朝阳区", "建国路88号");
        draft.categoryName = "钢材";
        draft.loadTime = "今天 全天";
        tap("发布");
        AppRun.waitFor(() -> screen() == R.id.ChooseDriverFragment);
        assertEquals("北京市", lastCargo().toCity);
        // The quick publish sends just the one unload address, with none carried over from the
        // earlier draft.
        assertEquals(1, lastCargo().unloadAddressList.size());

        // Back from choosing a driver returns to the main screen, from which 发货 can be tapped
        // again.
        activity.onBackPressed();
        AppRun.idle();
        tap("发货");
        tap("切换到普通发布");
        assertEquals("", AppRun.text(root(), R.id.tvUnLoad1MainDes));
        assertEquals("", AppRun.text(root(), R.id.tvNeedCar));
        // With only a load address added, 下一步 is refused on the unload address, which shows that
        // nothing from the earlier publishes was kept.
        activity.getCurrGoodsPub().addLoad(0, place("广州市"));
        tap("下一步");
        assertEquals("未填 卸货地址", toast());
        assertEquals(R.id.PublishGoodsFragment, screen());
    }

    /** The slots as the screens fill them: 0-2 load, 3-5 unload, one address each. */
    @Test
    public void draftKeepsOneAddressPerSlot() {
        // A draft built directly, with no screen involved. Each slot holds at most one address,
        // and each address records its slot as its view id.
        GoodsPub draft = new GoodsPub();
        draft.addLoad(0, place("广州市"));
        draft.addLoad(1, place("佛山市"));
        Address again = place("深圳市");
        // Adding to slot 1 again replaces that address: the list stays at two, and the new address
        // gets view id 1.
        draft.addLoad(1, again);
        assertEquals(2, draft.loadAddressList.size());
        assertEquals("深圳市", draft.loadAddressList.get(1).getCity());
        assertEquals(1, again.getViewId());
        // Removing slot 2, which is empty, changes nothing. Removing slot 0 leaves only the slot-1
        // address.
        draft.removeLoad(2);
        draft.removeLoad(0);
        assertEquals(1, draft.loadAddressList.size());
        assertEquals(1, draft.loadAddressList.get(0).getViewId());

        for (int slot = 3; slot <= 4; slot++) {
            draft.addUnLoad(slot, place(slot == 3 ? "东莞市" : "惠州市"));
        }
        // Slot 4 is replaced, and then slot 3 is removed, which leaves the one address put into
        // slot 4 last.
        draft.addUnLoad(4, place("珠海市"));
        draft.removeUnLoad(3);
        assertEquals(1, draft.unloadAddressList.size());
        assertEquals("珠海市", draft.unloadAddressList.get(0).getCity());

        // setOneLoad replaces the whole load list with the single address.
        draft.setOneLoad(place("中山市"));
        assertEquals(1, draft.loadAddressList.size());
        assertEquals("中山市", draft.loadAddressList.get(0).getCity());
    }
}
