/*
 * Extends the global conditions with a set of volume type names that the policy applies to. equals
 * and hashCode build on the superclass versions and add the set, so two instances match only when
 * the inherited values and the sets agree.
 */
package com.seldania.sanscreen.server.interfaces.data.validation.fc;

import com.seldania.sanscreen.server.interfaces.data.validation.ShareVolumeScope;

import java.util.Set;

/**
 * Specialized version of {@link FcGlobalPolicyConditions} used to represent global or default policy for given
 * volume types.
 */
public class FcVolumeTypesGlobalPolicyConditions extends FcGlobalPolicyConditions {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as the caller's set, not a copy, so later changes to that set change both equality
     * and the hash code.
     */
    private Set<String> volumeTypes;

    public FcVolumeTypesGlobalPolicyConditions(FcPolicyConditions.Redundancy redundancy, int hopsNumber,
            int hostPortRedundancy, int storagePortRedundancy,
            ShareVolumeScope shareVolumeScope, String owner, boolean enabled,
            Set<String> volumeTypes) {
        super(redundancy, hopsNumber, hostPortRedundancy, storagePortRedundancy,
                shareVolumeScope, owner, enabled);
        this.volumeTypes = volumeTypes;
    }

    public Set<String> getVolumeTypes() {
        return volumeTypes;
    }

    public void setVolumeTypes(Set<String> volumeTypes) {
        this.volumeTypes = volumeTypes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof instead of an exact class test, so this check alone lets subclasses
        // through; super.equals then compares the inherited values.
        if (!(o instanceof FcVolumeTypesGlobalPolicyConditions)) return false;
        if (!super.equals(o)) return false;

        FcVolumeTypesGlobalPolicyConditions that = (FcVolumeTypesGlobalPolicyConditions) o;

        // Set equality is by content, so the same names in any order match; a null set equals only
        // another null set.
        if (volumeTypes != null ? !volumeTypes.equals(that.volumeTypes) : that.volumeTypes != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the superclass hash with the set's hash using factor 31; a null set adds 0.
        result = 31 * result + (volumeTypes != null ? volumeTypes.hashCode() : 0);
        return result;
    }
}
