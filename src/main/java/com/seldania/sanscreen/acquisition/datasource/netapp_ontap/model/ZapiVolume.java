/*
 * Holds one volume's attributes read for a cluster: identity and placement (uuids, name, vserver,
 * aggregate), style and state flags, and figures for space, efficiency, snapshots, files and
 * tiering. The instanceUuid is its identity: checkIntegrity requires it, getKey1 and toString
 * return it, and setInstanceUuid allows only one assignment. Lombok accessors are switched off for
 * the Boolean flags with AccessLevel.NONE, and hand-written accessors replace them, some named
 * get... and others is....
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ZapiVolume extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {
  /**
   * Lombok generates no accessor for this flag or for the other Boolean flags; the accessor names
   * are written by hand below rather than derived from the field name.
   */
  @NodeAttribute
  @Getter(AccessLevel.NONE)
  @Setter(AccessLevel.NONE)
  private Boolean isEncrypted;
  @NodeAttribute
  private String uuid;
  /**
   * The volume's key field, which setInstanceUuid assigns once; uuid above plays no part in the
   * key.
   */
  @NodeAttribute
  private String instanceUuid;
  @NodeAttribute
  private String name;
  @NodeAttribute
  private String comment;
  @NodeAttribute
  private String aggregateUuid;
  @NodeAttribute
  private String vServerUuid;
  @NodeAttribute
  private String junctionPath;
  @NodeAttribute
  private String volumeStyle;
  @NodeAttribute
  private String volumeType;
  @NodeAttribute
  private String msid;
  @NodeAttribute
  private String flexGroupUuid;
  @NodeAttribute
  private String styleExtended;
  @NodeAttribute
  private String qosAdaptivePolicyGroupName;
  @NodeAttribute
  private String qosPolicyGroupName;
  @NodeAttribute
  private String state;
  @NodeAttribute
  @Getter(AccessLevel.NONE)
  @Setter(AccessLevel.NONE)
  private Boolean isClusterVolume;
  @NodeAttribute
  @Getter(AccessLevel.NONE)
  @Setter(AccessLevel.NONE)
  private Boolean isConstituent;
  @NodeAttribute
  @Getter(AccessLevel.NONE)
  @Setter(AccessLevel.NONE)
  private Boolean isSisVolume;
  @NodeAttribute
  private Long deduplicationSpaceSaved;
  @NodeAttribute
  private Long compressionSpaceSaved;
  @NodeAttribute
  private Integer percentageDeduplicationSpaceSaved;
  @NodeAttribute
  private Integer percentageCompressionSpaceSaved;
  @NodeAttribute
  private Long size;
  @NodeAttribute
  private Long sizeTotal;
  @NodeAttribute
  private Long sizeUsed;
  @NodeAttribute
  private Long snapshotReserveSize;
  @NodeAttribute
  private Integer percentSnapshotReserveUsed;
  @NodeAttribute
  private Long sizeUsedBySnapshots;
  @NodeAttribute
  private String spaceGuarantee;
  @NodeAttribute
  private String hybridCacheEligibility;
  @NodeAttribute
  private String cloneParentName;
  @NodeAttribute
  private String exportPolicy;
  @NodeAttribute
  private Long snapshotCount;
  
  @NodeAttribute
  private Long filesTotal;
  @NodeAttribute
  private Long filesUsed;
  
  @NodeAttribute
  @Getter(AccessLevel.NONE)
  @Setter(AccessLevel.NONE)
  private Boolean isVServerRoot;
  @NodeAttribute
  @Getter(AccessLevel.NONE)
  @Setter(AccessLevel.NONE)
  private Boolean isAutosizeEnabled;
  @NodeAttribute
  private Long maximumSize;
  
  @NodeAttribute
  private Long perfTierInactiveUserData;
  @NodeAttribute
  private Integer perfTierInactiveUserDataPercent;

  private String perfUuid;
  
  @NodeAttribute
  private String tieringPolicy;
  @NodeAttribute
  private Integer tieringMinimumCoolingDays;

  ZapiVolume(ZapiCluster parent) {
    super(ZapiVolume.class.getSimpleName(), parent);
  }

  @Override
  public void checkIntegrity() throws IntegrityException {
    checkDefined(instanceUuid, "instance uuid");
  }

  @Override
  public String getKey1() {
    // Validation runs inside getKey, so calling this before instanceUuid is set throws
    // IllegalStateException; with instanceUuid "i1" the key is "i1".
    return getKey(this, instanceUuid);
  }

  @Override
  public String toString() {
    return getKey1();
  }

  public void setInstanceUuid(String instanceUuid) {
    // A second assignment throws IllegalStateException and an empty string throws
    // IllegalArgumentException, so the key cannot change after it is first set.
    checkKeyAssign("instance uuid", this.instanceUuid, instanceUuid);
    this.instanceUuid = instanceUuid;
  }

  public Boolean getEncrypted() {
    return isEncrypted;
  }

  public void setEncrypted(Boolean encrypted) {
    isEncrypted = encrypted;
  }

  /**
   * Returns the boxed value, which is null while the attribute is unset; callers that unbox it to
   * boolean must check for null first.
   */
  public Boolean isClusterVolume() {
    return isClusterVolume;
  }

  public void setClusterVolume(Boolean clusterVolume) {
    isClusterVolume = clusterVolume;
  }

  public Boolean getConstituent() {
    return isConstituent;
  }

  public void setConstituent(Boolean constituent) {
    isConstituent = constituent;
  }

  public Boolean isSisVolume() {
    return isSisVolume;
  }

  public void setSisVolume(Boolean isSis) {
    isSisVolume = isSis;
  }

  public Boolean getVServerRoot() {
    return isVServerRoot;
  }

  public void setVServerRoot(Boolean vServerRoot) {
    isVServerRoot = vServerRoot;
  }

  public Boolean getAutosizeEnabled() {
    return isAutosizeEnabled;
  }

  public void setAutosizeEnabled(Boolean autosizeEnabled) {
    isAutosizeEnabled = autosizeEnabled;
  }
}
