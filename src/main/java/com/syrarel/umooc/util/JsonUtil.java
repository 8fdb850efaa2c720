/*
 * Reads typed values from an org.json object without throwing. A missing key, a JSON null or a
 * null object all fall back to a default. Dates are accepted either as millisecond numbers or as
 * text in a few formats.
 */
package com.syrarel.umooc.util;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 安全读取 JSONObject 的值: 没有或为 null 时返回默认值
 */
public class JsonUtil {

    /**
     * Every getter goes through this check, and an explicit JSON null counts as absent.
     */
    private static boolean has(JSONObject json, String key) {
        return json != null && json.has(key) && !json.isNull(key);
    }

    public static String getString(JSONObject json, String key) {
        return has(json, key) ? json.optString(key) : null;
    }

    /**
     * 没有这个值时返回 -1
     */
    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, -1);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        // The default comes back both when the key is absent and when optInt cannot read the value
        // as a number.
        return has(json, key) ? json.optInt(key, defaultValue) : defaultValue;
    }

    public static long getLong(JSONObject json, String key) {
        return has(json, key) ? json.optLong(key, -1) : -1;
    }

    public static float getFloat(JSONObject json, String key) {
        return has(json, key) ? (float) json.optDouble(key, 0) : 0;
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return has(json, key) && json.optBoolean(key, false);
    }

    /**
     * 毫秒数或 "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd" 格式的日期; 无法解析时返回 null
     */
    public static Date getDate(JSONObject json, String key) {
        if (!has(json, key)) return null;
        Object value = json.opt(key);
        if (value instanceof Number) return new Date(((Number) value).longValue());
        String s = String.valueOf(value);
        // The date-time pattern goes first because parsing with "yyyy-MM-dd" reads only the
        // leading date of a longer string and would drop the time.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(s);
            } catch (ParseException ignored) {
            }
        }
        try {
            // Last resort: a string of digits is read as milliseconds.
            return new Date(Long.parseLong(s));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
