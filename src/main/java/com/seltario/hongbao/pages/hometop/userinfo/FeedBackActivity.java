/*
 * Collects a feedback message and a phone number and posts them to the server. setContent binds
 * the two inputs and keeps a character counter, shown as "n/200", in step with the message. The
 * action-bar button validates the inputs and then calls submitFeedback. On success it shows a
 * toast and closes the screen; on failure it hands the error to onShowErrorView.
 */
package com.seltario.hongbao.pages.hometop.userinfo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.entitys.PassWordRedEnvelopeEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.utils.StringUtil;
import com.seltario.hongbao.widgets.ContainsEmojiEditText;

import java.util.HashMap;
import java.util.Map;

/*
 意见反馈
 */

public class FeedBackActivity extends XTActionBarActivity {

	private static final String TAG = "FeedBackActivity";
	private ContainsEmojiEditText mContent;
	private EditText mPhone;
	private TextView textLength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getIntent().getExtras();
		
		setLYContentView(R.layout.feed_back_activity);

		// initView installs the click listener, which reads mContent and mPhone, and setContent
		// assigns them. Both run in onCreate, before any click can arrive.
		initView();

		setContent();

		obtainDataFromServer();
	}




	private void setContent() {
		mContent = (ContainsEmojiEditText) findViewById(R.id.back_content);
		mPhone = (EditText) findViewById(R.id.back_phone);
		textLength = (TextView) findViewById(R.id.text_length);
		mContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the current length on every edit, so a 15-character message shows
				// "15/200". This code only displays the 200 and does not cap the input.
				textLength.setText(mContent.getText().length() + "/200");
			}
		});
	}

	@Override
	public String setTag() {
		return TAG;
	}

	private void initView(){

		getXTActionBar().setTitleText("您的建议");
		Button mBut = new Button(this);
		mBut.setText("完成");
		mBut.setTextColor(getResources().getColor(android.R.color.white));
		mBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order: an empty message, then an empty phone number, then
				// the phone format via StringUtil.isPhone. Only the first failure is toasted, and
				// the request is sent only when all three pass.
				if(TextUtils.isEmpty(mContent.getText().toString())){
					showToast("您的建议不能为空!", Toast.LENGTH_SHORT);
				}else if(TextUtils.isEmpty(mPhone.getText().toString())){
					showToast("您的号码不能为空!", Toast.LENGTH_SHORT);
				}else if(!StringUtil.isPhone(mPhone.getText().toString())){
					showToast("请输入正确的手机号码!", Toast.LENGTH_SHORT);
				}else{
					submitFeedback();
				}
			}
		});
		getXTActionBar().addRightView(mBut);
	}

	private void submitFeedback(){
		showProgressDialog(this);
		GsonRequest<PassWordRedEnvelopeEntity> gsonRequest = new GsonRequest<PassWordRedEnvelopeEntity>(Request.Method.POST,
				BizConstants.SET_USER_FEED_BACK_URL,
				PassWordRedEnvelopeEntity.class,
				new Response.Listener<PassWordRedEnvelopeEntity>() {
					// Only the arrival of a parsed response matters here; none of its fields are
					// read.
					@Override
					public void onResponse(PassWordRedEnvelopeEntity response) {
						showToast("提交成功", Toast.LENGTH_SHORT);
						removeProgressDialog();
						// The toast is shown before finish, so it stays visible after the screen
						// closes.
						finish();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						removeProgressDialog();
						onShowErrorView(error);
					}
				},
				this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<String, String>();
				// The fields are read when Volley builds the request body, so the text at that
				// moment is what gets sent.
				params.put("content", mContent.getText().toString());
				params.put("phoneNo", mPhone.getText().toString());
				RequestParamsWrapper requestParamsWrapper =
						new RequestParamsWrapper(params, null, false);
				return requestParamsWrapper.getParams();
			}
		};
		performRequest(gsonRequest);
	}



	private void obtainDataFromServer(){

	}


}
