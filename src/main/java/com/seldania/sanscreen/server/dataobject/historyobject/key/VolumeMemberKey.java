/*
 * Identifies a VolumeMember record by its volume id and member name, with equality and hashing
 * over both and ordering by volume id and then name.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMember;

public class VolumeMemberKey extends Key<VolumeMember> {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final Long volumeId;

    public VolumeMemberKey(Long volumeId, String name) {
        super(VolumeMember.class);
        // Both values must be non-null for the other methods to work; the asserts check this only
        // when assertions are enabled.
        assert (volumeId != null);
        assert (name != null);
        this.name = name;
        this.volumeId = volumeId;
    }

    /**
     * The cast means o must be a VolumeMemberKey; members of the same volume sort by name, e.g.
     * (4, "a") before (4, "b") before (5, "a").
     */
    public int compareTo(Key o) {
        VolumeMemberKey other = (VolumeMemberKey) o;
        int volumeIdCmp = this.volumeId.compareTo(other.volumeId);
        if (volumeIdCmp != 0) {
            return volumeIdCmp;
        }
        return this.name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VolumeMemberKey)) return false;

        VolumeMemberKey volumeMemberKey = (VolumeMemberKey) o;

        return this.name.equals(volumeMemberKey.name) && this.volumeId.equals(volumeMemberKey.volumeId);

    }

    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        result = 29 * result + this.volumeId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "VolumeMemberKey{" +
                "name='" + this.name + '\'' +
                ", volumeId=" + this.volumeId +
                '}';
    }
}
