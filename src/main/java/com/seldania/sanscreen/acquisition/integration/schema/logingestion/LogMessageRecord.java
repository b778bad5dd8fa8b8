/*
 * Holds one log record: the name of the log it belongs to, plus an insertion-ordered map of keys
 * to values that LogMessageFormatter turns into a JSON object. Putting an existing key replaces
 * its value but keeps its original position.
 */
package com.seldania.sanscreen.acquisition.integration.schema.logingestion;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONStreamAware;

public class LogMessageRecord implements JSONStreamAware {
    private final String name;
    private final Map<String, Object> keyValueMap = new LinkedHashMap<>();

    public LogMessageRecord(LogIngestionPayload payload) {
        this(payload.name);
    }

    LogMessageRecord(String name) {
        this.name = name;
    }

    public boolean isEmpty() {
        return keyValueMap.isEmpty();
    }

    public void putKeyValue(String key, String value) {
        keyValueMap.put(key, value);
    }

    public void putKeyValue(String key, Object value) {
        keyValueMap.put(key, value);
    }

    /**
     * Returns a read-only view, so callers see later puts but cannot change the map themselves.
     */
    public Map<String, Object> getKeyValueMap() {
        return Collections.unmodifiableMap(keyValueMap);
    }

    /**
     * Only the name is checked, so a record with no keys passes.
     */
    public void checkIntegrity() throws IntegrityException {
        if (StringUtils.isEmpty(name)) {
            throw new IntegrityException("log record name must be defined");
        }
    }

    @Override
    public void writeJSONString(Writer writer) throws IOException {
        // records are written by LogMessageFormatter as part of the payload
    }

    public String getLogName() {
        return name;
    }
}
