/*
 * Narrows a host's iSCSI policy to a single path by adding storage and volume ids. The host id,
 * conditions and times go to IscsiHostPolicy.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

import java.util.Date;

/**
 * The iSCSI policy of one path: a host's access to a volume of a storage.
 */
public class IscsiPathPolicy extends IscsiHostPolicy {

    private static final long serialVersionUID = 1L;

    /**
     * These are primitive longs, so a path policy always holds some storage and volume id; none of
     * them can be null.
     */
    private long storageId;
    private long volumeId;

    public IscsiPathPolicy(long objId, Date startTime, Date endTime, Date createTime, long hostId, long storageId,
            long volumeId, IscsiPolicyConditions policyConditions) {
        super(objId, startTime, endTime, createTime, hostId, policyConditions);
        this.storageId = storageId;
        this.volumeId = volumeId;
    }

    public long getStorageId() {
        return storageId;
    }

    public long getVolumeId() {
        return volumeId;
    }
}
