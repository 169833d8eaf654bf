/*
 * Tests the top-up record list and its details pager against the backend: orders are created
 * through postAs, TopUpRecordActivity loads them ten at a time, tapping a row starts
 * TopUpDetailsActivity with the records marshalled through a parcel, and the details screen can
 * delete an order or pay an unpaid one again. The helpers share this flow: order posts one order
 * and returns its number, details rebuilds the started intent and launches the screen, page reads
 * a pager view after idling the looper, and history and data read the backend's records.
 */
package com.seltario.hongbao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.seltario.hongbao.entitys.TopUpRecordEntity;
import com.seltario.hongbao.pages.homepage.TopUpResultActivity;
import com.seltario.hongbao.pages.hometop.userinfo.TopUpDetailsActivity;
import com.seltario.hongbao.pages.hometop.userinfo.TopUpRecordActivity;
import com.seltario.hongbao.pages.hometop.userinfo.UserInfoActivity;
import com.seltario.hongbao.wxapi.WXPayEntryActivity;
import com.utils.MobileSecurePayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The top-up records, their pages and details, deleting them and paying an unpaid one again. */
@RunWith(RobolectricTestRunner.class)
public class TopUpRecordTest extends AppTestSupport {

    /** Ten rows, the next page on pull-up, details and "删除" there (the list reloads without duplicates), long-press delete, WeChat again. */
    @Test
    public void recordsPagesDetailsDeleteAndPayAgain() {
        loginAs("13300000301");
        // Twelve unpaid orders overflow one page of ten, so the pull-up below has a second page to
        // load.
        for (int i = 0; i < 12; i++) {
            order("submit_top_up_url", "0");
        }
        TopUpRecordActivity r = openRecords();
        ListView list = r.findViewById(R.id.top_up_listview);
        waitUntil(() -> list.getAdapter().getCount() == 10);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows 345678, the last six digits of the card number that order posts; the
        // details page shows the full number.
        assertEquals("345678", ((TextView) row.findViewById(R.id.top_up_num)).getText().toString());
        assertEquals("￥50", ((TextView) row.findViewById(R.id.top_up_price)).getText().toString());
        assertEquals("待支付", ((TextView) row.findViewById(R.id.order_result)).getText().toString());
        // Calling onRefresh with BOTTOM stands in for the pull-up gesture and loads the next page,
        // bringing the list to all 12.
        r.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil(() -> list.getAdapter().getCount() == 12);

        // Kept so the order's removal from the backend can be checked after the delete.
        String first = rowOrderNo(list, 0);
        shadowOf(list).performItemClick(0);
        TopUpDetailsActivity d = details();
        // 1/12 shows the pager holds every loaded record, not only the tapped one.
        assertEquals("1/12", text(d, R.id.bottom_text));
        View page = page(d, 0);
        // The card number is grouped in fours: its 19 digits give four full groups and a last
        // group of three.
        assertEquals("1000 1131 0001 2345 678", ((TextView) page.findViewById(R.id.top_detail_card_num)).getText().toString());
        assertEquals("微信支付", ((TextView) page.findViewById(R.id.top_detail_type)).getText().toString());
        assertEquals("50元", ((TextView) page.findViewById(R.id.top_detail_price)).getText().toString());
        assertEquals("待支付", ((TextView) page.findViewById(R.id.top_detail_over)).getText().toString());
        // The right button deletes the shown order once the prompt is confirmed.
        rightButton(d).performClick();
        confirmPrompt();
        // The RESULT_OK set on delete is what makes the list reload once the result is returned;
        // meanwhile the pager drops to 1/11.
        waitUntil(() -> shadowOf(d).getResultCode() == TopUpDetailsActivity.RESULT_OK);
        assertEquals("1/11", text(d, R.id.bottom_text));
        assertFalse(history().contains(first));
        returnResult(d, r);
        // Returning the result makes the list reload; after the wait it holds the first page of
        // ten remaining orders.
        waitUntil(() -> list.getAdapter().getCount() != 12);
        Set<String> rows = new HashSet<>();
        // Collecting the order numbers in a set shows the reload replaced the rows instead of
        // adding to the old twelve: ten rows giving ten distinct numbers means no duplicates.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(rowOrderNo(list, i));
        }
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(10, rows.size());

        String second = rowOrderNo(list, 0);
        // A long press also deletes after the prompt, without opening the details.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirmPrompt();
        waitUntil(() -> list.getAdapter().getCount() == 9);
        assertFalse(history().contains(second));

        String third = rowOrderNo(list, 0);
        shadowOf(list).performItemClick(0);
        TopUpDetailsActivity pay = details();
        // The pay button on the unpaid page pays again with the order's own pay type, 0 here,
        // shown as 微信支付.
        page(pay, 0).findViewById(R.id.un_pay_button).performClick();
        confirmPrompt();
        // The details screen finishes with RESULT_OK and the payment result screen, started in its
        // place, reports 支付失败 (payment failed).
        waitUntil(pay::isFinishing);
        assertEquals(TopUpDetailsActivity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("支付失败", text(follow(WXPayEntryActivity.class), R.id.result_content));
        // A failed payment leaves the order in the history.
        assertTrue(history().contains(third));
    }

