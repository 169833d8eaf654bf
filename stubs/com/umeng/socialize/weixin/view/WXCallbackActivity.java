// Stand-in for the UMeng social SDK's com.umeng.socialize.weixin.view.WXCallbackActivity: WeChat's callback screen; with no WeChat nothing calls back, so it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
