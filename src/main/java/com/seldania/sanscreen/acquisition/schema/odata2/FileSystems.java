package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Map of FileSystem objects associated with FsHost.
 */
public class FileSystems extends NodeMap<FsHost, FileSystem.FileSystemKey, FileSystem> {

  /**
   * Creates an empty map owned by parent, keyed by FileSystemKey.
   */
  public FileSystems(FsHost parent) {
    super(parent);
  }
}
