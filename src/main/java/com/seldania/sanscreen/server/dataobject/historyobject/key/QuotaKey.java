/*
 * Identifies a Quota by internal volume id and quota id, both required non-null, and renders them
 * as a colon-joined guid.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.google.common.base.Preconditions;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.nas.Quota;

public class QuotaKey
        extends Key<Quota>
{
    private static final long serialVersionUID = 1L;

    private final Long internalVolumeId;
    private final String quotaId;

    public QuotaKey(Long internalVolumeId, String quotaId)
    {
        super(Quota.class);
        this.internalVolumeId = Preconditions.checkNotNull(internalVolumeId);
        this.quotaId = Preconditions.checkNotNull(quotaId);
    }

    public Long getInternalVolumeId()
    {
        return internalVolumeId;
    }

    public String getQuotaId()
    {
        return quotaId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Exact class match, so subclass instances are never equal to a QuotaKey.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        QuotaKey quotaKey = (QuotaKey) o;
        return internalVolumeId.equals(quotaKey.internalVolumeId) && quotaId.equals(quotaKey.quotaId);
    }

    @Override
    public int hashCode()
    {
        // Quota id "a" (hash 97) on internal volume 5 gives 31*97 + 5 = 3012.
        return 31 * quotaId.hashCode() + Long.hashCode(internalVolumeId);
    }

    @Override
    public String toGuid()
    {
        // The same pair gives "5:a"; the volume id comes first, the same layout QtreeKey uses with
        // its storage id.
        return internalVolumeId + ":" + quotaId;
    }
}
