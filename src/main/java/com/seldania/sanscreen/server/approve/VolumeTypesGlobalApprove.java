/*
 * Holds the global approve variant of type VOLUME_TYPE, together with the set of volume type names
 * it covers. setVolumeTypes replaces the whole set, contains queries it, getVolumeTypes copies it
 * out as an array, and equals compares it in addition to the superclass state.
 */
package com.seldania.sanscreen.server.approve;

import com.seldania.sanscreen.types.RedundancyType;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Volume Types global approve - approve devices connected to volumes of defined Volume Types
 *
 */
public class VolumeTypesGlobalApprove extends GlobalApprove {
  private static final long serialVersionUID = 1L;
  /**
   * Duplicate names collapse and order is not kept, so getVolumeTypes may return fewer entries, in
   * a different order, than were passed in.
   */
  private Set<String> volumeTypes = new HashSet<String>();

  public VolumeTypesGlobalApprove( final boolean enable, final RedundancyType redundancy,
                                   final int hopsNumber, final int hostPortRedundancy,
                                   final int storagePortRedundancy,
                                   final ShareVolumeScopeType shareVolumeScopeType,
                                   final String[] volumeTypes ) {
    super( GlobalApproveType.VOLUME_TYPE, enable, redundancy, hopsNumber, hostPortRedundancy,
           storagePortRedundancy, shareVolumeScopeType );
    setVolumeTypes( volumeTypes );
  }

  public String[] getVolumeTypes() {
    return volumeTypes.toArray( new String[volumeTypes.size()] );
  }

  public boolean contains( final String volumeType ) {
    return volumeTypes.contains( volumeType );
  }

  public void setVolumeTypes( final String[] volumeTypes ) {
    // Clearing first means that null or an empty array leaves the approve with no volume types,
    // rather than keeping the old ones.
    this.volumeTypes.clear();

    if ( volumeTypes == null || volumeTypes.length == 0 ) {
      return;
    }

    Collections.addAll( this.volumeTypes, volumeTypes );
  }

  @Override
  public boolean equals( final Object o ) {
    if ( this == o ) {
      return true;
    }
    if ( !( o instanceof VolumeTypesGlobalApprove ) ) {
      return false;
    }
    if ( !super.equals( o ) ) {
      return false;
    }

    final VolumeTypesGlobalApprove volumeTypesGlobalApprove = (VolumeTypesGlobalApprove) o;

    // Set equality ignores order, so the same names given in a different order compare equal.
    if ( !volumeTypes.equals( volumeTypesGlobalApprove.volumeTypes ) ) {
      return false;
    }

    return true;
  }
}
