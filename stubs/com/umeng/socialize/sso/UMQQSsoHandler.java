// Stand-in for the UMeng social SDK's com.umeng.socialize.sso.UMQQSsoHandler: QQ handler, no platform is contacted.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }
}
