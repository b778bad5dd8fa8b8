package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Collects a cluster's file systems keyed by name. add returns true only when put reports no
 * earlier entry under that name.
 */
public class IsilonFileSystems extends NodeMap<IsilonCluster, IsilonFileSystem.IsilonFileSystemKey, IsilonFileSystem>
{
  IsilonFileSystems(IsilonCluster parent)
  {
    super(parent);
  }

  @Override
  public boolean add(IsilonFileSystem isilonFileSystem)
  {
    return put(isilonFileSystem.getKey(), isilonFileSystem) == null;
  }
}
