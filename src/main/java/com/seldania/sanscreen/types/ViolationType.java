/*
 * Set of policy violation kinds built on AbstractType; each constant carries a numeric id, a name
 * and two flags. The constructors chain, so any flag left out defaults to false. vmType is set on
 * the four HV_ constants, and missingPath on APPROVE_NOT_EXIST and the two
 * missing-virtual-cluster-path kinds. Lookup by id or by name, and listing, go through
 * AbstractType's static methods keyed on ViolationType.class, and the result is cast back.
 */
package com.seldania.sanscreen.types;

import com.seldania.commons.types.AbstractType;

import java.util.Collection;

public final class ViolationType extends AbstractType {

  private static final long serialVersionUID = 1L;

  public static final ViolationType EXIST_NOT_APPROVED = new ViolationType(1001, "EXIST_NOT_APPROVED");

  /**
   * The only constant without the HV_ prefix that has missingPath set.
   */
  public static final ViolationType APPROVE_NOT_EXIST = new ViolationType(1002, "APPROVE_NOT_EXIST", false, true);

  public static final ViolationType NO_SPF = new ViolationType(1003, "NO_SPF");

  public static final ViolationType REDUNDANCY_VIOLATION = new ViolationType(1004, "REDUNDANCY_VIOLATION");

  public static final ViolationType HOPS_VIOLATION = new ViolationType(1005, "HOPS_VIOLATION");

  public static final ViolationType HOST_PORTS_VIOLATION = new ViolationType(1006, "HOST_PORTS_VIOLATION");

  public static final ViolationType SHARE_VOLUME_SCOPE_VIOLATION = new ViolationType(1007, "SHARE_VOLUME_SCOPE_VIOLATION");

  public static final ViolationType STORAGE_PORTS_VIOLATION = new ViolationType(1008, "STORAGE_PORTS_VIOLATION");

  @Deprecated
  public static final ViolationType BACKEND_OUTAGE_VIOLATION = new ViolationType(1009, "BACKEND_OUTAGE_VIOLATION");

  /**
   * Ids are not declared in numeric order, since 1010 comes after 1012; each id still has to be
   * unique for getById.
   */
  public static final ViolationType ISCSI_NUMBER_OF_SESSIONS_VIOLATION = new ViolationType(1011, "ISCSI_NUMBER_OF_SESSIONS_VIOLATION");

  public static final ViolationType ISCSI_NUMBER_OF_CONNECTIONS_VIOLATION = new ViolationType(1012,
      "ISCSI_NUMBER_OF_CONNECTIONS_VIOLATION");

  public static final ViolationType ISCSI_SECURITY_VIOLATION = new ViolationType(1010, "ISCSI_SECURITY_VIOLATION");

  public static final ViolationType HV_ACTIVE_PATH_CONFLICT_VIOLATION = new ViolationType(1020,
      "HV_ACTIVE_PATH_CONFLICT_VIOLATION", true);

  public static final ViolationType HV_MISSING_VIRTUAL_CLUSTER_PATH_VIOLATION = new ViolationType(1021,
      "HV_MISSING_VIRTUAL_CLUSTER_PATH_VIOLATION", true, true);

  public static final ViolationType HV_INCONSISTENT_LUNS_VIOLATION = new ViolationType(1022,
      "HV_INCONSISTENT_LUNS_VIOLATION", true);

  public static final ViolationType HV_MISSING_VIRTUAL_CLUSTER_NAS_PATH_VIOLATION = new ViolationType(1023,
      "HV_MISSING_VIRTUAL_CLUSTER_NAS_PATH_VIOLATION", true, true);

  private final boolean vmType;
  private final boolean missingPath;

  private ViolationType(int typeId, String name) {
    this(typeId, name, false);
  }

  private ViolationType(int typeId, String name, boolean vmType) {
    this(typeId, name, vmType, false);
  }

  /**
   * Full constructor that the other two delegate to. It passes ViolationType.class, the same key
   * the static lookups below hand to AbstractType.
   */
  private ViolationType(int typeId, String name, boolean vmType, boolean missingPath) {
    super(ViolationType.class, typeId, name);
    this.vmType = vmType;
    this.missingPath = missingPath;
  }

  public boolean isVMType() {
    return vmType;
  }

  public boolean isMissingPath() {
    return missingPath;
  }

  public static ViolationType getById(int typeId) {
    return (ViolationType) AbstractType.getById(ViolationType.class, typeId);
  }

  public static ViolationType getByName(String name) {
    return (ViolationType) AbstractType.getByName(ViolationType.class, name);
  }

  /**
   * Same lookup as getByName, but the name is compared without regard to case.
   */
  public static ViolationType getByNameIgnoreCase(String name) {
    return (ViolationType) AbstractType.getByNameIgnoreCase(ViolationType.class, name);
  }

  public static Collection<ViolationType> getAll() {
    return AbstractType.getAll(ViolationType.class);
  }
}
