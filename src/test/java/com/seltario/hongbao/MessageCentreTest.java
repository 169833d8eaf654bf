/*
 * Checks MessageCenterActivity: month headers, opening a message, deleting one or all messages,
 * refreshing, and a delete that the backend refuses. Header rows share the list with messages, so
 * counts and indexes include them; four rows are one 本月 header and three messages. Backend data is
 * changed directly, through postAs or by editing the stored user's messages with reflection, and
 * the test then waits for the list count to match.
 */
package com.seltario.hongbao;

import android.view.ViewGroup;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.seltario.hongbao.entitys.MessageCenterEntity;
import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.pages.hometop.MessageCenterActivity;
import com.seltario.hongbao.pages.hometop.RedEnvelopeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre, from Home's mail icon. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest extends AppTestSupport {

    /** Lists by month, opens a red-envelope message, deletes one, deletes all, then shows a new one. */
    @Test
    public void listOpenDeleteDeleteAllThenNewMessage() {
        loginAs("13200000001");
        HomeMainActivity home = start(HomeMainActivity.class, null);
        ((ViewGroup) rightButton(home)).getChildAt(0).performClick();
        MessageCenterActivity mc = follow(MessageCenterActivity.class);
        ListView list = mc.findViewById(R.id.message_listView);
        // Four rows: the 本月 header, then three messages, the last being the welcome message.
        waitUntil(() -> count(mc, R.id.message_listView) == 4);
        assertEquals("本月", rowText(mc, R.id.message_listView, 0, R.id.message_head_view));
        assertEquals("10元", rowText(mc, R.id.message_listView, 1, R.id.message_price));
        assertEquals("20元", rowText(mc, R.id.message_listView, 2, R.id.message_price));
        assertTrue(rowText(mc, R.id.message_listView, 3, R.id.message_from).startsWith("欢迎使用"));

        // Row 2 is the 20元 envelope; tapping it opens RedEnvelopeInfo, and its web view loads the
        // hbsm page.
        tap(mc, R.id.message_listView, 2);
        RedEnvelopeInfo info = follow(RedEnvelopeInfo.class);
        assertEquals(BASE + "pages/hbsm.html", info.getIntent().getStringExtra("params"));
        assertEquals(BASE + "pages/hbsm.html", shadowOf((android.webkit.WebView) info.findViewById(R.id.webView)).getLastLoadedUrl());

        // Deleting row 1 (10元) leaves 3 rows, moves 20元 up to index 1, and leaves two messages on
        // the backend.
        list.getOnItemLongClickListener().onItemLongClick(list, row(mc, R.id.message_listView, 1), 1, 1);
        confirmPrompt();
        waitUntil(() -> count(mc, R.id.message_listView) == 3);
        assertEquals("20元", rowText(mc, R.id.message_listView, 1, R.id.message_price));
        assertEquals(2, occurrences(postAs("app/get_message_list_url", "x=1"), "\"msgId\""));

        // The title's right button deletes everything after confirmation, emptying both the list
        // and the backend.
        rightButton(mc).performClick();
        confirmPrompt();
        waitUntil(() -> count(mc, R.id.message_listView) == 0);
        assertEquals(0, occurrences(postAs("app/get_message_list_url", "x=1"), "\"msgId\""));

        // Reporting the red-packet list share must give a 5元 message, which a top refresh shows
        // under a new 本月 header.
        postAs("app/share_success_back_url", "shareCode=redPacketListShare");
        mc.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitUntil(() -> count(mc, R.id.message_listView) == 2);
        assertEquals("本月", rowText(mc, R.id.message_listView, 0, R.id.message_head_view));
        assertEquals("5元", rowText(mc, R.id.message_listView, 1, R.id.message_price));
    }

    /** Deleting a message already gone at the backend shows the backend's message and keeps the row. */
    @Test
    public void deleteOfGoneMessageKeepsRow() {
        loginAs("13200000011");
        MessageCenterActivity mc = start(MessageCenterActivity.class, null);
        ListView list = mc.findViewById(R.id.message_listView);
        waitUntil(() -> count(mc, R.id.message_listView) == 4);
        // The message at row 1 is removed on the backend first, so the screen's own delete of that
        // row then fails.
        postAs("app/del_msg_url", "msgId=" + ((MessageCenterEntity.MessageData) list.getAdapter().getItem(1)).getMsgId());
        list.getOnItemLongClickListener().onItemLongClick(list, row(mc, R.id.message_listView, 1), 1, 1);
        confirmPrompt();
        waitForToast("消息不存在");
        assertEquals(4, count(mc, R.id.message_listView));
    }

    /** Headers go by year and month: this month, the same month a year ago, and an October as 10月. */
    @Test
    @SuppressWarnings("unchecked")
    public void monthHeadersByYearAndMonth() throws Exception {
        loginAs("13200000013");
        // Edits the stored user's messages through reflection before the screen loads them.
        Object user = backendUser("13200000013");
        List<Map<String, Object>> msgs = (List<Map<String, Object>>) backendField(user, "messages").get(user);
        LocalDate now = LocalDate.now();
        // A year ago today falls in the same month but another year, so this message needs its own
        // header showing the month number instead of 本月.
        msgs.get(1).put("createTime", now.minusYears(1) + " 12:00:00");
        // Dated 15 October two years before the current year, so its header must read 10月.
        msgs.get(2).put("createTime", (now.getYear() - 2) + "-10-15 12:00:00");
        MessageCenterActivity mc = start(MessageCenterActivity.class, null);
        // Six rows: three headers, each followed by one message, so the headers sit at rows 0, 2
        // and 4.
        waitUntil(() -> count(mc, R.id.message_listView) == 6);
        assertEquals("本月", rowText(mc, R.id.message_listView, 0, R.id.message_head_view));
        assertEquals(now.getMonthValue() + "月", rowText(mc, R.id.message_listView, 2, R.id.message_head_view));
        assertEquals("10月", rowText(mc, R.id.message_listView, 4, R.id.message_head_view));
    }

    /**
     * Splitting with limit -1 keeps trailing empty strings, so a match at the very end still
     * counts: "a\"msgId\"b\"msgId\"" splits into 3 parts, giving 2. The argument is used as a
     * regex.
     */
    private static int occurrences(String body, String what) {
        return body.split(what, -1).length - 1;
    }
}
