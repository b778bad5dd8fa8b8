/*
 * Declares a hypervisor host as a history object that adds nothing to its inherited state.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * A hypervisor host.
 */
public class Hypervisor extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public Hypervisor() {
    }
}
