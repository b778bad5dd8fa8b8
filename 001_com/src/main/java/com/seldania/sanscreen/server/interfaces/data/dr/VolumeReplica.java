package com.seldania.sanscreen.server.interfaces.data.dr;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.util.Date;

/**
 * One replication relation from a source volume to a target volume, with their storage ids and a
 * synchronization mode. This type has no technology field.
 */
public class VolumeReplica extends HistoryObject  implements StorageElementReplica {

    private static final long serialVersionUID = 1L;
    private Long sourceStorageId;
    private Long sourceVolumeId;
    private Long targetStorageId;
    private Long targetVolumeId;

    private String synchronizationMode;


    public VolumeReplica() {}


    /**
     * The final string is the synchronization mode, which getMode also returns.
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
        return this.getSynchronizationMode();
    }

    /**
     * Get the technology that is required by the StorageElementReplica interface
     * @return
     */
    @Override
    public String getTechnology() {
        // This always returns null because the type stores no technology, so callers using the
        // interface must handle null here.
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
        // instanceof admits subclasses, so the inherited HistoryObject check and the field checks
        // settle equality.
        if (!(o instanceof VolumeReplica)) return false;
        if (!super.equals(o)) return false;

        final VolumeReplica replica = (VolumeReplica) o;

        // All five fields are dereferenced here and in hashCode, so each must be non-null first.
        if (!this.sourceStorageId.equals(replica.sourceStorageId)) return false;
        if (!this.sourceVolumeId.equals(replica.sourceVolumeId)) return false;
        if (!this.synchronizationMode.equals(replica.synchronizationMode)) return false;
        if (!this.targetStorageId.equals(replica.targetStorageId)) return false;
        if (!this.targetVolumeId.equals(replica.targetVolumeId)) return false;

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
        // The field order differs from equals. That is harmless, because matching hashes only need
        // the same set of fields.
        result = (31 * result) + this.sourceStorageId.hashCode();
        result = (31 * result) + this.sourceVolumeId.hashCode();
        result = (31 * result) + this.targetStorageId.hashCode();
        result = (31 * result) + this.targetVolumeId.hashCode();
        result = (31 * result) + this.synchronizationMode.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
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
