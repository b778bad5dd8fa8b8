package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;

/**
 * Represents Host in the File System.
 * Host is top most node in File System world.
 */
@SuppressWarnings("all")
public class FsHost extends XMLNode<HostDataRoot> {

  public static final String ELEMENT_NAME = "FsHost";

  /* IP address. Used as the host key. */
  private final String ip;

  /* Host name. Null if not given at construction and not set yet. */
  private String hostName;

  private String identifier;

  /* TRUE if the host is an ESXi or VMware Server host */
  private Boolean isVirtual;

  private String hostDomain;

  private String hostOs;

  private Long hostInstalledMemory;

  private String manufacturer;

  private String hostModel;

  /* Total number of physical cpus for the host or server. Also called CPU sockets, or just cpu */
  private Integer hostCpuCount;

  /* number of installed nics on the host */
  private Integer hostNicCount;

  /* default nic speed */
  private Integer hostNicSpeed;
  /* last time this agent was reported */
  private long lastAgentReportTime;

  /**
   * Set once in the constructor from ip. No setter touches it, so lookups by IP stay valid after
   * setHostName.
   */
  private FileSystemHostKey key;

  /**
   * The child collections are created empty with this host as parent, so they exist before any
   * create call.
   */
  private final FileSystems hostFileSystems = new FileSystems(this);;

  private final FsShareReferences fsShareReferences = new FsShareReferences(this);;

  private final FsStorageResourceReferences fsStorageResourceReferences = new FsStorageResourceReferences(this);;

  /**
   * Partially constructed object of FsHost, without a host name.
   *
   * @param ip               IP address of the host
   * @param lastAgentReportTime last time the host was reported
   * @param fsRoot           file system root to which this host belongs
   */
  FsHost(String ip, long lastAgentReportTime, HostDataRoot fsRoot) throws SchemaException {
    // The host name stays null until setHostName is called. The key depends only on ip, so it is
    // already complete.
    this(ip, null, lastAgentReportTime, fsRoot);
  }

  /**
   * Instantiates a new Fs host.
   *
   * @param ip               the ip of the file system host
   * @param hostName         the host name of the file system host
   * @param lastAgentReportTime last time the host was reported
   * @param fsRoot           file system root to which this host belongs
   */
  FsHost(String ip, String hostName, long lastAgentReportTime, HostDataRoot fsRoot) throws SchemaException {
    // ip is not checked for null. A null ip still yields a key, but FileSystemHostKey.compareTo
    // then throws.
    super(fsRoot, ELEMENT_NAME);
    this.ip = ip;
    this.hostName = hostName;
    this.lastAgentReportTime = lastAgentReportTime;
    this.key = new FileSystemHostKey(this.ip);
  }

  /**
   * @param referenceOid referenceOid of the file share
   * @param targetIP     ipAddress of reporting file share.
   * @param targetName   name of reporting file share host
   * @param shareName    the share name
   */
  public FsShareReference createShareReference(String referenceOid, String targetIP, String targetName, String shareName) {
    return new FsShareReference(this, referenceOid, targetIP, targetName, shareName);
  }

  public FsShareReferences getShareReferences() {
    return fsShareReferences;
  }

  public FileSystem createFileSystem(String name, Capacity allocatedCapacity, Capacity usedCapacity) {
    return new FileSystem(name, allocatedCapacity, usedCapacity, this);
  }

  public FileSystems getFileSystems() {
    return hostFileSystems;
  }

  public FsStorageResourceReference createStorageResourceReference(String referenceOid, FsStorageResourceReference.ReferenceType referenceType) {
    return new FsStorageResourceReference(this, referenceOid, referenceType);
  }

  public FsStorageResourceReferences getStorageResourceReferences() {
    return fsStorageResourceReferences;
  }

  /**
   * @return The host's IP address.
   */
  public String getIp() {
    return ip;
  }

  /**
   * Set host name.
   *
   * @param hostName the name of the host
   */
  public void setHostName(String hostName) {
    this.hostName = hostName;
  }

  /**
   * @return the host name of the file system host
   */
  public String getHostName() {
    return hostName;
  }

  /**
   * @return last time this host was reported.
   */
  public long getLastAgentReportTime() {
    return lastAgentReportTime;
  }

  /**
   * @return true if host is VMware server or ESXi
   */
  public Boolean getIsVirtual() {
    return isVirtual;
  }

  /**
   * @param isVirtual is TRUE if the host is an ESXi or VMWare server host.
   */
  public void setIsVirtual(Boolean isVirtual) {
    this.isVirtual = isVirtual;
  }

  /**
   * @return host identifier
   */
  public String getIdentifier() {
    return identifier;
  }

  /**
   * @param identifier the host identifier to set
   */
  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  /**
   * @return host domain
   */
  public String getHostDomain() {
    return hostDomain;
  }

