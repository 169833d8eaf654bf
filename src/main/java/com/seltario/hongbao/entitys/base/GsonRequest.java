/*
 * A Volley request whose body is decoded with the charset from the response headers and handed to
 * one BaseResponseWrapper, whose code decides the outcome. Code 00000 gives success and delivers
 * the parsed data to the listener. Code 10004 yields an error and, when a context was given, logs
 * the user out and opens the home and login screens. 99999 and codes of any length other than five
 * become a ServerError. Other five-character codes become an error carrying msg.
 */
package com.seltario.hongbao.entitys.base;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.seltario.hongbao.MyApplication;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.common.Constants;
import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.pages.login.LoginActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

    /**
     * One wrapper per request: parse stores code and msg here, and the branches below read them
     * right after the call.
     */
    private BaseResponseWrapper<T> mResponseWrapper;
    private final Listener<T> mListener;
    private Type mType;
    private Context context;

    public static final String RESP_CODE_SUCCESS = "00000";// 业务执行成功
    public static final int RESP_CODE_BIZ_ERROR_COUNT = 5; // 业务错误码的固定长度
    public static final String RESP_CODE_SERVER_ERROR = "99999";// 系统错误的返回码固定标志
    public static final String RESP_CODE_TOKEN_ERROR = "10004";// token过期

    /**
     * Without a context, the token-expiry branch only returns an error and changes no login state.
     */
    public GsonRequest(int method, String url, Type type, Listener<T> listener, ErrorListener errorListener) {
        super(method, url, errorListener);
        mType = type;
        mResponseWrapper = new BaseResponseWrapper<T>();
        mListener = listener;
        Log.d("request", url);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            Response<T> parsedResponse;
            // An unsupported charset ends up as the ParseError below.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.d("response", "" + jsonString);
            T result = mResponseWrapper.parse(jsonString, mType);
            // The success value can be null when data was empty; cache headers come from the HTTP
            // response.
            if (RESP_CODE_SUCCESS.equals(mResponseWrapper.getCode())) {
                parsedResponse = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } else if (mResponseWrapper.getCode().equals(RESP_CODE_TOKEN_ERROR)) {
                // token过期：清除登录信息并跳转到登录页；网络线程间只执行一次
                synchronized (GsonRequest.class) {
                    // Constants.FIRST_OPEN works as a one-shot flag: the first request to see code
                    // 10004 clears it under the class lock, so concurrent requests do not repeat
                    // the logout.
                    if (context != null && Constants.FIRST_OPEN) {
                        Constants.FIRST_OPEN = false;
                        MyApplication.getInstance().release();
                        // The context must be an XTActionBarActivity, since its config preferences
                        // and putString are used to drop the saved token, phone and image path.
                        XTActionBarActivity xt = (XTActionBarActivity) context;
                        xt.getConfig().edit().remove("loginToken").commit();
                        xt.getConfig().edit().remove("loginPhone").commit();
                        xt.putString("hewdImagePath", null);
                        // Home is started first, so the login screen is the last one launched.
                        context.startActivity(new Intent(context, HomeMainActivity.class));
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }
                parsedResponse = Response.error(new VolleyError(mResponseWrapper.getMsg()));
            } else if (mResponseWrapper.getCode().equals(RESP_CODE_SERVER_ERROR)) {
                // Checked before the length, since the system-error code has five characters too.
                parsedResponse = Response.error(new ServerError(response));
            } else if (mResponseWrapper.getCode().length() == RESP_CODE_BIZ_ERROR_COUNT) {
                parsedResponse = Response.error(new VolleyError(mResponseWrapper.getMsg()));
            } else {
                parsedResponse = Response.error(new ServerError(response));
            }
            return parsedResponse;
        }
        catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    public GsonRequest(int method, String url, Type type, Listener<T> listener,
                       ErrorListener errorListener, Context context) {
        this(method, url, type, listener, errorListener);
        this.context = context;
    }

    public GsonRequest(String url, Type type, Listener<T> listener,
                       ErrorListener errorListener) {
        this(Method.GET, url, type, listener, errorListener);
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        return super.setRetryPolicy(retryPolicy);
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return super.getRetryPolicy();
    }

    @Override
    protected void deliverResponse(T response) {
        // Receives only the result of a success response; Volley routes errors to the
        // ErrorListener given to the constructor.
        mListener.onResponse(response);
    }
}
