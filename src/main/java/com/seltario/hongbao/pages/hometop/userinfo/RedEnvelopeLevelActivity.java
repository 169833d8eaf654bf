/*
 * Shows an amount passed in as the "params" extra, formatted with 元, under the title 账户等级. The
 * action bar gets a share icon that calls ShareUtil.openShare. The top-up button opens
 * TopUpActivity and closes this screen. onCreate must read the extra before setContent, which
 * formats it.
 */
package com.seltario.hongbao.pages.hometop.userinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.pages.homepage.TopUpActivity;
import com.seltario.hongbao.utils.ShareUtil;

import java.math.BigDecimal;

public class RedEnvelopeLevelActivity extends XTActionBarActivity{

    private static final String TAG = RedEnvelopeLevelActivity.class.getSimpleName();

    private ImageView mImageView;
    private Button mTopUpButton;
    private TextView mTextView;

    private String num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            // num stays null when the activity starts without extras; setContent passes it to
            // BigDecimal, so it must hold a numeric string.
            num = bundle.getString("params");
        }
        // The layout is set before initView and setContent, because both look up their views in
        // it.
        setLYContentView(R.layout.red_envelope_level_activity);
        initView();
        setContent();
        obtainDataFromServer();
    }

    private void setContent(){
        mImageView = (ImageView)findViewById(R.id.level_image);
        mTopUpButton = (Button)findViewById(R.id.go_top_up);
        mTextView =(TextView)findViewById(R.id.level_count);

        // The amount arrives as text, and its trailing zeros are dropped before the unit is added,
        // so "200.0" shows as "200元" and "1.05" stays "1.05元".
        mTextView.setText(new BigDecimal(num).stripTrailingZeros().toPlainString()+"元");
        mTopUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(TopUpActivity.class,null);
                // Finishing here means Back from TopUpActivity does not return to this screen.
                finish();
            }
        });
    }

    @Override
    public String setTag() {
        return TAG;
    }

    private void initView(){
        getXTActionBar().setTitleText("账户等级");
    /* add right button */
        ImageView button = new ImageView(this);
        button.setImageResource(R.drawable.share_ic);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtil.openShare(RedEnvelopeLevelActivity.this, "oilMoneyShare", null);

            }
        });
        getXTActionBar().addRightView(button);
    }

    private void obtainDataFromServer(){

    }
}
