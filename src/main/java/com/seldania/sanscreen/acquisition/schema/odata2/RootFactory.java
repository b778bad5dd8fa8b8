/*
 * Builds the typed root nodes (fabric, storage, SRM, host data, virtualization) that share this
 * factory's data source name. Each create method first passes the originator ID to the inherited
 * addRoot and only then constructs its matching root implementation. If addRoot throws a
 * SchemaException, no root object is created.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.BaseRootFactory;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

public class RootFactory extends BaseRootFactory {
   /**
    * Constructor used to create this factory. Also sets the datasourceName.
    *
    */
   public RootFactory(String dataSourceName) {
      // The name is kept by the base class; every create method reads it back through
      // getDataSourceName().
      super(dataSourceName);
   }

   public FabricRoot createFabricRoot(long originatorID, String originatorType)
      throws SchemaException {
      // Runs before construction, so a failure in addRoot leaves no half-built root behind.
      addRoot(originatorID);
      return new FabricRootImpl(originatorID, originatorType, getDataSourceName());
   }

   public StorageRoot createStorageRoot(long originatorID, String originatorType)
      throws SchemaException {
      addRoot(originatorID);
      return new StorageRootImpl(originatorID, originatorType, getDataSourceName());
   }

   public SRMRoot createSRMRoot(long originatorID, String originatorType)
      throws SchemaException {
      addRoot(originatorID);
      return new SRMRootImpl(originatorID, originatorType, getDataSourceName());
   }

   public HostDataRoot createHostDataRoot(long originatorID, String originatorType)
      throws SchemaException {
      addRoot(originatorID);
      return new HostDataRootImpl(originatorID, originatorType, getDataSourceName());
   }

   public VirtualizationRoot createVirtualizationRoot(long originatorID, String originatorType)
      throws SchemaException {
      addRoot(originatorID);
      return new VirtualizationRootImpl(originatorID, originatorType, getDataSourceName());
   }

}
