// Stand-in for the UMeng social SDK's com.umeng.socialize.controller.UMSocialService: shares nothing; postShare reports success at once.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

    private SocializeConfig config = new SocializeConfig();

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent shareMedia) {
    }

    /**
     * Unlike UMeng's postShare, which sends the content to the platform before calling back.
     */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        listener.onComplete(platform, 200, null);
    }
}
