/*
 * An abstract base holding the six fields common to every policy (type, level, description, owner,
 * target and conditions) on top of a HistoryObject identified by id. getInterfacePolicyObject
 * copies them, with the id and history times, into a Policy object. equals, hashCode and toString
 * each start from the HistoryObject version and add all six fields. Two policies are therefore
 * equal only when both the inherited check and every field agree.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.policy.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Policy;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PolicyConditions;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PolicyTarget;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;

import java.util.Date;

@SuppressWarnings("unused")
public abstract class PolicyBase extends HistoryObject {

    protected PolicyBase() {
    }

    protected PolicyBase(Long id, String policyType, String policyLevel, String policyDescription, String owner, PolicyTarget policyTarget, PolicyConditions policyConditions) {
        // The id goes to HistoryObject, and the six policy fields are stored as given with no
        // checks, so any of them may be null.
        super(id);

        this.policyType = policyType;
        this.policyLevel = policyLevel;
        this.policyTarget = policyTarget;
        this.policyDescription = policyDescription;
        this.owner = owner;
        this.policyConditions = policyConditions;
    }

    public Policy getInterfacePolicyObject() {
        // Start, end and create times become new Date objects, read as milliseconds since the
        // epoch. Policy takes target and conditions before description and owner, unlike this
        // class's constructor, so keep the order when editing.
        return new Policy(getId(), new Date(getStartTime()), new Date(getEndTime()), new Date(getCreateTime()), policyType, policyLevel, policyTarget, policyConditions, policyDescription, owner);
    }

    /**
     * Every field has a public setter and is part of equals and hashCode. Changing one while the
     * object sits in a hash-based collection leaves it filed under its old hash.
     */
    private String policyType;
    private String policyLevel;
    private String policyDescription;
    private String owner;
    private PolicyTarget policyTarget;
    private PolicyConditions policyConditions;

    public String getPolicyType() {
        return policyType;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    public String getPolicyLevel() {
        return policyLevel;
    }

    public void setPolicyLevel(String policyLevel) {
        this.policyLevel = policyLevel;
    }

    public String getPolicyDescription() {
        return policyDescription;
    }

    public void setPolicyDescription(String policyDescription) {
        this.policyDescription = policyDescription;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public PolicyTarget getPolicyTarget() {
        return policyTarget;
    }

    public void setPolicyTarget(PolicyTarget policyTarget) {
        this.policyTarget = policyTarget;
    }

    public PolicyConditions getPolicyConditions() {
        return policyConditions;
    }

    public void setPolicyConditions(PolicyConditions policyConditions) {
        this.policyConditions = policyConditions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this uses instanceof rather than getClass, two different subclasses can compare
        // equal when the inherited check and all six fields match.
        if (!(o instanceof PolicyBase)) return false;
        if (!super.equals(o)) return false;

        PolicyBase policy = (PolicyBase) o;

        // Each field uses the same null-safe pattern: both null counts as equal, and one null does
        // not.
        if (owner != null ? !owner.equals(policy.owner) : policy.owner != null) return false;
        if (policyConditions != null ? !policyConditions.equals(policy.policyConditions) : policy.policyConditions != null)
            return false;
        if (policyDescription != null ? !policyDescription.equals(policy.policyDescription) : policy.policyDescription != null)
            return false;
        if (policyLevel != null ? !policyLevel.equals(policy.policyLevel) : policy.policyLevel != null) return false;
        if (policyTarget != null ? !policyTarget.equals(policy.policyTarget) : policy.policyTarget != null)
            return false;
        if (policyType != null ? !policyType.equals(policy.policyType) : policy.policyType != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // This starts from HistoryObject's hash and folds in, with multiplier 31, the same six
        // fields that equals compares.
        int result = super.hashCode();
        result = 31 * result + (policyType != null ? policyType.hashCode() : 0);
        result = 31 * result + (policyLevel != null ? policyLevel.hashCode() : 0);
        result = 31 * result + (policyTarget != null ? policyTarget.hashCode() : 0);
        result = 31 * result + (policyDescription != null ? policyDescription.hashCode() : 0);
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        result = 31 * result + (policyConditions != null ? policyConditions.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The policy fields are appended after the inherited text. The strings are quoted, while
        // target and conditions print through their own toString.
        return super.toString() + ", PolicyBase{" +
                "policyType='" + policyType + '\'' +
                ", policyLevel='" + policyLevel + '\'' +
                ", policyDescription='" + policyDescription + '\'' +
                ", owner='" + owner + '\'' +
                ", policyTarget=" + policyTarget +
                ", policyConditions=" + policyConditions +
                '}';
    }
}
