package com.tellerel.flnews.model;

import com.google.gson.Gson;

/** Reads back the JSON that the beans write with toJson(). */
public class CommonConfig {
    /**
     * A null json string gives null back instead of an object.
     */
    public static <T> T fromJson(String json, Class<T> type) { return new Gson().fromJson(json, type); }
}
