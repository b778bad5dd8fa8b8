/*
 * Lets code treat storage-resident objects alike through their name, type and owning storage id.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

/**
 * An inventory object that lives on a storage (volume, internal volume, pool, NAS path).
 */
public interface StorageElement {

    String getName();

    String getType();

    Long getStorageId();
}
