/*
 * Exercises the 找车 screens of MainActivity under Robolectric against the store held in st. It
 * covers the all-trucks list with area, truck-type and sort filters and paging, and the
 * common-trucks list with remarks. It also covers search by phone, importing phone contacts
 * through the PhoneBook provider, a driver's profile, and inviting a driver to cargo. Tests seed
 * drivers, trucks, contacts and cargo through st, drive views by id, and wait with AppRun.waitFor
 * for asynchronous loads. They then check the views together with the store's contacts, SMS
 * invites and pushes.
 */
package com.obbelix.guest.main.tab.findcar;

import static com.obbelix.guest.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obbelix.guest.AppRun;
import com.obbelix.guest.MainActivity;
import com.obbelix.guest.R;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rex.ibaselibrary.activity.contact.ContactPersonActivity;
import rex.ibaselibrary.curr_pro_unique.bean.CommonFilterBean;
import rex.ibaselibrary.curr_pro_unique.bean.ContactCarTruckList;
import rex.ibaselibrary.curr_pro_unique.common.Constants;
import rex.ibaselibrary.utils.AccountUtils;
import standin.server.CargoRecord;
import standin.server.Store;
import standin.server.TruckRecord;
import standin.server.UserRecord;

/** 找车: all trucks, common trucks, finding and importing drivers, a driver's profile, inviting one. */
@RunWith(RobolectricTestRunner.class)
public class FindCarTest {
    /**
     * JUnit creates a new instance for each test, and every seed and check in that test goes
     * through this one store.
     */
    private final Store st = AppRun.store();
    private MainActivity activity;

    @After
    public void tearDown() {
        // Ends both the store's session and the AccountUtils login, so the next test does not
        // start as this test's user.
        st.logout();
        AccountUtils.INSTANCE.loginOut();
    }


    private <T extends View> T find(int id) {
        // Generic, so callers assign the result to any View type without a cast; a wrong type
        // fails where the result is used.
        return activity.findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        AppRun.idle();
    }

    private NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    private int at() {
        return nav().getCurrentDestination().getId();
    }

    private static boolean shows(RecyclerView rv, int count) {
        // True only when the adapter holds count items and, unless empty, the first row has been
        // bound, so waits on it end after layout and not just after the data arrives.
        return rv.getAdapter().getItemCount() == count && (count == 0 || rv.findViewHolderForAdapterPosition(0) != null);
    }

