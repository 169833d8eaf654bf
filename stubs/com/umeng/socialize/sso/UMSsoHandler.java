// Stand-in for the UMeng social SDK's com.umeng.socialize.sso.UMSsoHandler: common base of the platform handlers; no platform is contacted.
package com.umeng.socialize.sso;

public class UMSsoHandler {

    public void setTargetUrl(String targetUrl) {
    }

    public void addToSocialSDK() {
    }
}
