/*
 * Defines the global approve variant for tape. It fixes the type to TAPE and passes every other
 * setting unchanged to GlobalApprove.
 */
package com.seldania.sanscreen.server.approve;

import com.seldania.sanscreen.types.RedundancyType;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

/**
 * Tape global approve
 *
 */
public class TapeGlobalApprove extends GlobalApprove {
  private static final long serialVersionUID = 1L;

  public TapeGlobalApprove( boolean enable, RedundancyType redundancy,
                            final int hopsNumber, final int hostPortRedundancy,
                            final int storagePortRedundancy,
                            final ShareVolumeScopeType shareVolumeScopeType ) {
    // The type is fixed here, so a tape approve cannot be built with any other GlobalApproveType.
    super( GlobalApproveType.TAPE, enable, redundancy, hopsNumber, hostPortRedundancy,
           storagePortRedundancy, shareVolumeScopeType );
  }
}
