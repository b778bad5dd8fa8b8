package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

/**
 * Defines the Schema Root Node Implementation for SRMRoot objects.
 * It is created using the RootFactory.createSRMRoot() method.
 */
public class SRMRootImpl extends OData2RootXMLNode implements SRMRoot {

   /**
    * Creates a new {@link SRMRootImpl} instance.
    *
    * @param originatorID   the originator identifier.
    * @param originatorType the originator type.
    * @param dataSourceName the data source name.
    */
   SRMRootImpl(long originatorID, String originatorType, String dataSourceName) throws SchemaException {
      // Only passes the originator and data source details to the common root node.
      super(originatorID, originatorType, dataSourceName);
   }

   @Override
   public WWNAlias createSRMAlias(String alias, String wwn, WWNAlias.ObjectType objectType) throws SchemaException {
      // The alias is attached to this root, with its source fixed to SRM whatever the caller
      // passes.
      return new WWNAlias(this, WWNAlias.Source.SRM, alias, wwn, objectType);
   }

   /**
    * Writes all the children to the given writer.
    *
    * @param writer the writer to which the children are written.
    * @throws IOException     thrown if there is an issue writing the children out to the writer.
    * @throws SchemaException thrown if there is an issue with the nodes themselves.
    */
   @Override
   protected void doMarshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
      // Only delegates, so SRM roots write exactly the children of the common root node.
      super.doMarshallChildren (writer, tabs);
   }

   /**
    * No integrity checks are performed for SRM roots.
    */
   @Override
   public void checkIntegrity() throws IntegrityException {
   }
}
