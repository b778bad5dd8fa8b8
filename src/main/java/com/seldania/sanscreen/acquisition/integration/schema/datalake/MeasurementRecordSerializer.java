/*
 * Writes a measurement record as one JSON object whose keys are name, tags, fields and timestamp,
 * in that order.
 */
package com.seldania.sanscreen.acquisition.integration.schema.datalake;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class MeasurementRecordSerializer extends JsonSerializer<MeasurementRecord> {


    @Override
    public void serialize(MeasurementRecord record, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeStartObject();

        gen.writeStringField(RecordSection.Section.NAME.jsonKey, record.getMeasurementName());
        writeRecordSection(gen, RecordSection.Section.TAGS.jsonKey, record.getTags());
        writeRecordSection(gen, RecordSection.Section.FIELDS.jsonKey, record.getFields());
        gen.writeNumberField(RecordSection.Section.TIMESTAMP.jsonKey, record.getTimestamp());

        gen.writeEndObject();
    }

    private void writeRecordSection(JsonGenerator gen, String key, RecordSection section) throws IOException {
        // An empty section is left out entirely, so a record without fields has no "fields" key.
        // Non-empty sections are written through RecordSectionSerializer.
        if (!section.isEmpty()) {
            gen.writeObjectField(key, section);
        }
    }
}
