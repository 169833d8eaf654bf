/*
 * Checks MoreActivity, reached from Home through the user centre, and FeedBackActivity, opened
 * from More or started alone. The first test follows one session: the three web pages with their
 * request codes, the update dialog and its download, feedback stored on the backend, then a logout
 * that clears the saved login and ends both More and Home. The second test covers refused feedback
 * and a declined logout. The backend's feedback list is read through reflection, so a submit can
 * be checked for what it stored or for adding nothing.
 */
package com.seltario.hongbao;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.pages.CommonWebViewActivity;
import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.pages.hometop.userinfo.FeedBackActivity;
import com.seltario.hongbao.pages.hometop.userinfo.MoreActivity;
import com.seltario.hongbao.pages.hometop.userinfo.UserInfoActivity;
import com.seltario.hongbao.pages.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More from the user centre: the pages, the update, feedback and logging out. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest extends AppTestSupport {

    /** More opens its three pages, downloads the new version, sends feedback and logs out. */
    @Test
    public void pagesUpdateFeedbackAndLogout() throws Exception {
        loginAs("13100000301");
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        click(home, R.id.xt_left);
        UserInfoActivity centre = follow(UserInfoActivity.class);
        click(centre, R.id.user_info_more);
        MoreActivity more = follow(MoreActivity.class);
        assertEquals("加油红包:1.0", text(more, R.id.re_version));
        page(more, R.id.more_gnjs, BizConstants.GNJS_PATH, CommonWebViewActivity.REQUEST_GNJS);
        page(more, R.id.more_cjwt, BizConstants.CJWT_PATH, CommonWebViewActivity.REQUEST_CJWT);
        page(more, R.id.fwtk, BizConstants.FWTK_PATH, CommonWebViewActivity.REQUEST_FWTK);

        // Confirming the update queues a download whose id More saves under download_id2.
        Dialog update = openDialog(more);
        assertEquals("发现新版本", ((TextView) update.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        assertEquals("马上升级", ((TextView) update.findViewById(cn.pedant.SweetAlert.R.id.confirm_button)).getText().toString());
        click(update, cn.pedant.SweetAlert.R.id.confirm_button);
        long id = PreferenceManager.getDefaultSharedPreferences(more).getLong("download_id2", -1);
        DownloadManager dm = (DownloadManager) more.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(BASE + "download/hongbao.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
        // With the download marked as running, a second confirm only shows 正在下载 instead of queuing
        // again, so the request count stays at 1.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
        click(openDialog(more), cn.pedant.SweetAlert.R.id.confirm_button);
        assertEquals("正在下载,请稍候...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(dm).getRequestCount());

        click(more, R.id.more_ndjy);
        Intent toFeedback = nextStarted(FeedBackActivity.class);
        // FeedBackActivity is built from the intent More sent, so it can later be cancelled back
        // to More.
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, toFeedback).setup().get();
        type(feedback, R.id.back_content, "希望支持更多油卡");
        type(feedback, R.id.back_phone, "13912345678");
        rightButton(feedback).performClick();
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());
        Map<?, ?> stored = lastFeedback();
        assertEquals("希望支持更多油卡", stored.get("content"));
        assertEquals("13912345678", stored.get("phoneNo"));
        shadowOf(more).receiveResult(toFeedback, Activity.RESULT_CANCELED, null);

        // Confirming the logout clears the saved token, phone and head image path and the
        // in-memory token, starts Login and then Home, and finishes More and the first Home.
        click(more, R.id.login_out_btn);
        confirmPrompt();
        assertNull(more.getConfig().getString("loginToken", null));
        assertNull(more.getConfig().getString("loginPhone", null));
        assertNull(more.getConfig().getString("hewdImagePath", null));
        assertNull(MyApplication.getInstance().getUserToken().getToken());
        nextStarted(LoginActivity.class);
        nextStarted(HomeMainActivity.class);
        assertTrue(more.isFinishing());
        assertTrue(home.isFinishing());
    }

    /** Feedback refuses empty or bad fields; a declined logout keeps the login and can be asked again. */
    @Test
    public void feedbackChecksAndDeclinedLogout() throws Exception {
        // Feedback is started without a login; the count taken here proves that refused submits
        // add nothing to the backend.
        FeedBackActivity feedback = start(FeedBackActivity.class, null);
        int before = feedbackCount();
        rightButton(feedback).performClick();
        assertEquals("您的建议不能为空!", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.back_content, "加油站太少");
        // The counter shows typed characters out of 200; 加油站太少 is 5 characters.
        assertEquals("5/200", text(feedback, R.id.text_length));
        rightButton(feedback).performClick();
        assertEquals("您的号码不能为空!", ShadowToast.getTextOfLatestToast());
        // A 10-digit phone is rejected by the format check.
        type(feedback, R.id.back_phone, "1391234567");
        rightButton(feedback).performClick();
        assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertEquals(before, feedbackCount());

        loginAs("13100000302");
        Bundle in = new Bundle();
        in.putInt("isLogin", 1);
        MoreActivity more = start(MoreActivity.class, in);
        click(more, R.id.login_out_btn);
        // The negative button closes the prompt without logging out.
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_dialog_negative_button).performClick();
        assertEquals("13100000302", more.getConfig().getString("loginPhone", null));
        assertFalse(more.isFinishing());
        assertNull(shadowOf(more).getNextStartedActivity());
        click(more, R.id.login_out_btn);
        // The logout prompt can be opened again after being declined.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens a More row, checks the web intent's URL and commonInt request code, then returns a
     * cancelled result to More.
     */
    private static void page(MoreActivity more, int row, String url, int commonInt) {
        click(more, row);
        Intent web = nextStarted(CommonWebViewActivity.class);
        assertEquals(url, web.getStringExtra("params"));
        assertEquals(commonInt, web.getIntExtra("commonInt", 0));
        shadowOf(more).receiveResult(web, Activity.RESULT_CANCELED, null);
    }

    private static Dialog openDialog(MoreActivity more) {
        // Reset first, so that the wait below is for the dialog this click opens and not an
        // earlier one.
        ShadowDialog.reset();
        click(more, R.id.more_jcgx);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog d, int id) {
        // Asserting the view exists gives a clear failure for a wrong id; idling afterwards runs
        // any work the click posted.
        assertNotNull(d.findViewById(id));
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<?> feedbackList() throws Exception {
        Field f = SERVER.getClass().getDeclaredField("feedback");
        f.setAccessible(true);
        return (List<?>) f.get(SERVER);
    }

    private static int feedbackCount() throws Exception {
        return feedbackList().size();
    }

    /**
     * The newest feedback is last; an empty list makes get throw IndexOutOfBoundsException, so
     * call this only after a submit.
     */
    private static Map<?, ?> lastFeedback() throws Exception {
        List<?> list = feedbackList();
        return (Map<?, ?>) list.get(list.size() - 1);
    }
}
