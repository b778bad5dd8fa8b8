/*
 * Builds inventory objects in ctx.storage from the ZAPI cluster snapshot in ctx.cluster, through
 * three static steps that share one Context. transformVolumes turns online LUNs into volumes under
 * the qtrees of their internal volumes and records each volume in ctx.zapiLunUuidToVolume, keyed
 * by LUN uuid. transformVolumeMapsAndMasks walks the LUN maps and resolves each LUN through that
 * index. It resolves each igroup to FC LIF WWNs or to the vserver IQN, then adds maps and masks
 * through createVolumeMapAndMasks, so it must be called after transformVolumes.
 * transformSynchronizations reads only the internal volume index and the vserver peers, and adds
 * SnapMirror and FlexClone links between internal volumes.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;
import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFcpInterface;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIgroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiService;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLun;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLunMap;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectName;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPortset;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosPolicyGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiSnapMirror;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServerPeer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolume;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiXmlNode;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapTransformerSupport.Context;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Disk;
import com.seldania.sanscreen.acquisition.schema.odata2.InternalVolume;
import com.seldania.sanscreen.acquisition.schema.odata2.InternalVolumeStorageSynchronization;
import com.seldania.sanscreen.acquisition.schema.odata2.Qtree;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageNode;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageVirtualMachine;
import com.seldania.sanscreen.acquisition.schema.odata2.Volume;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeCapacity;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMap;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMask;
import com.seldania.util.Capacity;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Turns the ZAPI cluster model held in the context into inventory volumes, volume maps and masks,
 * and internal volume synchronizations.
 */
final class OntapVolumeAndSynchronizationTransformer {
	/**
	 * Messages go to the logger named after OntapTransformer, so they appear under that category
	 * and not under this class.
	 */
	private static final Logger LOG = Logger.getLogger(OntapTransformer.class);

