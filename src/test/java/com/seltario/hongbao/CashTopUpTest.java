/*
 * Tests the cash side of the top-up screen. Typing a card number looks up the holder's name. The
 * package or custom amount is then split between a coupon, the balance and a pay method, and
 * submitting asks for confirmation before the order goes out. Each test uses its own phone and,
 * where needed, sets the backend balance directly. Results are read from the screen, the toasts,
 * and the backend's recharge history, balance and coupon lists. openTopUp waits for the dialog
 * shown as the screen opens to close before a test types anything.
 */
package com.seltario.hongbao;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.pages.homepage.TopUpActivity;
import com.seltario.hongbao.pages.homepage.TopUpResultActivity;
import com.seltario.hongbao.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The cash top-up of TopUpActivity, paid by coupon and balance, WeChat or LianLian, and its checks. */
@RunWith(RobolectricTestRunner.class)
public class CashTopUpTest extends AppTestSupport {

    /** Coupon picked on the wheel and balance pay the 100 package in full, even with the pay method unticked. */
    @Test
    public void couponAndBalancePayAll() throws Exception {
        loginAs("13300000101");
        setBalance("13300000101", "90");
        TopUpActivity a = openTopUp();
        assertEquals("可用90元", text(a, R.id.price_balance_text));
        // Typed key by key because the screen reacts to each change; the field then shows the
        // number with a prefix added, grouped in fours.
        typeKeys(a, R.id.top_up_card_num, "13100012345678");
        waitUntil(() -> "张三".equals(text(a, R.id.top_up_card_name)));
        assertEquals("1000 1131 0001 2345 678", text(a, R.id.top_up_card_num));
        type(a, R.id.message_phone, "13300000101");
        click(a, R.id.top_check_0);
        pickPackage(a, R.id.radio_button_02);
        // The 100 package has the 10 coupon already taken off, so 50 from the balance leaves 100 -
        // 10 - 50 = 40.0 to pay.
        type(a, R.id.price_balance, "50");
        assertEquals("40.0元", text(a, R.id.money_num));
        click(a, R.id.coupon_layout);
        // Picking the coupon on the wheel raises the balance share to the 90 still owed, leaving
        // 0.0 to pay, and the pay-method block is hidden.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text_text).performClick();
        assertEquals("满100减10元", text(a, R.id.coupon_desc));
        assertEquals("90.0", text(a, R.id.price_balance));
        assertEquals("0.0元", text(a, R.id.money_num));
        assertEquals(View.GONE, a.findViewById(R.id.pay_type_layout).getVisibility());
        click(a, R.id.agreement_check);
        click(a, R.id.submit_top_up);
        confirmPrompt();
        waitUntil(a::isFinishing);
        JsonObject order = records().get(0).getAsJsonObject();
        assertEquals("您的订单号为:" + order.get("orderNo").getAsString(), text(follow(TopUpResultActivity.class), R.id.result_code));
        // The order is stored with orderStatus 3 and payType 4. All 90 of the balance is spent,
        // and the coupon no longer appears in the user's coupon list.
        assertEquals("3", order.get("orderStatus").getAsString());
        assertEquals("4", order.get("payType").getAsString());
        assertEquals("0", data(postAs("app/get_balance_url", "")).get("balance").getAsString());
        assertFalse(postAs("app/get_coupon_rul", "").contains("满100减10元"));
    }

    /** A custom 100 with its coupon takes only the 90 still owed from a balance of 200. */
    @Test
    public void customAmountTakesOnlyOwedBalance() throws Exception {
        loginAs("13300000104");
        setBalance("13300000104", "200");
        TopUpActivity a = openTopUp();
        typeKeys(a, R.id.top_up_card_num, "13100012345678");
        waitUntil(() -> "张三".equals(text(a, R.id.top_up_card_name)));
        type(a, R.id.message_phone, "13300000104");
        click(a, R.id.agreement_check);
        waitUntil(() -> a.findViewById(R.id.other_price_layout).getVisibility() == View.VISIBLE);
        // A custom 100 brings in the coupon, and the 90 left is taken from the 200 balance, which
        // ends at 110.
        type(a, R.id.other_price, "100");
        assertEquals("满100减10元", text(a, R.id.coupon_desc));
        assertEquals("90.0", text(a, R.id.price_balance));
        click(a, R.id.submit_top_up);
        confirmPrompt();
        waitUntil(a::isFinishing);
        assertEquals("90", records().get(0).getAsJsonObject().get("useAmt").getAsString());
        assertEquals("110", data(postAs("app/get_balance_url", "")).get("balance").getAsString());
    }

