/*
 * Drives share-board flows in Robolectric: a screen's right button opens a CustomShareBoard popup,
 * a platform tap closes it, and the tests then read the backend through postAs to see whether a
 * share award was granted. openBoard serves both tests and returns the board only once the newest
 * popup is a showing CustomShareBoard.
 */
package com.seltario.hongbao;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.PopupWindow;

import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.pages.homepage.UseRedEnvelopeActivity;
import com.seltario.hongbao.pages.hometop.userinfo.RedEnvelopeLevelActivity;
import com.seltario.hongbao.widgets.CustomShareBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share board and its award. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestSupport {

    /** The red-envelope list's share icon opens the board; a platform tap earns the award. */
    @Test
    public void shareEarnsAward() {
        loginAs("13200000009");
        HomeMainActivity home = start(HomeMainActivity.class, null);
        click(home, R.id.yhb);
        UseRedEnvelopeActivity use = follow(UseRedEnvelopeActivity.class);
        // Before any share this share code reports isAward 0, so the later flip to 1 shows the tap
        // caused the award.
        assertTrue(postAs("app/get_share_text_url", "shareCode=redPacketListShare").contains("\"isAward\":\"0\""));
        PopupWindow board = openBoard(use);
        board.getContentView().findViewById(R.id.share_wx).performClick();
        // The board hides itself on the platform tap, before any award reply can have arrived.
        assertFalse(board.isShowing());
        // The award arrives asynchronously, so the envelope list is polled until an entry with
        // 分享奖励 (share award) appears; a single read would race the request.
        waitUntil(() -> postAs("app/set_user_red_envelop_url", "x=1").contains("分享奖励"));
        assertTrue(postAs("app/set_user_red_envelop_url", "x=1").contains("\"redpacketAmt\":\"5\""));
        assertTrue(postAs("app/get_share_text_url", "shareCode=redPacketListShare").contains("\"isAward\":\"1\""));
    }

    /** An award taken meanwhile toasts the failure; with none pending a tap asks for none. */
    @Test
    public void awardFailureAndNonePending() {
        loginAs("13200000010");
        Bundle b = new Bundle();
        b.putString("params", "0");
        RedEnvelopeLevelActivity level = start(RedEnvelopeLevelActivity.class, b);
        PopupWindow board = openBoard(level);
        // Reporting the oilMoneyShare share through the backend before the tap takes the pending
        // award, so the app's claim on tap fails and it toasts 获取分享奖励失败.
        postAs("app/share_success_back_url", "shareCode=oilMoneyShare");
        board.getContentView().findViewById(R.id.qq).performClick();
        waitForToast("获取分享奖励失败");
        // Snapshot of the envelope list, compared after the second tap to show nothing was added.
        String packs = postAs("app/set_user_red_envelop_url", "x=1");
        board = openBoard(level);
        // Earlier toasts are cleared so the count below sees only what this tap produces.
        ShadowToast.reset();
        board.getContentView().findViewById(R.id.share_wb).performClick();
        // The main looper is idled repeatedly for about one wall-clock second so any background
        // reply gets posted and run; a single idle could finish before a request would return.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No toast together with an unchanged list shows the tap with no award pending changed
        // nothing.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(packs, postAs("app/set_user_red_envelop_url", "x=1"));
    }

    private static PopupWindow openBoard(Activity a) {
        rightButton(a).performClick();
        // Both type and visibility are checked, since another popup could be the latest or the
        // board could still be opening.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof CustomShareBoard
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
