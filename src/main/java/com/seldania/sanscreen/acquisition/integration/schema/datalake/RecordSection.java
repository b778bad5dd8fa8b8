/*
 * Base for the tag and field sections of a measurement record: an insertion-ordered map of names
 * to values, plus the JSON key each subclass writes under.
 */
package com.seldania.sanscreen.acquisition.integration.schema.datalake;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@JsonSerialize(using = RecordSectionSerializer.class)
public abstract class RecordSection {

    public enum Section {
        NAME("name"),
        TIMESTAMP("timestamp"),
        FIELDS("fields"),
        TAGS("tags");

        public final String jsonKey;

        Section(String jsonKey) {
            this.jsonKey = jsonKey;
        }
    }


    /**
     * Putting an existing key replaces its value but keeps the key's original position in the
     * order.
     */
    private final Map<String, Object> keyValueMap = new LinkedHashMap<>();

    public boolean isEmpty() {
        return keyValueMap.isEmpty();
    }

    public void putKeyValue(String key, String value) {
        this.keyValueMap.put(key, value);
    }

    public void putKeyValue(String key, Object value) {
        this.keyValueMap.put(key, value);
    }

    public Map<String, Object> getKeyValueMap() {
        // Read-only view; changes go through putKeyValue.
        return Collections.unmodifiableMap(keyValueMap);
    }

    abstract String getJsonKey();
}
