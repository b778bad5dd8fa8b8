/*
 * Holds an FsHost's FsStorageResourceReference nodes in a NodeMap keyed by IDKey, and adds lookup
 * by OID string and iteration over the values. get wraps the string in an IDKey before the
 * inherited lookup, and find only delegates to get.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

import java.util.Iterator;

public class FsStorageResourceReferences extends NodeMap<FsHost, FsStorageResourceReference.IDKey, FsStorageResourceReference>
implements Iterable<FsStorageResourceReference> {

    public FsStorageResourceReferences(FsHost parent) {
        super(parent);
    }
    
    public FsStorageResourceReference get(String storageReferenceOID) {
        return get(new FsStorageResourceReference.IDKey(storageReferenceOID));
    }
    
    public FsStorageResourceReference find(String storageReferenceOID) {
        return this.get(storageReferenceOID);
    }

    /**
     * A null argument returns false here and never reaches getKey.
     */
    public boolean contains(FsStorageResourceReference storageReference) {
        return storageReference != null && containsKey(storageReference.getKey());
    }

    public Iterator<FsStorageResourceReference> iterator() {
        return values().iterator();
    }
}
