/*
 * Shows the outcome of a top-up from two Intent extras. onCreate reads 'params' and 'commonInt'
 * before inflating the layout. On failure it shows the failure image, params in red text and no
 * description. Otherwise it shows the success image, appends params to the order-number label and
 * adds a share icon to the action bar that opens the share flow.
 */
package com.seltario.hongbao.pages.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.utils.ShareUtil;

/**
 * 充值结果。"params" 为订单号时显示充值成功；"commonInt" 为 100 时 "params" 为支付返回的提示，
 * 显示失败或处理中。
 */
public class TopUpResultActivity extends XTActionBarActivity {
    private static final String TAG = "TopUpResultActivity";

    /**
     * commonInt 为此值时 params 是支付返回的提示
     */
    private static final int RESULT_MESSAGE = 100;

    private ImageView mImageView;
    private TextView codeText;
    private TextView contentText;
    private TextView descText;

    @Override
    public String setTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String params = null;
        // Defaults to 0, and getInt also returns 0 for a missing key, so an Intent without this
        // extra takes the success branch.
        int commonInt = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            params = extras.getString("params");
            commonInt = extras.getInt("commonInt");
        }
        setLYContentView(R.layout.pay_result);
        getXTActionBar().setTitleText("充值结果");

        mImageView = (ImageView) findViewById(R.id.result_image);
        codeText = (TextView) findViewById(R.id.result_code);
        contentText = (TextView) findViewById(R.id.result_content);
        descText = (TextView) findViewById(R.id.result_desc);

        if (commonInt == RESULT_MESSAGE) {
            // 失败或处理中：显示支付返回的提示，不能分享
            mImageView.setImageResource(R.drawable.recharge_failed);
            contentText.setText(params);
            // Failure text is colored red, and the description is hidden below so that only the
            // payment message remains.
            contentText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            codeText.setText(R.string.pay_reult);
            descText.setVisibility(View.GONE);
        } else {
            mImageView.setImageResource(R.drawable.recharge_success);
            contentText.setText("充值成功");
            codeText.setText("您的订单号为:" + params);
            descText.setVisibility(View.VISIBLE);
            // The share icon is created in code and added only on success, so the failure screen
            // has no share action.
            ImageView view = new ImageView(this);
            view.setImageResource(R.drawable.share_ic);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtil.openShare(TopUpResultActivity.this, "rechargeSuccessShare", null);
                }
            });
            getXTActionBar().addRightView(view);
        }
    }
}
