package com.seldania.sanscreen.server.interfaces.data.inventory.iscsi;

/**
 * Enum class for IscsiNode type.
 * 
 */
public enum IscsiNodeType {
    /**
     * BOTH marks a node that acts as initiator and as target at once. Constants serialize by name,
     * so renames break stored forms.
     */
    INITIATOR, TARGET, BOTH
}
