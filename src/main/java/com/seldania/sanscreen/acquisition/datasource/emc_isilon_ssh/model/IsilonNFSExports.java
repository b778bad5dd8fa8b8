/*
 * Collects a cluster's NFS exports keyed by rule ID. add returns true only when put reports no
 * earlier entry under that ID.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IsilonNFSExports extends NodeMap<IsilonCluster, IsilonNFSExport.IsilonNFSExportKey, IsilonNFSExport>
{
  IsilonNFSExports(IsilonCluster parent)
  {
    super(parent);
  }

  @Override
  public boolean add(IsilonNFSExport export)
  {
    return put(export.getKey(), export) == null;
  }
}
