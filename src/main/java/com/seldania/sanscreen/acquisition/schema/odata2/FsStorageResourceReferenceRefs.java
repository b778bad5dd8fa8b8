/*
 * NodeMap owned by a FileSystem that holds FsStorageResourceReferenceRef nodes, keyed by
 * FsReferenceRef.Key.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class FsStorageResourceReferenceRefs extends NodeMap<FileSystem, FsReferenceRef.Key, FsStorageResourceReferenceRef> {

    public FsStorageResourceReferenceRefs(FileSystem parent){
        super(parent);
    }
}
