/*
 * Holds the details of a configuration violation raised against one storage port: the port and
 * storage ids, the hosts and generic initiators involved as comma-separated id strings, and the
 * actual and expected initiator counts. Setters fill the fields, and the two set-returning getters
 * turn the stored strings into id sets through one shared parser. Equality, hashing and the text
 * form start from the ConfigurationViolation base and add this class's fields. isViolationTarget
 * matches the violation only against a Port with the stored port id.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.interfaces.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ConfigurationViolation;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.Port;

import java.util.HashSet;
import java.util.Set;

public class HighFanOutViolation extends ConfigurationViolation {
    private static final long serialVersionUID = 1L;
    public static final String TYPE = "HighFanOut";
    private Long storagePortId; // the id of the port that violates the high-fan-out rule
    private Long storageId; // the id of the storage that violates the high-fan-out-rule

    private String hostIds; // the ids of the hosts (as a comma-separated list) that contain initiators that are connected to the port
    
    // the ids of the "generic" initiators (as a comma-separated list)
    private String genericIds; 
    
    private int totalInitiatorCountActual; // the actual number of initiators connected to the port
    private int totalInitiatorCountExpected; // the number of initiators that is expected on the port

    public Long getStoragePortId() {
        return storagePortId;
    }

    public void setStoragePortId(Long storagePortId) {
        this.storagePortId = storagePortId;
    }

    public String getHostIds() {
        return hostIds;
    }

    public String getGenericIds() {
        return genericIds;
    }

    public Long getStorageId() {
        return storageId;
    }

    public void setStorageId(Long storageId) {
        this.storageId = storageId;
    }
    
    /**
     * Parses hostIds again on every call, so the returned set is a fresh one and changing it
     * leaves the stored string unchanged.
     */
    public Set<Long> getHostIdsSet() {
    	return parseIds(hostIds);
    }

    public void setHostIds(String hostIds) {
        this.hostIds = hostIds;
    }

    /**
     * Uses the same parsing as getHostIdsSet, applied to genericIds; a null string gives an empty
     * set, not null.
     */
    public Set<Long> getGenericIdsSet() {
        return parseIds(genericIds);
    }

    public void setGenericIds(String genericIds) {
        this.genericIds = genericIds;
    }

    /**
     * Splits on commas, trims each piece and skips blank ones, so " 5, ,7,5" yields {5, 7}: the
     * blank entry is dropped and the repeated 5 collapses in the set. A null input returns an
     * empty set, and a non-numeric piece makes Long.parseLong throw NumberFormatException.
     */
    private Set<Long> parseIds(String idsString) {
        Set<Long> ids = new HashSet<>();
        if (idsString == null) {
            return ids;
        }
        
        for (String id : idsString.split(",")) {
            id = id.trim();
            if (!id.isEmpty()) {
                ids.add(Long.parseLong(id));
            }
        }

        return ids;
    }


    public int getTotalInitiatorCountActual() {
        return totalInitiatorCountActual;
    }

    public void setTotalInitiatorCountActual(int totalInitiatorCountActual) {
        this.totalInitiatorCountActual = totalInitiatorCountActual;
    }

    public int getTotalInitiatorCountExpected() {
        return totalInitiatorCountExpected;
    }

    public void setTotalInitiatorCountExpected(int totalInitiatorCountExpected) {
        this.totalInitiatorCountExpected = totalInitiatorCountExpected;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also rejects null, and it lets subclass instances through to the field
        // checks.
        if (!(o instanceof HighFanOutViolation)) return false;
        if (!super.equals(o)) return false;

        HighFanOutViolation that = (HighFanOutViolation) o;

        if (totalInitiatorCountActual != that.totalInitiatorCountActual) return false;
        if (totalInitiatorCountExpected != that.totalInitiatorCountExpected)
            return false;
        // The id lists are compared as raw strings, so "1,2" and "2,1" are unequal even though
        // getHostIdsSet gives the same set for both.
        if (hostIds != null ? !hostIds.equals(that.hostIds) : that.hostIds != null) return false;
        if (genericIds != null ? !genericIds.equals(that.genericIds) : that.genericIds != null) return false;
        if (storageId != null ? !storageId.equals(that.storageId) : that.storageId != null) return false;
        if (storagePortId != null ? !storagePortId.equals(that.storagePortId) : that.storagePortId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds in the same fields that equals compares, starting from the base hash, so equal
        // violations hash the same.
        int result = super.hashCode();
        result = 31 * result + (storagePortId != null ? storagePortId.hashCode() : 0);
        result = 31 * result + (storageId != null ? storageId.hashCode() : 0);
        result = 31 * result + (hostIds != null ? hostIds.hashCode() : 0);
        result = 31 * result + (genericIds != null ? genericIds.hashCode() : 0);
        result = 31 * result + totalInitiatorCountActual;
        result = 31 * result + totalInitiatorCountExpected;
        return result;
    }

    @Override
    public String toString() {
        return super.toString() + ", HighFanOutViolation{" +
                "storagePortId=" + storagePortId +
                ", storageId=" + storageId +
                ", hostIds='" + hostIds + '\'' +
                ", genericIds='" + genericIds + '\'' +
                ", totalInitiatorCountActual=" + totalInitiatorCountActual +
                ", totalInitiatorCountExpected=" + totalInitiatorCountExpected +
                '}';
    }

    @Override
    public boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId) {
        // The class is compared by identity first, so any other class, a subclass of Port
        // included, returns false. When the class matches, dataObjectId must not be null, because
        // equals is called on it.
        return Port.class == dataObjectClass && dataObjectId.equals(storagePortId);
    }
}
