/*
 * Collects measurement records that share one measurement name and timestamp, and writes them as
 * indented JSON of the form {"metrics": [...]} through a shared Jackson mapper. Records made by
 * newMeasurementRecord take the payload's name and timestamp and are added to it in the same call.
 * The category, name and timestamp are left out of the JSON.
 */
package com.seldania.sanscreen.acquisition.integration.schema.datalake;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONStreamAware;

public class DatalakePayload implements Iterable<MeasurementRecord>, JSONStreamAware {

    @JsonIgnore
    public final String category;
    @JsonIgnore
    public final String measurementName;
    @JsonIgnore
    public final long ciTsMs;
    @JsonProperty("metrics")
    private final List<MeasurementRecord> records;

    public DatalakePayload(String category, String measurementName, long ciTsMs) {
        this.category = category;
        this.measurementName = measurementName;
        this.ciTsMs = ciTsMs;
        this.records = new ArrayList<>(1024);
    }

    public MeasurementRecord newMeasurementRecord() {
        // The record is created and registered in one step, so the caller only fills in its tags
        // and fields.
        MeasurementRecord record = new MeasurementRecord(measurementName, ciTsMs);
        records.add(record);
        return record;
    }

    /**
     * A record built with MeasurementRecord(DatalakePayload) has already added itself, so passing
     * it here as well would list it twice.
     */
    public MeasurementRecord addMeasurementRecord(MeasurementRecord r) {
        records.add(r);
        return r;
    }

    @Override
    public Iterator<MeasurementRecord> iterator() {
        return records.iterator();
    }

    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
    }

    // Serialized through Jackson; each record is written by MeasurementRecordSerializer
    @Override
    public void writeJSONString(Writer out) throws IOException {
        // Under Jackson's default settings this also closes out after writing.
        mapper.writeValue(out, this);
    }

    public int size() {
        return records.size();
    }
}
