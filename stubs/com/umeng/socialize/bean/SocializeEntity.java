// Stand-in for the UMeng social SDK's com.umeng.socialize.bean.SocializeEntity: a callback parameter type only.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
