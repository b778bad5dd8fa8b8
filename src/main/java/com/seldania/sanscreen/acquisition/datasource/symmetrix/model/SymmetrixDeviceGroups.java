/*
 * Holds the device groups of one parent instance, filed under each group's own key; the
 * constructor passes that instance to the base class.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixDeviceGroups extends NodeMap<SymmetrixInstance, SymmetrixDeviceGroup.SymKey, SymmetrixDeviceGroup> {

  protected SymmetrixDeviceGroups (final SymmetrixInstance parent) {
    super(parent);
  }

  @Override
  public boolean add (final SymmetrixDeviceGroup deviceGroup) {
    // Returns true only when put returns null for this group's key.
    return put(deviceGroup.getKey(), deviceGroup) == null;
  }
}
