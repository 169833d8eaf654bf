// Stand-in for the UMeng social SDK's com.umeng.socialize.sso.SinaSsoHandler: Weibo handler, no platform is contacted.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
