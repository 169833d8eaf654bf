/*
 * Takes a red envelope command of exactly 12 characters and posts it together with the logged-in
 * user's phone and token. On success it opens PassWordRedEnvelopeReceiveActivity with the returned
 * amount. Input is checked in the button's click listener before any request is made, and
 * obtainDataFromServer shows a progress dialog that both of its listeners remove. After a
 * successful redemption the field is cleared, so a second tap reports an empty command instead of
 * sending it again.
 */
package com.seltario.hongbao.pages.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.seltario.hongbao.MyApplication;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.common.UserToken;
import com.seltario.hongbao.entitys.PassWordRedEnvelopeEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PassWordRedEnvelopeValidationActivity extends XTActionBarActivity {

    private static final String TAG = "PassWordRedEnvelopeActivity";
    private EditText mEditText;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getExtras();
        setLYContentView(R.layout.pass_word_red_envelope_activity);
        initView();
        setContent();
    }

    private void setContent() {
        mEditText = (EditText) findViewById(R.id.input_edit);
        mButton = (Button) findViewById(R.id.get_re_button);
        mEditText.requestFocus();
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exact length of 12 sends the request. An empty field gets the "empty"
                // message, and any other length, such as 11 or 13, gets the length message.
                if (mEditText.getText().toString().length()>0 && mEditText.getText().toString().length()==12){
                    obtainDataFromServer();
                }else {
                    if (mEditText.length()==0 || mEditText.getText().toString().equals("")){
                        showToast("红包口令不能为空",Toast.LENGTH_SHORT);
                    }else {
                        showToast("红包口令长度为12位",Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    @Override
    public String setTag() {
        return TAG;
    }

    private void initView() {
        getXTActionBar().setTitleText("口令红包");
    }

    /**
     * The dialog shown here is removed in both listeners; on success, that happens after the next
     * screen has been started.
     */
    private void obtainDataFromServer() {
        showProgressDialog(this);

        Response.Listener<PassWordRedEnvelopeEntity> listener = new Response.Listener<PassWordRedEnvelopeEntity>() {
            @Override
            public void onResponse(PassWordRedEnvelopeEntity entity) {
                Bundle bundle = new Bundle();
                // "params" is the key PassWordRedEnvelopeReceiveActivity reads. The amount string
                // must be a number.
                bundle.putString("params",entity.getPackAmt());
                startActivity(PassWordRedEnvelopeReceiveActivity.class,bundle);
                // Clearing after the next screen has started means that coming back here shows an
                // empty field.
                mEditText.setText("");

                removeProgressDialog();
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is removed before the error view is shown, so the two do not overlap.
                removeProgressDialog();
                onShowErrorView(error);
            }
        };

        GsonRequest<PassWordRedEnvelopeEntity> request =
                new GsonRequest<PassWordRedEnvelopeEntity>(Request.Method.POST, BizConstants.GET_PASSW_RED_ENVELOP_URL,
                        PassWordRedEnvelopeEntity.class, listener,
                        errorListener ,this){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        //取出登录用户信息
                        UserToken userToken = MyApplication.getInstance().getUserToken();
                        Map<String, String> params = new HashMap<>();
                        //获取红包口令
                        String rpCommand = mEditText.getText().toString();
                        // getParams runs when Volley builds the request body, so the command is
                        // read from the field at send time, as typed and without trimming.
                        params.put("phoneNo", userToken.getPhone());
                        params.put("token", userToken.getToken());
                        params.put("rpCommand", rpCommand);

                        // The footer is a LinkedHashMap, so its entries keep the order phone,
                        // token, command. It goes to RequestParamsWrapper along with the plain
                        // params and false.
                        Map<String, String> requestFooter = new LinkedHashMap<>();
                        requestFooter.put("phoneNo", userToken.getPhone());
                        requestFooter.put("token", userToken.getToken());
                        requestFooter.put("rpCommand",rpCommand);
                        RequestParamsWrapper paramsWrapper = new
                                RequestParamsWrapper(params, requestFooter, false);
                        return paramsWrapper.getParams();
                    }
                };
        performRequest(request);

    }
}
