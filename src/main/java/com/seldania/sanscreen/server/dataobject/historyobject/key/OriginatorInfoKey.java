/*
 * Identifies an OriginatorInfo history object by a single originator id, which may be null. Two
 * keys are equal when both ids are null or both hold the same value, and a null id hashes to 0. No
 * ordering or string form is defined here.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginatorInfo;

public class OriginatorInfoKey extends Key<OriginatorInfo> {

    private static final long serialVersionUID = 1L;

    private Long originatorId;

    public OriginatorInfoKey(Long originatorId) {
        super(OriginatorInfo.class);
        this.originatorId = originatorId;
    }

    public Long getOriginatorId() {
        return originatorId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OriginatorInfoKey that = (OriginatorInfoKey) o;

        return  originatorId != null ? originatorId.equals(that.originatorId) : that.originatorId == null;
    }

    @Override
    public int hashCode() {
        return originatorId != null ? originatorId.hashCode() : 0;
    }
}
