/*
 * Collects the detail tables for one violation between a host and a storage device: a volume
 * map/mask table, a zone-member table for every zone either device belongs to, a port table for
 * both devices and, for shared-volume scope violations only, a table of hosts related to the
 * volume and their applications. Everything is computed once in the constructor from the
 * inventory, and the getters only return the results. It also builds two mirror maps linking zone
 * ids and WWNs, filled from the same zone members that feed the zone table.
 */
package com.seldania.sanscreen.plugins.analyze;

import com.seldania.sanscreen.client.view.tabular.TabularDataModel;
import com.seldania.sanscreen.client.view.tabular.TabularDataModelImpl;
import com.seldania.sanscreen.query.encoders.PortEncoder;
import com.seldania.sanscreen.query.encoders.VolumeMapMaskEncoder;
import com.seldania.sanscreen.query.encoders.ZoneEncoder;
import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.dataobject.historyobject.application.Application;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMask;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Zone;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ZoneMember;
import com.seldania.sanscreen.server.dataobject.historyobject.path.LogicalPath;
import com.seldania.sanscreen.server.interfaces.DynamicAttributesRepository;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.inventory.InventoryException;
import com.seldania.sanscreen.server.validation.ValidationData;
import com.seldania.sanscreen.types.ViolationType;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnalyzeDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	private TabularDataModel volumeMaskTabularDataModel;
	private TabularDataModel zoneTabularDataModel;
	private TabularDataModel portTabularDataModel;
	private TabularDataModel hostApplicationsDataModel;
	/**
	 * Maps each zone id to the WWNs that buildZoneIdWwnsMaps records for it. wwnToZoneIds is its
	 * exact inverse, and both change together only through add.
	 */
	private Map<Long, Set<String>> zoneIdToWwns = new HashMap<Long, Set<String>>();
	private Map<String, Set<Long>> wwnToZoneIds = new HashMap<String, Set<Long>>();


	/**
	 * @param transactionContext
	 * @param connection
	 * @param inventory
	 * @param validationData
	 * @param daRepository
	 * @param hostId
	 * @param storageId
	 * @param volume
	 * @param violationType
	 * @throws Exception
	 */
	public AnalyzeDetails(TransactionContext transactionContext, Connection connection,
			Inventory inventory, ValidationData validationData,
			DynamicAttributesRepository daRepository, Long hostId,
			Long storageId, Volume volume, ViolationType violationType) throws Exception {
		volumeMaskTabularDataModel = new VolumeMapMaskEncoder(connection).getVolumeMapAndMaskByVolume(transactionContext, inventory, volume);
		// Because this is a set, a host id equal to the storage id asks for that device's ports
		// only once.
		Set<Long> ids = new HashSet<Long>();
		ids.add(hostId);
		ids.add(storageId);
		ZoneEncoder zoneEncoder = new ZoneEncoder();
		// Takes the union of both devices' zones, so a zone holding both host and storage is
		// fetched and counted once.
		Set<Long> zoneIds = new HashSet<Long>(inventory.getZoneIdsByDevice(hostId));
		zoneIds.addAll(inventory.getZoneIdsByDevice(storageId));
		Map<Zone, List<ZoneMember>> zoneToZoneMembers = new HashMap<Zone, List<ZoneMember>>(zoneIds.size());
		// Total member count across all zones, passed to the encoder with the map; for example,
		// zones with 3 and 4 members give 7.
		int zoneMembersNum = 0;
		for(Long zoneId : zoneIds) {
			List<ZoneMember> activeZoneMembers = inventory.getZoneMembersByZoneId(zoneId);
			zoneToZoneMembers.put(inventory.getZone(zoneId), activeZoneMembers);
			zoneMembersNum += activeZoneMembers.size();
		}
		zoneTabularDataModel = zoneEncoder.encodeZoneMemeber(inventory, zoneToZoneMembers, zoneMembersNum);
		portTabularDataModel = new PortEncoder().getPortsByDevices(transactionContext, inventory, daRepository, ids, false);
		// Uses the same member lists as the zone table, so the maps never name a zone that is
		// missing from the table.
		for(List<ZoneMember> activeZoneMembers : zoneToZoneMembers.values()) {
			buildZoneIdWwnsMaps(activeZoneMembers, inventory);
		}
		// For every other violation type, hostApplicationsDataModel stays null.
		if(ViolationType.SHARE_VOLUME_SCOPE_VIOLATION.equals(violationType)) {
			hostApplicationsDataModel = generateHostApplicationTableModel(validationData, inventory, volume);
		}
	}
	
	/**
	 * Builds a three-column table (host, ismask, applications): first the hosts found on
	 * validation paths, then the hosts that appear only in the volume's masks. Returns null when
	 * neither group has a host.
	 */
	private TabularDataModel generateHostApplicationTableModel(ValidationData validationData, Inventory inventory, Volume volume) throws InventoryException {
		Map<Long, Set<Long>> hostIdToApplicationIds = inventory.getHostIdToApplicationIds();
		Map<String, String> accessHostNameToApplicationNames = new HashMap<String, String>();
		Set<Long> checkedHostIds = new HashSet<Long>();
		for (LogicalPath logicalPath : validationData.getPaths()) {
			// Because && binds tighter than ||, this reads as "(volume set and the path is on
			// another volume) or host already seen". With a null volume every path counts, and
			// each host is processed at most once.
			if(volume != null && !volume.getId().equals(logicalPath.getVolumeId()) ||
			   checkedHostIds.contains(logicalPath.getHostId())) {
				continue;
			}
			Long otherHostId = logicalPath.getHostId();
			checkedHostIds.add(otherHostId);
			// A host with no entry is looked up with an empty id set rather than null.
			Set<Long> applicationIds = hostIdToApplicationIds.get(otherHostId);
			if(applicationIds == null) {
				applicationIds = new HashSet<Long>();
			}
			Device otherHost = inventory.getDevice(logicalPath.getHostId());
			// Rows are keyed by alias, so two hosts sharing an alias collapse into one row and the
			// later path wins.
			accessHostNameToApplicationNames.put(otherHost.getAlias(), getApplicationNames(inventory.getApplications(applicationIds)));			
		}
		Map<String, String> maskedHostNameToApplicationNames = new HashMap<String, String>();
		if(volume != null) {
			// checkedHostIds still holds every accessing host, so a masked host that also has a
			// path is not listed again.
			for(VolumeMask volumeMask : inventory.findVolumeMasks(volume.getId())) {
				if(volumeMask.getInitiator().length() <= 0) {
					continue;
				}
				Device otherHost = inventory.findRootByWwn(volumeMask.getInitiator());
				if(otherHost == null) {
					// An unresolved initiator still gets a row, named "Unknown " plus its WWN,
					// with no applications. Such rows are not tracked in checkedHostIds, so each
					// distinct WWN gets its own row.
					maskedHostNameToApplicationNames.put("Unknown " +volumeMask.getInitiator(), null);
					continue;
				}
				if(checkedHostIds.contains(otherHost.getId())){
					continue;
				}
				checkedHostIds.add(otherHost.getId());
				Set<Long> applicationIds = hostIdToApplicationIds.get(otherHost.getId());
				if(applicationIds == null) {
					applicationIds = new HashSet<Long>();
				}
				maskedHostNameToApplicationNames.put(otherHost.getAlias(), getApplicationNames(inventory.getApplications(applicationIds)));			
			}
		}
		if(accessHostNameToApplicationNames.size() <= 0 && maskedHostNameToApplicationNames.size() <= 0) {
			return null;
		}
		// There is one row per host across both groups; for example, 2 accessing and 1 masked-only
		// host give rows 0-1 Accessing and row 2 Masked only, each group in HashMap order.
		TabularDataModelImpl tabularDataModel = new TabularDataModelImpl(3, maskedHostNameToApplicationNames.size() + accessHostNameToApplicationNames.size());
		int row = 0;
		for(Map.Entry<String, String> entry : accessHostNameToApplicationNames.entrySet()) {
			tabularDataModel.setValueAt(row, "host", entry.getKey());
			tabularDataModel.setValueAt(row, "ismask", "Accessing");
			tabularDataModel.setValueAt(row, "applications", entry.getValue());
			row++;
		}
		for(Map.Entry<String, String> entry : maskedHostNameToApplicationNames.entrySet()) {
			tabularDataModel.setValueAt(row, "host", entry.getKey());
			tabularDataModel.setValueAt(row, "ismask", "Masked only");
			tabularDataModel.setValueAt(row, "applications", entry.getValue());
			row++;
		}
		return tabularDataModel;
	}
	
	/**
	 * Joins the names with ", ", so applications A and B give "A, B". A null or empty collection
	 * returns null rather than an empty string.
	 */
	private String getApplicationNames(Collection<Application> applications) {
		if(applications != null && applications.size() != 0) {
			StringBuilder sb = new StringBuilder();
			for(Iterator<Application> iterator = applications.iterator(); iterator.hasNext();) {
				Application application = iterator.next();
				sb.append(application.getName());
				if(iterator.hasNext()) {
					sb.append(", ");
				}
			}
			return sb.toString();
		}
		return null;
	}

	private void buildZoneIdWwnsMaps(Collection<ZoneMember> activeZoneMembers, Inventory inventory) {
		for(ZoneMember zoneMember : activeZoneMembers) {
			// A WWN-type member records its own WWN and, when that WWN resolves to a device, the
			// WWN of every port of that device.
			if(zoneMember.isWwnType()) {
				add(zoneMember.getZoneId(), zoneMember.getWwn());
				Device device = inventory.findDeviceByWwn(zoneMember.getWwn());
				if(device != null) {
					for(Port port : inventory.getPorts(device.getId())) {
						add(zoneMember.getZoneId(), port.getWwn());
					}
				}
			}
			else {
				// Any other member is resolved as a port by its WWN, and only the WWN of the port
				// connected to it is recorded, not the member's own. Nothing is added if either
				// lookup returns null.
				Port port = inventory.findPortByWwn(zoneMember.getWwn());
				if(port != null) {
					Port connectedPort = inventory.findPort(port.getConnectedPortId());
					if(connectedPort != null) {
						add(zoneMember.getZoneId(), connectedPort.getWwn());
					}
				}
			}
		}
	}

	/**
	 * Records the pair in both directions and creates each set on first use; because these are
	 * sets, repeated pairs change nothing.
	 */
	private void add(Long zoneId, String wwn) {
		Set<String> wwns = zoneIdToWwns.get(zoneId);
		if(wwns == null) {
			wwns = new HashSet<String>();
			zoneIdToWwns.put(zoneId, wwns);
		}
		wwns.add(wwn);
		Set<Long> zoneIds = wwnToZoneIds.get(wwn);
		if(zoneIds == null) {
			zoneIds = new HashSet<Long>();
			wwnToZoneIds.put(wwn, zoneIds);
		}
		zoneIds.add(zoneId);
	}

	public TabularDataModel getVolumeMaskTabularDataModel() {
		return volumeMaskTabularDataModel;
	}
	
	public TabularDataModel getZoneTabularDataModel() {
		return zoneTabularDataModel;
	}
	
	public TabularDataModel getPortTabularDataModel() {
		return portTabularDataModel;
	}
	
	public TabularDataModel getHostApplicationsDataModel() {
		return hostApplicationsDataModel;
	}
	
	/**
	 * Returns the internal map itself, so a caller's changes show up here and through
	 * AnalyzeResult's delegates.
	 */
	public Map<Long, Set<String>> getZoneIdToWwns() {
		return zoneIdToWwns;
	}

	public Map<String, Set<Long>> getWwnToZoneIds() {
		return wwnToZoneIds;
	}
}
