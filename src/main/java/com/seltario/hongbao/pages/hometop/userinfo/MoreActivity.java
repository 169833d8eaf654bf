/*
 * Shows the "more" menu: feedback, three web pages, an update check and logout. onClick routes
 * each tap by view id. Navigation goes through opentActivity, which the shared isClick flag guards
 * against double starts; onActivityResult or cancelling the logout prompt sets the flag back. The
 * "isLogin" extra decides whether the logout button is wired up or hidden. checkUpdate posts the
 * installed version code and offers a download when the server reports a higher one.
 */
package com.seltario.hongbao.pages.hometop.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.seltario.hongbao.MyApplication;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.common.UserToken;
import com.seltario.hongbao.entitys.CheckUpdateEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.pages.CommonWebViewActivity;
import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.pages.login.LoginActivity;
import com.seltario.hongbao.utils.CommonUtil;
import com.seltario.hongbao.utils.DownloadUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 更多
 */
public class MoreActivity extends XTActionBarActivity implements View.OnClickListener{

    private static final String TAG = "MoreActivity";
    /**
     * True when a new screen or the logout prompt may open. It is cleared when one opens and
     * restored by onActivityResult or by the logout prompt's "否" button.
     */
    private boolean isClick = true;
    /**
     * Only 1 enables logout. Any other value, including 0 when the extra is missing, hides the
     * button.
     */
    private int isLogin;
    private TextView vsText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isLogin = extras.getInt("isLogin");
        }
        setLYContentView(R.layout.more_activity);

        initView();

        obtainDataFromServer();
    }

    @Override
    public String setTag() {
        return TAG;
    }

    private void initView(){
        getXTActionBar().setTitleText("更多");
        findViewById(R.id.more_ndjy).setOnClickListener(this);
        findViewById(R.id.more_gnjs).setOnClickListener(this);
        findViewById(R.id.more_cjwt).setOnClickListener(this);
        findViewById(R.id.fwtk).setOnClickListener(this);
        findViewById(R.id.more_jcgx).setOnClickListener(this);
        vsText = (TextView) findViewById(R.id.re_version);
        // Appends the installed version name, read through CommonUtil, to the version label.
        vsText.setText("加油红包:" + CommonUtil.getVersionName(this));
        if(isLogin == 1) {
            findViewById(R.id.login_out_btn).setOnClickListener(this);
        }else{
            findViewById(R.id.login_out_btn).setVisibility(View.GONE);
        }
    }

    private void obtainDataFromServer(){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning screen re-enables clicks, whatever its result code.
        isClick = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.more_ndjy:
                opentActivity(FeedBackActivity.class, null);
                break;
            case R.id.more_gnjs:
                Bundle bundle1 = new Bundle();
                // Each web entry passes its page path under "params" and its own
                // CommonWebViewActivity request constant under "commonInt".
                bundle1.putString("params", BizConstants.GNJS_PATH);
                bundle1.putInt("commonInt", CommonWebViewActivity.REQUEST_GNJS);
                opentActivity(CommonWebViewActivity.class, bundle1);
                break;
            case R.id.more_cjwt:
                Bundle bundle2 = new Bundle();
                bundle2.putString("params", BizConstants.CJWT_PATH);
                bundle2.putInt("commonInt", CommonWebViewActivity.REQUEST_CJWT);
                opentActivity(CommonWebViewActivity.class, bundle2);
                break;
            case R.id.more_jcgx:
                // The update check bypasses isClick, so repeated taps send repeated requests.
                checkUpdate(this);
                break;
            case R.id.fwtk:
                Bundle bundle3 = new Bundle();
                bundle3.putString("params", BizConstants.FWTK_PATH);
                bundle3.putInt("commonInt", CommonWebViewActivity.REQUEST_FWTK);
                opentActivity(CommonWebViewActivity.class, bundle3);
                break;
            case R.id.login_out_btn:
                if(isClick){
                    isClick = false;
                    showPromptDialog("提示", "您确定要退出登录吗?", "否", "是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isClick = true;
                            hidePromptDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the in-memory session and token, then removes the stored
                            // loginToken and loginPhone, committing each removal separately.
                            MyApplication.getInstance().release();
                            MyApplication.getInstance().setUserToken(new UserToken(null, null));
                            getConfig().edit().remove("loginToken").commit();
                            getConfig().edit().remove("loginPhone").commit();
                            // HomeMainActivity is started before LoginActivity, so the login
                            // screen ends up above it.
                            startActivity(new Intent(MoreActivity.this, HomeMainActivity.class));
                            startActivity(new Intent(MoreActivity.this, LoginActivity.class));
                            // Also clears the head image path that HeadImageActivity stores under
                            // this key.
                            putString("hewdImagePath", null);
                            hidePromptDialog();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Every navigation uses request code 0, so onActivityResult fires on return and resets
     * isClick.
     */
    private void opentActivity(Class cls, Bundle bundle){
        if(isClick){
            isClick = false;
            startActivityForResult(cls, bundle, 0);
        }
    }


    private void checkUpdate(final Context context) {
        // Read once and captured, so the same number is both sent to the server and used in the
        // comparison.
        final int currentVersionCode = CommonUtil.getVersionCode(context);
        GsonRequest<CheckUpdateEntity> request = new GsonRequest<CheckUpdateEntity>(Request.Method.POST,
                BizConstants.CHECK_UPDATE_URL, CheckUpdateEntity.class, new Response.Listener<CheckUpdateEntity>() {
            @Override
            public void onResponse(final CheckUpdateEntity response) {
                if(null!=response){
                    // Only a strictly higher server code prompts an upgrade. For example, a server
                    // "12" against an installed 11 shows the dialog, while 11 against 11 shows the
                    // "latest version" toast.
                    if (Integer.parseInt(response.getVersionCode()) > currentVersionCode) {
                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("发现新版本")
                                .setContentText(response.getUpdateContent())
                                .setConfirmText("马上升级")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // Starts the download from the URL the server returned,
                                        // then closes the dialog.
                                        DownloadUtil.startDownLoad(context, response.getVersionUrl());
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                })
                                .setCancelText("一会再说")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                })
                                .show();
                    } else{
                        Toast.makeText(context, "您已是最新版本!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error produces the same connection-failure toast, and no progress
                // dialog is shown for this request.
                Toast.makeText(context, "连接服务器失败!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("sysType","1");
                params.put("versionCode", currentVersionCode+"");
                RequestParamsWrapper requestParamsWrapper =
                        new RequestParamsWrapper(params, null, false);
                return requestParamsWrapper.getParams();
            }
        };

        performRequest(request);
    }

}
