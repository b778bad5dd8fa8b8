/*
 * Holds a port's WWN and role as plain strings on top of what HistoryObject carries; the setters
 * store any value unchecked, null included.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * An FC port of the inventory.
 */
public class Port extends HistoryObject {

    private static final long serialVersionUID = 1L;

    private String wwn;
    private String role;

    public Port() {
    }

    public String getWwn() {
        return wwn;
    }

    public void setWwn(String wwn) {
        this.wwn = wwn;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
