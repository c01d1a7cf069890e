package com.zentelio.open.login.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * JSON (de)serialisation with Gson. Numbers read into a Map or Object stay whole when they are
 * whole, so a bean read into a Map and written again keeps its ints.
 */
public class WrapJson {
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public static String toJSONString(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T jsonToObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
