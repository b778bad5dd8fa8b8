/*
 * Turns the parsed IBM SVC model into a storage inventory tree for each cluster whose location is
 * LOCAL. For each such cluster it builds, in this order: controllers and ports, disks, an optional
 * Easy Tier policy, storage pools, back-end LUNs, volumes and their synchronizations, host maps,
 * masks and aliases, and finally nodes. Steps pass shared lookup maps forward: a
 * pool-group-to-disk map from the disk step and a group-key-to-pool-key map from the pool step,
 * which the LUN and volume steps use to resolve pools. The same summary object collects version,
 * node, disk, vdisk-name and compression data for the performance side as it goes.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transform;

import com.seldania.sanscreen.acquisition.common.VersionComparator;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.IbmSvcFoundationSummaryData;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.IbmSvcFoundationSummaryVolumeData;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.Utils;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcClusters;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcController;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcDrive;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcEnclosure;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcFlashCopy;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcHost;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcHostIscsiNode;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcHostIscsiNodes;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcHostWWPN;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcHostWWPNs;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcHosts;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcMDisk;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcMDiskGroup;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcMDiskGroups;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcMDisks;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcMirror;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcMirrors;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcNode;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcNodes;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcStorageWWPN;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcStorageWWPNs;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDisk;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDiskAccess;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDiskCopies;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDiskCopy;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDiskHostMap;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDiskHostMaps;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDisks;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.AutoTierPolicy;
import com.seldania.sanscreen.acquisition.schema.odata2.AutoTierPolicyConstraint;
import com.seldania.sanscreen.acquisition.schema.odata2.BackEndLun;
import com.seldania.sanscreen.acquisition.schema.odata2.BackEndPath;
import com.seldania.sanscreen.acquisition.schema.odata2.BaseVolume;
import com.seldania.sanscreen.acquisition.schema.odata2.Controller;
import com.seldania.sanscreen.acquisition.schema.odata2.Disk;
import com.seldania.sanscreen.acquisition.schema.odata2.LocalStorageSynchronization;
import com.seldania.sanscreen.acquisition.schema.odata2.Port;
import com.seldania.sanscreen.acquisition.schema.odata2.RemoteStorageSynchronization;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageNode;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePools;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePort;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageSynchronization;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageSynchronizationMode;
import com.seldania.sanscreen.acquisition.schema.odata2.Volume;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMap;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMask;
import com.seldania.sanscreen.acquisition.schema.odata2.Volumes;
import com.seldania.sanscreen.acquisition.schema.odata2.WWNAlias;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;
import com.seldania.util.Capacity;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Holds no per-call state besides method locals, so each doTransform call builds its tree only
 * from its arguments.
 */
public class IbmSvcTransform {
	private static final Logger logger = Logger.getLogger(IbmSvcTransform.class);

	/**
	 * Substrings searched in a drive tech type by isSSDType; the match is case-sensitive, so
	 * "tier0_flash" or "ssd" must appear as written.
	 */
	private final List<String> SSD_DISK_TECH_TYPES = Arrays.asList("ssd", "flashcard", "FlashSystem", "tier0_flash", "tier1_flash", "tier_scm");

	/**
	 * Used as both the key and the display name of the single Easy Tier policy, so createVolumes
	 * can rebuild the key without holding the policy object.
	 */
	private static final String POLICY_NAME = "SVC Easy Tier";

	/**
	 * Returns a root with one storage per local cluster; clusters of any other location are
	 * skipped entirely. The steps must run in this order: pools read the disk map from
	 * createDrives, LUNs and volumes need the pool keys that createStoragePools fills in, and the
	 * host-map pass must finish before updateAccessedVolumesWithoutHostMapping checks for empty
	 * maps.
	 */
	public StorageRoot doTransform(RootFactory rootFactory, Long originatorID, IbmSvcRoot modelRoot, String clusterIp, IbmSvcFoundationSummaryData performanceContext) throws DataSourceErrorException, SchemaException {
		StorageRoot odata2Root = rootFactory.createStorageRoot(originatorID, "IBM SVC cluster");

		IbmSvcClusters clusters = modelRoot.getIbmSvcClusters();

		for (IbmSvcCluster ibmSvcCluster : clusters.values()) {
			if (IbmSvcCluster.ClusterLocation.LOCAL != ibmSvcCluster.getLocation()) {
				continue;
			}

			Storage svcCluster = createStorage(odata2Root, ibmSvcCluster);
			// The summary data receives the cluster version, id, flash flag and statistics
			// frequency. The frequency is keyed by the cluster IP that was passed in.
			performanceContext.setVersion(ibmSvcCluster.getMicroCodeVersion());
			performanceContext.setClusterId(ibmSvcCluster.getKey().getClusterID());
			performanceContext.setStatisticsFrequency(clusterIp, ibmSvcCluster.getStatisticsFrequency());
			performanceContext.setFlashSystem(ibmSvcCluster.isFlashSystem());

			// Ports are created only for WWPNs that permit host I/O; createStorageNodes and the
			// host-map step apply the same filter, so the port keys line up.
			createControllersAndPorts(ibmSvcCluster, svcCluster);

			// Map the SVC storage pool to an SSR storage pool
			HashMap<IbmSvcMDiskGroup.Key, StoragePool.StoragePoolKey> groupKeyToPoolKeyMap = new HashMap<>();

			// Keys are MDisk groups that hold at least one internal drive; createStoragePool
			// treats exactly those groups as local pools.
			Map<IbmSvcMDiskGroup.Key, Map<IbmSvcMDisk.Key, Set<Disk.DiskKey>>> mDiskToDiskMap = createDrives(ibmSvcCluster, svcCluster, performanceContext);

			// Computed once and reused for pools and volumes, so a volume gets the policy key only
			// when the policy was actually created here.
			boolean reportEasyTier = isEasyTierEnabled(ibmSvcCluster);
			if (reportEasyTier) {
				createAutoTierPolicy(svcCluster);
			}

			// local pool
			createStoragePools(ibmSvcCluster, svcCluster, groupKeyToPoolKeyMap, mDiskToDiskMap, reportEasyTier);

			// external pools
			Collection<MixedCapacityPool> mixedPools = createBackEndLunsAndPaths(ibmSvcCluster, svcCluster, groupKeyToPoolKeyMap);
			// Get Back End Lun Physical Capacity.
			updateMixedPoolCapacities(svcCluster, mixedPools);

			// Also builds flash-copy, remote-copy and vdisk-copy synchronizations, because those
			// steps look up the volumes this call creates.
			createVolumes(ibmSvcCluster, svcCluster, groupKeyToPoolKeyMap, clusterIp, performanceContext, reportEasyTier);

			// Adds WWN aliases to the root rather than to the storage, so aliases from several
			// clusters share one collection.
			createVolumeMapsMasksAndAliases(odata2Root, ibmSvcCluster, svcCluster);

			// for accessed volumes without any host mappings
			updateAccessedVolumesWithoutHostMapping(ibmSvcCluster, svcCluster, clusterIp, performanceContext);

			// Set the storage to be virtual only if there are back end LUNs reported
			svcCluster.setVirtual(!svcCluster.getBackEndLuns().isEmpty());

			// Runs last, after ports exist; node port keys reuse the WWPNs of the controller
			// ports.
			createStorageNodes(ibmSvcCluster, svcCluster, performanceContext);
		}

		return odata2Root;
	}

	/**
	 * Records the id and name of each vdisk that has an access entry and a transformed volume with
	 * an empty map collection. It relies on createVolumeMapsMasksAndAliases having already run,
	 * otherwise every accessed volume would look unmapped.
	 */
	private void updateAccessedVolumesWithoutHostMapping(IbmSvcCluster ibmSvcCluster, Storage svcCluster, String clusterIp, IbmSvcFoundationSummaryData performanceContext) {
		IbmSvcVDisks vDisks = ibmSvcCluster.getIbmSvcVDisks();
		Volumes volumes = svcCluster.getVolumes();

		for (IbmSvcVDisk ibmSvcVDisk : vDisks.values()) {
			String vDiskId = ibmSvcVDisk.getKey().getvDiskID();
			String vDiskName = ibmSvcVDisk.getVDiskName();

			// The access key pairs this cluster's key with the vdisk id, so the lookup only hits
			// entries for this cluster.
			if (ibmSvcCluster.getIbmSvcVDiskAccesses().containsKey(new IbmSvcVDiskAccess.Key(ibmSvcCluster.getKey(), vDiskId))) {
				Volume volume = volumes.findByName(vDiskName);
				// A null map collection is not treated as empty; only a non-null collection of
				// size zero counts.
				if (volume != null && volume.getMaps() != null && volume.getMaps().size() <= 0) {
					performanceContext.addAccessedVdiskIdToName(clusterIp, vDiskId, vDiskName);					
				}
			}
		}
	}

	/**
	 * One policy constraint is created per entry, each with a 100 percent limit.
	 */
	private static final String[] TIER_NAMES = {"SSD", "HDD"};
	/**
	 * Must match the key createAutoTierPolicy produces from POLICY_NAME and the storage key;
	 * createVolumes uses it even when no policy was created, but only assigns it to a volume when
	 * reportEasyTier is true.
	 */
	private AutoTierPolicy.AutoTierPolicyKey getAutoTierPolicyKey(Storage storage) {
		return new AutoTierPolicy.AutoTierPolicyKey(POLICY_NAME, storage.getKey());
	}

	/**
	 * Builds one policy with an "SSD" and an "HDD" constraint, each at 100 percent; it is called
	 * at most once per storage.
	 */
	private void createAutoTierPolicy(Storage storage) throws SchemaException {
		AutoTierPolicy policy = storage.createAutoTierPolicy(POLICY_NAME);
		policy.setName(POLICY_NAME);
		storage.getAutoTierPolicies().add(policy);
		for (String tierName : TIER_NAMES) {
			AutoTierPolicyConstraint constraint = policy.createAutoTierPolicyConstraint(tierName);
			constraint.setLimitPercent(100);
			policy.getPolicyConstraints().add(constraint);
		}
	}

