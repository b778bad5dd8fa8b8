/*
 * Keeps a single process-wide Jackson ObjectMapper behind an eagerly created singleton, so every
 * caller gets the same configured mapper.
 */
package com.soltevo.oci.platform.http.jackson;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Hands out the one Jackson mapper that the remote clients' own serializers write and read with,
 * so that what one writes the other reads back.
 */
public final class ObjectMapperAccess {

    private static final ObjectMapperAccess INSTANCE = new ObjectMapperAccess();

    /**
     * Unknown JSON properties are skipped instead of failing, so an answer with fields the target
     * class lacks still reads.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private ObjectMapperAccess() {
    }

    public static ObjectMapperAccess getInstance() {
        return INSTANCE;
    }

    public ObjectMapper get() {
        return objectMapper;
    }
}
