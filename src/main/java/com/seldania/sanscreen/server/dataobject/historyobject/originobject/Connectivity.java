/*
 * Represents a link between two ports as a history record. The port ids are stored in a canonical
 * order, so a link reported in either direction yields the same ConnectivityKey. A target of
 * LONG_NULL_ID stands for a port with no connected peer, which isDisconnectedPort and
 * isConnectedPorts test. Only the knownConnectivity flag is updatable: update copies it from
 * another record or a boolean and reports whether it changed. Equality and hashing also cover the
 * ordered port ids and the flag.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.google.common.base.Preconditions;
import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ConnectivityKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

import java.util.Map;

public class Connectivity extends OriginObject {
    private static final long serialVersionUID = 1L;

    private Long sourcePortId;
    private Long targetPortId;

    /**
     * The one field that update may change; it does not take part in the key.
     */
    private boolean knownConnectivity;

    private Connectivity() {

    }

    public Connectivity(Long id, Long originId, Long port1Id, Long port2Id, boolean knownConnectivity, int changeId, long startTime, long endTime,
            long createTime,
            boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        // Ports are ordered before being stored, so the same link given as (3, 7) or (7, 3) ends
        // with source 7 and target 3.
        assignPortIds(port1Id, port2Id);
        this.knownConnectivity = knownConnectivity;
    }

    public Connectivity(Connectivity other) {
        this(other.getId(), other.getOriginId(), other.getSourcePortId(), other.getTargetPortId(), other.isKnownConnectivity(), other.getChangeId(), other.getStartTime(),
                other.getEndTime(), other.getCreateTime(), other.isCreateRecord(), other.isTerminateRecord());
    }

    public Connectivity(Long id, Long originId, Long port1Id, Long port2Id, boolean knownConnectivity) {
        super(id, originId);
        assignPortIds(port1Id, port2Id);
        this.knownConnectivity = knownConnectivity;
    }

    // The larger port id always becomes the source, so the pair is stored in a canonical order.
    private void assignPortIds(Long port1Id, Long port2Id) {
        // Guava's checkArgument throws IllegalArgumentException, so a null id fails here before
        // the comparison below can unbox it.
        Preconditions.checkArgument((port1Id != null && port2Id != null), "Port ids can not be null");
        // At most one side may be LONG_NULL_ID. isDisconnectedPort checks only the target, so it
        // sees that marker only when the marker is the smaller of the two ids.
        Preconditions.checkArgument((!CommonConstant.LONG_NULL_ID.equals(port1Id) || !CommonConstant.LONG_NULL_ID.equals(port2Id)),
                "Port ids can not be -1 at the same time");
        if (port1Id > port2Id) {
            sourcePortId = port1Id;
            targetPortId = port2Id;
        } else {
            sourcePortId = port2Id;
            targetPortId = port1Id;
        }
    }

    @Override
    public boolean update(OriginObject orgObj) {
        // A non-Connectivity argument makes the cast throw ClassCastException. The other record's
        // ports are not compared, only its flag.
        Connectivity other = (Connectivity) orgObj;
        return update(other.isKnownConnectivity());
    }

    /**
     * Update connectivity to new parameters
     *
     * @return value indicating change in object
     */
    public boolean update(boolean newKnownFlag) {

        // start with fact that nothing is changing, only known connectivity property
        setUnchanged();

        // The port pair is never touched here, so an update cannot change the record's key.
        if (this.knownConnectivity != newKnownFlag) { // otherwise known connectivity changed
            this.knownConnectivity = newKnownFlag;
            this.setUpdated();
        }
        return isUpdate();
    }

    @Override
    public boolean update(Map<String, String> properties) {
        // Connectivity is only updated from another Connectivity or a boolean; this property-map
        // overload always throws.
        throw new IllegalStateException("Shouldn't be called ever");
    }

    @Override
    public Key getKey() {
        return new ConnectivityKey(sourcePortId, targetPortId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Requires the exact same class rather than instanceof, so an instance of a subclass is
        // never equal to a plain Connectivity.
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        Connectivity that = (Connectivity) o;

        if (knownConnectivity != that.knownConnectivity)
            return false;
        if (!sourcePortId.equals(that.sourcePortId))
            return false;
        if (!targetPortId.equals(that.targetPortId))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sourcePortId.hashCode();
        result = 31 * result + targetPortId.hashCode();
        result = 31 * result + (knownConnectivity ? 1 : 0);
        return result;
    }

    public Long getSourcePortId() {
        return sourcePortId;
    }

    public Long getTargetPortId() {
        return targetPortId;
    }

    public boolean isKnownConnectivity() {
        return knownConnectivity;
    }

    /**
     * Sets the flag without touching the update state, unlike update(boolean), so a later isUpdate
     * does not reflect this change.
     */
    public void setKnownConnectivity(boolean knownFlag) {
        this.knownConnectivity = knownFlag;
    }

    /**
     * Only the target is checked, since the ordering in assignPortIds is what decides which end
     * the marker lands on.
     */
    public boolean isDisconnectedPort() {
        return CommonConstant.LONG_NULL_ID.equals(targetPortId);
    }

    public boolean isConnectedPorts() {
        return !CommonConstant.LONG_NULL_ID.equals(targetPortId);
    }

    /**
     * Normalizes the argument pair the same way assignPortIds does, so contains(7, 3) and
     * contains(3, 7) both match source 7, target 3. Both arguments must be non-null.
     */
    public boolean contains(Long port1Id, Long port2Id) {
        return (port1Id > port2Id) ? (port1Id.equals(sourcePortId) && port2Id.equals(targetPortId)) : (port2Id.equals(sourcePortId) && port1Id.equals(targetPortId));
    }

    /**
     * Matches the id on either end, regardless of which port is source.
     */
    public boolean contains(Long portId) {
        return (sourcePortId.equals(portId) || targetPortId.equals(portId));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("sourcePortId=");
        builder.append(sourcePortId);
        builder.append(", targetPortId=");
        builder.append(targetPortId);
        builder.append(", knownConnectivity=");
        builder.append(knownConnectivity);
        builder.append("]");
        builder.append(" originId = ").append(getOriginId());

        return builder.toString();
    }
}
