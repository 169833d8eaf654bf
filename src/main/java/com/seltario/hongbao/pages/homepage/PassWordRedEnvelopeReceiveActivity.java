/*
 * Shows the amount of a redeemed command red envelope, read from the "params" extra, and offers
 * two actions. Use opens UseRedEnvelopeActivity and closes this screen; share opens the share flow
 * under the "commandRedPacketShare" key.
 */
package com.seltario.hongbao.pages.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.utils.ShareUtil;

import java.math.BigDecimal;

public class PassWordRedEnvelopeReceiveActivity extends XTActionBarActivity implements View.OnClickListener {

    private static final String TAG = "PassWordRedEnvelopeReceiveActivity";
    private String amount;
    private TextView mPrice;
    private Button mShareButton;
    private Button mUseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // amount has to be read before setContent, which formats it into the price text. With no
        // extras it stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            amount = extras.getString("params");
        }
        setLYContentView(R.layout.pass_word_red_envelope_receive_activity);
        initView();
        setContent();
        obtainDataFromServer();
    }

    private void setContent() {
        mPrice = (TextView) findViewById(R.id.re_price);
        mShareButton = (Button) findViewById(R.id.share_re);
        mUseButton = (Button) findViewById(R.id.use_re);
        // Trailing zeros are dropped, so "20.0" shows as "20元" and "10.50" as "10.5元". A null or
        // non-numeric amount throws.
        mPrice.setText(new BigDecimal(amount).stripTrailingZeros().toPlainString() + "元");

        mShareButton.setOnClickListener(this);
        mUseButton.setOnClickListener(this);
    }

    @Override
    public String setTag() {
        return TAG;
    }

    private void initView() {
        getXTActionBar().setTitleText("口令红包结果");
    }

    private void obtainDataFromServer() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.use_re:
                startActivity(UseRedEnvelopeActivity.class, null);
                // Finishing means that leaving the use screen does not come back to this result.
                finish();
                break;
            case R.id.share_re:
                // Sharing keeps this screen open, unlike the use button.
                ShareUtil.openShare(this, "commandRedPacketShare", null);
                break;
        }
    }
}
