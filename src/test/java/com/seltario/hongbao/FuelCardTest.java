/*
 * Drives the fuel-card screens under Robolectric, using the helpers inherited from AppTestSupport
 * to log in, seed backend data with postAs, start or follow activities and wait for asynchronous
 * results. The first test takes one user's card list through adding, setting a default, editing
 * and deleting, and checks both the screen rows and the backend's card-info answer after each
 * step. The second feeds AddCardActivity one bad field at a time, so each toast shows the order in
 * which its checks run. Each test logs in with its own phone number.
 */
package com.seltario.hongbao;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.seltario.hongbao.pages.homepage.AddCardActivity;
import com.seltario.hongbao.pages.hometop.userinfo.OilCardActivity;
import com.seltario.hongbao.pages.hometop.userinfo.OilCardSettingActivity;
import com.seltario.hongbao.pages.hometop.userinfo.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Fuel cards, from the user centre's card list to adding, setting default, editing and deleting. */
@RunWith(RobolectricTestRunner.class)
public class FuelCardTest extends AppTestSupport {

    /** Adds a card by typing its number (holder looked up), sets it default, edits its phone and deletes the other card. */
    @Test
    public void addSetDefaultEditDelete() {
        loginAs("13400000131");
        // Seeds a second card before the list opens, so the list starts with one row and the later
        // delete has a card other than the new one to remove.
        postAs("app/set_card_url", "cardNo=9030000012345678&cardholder=赵六&notifyPhone=13400000131");
        Bundle b = new Bundle();
        b.putInt("isLogin", 1);
        UserInfoActivity info = start(UserInfoActivity.class, b);
        click(info, R.id.user_info_oil_card);
        OilCardActivity list = follow(OilCardActivity.class);
        // The list fills asynchronously, so the test waits for it; the seeded card is the only row
        // at this point.
        waitUntil(() -> count(list, R.id.oil_card_list) == 1);

        rightButton(list).performClick();
        AddCardActivity add = follow(AddCardActivity.class);
        // The 19 digits come back grouped in fours with the last three alone, so
        // 1000113100012345678 reads 1000 1131 0001 2345 678; typeKeys is used wherever the field's
        // live formatting or holder lookup must react.
        typeKeys(add, R.id.top_up_card_num, "1000113100012345678");
        assertEquals("1000 1131 0001 2345 678", text(add, R.id.top_up_card_num));
        // The holder name arrives from a lookup on the typed number, so the test waits for it
        // instead of asserting at once.
        waitUntil(() -> "张三".equals(text(add, R.id.top_up_card_name)));
        type(add, R.id.message_phone, "13400000131");
        rightButton(add).performClick();
        waitForToast("保存成功");
        // Saving finishes AddCard; returnResult passes its result to the list, which must then
        // reload to two rows.
        assertTrue(add.isFinishing());
        returnResult(add, list);
        waitUntil(() -> count(list, R.id.oil_card_list) == 2);
        // The new card is at index 1, after the seeded card, and is not yet the default.
        assertEquals("张三", rowText(list, R.id.oil_card_list, 1, R.id.name_text));
        assertEquals("中国石化", rowText(list, R.id.oil_card_list, 1, R.id.oil_name));
        assertEquals("设为默认", rowText(list, R.id.oil_card_list, 1, R.id.oil_defaul));

        // Clicking the row's default label makes that card the default, and the seeded card's
        // label goes back to 设为默认.
        row(list, R.id.oil_card_list, 1).findViewById(R.id.oil_defaul).performClick();
        waitUntil(() -> "默认设置".equals(rowText(list, R.id.oil_card_list, 1, R.id.oil_defaul)));
        assertEquals("设为默认", rowText(list, R.id.oil_card_list, 0, R.id.oil_defaul));
        // [^}]* keeps the match inside the new card's JSON object, so isDefault 1 must belong to
        // that card; (?s) lets .* cross line breaks.
        assertTrue(postAs("app/get_card_info_url", "").matches(
                "(?s).*\"cardNo\":\"1000113100012345678\"[^}]*\"isDefault\":\"1\".*"));

        ListView lv = list.findViewById(R.id.oil_card_list);
        // The row count stays at 2 after an edit, so a changed adapter object is what signals the
        // reload.
        ListAdapter before = lv.getAdapter();
        lv.performItemClick(row(list, R.id.oil_card_list, 1), 1, 1);
        OilCardSettingActivity setting = follow(OilCardSettingActivity.class);
        assertEquals("1000 1131 0001 2345 678", text(setting, R.id.top_up_card_num));
        Button edit = rightButton(setting);
        // The right button toggles: the first click switches its text to 保存, and the second
        // submits the new phone.
        edit.performClick();
        assertEquals("保存", edit.getText().toString());
        type(setting, R.id.message_phone, "13400000199");
        edit.performClick();
        waitForToast("修改成功");
        returnResult(setting, list);
        waitUntil(() -> lv.getAdapter() != before);
        assertTrue(postAs("app/get_card_info_url", "").contains("\"notifyPhone\":\"13400000199\""));

        // The long-click listener is called directly on row 0, the seeded card, and the delete
        // prompt is confirmed.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(list, R.id.oil_card_list, 0), 0, 0);
        confirmPrompt();
        waitUntil(() -> count(list, R.id.oil_card_list) == 1);
        assertEquals("张三", rowText(list, R.id.oil_card_list, 0, R.id.name_text));
        // The seeded number must be gone from the backend as well as from the screen.
        assertFalse(postAs("app/get_card_info_url", "").contains("9030000012345678"));
    }

