package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Map of {@link FsHost} objects associated with {@link HostDataRoot}.
 */
public class FsHosts extends NodeMap<HostDataRoot, FsHost.FileSystemHostKey, FsHost> {

  /**
   * Map of FsHost nodes owned by hostDataRoot, keyed by IP through FileSystemHostKey.
   */
  public FsHosts(HostDataRoot hostDataRoot) {
    super(hostDataRoot);
  }
}
