/*
 * Converts JSON text into Java objects through one shared Gson instance, either by a plain class
 * or by a reflective Type for generic targets.
 */
package com.syrarel.umooc.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T jsonToBean(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
