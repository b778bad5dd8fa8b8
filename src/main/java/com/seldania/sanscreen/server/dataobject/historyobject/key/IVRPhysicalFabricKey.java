/*
 * Identifies an IVRPhysicalFabric history object by a single WWN string. compareTo, equals and
 * hashCode all read only that field, so keys that compare as 0 are also equal and hash alike.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IVRPhysicalFabric;

public class IVRPhysicalFabricKey extends Key<IVRPhysicalFabric> {
    private static final long serialVersionUID = 1L;

    private String lowestIVRChassisWWN;

    public IVRPhysicalFabricKey(String lowestIVRChassisWWN) {
        super(IVRPhysicalFabric.class);
        this.lowestIVRChassisWWN = lowestIVRChassisWWN;
    }

    /**
     * Requires o to be an IVRPhysicalFabricKey, or the cast throws ClassCastException. WWNs are
     * compared as plain Strings, so letter case counts.
     */
    public int compareTo(Key o) {
        IVRPhysicalFabricKey other = (IVRPhysicalFabricKey) o;
        return lowestIVRChassisWWN.compareTo(other.lowestIVRChassisWWN);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IVRPhysicalFabricKey)) return false;

        IVRPhysicalFabricKey ivrPhysicalFabricKey = (IVRPhysicalFabricKey) o;

        return lowestIVRChassisWWN.equals(ivrPhysicalFabricKey.lowestIVRChassisWWN);
    }

    @Override
    public int hashCode() {
        return lowestIVRChassisWWN.hashCode();
    }

    @Override
    public String toString() {
        return "IVRPhysicalFabricKey{" +
                "lowestIVRChassisWWN='" + lowestIVRChassisWWN + '\'' +
                '}';
    }
}