    private static View row(RecyclerView rv, int position) {
        // Throws if the position has no bound holder, so callers wait with shows or scroll first.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row of a list whose item (a name, or a filter option) is the label. */
    private void tap(int listId, String label) {
        // Matches adapter data, not views. Filter lists hold CommonFilterBean and match on the
        // option name, while area lists match the item itself. A label not in the list runs past
        // the end and throws. position copies i because the lambda needs an effectively final
        // value.
        RecyclerView rv = find(listId);
        List<?> items = ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
        int i = 0;
        while (!label.equals(items.get(i) instanceof CommonFilterBean
                ? ((CommonFilterBean) items.get(i)).getOptionName() : items.get(i))) i++;
        int position = i;
        rv.scrollToPosition(position);
        AppRun.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        row(rv, position).performClick();
        AppRun.idle();
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        // Names as the adapter forms them: the nickname, then any remark in parentheses, e.g.
        // 甲师傅(老甲).
        for (Object c : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) names.add(((ContactCarTruckList) c).getFullNameDes());
        return names;
    }

    private void openProfile(String userId) {
        // An empty userId is refused: the profile toasts 无法访问 and returns to mainFragment.
        Bundle args = new Bundle();
        args.putString(Constants.INSTANCE.getUSER_ID(), userId);
        nav().navigate(R.id.action_mainFragment_to_DriverDetailFragment, args);
        AppRun.idle();
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void allTrucksFilterSortPageAndOpenTheProfileOrLogin() {
        UserRecord me = AppRun.logIn("13800000071");
        UserRecord a = st.addDriver("13900000711", "甲师傅", "苏州市,杭州市");
        a.idCardStatus = 1;
        a.praiseRate = 0.8;
        st.addTruck(a, "苏E12345", "中型货车", "6.8-8.8米厢式车");
        UserRecord b = st.addDriver("13900000712", "乙师傅", "苏州市,南京市,,杭州市,宁波市,上海市,北京市");
        b.praiseRate = 0.9;
        st.addTruck(b, "苏E22222", "中型货车", "6.8-8.8米高栏车");
        st.addTruck(st.addDriver("13900000713", "丙师傅", "苏州市"), "苏E33333", "大型货车", "8-10米四桥厢式");
        // Nine more drivers make twelve, more than one page of 10, so the pull at the list's end
        // loads a second page.
        for (int i = 0; i < 9; i++) st.addDriver("1390000072" + i, "丁师傅" + i, "广州市");
        // The remark 老甲 makes 甲师傅 appear as 甲师傅(老甲) in the lists.
        st.addContact(me.userId, a.userId, "老甲");
        activity = AppRun.start();
        RecyclerView list = find(R.id.rvCarAll);
        AppRun.waitFor(() -> shows(list, 10));

        list.scrollToPosition(9);
        AppRun.idle();
        // A drag of -400 at the list's end loads the next page, bringing the count to the smaller
        // of 20 and the number of drivers.
        AppRun.drag(find(R.id.smartRefreshLayoutLeft), -400);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == Math.min(20, st.drivers().size()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.scrollToPosition(0);
        AppRun.idle();
        // A drag of 400 at the top refreshes back to the first page of 10.
        AppRun.drag(find(R.id.smartRefreshLayoutLeft), 400);
        AppRun.waitFor(() -> shows(list, 10));

        click(R.id.tvFilterCityFrom);
        // Province, then city, then county; 姑苏区 keeps the three drivers whose routes include 苏州市.
        tap(R.id.rvArea, "江苏省");
        tap(R.id.rvArea, "苏州市");
        tap(R.id.rvArea, "姑苏区");
        AppRun.waitFor(() -> names(list).equals(Arrays.asList("甲师傅(老甲)", "乙师傅", "丙师傅")) && shows(list, 3));
        // Only 甲师傅 has idCardStatus 1, so only that row shows ivAuth.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ivAuth).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ivAuth).getVisibility());
        assertEquals("6.8-8.8米厢式车", text(row(list, 0), R.id.tvCarDes));
        LinearLayout route = row(list, 1).findViewById(R.id.llPositionContainer);
        // 乙师傅 has more route cities than the row shows, so the fifth child holds "..." in place of
        // the rest.
        assertEquals(5, route.getChildCount());
        assertEquals("...", text(route.getChildAt(4), R.id.tvCity));

        click(R.id.tvFilterScreen);
        tap(R.id.rvFilter, "中型货车");
        AppRun.waitFor(() -> names(list).equals(Arrays.asList("甲师傅(老甲)", "乙师傅")));
        click(R.id.tvFilterSort);
        // tvSort2 puts 乙师傅 (praise rate 0.9) before 甲师傅 (0.8).
        click(R.id.tvSort2);
        AppRun.waitFor(() -> names(list).equals(Arrays.asList("乙师傅", "甲师傅(老甲)")));
        click(R.id.tvFilterScreen);
        // Adding the 6.8-8.8米厢式车 option leaves only 甲师傅's truck.
        tap(R.id.rvFilter, "6.8-8.8米厢式车");
        click(R.id.tvFilterDone);
        AppRun.waitFor(() -> names(list).equals(Arrays.asList("甲师傅(老甲)")) && shows(list, 1));

        row(list, 0).performClick();
        AppRun.idle();
        assertEquals(R.id.DriverDetailFragment, at());
        // Once logged out, a row tap toasts 请先登录 and goes to LoginFragment instead of the profile.
        AccountUtils.INSTANCE.loginOut();
        nav().navigateUp();
        AppRun.waitFor(() -> shows(list, 1));
        row(list, 0).performClick();
        AppRun.idle();
        assertEquals("请先登录", latestToast());
        assertEquals(R.id.LoginFragment, at());
    }

    @Test
    public void commonTrucksShowTheEmptyViewListMyContactsAndTakeARemark() {
        UserRecord me = AppRun.logIn("13800000072");
        UserRecord d = st.addDriver("13900000731", "王师傅", "北京市,天津市");
        st.addTruck(d, "京A11111", "小型货车", "4-6米厢式车");
        activity = AppRun.start();
        // rbLastCar switches to common trucks. With no contacts, its empty view shows, and the
        // empty view's button opens addFriendCarFragment.
        click(R.id.rbLastCar);
        View empty = find(R.id.emptyView);
        AppRun.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        click(R.id.tvAddFriendEmpty);
        assertEquals(R.id.addFriendCarFragment, at());

        // The contact is added while the add screen is open; going back reloads the list to one
        // row that shows just the name.
        st.addContact(me.userId, d.userId, "");
        nav().navigateUp();
        AppRun.idle();
        RecyclerView list = find(R.id.rvFindingCar);
        AppRun.waitFor(() -> empty.getVisibility() == View.GONE && shows(list, 1));
        assertEquals("王师傅", text(row(list, 0), R.id.tvPersonName));
        assertEquals("京A11111", text(row(list, 0), R.id.tvCarNum));

        row(list, 0).findViewById(R.id.llRemark).performClick();
        // The remark goes into the dialog's android.R.id.edit field, and the store then keeps it
        // under the driver's id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("老王");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> "王师傅(老王)".equals(text(row(list, 0), R.id.tvPersonName)));
        assertEquals("老王", st.contacts(me.userId).get(d.userId));
        assertEquals("操作成功", latestToast());

        click(R.id.tvAdd);
        assertEquals(R.id.addFriendCarFragment, at());
        // Removing the contact while away empties the list on return and brings back the empty
        // view.
        st.removeContact(me.userId, d.userId);
        nav().navigateUp();
        AppRun.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(shows(list, 0));
    }

    @Test
    public void findsADriverByPhoneOrInvitesAnUnregisteredNumber() {
        AppRun.logIn("13800000073");
        UserRecord d = st.addDriver("13900000741", "赵师傅", "上海市");
        activity = AppRun.start();
        click(R.id.rbLastCar);
        click(R.id.tvAdd);
        EditText number = find(R.id.etSearchNumber);
        RecyclerView found = find(R.id.rvSearch);

        Dialog before = ShadowDialog.getLatestDialog();
        // Ten digits start no lookup: the latest dialog is still the one from before.
        number.setText("1390000074");
        AppRun.idle();
        assertSame(before, ShadowDialog.getLatestDialog());

        // An eleven-digit number that belongs to no user raises the SMS invite dialog; accepting
        // records the number in smsInvites.
        number.setText("13900000749");
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否发送短信，邀请这位司机注册后为您运货？",
                ((TextView) invite.findViewById(android.R.id.message)).getText().toString());
        invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> st.smsInvites().contains("13900000749") && "操作成功".equals(latestToast()));

        // A registered driver's number lists that driver, and the row opens their profile.
        number.setText(d.phone);
        AppRun.waitFor(() -> shows(found, 1));
        assertEquals("赵师傅", text(row(found, 0), R.id.tvPersonName));
        row(found, 0).performClick();
        AppRun.idle();
        assertEquals(R.id.DriverDetailFragment, at());
    }

    /** The phone's contacts, as the contacts app would serve them. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Numbers come with +86, spaces and dashes, and contacts() expects the first one shown as
         * 13900000751. The third is a landline.
         */
        static final String[][] ROWS = {{"钱师傅", "+86 139-0000-0751"}, {"小孙", "139 0000 0759"}, {"公司", "021-12345678"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the uri, selection and sort order and returns every row in the projection's
            // columns. Each row has two values, so a projection with another column count makes
            // addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ContactPersonActivity contacts(Intent intent, int... rows) {
        // Builds the contacts screen from the intent MainActivity started and waits for the three
        // phone-book rows. It then checks the first number's digits and taps the listed rows to
        // select them.
        ContactPersonActivity screen = Robolectric.buildActivity(ContactPersonActivity.class, intent).setup().get();
        RecyclerView rv = screen.findViewById(R.id.rvContacts);
        AppRun.waitFor(() -> shows(rv, 3));
        assertEquals("13900000751", text(row(rv, 0), R.id.tvContactPhone));
        for (int i : rows) row(rv, i).performClick();
        return screen;
    }

    @Test
    public void contactsAskForThePermissionThenAddRegisteredNumbersAndInviteTheOthers() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Registers PhoneBook under the contacts authority, so the app's contact queries reach it.
        Robolectric.buildContentProvider(PhoneBook.class).create(info);
        UserRecord me = AppRun.logIn("13800000074");
        UserRecord d = st.addDriver("13900000751", "钱师傅", "上海市");
        activity = AppRun.start();
        click(R.id.rbLastCar);
        click(R.id.tvAdd);
        click(R.id.rlAddPhoneContacts);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(asked));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Request code 2 with a granted result stands for the answer to the permission prompt; the
        // contacts screen is checked to start after it.
        activity.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        AppRun.idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactPersonActivity.class.getName(), intent.getComponent().getClassName());

