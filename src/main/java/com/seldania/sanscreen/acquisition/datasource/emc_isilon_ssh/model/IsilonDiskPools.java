/*
 * Collects a cluster's disk pools keyed by pool name. add returns true only when put reports no
 * earlier entry under that name.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IsilonDiskPools extends NodeMap<IsilonCluster, IsilonDiskPool.IsilonDiskPoolKey, IsilonDiskPool>
{
  IsilonDiskPools(IsilonCluster parent)
  {
    super(parent);
  }

  @Override
  public boolean add(IsilonDiskPool diskPool)
  {
    return put(diskPool.getKey(), diskPool) == null;
  }
}
