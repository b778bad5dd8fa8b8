/*
 * Models a FsShareReference element under a file system host: four text values written as
 * attributes and keyed only by the reference OID. The constructor is package-private, so instances
 * come from code in this package. The key is fixed at construction, and marshallAttributes writes
 * the inherited attributes before its own.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

/**
 * Provides the reference to a file share that a file system host uses.
 */
public class FsShareReference extends XMLNode<FsHost> {

  public static final String ELEMENT_NAME = "FsShareReference";

  private final String referenceOid;

  private final String targetIP;

  private final String targetName;

  private final String shareName;

  /**
   * The key is the reference OID only.
   */
  private final IDKey key;

  /**
   * @param fsHost       host to which this share reference belongs
   * @param referenceOid referenceOid of the file share
   * @param targetIP     ipAddress of reporting file share.
   * @param targetName   name of reporting file share host
   * @param shareName    the share name
   */
  FsShareReference(FsHost fsHost, String referenceOid, String targetIP, String targetName, String shareName) {
    super(fsHost, ELEMENT_NAME);
    // Only the OID goes into the key, so two references with the same OID but a different target
    // or share have equal keys.
    this.key = new IDKey(referenceOid);
    this.referenceOid = referenceOid;
    this.targetIP = targetIP;
    this.targetName = targetName;
    this.shareName = shareName;
  }

  @Override
  public IDKey getKey() {
    return key;
  }

  @Override
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
    // Inherited attributes first, then ReferenceOid, TargetIP, TargetName and ShareName in this
    // fixed order.
    super.marshallAttributes(writer);
    addAttribute(writer, "ReferenceOid", referenceOid);
    addAttribute(writer, "TargetIP", targetIP);
    addAttribute(writer, "TargetName", targetName);
    addAttribute(writer, "ShareName", shareName);
  }

  /**
   * Equal by OID with an exact class match and ordered by the natural String order of the OID; it
   * defines no toString of its own.
   */
  public static class IDKey implements Key<IDKey> {

    private final String id;

    public IDKey(String id) {
      this.id = id;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      return Objects.equals(id, ((IDKey) o).id);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(id);
    }

    @Override
    public int compareTo(IDKey other) {
      return this.id.compareTo(other.id);
    }
  }
}
