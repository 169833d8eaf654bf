// Stand-in for Baidu push's com.baidu.android.pushservice.PushManager: no push service; startWork does nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
