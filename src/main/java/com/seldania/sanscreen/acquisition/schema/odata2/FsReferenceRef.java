package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.SingletonKey;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclass of XMLNode & super class of FsStorageResourceReferenceRef & FsShareReferenceRef.
 * FsReferenceRef has a getter for Attribute ReferenceOid.
 */
public abstract class FsReferenceRef extends XMLNode<FileSystem> {

  /**
   * The key wraps only the OID, so two references with the same OID in one map share a key.
   */
  private final Key key;

  /**
   * @param referenceOid ID of an Volume or VirtualDisk or FileShare
   * @param fileSystem FileSystem
   * @param nodeName is element name
   */
  protected FsReferenceRef(FileSystem fileSystem, String nodeName, String referenceOid) throws SchemaException {
    super(fileSystem, nodeName);
    // isEmpty rejects both null and "", but a blank string such as " " passes.
    if (StringUtils.isEmpty(referenceOid)) {
      throw new SchemaException("Reference OID cannot be empty");
    }
    key = new Key(referenceOid);
  }

  /**
   * @return get FsReferenceId
   */
  public String getReferenceOid() {
    return key.getReferenceOid();
  }

  @Override
  public Key getKey() {
    return key;
  }

  @Override
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
    // Only the OID is written. The subclass's element name tells share and storage references
    // apart.
    addAttribute(writer, "ReferenceOid", getReferenceOid());
  }

  public static class Key extends SingletonKey<String> {

    public Key(String referenceOid) {
      super(referenceOid);
    }

    public String getReferenceOid() {
      return getKey();
    }
  }

}
