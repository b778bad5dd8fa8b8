/*
 * Identifies a Zone record by its name and the id of the ZoneCapabilities record it belongs to.
 * Keys sort by that capabilities id first, so zones of the same capabilities record sit together,
 * and then by name.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Zone;

public class ZoneKey extends Key<Zone> {
    private static final long serialVersionUID = 1L;
    private String name;
    private Long zoneCapabilitiesId;

    /**
     * No null checks are made here, but compareTo, equals and hashCode dereference both fields, so
     * both must be non-null.
     */
    public ZoneKey(String name, Long zoneCapabilitiesId) {
        super(Zone.class);
        this.name = name;
        this.zoneCapabilitiesId = zoneCapabilitiesId;
    }

    public int compareTo(Key o) {
        ZoneKey other = (ZoneKey) o;
        // Example: ("b", 1) sorts before ("a", 2) because the capabilities id is compared before
        // the name; the cast means o must be a ZoneKey.
        int zoneCapabilitiesIdCompare = this.zoneCapabilitiesId.compareTo(other.zoneCapabilitiesId);
        if (zoneCapabilitiesIdCompare != 0) {
            return zoneCapabilitiesIdCompare;
        }
        return this.name.compareTo(other.name);
    }

    public String getName() {
        return this.name;
    }

    public Long getZoneCapabilitiesId() {
        return this.zoneCapabilitiesId;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ZoneKey)) return false;

        ZoneKey zoneKey = (ZoneKey) o;

        return this.name.equals(zoneKey.name) && this.zoneCapabilitiesId.equals(zoneKey.zoneCapabilitiesId);

    }

    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        result = 29 * result + this.zoneCapabilitiesId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ZoneKey{" +
               "name='" + this.name + '\'' +
               ", zoneCapabilitiesId=" + this.zoneCapabilitiesId +
               '}';
    }
}
