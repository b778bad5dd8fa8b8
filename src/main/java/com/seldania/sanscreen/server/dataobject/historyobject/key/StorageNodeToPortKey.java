/*
 * Keys a StorageNodeToPort link by a storage node id and a port id held as primitive longs, with
 * value equality and a hash built from both.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageNodeToPort;

public class StorageNodeToPortKey
        extends Key<StorageNodeToPort>
{
    private static final long serialVersionUID = -950881399455228064L;
    private long storageNodeId;
    private long portId;

    public StorageNodeToPortKey(long storageNodeId, long portId)
    {
        super(StorageNodeToPort.class);
        this.storageNodeId = storageNodeId;
        this.portId = portId;
    }

    public long getStorageNodeId()
    {
        return storageNodeId;
    }

    public long getPortId()
    {
        return portId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        StorageNodeToPortKey that = (StorageNodeToPortKey) o;

        // Port id is compared before node id; the order only changes which mismatch ends the
        // check, not the result.
        if (portId != that.portId)
        {
            return false;
        }
        if (storageNodeId != that.storageNodeId)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Node 3 and port 4 give 31*3 + 4 = 97, while swapping them gives 31*4 + 3 = 127, so the
        // multiplier keeps the pair ordered.
        int result = (int) (storageNodeId ^ (storageNodeId >>> 32));
        result = 31 * result + (int) (portId ^ (portId >>> 32));
        return result;
    }
}
