/*
 * Formats the current moment with a SimpleDateFormat pattern in the device's default locale and
 * time zone.
 */
package com.seltario.hongbao.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class CalendarUtil {

    /**
     * 按格式返回当前时间，如"yyyy-MM-dd"
     */
    public static String getNowTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
