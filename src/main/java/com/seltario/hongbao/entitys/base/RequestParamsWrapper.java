/*
 * Builds the key-value parameters of a request and signs them. The constructor adds reqTime, the
 * current time in milliseconds, to both maps. When isToken is true, it also adds phone and token
 * from the application's user token. init then signs mAttes and puts the result into mParams as
 * sign. getParamsString later encodes mParams into a query string with a freshly computed sign and
 * caches it.
 */
package com.seltario.hongbao.entitys.base;

import com.seltario.hongbao.MyApplication;
import com.seltario.hongbao.common.UserToken;
import com.seltario.hongbao.utils.NMD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 对Volley的http请求的参数进行封装，规定请求参数为“key-value”集合
 */
public class RequestParamsWrapper {

    private Map<String, String> mParams;
    /**
     * Entries covered by the sign; it defaults to a LinkedHashMap, so signing follows insertion
     * order.
     */
    private Map<String, String> mAttes = new LinkedHashMap<>();
    private Boolean isToken;

    private String paramStr;

    private static final String REQ_KEY_UID = "uid"; // 用户的id
    private static final String REQ_KEY_TOKEN = "t"; // 用于唯一标识用户

    public RequestParamsWrapper(Map<String, String> params,
                                Map<String, String> Attes, Boolean isToken) {
        // Both maps are the caller's own objects, so the entries added below appear in them too.
        mParams = params;
        if (Attes != null) {
            mAttes = Attes;
        }
        this.isToken = isToken;
        // One timestamp shared by both maps, so the sent value and the signed value match.
        String reqTime = Calendar.getInstance().getTimeInMillis() + "";
        if (isToken) {
            UserToken userToken = MyApplication.getInstance().getUserToken();
            mParams.put("phoneNo", userToken.getPhone());
            mParams.put("token", userToken.getToken());
            mParams.put("reqTime", reqTime);
            mAttes.put("phoneNo", userToken.getPhone());
            mAttes.put("token", userToken.getToken());
            mAttes.put("reqTime", reqTime);
        } else {
            mParams.put("reqTime", reqTime);
            mAttes.put("reqTime", reqTime);
        }
        init();

    }

    // 用mAttes计算签名并放入请求参数
    private void init() {
        // Appends key=value& for each URL-encoded entry in iteration order, adds the fixed key
        // pair and takes the upper-case MD5; for example, a=1 and reqTime=5 give the input
        // a=1&reqTime=5&key=appSignKey.
        StringBuilder encodedParams = new StringBuilder();
        try {
            if (mAttes != null) {
                for (Entry<String, String> entry : mAttes.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    encodedParams.append('&');
                }
                String paramAtte = encodedParams.toString() + "key=appSignKey";
                String sign = NMD5Util.MD5(paramAtte).toUpperCase();
                mParams.put("sign", sign);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same scheme over every entry currently in mParams, appends sign=value to the
     * string and overwrites sign in mParams with the new value.
     */
    private void encodeParamsStr() {
        StringBuilder encodedParams = new StringBuilder();
        try {
            if (mParams != null) {
                for (Entry<String, String> entry : mParams.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    encodedParams.append('&');
                }
                String paramAtte = encodedParams.toString() + "key=appSignKey";
                String sign = NMD5Util.MD5(paramAtte).toUpperCase();
                encodedParams.append(URLEncoder.encode("sign", "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(sign, "UTF-8"));
                mParams.put("sign", sign);
                paramStr = encodedParams.toString();
            }
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: UTF-8", uee);
        }
    }

    /**
     * Built on the first call and then reused from paramStr.
     */
    public String getParamsString() {
        if (paramStr == null) {
            encodeParamsStr();
        }
        return paramStr;
    }

    public Map<String, String> getParams() {
        return mParams;
    }
}
