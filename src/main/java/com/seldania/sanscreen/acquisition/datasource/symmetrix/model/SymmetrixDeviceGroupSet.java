/*
 * Indexes device groups by their sym id, creating a HashSet for an id the first time a group with
 * that id is added and appending to it afterwards. It is a model root only in form: its attribute
 * and integrity hooks do nothing and its key string is null.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.BaseModelRoot;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SymmetrixDeviceGroupSet extends BaseModelRoot {

  private final Map<String, Set<SymmetrixDeviceGroup>> deviceGroupsBySym;

  public SymmetrixDeviceGroupSet () throws SchemaException {
    super();
    deviceGroupsBySym = new HashMap<>();
  }

  public void addDeviceGroup(final SymmetrixDeviceGroup deviceGroup) {
    Set<SymmetrixDeviceGroup> deviceGroups;
    if (!deviceGroupsBySym.containsKey(deviceGroup.getSymId())) {
      deviceGroups = new HashSet<>();
      deviceGroupsBySym.put(deviceGroup.getSymId(), deviceGroups);
    } else {
      deviceGroups = deviceGroupsBySym.get(deviceGroup.getSymId());
    }
    deviceGroups.add(deviceGroup);
  }

  /**
   * Returns the live set held for that id, or null when no group with that id was ever added.
   */
  public Set<SymmetrixDeviceGroup> getDeviceGroupBySymId(final String symId) {
    return deviceGroupsBySym.get(symId);
  }

  @Override
  public void addAttributesAndChildren () throws SchemaException {

  }

  @Override
  public String getKeyString () {
    return null;
  }

  @Override
  public void checkIntegrity () {

  }
}
