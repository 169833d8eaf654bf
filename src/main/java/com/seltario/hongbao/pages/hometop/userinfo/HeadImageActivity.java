package com.seltario.hongbao.pages.hometop.userinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.widgets.CircleImage;

import java.util.List;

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
				imagePath = getIntent().getStringExtra("headimagepath");
				Log.d(TAG, "imagepath:"+imagePath);
		headImage = (CircleImage) findViewById(R.id.head_image);
		commitBtn = (Button)findViewById(R.id.commit_btn);
		
		if(!TextUtils.isEmpty(imagePath)){
			ImageLoader.getInstance().displayImage("file://"+imagePath, headImage);
		}
	}
	
	private void upMotifyImage() {
	}

	/**
	 * Returns true only when the text parses to a JSON object. For example, "{}" gives true, while
	 * "[]", "" and malformed text give false. json must not be null.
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
