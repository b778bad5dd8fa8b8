/*
 * Shared helpers for the ONTAP transformers: WWN normalization to one upper-case colon form,
 * vserver peer lookups, encryption and storage-efficiency rollups, object-store disk groups, and
 * StorageGrid recording. Context is built once per cluster and carries the collected ZapiCluster,
 * the target Storage and derived lookup maps. Its final maps are computed in the constructor,
 * while its non-final maps stay null until transform steps such as transformSvms assign them.
 * normalizeWWN tries three patterns in order and hands a match to the formatter for that layout.
 * loadStorageGridServerData queries the server cache, records resolved addresses to a recording
 * file and then requests internal volumes for the StorageGrid storages it found.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrObjectStore;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrObjectStoreConfig;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrObjectStoreConfigs;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrObjectStores;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggregate;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeDetail;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectName;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosAdaptivePolicyGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosPolicyGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServerPeer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolume;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiXmlNode;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.DiskGroup;
import com.seldania.sanscreen.acquisition.schema.odata2.FileShare;
import com.seldania.sanscreen.acquisition.schema.odata2.InternalVolume;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageVirtualMachine;
import com.seldania.sanscreen.acquisition.schema.odata2.Volume;
import com.seldania.sanscreen.acquisition.util.servercache.ServerCache;
import com.seldania.sanscreen.acquisition.util.servercache.ServerStorage;
import com.seldania.util.Capacity;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

final class OntapTransformerSupport
{
  /**
   * Uses OntapTransformer's logger category, like the iSCSI transformer, so all transform messages
   * share one category.
   */
  private static final Logger LOG = Logger.getLogger(OntapTransformer.class);

  static String getVServerPeerKey(final String aPeerVServer, final String aVServer)
  {
    // Peer name first, then local name, e.g. ("vsB", "vsA") gives "vsB:vsA"; a null part is
    // rendered as the text "null" by string concatenation.
    return aPeerVServer + ":" + aVServer;
  }

  static String getPeerClusterName(final String aPeerVServerName, final String aVServerName,
                                           final Map<String, ZapiVServerPeer> aVServerNamesToClusterNameMap)
  {
    // An empty name on either side yields "", while a pair with no peer entry yields null, so
    // callers see two different "no cluster" values.
    if (StringUtils.isEmpty(aPeerVServerName) || StringUtils.isEmpty(aVServerName))
    {
      return "";
    }

    // Key order is peer first, then local vserver, e.g. "vsB:vsA"; the map passed in must use the
    // same order.
    final String peerKey = getVServerPeerKey(aPeerVServerName, aVServerName);
    final ZapiVServerPeer vServerPeer = aVServerNamesToClusterNameMap.get(peerKey);
    // The peer entry's cluster name is returned as is, so it can itself be null or empty.
    return vServerPeer != null ? vServerPeer.getPeerCluster() : null;
  }

  /**
   * Eight colon-separated hex pairs, e.g. "50:0a:09:81:00:00:00:01"; this layout only needs
   * upper-casing.
   */
  private static final Pattern WWN_PATTERN_1
      = Pattern.compile("^([\\da-fA-F]{2}+):([\\da-fA-F]{2}+):([\\da-fA-F]{2}+):([\\da-fA-F]{2}+):([\\da-fA-F]{2}+):([\\da-fA-F]{2}+):([\\da-fA-F]{2}+):([\\da-fA-F]{2}+)$");
  /**
   * Sixteen hex digits with no separators, which need colons inserted between pairs.
   */
  private static final Pattern WWN_PATTERN_2 = Pattern.compile("^([\\da-fA-F]{16}+)$");
  /**
   * One hex digit, then groups of 3, 6 and 6, which must be regrouped into pairs.
   */
  private static final Pattern WWN_PATTERN_3
      = Pattern.compile("^([\\da-fA-F]):([\\da-fA-F]{3}+):([\\da-fA-F]{6}+):([\\da-fA-F]{6}+)$");

  public static String normalizeWWN(final String aRawWWN)
  {
    // lookingAt anchors at the start and each pattern ends with $, so a pattern matches only when
    // it covers the whole string; the three layouts cannot match the same input.
    if (aRawWWN != null)
    {
      // known formats are converted to upper-case aa:bb:cc:dd:ee:ff:00:11; anything else is kept as is
      final Matcher wwn1Matcher = WWN_PATTERN_1.matcher(aRawWWN);
      if (wwn1Matcher.lookingAt())
      {
        // Results are interned, so equal normalized WWNs share one String instance across the run.
        return normalizeWWN1(aRawWWN);
      }
      final Matcher wwn2Matcher = WWN_PATTERN_2.matcher(aRawWWN);
      if (wwn2Matcher.lookingAt())
      {
        return normalizeWWN2(aRawWWN);
      }
      final Matcher wwn3Matcher = WWN_PATTERN_3.matcher(aRawWWN);
      if (wwn3Matcher.lookingAt())
      {
        return normalizeWWN3(aRawWWN);
      }
      // Unrecognised formats keep their original case and separators.
      return aRawWWN.intern();
    }
    else
    {
      // Null stays null, so callers that key on the result must handle a null WWN themselves.
      return null;
    }
  }

  private static String normalizeWWN1(final String aWWN1)
  {
    // Only the case changes, because this layout already has the target colon separators.
    return aWWN1.toUpperCase().intern();
  }

  /**
   * Input is exactly 16 hex digits, split into eight pairs, e.g. "500a0981abcdef01" becomes
   * "50:0A:09:81:AB:CD:EF:01".
   */
  private static String normalizeWWN2(final String aWWN2)
  {
    // Capacity 24 covers 16 digits plus 7 colons, 23 characters, so the builder never has to grow.
    StringBuilder wwnBuilder = new StringBuilder(24);
    wwnBuilder.append(aWWN2, 0, 2);
    wwnBuilder.append(":");
    wwnBuilder.append(aWWN2, 2, 4);
    wwnBuilder.append(":");
    wwnBuilder.append(aWWN2, 4, 6);
    wwnBuilder.append(":");
    wwnBuilder.append(aWWN2, 6, 8);
    wwnBuilder.append(":");
    wwnBuilder.append(aWWN2, 8, 10);
    wwnBuilder.append(":");
    wwnBuilder.append(aWWN2, 10, 12);
    wwnBuilder.append(":");
    wwnBuilder.append(aWWN2, 12, 14);
    wwnBuilder.append(":");
    wwnBuilder.append(aWWN2, 14, 16);
    return wwnBuilder.toString().toUpperCase().intern();
  }

  /**
   * Input is one hex digit, then 3, 6 and 6 separated by colons, 19 characters in all; the first
   * colon is dropped and the 16 digits are regrouped in pairs, e.g. "1:234:56789a:bcdef0" becomes
   * "12:34:56:78:9A:BC:DE:F0".
   */
  private static String normalizeWWN3(final String aWWN3)
  {
    StringBuilder wwnBuilder = new StringBuilder(24);
    // Index trace over "d:ddd:dddddd:dddddd": characters 0 and 2 form the first pair, skipping the
    // colon at 1, and the colons at 5 and 12 are skipped the same way by the later ranges.
    wwnBuilder.append(aWWN3, 0, 1);
    wwnBuilder.append(aWWN3, 2, 3);
    wwnBuilder.append(":");
    wwnBuilder.append(aWWN3, 3, 5);
    wwnBuilder.append(":");
    wwnBuilder.append(aWWN3, 6, 8);
    wwnBuilder.append(":");
    wwnBuilder.append(aWWN3, 8, 10);
    wwnBuilder.append(":");
    wwnBuilder.append(aWWN3, 10, 12);
    wwnBuilder.append(":");
    wwnBuilder.append(aWWN3, 13, 15);
    wwnBuilder.append(":");
    wwnBuilder.append(aWWN3, 15, 17);
    wwnBuilder.append(":");
    wwnBuilder.append(aWWN3, 17, 19);
    return wwnBuilder.toString().toUpperCase().intern();
  }

  /**
   * Per-run state shared by the transform steps; the constructor reads the cluster straight away,
   * so the cluster data must already be collected when it is built.
   */
  static final class Context
  {
    final NetAppOntapDataSource ontapFoundationPackage;
    final ZapiCluster cluster;
    final Storage storage;
    final String clusterUuid;
    final String clusterName;
    final long ciTsMs;
    final NetAppOntapFoundationConfiguration config;
    /**
     * Keyed by ZapiXmlNode.buildKey of vserver name and volume name, so callers must build keys
     * the same way to find a volume.
     */
    final Map<String, ZapiVolume> zapiVolumeNameKeyToVolume;
    final Map<String, Map<String, ZapiQosPolicyGroup>> zapiVServerNameToGroupNameToQosPolicyGroup;
    /**
     * Maps an aggregate UUID to the UUID of the first node listed for it; aggregates that cannot
     * be placed are absent.
     */
    final Map<String, String> aggrUuidToNodeUuid;
    final Map<String, ZapiQosAdaptivePolicyGroup> zapiQosAdaptivePolicyGroupMapByName;
    final ZapiPerfObjectName lastVolumeStats;
    final ZapiPerfObjectName lastWorkloadVolumeStats;
    final ZapiPerfObjectName lastLunStats;

    /**
     * The constructor leaves these null; each is assigned by a transform step, so a step that
     * reads one must run after the step that fills it.
     */
    Map<String, StoragePool> zapiAggregateUuidToStoragePool;
    Map<String, InternalVolume> zapiVolumeNameKeyToInternalVolume;
    Map<String, StorageVirtualMachine> nameToSvm;
    Map<String, Map<String, Set<FileShare>>> vServerNameToQtreePathToFileShares;
    Map<String, Volume> zapiLunUuidToVolume;
    Map<String, Set<StorageVirtualMachine.StorageVirtualMachineKey>> aggrNameToVServerKeys;

    Context(final NetAppOntapDataSource aOntapFoundationPackage,
                    final ZapiCluster aCluster,
                    final Storage aStorage,
                    final ZapiPerfObjectName aLastVolumeStats,
                    final ZapiPerfObjectName aLastWorkloadVolumeStats,
                    final ZapiPerfObjectName aLastLunStats,
                    final long aCiTsMs)
    {
      ontapFoundationPackage = aOntapFoundationPackage;
      // The configuration is read from the data source, so the data source passed in must not be
      // null.
      config = ontapFoundationPackage.getConfiguration();
      cluster = aCluster;
      storage = aStorage;
      clusterUuid = cluster.getUuid();
      clusterName = cluster.getName();
      lastVolumeStats = aLastVolumeStats;
      lastWorkloadVolumeStats = aLastWorkloadVolumeStats;
      lastLunStats = aLastLunStats;
      ciTsMs = aCiTsMs;

      // Derive useful data structures
      zapiVolumeNameKeyToVolume = buildZapiVolumeNameKeyToVolumeMap();
      // The builders read the cluster field, so they must stay after the assignments above.
      zapiVServerNameToGroupNameToQosPolicyGroup = buildZapiVserverNameToGroupNameToQosPolicyGroupMap();
      aggrUuidToNodeUuid = buildAggrUuidToNodeUuid();
      zapiQosAdaptivePolicyGroupMapByName = buildZapiQoSAdaptivePolicyGroupMapByName();
    }

    private Map<String, ZapiVolume> buildZapiVolumeNameKeyToVolumeMap()
    {
      final Map<String, String> zapiVServerUuidToName =
          cluster.getVServers().stream().collect(Collectors.toMap(ZapiVServer::getUuid,
                                                                     ZapiVServer::getName));
      // Volumes without a vserver UUID or name are left out; Collectors.toMap throws
      // IllegalStateException on a repeated vserver UUID or a repeated vserver/volume name pair,
      // which aborts building the context.
      return cluster.getVolumes()
.stream()
                        .filter(v -> StringUtils.isNotEmpty(v.getVServerUuid()))
                        .filter(v -> StringUtils.isNotEmpty(v.getName()))
                        .collect(Collectors.toMap(v -> ZapiXmlNode.buildKey(
                            zapiVServerUuidToName.get(v.getVServerUuid()),
                            v.getName()), Function.identity()));
    }

    private Map<String, Map<String, ZapiQosPolicyGroup>> buildZapiVserverNameToGroupNameToQosPolicyGroupMap()
    {
      final Map<String, Map<String, ZapiQosPolicyGroup>> zapiVServerNameToGroupNameToQosPolicyGroup
          = new HashMap<>();

      for (final ZapiQosPolicyGroup zapiQosPolicyGroup : cluster.getQosPolicyGroups())
      {
        // Groups are indexed by vserver, then by policy group name; a repeated name within one
        // vserver replaces the earlier group.
        zapiVServerNameToGroupNameToQosPolicyGroup
            .computeIfAbsent(zapiQosPolicyGroup.getvServer(), vServerName -> new HashMap<>())
            .put(zapiQosPolicyGroup.getPolicyGroup(), zapiQosPolicyGroup);
      }

      return zapiVServerNameToGroupNameToQosPolicyGroup;
    }

    private Map<String, String> buildAggrUuidToNodeUuid()
    {
      // aggregate -> node
      final Map<String, String> zapiAggregateKeyToNodeKey = new HashMap<>();
      // Work out which node each aggregate is active on

      // Build a map of all nodes
      final Map<String, ZapiNodeDetail> zapiNodeDetailsByName = new HashMap<>();

      for (final ZapiNodeDetail zapiNodeDetail : cluster.getNodeDetails())
      {
        // If two nodes share a name, the later one wins.
        zapiNodeDetailsByName.put(zapiNodeDetail.getName(), zapiNodeDetail);
      }

      // Aggregate has a comma-separated list of node names;
      // take the first and look it up in the map by node name
      for (final ZapiAggregate zapiAggregate : cluster.getAggregates())
      {
        // StringUtils.split gives null for a null list and an empty array for an empty one; both
        // leave the aggregate unmapped.
        final String[] nodeNameStrings = StringUtils.split(zapiAggregate.getNodeNames(), ",");

        if (nodeNameStrings == null || nodeNameStrings.length == 0)
        {
          continue;
        }

        // get first name in list
        final String nodeName = nodeNameStrings[0];

        // An aggregate whose first node is not among the node details gets no entry, so lookups
        // for it return null.
        if (zapiNodeDetailsByName.containsKey(nodeName))
        {
          // The value is the node's UUID, so lookups by aggregate UUID return a node UUID
          // directly.
          zapiAggregateKeyToNodeKey.put(zapiAggregate.getUuid(), zapiNodeDetailsByName.get(nodeName).getUuid());
        }
      }

      return zapiAggregateKeyToNodeKey;
    }

    private Map<String, ZapiQosAdaptivePolicyGroup> buildZapiQoSAdaptivePolicyGroupMapByName()
    {
      final Map<String, ZapiQosAdaptivePolicyGroup> zapiQosAdaptivePolicyGroupMapByName
          = new HashMap<>();

      for (ZapiQosAdaptivePolicyGroup zapiQosAdaptivePolicyGroup : cluster.getQosAdaptivePolicyGroups())
      {
        final String policyGroup = zapiQosAdaptivePolicyGroup.getPolicyGroup();

        // Groups without a name are skipped; a repeated name keeps the last group.
        if (StringUtils.isEmpty(policyGroup))
        {
          continue;
        }

        zapiQosAdaptivePolicyGroupMapByName.put(policyGroup, zapiQosAdaptivePolicyGroup);
      }

      return zapiQosAdaptivePolicyGroupMapByName;
    }
    /**
     * Starts empty for every context, so remote disk keys from one cluster are not carried into
     * the next.
     */
    private Set<String> remoteDiskKeys = new HashSet<>();
    /**
     * The live set is returned, so additions by callers stay in this context.
     */
    public Set<String> getRemoteDiskKeys()
    {
      return remoteDiskKeys;
    }
  }

  /**
   * An encrypted aggregate makes every volume on it count as encrypted; otherwise the volume's own
   * flag is returned and may be null.
   */
  static Boolean getEncryptedStatus(final StoragePool aStoragePool, final ZapiVolume aZapiVolume)
  {
    Boolean aggerEncrypted = aStoragePool.isEncrypted();

    // A null pool flag does not count as encrypted and falls through to the volume's own flag.
    if (aggerEncrypted != null && aggerEncrypted)
    {
      return true;
    }

    return aZapiVolume.getEncrypted();
  }

  /**
   * Accumulates used, dedup-saved and compression-saved byte totals across volumes; each total
   * starts as Numeric.UNDEFINED, and the percentages are recomputed from all three totals whenever
   * they are read.
   */
  static class VolumeSavingsRollup
  {
    Numeric compressionSavingsBytes = Numeric.UNDEFINED;
    Numeric dedupSavingsBytes = Numeric.UNDEFINED;
    Numeric usedBytes = Numeric.UNDEFINED;

    Double getCompressionPercent()
    {
      // The percent is 100 × (1 − ratio), e.g. a ratio of 0.8 gives 20.
      return Numeric.ONE_HUNDRED.multiply(Numeric.ONE.subtract(getCompressionWithToWithoutRatio())).toDouble();
    }

    /**
     * Ratio of used space with only compression savings applied to used space with no savings,
     * e.g. used 50, dedup 30, compression 20 gives (50+30)/100 = 0.8, so the compression percent
     * is 20.
     */
    Numeric getCompressionWithToWithoutRatio()
    {
      Numeric usedWithCompressionSavingsOnly = usedBytes.add(dedupSavingsBytes, true);
      Numeric usedWithoutAnySavings = calcUsedWithoutAnySavings();
      return usedWithCompressionSavingsOnly.divide(usedWithoutAnySavings);
    }

    Double getDedupPercent()
    {
      return Numeric.ONE_HUNDRED.multiply(Numeric.ONE.subtract(getDedupWithToWithoutRatio())).toDouble();
    }

    /**
     * With the same numbers, (50+20)/100 = 0.7, so the dedup percent is 30; each percent is that
     * saving's share of the unsaved total.
     */
    Numeric getDedupWithToWithoutRatio()
    {
      Numeric usedWithDedupSavingsOnly = usedBytes.add(compressionSavingsBytes, true);
      Numeric usedWithoutAnySavings = calcUsedWithoutAnySavings();
      return usedWithDedupSavingsOnly.divide(usedWithoutAnySavings);
    }

    void addToCompression(Numeric c)
    {
      compressionSavingsBytes = compressionSavingsBytes.add(c, true);
    }

    void addToDedup(Numeric d)
    {
      dedupSavingsBytes = dedupSavingsBytes.add(d, true);
    }

    void addToUsed(Numeric u)
    {
      usedBytes = usedBytes.add(u, true);
    }

    /**
     * Used space as it would be with neither dedup nor compression, e.g. 50 + 30 + 20 = 100.
     */
    private Numeric calcUsedWithoutAnySavings()
    {
      return usedBytes.add(dedupSavingsBytes, true)
                 .add(compressionSavingsBytes, true);
    }
  }

  /**
   * Creates one disk group per non-mirror object store, keyed by the aggregate UUID and name, with
   * capacities filled from whichever size fields were reported.
   */
  static void transformDiskGroup(final Storage aStorage,
                                         Context aCtx) throws SchemaException
  {
    for (ZapiAggrObjectStore objectStore : aCtx.cluster.getObjectStores())
    {
      // mirror object stores are skipped
      if (objectStore != null && !"mirror".equalsIgnoreCase(objectStore.getObjectStoreMirrorType()))
      {
        DiskGroup odataDiskGroup = aStorage.createDiskGroup(objectStore.getAggregateUuid(),objectStore.getAggregateName());
        // Capacity falls back to used space when the size is missing; with neither, no capacity is
        // set.
        Long objectStoreCapacityInByte = objectStore.getObjectStoreSizeInByte() == null ? objectStore.getObjectStoreUsedSpaceInByte() : objectStore.getObjectStoreSizeInByte();
        if (objectStoreCapacityInByte != null)
        {
          odataDiskGroup.setCapacity(Capacity.create(objectStoreCapacityInByte.longValue(), Capacity.Unit.BYTE));
        }

        if(objectStore.getObjectStoreSizeLimit() != null)
        {
          // The object store's size limit becomes the physical disk capacity and is set only when
          // reported.
          odataDiskGroup.setPhysicalDiskCapacity(Capacity.create(objectStore.getObjectStoreSizeLimit().longValue(), Capacity.Unit.BYTE));
        }

        // Used capacity prefers physical used space and falls back to logical used space.
        Long objectStoreUsedCapacityInByte = objectStore.getObjectStorePhysicalUsedSpaceInByte() == null ? objectStore.getObjectStoreUsedSpaceInByte() : objectStore.getObjectStorePhysicalUsedSpaceInByte();
        if(objectStoreUsedCapacityInByte != null)
        {
          odataDiskGroup.setUsedCapacity(Capacity.create(objectStoreUsedCapacityInByte.longValue(), Capacity.Unit.BYTE));
        }
        // The group is added even when none of the capacity fields were reported.
        aStorage.getDiskGroups().add(odataDiskGroup);
      }
    }
  }

  /**
   * Every failure here is logged and the method returns or carries on, so StorageGrid problems
   * never stop the rest of the transform.
   */
  static void loadStorageGridServerData(final Context aCtx)
  {
    ZapiAggrObjectStores objectStores = aCtx.cluster.getObjectStores();

    // Without object stores there is nothing to match against StorageGrid, so the server is not
    // queried at all.
    if (objectStores.isEmpty())
    {
      return;
    }

    List<ServerStorage> serverStorageList = new ArrayList<>();

    try
    {
      // Any framework failure while fetching storages ends the method, so neither the recording
      // file nor the internal-volume request happens.
      serverStorageList = ServerCache.getInstance().getStorages(aCtx.ontapFoundationPackage);
    }
    catch (FrameworkException e)
    {
      LOG.error("Failed to retrieve storage from server: " + e.getMessage(), e);
      return;
    }

    if (serverStorageList == null || serverStorageList.isEmpty())
    {
      LOG.info("No storage is retrieved from server");
      return;
    }

    RecordingSample recordingSample = aCtx.ontapFoundationPackage.getRecordingSession().getCurrentSample();
    Set<Long> storageGridIds = new HashSet<>();
    // Try-with-resources closes the recording file even when writing fails part way.
    try (DSFileWriter recordingWriter
             = recordingSample.createTextualOutputFile(aCtx.ontapFoundationPackage.getConfiguration(),
                                                       DataSourceOutputFileType.recording,
                                                       "storage_grid_ips",
                                                       "txt"))
    {
      // write header to recording file
      recordingWriter.writeln("IP, HOSTS, ID");
      for (ServerStorage serverStorage : serverStorageList)
      {
        // Only storages whose family is StorageGrid, in any case, are recorded and collected.
        if ("StorageGrid".equalsIgnoreCase(serverStorage.getFamily()))
        {
          String ip = serverStorage.getIp();
          Long objId = serverStorage.getObjectId();

          // In simulation no host lookups are recorded, but the header and file description are
          // still written and the grid IDs still collected.
          if (!aCtx.ontapFoundationPackage.isSimulating())
          {
            recordIp(ip, recordingWriter, objId);
          }

          // The grid ID is collected even when simulating, so the internal-volume request below
          // still sees every grid storage.
          storageGridIds.add(objId);
        }
      }

      if (!aCtx.ontapFoundationPackage.isSimulating())
      {
        recordObjectStoreIp(recordingWriter, aCtx);
      }

      // The file is described by its simple name, with the cluster name attached.
      recordingSample.addFileDescription(new File(recordingWriter.getFileName()).getName(),
                                         "storage_grid_ips",
                                         aCtx.clusterName);
    }
    catch (IOException e)
    {
      LOG.error("Failed to create storagegrid ip file:  " + e.getMessage(), e);
    }

    // retrieve internal volumes of the StorageGrid storages
    try
    {
      // Runs even if the recording file failed, using whatever grid IDs were gathered before the
      // failure.
      ServerCache.getInstance().getInternalVolumeByStorages(aCtx.ontapFoundationPackage, storageGridIds);
    }
    catch (FrameworkException e)
    {
      LOG.error("Failed to retrieve internal volume from server: " + e.getMessage(), e);
    }
  }

  /**
   * Writes one "address,host,id" line for a server; a lookup or write failure is logged and that
   * line is skipped, leaving the caller's loop running.
   */
  private static void recordIp(final String aIp,
                               final DSFileWriter aRecordingWriter,
                               final Long aObjId)
  {
    try
    {
      // A host name here triggers a name lookup, and getHostName may do a reverse lookup, so this
      // can block on DNS.
      InetAddress address = InetAddress.getByName(aIp);
      // The line holds the resolved address, the host name and the ID, matching the "IP, HOSTS,
      // ID" header written by the caller.
      aRecordingWriter.writeln(address.getHostAddress() + "," + address.getHostName() + "," + aObjId);
    }
    catch (UnknownHostException e)
    {
      LOG.error("Failed to get InetAddress for IP" + aIp + " :  " + e.getMessage(), e);
    }
    catch (IOException e)
    {
      LOG.error("Failed to write to recording file :  " + e.getMessage(), e);
    }
  }

  /**
   * Adds one recording line for each object store config that names a server, resolving the server
   * the same way as the StorageGrid storages.
   */
  private static void recordObjectStoreIp(final DSFileWriter aRecordingWriter, final Context aCtx)
  {
    ZapiAggrObjectStoreConfigs objectStoreConfigs = aCtx.cluster.getObjectStoreConfigs();

    for (ZapiAggrObjectStoreConfig objectStoreConfig : objectStoreConfigs)
    {
      String server = objectStoreConfig.getServer();
      if (StringUtils.isNotEmpty(server))
      {
        // Object store servers are written with ID 0 rather than a server object ID.
        recordIp(server, aRecordingWriter, 0L);
      }
    }
  }
}
