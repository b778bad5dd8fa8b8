/*
 * Base of the fibre channel policy types: it pairs the history data kept by HistoryObject with one
 * FcPolicyConditions object that holds the rule values. A subclass either hands in a ready
 * conditions object or uses the second constructor, which builds a plain FcPolicyConditions from
 * separate values. Global subclasses then narrow the getter by casting the stored object. Equality
 * and hashing combine the superclass state with the conditions.
 */
package com.seldania.sanscreen.server.interfaces.data.validation.fc;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;
import com.seldania.sanscreen.server.interfaces.data.validation.ShareVolumeScope;

import java.util.Date;

/**
 * This class represents a fibre channel validation policy, holding its {@link FcPolicyConditions}.
 */
public abstract class FcPolicy extends HistoryObject {

    private static final long serialVersionUID = 1L;

    private FcPolicyConditions fcPolicyConditions;

    public FcPolicy(long objId, Date startTime, Date endTime,
            Date createTime, FcPolicyConditions policyConditions) {
        super(objId, startTime, endTime, createTime);
        // Keeps the caller's object itself, not a copy, so changes made later through its setters
        // show up in this policy and in its hash code.
        this.fcPolicyConditions = policyConditions;

    }

    public FcPolicy(long objId, Date startTime, Date endTime, Date createTime,
            FcPolicyConditions.Redundancy redundancy, int hopsNumber,
            int hostPortRedundancy, int storagePortRedundancy,
            ShareVolumeScope shareVolumeScope, String owner) {
        super(objId, startTime, endTime, createTime);
        // Builds the base FcPolicyConditions type, which has no enabled flag.
        this.fcPolicyConditions = new FcPolicyConditions(redundancy, hopsNumber, hostPortRedundancy,
                storagePortRedundancy,
                shareVolumeScope, owner);
    }

    public FcPolicyConditions getFcPolicyConditions() {
        return fcPolicyConditions;
    }

    public void setFcPolicyConditions(FcPolicyConditions fcPolicyConditions) {
        this.fcPolicyConditions = fcPolicyConditions;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((fcPolicyConditions == null) ? 0 : fcPolicyConditions.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The superclass comparison runs before the exact class test. That test then keeps apart
        // two policies of different subclasses, for example a tape and a storage global policy,
        // even when their conditions are equal.
        if (!super.equals(obj)) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        FcPolicy other = (FcPolicy) obj;
        if (fcPolicyConditions == null) {
            if (other.fcPolicyConditions != null) {
                return false;
            }
        } else if (!fcPolicyConditions.equals(other.fcPolicyConditions)) {
            return false;
        }
        return true;
    }
}
