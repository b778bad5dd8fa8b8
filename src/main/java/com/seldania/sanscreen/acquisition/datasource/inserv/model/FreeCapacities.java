package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Collection class For FreeCapacity.
 *
 */
public class FreeCapacities extends NodeMap<InServ3PARInstance, FreeCapacity.FreeCapacityKey, FreeCapacity>{

  /**
   * Constructor for the FreeCapacities.
   *
   * @param parent
   *          Parent node which should always be the InForm 3PAR Instance
   */
  protected FreeCapacities(InServ3PARInstance parent) {
    // Holds FreeCapacity nodes keyed by FreeCapacityKey under one 3PAR instance.
    super(parent);
  }
}
