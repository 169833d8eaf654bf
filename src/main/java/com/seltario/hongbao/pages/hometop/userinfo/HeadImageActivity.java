/*
 * Lets the user upload a new head image taken from the local file path in the "headimagepath"
 * extra, with a preview shown first. On commit, upMotifyImage reads the whole file, Base64-encodes
 * it and posts it as the "headImage" parameter. On success it stores the server's headPic under
 * "hewdImagePath" through putString, returns the same value in the result intent and finishes.
 * isValidJson is a separate helper that reports whether a string parses as a JSON object.
 */
package com.seltario.hongbao.pages.hometop.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.entitys.UserInfoEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.widgets.CircleImage;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更改头像
 */
public class HeadImageActivity extends XTActionBarActivity {
	private static final String TAG = HeadImageActivity.class.getSimpleName(); 
	private static final boolean DEBUG = true;

	private CircleImage headImage;
	private Button commitBtn;
	private String imagePath;
	private List<String> pnames;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLYContentView(R.layout.head_image_activity);
		initView();
	}
	private void initView() {
		getXTActionBar().setTitleText("修改头像");
				// Stays null if the caller passes no "headimagepath" extra, and the preview is
				// then skipped.
				imagePath = getIntent().getStringExtra("headimagepath");
				Log.d(TAG, "imagepath:"+imagePath);
		headImage = (CircleImage) findViewById(R.id.head_image);
		commitBtn = (Button)findViewById(R.id.commit_btn);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upMotifyImage();
			}
		});
		
		if(!TextUtils.isEmpty(imagePath)){
			ImageLoader.getInstance().displayImage("file://"+imagePath, headImage);
		}
	}
	
	/**
	 * 上传头像：图片文件的 Base64 放在 headImage 中，成功后返回服务器给的 headPic
	 */
	private void upMotifyImage() {
		// Declared final so the anonymous getParams can read it, and assigned only when the file
		// reads fully.
		final String imageBase64;
		try {
			InputStream in = new FileInputStream(imagePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			// Copies the file in 8192-byte chunks until read returns -1 at end of stream.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// NO_WRAP yields a single line with no inserted newlines, so the value goes into one
			// form parameter unchanged.
			imageBase64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			showToast("读取图片失败", Toast.LENGTH_SHORT);
			// Returning here means a read failure shows only a toast, with no progress dialog and
			// no request.
			return;
		}
		showProgressDialog(this);
		GsonRequest<UserInfoEntity.UserData> request = new GsonRequest<UserInfoEntity.UserData>(Request.Method.POST,
				BizConstants.UPLOAD_HEAD_IMAGE_URL, UserInfoEntity.UserData.class, new Response.Listener<UserInfoEntity.UserData>() {
			@Override
			public void onResponse(UserInfoEntity.UserData response) {
				removeProgressDialog();
				// A null response gives a null headPic, which is still stored and returned with
				// RESULT_OK.
				String headPic = response == null ? null : response.getHeadPic();
				// The same key is cleared to null by MoreActivity's logout handler.
				putString("hewdImagePath", headPic);
				Intent intent = new Intent();
				intent.putExtra("hewdImagePath", headPic);
				setResult(RESULT_OK, intent);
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
				params.put("headImage", imageBase64);
				return new RequestParamsWrapper(params, null, true).getParams();
			}
		};
		performRequest(request);
	}

	/**
	 * Returns false for an empty string and for unparseable text, logging each case. Valid JSON
	 * that is not an object also returns false, so "{}" gives true and "[1]" gives false.
	 */
	public boolean isValidJson(String json){
		boolean valid = false;
		if(json.equals("")){
			Log.d("GsonUtil","json数据为空！！！");
		}else{
			try{
				JsonParser parser = new JsonParser();
				JsonElement element = parser.parse(json);
				valid = element.isJsonObject();
			}catch(JsonSyntaxException e){
				Log.d("GsonUtil",json+"is invalid json str",e);
			}
		}
		return valid;
	}
	
	@Override
	public String setTag() {
		return TAG;
	}
}
