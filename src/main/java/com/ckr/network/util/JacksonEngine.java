/*
 * Static JSON conversion on one shared ObjectMapper that turns every failure into null.
 */
package com.ckr.network.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON 转换；无法解析的文本返回 null
 */
public class JacksonEngine {
    /**
     * Unknown properties are skipped, so beans without ignoreUnknown still parse.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Null input returns null without calling Jackson.
            return json == null ? null : MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            // A parse failure also returns null, so callers cannot tell it apart from null input.
            return null;
        }
    }

    public static <T> T fromJson(String json, TypeReference<T> type) {
        try {
            return json == null ? null : MAPPER.readValue(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        try {
            // Serialization errors return null as well.
            return MAPPER.writeValueAsString(object);
        } catch (Exception e) {
            return null;
        }
    }
}
