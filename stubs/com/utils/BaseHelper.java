// Stand-in for the LianLian pay SDK's com.utils.BaseHelper: JSON helpers.
package com.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

public class BaseHelper {

    public static String toJSONString(Object obj) {
        return new Gson().toJson(obj);
    }

    /** Never null: text that is not a JSON object gives an empty object. */
    public static JSONObject string2JSON(String str) {
        try {
            return new JSONObject(str);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
