/*
 * Record section written under the "fields" JSON key, holding a record's field values.
 */
package com.seldania.sanscreen.acquisition.integration.schema.datalake;

public class Fields extends RecordSection {
    @Override
    String getJsonKey() {
        return Section.FIELDS.jsonKey;
    }
}
