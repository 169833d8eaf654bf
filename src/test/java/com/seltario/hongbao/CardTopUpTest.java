/*
 * Tests the recharge-card layer of the top-up screen against the backend. openCardLayer logs in a
 * phone of its own, saves a fuel card for it, opens the top-up screen from home, waits for the
 * holder's name, switches to the card layer, waits again for that layer's name field and ticks its
 * agreement. Each test then submits passwords and checks the toasts or the newest order in the
 * backend's recharge history.
 */
package com.seltario.hongbao;

import android.os.Looper;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.client.android.CaptureActivity;
import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.pages.homepage.TopUpActivity;
import com.seltario.hongbao.pages.homepage.TopUpResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The recharge-card layer of TopUpActivity ("充值卡充值") and its password checks. */
@RunWith(RobolectricTestRunner.class)
public class CardTopUpTest extends AppTestSupport {

    /** The saved Sinopec card and phone carry over, a cancelled scan keeps the password, a 20-digit password tops up. */
    @Test
    public void rechargeCardTopUp() {
        TopUpActivity a = openCardLayer("13300000201");
        // The saved 19-digit card number is shown in groups of four.
        assertEquals("1000 1144 0001 1112 222", text(a, R.id.top_up_card_num2));
        assertEquals("13300000201", text(a, R.id.message_phone2));
        type(a, R.id.crad_pass, "12345678901234567890");
        click(a, R.id.zxing_iamge);
        // The scan screen finishes without setting a result, and the typed password must still be
        // there afterwards.
        returnResult(follow(CaptureActivity.class), a);
        assertEquals("12345678901234567890", text(a, R.id.crad_pass));
        click(a, R.id.submit_top_up);
        confirmPrompt();
        waitUntil(a::isFinishing);
        // Index 0 of the history is taken as the order just made; its type, amount and card number
        // are checked as the backend stored them.
        JsonObject order = JsonParser.parseString(postAs("app/get_recharge_history_url", "")).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("3", order.get("payType").getAsString());
        assertEquals("100", order.get("orderAmt").getAsString());
        assertEquals("1000114400011112222", order.get("fuelcardNo").getAsString());
        assertEquals("您的订单号为:" + order.get("orderNo").getAsString(), text(follow(TopUpResultActivity.class), R.id.result_code));
    }

    /** Empty, 18-digit, wrong-length and non-numeric passwords are refused; a used one gets the backend's message. */
    @Test
    public void passwordChecks() {
        TopUpActivity a = openCardLayer("13300000202");
        // Uses this password once through the backend, so the app's later submit of it gets the
        // used-card message.
        postAs("app/recharge_use_card_url", "fuelcardNo=1000114400011112222&isRecharge=1&rechargeCardNo=11112222333344445555");
        click(a, R.id.submit_top_up);
        waitForToast("充值卡密码不能为空");
        // 19 digits fail the length rule. 18 digits pass the length rule but get the
        // unsupported-card toast. 20 characters with a letter fail the digits rule.
        type(a, R.id.crad_pass, "1234567890123456789");
        click(a, R.id.submit_top_up);
        waitForToast("充值卡密码只能为18或20位纯数字");
        type(a, R.id.crad_pass, "123456789012345678");
        click(a, R.id.submit_top_up);
        waitForToast("暂不支持该充值卡充值");
        type(a, R.id.crad_pass, "1234567890123456789a");
        click(a, R.id.submit_top_up);
        waitForToast("充值卡密码只能为18或20位纯数字");
        type(a, R.id.crad_pass, "11112222333344445555");
        click(a, R.id.submit_top_up);
        confirmPrompt();
        waitForToast("充值卡密码错误或已被使用");
        assertFalse(a.isFinishing());
    }

    private static TopUpActivity openCardLayer(String phone) {
        loginAs(phone);
        postAs("app/set_card_url", "cardNo=1000114400011112222&cardholder=%E7%8E%8B%E4%BA%94&issueUnit=0&notifyPhone=" + phone);
        HomeMainActivity home = start(HomeMainActivity.class, null);
        click(home, R.id.ykcz);
        TopUpActivity a = follow(TopUpActivity.class);
        waitUntil(() -> "王五".equals(text(a, R.id.top_up_card_name)));
        Button layer = rightButton(a);
        assertEquals("充值卡充值", layer.getText().toString());
        layer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> "王五".equals(text(a, R.id.top_up_card_name2)));
        // The card layer has its own agreement box, separate from the cash layer's
        // agreement_check.
        click(a, R.id.agreement_check2);
        return a;
    }
}
