/*
 * Models one CPG of a 3PAR instance as an XML node. Callers fill in its name, its compress, dedup
 * and compact flags, the keys of its volumes and logical disks, and its capacity figures, and
 * marshalling writes them out as attributes plus two child lists of id references. Capacities come
 * in two shapes: three per-space CPGSpaceCapacities groups (user, snap admin and snap data), and a
 * single Capacities331 block. hasCompleteData picks which shape to check by comparing the release
 * version against 3.3.1. CPGKey identifies a CPG by its instance key and id, and it orders CPGs by
 * id from highest to lowest.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.common.VersionComparator;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;
import java.util.TreeSet;

/**
 * Hierarchical model class for a CPG within the 3PAR Array model.
 */
public class CPG extends XMLNode<InServ3PARInstance> {

  /**
   * Fixed at construction from the parent's key and the id, so the CPG's identity within the
   * parent map never changes.
   */
  private final CPGKey key;

  private String name = null;
  private String compress;
  private String dedup;
  private String compact;
  /**
   * Both sets are TreeSets ordered by the keys' compareTo, so marshalling lists the references in
   * that order, and keys that compare equal are stored once. The getters hand out these live sets,
   * and callers add to them directly.
   */
  private final Set<VirtualVolume.VolumeKey> vvKeys = new TreeSet<>();
  private final Set<LogicalDisk.LogicalDiskKey> logicalDiskKeys = new TreeSet<>();

  /**
   * The three groups are created eagerly and never replaced; callers fill them through the
   * getters. A group that is never filled keeps all four values null and fails hasCompleteData.
   */
  private final CPGSpaceCapacities snapAdminCapacities = new CPGSpaceCapacities();

  private final CPGSpaceCapacities snapDataCapacities = new CPGSpaceCapacities();

  private final CPGSpaceCapacities userDataCapacities = new CPGSpaceCapacities();

  /**
   * Stays null unless set, and marshallAttributes writes its eight attributes only when it is
   * present.
   */
  private Capacities331 capacities331 = null;

  /**
   * Constructor for the entity.
   *
   * @param parent Parent node which should always be the InForm 3PAR Instance
   * @param id     Identifier scoped to the 3PAR Instance and unique with the parent.
   *
   * @throws SchemaException Throws a Schema exception if the id is negative
   *
   */
  protected CPG(InServ3PARInstance parent, int id) throws SchemaException {
    super(parent, "CPG");

    // Rejects only negative ids: -1 throws here, while 0 is accepted.
    if (id < 0) {
      throw new SchemaException(getNodeName() + " Type requires non-negative id");
    }
    this.key = new CPGKey(parent.getKey(), id);
  }

  @Override
  public final CPGKey getKey() {
    return key;
  }

  /**
   * Num id for the CPG.
   *
   * @return The CPG id.
   */
  public int getId() {
    return getKey().getId();
  }

  @Override
  public final String toString() {
    return "CPG " + getId();
  }

  /**
   * @return The 3PAR CPG Name.
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the 3PAR CPG Name.
   *
   * @param name
   */
  public void setName(String name) {
    this.name = name;
  }


  public String getCompress() {
    return compress;
  }

  public void setCompress(String compress) {
    this.compress = compress;
  }

  public String getDedup() {
    return dedup;
  }

  public void setDedup(String dedup) {
    this.dedup = dedup;
  }

  public String getCompact() {
    return compact;
  }

  public void setCompact(String compact) {
    this.compact = compact;
  }

  public Set<VirtualVolume.VolumeKey> getVVKeys() {
    return vvKeys;
  }

  public Set<LogicalDisk.LogicalDiskKey> getLogicalDiskKeys() {
    return logicalDiskKeys;
  }

  public CPGSpaceCapacities getSnapAdminCapacities() {
    return snapAdminCapacities;
  }

  public CPGSpaceCapacities getSnapDataCapacities() {
    return snapDataCapacities;
  }

  public CPGSpaceCapacities getUserDataCapacities() {
    return userDataCapacities;
  }


  public Capacities331 getCapacities331() {
    return capacities331;
  }

  public void setCapacities331(Capacities331 capacities331) {
    this.capacities331 = capacities331;
  }

