// Stand-in for the UMeng social SDK's com.umeng.socialize.controller.listener.SocializeListeners: the share callback.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        /** eCode 200 is ok, 40000 is cancelled */
        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
