package com.soltevo.ci.sharedclients.ingest.v2.model;

/**
 * Server ID given to the object with the key, and the ID of its parent (0 when it has none).
 */
public class ApiKeyMapping {
    public String key;
    public long objectId;
    public long parentId;
}
