/*
 * Null-safe format checks backed by precompiled regexes. Each one returns false for null and
 * requires the whole string to match.
 */
package com.seltario.hongbao.utils;

import java.util.regex.Pattern;

/**
 * 字符串校验
 */
public class StringUtil {

    //手机号：1开头的11位数字
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * An empty string fails, because at least one digit is required.
     */
    private static final Pattern NUM = Pattern.compile("^\\d+$");

    public static boolean isPhone(String str) {
        return str != null && PHONE.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    /**
     * 是否纯数字
     */
    public static boolean isNum(String str) {
        return str != null && NUM.matcher(str).matches();
    }
}
