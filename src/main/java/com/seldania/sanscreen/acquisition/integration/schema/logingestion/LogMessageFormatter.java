/*
 * Builds the log ingestion JSON text from string templates. Each record's key/value map becomes an
 * object with one indented entry per line, and the objects are joined with ",\n" inside square
 * brackets.
 */
package com.seldania.sanscreen.acquisition.integration.schema.logingestion;

import com.seldania.sanscreen.acquisition.integration.schema.dynamic.JsonFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Custom JSON Formater which is used to format records to JSON payload
 * to be sent to the log ingestion endpoint.
 *
 * {@link JsonFormatter}
 */
public class LogMessageFormatter {
    static final String PAYLOAD_TEMPLATE = "[%s]";
    static final String RECORD_TEMPLATE = "{\n%s\n}"; // uses keyValues
    static final String STRING_ENTRY = "        \"%s\": \"%s\"";
    static final String NUMBER_ENTRY = "        \"%s\": %s";

    /**
     * An empty payload yields "[]". Two records yield "[{...},\n{...}]", where each object comes
     * from logRecordToJson in iteration order.
     */
    public static String toJsonString(LogIngestionPayload payload) {
        List<String> recordsJsons = new ArrayList<>(payload.size());

        for (LogMessageRecord record : payload) {
            recordsJsons.add(logRecordToJson(record));
        }

        String recordsJsonStr = StringUtils.join(recordsJsons, ",\n");

        return String.format(PAYLOAD_TEMPLATE, recordsJsonStr);
    }

    private static String logRecordToJson(LogMessageRecord record) {

        record.getLogName();
        String keyValueJson  = formatValues(record);

        return String.format(RECORD_TEMPLATE, keyValueJson);
    }

    /**
     * Entries follow the map's insertion order, and keys are always escaped. A Number value is
     * written unquoted through its toString. Any other value goes through String.valueOf and is
     * then escaped and quoted, so a null value becomes the quoted text "null". Example: host=a,
     * count=3 produces "host": "a" and "count": 3, joined by ",\n".
     */
    private static String formatValues(LogMessageRecord record) {
        Map<String, Object> keyValues = record.getKeyValueMap();

        List<String> entriesList = new ArrayList<>(keyValues.size());

        // each entry looks like: "obj1": "value1"

        for (Map.Entry<String, Object> entry : keyValues.entrySet()) {
            String key = JsonFormatter.escapeJson(entry.getKey());
            Object value = entry.getValue();

            if (value instanceof Number) {
                entriesList.add(
                    String.format(NUMBER_ENTRY, key, value));
            } else {
                entriesList.add(
                    String.format(STRING_ENTRY, key, JsonFormatter.escapeJson(String.valueOf(value))));
            }
        }

        return StringUtils.join(entriesList, ",\n");
    }
}
