/*
 * Records a replication between a source volume and a target volume, each tied to its storage id,
 * with a synchronization mode, extending HistoryObject for the id and time fields. Through
 * StorageElementReplica it exposes the volume ids as the element ids and the synchronization mode
 * as the mode, while the technology is always null because this class stores none. Unlike the
 * internal volume and qtree replicas, equality and hashing here tolerate null fields.
 */
package com.seldania.sanscreen.server.interfaces.data.dr;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.util.Date;
import java.util.Objects;

public class VolumeReplica extends HistoryObject  implements StorageElementReplica {

    private static final long serialVersionUID = 1L;
    private Long sourceStorageId;
    private Long sourceVolumeId;
    private Long targetStorageId;
    private Long targetVolumeId;

    private String synchronizationMode;


    /**
     * Leaves all fields null; equals and hashCode still work on that state because both use the
     * null-tolerant Objects helpers.
     */
    public VolumeReplica() {}


    /**
     * Parameters run source storage, source volume, target storage, target volume, then
     * synchronization mode; no argument is checked.
     */
    public VolumeReplica(final long objId, final Date startTime, final Date endTime, final Date createTime, final Long sourceStorageId,
                         final Long sourceVolumeId, final Long targetStorageId, final Long targetVolumeId, final String synchronizationMode) {
        super(objId, startTime, endTime, createTime);
        this.sourceStorageId = sourceStorageId;
        this.sourceVolumeId = sourceVolumeId;
        this.targetStorageId = targetStorageId;
        this.targetVolumeId = targetVolumeId;
        this.synchronizationMode = synchronizationMode;
    }


    @Override
    public Long getSourceStorageId() {
        return this.sourceStorageId;
    }


    public void setSourceStorageId(final Long sourceStorageId) {
        this.sourceStorageId = sourceStorageId;
    }


    public Long getSourceVolumeId() {
        return this.sourceVolumeId;
    }


    public void setSourceVolumeId(final Long sourceVolumeId) {
        this.sourceVolumeId = sourceVolumeId;
    }


    @Override
    public Long getTargetStorageId() {
        return this.targetStorageId;
    }


    public void setTargetStorageId(final Long targetStorageId) {
        this.targetStorageId = targetStorageId;
    }


    public Long getTargetVolumeId() {
        return this.targetVolumeId;
    }


    public void setTargetVolumeId(final Long targetVolumeId) {
        this.targetVolumeId = targetVolumeId;
    }


    public String getSynchronizationMode() {
        return this.synchronizationMode;
    }


    public void setSynchronizationMode(final String synchronizationMode) {
        this.synchronizationMode = synchronizationMode;
    }

    /**
     * Get the source storage element id that is required by the StorageElementReplica interface
     * @return
     */
    @Override
    public Long getSourceStorageElementId() {
        return this.getSourceVolumeId();
    }

    /**
     * Get the target storage element id that is required by the StorageElementReplica interface
     * @return
     */
    @Override
    public Long getTargetStorageElementId() {
        return this.getTargetVolumeId();
    }

    /**
     * Get the synchronization mode that is required by the StorageElementReplica interface
     * @return
     */
    @Override
    public String getMode() {
        // Callers using the interface read synchronizationMode through this getter, so overriding
        // getSynchronizationMode also changes what they see.
        return this.getSynchronizationMode();
    }

    /**
     * Get the technology that is required by the StorageElementReplica interface
     * @return
     */
    @Override
    public String getTechnology() {
        // Always null since no technology field exists, so interface callers must handle a null
        // technology for this kind.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof VolumeReplica)) return false;
        // super.equals runs first, so the inherited state must match before any field here is
        // compared.
        if (!super.equals(o)) return false;

        final VolumeReplica replica = (VolumeReplica) o;

        // All five fields are compared here and hashed in hashCode, and any of them may be null.
        if (!Objects.equals(this.sourceStorageId, replica.sourceStorageId)) return false;
        if (!Objects.equals(this.sourceVolumeId, replica.sourceVolumeId)) return false;
        if (!Objects.equals(this.synchronizationMode, replica.synchronizationMode)) return false;
        if (!Objects.equals(this.targetStorageId, replica.targetStorageId)) return false;
        if (!Objects.equals(this.targetVolumeId, replica.targetVolumeId)) return false;

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int result;
        result = super.hashCode();
        // Objects.hashCode gives 0 for null; e.g. super hash 7 and a null sourceStorageId give 31
        // * 7 + 0 = 217 at this step.
        result = (31 * result) + Objects.hashCode(this.sourceStorageId);
        result = (31 * result) + Objects.hashCode(this.sourceVolumeId);
        result = (31 * result) + Objects.hashCode(this.targetStorageId);
        result = (31 * result) + Objects.hashCode(this.targetVolumeId);
        result = (31 * result) + Objects.hashCode(this.synchronizationMode);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Prints only the five fields declared here, not the inherited id and times.
        sb.append("VolumeReplica{");
        sb.append("sourceStorageId=").append(this.sourceStorageId);
        sb.append(", sourceVolumeId=").append(this.sourceVolumeId);
        sb.append(", targetStorageId=").append(this.targetStorageId);
        sb.append(", targetVolumeId=").append(this.targetVolumeId);
        sb.append(", synchronizationMode=").append(this.synchronizationMode);
        sb.append('}');
        return sb.toString();
    }
}
