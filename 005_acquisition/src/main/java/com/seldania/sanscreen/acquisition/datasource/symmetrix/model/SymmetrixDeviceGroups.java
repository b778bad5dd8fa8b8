package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixDeviceGroups extends NodeMap<SymmetrixInstance, SymmetrixDeviceGroup.SymKey, SymmetrixDeviceGroup> {

  protected SymmetrixDeviceGroups (final SymmetrixInstance parent) {
    super(parent);
  }

  @Override
  public boolean add (final SymmetrixDeviceGroup deviceGroup) {
    // Returns true only when put hands back an earlier group for the same key.
    return put(deviceGroup.getKey(), deviceGroup) != null;
  }
}
