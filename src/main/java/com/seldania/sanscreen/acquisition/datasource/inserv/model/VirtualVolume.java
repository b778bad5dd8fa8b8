package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.datasource.inserv.builders.Utils;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.InServ3PARInstance.Inspire3PARInstanceKey;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.LogicalDisk.LogicalDiskKey;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.PhysicalDisk.PhysicalDiskKey;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class represents a virtual volume on the InServ 3PAR storage array
 */
public class VirtualVolume extends XMLNode<InServ3PARInstance> {

  private final VolumeKey key;
  private String name = null;
  private String rawProvisioning = null;
  private String rawType = null;
  private VolumeType type = null;
  private VolumeKey baseVolumeKey = null;
  private final Set<VolumeKey> replicaKeys = new HashSet<VolumeKey>();

  private String cpgName = null;
  private String userCpgName = null;
  private String snapCpgName = null;

  private Capacity virtualSpace = null;

  private String rwMode;

  private String wwn;

  private final VolumeSpaceCapacities snapAdminCapacities = new VolumeSpaceCapacities();
  private final VolumeSpaceCapacities snapDataCapacities = new VolumeSpaceCapacities();
  private final VolumeSpaceCapacities userDataCapacities = new VolumeSpaceCapacities();

  private final VirtualVolumeLogicalDiskMap ldMap = new VirtualVolumeLogicalDiskMap();
  private final VirtualVolumePhysicalDiskMap pdMap = new VirtualVolumePhysicalDiskMap();

  /**
   * Creates a new instance of a virtual volume.
   * 
   * @param parent
   *          The 3PAR instance that is the parent
   * @param id
   *          The id of the volume
   * @throws SchemaException
   *           if the id is negative
   */
  protected VirtualVolume(InServ3PARInstance parent, int id) throws SchemaException {
    super(parent, "VirtualVolume");
    if (id < 0) {
      // Negative ids are refused only here; VolumeKey itself accepts any id.
      throw new SchemaException(getNodeName() + " Type requires non-negative id");
    }
    key = new VolumeKey(parent.getKey(), id);
  }

  /**
   * @return The key that can be used to identify this virtual volume.
   */
  @Override
  public final VolumeKey getKey() {
    return key;
  }

  /**
   * @return The id of the volume
   */
  public int getId() {
    return getKey().getId();
  }

  @Override
  public final String toString() {
    // Only the id appears, not the instance, so volumes from different instances can print the
    // same.
    return "volume " + getId();
  }

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @param name
   *          the name to set
   */
  public void setName(final String name) {
    this.name = name;
  }

  /**
   * @return The raw string from the 3PAR array
   */
  public String getRawProvisioning() {
    return rawProvisioning;
  }

  /**
   * @param provisioning
   *          The raw string from the 3PAR array
   */
  public void setRawProvisioning(final String provisioning) {
    this.rawProvisioning = provisioning;
  }

  /**
   * @return The raw string from the 3PAR array
   */
  public String getRawType() {
    return rawType;
  }

  /**
   * @param type
   *          The raw string from the 3PAR array
   */
  public void setRawType(final String type) {
    this.rawType = type;
  }

  /**
   * @return The type of the virtual volume. This is determined by parsing the type and provisioning raw strings from the 3PAR array
   */
  public VolumeType getType() {
    return type;
  }

  /**
   * @param type
   *          The type of the virtual volume. This is determined by parsing the type and provisioning raw strings from the 3PAR array
   */
  public void setType(final VolumeType type) {
    this.type = type;
  }

  /**
   * @return The name of the common provisioning group
   */
  public String getCpgName() {
    return cpgName;
  }

  /**
   * @param cpgName
   *          The name of the common provisioning group
   */
  public void setCpgName(final String cpgName) {
    this.cpgName = cpgName;
  }

  /**
   * @return The name of the common provisioning group for user space
   */
  public String getUserCpgName() {
    return userCpgName;
  }

  /**
   * @param userCpgName
   *          The name of the common provisioning group for user space
   */
  public void setUserCpgName(final String userCpgName) {
    this.userCpgName = userCpgName;
  }

  /**
   * @return The name of the common provisioning group for snapshot space
   */
  public String getSnapCpgName() {
    return snapCpgName;
  }

  /**
   * @param snapCpgName
   *          The name of the common provisioning group for snapshot space
   */
  public void setSnapCpgName(final String snapCpgName) {
    this.snapCpgName = snapCpgName;
  }

