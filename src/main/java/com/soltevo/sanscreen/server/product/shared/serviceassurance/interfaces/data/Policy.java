/*
 * Policy record built on HistoryObject that holds a type, level, target, conditions, description
 * and owner. The class has no setters, so all six are fixed by the full constructor.
 * getPolicyReference packs the inherited id together with the type and level. equals and hashCode
 * add the six own fields to the parent's comparison, and toString prints them before the parent's
 * text.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.util.Date;

public class Policy extends HistoryObject {
    private static final long serialVersionUID = -1L;
    private String policyType;
    private String policyLevel;
    private PolicyTarget policyTarget;
    private PolicyConditions policyConditions;
    private String policyDescription;
    private String owner;

    /**
     * Calls the parent's no-arg constructor and leaves every own field null; only code inside this
     * class or reflection can call it.
     */
    private Policy() {
    }

    /**
     * Passes the id and the three dates to HistoryObject and stores the rest as given, keeping the
     * target and conditions objects by reference.
     */
    public Policy(long objId, Date startTime, Date endTime, Date
            createTime, String policyType, String policyLevel,
                  PolicyTarget policyTarget, PolicyConditions policyConditions, String
                          policyDescription, String owner) {
        super(objId, startTime, endTime, createTime);
        this.policyType = policyType;
        this.policyLevel = policyLevel;
        this.policyTarget = policyTarget;
        this.policyConditions = policyConditions;
        this.policyDescription = policyDescription;
        this.owner = owner;
    }

    public String getPolicyType() {
        return policyType;
    }

    public String getPolicyLevel() {
        return policyLevel;
    }

    public PolicyTarget getPolicyTarget() {
        return policyTarget;
    }

    public PolicyReference getPolicyReference() {
        // Builds a new reference on each call in the same form the violation classes use, except
        // that the id here is this policy's own inherited id.
        return new PolicyReference(getId(), policyType, policyLevel);
    }

    public PolicyConditions getPolicyConditions() {
        return policyConditions;
    }

    public String getPolicyDescription() {
        return policyDescription;
    }

    public String getOwner() {
        return owner;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Policy)) return false;
        if (!super.equals(o)) return false;

        Policy policy = (Policy) o;

        // Each field matches when both values are null or both are equal. Whether target and
        // conditions match depends on the equals methods of PolicyTarget and PolicyConditions.
        if (owner != null ? !owner.equals(policy.owner) : policy.owner != null) return false;
        if (policyConditions != null ? !policyConditions.equals(policy.policyConditions) : policy.policyConditions != null)
            return false;
        if (policyDescription != null ? !policyDescription.equals(policy.policyDescription) : policy.policyDescription != null)
            return false;
        if (policyLevel != null ? !policyLevel.equals(policy.policyLevel) : policy.policyLevel != null) return false;
        if (policyTarget != null ? !policyTarget.equals(policy.policyTarget) : policy.policyTarget != null) return false;
        if (policyType != null ? !policyType.equals(policy.policyType) : policy.policyType != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the parent's hash and folds in the six fields in declaration order, counting
        // nulls as 0.
        int result = super.hashCode();
        result = 31 * result + (policyType != null ? policyType.hashCode() : 0);
        result = 31 * result + (policyLevel != null ? policyLevel.hashCode() : 0);
        result = 31 * result + (policyTarget != null ? policyTarget.hashCode() : 0);
        result = 31 * result + (policyConditions != null ? policyConditions.hashCode() : 0);
        result = 31 * result + (policyDescription != null ? policyDescription.hashCode() : 0);
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the own fields first and the parent's text after the closing brace, the reverse
        // order of the violation classes.
        return "Policy{" +
                "policyType='" + policyType + '\'' +
                ", policyLevel='" + policyLevel + '\'' +
                ", policyTarget=" + policyTarget +
                ", policyConditions=" + policyConditions +
                ", policyDescription='" + policyDescription + '\'' +
                ", owner='" + owner + '\'' +
                "} " + super.toString();
    }
}
