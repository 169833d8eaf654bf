/*
 * Empty subclass of Umeng's WeChat callback activity; all of its behavior is inherited.
 */
package com.seltario.hongbao.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
