/*
 * A director that also owns a collection of RDF connections and a WWN node name.
 * getOrCreateRemoteConnection looks connections up by key and creates and registers one only when
 * no match exists. Marshalling extends the base director's output, adding a wwn_node_name
 * attribute and an "RDFConnections" element after the base content.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

public class SymmetrixRDFDirector extends SymmetrixDirector {
   private final SymmetrixRDFConnections rdfConnections = new SymmetrixRDFConnections(this);
   private String wwnNodeName;

   SymmetrixRDFDirector(SymmetrixInstance parent, SymDirectorKey key) throws DataSourceErrorException {
      super(parent, key);
   }

   public SymmetrixRDFConnection getOrCreateRemoteConnection(String localWWN, Integer localRAGroup,
                                                             String remoteWWN, Integer remoteRAGroup) throws SchemaException {
      // Built from the same values, in the same order, that the connection constructor uses for
      // its own key, so a repeat call with identical arguments finds the earlier instance.
      SymmetrixRDFConnection.SymKey remoteKey = new SymmetrixRDFConnection.SymKey(getKey(), localRAGroup, localWWN, remoteRAGroup, remoteWWN);
      final SymmetrixRDFConnection remote;
      if (rdfConnections.containsKey(remoteKey)) {
         remote = rdfConnections.get(remoteKey);
      } else {
         remote = new SymmetrixRDFConnection(this, localRAGroup, localWWN, remoteRAGroup, remoteWWN);
         // Only newly created connections are added, so this method never puts two connections
         // with equal keys into the collection.
         rdfConnections.add(remote);
      }
      return remote;
   }

   public SymmetrixRDFConnections getRdfConnections() { return rdfConnections; }

   public String getWWNNodeName() {
      return wwnNodeName;
   }

   public void setWWNNodeName(String wwnNodeName) {
      this.wwnNodeName = wwnNodeName;
   }

   @Override
   protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
      super.marshallAttributes(writer);
      addAttribute(writer, "wwn_node_name", wwnNodeName);
   }

   @Override
   protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
      // The base children are written first, so RDF connections always follow the director's
      // standard content.
      super.marshallChildren(writer, tabs);
      addAllChildrenUnderNode(writer, "RDFConnections", rdfConnections.values(), tabs);
   }

}
