/*
 * Checks HomeMainActivity against the test backend: what Home shows from its startup requests,
 * where each tap leads, the cached advert fallback and the back-key exit warning. Views without
 * ids are reached by position: the banner pager is child 0 of the advert container, and a badge is
 * child 1 of its target's parent, as pager and badge encode. Each launched screen is checked with
 * nextStarted and then answered with RESULT_CANCELED, through openAndReturn or receiveResult,
 * before the next tap.
 */
package com.seltario.hongbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltario.hongbao.pages.CommonWebViewActivity;
import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.pages.homepage.IllegalSelectActivity;
import com.seltario.hongbao.pages.homepage.PassWordRedEnvelopeValidationActivity;
import com.seltario.hongbao.pages.homepage.TopUpActivity;
import com.seltario.hongbao.pages.homepage.UseRedEnvelopeActivity;
import com.seltario.hongbao.pages.hometop.MessageCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home with a saved login: ads, notices, badges, the update check, the features and leaving. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    /** Home shows the backend's ads, notices and counts, asks for no update, and opens each feature. */
    @Test
    public void homeShowsBackendDataAndOpensFeatures() {
        loginAs("13100000101");
        List<String> done = new ArrayList<>();
        // Records the URL of each finished request. It is registered before Home is built so that
        // no startup request is missed.
        MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> done.add(r.getUrl()));
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        // Home's three startup requests finishing is the sync point for reading the ads, the
        // notices and the badges.
        waitUntil(() -> done.size() == 3);
        ViewPager pager = pager(home);
        assertEquals(3, pager.getAdapter().getCount());
        // The notice strip joins the notices, each followed by two spaces.
        assertEquals("新用户首次登录即送加油红包  油卡充值满100元可用优惠券  ", text(home, R.id.zmdText));
        // The mail icon is the first child of the title's right button.
        View mail = ((ViewGroup) rightButton(home)).getChildAt(0);
        TextView mailBadge = badge(mail);
        TextView packBadge = badge(home.findViewById(R.id.message_view));
        assertEquals("3", mailBadge.getText().toString());
        assertEquals(View.VISIBLE, mailBadge.getVisibility());
        assertEquals("2", packBadge.getText().toString());
        assertEquals(View.VISIBLE, packBadge.getVisibility());
        // No dialog means the update check offered no update.
        assertNull(ShadowDialog.getLatestDialog());

        pager.getChildAt(0).performClick();
        Intent ad = nextStarted(CommonWebViewActivity.class);
        assertEquals(BASE + "pages/gnjs.html", ad.getStringExtra("params"));
        // Banner ads carry advertising 0 and the notice strip carries 1000; the -1 default makes a
        // missing extra fail.
        assertEquals(0, ad.getIntExtra("advertising", -1));
        click(home, R.id.zmdText);
        Intent notice = nextStarted(CommonWebViewActivity.class);
        assertEquals(BASE + "pages/cjwt.html", notice.getStringExtra("params"));
        assertEquals(1000, notice.getIntExtra("advertising", -1));

        openAndReturn(home, R.id.klhb, PassWordRedEnvelopeValidationActivity.class);
        openAndReturn(home, R.id.ykcz, TopUpActivity.class);
        openAndReturn(home, R.id.wzcx, IllegalSelectActivity.class);
        mail.performClick();
        shadowOf(home).receiveResult(nextStarted(MessageCenterActivity.class), Activity.RESULT_CANCELED, null);
        click(home, R.id.yhb);
        Intent use = nextStarted(UseRedEnvelopeActivity.class);
        List<String> ids = new ArrayList<>();
        // Collects every redpackId, quotes included, and spends them all through set_saving_url as
        // a JSON array, which brings the balance to 30.
        Matcher m = Pattern.compile("\"redpackId\":(\"[^\"]+\")").matcher(postAs("app/set_user_red_envelop_url", ""));
        while (m.find()) {
            ids.add(m.group(1));
        }
        assertTrue(postAs("app/set_saving_url", "rpIds=[" + String.join(",", ids) + "]").contains("\"balance\":\"30\""));
        shadowOf(home).receiveResult(use, Activity.RESULT_CANCELED, null);
        // With no envelopes left, the pack badge, which read 2, must hide after UseRedEnvelope
        // returns.
        waitUntil(() -> packBadge.getVisibility() == View.GONE);
    }

    /** When the ads request fails, the banner comes from the last answer, each picture with its own link. */
    @Test
    public void cachedAdsKeepTheirLinks() throws Exception {
        // The first Home fills the cache from a successful ads answer.
        HomeMainActivity first = start(HomeMainActivity.class, null);
        waitUntil(() -> pager(first).getAdapter() != null);
        // The next ads request fails, so the second Home must fall back to the cached answer.
        failNext("get_run_image_url");
        HomeMainActivity home = start(HomeMainActivity.class, null);
        waitUntil(() -> pager(home).getAdapter() != null);
        // mImageUrl is read through reflection to compare the picture lists of both runs.
        Field images = HomeMainActivity.class.getDeclaredField("mImageUrl");
        images.setAccessible(true);
        assertEquals(images.get(first), images.get(home));
        // Index i must open links[i], so the cached pictures keep their own links in order: 0
        // gnjs, 1 cjwt, 2 fwtk.
        String[] links = {"gnjs", "cjwt", "fwtk"};
        for (int i = 0; i < links.length; i++) {
            home.onImageClick(i, null);
            assertEquals(BASE + "pages/" + links[i] + ".html", nextStarted(CommonWebViewActivity.class).getStringExtra("params"));
        }
    }

    /** Back once warns, the warning lapses after 2 s, and the next back warns again. */
    @Test
    public void backWarnsAndTheWarningLapses() {
        loginAs("13100000102");
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        pressBack(home);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Idling 3 s passes the 2 s window, so the second back press warns again instead of
        // exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Reset so that the next assertion reads a new toast, not the first one.
        ShadowToast.reset();
        pressBack(home);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    /**
     * Taps a Home tile, asserts which screen it started, and returns a cancelled result to Home.
     */
    private static void openAndReturn(HomeMainActivity home, int tile, Class<?> screen) {
        click(home, tile);
        shadowOf(home).receiveResult(nextStarted(screen), Activity.RESULT_CANCELED, null);
    }

    private static ViewPager pager(Activity home) {
        return (ViewPager) ((ViewGroup) home.findViewById(R.id.home_advert_image)).getChildAt(0);
    }

    private static TextView badge(View target) {
        return (TextView) ((ViewGroup) target.getParent()).getChildAt(1);
    }

    /**
     * Sends only ACTION_DOWN, then idles the main looper so that posted work such as the toast
     * runs before any assertion.
     */
    private static void pressBack(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
