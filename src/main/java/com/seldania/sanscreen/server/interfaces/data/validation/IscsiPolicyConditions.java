/*
 * Serializable bundle of iSCSI policy settings: a security flag, a share volume scope, minimum
 * session and connection counts and an owner string. Equality and hashing cover all five values,
 * so two bundles match only when every field agrees. A null scope or owner matches only null.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

import java.io.Serializable;

public class IscsiPolicyConditions implements Serializable {

    private static final long serialVersionUID = 1L;
    private boolean securityRequired;
    private ShareVolumeScope shareVolumeScope;
    private int minNumberOfSessions;
    private int minNumberOfConnections;
    private String owner;

    public IscsiPolicyConditions(boolean securityRequired, ShareVolumeScope shareVolumeScope, int minNumberOfSessions,
            int minNumberOfConnections, String owner) {
        this.securityRequired = securityRequired;
        this.shareVolumeScope = shareVolumeScope;
        this.minNumberOfSessions = minNumberOfSessions;
        this.minNumberOfConnections = minNumberOfConnections;
        this.owner = owner;
    }

    public boolean isSecurityRequired() {
        return securityRequired;
    }

    public void setSecurityRequired(boolean securityRequired) {
        this.securityRequired = securityRequired;
    }

    public ShareVolumeScope getShareVolumeScope() {
        return shareVolumeScope;
    }

    public void setShareVolumeScope(ShareVolumeScope shareVolumeScope) {
        this.shareVolumeScope = shareVolumeScope;
    }

    public int getMinNumberOfSessions() {
        return minNumberOfSessions;
    }

    public void setMinNumberOfSessions(int minNumberOfSessions) {
        this.minNumberOfSessions = minNumberOfSessions;
    }

    public int getMinNumberOfConnections() {
        return minNumberOfConnections;
    }

    public void setMinNumberOfConnections(int minNumberOfConnections) {
        this.minNumberOfConnections = minNumberOfConnections;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Folds the five fields into a start value of 1 with the multiplier 31. With both counts 0,
     * null owner and scope and the flag false, the steps give 31, 961, 29791, then 923521 + 1237 =
     * 924758, and finally 28667498.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + minNumberOfConnections;
        result = prime * result + minNumberOfSessions;
        result = prime * result + ((owner == null) ? 0 : owner.hashCode());
        result = prime * result + (securityRequired ? 1231 : 1237);
        result = prime * result + ((shareVolumeScope == null) ? 0 : shareVolumeScope.hashCode());
        return result;
    }

    /**
     * Fields are compared in the same order the hash uses them. The exact-class test means an
     * instance never equals one of a subclass, such as a global conditions class, even if all five
     * values match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // A null argument is unequal rather than an error.
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IscsiPolicyConditions other = (IscsiPolicyConditions) obj;
        if (minNumberOfConnections != other.minNumberOfConnections)
            return false;
        if (minNumberOfSessions != other.minNumberOfSessions)
            return false;
        if (owner == null) {
            if (other.owner != null)
                return false;
        }
        else if (!owner.equals(other.owner))
            return false;
        if (securityRequired != other.securityRequired)
            return false;
        // ShareVolumeScope is compared through equals, with null matching only null.
        if (shareVolumeScope == null) {
            if (other.shareVolumeScope != null)
                return false;
        }
        else if (!shareVolumeScope.equals(other.shareVolumeScope))
            return false;
        return true;
    }
}
