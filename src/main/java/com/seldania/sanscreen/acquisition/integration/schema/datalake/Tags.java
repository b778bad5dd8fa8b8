/*
 * Record section written under the "tags" JSON key, holding a record's tag values.
 */
package com.seldania.sanscreen.acquisition.integration.schema.datalake;

public class Tags extends RecordSection {
    @Override
    String getJsonKey() {
        return Section.TAGS.jsonKey;
    }
}
