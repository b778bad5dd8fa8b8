/*
 * Converts a parsed Isilon cluster model into storage schema objects under a StorageRoot. It
 * builds one Storage for the cluster, plus a single default storage pool and internal volume. It
 * adds qtrees, file shares and shares from quotas, SMB shares and NFS exports, then quota records,
 * and nodes with their disks. Last come capacities and one disk group per smart pool and node-pool
 * type. transform() is the entry point and fixes the order: shares must exist before quotas look
 * up their qtrees, and disks must exist before disk groups resolve bay references through the disk
 * name map and compare disks with storage pool refs. Disk group capacities are scaled by a static
 * protection-overhead table keyed by node count and protection string.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transform;

import com.seldania.commons.util.MapOfMaps;
import com.seldania.commons.util.MapOfSets;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.common.IsilonCommon;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCapacityPool;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonDrive;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonFileSystem;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonNFSExport;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonNode;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonNodePool;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonQuota;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonSMBShare;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonSmartPool;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonSnapshot;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Disk;
import com.seldania.sanscreen.acquisition.schema.odata2.DiskGroup;
import com.seldania.sanscreen.acquisition.schema.odata2.FileShare;
import com.seldania.sanscreen.acquisition.schema.odata2.InternalVolume;
import com.seldania.sanscreen.acquisition.schema.odata2.KeyUtils;
import com.seldania.sanscreen.acquisition.schema.odata2.Qtree;
import com.seldania.sanscreen.acquisition.schema.odata2.Quota;
import com.seldania.sanscreen.acquisition.schema.odata2.Share;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageNode;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.util.Capacity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Holds only the source model and the target root, so each call to transform() repeats the whole
 * conversion into the same root.
 */
public class IsilonTransform {
	private static final Logger logger = Logger.getLogger(IsilonTransform.class);
	/**
	 * Source of the cluster and of the IP shown as the Storage display IP.
	 */
	private final IsilonClusterRoot modelRoot;
	/**
	 * Receives the cluster's Storage; every other schema object here is created through that
	 * Storage or its children.
	 */
	private final StorageRoot storageRoot;

	public IsilonTransform(IsilonClusterRoot modelRoot, StorageRoot storageRoot) {
		this.modelRoot = modelRoot;
		this.storageRoot = storageRoot;
	}

	/**
	 * Does nothing when the model has no cluster. The default pool and volume come first because
	 * qtrees, quotas and capacities attach to them. transformDiskGroups runs last because it needs
	 * the disk name map and the disk refs that transformNodesAndDrives puts on the default pool. A
	 * SchemaException or DataSourceErrorException, such as a quota without usage or an inverted
	 * bay range, stops the remaining steps after the Storage has already been added to the root.
	 */
	public void transform() throws SchemaException, DataSourceErrorException {
		IsilonCluster cluster = modelRoot.getCluster();

		if(null != cluster) {
			// The cluster GUID identifies the Storage and is reused as its serial number in
			// populateStorage.
			Storage storage = storageRoot.createStorage(cluster.getGUID());
			storageRoot.getStorages().add(storage);

			populateStorage(cluster, storage);
			StoragePool defaultStoragePool = createDefaultStoragePool(cluster, storage);
			InternalVolume defaultInternalVolume = createDefaultInternalVolume(cluster, storage, defaultStoragePool);

			// without quotas, SMB shares and NFS exports only the default qtree is created
			if(cluster.getQuotas().isEmpty() && cluster.getSMBShares().isEmpty() && cluster.getNFSExports().isEmpty()) {
				// Only when all three collections are empty does the volume get a qtree of type
				// DEFAULT named after itself; otherwise its qtrees come from paths.
				createDefaultQtree(defaultInternalVolume);
			}

			// Must precede transformQuotas, which finds each quota's qtree by path but never
			// creates one.
			transformShares(cluster, storage, defaultInternalVolume);
			transformQuotas(cluster, storage, defaultInternalVolume);
			// Maps each created disk's key name to its key, for resolving node:bay references in
			// transformDiskGroups.
			Map<String, Disk.DiskKey> diskNameMap = transformNodesAndDrives(cluster, storage, defaultStoragePool);

			setCapacities(cluster, defaultStoragePool, defaultInternalVolume);

			transformDiskGroups(cluster, storage, diskNameMap);

		}
	}

	/**
	 * Creates the DEFAULT qtree with the volume's own name and adds it to that volume.
	 */
	private void createDefaultQtree(InternalVolume defaultInternalVolume) {
		Qtree defaultQtree = defaultInternalVolume.createQtree(defaultInternalVolume.getName(), Qtree.Type.DEFAULT);
		defaultInternalVolume.getQtrees().add(defaultQtree);
	}

