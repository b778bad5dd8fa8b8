/*
 * Models one file share under a Storage parent as an XML node, identified by a ShareKey built from
 * its qtree's key, its name and its path. The constructor rejects a null name, path or qtree,
 * while the other attributes are optional and set afterwards. Share children live in the shares
 * map. Marshalling writes this node's attributes first, deriving IsShared from whether that map
 * has any entry, and then nests the map's shares under a Shares element.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * FileShare
 *
 */
@SuppressWarnings("ALL")
public class FileShare extends XMLNode<Storage> {

  private final String name;
  private final String path;
  private final Qtree qtree;

  /**
   * Defaults to FALSE, so the attribute is written as false unless a caller changes it; the other
   * optional wrapper and string fields start null.
   */
  private Boolean IsInternalVolume = Boolean.FALSE;
  private String status;
  private String securityType;
  private Boolean isOplocksEnabled;
  private String virtualStorage;

  private final ShareKey key;

  /**
   * Package-visible map of child shares with this file share as parent; its size decides the
   * IsShared attribute and its values are the children written by marshallChildren.
   */
  final Shares shares = new Shares(this);

  /**
   * FileShare
   *
   * @param parent is Storage
   * @param name is component name
   * @param path is mount path
   * @param qtree is Qtree
   */
  FileShare(Storage parent, String name, String path, Qtree qtree) throws SchemaException {
    // The parent call must come first, so validation follows it and can use getNodeName() in its
    // error message.
    super(parent, "FileShare");
    if (name == null || qtree == null || path == null) {
      throw new SchemaException(getNodeName() + " Type requires non-null name path and qtree");
    }
    this.name = name;
    this.qtree = qtree;
    this.path =path;
    // The qtree's key string is passed as the internal volume name; for qtree key text "q1", name
    // "s" and path "/vol/a", toString() yields "s:q1:/vol/a".
    this.key = new ShareKey(qtree.getKey().toString(), name, path);
  }

  /**
   * @return Get qtree to which belongs.
   */
  public Qtree getQtree() {
    return qtree;
  }

  /**
   * @return unique key for this object type
   */
  @Override
  public ShareKey getKey() {
    return key;
  }

  /**
   * @return get file share name
   */
  public String getName() {
    return name;
  }

  /**
   * @return get its mount path
   */
  public String getPath() {
    return path;
  }

  public Boolean isInternalVolume() {
    return IsInternalVolume;
  }

  public void setIsInternalVolume(Boolean isInternalVolume) {
    IsInternalVolume = isInternalVolume;
  }

  /**
   * creating share object
   *
   * @param shareName  is name of share
   * @param type is share type
   */
  public Share createShare(String shareName, Share.ShareType type) throws SchemaException {
    // Each call builds a new Share with this file share as its parent, under the given name and
    // type.
    return new Share(this, shareName, type);
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getSecurityType() {
    return securityType;
  }

  public void setSecurityType(String securityType) {
    this.securityType = securityType;
  }

  public String getVirtualStorage() {
    return virtualStorage;
  }

  public void setVirtualStorage(String virtualStorage) {
    this.virtualStorage = virtualStorage;
  }

  /**
   * @return Get shares
   */
  public Shares getShares() {
    return shares;
  }

  public Boolean getOplocksEnabled() {
    return isOplocksEnabled;
  }

  public void setOplocksEnabled(Boolean oplocksEnabled) {
    isOplocksEnabled = oplocksEnabled;
  }

  /**
   * @param writer is Writer
   * @throws IOException is ioException
   */
  @Override
  protected void marshallAttributes(Writer writer) throws IOException {
    addAttribute(writer, "Name", this.name);
    addAttribute(writer, "Path", this.path);
    // Writes the qtree's key object itself, so the text that appears depends on how addAttribute
    // renders that key.
    addAttribute(writer, "QtreeId", getQtree().getKey());
    addAttribute(writer, "IsInternalVolume", isInternalVolume());
    // True when at least one share is in the map, so an empty map gives IsShared false and one
    // share gives true.
    addAttribute(writer, "IsShared", Boolean.valueOf(this.shares.size()>0));
    addAttribute(writer, "Status", status);
    addAttribute(writer, "SecurityType", getSecurityType());
    addAttribute(writer, "IsOplocksEnabled", getOplocksEnabled());
  }

  /**
   * @param writer is Writer
   * @param tabs  is indentation depth
   * @throws IOException is ioException
   */
  @Override
  protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
    // Shares are wrapped in a Shares element, not written directly under this node.
    addAllChildrenUnderNode(writer, "Shares", this.shares.values(), tabs);
  }

  /**
   * Composite key whose equality and hash cover name, internal volume name and path, and whose
   * ordering checks the same three fields in a different order.
   */
  public static final class ShareKey implements Key<ShareKey> {

    private final String name;
    private final String internalVolumeName;
    private final String path;

    public ShareKey(String internalVolumeName, String name, String path) {
      this.internalVolumeName = internalVolumeName;
      this.name = name;
      this.path = path;
    }

    @Override
    public int compareTo(ShareKey o) {
      // Orders by name, then path, then internal volume name; keys ("a", "/x") and ("a", "/y") are
      // decided by path because their names tie.
      int i = getName().compareTo((o).getName());
      if (i != 0)
        return i;
      i = getPath().compareTo((o).getPath());
      if (i != 0)
        return i;

      return getInternalVolumeName().compareTo((o).getInternalVolumeName());
    }

    public String getPath() {
      return this.path;
    }

    public String getName() {
      return this.name;
    }

    public String getInternalVolumeName() {
      return this.internalVolumeName;
    }

    /**
     * Returns string representation of key items. The string is made
     * of name, internal volume name and path delimited by colons.
     */
    @Override
    public String toString() {
      // The text order is name, internal volume name, path, which differs from the constructor's
      // argument order.
      return this.name + ":" + this.internalVolumeName + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      ShareKey shareKey = (ShareKey) o;

      // Each field comparison is null-safe: two nulls count as equal, and a null against a value
      // does not.
      if (internalVolumeName != null ? !internalVolumeName.equals(shareKey.internalVolumeName) : shareKey.internalVolumeName != null)
        return false;
      if (name != null ? !name.equals(shareKey.name) : shareKey.name != null)
        return false;
      if (path != null ? !path.equals(shareKey.path) : shareKey.path != null)
        return false;

      return true;
    }

    @Override
    public int hashCode() {
      // Combines the same three fields as equals, with 31 as the multiplier, so equal keys always
      // hash alike.
      int result = name != null ? name.hashCode() : 0;
      result = 31 * result + (internalVolumeName != null ? internalVolumeName.hashCode() : 0);
      result = 31 * result + (path != null ? path.hashCode() : 0);
      return result;
    }
  }
}
