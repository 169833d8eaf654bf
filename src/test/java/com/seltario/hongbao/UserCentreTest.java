/*
 * Tests the user centre opened from Home's avatar: each screen is built by hand from the intent
 * the previous one started, and results are passed back with receiveResult, so the chain Home,
 * centre, settings or head image screen, centre, Home is replayed step by step. The backend is
 * read through postAs to confirm that nickname, e-mail and avatar changes were stored, and the
 * uploaded avatar is downloaded from BizConstants.IMAGE_URL to compare bytes. png supplies a small
 * real image for the avatar.
 */
package com.seltario.hongbao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.pages.hometop.userinfo.HeadImageActivity;
import com.seltario.hongbao.pages.hometop.userinfo.MoreActivity;
import com.seltario.hongbao.pages.hometop.userinfo.UserInfoActivity;
import com.seltario.hongbao.pages.hometop.userinfo.UserInfoSettingActivity;
import com.seltario.hongbao.pages.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre from Home's avatar: profile, profile editing and a new avatar. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest extends AppTestSupport {

    /** The centre shows the backend's profile, saves a new nickname and uploads a picked avatar up to Home. */
    @Test
    public void editProfileAndChangeAvatar() throws IOException {
        loginAs("13100000201");
        // The nickname is URL-encoded because the form body carries Chinese text; it is set before
        // Home opens so the centre shows it on its first load.
        postAs("app/set_user_info_url", "nickName=" + java.net.URLEncoder.encode("老王", "UTF-8"));
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        click(home, R.id.xt_left);
        Intent toCentre = nextStarted(UserInfoActivity.class);
        // With a saved login Home starts the centre with isLogin 1.
        assertEquals(1, toCentre.getIntExtra("isLogin", 0));
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class, toCentre).setup().get();
        // The phone number appearing marks that the profile reply has arrived.
        waitUntil(() -> "13100000201".equals(text(centre, R.id.user_info_phone)));
        assertEquals("老王", text(centre, R.id.user_info_name));

        click(centre, R.id.user_info_edit);
        Intent toSetting = nextStarted(UserInfoSettingActivity.class);
        UserInfoSettingActivity setting = Robolectric.buildActivity(UserInfoSettingActivity.class, toSetting).setup().get();
        // The settings screen masks the middle four digits of the 11-digit phone: 13100000201
        // becomes 131****0201.
        assertEquals("131****0201", text(setting, R.id.setting_phone));
        type(setting, R.id.setting_nName, "小明");
        rightButton(setting).performClick();
        waitForToast("修改成功");
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // The settings result is handed to the centre by hand, and the centre shows the new name
        // from it.
        shadowOf(centre).receiveResult(toSetting, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        assertEquals("小明", text(centre, R.id.user_info_name));
        assertTrue(postAs("app/get_user_info_url", "").contains("\"nickName\":\"小明\""));

        click(centre, R.id.user_info_head);
        // Tapping the avatar asks the system for a picture with ACTION_GET_CONTENT; the test
        // answers with a file URI it writes itself.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        byte[] png = png();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        // Answering the picker makes the centre start HeadImageActivity for the picked file.
        shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent toHead = nextStarted(HeadImageActivity.class);
        HeadImageActivity head = Robolectric.buildActivity(HeadImageActivity.class, toHead).setup().get();
        click(head, R.id.commit_btn);
        // Commit uploads the picture and finishes; its result carries the server path under
        // hewdImagePath.
        waitUntil(head::isFinishing);
        String path = shadowOf(head).getResultIntent().getStringExtra("hewdImagePath");
        assertTrue(postAs("app/get_user_info_url", "").contains("\"headPic\":\"" + path + "\""));
        try (InputStream in = new URL(BizConstants.IMAGE_URL + path).openStream()) {
            // The bytes served back must equal the PNG written, showing the file was uploaded
            // unchanged.
            assertArrayEquals(png, in.readAllBytes());
        }
        shadowOf(centre).receiveResult(toHead, Activity.RESULT_OK, shadowOf(head).getResultIntent());
        centre.findViewById(R.id.xt_left).performClick();
        assertTrue(centre.isFinishing());
        // The centre's own result, set when its back button finishes it, carries the new path up
        // to Home.
        shadowOf(home).receiveResult(toCentre, shadowOf(centre).getResultCode(), shadowOf(centre).getResultIntent());
        assertEquals(path, home.getConfig().getString("hewdImagePath", null));
        View avatar = ((ViewGroup) home.findViewById(R.id.xt_left)).getChildAt(0);
        // startsWith is used because the key the image loader keeps for a view can extend the URI
        // beyond IMAGE_URL plus the path.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) avatar).startsWith(BizConstants.IMAGE_URL + path));
    }

    /** Logged out, every row but More asks for login; a bad e-mail is refused and a good one sent with no sex picked; an unreadable picture is refused. */
    @Test
    public void loggedOutAndBadInputPaths() {
        Bundle out = new Bundle();
        // isLogin 2 opens the centre as logged out.
        out.putInt("isLogin", 2);
        UserInfoActivity centre = start(UserInfoActivity.class, out);
        assertEquals("未登录", text(centre, R.id.user_info_name));
        // Each of these five rows must start LoginActivity instead of its own screen.
        for (int row : new int[]{R.id.user_info_edit, R.id.user_info_head, R.id.user_info_oil_card,
                R.id.user_info_top_up_record, R.id.user_info_car}) {
            click(centre, row);
            nextStarted(LoginActivity.class);
        }
        click(centre, R.id.user_info_more);
        MoreActivity more = follow(MoreActivity.class);
        // Logged out, More hides its logout button.
        assertEquals(View.GONE, more.findViewById(R.id.login_out_btn).getVisibility());

        loginAs("13100000202");
        UserInfoSettingActivity setting = start(UserInfoSettingActivity.class, null);
        type(setting, R.id.setting_nName, "坏邮箱");
        // abc@ lacks a domain, so the check refuses it before any request: the toast is read at
        // once, the screen stays open and the nickname never reaches the backend.
        type(setting, R.id.setting_mail, "abc@");
        rightButton(setting).performClick();
        assertEquals("请填写正确的邮箱!", ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());
        assertFalse(postAs("app/get_user_info_url", "").contains("坏邮箱"));
        // Only the e-mail is corrected; sex stays unpicked and the save still succeeds.
        type(setting, R.id.setting_mail, "ming@example.com");
        rightButton(setting).performClick();
        waitForToast("修改成功");
        assertTrue(postAs("app/get_user_info_url", "").contains("\"email\":\"ming@example.com\""));

        Bundle missing = new Bundle();
        // The path names a file that was never written, so commit cannot read a picture; the
        // screen toasts and stays open.
        missing.putString("headimagepath", new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.png").getPath());
        HeadImageActivity head = start(HeadImageActivity.class, missing);
        click(head, R.id.commit_btn);
        assertEquals("读取图片失败", ShadowToast.getTextOfLatestToast());
        assertFalse(head.isFinishing());
    }


    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4 by 4 ARGB bitmap compressed as PNG gives a small valid image; PNG is lossless, so
        // the quality of 100 is ignored.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
