package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

/**
 * This class represents the One-To-Many nav property - FsShareReferenceRef
 */
public class FsShareReferenceRef extends FsReferenceRef {

  /**
   * The element name marks this as a share reference. The OID must be non-empty, otherwise
   * SchemaException is thrown.
   */
  FsShareReferenceRef(FileSystem fileSystem, String referenceOid) throws SchemaException {
    super(fileSystem, "FsShareReferenceRef", referenceOid);
  }
}
