/*
 * Holds a device's mask-DB entries in a node map keyed by each entry's own key, so an entry with
 * an equal key replaces the earlier one.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixDeviceMaskDBEntries extends NodeMap<SymmetrixBaseDevice, SymmetrixDeviceMaskDBEntry.SymKey, SymmetrixDeviceMaskDBEntry> {

  protected SymmetrixDeviceMaskDBEntries (final SymmetrixBaseDevice parent) {
    super(parent);
  }

  @Override
  public boolean add (final SymmetrixDeviceMaskDBEntry masking) {
    return put(masking.getKey(), masking)!=null;
  }
}
