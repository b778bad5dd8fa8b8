/*
 * Describes a zone together with its fabric: zone id, name and type, fabric id and name, VSAN flag
 * and id, a capabilities WWN, and counts of initiators and targets. Fields are set once in the
 * constructor and only read afterwards. Because equals and hashCode both cover all ten fields,
 * instances work as values in hash-based sets and maps.
 */
package com.soltevo.ci.foundation.encoding;

import java.util.Objects;

public class ZoneEncoding {
    private long objid;
    private String name;
    private String type;
    private long fabricId;
    private String fabricName;
    private boolean vsanEnabled;
    private int vsanId;
    private String capabilitiesWwn;
    private int initiators;
    private int targets;

    /**
     * Unlike DeviceEncoding, objid and fabricId are primitive longs, so a missing id cannot be
     * held as null here and has to be passed in as a number.
     */
    public ZoneEncoding(long objid, String name, String type, long fabricId, String fabricName, boolean vsanEnabled, int vsanId, String capabilitiesWwn, int initiators, int targets) {
        this.objid = objid;
        this.name = name;
        this.type = type;
        this.fabricId = fabricId;
        this.fabricName = fabricName;
        this.vsanEnabled = vsanEnabled;
        this.vsanId = vsanId;
        this.capabilitiesWwn = capabilitiesWwn;
        this.initiators = initiators;
        this.targets = targets;
    }

    public long getObjid() {
        return objid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public long getFabricId() {
        return fabricId;
    }

    public String getFabricName() {
        return fabricName;
    }

    public boolean isVsanEnabled() {
        return vsanEnabled;
    }

    public int getVsanId() {
        return vsanId;
    }

    public String getCapabilitiesWwn() {
        return capabilitiesWwn;
    }

    public int getInitiators() {
        return initiators;
    }

    public int getTargets() {
        return targets;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ZoneEncoding that = (ZoneEncoding) o;
        // The six primitive fields are compared before the four String fields, so most mismatches
        // are settled without calling String.equals.
        return objid == that.objid && fabricId == that.fabricId && vsanEnabled == that.vsanEnabled && vsanId == that.vsanId && initiators == that.initiators && targets == that.targets && name.equals(that.name) && type.equals(that.type) && fabricName.equals(that.fabricName) && capabilitiesWwn.equals(that.capabilitiesWwn);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal encodings always produce equal
        // hash codes.
        return Objects.hash(objid, name, type, fabricId, fabricName, vsanEnabled, vsanId, capabilitiesWwn, initiators, targets);
    }

    @Override
    public String toString() {
        return "ZoneEncoding{" +
                "objid=" + objid +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", fabricId=" + fabricId +
                ", fabricName='" + fabricName + '\'' +
                ", vsanEnabled=" + vsanEnabled +
                ", vsanId=" + vsanId +
                ", capabilitiesWwn='" + capabilitiesWwn + '\'' +
                ", initiators=" + initiators +
                ", targets=" + targets +
                '}';
    }
}