	/**
	 * Creates a volume for each online LUN with a size, under the qtree of its internal volume,
	 * and fills its capacity, disk, UUID, access time and QoS data.
	 */
	static void transformVolumes(Context ctx) throws SchemaException {
		// Helper map: internal volume key -> owning storage node
		Map<InternalVolume.InternalVolumeKey /*internalVolume*/, StorageNode /*storageNode*/> internalVolumeKeyToStorageNode = new HashMap<>();
		// Inverts node-to-internal-volume ownership so that each LUN's node is found with one
		// lookup. If a key were listed under two nodes, the node visited last would win.
		for (StorageNode storageNode : ctx.storage.getNodes()) {
			for (InternalVolume.InternalVolumeKey internalVolumeKey : storageNode.getInternalVolumeKeys()) {
				internalVolumeKeyToStorageNode.put(internalVolumeKey, storageNode);
			}
		}
		// Replaced on each call and read by transformVolumeMapsAndMasks, so this method must run
		// first. Only online LUNs with a size and a matching qtree end up in it.
		ctx.zapiLunUuidToVolume = new HashMap<>();
		// Each LUN is resolved to its internal volume through the vserver and volume name key.
		// LUNs whose volume is not in that index are dropped without any log entry.
		for (ZapiLun zapiLUN : ctx.cluster.getLuns()) {
			String vServerName = zapiLUN.getVServerName();
			String zapiVolumeNameKey = ZapiXmlNode.buildKey(vServerName, zapiLUN.getVolumeName());
			InternalVolume internalVolume = ctx.zapiVolumeNameKeyToInternalVolume.get(zapiVolumeNameKey);
			// LUN should be online to be reported. If not online, it should not be in the resulting inventory.
			if (internalVolume == null || zapiLUN.getOnline() != Boolean.TRUE) {
				continue;
			}
			// The volume takes the LUN's OData name, while the ZAPI LUN uuid is kept apart below
			// for the mapping index and the stats lookup.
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
			// Null and empty qtree names both become "-". A name of only spaces is not empty, so
			// it is kept as it is and must match a qtree exactly.
			if (StringUtils.isEmpty(qtreeName)) {
				qtreeName = "-";
			}
			// The first qtree with an equal name wins. Names are compared exactly, so names that
			// differ only in case do not match.
			for (Qtree candidateQtree : internalVolume.getQtrees()) {
				if (qtreeName.equals(candidateQtree.getName())) {
					qtree = candidateQtree;
					break;
				}
			}
			if (qtree == null) {
				// A LUN without its qtree yields no volume and no index entry, so its LUN maps are
				// later reported as "Unable to get Volume" by transformVolumeMapsAndMasks.
				LOG.warn(String.format("Cannot find qtreeName: %s in internal volume: %s", qtreeName, internalVolume.getId()));
			}
			else {
				// The new volume is registered in three places by the same key: the storage's
				// volume list, its owning node and its SVM.
				Volume volume = ctx.storage.createVolume(volumeName, qtree);
				ctx.storage.getVolumes().add(volume);
				storageNode.getVolumeKeys().add(volume.getKey());
				StorageVirtualMachine svm = ctx.nameToSvm.get(vServerName);
				svm.getVolumeKeys().add(volume.getKey());
				volume.setLabel(zapiLUN.getComment() == null ? "" : zapiLUN.getComment().trim());	// The ZAPI LUN Comment is used as Label
				// The type is the multiprotocol type with an "OS:" prefix, e.g. "windows" becomes
				// "OS:windows".
				volume.setType("OS:" + zapiLUN.getMultiprotocolType());
				// The encryption flag comes from the ZAPI volume stored under the same vserver and
				// volume key that found the internal volume.
				volume.setEncrypted( ctx.zapiVolumeNameKeyToVolume.get(zapiVolumeNameKey).getEncrypted() );
				if (StringUtils.isNotBlank(zapiLUN.getSerialNumber())) {
					// A SerialNumber identifier is added only when the serial has some
					// non-whitespace text. Otherwise the volume has no serial identifier.
					volume.getIdentifiers().add(volume.createVolumeIdentifier("SerialNumber", zapiLUN.getSerialNumber()));
				}
				VolumeCapacity volumeCapacity = volume.getCapacity();
				// Thin-provisioning detection logic
				if (zapiLUN.getSpaceReservationEnabled() == Boolean.FALSE || internalVolume.isThinProvisioned()) {
					// Either disabled space reservation on the LUN or a thin internal volume makes
					// the LUN thin. For example, reservation enabled on a thin internal volume
					// still gives a thin volume.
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
				// For thin LUNs the used size is the reported consumption. For thick LUNs it
				// equals the full size, so a 10 GiB thick LUN reports 10 GiB used.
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
				// Both values are stored in bytes. After the branches above, the used size is
				// never larger than the total.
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
					// The disk type is merged across local disks. For example, SSD then SSD gives
					// SSD, while SSD then SAS gives Mixed, and Mixed then stays.
					String diskType = null;
					for (Disk.DiskKey diskKey : internalVolume.getStoragePool().getDiskRefs()) {
						// skip remote disks
						if (ctx.getRemoteDiskKeys().contains(diskKey.toString())) {
							continue;
						}
						// Disks are read from ctx.storage by key, so the disk inventory must
						// already be filled before volumes are transformed.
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
							// An unknown disk is logged and adds nothing to the type, speeds or
							// sizes.
							LOG.warn(String.format("Volume %s references unknown disk %s", volumeName, diskKey));
						}
					}
					// This stays null when every disk of the pool is remote or unknown.
					volume.setDiskType(diskType);
				}
				// The ZAPI LUN uuid is read first because the index and the stats lookup need it
				// even when the volume UUID comes from the vmdk path.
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
				// Per-LUN perf instances are looked up by the same ZAPI LUN uuid as the index, and
				// are compared against ctx.lastLunStats from the previous sample.
				ZapiPerfObjectInstance currentStats = lunTable.getPerfInstances().get(uuid);				// current metrics
				if (currentStats != null) {
					if (OntapQtreeQuotaAndQosTransformer.isNonZeroDelta(currentStats, ctx.lastLunStats, "total_ops")) {
						// Access time moves only when total_ops changed since the last stats
						// sample, not merely because the LUN reports metrics.
						volume.setLastKnownAccessTime(ctx.ciTsMs);
					}
				}
				else {
					// A LUN with no current metrics gets no access time set here, and this case is
					// logged only at debug level.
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
				OntapQtreeQuotaAndQosTransformer.setExtendedQos(ctx, volume, zapiQosPolicyGroup);
			}
		}
	}

