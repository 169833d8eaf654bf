// Stand-in for Baidu push's com.baidu.android.pushservice.PushConstants: the login type constant.
package com.baidu.android.pushservice;

public class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;
}
