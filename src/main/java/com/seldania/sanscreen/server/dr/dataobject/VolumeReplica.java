/*
 * Records a replication link from a source volume on a source storage to a target volume on a
 * target storage, together with its synchronization mode (as text and as an enum), technology and
 * sync ids. Its identity is a VolumeReplicaKey of the two volume ids only, so storage ids and sync
 * settings can differ between records that share a key. isReplicaChanged compares the sync
 * settings of two such records to tell whether the replica was altered. The copy constructor
 * carries over the object state type as well as the history fields.
 */
package com.seldania.sanscreen.server.dr.dataobject;

import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.types.StorageSynchronizationModeType;

public class VolumeReplica extends HistoryObject {

    private static final long serialVersionUID = 1L;

    private Long sourceStorageId;
    private Long sourceVolumeId;
    private Long targetStorageId;
    private Long targetVolumeId;

    private StorageSynchronizationModeType synchronizationModeType;
    private String synchronizationMode;

    /**
     * The replica technology.
     */
    private String synchronizationTechnology;

    private Long sourceSyncId;
    private Long targetSyncId;

    public VolumeReplica(final Long sourceStorageId, final Long sourceVolumeId, final Long targetStorageId,
            final Long targetVolumeId, final String synchronizationMode,
            final StorageSynchronizationModeType synchronizationModeType, final String synchronizationTechnology,
            final Long sourceSyncId, final Long targetSyncId) {
                // Delegates with CommonConstant.LONG_NULL_ID in place of an id.
                this(CommonConstant.LONG_NULL_ID, sourceStorageId, sourceVolumeId, targetStorageId, targetVolumeId,
                        synchronizationMode, synchronizationModeType, synchronizationTechnology, sourceSyncId, targetSyncId);
            }

    public VolumeReplica(final Long id, final Long sourceStorageId, final Long sourceVolumeId,
            final Long targetStorageId, final Long targetVolumeId, final String synchronizationMode,
            final StorageSynchronizationModeType synchronizationModeType, final String synchronizationTechnology,
            final Long sourceSyncId, final Long targetSyncId) {
                super(id);
                this.sourceStorageId = sourceStorageId;
                this.sourceVolumeId = sourceVolumeId;
                this.targetStorageId = targetStorageId;
                this.targetVolumeId = targetVolumeId;
                this.synchronizationMode = synchronizationMode;
                this.synchronizationModeType = synchronizationModeType;
                this.synchronizationTechnology = synchronizationTechnology;
                this.sourceSyncId = sourceSyncId;
                this.targetSyncId = targetSyncId;
            }

    public VolumeReplica(final Long id, final Long sourceStorageId, final Long sourceVolumeId,
            final Long targetStorageId, final Long targetVolumeId, final String synchronizationMode,
            final StorageSynchronizationModeType synchronizationModeType, final String synchronizationTechnology,
            final Long sourceSyncId, final Long targetSyncId, final int changeId, final long startTime, final long endTime,
            final long createTime, final boolean isCreate, final boolean isTerminate) {
                super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);
                this.sourceStorageId = sourceStorageId;
                this.sourceVolumeId = sourceVolumeId;
                this.targetStorageId = targetStorageId;
                this.targetVolumeId = targetVolumeId;
                this.synchronizationMode = synchronizationMode;
                this.synchronizationModeType = synchronizationModeType;
                this.synchronizationTechnology = synchronizationTechnology;
                this.sourceSyncId = sourceSyncId;
                this.targetSyncId = targetSyncId;
            }

    /**
     * The full constructor does not set the object state type, so it is copied afterwards with
     * setObjectStateType.
     */
    public VolumeReplica(VolumeReplica volumeReplica) {
        this(volumeReplica.getId(), volumeReplica.getSourceStorageId(), volumeReplica.getSourceVolumeId(),
                volumeReplica.getTargetStorageId(), volumeReplica.getTargetVolumeId(), volumeReplica.getSynchronizationMode(),
                volumeReplica.getSynchronizationModeType(), volumeReplica.getSynchronizationTechnology(),
                volumeReplica.getSourceSyncId(), volumeReplica.getTargetSyncId(), volumeReplica.getChangeId(),
                volumeReplica.getStartTime(), volumeReplica.getEndTime(), volumeReplica.getCreateTime(), volumeReplica.isCreateRecord(),
                volumeReplica.isTerminateRecord());
        setObjectStateType(volumeReplica.getObjectStateType());
    }

    @Override
    public Key getKey() {
        // Only the two volume ids form the key; VolumeReplicaKey's equals and hashCode throw
        // NullPointerException if either is null.
        return new VolumeReplicaKey(sourceVolumeId, targetVolumeId);
    }

    public Long getSourceStorageId() {
        return sourceStorageId;
    }

    public Long getSourceVolumeId() {
        return sourceVolumeId;
    }

    public Long getTargetStorageId() {
        return targetStorageId;
    }

    public Long getTargetVolumeId() {
        return targetVolumeId;
    }

    /**
     * True when source and target storage ids are equal, for example 5 and 5. It throws
     * NullPointerException if sourceStorageId is null.
     */
    public boolean isLocal() {
        return sourceStorageId.equals(targetStorageId);
    }

    public StorageSynchronizationModeType getSynchronizationModeType() {
        return synchronizationModeType;
    }

    public String getSynchronizationMode() {
        return synchronizationMode;
    }

    public String getSynchronizationTechnology() {
        return synchronizationTechnology;
    }

    public Long getSourceSyncId() {
        return sourceSyncId;
    }

    public Long getTargetSyncId() {
        return targetSyncId;
    }

    @Override
    public String toString() {
        // Lists only the storage and volume ids; the sync settings are left out.
        return "VolumeReplica{"
                + "sourceStorageId=" + sourceStorageId
                + ", sourceVolumeId=" + sourceVolumeId
                + ", targetStorageId=" + targetStorageId
                + ", targetVolumeId=" + targetVolumeId
                + '}';
    }

    /**
     * This function will be TRUE if any of the synchronization parameters have been changed.
     *
     * @param oldReplica
     *      the replica prior to the change
     * @return
     *      whether any of the the synchronization parameters have been changed
     */
    public boolean isReplicaChanged(VolumeReplica oldReplica) {
        // Compares mode and technology strings null-safely and the mode-type enum by identity; the
        // sync ids are not compared. For example, mode "A" against "A", the same type, and
        // technology null against "X" gives true. A null oldReplica throws NullPointerException.
        return (synchronizationMode != null ? !synchronizationMode.equals(oldReplica.synchronizationMode)
                : oldReplica.synchronizationMode != null)
                || synchronizationModeType != oldReplica.synchronizationModeType
                || (synchronizationTechnology != null
                ? !synchronizationTechnology.equals(oldReplica.synchronizationTechnology)
                : oldReplica.synchronizationTechnology != null);
    }
}
