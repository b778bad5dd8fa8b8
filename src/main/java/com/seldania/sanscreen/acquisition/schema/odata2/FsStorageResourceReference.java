package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Provides the reference to a either Volume or disk.
 */
@SuppressWarnings("ALL")
public class FsStorageResourceReference extends XMLNode<FsHost> {

  public static final String ELEMENT_NAME = "FsStorageResourceReference";

  private final String referenceOid;

  private final ReferenceType referenceType;

  private final FsStorageResourceIdentifiers fsStorageResourceIdentifiers = new FsStorageResourceIdentifiers(this);

  /**
   * The key is the reference OID only, so two references to the same OID under one host share a
   * key whatever their type.
   */
  private final IDKey key;

  /**
   * Class constructor.
   *
   * @param fsHost host to which this storage resource reference belongs
   * @param referenceOid ID of Volume or Disk
   * @param referenceType Type of Volume or Disk
   */
  FsStorageResourceReference(FsHost fsHost, String referenceOid, ReferenceType referenceType) {
    // Unlike FsReferenceRef, nothing checks referenceOid here. A null OID gives a key whose
    // compareTo throws.
    super(fsHost, ELEMENT_NAME);
    this.key = new IDKey(referenceOid);
    this.referenceOid = referenceOid;
    this.referenceType = referenceType;
  }

  @Override
  public IDKey getKey() {
    return key;
  }

  /**
   * Gets fsStorageResourceIdentifiers .
   *
   * @return value of fsStorageResourceIdentifiers
   */
  public FsStorageResourceIdentifiers getFsStorageResourceIdentifiers() {
    return fsStorageResourceIdentifiers;
  }

  /**
   * create FsStorageResourceIdentifier object
   *
   * @param name is name
   * @param value is value
   * @return FsStorageResourceIdentifier object
   */
  public FsStorageResourceIdentifier createFsStorageResourceIdentifier(String name, String value) throws SchemaException {
    return new FsStorageResourceIdentifier(this, name, value);
  }

  /**
   * marshall attributes to xml writer
   *
   * @param writer XmlWriter
   */
  @Override
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
    // Parent attributes first, then the OID and type.
    super.marshallAttributes(writer);
    addAttribute(writer, "ReferenceOid", referenceOid);
    addAttribute(writer, "ReferenceType", referenceType);
  }

  /**
   * Write the children to xml.
   *
   * @param writer XmlWriter
   */
  @Override
  protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
    super.marshallChildren(writer, tabs);
    // The identifiers are this node's only children beyond what the parent writes.
    addAllChildren(writer, fsStorageResourceIdentifiers, tabs);
  }

  public enum ReferenceType {
    VirtualDisk,
    Volume
  }

  public static class IDKey implements Key<IDKey> {

    private final String id;

    public IDKey(String id) {
      this.id = id;
    }

    public String getId() {
      return this.id;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      IDKey that = (IDKey) o;
      return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
      return id != null ? id.hashCode() : 0;
    }

    @Override
    public int compareTo(IDKey other) {
      // Plain String order on the OID. Throws NullPointerException if either id is null, while
      // equals and hashCode accept null.
      return this.id.compareTo(other.id);
    }
  }

}
