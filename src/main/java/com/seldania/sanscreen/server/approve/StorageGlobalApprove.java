/*
 * A GlobalApprove whose type is always STORAGE; every other setting is passed through from the
 * constructor.
 */
package com.seldania.sanscreen.server.approve;

import com.seldania.sanscreen.types.RedundancyType;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

public class StorageGlobalApprove extends GlobalApprove
{
    private static final long serialVersionUID = 1L;

    // Constructor

    public StorageGlobalApprove(boolean enable, RedundancyType redundancy, int hopsNumber, int hostPortRedundancy,
            int storagePortRedundancy, ShareVolumeScopeType shareVolumeScopeType)
    {
        // Fixes the global approve type to STORAGE and passes the remaining arguments through in
        // order.
        super(GlobalApproveType.STORAGE, enable, redundancy, hopsNumber, hostPortRedundancy, storagePortRedundancy,
                shareVolumeScopeType);
    }

}
