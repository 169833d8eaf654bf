// Stand-in for the UMeng social SDK's com.umeng.socialize.weixin.media.CircleShareContent: WeChat Moments share content.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
