/*
 * Converts a cluster's collected aggregates, disks, storage-pool records and object stores into
 * storage pools, and its adapters and FCP interfaces into controllers and ports.
 * transformStoragePools first builds name-keyed indexes over disks, storage-pool disks,
 * pool-aggregate links and object stores. It then walks each aggregate, filters it by node mapping
 * and state, creates the matching pool kind, links it to its node and vservers, and fills raid
 * type, capacities, disk references and object-store fields. transformControllersAndPorts indexes
 * storage nodes by name and passes each FCP adapter, generic adapter and permitted FCP interface
 * to a shared helper. Both methods read and write the shared Context, and transformStoragePools
 * creates pools only for aggregates already present in ctx.aggrUuidToNodeUuid.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAdapter;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrDiskInfo;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrObjectStore;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrObjectStoreConfig;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrStatusInfo;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggregate;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisk;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDiskShareInfo;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFcpAdapter;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFcpInterface;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLif;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeDetail;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPlex;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiRaidGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiStoragePoolAggregate;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiStoragePoolDisk;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapTransformerSupport.Context;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.BackEndLun;
import com.seldania.sanscreen.acquisition.schema.odata2.Disk;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageNode;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePoolCapacity;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageVirtualMachine;
import com.seldania.util.Capacity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Package-private and final, with static methods only; all shared state lives in the Context
 * passed to each method, and the only field is the logger.
 */
final class OntapStoragePoolAndPortTransformer {
	/**
	 * Messages are logged under the logger obtained for OntapTransformer, so they appear under
	 * that class name rather than this one.
	 */
	private static final Logger LOG = Logger.getLogger(OntapTransformer.class);

