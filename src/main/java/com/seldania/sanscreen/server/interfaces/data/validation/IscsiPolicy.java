/*
 * Abstract history object whose only state of its own is one conditions object; its value equality
 * and hashing extend the superclass versions with that object.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.util.Date;

/**
 * This class represents an iSCSI Policy, holding its policy conditions.
 */
public abstract class IscsiPolicy extends HistoryObject {

    private static final long serialVersionUID = 1L;
    private IscsiPolicyConditions policyConditions;

    /**
     * Convenience form that packs the five condition values into a new IscsiPolicyConditions and
     * delegates to the constructor below.
     */
    public IscsiPolicy(long objId, Date startTime, Date endTime, Date createTime, boolean securityRequired,
            ShareVolumeScope shareVolumeScope, int minNumberOfSessions, int minNumberOfConnections, String owner) {
        this(objId, startTime, endTime, createTime, new IscsiPolicyConditions(securityRequired, shareVolumeScope, minNumberOfSessions,
                minNumberOfConnections, owner));
    }

    public IscsiPolicy(long objId, Date startTime, Date endTime, Date createTime, IscsiPolicyConditions policyConditions) {
        super(objId, startTime, endTime, createTime);
        this.policyConditions = policyConditions;
    }

    public IscsiPolicyConditions getPolicyConditions() {
        return policyConditions;
    }

    /**
     * Accepts any conditions class; subclasses that narrow the getter by cast expect the matching
     * conditions class here.
     */
    public void setPolicyConditions(IscsiPolicyConditions policyConditions) {
        this.policyConditions = policyConditions;
    }

    /**
     * A null conditions object adds 0; otherwise its own hash is folded in with the multiplier 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((policyConditions == null) ? 0 : policyConditions.hashCode());
        return result;
    }

    /**
     * Requires the exact same class, so policies of different subclasses never match even with
     * equal conditions; conditions are compared null-safely.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        IscsiPolicy other = (IscsiPolicy) obj;
        if (policyConditions == null) {
            if (other.policyConditions != null)
                return false;
        }
        else if (!policyConditions.equals(other.policyConditions))
            return false;
        return true;
    }
}