  /**
   * @return The virtual space capacity of the volume
   */
  public Capacity getVirtualSpace() {
    return virtualSpace;
  }

  /**
   * @param virtualSpace
   *          The virtual space capacity of the volume
   */
  public void setVirtualSpace(Capacity virtualSpace) {
    this.virtualSpace = virtualSpace;
  }

  /**
   * @return the base volume key, if this is a copy. null if this is not a copy.
   */
  public VolumeKey getBaseVolumeKey() {
    return baseVolumeKey;
  }

  /**
   * @param baseVolumeKey
   *          the base volume key, if this is a copy.
   */
  public void setBaseVolumeKey(final VolumeKey baseVolumeKey) {
    this.baseVolumeKey = baseVolumeKey;
  }

  /**
   * @return the ids of the replicas, if there are any that exist.
   */
  public Set<VolumeKey> getReplicaKeys() {
    // This returns the live set, not a copy. Callers add replica keys through it, and
    // marshallAttributes writes whatever it holds.
    return replicaKeys;
  }

  /**
   * @return Returns rwMode.
   */
  public String getRwMode() {
    return rwMode;
  }

  /**
   * @param rwMode
   *          The rwMode to set.
   */
  public void setRwMode(final String rwMode) {
    this.rwMode = rwMode;
  }

  public VolumeSpaceCapacities getSnapAdminCapacities() {
    return snapAdminCapacities;
  }

  public VolumeSpaceCapacities getSnapDataCapacities() {
    return snapDataCapacities;
  }

  public VolumeSpaceCapacities getUserDataCapacities() {
    return userDataCapacities;
  }

  public VirtualVolumeLogicalDiskMap getLogicalDiskMap() {
    return ldMap;
  }

  public VirtualVolumePhysicalDiskMap getPhysicalDiskMap() {
    return pdMap;
  }

  /**
   * @return wwn
   */
  public String getWwn() {
    return wwn;
  }

  /**
   * @param wwn
   *          wwn
   */
  public void setWwn(final String wwn) {
    this.wwn = wwn;
  }

  @Override
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
    addAttribute(writer, "id", key.getId());
    addAttribute(writer, "name", name);
    addAttribute(writer, "type", type);
    addAttribute(writer, "rawType", rawType);
    addAttribute(writer, "rawProvisioning", rawProvisioning);
    // Optional attributes are written only when set: baseVolumeId for copies, replicaIds when the
    // set is non-empty, and virtualSpaceMB when known.
    if (baseVolumeKey != null) {
      addAttribute(writer, "baseVolumeId", baseVolumeKey.getId());
    }
    if (!replicaKeys.isEmpty()) {
      addAttribute(writer, "replicaIds", Utils.volumeKeysToStringList(replicaKeys));
    }
    addAttribute(writer, "cpgName", cpgName);
    addAttribute(writer, "userCpgName", userCpgName);
    addAttribute(writer, "snapCpgName", snapCpgName);
    if (virtualSpace != null) {
      // All capacities are written as whole MB_1024 values, the same unit used in the child
      // elements.
      addAttribute(writer, "virtualSpaceMB", virtualSpace.value(Capacity.Unit.MB_1024));
    }
    addAttribute(writer, "rwMode", rwMode);

    // The prefixes build names such as usrTotalMB and saRawMB, matching the names listed in the
    // VirtualVolumes comments.
    marshallCapacityAttributes(writer, userDataCapacities, "usr");
    marshallCapacityAttributes(writer, snapAdminCapacities, "sa");
    marshallCapacityAttributes(writer, snapDataCapacities, "sd");

