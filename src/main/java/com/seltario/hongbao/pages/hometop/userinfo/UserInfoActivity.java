/*
 * Personal-center screen that shows nickname, phone and avatar and routes taps to editing, avatar
 * change, card list, top-up records, cars and more settings. onCreate reads the login flag and
 * fetches the profile only when that flag is 1. The avatar change runs in two steps through
 * onActivityResult: a picked image is copied to a cache file and handed to HeadImageActivity,
 * whose returned path is stored in headPath and displayed. finish then reports headPath to the
 * caller.
 */
package com.seltario.hongbao.pages.hometop.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.entitys.UserInfoEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.pages.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心。"isLogin" 为 1 时已登录，为 2 时各项（更多除外）进入登录页。
 * 返回时总是 RESULT_OK，头像改过时带 "hewdImagePath"（相对 IMAGE_URL 的路径）。
 */
public class UserInfoActivity extends XTActionBarActivity implements View.OnClickListener {
    private static final String TAG = "UserInfoActivity";

    /**
     * Request codes that onActivityResult uses to tell the picker, avatar and settings screens
     * apart.
     */
    private static final int REQUEST_PICK_IMAGE = 0x1001;
    private static final int REQUEST_HEAD_IMAGE = 0x1002;
    private static final int REQUEST_SETTING = 0x1003;

    /**
     * 1 means logged in. The flag stays 0 when the Intent has no extras, and onClick treats 0 the
     * same as logged out.
     */
    private int isLogin;
    /**
     * Set from the last successful fetch or from the settings screen's result. It stays null until
     * one of these arrives and is passed as is to the edit screen.
     */
    private UserInfoEntity.UserData userData;
    /**
     * 新头像路径，没改过为 null
     */
    private String headPath;

    private ImageView mHeadImage;
    private TextView mName;
    private TextView mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isLogin = extras.getInt("isLogin");
        }
        setLYContentView(R.layout.user_info_activity);
        initView();
        if (isLogin == 1) {
            obtainDataFromServer();
        }
    }

    @Override
    public String setTag() {
        return TAG;
    }

    private void initView() {
        getXTActionBar().setTitleText("个人中心");
        mHeadImage = (ImageView) findViewById(R.id.user_info_head_image);
        mName = (TextView) findViewById(R.id.user_info_name);
        mPhone = (TextView) findViewById(R.id.user_info_phone);
        mHeadImage.setOnClickListener(this);
        findViewById(R.id.user_info_edit).setOnClickListener(this);
        findViewById(R.id.user_info_head).setOnClickListener(this);
        findViewById(R.id.user_info_oil_card).setOnClickListener(this);
        findViewById(R.id.user_info_top_up_record).setOnClickListener(this);
        findViewById(R.id.user_info_car).setOnClickListener(this);
        findViewById(R.id.user_info_more).setOnClickListener(this);
    }

    /**
     * 获取个人资料
     */
    private void obtainDataFromServer() {
        // The dialog is removed in both callbacks. Views are filled only when both the response
        // and its user data are non-null, and the avatar URL is IMAGE_URL plus the relative
        // headPic path.
        showProgressDialog(this);
        GsonRequest<UserInfoEntity> request = new GsonRequest<UserInfoEntity>(Request.Method.POST,
                BizConstants.GET_USER_INFO_URL, UserInfoEntity.class, new Response.Listener<UserInfoEntity>() {
            @Override
            public void onResponse(UserInfoEntity response) {
                removeProgressDialog();
                if (response != null && response.getUserData() != null) {
                    userData = response.getUserData();
                    mName.setText(userData.getNickName());
                    mPhone.setText(userData.getPhoneNo());
                    if (!TextUtils.isEmpty(userData.getHeadPic())) {
                        ImageLoader.getInstance().displayImage(BizConstants.IMAGE_URL + userData.getHeadPic(), mHeadImage);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                removeProgressDialog();
                onShowErrorView(error);
            }
        }, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The request sends only what RequestParamsWrapper produces from an empty map.
                Map<String, String> params = new HashMap<String, String>();
                return new RequestParamsWrapper(params, null, true).getParams();
            }
        };
        performRequest(request);
    }

    @Override
    public void onClick(View v) {
        // 'More' is handled before the login check, so it opens even when logged out, and it
        // passes the login flag on.
        if (v.getId() == R.id.user_info_more) {
            Bundle bundle = new Bundle();
            bundle.putInt("isLogin", isLogin);
            startActivity(MoreActivity.class, bundle);
            return;
        }
        // 未登录时先登录
        if (isLogin != 1) {
            startActivity(LoginActivity.class, null);
            return;
        }
        switch (v.getId()) {
            case R.id.user_info_edit:
                Bundle bundle = new Bundle();
                bundle.putSerializable("userInfoEntity", userData);
                startActivityForResult(UserInfoSettingActivity.class, bundle, REQUEST_SETTING);
                break;
            case R.id.user_info_head_image:
            case R.id.user_info_head:
                // 从系统相册选图
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                break;
            case R.id.user_info_oil_card:
                startActivity(OilCardActivity.class, null);
                break;
            case R.id.user_info_top_up_record:
                startActivity(TopUpRecordActivity.class, null);
                break;
            case R.id.user_info_car:
                Bundle carBundle = new Bundle();
                carBundle.putInt("inPut", CarInfoListActivity.USER_IN);
                startActivity(CarInfoListActivity.class, carBundle);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results and results without an Intent are ignored for every request code.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_IMAGE && data.getData() != null) {
            // 选中的图片复制到本地文件，交给 HeadImageActivity 预览并上传；每次用新文件名，避免显示缓存的旧图
            File file = new File(getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                // Copies the picked content in 8 KB chunks until read returns -1.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                // If reading fails, nothing is handed to HeadImageActivity and the current avatar
                // stays.
                showToast("读取图片失败", Toast.LENGTH_SHORT);
                return;
            }
            Bundle bundle = new Bundle();
            // HeadImageActivity receives the absolute cache-file path under 'headimagepath'.
            bundle.putString("headimagepath", file.getAbsolutePath());
            startActivityForResult(HeadImageActivity.class, bundle, REQUEST_HEAD_IMAGE);
        } else if (requestCode == REQUEST_HEAD_IMAGE) {
            // Kept so that finish can return it. An empty value is stored but not displayed.
            headPath = data.getStringExtra("hewdImagePath");
            if (!TextUtils.isEmpty(headPath)) {
                ImageLoader.getInstance().displayImage(BizConstants.IMAGE_URL + headPath, mHeadImage);
            }
        } else if (requestCode == REQUEST_SETTING) {
            // The name view takes 'userName' from the result, and userData is replaced only when
            // 'params' is present.
            mName.setText(data.getStringExtra("userName"));
            if (data.getSerializableExtra("params") != null) {
                userData = (UserInfoEntity.UserData) data.getSerializableExtra("params");
            }
        }
    }

    /**
     * 返回键和标题栏返回都经过这里：总是带 Intent 返回 RESULT_OK，HomeMainActivity 从中读新头像路径
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        // Without an avatar change the caller gets an Intent with no extras, still with RESULT_OK.
        if (headPath != null) {
            intent.putExtra("hewdImagePath", headPath);
        }
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