  /**
   * When compareVersions ranks the release at or above "3.3.1", only the Capacities331 block
   * counts: a null block gives false, and otherwise all eight of its values must be set. For any
   * lower release, all twelve values of the three older groups must be non-null, and the 3.3.1
   * block is ignored.
   */
  public boolean hasCompleteData(String releaseVersion) {
    if (VersionComparator.compareVersions(releaseVersion, "3.3.1") >= 0) {
      return capacities331 != null && capacities331.hasCompleteData();
    } else {
      return getUserDataCapacities().hasCompleteData()
             && getSnapAdminCapacities().hasCompleteData()
             && getSnapDataCapacities().hasCompleteData();
    }
  }

  @Override
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
    addAttribute(writer, "id", key.getId());
    addAttribute(writer, "name", name);
    addAttribute(writer, "compress", compress);
    addAttribute(writer, "dedup", dedup);
    addAttribute(writer, "compact", compact);
    // The three older groups are written for every CPG, even when only Capacities331 was filled.
    // The prefixes usr, sa and sd give names such as usrTotalMB or saRawUsedMB.
    marshallCapacityAttributes(writer, userDataCapacities, "usr");
    marshallCapacityAttributes(writer, snapAdminCapacities, "sa");
    marshallCapacityAttributes(writer, snapDataCapacities, "sd");
    if (this.capacities331 != null) {
      addAttribute(writer, "baseMiB", this.capacities331.baseMiB);
      addAttribute(writer, "rawBaseMiB", this.capacities331.rawBaseMiB);
      addAttribute(writer, "snapshotMiB", this.capacities331.snapshotMiB);
      addAttribute(writer, "rawSnapshotMiB", this.capacities331.rawSnapshotMiB);
      addAttribute(writer, "freeMiB", this.capacities331.freeMiB);
      addAttribute(writer, "rawFreeMiB", this.capacities331.rawFreeMiB);
      addAttribute(writer, "totalMiB", this.capacities331.totalMiB);
      addAttribute(writer, "rawTotalMiB", this.capacities331.rawTotalMiB);
    }

  }

  /**
   * Writes the four sizes of one group as attributes named by the prefix followed by TotalMB,
   * RawTotalMB, UsedMB and RawUsedMB.
   */
  private void marshallCapacityAttributes(Writer writer,
                                          CPGSpaceCapacities capacities,
                                          String prefix)
                                          throws IOException, SchemaException {
    addAttribute(writer, prefix + "TotalMB", capacities.getTotalMB());
    addAttribute(writer, prefix + "RawTotalMB", capacities.getRawTotalMB());
    addAttribute(writer, prefix + "UsedMB", capacities.getUsedMB());
    addAttribute(writer, prefix + "RawUsedMB", capacities.getRawUsedMB());
  }

  @Override
  protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
    // Both wrapper elements are written even when their set is empty, which gives an open and
    // close tag pair with nothing between them. Each entry is a self-closing element carrying only
    // the referenced id, one tab deeper than its wrapper, for example <Volume id="7" />; the
    // instance part of the key is not written.
    String volumeNodeName = "Volumes";
    addTabulation(writer, tabs);
    writer.append('<').append(volumeNodeName).append('>').append(lineSeperator);
    for (VirtualVolume.VolumeKey volumeKey : vvKeys) {
      addTabulation(writer, tabs + 1);
      writer.append("<Volume id=\"")
            .append(Integer.toString(volumeKey.getId()))
            .append("\" />")
            .append(lineSeperator);
    }
    addTabulation(writer, tabs);
    writer.append("</").append(volumeNodeName).append('>').append(lineSeperator);

    String ldNodeName = "LogicalDisks";
    addTabulation(writer, tabs);
    writer.append('<').append(ldNodeName).append('>').append(lineSeperator);
    for (LogicalDisk.LogicalDiskKey ldKey : logicalDiskKeys) {
      addTabulation(writer, tabs + 1);
      writer.append("<LogicalDisk id=\"")
            .append(Integer.toString(ldKey.getId()))
            .append("\" />")
            .append(lineSeperator);
    }
    addTabulation(writer, tabs);
    writer.append("</").append(ldNodeName).append('>').append(lineSeperator);

  }


  /**
   * Use a case class key object to represent this object within a set or map
   */
  public static final class CPGKey implements Key<CPGKey> {
    private final InServ3PARInstance.Inspire3PARInstanceKey inSpire3PARInstanceKey;
    private final int id;

    /**
     * Constructor for the key.
     *
     * @param inSpire3PARInstanceKey
     * @param id The CPG Id which is numeric and scoped to the 3PAR.
     */
    public CPGKey(InServ3PARInstance.Inspire3PARInstanceKey inSpire3PARInstanceKey, int id) {
      this.inSpire3PARInstanceKey = inSpire3PARInstanceKey;
      this.id = id;
    }

    @Override
    public final boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      CPGKey that = (CPGKey) o;

      // Null-safe comparison of the instance keys, so two keys that both have a null instance key
      // and the same id are equal.
      if (inSpire3PARInstanceKey != null ? !inSpire3PARInstanceKey.equals(that.inSpire3PARInstanceKey)
          : that.inSpire3PARInstanceKey != null) {
        return false;
      }
      if (id != that.id) {
         return false;
      }

      return true;
    }

    @Override
    public final int hashCode() {
      // Combines the instance key's hash with the id using multiplier 29, using the same fields as
      // equals, so equal keys hash alike.
      int result = inSpire3PARInstanceKey != null ? inSpire3PARInstanceKey.hashCode() : 0;
      result = 29 * result + id;
      return result;
    }

    @Override
    public int compareTo(CPGKey otherKey) {
      int i;
      // Subtracting this id from the other's sorts higher ids first: comparing the key for id 3
      // with the key for id 5 gives 5 - 3 = 2, so id 3 sorts after id 5. The instance key only
      // breaks ties between equal ids.
      if ((i = (otherKey.id - this.id)) != 0) {
        return i;
      }
      return this.inSpire3PARInstanceKey.compareTo(otherKey.getInSpire3PARInstanceKey());
    }

    @Override
    public String toString() {
      // Renders as the instance key's text, a colon, then the id.
      return inSpire3PARInstanceKey.toString() + ':' + id;
    }

    public InServ3PARInstance.Inspire3PARInstanceKey getInSpire3PARInstanceKey() {
      return inSpire3PARInstanceKey;
    }

    public int getId() {
      return id;
    }

  }

  /**
   * Four sizes in MB for one space of the CPG, each null until set. This lets hasCompleteData tell
   * an unset value apart from a real zero.
   */
  public static class CPGSpaceCapacities {
    private Long totalMB = null;
    private Long rawTotalMB = null;
    private Long usedMB = null;
    private Long rawUsedMB = null;

    public Long getTotalMB() {
      return totalMB;
    }

    public void setTotalMB(Long totalMB) {
      this.totalMB = totalMB;
    }

    public Long getRawTotalMB() {
      return rawTotalMB;
    }

    public void setRawTotalMB(Long rawTotalMB) {
      this.rawTotalMB = rawTotalMB;
    }

    public Long getUsedMB() {
      return usedMB;
    }

    public void setUsedMB(Long usedMB) {
      this.usedMB = usedMB;
    }

    public Long getRawUsedMB() {
      return rawUsedMB;
    }

    public void setRawUsedMB(Long rawUsedMB) {
      this.rawUsedMB = rawUsedMB;
    }

    /**
     * A stored value of 0 still counts as present; only nulls make the group incomplete.
     */
    public boolean hasCompleteData() {
      return totalMB != null
             && rawTotalMB != null
             && usedMB != null
             && rawUsedMB != null;
    }

  }

  /**
   * Capacity figures in MiB with public fields that callers assign directly and that
   * marshallAttributes reads by name. Each figure stays null until assigned.
   */
  public static class Capacities331 {
    public Long baseMiB = null;
    public Long rawBaseMiB = null;
    public Long snapshotMiB = null;
    public Long rawSnapshotMiB = null;
    public Long freeMiB = null;
    public Long rawFreeMiB = null;
    public Long totalMiB = null;
    public Long rawTotalMiB = null;




    /**
     * True only when all eight figures are non-null.
     */
    public boolean hasCompleteData() {
        return baseMiB != null
               && rawBaseMiB != null
               && snapshotMiB != null
               && rawSnapshotMiB != null
               && freeMiB != null
               && rawFreeMiB != null
               && totalMiB != null
               && rawTotalMiB != null;

    }
  }

}