	/**
	 * The first pass creates every node and its host-I/O ports and registers the node id to
	 * front-panel id pair. The partner link needs a second pass because a partner may come later
	 * in iteration order than the node that points to it.
	 */
	private void createStorageNodes(IbmSvcCluster ibmSvcCluster, Storage svcCluster, IbmSvcFoundationSummaryData performanceContext) throws SchemaException {
		for (IbmSvcNode node : ibmSvcCluster.getIbmSvcNodes().values()) {
			StorageNode storageNode = svcCluster.createNode(Utils.getStorageNodeKey(ibmSvcCluster.getKey().getClusterID(), node.getKey().getNodeID()), node.getSvcNodeName());
			svcCluster.getNodes().add(storageNode);
			storageNode.setSerialNumber(node.getSerialNumber());
			storageNode.setParentSerialNumber(node.getParentSerialNumber());
			storageNode.setModel(node.getModel());
			storageNode.setState(node.getStatus());
			performanceContext.addNodeId(node.getKey().getNodeID(), node.getFrontPanelId());
			for (IbmSvcStorageWWPN ibmSvcStorageWWPN : node.getIbmSvcStorageWWPNs().values()) {
				// Only WWPNs allowed to carry host I/O become node ports, matching the controller
				// ports from createControllersAndPorts.
				if (!ibmSvcStorageWWPN.isHostIoPermitted()) {
					continue;
				}
				storageNode.getPortKeys().add(new Port.Key(ibmSvcStorageWWPN.getWWPN()));
			}
		}
		// Rebuilds the same node key used in the first pass, cluster id plus node id, to fetch the
		// node that was just created.
		for (IbmSvcNode node : ibmSvcCluster.getIbmSvcNodes().values()) {
			StorageNode storageNode = svcCluster.getNodes().get(new StorageNode.StorageNodeKey(Utils.getStorageNodeKey(ibmSvcCluster.getKey().getClusterID(), node.getKey().getNodeID()), svcCluster.getKey()));
			String partnerNodeId = node.getPartnerNodeId();
			if (partnerNodeId != null && !partnerNodeId.isEmpty()) {
				StorageNode partnerNode = svcCluster.getNodes().get(new StorageNode.StorageNodeKey(Utils.getStorageNodeKey(ibmSvcCluster.getKey().getClusterID(), partnerNodeId), svcCluster.getKey()));
				storageNode.setPartnerNodeKey(partnerNode.getKey());
			}
		}
	}