  /**
   * @param hostDomain the host domain to set
   */
  public void setHostDomain(String hostDomain) {
    this.hostDomain = hostDomain;
  }

  /**
   * @return host operating system
   */
  public String getHostOs() {
    return hostOs;
  }

  /**
   * @param hostOs the host operating system to set
   */
  public void setHostOs(String hostOs) {
    this.hostOs = hostOs;
  }

  /**
   * @return host installed memory
   */
  public Long getHostInstalledMemory() {
    return hostInstalledMemory;
  }

  /**
   * @param hostInstalledMemory the host installed memory to set
   */
  public void setHostInstalledMemory(Long hostInstalledMemory) {
    this.hostInstalledMemory = hostInstalledMemory;
  }

  /**
   * @return host manufacturer
   */
  public String getManufacturer() {
    return manufacturer;
  }

  /**
   * @param manufacturer host manufacturer to set
   */
  public void setManufacturer(String manufacturer) {
    this.manufacturer = manufacturer;
  }

  /**
   * @return host model
   */
  public String getHostModel() {
    return hostModel;
  }

  /**
   * @param hostModel the host model to set
   */
  public void setHostModel(String hostModel) {
    this.hostModel = hostModel;
  }

  /**
   * @return host CPU count. Also called CPU sockets, or just cpu
   */
  public int getHostCpuCount() {
    // Unboxes the Integer field, so calling this while hostCpuCount is null (never set, or set to
    // null) throws NullPointerException.
    return hostCpuCount;
  }

  /**
   * @param hostCpuCount the host cpu count to set. Also called CPU sockets, or just cpu
   */
  public void setHostCpuCount(Integer hostCpuCount) {
    this.hostCpuCount = hostCpuCount;
  }

  /**
   * @return the host NIC count
   */
  public int getHostNicCount() {
    // Same unboxing as getHostCpuCount: throws NullPointerException while hostNicCount is null.
    return hostNicCount;
  }

  /**
   * @param hostNicCount the host NIC count to set
   */
  public void setHostNicCount(Integer hostNicCount) {
    this.hostNicCount = hostNicCount;
  }

  /**
   * @return the host NIC speed
   */
  public int getHostNicSpeed() {
    // Same unboxing: throws NullPointerException while hostNicSpeed is null.
    return hostNicSpeed;
  }

  /**
   * @param hostNicSpeed the host NIC speed to set
   */
  public void setHostNicSpeed(Integer hostNicSpeed) {
    this.hostNicSpeed = hostNicSpeed;
  }

  /**
   * Get unique key for this object type. Key is ip address
   */
  @Override
  public FileSystemHostKey getKey() {
    return key;
  }

  @Override
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
    // Parent attributes are written first. The order of the calls below fixes the attribute order
    // in the output.
    super.marshallAttributes(writer);
    addAttribute(writer, "Identifier", identifier);
    addAttribute(writer, "Virtual", isVirtual);
    addAttribute(writer, "IP", ip);
    addAttribute(writer, "HostName", hostName);
    // lastAgentReportTime is a primitive long, so this attribute always carries a value, unlike
    // the nullable ones around it.
    addAttribute(writer, "LastAgentReportTime", lastAgentReportTime);
    addAttribute(writer, "HostDomain", hostDomain);
    addAttribute(writer, "HostOs", hostOs);
    addAttribute(writer, "HostInstalledMemory", hostInstalledMemory);
    addAttribute(writer, "Manufacturer", manufacturer);
    addAttribute(writer, "HostModel", hostModel);
    addAttribute(writer, "HostCpuCount", hostCpuCount);
    addAttribute(writer, "HostNicCount", hostNicCount);
    addAttribute(writer, "HostNicSpeed", hostNicSpeed);
  }

  @Override
  protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
    // Children are written as storage resource references, then share references, then file
    // systems. Reordering these calls changes the document layout.
    super.marshallChildren(writer, tabs);
    addAllChildren(writer, fsStorageResourceReferences, tabs);
    addAllChildren(writer, fsShareReferences.values(), tabs);
    addAllChildren(writer, hostFileSystems.values(), tabs);
  }

  /**
   * File system host key providing unique attributes of a the object.
   */
  public static class FileSystemHostKey implements Key<FileSystemHostKey> {

    /**
     * A host's identity is its IP string alone, so two hosts with the same IP map to the same key
     * in FsHosts.
     */
    private String ip;

    public FileSystemHostKey(String ip) {
      this.ip = ip;
    }

    public String getIp() {
      return this.ip;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      FileSystemHostKey that = (FileSystemHostKey) o;

      if (ip != null ? !ip.equals(that.ip) : that.ip != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return ip != null ? ip.hashCode() : 0;
    }

    @Override
    public int compareTo(FileSystemHostKey fileSystemHostKey) {
      return this.ip.compareTo(fileSystemHostKey.ip);
    }
  }
}