	/**
	 * For each smart pool, groups its node pools by upper-cased type, collecting their protection
	 * strings and, per node id, the union of bay ids. It then builds one DiskGroup per type, with
	 * id smartPoolId_TYPE and name smartPoolName_TYPE. Each group gets refs to the disks whose
	 * node:bay names appear in diskNameMap, and capacities from the smart pool's SSD or HDD byte
	 * counts scaled by protection overhead. It also gets a ref to every storage pool that shares
	 * at least one disk with it.
	 */
	private void transformDiskGroups(IsilonCluster cluster, Storage storage, Map<String, Disk.DiskKey> diskNameMap) throws DataSourceErrorException, SchemaException {
		for(IsilonSmartPool smartPool : cluster.getSmartPools().values()) {
			// disk groups per smart pool, per node pool type
			MapOfSets<String, String> typeToProtection = new MapOfSets<String, String>();
			MapOfMaps<String, Integer, Set<Integer>> typeToNodeIdToDiskBayMap = new MapOfMaps<String, Integer, Set<Integer>>();

			for(IsilonNodePool isilonNodePool : smartPool.getNodePools().values()) {
				// Upper-casing merges node pools whose types differ only in case and lets the
				// "SSD" test below match.
				String type = isilonNodePool.getType().toUpperCase();
				typeToProtection.add(type, isilonNodePool.getProtection());

				// Each member is split on ':'. The first field is a node range; the second loses
				// its first three characters before parsing. So a member 1-4:bay1-3 gives nodes
				// {1,2,3,4} and bays {1,2,3}.
				for(String member : isilonNodePool.getMembers()) {
					String[] split = member.split(":");
					String nodes = split[0];      // ex: 1-4
					String bays = split[1];       // ex: bay:1-3

					Set<Integer> nodeIds = parseRange(nodes);
					Set<Integer> bayIds = parseRange(bays.substring(3));

					// A node named by several members or node pools of one type accumulates all
					// their bays in one sorted set.
					for(Integer nodeId : nodeIds) {
						Set<Integer> baySet = typeToNodeIdToDiskBayMap.get(type, nodeId);
						if(baySet == null) {
							// each node gets its own set so later additions don't leak to other nodes
							typeToNodeIdToDiskBayMap.put(type, nodeId, new TreeSet<Integer>(bayIds));
						} else {
							typeToNodeIdToDiskBayMap.get(type, nodeId).addAll(bayIds);
						}
					}
				}
			}

			// One disk group per type seen in this smart pool; a smart pool with no node pools
			// yields no disk group.
			for(String type : typeToNodeIdToDiskBayMap.keySet()) {
				Long id = smartPool.getId();
				String name = smartPool.getName();

				DiskGroup diskGroup = storage.createDiskGroup(Long.toString(id) + "_" + type, name + "_" + type);
				storage.getDiskGroups().add(diskGroup);

				diskGroup.setStatus(smartPool.getHealth());

				// Distinct protections are joined as "a;b", and such a joined string matches no
				// ProtectionType, so getProtectionType returns null for it.
				String protectionType = StringUtils.join(typeToProtection.get(type), ";");

				// sanity check - we expect all node pools of the same type of the same
				// smart pool to have the same protection type, no harm in still creating
				// the disk group if they don't agree - but definitely want to know about it
				Set<String> protectionTypes = typeToProtection.get(type);
				if(protectionTypes.size() > 1) {
					logger.warn("unexpected number of protection types for disk group " + name + ": " + protectionType);
				}
				diskGroup.setRedundancy(protectionType);

				diskGroup.setVendorDiskGroupType(type);
				diskGroup.setVendorTier(smartPool.getTier());

				// The node count is the number of node ids recorded for this type, whatever their
				// bays; it picks the row of the overhead table.
				int numberOfNodes = typeToNodeIdToDiskBayMap.get(type).size();
				Double protectionOverhead = ProtectionOverhead.getOverhead(numberOfNodes, ProtectionType.getProtectionType(protectionType));

				// With no table value the usable ratio is 1.0, so logical capacity equals raw.
				// Example: 4 nodes at +2d:1n have overhead 2/(6+2) = 0.25 and a ratio of 0.75.
				double usableToRawRatio;
				if(protectionOverhead == null) {
					usableToRawRatio = 1.0;
				} else {
					usableToRawRatio =  1.0 - protectionOverhead;
				}

				// A node id here may have no bay set for this type; such ids are logged with the
				// command whose output should be checked, then skipped.
				for(Integer nodeId : typeToNodeIdToDiskBayMap.getDeepKeys()) {
					Set<Integer> bayIds = typeToNodeIdToDiskBayMap.get(type, nodeId);
					if(bayIds==null) {
						logger.warn("Node " + nodeId + " has not been provisioned with type " + type +
								" for any bay, please check command run result of '" + IsilonCommand.Command.DG_NODEPOOL_HEALTH + "'");
						continue;
					}
					for(Integer bayId : bayIds) {
						// Node 2, bay 5 becomes "2:5", which must equal a disk key name from
						// transformNodesAndDrives. Unmatched names are logged only at debug level
						// and add no ref.
						String diskName = createDiskName(nodeId, bayId);
						Disk.DiskKey diskKey = diskNameMap.get(diskName);
						if(diskKey == null) {
							if(logger.isDebugEnabled()) {
								logger.debug(PackageContext.getLogPrefix() + " - Smart Pool " + name +
										" references unknown disk: " + diskName);
							}
							continue;
						}
						diskGroup.getDiskRefs().add(diskKey);
					}
				}

				// Only an SSD-type group uses the SSD counts; every other type, and an SSD group
				// with a null SSD total, uses the HDD counts. Example at ratio 0.75: total 1000
				// and available 400 give 1000 physical, 750 logical and (1000-400)*0.75 = 450
				// used. Used capacity is set only when the available count is present.
				if ("SSD".equals(type) && smartPool.getTotalSsdBytes() != null) {
					diskGroup.setPhysicalDiskCapacity(Capacity.create(smartPool.getTotalSsdBytes(), Capacity.Unit.BYTE));
					// The long cast truncates toward zero, so 1001 * 0.75 = 750.75 becomes 750.
					long ssdLogicalBytes = (long) (smartPool.getTotalSsdBytes() * usableToRawRatio);

					diskGroup.setCapacity(Capacity.create(ssdLogicalBytes, Capacity.Unit.BYTE));

					if (smartPool.getAvailableSsdBytes() != null) {
						long ssdUsedBytes = (long)((smartPool.getTotalSsdBytes() - smartPool.getAvailableSsdBytes()) * usableToRawRatio);
						diskGroup.setUsedCapacity(Capacity.create(ssdUsedBytes, Capacity.Unit.BYTE));

					}
				} else if (smartPool.getTotalHddBytes() != null) {
					diskGroup.setPhysicalDiskCapacity(Capacity.create(smartPool.getTotalHddBytes(), Capacity.Unit.BYTE));
					long hddLogicalBytes = (long) (smartPool.getTotalHddBytes() * usableToRawRatio);

					diskGroup.setCapacity(Capacity.create(hddLogicalBytes, Capacity.Unit.BYTE));

					if (smartPool.getAvailableHddBytes() != null) {
						long hddUsedBytes = (long)((smartPool.getTotalHddBytes() - smartPool.getAvailableHddBytes()) * usableToRawRatio);
						diskGroup.setUsedCapacity(Capacity.create(hddUsedBytes, Capacity.Unit.BYTE));
					}
				}

				// Every storage pool is checked, including the default pool that holds every valid
				// disk, so any group with at least one resolved disk gets the default pool's key.
				for(StoragePool storagePool : storage.getStoragePools().values()) {
					// set intersection
					Set<Disk.DiskKey> diskKeys = new HashSet<Disk.DiskKey>(storagePool.getDiskRefs());
					// removeAll on the copy returns true when at least one of the group's disks
					// was among the pool's refs; the pool's own ref set is left untouched.
					if(diskKeys.removeAll(diskGroup.getDiskRefs())) {
						// disk group has a disk that is also in a storage pool - they are related
						diskGroup.getStoragePoolRefs().add(storagePool.getKey());
					}
				}
			}
		}
	}

	/**
	 * Produces the node:bay name used to look up diskNameMap, matching the location form set on
	 * each disk.
	 */
	private String createDiskName(Integer nodeKey, Integer bay) {
		return nodeKey + ":" + bay;
	}

