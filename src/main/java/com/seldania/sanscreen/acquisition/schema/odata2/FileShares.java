/*
 * Keyed collection of FileShare nodes owned by one Storage, indexed by ShareKey.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class FileShares extends NodeMap<Storage, FileShare.ShareKey, FileShare> {

  public FileShares(Storage storage) {
    super(storage);
  }
}
