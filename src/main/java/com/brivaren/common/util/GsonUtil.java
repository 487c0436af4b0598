/*
 * Wraps one shared Gson instance that converts objects to and from JSON, with helpers for lists
 * and generic types.
 */
package com.brivaren.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON to objects and back, on one shared Gson.
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static String obj2Json(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T json2Obj(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T json2Obj(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> List<T> gson2List(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        // Null or empty text gives an empty list instead of a parse error.
        if (json == null || json.isEmpty()) {
            return list;
        }
        // Each array element is converted on its own with clazz, since a List<T> target loses T at
        // runtime; text that is not a JSON array makes getAsJsonArray throw.
        for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }

    /**
     * The type raw&lt;args&gt;, e.g. createType(BaseResult.class, UserInfo.class) for BaseResult&lt;UserInfo&gt;.
     */
    public static Type createType(final Class raw, final Class... args) {
        // The result can go to json2Obj(json, Type) so Gson knows the generic arguments; a null
        // owner marks a top-level type.
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