    /** AddCard's checks in order, with a number whose holder is unknown last, and the server's duplicate-card error. */
    @Test
    public void addCardChecks() {
        loginAs("13400000132");
        // Seeds the card that is re-entered below, so the final save hits the server's
        // duplicate-card error.
        postAs("app/set_card_url", "cardNo=9030000087654321&cardholder=钱七&notifyPhone=13400000132");
        AddCardActivity add = start(AddCardActivity.class, null);
        Button done = rightButton(add);
        done.performClick();
        assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.top_up_card_num, "2000113100012345678");
        done.performClick();
        // This 19-digit number and the 14-digit one below get the same message, before any holder
        // lookup is involved.
        assertEquals("请填写正确的卡号", ShadowToast.getTextOfLatestToast());
        // Clears the field so the keys typed next start a fresh number; adding 21 afterwards
        // completes 90300000876543 into the seeded 9030000087654321.
        type(add, R.id.top_up_card_num, "");
        typeKeys(add, R.id.top_up_card_num, "90300000876543");
        done.performClick();
        assertEquals("请填写正确的卡号", ShadowToast.getTextOfLatestToast());
        typeKeys(add, R.id.top_up_card_num, "21");
        waitUntil(() -> "钱七".equals(text(add, R.id.top_up_card_name)));
        done.performClick();
        assertEquals("请填写短信通知号码", ShadowToast.getTextOfLatestToast());
        // Ten digits fail the phone format check; the empty phone was already caught before this.
        type(add, R.id.message_phone, "2340000013");
        done.performClick();
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(add, R.id.message_phone, "13400000132");
        done.performClick();
        waitForToast("该加油卡已添加");
        // The duplicate error leaves AddCard open.
        assertFalse(add.isFinishing());

        type(add, R.id.top_up_card_num, "");
        // Clearing the number also clears the holder name that was looked up.
        assertEquals("", text(add, R.id.top_up_card_name));
        typeKeys(add, R.id.top_up_card_num, "1000113100099999999");
        type(add, R.id.message_phone, "13400000132");
        done.performClick();
        // Every local check passes here, but no holder is found for this number, so saving stops
        // with 无法获取持卡人姓名.
        assertEquals("无法获取持卡人姓名", ShadowToast.getTextOfLatestToast());
    }
}
