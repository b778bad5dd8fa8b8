/*
 * A persistent entity linking a storage id, an internal volume id, an initiator IP and a compute
 * resource id under one identifier, exposed through the StorageElement contract. The identifier
 * doubles as the element name, and the type is a fixed label.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.nas;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.StorageElement;

import java.io.Serializable;

import javax.persistence.Entity;

@Entity
public class NasPerfPath extends DataObject implements StorageElement, Serializable {

    private static final long serialVersionUID = 1L;

    private String identifier;
    private Long storageId;
    /**
     * Primitive long, so an unset volume id reads as 0 rather than null, unlike the boxed ids
     * beside it.
     */
    private long internalVolumeId;
    private String initiatorIp;
    private Long computeResourceId;

    @Override
    public Long getStorageId() {
        return storageId;
    }

    public void setStorageId(Long storageId) {
        this.storageId = storageId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public long getInternalVolumeId() {
        return internalVolumeId;
    }

    public void setInternalVolumeId(long internalVolumeId) {
        this.internalVolumeId = internalVolumeId;
    }

    public String getInitiatorIp() {
        return initiatorIp;
    }

    public void setInitiatorIp(String initiatorIp) {
        this.initiatorIp = initiatorIp;
    }

    public Long getComputeResourceId() {
        return computeResourceId;
    }

    public void setComputeResourceId(Long computeResourceId) {
        this.computeResourceId = computeResourceId;
    }

    @Override
    public String getName() {
        // Name and identifier are the same value, so setIdentifier also changes what getName
        // returns.
        return identifier;
    }

    @Override
    public String getType() {
        // Constant literal, the same for every instance regardless of its field values.
        return "NasPerfPath";
    }

    @Override
    public String toString() {
        return "NasPerfPath{" +
               "identifier='" + identifier + '\'' +
               ", internalVolumeId=" + internalVolumeId +
               ", initiatorIp='" + initiatorIp + '\'' +
               ", computeResourceId=" + computeResourceId +
               '}';
    }
}
