/*
 * Defines the backend-volume global policy: it tags the parent with BACKEND_VOLUME, passes the
 * virtualizer and backend-storage port redundancies into the parent's host-port and storage-port
 * slots, and fixes the share scope to ANY.
 */
package com.seldania.sanscreen.server.approve;

import com.seldania.sanscreen.types.RedundancyType;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

public class BackendVolumeGlobalApprove extends GlobalApprove
{
	private static final long serialVersionUID = 1L;

	public BackendVolumeGlobalApprove(boolean enable, RedundancyType redundancy, int hopsNumber,
                                      int virtualizerPortRedundancy, int backendStoragePortRedundancy) {
		super(GlobalApproveType.BACKEND_VOLUME, enable, redundancy, hopsNumber, virtualizerPortRedundancy, backendStoragePortRedundancy,
              ShareVolumeScopeType.ANY);
	}

}
