/*
 * Ties one set of FC policy conditions to a single host through a primitive host id. The object id
 * and the start, end and create times go to the parent.
 */
package com.seldania.sanscreen.server.interfaces.data.validation.fc;

import java.util.Date;

/**
 * The FC policy of one host.
 */
public class FcHostPolicy extends FcPolicy {

    private static final long serialVersionUID = 1L;

    private long hostId;

    public FcHostPolicy(long objId, Date startTime, Date endTime, Date createTime, long hostId,
            FcPolicyConditions policyConditions) {
        super(objId, startTime, endTime, createTime, policyConditions);
        this.hostId = hostId;
    }

    public long getHostId() {
        return hostId;
    }
}
