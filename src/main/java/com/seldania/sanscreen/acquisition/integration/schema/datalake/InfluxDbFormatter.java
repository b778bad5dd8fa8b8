/*
 * Renders a datalake payload as InfluxDB-style JSON text by filling string templates instead of
 * going through Jackson. toInfluxDbJson formats each record with metricRecordToJson and wraps the
 * results in the metrics array. formatIdValueEntries turns each record's tags and fields into
 * indented "key": value lines.
 */
package com.seldania.sanscreen.acquisition.integration.schema.datalake;

import com.seldania.sanscreen.acquisition.integration.schema.dynamic.JsonFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class InfluxDbFormatter {
    static final String PAYLOAD_TEMPLATE = "{\n  \"metrics\": [\n%s\n  ]\n}\n"; // %s = metrics
    static final String RECORD_TEMPLATE = "    {\n      \"name\": \"%s\",\n      \"tags\": {\n%s      },\n%s      \"timestamp\": %d\n    }"; // %s = name, %s = tags, %s = fields, %d = timestamp
    static final String FIELDS_TEMPTLATE = "      \"fields\": {\n%s      },\n"; // %s = fields

    static final String STRING_ENTRY = "        \"%s\": \"%s\"";
    static final String NUMBER_ENTRY = "        \"%s\": %s";

    // influxdb json structure
    // {
    //  "metrics": [
    //{
    //      "name": "string",
    //      "tags": {
    //        "host": "string",
    //        "location": "string",
    //        "measurement": "string"
    //      },
    //      "fields": {
    //        "value": 0
    //      },
    //      "timestamp": 0
    //}]}

    public static String toInfluxDbJson(DatalakePayload payload) {
        List<String> metricRecordsJsons = new ArrayList<>(payload.size());
        for (MeasurementRecord record : payload) {
            metricRecordsJsons.add(metricRecordToJson(record));
        }
        // Records are separated by a comma and a newline; an empty payload yields an empty metrics
        // array.
        String metricRecordsJson = StringUtils.join(metricRecordsJsons, ",\n");
        return String.format(PAYLOAD_TEMPLATE, metricRecordsJson);
    }

    public static String metricRecordToJson(MeasurementRecord record) {
        String name = record.getMeasurementName();
        long sampleTimeUtc = record.getTimestamp();
        Tags tags = record.getTags();
        Fields fields = record.getFields();
        String tagsJson = formatIdValueEntries(tags);
        // The whole fields block is left out when there are no fields, whereas the tags block is
        // always written, even when it is empty.
        String fieldsJson = fields.isEmpty() ? "" : String.format(FIELDS_TEMPTLATE, formatIdValueEntries(fields));
        // The timestamp fills %d, so it appears as a bare JSON number.
        return String.format(RECORD_TEMPLATE, name, tagsJson, fieldsJson, sampleTimeUtc);
    }

    private static String formatIdValueEntries(RecordSection section) {
        Map<String, Object> idValues = section.getKeyValueMap();
        List<String> entriesList = new ArrayList<>(idValues.size());
        for (Map.Entry<String, Object> idValueEntry : idValues.entrySet()) {
            String id = JsonFormatter.escapeJson(idValueEntry.getKey());
            Object value = idValueEntry.getValue();
            // The section's key decides how values are written. Field values go in bare, e.g.
            // "value": 1.5, while tag values are turned into strings, escaped and quoted, e.g.
            // "host": "a".
            if (RecordSection.Section.FIELDS.jsonKey.equals(section.getJsonKey())) {
                entriesList.add(String.format(NUMBER_ENTRY, id, value));
            } else {
                entriesList.add(String.format(STRING_ENTRY, id, JsonFormatter.escapeJson(String.valueOf(value))));
            }
        }
        // The trailing newline puts the section's closing brace on its own line; entries keep the
        // section's insertion order.
        return StringUtils.join(entriesList, ",\n") + '\n';
    }
}
