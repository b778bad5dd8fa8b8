/*
 * Groups an instance's RDF directors in a node map, keyed by each director's own key.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixRDFDirectors extends NodeMap<SymmetrixInstance, SymDirectorKey, SymmetrixRDFDirector> {

   protected SymmetrixRDFDirectors(SymmetrixInstance parent) {
      super(parent);
   }

   @Override
   public boolean add(SymmetrixRDFDirector rdfDirector) {
      // Reports true only when put returns null for that key.
      return put(rdfDirector.getKey(), rdfDirector) == null;
   }
}
