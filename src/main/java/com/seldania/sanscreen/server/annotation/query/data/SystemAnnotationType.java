/*
 * Annotation types defined by the system itself, each bound to a fixed annotation type id.
 */
package com.seldania.sanscreen.server.annotation.query.data;

/**
 * The annotation types the system itself defines, each with its fixed annotation type id.
 */
public enum SystemAnnotationType {

    /**
     * The id is fixed at 1 and does not come from stored data.
     */
    SERVICE_LEVEL(1L);

    private final Long id;

    SystemAnnotationType(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
