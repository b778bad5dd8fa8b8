/*
 * Groups a director's ports in a node map, keyed by each port's own key.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixPorts extends NodeMap<SymmetrixDirector, SymmetrixPort.SymKey, SymmetrixPort> {

   protected SymmetrixPorts(SymmetrixDirector parent) {
      super(parent);
   }

   @Override
   public boolean add(SymmetrixPort port) {
      // Reports true only when put returns null for this key.
      return put(port.getKey(), port) == null;
   }
}