    /** A balance request that fails at the start shows its error and lets the screen's dialog close. */
    @Test
    public void failedBalanceClosesDialog() {
        loginAs("13300000105");
        // The first balance request is cancelled and gets a no-connection error on the main
        // looper. openTopUp only returns once the dialog has closed, so its return shows that the
        // error path closes it.
        failNext("get_balance_url");
        openTopUp();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    /** WeChat and LianLian answer unpaid: the failure screen with its prompt, then the result screen with the message. */
    @Test
    public void weChatAndLianLianUnpaid() throws Exception {
        loginAs("13300000102");
        StringBuilder ids = new StringBuilder();
        // Collects every unused red-packet id into a JSON array and saves them. The later records
        // show 30 of balance used by the WeChat order.
        for (JsonElement p : data(postAs("app/set_user_red_envelop_url", "")).getAsJsonArray("unUsedPacks")) {
            ids.append(ids.length() == 0 ? "[\"" : ",\"").append(p.getAsJsonObject().get("redpackId").getAsString()).append("\"");
        }
        postAs("app/set_saving_url", "rpIds=" + URLEncoder.encode(ids + "]", "UTF-8"));
        TopUpActivity a = openTopUp();
        typeKeys(a, R.id.top_up_card_num, "13200087654321");
        waitUntil(() -> "李四".equals(text(a, R.id.top_up_card_name)));
        type(a, R.id.message_phone, "13300000102");
        click(a, R.id.agreement_check);
        pickPackage(a, R.id.radio_button_02);
        assertEquals("满100减10元", text(a, R.id.coupon_desc));
        // 100 less the 10 coupon and the 30 balance leaves 60.0 for WeChat.
        assertEquals("60.0元", text(a, R.id.money_num));
        click(a, R.id.submit_top_up);
        confirmPrompt();
        // The pay reply arrives later, so the test waits until some screen has started; peek
        // leaves it in place for follow.
        waitStarted();
        WXPayEntryActivity wx = follow(WXPayEntryActivity.class);
        assertEquals("支付失败", text(wx, R.id.result_content));
        ViewGroup prompt = ShadowDialog.getLatestDialog().findViewById(R.id.prompt_dialog_content);
        assertEquals("支付失败，请重新支付", ((TextView) prompt.getChildAt(0)).getText().toString());
        JsonObject weChat = records().get(0).getAsJsonObject();
        assertEquals("0", weChat.get("payType").getAsString());
        assertEquals("30", weChat.get("useAmt").getAsString());
        // After the unpaid WeChat order the balance shows 0, and the whole 100.0 is due on the
        // retry.
        waitUntil(() -> "可用0元".equals(text(a, R.id.price_balance_text)));
        assertEquals("100.0元", text(a, R.id.money_num));
        // The second method is recorded as payType 1 with orderStatus 0, unpaid.
        click(a, R.id.top_check_09);
        click(a, R.id.submit_top_up);
        confirmPrompt();
        waitStarted();
        TopUpResultActivity r = follow(TopUpResultActivity.class);
        assertEquals(100, r.getIntent().getIntExtra("commonInt", 0));
        assertEquals("用户中途取消支付操作", text(r, R.id.result_content));
        assertEquals("支付失败，请重新支付", text(r, R.id.result_code));
        JsonObject lianLian = records().get(0).getAsJsonObject();
        assertEquals("1", lianLian.get("payType").getAsString());
        assertEquals("0", lianLian.get("orderStatus").getAsString());
    }

    /** The cash layer's checks in order: card, phone, holder, agreement, amount, pay method and the custom amount's cap. */
    @Test
    public void cashChecks() {
        loginAs("13300000103");
        TopUpActivity a = openTopUp();
        click(a, R.id.submit_top_up);
        waitForToast("请填写正确的卡号");
        // With an unknown card the lookup fails. The next submit then stops at the phone check,
        // and the missing holder is only reported once the phone is valid.
        typeKeys(a, R.id.top_up_card_num, "19999999999999");
        waitForToast("获取姓名失败，请检查卡号是否正确");
        click(a, R.id.submit_top_up);
        waitForToast("请填写短信通知号码");
        type(a, R.id.message_phone, "1330000");
        click(a, R.id.submit_top_up);
        waitForToast("请填写正确的电话号码");
        type(a, R.id.message_phone, "13300000103");
        click(a, R.id.submit_top_up);
        waitForToast("无法获取持卡人姓名");
        // Typing the already grouped number in one go also starts the lookup.
        type(a, R.id.top_up_card_num, "1000 1131 0001 2345 678");
        waitUntil(() -> "张三".equals(text(a, R.id.top_up_card_name)));
        click(a, R.id.submit_top_up);
        waitForToast("请先同意服务协议");
        click(a, R.id.agreement_check);
        click(a, R.id.submit_top_up);
        waitForToast("请输入需要充值的金额");
        click(a, R.id.top_check_0);
        pickPackage(a, R.id.radio_button_01);
        click(a, R.id.submit_top_up);
        waitForToast("请选择支付方式");
        // An amount over the 1000.0 cap is refused; the field reads 100 afterwards and the total
        // shows 100.0.
        type(a, R.id.other_price, "1001");
        waitForToast("您输入的金额超出1000.0元");
        assertEquals("100", text(a, R.id.other_price));
        assertEquals("100.0元", text(a, R.id.price_count));
    }

    private static TopUpActivity openTopUp() {
        HomeMainActivity home = start(HomeMainActivity.class, null);
        click(home, R.id.ykcz);
        TopUpActivity a = follow(TopUpActivity.class);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static void pickPackage(Activity a, int id) {
        waitUntil(() -> a.findViewById(id).getVisibility() == View.VISIBLE);
        click(a, id);
    }

    /**
     * Only peeks, so the started intent stays queued for follow.
     */
    private static void waitStarted() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    private static JsonObject data(String body) {
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
    }

    /**
     * Callers treat index 0 as the newest order.
     */
    private static JsonArray records() {
        return JsonParser.parseString(postAs("app/get_recharge_history_url", "")).getAsJsonObject().getAsJsonArray("data");
    }
}
