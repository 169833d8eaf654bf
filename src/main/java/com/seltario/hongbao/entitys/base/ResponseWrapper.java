package com.seltario.hongbao.entitys.base;

import java.lang.reflect.Type;

/**
 * 封装服务器的返回数据 封装过的数据才能进入{@link com.android.volley.Response.Listener}
 */
public interface ResponseWrapper {

    /**
     * Parse the specified {@link java.lang.String}
     * @param response the original string response.
     * @param type the type info of the response body.
     * @param <T> the <b>data</b> body of the wrapper.
     * @return the object of {@link T}.
     */
    public <T> T parse(String response, Type type);
    /**
     * Parse the specified {@link java.lang.String}
     * @param response the original string response.
     * @param classOfT the class type of the object.
     * @param <T> the <b>data</b> body of the wrapper.
     * @return the object of {@link T}.
     */
    public <T> T parse(String response, Class<T> classOfT);

}
