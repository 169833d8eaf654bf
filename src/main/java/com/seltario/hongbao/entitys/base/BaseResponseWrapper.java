/*
 * Turns a server JSON reply with code, msg and data into a typed result. parse reads the whole
 * reply into a raw wrapper and copies code, msg and data onto this instance, so the caller can
 * read the code afterwards. It then converts data into the requested type only when data is a
 * non-empty object, an array, or a non-empty string holding JSON; anything else yields null.
 */
package com.seltario.hongbao.entitys.base;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class BaseResponseWrapper<T> implements ResponseWrapper {
    private String code;
    private String msg;
    private Object data;

    public String getCode() {
        return code;

    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public <T> T parse(String response, Type type) {

        Gson gson = new Gson();

        // If wrapper is null, the fields keep whatever values they held before this call.
        BaseResponseWrapper wrapper = gson.fromJson(response, new TypeToken<BaseResponseWrapper>() {
        }.getType());
        T result = null;

        if (wrapper != null) {
            setCode(wrapper.getCode());
            setMsg(wrapper.getMsg());
            setData(wrapper.getData());
            // Gson reads a JSON object into this Object field as a Map and an array as a List,
            // which is what the branches test; numbers and booleans match no branch and give null.
            Object data = wrapper.getData();
            // 空的Map不解析
            if (data instanceof Map) {
                if (((Map) data).size() != 0) {
                    String dt = gson.toJson(wrapper.getData());
                    result = gson.fromJson(dt, type);
                }
            } else if (wrapper.getData() instanceof String) {// 宁缺毋滥
                String dt = (String) wrapper.getData();
                // Empty markers give null, except that a caller asking for EmptyEntity.class gets
                // a new EmptyEntity, e.g. data "{}" with EmptyEntity.class.
                if (TextUtils.isEmpty(dt) || wrapper.getData().equals("\"\"") || wrapper.getData().equals("{}") || wrapper.getData().equals("[]")) {
                    // 如果返回值为空且接受类型为空，则返回空的数据
                    if (type instanceof Class && ((Class) type).getName().equals(EmptyEntity.class.getName())) {
                        result = (T) (new EmptyEntity());
                    }
                } else {
                    // The string is parsed again as JSON text, so data "{\"id\":1}" with a
                    // matching class gives that object.
                    result = gson.fromJson(dt, type);
                }
            } else if (data instanceof List) {
                String dt = gson.toJson(wrapper.getData());
                result = gson.fromJson(dt, type);
            }
        }
        return result;
    }

    @Override
    public <T> T parse(String response, Class<T> classOfT) {
        return parse(response, (Type) classOfT);
    }

    /**
     * Marker type that lets a caller accept an empty data field and still get a non-null result.
     */
    public static class EmptyEntity {
    }
}
