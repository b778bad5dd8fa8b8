/*
 * Ties one set of iSCSI policy conditions to a single host through a primitive host id. The object
 * id and the start, end and create times go to the parent.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

import java.util.Date;

/**
 * The iSCSI policy of one host.
 */
public class IscsiHostPolicy extends IscsiPolicy {

    private static final long serialVersionUID = 1L;

    private long hostId;

    public IscsiHostPolicy(long objId, Date startTime, Date endTime, Date createTime, long hostId,
            IscsiPolicyConditions policyConditions) {
        super(objId, startTime, endTime, createTime, policyConditions);
        this.hostId = hostId;
    }

    public long getHostId() {
        return hostId;
    }
}
