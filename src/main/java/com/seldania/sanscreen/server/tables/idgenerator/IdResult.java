/*
 * Carries the ID returned by getCreateId, together with whether that call added any GUID mapping
 * to the cache.
 */
package com.seldania.sanscreen.server.tables.idgenerator;

/**
 * Result of an ID query.
 *
 */
public class IdResult {

    private final Long id;
    /**
     * True only if at least one key was newly put into the cache.
     */
    private final boolean idCacheUpdated;

    public IdResult(Long id, boolean idCacheUpdated) {
        this.id = id;
        this.idCacheUpdated = idCacheUpdated;
    }

    public Long getId() {
        return id;
    }

    public boolean isIdCacheUpdated() {
        return idCacheUpdated;
    }
}
