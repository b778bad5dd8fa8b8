package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Collection class fo CPGs.
 *
 */
public class CPGs extends NodeMap<InServ3PARInstance, CPG.CPGKey, CPG> {

  /**
   * Constructor for the CPGs.
   *
   * @param parent
   *          Parent node which should always be the InForm 3PAR Instance
   */

  protected CPGs(InServ3PARInstance parent) {
    super(parent);
  }

  /**
   * Finds a CPG by name.
   *
   * @param name
   *          The CPG Name
   * @return The CPG if found by name, otherwise return null
   */
  public CPG getByName(String name) {
    if (name == null) {
      return null;
    }
    // Linear scan that returns the first exact, case-sensitive name match in iteration order. A
    // null name returns null without scanning.
    for (CPG cpg : this.values()) {
      if (name.equals(cpg.getName())) {
        return cpg;
      }
    }
    return null;
  }

}