    addAttribute(writer, "WWN", wwn);
  }

  private void marshallCapacityAttributes(Writer writer, VolumeSpaceCapacities capacities, String prefix) throws IOException, SchemaException {
    // A null value was never set, so the attribute is left out rather than written.
    if (capacities.getTotalCapacity() != null) {
      addAttribute(writer, prefix + "TotalMB", capacities.getTotalCapacity().value(Capacity.Unit.MB_1024));
    }
    if (capacities.getRawCapacity() != null) {
      addAttribute(writer, prefix + "RawMB", capacities.getRawCapacity().value(Capacity.Unit.MB_1024));
    }
  }

  @Override
  protected void marshallChildren(final Writer writer, final int tabs) throws IOException, SchemaException {
    // Generic children are written first, followed by the two disk summary elements.
    super.marshallChildren(writer, tabs);
    // LogicalDisks is always written, even with no disks; its totals then come from sums that
    // start at 0.
    addTabulation(writer, tabs);
    writer.append("<LogicalDisks ");
    // These totals come from the running sums kept while chunks are added, not from re-adding the
    // per-disk values.
    writer.append(" usrMB=\"").append(Long.toString(ldMap.getUserDataCapacity().value(Capacity.Unit.MB_1024))).append("\"");
    writer.append(" saMB=\"").append(Long.toString(ldMap.getSnapAdminCapacity().value(Capacity.Unit.MB_1024))).append("\"");
    writer.append(" sdMB=\"").append(Long.toString(ldMap.getSnapDataCapacity().value(Capacity.Unit.MB_1024))).append("\"");
    writer.append(" >").append(lineSeperator);
    for (LogicalDiskKey ldKey : ldMap.getLogicalDiskKeys()) {
      addTabulation(writer, tabs + 1);
      writer.append("<LogicalDisk");
      writer.append(" id=\"").append(Integer.toString(ldKey.getId())).append("\"");
      // A disk used in only some spaces still gets all three attributes, thanks to the fallback in
      // getCapacity.
      writer.append(" usrMB=\"").append(Long.toString(ldMap.getUserDataCapacity(ldKey).value(Capacity.Unit.MB_1024))).append("\"");
      writer.append(" saMB=\"").append(Long.toString(ldMap.getSnapAdminCapacity(ldKey).value(Capacity.Unit.MB_1024))).append("\"");
      writer.append(" sdMB=\"").append(Long.toString(ldMap.getSnapDataCapacity(ldKey).value(Capacity.Unit.MB_1024))).append("\"");
      writer.append(" />").append(lineSeperator);
    }
    addTabulation(writer, tabs);
    writer.append("</LogicalDisks>").append(lineSeperator);

    addTabulation(writer, tabs);
    // PhysicalDisks is written even when empty, like LogicalDisks.
    writer.append("<PhysicalDisks ");
    writer.append(" totalChunklets=\"").append(Long.toString(pdMap.getTotalChunklets())).append("\"");
    writer.append(" usrChunklets=\"").append(Long.toString(pdMap.getUserDataChunklets())).append("\"");
    writer.append(" saChunklets=\"").append(Long.toString(pdMap.getSnapAdminChunklets())).append("\"");
    writer.append(" sdChunklets=\"").append(Long.toString(pdMap.getSnapDataChunklets())).append("\"");
    writer.append(" >").append(lineSeperator);
    for (PhysicalDiskKey pdKey : pdMap.getPhysicalDiskKeys()) {
      addTabulation(writer, tabs + 1);
      writer.append("<PhysicalDisk");
      writer.append(" id=\"").append(Integer.toString(pdKey.getId())).append("\"");
      writer.append(" usrChunklets=\"").append(Long.toString(pdMap.getUserDataChunklets(pdKey))).append("\"");
      // Spaces a disk has no chunklets in are written as 0.
      writer.append(" saChunklets=\"").append(Long.toString(pdMap.getSnapAdminChunklets(pdKey))).append("\"");
      writer.append(" sdChunklets=\"").append(Long.toString(pdMap.getSnapDataChunklets(pdKey))).append("\"");
      writer.append(" />").append(lineSeperator);
    }
    addTabulation(writer, tabs);
    writer.append("</PhysicalDisks>").append(lineSeperator);
  }

  /**
   * This map lives in the outer class because an enum constructor may not read the enum's own
   * static fields. The VolumeType constructors register every raw name here. Lookup is an exact,
   * case-sensitive match, which is why both "Base" and "base" are listed.
   */
  private static final Map<String, VolumeType> validVolumeTypeNames = new HashMap<String, VolumeType>();

  /**
   * The various types of virtual volumes.
   * <ul>
   * <li>T = Base
   * <li>T = tpvv
   * <li>T = tdvv
   * <li>T = vcopy
   * <li>T = pcopy
   * <li>T = pcopy, P = tpvv
   * <li>T = snp
   * <ul>
   * 
   */
  public enum VolumeType {
    /**
     * Some names join two raw values with a comma, such as "PhCp,tpvv", and the lookup string must
     * use exactly that form. Each name belongs to one constant; a repeated name would silently
     * move to the later constant.
     */
    BASE("Base", "base"), FULL("full"), THIN_FROM_SNAP_DATA("Base,tpvv", "tpsd"), THIN_FROM_USER_DATA("tpvv"), THIN_DEDUPED_FROM_USER_DATA("tdvv"), COPY_AUTOGROW(
        "Base,cpvv"), CPG_VV("cpvv"), SHAPSHOT_COPY("SnCp", "vcopy"), PHYSICAL_COPY("PhCp", "pcopy"), THIN_PHYSICAL_COPY("PhCp,tpvv"), VV_SNP("snp"), PEER("peer"), DDS(
        "dds");

    /**
     * getValues returns this set as is. Adding to it does not register the name in
     * validVolumeTypeNames.
     */
    private final Set<String> values = new HashSet<String>();

    /**
     * Create a new instance of the VolumeType enum and register its raw names
     * 
     * @param values
     *          The raw names that map to this type
     */
    VolumeType(final String... values) {
      for (String value : values) {
        this.values.add(value);
        validVolumeTypeNames.put(value, this);
      }
    }

    /**
     * @return the values
     */
    public Set<String> getValues() {
      return values;
    }

  }

  /**
   * @param type
   * @return the virtual volume type
   * @throws NullPointerException
   *           if type is null.
   * @throws IllegalArgumentException
   *           if the type is not valid.
   */
  public static VolumeType getVolumeType(final String type) throws NullPointerException, IllegalArgumentException {
    // A null name is refused up front. Otherwise containsKey would simply report it as unknown and
    // throw IllegalArgumentException instead.
    if (null == type) {
      throw new NullPointerException();
    }
    // Touching VolumeType.BASE here forces the enum to initialize, and its constructors are what
    // fill validVolumeTypeNames. Without this reference the map can still be empty on the first
    // lookup, and every valid name would then be rejected.
    VolumeType ret = VolumeType.BASE;
    if (validVolumeTypeNames.containsKey(type)) {
      ret = validVolumeTypeNames.get(type);
    } else {
      throw new IllegalArgumentException(type + " is not a valid virtual volume type");
    }
    return ret;
  }

  /**
   * Determine if the virtual volume is an admin volume.
   * Simple detection method is to check if it is not in a CPG, but has the name "admin"
   * @return True if this is a 3PAR admin volume, False if not
   */
  public boolean isAdminVolume() {
    // The name is matched case-insensitively, and a null name gives false.
    return (Utils.getCPGNames(this).isEmpty() && "admin".equalsIgnoreCase(getName()));
  }

  /**
   * The SpaceType constructors fill this map, for the same reason as validVolumeTypeNames. A raw
   * name listed under two constants would map to whichever one is constructed last.
   */
  private static final Map<String, SpaceType> validSpaces = new HashMap<String, SpaceType>();

  /**
   * The various types of virtual volume space.
   */
  public enum SpaceType {
    /**
     * Both "sa" and "adm" give SNAPSHOT_ADMIN, and both "sd" and "snp" give SNAPSHOT_DATA.
     */
    USER_DATA("usr"), SNAPSHOT_ADMIN("sa", "adm"), SNAPSHOT_DATA("sd", "snp"), NEW_USER_DATA("new_usr");

    SpaceType(final String... values) {
      for (String value : values) {
        validSpaces.put(value, this);
      }
    }
  }

  /**
   * @param space
   * @return the virtual volume view space
   * @throws NullPointerException
   *           if space is null.
   * @throws IllegalArgumentException
   *           if the space is not valid.
   */
  public static SpaceType getSpaceType(final String space) throws NullPointerException, IllegalArgumentException {
    if (null == space) {
      throw new NullPointerException();
    }
    // As in getVolumeType, referencing SpaceType.USER_DATA initializes the enum, whose
    // constructors populate validSpaces before the containsKey check runs.
    SpaceType ret = SpaceType.USER_DATA;
    if (validSpaces.containsKey(space)) {
      ret = validSpaces.get(space);
    } else {
      throw new IllegalArgumentException(space + " is not a valid virtual volume space type");
    }
    return ret;
  }

  /**
   * This class identifies a virtual volume within a 3PAR instance
   */
  public static final class VolumeKey implements Key<VolumeKey> {

    private final Inspire3PARInstanceKey inSpire3PARInstanceKey;
    private final int id;

    /**
     * Creates a new instance of VolumeKey
     * 
     * @param inSpire3PARInstanceKey
     *          The key of the 3PAR instance that contains the volume
     * @param id
     *          The 3PAR ID given to the volume
     */
    public VolumeKey(final Inspire3PARInstanceKey inSpire3PARInstanceKey, final int id) {
      this.inSpire3PARInstanceKey = inSpire3PARInstanceKey;
      this.id = id;
    }

    @Override
    public final boolean equals(final Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      final VolumeKey that = (VolumeKey) o;
      // Two keys are equal only when both the instance key (which may be null) and the id match.
      // hashCode uses the same two fields.
      if (inSpire3PARInstanceKey != null ? !inSpire3PARInstanceKey.equals(that.inSpire3PARInstanceKey) : that.inSpire3PARInstanceKey != null) {
        return false;
      }
      if (id != that.id) {
        return false;
      }
      return true;
    }

    @Override
    public final int hashCode() {
      // The hash is 29 * instanceHash + id; for example, an instance hash of 1 and an id of 4 give
      // 33.
      int result = inSpire3PARInstanceKey != null ? inSpire3PARInstanceKey.hashCode() : 0;
      result = 29 * result + id;
      return result;
    }

    @Override
    public int compareTo(final VolumeKey otherKey) {
      // This orders keys by id, descending: id 3 against another key with id 5 gives 2, so 3 sorts
      // after 5. Ids from the VirtualVolume constructor are non-negative, so the difference cannot
      // overflow. Equal ids fall back to the instance key.
      int i = otherKey.id - id;
      if (i != 0) {
        return i;
      }
      return inSpire3PARInstanceKey.compareTo(otherKey.getInSpire3PARInstanceKey());
    }

    @Override
    public String toString() {
      return inSpire3PARInstanceKey.toString() + ":" + id;
    }

    /**
     * @return the inSpire3PARInstanceKey
     */
    public Inspire3PARInstanceKey getInSpire3PARInstanceKey() {
      return inSpire3PARInstanceKey;
    }

    /**
     * @return the id
     */
    public int getId() {
      return id;
    }

  }

  /**
   * Represents various capacities available as presented when querying the CLI.
   */
  public static class VolumeSpaceCapacities {

    private Capacity totalCapacity = null;
    private Capacity rawCapacity = null;

    public Capacity getTotalCapacity() {
      return totalCapacity;
    }

    public void setTotalCapacity(final Capacity totalCapacity) {
      this.totalCapacity = totalCapacity;
    }

    public Capacity getRawCapacity() {
      return rawCapacity;
    }

    public void setRawCapacity(final Capacity rawCapacity) {
      this.rawCapacity = rawCapacity;
    }
  }

  /**
   * This class manages the logical disk to virtual volume space mapping
   */
  public static class VirtualVolumeLogicalDiskMap {

    private long totalSizeMB = 0;
    private long saSizeMB = 0;
    private long sdSizeMB = 0;
    private long usrSizeMB = 0;
    /**
     * The TreeSet keeps disks sorted for output, so LogicalDiskKey must be comparable.
     */
    private final Set<LogicalDiskKey> ldKeys = new TreeSet<LogicalDiskKey>();
    private final Map<LogicalDiskKey, Long> saMap = new HashMap<LogicalDiskKey, Long>();
    private final Map<LogicalDiskKey, Long> sdMap = new HashMap<LogicalDiskKey, Long>();
    private final Map<LogicalDiskKey, Long> usrMap = new HashMap<LogicalDiskKey, Long>();

    /**
     * Adds a logical disk chunk to the mapping
     * 
     * @param space
     *          The space on which the virtual volume is
     * @param ldKey
     *          The key of the disk from which it was mapped
     * @param sizeMB
     *          The size in MB to add to the disk
     * @throws SchemaException
     *           Thrown if there is an invalid space type given
     */
    public void addLogicalDiskChunk(final SpaceType space, final LogicalDiskKey ldKey, final long sizeMB) throws SchemaException {
      // Each call adds to one per-space total and to totalSizeMB. For example, USER_DATA 512 twice
      // plus SNAPSHOT_ADMIN 256, all on disk 1, give usr 1024, sa 256 and total 1280, with disk 1
      // listed once.
      switch (space) {
      case SNAPSHOT_ADMIN:
        saSizeMB += sizeMB;
        addLogicalDiskChunk(saMap, ldKey, sizeMB);
        break;
      case SNAPSHOT_DATA:
        sdSizeMB += sizeMB;
        addLogicalDiskChunk(sdMap, ldKey, sizeMB);
        break;
      case USER_DATA:
        usrSizeMB += sizeMB;
        addLogicalDiskChunk(usrMap, ldKey, sizeMB);
        break;
      // NEW_USER_DATA is accepted but dropped. It adds to no total, no map and not to the key set.
      case NEW_USER_DATA:
        // Ignore new user data.
        break;
      // This is reached only by a SpaceType constant not handled above. A null space throws
      // NullPointerException at the switch instead.
      default:
        final String msg = "can not add virtual volume to logical disk mapping for unknown space type ";
        throw new SchemaException(msg);
      }
    }

    private void addLogicalDiskChunk(final Map<LogicalDiskKey, Long> ldMap, final LogicalDiskKey ldKey, final long sizeMB) {
      // The key set is shared by all three space maps, so a disk used in any one space appears in
      // every per-disk listing.
      ldKeys.add(ldKey);
      final Long currentSizeMB = ldMap.get(ldKey);
      if (currentSizeMB == null) {
        ldMap.put(ldKey, sizeMB);
      } else {
        ldMap.put(ldKey, currentSizeMB + sizeMB);
      }
      totalSizeMB += sizeMB;
    }

    /**
     * @return A list of the logical disks used
     */
    public Set<LogicalDiskKey> getLogicalDiskKeys() {
      // This returns a sorted copy, so changing it does not touch the map. The XML lists disks in
      // this key order.
      return new TreeSet<LogicalDiskKey>(ldKeys);
    }

    /**
     * A disk absent from one space's map gets Capacity.create() instead of null, so callers can
     * call value() on the result without a check.
     */
    private Capacity getCapacity(final Long sizeMB) {
      if (sizeMB == null) {
        return Capacity.create();
      }
      return Capacity.create(sizeMB, Capacity.Unit.MB_1024);
    }

    /**
     * Returns the snapshot administration capacity for the given logical disk.
     * 
     * @param ldKey
     *          The logical disk
     * @return The Capacity
     */
    public Capacity getSnapAdminCapacity(final LogicalDiskKey ldKey) {
      return getCapacity(saMap.get(ldKey));
    }

    /**
     * Returns the snapshot data capacity for the given logical disk.
     * 
     * @param ldKey
     *          The logical disk
     * @return The Capacity
     */
    public Capacity getSnapDataCapacity(final LogicalDiskKey ldKey) {
      return getCapacity(sdMap.get(ldKey));
    }

    /**
     * Returns the user data capacity for the given logical disk.
     * 
     * @param ldKey
     *          The logical disk
     * @return The Capacity
     */
    public Capacity getUserDataCapacity(final LogicalDiskKey ldKey) {
      return getCapacity(usrMap.get(ldKey));
    }

    /**
     * Returns the total snapshot administration capacity.
     * 
     * @return The Capacity
     */
    public Capacity getSnapAdminCapacity() {
      return Capacity.create(saSizeMB, Capacity.Unit.MB_1024);
    }

    /**
     * Returns the total snapshot data capacity.
     * 
     * @return The Capacity
     */
    public Capacity getSnapDataCapacity() {
      return Capacity.create(sdSizeMB, Capacity.Unit.MB_1024);
    }

    /**
     * Returns the total user data capacity.
     * 
     * @return The Capacity
     */
    public Capacity getUserDataCapacity() {
      return Capacity.create(usrSizeMB, Capacity.Unit.MB_1024);
    }

    /**
     * Returns the total capacity.
     * 
     * @return The Capacity
     */
    public Capacity getTotalCapacity() {
      return Capacity.create(totalSizeMB, Capacity.Unit.MB_1024);
    }
  }

  /**
   * This class manages the virtual volume to physical disk chunklets mapping
   */
  public static class VirtualVolumePhysicalDiskMap {

    private long totalChunklets = 0;
    private long saChunklets = 0;
    private long sdChunklets = 0;
    private long usrChunklets = 0;
    /**
     * This set is shared across the three chunklet maps, like ldKeys in the logical disk map.
     */
    private final Set<PhysicalDiskKey> pdKeys = new TreeSet<PhysicalDiskKey>();
    private final Map<PhysicalDiskKey, Long> saMap = new HashMap<PhysicalDiskKey, Long>();
    private final Map<PhysicalDiskKey, Long> sdMap = new HashMap<PhysicalDiskKey, Long>();
    private final Map<PhysicalDiskKey, Long> usrMap = new HashMap<PhysicalDiskKey, Long>();

    /**
     * Adds a single physical disk chunklet to the mapping
     * 
     * @param space
     *          The space on which the virtual volume is
     * @param pdKey
     *          The key of the disk from which it was mapped
     * @throws SchemaException
     *           Thrown if there is an invalid space type given
     */
    public void addDiskChunklet(final SpaceType space, final PhysicalDiskKey pdKey) throws SchemaException {
      // Each call adds exactly one chunklet and goes through the same space checks as
      // addDiskChunklets.
      addDiskChunklets(space, pdKey, 1);
    }

    /**
     * Adds physical disk chunklets to the mapping
     * 
     * @param space
     *          The space on which the virtual volume is
     * @param pdKey
     *          The key of the disk from which it was mapped
     * @param numChunklets
     *          The number of chunklet to add to the disk
     * @throws SchemaException
     *           Thrown if there is an invalid space type given
     */
    public void addDiskChunklets(final SpaceType space, final PhysicalDiskKey pdKey, final int numChunklets) throws SchemaException {
      switch (space) {
      case SNAPSHOT_ADMIN:
        saChunklets += numChunklets;
        addLogicalDiskChunks(saMap, pdKey, numChunklets);
        break;
      case SNAPSHOT_DATA:
        sdChunklets += numChunklets;
        addLogicalDiskChunks(sdMap, pdKey, numChunklets);
        break;
      case USER_DATA:
        usrChunklets += numChunklets;
        addLogicalDiskChunks(usrMap, pdKey, numChunklets);
        break;
      // Unlike the logical disk map, NEW_USER_DATA lands here and raises SchemaException.
      default:
        final String msg = "can not add virtual volume to physical disk mapping for unknown space type ";
        throw new SchemaException(msg);
      }
    }

    /**
     * The per-disk count grows by addChunklets; for example, adding 2 and then 3 on one disk gives
     * 5. totalChunklets grows by the same amount.
     */
    private void addLogicalDiskChunks(final Map<PhysicalDiskKey, Long> pdMap, final PhysicalDiskKey pdKey, final int addChunklets) {
      pdKeys.add(pdKey);
      final Long numChunklets = pdMap.get(pdKey);
      if (numChunklets == null) {
        pdMap.put(pdKey, Long.valueOf(addChunklets));
      } else {
        pdMap.put(pdKey, numChunklets + addChunklets);
      }
      totalChunklets += addChunklets;
    }

    /**
     * @return A list of the physical disks used
     */
    public Set<PhysicalDiskKey> getPhysicalDiskKeys() {
      // This returns a sorted copy, which fixes the order of the PhysicalDisk elements.
      return new TreeSet<PhysicalDiskKey>(pdKeys);
    }

    /**
     * A disk with no chunklets in a space reports 0.
     */
    private long getValue(final Long value) {
      return (value == null ? 0 : value);
    }

    /**
     * Returns the snapshot administration chunklets for the given physical disk.
     * 
     * @param pdKey
     *          The physical disk
     * @return The chunklets
     */
    public long getSnapAdminChunklets(final PhysicalDiskKey pdKey) {
      return getValue(saMap.get(pdKey));
    }

    /**
     * Returns the snapshot data chunklets for the given physical disk.
     * 
     * @param pdKey
     *          The physical disk
     * @return The chunklets
     */
    public long getSnapDataChunklets(final PhysicalDiskKey pdKey) {
      return getValue(sdMap.get(pdKey));
    }

    /**
     * Returns the user data chunklets for the given physical disk.
     * 
     * @param pdKey
     *          The physical disk
     * @return The chunklets
     */
    public long getUserDataChunklets(final PhysicalDiskKey pdKey) {
      return getValue(usrMap.get(pdKey));
    }

    /**
     * Returns the total number of chunklets.
     * 
     * @return The chunklets
     */
    public long getTotalChunklets() {
      return totalChunklets;
    }

    /**
     * Returns the total snapshot administration chunklets.
     * 
     * @return The chunklets
     */
    public long getSnapAdminChunklets() {
      return saChunklets;
    }

    /**
     * Returns the total snapshot data chunklets.
     * 
     * @return The chunklets
     */
    public long getSnapDataChunklets() {
      return sdChunklets;
    }

    /**
     * Returns the user data chunklets.
     * 
     * @return The chunklets
     */
    public long getUserDataChunklets() {
      return usrChunklets;
    }

  }

}
