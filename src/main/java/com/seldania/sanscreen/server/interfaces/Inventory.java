/*
 * Declares read access to inventory objects: applications and their links to other objects,
 * devices, ports, zone sets, zones, plain and IVR zone members, volumes with their maps and masks,
 * device groups, iSCSI objects, and virtual machines and servers. Many kinds come in up to three
 * shapes: one object by id, a whole map keyed by a Long id, and a list or set filtered by a parent
 * id such as device, fabric, zone, storage or volume. Two lookups take a JDBC Connection from the
 * caller, so the caller owns that connection.
 */
package com.seldania.sanscreen.server.interfaces;

import com.seldania.sanscreen.server.dataobject.historyobject.application.Application;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToHost;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToInternalVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToPort;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToQtree;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToShare;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToStorage;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToSwitch;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToVm;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.DeviceGroup;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IVRPhysicalFabric;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IVRZone;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IVRZoneMember;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IVRZoneSet;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMap;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMask;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Zone;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ZoneCapabilities;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ZoneMember;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvServer;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvVirtualMachine;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiNetworkPortal;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiNetworkPortalGroup;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiNode;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiSecurityInfo;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiSession;
import com.seldania.sanscreen.types.ObjectType;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service granting access to any kind of originobject.
 */
public interface Inventory {

	/**
	 * The return type shares this interface's simple name, so it must be written fully qualified.
	 * It is a different type, not this interface.
	 */
	com.seldania.sanscreen.server.inventory.Inventory getLegacyInventory();

	/**
	 * Overloaded with the String version below, so a bare null argument will not compile because
	 * the call is ambiguous. Cast the null to Long or String to choose a version.
	 */
	Application findApplication(Long applicationId);

	Application findApplication(String name);

	Map<Long, Application> getIdToApplication();

	/**
	 * This map and the other ApplicationTo maps below are each keyed by a Long id of the link
	 * object they hold.
	 */
	Map<Long, ApplicationToHost> getIdToApplicationToHost();

	Map<Long, ApplicationToVm> getIdToApplicationToVm();

	Map<Long, ApplicationToVolume> getIdToApplicationToVolume();

	Map<Long, ApplicationToInternalVolume> getIdToApplicationToInternalVolume();

	Map<Long, ApplicationToQtree> getIdToApplicationToQtree();

	Map<Long, ApplicationToShare> getIdToApplicationToShare();

	Map<Long, ApplicationToStorage> getIdToApplicationToStorage();

	Map<Long, ApplicationToSwitch> getIdToApplicationToSwitch();

	Map<Long, ApplicationToPort> getIdToApplicationToPort();

	Device findDevice(Long deviceId);

	/**
	 * A fabric is typed as Device here, so the result is looked up by zone set id rather than by
	 * device id.
	 */
	Device getFabricByZoneSet(Long zoneSetId);

	/**
	 * @param ip
	 *            ManagedNodes' ip
	 * @return one ManagedNode that has such ip, else null
	 */
	Device findDeviceByIp(String ip);

	/**
	 * Takes a WWN string, like findRootByWwn and findPortByWwn further down, which return the root
	 * device and the port instead.
	 */
	Device findDeviceByWwn(String wwn);

	/**
	 * Finds the Device, using the given connection.
	 *
	 * @param connection the connection to search with
	 * @param deviceId the device ID
	 * @return Device found
	 */
	Device findAnyDevice(Connection connection, Long deviceId);

	/**
	 * @param deviceId
	 *            the deviceID
	 * @return this Device and its sub-devices
	 */
	Set<Device> getNodesByDevice(final Long deviceId);

	/**
	 * Gets the list of devices of that {@link ObjectType}
	 *
	 * @param type
	 *            the type
	 * @return the list
	 */
	List<Device> getDeviceByType(ObjectType type);

	// PORT
	Port findPort(Long portId);

	/**
	 * The map holds every Port by id; getPortsByDevice narrows the ports to one device.
	 */
	Map<Long, Port> getIdToPort();

	/**
	 * @param deviceId
	 *            the device ID
	 * @return the list of ports for that Device
	 */
	List<Port> getPortsByDevice(Long deviceId);

	// ZONE SET
	ZoneCapabilities findZoneSet(Long zoneSetId);