        // Rows 0 and 1 are ticked, but only 钱师傅's number belongs to a user, so the upload adds
        // just that driver as a contact.
        ContactPersonActivity screen = contacts(intent, 0, 1);
        screen.findViewById(R.id.tvUpload).performClick();
        AppRun.waitFor(screen::isFinishing);
        assertEquals(Arrays.asList(d.userId), new ArrayList<>(st.contacts(me.userId).keySet()));

        // Row 1, 小孙's unregistered number, gets an SMS invite, while 13900000751 does not.
        ContactPersonActivity again = contacts(intent, 1);
        again.findViewById(R.id.tvInvite).performClick();
        AppRun.waitFor(again::isFinishing);
        assertTrue(st.smsInvites().contains("13900000759"));
        assertFalse(st.smsInvites().contains("13900000751"));

        // Clears the record of started activities, so the check below sees only what tvAdd starts,
        // which is no activity.
        shadowOf(activity).clearNextStartedActivities();
        activity.onBackPressed();
        AppRun.idle();
        click(R.id.tvAdd);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void profileShowsTheDriverSwitchesTheContactCallsAndRefusesAnEmptyId() {
        UserRecord me = AppRun.logIn("13800000075");
        // The user's position in 上海 against the driver's in 杭州 gives the 164.52 km distance
        // asserted below.
        AccountUtils.INSTANCE.savePostLocation("121.47", "31.23", "上海市人民广场");
        UserRecord d = st.addDriver("13900000761", "孙师傅", "杭州市,,宁波市");
        d.lng = 120.15;
        d.lat = 30.28;
        d.location = "杭州市西湖区";
        d.transitCount = 12;
        // Licence year set eight years back gives 驾龄8年 in whatever year the test runs.
        d.driverLicenceYear = Calendar.getInstance().get(Calendar.YEAR) - 8;
        d.praiseRate = 0.5;
        d.signature = "准时送达";
        TruckRecord truck = st.addTruck(d, "浙A88888", "中型货车", "6.8-8.8米厢式车");
        // The first truck's capacity and length join its description: 6.8-8.8米厢式车 | 10吨 | 6.8米.
        truck.capacity = 10;
        truck.length = 6.8;
        st.addTruck(d, "浙A66666", "小型货车", "4-6米高栏车");
        // Another shipper's cargo, carried by this driver with status 3, fills rvCargo.
        CargoRecord carried = st.addCargo(st.addUser("13800000079"), "杭州市", "上海市");
        carried.truckUserId = d.userId;
        carried.status = 3;
        activity = AppRun.start();
        openProfile(String.valueOf(d.userId));
        AppRun.waitFor(() -> "孙师傅".equals(text(activity.getWindow().getDecorView(), R.id.tvPersonName)));
        View root = activity.getWindow().getDecorView();
        assertEquals("浙A88888", text(root, R.id.tvCarCodeInfo));
        assertEquals("运输12次", text(root, R.id.tvCount));
        assertEquals("驾龄8年", text(root, R.id.tvDriverAge));
        assertEquals("50.0%好评率", text(root, R.id.tvSuccessRate));
        assertEquals("准时送达", text(root, R.id.tvSelf));
        assertEquals("杭州市西湖区", text(root, R.id.tvCurrPosition));
        assertEquals("距您164.52KM", text(root, R.id.tvDistance));
        RecyclerView cars = find(R.id.rvCars);
        assertEquals(2, cars.getAdapter().getItemCount());
        assertEquals("6.8-8.8米厢式车 | 10吨 | 6.8米", text(row(cars, 0), R.id.tvCarDes));
        // 杭州市,,宁波市 yields two historical areas, so the empty entry gives no item.
        assertEquals(2, ((RecyclerView) find(R.id.rvHistoricalArea)).getAdapter().getItemCount());
        RecyclerView cargo = find(R.id.rvCargo);
        assertEquals("杭州市 ", text(row(cargo, 0), R.id.tvFrom));

        // tvAdd toggles the driver in and out of the user's contacts, and its label follows each
        // change.
        click(R.id.tvAdd);
        AppRun.waitFor(() -> "取消常用车".equals(text(root, R.id.tvAdd)));
        assertTrue(st.contacts(me.userId).containsKey(d.userId));
        click(R.id.tvAdd);
        AppRun.waitFor(() -> "加为常用车".equals(text(root, R.id.tvAdd)));
        assertFalse(st.contacts(me.userId).containsKey(d.userId));

        click(R.id.tvCallPhone);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("是否确定呼叫13900000761？", message.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        nav().navigateUp();
        AppRun.idle();
        openProfile("");
        assertEquals("无法访问", latestToast());
        assertEquals(R.id.mainFragment, at());
    }

    @Test
    public void invitesTheDriverToTheTickedCargoAndOpensTheChatWithTheirCards() {
        UserRecord me = AppRun.logIn("13800000076");
        UserRecord d = st.addDriver("13900000771", "周师傅", "南京市");
        // Of the three postings, the one with status 3 is left out of the invite list, which shows
        // two; row 1 holds the first cargo, as its description shows.
        CargoRecord first = st.addCargo(me, "南京市", "苏州市");
        first.categoryName = "钢材";
        first.boxType = "厢式";
        st.addCargo(me, "南京市", "上海市");
        st.addCargo(me, "南京市", "杭州市").status = 3;
        activity = AppRun.start();
        openProfile(String.valueOf(d.userId));
        AppRun.waitFor(() -> "周师傅".equals(text(activity.getWindow().getDecorView(), R.id.tvPersonName)));
        click(R.id.tvInvitationToOrder);
        RecyclerView list = find(R.id.rvPubList);
        AppRun.waitFor(() -> shows(list, 2));
        assertEquals("钢材 | 厢式", text(row(list, 1), R.id.tvDes));

        click(R.id.tvDone);
        assertEquals("请选择货源", latestToast());
        // Two taps on the same row untick it again, so done still toasts 请选择货源 and stays on
        // PubListFragment.
        for (int i = 0; i < 2; i++) {
            row(list, 1).performClick();
            AppRun.waitFor(() -> shows(list, 2));
        }
        assertFalse(row(list, 1).findViewById(R.id.isSelect).isSelected());
        click(R.id.tvDone);
        assertEquals("请选择货源", latestToast());
        assertEquals(R.id.PubListFragment, at());
        // Row 1, the first cargo, ends selected, and the push for it goes to this driver only.
        row(list, 0).performClick();
        AppRun.waitFor(() -> shows(list, 2));
        row(list, 1).performClick();
        AppRun.waitFor(() -> shows(list, 2));
        assertTrue(row(list, 1).findViewById(R.id.isSelect).isSelected());
        click(R.id.tvDone);
        AppRun.waitFor(() -> at() == R.id.ChatOneFragment);
        assertEquals(Arrays.asList(d.userId), st.pushedTo(first.id));
        // The chat then holds two messages in the C2C conversation named freight_ followed by the
        // driver's id.
        AppRun.waitFor(() -> TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, "freight_" + d.userId).getMessages().size() == 2);
    }
}
