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
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrDiskInfo;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrObjectStore;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrObjectStoreConfig;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrStatusInfo;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDiskShareInfo;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFcpAdapter;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFcpInterface;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiStoragePoolAggregate;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiStoragePoolDisk;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePoolCapacity;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageVirtualMachine;
import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiInitiator;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiInterface;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiInterfaces;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiPortalGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiPortalGroups;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiSecurityEntry;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiService;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiSession;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiSessionConnection;
import com.seldania.sanscreen.acquisition.schema.odata2.Controller;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSIAuthentication;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSINetworkPortal;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSINetworkPortalGroup;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSINode;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSISession;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSITargetNode;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSIUnKnownNode;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePort;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFabricPoolVolumeFootPrint;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosPolicyGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosVolumeWorkload;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiSisStatus;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolume;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolumeClone;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiXmlNode;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.schema.odata2.InternalVolume;
import com.seldania.sanscreen.acquisition.schema.odata2.InternalVolumeCapacity;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosAdaptivePolicyGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQtree;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQuota;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQuotaUser;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolumeSpace;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.schema.odata2.FileShare;
import com.seldania.sanscreen.acquisition.schema.odata2.QosPolicyClient;
import com.seldania.sanscreen.acquisition.schema.odata2.Qtree;
import com.seldania.sanscreen.acquisition.schema.odata2.Quota;
import com.google.common.collect.Sets;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCifsServer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCifsSession;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCifsSessionFile;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCifsShare;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCliOutput;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiExportRule;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFileNetgroupConfig;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNfsService;
import com.seldania.sanscreen.acquisition.schema.odata2.Share;
import com.seldania.sanscreen.acquisition.schema.odata2.ShareInitiator;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIgroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLun;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLunMap;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPortset;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiSnapMirror;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServerPeer;
import com.seldania.sanscreen.acquisition.schema.odata2.InternalVolumeStorageSynchronization;
import com.seldania.sanscreen.acquisition.schema.odata2.Volume;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeCapacity;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMap;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMask;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrObjectStoreConfigs;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrObjectStores;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample;
import com.seldania.sanscreen.acquisition.schema.odata2.DiskGroup;
import com.seldania.sanscreen.acquisition.util.servercache.ServerCache;
import com.seldania.sanscreen.acquisition.util.servercache.ServerStorage;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Collection;
import java.util.Comparator;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class OntapTransformer extends OntapPerfTransformerBase {

	private static final Logger LOG = Logger.getLogger(OntapTransformer.class);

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
	private static final int MAX_RECUR_DEPTH = 10;

	private MapOfMaps<String, String, ServerInternalVolume> internalVolumesByNameStorageIp = new MapOfMaps<>();
	private Map<String, String> storageManageUrlToIpMap = new HashMap<>();

	private static final String STORAGE_GRID_IPS = "storage_grid_ips";
	private static final float MAX_DEDUP_SAVINGS = 0.99999F;

	/**
	 * Adds one Storage for the cluster to the root, keyed by cluster UUID, and fills it through a
	 * shared Context. The steps run in a fixed order.
	 */
	public static void transform(NetAppOntapDataSource ontapFoundationPackage,
			ZapiCluster zapiCluster, StorageRoot odataStorageRoot, ZapiPerfObjectName lastVolumeStats,
			ZapiPerfObjectName lastWorkloadVolumeStats, ZapiPerfObjectName lastLunStats, long ciTsMs) throws SchemaException {

		com.seldania.sanscreen.acquisition.schema.odata2.Storage storage = odataStorageRoot
				.createStorage(zapiCluster.getUuid());
		odataStorageRoot.getStorages().add(storage);

		final Context ctx = new Context(ontapFoundationPackage, zapiCluster, storage,
				lastVolumeStats, lastWorkloadVolumeStats, lastLunStats, ciTsMs);

		loadStorageGridServerData(ctx);

		// Must run before the disk step: it replaces raw, spare and failed capacity with fresh
		// Capacity values, so running it later would wipe the totals the disk step adds into.
		transformStorage(ctx);
		transformDeviceCapabilities(ctx);
		transformDisksAndBackEndLuns(ctx);
		transformStorageNodes(ctx);

		transformSvms(ctx);
		transformControllersAndPorts(ctx);
		transformStoragePools(ctx);
		transformInternalVolumes(ctx);
		transformQtrees(ctx);
		transformQuotas(ctx);
		transformShares(ctx);
		transformVolumes(ctx);
		transformVolumeMapsAndMasks(ctx);
		transformIscsiNodes(ctx);

		transformSynchronizations(ctx);
		
		// Disk group failures are only logged, so the storage already built stays in the root.
		// Every earlier step propagates SchemaException.
		try {
			transformDiskGroup(storage, ctx);
		} catch (SchemaException se) {
			LOG.error("Failedto transform diskgroup : " + se.getMessage() , se);
		}
	}

	/**
	 * Builds the microcode version from the cluster version string, using ".0"
	 * when the version has no third component.
	 */
	private static String buildMicrocodeVersion(ZapiCluster zapiCluster) {
		// find() takes the first match anywhere in the string. For example, "9.8P4" yields "9.8" +
		// ".0" + "P4", giving "9.8.0P4 clustered Data ONTAP".
		Matcher matcher = VERSION_PATTERN.matcher(zapiCluster.getVersion());
		StringBuilder microcodeVersion = new StringBuilder();
		if (matcher.find()) {
			microcodeVersion.append(matcher.group(1));
			if (matcher.group(2) != null) {
				microcodeVersion.append(matcher.group(2));
			} else {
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
		microcodeVersion.append(" clustered Data ONTAP");
		return microcodeVersion.toString();
	}

	private static void transformStorage(Context ctx) {
		ZapiCluster zapiCluster = ctx.cluster;
		com.seldania.sanscreen.acquisition.schema.odata2.Storage storage = ctx.storage;
		
		String managementIp = ctx.config.getIP();
		// The manage URL is set only on 8.3 and later. The scheme is HTTPS when the connection
		// type starts with "HTTPS", otherwise HTTP.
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

		StorageCapacity capacity = storage.getCapacity();
		capacity.setRawCapacity(Capacity.create());
		capacity.setSpareRaw(Capacity.create());
		capacity.setFailedRaw(Capacity.create());
	}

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
		// A protocol counts as used when the cluster has CIFS shares, iSCSI portal groups or FCP
		// LIFs.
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

		// Version 2 licenses take precedence. Interim licenses are read only when there are no
		// version 2 licenses.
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
		// A null service throws NullPointerException from this switch.
		switch (service) {
		// The base license always yields NAS, both active and used.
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

		// This is added beside the unlicensed default created for the same technology, so the
		// capabilities list can hold two entries per technology.
		DeviceCapability deviceCapability = storage.createDeviceCapability(supportedTechnology);
		storage.getCapabilities().add(deviceCapability);
		deviceCapability.setLicensed(true);
		deviceCapability.setActive(isActive);
		deviceCapability.setUsed(isUsed);
	}

	private static void transformDisksAndBackEndLuns(Context ctx) throws SchemaException {
		// map each RAID group name to the name of the node owning its aggregate
		Map<String, String> zapiRaidGroupNameToNodeName = new HashMap<>();
		// Aggregates with no known owning node are skipped. Their disks then get group "N/A".
		for (ZapiAggregate zapiAggregate : ctx.cluster.getAggregates()) {

			String aggrKey = zapiAggregate.getUuid();
			if (ctx.aggrUuidToNodeUuid.containsKey(aggrKey)) {
				ZapiNodeDetail zapiNodeDetail = ctx.cluster.getNodeDetails()
						.get(ctx.aggrUuidToNodeUuid.get(aggrKey));
				
				for (ZapiPlex zapiPlex : zapiAggregate.getPlexes()) {
					for (ZapiRaidGroup zapiRaidGroup : zapiPlex.getRaidGroups()) {
						zapiRaidGroupNameToNodeName.put(zapiRaidGroup.getName(),
								zapiNodeDetail.getName());
					}
					
				}
			}
		}

		// Comparing against Boolean.TRUE treats a null flag as not configured.
		final boolean isMetroCluster = Boolean.TRUE == ctx.cluster.isMetroClusterConfigured();

		// Remote nodes are the metrocluster partners of nodes listed in this cluster. Disks they
		// own are recorded only as remote keys and get no Disk entry.
		final Set<String> remoteNodes = isMetroCluster ? ctx.cluster.getMetroclusterNodes().stream()
				.filter(n -> ctx.cluster.getNodes().contains(n.getNode()))
				.map(ZapiMetroclusterNode::getPartnerNodeName).collect(Collectors.toSet()) : Collections.emptySet();

		int failedDIksCount = 0;
		ZapiAdapters adapters = ctx.cluster.getAdapters();
		for (ZapiDisk zapiDisk : ctx.cluster.getDisks()) {
			if (zapiDisk.isFromReplicationApplianceVendor()) {
				continue; // skip disks from the replication appliance vendor
			}

			if (isMetroCluster && remoteNodes.contains(zapiDisk.getOwnerNodeName())) {
				Disk.DiskKey diskKey = new Disk.DiskKey(zapiDisk.getUid(), zapiDisk.getDiskName());
				ctx.getRemoteDiskKeys().add(diskKey.toString());
				continue;
			}

			// A virtual disk becomes a back-end LUN instead of a Disk and marks the whole storage
			// as virtual.
			if (zapiDisk.isVirtual()) {
				// virtual, add a backend LUN
				BackEndLun backEndLun = ctx.storage.createBackEndLun(zapiDisk.getDiskName());
				ctx.storage.getBackEndLuns().add(backEndLun);
				ctx.storage.setVirtual(true);

				for (ZapiDiskPathInfo diskPath : zapiDisk.getPaths()) {
					String nodeName = diskPath.getNode();
					// Adapters are keyed "<node>.<initiator port>". Paths whose adapter is absent
					// or has no WWN are dropped.
					String localPortName = String.format("%s.%s", nodeName,
							diskPath.getInitiatorPortName());
					if (!adapters.contains(localPortName)) {
						continue;
					}
					ZapiAdapter localPort = adapters.get(localPortName);

					String localPortWwn = normalizeWWN(localPort.getPortWwn());
					if (StringUtils.isEmpty(localPortWwn)) {
						continue;
					}
					String remotePortWwn = normalizeWWN(diskPath.getTargetWwpn());
					Long lun = diskPath.getLun();
					BackEndPath backEndPath = backEndLun.createBackEndPath(localPortWwn,
							remotePortWwn, lun);
					backEndLun.getBackendPaths().add(backEndPath);
				}

				// Virtual disk capacity counts toward raw capacity only on Cloud Volumes ONTAP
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

			// The failed flag wins over container type and position. A disk that has not failed
			// and has an empty position gets no status at all.
			if (Boolean.TRUE == zapiDisk.getFailed()) {
				disk.setStatus(Disk.DiskStatus.FAILED.toString());
				disk.setStatusEnum(Disk.DiskStatus.FAILED);
			} else if (StringUtils.isNotEmpty(position)) {
				String containerType = zapiDisk.getContainerType();
				disk.setStatus(StringUtils.upperCase(containerType));

				// A broken container marks the disk failed whatever its position.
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

			// Shelf and bay are appended only when non-empty, for example "Node c1 shelf 2 bay 5".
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
			// The role comes from the container type first. Position only fills in the role when
			// this switch leaves it empty. A null container type throws NullPointerException here.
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

			if (StringUtils.isEmpty(disk.getRole()) && StringUtils.isNotEmpty(position)) {
				switch (position) {
				case "shared":
					disk.setRole(StringUtils.upperCase(position));
					disk.setDiskRoleEnum(Disk.DiskRole.DATA);
					break;

				// Only the role enum is set, so the role text stays empty for data disks.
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
			// A null or zero rpm, or a type already mapped to SSD, makes the disk an SSD with
			// speed 1000000. This overrides any disk type set above.
			if (rpm != null && rpm != 0 && disk.getDiskTypeEnum() != Disk.DiskType.SSD) {
				disk.setSpeed(rpm.intValue());
			} else {
				disk.setSpeed(1000000); // assume SSDs are very fast
				disk.setDiskTypeEnum(Disk.DiskType.SSD);
			}
			// For example, 1,000,000 sectors of 512 bytes each give 512,000,000 bytes.
			disk.setCapacity(Capacity.create(
					zapiDisk.getCapacitySectors() * zapiDisk.getBytesPerSector(), Capacity.Unit.BYTE));

			// Every physical disk counts toward raw capacity. Spare and faulty disks are also
			// added to their own totals, so raw includes both.
			ctx.storage.getCapacity().getRawCapacity().add(disk.getCapacity());

			if (disk.getDiskRoleEnum() == Disk.DiskRole.SPARE) {
				ctx.storage.getCapacity().getSpareRaw().add(disk.getCapacity());
			} else if (disk.getDiskRoleEnum() == Disk.DiskRole.FAULTY) {
				ctx.storage.getCapacity().getFailedRaw().add(disk.getCapacity());
			}

			// The leading "/" prefix is needed to match RAID group names as the aggregate loop
			// stores them. For example, aggregate "aggr1", plex "plex0" and group "rg0" give
			// "/aggr1/plex0/rg0", and the disk group becomes "<cluster>:<node>:/aggr1/plex0/rg0".
			String raidGroupName = new StringJoiner("/", "/", "")
				.add(zapiDisk.getAggregateName())
				.add(zapiDisk.getPlexName())
				.add(zapiDisk.getRaidGroupName())
				.toString();

			if (zapiRaidGroupNameToNodeName.containsKey(raidGroupName)) {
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
      // Memory sizes are summed as long, so the total of many per-node int MB values cannot
      // overflow.
      long storageMemSizeMB = 0;
      // TreeSets keep the joined storage model and family lists sorted and free of duplicates. Two
      // nodes both of model FAS8040 yield just "FAS8040".
      Set<String> storageModels = new TreeSet<>();
      Set<String> storageFamilies = new TreeSet<>();
      Map<String, StorageNode> storageNodesByName = new HashMap<>();

      Map<String, Set<ZapiFlashDevice>> flashDevsByNodeName = new HashMap<>();
      ctx.cluster.getFlashDevs().forEach(flashDev -> flashDevsByNodeName.computeIfAbsent(flashDev.getNode(), k -> new HashSet<>()).add(flashDev));

      for (ZapiNodeDetail zapiNodeDetail : ctx.cluster.getNodeDetails())
      {
         String nodeName = zapiNodeDetail.getName();
         StorageNode storageNode = ctx.storage.createNode(zapiNodeDetail.getUuid(), nodeName);
         ctx.storage.getNodes().add(storageNode);
         // Nodes are keyed by name. A repeated name replaces the earlier entry, so failover and
         // LIF lookups reach only the last node with that name.
         storageNodesByName.put(zapiNodeDetail.getName(), storageNode);

         storageNode.setSerialNumber(zapiNodeDetail.getNodeSerialNum());
         storageNode.setVersion(ctx.storage.getMicrocodeVersion());
         storageNode.setUpTime(zapiNodeDetail.getNodeUptime());

         Boolean isHealthy = zapiNodeDetail.getHealthy();
         String nodeState = (isHealthy == null) ? "Unknown" : (isHealthy ? "Healthy" : "Unhealthy");
         storageNode.setState(nodeState);

         // A node with no matching ZapiNode adds nothing to the CPU and memory totals and gets an
         // empty flash cache capacity.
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

            long flashSizeGB = 0;
            for (ZapiFlashDevice zapiFlashDevice : flashDevsByNodeName.getOrDefault(nodeName, Collections.emptySet()))
            {
               // Devices with no capacity are skipped, and a node without devices gets 0 GB.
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
            // Only the first "F" is replaced, so "F8040" becomes "FAS8040". Models already
            // starting with "FAS", or not starting with "F", such as "AFF" ones, are left as they
            // are.
            if (!formattedModel.startsWith("FAS") && formattedModel.startsWith("F"))
               formattedModel = formattedModel.replaceFirst("F","FAS");
            storageNode.setModel(formattedModel);
            storageModels.add(formattedModel);
            storageFamilies.add(buildStorageFamily(formattedModel));
         }
      }

      // Create the high level Storage object's extra properties based on the accumulated StorageNode values
      ctx.storage.setCpuCount(storageCpuNum);
      ctx.storage.setMemoryMB(storageMemSizeMB);
      ctx.storage.setModel(String.join(",", storageModels));
      ctx.storage.setFamily(String.join(",", storageFamilies));

      // Iterate over failover pairs, and update the partner storageNode keys
      for (ZapiNodeFailover zapiNodeFailover : ctx.cluster.getNodeFailovers())
      {
         StorageNode storageNodeA = storageNodesByName.get(zapiNodeFailover.getNode());
         StorageNode storageNodeB = storageNodesByName.get(zapiNodeFailover.getPartnerName());
         // Partner keys are set only when both nodes are known. Both sides are set, so a pair
         // listed from each side gives the same result.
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
         // A node with several node_mgmt LIFs gets their addresses comma-joined in iteration
         // order.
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
      // Order matters: longer prefixes must be tested before their shorter ones, so "FAS6280" maps
      // to FAS6200 while "FAS6080" falls through to FAS6000. Anything unmatched, including bare
      // "FAS", maps to "FAS".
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


	/**
	 * Indexes disks, pool disks, pool-aggregate links and object stores, then turns each usable
	 * aggregate into a storage pool with capacity, raid type and disk references.
	 */
	private static void transformStoragePools(Context ctx) throws SchemaException {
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
			String diskAggrName = disk.getAggregateName();
			String diskName = disk.getDiskName();
			
			// A later disk with the same name replaces the earlier one.
			allDisksByName.put(diskName, disk);

			// keep track of all disks that are reported on aggregate level
			// This list can be used if structured aggr status info is incomplete
			if (StringUtils.isNotEmpty(diskAggrName)) {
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
			if (StringUtils.isNotEmpty(poolName)) {
				poolNameToDisks.computeIfAbsent(poolName, n -> new HashSet<>()).add(disk);
			}

			// keep track of partial disks that are sliced and participate in an
			// aggregate. This information can be used in case structured aggr status
			// info is available
			for (ZapiDiskShareInfo share : disk.getShares()) {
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
			storagePoolToDiskIds.computeIfAbsent(storagePoolDisk.getStoragePool(), n -> new HashSet<>()).add(storagePoolDisk);
		}

		// Build an index of aggregateName -> StoragePoolAggregate
		Map<String, Set<ZapiStoragePoolAggregate>> aggrToPools = new HashMap<>();
		for (ZapiStoragePoolAggregate poolAggr : ctx.cluster.getStoragePoolAggrs()) {
			aggrToPools.computeIfAbsent(poolAggr.getAggr(), n -> new HashSet<>()).add(poolAggr);
		}

		// 2) Transform aggregates to storage pools ----------------------------------------------
		ctx.zapiAggregateUuidToStoragePool = new HashMap<>();

		//Index AggrObjectStore
		for(ZapiAggrObjectStore zapiAggrObjectStore : ctx.cluster.getObjectStores()) {
			aggrToNameToObjectStore.computeIfAbsent(zapiAggrObjectStore.getAggregateName(), k -> new ArrayList<ZapiAggrObjectStore>()).add(zapiAggrObjectStore);
		}
		
		for (ZapiAggregate aggr : ctx.cluster.getAggregates()) {
			String aggrName = aggr.getName();
			String aggrUuid = aggr.getUuid();

			// Aggregates without a node mapping or node detail are skipped without a log entry and
			// get no storage pool.
			String nodeUuid = ctx.aggrUuidToNodeUuid.get(aggrUuid);
			if (StringUtils.isEmpty(nodeUuid)) { continue; }
			ZapiNodeDetail nodeDetail = ctx.cluster.getNodeDetails().get(nodeUuid);
			if (Objects.isNull(nodeDetail)) { continue; }
			String nodeName = nodeDetail.getName();

			StorageNode.StorageNodeKey storageNodeKey = new StorageNode.StorageNodeKey(nodeUuid, ctx.storage.getKey());
			StorageNode storageNode = ctx.storage.getNodes().get(storageNodeKey);
			
			String aggregateState = aggr.getAggrState();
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
				
				StoragePool storagePool;
				if(isVirtual) {
					//creating BackendStoragePool
					storagePool = ctx.storage.createBackendStoragePool(storagePoolName);
					storagePool.setIncludeInDwhCapacity(Boolean.TRUE);
				} else if (aggr.getHybrid() == Boolean.TRUE) {
					//creating FlashPool
					storagePool = ctx.storage.createFlashPool(storagePoolName);
				} else {
					//creating regular Aggregate
					storagePool = ctx.storage.createAggregate(storagePoolName);
				}
				ctx.storage.getStoragePools().add(storagePool);
				storageNode.getStoragePoolKeys().add(storagePool.getKey());
				
				// Only aggregates that pass the state filter appear in this map, keyed by
				// aggregate UUID.
				ctx.zapiAggregateUuidToStoragePool.put(aggr.getUuid(), storagePool);
				
				if(ctx.aggrNameToVServerKeys.containsKey(aggrName)) {
					for(	StorageVirtualMachine.StorageVirtualMachineKey key : ctx.aggrNameToVServerKeys.get(aggrName)) {
						StorageVirtualMachine svm = ctx.storage.getSvms().get(key);
						svm.getStoragePoolKeys().add(storagePool.getKey());
					}
				}
				
				// Thin provisioning is reported only for the exact, case-sensitive type "aggr".
				storagePool.setThinProvisioningSupported("aggr".equals(aggregateType));
				storagePool.setEncrypted(aggr.getEncrypted());
				storagePool.setUsesFlashPools(Boolean.TRUE == aggr.getHybridEnabled());
				
				storagePool.setStatus(StringUtils.upperCase(aggregateState));
	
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
							storagePoolCapacity.setRedundancy(StringUtils.upperCase(raidTypeRaw));
					}
				}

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
				
				if(totalUsed.compareTo(snapshotUsed) >= 0) {
					Capacity dataUsed = Capacity.create(totalUsed);
					dataUsed.substract(snapshotUsed);
					storagePoolCapacity.setDataUsed(dataUsed);
					storagePoolCapacity.setSnapshotUsed(snapshotUsed);
				}
				
				if (aggr.getTotalReservedSpace() != null) {
					storagePoolCapacity.setReservedCapacity(Capacity.create(aggr.getTotalReservedSpace(), Capacity.Unit.BYTE));
				}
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
									continue;
								}
								//We determined disk capacity on the structured aggr level only.  This means slices will show possible less capacity
								if(Boolean.TRUE.equals(disk.isVirtual())) {
									storagePool.getBackendLunRefs().add(new BackEndLun.BackEndLunKey(ctx.storage.getKey(), diskName));
									// Virtual disk capacity is sectors times bytes per sector. For
									// example, 2,097,152 sectors of 512 bytes is 1 GiB. Virtual
									// disks add to the total but never to physical capacity.
									Capacity lunCapacity = Capacity.create(disk.getCapacitySectors() * disk.getBytesPerSector(), Capacity.Unit.BYTE);
									totalDisksCapacity.add(lunCapacity);
								} else {
									final Disk.DiskKey diskKey= new Disk.DiskKey(disk.getUid(), disk.getDiskName());
									// Remote disks are skipped entirely. They get no disk
									// reference and add no raw or physical capacity.
									if(!ctx.getRemoteDiskKeys().contains(diskKey.toString())) {
										//check and add disk reference from storage pool only if disk is already exists in storage disk collection
										if(storagePool.getParent() !=null && storagePool.getParent().getDisks()!=null
												&& storagePool.getParent().getDisks().containsKey(diskKey)) {
											storagePool.getDiskRefs().add(diskKey);
										}else {
											LOG.warn("Disk Key "+diskKey+" not found in storage disks . skipping it's  reference in storage pool : "+storagePoolName );
										}
										// Physical capacity uses the usable size reported per raid
										// group, so a sliced disk adds only its slice and not the
										// whole disk.
										Long usableSize = aggrDiskInfo.getUsableSize();
										Capacity diskOrSliceCapacity = Capacity.create(usableSize, Capacity.Unit.BYTE);
										physicalDisksCapacity.add(diskOrSliceCapacity);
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
					
					Capacity diskCapacity = Capacity.create(disk.getCapacitySectors() * disk.getBytesPerSector(), Capacity.Unit.BYTE);
					totalDisksCapacity.add(diskCapacity);
					if (disk.isVirtual()) {
						storagePool.getBackendLunRefs().add(new BackEndLun.BackEndLunKey(ctx.storage.getKey(), diskName));
					} else {
						storagePool.getDiskRefs().add(new Disk.DiskKey(disk.getUid(), disk.getDiskName()));
						physicalDisksCapacity.add(diskCapacity);
					}
				}

				//adding disk capacity based on Aggregate<->StoragePool relationships
				for (ZapiStoragePoolAggregate poolAggr : aggrToPools.getOrDefault(aggrName, Collections.emptySet())) {
					Long poolAggrUsedBytes = poolAggr.getUsedCapacity();
					if (poolAggrUsedBytes == null) {
						continue;
					}
					Capacity poolAggrCapacity = Capacity.create(poolAggrUsedBytes, Capacity.Unit.BYTE);
					physicalDisksCapacity.add(poolAggrCapacity);
					totalDisksCapacity.add(poolAggrCapacity);

					// An unknown pool name yields no disk references.
					Set<ZapiDisk> poolDisks = poolNameToDisks.computeIfAbsent(poolAggr.getStoragePool(), n -> Collections.emptySet());
					for(ZapiDisk poolDisk: poolDisks) {
						storagePool.getDiskRefs().add(new Disk.DiskKey(poolDisk.getUid(), poolDisk.getDiskName()));						
					}
				}

				// Raw-to-usable ratio is raw disk bytes divided by allocated bytes. For example,
				// 12 TB raw over 10 TB allocated gives 1.2. A zero size total gives Infinity or
				// NaN from the double division rather than an exception.
				double totalRawSizeByte = totalDisksCapacity.value(Capacity.Unit.BYTE);
				double totalUsableSizeByte = totalAllocated.value(Capacity.Unit.BYTE);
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
					
					ZapiAggrObjectStoreConfig objectStoreGonfig=ctx.cluster.getObjectStoreConfigs().get(zapiAggrObjectStore.getObjectStoreName());
					// Mirror entries are skipped. If several non-mirror entries exist, the last
					// one's values remain on the pool.
					if("mirror".equalsIgnoreCase(zapiAggrObjectStore.getObjectStoreMirrorType())) {//skipping mirror type properties
						continue;
					}
						
						storagePool.setObjectStoreName(zapiAggrObjectStore.getObjectStoreName());
						storagePool.setObjectStoreUsedSpace(zapiAggrObjectStore.getObjectStoreUsedSpaceInByte()==null ? null : Capacity.create(zapiAggrObjectStore.getObjectStoreUsedSpaceInByte(),Capacity.Unit.BYTE));
						storagePool.setObjectStoreMetadataSpace(zapiAggrObjectStore.getObjectStoreMetadataSpaceInByte()==null ? null : Capacity.create(zapiAggrObjectStore.getObjectStoreMetadataSpaceInByte(),Capacity.Unit.BYTE));
						storagePool.setObjectStorePhysicalUsedSpace(zapiAggrObjectStore.getObjectStorePhysicalUsedSpaceInByte()==null ? null : Capacity.create(zapiAggrObjectStore.getObjectStorePhysicalUsedSpaceInByte(),Capacity.Unit.BYTE));
						storagePool.setObjectStoreReferencedSpace(zapiAggrObjectStore.getObjectStoreReferencedSpaceInByte()==null ? null : Capacity.create(zapiAggrObjectStore.getObjectStoreReferencedSpaceInByte(),Capacity.Unit.BYTE));
						storagePool.setObjectStoreSisSavedSpace(zapiAggrObjectStore.getObjectStoreSisSpaceSavedInByte()==null ? null : Capacity.create(zapiAggrObjectStore.getObjectStoreSisSpaceSavedInByte(),Capacity.Unit.BYTE));
						storagePool.setObjectStoreSpace(zapiAggrObjectStore.getObjectStoreSizeInByte()==null ? null : Capacity.create(zapiAggrObjectStore.getObjectStoreSizeInByte(),Capacity.Unit.BYTE));
						storagePool.setObjectStoreUnreclaimedSpace(zapiAggrObjectStore.getObjectStoreUnreclaimedSpaceInByte()==null ? null : Capacity.create(zapiAggrObjectStore.getObjectStoreUnreclaimedSpaceInByte(),Capacity.Unit.BYTE));
						storagePool.setObjectStoreProviderType(zapiAggrObjectStore.getObjectStoreProviderType());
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
	private static void transformControllersAndPorts(Context ctx) throws SchemaException {
		
		// If node names repeat, the last node wins.
		Map<String, StorageNode> storageNodesByName = new HashMap<>();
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
			StorageNode storageNode = storageNodesByName.get(nodeName);

			createControllerAndPort(ctx, storageNode, zapiFcpAdapter.getNodeWwn(), zapiFcpAdapter.getPortWwn(), portName, nodeName);
		}

		for (ZapiAdapter zapiAdapter : ctx.cluster.getAdapters()) {
			String portName = zapiAdapter.getName();
			String nodeName = zapiAdapter.getNode();
			StorageNode storageNode = storageNodesByName.get(nodeName);
			createControllerAndPort(ctx, storageNode, zapiAdapter.getNodeWwn(), zapiAdapter.getPortWwn(), portName, nodeName);
		}
		// Ignore sync_destination vservers when MetroCluster is configured
		Set<String> zapiVServerNamesFiltered=new HashSet<String>();
		for (ZapiVServer zapiVServer : ctx.cluster.getVServers()){
			// Under MetroCluster, sync_destination vservers are left out, and so are their FCP
			// interfaces below.
			if (isMetroClusterConfigured(ctx.cluster) && StringUtils.equals("sync_destination",zapiVServer.getSubType())) { continue; }
			zapiVServerNamesFiltered.add(zapiVServer.getName());
		}

		for (ZapiFcpInterface zapiFcpInterface : ctx.cluster.getFcpLifs()) {
			String interfaceName = zapiFcpInterface.getInterfaceName();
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
			createControllerAndPort(ctx, storageNode, nodeWwn, portWwn, interfaceName, vServerName);
		}
	}


	/**
	 * Turns collected ONTAP cluster data into schema objects: storage controllers and ports, SVMs, and
	 * iSCSI targets, portal groups, sessions, initiators and authentication entries.
	 */


  /**
   * The controller is found or created before the port WWN is checked, so an invalid port WWN
   * still leaves its controller in place, just without a port.
   */
  private static void createControllerAndPort(Context ctx, StorageNode storageNode, String nodeWwn, String portWwn, String portName, String controllerName)
      throws SchemaException {
    // With no storage node or node WWN there is no controller to hang a port on, so nothing is
    // created.
    if (storageNode == null || nodeWwn == null) {
      return;
    }

    Storage storage = storageNode.getParent();
    nodeWwn = normalizeWWN(nodeWwn);
    portWwn = normalizeWWN(portWwn);
    Controller.ControllerKey controllerKey = new Controller.ControllerKey(storage.getKey(), nodeWwn);
    Controller controller = storage.getControllers().get(controllerKey);
    if (controller == null) {
      controller = storage.createController(nodeWwn);
      storage.getControllers().add(controller);
    }

    if (!WwnUtil.isValidWWN(portWwn)) {
      LOG.info(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, "Skipping illegal node wwn: " +  portWwn));
      return;
    }

    StoragePort storagePort = controller.createPort(portWwn);
    controller.getPorts().add(storagePort);
    storageNode.getPortKeys().add(storagePort.getKey());
    // The port name is "controller:port", e.g. controller "n1" and port "e0a" give "n1:e0a".
    storagePort.setName(String.join(":", controllerName, portName).trim());
    storagePort.setController(controllerName);
  }

  private static boolean isMetroClusterConfigured(ZapiCluster cluster) {
    // Clusters older than 8.3 always report false, whatever their configuration state says.
    if (cluster.lessThan("8.3")) {
      return false;
    }

    return StringUtils.equals("configured", cluster.getLocalConfigurationState());
  }

  private static void transformSvms(Context ctx) throws SchemaException {
    ctx.nameToSvm = new HashMap<>();
    ctx.aggrNameToVServerKeys = new HashMap<>();
    for (ZapiVServer vServer : ctx.cluster.getVServers()) {
      String svmName = vServer.getName();
      StorageVirtualMachine svm = ctx.storage.createSvm(vServer.getUuid(), svmName);
      ctx.storage.getSvms().add(svm);
      svm.setComment(vServer.getComment());
      svm.setState(vServer.getState());
      svm.setType(vServer.getType());
      Integer volLimit = null;
      // A max-vols value that is not a number leaves the volume limit null instead of failing the
      // SVM.
      try {
        volLimit = Integer.parseInt(vServer.getMaxVols());
      } catch (NumberFormatException ignored) {}
      svm.setInternalVolumeLimit(volLimit);

      svm.setIpSpace(vServer.getIpspace());
      svm.getAllowedProtocols().addAll(Arrays.asList(StringUtils.split(vServer.getAllowedProtos(), ',')));
      // If two vServers share a name, the later one wins this lookup.
      ctx.nameToSvm.put(svmName, svm);

      // StringUtils.split drops empty tokens, e.g. "a1,,a2" gives two aggregate names. An
      // aggregate listed by several SVMs collects all of their keys.
      String[] aggrNames = StringUtils.split(vServer.getAggrNames(), ',');
      for (String aggrName : aggrNames) {
        Set<StorageVirtualMachine.StorageVirtualMachineKey> vsmKeys = ctx.aggrNameToVServerKeys.computeIfAbsent(aggrName, k -> new HashSet<>());
        vsmKeys.add(svm.getKey());
      }
    }
  }

  private static void transformIscsiNodes(Context ctx) throws SchemaException {

    Map<String, Map<String, Collection<ZapiIscsiInterface>>> vServerToPortalGroupToLifs = new HashMap<>();
    Map<String, Map<String, Collection<ZapiIscsiSession>>> vServerToPortalGroupToSessions = new HashMap<>();
    Map<String, String> initiatorNodeToAlias = new HashMap<>();
    for (ZapiIscsiInitiator initiator : ctx.cluster.getIscsiInitiators()) {
      initiatorNodeToAlias.put(initiator.getNode(), initiator.getAliasName());
    }

    ZapiIscsiPortalGroups portalGroups = ctx.cluster.getPortalGroups();
    ZapiIscsiInterfaces iscsiInterfaces = ctx.cluster.getIscsiInterfaces();
    // Build up a structure to lookup an interface based on the vServer name and the portal group name
    for (ZapiIscsiInterface iscsiInterface : iscsiInterfaces) {
      // Portal group names are trimmed here so they match the trimmed names looked up below.
      vServerToPortalGroupToLifs.computeIfAbsent(iscsiInterface.getvServer(), k -> new HashMap<>()).
          computeIfAbsent(iscsiInterface.getTpGroupName().trim(), k -> new ArrayList<>()).
          add(iscsiInterface);
    }

    for (ZapiIscsiSession zapiISCSISession : ctx.cluster.getIscsiSessions()) {
      vServerToPortalGroupToSessions.computeIfAbsent(zapiISCSISession.getvServer(), k -> new HashMap<>()).
          computeIfAbsent(StringUtils.trim(zapiISCSISession.getTpGroupName()), k -> new ArrayList<>())
          .add(zapiISCSISession);
    }

    // For every storage.  Get the iscsi vservers.  Create an iscsi target node for the vServer
    Map<String, ISCSITargetNode> zapiVServerNameToIscsiTargetNode = new HashMap<>();
    for (ZapiIscsiService zapiIscsiService : ctx.cluster.getIscsiServices()) {
      // Services that are not reported available (false or null) get no target node. Their portal
      // groups, sessions and security entries are then skipped.
      if (Boolean.TRUE != zapiIscsiService.getAvailable()) {
        continue;
      }

      ISCSITargetNode iscsiTargetNode = ctx.storage.createISCSITargetNode(zapiIscsiService.getNode());
      ctx.storage.getISCSINodes().add(iscsiTargetNode);
      iscsiTargetNode.setType(ISCSINode.ISCSINodeType.Target);
      iscsiTargetNode.setIscsiNodeAlias(zapiIscsiService.getAlias());

    // One target node per vServer; a later service for the same vServer replaces the earlier one
    // here.
    zapiVServerNameToIscsiTargetNode.put(zapiIscsiService.getVServer(), iscsiTargetNode);
    }

    // For every vServer, there is a portal group that has an ip address and for each ipaddress with a portal group a NIC
    // There is a target node with an ipaddress.  There is a connection that says between which ipaddresses, the connection exists.
    for (ZapiIscsiPortalGroup zapiISCSIPortalGroup : portalGroups) {

      String vServerName = zapiISCSIPortalGroup.getVServer();
      // Some of these names might have spaces in them
      String portalGroupName = StringUtils.trim(zapiISCSIPortalGroup.getPortalGroup());

      ISCSITargetNode iscsiTargetNode = zapiVServerNameToIscsiTargetNode.get(vServerName);
      // A portal group is only created for a vServer that has a target node.
      if (iscsiTargetNode == null) {
        continue;
      }

      ISCSINetworkPortalGroup iscsiNetworkPortalGroup = ctx.storage.createISCSIPortalGroup(portalGroupName, zapiISCSIPortalGroup.getTag().toString());
      ctx.storage.getISCSIPortalGroups().add(iscsiNetworkPortalGroup);

      if (vServerToPortalGroupToLifs.containsKey(vServerName) && vServerToPortalGroupToLifs.get(vServerName).containsKey(portalGroupName)) {
        for (ZapiIscsiInterface zapiISCSIPortalGroupToLIF : vServerToPortalGroupToLifs.get(vServerName).get(portalGroupName)) {
          //Create TargetPortal for PortalGroup
          ISCSINetworkPortal iscsiNetworkPortal =
              iscsiNetworkPortalGroup.createTargetPortal(zapiISCSIPortalGroupToLIF.getIpAddress(), Integer.parseInt(zapiISCSIPortalGroupToLIF.getIpPort()));
          iscsiNetworkPortalGroup.getIscsiPortals().add(iscsiNetworkPortal);
          // Associate NIC with each target portal
          iscsiNetworkPortal.setNIC(zapiISCSIPortalGroupToLIF.getInterfaceName().trim());
        }
      }

      if (vServerToPortalGroupToSessions.containsKey(vServerName) && vServerToPortalGroupToSessions.get(vServerName).containsKey(portalGroupName)) {
        for (ZapiIscsiSession zapiISCSISession : vServerToPortalGroupToSessions.get(vServerName).get(portalGroupName)) {
          ISCSISession iscsiSession = iscsiTargetNode
              .createISCSISession(zapiISCSISession.getInitiatorNodeName(), iscsiTargetNode.getIscsiNodeName(), iscsiNetworkPortalGroup.getKey());
          iscsiTargetNode.getISCSISessions().add(iscsiSession);

          // This map is added once per session, not once per portal group.
          iscsiTargetNode.getISCSIPortalGroupMaps()
              .add(iscsiTargetNode.createISCSIPortalGroupMap(iscsiNetworkPortalGroup.getKey(), iscsiTargetNode.getIscsiNodeName()));

          // The session alias is the initiator node name itself. The alias looked up from the
          // initiator list goes onto the initiator node below.
          iscsiSession.setInitiatorNodeAlias(zapiISCSISession.getInitiatorNodeName());
          iscsiSession.setInitiatorSessionId(zapiISCSISession.getInitiatorSessionId());
          iscsiSession.setTargetSessionId(Integer.toString(zapiISCSISession.getTargetSessionId().intValue()));
          iscsiSession.setMaxNumberOfConnections(zapiISCSISession.getMaxConnections());
          // This counts every connection, including ones skipped below for having no remote IP.
          iscsiSession.setNumberOfConnections(zapiISCSISession.getIscsiSessionConnections().size());

          for (ZapiIscsiSessionConnection zapiISCSISessionConnection : zapiISCSISession.getIscsiSessionConnections()) {

            String ipAddresses = zapiISCSISessionConnection.getRemoteIpAddress();
            // A connection with no remote IP also contributes no security method.
            if (StringUtils.isEmpty(ipAddresses)) {
              continue;
            }
            for (String ipAddress : ipAddresses.split(",")) {
              if (StringUtils.isNotBlank(ipAddress)) {
                iscsiSession.getIPs().add(ipAddress.trim());
              }
            }

            switch (zapiISCSISessionConnection.getAuthenticationMethod()) {
            case "chap":
              iscsiSession.getSecurity().add(ISCSISession.ISCSISecurity.CHAP);
              break;
            case "none":
              iscsiSession.getSecurity().add(ISCSISession.ISCSISecurity.NONE);
              break;
            // Methods other than chap and none add no security value.
            default:
            }
          }

          // An initiator node is created for each session, so an initiator in several sessions is
          // created once per session.
          ISCSIUnKnownNode iscsiUnKnownNode = ctx.storage.getParent().createISCSIInitiatorNode(zapiISCSISession.getInitiatorNodeName());
          ctx.storage.getParent().getNodes().add(iscsiUnKnownNode);
          iscsiUnKnownNode.setType(ISCSINode.ISCSINodeType.Initiator);
          String nodeName = zapiISCSISession.getInitiatorNodeName();
          String nodeAlias = initiatorNodeToAlias.get(nodeName);
          // An initiator with no known alias gets an empty alias, never null.
          String initiatorAlias = StringUtils.isNotEmpty(nodeAlias) ? nodeAlias : "";
          iscsiUnKnownNode.setIscsiNodeAlias(initiatorAlias);
        }
      }
    }

    // Authentication entries, only for vServers that have an iSCSI target node
    for (ZapiIscsiSecurityEntry zapiISCSISecurityEntry : ctx.cluster.getIscsiSecurityEntries()) {
      String vServerName = zapiISCSISecurityEntry.getvServer();
      // Entries for vServers without an available iSCSI service are ignored.
      if (!zapiVServerNameToIscsiTargetNode.containsKey(vServerName)) {
        continue;
      }

      ISCSIAuthentication iscsiAuthentication = ctx.storage.createISCSIAuthentication(zapiISCSISecurityEntry.getInitiator(), vServerName);
      ctx.storage.getAuthInfo().add(iscsiAuthentication);
      iscsiAuthentication.setInboundKeyword(stringOrEmpty(zapiISCSISecurityEntry.getUserName()));
      iscsiAuthentication.setOutboundKeyword(stringOrEmpty(zapiISCSISecurityEntry.getOutboundUserName()));
    }
  }

  /**
   * Maps null to "" so keywords are never null.
   */
  private static String stringOrEmpty(String str) {
    return StringUtils.isNotEmpty(str) ? str : "";
  }




    /**
     * Builds an InternalVolume for each usable ONTAP volume, then sums capacity and savings per
     * SVM. Last, it hands the per-aggregate savings tallies to the pool and space steps. The
     * lookup maps are all filled before the main loop because that loop reads them for every
     * volume.
     */
    private static void transformInternalVolumes(Context ctx) throws SchemaException {
        //build a map of all flexgroup volume names, keyed by the flexgroup uuid
        Map<String, String> zapiFlexGroupUuidToName = new HashMap<>();

        //build a map of all svm/vserver names keyed by their uuid
        Map<String, String> zapiVServerUuidToName = new HashMap<>();

        //build a map of all volume names keyed by their svm UUID
        Map<String, Set<String>> zapiVServerUuidToVolumeNames = new HashMap<>();

        //map of qos workload objects by volume's key
        Map<String, ZapiQosVolumeWorkload> zapiVolumeNameKeyToQosWorkload = new HashMap<>();

        //map of clone split estimate blocks by volume's key
        Map<String, Long> zapiVolumeNameKeyToCloneSplitEstimateBlocks = new HashMap<>();
        
        //map of storage pool key to storage node by looking up each node's storage pool keys.
        Map<StoragePool.StoragePoolKey, StorageNode> storagePoolKeyToStorageNode = new HashMap<>();

        // This first pass covers every volume, including ones skipped later. A FlexGroup
        // constituent or a clone can come before its FlexGroup or parent in the list, so names
        // must be collected before any volume is transformed.
        for (ZapiVolume zapiVolume : ctx.cluster.getVolumes()) {
            if (isFlexGroupVolume(zapiVolume)) {
                zapiFlexGroupUuidToName.put(zapiVolume.getFlexGroupUuid(), zapiVolume.getName());
            }

            zapiVServerUuidToVolumeNames
                    .computeIfAbsent(zapiVolume.getVServerUuid(), k -> new HashSet<>())
                    .add(zapiVolume.getName());
        }

        for (ZapiVServer zapiVServer : ctx.cluster.getVServers()) {
            zapiVServerUuidToName.put(zapiVServer.getUuid(), zapiVServer.getName());
        }

        for (ZapiQosVolumeWorkload zapiQosVolumeWorkload : ctx.cluster.getQosVolumeWorkloads()) {
            if (StringUtils.isNoneBlank(zapiQosVolumeWorkload.getvServer(), zapiQosVolumeWorkload.getVolume())) {
                zapiVolumeNameKeyToQosWorkload.put(
                        ZapiXmlNode.buildKey(zapiQosVolumeWorkload.getvServer(), zapiQosVolumeWorkload.getVolume()),
                        zapiQosVolumeWorkload
                );
            }
        }

        for (ZapiVolumeClone zapiVolumeClone : ctx.cluster.getVolumeClones()) {
            zapiVolumeNameKeyToCloneSplitEstimateBlocks.put(zapiVolumeClone.getKey1(), zapiVolumeClone.getCloneSplitEst());
        }

        for (StorageNode storageNode : ctx.storage.getNodes()) {
            for (StoragePool.StoragePoolKey storagePoolKey : storageNode.getStoragePoolKeys()) {
                storagePoolKeyToStorageNode.put(storagePoolKey, storageNode);
            }
        }

        //Tally sis volume usages and savings per aggregate
        Map<String, VolumeSavingsRollup> aggrRollups = new HashMap<>();


        // The map is rebuilt on each call and holds only volumes that pass the filters below.
        ctx.zapiVolumeNameKeyToInternalVolume = new HashMap<>();

        for (ZapiVolume zapiVolume : ctx.cluster.getVolumes()) {
            String volumeType = zapiVolume.getVolumeType();
            if (StringUtils.equalsIgnoreCase("tmp", volumeType)) {
                //skipping tmp volumes
                continue;
            }

            String volumeStyle = zapiVolume.getVolumeStyle();
            if (StringUtils.equalsIgnoreCase("infinitevol", volumeStyle)) {
                //skipping infinite volumes
                continue;
            }

            String volumeState = zapiVolume.getState();
            // A null or missing state fails this check too, so only volumes that report online are
            // kept.
            if (!StringUtils.equalsIgnoreCase("online", volumeState)) {
                //skipping offline volumes
                continue;
            }

            String vServerUuid = zapiVolume.getVServerUuid();
            String instanceUuid = zapiVolume.getInstanceUuid();
            String aggrUuid = zapiVolume.getAggregateUuid();
            if (StringUtils.isEmpty(vServerUuid) || StringUtils.isEmpty(instanceUuid) || StringUtils.isEmpty(aggrUuid)) {
                continue;
            }

            // Volumes whose aggregate produced no storage pool are left out. The pool is needed
            // for naming, encryption and thin provisioning.
            StoragePool storagePool = ctx.zapiAggregateUuidToStoragePool.get(aggrUuid);
            if (storagePool == null) {
                continue;
            }

            StorageNode storageNode = storagePoolKeyToStorageNode.get(storagePool.getKey());

            String zapiVServerName = zapiVServerUuidToName.get(zapiVolume.getVServerUuid());
            // This key is built from the vserver name, not its UUID, so it matches the keys built
            // from QoS workloads and the clone keys read above.
            String zapiVolumeNameKey = ZapiXmlNode.buildKey(zapiVServerName, zapiVolume.getName());
            
            String zapiVolumeName = zapiVolume.getName();
            // The format is cluster:vserver:volume. The SVM totals loop below takes segment [2] of
            // this name as the volume name, so the segment order must stay the same. For example,
            // "c1:svm1:vol1" gives "vol1".
            String internalVolumeName = String.join(":", ctx.cluster.getName(), zapiVServerName, zapiVolumeName);

            String internalVolumeType = "FlexVol";

            // The volume is typed FlexClone only when its clone parent is a volume in the same
            // vserver. A parent that is absent or in another vserver leaves it as FlexVol.
            if (StringUtils.isNotEmpty(zapiVolume.getCloneParentName()) &&
                    zapiVServerUuidToVolumeNames.get(zapiVolume.getVServerUuid()).contains(zapiVolume.getCloneParentName())) {
                internalVolumeType = "FlexClone";
            }

            String volumeUuid = zapiVolume.getInstanceUuid();

            Keys.InternalVolumeKey1 key1 = new Keys.InternalVolumeKey1(ctx.cluster.getName(), zapiVServerName, zapiVolumeName);
            Keys.InternalVolumeKey2 key2 = new Keys.InternalVolumeKey2(ctx.clusterUuid, volumeUuid);

            InternalVolume internalVolume = ctx.storage.createInternalVolume(key2, internalVolumeName, storagePool, internalVolumeType);
            internalVolume.addGuidKey(1, key1);
            internalVolume.addGuidKey(2, key2);
            ctx.storage.getInternalVolumes().add(internalVolume);

            storageNode.getInternalVolumeKeys().add(internalVolume.getKey());

            ctx.zapiVolumeNameKeyToInternalVolume.put(zapiVolumeNameKey, internalVolume);

            StorageVirtualMachine svm = ctx.nameToSvm.get(zapiVServerName);
            svm.getInternalVolumeKeys().add(internalVolume.getKey());
            svm.getStoragePoolKeys().add(storagePool.getKey());

            //set attributes
            internalVolume.addIdentifier("storage_sync", internalVolume.getName());
            if (StringUtils.isNotBlank(zapiVolume.getMsid())) {
                internalVolume.getIdentifiers().add(internalVolume.createIdentifier("msid", zapiVolume.getMsid()));
            }
            internalVolume.setUuid(zapiVolume.getInstanceUuid());
            internalVolume.setVirtualStorage(zapiVServerName);
            internalVolume.setStatus("ONLINE");
            internalVolume.setComment(zapiVolume.getComment());
            internalVolume.setJunctionPath(zapiVolume.getJunctionPath());
            internalVolume.setProtectionType(" ");
            internalVolume.setSnapshotCount(zapiVolume.getSnapshotCount());

            internalVolume.setEncrypted(getEncryptedStatus(storagePool, zapiVolume));

            // A matching QoS workload decides which counters are used. The workload UUID is looked
            // up in "workload_volume" with "ops". Otherwise the volume's instance UUID is looked
            // up in "volume" with "total_ops". The chosen UUID is stored as the volume's perf
            // UUID.
            if (zapiVolumeNameKeyToQosWorkload.containsKey(zapiVolumeNameKey)) {
                ZapiQosVolumeWorkload volumeWorkload = zapiVolumeNameKeyToQosWorkload.get(zapiVolumeNameKey);

                String workloadUuid = volumeWorkload.getUuid();
                zapiVolume.setPerfUuid(workloadUuid);

                ZapiPerfObjectName workloadVolume = ctx.cluster.getOrCreatePerfObjName("workload_volume");
                ZapiPerfObjectInstance currentStats = workloadVolume.getPerfInstances().get(workloadUuid);
                if (currentStats != null) {
                    // The access time is set to this poll's timestamp only when isNonZeroDelta
                    // reports activity against the previous poll's stats.
                    if (isNonZeroDelta(currentStats, ctx.lastWorkloadVolumeStats, "ops")) {
                        internalVolume.setLastKnownAccessTime(ctx.ciTsMs);
                    }
                } else {
                    LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                            "no current qos metrics for volume " + internalVolume.getName() + " " + workloadUuid));
                }
            } else {
                zapiVolume.setPerfUuid(instanceUuid);

                ZapiPerfObjectName volumeTable = ctx.cluster.getOrEmptyPerfObjName("volume");
                ZapiPerfObjectInstance currentStats = volumeTable.getPerfInstances().get(instanceUuid);
                if (currentStats != null) {
                    if (isNonZeroDelta(currentStats, ctx.lastVolumeStats, "total_ops")) {
                        internalVolume.setLastKnownAccessTime(ctx.ciTsMs);
                    }
                } else {
                    LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                            "no current metrics for volume " + internalVolume.getName() + " " + instanceUuid));
                }
            }

            // This fallback runs only for converted simulator configs, and only when the counters
            // gave no access time. An empty result or "-1" leaves the access time unset.
            // Long.valueOf throws on any other non-numeric text.
            if (ctx.config.isSimConvertedLegacy() && internalVolume.getLastKnownAccessTime() == null) {
                String perfInstanceUuid = zapiVolume.getPerfUuid();
                if (StringUtils.isEmpty(perfInstanceUuid)) {
                    perfInstanceUuid = instanceUuid;
                }
                
                //fallback to sdk description
                String rawAccessTime = timestampFromDescription(ctx.cluster, perfInstanceUuid);
                if (!StringUtils.isEmpty(rawAccessTime) && !StringUtils.equals("-1", rawAccessTime)) {
                    Long accessTime = Long.valueOf(rawAccessTime);
                    internalVolume.setLastKnownAccessTime(accessTime);
                }
            }

            // "volume" means thick; "file" and "none" mean thin. Any other value takes the pool's
            // thin provisioning support. An empty guarantee leaves the thin flags as they were,
            // and the capacity branch below reads them.
            String spaceGuarantee = zapiVolume.getSpaceGuarantee();
            if (StringUtils.isNotEmpty(spaceGuarantee)) {
                switch (spaceGuarantee.toLowerCase()) {
                    case "volume": {
                        internalVolume.setSpaceGuarantee(InternalVolume.SpaceGuarantee.volume);
                        internalVolume.setThinProvisioned(false);
                        internalVolume.setThinProvisioningSupported(false);
                    } break;

                    case "file": {
                        internalVolume.setSpaceGuarantee(InternalVolume.SpaceGuarantee.file);
                        internalVolume.setThinProvisioned(true);
                        internalVolume.setThinProvisioningSupported(true);
                    } break;

                    case "none": {
                        internalVolume.setSpaceGuarantee(InternalVolume.SpaceGuarantee.none);
                        internalVolume.setThinProvisioned(true);
                        internalVolume.setThinProvisioningSupported(true);
                    } break;
                    
                    default: {
                        internalVolume.setThinProvisioned(storagePool.isThinProvisioningSupported());
                    } break;
                }
            }

            if (storagePool.getUsesFlashPools() == Boolean.TRUE) {
                //set flash pool eligibility.
                String hybridCacheEligibility = zapiVolume.getHybridCacheEligibility();
                // defaultString turns null into "" so the switch does not throw. Only "read_write"
                // is rewritten, to the hyphenated form.
                switch (StringUtils.defaultString(hybridCacheEligibility)) { //zapi: {none, read, read_write}
                    case "none":
                    case "read": {
                        internalVolume.setFlashPoolEligibility(hybridCacheEligibility);
                    } break;

                    case "read_write": {
                        internalVolume.setFlashPoolEligibility("read-write");
                    } break;

                    default: {
                        //null or any other value: leave unset
                    } break;
                }
            }

            if ("flexgroup_constituent".equalsIgnoreCase(zapiVolume.getStyleExtended())) {
                internalVolume.setGroupName(zapiFlexGroupUuidToName.get(zapiVolume.getFlexGroupUuid()));
            }

            //-----------------------
            // Volume Capacity
            //-----------------------

            InternalVolumeCapacity internalVolumeCapacity = internalVolume.getCapacity();

            // The total, used and size values are unboxed directly, so they must be present.
            Capacity dataAllocated  = Capacity.create(zapiVolume.getSizeTotal().longValue(), Capacity.Unit.BYTE);
            Capacity dataUsed       = Capacity.create(zapiVolume.getSizeUsed().longValue(), Capacity.Unit.BYTE);

            long snapshotReservedSizeByte = zapiVolume.getSnapshotReserveSize() != null ?
                    zapiVolume.getSnapshotReserveSize().longValue() : 0L;
            long snapshotUsedSizeByte;

            // Snapshot usage prefers the byte count. Next it falls back to a percentage of the
            // reserve: 40% of a 1,000-byte reserve gives 400 bytes. Otherwise it is 0.
            if (zapiVolume.getSizeUsedBySnapshots() != null) {
                snapshotUsedSizeByte = zapiVolume.getSizeUsedBySnapshots();
            } else if (zapiVolume.getPercentSnapshotReserveUsed() != null) {
                snapshotUsedSizeByte = Math.round(zapiVolume.getPercentSnapshotReserveUsed().intValue() / 100d * snapshotReservedSizeByte);
            } else {
                snapshotUsedSizeByte = 0;
            }

            // Snapshot usage above the reserve is moved out of data used. With a reserve of 100,
            // snapshot use of 250 and data use of 1,000, data used becomes 850. The min() keeps
            // data used from going below zero.
            if (snapshotUsedSizeByte > snapshotReservedSizeByte) {
                //transfer into used values instead of reported
                long snapshotOverflowByte = Math.min(snapshotUsedSizeByte - snapshotReservedSizeByte, dataUsed.value(Capacity.Unit.BYTE));
                dataUsed.substract(snapshotOverflowByte);
            }

            Capacity snapshotAllocated  = Capacity.create(snapshotReservedSizeByte, Capacity.Unit.BYTE);
            Capacity snapshotUsed       = Capacity.create(snapshotUsedSizeByte, Capacity.Unit.BYTE);

            // This is the volume's whole size, which is not the same as the data size (size total)
            // used above.
            Capacity totalAllocated     = Capacity.create(zapiVolume.getSize().longValue(), Capacity.Unit.BYTE);
            Capacity totalUsed          = Capacity.create();
            totalUsed.add(dataUsed);
            totalUsed.add(snapshotUsed);

            if (totalUsed.compareTo(totalAllocated) > 0) {
                //use min(used, allocated) instead of used.
                totalUsed = Capacity.create(totalAllocated);
                LOG.warn(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                        "InternalVolume " + internalVolume.getKey().getInternalVolumeId()
                                + ": DataUsedCapacity " + dataUsed.toStringMB()
                                + " + SnapshotUsedCapacity " + snapshotUsed.toStringMB()
                                + " > TotalAllocatedCapacity " + totalAllocated.toStringMB()
                ));
            }

            // This keeps the raw used size from the device, before any of the adjustments above.
            internalVolumeCapacity.setTotalUsedCapacityFromDevice(
                    Capacity.create(zapiVolume.getSizeUsed().longValue(), Capacity.Unit.BYTE));

            // Space not covered by data plus snapshot reserve is reported as other. A size of
            // 1,200 with data 1,000 and reserve 100 gives other = 100. Nothing is set when there
            // is no gap.
            if (dataAllocated.value(Capacity.Unit.BYTE) + snapshotAllocated.value(Capacity.Unit.BYTE) < totalAllocated.value(Capacity.Unit.BYTE)) {
                //non-user data on disk
                Capacity otherAllocated = Capacity.create(totalAllocated);
                otherAllocated.substract(dataAllocated);
                otherAllocated.substract(snapshotAllocated);
                internalVolumeCapacity.setOtherAllocatedCapacity(otherAllocated);
            }

            // This is set only for volumes that have a clone entry under the same vserver/volume
            // key.
            Long volumeCloneSplitEstimateBlocks = zapiVolumeNameKeyToCloneSplitEstimateBlocks.get(zapiVolumeNameKey);   
            if (volumeCloneSplitEstimateBlocks != null) {
                internalVolumeCapacity.setTotalCloneSavedCapacityMB(
                        Capacity.createAllowNegative(
                                volumeCloneSplitEstimateBlocks * BLOCK_SIZE_KB.longValue(), Capacity.Unit.BYTE
                        )
                );
            }

            // Thin volumes report measured usage. Thick volumes count the whole allocation as
            // used, and their data used is the allocation minus snapshot usage.
            if (internalVolume.isThinProvisioned()) {
                internalVolumeCapacity.setTotalUsed(totalUsed);
                internalVolumeCapacity.setDataUsed(dataUsed);
            } else {
                internalVolumeCapacity.setTotalUsed(totalAllocated);

                //thick data used is allocated minus snapshot usage
                Capacity dataThickUsed = Capacity.create(totalAllocated);
                dataThickUsed.substract(snapshotUsed);
                internalVolumeCapacity.setDataUsed(dataThickUsed);
            }

            internalVolumeCapacity.setTotalAllocated(totalAllocated);
            internalVolumeCapacity.setDataAllocated(dataAllocated);
            internalVolumeCapacity.setSnapshotAllocated(snapshotAllocated);

            internalVolumeCapacity.setSnapshotused(snapshotUsed);

            if (zapiVolume.isSisVolume()) {
                // Used, dedup and compression bytes of SIS volumes are summed per aggregate UUID
                // for transformPoolSavingsFromVolumes.
                VolumeSavingsRollup volumeSavingsRollup = aggrRollups.computeIfAbsent(aggrUuid, k -> new VolumeSavingsRollup());
                Numeric volUsedBytes = Numeric.valueOf(zapiVolume.getSizeUsed());
                volumeSavingsRollup.addToUsed(volUsedBytes);

                Integer deduplicationSavedPercentage = zapiVolume.getPercentageDeduplicationSpaceSaved();
                Numeric dedupSavedBytes = Numeric.valueOf(zapiVolume.getDeduplicationSpaceSaved());
                volumeSavingsRollup.addToDedup(dedupSavedBytes);

                if (deduplicationSavedPercentage != null && Boolean.TRUE.equals(zapiVolume.isSisVolume())) {
                    internalVolume.setDedupEnabled(true);
                    // A percentage below 100 becomes a fraction, so 35 gives 0.35. At 100 or more,
                    // saved bytes over data allocated are used instead, capped at 0.99999. With no
                    // byte count the value is 0.99999.
                    if (deduplicationSavedPercentage.intValue() < 100) {
                        internalVolume.setDedupeSaving(
                                deduplicationSavedPercentage.intValue() / 100F
                        );
                    } else if (zapiVolume.getDeduplicationSpaceSaved() != null) {
                        internalVolume.setDedupeSaving(Math.min(
                                0.99999F,
                                zapiVolume.getDeduplicationSpaceSaved() / (float) dataAllocated.value(Capacity.Unit.BYTE)
                        ));
                    } else {
                        internalVolume.setDedupeSaving(
                                0.99999F
                        );
                    }
                }

                Integer compressionSavedPercentage = zapiVolume.getPercentageCompressionSpaceSaved();
                // SIS status is keyed by the vserver name and the /vol/ path of the volume.
                String sisKey = ZapiXmlNode.buildKey(zapiVServerName, "/vol/" + zapiVolume.getName());
                ZapiSisStatus zapiVolumeSisStatus = ctx.cluster.getSisStatuses().get(sisKey);

                Long compressionSpaceSaved = zapiVolume.getCompressionSpaceSaved();
                Numeric compressionSavedBytes = Numeric.valueOf(compressionSpaceSaved);
                volumeSavingsRollup.addToCompression(compressionSavedBytes);

                // Compression is marked off only when the SIS status shows both post-process and
                // inline compression disabled. Otherwise the percentage rule is the same as for
                // dedup, except the byte ratio is not capped. A percentage of 100 or more with no
                // byte count leaves compression unset.
                if (zapiVolumeSisStatus != null && !zapiVolumeSisStatus.getCompressionEnabled() && !zapiVolumeSisStatus.getInlineCompressionEnabled()) {
                    internalVolume.setCompressionEnabled(Boolean.FALSE);
                } else if (compressionSavedPercentage != null) {
                    if (compressionSavedPercentage.intValue() < 100) {
                        internalVolume.setCompressionEnabled(Boolean.TRUE);
                        internalVolume.setCompressionSavings(
                                compressionSavedPercentage.intValue() / 100F
                        );
                    } else if (compressionSpaceSaved != null) {
                        internalVolume.setCompressionEnabled(Boolean.TRUE);
                        internalVolume.setCompressionSavings(
                                compressionSpaceSaved / (float) dataAllocated.value(Capacity.Unit.BYTE)
                        );
                    }
                }
            }

            //policy group of the volume's vserver first, then a cluster-wide one
            ZapiQosPolicyGroup zapiQosPolicyGroup = null;
            // The named group is looked up in the volume's own vserver first, then under the null
            // key. If neither has it, null is passed on.
            if (ctx.zapiVServerNameToGroupNameToQosPolicyGroup.containsKey(zapiVServerName)
                    && ctx.zapiVServerNameToGroupNameToQosPolicyGroup.get(zapiVServerName).containsKey(zapiVolume.getQosPolicyGroupName())) {
                zapiQosPolicyGroup = ctx.zapiVServerNameToGroupNameToQosPolicyGroup.get(zapiVServerName).get(zapiVolume.getQosPolicyGroupName());
            } else if (ctx.zapiVServerNameToGroupNameToQosPolicyGroup.containsKey(null)
                    && ctx.zapiVServerNameToGroupNameToQosPolicyGroup.get(null).containsKey(zapiVolume.getQosPolicyGroupName())) {
                zapiQosPolicyGroup = ctx.zapiVServerNameToGroupNameToQosPolicyGroup.get(null).get(zapiVolume.getQosPolicyGroupName());
            }

            setExtendedQos(ctx, internalVolume, zapiQosPolicyGroup);
            
            setQosAdaptivePolicyGroupAttributes(ctx, zapiVolume, internalVolume);

            //-----------------------
            // Cloud Tiering
            //-----------------------

            ZapiFabricPoolVolumeFootPrint zapiFabricPoolVolumeFootPrint =
                    ctx.cluster.getFabricPoolVolumeFootPrints().get(ZapiXmlNode.buildKey(zapiVServerName, zapiVolumeName));
            // Object store usage is set only when the first footprint bin is present and above
            // zero.
            if (zapiFabricPoolVolumeFootPrint != null && zapiFabricPoolVolumeFootPrint.getBlocksFootPrintBin1() != null &&
                    zapiFabricPoolVolumeFootPrint.getBlocksFootPrintBin1() > 0) {
               internalVolume.setObjectStoreUsedSpace(Capacity.create(zapiFabricPoolVolumeFootPrint.getBlocksFootPrintBin1().longValue(), Capacity.Unit.BYTE));
            }
            internalVolume.setObjectStoreTieringPolicyy(zapiVolume.getTieringPolicy());
            internalVolume.setTieringMinimumCoolingDays(zapiVolume.getTieringMinimumCoolingDays());
        }

        //Vserver totals.
        for (StorageVirtualMachine svm : ctx.storage.getSvms()) {

            //-----------------------
            // Volume Capacity
            //-----------------------

            long allocatedCapacity = 0;
            long usedCapacity = 0;
            Long compressionSavings = null;
            Long dedupeSavings = null;

            // Only volumes registered to this SVM in the loop above are counted, so skipped
            // volumes add nothing.
            for (InternalVolume.InternalVolumeKey volKey : svm.getInternalVolumeKeys()) {
                InternalVolume vol = ctx.storage.getInternalVolumes().get(volKey);

                InternalVolumeCapacity internalVolumeCapacity = vol.getCapacity();

                allocatedCapacity += internalVolumeCapacity.getTotalAllocated().value(Capacity.Unit.BYTE);
                usedCapacity += internalVolumeCapacity.getTotalUsed().value(Capacity.Unit.BYTE);

                String vServerDotVol = String.format("%s.%s", vol.getVirtualStorage(), vol.getName().split(":")[2]);
                ZapiVolume zapiVolume = ctx.zapiVolumeNameKeyToVolume.get(vServerDotVol);

                if (zapiVolume.isSisVolume()) {
                    // The savings stay null until an SIS volume is seen. An SVM without one keeps
                    // its savings unset rather than zero.
                    if (compressionSavings == null) {
                        compressionSavings = 0L;
                    }

                    if (dedupeSavings == null) {
                        dedupeSavings = 0L;
                    }
                    
                    Long compressionSpaceSaved = zapiVolume.getCompressionSpaceSaved();
                    if (compressionSpaceSaved != null) {
                        compressionSavings += compressionSpaceSaved;
                    }

                    Long dedupSpaceSaved = zapiVolume.getDeduplicationSpaceSaved();
                    if (!Objects.isNull(dedupSpaceSaved)) {
                        dedupeSavings += dedupSpaceSaved;
                    }

                }                
            }

            svm.setTotalAllocated(Capacity.create(allocatedCapacity, Capacity.Unit.BYTE));
            svm.setTotalUsed(Capacity.create(usedCapacity, Capacity.Unit.BYTE));

            // This guard keeps an SVM with no allocated capacity from being divided by zero. Dedup
            // savings are capped at 0.99999; compression savings are not.
            if (allocatedCapacity > 0) {
                float maxSavings = 0.99999F;
                if (dedupeSavings != null) {
                    float calculatedDedupSavings = Math.min(maxSavings, dedupeSavings.longValue() / (float) allocatedCapacity);
                    svm.setDedupeSavings(calculatedDedupSavings);
                }
                
                if(compressionSavings != null) {
                    float calculatedCompressionSavings = compressionSavings.longValue() / (float) allocatedCapacity;
                    svm.setCompressionSavings(calculatedCompressionSavings);
                }
            }
        }
        
        // This runs after every volume has been tallied, so each aggregate's rollup is complete.
        transformPoolSavingsFromVolumes(ctx, aggrRollups);
        transformVolumeSpaces(ctx);
    }




    private static void transformPoolSavingsFromVolumes(Context ctx,
            Map<String, VolumeSavingsRollup> aggrRollups) {
        for (Map.Entry<String, VolumeSavingsRollup> aggrEntry : aggrRollups.entrySet()) {
            String aggrUuid = aggrEntry.getKey();
            VolumeSavingsRollup rollup = aggrEntry.getValue();
            // Every aggregate uuid in the rollups is expected to have a storage pool and an
            // aggregate in the cluster.
            StoragePool storagePool = ctx.zapiAggregateUuidToStoragePool.get(aggrUuid);

            // dedupe and compression are turned on at the storage pool level
            // for every storage pool that has a rollup
            storagePool.setDedupeEnabled(true);
            storagePool.setCompressionEnabled(true);

            // now compute the savings based on all the volumes in the pool
            ZapiAggregate aggr = ctx.cluster.getAggregates().get(aggrUuid);
            Long aggrSizeBytes = aggr.getSizeTotal();
            Numeric aggrSize = Numeric.valueOf(aggrSizeBytes);

            // if the dedupe ratio is undefined, dedupe savings stay unset
            // otherwise dedupe savings are 1 - (with / without ratio)
            Numeric dedupWithToWithoutRatio = rollup.getDedupWithToWithoutRatio();
            // A ratio of 0.6 stored with to without gives savings of 1 - 0.6 = 0.4.
            if (Numeric.isDefined(dedupWithToWithoutRatio)) {
                storagePool.setDedupeSavings(
                        Numeric.ONE.subtract(dedupWithToWithoutRatio).toFloat());
            }

            // if the compression ratio is undefined, compression savings stay unset
            // otherwise compression savings are 1 - (with / without ratio)
            Numeric compressWithToWithoutRatio = rollup.getCompressionWithToWithoutRatio();
            if (Numeric.isDefined(compressWithToWithoutRatio)) {
                storagePool.setCompressionSavings(
                        Numeric.ONE.subtract(compressWithToWithoutRatio).toFloat());
            }
        }
        // The rollups are consumed here, so the caller's map is empty afterwards.
        aggrRollups.clear();
    }

    /**
     * Sets the adaptive QoS policy of the {@link InternalVolume}.
     */
    private static void setQosAdaptivePolicyGroupAttributes(Context ctx, ZapiVolume zapiVolume,
            InternalVolume internalVolume) {
        String qosAdaptivePolicyGroupName = zapiVolume.getQosAdaptivePolicyGroupName();
        // Null and empty names leave the adaptive policy unset.
        if (StringUtils.isEmpty(qosAdaptivePolicyGroupName)) {
            return;
        }

        ZapiQosAdaptivePolicyGroup zapiQosAdaptivePolicyGroup = ctx.zapiQosAdaptivePolicyGroupMapByName
                .get(qosAdaptivePolicyGroupName);
        // An unknown group name is only logged at debug level, and the volume keeps no adaptive
        // policy.
        if (zapiQosAdaptivePolicyGroup == null) {
            LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                    "ZapiVolume " + zapiVolume.getName()
                            + " is assigned an unknown QoS adaptive policy group : "
                            + qosAdaptivePolicyGroupName));
            return;
        }

        internalVolume.setAdaptiveQosPolicy(zapiQosAdaptivePolicyGroup.getPolicyGroup());
    }

    private static void transformVolumeSpaces(Context ctx) {
        for (ZapiVolumeSpace volumeSpace : ctx.cluster.getVolumeSpaces()) {
            String vServerName = volumeSpace.getvServer();
            String volumeName = volumeSpace.getVolume();

            String volumeKey = ZapiXmlNode.buildKey(vServerName, volumeName);
            ZapiVolume volume = ctx.cluster.getVolumes().get(volumeKey);
            if (volume == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                            "Volume Space failed to find volume '" + volumeName
                                    + "' in vServer '" + vServerName + "'"));
                }
                continue;
            }

            // The id is the cluster uuid and the volume instance uuid joined by ":". This must
            // match the key the internal volumes were stored under.
            String ivId = ctx.clusterUuid + ":" + volume.getInstanceUuid();
            InternalVolume.InternalVolumeKey ivKey = new InternalVolume.InternalVolumeKey(ivId);
            InternalVolume iv = ctx.storage.getInternalVolumes().get(ivKey);
            if (iv == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                            "Volume Space failed to find volume '" + volumeName
                                    + "' in vServer '" + vServerName + "'"));
                }
                continue;
            }

            // Only FlexClone volumes have their total used replaced, with the physical used bytes
            // from the volume space.
            if ("FlexClone".equals(iv.getType())) {
                Long physicalUsed = volumeSpace.getPhysicalUsed();
                InternalVolumeCapacity ivCapacity = iv.getCapacity();
                ivCapacity.setTotalUsed(Capacity.create(physicalUsed, Capacity.Unit.BYTE));
            }
        }
    }

    private static boolean isNonZeroDelta(ZapiPerfObjectInstance currentRow,
            ZapiPerfObjectName lastTable, String column) {
        if (lastTable == null || lastTable.getPerfInstances() == null) {
            return false;
        }

        RowCompare rowCompare = getRowCompare(currentRow, lastTable.getPerfInstances());
        Numeric delta = delta(rowCompare, column);

        // No previous table, an undefined delta, zero and a negative delta all return false.
        return delta.isDefined() && delta.compareTo(Numeric.ZERO) > 0;
    }

    /**
     * Get's the timestamp for when the given volume was last accessed based on the simulation
     * configuration. This will read the description set within the current sample being
     * simulated to find the time at which the volume was last accessed.
     *
     * @param cluster
     *            the ZapiCluster in use by object getting the last access timestamp
     * @param instanceUuid
     *            the volume's instance uuid
     * @return the volume's last access time as a timestamp string or an empty string if none is
     *         defined
     */
    private static String timestampFromDescription(ZapiCluster cluster, String instanceUuid) {
        // For cluster "c1" and uuid "u1" the key is
        // "INTERNAL_VOLUME_LAST_KNOWN_ACCESS_TIME_c1_u1".
        String accessTimeKey = "INTERNAL_VOLUME_LAST_KNOWN_ACCESS_TIME_" + cluster.getName() + "_"
                + instanceUuid;

        // This requires a simulation session with a current sample. A missing property yields "".
        return PackageContext.getPackage().getConfiguration().getSimulationSession()
                .getCurrentSample().getDescription().getProperty(accessTimeKey, "");
    }

    private static void setExtendedQos(Context ctx, QosPolicyClient qosPolicyClient,
            ZapiQosPolicyGroup qosPolicyGroup) {
        // A volume without QosPolicyGroup info passes a null "qosPolicyGroup"
        if (qosPolicyGroup != null) {
            // Prepare QosPolicy data
            QosPolicyAttributes qosPolicyAttributes = buildQosPolicyAttributes(ctx, qosPolicyGroup);

            // The raw throughput string is passed through unchanged along with the parsed limits.
            qosPolicyClient.setQosPolicy(qosPolicyAttributes.getQosPolicyName());
            qosPolicyClient.setQosLimitRaw(qosPolicyAttributes.getQosLimitRaw());
            qosPolicyClient.setQosLimitIOPS(qosPolicyAttributes.getQosLimitIOPS());
            qosPolicyClient.setQosLimitMBPS(qosPolicyAttributes.getQosLimitMBPS());
        }
    }

    private static boolean isFlexGroupVolume(ZapiVolume zapiVolume) {
        // The match is exact and case-sensitive. A null style is not a FlexGroup.
        return StringUtils.equals("flexgroup", zapiVolume.getStyleExtended());
    }

    /**
     * The IOPS and MB/s limits stay null when the raw value sets no limit of that kind.
     */
    private static class QosPolicyAttributes {
        private final String qosPolicyName;
        private final String qosLimitRaw;
        private Double qosLimitIOPS;
        private Double qosLimitMBPS;

        public QosPolicyAttributes(String qosPolicyName, String qosLimitRaw) {
            this.qosPolicyName = qosPolicyName;
            this.qosLimitRaw = qosLimitRaw;
        }

        public void setQosLimitIOPS(Double qosLimitIOPS) {
            this.qosLimitIOPS = qosLimitIOPS;
        }

        public void setQosLimitMBPS(Double qosLimitMBPS) {
            this.qosLimitMBPS = qosLimitMBPS;
        }

        public String getQosPolicyName() {
            return qosPolicyName;
        }

        public String getQosLimitRaw() {
            return qosLimitRaw;
        }

        public Double getQosLimitIOPS() {
            return qosLimitIOPS;
        }

        public Double getQosLimitMBPS() {
            return qosLimitMBPS;
        }

    }

    private static final Pattern QOS_PATTERN = Pattern.compile("(\\d+(\\.\\d+)?)\\s*(\\S+)");
    private static final long BPS_TO_BPS = 1;
    private static final long KBPS_TO_BPS = 1000;
    private static final long MBPS_TO_BPS = 1000000;
    private static final long GBPS_TO_BPS = 1000000000;
    private static final long TBPS_TO_BPS = 1000000000000L;
    private static final long PBPS_TO_BPS = 1000000000000000L;
    private static final String UNLIMITED = "-";

    private static QosPolicyAttributes buildQosPolicyAttributes(Context ctx,
            ZapiQosPolicyGroup zapiQosPolicyGroup) {
        QosPolicyAttributes qosPolicyAttributes = new QosPolicyAttributes(
                zapiQosPolicyGroup.getPolicyGroup(), zapiQosPolicyGroup.getMaxThroughput());

        // Every comparison below uses upper-case literals, so "none", "inf", "100iops" and
        // "10mb/s" are all recognized.
        String qosLimitRawUpperCase = zapiQosPolicyGroup.getMaxThroughput().toUpperCase();
        // "NONE" and "INF" mean no limit, so both parsed limits stay null.
        boolean noQosLimit = "NONE".equals(qosLimitRawUpperCase) || "INF".equals(qosLimitRawUpperCase);
        if (!noQosLimit) {
            // One message is built up front and logged for each token that cannot be parsed, so a
            // bad value may be logged more than once.
            String message = NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                    "QosPolicyGroup " + zapiQosPolicyGroup.getPolicyGroup() + ": QoS Policy threshold '"
                            + zapiQosPolicyGroup.getMaxThroughput() + "' is not recognized.");
            // A value such as "1000IOPS,500MB/S" sets both the IOPS and the MB/s limit. Each token
            // must match the pattern in full, so a token with a leading space is logged and
            // skipped.
            for (String qosLimit : qosLimitRawUpperCase.split(",")) {
                Matcher qosLimitMatcher = QOS_PATTERN.matcher(qosLimit);
                if (!qosLimitMatcher.matches()) {
                    LOG.warn(message);
                    continue;
                }

                Double thresholdValue;
                try {
                    thresholdValue = Double.valueOf(qosLimitMatcher.group(1));
                } catch (NumberFormatException e) {
                    LOG.warn(message);
                    continue;
                }

                String thresholdUnit = qosLimitMatcher.group(3);
                if ("IOPS".equals(thresholdUnit)) {
                    qosPolicyAttributes.setQosLimitIOPS(thresholdValue);
                } else {
                    long thresholdBytePerSec;
                    switch (thresholdUnit) {
                    case "B/S": {
                        thresholdBytePerSec = BPS_TO_BPS;
                        break;
                    }
                    case "KB/S": {
                        thresholdBytePerSec = KBPS_TO_BPS;
                        break;
                    }
                    case "MB/S": {
                        thresholdBytePerSec = MBPS_TO_BPS;
                        break;
                    }
                    case "GB/S": {
                        thresholdBytePerSec = GBPS_TO_BPS;
                        break;
                    }
                    case "TB/S": {
                        thresholdBytePerSec = TBPS_TO_BPS;
                        break;
                    }
                    case "PB/S": {
                        thresholdBytePerSec = PBPS_TO_BPS;
                        break;
                    }
                    // An unknown unit skips only this token. Tokens already parsed keep their
                    // values.
                    default:
                        LOG.warn(message);
                        continue;
                    }

                    // throughput in bytes / 1,000,000 bytes = throughput in MB
                    Double thresholdMBPS = (thresholdValue * thresholdBytePerSec) / 1_000_000;
                    // The limit is converted to MB/s using decimal units, for example "5GB/S"
                    // gives 5 × 1,000,000,000 / 1,000,000 = 5000.0 and "500KB/S" gives 0.5. A
                    // later token of the same kind overwrites an earlier one.
                    qosPolicyAttributes.setQosLimitMBPS(thresholdMBPS);
                }
            }
        }
        return qosPolicyAttributes;
    }

    private static void transformQtrees(Context ctx) throws SchemaException {
        // The map is rebuilt on every call, so shares from an earlier cluster do not carry over.
        ctx.vServerNameToQtreePathToFileShares = new HashMap<>();

        for (ZapiQtree zapiQTree : ctx.cluster.getQtrees()) {
            // Use the zapiVolumeKey to reference the zapiVolume
            String vServerName = zapiQTree.getVServerName();
            String zapiVolumeName = zapiQTree.getVolumeName();
            String zapiVolumeNameKey = ZapiXmlNode.buildKey(vServerName, zapiVolumeName);
            InternalVolume internalVolume = ctx.zapiVolumeNameKeyToInternalVolume
                    .get(zapiVolumeNameKey);
            if (internalVolume == null) {
                // Skip qtrees whose volume has no internal volume
                continue;
            }
            /*
             * In ONTAP, a Qtree named '' is special identifying an implicit qtree. So in
             * such a
             * case, we will instead name the qtree '-' and set its type to DEFAULT.
             */
            String rawQtreeName = zapiQTree.getQtreeName();
            String qtreeName;
            Qtree.Type qtreeType;
            if (StringUtils.isEmpty(rawQtreeName)) {
                qtreeName = "-";
                qtreeType = Qtree.Type.DEFAULT;
            } else {
                qtreeName = rawQtreeName;
                qtreeType = Qtree.Type.EXPLICIT;
            }

            // Keys 2 and 3 use the volume's uuid instead of vServer and volume names.
            String volumeInstanceUuid = internalVolume.getUuid();
            /*
             * Version 3 of the GUID Key references the qtreeId.
             */
            String qtreeId = String.valueOf(zapiQTree.getQtreeId());

            // Define the GUID keys that can be used to reference the Qtree
            Keys.QtreeKey1 key1 = new Keys.QtreeKey1(ctx.clusterUuid, ctx.clusterName, vServerName,
                    zapiVolumeName, qtreeName);

            Keys.QtreeKey2 key2 = new Keys.QtreeKey2(ctx.clusterUuid, volumeInstanceUuid, qtreeName);

            Keys.QtreeKey3 key3 = new Keys.QtreeKey3(ctx.clusterUuid, volumeInstanceUuid, qtreeId);

            // Create a qtree representation for the individual qtree and add it to the InternalVolume qtrees list
            Qtree qtree = internalVolume.createQtree(qtreeName, qtreeType, key3);
            // Adding the qtree here keeps the volume out of the implicit-qtree pass below.
            internalVolume.getQtrees().add(qtree);

            // Set the GUID keys that can be used to reference the Qtree
            // (logical ordering with Preferred Key last)
            qtree.addGuidKey(1, key1);
            qtree.addGuidKey(2, key2);
            qtree.addGuidKey(3, key3);

            // Retrieve the associated junction path from the zapi volume
            String junctionPath = ctx.zapiVolumeNameKeyToVolume.get(zapiVolumeNameKey)
                    .getJunctionPath();
            // The volume for this key is expected to exist. Volumes without a junction path get a
            // qtree but no file share.
            if (StringUtils.isNotBlank(junctionPath)) {
                // Create the file share associated to the Qtree
                String fileShareName = String.join(":", internalVolume.getVirtualStorage(),
                        "/vol/" + zapiQTree.getVolumeName(), qtreeName);
                // For vServer "vs1", volume "vol1" and qtree "q1" the share name above is
                // "vs1:/vol/vol1:q1". With junction path "/vol1" the share path is "vs1:/vol1/q1".
                String qtreePath = getQtreePath(qtree, junctionPath);
                String vServerQtreePath = String.join(":", internalVolume.getVirtualStorage(),
                        qtreePath);
                FileShare fileShare = ctx.storage.createFileShare(fileShareName, vServerQtreePath,
                        qtree);

                ctx.storage.getFileShares().add(fileShare);

                // Several file shares can resolve to the same vServer path, so each path maps to a
                // set.
                ctx.vServerNameToQtreePathToFileShares.computeIfAbsent(vServerName,
                        key -> new HashMap<>()).computeIfAbsent(qtreePath, key -> new HashSet<>())
                        .add(fileShare);

                // a missing oplock attribute counts as disabled
                boolean oplocksEnabled = Boolean.TRUE == zapiQTree.getOpLocksEnabled();
                // The share and the qtree always get the same oplock flag.
                fileShare.setOplocksEnabled(oplocksEnabled);
                qtree.setOplocks(oplocksEnabled);

                // If the type is DEFAULT then this is the implicit qtree,
                // so the FileShare must be tagged accordingly
                if (qtreeType == Qtree.Type.DEFAULT) {
                    fileShare.setIsInternalVolume(Boolean.TRUE);
                }

                fileShare.setVirtualStorage(internalVolume.getVirtualStorage());

                String securityStyle = zapiQTree.getSecurityStyle();
                if (StringUtils.isNotEmpty(securityStyle)) {
                    fileShare.setSecurityType(StringUtils.upperCase(securityStyle));

                    // Only the exact lower-case values set the qtree style. Any other value still
                    // sets the upper-cased security type on the file share.
                    switch (securityStyle) {
                    case "unix":
                        qtree.setSecurityStyle(Qtree.SecurityStyle.unix);
                        break;
                    case "ntfs":
                        qtree.setSecurityStyle(Qtree.SecurityStyle.ntfs);
                        break;
                    case "mixed":
                        qtree.setSecurityStyle(Qtree.SecurityStyle.mixed);
                        break;
                    default:
                        break;
                    }
                }

                String status = zapiQTree.getStatus();
                if (StringUtils.isNotEmpty(status)) {
                    status = StringUtils.upperCase(status);

                    fileShare.setStatus(status);
                    qtree.setStatus(status);
                }
            }
        }
        // Volumes that still have no qtree get an implicit qtree
        for (InternalVolume internalVolume : ctx.storage.getInternalVolumes()) {
            // Only volumes that got no qtree from ZAPI get an implicit "-" qtree. A volume that
            // only has explicit qtrees gets none.
            if (internalVolume.getQtrees().isEmpty()) {
                /*
                 * In ONTAP, a Qtree named '' is special identifying an implicit qtree. So in
                 * such a
                 * case, we will instead name the qtree '-' and set its type to DEFAULT.
                 */
                String qtreeName = "-";
                Qtree.Type qtreeType = Qtree.Type.DEFAULT;
                /*
                 * Version 3 of the GUID Key references the qtreeId which for implicit qtrees
                 * is "0".
                 */
                String qtreeId = "0";
                String vServerName = internalVolume.getVirtualStorage();
                // The volume name is the third colon-separated part of the internal volume name,
                // so "a:b:vol1" gives "vol1". A name with fewer parts throws
                // ArrayIndexOutOfBoundsException.
                String volumeName = internalVolume.getName().split(":")[2];
                String volumeInstanceUuid = internalVolume.getUuid();
                // Define the GUID keys that can be used to reference the implicit qtree
                Keys.QtreeKey1 key1 = new Keys.QtreeKey1(ctx.clusterUuid, ctx.clusterName,
                        vServerName, volumeName, qtreeName);

                Keys.QtreeKey2 key2 = new Keys.QtreeKey2(ctx.clusterUuid, volumeInstanceUuid,
                        qtreeName);

                Keys.QtreeKey3 key3 = new Keys.QtreeKey3(ctx.clusterUuid, volumeInstanceUuid,
                        qtreeId);

                // Create a qtree representation for the individual implicit qtree and add it to the InternalVolume qtrees
                // list
                Qtree qtree = internalVolume.createQtree(qtreeName, qtreeType, key3);
                internalVolume.getQtrees().add(qtree);

                // Set the GUID keys that can be used to reference the Qtree
                // (logical ordering with Preferred Key last)
                qtree.addGuidKey(1, key1);
                qtree.addGuidKey(2, key2);
                qtree.addGuidKey(3, key3);
            }
        }
    }

    /**
     * Determines the qtree path based by appending the qtree name to the volume's
     * junction path.
     *
     * @param qtree
     *            the qtree
     * @param junctionPath
     *            the volume's junction path
     * @return the qtree's path as a string
     */
    private static String getQtreePath(Qtree qtree, String junctionPath) {
        // The implicit qtree shares the volume's own path. Otherwise a trailing slash on the
        // junction is collapsed, so "/vol1/" and "q1" give "/vol1/q1".
        return qtree.getType() == Qtree.Type.DEFAULT ? junctionPath
                : (junctionPath + "/" + qtree.getName()).replaceAll("//", "/");
    }

    /**
     * Traverses the ZapiQuotas looking at each quota and building the list
     * Quota attributes.
     *
     * @param ctx
     *            the {@link Context}
     * @throws SchemaException
     */
    private static void transformQuotas(Context ctx) throws SchemaException {
        // Qtrees must already be attached to the internal volumes, because each quota is matched
        // to a qtree by name.
        for (ZapiQuota zapiQuota : ctx.cluster.getQuotas()) {
            // The StorageOS Quota processing cannot be completed without an
            // associated internal volume, so continue early if not found.
            String volumeName = zapiQuota.getVolume();
            String volumeKey = ZapiXmlNode.buildKey(zapiQuota.getVServer(), volumeName);
            InternalVolume internalVolume = ctx.zapiVolumeNameKeyToInternalVolume.get(volumeKey);

            // Do not process quota if volume is missing
            if (internalVolume == null) {
                continue;
            }

            // StorageOS quota cannot be determined without quota type
            if (StringUtils.isEmpty(zapiQuota.getQuotaType())) {
                continue;
            }

            // The raw name, with null turned into "", goes into keys 1 and 2. The lookup below
            // uses "-", the name the implicit qtree was given.
            String rawQtreeName = zapiQuota.getQtree();
            if (rawQtreeName == null)
                rawQtreeName = "";

            /*
             * In ONTAP, a Qtree named '' is special identifying an implicit qtree. So in
             * such a
             * case, we will instead name the qtree '-' and set its type to DEFAULT.
             */
            String qtreeName = StringUtils.isEmpty(rawQtreeName) ? "-" : rawQtreeName;
            Qtree qtree = null;
            for (Qtree candidateQtree : internalVolume.getQtrees()) {
                // The first qtree whose name matches wins.
                if (qtreeName.equals(candidateQtree.getName())) {
                    qtree = candidateQtree;
                    break;
                }
            }

            if (qtree == null) {
                LOG.warn(NetAppOntapDataSource
                        .buildLogMessage(ctx.ontapFoundationPackage,
                                "InternalVolume " + internalVolume.getKey().getInternalVolumeId()
                                        + ": Failed to find Qtree '" + qtreeName + "'."));
            } else {
                String target;
                // Not of type tree so do the full target fetching
                if (!StringUtils.equals("tree", zapiQuota.getQuotaType())) {
                    // Targets of user and group quotas are joined with commas. A trimmed user name
                    // is used when it is not blank, otherwise the user id.
                    List<String> zapiQuotaUsers = new ArrayList<>(zapiQuota.getQuotaUsers().size());
                    // Prefer user name, but if it is not available, revert to the user id
                    for (ZapiQuotaUser zapiQuotaUser : zapiQuota.getQuotaUsers()) {
                        String quotaUserName = zapiQuotaUser.getUserName();
                        if (StringUtils.isNotBlank(quotaUserName)) {
                            zapiQuotaUsers.add(quotaUserName.trim());
                        } else {
                            zapiQuotaUsers.add(zapiQuotaUser.getUserId());
                        }
                    }
                    target = String.join(",", zapiQuotaUsers);
                } else {
                    // type of tree
                    target = zapiQuota.getTarget();
                }

                // the quota type enum constants are lower case
                String quotaTypeString = zapiQuota.getQuotaType().toLowerCase();
                // A quota type with no matching lower-case constant throws
                // IllegalArgumentException and ends the whole transform.
                Quota.QuotaType quotaType = Quota.QuotaType.valueOf(quotaTypeString);

                String vServerName = internalVolume.getVirtualStorage();
                String volumeInstanceUuid = internalVolume.getUuid();
                // The qtree id is the third colon-separated part of the qtree id. The implicit
                // qtrees created in transformQtrees use "0" there.
                String qtreeId = qtree.getId().split(":")[2];

                // Define the GUID keys that can be used to reference the Quota
                Keys.QuotaKey1 key1 = new Keys.QuotaKey1(ctx.clusterUuid, quotaType, ctx.clusterName,
                        vServerName, volumeName, rawQtreeName, target);

                Keys.QuotaKey2 key2 = new Keys.QuotaKey2(ctx.clusterUuid, quotaType, volumeInstanceUuid,
                        rawQtreeName, target);

                Keys.QuotaKey3 key3 = new Keys.QuotaKey3(ctx.clusterUuid, quotaType, volumeInstanceUuid,
                        qtreeId, target);

                // Create an Quota representation associated to the target
                Quota quota = ctx.storage.createQuota(quotaType, internalVolume, qtree, target,
                        key3);
                ctx.storage.getQuotas().add(quota);

                // Set the GUID keys that can be used to reference the Quota
                // (logical ordering with Preferred Key last)
                quota.addGuidKey(1, key1);
                quota.addGuidKey(2, key2);
                quota.addGuidKey(3, key3);

                // Begin processing the quota attributes from ZAPI
                if ("-".equals(zapiQuota.getDiskLimit())) {
                    quota.setHardCapacityUnlimited();
                } else {
                    quota.setHardCapacityLimit(Capacity.create(Long.valueOf(zapiQuota.getDiskLimit()),
                            Capacity.Unit.KB_1024));
                }

                if ("-".equals(zapiQuota.getSoftDiskLimit())) {
                    quota.setSoftCapacityUnlimited();
                } else {
                    quota.setSoftCapacityLimit(Capacity.create(Long.parseLong(zapiQuota.getSoftDiskLimit()),
                            Capacity.Unit.KB_1024));
                }

                if ("-".equals(zapiQuota.getDiskUsed())) {
                    // An unknown used amount becomes an empty capacity rather than zero.
                    quota.setUsedCapacity(Capacity.create());
                } else {
                    quota.setUsedCapacity(Capacity.create(Long.valueOf(zapiQuota.getDiskUsed()),
                            Capacity.Unit.KB_1024));
                }

                if ("-".equals(zapiQuota.getThreshold())) {
                    quota.setThresholdUnlimited();
                } else {
                    quota.setThreshold(Capacity.create(Long.parseLong(zapiQuota.getThreshold()),
                            Capacity.Unit.KB_1024));
                }

                if ("-".equals(zapiQuota.getFileLimit())) {
                    quota.setHardFileUnlimited();
                } else {
                    quota.setHardFileLimit(Long.parseLong(zapiQuota.getFileLimit()));
                }

                if ("-".equals(zapiQuota.getSoftFileLimit())) {
                    quota.setSoftFileUnlimited();
                } else {
                    quota.setSoftFileLimit(Long.parseLong(zapiQuota.getSoftFileLimit()));
                }

                if ("-".equals(zapiQuota.getFilesUsed())) {
                    // An unknown file count is reported as zero files used.
                    quota.setUsedFiles(0L);
                } else {
                    quota.setUsedFiles(Long.parseLong(zapiQuota.getFilesUsed()));
                }
            }
        }
    }


	/**
	 * Builds the NFS and CIFS shares and their initiators for a storage from collected cluster data,
	 * including netgroup expansion and host-name deduplication.
	 */
    

    /**
     * <p>
     * Generates {@link Share} and {@link ShareInitiator} data.
     * </p>
     * 
     */
    private static void transformShares(Context ctx) throws SchemaException {
        // FACILITY: Pre-query processing

        // This processing will populate the following.
        // * Map<String, Map<String, Set<String>>> vServerNetgroupHosts - Map of NFS servers to a netgroup to hosts map
        final Map<String, Map<String, Set<String>>> vServerNetgroupHosts = 
                expandNetgroups(ctx);
        
        // FACILITY: Perform data caching optimizations and correctness checks
        // This block performs data caching optimizations across zapi data as well as performs correctness checks on the
        // data read from Zapi.
        // This block will populate the following.
        // * Map<String, Map<String, Collection<ZapiExportRule>>> zapiVServerNameToExportPolicyNameToExportRules - A map
        // from Zapi Vserver name to Zapi Export Policy name to Zapi Export Rule object
        // * Map<String, Map<String, String>> zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName - A map from a
        // Zapi volume name key to a map of Zapi Qtree name to the Qtree's explicit Zapi Export Policy name
        // * Map<String, Collection<ZapiLif>> zapiVServerNameToLifs - A map from Zapi Vserver name to a collection of
        // Zapi LIFs
        final Map<String, Map<String, Collection<ZapiExportRule>>> zapiVServerNameToExportPolicyNameToExportRules = new HashMap<>();
        final Map<String, Map<String, String>> zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName = new HashMap<>();
        final Map<String, Collection<ZapiLif>> zapiVServerNameToLifs = new HashMap<>();

        // Gather export policies
        for (ZapiExportRule zapiExportRule : ctx.cluster.getExportRules()) {
            String policyName = zapiExportRule.getPolicy();
            String vServerName = zapiExportRule.getVServer();
            // Rules with a blank client match, Vserver or policy are left out here. This
            // guarantees createShareInitiators a non-null client match to trim and split.
            if (StringUtils.isAnyBlank(zapiExportRule.getClientMatch(), zapiExportRule.getVServer(), policyName)) {
                // Skip rules with blank fields.
                continue;
            }
            zapiVServerNameToExportPolicyNameToExportRules
                    .computeIfAbsent(vServerName, k -> new HashMap<>())
                    .computeIfAbsent(policyName, k -> new ArrayList<>())
                    .add(zapiExportRule);
        }

        // Gather Qtree explicit export policies
        for (ZapiQtree zapiQTree : ctx.cluster.getQtrees()) {
            String qTreeName = zapiQTree.getQtreeName();
            // A null or false inherited flag falls through to the blank checks. Only qtrees with a
            // named policy of their own are recorded.
            if (zapiQTree.getExportPolicyInherited() == Boolean.TRUE || 
                    StringUtils.isAnyBlank(zapiQTree.getVServerName(), zapiQTree.getVolumeName(), qTreeName, zapiQTree.getExportPolicyName())) {
                continue;
            }
            // This key must be built exactly as the lookups in the NFS and CIFS sections build it,
            // or explicit qtree policies will not be found.
            String volumeKey = ZapiXmlNode.buildKey(zapiQTree.getVServerName(), zapiQTree.getVolumeName());
            zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName.computeIfAbsent(volumeKey, k -> new HashMap<>())
            .put(qTreeName, zapiQTree.getExportPolicyName());
        }

        // Gather Lifs
        for (ZapiLif zapiLif : ctx.cluster.getLifs()) {
            zapiVServerNameToLifs.computeIfAbsent(zapiLif.getVServerName(), k -> new ArrayList<>()).add(zapiLif);
        }
        
        // Build NFS shares
        if (ctx.storage.getCapabilities().get(Storage.SupportedTechnology.NFS).isActive()) {
            // NFS shares are built per VServer qtree path. The export policy applied is the Qtree's explicit
            // policy if one exists, otherwise the Volume's policy.
            
            Map<String, Boolean> zapiVServerNameToNfsAccessEnabled = new HashMap<>();
            for (ZapiNfsService zapiNFSService : ctx.cluster.getNfsServices()) {
                zapiVServerNameToNfsAccessEnabled.put(zapiNFSService.getvServer(), zapiNFSService.getNfsAccessEnabled());
            }
            
            boolean nfsUsed = false;
            for (InternalVolume internalVolume : ctx.storage.getInternalVolumes()) {
                String vServerName = internalVolume.getVirtualStorage();
                // A Vserver with no NFS service entry yields null and is skipped, just like one
                // with access disabled.
                if ((zapiVServerNameToNfsAccessEnabled.get(vServerName) != Boolean.TRUE) || 
                        !ctx.vServerNameToQtreePathToFileShares.containsKey(vServerName)) {
                    // NFS Access must be enabled and we must have stored SanScreen file shares with paths associated 
                    // with the current processing Vserver name to use share paths for NFS share paths. 
                    continue;
                }
                // This needs to be keyed by Vserver name + Zapi volume name (i.e. after 'colon' in InternalVolume name)
                String zapiVolumeName = StringUtils.substringAfterLast(internalVolume.getName(), ":");
                // InternalVolume names carry the Vserver before the colon. For example "svm1:vol1"
                // gives the Zapi volume name "vol1", which is keyed together with "svm1".
                String zapiVolumeNameKey = ZapiXmlNode.buildKey(vServerName, zapiVolumeName);
                ZapiVolume zapiVolume = ctx.zapiVolumeNameKeyToVolume.get(zapiVolumeNameKey);
                String junctionPath = zapiVolume.getJunctionPath(); 
                if (StringUtils.isBlank(junctionPath)) {
                    // The Volume Junction-path must exist in order to build shares.
                    continue;
                }
                // A Vserver without expanded netgroups gets an empty map, so its "@netgroup"
                // clients stay literal initiators.
                Map<String, Set<String>> netgroupToHosts = vServerNetgroupHosts.getOrDefault(vServerName, Collections.emptyMap());
                Map<String, Set<FileShare>> pathToShares = ctx.vServerNameToQtreePathToFileShares.get(vServerName);
                for (Qtree qtree : internalVolume.getQtrees()) {
                    String qtreePath = getQtreePath(qtree, junctionPath);
                    Set<FileShare> fileShares = pathToShares.get(qtreePath);
                    if ((fileShares == null) || fileShares.isEmpty()) {
                        LOG.warn(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, 
                                "NFSShare: Unable to get FileShare for Qtree path '" + qtreePath + "'."));
                        continue;
                    }
                    for (FileShare fileShare : fileShares) {
                        // For NFS, multiple sets of hosts can exist on the same Vserver-level path, so no
                        // duplicate path checks are done here.
                        Share share = fileShare.createShare(qtreePath, Share.ShareType.NFS);
                        // The share is attached before its hosts and initiators are filled in, and
                        // they are added to this same object afterwards.
                        fileShare.getShares().add(share);

                        // Populate Share hosts
                        if (zapiVServerNameToLifs.containsKey(vServerName)) {
                            for (ZapiLif zapiLif : zapiVServerNameToLifs.get(vServerName)) {
                                // Check protocol list for NFS
                                if (zapiLif.getDataProtocolList().contains("nfs")) {
                                    share.getHosts().add(zapiLif.getIpAddress());
                                }
                            }
                        }

                        // Populate Share initiators
                        String effectiveExportPolicyName = zapiVolume.getExportPolicy();
                        // The explicit policy is looked up by the qtree name of the file share,
                        // within the current volume's key.
                        if (zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName.containsKey(zapiVolumeNameKey) && 
                                zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName.get(zapiVolumeNameKey).containsKey(fileShare.getQtree().getName())) {
                            // Overwrite the Volume's default Zapi Export Policy with the Qtree Explicit policy for this
                            // Volume's file share's Qtree.
                            effectiveExportPolicyName = zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName.get(zapiVolumeNameKey).get(fileShare.getQtree().getName());
                        }
                        // When the effective policy has no gathered rules, the share is still
                        // kept, just without initiators.
                        if (zapiVServerNameToExportPolicyNameToExportRules.containsKey(vServerName)) {
                            if (zapiVServerNameToExportPolicyNameToExportRules.get(vServerName).containsKey(effectiveExportPolicyName)) {
                                for (ZapiExportRule zapiExportRule : zapiVServerNameToExportPolicyNameToExportRules.get(vServerName).get(effectiveExportPolicyName)) {
                                    createShareInitiators(share, zapiExportRule, netgroupToHosts);
                                }
                            }
                        }
                        
                        // The flag is set only after a share has actually been created, so skipped
                        // volumes and qtrees do not mark NFS as used.
                        nfsUsed = true;
                    }
                }                
            }
            if (nfsUsed) {
                // Mark NFS technology as used if we built any NFS shares.
                ctx.storage.getCapabilities().get(Storage.SupportedTechnology.NFS).setUsed(Boolean.TRUE);
            }
        }

        // Build CIFS shares
        if (ctx.storage.getCapabilities().get(Storage.SupportedTechnology.CIFS).isActive()) {
            // CIFS shares are matched to file shares on the same Vserver by their path. The export policy applied
            // is the Qtree's explicit policy if one exists, otherwise the Volume's policy.
            
            // Build a map ZapiCifsSession.connectionId to ZapiCifsSession object for use when building file shares
            Map<Long, ZapiCifsSession> zapiCifsSessionByUuid = new HashMap<>();
            // Build a map of session file share name to a collection of ZapiCifsSessionFile objects for use when
            // building file shares
            Map<String, Collection<ZapiCifsSessionFile>> zapiCifsShareNameToSessionFiles = new HashMap<>();
            for (ZapiCifsSession zapiCifsSession : ctx.cluster.getCifsSessions()) {
                // Sessions are keyed by connection ID, and a later session with the same ID
                // replaces an earlier one.
                zapiCifsSessionByUuid.put(zapiCifsSession.getConnectionId(), zapiCifsSession);
            }
            for (ZapiCifsSessionFile zapiCifsSessionFile : ctx.cluster.getCifsSessionFiles()) {
                // Session files are grouped by share name across all Vservers. The Vserver is
                // matched later, per share.
                zapiCifsShareNameToSessionFiles.computeIfAbsent(zapiCifsSessionFile.getShare(), k -> new ArrayList<>()).add(zapiCifsSessionFile);
            }
            for (ZapiCifsShare zapiCIFSShare : ctx.cluster.getCifsShares()) {
                final String mountPath = zapiCIFSShare.getPath();
                // A path with no slash can never match a share path, and it is skipped before any
                // lookup.
                if (!mountPath.contains("/")) {
                    // Mount path must contain at least one forward slash to be a candidate for matching a share
                    continue;
                }
                String vServerName = zapiCIFSShare.getVServerName();
                String shareName = zapiCIFSShare.getShare();
                // Get the file shares for the CIFS server by matching its mount path to a share path on the file shares
                // On the same vserver. 
                ZapiCifsServer zapiCIFSServer = ctx.cluster.getCifsServers().get(vServerName);
                if (zapiCIFSServer == null) {
                    // This should never happen, but good to check
                    LOG.warn(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, 
                            "CIFSShare " + shareName  + ": Unable to get ZapiCIFSServer for server name '" + vServerName + "'."));
                    continue;
                }
                
                Map<String, Set<FileShare>> pathToShares = ctx.vServerNameToQtreePathToFileShares.get(vServerName);
                if ((pathToShares == null) || pathToShares.isEmpty()) {
                    // no shares for vserver
                    continue;
                }
                // Match mount path to a share if possible
                Set<FileShare> fileShares = null;
                // The replace is a single pass, so "//" becomes "/" but "///" only becomes "//".
                String candidatePath = mountPath.trim().replaceAll("//", "/");
                // Strip from the right until we find the longest match, if any.
                while (candidatePath.length() > 0) {
                    if (pathToShares.containsKey(candidatePath)) {
                        fileShares = pathToShares.get(candidatePath);
                        break;
                    }
                    String lastCadidatePath = candidatePath;
                    candidatePath = StringUtils.substringBeforeLast(candidatePath, "/");
                    // When no slash is left, substringBeforeLast returns the string unchanged, and
                    // without this check the loop would repeat the same candidate forever.
                    if (lastCadidatePath.equals(candidatePath)) {
                        // Short circuit. 
                        break;
                    }
                }
                if ((fileShares == null) || fileShares.isEmpty()) {
                    // Unable to select file share for CIFS data. 
                    LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, 
                            " cifs share " + shareName + ": unable to find file share for path '" + mountPath + "'."));
                    continue;
                }
                Map<String, Set<String>> netgroupToHosts = vServerNetgroupHosts.getOrDefault(vServerName, Collections.emptyMap());
                for (FileShare fileShare : fileShares) {
                    // Connect the share entity hierarchy and set Share-level fields
                    Share share = fileShare.createShare(shareName, Share.ShareType.CIFS);
                    fileShare.getShares().add(share);
                    share.setDescription(zapiCIFSShare.getComment());

                    // Populate Share hosts
                    Collection<ZapiLif> zapiLifs = zapiVServerNameToLifs.getOrDefault(vServerName, Collections.emptySet());
                    for (ZapiLif zapiLif : zapiLifs) {
                        // Check protocol list for CIFS 
                        if (zapiLif.getDataProtocolList().contains("cifs")) {
                            share.getHosts().add(zapiLif.getIpAddress());
                        }
                    }
                    
                    // Populate Share initiators
                    String zapiVolumeName = StringUtils.substringAfterLast(fileShare.getQtree().getParent().getName(), ":");
                    // The volume name is taken from the qtree's parent name after the last colon,
                    // the same way the NFS section derives it.
                    String zapiVolumeNameKey = ZapiXmlNode.buildKey(vServerName, zapiVolumeName);
                    // For CIFS, use the volume (default) policy to act as a base export policy. It may be overwritten
                    // by the Qtree-explicit export policy if it exists for the Share's Qtree
                    String effectiveExportPolicyName = ctx.zapiVolumeNameKeyToVolume.get(zapiVolumeNameKey).getExportPolicy();
                    // If the file share's Qtree has an explicit export policy, then this overwrites the Volume policy
                    if (zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName.containsKey(zapiVolumeNameKey) && 
                            zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName.get(zapiVolumeNameKey).containsKey(fileShare.getQtree().getName())) {
                        // Overwrite the Volume policy with the Qtree explicit Zapi Export Policy
                        effectiveExportPolicyName = zapiVolumeNameKeyToQtreeNameToExplicitExportPolicyName.get(zapiVolumeNameKey).get(fileShare.getQtree().getName());
                    }
                    if (zapiVServerNameToExportPolicyNameToExportRules.containsKey(vServerName)) {
                        // Get the export policy for the file share's Vserver.
                        if (zapiVServerNameToExportPolicyNameToExportRules.get(vServerName).containsKey(effectiveExportPolicyName)) {
                            for (ZapiExportRule zapiExportRule : zapiVServerNameToExportPolicyNameToExportRules.get(vServerName).get(effectiveExportPolicyName)) {
                                createShareInitiators(share, zapiExportRule, netgroupToHosts);
                            }
                        }
                    }

                    if (zapiCifsShareNameToSessionFiles.containsKey(shareName)) {
                        // Processing session files for share. 
                        for (ZapiCifsSessionFile zapiCifsSessionFile : 
                                zapiCifsShareNameToSessionFiles.get(shareName)) {
                            // Connect to ZAPI CIFS SESSION object
                            // If CIFS share's Vserver != session file's Vserver, skip it. 
                            if (vServerName.equals(zapiCifsSessionFile.getVserver())) {
                                ZapiCifsSession zapiCifsSession = 
                                        zapiCifsSessionByUuid.get(zapiCifsSessionFile.getConnectionId());
                                // A session whose continuously-available value is null still
                                // passes this check; only an explicit "no" is skipped.
                                if ((zapiCifsSession == null) || "no".equals(zapiCifsSession.getContinuouslyAvailable())) {
                                    // Only add initiator if the session exists and is not marked "no" for
                                    // continuously available
                                    continue;
                                }
                                String sessionUser;
                                if (zapiCifsSession.getWindowsUser() != null) {
                                    sessionUser = zapiCifsSession.getWindowsUser();
                                } else if (zapiCifsSession.getUnixUser() != null) {
                                    sessionUser = zapiCifsSession.getUnixUser();
                                } else {
                                    // With neither a Windows nor a Unix user, the permission names
                                    // "any".
                                    sessionUser = "any";
                                }
                                // The same user is recorded for both read-only and read-write
                                // access.
                                String permission = "read-only: " + sessionUser + ", read-write: " + sessionUser;
                                createAndAddNonDuplicateInitiator(share, zapiCifsSession.getAddress(), permission);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * <p>
     * Expands NFS netgroups using either the file netgroup configuration or shell commands, as configured.
     * </p>
     */
    private static Map<String, Map<String, Set<String>>> expandNetgroups(Context ctx) {
        boolean useShellNetgroups = ctx.config.isShellNetgroupExpansionEnabled();
        boolean useApiNetgroups = ctx.config.isFileNetgroupExpansionEnabled();
        // File-based expansion takes precedence when both options are enabled. With neither
        // enabled, every "@netgroup" client stays a literal initiator.
        if (useApiNetgroups) {
            return expandFileNetgroups(ctx);
        } else if (useShellNetgroups) {
            return expandCliNetgroups(ctx);
        } else {
            return Collections.emptyMap();
        }
    }
    
    /**
     * <p>
     * Expand NFS hosts using shell commands.
     * </p>
     * 
     * @param ctx
     */
    private static Map<String, Map<String, Set<String>>> expandCliNetgroups(Context ctx) {
        Map<String, Map<String, Set<String>>> vServerNetgroupHosts = new HashMap<>();
        for (ZapiCliOutput cliOutput : ctx.cluster.getCliOutputs()) {
            String command = cliOutput.getCommand();
            if (!(command.contains("getnetgr_bulk") || command.contains("netgroup show-hosts"))) {
                continue;
            }
            String[] tokens = StringUtils.split(command);
            // The command must split into ten whitespace tokens, with the Vserver at index 7 and
            // the netgroup at index 9.
            assert (tokens.length == 10);
            String vServer = tokens[7];
            // From 8.3 on, token 7 is an ID and is resolved to a Vserver name so the keys match
            // the other maps.
            if (ctx.cluster.atLeast("8.3")) {
                vServer = ctx.cluster.getVServers().getVServerNameById(vServer);
            }
            String netgroup = tokens[9];
            Map<String, Set<String>> netgroupToHosts = vServerNetgroupHosts.computeIfAbsent(vServer, k -> new HashMap<>());
            // The netgroup entry is created before the output is checked. A command with no output
            // therefore leaves the group mapped to an empty set, so it expands to no hosts rather
            // than falling back to its "@" name.
            Set<String> netgroupHosts = netgroupToHosts.computeIfAbsent(netgroup, k -> new HashSet<>());

            String stdout = cliOutput.getCliOutput();
            if (stdout == null) {
                continue;
            }
            // This splits on any line break, and runs of breaks collapse, so blank lines produce
            // no entries.
            String[] lines = stdout.split("\\R+");
            for (String line : lines) {
                if (line.startsWith("Output for netgroup ")) {
                    String groupHostsCsv = line.substring(line.indexOf(": ") + 2); // Works for both
                    String[] groupHosts = groupHostsCsv.split(",");
                    // Hosts are stored untrimmed; trimming and lowercasing happen later in
                    // removeRedundantShortHostNames.
                    netgroupHosts.addAll(Sets.newHashSet(groupHosts));
                }
            }
        }
        return vServerNetgroupHosts;
    }

    /**
     * <p>
     * Expand NFS hosts using the file netgroup configuration.
     * </p>
     * 
     * @param ctx
     */
    private static Map<String, Map<String, Set<String>>> expandFileNetgroups(Context ctx) {
        // <Vserver, <Netgroup <ZapiFileNetgroupConfig>> 
        Map<String, Map<String, Set<ZapiFileNetgroupConfig>>> vServersNetgroups = new HashMap<>();
        for (ZapiFileNetgroupConfig netgroupConfig : ctx.cluster.getFileNetgroupConfigs()) {
            String vServer = netgroupConfig.getvServer();

            Map<String, Set<ZapiFileNetgroupConfig>> vServerToNetgroupToConfigs = vServersNetgroups.computeIfAbsent(vServer, x -> new HashMap<>());
            
            String netgroup = netgroupConfig.getNetgroupName();
            
            Set<ZapiFileNetgroupConfig> netgroupConfigs = vServerToNetgroupToConfigs.computeIfAbsent(netgroup, y -> new HashSet<>());
            netgroupConfigs.add(netgroupConfig);
        }

        // <Vserver, <Netgroup, Set<Hosts |Netgroup>>>
        Map<String, Map<String, Set<String>>> vServerToGroupToHosts = new HashMap<>();
        // Each Vserver's own config map is passed down, which keeps member lookups from crossing
        // Vservers.
        for (Map<String, Set<ZapiFileNetgroupConfig>> vServerToNetgroupConfigs : vServersNetgroups.values()) {
            for (Set<ZapiFileNetgroupConfig> vServerNetgroupConfigs : vServerToNetgroupConfigs.values()) {
                for (ZapiFileNetgroupConfig netgroupConfig : vServerNetgroupConfigs) {
                    expandVServerFileNetgroupRecur(ctx, vServerToGroupToHosts, vServerToNetgroupConfigs, netgroupConfig, 0);
                }
            }
        }
        return vServerToGroupToHosts;
    }

    /**
     * <p>
     * Recursively expands netgroup config hosts.
     * </p>
     * 
     * @param ctx
     * @param vServerToGroupToHosts
     * @param vServerNetgroupConfigs
     * @param netgroupConfig
     * @param depth
     */
    private static Set<String> expandVServerFileNetgroupRecur(Context ctx, Map<String, Map<String, Set<String>>> vServerToGroupToHosts,
            Map<String, Set<ZapiFileNetgroupConfig>> vServerNetgroupConfigs, ZapiFileNetgroupConfig netgroupConfig, 
            int depth) {
        // The counter is incremented before the test, so a top-level call with depth 0 runs at
        // level 1 and nesting stops after ten levels. A cycle such as A containing B and B
        // containing A ends here, with the group's bare name standing in for its hosts.
        if (++depth > 10) {
            LOG.warn(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, "Encountered max recursion depth 10 while expanding netgroups."));
            return Collections.singleton(netgroupConfig.getNetgroupName());
        }

        String vServer = netgroupConfig.getvServer();
        Map<String, Set<String>> groupToHosts = vServerToGroupToHosts.computeIfAbsent(vServer, x -> new HashMap<>());

        String netgroup = netgroupConfig.getNetgroupName();
        // This set is shared through the result map and is also what gets returned, so hosts added
        // by any later expansion of the same group show up in it too.
        Set<String> netgroupHosts = groupToHosts.computeIfAbsent(netgroup, y -> new HashSet<>());
                
        String host = netgroupConfig.getHost();
        if (StringUtils.isNotEmpty(host)) {
            netgroupHosts.add(host);
        } else {
            // Try expanding member netgroup
            String memberNetgroupName = netgroupConfig.getMemberNetgroup();
            // Member groups are looked up only among the same Vserver's configs, so a member name
            // defined on another Vserver counts as unknown.
            Set<ZapiFileNetgroupConfig> memberNetgroupConfigs = vServerNetgroupConfigs.get(memberNetgroupName);
            if (memberNetgroupConfigs == null) {
                LOG.info(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, "Unknown member netgroup " + memberNetgroupName));
            } else {
                for (ZapiFileNetgroupConfig memberNetgroupConfig : memberNetgroupConfigs) {
                    // The already incremented depth is passed on, so each level of member nesting
                    // costs exactly one step toward the limit.
                    Set<String> memberHosts = expandVServerFileNetgroupRecur(ctx, 
                            vServerToGroupToHosts, vServerNetgroupConfigs, memberNetgroupConfig, depth);
                    netgroupHosts.addAll(memberHosts);
                }
            }
        }
        return netgroupHosts;
    }
    
    /**
     * Creates NFS or CIFS share initiators based on given values. CIFS shares can contain host or 
     * IP addresses for its initiators, while NFS shares can also contain @netgroup values.
     *
     * @param zapiExportRule    
     * @param netgroupToHosts map of netgroup name to its expanded hosts.
     */
    private static void createShareInitiators(Share share, ZapiExportRule zapiExportRule, Map<String, Set<String>> netgroupToHosts) throws SchemaException {
        String accessProtocolsCsv = zapiExportRule.getProtocols();
        // A rule with no protocol list contributes no initiators.
        if (StringUtils.isEmpty(accessProtocolsCsv)) {
            return;
        }
        accessProtocolsCsv = accessProtocolsCsv.toLowerCase();
        // Matching uses substrings of the lowercased list, not exact list items. An "any" anywhere
        // in the list admits every share protocol.
        boolean shareAnyProtocol = accessProtocolsCsv.contains("any");
        String shareProtocol = share.getProtocol().toString().toLowerCase();
        boolean shareProtocolMatch = accessProtocolsCsv.contains(shareProtocol);
        
        if (!shareProtocolMatch && !shareAnyProtocol) {
            return;
        }

        String roRules = zapiExportRule.getRoRules();
        String rwRules = zapiExportRule.getRwRules();
        String permission = "read-only: " + roRules + ", read-write: " + rwRules;
        
        // Callers only pass rules whose client match was checked as not blank, so this trim does
        // not see null.
        String clientMatch = zapiExportRule.getClientMatch().trim();
        Set<String> initiators = new HashSet<>();
        String[] clients = clientMatch.split(",");
        for (String client : clients) {
            // Each client is trimmed, so "a, b" yields "a" and "b".
            client = client.trim();
            if (client.startsWith("@")) {
                // net groups
                String netgroup = client.substring(1);
                // An unknown netgroup falls back to the "@name" client itself. Its "@" prefix
                // keeps it from being lowercased later.
                Set<String> netgroupHosts = netgroupToHosts.getOrDefault(netgroup, Collections.singleton(client));
                initiators.addAll(removeRedundantShortHostNames(netgroupHosts));
            } else {
                initiators.add(client);
            }
        
            // Initiators accumulate across clients and are offered again on each pass, and
            // addIfAbsent keeps the share's list free of duplicates.
            for (String initiator : initiators) {
                ShareInitiator shareInitiator = share.createShareInitiator(initiator, permission);
                share.getInitiators().addIfAbsent(shareInitiator);
            }
        }
    }

    /**
     * Given a set of hostnames which may be either short name or fully qualified, this
     * method removes all short names where the fully qualified name is present
     * @param hostNames {@link Set} containing string hostnames
     * @return {@link Set} containing string hostnames with redundant short names removed
     */
    static Set<String> removeRedundantShortHostNames(Set<String> hostNames) {
        // An empty input returns an immutable empty set.
        if (hostNames.size() == 0) {
            return Collections.emptySet();
        }

        // Sorting the set in descending order allows us to process
        // the FQNs before the short names, and avoids needing to make multiple passes
        // to remove those FQNs where a short name may be defined after or before
        // it's FQN.
        Set<String> allHostnames = new TreeSet(Comparator.reverseOrder());
        for (String hostName: hostNames) {
            hostName = hostName.trim();
            // If the hostname is actually a netgroup, we can't lowercase it
            // as that would result in a bad netgroup name which causes subsequent problems
            if (!hostName.startsWith("@")) {
                // Lowercasing happens before sorting, so "Web" and "web" collapse into one entry.
                hostName = hostName.toLowerCase();
            }
            allHostnames.add(hostName);
        }

        Set<String> shortHostnames = new HashSet<>();
        // The result comes back in natural ascending order, not in the descending order used for
        // the scan.
        Set<String> uniqueMembers = new TreeSet<>();

        for (String member : allHostnames) {
            if (member.contains(".")) {
                int shortNameIndex = member.indexOf(".");
                // The short name is everything before the first dot, so "web.example.com" yields
                // "web".
                String shortHostName = member.substring(0, shortNameIndex);

                // Add the short name to the list of known hosts we've seen
                // future results containing this short name should be ignored
                shortHostnames.add(shortHostName);

                // Add the FQN to the list of valid members
                uniqueMembers.add(member);
            } else {
                // If the member is [already] a shortname and we don't "know" about it
                // go ahead and make this a unique member
                if (!shortHostnames.contains(member)) {
                    uniqueMembers.add(member);
                }
            }
        }

        return uniqueMembers;
    }

    /**
     * <p>
     * Creates share initiators from a comma separated string and adds each to the share if not already present.
     * </p>
     *
     * @param share
     * @param initiatorString
     * @param permission
     * @throws SchemaException
     */
    private static void createAndAddNonDuplicateInitiator(Share share, String initiatorString, String permission) throws SchemaException {
        // StringUtils.split returns null for null input and drops empty tokens, so "a,,b" yields
        // "a" and "b". The tokens are not trimmed.
        String[] initiators = StringUtils.split(initiatorString, ',');
        if (initiators != null) {
            for (String initiator : initiators) {
                // addIfAbsent keeps a repeated address from being added twice when several session
                // files point at the same share.
                share.getInitiators().addIfAbsent(share.createShareInitiator(initiator, permission));
            }
        }
    }
    

	/**
	 * Turns the ZAPI cluster model held in the context into inventory volumes, volume maps and masks,
	 * and internal volume synchronizations.
	 */

	/**
	 * Creates a volume for each online LUN with a size, under the qtree of its internal volume,
	 * and fills its capacity, disk, UUID, access time and QoS data.
	 */
	private static void transformVolumes(Context ctx) throws SchemaException {
		// Helper map: internal volume key -> owning storage node
		Map<InternalVolume.InternalVolumeKey /*internalVolume*/, StorageNode /*storageNode*/> internalVolumeKeyToStorageNode = new HashMap<>();
		for (StorageNode storageNode : ctx.storage.getNodes()) {
			for (InternalVolume.InternalVolumeKey internalVolumeKey : storageNode.getInternalVolumeKeys()) {
				internalVolumeKeyToStorageNode.put(internalVolumeKey, storageNode);
			}
		}
		// Replaced on each call and read by transformVolumeMapsAndMasks, so this method must run
		// first. Only online LUNs with a size and a matching qtree end up in it.
		ctx.zapiLunUuidToVolume = new HashMap<>();
		for (ZapiLun zapiLUN : ctx.cluster.getLuns()) {
			String vServerName = zapiLUN.getVServerName();
			String zapiVolumeNameKey = ZapiXmlNode.buildKey(vServerName, zapiLUN.getVolumeName());
			InternalVolume internalVolume = ctx.zapiVolumeNameKeyToInternalVolume.get(zapiVolumeNameKey);
			// LUN should be online to be reported. If not online, it should not be in the resulting inventory.
			if (internalVolume == null || zapiLUN.getOnline() != Boolean.TRUE) {
				continue;
			}
			String volumeName = zapiLUN.getOdataVolumeName();
			Long sizeTotal = zapiLUN.getSize();
			if (sizeTotal == null) {
				LOG.warn(String.format("Skipping online LUN %s with no reported capacity.", volumeName));
				continue;
			}
			StorageNode storageNode = internalVolumeKeyToStorageNode.get(internalVolume.getKey());
			// Find matching Qtree
			Qtree qtree = null;
			// The default qtree does not have a name in ZAPI, changing it to "-" to match with the one from LUN
			String qtreeName = zapiLUN.getQTree();
			if (StringUtils.isEmpty(qtreeName)) {
				qtreeName = "-";
			}
			for (Qtree candidateQtree : internalVolume.getQtrees()) {
				if (qtreeName.equals(candidateQtree.getName())) {
					qtree = candidateQtree;
					break;
				}
			}
			if (qtree == null) {
				LOG.warn(String.format("Cannot find qtreeName: %s in internal volume: %s", qtreeName, internalVolume.getId()));
			}
			else {
				Volume volume = ctx.storage.createVolume(volumeName, qtree);
				ctx.storage.getVolumes().add(volume);
				storageNode.getVolumeKeys().add(volume.getKey());
				StorageVirtualMachine svm = ctx.nameToSvm.get(vServerName);
				svm.getVolumeKeys().add(volume.getKey());
				volume.setLabel(zapiLUN.getComment() == null ? "" : zapiLUN.getComment().trim());	// The ZAPI LUN Comment is used as Label
				volume.setType("OS:" + zapiLUN.getMultiprotocolType());
				volume.setEncrypted( ctx.zapiVolumeNameKeyToVolume.get(zapiVolumeNameKey).getEncrypted() );
				if (StringUtils.isNotBlank(zapiLUN.getSerialNumber())) {
					volume.getIdentifiers().add(volume.createVolumeIdentifier("SerialNumber", zapiLUN.getSerialNumber()));
				}
				VolumeCapacity volumeCapacity = volume.getCapacity();
				// Thin-provisioning detection logic
				if (zapiLUN.getSpaceReservationEnabled() == Boolean.FALSE || internalVolume.isThinProvisioned()) {
					volume.setThinProvisioned(Boolean.TRUE);
				}
				else {
					// Also reached when space reservation is not reported, so such a LUN on a
					// thick internal volume counts as thick.
					volume.setThinProvisioned(Boolean.FALSE);
				}
				// This cannot be null here, since LUNs without a size were skipped above, so the
				// unboxing below does not throw.
				Long totalSizeByte = zapiLUN.getSize();
				// A thin LUN with no reported used size is stored with 0 bytes used.
				long usedSizeByte = 0;
				if (volume.isThinProvisioned()) {
					// If thin provisioned, then get the consumed size
					if (zapiLUN.getSizeUsed() != null) {
						usedSizeByte = zapiLUN.getSizeUsed();
					}
					// Over-reported usage is capped, e.g. 12 GiB used on a 10 GiB LUN is stored as
					// 10 GiB used.
					if (usedSizeByte > totalSizeByte) {
						usedSizeByte = totalSizeByte;
					}
				}
				else {
					// If thick provisioned, then consumed size is the 'reserved' size
					usedSizeByte = totalSizeByte;
				}
				volumeCapacity.setCapacity(Capacity.create(totalSizeByte, Capacity.Unit.BYTE));
				volumeCapacity.setUsedCapacity(Capacity.create(usedSizeByte, Capacity.Unit.BYTE));
				// Now for some disk info
				if (internalVolume.getStoragePool().getType() == StoragePool.StoragePoolType.BACKEND_GROUP) {
					// Backend-group pools get no disk type, speeds or sizes, and the disk group is
					// just the pool name.
					volume.setVirtual(true);
					volume.setDiskGroup(internalVolume.getStoragePool().getName());
				}
				else {
					// Other pools name the disk group "<volume>:/<pool>", e.g. "vol1:/aggr1".
					volume.setDiskGroup(zapiLUN.getVolumeName() + ":/" + internalVolume.getStoragePool().getName());
					String diskType = null;
					for (Disk.DiskKey diskKey : internalVolume.getStoragePool().getDiskRefs()) {
						// skip remote disks
						if (ctx.getRemoteDiskKeys().contains(diskKey.toString())) {
							continue;
						}
						Disk disk = ctx.storage.getDisks().get(diskKey);
						if (disk != null) {
							if (diskType == null) {
								diskType = disk.getType();
							}
							else if (!diskType.equals(disk.getType())) {
								// The type keeps the first local disk's value until a disk of a
								// different type shows up.
								diskType = "Mixed";
							}
							volume.getDiskSpeeds().add(disk.getSpeed());
							// The int cast truncates, e.g. 931.5 becomes 931.
							volume.getDiskSizes().add((int)disk.getCapacity().value(Capacity.Unit.GB_1024));	// in 1024-based units
						}
						else {
							LOG.warn(String.format("Volume %s references unknown disk %s", volumeName, diskKey));
						}
					}
					// This stays null when every disk of the pool is remote or unknown.
					volume.setDiskType(diskType);
				}
				String uuid = zapiLUN.getUuid();														// Set Volume UUID
				// For VMware LUNs backed by a .vmdk, parse the naa id from the path
				if ("vmware".equals(zapiLUN.getMultiprotocolType()) && zapiLUN.getPath().endsWith(".vmdk")) {
					// A path like "/vol/v1/naa.abc123.vmdk" gives "abc123".
					// StringUtils.substringBetween gives null when either marker is missing.
					volume.setUuid(StringUtils.substringBetween(zapiLUN.getPath(), "/naa.", ".vmdk"));
				}
				else {
					// LUN Paths that match the UUID should be treated as no serial number/WWN
					if (!uuid.equals(zapiLUN.getPath())) {
						// A LUN whose path equals its uuid gets no volume UUID.
						volume.setUuid(uuid);
					}
				}

				// The index uses the ZAPI LUN uuid even when the volume UUID came from the vmdk
				// path or was left unset, because LUN maps refer to LUNs by that uuid.
				ctx.zapiLunUuidToVolume.put(uuid, volume);												// Index for mappings on volume
				// Is there activity for LUN
				ZapiPerfObjectName lunTable = ctx.cluster.getOrEmptyPerfObjName("lun");
				ZapiPerfObjectInstance currentStats = lunTable.getPerfInstances().get(uuid);				// current metrics
				if (currentStats != null) {
					if (isNonZeroDelta(currentStats, ctx.lastLunStats, "total_ops")) {
						// Access time moves only when total_ops changed since the last stats
						// sample, not merely because the LUN reports metrics.
						volume.setLastKnownAccessTime(ctx.ciTsMs);
					}
				}
				else {
					LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, "no current metrics for lun " + volume.getName() + " " + uuid));
				}
				// Get LUN Qos Policy Group
				ZapiQosPolicyGroup zapiQosPolicyGroup = null;
				// The vserver's own policy group wins. A group stored under the null key with the
				// same name is the fallback, and with neither, setExtendedQos gets null.
				if (ctx.zapiVServerNameToGroupNameToQosPolicyGroup.containsKey(vServerName) &&
						ctx.zapiVServerNameToGroupNameToQosPolicyGroup.get(vServerName).containsKey(zapiLUN.getQosPolicyGroupName())) {
					zapiQosPolicyGroup = ctx.zapiVServerNameToGroupNameToQosPolicyGroup.get(vServerName).get(zapiLUN.getQosPolicyGroupName());
				} else if (ctx.zapiVServerNameToGroupNameToQosPolicyGroup.containsKey(null) &&
							ctx.zapiVServerNameToGroupNameToQosPolicyGroup.get(null).containsKey(zapiLUN.getQosPolicyGroupName())) {
					// Fall back to a global QoS policy group with a matching name
					zapiQosPolicyGroup = ctx.zapiVServerNameToGroupNameToQosPolicyGroup.get(null).get(zapiLUN.getQosPolicyGroupName());
				}
				// Set LUN Qos Policy Group
				setExtendedQos(ctx, volume, zapiQosPolicyGroup);
			}
		}
	}

	/**
	 * Relies on ctx.zapiLunUuidToVolume filled by transformVolumes. A LUN map whose LUN or igroup
	 * is unknown is skipped with a warning.
	 */
	private static void transformVolumeMapsAndMasks(Context ctx) throws SchemaException {
		// First some lookup mappings, to avoid iterating forwards and backwards over the collections
		Map<String, Collection<ZapiPortset>> zapiInitiatorGroupUuidToPortSets = new HashMap<>();
		Map<String, String> fcpLifKeyToWwn = new HashMap<>();
		Map<String, Collection<String>> zapiVServerNameToWwns = new HashMap<>();
		Map<String, String> zapiVServerNameToIqn = new HashMap<>();
		Map<String, String> zapiInitiatorGroupNameToUuid = new HashMap<>();
		for (ZapiIgroup zapiIGroup : ctx.cluster.getIgroups()) {
			// Keyed by igroup name alone, so the same name in two vservers keeps the uuid of the
			// last one listed.
			zapiInitiatorGroupNameToUuid.put(zapiIGroup.getiGroup(), zapiIGroup.getUuid());
		}
		for (ZapiPortset zapiPortSet : ctx.cluster.getPortsets()) {
			// StringUtils.split drops empty tokens, so "a,,b" yields two names.
			for (String initatorGroupName : StringUtils.split(zapiPortSet.getInitiatorGroupNames(),",")) {
				String initiatorGroupUuid = zapiInitiatorGroupNameToUuid.get(initatorGroupName);
				if (initiatorGroupUuid != null) {
					zapiInitiatorGroupUuidToPortSets.computeIfAbsent(initiatorGroupUuid, k -> new ArrayList<>()).add(zapiPortSet);
				}
			}
		}
		for (ZapiFcpInterface zapiFcpInterface : ctx.cluster.getFcpLifs()) {
			String svmName = zapiFcpInterface.getVServer();
			String lifName = zapiFcpInterface.getInterfaceName();
			// Same "<vserver>.<lif>" format as the portset lookup below, e.g. "svm1.lif1". The two
			// must stay in step.
			String lifKey = String.format("%s.%s", svmName, lifName);
			String wwn = zapiFcpInterface.getPortName();
			fcpLifKeyToWwn.put(lifKey, wwn);
			zapiVServerNameToWwns.computeIfAbsent(zapiFcpInterface.getVServer(), k -> new ArrayList<>()).add(wwn);
		}
		for (ZapiIscsiService zapiISCSIService : ctx.cluster.getIscsiServices()) {
			// One IQN per vserver. A later service for the same vserver overwrites an earlier one.
			zapiVServerNameToIqn.put(zapiISCSIService.getVServer(), zapiISCSIService.getNode());
		}
		// Map volumes to initiators via mappings and masks
		for (ZapiLunMap zapiLUNMap : ctx.cluster.getLunMaps()) {
			// Get all the nodes referred to in the lun map for:  Lun, IGroup
			String zapiLunUuid = zapiLUNMap.getLunUuid();
			String zapiInitatorGroupUuid = zapiLUNMap.getIGroupUuid();
			Volume volume = ctx.zapiLunUuidToVolume.get(zapiLunUuid);
			if (volume == null) {
				LOG.warn(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, "LUNMap: Unable to get Volume for LUN uuid '" + zapiLunUuid + "'."));
				continue;
			}
			ZapiIgroup zapiIGroup = ctx.cluster.getIgroups().get(zapiInitatorGroupUuid);
			if (zapiIGroup == null) {
				LOG.warn(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, "LUNMap: Unable to get ZapiIGroup for IGroup uuid '" + zapiInitatorGroupUuid + "'."));
				continue;
			}
			// All data is here to build a mapping to an initiator node.
			String iGroupName = zapiIGroup.getiGroup();
			String vServerName = zapiIGroup.getvServer();
			String[] initiatorNames = StringUtils.split(zapiIGroup.getInitiatorNames(), ",");
			String protocolControllerName = vServerName + "." + iGroupName;

			Long lunId = zapiLUNMap.getLunId();
			// Determine the protocols from the igroup type
			String groupType = zapiIGroup.getType();
			// "mixed" igroups get both FC and iSCSI maps. Any other type gets none.
			boolean mixed = StringUtils.equals("mixed", groupType);
			boolean fcp = StringUtils.equals("fcp", groupType) || mixed;
			boolean iscsi = StringUtils.equals("iscsi", groupType) || mixed;

			// For all these ports that share an ig: create a mapping and mask
			if (fcp) {
				// A portset limits FC maps to its ports. Without one, the LUN is mapped through
				// every FC LIF of the vserver.
				if (zapiInitiatorGroupUuidToPortSets.containsKey(zapiInitatorGroupUuid)) {
					// Multiple maps. one map for each port
					for (ZapiPortset zapiPortSet : zapiInitiatorGroupUuidToPortSets.get(zapiInitatorGroupUuid)) {
						for (String portName : StringUtils.split(zapiPortSet.getPortsetPortNames(), ",")) {
							String fcpLifKey = String.format("%s.%s", vServerName, portName);
							String storagePortWwn = fcpLifKeyToWwn.get(fcpLifKey);
							if (storagePortWwn == null) {
								LOG.warn(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, "LUNMap: Unable to get WWN for port '" + portName + "'."));
							} else {
								createVolumeMapAndMasks(volume, lunId, protocolControllerName, storagePortWwn, initiatorNames, Volume.MapMaskType.FC);
							}
						}
					}
				} else {
					if (zapiVServerNameToWwns.containsKey(vServerName)) {
						// Map to all fc lifs on the svm
						for (String storagePortWwn : zapiVServerNameToWwns.get(vServerName)) {
							createVolumeMapAndMasks(volume, lunId, protocolControllerName, storagePortWwn, initiatorNames, Volume.MapMaskType.FC);
						}
					}
				}
			}
			if (iscsi) {
				String vServerIqn = zapiVServerNameToIqn.get(vServerName);
				createVolumeMapAndMasks(volume, lunId, protocolControllerName, vServerIqn, initiatorNames, Volume.MapMaskType.ISCSI);
			}
		}
	}

	/**
	 * Adds one map for the storage port and one mask per initiator of the matching protocol. FC
	 * keeps only WWN initiators and iSCSI only the others.
	 */
	private static void createVolumeMapAndMasks(
			Volume volume, Long lunId, String protocolControllerName, String storagePortWwn
			, String[] initiatorNames, Volume.MapMaskType mapMaskType) throws SchemaException {
		VolumeMap volumeMap =
				volume.createVolumeMap(normalizeWWN(storagePortWwn), protocolControllerName);
		volumeMap.setType(mapMaskType);
		volumeMap.getLUNs().add(lunId);
		volume.getMaps().addIfAbsent(volumeMap);
		for (String initiatorName : initiatorNames) {
			// if wwn or iqn
			boolean isWwn = WwnUtil.isValidWWN(initiatorName);
			if (mapMaskType == Volume.MapMaskType.ISCSI && isWwn) {
				continue;
			}
			if (mapMaskType == Volume.MapMaskType.FC && !isWwn) {
				continue;
			}
			// WWN initiators are uppercased. iSCSI names are kept as given.
			VolumeMask volumeMask = volume.createVolumeMask(
					normalizeWWN(storagePortWwn)
					, isWwn ? initiatorName.toUpperCase() : initiatorName
					, protocolControllerName
			);
			volumeMask.setType(mapMaskType);
			volume.getMasks().addIfAbsent(volumeMask);
		}
	}

	/**
	 * Records SnapMirror relationships that touch this cluster, then FlexClone parent-to-clone
	 * links.
	 */
	private static void transformSynchronizations(Context ctx) throws SchemaException {

		// Collectors.toMap throws IllegalStateException if two peers yield the same key, which
		// aborts the whole synchronization transform.
		Map<String, ZapiVServerPeer> peerKeyToClusterNameMap = ctx.cluster.
				getvServerPeers().
				stream().
				collect(Collectors.toMap(
						p -> getVServerPeerKey(p.getPeerVServer(), p.getvServer()),
						p -> p));

		for (ZapiSnapMirror zapiSnapMirror : ctx.cluster.getSnapMirrors()) {
			String mirrorState = zapiSnapMirror.getMirrorState();
			// Broken-off relationships are not reported.
			if (StringUtils.equals("broken-off", mirrorState)) {
				continue;
			}

			String sourceClusterName = zapiSnapMirror.getSourceCluster();
			String sourceVServerName = zapiSnapMirror.getSourceVServer();
			String sourceVolumeName = zapiSnapMirror.getSourceVolume();
			if (StringUtils.isAnyEmpty(sourceVServerName, sourceVolumeName)) {
				continue;
			}
			String destinationClusterName = zapiSnapMirror.getDestinationCluster();
			String destinationVServerName = zapiSnapMirror.getDestinationVServer();
			String destinationVolumeName = zapiSnapMirror.getDestinationVolume();
			String localClusterName = ctx.clusterName;

			// we find the sourceCluster name based on peer vserver config
			if (destinationClusterName == null) {
				// Without a destination cluster, the relationship is taken as ending here. The
				// source cluster is resolved from vserver peering, overriding any reported value,
				// and unresolved sources are skipped.
				destinationClusterName = ctx.clusterName;
				if (StringUtils.equals(sourceVServerName, destinationVServerName)) {
					// local
					sourceClusterName = localClusterName;
				}
				else {
					// remote
					sourceClusterName = getPeerClusterName(sourceVServerName, destinationVServerName, peerKeyToClusterNameMap);
				}
				if (sourceClusterName == null) {
					continue;
				}
			}
			// Names follow "<cluster>:<vserver>:<volume>", e.g. "c1:svm1:vol1".
			String sourceIntVolName = String.format("%s:%s:%s", sourceClusterName, sourceVServerName, sourceVolumeName);
			String destIntVolName = String.format("%s:%s:%s", destinationClusterName, destinationVServerName, destinationVolumeName);

			boolean localSource = localClusterName.equals(sourceClusterName);
			InternalVolume sourceVol = null;
			if (localSource) {
				// check if the internal volume exists
				String sourceVserverDotVol = String.format("%s.%s", sourceVServerName, sourceVolumeName);
				sourceVol = ctx.zapiVolumeNameKeyToInternalVolume.get(sourceVserverDotVol);
				if (sourceVol == null) {
					// A missing local source is logged at debug, while a missing local destination
					// is logged at warn.
					LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, "SnapMirror: Skipped the source InternalVolume '" + sourceVolumeName + "' that is not reported."));
				}
			}

			boolean localDest = localClusterName.equals(destinationClusterName);
			InternalVolume destVol = null;
			if (localDest) {
				// check if the internal volume exists
				String destVserverDotVol = String.format("%s.%s", destinationVServerName, destinationVolumeName);
				destVol = ctx.zapiVolumeNameKeyToInternalVolume.get(destVserverDotVol);
				if (destVol == null) {
					LOG.warn(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, " SnapMirror: Skipped the destination InternalVolume '" + destinationVolumeName + "' that is not reported."));
				}
			}

			String technology = "SnapMirror";
			String relationshipType = zapiSnapMirror.getRelationshipType();
			if (StringUtils.isNotEmpty(relationshipType)) {
				// Relationship Types and their corresponding technology; all others stay "SnapMirror"
				// "vault" =>  "SnapVault",
				// "load_sharing" =>  "LoadSharingMirror",
				switch (relationshipType) {
					case "vault":
						technology = "SnapVault";
						break;
					case "load_sharing":
						technology = "LoadSharingMirror";
						break;
				}
			}

			// At this point we need to be prepared to see partial InternalVolume and there Volumes if they are in their own cluster
			// Possible combinations
			// a. Source and Destination are both in the local cluster
			// b. Source is in local cluster, dest is significant but not in this cluster
			// c. Destination  is in local cluster,  source is in a remote cluster

			if (localSource && localDest) {
				// This branch is taken whenever both ends are local, so if either internal volume
				// is missing the relationship is dropped rather than recorded one-sided.
				if (sourceVol != null && destVol != null) {
					sourceVol.setProtectionType("Internal Volume Replica");
					destVol.setProtectionType("Internal Volume Replica");
					InternalVolumeStorageSynchronization internalVolumeStorageSynchronization =
							ctx.storage.createInternalVolumeStorageSynchronization(sourceIntVolName, destIntVolName);
					ctx.storage.getInternalVolumeStorageSynchronizations().add(internalVolumeStorageSynchronization);
					internalVolumeStorageSynchronization.setTechnology(technology);
				}
			} else if (localSource && sourceVol != null) {
				// Only the local end must be reported. The remote end is referenced by name alone.
				sourceVol.setProtectionType("Internal Volume Replica");
				InternalVolumeStorageSynchronization internalVolumeStorageSynchronization =
						ctx.storage.createInternalVolumeStorageSynchronization(sourceIntVolName, destIntVolName);
				ctx.storage.getInternalVolumeStorageSynchronizations().add(internalVolumeStorageSynchronization);
				internalVolumeStorageSynchronization.setTechnology(technology);
			} else if (localDest && destVol != null) {
				destVol.setProtectionType("Internal Volume Replica");
				InternalVolumeStorageSynchronization internalVolumeStorageSynchronization =
						ctx.storage.createInternalVolumeStorageSynchronization(sourceIntVolName, destIntVolName);
				ctx.storage.getInternalVolumeStorageSynchronizations().add(internalVolumeStorageSynchronization);
				internalVolumeStorageSynchronization.setTechnology(technology);
			}
		}

		// Ontap FlexClones
		Map<String, String> zapiVServerUuidToName = new HashMap<>();
		for (ZapiVServer zapiVServer : ctx.cluster.getVServers()) {
			zapiVServerUuidToName.put(zapiVServer.getUuid(), zapiVServer.getName());
		}
		for (ZapiVolume zapiVolume : ctx.cluster.getVolumes()) {
			String cloneParentName = zapiVolume.getCloneParentName();
			if (StringUtils.isEmpty(cloneParentName)) {
				continue;
			}
			String zapiVServerName = zapiVServerUuidToName.get(zapiVolume.getVServerUuid());
			InternalVolume sourceInternalVolume = ctx.zapiVolumeNameKeyToInternalVolume.get(
					ZapiXmlNode.buildKey(zapiVServerName, zapiVolume.getCloneParentName()));
			InternalVolume destinationInternalVolume = ctx.zapiVolumeNameKeyToInternalVolume.get(
					ZapiXmlNode.buildKey(zapiVServerName, zapiVolume.getName()));
			if (sourceInternalVolume != null && destinationInternalVolume != null) {
				// Clones are linked by internal volume name, and only when parent and clone are
				// both reported in the same vserver.
				InternalVolumeStorageSynchronization internalVolumeStorageSynchronization =
						ctx.storage.createInternalVolumeStorageSynchronization(
								sourceInternalVolume.getName(),
								destinationInternalVolume.getName());
				ctx.storage.getInternalVolumeStorageSynchronizations().add(internalVolumeStorageSynchronization);
				internalVolumeStorageSynchronization.setTechnology("FlexClone");
			}
		}
	}



  private static String getVServerPeerKey(final String aPeerVServer, final String aVServer)
  {
    return aPeerVServer + ":" + aVServer;
  }

  private static String getPeerClusterName(final String aPeerVServerName, final String aVServerName,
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
    return vServerPeer != null ? vServerPeer.getPeerCluster() : null;
  }

  private static final Pattern WWN_PATTERN_1
      = Pattern.compile("^([\\da-fA-F]{2}+):([\\da-fA-F]{2}+):([\\da-fA-F]{2}+):([\\da-fA-F]{2}+):([\\da-fA-F]{2}+):([\\da-fA-F]{2}+):([\\da-fA-F]{2}+):([\\da-fA-F]{2}+)$");
  private static final Pattern WWN_PATTERN_2 = Pattern.compile("^([\\da-fA-F]{16}+)$");
  private static final Pattern WWN_PATTERN_3
      = Pattern.compile("^([\\da-fA-F]):([\\da-fA-F]{3}+):([\\da-fA-F]{6}+):([\\da-fA-F]{6}+)$");

  public static String normalizeWWN(final String aRawWWN)
  {
    if (aRawWWN != null)
    {
      // known formats are converted to upper-case aa:bb:cc:dd:ee:ff:00:11; anything else is kept as is
      final Matcher wwn1Matcher = WWN_PATTERN_1.matcher(aRawWWN);
      if (wwn1Matcher.lookingAt())
      {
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
      return null;
    }
  }

  private static String normalizeWWN1(final String aWWN1)
  {
    return aWWN1.toUpperCase().intern();
  }

  /**
   * Input is exactly 16 hex digits, split into eight pairs, e.g. "500a0981abcdef01" becomes
   * "50:0A:09:81:AB:CD:EF:01".
   */
  private static String normalizeWWN2(final String aWWN2)
  {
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

  private static final class Context
  {
    private final NetAppOntapDataSource ontapFoundationPackage;
    private final ZapiCluster cluster;
    private final Storage storage;
    private final String clusterUuid;
    private final String clusterName;
    private final long ciTsMs;
    private final NetAppOntapFoundationConfiguration config;
    private final Map<String, ZapiVolume> zapiVolumeNameKeyToVolume;
    private final Map<String, Map<String, ZapiQosPolicyGroup>> zapiVServerNameToGroupNameToQosPolicyGroup;
    private final Map<String, String> aggrUuidToNodeUuid;
    private final Map<String, ZapiQosAdaptivePolicyGroup> zapiQosAdaptivePolicyGroupMapByName;
    private final ZapiPerfObjectName lastVolumeStats;
    private final ZapiPerfObjectName lastWorkloadVolumeStats;
    private final ZapiPerfObjectName lastLunStats;

    private Map<String, StoragePool> zapiAggregateUuidToStoragePool;
    private Map<String, InternalVolume> zapiVolumeNameKeyToInternalVolume;
    private Map<String, StorageVirtualMachine> nameToSvm;
    private Map<String, Map<String, Set<FileShare>>> vServerNameToQtreePathToFileShares;
    private Map<String, Volume> zapiLunUuidToVolume;
    private Map<String, Set<StorageVirtualMachine.StorageVirtualMachineKey>> aggrNameToVServerKeys;

    private Context(final NetAppOntapDataSource aOntapFoundationPackage,
                    final ZapiCluster aCluster,
                    final Storage aStorage,
                    final ZapiPerfObjectName aLastVolumeStats,
                    final ZapiPerfObjectName aLastWorkloadVolumeStats,
                    final ZapiPerfObjectName aLastLunStats,
                    final long aCiTsMs)
    {
      ontapFoundationPackage = aOntapFoundationPackage;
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
  private static Boolean getEncryptedStatus(final StoragePool aStoragePool, final ZapiVolume aZapiVolume)
  {
    Boolean aggerEncrypted = aStoragePool.isEncrypted();

    if (aggerEncrypted != null && aggerEncrypted)
    {
      return true;
    }

    return aZapiVolume.getEncrypted();
  }

  static class VolumeSavingsRollup
  {
    Numeric compressionSavingsBytes = Numeric.UNDEFINED;
    Numeric dedupSavingsBytes = Numeric.UNDEFINED;
    Numeric usedBytes = Numeric.UNDEFINED;

    Double getCompressionPercent()
    {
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

  private static void transformDiskGroup(final Storage aStorage,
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
          odataDiskGroup.setPhysicalDiskCapacity(Capacity.create(objectStore.getObjectStoreSizeLimit().longValue(), Capacity.Unit.BYTE));
        }

        // Used capacity prefers physical used space and falls back to logical used space.
        Long objectStoreUsedCapacityInByte = objectStore.getObjectStorePhysicalUsedSpaceInByte() == null ? objectStore.getObjectStoreUsedSpaceInByte() : objectStore.getObjectStorePhysicalUsedSpaceInByte();
        if(objectStoreUsedCapacityInByte != null)
        {
          odataDiskGroup.setUsedCapacity(Capacity.create(objectStoreUsedCapacityInByte.longValue(), Capacity.Unit.BYTE));
        }
        aStorage.getDiskGroups().add(odataDiskGroup);
      }
    }
  }

  private static void loadStorageGridServerData(final Context aCtx)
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

          storageGridIds.add(objId);
        }
      }

      if (!aCtx.ontapFoundationPackage.isSimulating())
      {
        recordObjectStoreIp(recordingWriter, aCtx);
      }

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
      ServerCache.getInstance().getInternalVolumeByStorages(aCtx.ontapFoundationPackage, storageGridIds);
    }
    catch (FrameworkException e)
    {
      LOG.error("Failed to retrieve internal volume from server: " + e.getMessage(), e);
    }
  }

  private static void recordIp(final String aIp,
                               final DSFileWriter aRecordingWriter,
                               final Long aObjId)
  {
    try
    {
      // A host name here triggers a name lookup, and getHostName may do a reverse lookup, so this
      // can block on DNS.
      InetAddress address = InetAddress.getByName(aIp);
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
