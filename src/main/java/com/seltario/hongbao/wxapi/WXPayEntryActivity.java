/*
 * Shows the result of a WeChat payment. onCreate builds the result screen and puts a share button
 * in the action bar. It then hands the launching intent to the WeChat API, which calls back
 * onResp. onNewIntent does the same for a reused instance. onResp fills the screen only for
 * responses of type 5, treating errCode 0 as success and any other code as failure. On success, a
 * delayed handler message closes the screen after three seconds. On failure, the screen shows a
 * prompt dialog and hides the share button.
 */
package com.seltario.hongbao.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.seltario.hongbao.MyApplication;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.common.Constants;
import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.utils.ShareUtil;

public class WXPayEntryActivity extends XTActionBarActivity implements IWXAPIEventHandler  {
	
	private static final String TAG = "WXPayEntryActivity";
	
    private IWXAPI api;

    private ImageView mImageView;
    private TextView codeText;
    private TextView contentText;
    private TextView descText;

    /**
     * Message codes that mHandler branches on. RECHARGE_FAILED finishes the activity;
     * RECHARGE_SUCCESS releases app state and opens the home screen.
     */
    private static final int RECHARGE_SUCCESS = 546;
    private static final int RECHARGE_FAILED = 547;

    private ImageView view;

    /**
     * 设置标志
     */
    @Override
    public String setTag() {
        return TAG;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLYContentView(R.layout.pay_result);
        getXTActionBar().setTitleText("充值结果");
        // Kept in a field so the failure branch of onResp can hide this share button.
        view = new ImageView(this);
        view.setImageResource(R.drawable.share_ic);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.openShare(WXPayEntryActivity.this, "rechargeSuccessShare", null);

            }
        });
        getXTActionBar().addRightView(view);

        // These lookups work only after setLYContentView has set the pay_result layout.
        mImageView = (ImageView) findViewById(R.id.result_image);
        codeText = (TextView) findViewById(R.id.result_code);
        contentText = (TextView) findViewById(R.id.result_content);
        descText = (TextView) findViewById(R.id.result_desc);


    	// api must exist before handleIntent here, and onNewIntent reuses the same instance.
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // The SDK reads the launching intent and calls onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return the newest one.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: 微信支付回调
		if (resp.getType() == 5) {
            // Zero is the only success code; every nonzero errCode takes the default branch.
            switch(resp.errCode) {
                case 0:
                    mImageView.setImageResource(R.drawable.recharge_success);
                    contentText.setText("支付成功");
                    descText.setVisibility(View.VISIBLE);
                    // Constants.PAY_ORDER_ID is read as it stands when the callback arrives, so it
                    // must hold the current order id before the payment starts.
                    codeText.setText("您的订单号为:"+Constants.PAY_ORDER_ID);
                    // After 3000 ms the handler receives RECHARGE_FAILED, whose branch finishes
                    // this screen.
                    mHandler.sendEmptyMessageDelayed(RECHARGE_FAILED, 3000);
                    break;
                //普通错误类型
                default:
                    mImageView.setImageResource(R.drawable.recharge_failed);
                    contentText.setText("支付失败");
                    descText.setVisibility(View.GONE);

                    contentText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    codeText.setText(R.string.pay_reult);
                    // The dialog repeats the pay_reult string already shown in codeText.
                    showPromptDialog("提示",getResources().getString(R.string.pay_reult),"确定");
                    view.setVisibility(View.GONE);
                    break;
            }
		}
	}

    /**
     * Created on the main thread during construction, so messages are handled on the main looper,
     * where the view calls are allowed.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == RECHARGE_FAILED) {
                finish();
            } else if(msg.what == RECHARGE_SUCCESS) {
                // This branch starts the home screen and also rebinds the action bar's left button
                // to do the same.
                MyApplication.getInstance().release();
                startActivity(HomeMainActivity.class,null);
                getXTActionBar().setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyApplication.getInstance().release();
                        startActivity(HomeMainActivity.class,null);
                    }
                });
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });
}
