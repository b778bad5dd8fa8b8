/*
 * Enumerates the kinds of event an Event can carry, each with a human-readable label from getValue
 * and a flag from isDeviceUpDown. Constants are grouped by the kind of element they concern: data
 * sources, switches, tapes, VMs, hosts, storage, fabrics and generic devices. Further constants
 * cover configuration, connectivity, policy, application, annotation and query changes. The
 * constructor sets both values per constant, and nothing changes them afterwards.
 */
package com.seldania.sanscreen.server.events.interfaces.data;

/**
 * The type of event
 */
public enum EventType {
    DATASOURCE_ADDED("Datasource Was Added", false),
    DATASOURCE_REMOVED("Datasource Was Removed", false),

    SWITCH_UP("Switch Went Up", true),
    SWITCH_DOWN("Switch Went Down", true),
    SWITCH_ATTRIBUTE_CHANGED("Switch Attribute Was Changed", false),

    TAPE_UP("Tape Went Up", true),
    TAPE_DOWN("Tape Went Down", true),
    TAPE_ATTRIBUTE_CHANGED("Tape Attribute Was Changed", false),

    VM_UP("VM Went Up", false),
    VM_DOWN("VM Went Down", false),

    HV_CONFIGURATION_CHANGED("HV Configuration Was Changed", false),

    HOST_UP("Host Went Up", true),
    HOST_DOWN("Host Went Down", true),
    HOST_ATTRIBUTE_CHANGED("Host Attribute Was Changed", false),
    HOST_CONFIGURATION_CHANGED("Host Configuration Was Changed", false),

    STORAGE_UP("Storage Went Up", true),
    STORAGE_DOWN("Storage Went Down", true),
    STORAGE_ATTRIBUTE_CHANGED("Storage Attribute Was Changed", false),

    FABRIC_UP("Fabric Went Up", true),
    FABRIC_DOWN("Fabric Went Down", true),
    FABRIC_ATTRIBUTE_CHANGED("Fabric Attribute Was Changed", false),

    GENERIC_UP("Generic Went Up", true),
    GENERIC_DOWN("Generic Went Down", true),
    GENERIC_ATTRIBUTE_CHANGED("Generic Attribute Was Changed", false),

    HOST_RESOLVED("Host Was Identified", true),
    STORAGE_RESOLVED("Storage Was Identified", true),
    TAPE_RESOLVED("Tape Was Identified", true),
    RESOLVE_GENERIC_DEVICE("Generic Was Identified", true),
    STORAGE_CONFIGURATION_CHANGED("Storage Configuration Was Changed",false),

    FABRIC_CONFIGURATION_CHANGED("Fabric Configuration Was Changed", false),
    INACTIVE_DEVICE("Device Became Inactive", false),
    PORT_CONNECTIVITY_CHANGED("Port Connectivity Was Changed", false),
    POLICY_CHANGED("Policy Was Changed", false),
    APPLICATION_CHANGED("Application Was Changed", false),
    PORT_ATTRIBUTE_CHANGE("Port Attribute Was Changed", false),
    RECALCULATING_PATH("Recalculating Path", false),
    OTHER("Undetermined", false),
    
    DETECTING_REBOOT("Detecting Reboot", true),
    ANNOTATION_TYPE_CHANGED("Annotation Type Was Changed",false),
    ANNOTATION_RULE_CHANGED("Annotation Rule was Changed",false),
    QUERY_CHANGED("Query was Changed",false),
    ANNOTATION_VALUE_CHANGED("Annotation Value Was Changed",false),
    
    NOT_CALCULATED("Not Calculated",false);
    
    /**
     * True for 17 constants: the UP and DOWN pairs of switch, tape, host, storage, fabric and
     * generic devices, the four "Was Identified" constants, and DETECTING_REBOOT. VM_UP and
     * VM_DOWN carry false.
     */
    private boolean deviceUpDown;
    private String value;
    private EventType(String value, boolean deviceUpDown) {
        this.value = value;
        this.deviceUpDown=deviceUpDown;
    }
    /**
     * Returns the display label, for example "Host Went Up" for HOST_UP and "Undetermined" for
     * OTHER.
     */
    public String getValue() {
        return value;
    }
    
    /**
     * Separates device state events from attribute and configuration changes without callers
     * having to list constants.
     */
    public boolean isDeviceUpDown(){
    	return deviceUpDown;
    }
    
}
