/*
 * Represents one file system under an FsHost as an XML node, keyed by its name plus the host's
 * key. The two capacities are fixed at construction and written in MB, while type, location and
 * hardware ID are optional setters. Two reference maps hold share references and storage resource
 * references, created through the factory methods. Marshalling writes the inherited attributes and
 * then this node's own, followed by the inherited children, then share references, then storage
 * resource references.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;

/**
 * Represents OData Service Type FileSystem.
 */
@SuppressWarnings("ALL")
public class FileSystem extends XMLNode<FsHost> {

  private final String name;
  private String fileSystemOid;
  private String hardwareID;
  private LocationType locationType;
  private String fileSystemType;
  /**
   * Both capacities must be non-null, because marshallAttributes calls value() on each.
   */
  private final Capacity allocatedCapacity;
  private final Capacity usedCapacity;

  private final FileSystemKey key;

  /**
   * Used as the XML element name passed to the parent constructor.
   */
  public static final String ELEMENT_NAME = "FileSystem";

  /**
   * Initialize FileSystem object with specific fields.
   *
   * @param name              name of the file system
   * @param allocatedCapacity allocated capacity of the file system
   * @param usedCapacity      used capacity of the file system
   */
  FileSystem(String name, Capacity allocatedCapacity, Capacity usedCapacity, FsHost fsHost) {
    super(fsHost, ELEMENT_NAME);
    this.name = name;
    // fsHost must be non-null since its key is read here; the file system key pairs this name with
    // that host key.
    this.key = new FileSystemKey(this.name, fsHost.getKey());
    this.allocatedCapacity = allocatedCapacity;
    this.usedCapacity = usedCapacity;
  }

  public String getName() {
    return name;
  }

  /**
   * @return hardware ID
   */
  public String getHardwareID() {
    return hardwareID;
  }

  /**
   * @param hardwareID hardware ID to set
   */
  public void setHardwareID(String hardwareID) {
    this.hardwareID = hardwareID;
  }

  /**
   * @return locationType
   */
  public LocationType getLocationType() {
    return locationType;
  }

  /**
   * @param locationType locationType to set
   */
  public void setLocationType(LocationType locationType) {
    this.locationType = locationType;
  }

  /**
   * @return file system type.
   */
  public String getFileSystemType() {
    return fileSystemType;
  }

  /**
   * @param fileSystemType file system type.
   */
  public void setFileSystemType(String fileSystemType) {
    this.fileSystemType = fileSystemType;
  }

  /**
   * @return allocated capacity
   */
  public Capacity getAllocatedCapacity() {
    return allocatedCapacity;
  }

  /**
   * @return used capacity
   */
  public Capacity getUsedCapacity() {
    return usedCapacity;
  }

  /**
   * get fileSystemOid
   */
  public String getFileSystemOid() {
    return fileSystemOid;
  }

  /**
   * set fileSystemOid
   * @param fileSystemOid
   */
  public void setFileSystemOid(String fileSystemOid) {
    this.fileSystemOid = fileSystemOid;
  }

  /**
   * Children that reference storage resources; marshallChildren writes them after the share
   * references.
   */
  private final FsStorageResourceReferenceRefs storageResourceReferenceRefs = new FsStorageResourceReferenceRefs(this);

  /**
   * @return FsStorageResourceReferenceRefs
   */
  public FsStorageResourceReferenceRefs getFsStorageResourceReferenceRefs() {
    return storageResourceReferenceRefs;
  }

  /**
   * @param referenceOID referenceOID, oid of an Volume or VirtualDisk
   */
  public FsStorageResourceReferenceRef createFsStorageResourceRef(String referenceOID) throws SchemaException {
    return new FsStorageResourceReferenceRef(this, referenceOID);
  }

  private final FsShareReferenceRefs shareReferenceRefs = new FsShareReferenceRefs(this);

  public FsShareReferenceRefs getFsShareReferenceRefs() {
    return shareReferenceRefs;
  }

  /**
   * The OID must be non-empty, or the FsReferenceRef constructor throws SchemaException.
   */
  public FsShareReferenceRef createFsShareReferenceRef(String referenceOID) throws SchemaException {
    return new FsShareReferenceRef(this, referenceOID);
  }

  /**
   * @return key
   */
  @Override
  public FileSystemKey getKey() {
    return key;
  }

  /**
   * Equality and hash use both name and host key, while ordering groups file systems by host
   * first.
   */
  public static class FileSystemKey implements Key<FileSystemKey> {

    private final String name;
    private final FsHost.FileSystemHostKey hostKey;

    public FileSystemKey(String name, FsHost.FileSystemHostKey hostKey) {
      this.name = name;
      this.hostKey = hostKey;
    }

    public String getName() {
      return this.name;
    }

    public FsHost.FileSystemHostKey getHostKey() {
      return this.hostKey;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      FileSystemKey that = (FileSystemKey) o;

      if (hostKey != null ? !hostKey.equals(that.hostKey) : that.hostKey != null) return false;
      if (name != null ? !name.equals(that.name) : that.name != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = name != null ? name.hashCode() : 0;
      result = 31 * result + (hostKey != null ? hostKey.hashCode() : 0);
      return result;
    }

    @Override
    public int compareTo(FileSystemKey fileSystemKey) {
      if (fileSystemKey == this) return 0;

      int r = this.hostKey.compareTo(fileSystemKey.getHostKey());
      if (r != 0) return r;

      // On the same host, the file system name decides the order.
      return this.name.compareTo(fileSystemKey.getName());
    }
  }

  /**
   * Where the file system's storage sits; written as the LocationType attribute.
   */
  public enum LocationType {
    SAN,
    NAS,
    DAS,
    Local,
  }

  @Override
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
    // Inherited attributes are written before this node's own.
    super.marshallAttributes(writer);
    addAttribute(writer, "Name", name);
    // Both capacities are converted to the MB_1024 unit before writing.
    addAttribute(writer, "AllocatedCapacityMB", allocatedCapacity.value(Capacity.Unit.MB_1024));
    addAttribute(writer, "UsedCapacityMB", usedCapacity.value(Capacity.Unit.MB_1024));
    addAttribute(writer, "HardwareID", hardwareID);
    addAttribute(writer, "LocationType", locationType);
    addAttribute(writer, "Type", fileSystemType);
  }

  @Override
  protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
    super.marshallChildren(writer, tabs);
    // Share references are written before storage resource references, after any inherited
    // children.
    addAllChildren(writer, shareReferenceRefs.values(), tabs);
    addAllChildren(writer, storageResourceReferenceRefs.values(), tabs);
  }

}