	/**
	 * True when at least one MDisk group has more than one tier and reports "active", compared
	 * without regard to case. A group with a single tier never enables the policy, whatever its
	 * status.
	 */
	private boolean isEasyTierEnabled(IbmSvcCluster svcCluster) {
		// We only support a single policy, so detect whether auto tier is used on at least one mdisk group
		for (IbmSvcMDiskGroup ibmSvcMDiskGroup : svcCluster.getIbmSvcMDiskGroups().values()) {
			if ((ibmSvcMDiskGroup.getIbmSvcMDiskGroupTiers().size() > 1) && "active".equalsIgnoreCase(ibmSvcMDiskGroup.getEasyTierStatus())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the shared version comparator, so a microcode version of "4.3" or higher counts as
	 * supporting thin provisioning.
	 */
	private boolean supportsThinProv(IbmSvcCluster ibmSvcCluster) {
		return VersionComparator.compareVersions(ibmSvcCluster.getMicroCodeVersion(), "4.3") >= 0;
	}

	/**
	 * Uses the cluster id as both the storage key and the serial number. Family is "FlashSystem"
	 * or "SVC" depending on the flash flag.
	 */
	private Storage createStorage(StorageRoot odata2Root, IbmSvcCluster ibmSvcCluster) throws SchemaException {
		String clusterID = ibmSvcCluster.getKey().getClusterID();

		Storage svcCluster = odata2Root.createStorage(clusterID);
		odata2Root.getStorages().add(svcCluster);

		svcCluster.setDisplayIP(ibmSvcCluster.getDisplayIP());
		svcCluster.setManageURL(ibmSvcCluster.getManagementURL());

		svcCluster.setName(ibmSvcCluster.getClusterName());
		svcCluster.setManufacturer("IBM");
		if (ibmSvcCluster.isFlashSystem()) {
			svcCluster.setFamily("FlashSystem");
		} else {
			svcCluster.setFamily("SVC");
		}
		svcCluster.setModel(generateModel(ibmSvcCluster));
		svcCluster.setSerialNumber(clusterID);
		svcCluster.setMicrocodeVersion(ibmSvcCluster.getMicroCodeVersion());
		svcCluster.setManageURL(ibmSvcCluster.getManagementURL());

		// Starts raw capacity as an empty Capacity; createDrives replaces it only when the drives
		// add up to more than zero bytes.
		svcCluster.getCapacity().setRawCapacity(Capacity.create());
		
		return svcCluster;
	}

	/**
	 * With no enclosures, the cluster's own model is used. Otherwise each enclosure's product MTM
	 * goes into a TreeSet, which sorts and deduplicates them, so two enclosures of one type and
	 * one of another give two sorted entries.
	 */
	private String generateModel(IbmSvcCluster ibmSvcCluster) {
		if (ibmSvcCluster.getIbmSvcEnclosures().size() == 0) {
			// Return the cluster reported model
			return ibmSvcCluster.getModel();
		}

		Set<String> models = ibmSvcCluster.getIbmSvcEnclosures().values().stream().map(IbmSvcEnclosure::getProductMTM).collect(Collectors.toCollection(TreeSet::new));

		return ParseUtils.toStringList(models);
	}

	/**
	 * In single-controller mode, the first node creates the controller, named after that node and
	 * keyed by its WWNN. Every later node adds its ports to that same first controller. In other
	 * modes each node gets its own controller.
	 */
	private void createControllersAndPorts(IbmSvcCluster ibmSvcCluster, Storage svcCluster) throws SchemaException {
		IbmSvcNodes nodes = ibmSvcCluster.getIbmSvcNodes();

		boolean shouldReportSingleController = shouldReportSingleController(ibmSvcCluster);

		for (IbmSvcNode node : nodes.values()) {
			String nodeWWNN = node.getWWNN();
			String nodeName = node.getSvcNodeName();

			Controller controller;
			// The isEmpty check is what makes the first node create the controller instead of
			// reusing one.
			if (shouldReportSingleController && !svcCluster.getControllers().isEmpty()) {
				controller = svcCluster.getControllers().firstValue();
			} else {
				controller = svcCluster.createController(nodeWWNN);
				controller.setName(nodeName);
				svcCluster.getControllers().add(controller);
			}

			IbmSvcStorageWWPNs storageWWPNs = node.getIbmSvcStorageWWPNs();
			for (IbmSvcStorageWWPN storageWWPN : storageWWPNs.values()) {
				if (!storageWWPN.isHostIoPermitted()) {
					continue;
				}
				StoragePort svcNodePort = controller.createPort(storageWWPN.getWWPN());
				svcNodePort.setRawPortStatus(storageWWPN.getStatus());
				controller.getPorts().add(svcNodePort);
			}
		}
	}

	/**
	 * Only flash systems without a "9848-AG8" enclosure model get one composite controller; SVC
	 * systems and that flash enclosure model get one controller per node.
	 */
	private static boolean shouldReportSingleController(IbmSvcCluster ibmSvcCluster) {
		if (ibmSvcCluster.isFlashSystem()) {
			// Report two controllers for 9848-AG8 flash systems
			if (ibmSvcCluster.getEnclosureModels().contains("9848-AG8")) {
				return false;
			}
			// Report a composite single controller for all other flash systems
			return true;
		} else {
			// Report two controllers for SVC systems
			return false;
		}
	}

	/**
	 * Creates a disk per drive and returns, per MDisk group, a map from each member MDisk to the
	 * sorted keys of its disks. It also sums total, spare and failed raw capacity, and records
	 * each disk under its upper-cased MDisk name in the summary data.
	 */
	private Map<IbmSvcMDiskGroup.Key, Map<IbmSvcMDisk.Key, Set<Disk.DiskKey>>> createDrives(IbmSvcCluster ibmSvcCluster, Storage svcCluster, IbmSvcFoundationSummaryData performanceContext) throws SchemaException {
		Map<IbmSvcMDiskGroup.Key, Map<IbmSvcMDisk.Key, Set<Disk.DiskKey>>> mDiskGroupToDiskMap = new HashMap<>();


		Capacity totalRawCapacity = Capacity.create();
		Capacity spareRawCapacity = Capacity.create();
		Capacity spareFailedCapacity = Capacity.create();

		for (IbmSvcDrive ibmSvcDrive : ibmSvcCluster.getIbmSvcDrives().values()) {
			String diskModel;
			// The model and the disk UID both come from FRU fields on flash systems and from
			// product id and UID otherwise, so the disk keys differ by system family.
			if (ibmSvcCluster.isFlashSystem()) {
				diskModel = ibmSvcDrive.getFruPartNumber().trim();
			} else {
				diskModel = ibmSvcDrive.getProductId().trim();
			}

			String diskId = ibmSvcDrive.getId();
			String diskUID;
			if (ibmSvcCluster.isFlashSystem()) {
				diskUID = ibmSvcDrive.getFruIdentity();
			} else {
				diskUID = ibmSvcDrive.getUID();
			}

			String vendorId = null;
			// Keeps only the first space-separated word, upper-cased; for example "seagate st4000"
			// becomes "SEAGATE". With no vendor, both vendor fields stay null.
			if (!StringUtils.isEmpty(ibmSvcDrive.getVendorId())) {
				// Get the first whitespace-delimited word from getVendorId()
				vendorId = ibmSvcDrive.getVendorId().split(" ")[0].toUpperCase();
			}

			Disk disk = svcCluster.createDisk(diskId, diskUID);
			disk.setModel(diskModel);
			disk.setVendor(vendorId);
			disk.setVendorID(vendorId);
			svcCluster.getDisks().add(disk);

			disk.setSerialNumber(ibmSvcDrive.getFruIdentity());

			// The off-line disks (e.g. candidate or unconfigured) don't report physical capacity, so fallback to the old Capacity if the physical capacity isn't supported.
			if ((ibmSvcDrive.getPhysicalCapacity() != null) && ibmSvcCluster.isFlashSystem()) {
				// On flash systems a reported physical capacity wins. Non-flash drives, and flash
				// drives without one, fall back to capacity. If neither is present, a warning is
				// logged and no capacity is set.
				disk.setCapacity(ibmSvcDrive.getPhysicalCapacity());
			} else if ((ibmSvcDrive.getCapacity() != null)) {
				disk.setCapacity(ibmSvcDrive.getCapacity());
			} else {
				logger.warn("Disk capacity isn't reported for " + disk.getID());
			}

			// A non-numeric RPM such as "SSD" is ignored, leaving the speed unset; SSD tech types
			// overwrite the speed below anyway.
			if ((ibmSvcDrive.getRpm() != null) && !ibmSvcDrive.getRpm().isEmpty()) {
				try {
					disk.setSpeed(Integer.parseInt(ibmSvcDrive.getRpm()));
				} catch (NumberFormatException e) {
					//catch to see if string is set to something like, "SSD"
				}
			}

			if ((ibmSvcDrive.getTechType() != null) && !ibmSvcDrive.getTechType().isEmpty()) {
				disk.setType(ibmSvcDrive.getTechType());
				// The SSD test comes before the "sas" test, so a tech type matching both is typed
				// SSD and given a speed of 1000000.
				if (isSSDType(ibmSvcDrive.getTechType())) {
					disk.setDiskTypeEnum(Disk.DiskType.SSD);
					disk.setSpeed(1000000);
				} else if (ibmSvcDrive.getTechType().contains("sas")) {
					disk.setDiskTypeEnum(Disk.DiskType.SAS);
				}
			}

			// Builds a location only when an enclosure id exists, for example "Enclosure 1 Slot
			// 5", or "Enclosure 1" when the slot is missing.
			if ((ibmSvcDrive.getEnclosureId() != null) && !ibmSvcDrive.getEnclosureId().isEmpty()) {
				StringBuilder location = new StringBuilder();
				location.append("Enclosure ").append(ibmSvcDrive.getEnclosureId());
				if (ibmSvcDrive.getSlotId() != null && !ibmSvcDrive.getSlotId().isEmpty()) {
					location.append(" Slot ").append(ibmSvcDrive.getSlotId());
				}
				disk.setLocation(location.toString());
			}

			// Drives without an MDisk key are not added to the group map, so they never count
			// toward a pool's disks or make a group local.
			IbmSvcMDisk.Key mDiskKey = ibmSvcDrive.getMDiskKey();
			if (mDiskKey != null) {
				IbmSvcMDisk mDisk = ibmSvcCluster.getIbmSvcMDisks().get(mDiskKey);
				disk.setGroup(mDisk.getMDiskName());

				IbmSvcMDiskGroup.Key mDiskGroupKey = mDisk.getMDiskGroupKey();
				Map<IbmSvcMDisk.Key, Set<Disk.DiskKey>> diskMap = mDiskGroupToDiskMap.get(mDiskGroupKey);
				if (diskMap == null) {
					diskMap = new HashMap<>();
					mDiskGroupToDiskMap.put(mDiskGroupKey, diskMap);
				}
				Set<Disk.DiskKey> diskList = diskMap.get(mDiskKey);
				if (diskList == null) {
					diskList = new TreeSet<>();
					diskMap.put(mDiskKey, diskList);
				}
				diskList.add(disk.getKey());

				if (mDisk.getMDiskName() != null) {
					performanceContext.addDiskToMdiskMap(mDisk.getMDiskName().toUpperCase(), diskId);
				}
			}

			// The raw use string is always stored. Only member, spare, failed, unused and
			// candidate (any case) set a role enum, and only spare and failed add to the spare and
			// failed totals.
			disk.setRole(ibmSvcDrive.getUse());
			if ("member".equalsIgnoreCase(ibmSvcDrive.getUse())) {
				disk.setDiskRoleEnum(Disk.DiskRole.DATA);
			} else if ("spare".equalsIgnoreCase(ibmSvcDrive.getUse())) {
				disk.setDiskRoleEnum(Disk.DiskRole.SPARE);
				spareRawCapacity.add(disk.getCapacity());
			} else if ("failed".equalsIgnoreCase(ibmSvcDrive.getUse())) {
				disk.setDiskRoleEnum(Disk.DiskRole.FAULTY);
				spareFailedCapacity.add(disk.getCapacity());
			} else if ("unused".equalsIgnoreCase(ibmSvcDrive.getUse())) {
				disk.setDiskRoleEnum(Disk.DiskRole.UNALLOCATED);
			} else if ("candidate".equalsIgnoreCase(ibmSvcDrive.getUse())) {
				disk.setDiskRoleEnum(Disk.DiskRole.OTHER);
			}
			disk.setStatus(ibmSvcDrive.getStatus());

			totalRawCapacity.add(disk.getCapacity());
		}

		// The totals replace the empty initial raw capacity only when they are above zero bytes.
		// With no drives, or only zero-byte drives, spare and failed raw are never set.
		if (totalRawCapacity.value(Capacity.Unit.BYTE) > 0) {
			svcCluster.getCapacity().setRawCapacity(totalRawCapacity);
			svcCluster.getCapacity().setSpareRaw(spareRawCapacity);
			svcCluster.getCapacity().setFailedRaw(spareFailedCapacity);
		}

		return mDiskGroupToDiskMap;
	}

	/**
	 * Returns true on the first listed type contained in the tech type, for example "tier1_flash"
	 * or "ssd_1"; an empty list entry would never be reached because the list is fixed.
	 */
	private boolean isSSDType(String diskTechType) {
		for (String ssdDiskType : SSD_DISK_TECH_TYPES) {
			if (diskTechType.contains(ssdDiskType)) {
				return true;
			}
		}
		return false;
	}

	//@formatter:off
	private void createStoragePools(IbmSvcCluster ibmSvcCluster,
									Storage svcCluster,
									Map<IbmSvcMDiskGroup.Key, StoragePool.StoragePoolKey> groupKeyToPoolKeyMap,
									Map<IbmSvcMDiskGroup.Key, Map<IbmSvcMDisk.Key, Set<Disk.DiskKey>>> mDiskToInternalDiskMap,
									boolean reportTiers) throws SchemaException {

		// Every group except zero-capacity child groups is handled in the first pass. Those child
		// groups are deferred so that, when they run, the parent BACKEND_GROUP pool they add their
		// used capacity to already exists.
		Map<IbmSvcMDiskGroup.Key, Set<IbmSvcMDisk.Key>> mGroupToMDiskMap = createMDiskGroupToMDiskSetMap(ibmSvcCluster);

		IbmSvcMDiskGroups ibmSvcMDiskGroups = ibmSvcCluster.getIbmSvcMDiskGroups();

		boolean supportsThinProvisioning = supportsThinProv(ibmSvcCluster);

		//need to handle "child_thick" MDiskGroups in a second pass
		//so save them off and store them here
		Set<IbmSvcMDiskGroup> childSvcMDiskGroupsWithZeroDiskCapacity = new HashSet<>();
		
		//handle all groups that are not "child_thick" with zeroDiskCapacity
		for (IbmSvcMDiskGroup ibmSvcMDiskGroup : ibmSvcMDiskGroups.values()) {
			// Groups flagged this way are only collected here; createStoragePool later decides
			// whether they reach the child branch.
			if (ibmSvcMDiskGroup.isChildWithZeroDiskCapacity()) {			
				childSvcMDiskGroupsWithZeroDiskCapacity.add(ibmSvcMDiskGroup);
			} else {
				createStoragePool(ibmSvcCluster, ibmSvcMDiskGroup, svcCluster, groupKeyToPoolKeyMap, mDiskToInternalDiskMap, reportTiers, ibmSvcMDiskGroups, mGroupToMDiskMap, supportsThinProvisioning);
			}
		}
		//now run through the "child_thick" MDiskGroup objects with zeroDiskCapacity,
		//after their parent pools have been created
		for (IbmSvcMDiskGroup childSvcMDiskGroupWithZeroDiskCapacity : childSvcMDiskGroupsWithZeroDiskCapacity) {	
			// Iteration order over the HashSet is unspecified, which is fine because child groups
			// only touch their parent pool, not each other.
			createStoragePool(ibmSvcCluster, childSvcMDiskGroupWithZeroDiskCapacity, svcCluster, groupKeyToPoolKeyMap, mDiskToInternalDiskMap, reportTiers, ibmSvcMDiskGroups, mGroupToMDiskMap, supportsThinProvisioning);
		}
	}
	
	
	/**
	 * Local groups (those in the disk map) always become thin-provisioned pools. External groups
	 * that are offline or zero bytes are skipped. Child groups with zero disk capacity only add
	 * used capacity to their parent and are not reported. All other groups become backend pools.
	 * Only created pools enter groupKeyToPoolKeyMap, so later steps skip LUNs and volumes of
	 * skipped groups.
	 */
	private void createStoragePool(IbmSvcCluster ibmSvcCluster,
									IbmSvcMDiskGroup ibmSvcMDiskGroup,
									Storage svcCluster,
									Map<IbmSvcMDiskGroup.Key, StoragePool.StoragePoolKey> groupKeyToPoolKeyMap,
									Map<IbmSvcMDiskGroup.Key, Map<IbmSvcMDisk.Key, Set<Disk.DiskKey>>> mDiskToInternalDiskMap,
									boolean reportTiers,
									IbmSvcMDiskGroups ibmSvcMDiskGroups,
									Map<IbmSvcMDiskGroup.Key, Set<IbmSvcMDisk.Key>> mGroupToMDiskMap,
									boolean supportsThinProvisioning) throws SchemaException {

		IbmSvcMDiskGroup.Key groupKey = ibmSvcMDiskGroup.getKey();
		// Membership in the disk map is the only test for a local pool; status and capacity are
		// not checked on this branch.
		boolean localPool = mDiskToInternalDiskMap.containsKey(groupKey);
		
		// Ignore offline or empty external storage pools
		
		StoragePool svcMDiskGroup;
		if (localPool) {
			svcMDiskGroup = createThinProvisioningPool(svcCluster, ibmSvcCluster, ibmSvcMDiskGroup, mDiskToInternalDiskMap);
		} else {
			// The zero-capacity test reads the group's capacity in bytes, so a group of exactly 0
			// bytes is dropped before any pool is made.
			if (!ibmSvcMDiskGroup.isOnline() || (ibmSvcMDiskGroup.getCapacity().value(Capacity.Unit.BYTE) == 0)) {
				return;
			} else if (ibmSvcMDiskGroup.isChildWithZeroDiskCapacity()) {
				// The parent is found by the parent group id within this cluster and then by its
				// name as a BACKEND_GROUP pool, which the first pass in createStoragePools
				// created.
				IbmSvcMDiskGroup parentMDiskGroup = ibmSvcMDiskGroups.get(new IbmSvcMDiskGroup.Key(ibmSvcCluster.getKey(), ibmSvcMDiskGroup.getParentMDiskGroupId()));
				StoragePool parentStoragePool = svcCluster.getStoragePools().get(new StoragePool.StoragePoolKey(parentMDiskGroup.getMDiskGroupName(), StoragePool.StoragePoolType.BACKEND_GROUP, svcCluster.getKey()));
				
				Capacity totalUsedCapacity = parentStoragePool.getCapacity().getTotalUsed();
				Capacity poolPhysicalCapacity = ibmSvcMDiskGroup.getPhysicalCapacity();

				Capacity usedCapacity = null;
				
				// On flash systems whose microcode is not blank and does not start with "1", the
				// child's used capacity is physical minus physical free, for example 10 TiB minus
				// 4 TiB gives 6 TiB added to the parent. Otherwise the child's reported used
				// capacity is added.
				if (ibmSvcCluster.isFlashSystem() && StringUtils.isNotBlank(ibmSvcCluster.getMicroCodeVersion()) && !ibmSvcCluster.getMicroCodeVersion().startsWith("1")) {
					poolPhysicalCapacity.substract(ibmSvcMDiskGroup.getPhysicalFreeCapacity());
					usedCapacity = poolPhysicalCapacity;
					totalUsedCapacity.add(usedCapacity);
				} else {
					totalUsedCapacity.add(ibmSvcMDiskGroup.getUsedCapacity());
				}
				
				parentStoragePool.getCapacity().setTotalUsed(totalUsedCapacity);

				logger.warn("Skip reporting MDisk group " + ibmSvcMDiskGroup.getMDiskGroupName() + " because of child_thick type with zero disk capacity");
				return;
			}
			svcMDiskGroup = createBackendStoragePool(svcCluster, ibmSvcCluster, ibmSvcMDiskGroup, supportsThinProvisioning);
		}

		// Status, redundancy and the key mapping are set before the compression branch, because
		// the compression branch can return early.
		svcMDiskGroup.setStatus(ibmSvcMDiskGroup.getStatus().toString());
		setStoragePoolRedundancy(svcMDiskGroup, ibmSvcCluster, mGroupToMDiskMap, ibmSvcMDiskGroup);
		groupKeyToPoolKeyMap.put(groupKey, svcMDiskGroup.getKey());
		// The pool gets the flash-pools flag only when the policy is reported and the group's Easy
		// Tier status is "Active", in any case.
		if (reportTiers && "Active".equalsIgnoreCase(ibmSvcMDiskGroup.getEasyTierStatus())) {
			svcMDiskGroup.setUsesFlashPools(true);
		}

		svcMDiskGroup.setEncrypted("yes".equalsIgnoreCase(ibmSvcMDiskGroup.getEncrypt()));

		// Compression requires exactly "yes", compared case-sensitively, unlike the encryption
		// check above.
		if ("yes".equals(ibmSvcMDiskGroup.getCompressionActive())) {
			svcMDiskGroup.setCompressionEnabled(true);

			String compressionCompressedCapacityStr = ibmSvcMDiskGroup.getCompressionCompressedCapacity();
			String compressionUncompressedCapacityStr = ibmSvcMDiskGroup.getCompressionUncompressedCapacity();

			// Savings are not computed when either string is null or the uncompressed value is the
			// literal "0"; the pool stays marked compressed without a savings figure.
			if (compressionCompressedCapacityStr == null || compressionUncompressedCapacityStr == null || compressionUncompressedCapacityStr.equals("0")) {
				logger.debug("Skipping compressionSavings calculation as data received for compressionUncompressedCapacityStr or compressionCompressedCapacityStr is either null or invalid.");
				return;
			} else {
				try {
					Double compressionCompressedCapacity  = Double.parseDouble(compressionCompressedCapacityStr);
					Double compressionUncompressedCapacity = Double.parseDouble(compressionUncompressedCapacityStr);

					// Savings are (ratio - 1) / ratio with ratio = uncompressed / compressed. For
					// example, 100 over 25 gives a ratio of 4 and savings of 0.75.
					Double compressionRatio = compressionUncompressedCapacity/compressionCompressedCapacity;
					Double compressionSavings = ((compressionRatio - 1)/compressionRatio);
					svcMDiskGroup.setCompressionSavings(compressionSavings.floatValue());
				} catch (NumberFormatException e1) {
					logger.debug("The string format of compressionCompressedCapacity or compressionUncompressedCapacity is not correct for double." + e1.getMessage(), e1);
					return;
				} catch (Exception e2) {
					logger.debug("Unable to compute compressionSavings." + e2.getMessage(), e2);
					return;
				}
			}
		} else {
			svcMDiskGroup.setCompressionEnabled(false);
		}
	}

	/**
	 * Groups MDisks by their group key, skipping MDisks with no group; setStoragePoolRedundancy
	 * reads it for RAID levels.
	 */
	private Map<IbmSvcMDiskGroup.Key, Set<IbmSvcMDisk.Key>> createMDiskGroupToMDiskSetMap(IbmSvcCluster ibmSvcCluster) {
		Map<IbmSvcMDiskGroup.Key, Set<IbmSvcMDisk.Key>> mGroupToMDiskMap = new HashMap<>();
		for (IbmSvcMDisk ibmSvcMDisk : ibmSvcCluster.getIbmSvcMDisks().values()) {
			IbmSvcMDiskGroup.Key mDiskGroupKey = ibmSvcMDisk.getMDiskGroupKey();
			if (mDiskGroupKey != null) {
				Set<IbmSvcMDisk.Key> mDiskKeys = mGroupToMDiskMap.get(mDiskGroupKey);
				if (mDiskKeys == null) {
					mDiskKeys = new HashSet<>();
					mGroupToMDiskMap.put(mDiskGroupKey, mDiskKeys);
				}
				mDiskKeys.add(ibmSvcMDisk.getKey());
			}
		}
		return mGroupToMDiskMap;
	}

	/**
	 * Collects the distinct, trimmed, non-blank RAID levels of the group's MDisks in sorted order.
	 * Redundancy is set only if at least one level is found, so a group of unlabelled MDisks
	 * leaves it unset.
	 */
	private void setStoragePoolRedundancy(StoragePool storagePool, IbmSvcCluster ibmSvcCluster, Map<IbmSvcMDiskGroup.Key, Set<IbmSvcMDisk.Key>> mGroupToMDiskMap, IbmSvcMDiskGroup ibmSvcMDiskGroup) {
		Set<IbmSvcMDisk.Key> mDiskKeys = mGroupToMDiskMap.get(ibmSvcMDiskGroup.getKey());
		if (mDiskKeys != null) {
			Set<String> raidLevels = new TreeSet<>();
			for (IbmSvcMDisk.Key mDiskKey : mDiskKeys) {
				IbmSvcMDisk mDisk = ibmSvcCluster.getIbmSvcMDisks().get(mDiskKey);
				String raidLevel = mDisk.getRaidLevel();
				if (raidLevel != null) {
					raidLevel = raidLevel.trim();
					if (!raidLevel.isEmpty()) {
						raidLevels.add(raidLevel);
					}
				}
			}
			if (!raidLevels.isEmpty()) {
				storagePool.getCapacity().setRedundancy(IbmSvcCluster.toStringList(raidLevels));
			}
		}
	}

	/**
	 * Total allocated is the physical capacity on flash systems that report it, and the plain
	 * capacity otherwise. Used capacity follows the same microcode rule as the child-pool branch:
	 * physical minus physical free, or the reported used capacity.
	 */
	private void setStoragePoolCapacity(IbmSvcCluster ibmSvcCluster,IbmSvcMDiskGroup ibmSvcMDiskGroup, StoragePool svcMDiskGroup) {
		// For flashsystems, we use physical capacity
		svcMDiskGroup.getCapacity().setTotalAllocated((ibmSvcMDiskGroup.getPhysicalCapacity() != null && ibmSvcCluster.isFlashSystem()) ? ibmSvcMDiskGroup.getPhysicalCapacity() : ibmSvcMDiskGroup.getCapacity());

		Capacity usedCapacity = null;
		Capacity poolPhysicalCapacity = ibmSvcMDiskGroup.getPhysicalCapacity();

		// For example, 8 TiB physical with 3 TiB physical free gives 5 TiB used. Used capacity is
		// left unset only when the non-flash path yields null.
		if (ibmSvcCluster.isFlashSystem() && StringUtils.isNotBlank(ibmSvcCluster.getMicroCodeVersion()) && !ibmSvcCluster.getMicroCodeVersion().startsWith("1")) {
			usedCapacity = Capacity.create(poolPhysicalCapacity);
			usedCapacity.substract(ibmSvcMDiskGroup.getPhysicalFreeCapacity());
		} else {
			usedCapacity = ibmSvcMDiskGroup.getUsedCapacity();
		}

		if (null != usedCapacity) {
			svcMDiskGroup.getCapacity().setTotalUsed(usedCapacity);
		}
	}
	//@formatter:on

	private StoragePool createThinProvisioningPool(Storage svcCluster, IbmSvcCluster ibmSvcCluster, IbmSvcMDiskGroup ibmSvcMDiskGroup, Map<IbmSvcMDiskGroup.Key, Map<IbmSvcMDisk.Key, Set<Disk.DiskKey>>> mDiskToInternalDiskMap)
			throws SchemaException {
		// Creates the pool for a local group and references every disk found under its MDisks.
		// Disk keys are merged into one TreeSet first so a disk listed under two MDisks is counted
		// once in raw bytes.
		StoragePool storagePool = svcCluster.createThinProvisionedStoragePool(ibmSvcMDiskGroup.getMDiskGroupName());
		svcCluster.getStoragePools().add(storagePool);

		Map<IbmSvcMDisk.Key, Set<Disk.DiskKey>> diskMap = mDiskToInternalDiskMap.get(ibmSvcMDiskGroup.getKey());

		setStoragePoolCapacity(ibmSvcCluster, ibmSvcMDiskGroup, storagePool);

		long rawBytes = 0;
		Set<Disk.DiskKey> diskKeys = new TreeSet<Disk.DiskKey>();
		// The disk map is non-null here because createStoragePool only calls this method for
		// groups that are keys in it.
		for (Map.Entry<IbmSvcMDisk.Key, Set<Disk.DiskKey>> keyListEntry : diskMap.entrySet()) {
			diskKeys.addAll(keyListEntry.getValue());
		}
		for (Disk.DiskKey diskKey : diskKeys) {
			Disk disk = svcCluster.getDisks().get(diskKey);
			storagePool.getDiskRefs().add(disk.getKey());

			rawBytes += disk.getCapacity().value(Capacity.Unit.BYTE);
		}

		// Ratio is raw disk bytes over allocated bytes in float. For example, 4000 raw over 3000
		// allocated gives about 1.33. updateMixedPoolCapacities later overwrites it for pools that
		// also hold external MDisks.
		float totalBytes = storagePool.getCapacity().getTotalAllocated().value(Capacity.Unit.BYTE);
		float rawToUsableRatio = rawBytes / totalBytes;
		storagePool.getCapacity().setRawToUsableRatio(rawToUsableRatio);
		return storagePool;
	}

	/**
	 * Backend pools take their raw-to-usable ratio straight from the group. They are included in
	 * DWH capacity only when the microcode supports thin provisioning.
	 */
	private StoragePool createBackendStoragePool(Storage svcCluster, IbmSvcCluster ibmSvcCluster, IbmSvcMDiskGroup ibmSvcMDiskGroup, boolean supportsThinProvisioning) throws SchemaException {
		StoragePool storagePool = svcCluster.createBackendStoragePool(ibmSvcMDiskGroup.getMDiskGroupName());
		svcCluster.getStoragePools().add(storagePool);
		storagePool.setThinProvisioningSupported(supportsThinProvisioning);

		if (supportsThinProvisioning) {
			storagePool.setIncludeInDwhCapacity(true);
		}
		
		setStoragePoolCapacity(ibmSvcCluster, ibmSvcMDiskGroup, storagePool);

		storagePool.getCapacity().setRawToUsableRatio(ibmSvcMDiskGroup.getRawToUsableRatio());

		return storagePool;
	}

	/**
	 * Creates a back-end LUN and its paths for each online external MDisk whose group produced a
	 * pool and whose LUN number is not -1. It returns one MixedCapacityPool for every pool that
	 * has both internal disks and such LUNs, holding the summed capacity of those LUNs.
	 */
	private Collection<MixedCapacityPool> createBackEndLunsAndPaths(IbmSvcCluster ibmSvcCluster, Storage svcCluster, Map<IbmSvcMDiskGroup.Key, StoragePool.StoragePoolKey> groupKeyToPoolKeyMap) throws SchemaException, DataSourceErrorException {
		Map<StoragePool.StoragePoolKey, MixedCapacityPool> mixedPools = new HashMap<>();
		StoragePools storagePools = svcCluster.getStoragePools();
		IbmSvcMDisks ibmSvcMDisks = ibmSvcCluster.getIbmSvcMDisks();
		
		// Maps a controller WWNN to its WWPNs so that MDisks reporting "many" WWPNs can be
		// expanded into one path per WWPN.
		Map<String, List<String>> controllerWwpnMap = new HashMap<>();
		for (IbmSvcController controller : ibmSvcCluster.getIbmSvcControllers().values()) {
			controllerWwpnMap.put(controller.getWwnn(), controller.getWwpns());
		}
		
		for (IbmSvcMDisk ibmSvcMDisk : ibmSvcMDisks.values()) {
			// Internal MDisks are skipped because their drives are already reported as disks of a
			// local pool.
			if (ibmSvcMDisk.isInternal() || !ibmSvcMDisk.isOnline()) {
				continue;
			}
			IbmSvcMDiskGroup mDiskGroup = ibmSvcMDisk.getMDiskGroup();
			if (null == mDiskGroup) {
				continue;
			}
			IbmSvcMDiskGroup.Key groupKey = ibmSvcMDisk.getMDiskGroupKey();
			StoragePool.StoragePoolKey storagePoolKey = groupKeyToPoolKeyMap.get(groupKey);
			if (null == storagePoolKey) {
				continue;
			}
			long lun = ibmSvcMDisk.getLun();
			if (lun == -1) {
				continue;
			}

			StoragePool storagePool = storagePools.get(storagePoolKey);
			BackEndLun svcMDisk = svcCluster.createBackEndLun(ibmSvcMDisk.getMDiskName());
			svcMDisk.setGroup(mDiskGroup.getMDiskGroupName());
			svcCluster.getBackEndLuns().add(svcMDisk);
			storagePool.getBackendLunRefs().add(svcMDisk.getKey());

			// Only pools with disk refs, that is local thin-provisioned pools, become mixed pools;
			// backend pools never carry disk refs here.
			if (!storagePool.getDiskRefs().isEmpty()) {
				MixedCapacityPool mixedCapacityPool = mixedPools.get(storagePoolKey);
				if (mixedCapacityPool == null) {
					mixedCapacityPool = new MixedCapacityPool(storagePool);
					mixedPools.put(storagePoolKey, mixedCapacityPool);
				}
				mixedCapacityPool.getBackEndCapacity().add(ibmSvcMDisk.getCapacity());
			}

			String wwpn = ibmSvcMDisk.getWWPN();
			// For "many" (any case), the controller's WWPN list is used. A missing or empty list
			// throws and aborts the whole transform rather than emitting a LUN with no paths.
			if ("many".equalsIgnoreCase(wwpn)) {				
				List<String> wwpns = controllerWwpnMap.get(ibmSvcMDisk.getControllerWWNN());
				if ((wwpns == null) || (wwpns.size() == 0)) {					
					String error = "Cannot find WWPNs for controller with WWNN " + ibmSvcMDisk.getControllerWWNN();
					throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, error, error);
				}
				
				// create a path for each wwpn, i.e. the controller has more than one wwpn
				for (String wwn : wwpns) {
					BackEndPath svcMDiskPath = svcMDisk.createBackEndPath(null, wwn, lun);
					svcMDisk.getBackendPaths().add(svcMDiskPath);
				}
			} else {
				BackEndPath svcMDiskPath = svcMDisk.createBackEndPath(null, wwpn, lun);
				svcMDisk.getBackendPaths().add(svcMDiskPath);
			}
		}
		return mixedPools.values();
	}

	/**
	 * For each mixed pool, recomputes physical disk capacity from its disk refs and sets
	 * raw-to-usable to (local raw + back-end raw) / allocated.
	 */
	private void updateMixedPoolCapacities(Storage svcCluster, Collection<MixedCapacityPool> mixedPools) {
		for (MixedCapacityPool mixedCapacityPool : mixedPools) {
			StoragePool storagePool = mixedCapacityPool.getStoragePool();
			Capacity rawPhysicalCapacity = Capacity.create();
			
			for (Disk.DiskKey diskKey : storagePool.getDiskRefs()) {
				rawPhysicalCapacity.add(svcCluster.getDisks().get(diskKey).getCapacity());
			}

			storagePool.getCapacity().setPhysicalDiskCapacity(rawPhysicalCapacity);

			float rawLocalBytes = rawPhysicalCapacity.value(Capacity.Unit.BYTE);
			float rawBackEndBytes = mixedCapacityPool.backEndCapacity.value(Capacity.Unit.BYTE);

			// For example, 2000 local bytes plus 1000 back-end bytes over 2000 allocated gives a
			// ratio of 1.5.
			float rawBytes = rawLocalBytes + rawBackEndBytes;

			float totalBytes = storagePool.getCapacity().getTotalAllocated().value(Capacity.Unit.BYTE);
			float rawToUsableRatio = rawBytes / totalBytes;
			storagePool.getCapacity().setRawToUsableRatio(rawToUsableRatio);
		}
	}
	
	/**
	 * The first pass tags source and target vdisks and their volumes for every copy with both
	 * vdisks present, even stopped ones. It keeps non-stopped copies keyed by "source,target" and
	 * marks pairs that appear in both directions as ambiguous. The second pass emits a local
	 * synchronization for each remaining copy whose two vdisks were transformed into volumes.
	 */
	private void createFlashCopyStorageSynchronizations(IbmSvcCluster ibmSvcCluster, Storage svcCluster) throws SchemaException {
		IbmSvcVDisks vDisks = ibmSvcCluster.getIbmSvcVDisks();
		
		Map<String, IbmSvcFlashCopy> validatedCopies = new LinkedHashMap<>();
		for (IbmSvcFlashCopy thisFlashCopy : ibmSvcCluster.getIbmSvcFlashCopies().values()) {
			IbmSvcVDisk.Key sourceKey = thisFlashCopy.getSourceVDiskKey();
			IbmSvcVDisk.Key destKey = thisFlashCopy.getDestVDiskKey();
			String sourceVDiskID = sourceKey.getvDiskID();
			String targetVDiskID = destKey.getvDiskID();
			
			// For example, a copy from vdisk 3 to 7 has key "3,7" and reverse key "7,3".
			String thisFlashCopyKey = dotConcat(sourceVDiskID, targetVDiskID);
			String reverseFlashCopyKey = dotConcat(targetVDiskID, sourceVDiskID);

			IbmSvcVDisk sourceVDisk = vDisks.get(sourceKey);
			if (sourceVDisk == null) {
				logger.info(PackageContext.getLogPrefix() + " - Skipping FlashCopy " + thisFlashCopy.getName() + ". Can not find vdisk " + sourceKey);
				continue;
			}
			// The source is tagged before the target is checked, so a copy with a missing target
			// still marks its source vdisk.
			sourceVDisk.addVDiskType("FlashCopySource");
			sourceVDisk.setProtectionType(IbmSvcMirror.MirrorType.FLASH_COPY.getSanscreenDisplayString());

			IbmSvcVDisk destVDisk = vDisks.get(destKey);
			if (destVDisk == null) {
				logger.info(PackageContext.getLogPrefix() + " - Skipping FlashCopy " + thisFlashCopy.getName() + ". Can not find vdisk " + destKey);
				continue;
			}
			destVDisk.addVDiskType("FlashCopyTarget");

			BaseVolume.VolumeKey sourceVolumeKey = new BaseVolume.VolumeKey(svcCluster.getKey(), sourceVDisk.getVDiskName());
			updateVolumeTypeFromVDisk(ibmSvcCluster, thisFlashCopy.getSourceVDiskKey(), svcCluster, sourceVolumeKey);
			BaseVolume.VolumeKey destVolumeKey = new BaseVolume.VolumeKey(svcCluster.getKey(), destVDisk.getVDiskName());
			updateVolumeTypeFromVDisk(ibmSvcCluster, thisFlashCopy.getDestVDiskKey(), svcCluster, destVolumeKey);
			
			// Stopped copies are skipped after tagging, so they affect volume types but produce no
			// synchronization.
			boolean thisCopyIsStopped = "stopped".equals(thisFlashCopy.getStatus());
			if (thisCopyIsStopped) {
				logger.info(PackageContext.getLogPrefix() + " - Skipping stopped FlashCopy " + thisFlashCopy.getName());
				continue;
			}
			
			// If "7,3" is already present when "3,7" arrives, both keys are set to null so neither
			// direction is emitted; the LinkedHashMap keeps first-seen order for the rest.
			if (validatedCopies.containsKey(reverseFlashCopyKey)) {
				logger.warn(PackageContext.getLogPrefix() + " - Ambiguous flash copy direction between vdisks " + sourceVDisk.getVDiskName() + " and " + destVDisk.getVDiskName() + ", skipping flash copy between these endpoints.");
				validatedCopies.put(reverseFlashCopyKey, null);
				validatedCopies.put(thisFlashCopyKey, null);
			} else {
				validatedCopies.put(thisFlashCopyKey, thisFlashCopy);
			}
		}
		// Null entries are the ambiguous pairs set above.
		for (IbmSvcFlashCopy flashCopy : validatedCopies.values()) {
			if (flashCopy == null) {
				continue;
			}
			
			Volumes transformedVolumes = svcCluster.getVolumes();

			IbmSvcVDisk sourceDisk = ibmSvcCluster.getIbmSvcVDisks().get(flashCopy.getSourceVDiskKey());
			if (sourceDisk == null) {
				logger.info(PackageContext.getLogPrefix() + " - Skipping FlashCopy " + flashCopy.getName() + ". Can not find vdisk " + flashCopy.getSourceVDiskKey());
				continue;
			}
			BaseVolume.VolumeKey sourceKey = new BaseVolume.VolumeKey(svcCluster.getKey(), sourceDisk.getVDiskName());

			IbmSvcVDisk destDisk = ibmSvcCluster.getIbmSvcVDisks().get(flashCopy.getDestVDiskKey());
			if (destDisk == null) {
				logger.info(PackageContext.getLogPrefix() + " - Skipping FlashCopy " + flashCopy.getName() + ". Can not find vdisk " + flashCopy.getDestVDiskKey());
				continue;
			}
			BaseVolume.VolumeKey destKey = new BaseVolume.VolumeKey(svcCluster.getKey(), destDisk.getVDiskName());

			// Copies whose vdisks were skipped in createVolumes (no pool) have no volume and are
			// dropped here.
			if (!transformedVolumes.containsKey(sourceKey)) {
				logger.info(PackageContext.getLogPrefix() + " - Skipping FlashCopy " + flashCopy.getName() + ", unreported source vdisk " + sourceKey.getName());
				continue;
			}
			if (!transformedVolumes.containsKey(destKey)) {
				logger.info(PackageContext.getLogPrefix() + " - Skipping FlashCopy " + flashCopy.getName() + ", unreported destination vdisk " + destKey.getName());
				continue;
			}

			LocalStorageSynchronization localStorageSynch = svcCluster.createLocalStorageSynchronization(sourceKey.getName(), destKey.getName());
			svcCluster.getLocalStorageSynchronizations().add(localStorageSynch);
			localStorageSynch.setMode(IbmSvcMirror.MirrorType.FLASH_COPY.getSanscreenDisplayString());
			localStorageSynch.setModeEnum(IbmSvcMirror.MirrorType.FLASH_COPY.getStorageSynchronizationMode());
			localStorageSynch.setState(flashCopy.getStatus());
			localStorageSynch.setStateEnum(flashCopy.getStorageSynchronizationState());
		}
	}

	/**
	 * Joins the two ids with a comma, for example ("3","7") gives "3,7"; it is used only to build
	 * direction keys.
	 */
	private String dotConcat(String a, String b) {
		return a + "," + b;
	}

	/**
	 * Copies the vdisk's accumulated type and protection type onto the volume; nothing changes if
	 * either the vdisk or the volume is missing.
	 */
	private void updateVolumeTypeFromVDisk(IbmSvcCluster ibmSvcCluster, IbmSvcVDisk.Key vDiskKey, Storage storage, BaseVolume.VolumeKey volumeKey) {
		IbmSvcVDisk vDisk = ibmSvcCluster.getIbmSvcVDisks().get(vDiskKey);
		Volume volume = storage.getVolumes().get(volumeKey);
		if (volume != null && vDisk != null) {
			volume.setProtectionType(vDisk.getProtectionType());
			volume.setType(vDisk.getVDiskType());
		}
	}

	/**
	 * The first pass tags master and auxiliary vdisks by metro or global type and updates their
	 * volumes here. It skips mirrors where neither side is a volume and drops pairs seen in both
	 * directions, as with flash copies. The second pass creates a local synchronization when both
	 * sides are on the same cluster id, and a remote one otherwise.
	 */
	private void createMirrorStorageSynchronizations(IbmSvcCluster ibmSvcCluster, Storage svcCluster) throws SchemaException {
		IbmSvcVDisks vDisks = ibmSvcCluster.getIbmSvcVDisks();
		IbmSvcMirrors mirrors = ibmSvcCluster.getIbmSvcMirrors();
		
		Map<String, IbmSvcMirror> validatedMirrors = new LinkedHashMap<>();
		for (IbmSvcMirror mirror : mirrors.values()) {
			IbmSvcMirror.MirrorType mirrorType = mirror.getMirrorTypeEnum();

			IbmSvcVDisk.Key masterVDiskKey = mirror.getMasterVDiskKey();
			IbmSvcVDisk masterVDisk = vDisks.get(masterVDiskKey);

			IbmSvcVDisk.Key auxVDiskKey = mirror.getAuxVDiskKey();
			IbmSvcVDisk auxVDisk = vDisks.get(auxVDiskKey);

			// Get volumes to be updated
			Volume masterVolume = getTransformedVolumeForVDisk(svcCluster, masterVDisk);
			Volume auxVolume = getTransformedVolumeForVDisk(svcCluster, auxVDisk);
			
			// Every type other than METRO is tagged as global here, and only the master side gets
			// a protection type.
			if (masterVolume != null) {
				if (IbmSvcMirror.MirrorType.METRO.equals(mirrorType)) {
					masterVDisk.addVDiskType("MetroMirrorMaster");
					masterVDisk.setProtectionType(IbmSvcMirror.MirrorType.METRO.getSanscreenDisplayString());
				} else {
					masterVDisk.addVDiskType("GlobalMirrorMaster");
					masterVDisk.setProtectionType(IbmSvcMirror.MirrorType.GLOBAL.getSanscreenDisplayString());
				}
				masterVolume.setType(masterVDisk.getVDiskType());
				masterVolume.setProtectionType(masterVDisk.getProtectionType());
			}
			
			if (auxVolume != null) {
				if (IbmSvcMirror.MirrorType.METRO.equals(mirrorType)) {
					auxVDisk.addVDiskType("MetroMirrorAuxiliary");
				} else {
					auxVDisk.addVDiskType("GlobalMirrorAuxiliary");
				}
				auxVolume.setType(auxVDisk.getVDiskType());
			}
			// A mirror with just one transformed side is kept, since the other side may belong to
			// a remote cluster.
			if ((null == masterVolume) && (null == auxVolume)) {
				logger.info(PackageContext.getLogPrefix() + " - Skipping rc relationship " + mirror.getName() + ", neither master " + mirror.getMasterVDiskName() + " nor auxiliary " + mirror.getAuxVDiskName() + " vdisks were reported.");
				continue;
			}
			
			String sourceVDiskID = masterVDiskKey.getvDiskID();
			String targetVDiskID = auxVDiskKey.getvDiskID();
			
			String thisRCMirrorKey = dotConcat(sourceVDiskID, targetVDiskID); 
			String reverseRCMirrorKey = dotConcat(targetVDiskID, sourceVDiskID);
			if (validatedMirrors.containsKey(reverseRCMirrorKey)) {
				logger.warn(PackageContext.getLogPrefix() + " - Ambiguous rc mirror direction between vdisks " + sourceVDiskID + " and " + targetVDiskID + ", skipping rc mirror copy between these endpoints.");
				validatedMirrors.put(reverseRCMirrorKey, null);
				validatedMirrors.put(thisRCMirrorKey, null);
			} else {
				validatedMirrors.put(thisRCMirrorKey, mirror);
			}
		}
		
		for (IbmSvcMirror rcMirror : validatedMirrors.values()) {
			if (rcMirror == null) {
				continue;
			}
			
			String masterClusterID = rcMirror.getMasterClusterKey().getKeyValue();
			String masterVDiskName = rcMirror.getMasterVDiskName();
			String auxClusterID = rcMirror.getAuxClusterKey().getKeyValue();
			String auxVDiskName = rcMirror.getAuxVDiskName();
			
			// Update volume types
			Storage.StorageKey masterStorageKey = new Storage.StorageKey(masterClusterID);
			// Volume keys use the mirror's own cluster ids, so the volume update only takes effect
			// for the side whose cluster key matches this storage.
			BaseVolume.VolumeKey masterVolumeKey = new BaseVolume.VolumeKey(masterStorageKey, masterVDiskName);
			Storage.StorageKey auxStorageKey = new Storage.StorageKey(auxClusterID);
			BaseVolume.VolumeKey auxVolumeKey = new BaseVolume.VolumeKey(auxStorageKey, auxVDiskName);
			updateVolumeTypeFromVDisk(ibmSvcCluster, rcMirror.getMasterVDiskKey(), svcCluster, masterVolumeKey);
			updateVolumeTypeFromVDisk(ibmSvcCluster, rcMirror.getAuxVDiskKey(), svcCluster, auxVolumeKey);

			// Create StorageSynchronizations (either local or remote)
			StorageSynchronization storageSynchronization;
			// Same cluster ids give a local synchronization by vdisk names. Different ids give a
			// remote one that names both clusters.
			if (masterClusterID.equals(auxClusterID)) {
				storageSynchronization = svcCluster.createLocalStorageSynchronization(masterVDiskName, auxVDiskName);
				svcCluster.getLocalStorageSynchronizations().add((LocalStorageSynchronization) storageSynchronization);
			} else {
				storageSynchronization = svcCluster.createRemoteStorageSynchronization(masterClusterID, masterVDiskName, auxClusterID, auxVDiskName);
				svcCluster.getRemoteStorageSynchronizations().add((RemoteStorageSynchronization) storageSynchronization);
			}
			IbmSvcMirror.MirrorType mirrorType = rcMirror.getMirrorTypeEnum();
			storageSynchronization.setMode(mirrorType.getSanscreenDisplayString());
			storageSynchronization.setModeEnum(mirrorType.getStorageSynchronizationMode());
			storageSynchronization.setState(rcMirror.getStatus());
			storageSynchronization.setStateEnum(rcMirror.getStorageSynchronizationState());
		}
	}

	/**
	 * Returns null for a null vdisk or one with no transformed volume; the mirror code relies on
	 * this to skip tagging that side.
	 */
	private Volume getTransformedVolumeForVDisk(Storage svcCluster, IbmSvcVDisk vDisk) {
		if (vDisk == null) {
			return null;
		}
		BaseVolume.VolumeKey volumeKey = new BaseVolume.VolumeKey(svcCluster.getKey(), vDisk.getVDiskName());
		return svcCluster.getVolumes().get(volumeKey);
	}

	/**
	 * Creates a volume per vdisk whose group has a pool key, sets capacity, thin provisioning,
	 * encryption and auto tiering, then records compression per vdisk copy. Only then does it
	 * build synchronizations, which need the finished volume collection.
	 */
	private void createVolumes(IbmSvcCluster ibmSvcCluster, Storage svcCluster, Map<IbmSvcMDiskGroup.Key, StoragePool.StoragePoolKey> groupKeyToPoolKeyMap, String clusterIp, IbmSvcFoundationSummaryData performanceContext, boolean reportEasyTier)
			throws SchemaException {
		IbmSvcVDisks vDisks = ibmSvcCluster.getIbmSvcVDisks();
		Volumes volumes = svcCluster.getVolumes();
		StoragePools storagePools = svcCluster.getStoragePools();

		AutoTierPolicy.AutoTierPolicyKey autoTierPolicyKey = getAutoTierPolicyKey(svcCluster);

		for (IbmSvcVDisk ibmSvcVDisk : vDisks.values()) {
			// Vdisks in a group that was skipped or folded into its parent have no pool key and
			// get no volume.
			IbmSvcMDiskGroup mDiskGroup = ibmSvcVDisk.getMDiskGroup();
			if (null == mDiskGroup) {
				continue;
			}

			StoragePool.StoragePoolKey storagePoolKey = groupKeyToPoolKeyMap.get(mDiskGroup.getKey());
			if (null == storagePoolKey) {
				continue;
			}
			String vDiskId = ibmSvcVDisk.getKey().getvDiskID();
			String vDiskName = ibmSvcVDisk.getVDiskName();

			StoragePool storagePool = storagePools.get(storagePoolKey);
			Volume svcVDisk = svcCluster.createVolume(vDiskName, storagePool);
			volumes.add(svcVDisk);
			svcVDisk.setVirtual(storagePool.isVirtual());
			svcVDisk.setType(ibmSvcVDisk.getVDiskType());
			svcVDisk.setLabel(ibmSvcVDisk.getUID());
			svcVDisk.setUuid(ibmSvcVDisk.getUID());

			String ioGroupName = ibmSvcVDisk.getIOGroupName();
			svcVDisk.setHead(ioGroupName);
			svcVDisk.setDiskGroup(ioGroupName);

			// A volume is encrypted when the vdisk says "yes" (any case) or the pool is encrypted;
			// a null pool flag counts as not encrypted.
			svcVDisk.setEncrypted("yes".equalsIgnoreCase(ibmSvcVDisk.getEncrypt()) || Boolean.TRUE.equals(storagePool.isEncrypted()));

			String protectionType = ibmSvcVDisk.getProtectionType();
			if (null != protectionType) {
				svcVDisk.setProtectionType(protectionType);
			}

			Boolean isReplicaSource = ibmSvcVDisk.getReplicaSource();
			if (null != isReplicaSource) {
				svcVDisk.setReplicaSource(isReplicaSource);
			}

			Boolean isReplicaTarget = ibmSvcVDisk.getReplicaTarget();
			if (null != isReplicaTarget) {
				svcVDisk.setReplicaTarget(isReplicaTarget);
			}

			Capacity totalCapacity = ibmSvcVDisk.getCapacity();
			Capacity usedCapacity = ibmSvcVDisk.getUsedCapacity();
			Capacity realCapacity = ibmSvcVDisk.getRealCapacity();

			svcVDisk.getCapacity().setCapacity(totalCapacity);

			// Overallocation 0 or 100 counts as thick, while values such as 250 count as thin. A
			// used capacity that differs from the total also marks the volume thin.
			boolean thinProvisionedVDisk = ((ibmSvcVDisk.getOverallocation() != 0) && (ibmSvcVDisk.getOverallocation() != 100));
			boolean hasDeltaCapacity = (usedCapacity != null) && (usedCapacity.compareTo(totalCapacity) != 0);
			if ((ibmSvcVDisk.isSpaceEfficientCopy() == Boolean.TRUE) || (thinProvisionedVDisk) || hasDeltaCapacity) {
				svcVDisk.setThinProvisioned(true);
				//if the parent pool uses data reduction, set the used capacity to 0.
				boolean isDataReduction = "yes".equalsIgnoreCase(ibmSvcVDisk.getMDiskGroup().getDataReduction());
				// In data-reduction pools, used and written capacity are both zero bytes.
				// Otherwise used is the real capacity and written is the used capacity. Thick
				// volumes report their full size as used.
				svcVDisk.getCapacity().setUsedCapacity(isDataReduction ? Capacity.create(0L, Capacity.Unit.BYTE) : realCapacity);
				svcVDisk.getCapacity().setWrittenCapacity(isDataReduction ? Capacity.create(0L, Capacity.Unit.BYTE) : usedCapacity);
			} else {
				svcVDisk.getCapacity().setUsedCapacity(totalCapacity);
			}
			
			// The policy key is attached only when the policy was reported and the vdisk's Easy
			// Tier status is "Active" in any case; otherwise the key is cleared.
			if (reportEasyTier && "Active".equalsIgnoreCase(ibmSvcVDisk.getEasyTierStatus())) {
				svcVDisk.setAutoTiering(Boolean.TRUE);
				svcVDisk.setAutoTierPolicyKey(autoTierPolicyKey);
			} else {
				svcVDisk.setAutoTiering(Boolean.FALSE);
				svcVDisk.setAutoTierPolicyKey(null);
			}

			performanceContext.addVdiskIdToName(clusterIp, vDiskId, vDiskName);
		}

		IbmSvcVDiskCopies vDisksCopies = ibmSvcCluster.getIbmSvcVDiskCopies();
		Map<String, IbmSvcFoundationSummaryVolumeData> volumeData = performanceContext.getVolumeMap();

		for (IbmSvcVDiskCopy ibmSvcVDiskCopy : vDisksCopies.values()) {
			// The copy's volume name comes from the vdisk name and copy id; copies whose name
			// matches no volume are logged and skipped.
			String volumeName = Utils.getVolumeName(ibmSvcVDiskCopy.getVdiskName(), ibmSvcVDiskCopy.getCopyId());
			BaseVolume.VolumeKey volumeKey = new BaseVolume.VolumeKey(svcCluster.getKey(), volumeName);
			Volume volume = volumes.get(volumeKey);
			if (volume == null) {
				logger.debug("Unable to find volume with key " + volumeKey + " referenced by IbmSvcDiskCopy");
				continue;
			}

			try {
				double uncompressedUsedCapacity = Double.parseDouble(ibmSvcVDiskCopy.getUncompressedUsedCapacity());
				double usedCapacity = Double.parseDouble(ibmSvcVDiskCopy.getUsedCapacity());

				if (uncompressedUsedCapacity > 0) {
					volume.setCompressionEnabled(true);
					// For example, 200 uncompressed and 50 used give savings of 75 percent and 150
					// units of space. A copy with zero uncompressed use is left unmarked.
					double compressionSavingsPercent = (1 - (usedCapacity / uncompressedUsedCapacity)) * 100;
					double compressionSavingsSpace = uncompressedUsedCapacity - usedCapacity;

					volumeData.put(volumeName, new IbmSvcFoundationSummaryVolumeData(volumeName, true, compressionSavingsPercent, compressionSavingsSpace));
				}
			} catch (NumberFormatException e1) {
				logger.warn("string of uncompressedUsedCapacity and usedCapacity does not have the appropriate numeric format: " + e1.getMessage(), e1);
			} catch (Exception e2) {
				logger.warn("Unable to get valid uncompressedUsedCapacity and usedCapacity with error: " + e2.getMessage(), e2);
			}
		}
		// All three synchronization steps must run after the volume loop, because they look
		// volumes up in the storage by key.
		createFlashCopyStorageSynchronizations(ibmSvcCluster, svcCluster);
		createMirrorStorageSynchronizations(ibmSvcCluster, svcCluster);
		createVdiskCopySynchronization(ibmSvcCluster, svcCluster);
	}

	/**
	 * For each vdisk with entries in the copy map, creates one synchronous local synchronization
	 * from the vdisk to each listed copy, labelled as a volume mirror.
	 */
	private void createVdiskCopySynchronization(IbmSvcCluster ibmSvcCluster, Storage svcCluster) throws SchemaException {
		Map<IbmSvcVDisk.Key, List<IbmSvcVDisk.Key>> vdiskCopyMap = ibmSvcCluster.getIbmSvcVDisks().getVdiskCopyMap();
		for (IbmSvcVDisk.Key vdiskKey : vdiskCopyMap.keySet()) {
			IbmSvcVDisk vdisk = ibmSvcCluster.getIbmSvcVDisks().get(vdiskKey);
			for (IbmSvcVDisk.Key vdiskCopyKey : vdiskCopyMap.get(vdiskKey)) {
				IbmSvcVDisk vdiskCopy = ibmSvcCluster.getIbmSvcVDisks().get(vdiskCopyKey);
				LocalStorageSynchronization localStorageSynch = svcCluster.createLocalStorageSynchronization(vdisk.getVDiskName(), vdiskCopy.getVDiskName());
				svcCluster.getLocalStorageSynchronizations().add(localStorageSynch);
				localStorageSynch.setModeEnum(StorageSynchronizationMode.SYNCHRONOUS);
				localStorageSynch.setMode(IbmSvcMirror.MirrorType.VOLUME_MIRROR.getSanscreenDisplayString());
			}
		}
	}

	/**
	 * Builds, per I/O group, the set of host-I/O WWPNs and the set of node iSCSI names. Then, for
	 * each host mapping of an online vdisk that has a volume, it adds one map per group WWPN, FC
	 * masks and aliases per host WWPN, and iSCSI masks per host node and group name.
	 */
	private void createVolumeMapsMasksAndAliases(StorageRoot odata2Root, IbmSvcCluster ibmSvcCluster, Storage svcCluster) throws SchemaException {
		Map<String, Set<String>> ioGroupIdToPortWwnMap = new HashMap<>();
		Map<String, Set<String>> ioGroupIdToIscsiNameMap = new HashMap<>();
		// Each node's I/O group gets a WWPN set even if all its ports are filtered out; iSCSI sets
		// exist only for groups with at least one named node.
		for (IbmSvcNode node : ibmSvcCluster.getIbmSvcNodes().values()) {
			String ioGroupId = node.getIoGroupId();
			if (!ioGroupIdToPortWwnMap.containsKey(ioGroupId)) {
				ioGroupIdToPortWwnMap.put(ioGroupId, new HashSet<String>());
			}
			for (IbmSvcStorageWWPN ibmSvcStorageWWPN : node.getIbmSvcStorageWWPNs().values()) {
				if (!ibmSvcStorageWWPN.isHostIoPermitted()) {
					continue;
				}
				ioGroupIdToPortWwnMap.get(ioGroupId).add(ibmSvcStorageWWPN.getWWPN());
			}
			
			// collect the node iSCSI names per IO group
			if (!StringUtils.isEmpty(node.getIscsiName())){
				if (!ioGroupIdToIscsiNameMap.containsKey(ioGroupId)) {
					ioGroupIdToIscsiNameMap.put(ioGroupId, new HashSet<String>());
				}
				
				ioGroupIdToIscsiNameMap.get(ioGroupId).add(node.getIscsiName());
			}
		}
		Volumes volumes = svcCluster.getVolumes();
		IbmSvcVDiskHostMaps vDiskHostMaps = ibmSvcCluster.getIbmSvcVDiskHostMaps();
		for (IbmSvcVDiskHostMap ibmSvcHostMap : vDiskHostMaps.values()) {
			IbmSvcVDisk ibmSvcVDisk = ibmSvcHostMap.getVDisk();
			// Mappings to vdisks that are not online are skipped, so such volumes get no maps or
			// masks from this step.
			if (IbmSvcVDisk.Status.ONLINE != ibmSvcVDisk.getStatus()) {
				continue;
			}
			IbmSvcMDiskGroup mDiskGroup = ibmSvcVDisk.getMDiskGroup();
			if (null == mDiskGroup) {
				continue;
			}

			IbmSvcHost.Key hostKey = ibmSvcHostMap.getHostKey();
			IbmSvcHosts hosts = ibmSvcCluster.getIbmSvcHosts();
			IbmSvcHost ibmSvcHost = hosts.get(hostKey);

			Volume svcVDisk = volumes.findByName(ibmSvcVDisk.getVDiskName());
			if (null == svcVDisk) {
				continue;
			}

			String ioGroupId = ibmSvcVDisk.getIoGroupId();
			// For example, an I/O group with 4 WWPNs yields 4 maps, each carrying the mapping's
			// SCSI id as its LUN.
			if ((ioGroupId != null) && (ioGroupIdToPortWwnMap.get(ioGroupId) != null)) {
				for (String wwpn : ioGroupIdToPortWwnMap.get(ioGroupId)) {
					VolumeMap volumeMap = svcVDisk.createVolumeMap(wwpn, ibmSvcHost.getHostName());
					svcVDisk.getMaps().add(volumeMap);
					volumeMap.getLUNs().add((long) ibmSvcHostMap.getSCSIID());
				}
			} else {
				// With no I/O group id, or one without a port set, one map with no storage port is
				// still added so the host mapping is kept.
				VolumeMap volumeMap = svcVDisk.createVolumeMap(null, ibmSvcHost.getHostName());
				svcVDisk.getMaps().add(volumeMap);
				volumeMap.getLUNs().add((long) ibmSvcHostMap.getSCSIID());
			}

			// For example, a host with 2 WWPNs adds 2 FC masks and 2 root aliases for each of its
			// vdisk mappings, so a host mapped to several vdisks repeats its aliases.
			IbmSvcHostWWPNs allHostWWPNs = ibmSvcHost.getIbmSvcHostWWPNs();
			for (IbmSvcHostWWPN hostWWPN : allHostWWPNs.values()) {
				String hostWWN = hostWWPN.getHostWWPN();
				VolumeMask volumeMask = svcVDisk.createVolumeMask(null, hostWWN, ibmSvcHost.getHostName());
				svcVDisk.getMasks().add(volumeMask);
				volumeMask.setType(Volume.MapMaskType.FC);

				WWNAlias alias = odata2Root.createStorageHostAlias(ibmSvcHost.getHostName(), hostWWPN.getHostWWPN());
				odata2Root.getWWNAliases().add(alias);
			}

			// Each host iSCSI node is paired with every node iSCSI name in the vdisk's I/O group,
			// so 2 host nodes and 2 group names give 4 masks.
			IbmSvcHostIscsiNodes iscsiNodes = ibmSvcHost.getIbmSvcHostIscsiNodes();
			for (IbmSvcHostIscsiNode iscsiNode : iscsiNodes.values()) {
				if ((ioGroupId != null) && (ioGroupIdToIscsiNameMap.get(ioGroupId) != null)) {
					for (String iscsiName : ioGroupIdToIscsiNameMap.get(ioGroupId)) {
						VolumeMask volumeMask = svcVDisk.createVolumeMask(iscsiName, iscsiNode.getKey().getKeyValue(), ibmSvcHost.getHostName());
						svcVDisk.getMasks().add(volumeMask);
						volumeMask.setType(Volume.MapMaskType.ISCSI);
					}
				}
			}
		}
	}

	/**
	 * Pairs a local pool with the summed capacity of the external MDisks that
	 * createBackEndLunsAndPaths placed in it, for use by updateMixedPoolCapacities.
	 */
	private static class MixedCapacityPool {
		private final StoragePool storagePool;
		/**
		 * Starts empty and grows through the getter each time another external MDisk of the pool
		 * gets a LUN.
		 */
		private final Capacity backEndCapacity = Capacity.create();

		private MixedCapacityPool(StoragePool storagePool) {
			this.storagePool = storagePool;
		}

		public StoragePool getStoragePool() {
			return storagePool;
		}

		public Capacity getBackEndCapacity() {
			return backEndCapacity;
		}
	}
}
