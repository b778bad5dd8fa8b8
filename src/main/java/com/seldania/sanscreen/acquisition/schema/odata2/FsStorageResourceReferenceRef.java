/*
 * Reference node owned by a FileSystem, passing the fixed element name
 * "FsStorageResourceReferenceRef" and the given oid to FsReferenceRef.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

public class FsStorageResourceReferenceRef extends FsReferenceRef {

    FsStorageResourceReferenceRef(FileSystem parent, String referenceOid) throws SchemaException {
        super(parent, "FsStorageResourceReferenceRef", referenceOid);
    }
}
