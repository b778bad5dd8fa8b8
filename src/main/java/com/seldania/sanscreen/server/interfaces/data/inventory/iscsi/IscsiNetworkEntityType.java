package com.seldania.sanscreen.server.interfaces.data.inventory.iscsi;

/**
 * Enum class for IscsiNetworkEntity type.
 * 
 */
public enum IscsiNetworkEntityType {
    /**
     * Java serialization writes enum constants by name, so renaming one breaks previously
     * serialized data. UNKNOWN covers entities that are neither host nor storage.
     */
    HOST, STORAGE, UNKNOWN
}
