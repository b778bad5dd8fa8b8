/*
 * Groups a director's RDF connections in a node map, keyed by each connection's own key.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixRDFConnections extends NodeMap<SymmetrixDirector, SymmetrixRDFConnection.SymKey, SymmetrixRDFConnection> {

   protected SymmetrixRDFConnections(SymmetrixDirector parent) {
      super(parent);
   }

   @Override
   public boolean add(SymmetrixRDFConnection remote) {
      // Reports true only when put returns null for this key.
      return put(remote.getKey(), remote) == null;
   }
}
