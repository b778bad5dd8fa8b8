/*
 * Serializes a tag or field section as a plain JSON object of its entries, leaving the writing of
 * the map and its values to Jackson.
 */
package com.seldania.sanscreen.acquisition.integration.schema.datalake;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class RecordSectionSerializer extends JsonSerializer<RecordSection> {

    @Override
    public void serialize(RecordSection recordSection, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeObject(recordSection.getKeyValueMap());
    }
}
