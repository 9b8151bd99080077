/*
 * Drives the 托运部 list from the 我的 tab under Robolectric, plus FilterAdapter on its own. open()
 * seeds departments into AppRun.store(), logs a user in, starts the activity and waits for the
 * first page. The UI tests then go through paging, the city, sort and screen filters, the detail
 * page and the call dialogs. Every view helper reads the activity field that open() sets, so
 * open() must run first in each UI test. The last test builds FilterAdapter on a detached
 * RecyclerView, with no activity.
 */
package com.obbelix.guest.main.tab.my;

import static com.obbelix.guest.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obbelix.guest.AppRun;
import com.obbelix.guest.MainActivity;
import com.obbelix.guest.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rex.ibaselibrary.curr_pro_unique.bean.CommonFilterBean;
import rex.ibaselibrary.curr_pro_unique.bean.ConsignorDetail;
import rex.ibaselibrary.utils.AccountUtils;
import rex.ibaselibrary.view.FilterAdapter;
import standin.server.UserRecord;

/** 我的 → 托运部: the list, its filters and the region picker; FilterAdapter's choice rules. */
@RunWith(RobolectricTestRunner.class)
public class ConsignmentTest {
    /**
     * Set by open(); find, click, list and tap all look views up in this activity.
     */
    private MainActivity activity;

    /**
     * Clears both the store's session and the saved token, so one test's login does not carry into
     * the next.
     */
    @After
    public void tearDown() {
        AppRun.store().logout();
        AccountUtils.INSTANCE.loginOut();
    }

    /**
     * Seeds the departments only when the store holds none, so tests sharing the store reuse them
     * instead of adding duplicates. Twelve rows are added: two from 广州市 and ten from 北京市 (i = 3 to
     * 12). The wait at the end expects 10 of them on the first load.
     */
    private void open(String phone) {
        if (AppRun.store().consignors().isEmpty()) {
            AppRun.store().addConsignor("顺达托运部", "广州市", "广州市,深圳市,佛山市", "钢铁,机械", 12).phone = "13900000001";
            AppRun.store().addConsignor("安运托运部", "广州市", "广州市,杭州市", "水果,蔬菜", 20).phone = "13900000002";
            for (int i = 3; i <= 12; i++) {
                // The phone is built by string concatenation, so i = 11 gives the 12-character
                // "139000000011" that a later assertion expects, while i = 12 gets no phone at
                // all.
                AppRun.store().addConsignor("北方托运部" + i, "北京市", "北京市,天津市,石家庄市,唐山市,济南市,青岛市", "百货", 0).phone = i == 12 ? null : "1390000000" + i;
            }
        }
        // The token is saved before the activity starts so its first requests already carry this
        // user's login.
        UserRecord u = AppRun.store().login(phone);
        AccountUtils.INSTANCE.saveToken(u.token);
        activity = AppRun.startOnMy();
        click(R.id.llConsignment);
        // Waits for layout as well as the count, because row() needs a bound view holder at
        // position 0.
        AppRun.waitFor(() -> list().getAdapter().getItemCount() == 10 && laidOut());
    }

    /** The list shows its current rows (its layout has run since they changed). */
    private boolean laidOut() {
        // findViewHolderForAdapterPosition returns null until a layout pass has bound that
        // position.
        return list().findViewHolderForAdapterPosition(0) != null;
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        AppRun.idle();
    }

    private RecyclerView list() {
        return (RecyclerView) find(R.id.rvConsignmentPart);
    }

