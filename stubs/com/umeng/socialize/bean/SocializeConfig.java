// Stand-in for the UMeng social SDK's com.umeng.socialize.bean.SocializeConfig: the service's config; settings are ignored.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public void closeToast() {
    }

    public void setSsoHandler(UMSsoHandler ssoHandler) {
    }
}
