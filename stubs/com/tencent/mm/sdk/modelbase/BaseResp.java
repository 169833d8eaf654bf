// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp: a result handed to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 paid; -1 error; -2 cancelled by the user */
    public int errCode;

    /** 5 is a pay result */
    public abstract int getType();
}
