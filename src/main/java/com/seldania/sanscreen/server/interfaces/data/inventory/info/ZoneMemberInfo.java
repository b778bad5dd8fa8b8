/*
 * Serializable holder for what is known of a zone member's device; it declares no fields.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.info;

/**
 * What is known of the device behind a zone member.
 */
public class ZoneMemberInfo implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    public ZoneMemberInfo() {
    }
}
