/*
 * Holds the rule values a fibre channel policy checks against: the required path redundancy, a hop
 * count, host and storage port redundancy counts, the allowed volume-sharing scope and an owner
 * string. Every field can be changed through a setter. FcPolicy compares and hashes its policy
 * through the equals and hashCode here, so changing a field also changes the owning policy's hash.
 * Because equals here requires the exact same class, a plain instance never equals an instance of
 * a subclass.
 */
package com.seldania.sanscreen.server.interfaces.data.validation.fc;

import com.seldania.sanscreen.server.interfaces.data.validation.ShareVolumeScope;

import java.io.Serializable;

/**
 * Policy conditions for a {@link FcPolicy fibre channel policy}.
 */
public class FcPolicyConditions implements Serializable {

    private static final long serialVersionUID = 1L;

    private Redundancy redundancy;
    private int hopsNumber;
    private int hostPortRedundancy;
    private int storagePortRedundancy;
    private ShareVolumeScope shareVolumeScope;
    private String owner;

    /**
     * The redundancy levels a policy can require; the field may also be null, and equals and
     * hashCode treat null as a value of its own.
     */
    public enum Redundancy {
        NONE,
        NOSPF,
        REDUNDANT
    }

    /**
     * No range or null checks: counts of zero or below, null enums and a null owner are all stored
     * as given.
     */
    public FcPolicyConditions(Redundancy redundancy, int hopsNumber,
            int hostPortRedundancy, int storagePortRedundancy, ShareVolumeScope shareVolumeScope,
            String owner) {
        this.redundancy = redundancy;
        this.hopsNumber = hopsNumber;
        this.hostPortRedundancy = hostPortRedundancy;
        this.storagePortRedundancy = storagePortRedundancy;
        this.shareVolumeScope = shareVolumeScope;
        this.owner = owner;
    }

    public Redundancy getRedundancy() {
        return redundancy;
    }

    public void setRedundancy(Redundancy redundancy) {
        this.redundancy = redundancy;
    }

    public int getHopsNumber() {
        return hopsNumber;
    }

    public void setHopsNumber(int hopsNumber) {
        this.hopsNumber = hopsNumber;
    }

    public int getHostPortRedundancy() {
        return hostPortRedundancy;
    }

    public void setHostPortRedundancy(int hostPortRedundancy) {
        this.hostPortRedundancy = hostPortRedundancy;
    }

    public int getStoragePortRedundancy() {
        return storagePortRedundancy;
    }

    public void setStoragePortRedundancy(int storagePortRedundancy) {
        this.storagePortRedundancy = storagePortRedundancy;
    }

    public ShareVolumeScope getShareVolumeScope() {
        return shareVolumeScope;
    }

    public void setShareVolumeScope(ShareVolumeScope shareVolumeScope) {
        this.shareVolumeScope = shareVolumeScope;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public int hashCode() {
        // Folds the fields in a fixed order with factor 31. For example, with hopsNumber 3,
        // hostPortRedundancy 2, owner, redundancy and scope null and storagePortRedundancy 0, the
        // result goes 34, 1056, 32736, 1014816, 31459296 and finally 975238176.
        final int prime = 31;
        int result = 1;
        result = prime * result + hopsNumber;
        result = prime * result + hostPortRedundancy;
        result = prime * result + ((owner == null) ? 0 : owner.hashCode());
        result = prime * result + ((redundancy == null) ? 0 : redundancy.hashCode());
        result = prime * result + ((shareVolumeScope == null) ? 0 : shareVolumeScope.hashCode());
        result = prime * result + storagePortRedundancy;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match, not instanceof, so a subclass instance passed in is always
        // rejected here.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FcPolicyConditions other = (FcPolicyConditions) obj;
        // The int fields are compared directly before the null-safe checks on the object fields
        // below.
        if (hopsNumber != other.hopsNumber) {
            return false;
        }
        if (hostPortRedundancy != other.hostPortRedundancy) {
            return false;
        }
        // Two null owners count as equal; a null owner never equals a non-null one, for example
        // null against "admin".
        if (owner == null) {
            if (other.owner != null) {
                return false;
            }
        } else if (!owner.equals(other.owner)) {
            return false;
        }
        if (redundancy == null) {
            if (other.redundancy != null) {
                return false;
            }
        } else if (!redundancy.equals(other.redundancy)) {
            return false;
        }
        if (shareVolumeScope == null) {
            if (other.shareVolumeScope != null) {
                return false;
            }
        } else if (!shareVolumeScope.equals(other.shareVolumeScope)) {
            return false;
        }
        if (storagePortRedundancy != other.storagePortRedundancy) {
            return false;
        }
        return true;
    }
}
