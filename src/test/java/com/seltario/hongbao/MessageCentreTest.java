package com.seltario.hongbao;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.seltario.hongbao.entitys.MessageCenterEntity;
import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.pages.hometop.MessageCenterActivity;
import com.seltario.hongbao.pages.hometop.RedEnvelopeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the message centre, from Home's mail icon. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest extends AppTestSupport {

    /** Lists by month, opens a red-envelope message, deletes one, deletes all, then shows a new one. */
    @Test
    public void listOpenDeleteDeleteAllThenNewMessage() {
        loginAs("13200000001");
        HomeMainActivity home = start(HomeMainActivity.class, null);
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.xt_right)).getChildAt(0)).getChildAt(0).performClick();
        MessageCenterActivity mc = follow(MessageCenterActivity.class);
        ListView list = (ListView) mc.findViewById(R.id.message_listView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("本月", rowText(list, 0, R.id.message_head_view));
        assertEquals("10元", rowText(list, 1, R.id.message_price));
        assertEquals("20元", rowText(list, 2, R.id.message_price));
        assertTrue(rowText(list, 3, R.id.message_from).startsWith("欢迎使用"));

        list.performItemClick(row(list, 2), 2, 2);
        RedEnvelopeInfo info = follow(RedEnvelopeInfo.class);
        assertEquals(BASE + "pages/hbsm.html", info.getIntent().getStringExtra("params"));
        assertEquals(BASE + "pages/hbsm.html", shadowOf((android.webkit.WebView) info.findViewById(R.id.webView)).getLastLoadedUrl());

        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        confirmPrompt();
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("20元", rowText(list, 1, R.id.message_price));
        assertEquals(2, count(postAs("app/get_message_list_url", "x=1"), "\"msgId\""));

        ((ViewGroup) mc.findViewById(R.id.xt_right)).getChildAt(0).performClick();
        confirmPrompt();
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, count(postAs("app/get_message_list_url", "x=1"), "\"msgId\""));

        postAs("app/share_success_back_url", "shareCode=redPacketListShare");
        mc.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("本月", rowText(list, 0, R.id.message_head_view));
        assertEquals("5元", rowText(list, 1, R.id.message_price));
    }

    /** Deleting a message already gone at the backend shows the backend's message and keeps the row. */
    @Test
    public void deleteOfGoneMessageKeepsRow() {
        loginAs("13200000011");
        MessageCenterActivity mc = start(MessageCenterActivity.class, null);
        ListView list = (ListView) mc.findViewById(R.id.message_listView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        postAs("app/del_msg_url", "msgId=" + ((MessageCenterEntity.MessageData) list.getAdapter().getItem(1)).getMsgId());
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        confirmPrompt();
        waitForToast("消息不存在");
        assertEquals(4, list.getAdapter().getCount());
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String rowText(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    private static int count(String body, String what) {
        return body.split(what, -1).length - 1;
    }
}
