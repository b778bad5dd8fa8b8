/*
 * Carries a storage array's descriptive attributes as a mutable history object. It has eight
 * string properties, each with a plain getter and setter. Every property starts null and is stored
 * exactly as given, with no checks.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * A storage array of the inventory.
 */
public class Storage extends HistoryObject {

    private static final long serialVersionUID = 1L;

    private String name;
    private String identifier;
    /**
     * Kept separate from displayIp, and nothing here links the two, so setting one leaves the
     * other unchanged.
     */
    private String ip;
    private String displayIp;
    private String family;
    private String model;
    private String serialNumber;
    private String vendor;

    /**
     * Every attribute starts null, so code that reads one must handle null for any field that has
     * not been set.
     */
    public Storage() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDisplayIp() {
        return displayIp;
    }

    public void setDisplayIp(String displayIp) {
        this.displayIp = displayIp;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
