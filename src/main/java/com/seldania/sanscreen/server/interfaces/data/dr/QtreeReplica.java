/*
 * Records one replication between a qtree on a source storage and a qtree on a target storage,
 * with mode and technology strings, extending HistoryObject for the id and time fields. Through
 * StorageElementReplica it exposes the qtree ids as the generic element ids, letting callers
 * handle it through the same interface as the volume replicas. Equality and the hash cover the
 * inherited state plus all six fields here.
 */
package com.seldania.sanscreen.server.interfaces.data.dr;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.util.Date;

public class QtreeReplica extends HistoryObject implements StorageElementReplica {

    private static final long serialVersionUID = 1L;
    private Long sourceStorageId;
    private Long sourceQtreeId;
    private Long targetStorageId;
    private Long targetQtreeId;
    private String mode;
    private String technology;


    /**
     * Leaves every field null; because equals and hashCode call methods on these fields, each must
     * be set before either method runs.
     */
    public QtreeReplica() {}

    /**
     * As in the constructor's parameter list, technology is passed before mode even though mode is
     * declared first.
     */
    public QtreeReplica(final long objId, final Date startTime, final Date endTime, final Date createTime,
                        final Long sourceStorageId, final Long sourceQtreeId, final Long targetStorageId,
                        final Long targetQtreeId, final String technology, final String mode) {
        super(objId, startTime, endTime, createTime);
        this.sourceStorageId = sourceStorageId;
        this.sourceQtreeId = sourceQtreeId;
        this.targetStorageId = targetStorageId;
        this.targetQtreeId = targetQtreeId;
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


    @Override
    public Long getTargetStorageId() {
        return this.targetStorageId;
    }


    public void setTargetStorageId(final Long targetStorageId) {
        this.targetStorageId = targetStorageId;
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


    public Long getSourceQtreeId() {
        return this.sourceQtreeId;
    }


    public void setSourceQtreeId(final Long sourceQtreeId) {
        this.sourceQtreeId = sourceQtreeId;
    }


    public Long getTargetQtreeId() {
        return this.targetQtreeId;
    }


    public void setTargetQtreeId(final Long targetQtreeId) {
        this.targetQtreeId = targetQtreeId;
    }


    @Override
    public Long getSourceStorageElementId() {
        // Reads through getSourceQtreeId rather than the field, so an override of that getter
        // carries through to the interface; the target method below follows the same path.
        return this.getSourceQtreeId();
    }


    @Override
    public Long getTargetStorageElementId() {
        return this.getTargetQtreeId();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // An instanceof check admits subclasses; super.equals then has to agree on the inherited
        // state before the qtree fields are compared.
        if (!(o instanceof QtreeReplica)) return false;
        if (!super.equals(o)) return false;

        final QtreeReplica qtreeReplica = (QtreeReplica) o;

        // Calls equals on this instance's fields, so none of them may be null here, while a null
        // field on the other object just yields false.
        if (!this.sourceStorageId.equals(qtreeReplica.sourceStorageId)) return false;
        if (!this.sourceQtreeId.equals(qtreeReplica.sourceQtreeId)) return false;
        if (!this.targetStorageId.equals(qtreeReplica.targetStorageId)) return false;
        if (!this.targetQtreeId.equals(qtreeReplica.targetQtreeId)) return false;
        if (!this.mode.equals(qtreeReplica.mode)) return false;
        if (!this.technology.equals(qtreeReplica.technology)) return false;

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
        // Each step multiplies the running value by 31 and adds the next field's hash; e.g. super
        // hash 3 and sourceStorageId 4 give 31 * 3 + 4 = 97.
        result = (31 * result) + this.sourceStorageId.hashCode();
        result = (31 * result) + this.sourceQtreeId.hashCode();
        result = (31 * result) + this.targetStorageId.hashCode();
        result = (31 * result) + this.targetQtreeId.hashCode();
        result = (31 * result) + this.mode.hashCode();
        result = (31 * result) + this.technology.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Output starts with Replica{ and shows only the six fields of this class, not the
        // inherited ones.
        sb.append("Replica{");
        sb.append("sourceStorageId=").append(this.sourceStorageId);
        sb.append(", sourceQtreeId=").append(this.sourceQtreeId);
        sb.append(", targetStorageId=").append(this.targetStorageId);
        sb.append(", targetQtreeId=").append(this.targetQtreeId);
        sb.append(", mode=").append(this.mode);
        sb.append(", technology=").append(this.technology);
        sb.append('}');
        return sb.toString();
    }

}
