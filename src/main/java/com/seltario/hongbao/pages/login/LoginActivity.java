/*
 * Handles phone-number login with an SMS verification code. Taps are routed through onClick: the
 * captcha button checks the number and calls sendSMS, and a successful send starts a one-second
 * countdown on mHandler that keeps the button disabled. The login button checks the network,
 * number, code and agreement before calling login. login posts device details with the phone and
 * code, and on success stores the returned token, phone and head picture path, gives a UserToken
 * to the application and opens the home screen.
 */
package com.seltario.hongbao.pages.login;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.seltario.hongbao.MyApplication;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.common.Constants;
import com.seltario.hongbao.common.UserToken;
import com.seltario.hongbao.entitys.LoginEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.pages.CommonWebViewActivity;
import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.utils.CommonUtil;
import com.seltario.hongbao.utils.StringUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class LoginActivity extends XTActionBarActivity implements View
        .OnClickListener {

    private static final String TAG = "LoginActivity";

    private Button mLoginGetCaptchaBtn;
    private Button mLoginButton;
    private EditText mLoginPhoneEdit;
    private EditText mLoginCaptchaEdit;
    private CheckBox mAgreementCheck;
    private TextView mAgreementText;

    private static final int MSG_SHOW_PROGRESS = 0x10; // 显示进度对话框
    private static final int MSG_HIDE_PROGRESS = 0x11; // 隐藏进度对话框

    /**
     * Created on the activity's thread, so posted runnables run on the UI thread and may update
     * the button; the callback itself handles no messages.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    private static final int COUNTDOWN = 60;
    /**
     * Seconds left on the resend countdown; set back to COUNTDOWN when it runs out.
     */
    private int countdown = COUNTDOWN;

    /**
     * Each run lowers the count and reposts itself one second later. Starting from 60, the label
     * reads 59 right away and reaches 0 after 59 seconds. The run after that, at about 60 seconds,
     * restores the label, resets the count and makes the button clickable again.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdown < 1) {
                mLoginGetCaptchaBtn.setText("获取验证码");
                mHandler.removeCallbacks(mRunnable);
                countdown = COUNTDOWN;
                mLoginGetCaptchaBtn.setClickable(true);
            } else {
                countdown--;
                mLoginGetCaptchaBtn.setText(countdown + "秒后重新获取");
                mHandler.postDelayed(mRunnable, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getExtras();
        setLYContentView(R.layout.login_activity);
        initView();
        setContent();
        obtainDataFromServer();
    }

    private void setContent() {
        mLoginPhoneEdit = (EditText) findViewById(R.id.login_phone_edit);
        mLoginCaptchaEdit = (EditText) findViewById(R.id.login_captcha_edit);
        mLoginGetCaptchaBtn = (Button) findViewById(R.id.login_get_captcha_btn);
        mLoginButton = (Button) findViewById(R.id.login_btn);
        mAgreementCheck= (CheckBox) findViewById(R.id.agreement_check);
        mAgreementText= (TextView) findViewById(R.id.agreement_text);
        mAgreementText.setOnClickListener(this);
        mLoginGetCaptchaBtn.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
    }

    @Override
    public String setTag() {
        return TAG;
    }

    //发送验证码
    private void sendSMS() {
        // Requests an SMS code for the typed number; the button is disabled only after the server
        // accepts the request, so a failed send leaves it usable.
        showProgressDialog(this);
        GsonRequest smsRequest = new GsonRequest(Request.Method
                .POST, BizConstants.SEND_SMS_URL, null, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                //倒计时
                mHandler.post(mRunnable);
                mLoginGetCaptchaBtn.setClickable(false);
                showToast("发送成功，十分钟内有效", Toast.LENGTH_SHORT);
                removeProgressDialog();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                removeProgressDialog();
                onShowErrorView(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phoneNo", mLoginPhoneEdit.getText().toString());

                // The number is also passed to the wrapper in a key-sorted map, separately from
                // the plain parameters, with the flag false.
                Map<String, String> attes = new TreeMap<String, String>();
                attes.put("phoneNo", mLoginPhoneEdit.getText().toString());
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params,
                        attes, false);
                return paramsWrapper.getParams();
            }

        };
        performRequest(smsRequest);
    }

    //用户登陆
    private void login() {
        showProgressDialog(this);
        GsonRequest<LoginEntity> loginRequest = new GsonRequest<LoginEntity>(Request.Method
                .POST, BizConstants.DO_LOGIN_URL, LoginEntity
                .class, new Response.Listener<LoginEntity>() {
            @Override
            public void onResponse(LoginEntity response) {
                //登录成功
                putString("loginToken", response.getToken());
                putString("loginPhone", mLoginPhoneEdit.getText().toString());
                putString("hewdImagePath",response.getHeadPic());

                UserToken userToken =new UserToken(response.getToken(),mLoginPhoneEdit.getText().toString());
                MyApplication instance = MyApplication.getInstance();
                instance.setUserToken(userToken);
                instance.release();
                startActivity(HomeMainActivity.class, null);
                removeProgressDialog();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                removeProgressDialog();
                onShowErrorView(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phoneNo", mLoginPhoneEdit.getText().toString());
                params.put("code", mLoginCaptchaEdit.getText().toString());
                // Client type 1 and the OS name are fixed values; the OS version is the numeric
                // SDK level sent as a string.
                params.put("clientType", "1");
                params.put("os", "Android");
                params.put("osVersion", Build.VERSION.SDK_INT + "");
                String versionName = CommonUtil.getVersionName(LoginActivity.this);
                params.put("appVersion", versionName);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Sent as width:height in pixels, for example 1080:1920.
                params.put("resolution", dm.widthPixels + ":" + dm.heightPixels); //获取分辨率
                // The push channel and user ids are sent only when both are known; otherwise both
                // are left out.
                if(Constants.BD_USER_ID!=null&&Constants.BD_CHANNEL_ID!=null){
                    params.put("channelId",Constants.BD_CHANNEL_ID);
                    params.put("pushUserId",Constants.BD_USER_ID);
                }
                // Insertion order is kept, so the wrapper receives phoneNo before code.
                Map<String, String> attes = new LinkedHashMap<String, String>();
                attes.put("phoneNo", mLoginPhoneEdit.getText().toString());
                attes.put("code", mLoginCaptchaEdit.getText().toString());
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params,
                        attes, false);
                return paramsWrapper.getParams();
            }

        };
        performRequest(loginRequest);
    }


    private void initView() {
        getXTActionBar().setTitleText("登录");


    }

    private void obtainDataFromServer() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the agreement in the shared web view screen, passing the agreement constant
            // under params and a request code under commonInt.
            case R.id.agreement_text:
                //查看协议
                Bundle bundle1 = new Bundle();
                bundle1.putString("params",Constants.LOG_AGREEMENT);
                bundle1.putInt("commonInt",CommonWebViewActivity.REQUEST_FFXY);
                startActivity(CommonWebViewActivity.class,bundle1);
                break;
            case R.id.login_get_captcha_btn:
                //获取验证码
                if (StringUtil.isPhone(mLoginPhoneEdit.getText().toString())) {
                    sendSMS();
                } else {
                    showToast("请输入正确的手机号!",Toast.LENGTH_SHORT);
                }
                break;
            case R.id.login_btn:
                //登录
                if (!isNetWorkAvailable()) {
                    Toast.makeText(this, R.string.network_not_available_msg,
                            Toast.LENGTH_SHORT).show();
                } else {
                    if(mLoginPhoneEdit.getText().toString().length()==0){
                        showToast("请输入手机号",Toast.LENGTH_SHORT);
                    }else if (!StringUtil.isPhone(mLoginPhoneEdit.getText().toString())) {
                        showToast("请输入正确的手机号",Toast.LENGTH_SHORT);
                    }else if (TextUtils.isEmpty(mLoginCaptchaEdit.getText().toString())) {
                        showToast("请输入验证码",Toast.LENGTH_SHORT);
                    }else if(!mAgreementCheck.isChecked()){
                        showToast("请先同意服务协议",Toast.LENGTH_SHORT);
                    } else {
                        login();
                    }
                }
                break;

        }

    }
}
