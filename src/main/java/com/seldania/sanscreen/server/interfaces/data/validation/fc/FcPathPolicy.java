/*
 * Narrows a host's FC policy to a single path by adding storage and volume ids. The host id,
 * conditions and times go to FcHostPolicy.
 */
package com.seldania.sanscreen.server.interfaces.data.validation.fc;

import java.util.Date;

/**
 * The FC policy of one path: a host's access to a volume of a storage.
 */
public class FcPathPolicy extends FcHostPolicy {

    private static final long serialVersionUID = 1L;

    /**
     * These are primitive longs, so a path policy always holds some storage and volume id and has
     * no null state.
     */
    private long storageId;
    private long volumeId;

    public FcPathPolicy(long objId, Date startTime, Date endTime, Date createTime, long hostId, long storageId,
            long volumeId, FcPolicyConditions policyConditions) {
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
