/*
 * Converts objects to and from JSON text through one shared Jackson mapper. Jackson's checked
 * IOException is wrapped in the unchecked UnexpectedException, so callers need no try block.
 */
package com.veldevel.ocp.common.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.veldevel.ocp.core.exception.UnexpectedException;

import java.io.IOException;

public final class JsonUtils {

    /**
     * Java time values are written as ISO-8601 strings rather than numbers. On reading, properties
     * that the target class lacks are ignored instead of failing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().registerModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private JsonUtils() {}

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new UnexpectedException(e);
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new UnexpectedException(e);
        }
    }
}