	/**
	 * Zone sets are typed as ZoneCapabilities, which is also the type findZoneSet and
	 * findActiveZoneSet return.
	 */
	Map<Long, ZoneCapabilities> getIdToZoneSet();

	ZoneCapabilities findActiveZoneSet(Long zoneSetId);

	// ZONE
	Zone findZone(Long zoneId);

	Map<Long, Zone> getIdToZone();

	/**
	 * fabricId is a Device id, since getFabricByZoneSet returns fabrics as Device.
	 */
	List<Zone> getZonesByFabric(Long fabricId);

	/**
	 * Returns zone ids, not Zone objects; resolve each id with findZone or getIdToZone.
	 */
	Set<Long> getZoneIdsByPort(Long portId);

	// ZONE MEMBER
	ZoneMember findZoneMember(Long zoneMemberId);

	/**
	 * The IVR kinds below have map and parent-filtered lookups only, with no single-object find by
	 * id.
	 */
	Map<Long, IVRZoneMember> getIdToIvrZoneMember();

	Map<Long, IVRZone> getIdToIvrZone();

	Map<Long, IVRPhysicalFabric> getIdToIvrPhysicalFabric();

	Map<Long, IVRZoneSet> getIdToIvrZoneSet();

	Map<Long, ZoneMember> getIdToZoneMember();

	List<ZoneMember> getZoneMembersByZone(Long zoneId);

	List<IVRZoneMember> getIvrZoneMembersByIvrZone(Long ivrZoneId);

	List<IVRZone> findIvrZonesByIvrZoneSet(Long ivrZoneSetId);

	/**
	 * The IVR counterpart of getZoneIdsByPort, and it likewise returns only ids.
	 */
	Set<Long> getIvrZoneIdsByPort(Long portId);

	Volume findVolume(Long volumeId);

	/**
	 * Counterpart of findVolume that runs on the given connection, as findAnyDevice does for
	 * devices.
	 */
	Volume findAnyVolume(Connection connection, Long volumeId);

	Map<Long, Volume> getIdToVolume();

	/**
	 * storageId names the device that holds the volumes.
	 */
	List<Volume> findVolumesByStorage(Long storageId);

	/**
	 * Finds a single {@link VolumeMap}
	 *
	 * @param volumeMapId id of the volume map
	 * @return the volume map
	 */
	VolumeMap findVolumeMap(Long volumeMapId);

	Map<Long, VolumeMap> getIdToVolumeMap();

	/**
	 * Filters volume maps by their volume id; findVolumeMasksByVolume does the same for masks.
	 */
	List<VolumeMap> findVolumeMapsByVolume(Long volumeId);

	VolumeMask findVolumeMask(Long volumeMaskId);

	Map<Long, VolumeMask> getIdToVolumeMask();

	List<VolumeMask> findVolumeMasksByVolume(Long volumeId);

	DeviceGroup findDeviceGroup(Long deviceGroupId);

	Map<Long, DeviceGroup> getIdToDeviceGroup();

	/**
	 * @param volumeId
	 *            id of {@link Volume}
	 * @return the set of {@link DeviceGroup} holding the {@link Volume}
	 */
	Set<DeviceGroup> findDeviceGroupsByVolume(Long volumeId);

	Device findRootByWwn(String rootWwn);

	Port findPortByWwn(String nodePortWwn);

	/**
	 * Takes a device id, where findRootByWwn takes a WWN string.
	 */
	Device findRootDevice(Long deviceId);

	Map<Long, IscsiNode> getIdToIscsiNode();

	Map<Long, IscsiNetworkPortal> getIdToIscsiNetworkPortal();

	Map<Long, IscsiNetworkPortalGroup> getIdToIscsiNetworkPortalGroup();

	Map<Long, IscsiSession> getIdToIscsiSession();

	/**
	 * Filters sessions by a host id and a storage id together. The final modifiers on interface
	 * parameters do not bind implementing classes.
	 */
	List<IscsiSession> findIscsiSessionsByHostIdStorageId(final Long hostId, final Long storageId);

	/**
	 * The lookup key is an initiator and target node name pair, not an id.
	 */
	IscsiSecurityInfo findIscsiSecurityInfo(final String initiatorNodeName, final String targetNodeName);

	HvVirtualMachine findVirtualMachine(Long virtualMachineId);

	Map<Long, HvVirtualMachine> getIdToHvVirtualMachine();

	Map<Long, HvServer> getIdToHvServer();
}
