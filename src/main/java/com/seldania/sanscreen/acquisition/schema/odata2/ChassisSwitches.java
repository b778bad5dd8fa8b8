/*
 * Keyed collection of ChassisSwitch nodes under a FabricRoot, looked up by WWN string through
 * Switch.Key and iterable over its values.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

import java.util.Iterator;

public class ChassisSwitches extends NodeMap<FabricRoot, Switch.Key, ChassisSwitch> implements Iterable<ChassisSwitch> {

  ChassisSwitches(final FabricRoot parent) {
    super(parent);
  }

  public ChassisSwitch get(final String chassisSwitchWwn) {
    return get(new Switch.Key(chassisSwitchWwn));
  }

  /**
   * Same lookup as get: a fresh Switch.Key is built from the WWN, so Switch.Key equality decides
   * the match.
   */
  public ChassisSwitch find(final String chassisSwitchWwn) {
    return get(chassisSwitchWwn);
  }

  public boolean contains(final ChassisSwitch chassisSwitch) {
    // A null switch counts as absent; otherwise only the key is checked, so a different object
    // with an equal key counts as contained.
    return chassisSwitch != null && containsKey(chassisSwitch.getKey());
  }

  @Override
  public Iterator<ChassisSwitch> iterator() {
    return values().iterator();
  }

}
