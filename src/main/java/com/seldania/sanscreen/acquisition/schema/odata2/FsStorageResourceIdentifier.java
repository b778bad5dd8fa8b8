package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

@SuppressWarnings("ALL")
public class FsStorageResourceIdentifier extends Identifier<FsStorageResourceReference> {


  public static final String ELEMENT_NAME = "FsStorageResourceIdentifier";

  /**
   * Identifier of a storage resource referenced from a file system host.
   *
   * @param parent is FsStorageResourceReference
   * @param name is name of FsStorageResourceIdentifier
   * @param value is value of FsStorageResourceIdentifier
   */
  FsStorageResourceIdentifier(FsStorageResourceReference parent, String name, String value) throws SchemaException {
    // The fixed element name marks this identifier as belonging to a storage resource reference.
    // Name and value are handed to Identifier as given.
    super(parent, ELEMENT_NAME, name, value);
  }
}
