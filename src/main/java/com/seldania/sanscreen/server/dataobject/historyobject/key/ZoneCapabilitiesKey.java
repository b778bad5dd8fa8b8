/*
 * Identifies a ZoneCapabilities record by fabric id, WWN, name and an active flag. When the flag
 * is set, the constructor replaces the name with "ACTIVE". As a result, active keys with the same
 * fabric and WWN compare equal whatever name was passed in. Ordering goes by fabric id, WWN, name,
 * then the flag.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ZoneCapabilities;

import java.util.Objects;

public class ZoneCapabilitiesKey extends Key<ZoneCapabilities> {
    private static final long serialVersionUID = 1L;
    private String            wwn;
    private String            name;
    private boolean           active;
    private Long              fabricId;

    public ZoneCapabilitiesKey(Long fabricId, String wwn, String name, boolean active) {
        super(ZoneCapabilities.class);
        this.wwn = wwn;
        this.name = name;
        this.active = active;
        this.fabricId = fabricId;
        // Example: (fabric 1, wwn "W", name "cfgA", true) and (1, "W", "cfgB", true) both end up
        // with the name "ACTIVE" and are equal.
        if (this.active) {
            this.name = "ACTIVE";
        }
    }

    public Long getFabricId() {
        return this.fabricId;
    }

    public int compareTo(Key o) {
        ZoneCapabilitiesKey other = (ZoneCapabilitiesKey) o;
        int fabricCompare = this.fabricId.compareTo(other.fabricId);
        if (fabricCompare != 0) {
            return fabricCompare;
        }
        int wwnCompare = this.wwn.compareTo(other.wwn);
        if (wwnCompare != 0) {
            return wwnCompare;
        }
        int nameCompare = this.name.compareTo(other.name);
        if (nameCompare != 0) {
            return nameCompare;
        }
        if (this.active == other.active) {
            return 0;
        }
        return -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ZoneCapabilitiesKey)) {
            return false;
        }

        ZoneCapabilitiesKey zoneCapabilitiesKey = (ZoneCapabilitiesKey) o;

        // fabricId is compared through Objects.equals, so two null fabric ids count as equal here.
        return this.active == zoneCapabilitiesKey.active
               && this.name.equals(zoneCapabilitiesKey.name)
               && this.wwn.equals(zoneCapabilitiesKey.wwn)
               && Objects.equals(this.fabricId, zoneCapabilitiesKey.fabricId);
    }

    @Override
    public int hashCode() {
        // fabricId is left out of the hash, so keys that differ only by fabric share a hash, while
        // equals still tells them apart.
        int result = this.wwn.hashCode();
        result = 29 * result + this.name.hashCode();
        result = 29 * result + (this.active ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ZoneCapabilitiesKey{" +
                "wwn='" + this.wwn + '\'' +
                ", name='" + this.name + '\'' +
                ", active=" + this.active +
                '}';
    }

}