	/**
	 * Relies on ctx.zapiLunUuidToVolume filled by transformVolumes. A LUN map whose LUN or igroup
	 * is unknown is skipped with a warning.
	 */
	static void transformVolumeMapsAndMasks(Context ctx) throws SchemaException {
		// First some lookup mappings, to avoid iterating forwards and backwards over the collections
		Map<String, Collection<ZapiPortset>> zapiInitiatorGroupUuidToPortSets = new HashMap<>();
		// The key is "<vserver>.<lif>" and the value is the LIF's port name, which later serves as
		// the storage port WWN of FC maps.
		Map<String, String> fcpLifKeyToWwn = new HashMap<>();
		// Holds every FC LIF WWN of each vserver. It is used for igroups that have no portset, and
		// several LIFs on one vserver give several entries.
		Map<String, Collection<String>> zapiVServerNameToWwns = new HashMap<>();
		Map<String, String> zapiVServerNameToIqn = new HashMap<>();
		Map<String, String> zapiInitiatorGroupNameToUuid = new HashMap<>();
		for (ZapiIgroup zapiIGroup : ctx.cluster.getIgroups()) {
			// Keyed by igroup name alone, so the same name in two vservers keeps the uuid of the
			// last one listed.
			zapiInitiatorGroupNameToUuid.put(zapiIGroup.getiGroup(), zapiIGroup.getUuid());
		}
		// Igroup names in a portset that have no known uuid are ignored. Such an igroup counts as
		// having no portset and is then mapped through every FC LIF of its vserver.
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
			// Only LUNs that became volumes in transformVolumes are found here. Offline LUNs, LUNs
			// without a size and LUNs without a matching qtree all end up in this warning.
			Volume volume = ctx.zapiLunUuidToVolume.get(zapiLunUuid);
			if (volume == null) {
				LOG.warn(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, "LUNMap: Unable to get Volume for LUN uuid '" + zapiLunUuid + "'."));
				continue;
			}
			// The igroup collection is looked up by uuid here, while the portset step above
			// matched igroups by name.
			ZapiIgroup zapiIGroup = ctx.cluster.getIgroups().get(zapiInitatorGroupUuid);
			if (zapiIGroup == null) {
				LOG.warn(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, "LUNMap: Unable to get ZapiIGroup for IGroup uuid '" + zapiInitatorGroupUuid + "'."));
				continue;
			}
			// All data is here to build a mapping to an initiator node.
			String iGroupName = zapiIGroup.getiGroup();
			String vServerName = zapiIGroup.getvServer();
			// Initiator names are comma separated and may mix WWNs and iSCSI names.
			// createVolumeMapAndMasks sorts them by protocol.
			String[] initiatorNames = StringUtils.split(zapiIGroup.getInitiatorNames(), ",");
			// The protocol controller name is "<vserver>.<igroup>", e.g. "svm1.ig1". It is shared
			// by every map and mask made for this LUN map.
			String protocolControllerName = vServerName + "." + iGroupName;

			// The LUN id comes from the map and not from the LUN, so each LUN map passes its own
			// id to the maps it creates.
			Long lunId = zapiLUNMap.getLunId();
			// Determine the protocols from the igroup type
			String groupType = zapiIGroup.getType();
			// "mixed" igroups get both FC and iSCSI maps. Any other type gets none.
			boolean mixed = StringUtils.equals("mixed", groupType);
			// For example, type "fcp" gives fcp true and iscsi false, "iscsi" gives the reverse,
			// and "mixed" sets both.
			boolean fcp = StringUtils.equals("fcp", groupType) || mixed;
			boolean iscsi = StringUtils.equals("iscsi", groupType) || mixed;

			// For all these ports that share an ig: create a mapping and mask
			if (fcp) {
				// A portset limits FC maps to its ports. Without one, the LUN is mapped through
				// every FC LIF of the vserver.
				if (zapiInitiatorGroupUuidToPortSets.containsKey(zapiInitatorGroupUuid)) {
					// Multiple maps. one map for each port
					for (ZapiPortset zapiPortSet : zapiInitiatorGroupUuidToPortSets.get(zapiInitatorGroupUuid)) {
						// Portset port names are LIF names. They are resolved to WWNs with the
						// igroup's vserver, using the same key form as fcpLifKeyToWwn.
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
					// When the vserver has no FC LIF, an FC igroup without a portset gets no map
					// at all and nothing is logged.
					if (zapiVServerNameToWwns.containsKey(vServerName)) {
						// Map to all fc lifs on the svm
						for (String storagePortWwn : zapiVServerNameToWwns.get(vServerName)) {
							createVolumeMapAndMasks(volume, lunId, protocolControllerName, storagePortWwn, initiatorNames, Volume.MapMaskType.FC);
						}
					}
				}
			}
			if (iscsi) {
				// iSCSI gets one map per LUN map, with the vserver IQN as the storage port. iSCSI
				// maps are not split per LIF.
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
		// The storage port goes through normalizeWWN both for the map and for each mask, so the
		// map and its masks name the port in the same form.
		VolumeMap volumeMap =
				volume.createVolumeMap(OntapTransformerSupport.normalizeWWN(storagePortWwn), protocolControllerName);
		volumeMap.setType(mapMaskType);
		// Each call builds a fresh map that holds only this LUN id before the map is offered to
		// the volume.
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
					OntapTransformerSupport.normalizeWWN(storagePortWwn)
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
	static void transformSynchronizations(Context ctx) throws SchemaException {

		// Collectors.toMap throws IllegalStateException if two peers yield the same key, which
		// aborts the whole synchronization transform.
		Map<String, ZapiVServerPeer> peerKeyToClusterNameMap = ctx.cluster.
				getvServerPeers().
				stream().
				collect(Collectors.toMap(
						p -> OntapTransformerSupport.getVServerPeerKey(p.getPeerVServer(), p.getvServer()),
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
			// Relationships that lack a source vserver or source volume are skipped without a log
			// entry. The destination names are not checked here.
			if (StringUtils.isAnyEmpty(sourceVServerName, sourceVolumeName)) {
				continue;
			}
			String destinationClusterName = zapiSnapMirror.getDestinationCluster();
			String destinationVServerName = zapiSnapMirror.getDestinationVServer();
			String destinationVolumeName = zapiSnapMirror.getDestinationVolume();
			// localClusterName holds the same value as ctx.clusterName and decides which ends of
			// the relationship are local.
			String localClusterName = ctx.clusterName;

			// we find the sourceCluster name based on peer vserver config
			if (destinationClusterName == null) {
				// Without a destination cluster, the relationship is taken as ending here. The
				// source cluster is resolved from vserver peering, overriding any reported value,
				// and unresolved sources are skipped.
				destinationClusterName = ctx.clusterName;
				// Equal vserver names mean a mirror inside one vserver, so the source is the local
				// cluster. For example, svm1 to svm1 on cluster c1 gives source c1.
				if (StringUtils.equals(sourceVServerName, destinationVServerName)) {
					// local
					sourceClusterName = localClusterName;
				}
				else {
					// remote
					sourceClusterName = OntapTransformerSupport.getPeerClusterName(sourceVServerName, destinationVServerName, peerKeyToClusterNameMap);
				}
				if (sourceClusterName == null) {
					continue;
				}
			}
			// Names follow "<cluster>:<vserver>:<volume>", e.g. "c1:svm1:vol1".
			String sourceIntVolName = String.format("%s:%s:%s", sourceClusterName, sourceVServerName, sourceVolumeName);
			// These names are passed as is to createInternalVolumeStorageSynchronization, also for
			// remote ends that are not in this inventory.
			String destIntVolName = String.format("%s:%s:%s", destinationClusterName, destinationVServerName, destinationVolumeName);

			// Cluster names are compared with String.equals, so a reported name that differs only
			// in case counts as remote.
			boolean localSource = localClusterName.equals(sourceClusterName);
			InternalVolume sourceVol = null;
			if (localSource) {
				// check if the internal volume exists
				String sourceVserverDotVol = String.format("%s.%s", sourceVServerName, sourceVolumeName);
				// Local lookups key the index as "<vserver>.<volume>", e.g. "svm1.vol1".
				sourceVol = ctx.zapiVolumeNameKeyToInternalVolume.get(sourceVserverDotVol);
				if (sourceVol == null) {
					// A missing local source is logged at debug, while a missing local destination
					// is logged at warn.
					LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage, "SnapMirror: Skipped the source InternalVolume '" + sourceVolumeName + "' that is not reported."));
				}
			}

			// A null destination cluster was replaced with the local cluster above, so such
			// relationships always count as ending locally.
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
					// The relationship type is matched exactly and case sensitively against these
					// two values.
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
					// Both ends get the replica protection type, and only when both internal
					// volumes are present.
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
				// Reached only when the source is remote, because a local source always takes one
				// of the branches above. The source end is referenced by name alone.
				destVol.setProtectionType("Internal Volume Replica");
				InternalVolumeStorageSynchronization internalVolumeStorageSynchronization =
						ctx.storage.createInternalVolumeStorageSynchronization(sourceIntVolName, destIntVolName);
				ctx.storage.getInternalVolumeStorageSynchronizations().add(internalVolumeStorageSynchronization);
				internalVolumeStorageSynchronization.setTechnology(technology);
			}
		}

		// Ontap FlexClones
		Map<String, String> zapiVServerUuidToName = new HashMap<>();
		// ZAPI volumes carry only a vserver uuid. This map turns that uuid into the vserver name
		// used in the internal volume keys.
		for (ZapiVServer zapiVServer : ctx.cluster.getVServers()) {
			zapiVServerUuidToName.put(zapiVServer.getUuid(), zapiVServer.getName());
		}
		// Every volume with a clone parent name is a FlexClone candidate, and its parent is looked
		// up in the clone's own vserver.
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
				// FlexClone links set no protection type on either internal volume, unlike
				// SnapMirror links.
				internalVolumeStorageSynchronization.setTechnology("FlexClone");
			}
		}
	}

}
