/*
 * Read-only view of one replica: source and target storage and element ids, mode and technology.
 */
package com.seldania.sanscreen.server.interfaces.data.dr;

public interface StorageElementReplica {

    public Long getSourceStorageId();

    public Long getSourceStorageElementId();

    public Long getTargetStorageId();

    public Long getTargetStorageElementId();

    public String getMode();

    public String getTechnology();

}
