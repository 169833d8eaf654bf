// Stand-in for the UMeng social SDK's com.umeng.socialize.media.UMImage: a share image given by resource id or URL; nothing is loaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
