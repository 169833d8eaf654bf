package com.seltario.hongbao;

import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.seltario.hongbao.common.Constants;
import com.seltario.hongbao.entitys.HomeMessageEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.pages.login.LoginActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The request layer: signed parameters, and how GsonRequest turns response codes into data or errors. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest extends AppTestSupport {

    /**
     * Port 0 lets the system pick a free port; send reads the chosen port back from the server's
     * address.
     */
    private static final HttpServer ENVELOPES = envelopes();

    /** With a token, phoneNo/token/reqTime go into params and attes, sign is the upper-case MD5 over attes in order, and the params encode as a string. */
    @Test
    public void paramsAreSignedOverAttesInTheirOrder() throws Exception {
        loginAs("13500000001");
        String token = MyApplication.getInstance().getUserToken().getToken();
        // reqTime must lie between this time and the time after the wrapper runs.
        long before = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        // LinkedHashMap keeps insertion order, and the signed string follows that order.
        Map<String, String> attes = new LinkedHashMap<>();
        attes.put("cardNo", "1000113100012345678");
        attes.put("amount", "100");
        // The constructor fills both maps in place, so the object itself is not needed.
        new RequestParamsWrapper(params, attes, true);
        String reqTime = params.get("reqTime");
        assertTrue(Long.parseLong(reqTime) >= before && Long.parseLong(reqTime) <= System.currentTimeMillis());
        assertEquals("13500000001", params.get("phoneNo"));
        assertEquals(token, params.get("token"));
        assertEquals(reqTime, attes.get("reqTime"));
        // Expected signed string: attes in insertion order, then phoneNo, token and reqTime, then
        // key=appSignKey, hashed as upper-case hex MD5.
        assertEquals(md5("cardNo=1000113100012345678&amount=100&phoneNo=13500000001&token=" + token
                + "&reqTime=" + reqTime + "&key=appSignKey"), params.get("sign"));

        // With the keys swapped, the signed string puts amount first, which shows the attes are
        // not sorted.
        Map<String, String> swapped = new LinkedHashMap<>();
        swapped.put("amount", "100");
        swapped.put("cardNo", "1000113100012345678");
        Map<String, String> params2 = new HashMap<>();
        new RequestParamsWrapper(params2, swapped, true);
        assertEquals(md5("amount=100&cardNo=1000113100012345678&phoneNo=13500000001&token=" + token
                + "&reqTime=" + params2.get("reqTime") + "&key=appSignKey"), params2.get("sign"));

        Map<String, String> plain = new HashMap<>();
        plain.put("sysType", "1");
        // With no token and null attes, only reqTime and sign are added, giving 3 entries, and the
        // sign covers just reqTime and the key.
        new RequestParamsWrapper(plain, null, false);
        assertEquals(3, plain.size());
        assertEquals("1", plain.get("sysType"));
        assertEquals(md5("reqTime=" + plain.get("reqTime") + "&key=appSignKey"), plain.get("sign"));
        Map<String, String> encoded = new HashMap<>();
        assertTrue(new RequestParamsWrapper(encoded, null, false).getParamsString().contains("reqTime=" + encoded.get("reqTime")));
    }

    /** "00000" hands the data to the listener; a 5-character code gives a VolleyError with the (GBK) msg, toasted; other lengths a ServerError. */
    @Test
    public void codesGoToListenerOrToTheScreensErrorToast() {
        LoginActivity screen = start(LoginActivity.class, null);
        AtomicReference<Object> got = new AtomicReference<>();
        AtomicReference<VolleyError> err = new AtomicReference<>();

        // /ok returns code "00000", so the listener receives the parsed HomeMessageEntity.
        send(screen, "/ok", got, err, null);
        waitUntil(() -> got.get() != null);
        assertEquals("3", ((HomeMessageEntity) got.get()).getMsgNum());
        assertEquals("2", ((HomeMessageEntity) got.get()).getPackageNum());

        // /biz sends a GBK body with a 5-character code other than "00000". assertSame requires
        // the error's class to be exactly VolleyError, not a subclass.
        send(screen, "/biz", got, err, null);
        waitForToast("油卡卡号不存在");
        assertSame(VolleyError.class, err.get().getClass());
        assertEquals("油卡卡号不存在", err.get().getMessage());

        err.set(null);
        // The 4-character code in /odd gives a ServerError and the generic server-error toast.
        send(screen, "/odd", got, err, null);
        waitUntil(() -> err.get() != null);
        assertTrue(err.get() instanceof ServerError);
        assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
    }

    /** "10004" with a screen while FIRST_OPEN clears the login and opens Home then Login once; without a screen only the error. */
    @Test
    public void expiredTokenSendsToLoginOnceAndOnlyWithAScreen() {
        loginAs("13500000002");
        LoginActivity screen = start(LoginActivity.class, null);
        // A head image path is stored so the test can check that the reset clears it.
        screen.putString("hewdImagePath", "/sdcard/head.png");
        SharedPreferences config = screen.getConfig();
        AtomicReference<VolleyError> err = new AtomicReference<>();
        try {
            Constants.FIRST_OPEN = true;
            // With a null context the request only reports the error: login data stays, FIRST_OPEN
            // stays true and no screen is started.
            send(screen, "/expired", new AtomicReference<>(), err, null);
            waitUntil(() -> err.get() != null);
            assertEquals("登录已失效，请重新登录", err.get().getMessage());
            assertEquals("13500000002", config.getString("loginPhone", null));
            assertTrue(Constants.FIRST_OPEN);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            err.set(null);
            // With the screen as context the request toasts, sets FIRST_OPEN to false and clears
            // the stored login. nextStarted then checks the queued starts, Login first and then
            // Home.
            send(screen, "/expired", new AtomicReference<>(), err, screen);
            waitUntil(() -> err.get() != null);
            assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
            assertFalse(Constants.FIRST_OPEN);
            assertNull(config.getString("loginToken", null));
            assertNull(config.getString("loginPhone", null));
            assertNull(config.getString("hewdImagePath", null));
            nextStarted(LoginActivity.class);
            nextStarted(HomeMainActivity.class);
            assertTrue(screen.isFinishing());

            err.set(null);
            // FIRST_OPEN is now false, so a second expired reply starts nothing, which is the
            // once-only rule.
            send(screen, "/expired", new AtomicReference<>(), err, screen);
            waitUntil(() -> err.get() != null);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            Constants.FIRST_OPEN = false;
        }
    }

    private static void send(LoginActivity screen, String path, AtomicReference<Object> got,
                             AtomicReference<VolleyError> err, LoginActivity context) {
        String url = "http://127.0.0.1:" + ENVELOPES.getAddress().getPort() + path;
        // The error listener first passes the error to onShowErrorView, so toasts come from the
        // screen's own path, and then records it. The last argument is null or the screen.
        screen.performRequest(new GsonRequest<HomeMessageEntity>(Request.Method.POST, url, HomeMessageEntity.class,
                got::set, e -> {
            screen.onShowErrorView(e);
            err.set(e);
        }, context));
    }

    private static HttpServer envelopes() {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            reply(s, "/ok", "UTF-8", "{\"code\":\"00000\",\"msg\":\"成功\",\"data\":{\"msgNum\":\"3\",\"packageNum\":\"2\"}}");
            // /biz is encoded in GBK, so the decoded message matches only if the charset in the
            // header is used.
            reply(s, "/biz", "GBK", "{\"code\":\"20001\",\"msg\":\"油卡卡号不存在\",\"data\":\"\"}");
            reply(s, "/odd", "UTF-8", "{\"code\":\"0001\",\"msg\":\"异常\",\"data\":\"\"}");
            reply(s, "/expired", "UTF-8", "{\"code\":\"10004\",\"msg\":\"登录已失效，请重新登录\",\"data\":\"\"}");
            s.start();
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void reply(HttpServer s, String path, String charset, String body) {
        s.createContext(path, ex -> {
            // The body is encoded in the given charset and the header names that charset. The
            // exact byte length is sent as the content length.
            byte[] bytes = body.getBytes(Charset.forName(charset));
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=" + charset);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            // Each byte becomes two upper-case hex digits, and the input is hashed as UTF-8.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
