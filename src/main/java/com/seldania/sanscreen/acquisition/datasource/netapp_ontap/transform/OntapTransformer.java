/*
 * Converts one collected cluster snapshot into a storage schema tree: it creates a Storage in the
 * given root, wraps all inputs in a shared Context, and fills the storage identity, capability,
 * disk, back-end LUN and node data itself. It then hands the same Context to helper transformers
 * for SVMs, ports, pools, volumes, qtrees, quotas, shares, maps, iSCSI nodes and synchronizations,
 * in a fixed order. The storage-level step must run first, because it resets the capacity totals
 * that the disk loop adds to and sets the microcode version that each node copies. A disk group
 * failure is logged and not rethrown.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;
import com.seldania.commons.util.MapOfMaps;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAdapter;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAdapters;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggregate;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisk;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDiskPathInfo;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiInterimLicense;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLicenseV2;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLicenseV2s;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiMetroclusterNode;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeDetail;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectName;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPlex;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiRaidGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapTransformerSupport.Context;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.BackEndLun;
import com.seldania.sanscreen.acquisition.schema.odata2.BackEndPath;
import com.seldania.sanscreen.acquisition.schema.odata2.DeviceCapability;
import com.seldania.sanscreen.acquisition.schema.odata2.Disk;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageCapacity;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.util.servercache.ServerInternalVolume;
import com.seldania.util.Capacity;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFlashDevice;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLif;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNode;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeFailover;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageNode;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.Objects;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class OntapTransformer extends OntapPerfTransformerBase {

	private static final Logger LOG = Logger.getLogger(OntapTransformer.class);

	/**
	 * Group 1 is "major.minor", group 2 an optional ".patch", and groups 3 to 5 optional P, D and
	 * X suffixes with digits, each appended in that order when present.
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+\\.\\d+)(\\.\\d+)?(P\\d+)?(D\\d+)?(X\\d+)?");

	private static final String FLEX_VOL = "FlexVol";
	private static final String FLEX_CLONE = "FlexClone";
	private static final String INT_VOL_REPLICA = "Internal Volume Replica";
	private static final String NETGROUP_OUTPUT = "Output for netgroup ";
	private static final String BASE = "base";
	private static final String NFS = "nfs";
	private static final String CIFS = "cifs";
	private static final String ISCSI = "iscsi";
	private static final String FCP = "fcp";
	static final int MAX_RECUR_DEPTH = 10;

	private MapOfMaps<String, String, ServerInternalVolume> internalVolumesByNameStorageIp = new MapOfMaps<>();
	private Map<String, String> storageManageUrlToIpMap = new HashMap<>();

	private static final String STORAGE_GRID_IPS = "storage_grid_ips";
	private static final float MAX_DEDUP_SAVINGS = 0.99999F;

	/**
	 * Entry point for one cluster; all transformers write into the single Storage created here,
	 * and the SchemaException of any step except the disk group aborts the whole transform.
	 */
	public static void transform(NetAppOntapDataSource ontapFoundationPackage,
			ZapiCluster zapiCluster, StorageRoot odataStorageRoot, ZapiPerfObjectName lastVolumeStats,
			ZapiPerfObjectName lastWorkloadVolumeStats, ZapiPerfObjectName lastLunStats, long ciTsMs) throws SchemaException {

		// The storage is keyed by the cluster UUID and attached to the root before it is
		// populated, so every later step works on an object already in the tree.
		com.seldania.sanscreen.acquisition.schema.odata2.Storage storage = odataStorageRoot
				.createStorage(zapiCluster.getUuid());
		odataStorageRoot.getStorages().add(storage);

		// The Context carries the config, cluster model, target storage, the three previous perf
		// samples and the timestamp to every transformer below.
		final Context ctx = new Context(ontapFoundationPackage, zapiCluster, storage,
				lastVolumeStats, lastWorkloadVolumeStats, lastLunStats, ciTsMs);

		OntapTransformerSupport.loadStorageGridServerData(ctx);

		// Order matters: transformStorage sets the microcode version that transformStorageNodes
		// copies into each node and creates the empty raw, spare and failed capacities that
		// transformDisksAndBackEndLuns adds to.
		transformStorage(ctx);
		transformDeviceCapabilities(ctx);
		transformDisksAndBackEndLuns(ctx);
		transformStorageNodes(ctx);

		OntapSvmAndIscsiTransformer.transformSvms(ctx);
		OntapStoragePoolAndPortTransformer.transformControllersAndPorts(ctx);
		OntapStoragePoolAndPortTransformer.transformStoragePools(ctx);
		OntapInternalVolumeTransformer.transformInternalVolumes(ctx);
		OntapQtreeQuotaAndQosTransformer.transformQtrees(ctx);
		OntapQtreeQuotaAndQosTransformer.transformQuotas(ctx);
		OntapShareTransformer.transformShares(ctx);
		OntapVolumeAndSynchronizationTransformer.transformVolumes(ctx);
		OntapVolumeAndSynchronizationTransformer.transformVolumeMapsAndMasks(ctx);
		OntapSvmAndIscsiTransformer.transformIscsiNodes(ctx);

		OntapVolumeAndSynchronizationTransformer.transformSynchronizations(ctx);
		
		// A disk group failure is only logged, so the storage tree built so far is still kept in
		// the root and the call returns normally.
		try {
			OntapTransformerSupport.transformDiskGroup(storage, ctx);
		} catch (SchemaException se) {
			LOG.error("Failedto transform diskgroup : " + se.getMessage() , se);
		}
	}

	/**
	 * Builds the microcode version from the cluster version string, using ".0"
	 * when the version has no third component.
	 */
	private static String buildMicrocodeVersion(ZapiCluster zapiCluster) {
		// find() searches anywhere in the string, so text around the version is ignored; for
		// example "Release 9.8P3 built" matches "9.8" and "P3" with no patch group and yields
		// "9.8.0P3 clustered Data ONTAP".
		Matcher matcher = VERSION_PATTERN.matcher(zapiCluster.getVersion());
		StringBuilder microcodeVersion = new StringBuilder();
		if (matcher.find()) {
			microcodeVersion.append(matcher.group(1));
			if (matcher.group(2) != null) {
				microcodeVersion.append(matcher.group(2));
			} else {
				// A missing patch component is padded so the result always has three numeric
				// parts, e.g. "9.8" becomes "9.8.0".
				microcodeVersion.append(".0");
			}
			if (matcher.group(3) != null) {
				microcodeVersion.append(matcher.group(3));
			}
			if (matcher.group(4) != null) {
				microcodeVersion.append(matcher.group(4));
			}
			if (matcher.group(5) != null) {
				microcodeVersion.append(matcher.group(5));
			}
		} else {
			// fall back to the generation, major and minor version fields
			microcodeVersion.append(zapiCluster.getVersionGeneration()).append(".")
				.append(zapiCluster.getVersionMajor()).append(".")
				.append(zapiCluster.getVersionMinor());
		}
		// The suffix is appended on both paths, whether the pattern matched or the numeric version
		// fields were used.
		microcodeVersion.append(" clustered Data ONTAP");
		return microcodeVersion.toString();
	}

	/**
	 * Fills the storage identity fields and resets its capacity totals; it runs before the disk
	 * and node steps that depend on both.
	 */
	private static void transformStorage(Context ctx) {
		ZapiCluster zapiCluster = ctx.cluster;
		com.seldania.sanscreen.acquisition.schema.odata2.Storage storage = ctx.storage;
		
		String managementIp = ctx.config.getIP();
		// The manage URL is set only for clusters at version 8.3 or later; for older clusters it
		// stays unset.
		if (zapiCluster.atLeast("8.3")) {
			String connectionType = ctx.config.getConnectionType();
			String proto = connectionType.startsWith("HTTPS") ? "HTTPS" : "HTTP";
			storage.setManageURL(proto + "://" + managementIp + ":"
					+ ctx.config.getPort());
		}

		storage.setDisplayIP(ctx.config.getIP());
		storage.setName(zapiCluster.getName());
		storage.setManufacturer("NetApp");
		storage.setSerialNumber(zapiCluster.getSerialNumber());
		storage.setMicrocodeVersion(buildMicrocodeVersion(zapiCluster));
		storage.setSupportActiveActive(true);
		storage.setCluster(true);

		// Each capacity is replaced by a fresh empty value, so the disk loop accumulates from zero
		// rather than from earlier values.
		StorageCapacity capacity = storage.getCapacity();
		capacity.setRawCapacity(Capacity.create());
		capacity.setSpareRaw(Capacity.create());
		capacity.setFailedRaw(Capacity.create());
	}

	/**
	 * Each supported technology first gets an unlicensed, inactive, unused capability; a licensed
	 * capability with active and used flags is then added for each recognized license service.
	 */
	private static void transformDeviceCapabilities(Context ctx) throws SchemaException {
		com.seldania.sanscreen.acquisition.schema.odata2.Storage storage = ctx.storage;
		// always add a default capability for every supported technology
		for (Storage.SupportedTechnology supportedTechnology : Storage.SupportedTechnology.values()) {
			DeviceCapability defaultCapability = storage.createDeviceCapability(supportedTechnology);
			storage.getCapabilities().add(defaultCapability);
			defaultCapability.setLicensed(false);
			defaultCapability.setActive(false);
			defaultCapability.setUsed(false);
		}
		Set<String> activeProtocols = new HashSet<>();
		Set<String> usedProtocols = new HashSet<>();

		ZapiCluster zapiCluster = ctx.cluster;
		// get active protocols from all VServers together
		for (ZapiVServer zapiVServer : zapiCluster.getVServers()) {
			activeProtocols
					.addAll(Arrays.asList(StringUtils.split(zapiVServer.getAllowedProtos(), ',')));
		}
		// A protocol counts as used only when the cluster shows evidence of it: CIFS shares for
		// cifs, portal groups for iscsi and FCP LIFs for fcp.
		if (!zapiCluster.getCifsShares().isEmpty()) {
			usedProtocols.add(CIFS);
		}

		if (!zapiCluster.getPortalGroups().isEmpty()) {
			usedProtocols.add(ISCSI);
		}

		if (!zapiCluster.getFcpLifs().isEmpty()) {
			usedProtocols.add(FCP);
		}

		ZapiLicenseV2s licenseV2s = zapiCluster.getLicensesV2();

		for (ZapiLicenseV2 zapiLicense : zapiCluster.getLicensesV2()) {
			transformDeviceCapabilty(ctx.storage, zapiLicense.getLicensedPackage(), activeProtocols,
					usedProtocols);
		}

		// Interim licenses are consulted only when the cluster reports no V2 licenses at all; with
		// any V2 license present they are ignored.
		if (!licenseV2s.isEmpty()) {
			return;
		}

		for (ZapiInterimLicense interimLicense : zapiCluster.getInterimLicenses()) {
			transformDeviceCapabilty(ctx.storage, interimLicense.getService(), activeProtocols,
					usedProtocols);
		}
	}

	/**
	 * Adds a licensed device capability for the given ONTAP license service;
	 * services without a matching technology are skipped.
	 */
	private static void transformDeviceCapabilty(com.seldania.sanscreen.acquisition.schema.odata2.Storage storage,
			String service, Set<String> activeProtocols, Set<String> usedProtocols)
					throws SchemaException {
		final Storage.SupportedTechnology supportedTechnology;
		final boolean isActive;
		final boolean isUsed;
		// Service names are matched exactly against the lowercase constants, so a case difference
		// falls through to the default and is skipped.
		switch (service) {
		// The base license maps to NAS and is always reported active and used, regardless of the
		// protocol sets.
		case BASE:
			supportedTechnology = Storage.SupportedTechnology.NAS;
			isActive = true;
			isUsed = true;
			break;
		case CIFS:
			supportedTechnology = Storage.SupportedTechnology.CIFS;

			isActive = activeProtocols.contains(CIFS);
			isUsed = usedProtocols.contains(CIFS);
			break;
		case ISCSI:
			supportedTechnology = Storage.SupportedTechnology.ISCSI;

			isActive = activeProtocols.contains(ISCSI);
			isUsed = usedProtocols.contains(ISCSI);
			break;
		case FCP:
			supportedTechnology = Storage.SupportedTechnology.FC;

			isActive = activeProtocols.contains(FCP);
			isUsed = usedProtocols.contains(FCP);
			break;

		case NFS:
			supportedTechnology = Storage.SupportedTechnology.NFS;
			isActive = activeProtocols.contains(NFS);
			isUsed = usedProtocols.contains(NFS);
			break;

		default:
			return; // just skip...
		}

		// Only recognized services reach this point, since the default branch returns before a
		// capability is created.
		DeviceCapability deviceCapability = storage.createDeviceCapability(supportedTechnology);
		storage.getCapabilities().add(deviceCapability);
		deviceCapability.setLicensed(true);
		deviceCapability.setActive(isActive);
		deviceCapability.setUsed(isUsed);
	}

	/**
	 * Creates one Disk per physical disk and one BackEndLun per virtual disk, adds disk sizes to
	 * the storage raw, spare and failed totals, and records the keys of disks owned by remote
	 * MetroCluster partners instead of creating them.
	 */
	private static void transformDisksAndBackEndLuns(Context ctx) throws SchemaException {
		// map each RAID group name to the name of the node owning its aggregate
		Map<String, String> zapiRaidGroupNameToNodeName = new HashMap<>();
		for (ZapiAggregate zapiAggregate : ctx.cluster.getAggregates()) {

			String aggrKey = zapiAggregate.getUuid();
			// Aggregates whose UUID the context does not map to a node are skipped, so disks in
			// their RAID groups later get the group "N/A".
			if (ctx.aggrUuidToNodeUuid.containsKey(aggrKey)) {
				ZapiNodeDetail zapiNodeDetail = ctx.cluster.getNodeDetails()
						.get(ctx.aggrUuidToNodeUuid.get(aggrKey));
				
				for (ZapiPlex zapiPlex : zapiAggregate.getPlexes()) {
					for (ZapiRaidGroup zapiRaidGroup : zapiPlex.getRaidGroups()) {
						// The key is the RAID group name as reported, which must look like
						// "/aggr/plex/rg" to match the key built for each disk below; a later
						// group with the same name overwrites the node name.
						zapiRaidGroupNameToNodeName.put(zapiRaidGroup.getName(),
								zapiNodeDetail.getName());
					}
					
				}
			}
		}

		// Comparing with Boolean.TRUE treats a null configuration flag as not MetroCluster.
		final boolean isMetroCluster = Boolean.TRUE == ctx.cluster.isMetroClusterConfigured();

		// Remote nodes are the partner names of MetroCluster entries whose own node is a node of
		// this cluster; without MetroCluster the set is empty.
		final Set<String> remoteNodes = isMetroCluster ? ctx.cluster.getMetroclusterNodes().stream()
				.filter(n -> ctx.cluster.getNodes().contains(n.getNode()))
				.map(ZapiMetroclusterNode::getPartnerNodeName).collect(Collectors.toSet()) : Collections.emptySet();

		int failedDIksCount = 0;
		ZapiAdapters adapters = ctx.cluster.getAdapters();
		for (ZapiDisk zapiDisk : ctx.cluster.getDisks()) {
			if (zapiDisk.isFromReplicationApplianceVendor()) {
				continue; // skip disks from the replication appliance vendor
			}

			// Disks owned by a remote partner get no Disk object; only their key string is stored
			// in the context.
			if (isMetroCluster && remoteNodes.contains(zapiDisk.getOwnerNodeName())) {
				Disk.DiskKey diskKey = new Disk.DiskKey(zapiDisk.getUid(), zapiDisk.getDiskName());
				ctx.getRemoteDiskKeys().add(diskKey.toString());
				continue;
			}

			// A virtual disk becomes a back-end LUN, and finding any such disk marks the whole
			// storage as virtual.
			if (zapiDisk.isVirtual()) {
				// virtual, add a backend LUN
				BackEndLun backEndLun = ctx.storage.createBackEndLun(zapiDisk.getDiskName());
				ctx.storage.getBackEndLuns().add(backEndLun);
				ctx.storage.setVirtual(true);

				for (ZapiDiskPathInfo diskPath : zapiDisk.getPaths()) {
					String nodeName = diskPath.getNode();
					// The adapter key is "<node>.<initiator port>", e.g. node "n1" and port "0a"
					// give "n1.0a"; paths whose adapter is unknown or whose normalized WWN is
					// empty are skipped.
					String localPortName = String.format("%s.%s", nodeName,
							diskPath.getInitiatorPortName());
					if (!adapters.contains(localPortName)) {
						continue;
					}
					ZapiAdapter localPort = adapters.get(localPortName);

					String localPortWwn = OntapTransformerSupport.normalizeWWN(localPort.getPortWwn());
					if (StringUtils.isEmpty(localPortWwn)) {
						continue;
					}
					String remotePortWwn = OntapTransformerSupport.normalizeWWN(diskPath.getTargetWwpn());
					Long lun = diskPath.getLun();
					BackEndPath backEndPath = backEndLun.createBackEndPath(localPortWwn,
							remotePortWwn, lun);
					backEndLun.getBackendPaths().add(backEndPath);
				}

				// Virtual disk sizes count toward raw capacity only on Cloud Volumes ONTAP
				// clusters.
				if (ctx.cluster.isCloudVolumeOntapCluster()) {
					ctx.storage.getCapacity().getRawCapacity().add(zapiDisk.getCalculatedBytes());
				}

				continue;
			}

			Disk disk = ctx.storage.createDisk(zapiDisk.getUid(), zapiDisk.getDiskName());
				ctx.storage.getDisks().add(disk);

			disk.setVendor(zapiDisk.getVendor());
			disk.setModel(zapiDisk.getModel());
			disk.setSerialNumber(zapiDisk.getSerialNum());
			disk.setEncrypted(zapiDisk.getEncrypted());

			String position = zapiDisk.getPosition();

			// A failed flag wins over everything else; otherwise status is set only when a
			// position exists, using the upper-cased container type as text and "broken" or the
			// position for the enum. With no position and no failure the status stays unset.
			if (Boolean.TRUE == zapiDisk.getFailed()) {
				disk.setStatus(Disk.DiskStatus.FAILED.toString());
				disk.setStatusEnum(Disk.DiskStatus.FAILED);
			} else if (StringUtils.isNotEmpty(position)) {
				String containerType = zapiDisk.getContainerType();
				disk.setStatus(StringUtils.upperCase(containerType));

				if (StringUtils.equals("broken", containerType)) {
					disk.setStatusEnum(Disk.DiskStatus.FAILED);
				} else {
					switch (position) {

					case "data":
					case "present":
					case "dparity":
					case "parity":
					case "shared":
					case "tparity":
						disk.setStatusEnum(Disk.DiskStatus.NORMAL);
						break;

					case "copy":
						disk.setStatusEnum(Disk.DiskStatus.COPYING);
						break;

					case "pending":
						disk.setStatusEnum(Disk.DiskStatus.PENDING);
						break;
					case "orphan":
					default:
						disk.setStatusEnum(Disk.DiskStatus.OTHER);
						break;
					}
				}
			}

			// The location starts with the cluster name and appends shelf and bay only when
			// present, e.g. "Node c1 shelf 2 bay 5".
			StringBuilder location = new StringBuilder().append("Node ").append(ctx.cluster.getName());
			String shelf = zapiDisk.getShelf();
			if (StringUtils.isNotEmpty(shelf)) {
				location.append(" shelf ").append(shelf);
			}
			String bay = zapiDisk.getBay();
			if (StringUtils.isNotEmpty(bay)) {
				location.append(" bay ").append(bay);
			}
			disk.setLocation(location.toString());

			// The raw type string is kept as given, while the enum groups variants, e.g. "BSAS"
			// and "FSAS" map to SATA; unknown types become OTHER and an empty type leaves both
			// unset.
			String effectiveDiskType = zapiDisk.getEffectiveDiskType();
			if (StringUtils.isNotEmpty(effectiveDiskType)) {
				disk.setType(effectiveDiskType);
				switch (effectiveDiskType) {

				case "ATA":
				case "EATA":
				case "XATA":
					disk.setDiskTypeEnum(Disk.DiskType.ATA);
					break;

				case "FCAL":
					disk.setDiskTypeEnum(Disk.DiskType.FC);
					break;

				case "SAS":
				case "XSAS":
					disk.setDiskTypeEnum(Disk.DiskType.SAS);
					break;

				case "SATA":
				case "MSATA":
				case "BSAS":
				case "FSAS":
					disk.setDiskTypeEnum(Disk.DiskType.SATA);
					break;

				case "SSD":
					disk.setDiskTypeEnum(Disk.DiskType.SSD);
					break;
				case "LUN":
				case "SCSI":
				case "UNKNOWN":
				default:
					disk.setDiskTypeEnum(Disk.DiskType.OTHER);
					break;
				}
			}

			String containerType = zapiDisk.getContainerType();
			// The container type gives the role for spare, broken, unassigned and unknown disks;
			// every other container type leaves the role empty for the position fallback below.
			switch (containerType) {
			case "spare":
				disk.setRole(StringUtils.upperCase(containerType));
				disk.setDiskRoleEnum(Disk.DiskRole.SPARE);
				break;
			case "broken":
				disk.setRole(StringUtils.upperCase(containerType));
				disk.setDiskRoleEnum(Disk.DiskRole.FAULTY);
				break;
			case "unassigned":
			case "unknown":
				disk.setRole("PRESENT");
				disk.setDiskRoleEnum(Disk.DiskRole.UNALLOCATED);
				break;
			default:
				break;
			}

			// The position fallback runs only when no role text was set; "data" sets the DATA enum
			// but leaves the role text empty.
			if (StringUtils.isEmpty(disk.getRole()) && StringUtils.isNotEmpty(position)) {
				switch (position) {
				case "shared":
					disk.setRole(StringUtils.upperCase(position));
					disk.setDiskRoleEnum(Disk.DiskRole.DATA);
					break;

				case "data":
					disk.setDiskRoleEnum(Disk.DiskRole.DATA);
					break;
				case "dparity":
				case "parity":
				case "tparity":
					disk.setDiskRoleEnum(Disk.DiskRole.PARITY);
					disk.setRole(StringUtils.upperCase(position));
					break;
				default:
					disk.setDiskRoleEnum(Disk.DiskRole.OTHER);
					break;
				}
			}

			Long rpm = zapiDisk.getRpm();
			// Any disk with a missing or zero RPM, and any SSD, gets the fixed speed and is typed
			// as SSD, so this can override the type set above.
			if (rpm != null && rpm != 0 && disk.getDiskTypeEnum() != Disk.DiskType.SSD) {
				disk.setSpeed(rpm.intValue());
			} else {
				disk.setSpeed(1000000); // assume SSDs are very fast
				disk.setDiskTypeEnum(Disk.DiskType.SSD);
			}
			// Size is sectors times bytes per sector, e.g. 1000 sectors of 512 bytes gives 512000
			// bytes.
			disk.setCapacity(Capacity.create(
					zapiDisk.getCapacitySectors() * zapiDisk.getBytesPerSector(), Capacity.Unit.BYTE));

			// Every physical disk adds to raw capacity; spare and faulty disks are also added to
			// their own subtotal.
			ctx.storage.getCapacity().getRawCapacity().add(disk.getCapacity());

			if (disk.getDiskRoleEnum() == Disk.DiskRole.SPARE) {
				ctx.storage.getCapacity().getSpareRaw().add(disk.getCapacity());
			} else if (disk.getDiskRoleEnum() == Disk.DiskRole.FAULTY) {
				ctx.storage.getCapacity().getFailedRaw().add(disk.getCapacity());
			}

			// The joiner's "/" prefix yields "/aggr1/plex0/rg0" for aggregate "aggr1", plex
			// "plex0" and RAID group "rg0", the same form used as the map key.
			String raidGroupName = new StringJoiner("/", "/", "")
				.add(zapiDisk.getAggregateName())
				.add(zapiDisk.getPlexName())
				.add(zapiDisk.getRaidGroupName())
				.toString();

			if (zapiRaidGroupNameToNodeName.containsKey(raidGroupName)) {
				// The group is "cluster:node:raidgroup", e.g. "c1:n1:/aggr1/plex0/rg0".
				disk.setGroup(String.join(":",
					ctx.cluster.getName(),
					zapiRaidGroupNameToNodeName.get(raidGroupName),
					raidGroupName
				));
			} else {
				disk.setGroup("N/A");
			}
		}
	}

   /*
    * Transform the ONTAP node details and usages to StorageNode objects
    * We calculate values like number of CPU's, total memory size etc. while iterating the nodes
    * The hierarchy is:
    * Storage
    *   |
    *    \
    *     StorageNodes
    */
   private static void transformStorageNodes(Context ctx) throws SchemaException
   {
      int storageCpuNum = 0;
      long storageMemSizeMB = 0;
      // TreeSets keep models and families distinct and sorted, so the joined storage values do not
      // depend on node order.
      Set<String> storageModels = new TreeSet<>();
      Set<String> storageFamilies = new TreeSet<>();
      Map<String, StorageNode> storageNodesByName = new HashMap<>();

      Map<String, Set<ZapiFlashDevice>> flashDevsByNodeName = new HashMap<>();
      // Flash devices are grouped by node name once, so each node below looks up its own devices
      // without rescanning the list.
      ctx.cluster.getFlashDevs().forEach(flashDev -> flashDevsByNodeName.computeIfAbsent(flashDev.getNode(), k -> new HashSet<>()).add(flashDev));

      for (ZapiNodeDetail zapiNodeDetail : ctx.cluster.getNodeDetails())
      {
         String nodeName = zapiNodeDetail.getName();
         StorageNode storageNode = ctx.storage.createNode(zapiNodeDetail.getUuid(), nodeName);
         ctx.storage.getNodes().add(storageNode);
         storageNodesByName.put(zapiNodeDetail.getName(), storageNode);

         storageNode.setSerialNumber(zapiNodeDetail.getNodeSerialNum());
         // Copies the version that transformStorage set, so this method must run after it.
         storageNode.setVersion(ctx.storage.getMicrocodeVersion());
         storageNode.setUpTime(zapiNodeDetail.getNodeUptime());

         Boolean isHealthy = zapiNodeDetail.getHealthy();
         // A null health flag gives "Unknown" rather than being treated as unhealthy.
         String nodeState = (isHealthy == null) ? "Unknown" : (isHealthy ? "Healthy" : "Unhealthy");
         storageNode.setState(nodeState);

         // Nodes without a matching node record get an empty flash cache and add nothing to the
         // CPU and memory totals.
         ZapiNode zapiNode = ctx.cluster.getNodes().get(nodeName);
         if (zapiNode != null)
         {
            Integer numCpus = zapiNode.getNumCpus();
            if (!Objects.isNull(numCpus))
            {
               storageNode.setNumberOfProcessors(numCpus);
               storageCpuNum += numCpus;
            }

            Integer memSize = zapiNode.getMemSize();
            if (!Objects.isNull(memSize))
            {
               storageNode.setMemorySize(Capacity.create(memSize, Capacity.Unit.MB_1024));
               storageMemSizeMB += memSize;
            }

            // Flash capacity is summed in GB per node; devices with a null capacity are skipped.
            long flashSizeGB = 0;
            for (ZapiFlashDevice zapiFlashDevice : flashDevsByNodeName.getOrDefault(nodeName, Collections.emptySet()))
            {
               if (zapiFlashDevice.getCapacity() != null)
                  flashSizeGB += zapiFlashDevice.getCapacity();
            }

            storageNode.setFlashCache(Capacity.create(flashSizeGB, Capacity.Unit.GB_1024));
         }
         else
            storageNode.setFlashCache(Capacity.create());

         // Sort out the storage model and family classification.
         // The model/family values are only set when we have a storage node model name to work with.
         String model = zapiNodeDetail.getNodeModel();
         if (StringUtils.isNotEmpty(model))
         {
            String formattedModel = model.trim();
            // A model starting with "F" but not "FAS" gets the prefix expanded, e.g. "F8040"
            // becomes "FAS8040"; "AFF" models start with "A" and are unchanged.
            if (!formattedModel.startsWith("FAS") && formattedModel.startsWith("F"))
               formattedModel = formattedModel.replaceFirst("F","FAS");
            storageNode.setModel(formattedModel);
            storageModels.add(formattedModel);
            storageFamilies.add(buildStorageFamily(formattedModel));
         }
      }

      // Create the high level Storage object's extra properties based on the accumulated StorageNode values
      ctx.storage.setCpuCount(storageCpuNum);
      // Memory is the sum of node memory sizes in MB, counting only nodes that reported one.
      ctx.storage.setMemoryMB(storageMemSizeMB);
      // Models are comma-joined in sorted order, e.g. {"FAS8040", "AFF-A300"} gives
      // "AFF-A300,FAS8040".
      ctx.storage.setModel(String.join(",", storageModels));
      ctx.storage.setFamily(String.join(",", storageFamilies));

      // Iterate over failover pairs, and update the partner storageNode keys
      for (ZapiNodeFailover zapiNodeFailover : ctx.cluster.getNodeFailovers())
      {
         StorageNode storageNodeA = storageNodesByName.get(zapiNodeFailover.getNode());
         StorageNode storageNodeB = storageNodesByName.get(zapiNodeFailover.getPartnerName());
         // Partners are linked in both directions only when both node names resolve to nodes
         // created above; other failover entries are ignored.
         if (storageNodeA != null && storageNodeB != null)
         {
            storageNodeA.setPartnerNodeKey(storageNodeB.getKey());
            storageNodeB.setPartnerNodeKey(storageNodeA.getKey());
         }
      }

      // Iterate over lifs, and update the node management IP addresses
      for (ZapiLif zapiLif : ctx.cluster.getLifs())
      {
         String role = zapiLif.getRole();
         String currentNode = zapiLif.getCurrentNode();
         // Only node_mgmt LIFs, matched case-insensitively, on a known current node count; several
         // such LIFs give comma-joined addresses in LIF order.
         if (StringUtils.equalsIgnoreCase(role, "node_mgmt") && storageNodesByName.containsKey(currentNode))
         {
            StorageNode storageNode = storageNodesByName.get(zapiLif.getCurrentNode());
            String managementIpAddresses = storageNode.getManagementIpAddresses();
            if (managementIpAddresses == null)
               storageNode.setManagementIpAddresses(zapiLif.getIpAddress());
            else
               storageNode.setManagementIpAddresses(String.join(",", managementIpAddresses, zapiLif.getIpAddress()));
         }
      }
   }

   private static String buildStorageFamily(String model)
   {
      // Longer prefixes are checked before shorter ones, so "FAS6280" gives "FAS6200" while
      // "FAS6080" gives "FAS6000"; any model matching no prefix gives "FAS".
      if (model.startsWith("AFF"))
         return "AFF";
      else if (model.startsWith("FAS8"))
         return "FAS8000";
      else if (model.startsWith("FAS62"))
         return "FAS6200";
      else if (model.startsWith("FAS6"))
         return "FAS6000";
      else if (model.startsWith("FAS32"))
         return "FAS3200";
      else if (model.startsWith("FAS31"))
         return "FAS3100";
      else if (model.startsWith("FAS3"))
         return "FAS3000";
      else if (model.startsWith("FAS2"))
         return "FAS2000";
      else
         return "FAS";
   }
}