	/**
	 * Parses a comma list of numbers and inclusive dash ranges into a sorted set, e.g. "1-3, 5"
	 * gives {1,2,3,5}. Blank items are skipped, so an empty string yields an empty set. A start
	 * above its end, as in "3-1", throws UNEXPECTED_DATA_FROM_DEVICE, and a non-number throws
	 * NumberFormatException. Only the first two dash parts of an item are read.
	 */
	private Set<Integer> parseRange(String range) throws DataSourceErrorException {
		Set<Integer> rangeSet = new TreeSet<Integer>();

		String[] commaSplit = range.trim().split(",");
		for(String singleRange : commaSplit) {
			singleRange = singleRange.trim();
			if(singleRange.isEmpty()) {
				continue;
			}

			// checking for single/multiple values or decompose ranges
			String[] dashSplit = singleRange.trim().split("-");
			if(dashSplit.length == 1) {
				rangeSet.add(Integer.parseInt(dashSplit[0]));
			} else {
				Integer startInteger = Integer.parseInt(dashSplit[0]);
				Integer endInteger = Integer.parseInt(dashSplit[1]);
				if(startInteger>endInteger) {
					throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
							"failed to parse range: " + singleRange, null);
				}
				for(int i=startInteger; i <= endInteger ; i++) {
					rangeSet.add(i);
				}
			}
		}
		return rangeSet;
	}

	/**
	 * Copies cluster identity onto the Storage: the name, the model root's IP, the version, fixed
	 * manufacturer and family, the sorted model list, the GUID as serial number, and the spare raw
	 * capacity.
	 */
	private void populateStorage(IsilonCluster cluster, Storage storage) {
		storage.setName(cluster.getName());
		storage.setDisplayIP(modelRoot.getIP());
		// On OneFS 8 or later the version is reduced to its vN.N token; older clusters keep the
		// reported string.
		if(cluster.isRunningOneFsV8OrGreater()){
			storage.setMicrocodeVersion(parseMicroCodeVersion(cluster.getVersion()));
		} else {
			storage.setMicrocodeVersion(cluster.getVersion());
		}

		storage.setManufacturer("EMC");
		storage.setFamily("Isilon");
		storage.setModel(generateListOfModelNumbers(cluster));
		storage.setSerialNumber(cluster.getGUID());
		storage.getCapacity().setSpareRaw(getSpareCapacity(cluster));
	}

	/**
	 * Sums virtual hot spare bytes over smart pools, or over disk pools when there are no smart
	 * pools. Any pool lacking one of its capacities is skipped. When no pool contributes,
	 * including when both collections are empty, the cluster-level VHS capacity is returned
	 * instead.
	 */
	private Capacity getSpareCapacity(IsilonCluster cluster) {
		Capacity spareCapacity = Capacity.create();

		boolean capacityIsFromDiskPools = false;

		Collection<? extends IsilonCapacityPool> isilonCapacityPools = Collections.emptyList();
		if(!cluster.getSmartPools().isEmpty()) {
			isilonCapacityPools = cluster.getSmartPools().values();
		} else if(!cluster.getDiskPools().isEmpty()) {
			isilonCapacityPools = cluster.getDiskPools().values();
		}

		for(IsilonCapacityPool capacityPool : isilonCapacityPools) {
			if(!capacityPool.hasAllCapacities()) {
				continue;
			}
			// The flag only records that at least one pool contributed, which decides between the
			// sum and the cluster value.
			if(!capacityIsFromDiskPools) {
				capacityIsFromDiskPools = true;
			}

			spareCapacity.add(capacityPool.getVirtualHotSpareBytes());
		}

		if(capacityIsFromDiskPools) {
			return spareCapacity;
		} else {
			//otherwise use cluster level VHS value, even if it's not valid
			return cluster.getVhsCapacity();
		}
	}

	private String parseMicroCodeVersion(String version) {
		// Sample output: "Isilon OneFS v7.2.0.1"
		Pattern versionPattern = Pattern.compile("Isilon\\s+OneFS\\s+(v(\\d+\\.)*\\d+)");
		Matcher m = versionPattern.matcher(version);
		if (m.find()){
			return m.group(1);
		} else {
			return version;
		}
	}

	/**
	 * Fills allocated and used capacities on the default pool, then gives the default volume the
	 * same figures. Totals come from the OneFS filesystem entry when present; otherwise from smart
	 * or disk pools that have all capacities; otherwise from the cluster's available plus used
	 * capacity.
	 */
	private void setCapacities(IsilonCluster cluster, StoragePool defaultStoragePool, InternalVolume defaultInternalVolume) {
		long totalAllocatedBytes = 0L;
		long totalUsedBytes = 0L;
		IsilonFileSystem fs = cluster.getFilesystems().get(new IsilonFileSystem.IsilonFileSystemKey("OneFS"));
		if(fs!=null) {
			// Filesystem figures are in KB, e.g. 2048 K becomes 2,097,152 bytes.
			totalAllocatedBytes = fs.getTotalK()*1024L;
			totalUsedBytes = fs.getUsedK()*1024L;
		} else {
			boolean capacityIsFromDiskPools = false;

			Collection<? extends IsilonCapacityPool> isilonCapacityPools = Collections.emptyList();
			if(!cluster.getSmartPools().isEmpty()) {
				isilonCapacityPools = cluster.getSmartPools().values();
			} else if(!cluster.getDiskPools().isEmpty()) {
				isilonCapacityPools = cluster.getDiskPools().values();
			}

			for(IsilonCapacityPool capacityPool : isilonCapacityPools) {
				if(!capacityPool.hasAllCapacities()) {
					continue;
				}
				if(!capacityIsFromDiskPools) {
					capacityIsFromDiskPools = true;
				}

				// Spare space counts neither as allocated nor as used. A pool with 1000 total, 100
				// spare and 300 available adds 900 to allocated and 600 to used.
				Long totalUsed = capacityPool.getTotalBytes() -
						capacityPool.getVirtualHotSpareBytes() -
						capacityPool.getAvailableBytes();

				Long spare = capacityPool.getVirtualHotSpareBytes();

				totalAllocatedBytes += (capacityPool.getTotalBytes() - spare);

				totalUsedBytes += totalUsed;
			}

			// No pool had all capacities, so cluster-level figures apply: allocated is available
			// plus used.
			if(!capacityIsFromDiskPools) {
				totalAllocatedBytes = cluster.getAvailableCapacity().value(Capacity.Unit.BYTE)
						+ cluster.getUsedCapacity().value(Capacity.Unit.BYTE);
				totalUsedBytes = cluster.getUsedCapacity().value(Capacity.Unit.BYTE);
			}

		}
		// The snapshot reserve is a percentage of allocated, rounded. For example, 1000 bytes at a
		// reserve of 20 gives 200 snapshot-allocated and 800 data-allocated.
		long snapshotAllocatedBytes = Math.round((double) totalAllocatedBytes * cluster.getSnapshotReserve().floatValue() / 100.0);
		long dataAllocatedBytes = totalAllocatedBytes - snapshotAllocatedBytes;

		// Use the cluster level snapshot total, else fall back to the sum of the snapshot sizes
		Capacity totalSnapshotCapacity = IsilonCommon.convertCapacityString(cluster.getSnapshotTotal());
		long snapshotUsedBytes = totalSnapshotCapacity!=null?  totalSnapshotCapacity.value(Capacity.Unit.BYTE) : getSnapshotTotalCapacityBytes(cluster);

		// Data used is total used minus snapshot used, e.g. 600 - 100 = 500.
		long dataUsedBytes = totalUsedBytes - snapshotUsedBytes;

		defaultStoragePool.getCapacity().setTotalAllocated(Capacity.create(totalAllocatedBytes, Capacity.Unit.BYTE));
		defaultStoragePool.getCapacity().setDataAllocated(Capacity.create(dataAllocatedBytes, Capacity.Unit.BYTE));
		defaultStoragePool.getCapacity().setSnapshotAllocated(Capacity.create(snapshotAllocatedBytes, Capacity.Unit.BYTE));

		defaultStoragePool.getCapacity().setTotalUsed(Capacity.create(totalUsedBytes, Capacity.Unit.BYTE));

		// A negative result is not written, so data used stays unset on both the pool and the
		// volume.
		if(dataUsedBytes>=0) {
			defaultStoragePool.getCapacity().setDataUsed(Capacity.create(dataUsedBytes, Capacity.Unit.BYTE));
			defaultInternalVolume.getCapacity().setDataUsed(defaultStoragePool.getCapacity().getDataUsed());
		}

		defaultStoragePool.getCapacity().setSnapshotUsed(Capacity.create(snapshotUsedBytes, Capacity.Unit.BYTE));

		// The default volume reports the same allocated, used and snapshot figures as the default
		// pool.
		defaultInternalVolume.getCapacity().setTotalAllocated(defaultStoragePool.getCapacity().getTotalAllocated());
		defaultInternalVolume.getCapacity().setDataAllocated(defaultStoragePool.getCapacity().getDataAllocated());
		defaultInternalVolume.getCapacity().setSnapshotAllocated(defaultStoragePool.getCapacity().getSnapshotAllocated());

		defaultInternalVolume.getCapacity().setTotalUsed(defaultStoragePool.getCapacity().getTotalUsed());
		defaultInternalVolume.getCapacity().setSnapshotused(defaultStoragePool.getCapacity().getSnapshotUsed());
}

	/**
	 * @return snapshot used capacity in bytes, summed over the snapshots with a valid usage
	 */
	private long getSnapshotTotalCapacityBytes(IsilonCluster cluster) {
		long totalSnapshotUsedBytes = 0L;
		for(IsilonSnapshot snapshot : cluster.getSnapshots().values()) {
			// Only snapshots with no alias and a non-null size are counted. Sizes that fail to
			// convert, convert to INVALID_LONG, or are negative are logged and skipped, so only
			// non-negative values enter the sum.
			if((null == snapshot.getAlias()) && (null != snapshot.getSize())) {
				Capacity snapshotUsedCapacity = IsilonCommon.convertCapacityString(snapshot.getSize());
				if(snapshotUsedCapacity == null) {
					logger.warn(PackageContext.getLogPrefix() + " - Snapshot usage not valid for snapshot " + snapshot.getKey() + ": " + snapshot.getSize());
					continue;
				}
				long snapshotUsedBytes = IsilonCommon.convertCapacityString(snapshot.getSize()).value(Capacity.Unit.BYTE);

				if (IsilonCommon.INVALID_LONG == snapshotUsedBytes) {
					logger.warn(PackageContext.getLogPrefix() + " - Snapshot usage not set for snapshot " + snapshot.getKey() + ": " + snapshot.getSize());
					continue;
				}

				if (0 > snapshotUsedBytes) {
					logger.warn(PackageContext.getLogPrefix() + " - Negative usage for snapshot " + snapshot.getKey() + ": " + snapshot.getSize());
					continue;
				}
				totalSnapshotUsedBytes += snapshotUsedBytes;
			}
		}
		return totalSnapshotUsedBytes;
	}

	/**
	 * Creates the single aggregate named after the cluster and seeds its allocated, used and
	 * snapshot-used capacities. setCapacities later sets all three again.
	 */
	private StoragePool createDefaultStoragePool(IsilonCluster cluster, Storage storage) throws SchemaException {
		StoragePool defaultStoragePool = storage.createAggregate(cluster.getName());
		storage.getStoragePools().add(defaultStoragePool);

		defaultStoragePool.getCapacity().setTotalAllocated(Capacity.create());
		defaultStoragePool.getCapacity().setTotalUsed(Capacity.create());
		defaultStoragePool.getCapacity().setSnapshotUsed(Capacity.create());

		return defaultStoragePool;
	}

	/**
	 * The volume id is the Storage IP joined with the cluster name through KeyUtils.concat. The
	 * volume is of kind fileSystem, marked thin provisioned and placed in the default pool. Its
	 * seeded capacities are set again in setCapacities.
	 */
	private InternalVolume createDefaultInternalVolume(IsilonCluster cluster, Storage storage, StoragePool defaultStoragePool) throws SchemaException {
		String internalVolumeName = cluster.getName();
		String internalVolumeId = KeyUtils.concat(storage.getIP(),internalVolumeName);
		InternalVolume defaultInternalVolume = storage.createInternalVolume(internalVolumeId, internalVolumeName, defaultStoragePool, "fileSystem");

		defaultInternalVolume.setThinProvisioned(true);

		storage.getInternalVolumes().add(defaultInternalVolume);

		defaultInternalVolume.getCapacity().setTotalUsed(Capacity.create());
		defaultInternalVolume.getCapacity().setTotalAllocated(Capacity.create());
		defaultInternalVolume.getCapacity().setSnapshotused(Capacity.create());

		return defaultInternalVolume;
	}

	/**
	 * First makes a qtree for every quota path, with surrounding quotes removed, so
	 * transformQuotas can find it. Each SMB share then becomes a qtree, a file share keyed by
	 * cluster name and path, and a CIFS share named after the SMB share. Each path of a valid NFS
	 * export becomes the same chain with an NFS share named after the path. Every share also gets
	 * all of the cluster's external IPs as hosts.
	 */
	private void transformShares(IsilonCluster cluster, Storage storage, InternalVolume defaultInternalVolume) throws SchemaException {
		for(IsilonQuota quota : cluster.getQuotas().values()) {
			String fileShareName = removeQuotes(quota.getKey().getPath());
			createOrGetQtree(storage, defaultInternalVolume, fileShareName);
		}

		// this section of code transforms smb into file shares, shares, qtrees, share initiators
		for(IsilonSMBShare smbShare : cluster.getSMBShares().values()) {
			// Unlike quota paths, SMB paths are not passed through removeQuotes before keying the
			// qtree.
			String fileShareName = smbShare.getPath();
			Qtree qtree = createOrGetQtree(storage, defaultInternalVolume, fileShareName);
			FileShare fileShare = createOrGetFileShare(storage, cluster.getName(), smbShare.getPath(), qtree);

			Share share = getOrCreateShare(fileShare, smbShare.getName(), Share.ShareType.CIFS);
			share.setDescription(smbShare.getComment());
			share.getHosts().addAll(cluster.getAllExternalIPAddresses());
		}

		// this section of code transforms nfs into file shares, shares, qtrees, share initiators
		for(IsilonNFSExport nfsExport : cluster.getNFSExports().values()) {
			// An invalid export contributes no qtree, file share or share.
			if(!nfsExport.isValid()) {
				continue;
			}

			// An export may list several paths separated by whitespace or commas, e.g. "/ifs/a,
			// /ifs/b" gives two paths, each with its own qtree, file share and share.
			String[] nfsExportpaths = nfsExport.getPath().split("[\\s,]+");

			for (String nfsPath: nfsExportpaths) {

				// Qtree
				Qtree qtree = createOrGetQtree(storage, defaultInternalVolume, nfsPath);

				// File Share
				FileShare fileShare = createOrGetFileShare(storage, cluster.getName(), nfsPath, qtree);

				// Share
				Share share = getOrCreateShare(fileShare, nfsPath, Share.ShareType.NFS);
				// Exports with the same path reuse one share; their non-null comments are joined
				// with commas onto the existing description.
				share.setDescription(append(share.getDescription(), nfsExport.getComment()));

				// Host Access
				// added in precedence order: root, read-write, read-only, then client and unresolved
				Set<String> addedHosts = new HashSet<String>();

				// The host set is created fresh for each path, so first-permission-wins applies
				// across this export's client lists only.
				addShareInitiators(share, addedHosts, nfsExport.getRootClientSet(), "root");
				addShareInitiators(share, addedHosts, nfsExport.getReadWriteClientSet(), "read-write");
				addShareInitiators(share, addedHosts, nfsExport.getReadOnlyClientSet(), "read-only");

				// use NFS default permission if no permission specified
				addShareInitiators(share, addedHosts, nfsExport.getClientSet(), nfsExport.getDefaultPermission());
				// Unresolved clients also receive the export's default permission.
				addShareInitiators(share, addedHosts, nfsExport.getUnresolvedClientSet(), nfsExport.getDefaultPermission());


				share.getHosts().addAll(cluster.getAllExternalIPAddresses());


			}

		}
	}

	/**
	 * Joins the non-null arguments with commas, e.g. ("a", null, "b") gives "a,b"; all-null input
	 * gives null rather than an empty string.
	 */
	private String append(String... strings) {
		StringBuilder builder = new StringBuilder();
		for(String string : strings) {
			if(string != null) {
				builder.append(string);
				builder.append(",");
			}
		}

		// Removes the trailing comma that the loop leaves after the last string.
		if(builder.length()>0) {
			builder.setLength(builder.length() - 1);
			return builder.toString();
		} else {
			return null;
		}
	}

	/**
	 * Adds one initiator per client whose upper-cased name is not yet in existingClients, and
	 * records each added name. Later calls with lower-precedence permissions then skip those
	 * clients. Example: a host in both the root and read-only lists keeps only "root".
	 */
	private void addShareInitiators(Share share, Set<String> existingClients,
			Set<String> clientsToAdd, String permission) throws SchemaException {
		for(String client : clientsToAdd) {
			// first permission added for a client wins
			if(existingClients.contains(client.toUpperCase())) {
				continue;
			}

			share.getInitiators().add(share.createShareInitiator(client, permission));
			existingClients.add(client.toUpperCase());
		}
	}

	/**
	 * Strips one pair of surrounding double quotes, e.g. "\"/ifs/x\"" becomes "/ifs/x"; null or
	 * unquoted paths are returned as given.
	 */
	private String removeQuotes(String path) {
		if (path != null && path.startsWith("\"") && path.endsWith("\"")){
			return path.substring(1, path.length()-1);
		}
		return path;
	}

	/**
	 * Finds the default volume's qtree by storage key, volume id and name, and creates an EXPLICIT
	 * one only when absent. Quota, SMB and NFS entries with the same name therefore share one
	 * qtree.
	 */
	private Qtree createOrGetQtree(Storage storage, InternalVolume defaultInternalVolume, String name) {
		Qtree.QtreeKey qtreeKey = new Qtree.QtreeKey(storage.getKey(), defaultInternalVolume.getKey().getInternalVolumeId(), name);
		Qtree qtree = defaultInternalVolume.getQtrees().get(qtreeKey);
		if(qtree != null) {
			return qtree;
		}

		qtree = defaultInternalVolume.createQtree(name, Qtree.Type.EXPLICIT);
		defaultInternalVolume.getQtrees().add(qtree);

		return qtree;
	}


	/**
	 * File shares are keyed by the qtree key string, the name and the path. Both callers pass the
	 * cluster name, so there is one file share per distinct path within a qtree.
	 */
	private FileShare createOrGetFileShare(Storage storage, String fileShareName, String fileSharePath, Qtree qtree) throws SchemaException {
		FileShare.ShareKey shareKey = new FileShare.ShareKey(qtree.getKey().toString(), fileShareName, fileSharePath);
		FileShare fileShare = storage.getFileShares().get(shareKey);
		if(fileShare != null) {
			// re-use the existing file share
			return fileShare;
		}
		fileShare = storage.createFileShare(fileShareName, fileSharePath, qtree);
		storage.getFileShares().add(fileShare);
		return fileShare;
	}

	/**
	 * Returns this file share's share with the same name and type, or creates and adds one, so
	 * CIFS and NFS shares of one file share stay separate.
	 */
	private Share getOrCreateShare(FileShare fileShare, String shareName, Share.ShareType type) throws SchemaException {
		Share.ShareKey shareKey = new Share.ShareKey(fileShare.getKey(), shareName, type);
		Share share = fileShare.getShares().get(shareKey);
		if(share != null) {
			return share;
		}
		share = fileShare.createShare(shareName, type);
		fileShare.getShares().add(share);
		return share;
	}

	/**
	 * Directory quotas map to tree, user and default-user to user, and group and default-group to
	 * group; any other constant throws INTERNAL_ERROR.
	 */
	private com.seldania.sanscreen.acquisition.schema.odata2.Quota.QuotaType convertQuotaType(com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonQuota.IsilonQuotaType isilonQuotaType) throws DataSourceErrorException {
		switch(isilonQuotaType) {
			case DIRECTORY:
				return Quota.QuotaType.tree;
			case USER:
			case DEFAULT_USER:
				return Quota.QuotaType.user;
			case GROUP:
			case DEFAULT_GROUP:
				return Quota.QuotaType.group;
			default:
				throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR, "default case hit", "default case hit");
		}
	}

	/**
	 * Creates one schema quota per Isilon quota, bound to the default volume and to the qtree for
	 * its unquoted path. A null hard, soft or advisory threshold becomes unlimited, and file-count
	 * limits are always set to unlimited.
	 */
	private void transformQuotas(IsilonCluster cluster, Storage storage, InternalVolume defaultInternalVolume) throws DataSourceErrorException, SchemaException {
		for(IsilonQuota isilonQuota : cluster.getQuotas().values()) {
			String quotaTargetWithoutQuotes = removeQuotes(isilonQuota.getTarget());
			String quotaPathWithoutQuotes = removeQuotes(isilonQuota.getKey().getPath());

			Qtree.QtreeKey qtreeKey = new Qtree.QtreeKey(storage.getKey(), defaultInternalVolume.getKey().getInternalVolumeId(), quotaPathWithoutQuotes);
			Qtree qtree = defaultInternalVolume.getQtrees().get(qtreeKey);

			// The qtree comes from a lookup only; transformShares created one for every quota
			// path, which is why it has to run first.
			Quota quota = storage.createQuota(convertQuotaType(isilonQuota.getKey().getType()), defaultInternalVolume, qtree, quotaTargetWithoutQuotes);
			storage.getQuotas().add(quota);

			// capacity - hard
			if(null != isilonQuota.getHardThresholdBytes()) {
				quota.setHardCapacityLimit(Capacity.create(isilonQuota.getHardThresholdBytes(), Capacity.Unit.BYTE));
			} else {
				quota.setHardCapacityUnlimited();
			}

			// capacity - soft
			if(null != isilonQuota.getSoftThresholdBytes()) {
				quota.setSoftCapacityLimit(Capacity.create(isilonQuota.getSoftThresholdBytes(), Capacity.Unit.BYTE));
			} else {
				quota.setSoftCapacityUnlimited();
			}

			// capacity - advisory
			if(null != isilonQuota.getAdvisoryThresholdBytes()) {
				quota.setThreshold(Capacity.create(isilonQuota.getAdvisoryThresholdBytes(), Capacity.Unit.BYTE));
			} else {
				quota.setThresholdUnlimited();
			}

			// A quota without logical usage stops the whole transformation with
			// UNEXPECTED_DATA_FROM_DEVICE. Physical usage with overhead is recorded only when
			// logical usage is present.
			if(isilonQuota.getUsageBytesWithoutOverhead() != null) {
				quota.setUsedCapacity(Capacity.create(isilonQuota.getUsageBytesWithoutOverhead(), Capacity.Unit.BYTE));
				if(isilonQuota.getUsageBytesWithOverhead() != null) {
					quota.setQuotaPhysicalUsedCapacity(isilonQuota.getUsageBytesWithOverhead());
				}
			} else {
				String message = "Unable to report a used capacity for quota " + quota.getNodeName() + " because there is no " +
						"'logical' or 'fslogical' attribute for 'usage' property from device response";
				throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
			}

			quota.setHardFileUnlimited();
			quota.setSoftFileUnlimited();

			// The file count is optional and stays unset when absent.
			if(null != isilonQuota.getFileCount()) {
				quota.setUsedFiles(isilonQuota.getFileCount());
			}
		}
	}

	/**
	 * Creates a StorageNode per Isilon node, with an id made of the Storage key IP, a colon and
	 * the node id. For each valid drive it creates a Disk, adds the disk to the default pool and
	 * to raw capacity, and records its key name. Returns the name-to-key map sorted by name.
	 */
	private Map<String, Disk.DiskKey> transformNodesAndDrives(IsilonCluster cluster, Storage storage, StoragePool defaultStoragePool) throws SchemaException {
		Map<String, Disk.DiskKey> diskNameMap = new TreeMap<String, Disk.DiskKey>();
		for(IsilonNode node : cluster.getNodes().values()) {

			// node id in the form <IP>:<node id>
			String nodeId = storage.getKey().getIP() + ":" + node.getNodeID().toString();
			StorageNode storageNode = storage.createNode(nodeId, node.getIsilonNodeName());
			storage.getNodes().add(storageNode);

			storageNode.setModel(node.getModel());
			storageNode.setState(node.getHealth());
			storageNode.setSerialNumber(node.getNodeSerialNumber());
			storageNode.setManagementIpAddresses(node.getNodeIP());

			// An invalid drive gets no disk, no pool ref and no share of raw capacity.
			for(IsilonDrive drive : node.getDrives().values()) {
				if(!drive.isValid()) {
					continue;
				}

				Disk disk = storage.createDisk(drive.getSerialNumber(), drive.getKey().toString());
				// The vendor is the drive manufacturer upper-cased; when that is null or empty it
				// is derived from the model through DiskSpecUtil.
				String vendor = StringUtils.isEmpty(drive.getManufacturer())?
						DiskSpecUtil.getVendorFromModel(drive.getModel()):
						drive.getManufacturer().toUpperCase();

				disk.setVendor(vendor);
				disk.setVendorID(vendor);
				disk.setModel(drive.getModel());
				disk.setType(drive.getInterfaceType());

				if("SSD".equals(drive.getMediaType())) {
					// SSDs have no RPM; the speed is set to the marker value 1M
					disk.setSpeed(1_000_000);
					disk.setDiskTypeEnum(Disk.DiskType.SSD);
				} else {
					// For non-SSD media, type and speed come from the spec lookup. A null drive
					// interface type falls back to the spec's, and a name that is not a DiskType
					// constant becomes OTHER. Without a spec both stay unset and a warning is
					// logged.
					DiskSpecUtil.DiskSpec diskSpec = DiskSpecUtil.getDiskSpec(drive.getManufacturer(), drive.getModel());
					if(diskSpec != null) {
						String interfaceType = drive.getInterfaceType() != null ? drive.getInterfaceType() : diskSpec.interfaceType;
						try {
							disk.setDiskTypeEnum(Disk.DiskType.valueOf(interfaceType));
						} catch (IllegalArgumentException iae) {
							disk.setDiskTypeEnum(Disk.DiskType.OTHER);
						}
						disk.setSpeed(diskSpec.speed);
					}
					else {
						logger.warn("Missing disk model - "+drive.getManufacturer()+"/"+drive.getModel());
					}
				}
				// The capacity in bytes is the block count times the block size.
				disk.setCapacity(Capacity.create(drive.getBlocks() * drive.getBlockSize(), Capacity.Unit.BYTE));
				disk.setSerialNumber(drive.getSerialNumber());
				// Location uses the nodeId:bay form that createDiskName builds for disk group
				// lookups.
				disk.setLocation(node.getNodeID() + ":" + drive.getBayNum());
				// The disk group name is the node's disk pool name, or null when the node has no
				// disk pool key.
				disk.setGroup(node.getDiskPoolKey() == null ? null : node.getDiskPoolKey().getName());
				IsilonDrive.IsilonDriveStatus driveStatus = drive.getStatusEnum();
				disk.setStatusEnum(convertDiskStatus(driveStatus));
				disk.setStatus(drive.getStatus());
				disk.setDiskRoleEnum(convertDiskRole(driveStatus));

				storage.getDisks().add(disk);
				// transformDiskGroups looks this key name up with node:bay strings; a later disk
				// with the same name replaces the earlier entry.
				diskNameMap.put(disk.getKey().getName(), disk.getKey());

				defaultStoragePool.getDiskRefs().add(disk.getKey());
				// The node gets the default pool key once per valid drive, so a node with no valid
				// drives gets no pool key.
				storageNode.getStoragePoolKeys().add(defaultStoragePool.getKey());

				// Raw capacity of the Storage accumulates each valid disk's capacity.
				storage.getCapacity().getRawCapacity().add(disk.getCapacity());
			}
		}

		return diskNameMap;
	}

	/**
	 * STALLED maps to QUESTIONABLE; L3, NEW and HEALTHY to NORMAL; REPLACE to FAILED; every other
	 * status to OTHER.
	 */
	private Disk.DiskStatus convertDiskStatus(IsilonDrive.IsilonDriveStatus status){
		switch(status) {
			case STALLED:
				return Disk.DiskStatus.QUESTIONABLE;

			case L3:
			case NEW:
			case HEALTHY:
				return Disk.DiskStatus.NORMAL;

			case REPLACE:
				return Disk.DiskStatus.FAILED;
			default:
				return Disk.DiskStatus.OTHER;
		}
	}

	/**
	 * NEW drives are UNALLOCATED and REPLACE drives FAULTY; every other status, healthy ones
	 * included, gets OTHER.
	 */
	private Disk.DiskRole convertDiskRole(IsilonDrive.IsilonDriveStatus status){
		switch(status) {
			case NEW:
				return Disk.DiskRole.UNALLOCATED;
			case REPLACE:
				return Disk.DiskRole.FAULTY;

			default:
				return Disk.DiskRole.OTHER;
		}
	}

	/**
	 * Keeps each node model up to its first '-', and the TreeSet sorts and removes duplicates.
	 * Nodes with models A-1, B-2 and A-3 give "A,B".
	 */
	private String generateListOfModelNumbers(IsilonCluster cluster) {
		Set<String> modelStringSet = new TreeSet<String>();

		for(IsilonNode node : cluster.getNodes().values()) {
			modelStringSet.add(node.getModel().split("-")[0]);
		}

		return StringUtils.join(modelStringSet, ',');
	}

	/**
	 * Protection values compared with the strings collected from node pools; matching is exact and
	 * case-sensitive.
	 */
	private static enum ProtectionType {
		PLUS_1N("+1n"),
		PLUS_2D_1N("+2d:1n"),
		PLUS_2N("+2n"),
		PLUS_3D_1N("+3d:1n"),
		PLUS_3D_1N1D("+3d:1n1d"),
		PLUS_3N("+3n"),
		PLUS_4D_1N("+4d:1n"),
		PLUS_4D_2N("+4d:2n"),
		PLUS_4N("+4n");

		final String value;

		ProtectionType(String value) {
			this.value = value;
		}

		/**
		 * Linear scan for the constant with an equal value; returns null for unknown or null input
		 * and for joined values such as "+2n;+3n".
		 */
		public static ProtectionType getProtectionType(String value) {
			for(ProtectionType protectionType : ProtectionType.values()) {
				if(protectionType.value.equals(value)) {
					return protectionType;
				}
			}
			return null;
		}

		/**
		 * Returns the raw protection string rather than the constant name.
		 */
		@Override
		public String toString() {
			return value;
		}
	};

	/**
	 * Static table of overhead fractions keyed by node count (3 to 10, then 12, 14, 16, 18, 20 and
	 * 30) and by protection type, built once at class initialization.
	 */
	private static class ProtectionOverhead {
		private static final MapOfMaps<Integer, ProtectionType, Double> protectionOverheadMap = new MapOfMaps<Integer, ProtectionType, Double>();

		static {
			// protection overhead fraction per number of nodes and protection type; null where not applicable
			for(int i= 3 ; i <= 10; i++) {
				// Each cell holds y/(x+y) from calculateOverheadPercent, and a later put for the
				// same cell replaces the earlier one. For 3 to 10 nodes, +1n uses x = nodes - 1,
				// e.g. 5 nodes gives 1/(4+1) = 0.20.
				protectionOverheadMap.put(i, ProtectionType.PLUS_1N, calculateOverheadPercent(i-1,1));
			}
			protectionOverheadMap.put(10, ProtectionType.PLUS_1N, calculateOverheadPercent(9,1));
			protectionOverheadMap.put(12, ProtectionType.PLUS_1N, calculateOverheadPercent(11,1));
			protectionOverheadMap.put(14, ProtectionType.PLUS_1N, calculateOverheadPercent(13,1));
			protectionOverheadMap.put(16, ProtectionType.PLUS_1N, calculateOverheadPercent(15,1));
			protectionOverheadMap.put(18, ProtectionType.PLUS_1N, calculateOverheadPercent(16,1));
			protectionOverheadMap.put(20, ProtectionType.PLUS_1N, calculateOverheadPercent(16,1));
			protectionOverheadMap.put(30, ProtectionType.PLUS_1N, calculateOverheadPercent(16,1));

			protectionOverheadMap.put(3,  ProtectionType.PLUS_2D_1N, calculateOverheadPercent(4,2));
			protectionOverheadMap.put(4,  ProtectionType.PLUS_2D_1N, calculateOverheadPercent(6,2));
			protectionOverheadMap.put(5,  ProtectionType.PLUS_2D_1N, calculateOverheadPercent(8,2));
			protectionOverheadMap.put(6,  ProtectionType.PLUS_2D_1N, calculateOverheadPercent(10,2));
			protectionOverheadMap.put(7,  ProtectionType.PLUS_2D_1N, calculateOverheadPercent(12,2));
			protectionOverheadMap.put(8,  ProtectionType.PLUS_2D_1N, calculateOverheadPercent(14,2));
			protectionOverheadMap.put(9,  ProtectionType.PLUS_2D_1N, calculateOverheadPercent(16,2));
			protectionOverheadMap.put(10, ProtectionType.PLUS_2D_1N, calculateOverheadPercent(16,2));
			protectionOverheadMap.put(12, ProtectionType.PLUS_2D_1N, calculateOverheadPercent(16,2));
			protectionOverheadMap.put(14, ProtectionType.PLUS_2D_1N, calculateOverheadPercent(16,2));
			protectionOverheadMap.put(16, ProtectionType.PLUS_2D_1N, calculateOverheadPercent(16,2));
			protectionOverheadMap.put(18, ProtectionType.PLUS_2D_1N, calculateOverheadPercent(16,2));
			protectionOverheadMap.put(20, ProtectionType.PLUS_2D_1N, calculateOverheadPercent(16,2));
			protectionOverheadMap.put(30, ProtectionType.PLUS_2D_1N, calculateOverheadPercent(16,2));

			// Cells explicitly holding null make getOverhead return null, so disk groups with
			// these combinations report logical capacity equal to raw.
			protectionOverheadMap.put(3,  ProtectionType.PLUS_2N, null);
			protectionOverheadMap.put(4,  ProtectionType.PLUS_2N, null);
			// +2n for 5 to 10 nodes is 2/((n-1)+2), e.g. 6 nodes gives 2/7 ≈ 0.286; even counts 12
			// to 18 use n-2, e.g. 12 nodes gives 2/12 ≈ 0.167.
			for(int i= 5 ; i <= 10; i++) {
				protectionOverheadMap.put(i, ProtectionType.PLUS_2N, calculateOverheadPercent(i-1,2));
			}
			for(int i= 12 ; i <= 18; i+=2) {
				protectionOverheadMap.put(i, ProtectionType.PLUS_2N, calculateOverheadPercent(i-2,2));
			}
			protectionOverheadMap.put(20, ProtectionType.PLUS_2N, calculateOverheadPercent(16,2));
			protectionOverheadMap.put(30, ProtectionType.PLUS_2N, calculateOverheadPercent(16,2));

			// +3d:1n gives 3/9 ≈ 0.333 at 3 nodes, 3/18 ≈ 0.167 from 6 to 18 nodes, and 3/19 ≈
			// 0.158 at 20 and 30.
			protectionOverheadMap.put(3,  ProtectionType.PLUS_3D_1N, calculateOverheadPercent(6,3));
			protectionOverheadMap.put(4,  ProtectionType.PLUS_3D_1N, calculateOverheadPercent(9,3));
			protectionOverheadMap.put(5,  ProtectionType.PLUS_3D_1N, calculateOverheadPercent(12,3));
			for(int i= 6 ; i <= 10; i++) {
				protectionOverheadMap.put(i, ProtectionType.PLUS_3D_1N, calculateOverheadPercent(15,3));
			}
			for(int i= 12 ; i <= 18; i+=2) {
				protectionOverheadMap.put(i, ProtectionType.PLUS_3D_1N, calculateOverheadPercent(15,3));
			}
			protectionOverheadMap.put(20, ProtectionType.PLUS_3D_1N, calculateOverheadPercent(16,3));
			protectionOverheadMap.put(30, ProtectionType.PLUS_3D_1N, calculateOverheadPercent(16,3));

			protectionOverheadMap.put(3,  ProtectionType.PLUS_3D_1N1D, calculateOverheadPercent(3,3));
			protectionOverheadMap.put(4,  ProtectionType.PLUS_3D_1N1D, calculateOverheadPercent(5,3));
			protectionOverheadMap.put(5,  ProtectionType.PLUS_3D_1N1D, calculateOverheadPercent(7,3));
			protectionOverheadMap.put(6,  ProtectionType.PLUS_3D_1N1D, calculateOverheadPercent(9,3));
			protectionOverheadMap.put(7,  ProtectionType.PLUS_3D_1N1D, calculateOverheadPercent(11,3));
			protectionOverheadMap.put(8,  ProtectionType.PLUS_3D_1N1D, calculateOverheadPercent(13,3));
			protectionOverheadMap.put(9,  ProtectionType.PLUS_3D_1N1D, calculateOverheadPercent(15,3));
			protectionOverheadMap.put(10, ProtectionType.PLUS_3D_1N1D, calculateOverheadPercent(15,3));
			protectionOverheadMap.put(12, ProtectionType.PLUS_3D_1N1D, calculateOverheadPercent(15,3));
			protectionOverheadMap.put(14, ProtectionType.PLUS_3D_1N1D, calculateOverheadPercent(15,3));
			protectionOverheadMap.put(16, ProtectionType.PLUS_3D_1N1D, calculateOverheadPercent(15,3));
			protectionOverheadMap.put(18, ProtectionType.PLUS_3D_1N1D, calculateOverheadPercent(15,3));
			protectionOverheadMap.put(20, ProtectionType.PLUS_3D_1N1D, calculateOverheadPercent(16,3));
			protectionOverheadMap.put(30, ProtectionType.PLUS_3D_1N1D, calculateOverheadPercent(16,3));

			protectionOverheadMap.put(3,  ProtectionType.PLUS_3N, null);
			protectionOverheadMap.put(4,  ProtectionType.PLUS_3N, null);
			protectionOverheadMap.put(5,  ProtectionType.PLUS_3N, null);
			protectionOverheadMap.put(6,  ProtectionType.PLUS_3N, null);
			protectionOverheadMap.put(7,  ProtectionType.PLUS_3N, calculateOverheadPercent(4,3));
			protectionOverheadMap.put(8,  ProtectionType.PLUS_3N, calculateOverheadPercent(5,3));
			protectionOverheadMap.put(9,  ProtectionType.PLUS_3N, calculateOverheadPercent(6,3));
			protectionOverheadMap.put(10, ProtectionType.PLUS_3N, calculateOverheadPercent(7,3));
			protectionOverheadMap.put(12, ProtectionType.PLUS_3N, calculateOverheadPercent(9,3));
			protectionOverheadMap.put(14, ProtectionType.PLUS_3N, calculateOverheadPercent(11,3));
			protectionOverheadMap.put(16, ProtectionType.PLUS_3N, calculateOverheadPercent(13,3));
			protectionOverheadMap.put(18, ProtectionType.PLUS_3N, calculateOverheadPercent(15,3));
			protectionOverheadMap.put(20, ProtectionType.PLUS_3N, calculateOverheadPercent(16,3));
			protectionOverheadMap.put(30, ProtectionType.PLUS_3N, calculateOverheadPercent(16,3));

			protectionOverheadMap.put(3,  ProtectionType.PLUS_4D_1N, calculateOverheadPercent(8,4));
			protectionOverheadMap.put(4,  ProtectionType.PLUS_4D_1N, calculateOverheadPercent(12,4));
			for(int i= 5 ; i <= 10; i++) {
				protectionOverheadMap.put(i, ProtectionType.PLUS_4D_1N, calculateOverheadPercent(16,4));
			}
			for(int i= 12 ; i <= 18; i+=2) {
				protectionOverheadMap.put(i, ProtectionType.PLUS_4D_1N, calculateOverheadPercent(16,4));
			}
			protectionOverheadMap.put(20, ProtectionType.PLUS_4D_1N, calculateOverheadPercent(16,4));
			protectionOverheadMap.put(30, ProtectionType.PLUS_4D_1N, calculateOverheadPercent(16,4));

			protectionOverheadMap.put(3,  ProtectionType.PLUS_4D_2N, null);
			protectionOverheadMap.put(4,  ProtectionType.PLUS_4D_2N, calculateOverheadPercent(4,4));
			protectionOverheadMap.put(5,  ProtectionType.PLUS_4D_2N, calculateOverheadPercent(6,4));
			protectionOverheadMap.put(6,  ProtectionType.PLUS_4D_2N, calculateOverheadPercent(8,4));
			protectionOverheadMap.put(7,  ProtectionType.PLUS_4D_2N, calculateOverheadPercent(10,4));
			protectionOverheadMap.put(8,  ProtectionType.PLUS_4D_2N, calculateOverheadPercent(12,4));
			protectionOverheadMap.put(9,  ProtectionType.PLUS_4D_2N, calculateOverheadPercent(14,4));
			protectionOverheadMap.put(10, ProtectionType.PLUS_4D_2N, calculateOverheadPercent(16,4));
			// The loop writes the 10-node +4d:2n cell again with the same value and fills even
			// counts 12 to 20 with 4/20 = 0.20.
			for(int i= 10 ; i <= 20; i+=2) {
				protectionOverheadMap.put(i, ProtectionType.PLUS_4D_2N, calculateOverheadPercent(16,4));
			}
			protectionOverheadMap.put(30, ProtectionType.PLUS_4D_2N, calculateOverheadPercent(16,4));

			protectionOverheadMap.put(3,  ProtectionType.PLUS_4N, null);
			protectionOverheadMap.put(4,  ProtectionType.PLUS_4N, null);
			protectionOverheadMap.put(5,  ProtectionType.PLUS_4N, null);
			protectionOverheadMap.put(6,  ProtectionType.PLUS_4N, null);
			protectionOverheadMap.put(7,  ProtectionType.PLUS_4N, null);
			protectionOverheadMap.put(8,  ProtectionType.PLUS_4N, null);
			// +4n has values only from 9 nodes upward: 4/9 ≈ 0.444 at 9 nodes, falling to 4/18 ≈
			// 0.222 from 18 nodes.
			protectionOverheadMap.put(9,  ProtectionType.PLUS_4N, calculateOverheadPercent(5,4));
			protectionOverheadMap.put(10, ProtectionType.PLUS_4N, calculateOverheadPercent(6,4));
			protectionOverheadMap.put(12, ProtectionType.PLUS_4N, calculateOverheadPercent(8,4));
			protectionOverheadMap.put(14, ProtectionType.PLUS_4N, calculateOverheadPercent(10,4));
			protectionOverheadMap.put(16, ProtectionType.PLUS_4N, calculateOverheadPercent(12,4));
			protectionOverheadMap.put(18, ProtectionType.PLUS_4N, calculateOverheadPercent(14,4));
			protectionOverheadMap.put(20, ProtectionType.PLUS_4N, calculateOverheadPercent(14,4));
			protectionOverheadMap.put(30, ProtectionType.PLUS_4N, calculateOverheadPercent(14,4));
		}

		/**
		 * Returns y over x+y as a fraction between 0 and 1 for positive arguments, e.g. (16,2)
		 * gives 2/18 ≈ 0.111.
		 */
		public static double calculateOverheadPercent(int x, int y){
			return (double)y/(x+y);
		}

		/**
		 * Reads one cell; the result is null where the table holds null, and the caller then uses
		 * a usable ratio of 1.0.
		 */
		static Double getOverhead(int numberOfNodes, ProtectionType protectionType) {
			return protectionOverheadMap.get(numberOfNodes, protectionType);
		}

		/**
		 * Renders the table as tab-separated text: a header of protection strings, then one row
		 * per node count. Values are shown to two decimals, null cells are blank, and lines end in
		 * CRLF.
		 */
		static String toDebugString() {
			NumberFormat formatter = new DecimalFormat("#0.00");
			StringBuilder builder = new StringBuilder();
			builder.append("\t");
			for(ProtectionType protectionType : ProtectionType.values()) {
				builder.append(protectionType.value).append("\t");
				// Values shorter than 4 characters get two extra tabs and those of 4 to 7 get one,
				// to line up the header columns.
				if(protectionType.value.length() < 4) {
					builder.append("\t");
				}
				if(protectionType.value.length() < 8) {
					builder.append("\t");
				}
			}
			builder.append("\r\n");
			for(Integer numNodes : protectionOverheadMap.keySet()) {
				builder.append(numNodes).append("\t");
				for(ProtectionType protectionType : ProtectionType.values()) {
					Double d = protectionOverheadMap.get(numNodes, protectionType);
					if(d == null) {
						builder.append("\t\t\t");
					} else {
						builder.append(formatter.format(d)).append("\t\t");
					}
				}
				builder.append("\r\n");
			}
			return builder.toString();
		}
	}

	/**
	 * Prints the overhead table to standard output; no cluster is transformed.
	 */
	public static void main(String[] args) {
		System.out.println(ProtectionOverhead.toDebugString());
	}
}
