/*
 * Exercises the use-envelope screen: packs are listed into unused and used groups, selected by
 * row, checkbox and select-all, then deposited into the balance. After each action the test reads
 * the total from use_count_price. The rows helper forces a layout so that row views exist and show
 * the current selection. Backend state is set up through helpers and, in one test, through a
 * private HongbaoServer method reached by reflection. Results are then checked again by posting to
 * backend endpoints directly.
 */
package com.seltario.hongbao;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.seltario.hongbao.entitys.UseRedEnvelopeEntity;
import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.pages.homepage.UseRedEnvelopeActivity;
import com.seltario.hongbao.pages.hometop.userinfo.RedEnvelopeLevelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import backend.HongbaoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The red envelopes, listed, selected and deposited into the balance. */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeTest extends AppTestSupport {

    /** Selects by row, checkbox and select-all, then deposits them: the level screen shows the new balance. */
    @Test
    public void selectAndDeposit() throws Exception {
        loginAs("13200000002");
        // A starting balance of 0.05 means the final 30.05 shows the 30 deposited was added to the
        // balance, not written over it.
        setBalance("13200000002", "0.05");
        HomeMainActivity home = start(HomeMainActivity.class, null);
        click(home, R.id.yhb);
        UseRedEnvelopeActivity use = follow(UseRedEnvelopeActivity.class);
        ExpandableListView list = use.findViewById(R.id.use_red_envelope_ex_listView);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        assertEquals("未使用的红包", groupName(list, 0));
        assertEquals("已使用的红包", groupName(list, 1));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // Clicking the first row's layout selects a 10 pack. The second row's checkbox then adds
        // 20, so 10 + 20 = 30.
        rows(list).get(0).findViewById(R.id.child_layout).performClick();
        // Called only to idle the looper and lay the list out again after the click; the returned
        // rows are not used.
        rows(list);
        assertEquals("合计:10元", text(use, R.id.use_count_price));
        rows(list).get(1).findViewById(R.id.child_check).performClick();
        assertEquals("合计:30元", text(use, R.id.use_count_price));
        // Both packs are already selected, so select-all clears them and the total drops to 0. The
        // second click selects both again.
        click(use, R.id.check_select_all);
        rows(list);
        assertEquals("合计:0元", text(use, R.id.use_count_price));
        click(use, R.id.check_select_all);
        rows(list);
        assertEquals("合计:30元", text(use, R.id.use_count_price));

        // The use button opens a popup, and take_Saving_btn in it chooses the deposit.
        // confirmPrompt then accepts the confirmation.
        click(use, R.id.use_button);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.take_Saving_btn).performClick();
        confirmPrompt();
        waitUntil(use::isFinishing);
        RedEnvelopeLevelActivity level = follow(RedEnvelopeLevelActivity.class);
        assertEquals("30.05元", text(level, R.id.level_count));
        // The backend confirms the new balance and that no unused packs remain.
        assertTrue(postAs("app/get_balance_url", "x=1").contains("\"balance\":\"30.05\""));
        assertTrue(postAs("app/set_user_red_envelop_url", "x=1").contains("\"unUsedPacks\":[]"));
    }

    /** A recycled row keeps the total, select-all counts packs off screen, and a reload drops the old selection. */
    @Test
    public void selectionStaysWithItsPacks() throws Exception {
        loginAs("13200000012");
        Object user = backendUser("13200000012");
        // addPack is private, so it is looked up with the user's runtime class as its first
        // parameter type and invoked on the shared SERVER.
        Method addPack = HongbaoServer.class.getDeclaredMethod("addPack", user.getClass(), String.class, String.class);
        addPack.setAccessible(true);
        // Eight 5 packs add 40. Select-all later totals 70, so the user's other unused packs come
        // to 30.
        for (int i = 0; i < 8; i++) {
            addPack.invoke(SERVER, user, "5", "加油红包");
        }
        UseRedEnvelopeActivity use = start(UseRedEnvelopeActivity.class, null);
        ExpandableListView list = use.findViewById(R.id.use_red_envelope_ex_listView);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        // The row is built with no convertView. Clicking its checkbox selects a 5 pack, as the
        // total of 5 confirms.
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        row.findViewById(R.id.child_check).performClick();
        // The same view is passed back as convertView for child 1, the way list recycling would do
        // it. The total stays 5, so rebinding neither copies the check to the new pack nor drops
        // the old pack's selection.
        list.getExpandableListAdapter().getChildView(0, 1, false, row, list);
        assertEquals("合计:5元", text(use, R.id.use_count_price));
        // Select-all counts every pack, including those that never had a row view: 30 + 40 = 70.
        click(use, R.id.check_select_all);
        assertEquals("合计:70元", text(use, R.id.use_count_price));

        // A top refresh reloads the list. The test waits for the total to return to 0, then checks
        // that select-all is unchecked and that use is refused because nothing is selected.
        use.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitUntil(() -> "合计:0元".equals(text(use, R.id.use_count_price)));
        assertFalse(((CheckBox) use.findViewById(R.id.check_select_all)).isChecked());
        click(use, R.id.use_button);
        assertEquals("请选择要使用的红包", ShadowToast.getTextOfLatestToast());
    }

    /** Nothing selected, a total over 1000, and select-all with nothing usable or loaded are refused with their toasts. */
    @Test
    public void useChecks() throws Exception {
        loginAs("13200000003");
        UseRedEnvelopeActivity use = start(UseRedEnvelopeActivity.class, null);
        ExpandableListView list = use.findViewById(R.id.use_red_envelope_ex_listView);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        click(use, R.id.use_button);
        assertEquals("请选择要使用的红包", ShadowToast.getTextOfLatestToast());
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // The ids of the two unused packs are captured now so that both can be deposited through
        // the backend later.
        String ids = "[\"" + pack(a, 0).getRedpackId() + "\",\"" + pack(a, 1).getRedpackId() + "\"]";
        // The adapter hands out the entity itself, so changing its amount changes the total: 995 +
        // 20 = 1015.
        pack(a, 0).setRedpacketAmt("995");
        click(use, R.id.check_select_all);
        rows(list);
        assertEquals("合计:1015元", text(use, R.id.use_count_price));
        // A total over 1000 is refused with a toast before any popup opens.
        click(use, R.id.use_button);
        assertEquals("红包使用金额不能大于1000元", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // Depositing both ids moves them to the used group, so a fresh screen shows 0 unused and 2
        // used.
        postAs("app/set_saving_url", "rpIds=" + URLEncoder.encode(ids, "UTF-8"));
        UseRedEnvelopeActivity again = start(UseRedEnvelopeActivity.class, null);
        ExpandableListView list2 = again.findViewById(R.id.use_red_envelope_ex_listView);
        waitUntil(() -> list2.getExpandableListAdapter() != null);
        assertEquals(0, list2.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(2, list2.getExpandableListAdapter().getChildrenCount(1));
        // Resetting the toasts makes the next assertion see only the toast from the select-all
        // click.
        ShadowToast.reset();
        click(again, R.id.check_select_all);
        assertEquals("没有可使用的红包", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) again.findViewById(R.id.check_select_all)).isChecked());

        // The list fetch is made to fail, which gives the network toast. Select-all with nothing
        // loaded then gets the nothing-usable toast.
        failNext("set_user_red_envelop_url");
        UseRedEnvelopeActivity failed = start(UseRedEnvelopeActivity.class, null);
        waitForToast("网络不可用，请检查网络设置");
        click(failed, R.id.check_select_all);
        assertEquals("没有可使用的红包", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads child i of group 0, the unused packs.
     */
    private static UseRedEnvelopeEntity.Packs pack(ExpandableListAdapter a, int i) {
        return (UseRedEnvelopeEntity.Packs) a.getChild(0, i);
    }

    private static String groupName(ExpandableListView list, int g) {
        // Builds the group header view fresh and reads its name label.
        View v = list.getExpandableListAdapter().getGroupView(g, false, null, list);
        return ((TextView) v.findViewById(R.id.use_group_name)).getText().toString();
    }

    /** Lays the list out and returns its child rows (not group headers), top first. */
    private static List<View> rows(ExpandableListView list) {
        // Idling the main looper first lets posted updates run. The exact 720x2000 measure and
        // layout then make the ListView create its visible child views. Only views containing
        // child_layout count as rows, which leaves out group headers.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.child_layout) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }
}
