/*
 * Collects log message records under one log name and serializes them as a single JSON array
 * through LogMessageFormatter. Records from newMessageRecord take the payload's name, while
 * addMessageRecord appends a record as given; iteration and size follow insertion order.
 */
package com.seldania.sanscreen.acquisition.integration.schema.logingestion;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONStreamAware;

/**
 * This class contains Integration Payload to be sent to the log ingestion endpoint.
 */
public class LogIngestionPayload implements Iterable<LogMessageRecord>, JSONStreamAware {
    public final String name;
    private final List<LogMessageRecord> records;

    public LogIngestionPayload(String name) {
        this.name = name;
        records = new ArrayList<>(1024);
    }

    /**
     * The record is appended before it is returned, so keys the caller puts afterwards still
     * appear when the payload is serialized.
     */
    public LogMessageRecord newMessageRecord() {
        LogMessageRecord r = new LogMessageRecord(name);
        records.add(r);

        return r;
    }

    public LogMessageRecord addMessageRecord(LogMessageRecord r) {
        records.add(r);
        return r;
    }

    @Override
    public Iterator<LogMessageRecord> iterator() {
        return records.iterator();
    }

    @Override
    public void writeJSONString(Writer out) throws IOException {
        out.write(LogMessageFormatter.toJsonString(this));
    }

    public int size() {
        return records.size();
    }
}
