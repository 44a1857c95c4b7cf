/*
 * Static helpers that convert between JSON text and Java objects using one shared Gson instance.
 * Single objects go through Gson; lists are split with org.json's JSONArray and each element is
 * parsed on its own. The fromJsonAuto overloads choose between the two by whether the trimmed text
 * starts with '['. Parse failures in the object and list helpers are caught and printed, leaving
 * null or a partial list rather than an exception.
 */
package com.tellerel.flnews.utils;

import android.text.TextUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    /**
     * Created once in the static block and shared by every call.
     */
    private static com.google.gson.Gson gson = null;

    static {
        if (gson == null) {
            gson = new com.google.gson.Gson();
        }
    }

    private JsonUtils() {
    }

    /**
     * 转成json
     */
    public static String toJson(Object object) {
        String gsonString = null;
        if (gson != null) {
            gsonString = gson.toJson(object);
        }
        return gsonString;
    }

    /**
     * 转成bean
     */
    public static <T> T fromJson(String gsonString, Class<?> cls) {
        T t = null;
        // Null or empty input returns null without parsing.
        if (gson != null && !TextUtils.isEmpty(gsonString)) {
            try {
                // Malformed JSON is caught and null is returned; T is not checked against cls, so
                // a mismatch shows up as a ClassCastException where the caller assigns the result.
                t = (T) gson.fromJson(gsonString, cls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    /**
     * 转成list
     */
    public static <T> T fromJsonList(String gsonString, Class<?> cls) {
        List<T> list = new ArrayList<T>();
        try {
            // If the text is not a JSON array the list is returned empty; otherwise each element
            // is turned back into text and parsed alone, and one that Gson rejects becomes a null
            // entry rather than being dropped.
            org.json.JSONArray jsonArray = new org.json.JSONArray(gsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                T t = fromJson(jsonArray.getString(i), cls);
                list.add(t);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return (T) list;
    }

    /**
     * 同时支持转成bean，list
     */
    public static <T> T fromJsonAuto(String gsonString, String className) {
        // Leading spaces are ignored, so "  [1,2]" takes the list path; a null gsonString throws
        // NullPointerException here.
        if (gsonString.trim().startsWith("[")) {
            return (T) fromJsonListClassName(gsonString, className);
        } else {
            return (T) fromJsonClassName(gsonString, className);
        }
    }

    /**
     * 转成bean
     *
     * @param className  传入String类型的路径
     */
    public static <T> T fromJsonClassName(String gsonString, String className) {
        T t = null;
        // An unknown class name falls back to Object.class, so Gson still parses the text into its
        // generic maps, lists, strings and doubles.
        Class<?> cls = Object.class;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (gson != null && !TextUtils.isEmpty(gsonString)) {
            try {
                t = (T) gson.fromJson(gsonString, cls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    /**
     * 同时支持转成bean，list
     */
    public static <T> T fromJsonAuto(String gsonString, Class cls) {
        if (gsonString.trim().startsWith("[")) {
            return (T) fromJsonList(gsonString, cls);
        } else {
            return (T) fromJson(gsonString, cls);
        }
    }

    /**
     * 转成list
     *
     * @param className  String类型的路径
     */
    public static <T> T fromJsonListClassName(String gsonString, String className) {
        List<T> list = new ArrayList<T>();
        try {
            org.json.JSONArray jsonArray = new org.json.JSONArray(gsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                T t = fromJsonClassName(jsonArray.getString(i), className);
                list.add(t);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return (T) list;
    }


    /**
     * 转成map的
     */
    public static Map<?, ?> fromJsonMap(String gsonString) {
        Map<?, ?> map = null;
        if (gson != null) {
            // The anonymous TypeToken subclass keeps the Map type at runtime for Gson to read.
            Type typeOfT = new com.google.gson.reflect.TypeToken<Map<?, ?>>() {
            }.getType();
            // Unlike the other helpers, malformed JSON here is not caught, so Gson's
            // JsonSyntaxException reaches the caller.
            map = (Map<?, ?>) gson.fromJson(gsonString, typeOfT);
        }
        return map;
    }
}