	/**
	 * Indexes disks, pool disks, pool-aggregate links and object stores, then turns each usable
	 * aggregate into a storage pool with capacity, raid type and disk references.
	 */
	static void transformStoragePools(Context ctx) throws SchemaException {
		// 1) Index the aggregates and disks -----------------------------------------------------

		// Extract all disks that participate in an aggregate to an easy to access nested
		// map where first key is aggr name, 2nd level key is disk name which maps to a
		// ZapiDisk.
		Map<String, Map<String, ZapiDisk>> aggrToNameToFullDisks = new HashMap<>();
		// Unlike the full-disk index, this one also gets sliced disks through their shares. Inner
		// maps are keyed by disk name, so a repeated name replaces the earlier disk.
		Map<String, Map<String, ZapiDisk>> aggrToNameToAllDisks = new HashMap<>();
		// indexing storagePool disks
		Map<String, Set<ZapiDisk>> poolNameToDisks = new HashMap<>();

		// object stores indexed by aggregate name
		Map<String, List<ZapiAggrObjectStore>> aggrToNameToObjectStore = new HashMap<>();
		
		//To allow linking disks aggregates to ZAPI disk, where slices are known
		Map<String, ZapiDisk> allDisksByName = new HashMap<>();

		//Build indexes for Disks/Aggregates relations
		for (ZapiDisk disk : ctx.cluster.getDisks()) {
			// A null or empty aggregate name keeps the disk out of both aggregate indexes below,
			// although its shares can still list it under other aggregates.
			String diskAggrName = disk.getAggregateName();
			String diskName = disk.getDiskName();
			
			// A later disk with the same name replaces the earlier one.
			allDisksByName.put(diskName, disk);

			// keep track of all disks that are reported on aggregate level
			// This list can be used if structured aggr status info is incomplete
			if (StringUtils.isNotEmpty(diskAggrName)) {
				// Inner maps are created lazily, so an aggregate is a key only once some disk
				// names it; every lookup further down uses getOrDefault with an empty map, so an
				// aggregate with no indexed disks yields none.
				aggrToNameToFullDisks.computeIfAbsent(diskAggrName, n -> new HashMap<>())
						.put(diskName, disk);
				aggrToNameToAllDisks.computeIfAbsent(diskAggrName, n -> new HashMap<>())
						.put(diskName, disk);
			}

			// keep track of all disks that participate in an aggregate
			if (StringUtils.isNotEmpty(diskAggrName)) {
				aggrToNameToFullDisks.computeIfAbsent(diskAggrName, n -> new HashMap<>())
					.put(disk.getDiskName(), disk);
			}
			
			// index storage pools to their disks
			String poolName = disk.getStoragePool();
			// Disks without a pool name stay out of this index, which later supplies the disk
			// references added for each pool-aggregate link.
			if (StringUtils.isNotEmpty(poolName)) {
				poolNameToDisks.computeIfAbsent(poolName, n -> new HashSet<>()).add(disk);
			}

			// keep track of partial disks that are sliced and participate in an
			// aggregate. This information can be used in case structured aggr status
			// info is available
			for (ZapiDiskShareInfo share : disk.getShares()) {
				// A share's aggregate name is used as given, with none of the emptiness check
				// applied to the disk's own aggregate name above.
				String shareAggr = share.getAggregate();
				// A sliced disk is listed under every aggregate one of its shares belongs to.
				aggrToNameToAllDisks.computeIfAbsent(shareAggr, n -> new HashMap<>())
						.put(diskName, disk);
			}

		}

		// Extract StoragePool disks from the cluster and place them in a map keyed by
		// storage pool name
		Map<String, Set<ZapiStoragePoolDisk>> storagePoolToDiskIds = new HashMap<>();
		for (ZapiStoragePoolDisk storagePoolDisk : ctx.cluster.getStoragePoolDisks()) {
			// Records are grouped by the pool name each one carries, one set per pool.
			storagePoolToDiskIds.computeIfAbsent(storagePoolDisk.getStoragePool(), n -> new HashSet<>()).add(storagePoolDisk);
		}

		// Build an index of aggregateName -> StoragePoolAggregate
		Map<String, Set<ZapiStoragePoolAggregate>> aggrToPools = new HashMap<>();
		for (ZapiStoragePoolAggregate poolAggr : ctx.cluster.getStoragePoolAggrs()) {
			// An aggregate linked to several pools gets one entry per link, and each link later
			// adds its own used capacity to the aggregate's pool.
			aggrToPools.computeIfAbsent(poolAggr.getAggr(), n -> new HashSet<>()).add(poolAggr);
		}

		// 2) Transform aggregates to storage pools ----------------------------------------------
		ctx.zapiAggregateUuidToStoragePool = new HashMap<>();

		//Index AggrObjectStore
		for(ZapiAggrObjectStore zapiAggrObjectStore : ctx.cluster.getObjectStores()) {
			// Entries are appended in collection order; whether an aggregate has any entry here
			// later decides whether the object-store step runs for it at all.
			aggrToNameToObjectStore.computeIfAbsent(zapiAggrObjectStore.getAggregateName(), k -> new ArrayList<ZapiAggrObjectStore>()).add(zapiAggrObjectStore);
		}
		
		// Each aggregate is handled independently using the indexes built above, so the order of
		// aggregates does not change any other aggregate's pool.
		for (ZapiAggregate aggr : ctx.cluster.getAggregates()) {
			String aggrName = aggr.getName();
			String aggrUuid = aggr.getUuid();

			// Aggregates without a node mapping or node detail are skipped without a log entry and
			// get no storage pool.
			String nodeUuid = ctx.aggrUuidToNodeUuid.get(aggrUuid);
			if (StringUtils.isEmpty(nodeUuid)) { continue; }
			// Node details are keyed by node UUID; the same UUID is combined with the storage key
			// to find the storage node below.
			ZapiNodeDetail nodeDetail = ctx.cluster.getNodeDetails().get(nodeUuid);
			if (Objects.isNull(nodeDetail)) { continue; }
			String nodeName = nodeDetail.getName();

			// The node key pairs the node UUID with the storage key, so it only matches nodes
			// registered under this storage.
			StorageNode.StorageNodeKey storageNodeKey = new StorageNode.StorageNodeKey(nodeUuid, ctx.storage.getKey());
			StorageNode storageNode = ctx.storage.getNodes().get(storageNodeKey);
			
			// The state is compared case-insensitively in the filter and later upper-cased into
			// the pool status; a null state passes the filter because none of the comparisons
			// match it.
			String aggregateState = aggr.getAggrState();
			// Only the emptiness of the type matters for the filter; its exact value matters again
			// for thin provisioning.
			String aggregateType = aggr.getAggrType();
			
			//Only transform aggregates with a known type that are not in an unknown, transient or unusable state
			if (!StringUtils.isEmpty(aggregateType) && 
				!StringUtils.equalsIgnoreCase("unknown", aggregateState) && 
				!StringUtils.equalsIgnoreCase("mounting", aggregateState) && 
				!StringUtils.equalsIgnoreCase("offline", aggregateState) && 
				!StringUtils.equalsIgnoreCase("failed", aggregateState) &&
				!StringUtils.equalsIgnoreCase("restricted", aggregateState)) {
				// Pool names combine node and aggregate, so node "n1" and aggregate "aggr0" give
				// "n1:aggr0".
				String storagePoolName = String.join(":", nodeName, aggrName);
				
				// One virtual disk is enough to make the whole aggregate a backend pool. The
				// virtual check runs before the hybrid check, so a hybrid aggregate with a virtual
				// disk still becomes a backend pool.
				boolean isVirtual = false;
				//Checking disks to determine if aggregate is composed of virtual disks
				for(ZapiDisk disk : aggrToNameToFullDisks.getOrDefault(aggrName, Collections.emptyMap()).values()) {
					if(disk.isVirtual()) {
						isVirtual = true;
						break;
					}
				}
				
				// Exactly one of three storage factory methods creates the pool, chosen first by
				// the presence of virtual disks and then by the hybrid flag.
				StoragePool storagePool;
				if(isVirtual) {
					//creating BackendStoragePool
					storagePool = ctx.storage.createBackendStoragePool(storagePoolName);
					// Only backend pools are flagged for DWH capacity here; flash pools and
					// regular aggregates keep whatever value their factory gives them.
					storagePool.setIncludeInDwhCapacity(Boolean.TRUE);
				} else if (aggr.getHybrid() == Boolean.TRUE) {
					//creating FlashPool
					storagePool = ctx.storage.createFlashPool(storagePoolName);
				} else {
					//creating regular Aggregate
					storagePool = ctx.storage.createAggregate(storagePoolName);
				}
				// The pool is registered with the storage before its attributes are filled in, and
				// its key is linked to the storage node looked up by UUID.
				ctx.storage.getStoragePools().add(storagePool);
				storageNode.getStoragePoolKeys().add(storagePool.getKey());
				
				// Only aggregates that pass the state filter appear in this map, keyed by
				// aggregate UUID.
				ctx.zapiAggregateUuidToStoragePool.put(aggr.getUuid(), storagePool);
				
				// Vservers mapped to this aggregate by name get the pool key; each vserver key is
				// resolved through the storage's vserver collection.
				if(ctx.aggrNameToVServerKeys.containsKey(aggrName)) {
					for(	StorageVirtualMachine.StorageVirtualMachineKey key : ctx.aggrNameToVServerKeys.get(aggrName)) {
						StorageVirtualMachine svm = ctx.storage.getSvms().get(key);
						svm.getStoragePoolKeys().add(storagePool.getKey());
					}
				}
				
				// Thin provisioning is reported only for the exact, case-sensitive type "aggr".
				storagePool.setThinProvisioningSupported("aggr".equals(aggregateType));
				// The encryption flag is copied from the aggregate as reported, with no
				// conversion.
				storagePool.setEncrypted(aggr.getEncrypted());
				// Comparing with Boolean.TRUE means a null hybrid-enabled flag gives false instead
				// of throwing on unboxing.
				storagePool.setUsesFlashPools(Boolean.TRUE == aggr.getHybridEnabled());
				
				// For example, state "online" becomes status "ONLINE"; a null state gives a null
				// status.
				storagePool.setStatus(StringUtils.upperCase(aggregateState));
	
				// The capacity object belongs to the pool and is filled in place by the setters
				// below, so no separate set call is needed.
				StoragePoolCapacity storagePoolCapacity = storagePool.getCapacity();
				//Check if we have the info available on structured aggregate raid Type
				String raidTypeRaw = aggr.getRaidType();
				String raidStatusRaw = aggr.getRaidStatus();
	
				// Without a structured raid type, the free-text status is searched. The first
				// match wins, so the order of these checks decides the result for a status that
				// names several types.
				if (raidTypeRaw == null) {
					//otherwise do our best to translate the raid status info to what we know
					if (raidStatusRaw.contains("raid0")) {
						storagePoolCapacity.setRedundancy("RAID_0");
					
					} else if (raidStatusRaw.contains("raid4")) {
						storagePoolCapacity.setRedundancy("RAID_4");
					} else if (raidStatusRaw.contains("raid_dp")) {
						storagePoolCapacity.setRedundancy("RAID_DP");
					} else if (raidStatusRaw.contains("mixed_raid_type")) {
						storagePoolCapacity.setRedundancy("MIXED_RAID_TYPE");
					} else {
						// Any status naming none of the four known types maps to NOT_MAPPED, for
						// example a status that contains only "normal".
						storagePoolCapacity.setRedundancy("NOT_MAPPED");
					}
				} else {
					//structured raid info is available. Translate to our known
					//values
					switch (raidTypeRaw) {
						// Only raid0 and raid4 need renaming. Other types are upper-cased, so
						// "raid_dp" gives "RAID_DP", the same value the fallback produces.
						case "raid0":
							storagePoolCapacity.setRedundancy("RAID_0");
							break;
						case "raid4":
							storagePoolCapacity.setRedundancy("RAID_4");
							break;
						default:
							// For example "raid_tec" becomes "RAID_TEC"; the structured value is
							// not checked against a list of known types.
							storagePoolCapacity.setRedundancy(StringUtils.upperCase(raidTypeRaw));
					}
				}

				// Allocated and used capacity come straight from the aggregate's total and used
				// sizes in bytes, and the allocated value is also the denominator of the ratio
				// below.
				Capacity totalAllocated = Capacity.create(aggr.getSizeTotal(), Capacity.Unit.BYTE);
				Capacity totalUsed = Capacity.create(aggr.getSizeUsed(), Capacity.Unit.BYTE);

				storagePoolCapacity.setTotalAllocated(totalAllocated);
				storagePoolCapacity.setTotalUsed(totalUsed);

				// A missing snapshot size counts as empty, so data equals the total.
				Capacity snapshotAllocated = aggr.getSnapshotSizeTotal() != null ? Capacity.create(aggr.getSnapshotSizeTotal(), Capacity.Unit.BYTE) : Capacity.create();
				Capacity snapshotUsed = aggr.getSnapshotSizeUsed() != null ? Capacity.create(aggr.getSnapshotSizeUsed(), Capacity.Unit.BYTE) : Capacity.create();
				
				// The data/snapshot split is set only when the total is at least the snapshot
				// size, so data never goes negative. For example, 100 GiB total and 5 GiB snapshot
				// gives 95 GiB data. Otherwise neither data nor snapshot allocated is set.
				if(totalAllocated.compareTo(snapshotAllocated) >= 0) {
					Capacity dataAllocated = Capacity.create(totalAllocated);
					dataAllocated.substract(snapshotAllocated);
					storagePoolCapacity.setDataAllocated(dataAllocated);
					storagePoolCapacity.setSnapshotAllocated(snapshotAllocated);
				}
				
				// Used space is split the same way: 40 GiB used with 8 GiB of snapshot use gives
				// 32 GiB of data used. If snapshot use exceeds total use, neither data used nor
				// snapshot used is set.
				if(totalUsed.compareTo(snapshotUsed) >= 0) {
					Capacity dataUsed = Capacity.create(totalUsed);
					dataUsed.substract(snapshotUsed);
					storagePoolCapacity.setDataUsed(dataUsed);
					storagePoolCapacity.setSnapshotUsed(snapshotUsed);
				}
				
				// Reserved capacity is set only when the aggregate reports it; otherwise the pool
				// keeps the value it already had.
				if (aggr.getTotalReservedSpace() != null) {
					storagePoolCapacity.setReservedCapacity(Capacity.create(aggr.getTotalReservedSpace(), Capacity.Unit.BYTE));
				}
				// Two running totals start empty. physicalDisksCapacity counts non-virtual disk
				// space and pool-aggregate links, and totalDisksCapacity counts all of that plus
				// virtual LUN sizes.
				Capacity physicalDisksCapacity = Capacity.create();
				Capacity totalDisksCapacity = Capacity.create();
	
				
				//Provide relationship to disks (inc slices) and also collect 
				//information to determine the raw capacity. 
				Map<String, ZapiDisk> aggrDisks = aggrToNameToAllDisks.getOrDefault(aggrName, Collections.emptyMap());
				// Every disk named by the structured status info is recorded here, even one that
				// is not resolved below, so the fallback loop never counts it a second time.
				Set<String> slicedDiskNames = new HashSet<>();

				// as a preference, including slice information
				ZapiAggrStatusInfo zapiAggrStatusInfo = ctx.cluster.getAggrStatusInfos().get(aggr.getUuid());
				// Structured status info is preferred because it includes slice information.
				if(zapiAggrStatusInfo != null) {

					// Disks are visited plex by plex and raid group by raid group, so every disk
					// listed in any plex or raid group of the aggregate is visited.
					for(ZapiPlex plex : zapiAggrStatusInfo.getPlexes()) {
						for(ZapiRaidGroup raidGroup : plex.getRaidGroups()) {
							for(ZapiAggrDiskInfo aggrDiskInfo : raidGroup.getDiskInfos()) {
								String diskName = aggrDiskInfo.getDisk();
								slicedDiskNames.add(diskName);
								ZapiDisk disk;
								//Look for disk corresponding to the Aggregate first
								if(aggrDisks.containsKey(diskName)) {
									disk = aggrDisks.get(diskName);
								} else if (allDisksByName.containsKey(diskName)) {
									//Look for disk as known regular disk
									disk = allDisksByName.get(diskName);
								} else {
									//If can't find then log warning and continue
									LOG.warn("Aggregate " + aggrName + " references unknown disk " + diskName);
									// An unresolved disk is only logged; it adds no reference and
									// no capacity, but its name stays in slicedDiskNames.
									continue;
								}
								//We determined disk capacity on the structured aggr level only.  This means slices will show possible less capacity
								if(Boolean.TRUE.equals(disk.isVirtual())) {
									// The backend LUN key is built from the storage key and the
									// disk name, not from the disk UID.
									storagePool.getBackendLunRefs().add(new BackEndLun.BackEndLunKey(ctx.storage.getKey(), diskName));
									// Virtual disk capacity is sectors times bytes per sector. For
									// example, 2,097,152 sectors of 512 bytes is 1 GiB. Virtual
									// disks add to the total but never to physical capacity.
									Capacity lunCapacity = Capacity.create(disk.getCapacitySectors() * disk.getBytesPerSector(), Capacity.Unit.BYTE);
									totalDisksCapacity.add(lunCapacity);
								} else {
									// The key combines UID and name; its string form is what the
									// remote-disk set is checked against.
									final Disk.DiskKey diskKey= new Disk.DiskKey(disk.getUid(), disk.getDiskName());
									// Remote disks are skipped entirely. They get no disk
									// reference and add no raw or physical capacity.
									if(!ctx.getRemoteDiskKeys().contains(diskKey.toString())) {
										//check and add disk reference from storage pool only if disk is already exists in storage disk collection
										if(storagePool.getParent() !=null && storagePool.getParent().getDisks()!=null
												&& storagePool.getParent().getDisks().containsKey(diskKey)) {
											// In this path a disk reference is added only when the
											// parent storage already holds the disk; the capacity
											// below is counted either way.
											storagePool.getDiskRefs().add(diskKey);
										}else {
											// The warning does not stop the disk's slice capacity
											// from being counted in the totals.
											LOG.warn("Disk Key "+diskKey+" not found in storage disks . skipping it's  reference in storage pool : "+storagePoolName );
										}
										// Physical capacity uses the usable size reported per raid
										// group, so a sliced disk adds only its slice and not the
										// whole disk.
										Long usableSize = aggrDiskInfo.getUsableSize();
										// For example, a disk split into two 500 GiB partitions
										// used by two aggregates adds 500 GiB to each aggregate,
										// not its full size.
										Capacity diskOrSliceCapacity = Capacity.create(usableSize, Capacity.Unit.BYTE);
										physicalDisksCapacity.add(diskOrSliceCapacity);
										// For a physical disk, the same usable size counts toward
										// both the physical and the total running sums.
										totalDisksCapacity.add(diskOrSliceCapacity);
									}
								}
							}		
						}
					}
				}

				// falling back and using un-sliced disks if structured info is not 
				// available
				Map<String, ZapiDisk> aggrFullDisks = aggrToNameToFullDisks.getOrDefault(aggrName, Collections.emptyMap());
				// This fallback adds whole-disk capacity only for disks the structured info did
				// not already name.
				for(ZapiDisk disk : aggrFullDisks.values()) {
					String diskName = disk.getDiskName();
					if(slicedDiskNames.contains(diskName)) {
						//Skip because disk is already added based on the structured info
						continue;
					}
					
					// Whole-disk size is sectors times bytes per sector and always goes into the
					// total; only non-virtual disks also add it to physical capacity.
					Capacity diskCapacity = Capacity.create(disk.getCapacitySectors() * disk.getBytesPerSector(), Capacity.Unit.BYTE);
					totalDisksCapacity.add(diskCapacity);
					// This fallback adds references without the remote-disk and parent-disk checks
					// of the structured path.
					if (disk.isVirtual()) {
						storagePool.getBackendLunRefs().add(new BackEndLun.BackEndLunKey(ctx.storage.getKey(), diskName));
					} else {
						storagePool.getDiskRefs().add(new Disk.DiskKey(disk.getUid(), disk.getDiskName()));
						physicalDisksCapacity.add(diskCapacity);
					}
				}

				//adding disk capacity based on Aggregate<->StoragePool relationships
				for (ZapiStoragePoolAggregate poolAggr : aggrToPools.getOrDefault(aggrName, Collections.emptySet())) {
					// A link without a used capacity is skipped entirely, so its pool's disks get
					// no references through it either.
					Long poolAggrUsedBytes = poolAggr.getUsedCapacity();
					if (poolAggrUsedBytes == null) {
						continue;
					}
					// For example, a link reporting 200 GiB used adds 200 GiB to both physical and
					// total capacity, and two such links add 400 GiB to each.
					Capacity poolAggrCapacity = Capacity.create(poolAggrUsedBytes, Capacity.Unit.BYTE);
					physicalDisksCapacity.add(poolAggrCapacity);
					totalDisksCapacity.add(poolAggrCapacity);

					// An unknown pool name yields no disk references.
					Set<ZapiDisk> poolDisks = poolNameToDisks.computeIfAbsent(poolAggr.getStoragePool(), n -> Collections.emptySet());
					// Every disk indexed under the linked pool name is referenced by UID and name.
					for(ZapiDisk poolDisk: poolDisks) {
						storagePool.getDiskRefs().add(new Disk.DiskKey(poolDisk.getUid(), poolDisk.getDiskName()));						
					}
				}

				// Raw-to-usable ratio is raw disk bytes divided by allocated bytes. For example,
				// 12 TB raw over 10 TB allocated gives 1.2. A zero size total gives Infinity or
				// NaN from the double division rather than an exception.
				double totalRawSizeByte = totalDisksCapacity.value(Capacity.Unit.BYTE);
				// The denominator is the aggregate's allocated size in bytes, taken from the same
				// value set as total allocated above.
				double totalUsableSizeByte = totalAllocated.value(Capacity.Unit.BYTE);
				// The double result is narrowed to float before it is stored on the capacity.
				storagePoolCapacity.setRawToUsableRatio((float) (totalRawSizeByte / totalUsableSizeByte));
				
				// Physical disk capacity is recorded only for virtual pools, and only when it is
				// above zero.
				if (storagePool.isVirtual() && physicalDisksCapacity.value(Capacity.Unit.BYTE) > 0) {
					storagePoolCapacity.setPhysicalDiskCapacity(physicalDisksCapacity);
				}
				
				Long compactionSavedBytes = aggr.getCompactionSpaceSaved();
				// Savings are flagged whenever a value is reported, even zero.
				storagePool.setCompactionSavingsEnabled(compactionSavedBytes != null);
			
				// This is the last step for the aggregate, so continuing here skips nothing else.
				if(aggrToNameToObjectStore.get(aggrName) == null) continue; //Aggregate is not an ObjectStore Aggregate so skipping the ObjectStore related info for this Aggregate.
				//as we can not mark an aggregate as hybrid aggregate or object Store aggregate the both hybrid and ObjectStore aggregates will have ObjectStoreName and other properties as not null
				//AggrName=mirrored information will not have ObjectStore Used,total and Unreclaimed Space related details
				for(ZapiAggrObjectStore zapiAggrObjectStore : aggrToNameToObjectStore.get(aggrName)) {//single aggrName can be available multiple times if Aggregate is mirrored
					
					// The config is looked up by object-store name; only its S3 name and server
					// are applied to the pool below.
					ZapiAggrObjectStoreConfig objectStoreGonfig=ctx.cluster.getObjectStoreConfigs().get(zapiAggrObjectStore.getObjectStoreName());
					// Mirror entries are skipped. If several non-mirror entries exist, the last
					// one's values remain on the pool.
					if("mirror".equalsIgnoreCase(zapiAggrObjectStore.getObjectStoreMirrorType())) {//skipping mirror type properties
						continue;
					}
						
						// Each optional byte size below becomes a Capacity only when present; a
						// missing value sets the pool field to null.
						storagePool.setObjectStoreName(zapiAggrObjectStore.getObjectStoreName());
						storagePool.setObjectStoreUsedSpace(zapiAggrObjectStore.getObjectStoreUsedSpaceInByte()==null ? null : Capacity.create(zapiAggrObjectStore.getObjectStoreUsedSpaceInByte(),Capacity.Unit.BYTE));
						storagePool.setObjectStoreMetadataSpace(zapiAggrObjectStore.getObjectStoreMetadataSpaceInByte()==null ? null : Capacity.create(zapiAggrObjectStore.getObjectStoreMetadataSpaceInByte(),Capacity.Unit.BYTE));
						storagePool.setObjectStorePhysicalUsedSpace(zapiAggrObjectStore.getObjectStorePhysicalUsedSpaceInByte()==null ? null : Capacity.create(zapiAggrObjectStore.getObjectStorePhysicalUsedSpaceInByte(),Capacity.Unit.BYTE));
						storagePool.setObjectStoreReferencedSpace(zapiAggrObjectStore.getObjectStoreReferencedSpaceInByte()==null ? null : Capacity.create(zapiAggrObjectStore.getObjectStoreReferencedSpaceInByte(),Capacity.Unit.BYTE));
						storagePool.setObjectStoreSisSavedSpace(zapiAggrObjectStore.getObjectStoreSisSpaceSavedInByte()==null ? null : Capacity.create(zapiAggrObjectStore.getObjectStoreSisSpaceSavedInByte(),Capacity.Unit.BYTE));
						storagePool.setObjectStoreSpace(zapiAggrObjectStore.getObjectStoreSizeInByte()==null ? null : Capacity.create(zapiAggrObjectStore.getObjectStoreSizeInByte(),Capacity.Unit.BYTE));
						storagePool.setObjectStoreUnreclaimedSpace(zapiAggrObjectStore.getObjectStoreUnreclaimedSpaceInByte()==null ? null : Capacity.create(zapiAggrObjectStore.getObjectStoreUnreclaimedSpaceInByte(),Capacity.Unit.BYTE));
						// Provider type, size limit, tiering threshold and license percentage are
						// copied as reported, with no unit conversion.
						storagePool.setObjectStoreProviderType(zapiAggrObjectStore.getObjectStoreProviderType());
						// The S3 name and server come from the shared config entry, not from the
						// per-aggregate object-store entry.
						storagePool.setObjectStoreS3Name(objectStoreGonfig.getS3Name());
						storagePool.setObjectStoreServer(objectStoreGonfig.getServer());
						storagePool.setObjectStoreSizeLimit(zapiAggrObjectStore.getObjectStoreSizeLimit());
						storagePool.setObjectStoreTieringFullnessThreshold(zapiAggrObjectStore.getObjectStoreTieringFullnessThreshold());
						storagePool.setLicenseUsedPercent(zapiAggrObjectStore.getLicenseUsedPercent());
						
						
				}
	
			} else {
				// Skipped aggregates get no storage pool and no UUID mapping.
				LOG.info(String.format("Skipping aggregate %s in state %s", aggrName, aggregateState));
			} 
		}
	}

