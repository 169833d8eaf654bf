// Stand-in for the UMeng social SDK's com.umeng.socialize.media.QQShareContent: QQ share content.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
