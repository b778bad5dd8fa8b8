/*
 * Zone member formats, each paired with a numeric code from 1 to 10 and a readable description.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

public enum CiscoZoneMemberType {
    WWN(1, "Port WWN zoning"),
    DOMAINPORT(2, "Domain and Port zone"),
    FCADDR(3, "FC Address zone"),
    FWWN(4, "Fabric Port WWN zone"),
    SYMNODENAME(5, "iSCSI Symbolic Node Name zone"),
    INTF(6,"Interface zone"),
    DOMAININTF (7,"Domain and Interface zone"),
    IPADDR(8,"IPv4 Address zone"),
    IPADDRV6 (9,"IPv6 Address zone"),
    DEVICEALIAS(10,"Device Alias zone");
    private final int e;
    private final String type;

    private CiscoZoneMemberType(int e, String type) {
        this.e = e;
        this.type = type;
    }

    /**
     * Scans every constant for the code, so valueOf(10) gives DEVICEALIAS, while 0 or 11 throws
     * IndexOutOfBoundsException instead of returning null.
     */
    public static CiscoZoneMemberType valueOf(int e) {
        for (CiscoZoneMemberType value : values()) {
            if (value.e == e) {
                return value;
            }
        }
        throw new IndexOutOfBoundsException("Invalid enum value " + e);
    }

    /**
     * Returns the description, for example "Port WWN zoning" for WWN.
     */
    public String getType () {
        return type;
    }
}
