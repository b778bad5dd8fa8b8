/*
 * Records one replication between an internal volume on a source storage and one on a target
 * storage, with mode and technology strings, on top of the id and time fields kept by
 * HistoryObject. It fulfils StorageElementReplica by handing back the internal volume ids as the
 * generic element ids, so callers can treat it like the other replica kinds through that
 * interface. Equality and the hash combine the inherited state with all six fields declared here.
 */
package com.seldania.sanscreen.server.interfaces.data.dr;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.util.Date;

public class InternalVolumeReplica extends HistoryObject implements StorageElementReplica {

    private static final long serialVersionUID = 1L;
    private Long sourceStorageId;
    private Long sourceInternalVolumeId;
    private Long targetStorageId;
    private Long targetInternalVolumeId;
    private String mode;
    private String technology;


    /**
     * Leaves all six fields null; equals and hashCode dereference them, so they must be set
     * through the setters before either method is called.
     */
    public InternalVolumeReplica() {}


    /**
     * Technology comes before mode in the parameter list, the reverse of the field order, so
     * callers must pass them in this sequence.
     */
    public InternalVolumeReplica(final long objId, final Date startTime, final Date endTime, final Date createTime,
                                 final Long sourceStorageId, final Long sourceInternalVolumeId, final Long targetStorageId,
                                 final Long targetInternalVolumeId, final String technology, final String mode) {
        super(objId, startTime, endTime, createTime);
        this.sourceStorageId = sourceStorageId;
        this.sourceInternalVolumeId = sourceInternalVolumeId;
        this.targetStorageId = targetStorageId;
        this.targetInternalVolumeId = targetInternalVolumeId;
        this.technology = technology;
        this.mode = mode;
    }

    @Override
    public Long getSourceStorageId() {
        return this.sourceStorageId;
    }


    public void setSourceStorageId(final Long sourceStorageId) {
        this.sourceStorageId = sourceStorageId;
    }


    public Long getSourceInternalVolumeId() {
        return this.sourceInternalVolumeId;
    }


    public void setSourceInternalVolumeId(final Long sourceInternalVolumeId) {
        this.sourceInternalVolumeId = sourceInternalVolumeId;
    }

    @Override
    public Long getTargetStorageId() {
        return this.targetStorageId;
    }


    public void setTargetStorageId(final Long targetStorageId) {
        this.targetStorageId = targetStorageId;
    }


    public Long getTargetInternalVolumeId() {
        return this.targetInternalVolumeId;
    }


    public void setTargetInternalVolumeId(final Long targetInternalVolumeId) {
        this.targetInternalVolumeId = targetInternalVolumeId;
    }

    @Override
    public String getMode() {
        return this.mode;
    }

    public void setMode(final String mode) {
        this.mode = mode;
    }

    @Override
    public String getTechnology() {
        return this.technology;
    }

    public void setTechnology(final String technology) {
        this.technology = technology;
    }


    @Override
    public Long getSourceStorageElementId() {
        // Goes through the getter rather than the field, so a subclass overriding
        // getSourceInternalVolumeId also changes the value seen through the interface; the target
        // method below works the same way.
        return this.getSourceInternalVolumeId();
    }


    @Override
    public Long getTargetStorageElementId() {
        return this.getTargetInternalVolumeId();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance can pass this check; super.equals then compares
        // the inherited state before any field here.
        if (!(o instanceof InternalVolumeReplica)) return false;
        if (!super.equals(o)) return false;

        final InternalVolumeReplica internalVolumeReplica = (InternalVolumeReplica) o;

        // Each comparison calls equals on this object's own field, so every field of this instance
        // must be non-null; the other object's fields may be null and simply compare unequal.
        if (!this.sourceStorageId.equals(internalVolumeReplica.sourceStorageId)) return false;
        if (!this.sourceInternalVolumeId.equals(internalVolumeReplica.sourceInternalVolumeId)) return false;
        if (!this.targetStorageId.equals(internalVolumeReplica.targetStorageId)) return false;
        if (!this.targetInternalVolumeId.equals(internalVolumeReplica.targetInternalVolumeId)) return false;
        if (!this.mode.equals(internalVolumeReplica.mode)) return false;
        if (!this.technology.equals(internalVolumeReplica.technology)) return false;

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
        // Folds each field into the running value with multiplier 31 in a fixed order; e.g. with
        // super hash 1 and sourceStorageId 2 this step gives 31 * 1 + 2 = 33.
        result = (31 * result) + this.sourceStorageId.hashCode();
        result = (31 * result) + this.sourceInternalVolumeId.hashCode();
        result = (31 * result) + this.targetStorageId.hashCode();
        result = (31 * result) + this.targetInternalVolumeId.hashCode();
        result = (31 * result) + this.mode.hashCode();
        result = (31 * result) + this.technology.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("InternalVolumeReplica{");
        // Lists only the six fields declared here; the inherited id and times are not printed.
        sb.append("sourceStorageId=").append(this.sourceStorageId);
        sb.append(", sourceInternalVolumeId=").append(this.sourceInternalVolumeId);
        sb.append(", targetStorageId=").append(this.targetStorageId);
        sb.append(", targetInternalVolumeId=").append(this.targetInternalVolumeId);
        sb.append(", mode=").append(this.mode);
        sb.append(", technology=").append(this.technology);
        sb.append('}');
        return sb.toString();
    }

}
