/*
 * Both methods use one shared Jackson ObjectMapper and one map type reference, so the class keeps
 * no per-instance state and subclasses reuse the same mapper.
 */
package com.soltevo.oci.common.json;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

/**
 * Reads a JSON object text into a map (nested objects become maps, arrays lists) and writes a map
 * back as JSON text. Keys keep the order they were read or put in.
 */
public class JsonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final TypeReference<Map<String, Object>> MAP_TYPE = new TypeReference<Map<String, Object>>() {};

    /**
     * A null or blank text gives null.
     */
    public Map<String, Object> fromJson(String json) throws IOException {
        // Malformed JSON, or a top-level array, is not caught here and reaches the caller as an
        // IOException.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return MAPPER.readValue(json, MAP_TYPE);
    }

    public String toJson(Map<String, ?> map) {
        try {
            return MAPPER.writeValueAsString(map);
        } catch (IOException e) {
            // Write failures are rethrown unchecked, so toJson declares no exception while
            // fromJson does.
            throw new IllegalArgumentException("Cannot write map as JSON", e);
        }
    }
}
