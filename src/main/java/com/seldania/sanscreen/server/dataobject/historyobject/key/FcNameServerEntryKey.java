/*
 * Immutable key for a name server entry, made of a fabric id and a node port id. It equals only a
 * key of the exact same class with both ids equal.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.FcNameServerEntry;

public class FcNameServerEntryKey extends Key<FcNameServerEntry> {

	private static final long serialVersionUID = 3647186075848810928L;

	private final Long fabricId;
	private final Long nodePortId;

	public FcNameServerEntryKey(Long fabricId, Long nodePortId) {
		super(FcNameServerEntry.class);
        this.fabricId = fabricId;
        this.nodePortId = nodePortId;
    }

    public Long getFabricId() {
		return fabricId;
	}

	public Long getNodePortId() {
		return nodePortId;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FcNameServerEntryKey that = (FcNameServerEntryKey) o;

        // Both ids are dereferenced directly, so a key built with a null id throws
        // NullPointerException in hashCode and can throw in equals.
        if (!fabricId.equals(that.fabricId)) {
            return false;
        }
        if (!nodePortId.equals(that.nodePortId)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = fabricId.hashCode();
        result = 31 * result + nodePortId.hashCode();
        return result;
    }
}
