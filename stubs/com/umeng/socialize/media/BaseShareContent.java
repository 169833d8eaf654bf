// Stand-in for the UMeng social SDK's com.umeng.socialize.media.BaseShareContent: common base of the per-platform share contents; values are ignored.
package com.umeng.socialize.media;

public class BaseShareContent {

    public void setShareContent(String shareContent) {
    }

    public void setTitle(String title) {
    }

    public void setTargetUrl(String targetUrl) {
    }

    public void setShareImage(UMImage shareImage) {
    }
}
