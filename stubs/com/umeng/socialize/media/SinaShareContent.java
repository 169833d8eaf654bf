// Stand-in for the UMeng social SDK's com.umeng.socialize.media.SinaShareContent: Weibo share content.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
