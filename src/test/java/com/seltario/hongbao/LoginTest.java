/*
 * Checks LoginActivity both when Home sends a logged-out user to it and when it is started alone.
 * The first test runs from the SMS code request, through the countdown on the code button, to a
 * saved token that matches the application's user token and is accepted by the backend. The second
 * test walks the checks in the order the screen makes them; each wrong input gets its own toast,
 * and nothing is saved or started.
 */
package com.seltario.hongbao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.pages.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login, reached from Home's features while logged out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /** Home sends a logged-out user to Login; an SMS code logs in, saves the token and opens Home. */
    @Test
    public void smsCodeLogsInAndOpensHome() {
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        click(home, R.id.ykcz);
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.login_phone_edit, "13100000001");
        click(login, R.id.login_get_captcha_btn);
        waitForToast("发送成功，十分钟内有效");
        // Right after sending, the button reads 59 and is not clickable; after 1.5 s of idling it
        // reads 58.
        assertEquals("59秒后重新获取", text(login, R.id.login_get_captcha_btn));
        assertFalse(login.findViewById(R.id.login_get_captcha_btn).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("58秒后重新获取", text(login, R.id.login_get_captcha_btn));
        // The code is taken from the test backend for this phone, so a correct code is entered.
        type(login, R.id.login_captcha_edit, SERVER.lastSmsCode("13100000001"));
        ((CheckBox) login.findViewById(R.id.agreement_check)).setChecked(true);
        click(login, R.id.login_btn);
        // Home is started after the login request completes, so the test waits until a started
        // activity is queued.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        follow(HomeMainActivity.class);
        SharedPreferences prefs = login.getConfig();
        assertEquals("13100000001", prefs.getString("loginPhone", null));
        String token = prefs.getString("loginToken", null);
        assertEquals(token, MyApplication.getInstance().getUserToken().getToken());
        // Code 00000 shows that the backend accepts the new session.
        assertTrue(postAs("app/get_user_info_url", "").contains("\"code\":\"00000\""));
        assertTrue(login.isFinishing());
        // Idling 60 s runs the countdown out; the button goes back to 获取验证码 and becomes clickable
        // again, even though the activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(login, R.id.login_get_captcha_btn));
        assertTrue(login.findViewById(R.id.login_get_captcha_btn).isClickable());
    }

    /** Each bad or missing field, no network and a wrong code get their message, and nobody is logged in. */
    @Test
    public void inputChecksShowTheirMessages() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.login_btn);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // A 10-digit number starting with 2 fails the format check. The code button makes the same
        // check, but its message ends in "!".
        type(login, R.id.login_phone_edit, "2310000000");
        click(login, R.id.login_btn);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        click(login, R.id.login_get_captcha_btn);
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone_edit, "13100000002");
        click(login, R.id.login_btn);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Any six digits pass the local check, so the agreement box is checked next.
        type(login, R.id.login_captcha_edit, "000000");
        click(login, R.id.login_btn);
        assertEquals("请先同意服务协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.agreement_check)).setChecked(true);
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after simulating no network.
        android.net.NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(login, R.id.login_btn);
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(net);
        click(login, R.id.login_btn);
        // With the network restored, the wrong code reaches the backend, which answers 验证码错误或已过期.
        waitForToast("验证码错误或已过期");
        assertNull(login.getConfig().getString("loginToken", null));
        // Nothing was started and no token was saved.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