    /** Paying again by LianLian reports the order paid, not the last unpaid one in the pager. */
    @Test
    public void payAgainReportsThatOrder() {
        loginAs("13300000302");
        // Two orders give the pager more than one unpaid record; the list puts the newer first, so
        // row 0 is the newer order and row 1 the older.
        String older = order("lianlian_pay_url", "1");
        String newer = order("lianlian_pay_url", "1");
        TopUpRecordActivity r = openRecords();
        ListView list = r.findViewById(R.id.top_up_listview);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(older, rowOrderNo(list, 1));
        shadowOf(list).performItemClick(0);
        TopUpDetailsActivity d = details();
        assertEquals("连连支付", ((TextView) page(d, 0).findViewById(R.id.top_detail_type)).getText().toString());
        // nextRetCode is static, so the finally block puts back 1006 and the value set for this
        // payment does not leak into later tests.
        MobileSecurePayer.nextRetCode = "0000";
        try {
            page(d, 0).findViewById(R.id.un_pay_button).performClick();
            confirmPrompt();
            waitUntil(d::isFinishing);
        } finally {
            MobileSecurePayer.nextRetCode = "1006";
        }
        // The result must name the tapped order, not whichever unpaid record sits last in the
        // pager.
        assertEquals("您的订单号为:" + newer, text(follow(TopUpResultActivity.class), R.id.result_code));
    }

    /** Backend errors reach the user: deleting an order already gone, paying again one no longer unpaid. */
    @Test
    public void backendErrorsShown() {
        loginAs("13300000303");
        order("submit_top_up_url", "0");
        TopUpRecordActivity r = openRecords();
        ListView list = r.findViewById(R.id.top_up_listview);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        TopUpDetailsActivity d = details();
        // The order is deleted behind the app's back, so both the pay-again and the delete that
        // follow hit an order the backend no longer has.
        JsonObject o = data(postAs("app/get_recharge_history_url", "")).getAsJsonArray().get(0).getAsJsonObject();
        postAs("app/del_recharge_order_url", "orderId=" + o.get("orderId").getAsString());
        page(d, 0).findViewById(R.id.un_pay_button).performClick();
        confirmPrompt();
        waitForToast("订单不存在或无需支付");
        // The list still holds the stale row, so the long-press delete can target it and receive
        // the 订单不存在 error.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirmPrompt();
        waitForToast("订单不存在");
        // A failed delete must leave the row in place.
        assertEquals(1, list.getAdapter().getCount());
    }

    private static TopUpRecordActivity openRecords() {
        Bundle login = new Bundle();
        // isLogin 1 opens the user centre as logged in; UserCentreTest uses 2 for logged out.
        login.putInt("isLogin", 1);
        UserInfoActivity u = start(UserInfoActivity.class, login);
        click(u, R.id.user_info_top_up_record);
        return follow(TopUpRecordActivity.class);
    }

    /** The details screen gets its records through a parcel, as on a device, not the list object itself. */
    private static TopUpDetailsActivity details() {
        Parcel p = Parcel.obtain();
        nextStarted(TopUpDetailsActivity.class).writeToParcel(p, 0);
        // Rewinds to the start so the intent is read back from what was just written.
        p.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(p);
        // The records are read from the extras only when the activity asks for them, so the loader
        // that knows TopUpRecordEntity is set before launch.
        intent.setExtrasClassLoader(TopUpRecordEntity.class.getClassLoader());
        return Robolectric.buildActivity(TopUpDetailsActivity.class, intent).setup().get();
    }

    private static String order(String path, String payType) {
        JsonObject o = data(postAs("app/" + path, "fuelcardNo=1000113100012345678&fuelcardHolder=%E5%BC%A0%E4%B8%89"
                + "&notifyPhoneNo=13300000300&orderType=0&orderAmt=50&orderPayAmt=50&setMealCode=ZSH50&payType=" + payType))
                .getAsJsonObject();
        // Some order endpoints answer with no_order instead of orderNo, so either key is accepted.
        return o.has("orderNo") ? o.get("orderNo").getAsString() : o.get("no_order").getAsString();
    }

    private static String rowOrderNo(ListView list, int i) {
        return ((TopUpRecordEntity) list.getAdapter().getItem(i)).getOrderNo();
    }

    private static View page(TopUpDetailsActivity d, int i) {
        // Idling first lets the pager adapter build its views; mViews holds them by position and
        // is read directly rather than through the ViewPager.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TopUpDetailsActivity.RecentMsgPagerAdapter) ((ViewPager) d.findViewById(R.id.top_up_viewPager)).getAdapter()).mViews.get(i);
    }

    private static String history() {
        return postAs("app/get_recharge_history_url", "");
    }

    private static JsonElement data(String body) {
        // The reply is parsed as a JSON object and only its data member is returned; a body that
        // is not an object throws.
        return JsonParser.parseString(body).getAsJsonObject().get("data");
    }
}
