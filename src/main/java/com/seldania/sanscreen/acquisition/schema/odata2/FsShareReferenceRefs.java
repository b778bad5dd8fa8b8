/*
 * Map of FsShareReferenceRef children of one FileSystem, keyed by their reference OID.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class FsShareReferenceRefs extends NodeMap<FileSystem, FsReferenceRef.Key, FsShareReferenceRef> {

  public FsShareReferenceRefs(FileSystem fileSystem) {
    super(fileSystem);
  }
}
