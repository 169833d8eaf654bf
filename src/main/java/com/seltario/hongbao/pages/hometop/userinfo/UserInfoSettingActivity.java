/*
 * Lets the user edit the profile data the caller passed in, then posts the edits to the server.
 * onCreate builds the action bar's done button, binds the views, and fills them from the
 * serialized user data in the intent extras. The done button checks the email only when one is
 * entered. getParams builds the POST body from the views and copies the same values into the held
 * user data. On success that user data and the nickname go back to the caller as the activity
 * result.
 */
package com.seltario.hongbao.pages.hometop.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.entitys.UserInfoEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class UserInfoSettingActivity extends XTActionBarActivity {
    private static final String TAG = "UserInfoSettingActivity";
    /**
     * User data passed in under the extra key userInfoEntity; it stays null when the extra is
     * missing, and nothing is copied into it on save in that case.
     */
    private UserInfoEntity.UserData userData;
    private EditText mName;
    private TextView mPhone;
    private EditText mNname;
    private EditText mAddr;
    private EditText mMail;
    private RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLYContentView(R.layout.user_info_setting_activity);
        initView();
        // Views are bound before the extras are read, so the fields exist and the sex listener is
        // already registered when check() runs below.
        setContent();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userData = (UserInfoEntity.UserData) extras.getSerializable("userInfoEntity");
            if (userData != null) {
                //赋值
                mName.setText(userData.getPersonName());
                // Shows only the first three and last four digits, for example 13812345678 becomes
                // 138****5678.
                mPhone.setText(userData.getPhoneNo().substring(0,3)+"****"+userData.getPhoneNo().substring(userData.getPhoneNo().length()-4,userData.getPhoneNo().length()));
                mNname.setText(userData.getNickName());
                if (userData.getSex()!=null){
                    // Sex code "1" checks the boy button, and any other non-null code checks the
                    // other one; with a null code neither is checked.
                    if(userData.getSex().equals("1")){
                        mRadioGroup.check(R.id.raido_boy);
                    }else{
                        mRadioGroup.check(R.id.radio_gril);
                    }
                }
                mMail.setText(userData.getEmail());
                mAddr.setText(userData.getAddr());
            }
        }
    }

    private void setContent() {
        mName = (EditText) findViewById(R.id.setting_name);
        mNname = (EditText) findViewById(R.id.setting_nName);
        mPhone = (TextView) findViewById(R.id.setting_phone);
        mMail = (EditText) findViewById(R.id.setting_mail);
        mAddr = (EditText) findViewById(R.id.setting_addr);
        mRadioGroup = (RadioGroup) findViewById(R.id.sex_radioGroup);
        // The checked button's label is stored as the group's tag, and getParams reads it back to
        // derive the sex code, so the tag covers both the prefilled value and later taps.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
             RadioButton  mRadio = (RadioButton) group.findViewById(checkedId);
                group.setTag(mRadio.getText());
            }
        });
    }

    @Override
    public String setTag() {
        return TAG;
    }

    private void initView() {
        getXTActionBar().setTitleText("编辑资料");
        Button okButton = new Button(this);
        okButton.setText("完成");
        okButton.setTextColor(getResources().getColor(android
                .R.color.white));
        getXTActionBar().addRightView(okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty email is allowed through; only a non-empty one must pass the format
                // check before the request is sent.
                if(!TextUtils.isEmpty(mMail.getText().toString())){

                        if(!StringUtil.isEmail(mMail.getText().toString())){
                            showToast("请填写正确的邮箱!",Toast.LENGTH_SHORT);
                        }else{
                            obtainDataFromServer();
                        }

                }else{
                    obtainDataFromServer();
                }
            }
        });
    }

    /**
     * Posts the edited profile while a progress dialog is shown; both the success path and the
     * error path dismiss it.
     */
    private void obtainDataFromServer() {
        showProgressDialog(this);
        GsonRequest<UserInfoEntity> request = new GsonRequest<UserInfoEntity>(Request.Method
                .POST, BizConstants.SET_USER_INFO_URL, UserInfoEntity
                .class, new Response.Listener<UserInfoEntity>() {
            @Override
            public void onResponse(UserInfoEntity response) {
                showToast("修改成功",Toast.LENGTH_LONG);
                removeProgressDialog();
                Intent intent = new Intent();
                // The caller receives the nickname under userName and the user data under params,
                // already updated in getParams.
                intent.putExtra("userName",mNname.getText().toString());
                intent.putExtra("params",userData);
                setResult(RESULT_OK,intent);
                finish();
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("personName", mName.getText().toString());
                params.put("addr", mAddr.getText().toString());
                params.put("nickName", mNname.getText().toString());
                // Label of the checked radio button as stored by the listener, or null if no
                // button has been checked yet.
                String  sex = (String) mRadioGroup.getTag();
                params.put("email",mMail.getText().toString());
                if(sex!=null){
                    // The label 男 maps to 1 and any other label to 2; with nothing checked the
                    // code defaults to 1, the same rule applied to userData below.
                    params.put("sex",sex.equals("男")?"1":"2");
                }else{
                    params.put("sex","1");
                }
                // Mirrors the sent values into userData so the result returned on success matches
                // what was posted.
                if(userData!=null){
                    userData.setAddr(mAddr.getText().toString());
                    userData.setNickName(mNname.getText().toString());
                    userData.setEmail(mMail.getText().toString());
                    userData.setPersonName(mName.getText().toString());
                    userData.setSex(sex==null||sex.equals("男")?"1":"2");
                }
                // The field map is wrapped with no second map and the flag true, and the wrapper's
                // output is what gets posted.
                RequestParamsWrapper paramsWrapper = new RequestParamsWrapper
                        (params, null, true);
                return paramsWrapper.getParams();
            }
        };
        performRequest(request);
    }
}
