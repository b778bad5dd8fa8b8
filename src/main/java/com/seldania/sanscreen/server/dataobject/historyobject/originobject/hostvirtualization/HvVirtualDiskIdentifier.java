/*
 * Records a named identifier with a WWN that points at one virtual disk, stored through
 * IdentifierObject with the disk id as its generic identifier id. The two public constructors
 * differ only in whether the history fields (change id, times, create/terminate flags) are passed
 * along. getKey builds the key from name and disk id alone, so the wwn plays no part in identity.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IdentifierObject;

public class HvVirtualDiskIdentifier extends IdentifierObject
{
    private static final long serialVersionUID = 1;

    private HvVirtualDiskIdentifier()
    {
    }

    public HvVirtualDiskIdentifier(Long id, Long originId, String name, String wwn, Long virtualDiskId,
                                   int changeId, long startTime, long endTime, long createTime, boolean isCreate,
                                   boolean isTerminate)
    {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate, name, wwn, virtualDiskId);
    }

    public HvVirtualDiskIdentifier(Long id, Long originId, String name, String wwn, Long virtualDiskId)
    {
        super(id, originId, name, wwn, virtualDiskId);
    }

    @Override
    public Key getKey()
    {
        return new HvVirtualDiskIdentifierKey(getName(), getIdentifierId());
    }

    /**
     * Same value as getIdentifierId, named for the disk it links to.
     */
    public Long getVirtualDiskId()
    {
        return getIdentifierId();
    }

    public static class HvVirtualDiskIdentifierKey extends IdentifierObjectKey<HvVirtualDiskIdentifier>
    {
        private static final long serialVersionUID = 1;

        public HvVirtualDiskIdentifierKey(String name, Long virtualDiskId)
        {
            super(HvVirtualDiskIdentifier.class, name, virtualDiskId);
        }

        @Override
        public String toString()
        {
            return "HvVirtualDiskIdentifierKey{" +
                   "name='" + getName() + "', virtualDiskId=" + getIdentifierId() +
                   '}';
        }
    }
}
