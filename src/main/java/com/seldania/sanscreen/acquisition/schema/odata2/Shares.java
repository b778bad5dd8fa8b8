package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Shares class.  The shares child class under a file share
 */
public class Shares extends NodeMap<FileShare, Share.ShareKey, Share> {
   /**
    * Package-private, so the collection is created only from within this package.
    */
   Shares (FileShare parent) {
      super(parent);
   }
}
