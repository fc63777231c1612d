/*
 * Converts between objects and JSON text with one shared Jackson mapper, set up once in the static
 * block. Every reader builds a Jackson JavaType and passes it to read, which handles null input
 * and failures in one place; writing goes through toJsonString. Bean and list copies chain a write
 * and a read, and the remaining public methods are aliases that forward unchanged.
 */
package com.talrizo.core.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;

/**
 * JSON through Jackson 1.x. Properties the target type does not hold are skipped, so server JSON with
 * extra fields and copies between bean types both read. Unreadable input gives null, never an exception.
 */
public class JsonUtil {

    /**
     * Shared by every method here; getMapper hands out this same instance, so configuring it
     * changes how all of them read and write.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        // Without this, one JSON field the target lacks would fail the whole read, and read would
        // return null.
        MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // A bean with no serializable properties then writes as "{}" instead of failing.
        MAPPER.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
    }

    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    public static String toJsonString(Object o) {
        if (o == null) {
            return null;
        }
        try {
            return MAPPER.writeValueAsString(o);
        } catch (Exception e) {
            Log.w("JsonUtil", "toJsonString " + e);
            return null;
        }
    }

    public static String toJson(Object o) {
        return toJsonString(o);
    }

    /**
     * T is unchecked: the JavaType decides the real class, and a caller expecting another type
     * gets a ClassCastException at its own assignment.
     */
    private static <T> T read(String s, JavaType type) {
        if (s == null || s.length() == 0) {
            return null;
        }
        try {
            return MAPPER.<T>readValue(s, type);
        } catch (Exception e) {
            Log.w("JsonUtil", "fromJsonString " + e);
            return null;
        }
    }

    public static <T> T fromJsonString(String s, Class<T> cls) {
        return read(s, TypeFactory.defaultInstance().constructType(cls));
    }

    /** A generic type: cls with the given type parameters, e.g. (s, PageResult.class, FeedBean.class). */
    public static <T> T fromJsonString(String s, Class<T> cls, Class<?>... parameterClasses) {
        if (parameterClasses == null || parameterClasses.length == 0) {
            return fromJsonString(s, cls);
        }
        // Each given class becomes a type argument of cls, so nested items are built as those
        // classes rather than as generic maps.
        return read(s, TypeFactory.defaultInstance().constructParametricType(cls, parameterClasses));
    }

    public static <T> T fromJson(String s, Class<T> cls) {
        return fromJsonString(s, cls);
    }

    public static <T> List<T> fromJsonStringToList(String s, Class<T> cls) {
        // The result is always an ArrayList; a JSON object in place of an array fails and gives
        // null.
        return read(s, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, cls));
    }

    public static <T> List<T> fromJsonToList(String s, Class<T> cls) {
        return fromJsonStringToList(s, cls);
    }

    public static <T> List<T> fromJsonArray(String s, Class<T> cls) {
        return fromJsonStringToList(s, cls);
    }

    public static <T> List<T> parseList(String s, Class<T> cls) {
        return fromJsonStringToList(s, cls);
    }

    public static <T> Set<T> fromJsonStringToSet(String s, Class<T> cls) {
        // Duplicates by equals collapse and order is lost; fromJsonStringToLinkedSet keeps
        // first-seen order.
        return read(s, TypeFactory.defaultInstance().constructCollectionType(HashSet.class, cls));
    }

    public static <T> LinkedHashSet<T> fromJsonStringToLinkedSet(String s, Class<T> cls) {
        return read(s, TypeFactory.defaultInstance().constructCollectionType(LinkedHashSet.class, cls));
    }

    public static <A, B> Map<A, B> fromJsonStringToMap(String s, Class<A> keyCls, Class<B> valueCls) {
        return read(s, TypeFactory.defaultInstance().constructMapType(HashMap.class, keyCls, valueCls));
    }

    public static <A, B> LinkedHashMap<A, B> fromJsonStringToLinkedHashMap(String s, Class<A> keyCls, Class<B> valueCls) {
        return read(s, TypeFactory.defaultInstance().constructMapType(LinkedHashMap.class, keyCls, valueCls));
    }

    /** A map read from JSON (or any bean) turned into cls; null when it does not fit. */
    public static <T> T fromJsonMap(Object map, Class<T> cls) {
        if (map == null) {
            return null;
        }
        try {
            // convertValue uses the same mapper settings, so keys cls lacks are skipped here as
            // well.
            return MAPPER.convertValue(map, cls);
        } catch (Exception e) {
            Log.w("JsonUtil", "fromJsonMap " + e);
            return null;
        }
    }

    /** A copy of o as cls through JSON: properties both types hold are carried over, the rest dropped. */
    public static <T> T copyBean(Object o, Class<T> cls) {
        // A null o, or a failure at either step, gives null, because read turns toJsonString's
        // null into null.
        return fromJsonString(toJsonString(o), cls);
    }

    public static <T> List<T> copyList(List<?> list, Class<T> cls) {
        return fromJsonStringToList(toJsonString(list), cls);
    }
}
