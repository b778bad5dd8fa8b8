/*
 * Holds the front-end mappings of one parent device, filed under each mapping's own key; the
 * constructor passes that device to the base class.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixDeviceFrontEndMaps extends NodeMap<SymmetrixBaseDevice, SymmetrixDeviceFrontEndMap.SymKey, SymmetrixDeviceFrontEndMap> {

  protected SymmetrixDeviceFrontEndMaps (final SymmetrixBaseDevice parent) {
    super(parent);
  }

  @Override
  public boolean add (final SymmetrixDeviceFrontEndMap mapping) {
    // Returns true only when put returns null for this mapping's key.
    return put(mapping.getKey(), mapping) == null;
  }
}
