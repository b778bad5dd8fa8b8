/*
 * Models one performance path from an initiator IP on a compute resource to an internal volume on
 * a storage system, labelled by a free-form identifier. As a StorageElement it reports its storage
 * id, uses the identifier as its name and the fixed string "NasPerfPath" as its type. Fields are
 * set only through setters, and equals and hashCode are not overridden here.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.nas;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.StorageElement;

import java.io.Serializable;

/**
 * Class modeling a performance path on the initiator between a initiator IP
 * and a storage target (exported volume / share)
 * it models the Host <--> Storage paths per Volume
 *
 */
public class NasPerfPath extends DataObject implements StorageElement, Serializable {

    private static final long serialVersionUID = 1L;

    private String identifier;

    /**
     * Boxed and null until set, unlike internalVolumeId, which is a primitive and reads 0 when
     * unset.
     */
    private Long storageId;

    // internal vol id on storage
    private long internalVolumeId;

    // local IP address (initiator network port)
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
        // Returns the identifier itself, so the name is null until setIdentifier is called.
        return identifier;
    }

    @Override
    public String getType() {
        return "NasPerfPath";
    }

    @Override
    public String toString() {
        // storageId is left out of this text, so two paths on different storage systems can print
        // identically.
        return "NasPerfPath{" +
                "identifier='" + identifier + '\'' +
                ", internalVolumeId=" + internalVolumeId +
                ", initiatorIp='" + initiatorIp + '\'' +
                ", computeResourceId=" + computeResourceId +
                '}';
    }
}
