/*
 * Collects a node's drives keyed by node number and bay. add returns true only when put reports no
 * earlier entry under that key.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IsilonDrives extends NodeMap<IsilonNode, IsilonDrive.IsilonDriveKey, IsilonDrive>
{
  IsilonDrives(IsilonNode parent)
  {
    super(parent);
  }

  @Override
  public boolean add(IsilonDrive isilonDrive)
  {
    return put(isilonDrive.getKey(), isilonDrive) == null;
  }
}
