// Stand-in for the UMeng social SDK's com.umeng.socialize.weixin.media.WeiXinShareContent: WeChat friend share content.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