    /**
     * Throws NullPointerException if the position is not laid out, so callers scroll and wait
     * first.
     */
    private View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row of a list whose item is the given one. */
    private void tap(int listId, String label) {
        RecyclerView rv = (RecyclerView) find(listId);
        List<?> items = ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
        int i = 0;
        while (!label.equals(items.get(i) instanceof CommonFilterBean
                ? ((CommonFilterBean) items.get(i)).getOptionName() : items.get(i))) i++;
        // The index is copied into an effectively final variable because the lambda below cannot
        // capture the loop counter.
        int at = i;
        rv.scrollToPosition(at);
        AppRun.waitFor(() -> rv.findViewHolderForAdapterPosition(at) != null);
        row(rv, at).performClick();
        AppRun.idle();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Object c : ((BaseQuickAdapter<?, ?>) list().getAdapter()).getData()) names.add(((ConsignorDetail) c).getName());
        return names;
    }

    @Test
    public void listsFiltersPagesAndOpensADepartment() {
        // Each test logs in with its own phone number.
        open("13800000063");
        View first = row(list(), 0);
        assertEquals("顺达托运部", text(first, R.id.tvName));
        // "12人联系过" comes from the dial count of 12 seeded for 顺达托运部.
        assertEquals("12人联系过", text(first, R.id.tvDialTotal));
        assertEquals(3, ((LinearLayout) first.findViewById(R.id.llPositionContainer)).getChildCount());
        // Row 2 is a 北京市 department with a six-city route and a dial count of 0.
        assertEquals(5, ((LinearLayout) row(list(), 2).findViewById(R.id.llPositionContainer)).getChildCount());
        assertEquals(View.GONE, row(list(), 2).findViewById(R.id.llDialHot).getVisibility());

        // Scrolling to the last of the ten rows and dragging up by 400 pixels loads the remaining
        // two rows.
        list().scrollToPosition(9);
        AppRun.idle();
        AppRun.drag(find(R.id.smartRefreshLayout), -400);
        AppRun.waitFor(() -> list().getAdapter().getItemCount() == 12);
        // Runs the main-looper tasks due within the next second before the list is pulled down.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list().scrollToPosition(0);
        AppRun.idle();
        // A pull-down refresh reloads only the first page, so the count drops back from 12 to 10.
        AppRun.drag(find(R.id.smartRefreshLayout), 400);
        AppRun.waitFor(() -> list().getAdapter().getItemCount() == 10);

        // Picking province, city and then district closes the picker; the label shows the city and
        // the list narrows to the two 广州市 departments.
        click(R.id.tvFilterCityFrom);
        tap(R.id.rvArea, "广东省");
        tap(R.id.rvArea, "广州市");
        tap(R.id.rvArea, "天河区");
        assertEquals("广州市", text(find(android.R.id.content), R.id.tvFilterCityFrom));
        AppRun.waitFor(() -> names().equals(Arrays.asList("顺达托运部", "安运托运部")));

        // The second sort option puts 安运 (dial count 20) ahead of 顺达 (12).
        click(R.id.tvFilterSort);
        click(R.id.tvSort2);
        AppRun.waitFor(() -> names().equals(Arrays.asList("安运托运部", "顺达托运部")));

        // The 水果 filter leaves only 安运, the one department whose categories include it.
        click(R.id.tvFilterScreen);
        tap(R.id.rvFilter, "水果");
        click(R.id.tvFilterDone);
        AppRun.waitFor(() -> names().equals(Arrays.asList("安运托运部")) && laidOut());

        row(list(), 0).performClick();
        AppRun.waitFor(() -> find(R.id.tvRoute) != null && "广州市 - 杭州市".equals(text(find(android.R.id.content), R.id.tvRoute)));
        assertEquals("13900000002", text(find(android.R.id.content), R.id.tvPhone));
        // Tapping the call icon on the detail page opens a confirm dialog that shows the
        // department's number.
        click(R.id.ivCallPhone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("是否确定呼叫13900000002？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** Taps 电话 on the list's row of the department. */
    private void call(String name) {
        int at = names().indexOf(name);
        list().scrollToPosition(at);
        AppRun.waitFor(() -> list().findViewHolderForAdapterPosition(at) != null);
        row(list(), at).findViewById(R.id.ivCallPhone).performClick();
        AppRun.idle();
    }

    @Test
    public void aRowCallsItsDepartmentsPhoneAndOneWithoutAPhoneCallsNobody() {
        open("13800000065");
        list().scrollToPosition(9);
        AppRun.idle();
        AppRun.drag(find(R.id.smartRefreshLayout), -400);
        AppRun.waitFor(() -> list().getAdapter().getItemCount() == 12);
        // Department 12 has no phone, so tapping its call icon opens no dialog and the latest
        // dialog is still the same object.
        Dialog before = ShadowDialog.getLatestDialog();
        call("北方托运部12");
        assertSame(before, ShadowDialog.getLatestDialog());
        call("北方托运部11");
        assertEquals("是否确定呼叫139000000011？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Returns the label of a radio button in the picker's level tabs.
     */
    private String tab(int id) {
        return ((RadioButton) find(id)).getText().toString();
    }

    @Test
    public void regionPickerGoesDownLevelsKeepsHistoryResetsAndConfirms() {
        // Picking a province writes its name on the province tab and puts the city tab back to
        // "请选择".
        open("13800000064");
        click(R.id.tvFilterCityTo);
        tap(R.id.rvArea, "浙江省");
        assertEquals("浙江省", tab(R.id.rbProvince));
        assertEquals("请选择", tab(R.id.rbCity));
        tap(R.id.rvArea, "杭州市");
        tap(R.id.rvArea, "西湖区");
        assertEquals("杭州市", text(find(android.R.id.content), R.id.tvFilterCityTo));
        // Choosing a district closes the picker view.
        assertEquals(View.GONE, find(R.id.jdCityView).getVisibility());

        // On reopening, the history list shows two entries with 全国 first, and the picker starts
        // again at province level.
        click(R.id.tvFilterCityTo);
        RecyclerView history = (RecyclerView) find(R.id.rvHistoricalArea);
        assertEquals(2, history.getAdapter().getItemCount());
        assertEquals("全国", ((TextView) history.getChildAt(0)).getText().toString());
        assertEquals("请选择", tab(R.id.rbProvince));

        tap(R.id.rvArea, "江苏省");
        // Reset drops the province that was being picked and shows the six top-level rows.
        click(R.id.tvFilterResetCity);
        assertEquals("请选择", tab(R.id.rbProvince));
        assertEquals(6, ((RecyclerView) find(R.id.rvArea)).getAdapter().getItemCount());

        tap(R.id.rvArea, "江苏省");
        tap(R.id.rvArea, "南京市");
        // Done confirms at city level without a district being picked.
        click(R.id.tvFilterDoneCity);
        assertEquals("南京市", text(find(android.R.id.content), R.id.tvFilterCityTo));
    }

    /** Taps option i of the grid as a user would. */
    private static void tap(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /**
     * Throws an AssertionError naming the option instead of returning -1.
     */
    private static int indexOf(FilterAdapter a, String option) {
        for (int i = 0; i < a.getData().size(); i++) if (a.getData().get(i).getOptionName().equals(option)) return i;
        throw new AssertionError("no option " + option);
    }

    @Test
    public void filterAdapterChoosesOnePerSingleGroupManyUpToTheLimitAndFollowsTheCarType() {
        ConsignmentPartFragment f = new ConsignmentPartFragment();
        FilterAdapter a = new FilterAdapter();
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
        rv.setAdapter(a);
        rv.setLayoutManager(a.getFilterManager());
        a.setNewData(f.getStaticData(null, null));
        // Each time a 车型 option is picked, the grid is rebuilt for that car type while keeping the
        // current choices, so the lengths shown follow the car type.
        a.setMOnSelectListener((sortName, optionName) -> {
            if (sortName.equals("车型")) a.setNewData(f.getStaticData(optionName, a.getCurrChooseStrResult()));
        });

        tap(rv, indexOf(a, "小型货车"));
        assertEquals("车长", a.getData().get(indexOf(a, "4-6米高栏车")).getSortName());
        tap(rv, indexOf(a, "4-6米高栏车"));
        // Switching to 中型货车 drops the 4-6米 length picked before, leaving only the car type.
        tap(rv, indexOf(a, "中型货车"));
        assertEquals("中型货车", a.getCarType());
        assertEquals("中型货车", a.getCurrChooseStrResult());
        tap(rv, indexOf(a, "6.8-8.8米厢式车"));
        // 车长 allows one choice, so 低栏车 replaces 厢式车 of the same length.
        tap(rv, indexOf(a, "6.8-8.8米低栏车"));
        assertEquals("中型货车,6.8-8.8米低栏车", a.getCurrChooseStrResult());
        // Tapping position 0 leaves the choice unchanged.
        tap(rv, 0);
        assertEquals("中型货车,6.8-8.8米低栏车", a.getCurrChooseStrResult());

        // A single 承运范围 group with a limit of 2; its three options sit at positions 1 to 3.
        a.setNewData(f.getOneSortList(Arrays.asList("钢铁", "煤炭", "矿石"), "承运范围", 2, null));
        tap(rv, 1);
        tap(rv, 2);
        // The third pick is refused, so the result stays "钢铁,煤炭". carType is null because this
        // data has no 车型 group.
        tap(rv, 3);
        assertEquals("钢铁,煤炭", a.getCurrChooseStrResult());
        assertNull(a.getCarType());
        // Tapping a chosen option again clears it, leaving "煤炭".
        tap(rv, 1);
        assertEquals("煤炭", a.getCurrChooseStrResult());
        // Reset clears the result string to "" and unchecks every option.
        a.reset();
        assertEquals("", a.getCurrChooseStrResult());
        for (CommonFilterBean b : a.getData()) assertFalse(b.isChoose());
    }
}
