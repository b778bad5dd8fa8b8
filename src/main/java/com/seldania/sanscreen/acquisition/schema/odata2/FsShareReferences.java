package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Map of {@link FsShareReference} objects associated with FsHost.
 */
public class FsShareReferences extends NodeMap<FsHost, FsShareReference.IDKey, FsShareReference> {

  /**
   * Creates the empty map for fsHost, keyed by FsShareReference.IDKey.
   */
  public FsShareReferences(FsHost fsHost) {
    super(fsHost);
  }
}
