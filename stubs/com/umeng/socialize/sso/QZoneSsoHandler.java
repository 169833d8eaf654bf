// Stand-in for the UMeng social SDK's com.umeng.socialize.sso.QZoneSsoHandler: QZone handler, no platform is contacted.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
