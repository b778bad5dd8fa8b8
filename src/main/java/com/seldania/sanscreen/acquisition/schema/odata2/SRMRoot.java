package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

/**
 * Defines the Schema Root Node for SRMRoot instances.
 * It is created using the RootFactory.createSRMRoot() method.
 */
public interface SRMRoot extends OData2Root {
   /**
    * Creates a WWN alias whose source is SRM, attached to this root.
    */
   public WWNAlias createSRMAlias(String alias, String wwn, WWNAlias.ObjectType objectType) throws SchemaException;
}
