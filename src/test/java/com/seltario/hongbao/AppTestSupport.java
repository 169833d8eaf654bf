package com.seltario.hongbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.seltario.hongbao.common.UserToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.HongbaoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: one replacement backend (stubs/backend) on a loopback port for the whole
 * run, BizConstants pointed at it, and helpers that let the app's main looper run until it has
 * done what a test waits for.
 */
public abstract class AppTestSupport {
    public static final HongbaoServer SERVER = HongbaoServer.start(0);
    public static final String BASE = "http://127.0.0.1:" + SERVER.getPort() + "/";

    static {
        System.setProperty("hongbao.server", BASE);
    }

    /** Runs the main looper until the condition holds, failing after 15 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Waits until the latest toast says text. */
    public static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static <T extends Activity> T start(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next screen the app started, checked against the expected class and set up. */
    public static <T extends Activity> T follow(Class<T> cls) {
        Intent intent = nextStarted(cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static Intent nextStarted(Class<?> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Drops the screens that earlier steps started. */
    public static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** Hands a screen's result back to the screen that started it. */
    public static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(shadowOf(to).peekNextStartedActivityForResult() == null
                        ? new Intent() : shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types keys one at a time, as a keyboard does, letting the main looper run after each. */
    public static void typeKeys(Activity a, int id, String keys) {
        EditText e = a.findViewById(id);
        for (char c : keys.toCharArray()) {
            e.append(String.valueOf(c));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first view on the bar's right. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V rightButton(Activity a) {
        return (V) ((ViewGroup) a.findViewById(R.id.xt_right)).getChildAt(0);
    }

    /** Rows of a screen's list, -1 before it has an adapter. */
    public static int count(Activity a, int listId) {
        ListAdapter ad = ((ListView) a.findViewById(listId)).getAdapter();
        return ad == null ? -1 : ad.getCount();
    }

    public static View row(Activity a, int listId, int pos) {
        ListView lv = a.findViewById(listId);
        return lv.getAdapter().getView(pos, null, lv);
    }

    public static String rowText(Activity a, int listId, int pos, int id) {
        return ((TextView) row(a, listId, pos).findViewById(id)).getText().toString();
    }

    public static void tap(Activity a, int listId, int pos) {
        ListView lv = a.findViewById(listId);
        lv.performItemClick(row(a, listId, pos), pos, pos);
    }

    /** Presses the prompt dialog's positive ("是") button. */
    public static void confirmPrompt() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        d.findViewById(R.id.prompt_dialog_positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs a new user in at the backend and saves the login as LoginActivity does. */
    public static void loginAs(String phone) {
        post("app/send_sms_url", "phoneNo=" + phone);
        String body = post("app/do_login_url", "phoneNo=" + phone + "&code=" + SERVER.lastSmsCode(phone));
        String token = body.replaceAll("(?s).*\"token\":\"([^\"]+)\".*", "$1");
        RuntimeEnvironment.getApplication().getSharedPreferences("hongbao_config", Context.MODE_PRIVATE).edit()
                .putString("loginToken", token).putString("loginPhone", phone).commit();
        MyApplication.getInstance().setUserToken(new UserToken(token, phone));
    }

    /** The next request to path fails as with no connection: it is dropped and its error listener runs. */
    public static void failNext(String path) {
        boolean[] done = {false};
        MyApplication.getInstance().getRequestQueue().addRequestEventListener((r, event) -> {
            if (!done[0] && event == RequestQueue.RequestEvent.REQUEST_QUEUED && r.getUrl().endsWith(path)) {
                done[0] = true;
                Response.ErrorListener l = r.getErrorListener();
                r.cancel();
                new Handler(Looper.getMainLooper()).post(() -> l.onErrorResponse(new NoConnectionError()));
            }
        });
    }

    /** A user's state in the backend (HongbaoServer.User), for data that no request makes. */
    public static Object backendUser(String phone) throws Exception {
        Field users = HongbaoServer.class.getDeclaredField("users");
        users.setAccessible(true);
        return ((Map<?, ?>) users.get(SERVER)).get(phone);
    }

    public static Field backendField(Object user, String name) throws Exception {
        Field f = user.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The seed gives a user 30 yuan of red packets at most, so other balances are set in the backend's state. */
    public static void setBalance(String phone, String yuan) throws Exception {
        Object user = backendUser(phone);
        backendField(user, "balance").set(user, new BigDecimal(yuan));
    }

    /** A form POST to the backend, as the app sends one; returns the body. */
    public static String post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
                return s.useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A form POST as the logged-in user. */
    public static String postAs(String path, String form) {
        UserToken t = MyApplication.getInstance().getUserToken();
        try {
            return post(path, form + "&phoneNo=" + t.getPhone() + "&token=" + URLEncoder.encode(t.getToken(), "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
