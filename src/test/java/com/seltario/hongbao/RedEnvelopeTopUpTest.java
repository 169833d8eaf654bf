/*
 * Tests topping up a fuel card with red envelopes. The flow runs from the use screen, through the
 * popup's top-up choice, to RedEnvelopTopUpActivity, where card number, holder name, notify phone
 * and agreement are filled in and submitted. The holder name is filled in asynchronously after the
 * card number is typed, so the tests wait for it. Outcomes are checked on the result screen and by
 * posting to the backend's history and envelope endpoints. Two tests start the top-up screen
 * directly with extras(), which stand for the amount and ids passed from the use screen.
 */
package com.seltario.hongbao;

import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.pages.homepage.RedEnvelopTopUpActivity;
import com.seltario.hongbao.pages.homepage.TopUpResultActivity;
import com.seltario.hongbao.pages.homepage.UseRedEnvelopeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Red envelopes topped up onto a fuel card. */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeTopUpTest extends AppTestSupport {

    /** Selected envelopes go onto a typed seed card; the result screen shows the order number. */
    @Test
    public void topUpCardWithEnvelopes() {
        loginAs("13200000004");
        HomeMainActivity home = start(HomeMainActivity.class, null);
        click(home, R.id.yhb);
        UseRedEnvelopeActivity use = follow(UseRedEnvelopeActivity.class);
        ExpandableListView list = use.findViewById(R.id.use_red_envelope_ex_listView);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        click(use, R.id.check_select_all);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        assertEquals("合计:30元", text(use, R.id.use_count_price));
        click(use, R.id.use_button);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pick_topup_btn).performClick();
        RedEnvelopTopUpActivity topUp = follow(RedEnvelopTopUpActivity.class);
        // The 30 selected on the use screen is carried into the top-up screen's balance field.
        assertEquals("30元", text(topUp, R.id.balance_count));
        // The card number is typed in groups of four digits. The holder name then arrives by
        // lookup.
        type(topUp, R.id.top_up_card_num, "1000 1131 0001 2345 678");
        waitUntil(() -> text(topUp, R.id.top_up_card_name).equals("张三"));
        type(topUp, R.id.message_phone, "13200000004");
        click(topUp, R.id.agreement_check);
        click(topUp, R.id.go_to_top_up);
        confirmPrompt();
        waitUntil(topUp::isFinishing);
        // The finished top-up screen's result intent carries the order number in params.
        // returnResult hands it to the use screen, which opens the result screen and finishes.
        String orderNo = shadowOf(topUp).getResultIntent().getStringExtra("params");
        returnResult(topUp, use);
        TopUpResultActivity result = follow(TopUpResultActivity.class);
        assertEquals("您的订单号为:" + orderNo, text(result, R.id.result_code));
        assertTrue(use.isFinishing());
        // The backend history holds the order with amount 30 and the looked-up holder, and every
        // envelope has been used.
        String orders = postAs("app/get_recharge_history_url", "x=1");
        assertTrue(orders.contains("\"orderNo\":\"" + orderNo + "\""));
        assertTrue(orders.contains("\"orderAmt\":\"30\""));
        assertTrue(orders.contains("\"fuelcardHolder\":\"张三\""));
        assertTrue(postAs("app/set_user_red_envelop_url", "x=1").contains("\"unUsedPacks\":[]"));
    }

    /** Picking the second saved card from the filtered drop-down fills that card's own notify phone. */
    @Test
    public void savedCardFillsItsOwnPhone() {
        loginAs("13200000005");
        // Two saved cards, each with its own notify phone. The screen opens with the first card's
        // holder and phone filled in.
        postAs("app/set_card_url", "cardNo=1000113100012345678&cardholder=张三&notifyPhone=13200000051");
        postAs("app/set_card_url", "cardNo=1000113200087654321&cardholder=李四&notifyPhone=13200000052");
        RedEnvelopTopUpActivity t = start(RedEnvelopTopUpActivity.class, extras());
        waitUntil(() -> text(t, R.id.top_up_card_name).equals("张三"));
        assertEquals("13200000051", text(t, R.id.message_phone));
        AutoCompleteTextView card = t.findViewById(R.id.top_up_card_num);
        // The prefix "1000 1132" matches only the second card. Picking it fills the grouped number
        // and that card's phone 13200000052, and the holder name follows.
        type(t, R.id.top_up_card_num, "1000 1132");
        waitUntil(() -> card.getAdapter().getCount() == 1);
        card.showDropDown();
        ListView drop = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        drop.performItemClick(card.getAdapter().getView(0, null, drop), 0, 0);
        assertEquals("1000 1132 0008 7654 321", text(t, R.id.top_up_card_num));
        assertEquals("13200000052", text(t, R.id.message_phone));
        waitUntil(() -> text(t, R.id.top_up_card_name).equals("李四"));
    }

    /** The submit checks: card, notify phone, holder name and agreement, each with its toast. */
    @Test
    public void submitChecks() {
        loginAs("13200000006");
        RedEnvelopTopUpActivity t = start(RedEnvelopTopUpActivity.class, extras());
        // The checks run in order: card present, card format, notify phone present, phone format,
        // holder name, then agreement. Each step fixes only the field that the previous toast
        // named.
        submitSays(t, "请填写卡号");
        type(t, R.id.top_up_card_num, "2000 1131 0001 2345 678");
        // A number starting with 2000 is refused for format.
        submitSays(t, "请填写正确的卡号");
        type(t, R.id.top_up_card_num, "1000 1199 9999 9999 999");
        // This number passes the format check, but the name lookup fails with its own toast, so
        // submit moves on to the phone check.
        waitForToast("获取姓名失败，请检查卡号是否正确");
        submitSays(t, "请填写短信通知号码");
        type(t, R.id.message_phone, "1320000");
        submitSays(t, "请填写正确的电话号码");
        type(t, R.id.message_phone, "13200000006");
        submitSays(t, "无法获取持卡人姓名");
        // A 12-digit 9030 number is refused for format; the 16-digit one is accepted and its
        // holder is looked up.
        type(t, R.id.top_up_card_num, "9030 0000 1234");
        submitSays(t, "请填写正确的卡号");
        type(t, R.id.top_up_card_num, "9030 0000 1234 5678");
        waitUntil(() -> text(t, R.id.top_up_card_name).equals("赵六"));
        submitSays(t, "请先同意服务协议");
    }

    private static Bundle extras() {
        // params is the amount as a string, and redIds is a JSON array string of pack ids.
        Bundle b = new Bundle();
        b.putString("params", "10");
        b.putString("redIds", "[\"0\"]");
        return b;
    }

    private static void submitSays(RedEnvelopTopUpActivity t, String toast) {
        // The toast is read right after the click, so each refusal must show its toast before any
        // request is made.
        click(t, R.id.go_to_top_up);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
