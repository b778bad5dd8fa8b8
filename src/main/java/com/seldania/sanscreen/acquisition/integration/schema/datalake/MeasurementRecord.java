/*
 * One measurement sample: a name, a timestamp, and ordered tag and field maps filled through
 * chained addTag and addField calls. The add methods drop absent values and turn hyphens in names
 * into underscores. checkIntegrity then requires a name and at least one tag. Jackson output comes
 * from MeasurementRecordSerializer, named in the annotation.
 */
package com.seldania.sanscreen.acquisition.integration.schema.datalake;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONStreamAware;

@JsonSerialize(using = MeasurementRecordSerializer.class)
public class MeasurementRecord implements JSONStreamAware {

    private final long timestamp;
    private final String measurementName;
    private final Fields fields = new Fields();
    private final Tags tags = new Tags();

    /**
     * Takes over the payload's name and timestamp, then registers the new record with the payload
     * as part of construction.
     */
    public MeasurementRecord(DatalakePayload payload) {
        this(payload.measurementName, payload.ciTsMs);
        payload.addMeasurementRecord(this);
    }

    MeasurementRecord(String measurementName, long timestamp) {
        this.measurementName = measurementName;
        this.timestamp = timestamp;
    }

    public MeasurementRecord addTag(String tagName, String tagVal) {
        // Null or empty tag values are skipped, so a tag with no value never appears.
        if (StringUtils.isNotEmpty(tagVal)) {
            tags.putKeyValue(cleanTag(tagName), tagVal);
        }
        return this;
    }

    public MeasurementRecord addField(String fieldName, Number fieldVal) {
        if (fieldVal != null) {
            fields.putKeyValue(cleanTag(fieldName), fieldVal);
        }
        return this;
    }

    public MeasurementRecord addField(String fieldName, Numeric fieldVal) {
        // An undefined Numeric is skipped the same way as null; a defined one is stored as a
        // double.
        if (fieldVal != null && fieldVal.isDefined()) {
            fields.putKeyValue(cleanTag(fieldName), fieldVal.toDouble());
        }
        return this;
    }

    public void adjust() {
    }

    /**
     * Fields may be empty; only the name and at least one tag are required.
     */
    public void checkIntegrity() throws IntegrityException {
        if (StringUtils.isEmpty(measurementName)) {
            throw new IntegrityException("measurement name must be defined");
        }
        if (tags.isEmpty()) {
            throw new IntegrityException("at least one tag must be defined");
        }
    }

    /**
     * Does nothing; the JSON form of a record is written by MeasurementRecordSerializer.
     */
    @Override
    public void writeJSONString(Writer writer) throws IOException {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getMeasurementName() {
        return measurementName;
    }

    public Fields getFields() {
        return fields;
    }

    public Tags getTags() {
        return tags;
    }

    /**
     * For example "read-ops" becomes "read_ops"; all other characters are kept.
     */
    private static String cleanTag(String tag) {
        return StringUtils.replaceChars(tag, '-', '_');
    }
}