	/**
	 * Creates controllers and ports from FCP adapters, generic adapters and FCP interfaces, in
	 * that order.
	 */
	static void transformControllersAndPorts(Context ctx) throws SchemaException {
		
		// If node names repeat, the last node wins.
		Map<String, StorageNode> storageNodesByName = new HashMap<>();
		// Ports are matched to storage nodes by name here, whereas the aggregates above match
		// nodes by UUID key.
		for (StorageNode storageNode : ctx.storage.getNodes()) {
			storageNodesByName.put(storageNode.getName(), storageNode);
		}

		// Create all the controllers and ports ---------------------------------------------------

		for (ZapiFcpAdapter zapiFcpAdapter : ctx.cluster.getFcpAdapters()) {
			String portName = zapiFcpAdapter.getAdapterName();
			String nodeName = zapiFcpAdapter.getNode();
			String state = zapiFcpAdapter.getState();
			// FCP adapters without a state are skipped. Generic adapters below have no such check.
			if (StringUtils.isEmpty(state)) {
				continue;
			}
			// A node name with no matching storage node gives null, which is passed on to the
			// helper unchanged.
			StorageNode storageNode = storageNodesByName.get(nodeName);

			// Controller and port creation happens in the shared helper; this loop only supplies
			// the adapter's node WWN, port WWN, name and node name.
			OntapSvmAndIscsiTransformer.createControllerAndPort(ctx, storageNode, zapiFcpAdapter.getNodeWwn(), zapiFcpAdapter.getPortWwn(), portName, nodeName);
		}

		for (ZapiAdapter zapiAdapter : ctx.cluster.getAdapters()) {
			String portName = zapiAdapter.getName();
			String nodeName = zapiAdapter.getNode();
			StorageNode storageNode = storageNodesByName.get(nodeName);
			// Generic adapters use the same helper with the same argument order, and every adapter
			// is passed on whatever its state.
			OntapSvmAndIscsiTransformer.createControllerAndPort(ctx, storageNode, zapiAdapter.getNodeWwn(), zapiAdapter.getPortWwn(), portName, nodeName);
		}
		// Ignore sync_destination vservers when MetroCluster is configured
		Set<String> zapiVServerNamesFiltered=new HashSet<String>();
		// The resulting name set holds every vserver allowed to contribute FCP interfaces; without
		// MetroCluster it holds all of them.
		for (ZapiVServer zapiVServer : ctx.cluster.getVServers()){
			// Under MetroCluster, sync_destination vservers are left out, and so are their FCP
			// interfaces below.
			if (OntapSvmAndIscsiTransformer.isMetroClusterConfigured(ctx.cluster) && StringUtils.equals("sync_destination",zapiVServer.getSubType())) { continue; }
			zapiVServerNamesFiltered.add(zapiVServer.getName());
		}

		for (ZapiFcpInterface zapiFcpInterface : ctx.cluster.getFcpLifs()) {
			String interfaceName = zapiFcpInterface.getInterfaceName();
			// The LIF is found by the interface's first key, and its home node decides which
			// storage node receives the port.
			ZapiLif zapiLif = ctx.cluster.getLifs().get(zapiFcpInterface.getKey1());
			// Here the node field carries the node WWN and is passed on as a WWN.
			String nodeWwn = zapiFcpInterface.getNode();
			String portWwn = zapiFcpInterface.getPortName();
			String vServerName = zapiFcpInterface.getVServer();
			if(!zapiVServerNamesFiltered.contains(vServerName)) { // Ignore FCP Interfaces  belonging to filtered out vServers
				continue;
			}
			// The node comes from the LIF's home node, not from the interface itself.
			StorageNode storageNode = storageNodesByName.get(zapiLif.getHomeNode());

			// The vserver name is passed where the other calls pass the node name.
			OntapSvmAndIscsiTransformer.createControllerAndPort(ctx, storageNode, nodeWwn, portWwn, interfaceName, vServerName);
		}
	}

}
