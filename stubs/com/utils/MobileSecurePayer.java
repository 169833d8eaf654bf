// Stand-in for the LianLian pay SDK's com.utils.MobileSecurePayer: billing stand-in, answers unpaid.
// pay() shows no pay screen; it posts the result later to the handler as message `what`, with obj
// {"ret_code":"1006","ret_msg":"用户中途取消支付操作"} (the user cancelled).
package com.utils;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {

    /** ret_code of the next result. Test-only switch: nothing in the app sets it; "0000" answers paid. */
    public static String nextRetCode = "1006";

    public boolean pay(String content, Handler handler, int what, Activity activity, boolean isTest) {
        String retMsg = "0000".equals(nextRetCode) ? "交易成功" : "用户中途取消支付操作";
        String result = "{\"ret_code\":\"" + nextRetCode + "\",\"ret_msg\":\"" + retMsg + "\"}";
        // 不同步返回：结果在调用者返回后才处理
        handler.obtainMessage(what, result).sendToTarget();
        return true;
    }
}
