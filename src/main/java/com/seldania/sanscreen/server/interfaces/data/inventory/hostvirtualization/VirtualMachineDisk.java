/*
 * Declares a virtual machine's disk as a history object with no fields of its own beyond those
 * inherited.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * A virtual disk of a virtual machine.
 */
public class VirtualMachineDisk extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public VirtualMachineDisk() {
    }
}
