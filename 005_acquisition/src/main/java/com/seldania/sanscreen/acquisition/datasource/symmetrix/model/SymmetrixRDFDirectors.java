package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixRDFDirectors extends NodeMap<SymmetrixInstance, SymDirectorKey, SymmetrixRDFDirector> {

   protected SymmetrixRDFDirectors(SymmetrixInstance parent) {
      super(parent);
   }

   @Override
   public boolean add(SymmetrixRDFDirector rdfDirector) {
      // True only when put returned an earlier entry under the same key.
      return put(rdfDirector.getKey(), rdfDirector) != null;
   }
}
