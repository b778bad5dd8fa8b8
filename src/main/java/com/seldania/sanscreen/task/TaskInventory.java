/*
 * Holds a task-local copy of an inventory and applies edits to it directly: adding or removing
 * devices, nodes, fabrics, switches, VSANs, ports, links, zones, zone members, volumes, maps and
 * masks. Each mutator updates the inherited lookup maps itself. When a ValidationReport has been
 * set with setActionChangesReport, it also appends matching Change objects, built through the
 * changes generator factory or the static generator helpers with the helper from setChangesHelper.
 * New ids come from the transaction context's id generator, keyed by each object's natural key.
 * Linking or unlinking switch ports can merge or split fabrics; that is delegated to
 * FabricManager, after which the affected switches are re-rooted here. A lazily built
 * WWN-to-zone-member index is shared by the zoning methods and dropped whenever a zone
 * configuration is activated.
 */
package com.seldania.sanscreen.task;

import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.ChangeException;
import com.seldania.sanscreen.server.changes.HistoryRowsToChanges;
import com.seldania.sanscreen.server.changes.generators.ChangesGeneratorFactory;
import com.seldania.sanscreen.server.changes.generators.ConnectivityChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.DeviceChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.PortChangesGenerator;
import com.seldania.sanscreen.server.changes.helper.DeviceChangesRepository;
import com.seldania.sanscreen.server.changes.helper.PortChangesRepository;
import com.seldania.sanscreen.server.dataobject.historyobject.application.Application;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToHost;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToInternalVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToObject;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToQtree;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToVm;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ConnectivityKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.DeviceKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.FcNameServerEntryKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.PortKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.VolumeKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.VolumeMapKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.VolumeMaskKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ZoneCapabilitiesKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ZoneKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ZoneMemberKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Attribute;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Connectivity;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.FcNameServerEntry;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.TechnologyType;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMap;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMask;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Zone;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ZoneCapabilities;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ZoneMember;
import com.seldania.sanscreen.server.dataobject.repository.HistoryRepositoryInterface;
import com.seldania.sanscreen.server.interfaces.data.inventory.SwitchType;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.inventory.InventoryException;
import com.seldania.sanscreen.task.interfaces.data.params.FabricPolicy;
import com.seldania.sanscreen.task.interfaces.data.params.SwitchPolicy;
import com.seldania.sanscreen.task.simulation.fabric.FabricManager;
import com.seldania.sanscreen.task.simulation.fabric.JoinFabricException;
import com.seldania.sanscreen.task.simulation.port.PortResolver;
import com.seldania.sanscreen.task.validation.TaskChangesHelper;
import com.seldania.sanscreen.task.validation.ValidationReport;
import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.DefaultZoneBehaviorType;
import com.seldania.sanscreen.types.MergeControlType;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.types.SwitchRoleType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends Inventory so the parent's maps and lookups (getDevice, findDeviceByWwn, getConnected,
 * build, the addX(object) overloads and others) can be used and changed in place rather than
 * wrapped.
 */
public class TaskInventory extends Inventory {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so after deserialization it is null. getId and addHostsToApplication both
	 * dereference it; getId turns the resulting failure into an InventoryException.
	 */
	private transient TransactionContext transactionContext;
	/**
	 * Passed unchanged to every change generator call. It stays null until setChangesHelper is
	 * called; neither constructor sets it.
	 */
	private transient TaskChangesHelper changesHelper;
	/**
	 * Transient and built fresh in both constructors, so it is null only on a deserialized
	 * instance.
	 */
	private transient ChangesGeneratorFactory changesGeneratorFactory;
	/**
	 * Acts as the switch for change recording: while null, every mutator edits only the maps; once
	 * set, each generated change is appended to it.
	 */
	private ValidationReport actionChangesReport;
	/**
	 * Maps a WWN to the active zone members naming it. Null means not built;
	 * getWwnToZoneMemberList builds it from getIdToActiveZoneMember on first use, and
	 * activateZoneConfig sets it back to null so the next use rebuilds it for the new
	 * configuration.
	 */
	private Map<String, List<ZoneMember>> wwnToZoneMemberList = null;

	/**
	 * Copies each origin-object map entry by entry, so every zone, volume, device, port,
	 * connectivity, application and name-server object is a new instance made by its type's copy
	 * constructor under the same id. Edits to these objects therefore reach the copy rather than
	 * the object held by the source inventory. The remaining maps are filled with putAll, so both
	 * inventories hold the very same value objects for those types.
	 */
	public TaskInventory(TransactionContext taskTransactionContext, Inventory inventory) throws InventoryException {
		time = inventory.getTime();
		for (Map.Entry<Long, ZoneCapabilities> entry : inventory.getIdToZoneCapabilities().entrySet())
			idToZoneCapabilities.put(entry.getKey(), new ZoneCapabilities(entry.getValue()));
		for (Map.Entry<Long, Zone> entry : inventory.getIdToZone().entrySet())
			idToZone.put(entry.getKey(), new Zone(entry.getValue()));
		for (Map.Entry<Long, ZoneMember> entry : inventory.getIdToZoneMember().entrySet())
			idToZoneMember.put(entry.getKey(), new ZoneMember(entry.getValue()));
		for (Map.Entry<Long, Volume> entry : inventory.getIdToVolume().entrySet())
			idToVolume.put(entry.getKey(), new Volume(entry.getValue()));
		for (Map.Entry<Long, VolumeMap> entry : inventory.getIdToVolumeMap().entrySet())
			idToVolumeMap.put(entry.getKey(), new VolumeMap(entry.getValue()));
		for (Map.Entry<Long, VolumeMask> entry : inventory.getIdToVolumeMask().entrySet())
			idToVolumeMask.put(entry.getKey(), new VolumeMask(entry.getValue()));


		for (Map.Entry<Long, Device> entry : inventory.getIdToDevice().entrySet())
			idToDevice.put(entry.getKey(), new Device(entry.getValue()));
		for (Map.Entry<Long, Port> entry : inventory.getIdToPort().entrySet())
			idToPort.put(entry.getKey(), new Port(entry.getValue()));
		for (Map.Entry<Long, Connectivity> entry : inventory.getIdToConnectivity().entrySet())
			idToConnectivity.put(entry.getKey(), new Connectivity(entry.getValue()));
		for (Map.Entry<Long, Application> entry : inventory.getIdToApplication().entrySet())
			idToApplication.put(entry.getKey(), new Application(entry.getValue()));
		for (Map.Entry<Long, ApplicationToHost> entry : inventory.getIdToApplicationToHost().entrySet())
			idToApplicationToHost.put(entry.getKey(), new ApplicationToHost(entry.getValue()));
		for (Map.Entry<Long, ApplicationToVm> entry : inventory.getIdToApplicationToVm().entrySet())
			idToApplicationToVm.put(entry.getKey(), new ApplicationToVm(entry.getValue()));
		for (Map.Entry<Long, ApplicationToVolume> entry : inventory.getIdToApplicationToVolume().entrySet())
			idToApplicationToVolume.put(entry.getKey(), new ApplicationToVolume(entry.getValue()));
		for (Map.Entry<Long, ApplicationToInternalVolume> entry : inventory.getIdToApplicationToInternalVolume().entrySet())
			idToApplicationToInternalVolume.put(entry.getKey(), new ApplicationToInternalVolume(entry.getValue()));
		for (Map.Entry<Long, ApplicationToQtree> entry : inventory.getIdToApplicationToQtree().entrySet())
			idToApplicationToQtree.put(entry.getKey(), new ApplicationToQtree(entry.getValue()));
		for (Map.Entry<Long, FcNameServerEntry> entry : inventory.getIdToFcNameServerEntry().entrySet())
			idToFcNameServerEntry.put(entry.getKey(), new FcNameServerEntry(entry.getValue()));
		
		
		// putAll copies references only, so IVR, device-group and hypervisor objects are shared
		// with the source inventory rather than duplicated.
		idToIVRPhysicalFabric.putAll(inventory.getIdToIVRPhysicalFabric());
		idToIVRZoneSet.putAll(inventory.getIdToIVRZoneSet());
		idToIVRZone.putAll(inventory.getIdToIVRZone());
		idToIVRZoneMember.putAll(inventory.getIdToIVRZoneMember());


		idToDeviceGroup.putAll(inventory.getIdToDeviceGroup());
		idToDeviceGroupToVolume.putAll(inventory.getIdToDeviceGroupToVolume());

		idToHvDataStore.putAll(inventory.getIdToHvDataStore());
		idToHvLun.putAll(inventory.getIdToHvLun());
		idToHvPath.putAll(inventory.getIdToHvPath());
		idToHvServer.putAll(inventory.getIdToHvServer());
		idToHvVirtualDisk.putAll(inventory.getIdToHvVirtualDisk());
		idToHvVirtualMachine.putAll(inventory.getIdToHvVirtualMachine());
		idToHvVirtualMachineToDisk.putAll(inventory.getIdToHvVirtualMachineToDisk());
		
		idToHvNasShare.putAll(inventory.getIdToHvNasShare());
		idToHvHostToNasShare.putAll(inventory.getIdToHvHostToNasShare());
		idToHvDataStoreToNasShare.putAll(inventory.getIdToHvDataStoreToNasShare());
		


		// Called only after every map is filled, so it works on the copied objects.
		// transactionContext is still null while it runs and is set only afterwards.
		build();
		transactionContext = taskTransactionContext;
		changesGeneratorFactory = new ChangesGeneratorFactory();
	}

	/**
	 * Uses the Inventory copy constructor. changesHelper, actionChangesReport and the zone-member
	 * index are not taken from localInventory: they start null, and nothing is recorded until the
	 * setters are called again.
	 */
	public TaskInventory(TransactionContext taskTransactionContext, TaskInventory localInventory) throws InventoryException {
		super(localInventory);
		transactionContext = taskTransactionContext;
		changesGeneratorFactory = new ChangesGeneratorFactory();
	}

	public void setChangesHelper(TaskChangesHelper changesHelper) {
		this.changesHelper = changesHelper;
	}

	/**
	 * Creates a root-level device identified by its IP. A device already holding that IP is
	 * refused, with its type and alias in the message. The id comes from the key (IP, object
	 * type). The device gets IP and Name attributes, is put in idToDevice, and is then registered
	 * through the inherited addDevice(Device) overload.
	 */
	public Device addDevice(ObjectType objectType, String ip, String alias) throws InventoryException {
		Device inventoryDevice = findDeviceByIp(ip);
		if (inventoryDevice != null)
			throw new InventoryException("Failed Add Device " + alias + " IP " + ip + " already defined for device " + inventoryDevice.getObjectType() + " " + inventoryDevice.getAlias());
		Long id = getId(new DeviceKey(ip, objectType));
		Device device = new Device(id, CommonConstant.MERGE_ORIGINATOR, objectType, alias, "", ip, ip, CommonConstant.LONG_NULL_ID, false);
		device.addAttribute(new Attribute(id, CommonConstant.MERGE_ORIGINATOR, "IP", ip));
		device.addAttribute(new Attribute(id, CommonConstant.MERGE_ORIGINATOR, "Name", alias));
		idToDevice.put(id, device);
		addDevice(device);

		// A ChangeException is wrapped in InventoryException after the device is already in the
		// maps, so a failure here does not undo the add.
		if (actionChangesReport != null) {
			try {
				changesGeneratorFactory.generateCreateChange(getTime(), device, changesHelper, actionChangesReport.getChanges());
			} catch (ChangeException e) {
				throw new InventoryException("Could not generate device change for task", e);
			}
		}

		return device;
	}

	/**
	 * Adds a child node under the device rootId. The node type is derived with
	 * ObjectType.getNodeFromRoot from the root's type. A dead root is refused, and so is a WWN
	 * already used by any device; that message names the alias of the existing device's root. The
	 * id key is (WWN, node type), and the node carries a WWN attribute and rootId as its parent.
	 */
	public Device addNode(Long rootId, String wwn) throws InventoryException {
		Device inventoryRootDevice = getDevice(rootId);
		if (inventoryRootDevice.isDead())
			throw new InventoryException("Failed add node " + wwn + " to inactive device" + inventoryRootDevice.getObjectType() + " " + inventoryRootDevice.getAlias());
		ObjectType rootObjectType = inventoryRootDevice.getObjectType();

		ObjectType nodeObjectType = ObjectType.getNodeFromRoot(rootObjectType);
		Device node = findDeviceByWwn(wwn);
		if (node != null)
			throw new InventoryException("Failed add node " + nodeObjectType + " to " + rootObjectType + " it is already define for " + getRootDevice(node.getId()).getAlias());

		Long id = getId(new DeviceKey(wwn, nodeObjectType));
		node = new Device(id, CommonConstant.MERGE_ORIGINATOR, nodeObjectType, wwn, wwn, "", wwn, rootId, false);
		node.addAttribute(new Attribute(id, CommonConstant.MERGE_ORIGINATOR, "WWN", wwn));
		idToDevice.put(id, node);
		addDevice(node);
		// As in addDevice, a change failure leaves the node already registered.
		if (actionChangesReport != null)
			try {
				changesGeneratorFactory.generateCreateChange(getTime(), node, changesHelper, actionChangesReport.getChanges());
			} catch (ChangeException e) {
				throw new InventoryException("Could not generate device change for task", e);
			}

		return node;
	}

	/**
	 * Propagates the dead or alive flag to the device, to the devices getDevices returns for its
	 * id, and to its own ports. It returns early when the flag already has the requested value, so
	 * repeated calls record no duplicate DEVICE_DOWN or DEVICE_UP change.
	 */
	public void setIsDead(Long objId, boolean isDead) throws InventoryException {
		Device device = getDevice(objId);

		if (device.isDead() == isDead) return;
		device.setDead(isDead);
		for (Device node : getDevices(device.getId()))
			node.setDead(isDead);

		for (Port port : getPorts(device.getId())) {
			port.setDead(isDead);
			// Going dead withdraws the zone credit this port's switch side gave to logged-in node
			// ports; coming back restores it. Both helpers return at once for non-switch ports:
			// undefine checks the port's device, define checks its root device.
			if (isDead) undefineSwitchPortZoneMembers(port);
			else defineSwitchPortZoneMembers(port);
		}
		if (actionChangesReport != null)
		try {
			DeviceChangesGenerator deviceChangesGenerator = (DeviceChangesGenerator)changesGeneratorFactory.getChangesGenerator(device);
			// The change type follows the flag just set: true yields DEVICE_DOWN and false yields
			// DEVICE_UP, stamped with the device's own start time.
			actionChangesReport.addChange(deviceChangesGenerator.createDeviceChange(
					changesHelper,
					device,
					getTime(),
					device.isDead() ? ChangeType.DEVICE_DOWN : ChangeType.DEVICE_UP,
					device.getStartTime()));
		} catch (ChangeException e) {
			throw new InventoryException("Could not generate device change for task", e);
		}

	}

	/**
	 * Builds the DEVICE_DOWN change first, while the device and its ports are still in the maps,
	 * and only then removes the device and everything below it.
	 */
	public void removeNode(Long objId) throws InventoryException {
		Device device = getDevice(objId);
		if (actionChangesReport != null) {
			try {
				DeviceChangesGenerator deviceChangesGenerator = (DeviceChangesGenerator) changesGeneratorFactory
						.getChangesGenerator(device);
				actionChangesReport.addChange(deviceChangesGenerator.createDeviceChange(
						changesHelper,
						device,
						getTime(),
						ChangeType.DEVICE_DOWN,
						device.getStartTime()));
			} catch (ChangeException e) {
				throw new InventoryException("Could not generate device change for task", e);
			}
		}

		removeDevice(device);
	}

	/**
	 * Recursively removes a device from every index this class edits. A SWITCH or FABRIC is
	 * refused with InventoryException at every level of the recursion, while logical switches and
	 * other types pass.
	 */
	private void removeDevice(Device device) throws InventoryException {
		ObjectType objectType = device.getObjectType();
		if (ObjectType.SWITCH.equals(objectType) || ObjectType.FABRIC.equals(objectType))
			throw new InventoryException("Remove deivce is not supported to " + objectType);

		// Child devices go first, depth-first. Then each own port has its switch-side zone credit
		// withdrawn while its name-server entries still exist, and only after that does the port
		// leave the maps.
		for (Device child : getDevices(device.getId())) removeDevice(child);
		for (Port port : getPorts(device.getId())) {
			undefineSwitchPortZoneMembers(port);
			removePort(port);
		}
		idToDevice.remove(device.getId());
		List<Device> list = objectTypeToDevice.get(objectType);
		if (list != null) list.remove(device);
		Set<Device> nodes = rootIdToDevices.get(device.getRootId());
		if (nodes != null) nodes.remove(device);

		// Only the WWN map that matches the object type is cleaned. For example, a LOGICAL_SWITCH
		// with WWN W is dropped from wwnToLogicalSwitch only. Devices with a null or empty WWN
		// skip this step.
		if (device.getWwn() != null && device.getWwn().length() > 0) {
			if (device.getWwn() != null && device.getWwn().length() > 0)
				if (ObjectType.FABRIC.equals(device.getObjectType())) wwnToFabric.remove(device.getWwn());
				else if (ObjectType.SWITCH.equals(device.getObjectType())) wwnToSwitch.remove(device.getWwn());
				else if (ObjectType.LOGICAL_SWITCH.equals(device.getObjectType()))
					wwnToLogicalSwitch.remove(device.getWwn());
				else wwnToDevice.remove(device.getWwn());
		}

		if (device.getIp() != null && device.getIp().length() > 0)
			ipToDevice.remove(device.getIp());
		// A logical switch is also taken off its chassis's list. The chassis is found through the
		// switch's chassis WWN.
		if (ObjectType.LOGICAL_SWITCH.equals(objectType)) {
			Device chassis = getDeviceByWwn(device.getChassisWwn());
			List<Device> logicalSwithcs = chassisIdToLogicalSwitches.get(chassis.getId());
			if (logicalSwithcs != null) logicalSwithcs.remove(device);
		}
		deviceIdToPorts.remove(device.getId());
		fabricIdToZoneCaps.remove(device.getId());

	}

	/**
	 * Drops the port from the id, WWN and owning-device maps. If the port had a peer that is still
	 * present, the peer's connected-port id is reset to LONG_NULL_ID so no remaining port points
	 * at the removed one.
	 */
	private void removePort(Port port) {
		idToPort.remove(port.getId());
		wwnToPort.remove(port.getWwn());
		List<Port> ports = deviceIdToPorts.get(port.getDeviceId());
		if (ports != null) ports.remove(port);
		Port connectedCachePort = idToPort.get(port.getConnectedPortId());
		if (connectedCachePort != null) connectedCachePort.setConnectedPortId(CommonConstant.LONG_NULL_ID);

	}

	/**
	 * Creates a root-level fabric keyed by (WWN, FABRIC) and refuses a WWN already held by a
	 * fabric. It then sets the VSAN flag and VSAN id, and derives the principal-switch alias.
	 * chassisWwn is only used for that alias lookup.
	 */
	public Device addFabric(String wwn, String alias, DefaultZoneBehaviorType defaultZoneBehaviorType, MergeControlType mergeControlType, boolean vsanEnabled, int vsanId, String chassisWwn) throws InventoryException {
        Device fabric = findFabricByWwn(wwn);
        if (fabric != null)
            throw new InventoryException("Failed Add Fabric, Fabric with wwn " + wwn + " already defined");

		Long fabricId = getId(new DeviceKey(wwn, ObjectType.FABRIC));
		fabric = new Device(fabricId, CommonConstant.MERGE_ORIGINATOR, ObjectType.FABRIC, alias, wwn, "", wwn, CommonConstant.LONG_NULL_ID, false);
		fabric.addAttribute(new Attribute(fabricId, CommonConstant.MERGE_ORIGINATOR, "WWN", wwn));
		fabric.addAttribute(new Attribute(fabricId, CommonConstant.MERGE_ORIGINATOR, "Name", alias));
		idToDevice.put(fabricId, fabric);
		addDevice(fabric);

        // Zone capabilities are created only when both policies are given. The new entry becomes
        // the sole element of a fresh list in fabricIdToZoneCaps, replacing any list already
        // stored under that fabric id. With either policy null, the fabric gets no capabilities at
        // all.
        if(defaultZoneBehaviorType != null && mergeControlType != null) {
            Long zoneCapabilitiesId = getId(new ZoneCapabilitiesKey(fabricId, wwn, "", true));
            ZoneCapabilities zoneCap = new ZoneCapabilities(zoneCapabilitiesId, CommonConstant.MERGE_ORIGINATOR, fabricId, wwn, true, "", defaultZoneBehaviorType, mergeControlType);
            idToZoneCapabilities.put(zoneCap.getId(), zoneCap);
            List<ZoneCapabilities> zoneCaps = new LinkedList<ZoneCapabilities>();
            zoneCaps.add(zoneCap);
            fabricIdToZoneCaps.put(fabricId, zoneCaps);
        }

        fabric.setVsanEnabled(vsanEnabled);
        fabric.setVsanId(vsanId);

        // Runs before the create change is generated, so the recorded fabric already carries
        // whatever alias this sets.
        updateFabricPrincipalSwitchAlias(fabric, chassisWwn);

		if (actionChangesReport != null)
			try {
				changesGeneratorFactory.generateCreateChange(getTime(), fabric, changesHelper, actionChangesReport.getChanges());
			} catch (ChangeException e) {
				throw new InventoryException("Could not generate add fabric change for task", e);
			}

		return fabric;
	}

	/**
	 * Returns the existing device as-is when any device already uses this WWN, without checking
	 * its type. Otherwise it creates a root-less SWITCH of type CHASSIS with VSAN support on. That
	 * flag later makes getFabricsToJoin and getDisjoinSwitches work through the chassis's logical
	 * switches.
	 */
	public Device addChassis(String switchWwn, String switchAlias) throws InventoryException {
		Device swtch = findDeviceByWwn(switchWwn);
		if (swtch != null) return swtch;

		Long id = getId(new DeviceKey(switchWwn, ObjectType.SWITCH));
		swtch = new Device(id, CommonConstant.MERGE_ORIGINATOR, ObjectType.SWITCH, switchAlias, switchWwn, "", switchWwn, CommonConstant.LONG_NULL_ID, false);
		swtch.addAttribute(new Attribute(id, CommonConstant.MERGE_ORIGINATOR, "WWN", switchWwn));
		swtch.addAttribute(new Attribute(id, CommonConstant.MERGE_ORIGINATOR, "Name", switchAlias));
		swtch.addAttribute(new Attribute(id, CommonConstant.MERGE_ORIGINATOR, "Type", SwitchType.CHASSIS.name()));
		swtch.setVsanEnabled(true);

		idToDevice.put(id, swtch);
		addDevice(swtch);

		if (actionChangesReport != null)
			try {
				changesGeneratorFactory.generateCreateChange(getTime(), swtch, changesHelper, actionChangesReport.getChanges());
			} catch (ChangeException e) {
				throw new InventoryException("Could not generate add switch change for task", e);
			}

		return swtch;
	}

	/**
	 * Passes the switch WWN as fabric WWN, fabric alias and switch WWN alike. So a non-chassis
	 * switch W with no fabric W yet gets a new fabric named W, while a chassis gets no fabric.
	 * Integer.MIN_VALUE marks the absence of a VSAN id.
	 */
	public Device addSwitch(String switchWWN, String switchAlias, boolean isChassis, SwitchPolicy switchPolicy, FabricPolicy fabricPolicy) throws InventoryException {
		return addSwitchToFabric(switchWWN, switchWWN, switchWWN, switchAlias, isChassis, false, false, Integer.MIN_VALUE, switchPolicy, fabricPolicy, null);
	}

	/**
	 * Places a logical switch into the VSAN fabric vsanWwn, creating that fabric when absent. The
	 * call passes isChassis false, isLogicalSwitch true and vsanEnabled true, and chassisWwn ties
	 * the switch to its chassis.
	 */
	private void addLogicalSwitchToVsan(int vsanId, String vsanWwn, String vsanAlias, String logicalSwitchWwn, String chassisWwn, String switchAlias, SwitchPolicy switchPolicy, FabricPolicy fabricPolicy) throws InventoryException {
		addSwitchToFabric(vsanWwn, vsanAlias, logicalSwitchWwn, switchAlias, false, true, true, vsanId, switchPolicy, fabricPolicy, chassisWwn);
	}

	/**
	 * Creates a switch or logical switch under the fabric fabricWwn, and returns any existing
	 * device with switchWwn unchanged. fabricPolicy is read only when the fabric must be created;
	 * switchPolicy only for non-chassis switches. Example: with no fabric W, addSwitchToFabric(W,
	 * W, W, A, false, false, false, MIN, sp, fp, null) first creates fabric W with alias W. It
	 * then creates a FABRIC_PHYSICAL switch W with alias A under that fabric, which is allowed
	 * because fabrics and switches sit in separate WWN maps and have different key types.
	 */
	public Device addSwitchToFabric(String fabricWwn, String fabricAlias, String switchWwn, String switchAlias, boolean isChassis, boolean isLogicalSwitch, boolean vsanEnabled, int vsanId, SwitchPolicy switchPolicy, FabricPolicy fabricPolicy, String chassisWwn) throws InventoryException {
		Device swtch = findDeviceByWwn(switchWwn);
		if (swtch != null) return swtch;

		Device fabric = findFabricByWwn(fabricWwn);
		// Stays LONG_NULL_ID for a chassis that has no fabric yet, leaving the new switch
		// root-less.
		Long fabricId = CommonConstant.LONG_NULL_ID;
		if (fabric != null) fabricId = fabric.getId();
		else if (!isChassis) {
			// This WWN feeds only the new fabric's principal-switch alias. For a VSAN it is the
			// logical switch's own WWN; otherwise it is chassisWwn, which is null from addSwitch,
			// and a null value skips the lookup by WWN.
			String wwn = chassisWwn;
			if (vsanEnabled) wwn = switchWwn;
			fabric = addFabric(fabricWwn, fabricAlias, fabricPolicy.getDefaultZoneBehaveior(), fabricPolicy.getMergeControl(), vsanEnabled, vsanId, wwn);
			fabricId = fabric.getId();

		}


		ObjectType objectType = ObjectType.SWITCH;
		if (isLogicalSwitch) objectType = ObjectType.LOGICAL_SWITCH;

		Long id = getId(new DeviceKey(switchWwn, objectType));
		swtch = new Device(id, CommonConstant.MERGE_ORIGINATOR, objectType, switchAlias, switchWwn, "", switchWwn, fabricId, false);
		swtch.addAttribute(new Attribute(id, CommonConstant.MERGE_ORIGINATOR, "WWN", switchWwn));
		swtch.addAttribute(new Attribute(id, CommonConstant.MERGE_ORIGINATOR, "Name", switchAlias));

		// The Type attribute follows the switch kind: FABRIC_LOGICAL for logical switches,
		// FABRIC_PHYSICAL for other non-chassis switches, and CHASSIS otherwise.
		SwitchType switchType;
		if (objectType.equals(ObjectType.LOGICAL_SWITCH)) {
			swtch.addAttribute(new Attribute(id, CommonConstant.MERGE_ORIGINATOR, "ChassisWWN", chassisWwn));
			switchType = SwitchType.FABRIC_LOGICAL;
		} else if (!isChassis)
			switchType = SwitchType.FABRIC_PHYSICAL;
		else switchType = SwitchType.CHASSIS;
		swtch.addAttribute(new Attribute(id, CommonConstant.MERGE_ORIGINATOR, "Type", switchType.name()));
		// Each new non-chassis switch starts as PRINCIPAL. Domain id, priority and domain-id type
		// are stored both as fields and as string attributes, the type and role as their numeric
		// type ids.
		if (!isChassis) {
			swtch.setDomainIdType(switchPolicy.getDomainIdType());
			swtch.setPriority(switchPolicy.getPriority());
			swtch.setDomainId(switchPolicy.getDomainId());
			swtch.setSwitchRole(SwitchRoleType.PRINCIPAL);

			swtch.addAttribute(new Attribute(id, CommonConstant.MERGE_ORIGINATOR, "DomainId", String.valueOf(switchPolicy.getDomainId())));
			swtch.addAttribute(new Attribute(id, CommonConstant.MERGE_ORIGINATOR, "Priority", String.valueOf(switchPolicy.getPriority())));
			swtch.addAttribute(new Attribute(id, CommonConstant.MERGE_ORIGINATOR, "DomainIdType", String.valueOf(switchPolicy.getDomainIdType().getTypeId())));
			swtch.addAttribute(new Attribute(id, CommonConstant.MERGE_ORIGINATOR, "SwitchRole", String.valueOf(SwitchRoleType.PRINCIPAL.getTypeId())));

		}

        // A plain switch has VSAN support exactly when it is a chassis. A logical switch instead
        // records its chassis WWN.
        if (!isLogicalSwitch)
            swtch.setVsanEnabled(isChassis);
        else
            swtch.setChassisWWN(chassisWwn);

		idToDevice.put(id, swtch);
		addDevice(swtch);
		setChassisIdToLogicalSwitches(swtch);
		// The fabric-membership change (from no fabric to this one, hence the null old-fabric
		// argument) is recorded only when the switch has a fabric. A root-less chassis gets just
		// the create change.
		if (actionChangesReport != null && fabric != null) {
			DeviceChangesRepository.DeviceData switchData = getDeviceData(swtch);
			actionChangesReport.addChanges(DeviceChangesGenerator.createSwitchFabricChange(changesHelper, null, switchData, getDeviceData(fabric), switchData, getTime()));
		}
		
		if (actionChangesReport != null) {
			try {
				changesGeneratorFactory.generateCreateChange(getTime(), swtch, changesHelper, actionChangesReport.getChanges());
			} catch (ChangeException e) {
				throw new InventoryException("Could not generate create switch change for task", e);
			}
		}

		return swtch;
	}

	/**
	 * Moves a switch into fabricId. It is first taken out of the device set of its old root, but
	 * only if that root id names an existing device. It is then re-rooted and registered under the
	 * new fabric. The change names the old fabric, or none, as the source. The new fabric's
	 * principal-switch alias is recomputed afterwards.
	 */
	public void attachSwitchToFabric(Long switchId, Long fabricId) throws InventoryException {
		Device swtch = getDevice(switchId);
		Device fabric = getDevice(fabricId);
		Device oldFabric = findDevice(swtch.getRootId());
		if (oldFabric != null) {
			Set<Device> switches = rootIdToDevices.get(swtch.getRootId());
			if (switches != null) switches.remove(swtch);
		}

		swtch.setRootId(fabricId);
		setRootIdToDevice(swtch);
		if (actionChangesReport != null) {
			DeviceChangesRepository.DeviceData switchData = getDeviceData(swtch);
			if (oldFabric != null)
				actionChangesReport.addChanges(DeviceChangesGenerator.createSwitchFabricChange(changesHelper, getDeviceData(oldFabric), switchData, getDeviceData(fabric), switchData, getTime()));
			else
				actionChangesReport.addChanges(DeviceChangesGenerator.createSwitchFabricChange(changesHelper, null, switchData, getDeviceData(fabric), switchData, getTime()));
		}
		updateFabricPrincipalSwitchAlias(fabric, null);
	}


	/**
	 * Takes the switch out of fabricId's device set and leaves it root-less. It records a change
	 * from that fabric to no fabric and recomputes that fabric's principal-switch alias. The
	 * fabric is expected to have an entry in rootIdToDevices.
	 */
	private void detachSwitchFromFabric(Long switchId, Long fabricId) throws InventoryException {
		Device swtch = getDevice(switchId);
		Device fabric = getDevice(fabricId);
		Set<Device> devices = rootIdToDevices.get(fabricId);
		devices.remove(swtch);
		swtch.setRootId(CommonConstant.LONG_NULL_ID);
		if (actionChangesReport != null) {
            // the switch's root id is already reset, so the fabric it left is the one given
            Device oldFabric = fabric;
			DeviceChangesRepository.DeviceData switchData = getDeviceData(swtch);
			if (oldFabric != null)
				actionChangesReport.addChanges(DeviceChangesGenerator.createSwitchFabricChange(changesHelper, getDeviceData(oldFabric), switchData, null, switchData, getTime()));

		}
		updateFabricPrincipalSwitchAlias(fabric, null);
	}

	/**
	 * Adds VSAN vsanId to the chassis switcheWwn and returns the VSAN's fabric. A vsanId below 1
	 * is refused. If the chassis already has a logical switch for that VSAN, its fabric is
	 * returned and nothing is created. Otherwise a logical switch is added, named by its own WWN.
	 * When other reachable chassis also carry this VSAN, all their VSAN fabrics are merged into
	 * one, and that one is returned.
	 */
	public Device addVsan(String switcheWwn, String vsanAlias, int vsanId, SwitchPolicy logicalSwitchPolicy, FabricPolicy vsanPolicy) throws InventoryException, JoinFabricException {
		if (vsanId < 1) throw new InventoryException("Failed add VSAN, vsanId is " + vsanId);
		Device chassisSwitch = getDeviceByWwn(switcheWwn);

		Device logicalSwitch = findLogicalSwitch(chassisSwitch.getId(), vsanId);
		if (logicalSwitch != null) {
			return findDevice(logicalSwitch.getRootId());

		}

		PortResolver portResolver = new PortResolver(switcheWwn);
		// PortResolver derives both WWNs from the chassis WWN and the VSAN number, and both are
		// upper-cased. vsanId is narrowed to short, so values above 32767 wrap before they reach
		// the resolver.
		String vsanWwn = portResolver.chassis2VsanWwn((short) vsanId).toUpperCase();
		String logicalSwitchWwn = portResolver.chassis2LogicalSwitchWwn((short) vsanId).toUpperCase();
		addLogicalSwitchToVsan(vsanId, vsanWwn, vsanAlias, logicalSwitchWwn, switcheWwn, logicalSwitchWwn, logicalSwitchPolicy, vsanPolicy);
		Device vsan = findFabricByWwn(vsanWwn);
		// The enclosure always contains the chassis itself, so a size above 1 means other chassis
		// are reached through switches that also carry this VSAN. Each of them therefore has a
		// logical switch for it, and the set removes duplicate fabrics.
		List<Device> encluserChassisSwitches = getEncloserSwitches(chassisSwitch, vsanId);
		if (encluserChassisSwitches.size() > 1) {
			Set<Device> fabrics = new HashSet<>();
			for (Device encChassisSwitch : encluserChassisSwitches) {
				Device currentLogicalSwitch = findLogicalSwitch(encChassisSwitch.getId(), vsanId);
				fabrics.add(getDevice(currentLogicalSwitch.getRootId()));
			}

			vsan = joinFabrics(new LinkedList<>(fabrics));

		}

		return vsan;

	}

	/**
	 * Merges a list of fabrics into one and returns it; an empty list yields null and a single
	 * fabric is returned as-is. The sort is ascending by the number of devices getDevices returns.
	 * Ties between single-switch fabrics put higher switch priority first, then the lower WWN in
	 * String order; other ties keep their order, since List.sort is stable. biggestFabric
	 * therefore starts as the fabric with the fewest devices.
	 */
	private Device joinFabrics(LinkedList<Device> fabrics) throws JoinFabricException, InventoryException {
		if (fabrics.size() == 0) return null;
		fabrics.sort((fabric1, fabric2) -> {

			Collection<Device> fabric1Switches = getDevices(fabric1.getId());
			Collection<Device> fabric2Switches = getDevices(fabric2.getId());
			int fabric1size = fabric1Switches.size();
			int fabric2size = fabric2Switches.size();
			int sizeDiff = fabric1size - fabric2size;
			if (sizeDiff == 0 && fabric1size == 1) {
				Device fabric1switch = fabric1Switches.iterator().next();
				Device fabric2switch = fabric2Switches.iterator().next();
				int priorityDiff = fabric2switch.getPriority() - fabric1switch.getPriority();
				if (priorityDiff != 0) return priorityDiff;

				return fabric1switch.getWwn().compareTo(fabric2switch.getWwn());
			} else return sizeDiff;
		});

		Device biggestFabric = fabrics.get(0);
		if (fabrics.size() == 1) return biggestFabric;
		Device secondBiggestFabric = fabrics.get(1);
		List<Change> changes = new LinkedList<>();
		// Example: fabrics with 3, 1 and 2 devices sort to 1, 2, 3. The fabric of 1 is joined with
		// the fabric of 3, and that result is then joined with the fabric of 2. All merge changes
		// are added to the report in one batch at the end.
		for (int i = 2; i < fabrics.size(); i++) {
			Device fabric = fabrics.get(i);
			biggestFabric = joinFabrics(biggestFabric, fabric, changes);
		}
		Device joinedFabric = joinFabrics(biggestFabric, secondBiggestFabric, changes);
		if (actionChangesReport != null) actionChangesReport.addChanges(changes);
		return joinedFabric;
	}

	/**
	 * Moves a chassis port into the logical switch for vsanId on the same chassis. It refuses when
	 * that VSAN does not exist there. It returns quietly when the port is already in that logical
	 * switch.
	 */
	public void addPortToVsan(String portWWN, int vsanId) throws InventoryException {
		Port port = getPortByWwn(portWWN);
		Device chassis = getDevice(port.getDeviceId());
		Device newLogicalSwitch = findLogicalSwitch(chassis.getId(), vsanId);

		if (newLogicalSwitch == null)
			throw new InventoryException("Failed add port to VSAN, vsanId" + vsanId + " does not exist in Switch " + chassis.getId());


//if port exist in other logical switch first counnect to chassis 
		Device oldLogicalSwitch = getDevice(port.getLogicalDeviceId());
		// The port is already in the target VSAN, so nothing changes.
		if (oldLogicalSwitch.getId().equals(newLogicalSwitch.getId())) return;
		// A port whose logical device is the chassis itself belongs to no VSAN, so there is
		// nothing to leave. Otherwise it leaves the old VSAN's port list, loses its name-server
		// entry there if linked, and PORT_LEFT_FABRIC is recorded.
		if (!oldLogicalSwitch.getId().equals(chassis.getId())) {
			List<Port> oldPorts = deviceIdToPorts.get(oldLogicalSwitch.getId());
			if (oldPorts != null) oldPorts.remove(port);
			if (hasConnectedPort(port))
				delete(new FcNameServerEntryKey(oldLogicalSwitch.getRootId(), port.getConnectedPortId()));
			if (actionChangesReport != null) {
				Device oldFabric = findDevice(oldLogicalSwitch.getRootId());
				actionChangesReport.addChange(PortChangesGenerator.createVsanPortChange(
						getDeviceData(oldFabric),
						getDeviceData(chassis),
						getPortData(port),
						ChangeType.PORT_LEFT_FABRIC,
						getTime(),changesHelper));
			}

		}

		// The physical owner stays the chassis while logicalDeviceId selects the VSAN.
		// deviceIdToPorts lists the port under that logical switch's id.
		port.setDeviceId(chassis.getId());
		port.setLogicalDeviceId(newLogicalSwitch.getId());
		List<Port> ports = deviceIdToPorts.computeIfAbsent(port.getLogicalDeviceId(), k -> new LinkedList<>());
		ports.add(port);

		// A linked port gets a name-server entry in the new VSAN fabric, with the peer as node
		// port and this port as switch port.
		if (hasConnectedPort(port)) {
			FcNameServerEntry fcNameServerEntry = createFcNameServerEntry(newLogicalSwitch.getRootId(), port.getConnectedPortId(), port.getId());
			updateInventoryMaps(fcNameServerEntry);
		}
		if (actionChangesReport != null) {
			Device newFabric = findDevice(newLogicalSwitch.getRootId());
			actionChangesReport.addChange(PortChangesGenerator.createVsanPortChange(
					getDeviceData(newFabric),
					getDeviceData(chassis),
					getPortData(port),
					ChangeType.PORT_JOINED_FABRIC,
					getTime(),changesHelper));

		}
	}

	/**
	 * Null and LONG_NULL_ID both count as not linked.
	 */
	private boolean hasConnectedPort(Port port) {
		Long connectedPortId = port.getConnectedPortId();
		return connectedPortId != null && !CommonConstant.LONG_NULL_ID.equals(connectedPortId);
	}

	/**
	 * Null-safe, so callers can hand a missing object straight to the change generators.
	 */
	private PortChangesRepository.PortData getPortData(Port port) {
		if (port == null) return null;
		return new PortChangesRepository.PortData(port);
	}

	/**
	 * Returns null for null. This lets a missing fabric be passed to the change generators, as the
	 * switch-fabric changes do for no old or no new fabric.
	 */
	public DeviceChangesRepository.DeviceData getDeviceData(Device device) {
		if (device == null) return null;

		return new DeviceChangesRepository.DeviceData(device);
	}

	/**
	 * Returns a port from its VSAN logical switch to the chassis. It refuses a port whose logical
	 * device id equals its device id, since that port is in no VSAN. It also refuses a port that
	 * sits in a VSAN other than vsanId. Once the port is moved, its name-server entry in that VSAN
	 * is deleted if it is linked, and PORT_LEFT_FABRIC is recorded.
	 */
	public void removePortFromVsan(String portWWN, int vsanId) throws InventoryException {
		Port port = getPortByWwn(portWWN);
		if (port.getLogicalDeviceId().equals(port.getDeviceId()))
			throw new InventoryException("Port " + portWWN + " is not belong to any VSAN ");

		Device chassis = getDevice(port.getDeviceId());
		Device chassisLogicalSwitch = findLogicalSwitch(chassis.getId(), vsanId);
		Device portLogicalSwitch = getDevice(port.getLogicalDeviceId()) ;

		if (!chassisLogicalSwitch.getId().equals(portLogicalSwitch.getId()))
			throw new InventoryException("Failed remove port from VSAN, the port does not belong to Vsan " + vsanId);


		port.setDeviceId(chassis.getId());
		// Must be read before setLogicalDeviceId below, because the list is keyed by the port's
		// current logical switch id.
		List<Port> ports = deviceIdToPorts.get(port.getLogicalDeviceId());
		if (ports != null)
			ports.remove(port);
		port.setLogicalDeviceId(chassis.getId());
		if (hasConnectedPort(port))
			delete(new FcNameServerEntryKey(chassisLogicalSwitch.getRootId(), port.getConnectedPortId()));

		if (actionChangesReport != null) {
			Device fabric = findDevice(chassisLogicalSwitch.getRootId());
			actionChangesReport.addChange(PortChangesGenerator.createVsanPortChange(
					getDeviceData(fabric),
					getDeviceData(chassis),
					getPortData(port),
					ChangeType.PORT_LEFT_FABRIC,
					getTime(),changesHelper));

		}
	}

	/**
	 * Removes VSAN vsanId from one chassis. It returns silently when getDeviceByWwn yields null or
	 * the chassis has no logical switch for that VSAN. The logical switch is detached from its
	 * VSAN fabric and removed, and the rest of the VSAN is then regrouped around the chassis it
	 * was linked to.
	 */
	public void removeVsan(String switcheWwn, int vsanId) throws InventoryException {
		if (vsanId < 1) throw new InventoryException("Failed remove VSAN, vsanId is " + vsanId);
		Device chassisSwitch = getDeviceByWwn(switcheWwn);
		if (chassisSwitch == null) return;

        Device logicalSwitch = findLogicalSwitch(chassisSwitch.getId(), vsanId);
		if (logicalSwitch == null) return;
		Device oldVsan = getDevice(logicalSwitch.getRootId());
        
		detachSwitchFromFabric(logicalSwitch.getId(), oldVsan.getId());
		removeLogicalSwitch(logicalSwitch, chassisSwitch);


		Set<Device> connectedChassises = new HashSet<>();
		// Keeps only those chassis from getConnected that still carry this VSAN in the same old
		// fabric.
		for (Device chassis : getConnected(chassisSwitch.getId(), null, ObjectType.SWITCH)) {
			Device connectedLogicalSwitch = findLogicalSwitch(chassis.getId(), vsanId);
			if (connectedLogicalSwitch != null && connectedLogicalSwitch.getRootId().equals(oldVsan.getId())) {
				connectedChassises.add(chassis);
			}
		}
		// Each connected chassis contributes its enclosure in this VSAN. The set skips a list
		// already held in equal form, and each remaining group's logical switches are re-formed
		// into a fabric by FabricManager.
		Set<List<Device>> setOfEncluserSwitches = new HashSet<>();
		if (connectedChassises.size() > 0) {
			for (Device curChassis : connectedChassises) {
				List<Device> encluserSwitches = getEncloserSwitches(curChassis, vsanId);
				if (!setOfEncluserSwitches.contains(encluserSwitches))
					setOfEncluserSwitches.add(encluserSwitches);
			}
			// Stays true unless some regrouped fabric kept the old VSAN's id. In that case the old
			// fabric lives on; otherwise it is removed, as it is at once when no connected chassis
			// carried the VSAN.
			boolean removeOldVsan = true;
			for (List<Device> encluserSwitches : setOfEncluserSwitches) {
				List<Device> encluserLogicalSwitches = chassis2LogicalSwitches(encluserSwitches, vsanId);
				Device newVsan = formFabricAfterSwitchDisjoint(encluserLogicalSwitches, oldVsan);
				if (newVsan != null && newVsan.getId().equals(oldVsan.getId())) removeOldVsan = false;

			}
			if (removeOldVsan) removeFabric(oldVsan);


		} else removeFabric(oldVsan);


	}

	/**
	 * Integer.MIN_VALUE stands for a port with no blade number.
	 */
	public Port addPort(Long objId, String wwn, int portNumber) throws InventoryException {
		return addPort(objId, wwn, portNumber, Integer.MIN_VALUE);
	}

	/**
	 * Adds a port to a live device, refusing a WWN already used by any port; that message names
	 * the alias of the existing port's root device. The owning device id is passed as both the
	 * device and the logical device of the port, and the device's Generated attribute value is
	 * passed along.
	 */
	public Port addPort(Long objId, String wwn, int portNumber, int bladeNumber) throws InventoryException {
		Device nodeDevice = getDevice(objId);
		if (nodeDevice.isDead())
			throw new InventoryException("Failed add port, Port with WWN " + wwn + " to inactive " + nodeDevice.getObjectType() + " " + nodeDevice.getAlias());
		if (findPortByWwn(wwn) != null)
			throw new InventoryException("Failed add port, Port with WWN " + wwn + " already defined in " + getRootDevice(findPortByWwn(wwn).getDeviceId()).getAlias());

		Long id = getId(new PortKey(wwn));
		Port port = new Port(id, CommonConstant.MERGE_ORIGINATOR, "", false, nodeDevice.getId(), wwn, nodeDevice.getId(), null, portNumber, bladeNumber, null, 0, null, null, null, null, nodeDevice.getAttributeVal("Generated", false));

		idToPort.put(id, port);
		addPort(port);
		// Credits active zones that name this port's WWN or its device's WWN, using the same index
		// the other zoning methods share.
		defineZoneMembers(port);
		return port;
	}

	/**
	 * Links two ports of different devices in both directions. It writes one Connectivity record
	 * per port, keyed by that port's id, with LONG_NULL_ID as record id. It then adds a
	 * name-server entry when exactly one side is a switch kind, merges every fabric pair the link
	 * bridges, and restores switch-port zone credit for both ports.
	 */
	public void connectPorts(Long portId1, Long portId2) throws InventoryException, JoinFabricException {
		Port port1 = getPort(portId1);
		Port port2 = getPort(portId2);
		Device device1 = getDevice(port1.getDeviceId());
		Device connectedDevice = getDevice(port2.getDeviceId());

		if (connectedDevice.getId().equals(device1.getId()))
			throw new InventoryException("Both ports are in the same device");
		// Snapshot taken before relinking, so a disconnect change can still be recorded for
		// port1's previous peer.
		Port oldPort1 = new Port(port1);

		port1.setConnectedPortId(port2.getId());
		port2.setConnectedPortId(port1.getId());
		idToConnectivity.put(portId1, new Connectivity(CommonConstant.LONG_NULL_ID, CommonConstant.MERGE_ORIGINATOR, port1.getId(), port2.getId(), true));
		idToConnectivity.put(portId2, new Connectivity(CommonConstant.LONG_NULL_ID, CommonConstant.MERGE_ORIGINATOR, port2.getId(), port1.getId(), true));
		updateFcNameServerEntryForNewConnectivity(port1, port2);

		List<Change> changes = new LinkedList<>();
		for (Device[] fabrics : getFabricsToJoin(port1, port2))
			joinFabrics(fabrics[0], fabrics[1], changes);
		defineSwitchPortZoneMembers(port1);
		defineSwitchPortZoneMembers(port2);
		// The connect change goes first, then a disconnect change when port1 had a previous peer,
		// and the fabric-merge changes are appended last.
		if (actionChangesReport != null) {
			try {
				ConnectivityChangesGenerator connectivityChangesGenerator = (ConnectivityChangesGenerator)changesGeneratorFactory.getChangesGenerator(Connectivity.class);
				actionChangesReport.addChange(connectivityChangesGenerator.generateConnectedChange(port1.getId(), port1.getConnectedPortId(), time,changesHelper));
				if(!CommonConstant.LONG_NULL_ID.equals(oldPort1.getConnectedPortId())) {
					actionChangesReport.addChange(connectivityChangesGenerator.generateDisconnectedChange(oldPort1.getId(), oldPort1.getConnectedPortId(), time,changesHelper));
				}
			} catch (ChangeException e) {
				throw new InventoryException("Could not create changes for connecting ports", e);
			}
			actionChangesReport.addChanges(changes);
		}
	}

	private void updateFcNameServerEntryForNewConnectivity(Port port1, Port port2) {
		FcNameServerEntry fcNameServerEntry = getFcNameServerEntry(port1, port2);
		if(fcNameServerEntry != null) {
			updateInventoryMaps(fcNameServerEntry);
		}
	}

	/**
	 * Registers an entry in the three indexes that delete(Key) clears again: by id, by switch port
	 * (one switch port can serve several entries), and by node port (one entry each).
	 */
	private void updateInventoryMaps(FcNameServerEntry nameServerEntry) {

		idToFcNameServerEntry.put(nameServerEntry.getId(), nameServerEntry);
		switchPortIdToFcNameServerEntries.add(nameServerEntry.getSwitchPortId(), nameServerEntry);
		nodePortIdToFcNameServerEntry.put(nameServerEntry.getNodePortId(), nameServerEntry);
	}

	/**
	 * The id key is (fabric id, node port id), so a node port maps to one entry per fabric. The
	 * node port id is passed twice to the constructor.
	 */
	private FcNameServerEntry createFcNameServerEntry(Long fabricId, Long nodePortId, Long switchPortId) {
		Long id = getId(new FcNameServerEntryKey(fabricId, nodePortId));
		return new FcNameServerEntry(id, CommonConstant.MERGE_ORIGINATOR, nodePortId, switchPortId, nodePortId, fabricId, "1");
	}
	/**
	 * Builds an entry only for a link between a switch kind and a non-switch device. Two logical
	 * devices of the same type, or two switch kinds such as SWITCH and LOGICAL_SWITCH, give null.
	 * The switch side supplies the switch port and its root supplies the fabric, so a root-less
	 * switch also gives null. Example: a SWITCH port linked to a port on a non-switch device
	 * yields an entry in the switch's fabric with the other port as node port.
	 */
	private FcNameServerEntry getFcNameServerEntry(Port port1, Port port2) {
		Device port1Device = findDevice(port1.getLogicalDeviceId());
		Device port2Device = findDevice(port2.getLogicalDeviceId());
		if(port1Device.getObjectType() == port2Device.getObjectType())
			return null;

		if(isSwitch(port1Device) && isSwitch(port2Device))
			return null;

		Device switchDevice = null;
		Port nodePort = null;
		Port switchPort = null;
		if(isSwitch(port1Device)) {
			switchDevice = port1Device;
			switchPort = port1;
			nodePort = port2;
		}
		else
		if(isSwitch(port2Device)) {
			switchDevice = port2Device;
			switchPort = port2;
			nodePort = port1;
		}

		if(switchDevice != null) {
			Device fabric = findDevice(switchDevice.getRootId());
			if(fabric != null) {
				return createFcNameServerEntry(fabric.getId(), nodePort.getId(), switchPort.getId());
			}
		}

		return null;
	}

	/**
	 * LOGICAL_SWITCH counts as a switch here, while several other checks in this class accept only
	 * SWITCH.
	 */
	private boolean isSwitch(Device device) {
		ObjectType type = device.getObjectType();
		return type == ObjectType.SWITCH || type == ObjectType.LOGICAL_SWITCH;
	}

	/**
	 * FabricManager.joinFabrics returns the resulting fabric and appends its changes to the list.
	 * The device collections of both fabrics are read before the merge, and both rootIdToDevices
	 * entries are dropped before every listed device is re-rooted to the result and registered
	 * again.
	 */
	public Device joinFabrics(Device fabric1, Device fabric2, List<Change> changes) throws JoinFabricException, InventoryException {

		Collection<Device> switches1 = getDevices(fabric1.getId());
		Collection<Device> switches2 = getDevices(fabric2.getId());
		Device fabric = FabricManager.joinFabrics(fabric1, fabric2, this, changes, getTime(),changesHelper);
		rootIdToDevices.remove(fabric1.getId());
		rootIdToDevices.remove(fabric2.getId());
		for (Device swtch : switches1) {
			swtch.setRootId(fabric.getId());
			setRootIdToDevice(swtch);
		}
		for (Device swtch : switches2) {
			swtch.setRootId(fabric.getId());
			setRootIdToDevice(swtch);
		}
		return fabric;


	}

	/**
	 * Undoes connectPorts. Switch-port zone credit is withdrawn first, because
	 * undefineSwitchPortZoneMembers walks the switch port's name-server entries, which are deleted
	 * in the next step.
	 */
	public void disconnectPorts(Long portId1, Long portId2) throws InventoryException {
		Port port1 = getPort(portId1);
		Port port2 = getPort(portId2);
		undefineSwitchPortZoneMembers(port1);
		undefineSwitchPortZoneMembers(port2);
		updateFcNameServerEntryForDisconnectConnectivity(port1, port2);
		// Every connectivity record that matches the pair is removed. Each port then gets
		// its own record with no peer.
		Iterator<Map.Entry<Long, Connectivity>> iter = idToConnectivity.entrySet().iterator();
		while (iter.hasNext()) {
			Connectivity connectivity = iter.next().getValue();
			if (connectivity.contains(portId1, portId2)) {
				iter.remove();
			}
		}
		// The fresh unlinked records get ids from ConnectivityKey, unlike connectPorts, which keys
		// its records by port id.
		Long port1DisconnectedId = getId(new ConnectivityKey(portId1));
		Long port2DisconnectedId = getId(new ConnectivityKey(portId2));
		idToConnectivity.put(port1DisconnectedId, new Connectivity(port1DisconnectedId, CommonConstant.MERGE_ORIGINATOR, portId1, CommonConstant.LONG_NULL_ID, true));
		idToConnectivity.put(port2DisconnectedId, new Connectivity(port2DisconnectedId, CommonConstant.MERGE_ORIGINATOR, portId2, CommonConstant.LONG_NULL_ID, true));

		port1.setConnectedPortId(CommonConstant.LONG_NULL_ID);
		port2.setConnectedPortId(CommonConstant.LONG_NULL_ID);

		// Runs only after both ports and their records show no link, so the split is computed on
		// the new layout. Each side is re-formed from its group, and the old fabric goes only when
		// neither side kept its id.
		for (DisjoinSwitches disjoinSwitches : getDisjoinSwitches(port1, port2)) {
			List<Device> switches1 = disjoinSwitches.switches1;
			List<Device> switches2 = disjoinSwitches.switches2;
			// The old fabric is taken from the root of the first switch in the first group.
			Device oldSwtch = switches1.iterator().next();
			Device oldFabric = findDevice(oldSwtch.getRootId());
			Device newFabric1 = formFabricAfterSwitchDisjoint(switches1, oldFabric);
			Device newFabric2 = formFabricAfterSwitchDisjoint(switches2, oldFabric);
			if (!newFabric1.getId().equals(oldFabric.getId()) &&
					!newFabric2.getId().equals(oldFabric.getId())
					)
				removeFabric(oldFabric);
		}

		if (actionChangesReport != null)
			try {
				ConnectivityChangesGenerator connectivityChangesGenerator = (ConnectivityChangesGenerator)changesGeneratorFactory
						.getChangesGenerator(Connectivity.class);
				actionChangesReport.addChange(connectivityChangesGenerator.generateDisconnectedChange(portId1, portId2, getTime(),changesHelper));
			} catch (ChangeException e) {
				throw new InventoryException("Could not create changes for disconnecting ports", e);
			}


	}

	/**
	 * Which side is the node port is not known here, so port1 is tried first and then port2. At
	 * most one entry is deleted.
	 */
	private void updateFcNameServerEntryForDisconnectConnectivity(Port port1, Port port2) {
		FcNameServerEntry fcNameServerEntry = nodePortIdToFcNameServerEntry.get(port1.getId());
		if(fcNameServerEntry == null) fcNameServerEntry = nodePortIdToFcNameServerEntry.get(port2.getId());
		if(fcNameServerEntry != null) delete(fcNameServerEntry.getKey());
	}

	/**
	 * Resolves the id through the id generator and removes that entry from all three name-server
	 * indexes. The entry and its switch-port set are both expected to exist.
	 */
	private void delete(Key key) {
		Long id = getId(key);

		FcNameServerEntry toBeDeleted = idToFcNameServerEntry.remove(id);
		Set<FcNameServerEntry> nameServerEntries = (Set) switchPortIdToFcNameServerEntries.get(toBeDeleted.getSwitchPortId());
		nameServerEntries.remove(toBeDeleted);

		nodePortIdToFcNameServerEntry.remove(toBeDeleted.getNodePortId());
	}

	/**
	 * FabricManager returns the fabric for this group, which callers compare by id with oldFabric,
	 * or null. When it returns a fabric, that fabric's old device set is dropped and each listed
	 * switch is re-rooted and registered under it.
	 */
	public Device formFabricAfterSwitchDisjoint(List<Device> switches1, Device oldFabric) throws InventoryException {
		Device newFabric1 = FabricManager.formFabricAfterSwitchDisjoint(this, switches1, oldFabric);
		if (newFabric1 != null) {
			rootIdToDevices.remove(newFabric1.getId());
			for (Device swtch : switches1) {

				swtch.setRootId(newFabric1.getId());
				setRootIdToDevice(swtch);
			}
		}
		return newFabric1;
	}

	/**
	 * Collects zone members naming the port's WWN or its device's WWN. WWN-type members credit the
	 * port itself with the zone id and member id. Non-WWN members credit the port at the far end
	 * of this port's link instead, and an unlinked port credits nothing.
	 */
	private void defineZoneMembers(Port port) throws InventoryException {
		List<ZoneMember> zoneMembers = new LinkedList<>();
		zoneMembers.addAll(getZoneMemberList(port.getWwn()));
		zoneMembers.addAll(getZoneMemberList(getDevice(port.getDeviceId()).getWwn()));


		for (ZoneMember zoneMember : zoneMembers) {
			if (!zoneMember.isWwnType()) {
				Port conncetedPort = findPort(port.getConnectedPortId());
				if (conncetedPort != null) {
					setNodePortIdToActiveZoneIds(conncetedPort.getId(), zoneMember.getZoneId());
					setNodePortIdToActiveZoneMemberIds(conncetedPort.getId(), zoneMember.getId());
				}
			} else {
				setNodePortIdToActiveZoneIds(port.getId(), zoneMember.getZoneId());
				setNodePortIdToActiveZoneMemberIds(port.getId(), zoneMember.getId());
			}

		}

	}

	/**
	 * Only acts when the port's root device is a SWITCH. For each non-WWN member naming the port,
	 * the fabric is found through zone, then zone capabilities, and the inherited
	 * setActiveZoneForPortLogin applies that member for the port in that fabric.
	 */
	private void defineSwitchPortZoneMembers(Port port) throws InventoryException {
		if (!ObjectType.SWITCH.equals(getRootDevice(port.getDeviceId()).getObjectType())) return;

		for (ZoneMember zoneMember : getZoneMemberList(port.getWwn())) {
			if (!zoneMember.isWwnType()) {
				Long zoneCapabilitiesId = getZone(zoneMember.getZoneId()).getZoneCapabilitiesId();
				Long fabricId = getZoneCapabilities(zoneCapabilitiesId).getFabricId();
				setActiveZoneForPortLogin(zoneMember, port, fabricId);

			}
		}

	}

	/**
	 * Reverse of defineSwitchPortZoneMembers, but it checks the port's own device type. For each
	 * non-WWN member, every name-server entry of this switch port in the member's fabric yields a
	 * node port, and the member and zone ids are removed from that node port. It must run while
	 * those entries still exist.
	 */
	private void undefineSwitchPortZoneMembers(Port port) throws InventoryException {

		if (!ObjectType.SWITCH.equals(getDevice(port.getDeviceId()).getObjectType())) return;

		for (ZoneMember zoneMember : getZoneMemberList(port.getWwn())) {
			if (!zoneMember.isWwnType()) {
				Long zoneCapabilitiesId = getZone(zoneMember.getZoneId()).getZoneCapabilitiesId();
				Long fabricId = getZoneCapabilities(zoneCapabilitiesId).getFabricId();
				for (FcNameServerEntry fcNameServerEntry : (Set<FcNameServerEntry>) (Set) switchPortIdToFcNameServerEntries.get(port.getId())) {
					if (fcNameServerEntry.getFabricId().equals(fabricId)) {
						Long nodePortId = fcNameServerEntry.getNodePortId();
						removePortIdToActiveZoneMemberIds(nodePortId, zoneMember.getId());
						removePortIdToActiveZoneIds(nodePortId, zoneMember.getZoneId());
					}

				}
			}
		}
	}


	/**
	 * Creates the zone in the fabric's active zone capabilities. The id key is (zone name,
	 * capabilities id), so the same name in another configuration gets a different key. Indexing
	 * is done by the inherited addZone(Zone).
	 */
	public Zone addZone(Long fabricId, String zoneName) throws InventoryException {
		Long zoneCapId = getActiveZoneCapabilities(fabricId).getId();
		Zone zone = new Zone(getId(new ZoneKey(zoneName, zoneCapId)), CommonConstant.MERGE_ORIGINATOR, zoneName, "", zoneCapId);
		idToZone.put(zone.getId(), zone);
		addZone(zone);

		if (actionChangesReport != null)
			try {
				changesGeneratorFactory.generateCreateChange(getTime(), zone, changesHelper, actionChangesReport.getChanges());
			} catch (ChangeException e) {
				throw new InventoryException("Could not create changes for add zone", e);
			}

		return zone;
	}

	/**
	 * Members are removed first through removeZoneMember, so their port credit is withdrawn too.
	 * The member collection is copied because removeZoneMember deletes from the collection
	 * getZoneMembersByZoneId returns.
	 */
	public void removeZone(Long zoneId) throws InventoryException {
		Zone zone = getZone(zoneId);
		ZoneCapabilities zoneCapabilities = getZoneCapabilities(zone.getZoneCapabilitiesId());
		Collection<ZoneMember> zoneMembers = new LinkedList<>(getZoneMembersByZoneId(zoneId));
		for (ZoneMember zoneMember : zoneMembers) removeZoneMember(zoneMember.getId());
		idToActiveZone.remove(zoneId);
		idToZone.remove(zoneId);
		List<Zone> zones = fabricIdToZones.get(zoneCapabilities.getFabricId());
		zones.remove(zone);

		if (actionChangesReport != null)
			try {
				changesGeneratorFactory.generateTerminateChange(getTime(), zone, changesHelper, actionChangesReport.getChanges());

			} catch (ChangeException e) {
				throw new InventoryException("Could not create changes for remove zone", e);
			}
	}


	/**
	 * Makes another zone configuration active for its fabric and returns at once if it already is.
	 * Every zone-related index is replaced with an empty map for all fabrics, not just this one,
	 * and the WWN index is dropped. A copy of the given capabilities, not the object passed in, is
	 * marked active and stored under its id. The inherited buildZone and buildZoneMembers then
	 * rebuild the indexes, and no change is recorded.
	 */
	public void activateZoneConfig(ZoneCapabilities inactiveZoneCapabilities) throws InventoryException {
		ZoneCapabilities activeZoneCapabilities = getActiveZoneCapabilities(inactiveZoneCapabilities.getFabricId());
		if (inactiveZoneCapabilities.getId().equals(activeZoneCapabilities.getId())) return;

		idToActiveZoneMember = new HashMap<>();
		zoneIdToActiveZoneMember = new HashMap<>();
		nodePortIdToActiveZoneIds = new HashMap<>();
		nodePortIdToActiveZoneMemberIds = new HashMap<>();
		zoneIdToActiveZoneMember = new HashMap<>();
		idToActiveZone = new HashMap<>();
		idToActiveZoneMember = new HashMap<>();
		idToActiveZone = new HashMap<>();
		fabricIdToZones = new HashMap<>();
		fabricIdToZoneCaps = new HashMap<>();
		wwnToZoneMemberList = null;
		ZoneCapabilities newActiveZoneCapabilities = new ZoneCapabilities(inactiveZoneCapabilities);
		activeZoneCapabilities.setActive(false);
		newActiveZoneCapabilities.setActive(true);
		idToZoneCapabilities.put(newActiveZoneCapabilities.getId(), newActiveZoneCapabilities);
		buildZone();
		buildZoneMembers();


	}


	/**
	 * Returns quietly when an active member with the same zone, WWN and type exists. Otherwise the
	 * member is keyed by (zone id, WWN, type) and registered by id, in the WWN index, and as
	 * active.
	 */
	public void addZoneMember(Long zoneId, String wwn, boolean wwnType) throws InventoryException {
		Zone zone = getZone(zoneId);
		ZoneMember zoneMember = findActiveZoneMember(zoneId, wwn, wwnType);
		if (zoneMember != null) return;
		zoneMember = new ZoneMember(getId(new ZoneMemberKey(zone.getId(), wwn, wwnType)), CommonConstant.MERGE_ORIGINATOR, zoneId, wwn, wwnType);
		idToZoneMember.put(zoneMember.getId(), zoneMember);
		addWwnToZoneMemberList(zoneMember);
		addActiveZoneMember(zoneMember);

		if (actionChangesReport != null)
			try {
				changesGeneratorFactory.generateCreateChange(getTime(), zoneMember, changesHelper, actionChangesReport.getChanges());
			} catch (ChangeException e) {
				throw new InventoryException("Could not create changes for add zone member", e);
			}
	}

	/**
	 * Removes the member from its zone's collection, the active and id maps and the WWN index,
	 * then withdraws its credit. A non-WWN member's WWN is expected to resolve to a port. Its
	 * credit sat on that port's peer, and it is withdrawn only when the peer is not on a SWITCH. A
	 * WWN member's credit is withdrawn from every port of the device with that WWN, or else from
	 * the port with that WWN.
	 */
	public void removeZoneMember(Long zoneMemberId) throws InventoryException {
		ZoneMember zoneMember = getZoneMember(zoneMemberId);
		Collection<ZoneMember> zoneMembers = getZoneMembersByZoneId(zoneMember.getZoneId());
		zoneMembers.remove(zoneMember);
		idToActiveZoneMember.remove(zoneMemberId);
		idToZoneMember.remove(zoneMember.getId());
		removeWwnToZoneMemberList(zoneMember);
		Port port = findPortByWwn(zoneMember.getWwn());
		Device node = findDeviceByWwn(zoneMember.getWwn());
		if (!zoneMember.isWwnType()) {
			Port connectedPort = findPort(port.getConnectedPortId());
			if (connectedPort != null) {
				Device device = getDevice(connectedPort.getDeviceId());
				if (!device.getObjectType().equals(ObjectType.SWITCH)) {
					removePortIdToActiveZoneMemberIds(connectedPort.getId(), zoneMember.getId());
					removePortIdToActiveZoneIds(connectedPort.getId(), zoneMember.getZoneId());

				}
			}

		} else {
			if (node != null)
				for (Port port1 : getPorts(node.getId())) {
					port = port1;
					removePortIdToActiveZoneMemberIds(port.getId(), zoneMember.getId());
					removePortIdToActiveZoneIds(port.getId(), zoneMember.getZoneId());
				}
			else if (port != null) {
				removePortIdToActiveZoneMemberIds(port.getId(), zoneMember.getId());
				removePortIdToActiveZoneIds(port.getId(), zoneMember.getZoneId());

			}

		}

		if (actionChangesReport != null)
			try {
				changesGeneratorFactory.generateTerminateChange(getTime(), zoneMember, changesHelper, actionChangesReport.getChanges());

			} catch (ChangeException e) {
				throw new InventoryException("Could not create changes for remove zone member", e);
			}
	}

	/**
	 * Refuses a name already used in that storage. The volume goes into idToVolume, the storage's
	 * volume list and the per-storage name map, which is created on first use. Create changes are
	 * collected locally and grouped by HistoryRowsToChanges.groupVolumeChanges before being
	 * appended, unlike other objects whose changes go straight to the report.
	 */
	public Volume addVolume(Long storageId, String name, long capacityMB) throws InventoryException {
		if (findVolume(storageId, name) != null)
			throw new InventoryException("Volume " + name + " allready exist in storage " + findDevice(storageId));
		Long volumeId = getId(new VolumeKey(storageId, name));
		Volume volume = new Volume(volumeId, CommonConstant.MERGE_ORIGINATOR, storageId, name, Volume.calculateVolumeSimpleName(name), capacityMB);
		idToVolume.put(volumeId, volume);
		List<Volume> volumeList = storageIdToVolumeList.computeIfAbsent(volume.getStorageId(), k -> new LinkedList<>());
		volumeList.add(volume);

		if (actionChangesReport != null)
			try {
				List<Change> changes = new LinkedList<>();
				changesGeneratorFactory.generateCreateChange(getTime(), volume, changesHelper, changes);
				actionChangesReport.getChanges().addAll(HistoryRowsToChanges.groupVolumeChanges(changes));
			} catch (ChangeException e) {
				throw new InventoryException("Could not create changes for add volume", e);
			}

		if (storageIdVolumeNameToVolume == null) storageIdVolumeNameToVolume = new HashMap<>();
		Map<String, Volume> volumeNameToVolume = storageIdVolumeNameToVolume.computeIfAbsent(storageId, k -> new HashMap<>());
		volumeNameToVolume.put(volume.getName(), volume);
		return volume;
	}


	/**
	 * Maps and masks are removed first, each recording its own terminate change, and the volume
	 * after them. The lists are copied because the remove methods edit the per-volume lists the
	 * find methods may return.
	 */
	public void removeVolume(Long volumeId) throws InventoryException {
		Volume volume = findVolume(volumeId);
		if (volume == null) throw new InventoryException("Failed to find volume id:" + volumeId);
		LinkedList<VolumeMap> volumeMaps = new LinkedList<>(findVolumeMaps(volumeId));
		for (VolumeMap volumeMap : volumeMaps) removeVolumeMap(volumeMap.getId());
		LinkedList<VolumeMask> volumeMasks = new LinkedList<>(findVolumeMasks(volumeId));
		for (VolumeMask volumeMask : volumeMasks) removeVolumeMask(volumeMask.getId());

		idToVolume.remove(volumeId);
		List<Volume> volumeList = storageIdToVolumeList.get(volume.getStorageId());
		volumeList.remove(volume);

		if (actionChangesReport != null)
			try {
				List<Change> changes = new LinkedList<>();
				changesGeneratorFactory.generateTerminateChange(getTime(), volume, changesHelper, changes);
				actionChangesReport.getChanges().addAll(HistoryRowsToChanges.groupVolumeChanges(changes));
			} catch (ChangeException e) {
				throw new InventoryException("Could not create changes for remove volume", e);
			}

		// The name map entry is dropped last, after the terminate changes, and only when the
		// storage has a name map.
		Map<String, Volume> volumeNameToVolume = storageIdVolumeNameToVolume.get(volume.getStorageId());
		if (volumeNameToVolume != null)
			volumeNameToVolume.remove(volume.getName());
	}


	/**
	 * No duplicate check is made. The key is (volume id, empty string, storage port WWN), so LUN
	 * and tid are not part of it, and a second map on the same volume and port gets an identical
	 * key. Technology is always FC.
	 */
	public VolumeMap addVolumeMap(Long volumeId, String storagePortWwn, String lun, long tid, boolean wwnSecurityValidity) throws InventoryException {

		Long volumeMapId = getId(new VolumeMapKey(volumeId, "", storagePortWwn));
		VolumeMap volumeMap = new VolumeMap(volumeMapId, volumeId, storagePortWwn, lun, tid, wwnSecurityValidity, TechnologyType.FC);
		idToVolumeMap.put(volumeMapId, volumeMap);
		List<VolumeMap> volumeMapList = volumeIdToVolumeMapList.computeIfAbsent(volumeMap.getVolumeId(), k -> new LinkedList<>());
		volumeMapList.add(volumeMap);

		if (actionChangesReport != null)
			try {
				changesGeneratorFactory.generateCreateChange(getTime(), volumeMap, changesHelper, actionChangesReport.getChanges());
			} catch (ChangeException e) {
				throw new InventoryException("Could not create changes for create volume map", e);
			}

		return volumeMap;
	}


	/**
	 * An unknown id is refused. Otherwise the map leaves the id map and its volume's list, and a
	 * terminate change is recorded.
	 */
	public void removeVolumeMap(Long volumeMapId) throws InventoryException {
		VolumeMap volumeMap = findVolumeMap(volumeMapId);
		if (volumeMap == null) throw new InventoryException("Failed to find volume id:" + volumeMapId);

		idToVolumeMap.remove(volumeMapId);
		List<VolumeMap> volumeMapList = volumeIdToVolumeMapList.get(volumeMap.getVolumeId());
		volumeMapList.remove(volumeMap);

		if (actionChangesReport != null)
			try {
				changesGeneratorFactory.generateTerminateChange(getTime(), volumeMap, changesHelper, actionChangesReport.getChanges());
			} catch (ChangeException e) {
				throw new InventoryException("Could not create changes for create volume map", e);
			}
	}


	/**
	 * Unlike maps, the key also contains the initiator WWN, so masks for different initiators on
	 * the same volume and port get distinct keys. Technology is always FC.
	 */
	public VolumeMask addVolumeMask(Long volumeId, String storagePortWwn, String initiatorWwn) throws InventoryException {
		Long volumeMaskId = getId(new VolumeMaskKey(volumeId, "", storagePortWwn, initiatorWwn));
		VolumeMask volumeMask = new VolumeMask(volumeMaskId, volumeId, storagePortWwn, initiatorWwn, TechnologyType.FC);
		idToVolumeMask.put(volumeMaskId, volumeMask);
		List<VolumeMask> volumeMaskList = volumeIdToVolumeMaskList.computeIfAbsent(volumeMask.getVolumeId(), k -> new LinkedList<>());
		volumeMaskList.add(volumeMask);

		if (actionChangesReport != null)
			try {
				changesGeneratorFactory.generateCreateChange(getTime(), volumeMask, changesHelper, actionChangesReport.getChanges());
			} catch (ChangeException e) {
				throw new InventoryException("Could not create changes for create volume mask", e);
			}

		return volumeMask;
	}


	/**
	 * An unknown id is refused. Otherwise the mask leaves the id map and its volume's list, and a
	 * terminate change is recorded.
	 */
	public void removeVolumeMask(Long volumeMaskId) throws InventoryException {

		VolumeMask volumeMask = findVolumeMask(volumeMaskId);
		if (volumeMask == null) throw new InventoryException("Failed to find volume id:" + volumeMaskId);

		idToVolumeMask.remove(volumeMaskId);
		List<VolumeMask> volumeMaskList = volumeIdToVolumeMaskList.get(volumeMask.getVolumeId());
		volumeMaskList.remove(volumeMask);
		if (actionChangesReport != null)
			try {
				changesGeneratorFactory.generateTerminateChange(getTime(), volumeMask, changesHelper, actionChangesReport.getChanges());
			} catch (ChangeException e) {
				throw new InventoryException("Could not create changes for remove volume mask", e);
			}
	}


	/**
	 * These application hooks are overridden with empty bodies, so whenever Inventory invokes them
	 * on a task inventory nothing happens, and the history repository argument is ignored.
	 */
	@Override
	protected void addApplicationToObject(HistoryRepositoryInterface historyRepositoryInterface, ApplicationToObject applicationToObject) throws InventoryException {

	}

	@Override
	protected void removeApplicationToObject(HistoryRepositoryInterface historyRepositoryInterface, ApplicationToObject applicationToObject) throws InventoryException {

	}

	@Override
	protected void addApplication(HistoryRepositoryInterface historyRepositoryInterface, Application application) throws InventoryException {

	}

	@Override
	protected void updateApplication(HistoryRepositoryInterface historyRepositoryInterface, Application application) throws InventoryException {

	}

	@Override
	protected void removeApplication(HistoryRepositoryInterface historyRepositoryInterface, Application application) throws InventoryException {

	}

	/**
	 * Records DEVICE_DOWN first, while the fabric is still in the maps. Then each of its zones is
	 * removed with its members and their credit, along with every zone capabilities entry whose
	 * fabric id matches. Finally the fabric leaves the device, root, zone, capability, type and
	 * WWN indexes. The zone set is copied because removeZone edits the fabric's zone list.
	 */
	public void removeFabric(Device fabric) throws InventoryException {
		if (actionChangesReport != null)
			try {
				DeviceChangesGenerator deviceChangesGenerator = (DeviceChangesGenerator)changesGeneratorFactory.getChangesGenerator(fabric);
				actionChangesReport.addChange(deviceChangesGenerator.createDeviceChange(
						changesHelper,
						fabric,
						getTime(),
						ChangeType.DEVICE_DOWN,
						fabric.getStartTime()));
			} catch (ChangeException e) {
				throw new InventoryException("Could not generate remove fabric change for task", e);
			}

		Set<Zone> fabricZones = new HashSet<>(getZonesByFabric(fabric.getId()));
		for (Zone zone : fabricZones) removeZone(zone.getId());

		List<ZoneCapabilities> removeZoneCaps = new LinkedList<>(idToZoneCapabilities.values());
		for (ZoneCapabilities zoneCapabilities : removeZoneCaps)
			if (zoneCapabilities.getFabricId().equals(fabric.getId()))
				idToZoneCapabilities.remove(zoneCapabilities.getId());
		idToDevice.remove(fabric.getId());

		rootIdToDevices.remove(fabric.getId());
		fabricIdToZones.remove(fabric.getId());
		fabricIdToZoneCaps.remove(fabric.getId());
		List<Device> list = objectTypeToDevice.get(fabric.getObjectType());
		if (list != null) list.remove(fabric);
		// wwnToFabric is addressed with the upper-cased WWN here.
		wwnToFabric.remove(fabric.getWwn().toUpperCase());
	}


	/**
	 * Sets the alias from switchWwn when given and found, then overrides it from
	 * findPrincipalSwitch. A plain switch gives its own alias, and a logical switch gives its
	 * chassis's alias. With neither, the alias keeps its previous value.
	 */
	private void updateFabricPrincipalSwitchAlias(final Device fabric, String switchWwn) {
		if(fabric == null) return;

		if (switchWwn != null) {
			Device swtch = findDeviceByWwn(switchWwn);
			if (swtch != null)
				fabric.updatePrincipalSwitchAlias(swtch.getAlias());
		}

		final Device principalSwitch = findPrincipalSwitch(fabric.getId());
		if(principalSwitch == null) return;
		if (ObjectType.SWITCH.equals(principalSwitch.getObjectType()))
			fabric.updatePrincipalSwitchAlias(principalSwitch.getAlias());
		else
		if (ObjectType.LOGICAL_SWITCH.equals(principalSwitch.getObjectType())) {
			Device chassis = findDeviceByWwn(principalSwitch.getChassisWwn());
			if (chassis != null)
				fabric.updatePrincipalSwitchAlias(chassis.getAlias());
		}
	}

	/**
	 * Only logical switches are accepted. Its ports return to the chassis as both device and
	 * logical device, and the switch leaves the id, type and WWN maps and its chassis's list.
	 * removeVsan detaches it from its fabric before calling this.
	 */
	private void removeLogicalSwitch(Device logicalSwitch, Device chassis) throws InventoryException {
		if (!ObjectType.LOGICAL_SWITCH.equals(logicalSwitch.getObjectType()))
			throw new InventoryException("Failed remove Logical Device, object type " + logicalSwitch.getObjectType());

		idToDevice.remove(logicalSwitch.getId());
		for (Port port : getPorts(logicalSwitch.getId())) {
			port.setDeviceId(chassis.getId());
			port.setLogicalDeviceId(chassis.getId());
		}
		idToDevice.remove(logicalSwitch.getId());
		List<Device> list = objectTypeToDevice.get(logicalSwitch.getObjectType());
		if (list != null) list.remove(logicalSwitch);
		if (logicalSwitch.getWwn() != null && logicalSwitch.getWwn().length() > 0)
			wwnToLogicalSwitch.remove(logicalSwitch.getWwn());
		List<Device> logicalSwitches = chassisIdToLogicalSwitches.get(chassis.getId());
		if (logicalSwitches != null)
			logicalSwitches.remove(logicalSwitch);
	}

	/**
	 * Gives the application an id from its key when it has none, meaning null or LONG_NULL_ID. It
	 * then builds one ApplicationToHost per host id, each with an id from its own key. All links
	 * go to the inherited addApplicationToHosts in one call, together with the context's history
	 * repository.
	 */
	public void addHostsToApplication(Long[] hostIds, Application application) throws Exception{
		if(CommonConstant.LONG_NULL_ID.equals(application.getId()) || application.getId() == null){
			application.setId(getId(application.getKey()));
		}
		List<ApplicationToHost> applicationToHosts = new ArrayList<>();
		for(Long hostId : hostIds){
			ApplicationToHost applicationToHost = new ApplicationToHost(null, hostId, application.getId());
			applicationToHost.setId(getId(applicationToHost.getKey()));
			applicationToHosts.add(applicationToHost);
		}
		addApplicationToHosts(transactionContext.getHistoryRepositoryInterface(), applicationToHosts);
	}


	/**
	 * Starts with an empty filter set, which is passed unchanged to getConnected at every level of
	 * the search.
	 */
	public List<Device> getEncloserSwitches(Device swtch, int vsanId) throws InventoryException {
		return getEncloserSwitches(swtch, new HashSet(), vsanId);
	}

	/**
	 * Returns swtch plus every switch reached from it through getConnected on SWITCH, recursively.
	 * With vsanId above 0, only neighbours that have a logical switch for that VSAN are followed;
	 * zero or below disables the filter. Example: a chain A–B–C where C lacks VSAN 5 gives A and
	 * B. The list is built from a HashSet, so its order is not defined.
	 */
	private List<Device> getEncloserSwitches(Device swtch, Set<Device> filter, int vsanId) throws InventoryException {
		Set<Device> switchs = new HashSet<>();
		switchs.add(swtch);
		Set<Device> connectedSwitches = getConnected(swtch.getId(), filter, ObjectType.SWITCH);
		Set<Device> connectedSwitchesByVsanId = connectedSwitches;
		if (vsanId > 0) {
			connectedSwitchesByVsanId = new HashSet<>();
			for (Device device : connectedSwitches) {
				if (findLogicalSwitch(device.getId(), vsanId) != null) connectedSwitchesByVsanId.add(device);
			}
		}
		for (Device connectedSwch : connectedSwitchesByVsanId)
			switchs.addAll(getEncloserSwitches(connectedSwch, filter, vsanId));


		return new LinkedList<>(switchs);
	}

	/**
	 * Holds the two switch groups a removed link leaves behind: switches1 on port1's side and
	 * switches2 on port2's side. Both lists are copied on construction.
	 */
	class DisjoinSwitches {
		List<Device> switches1;
		List<Device> switches2;

		public DisjoinSwitches(List<Device> switches1, List<Device> switches2) {
			this.switches1 = new LinkedList<>(switches1);
			this.switches2 = new LinkedList<>(switches2);
		}
	}

	/**
	 * Only a link between two SWITCH devices can split fabrics, and VSAN mode is taken from
	 * switch1. For plain switches in the same fabric, a split is recorded when port1's enclosure
	 * is smaller than the fabric's device count, and port2's enclosure forms the other side.
	 * Example: a fabric of 4 where switch1 now reaches 2 splits into those 2 and switch2's group.
	 * For VSAN chassis the same test runs per VSAN both switches carry, and the groups are turned
	 * into logical switches.
	 */
	private List<DisjoinSwitches> getDisjoinSwitches(Port port1, Port port2) throws InventoryException {

		List<DisjoinSwitches> disjoinSwitches = new LinkedList<>();
		Device switch1 = getDevice(port1.getDeviceId());
		Device switch2 = getDevice(port2.getDeviceId());
		if (!ObjectType.SWITCH.equals(switch1.getObjectType()) || !ObjectType.SWITCH.equals(switch2.getObjectType()))
			return disjoinSwitches;

		if (!switch1.isVsanEnabled()) {
			Device fabric1 = findDevice(switch1.getRootId());
			Device fabric2 = findDevice(switch2.getRootId());
			if (fabric1 != null && fabric2 != null && fabric1.getId().equals(fabric2.getId())) {
				List<Device> encluserSwitches1 = getEncloserSwitches(switch1, Integer.MIN_VALUE);
				if (encluserSwitches1.size() != getDevices(fabric1.getId()).size()) {
					List<Device> encluserSwitches2 = getEncloserSwitches(switch2, Integer.MIN_VALUE);
					disjoinSwitches.add(new DisjoinSwitches(encluserSwitches1, encluserSwitches2));
				}
			}
		} else {
			for (Device logicalSwitch1 : getLogicalSwitchs(switch1.getId())) {
				Device fabric = getDevice(logicalSwitch1.getRootId());
				int vsanId = fabric.getVsanId();
				Device logicalSwitch2 = findLogicalSwitch(switch2.getId(), vsanId);
				if (logicalSwitch2 != null) {
					Device vsan1 = getDevice(logicalSwitch1.getRootId());
					Device vsan2 = getDevice(logicalSwitch2.getRootId());
					assert vsan1 != null : "Failed get Vsan from logicalSwitch " + logicalSwitch1;
					assert vsan2 != null : "Failed get Vsan from logicalSwitch " + logicalSwitch2;
					List<Device> encluserSwitches1 = getEncloserSwitches(switch1, vsanId);
					if (encluserSwitches1.size() != getDevices(vsan1.getId()).size()) {
						List<Device> encluserSwitches2 = getEncloserSwitches(switch2, vsanId);
						List<Device> encluserLogicalSwitches2 = chassis2LogicalSwitches(encluserSwitches2, vsanId);
						List<Device> encluserLogicalSwitches1 = chassis2LogicalSwitches(encluserSwitches1, vsanId);
						disjoinSwitches.add(new DisjoinSwitches(encluserLogicalSwitches1, encluserLogicalSwitches2));
					}
				}
			}

		}
		return disjoinSwitches;
	}

	/**
	 * Maps each chassis to its logical switch for vsanId, keeping list order. The enclosure search
	 * with vsanId above 0 follows only chassis that have one.
	 */
	private List<Device> chassis2LogicalSwitches(List<Device> switches, int vsanId) {
		List<Device> logicalSwitches = new LinkedList<>();
		for (Device chassis : switches) {
			Device logicalSwitch = findLogicalSwitch(chassis.getId(), vsanId);
			assert logicalSwitch != null;
			logicalSwitches.add(logicalSwitch);
		}
		return logicalSwitches;
	}

	/**
	 * Returns the fabric pairs a new link between two SWITCH devices bridges. Two plain switches
	 * in different fabrics give one pair, and VSAN chassis give one pair per shared VSAN whose
	 * fabrics differ. Non-switch links give an empty list, and linking a VSAN-enabled switch to
	 * one without VSAN support is refused.
	 */
	private List<Device[]> getFabricsToJoin(Port port1, Port port2) throws InventoryException {

		List<Device[]> fabricsToJoin = new LinkedList<>();
		Device switch1 = getDevice(port1.getDeviceId());
		Device switch2 = getDevice(port2.getDeviceId());
		if (!ObjectType.SWITCH.equals(switch1.getObjectType()) || !ObjectType.SWITCH.equals(switch2.getObjectType()))
			return fabricsToJoin;
		if (switch1.isVsanEnabled() != switch2.isVsanEnabled())
			throw new InventoryException("Failed Connect VSAN enabled switch to VSAN diable switches WWN :" + switch1.getWwn() + " - " + switch2.getWwn());

		if (!switch1.isVsanEnabled()) {
			Device fabric1 = findDevice(switch1.getRootId());
			Device fabric2 = findDevice(switch2.getRootId());
			if (fabric1 != null && fabric2 != null && !fabric1.getId().equals(fabric2.getId())) {
				Device[] fabrics = {fabric1, fabric2};
				fabricsToJoin.add(fabrics);

			}
		} else {
			for (Device logicalSwitch1 : getLogicalSwitchs(switch1.getId())) {
				Device fabric = getDevice(logicalSwitch1.getRootId());
				int vsanId = fabric.getVsanId();
				Device logicalSwitch2 = findLogicalSwitch(switch2.getId(), vsanId);
				if (logicalSwitch2 != null) {
					Device vsan1 = getDevice(logicalSwitch1.getRootId());
					Device vsan2 = getDevice(logicalSwitch2.getRootId());
					assert vsan1 != null : "Failed get Vsan from logicalSwitch " + logicalSwitch1;
					assert vsan2 != null : "Failed get Vsan from logicalSwitch " + logicalSwitch2;
					if (!vsan1.getId().equals(vsan2.getId())) {
						Device fabrics[] = {vsan1, vsan2};
						fabricsToJoin.add(fabrics);

					}
				}
			}

		}
		return fabricsToJoin;
	}

	/**
	 * The index is built lazily on first call and reused until activateZoneConfig resets it to
	 * null.
	 */
	public Map<String, List<ZoneMember>> getWwnToZoneMemberList() {
		if (wwnToZoneMemberList == null) {
			wwnToZoneMemberList = new HashMap<>();
			for (ZoneMember zoneMember : getIdToActiveZoneMember().values()) {
				addWwnToZoneMemberList(zoneMember);

			}

		}
		return wwnToZoneMemberList;
	}

	/**
	 * Goes through getWwnToZoneMemberList, so the first call builds the index before appending
	 * this member to its WWN's list.
	 */
	private void addWwnToZoneMemberList(ZoneMember zoneMembers) {
		Map<String, List<ZoneMember>> wwnToZoneMemberList = getWwnToZoneMemberList();
		List<ZoneMember> list = wwnToZoneMemberList.computeIfAbsent(zoneMembers.getWwn(), k -> new LinkedList<>());
		list.add(zoneMembers);
	}

	private void removeWwnToZoneMemberList(ZoneMember zoneMembers) {
		Map<String, List<ZoneMember>> map = getWwnToZoneMemberList();
		List<ZoneMember> list = map.get(zoneMembers.getWwn());
		if (list == null) return;
		list.remove(zoneMembers);
	}

	/**
	 * An unknown WWN yields a new empty list. A known WWN yields the live list held in the index.
	 */
	private List<ZoneMember> getZoneMemberList(String wwn) {
		Map<String, List<ZoneMember>> map = getWwnToZoneMemberList();
		List<ZoneMember> list = map.get(wwn);
		if (list == null) return new LinkedList<>();
		return list;
	}

	/**
	 * A port with no entry is left unchanged and no set is created.
	 */
	private void removePortIdToActiveZoneMemberIds(Long portId, Long zoneMemberId) {
		Set<Long> zoneMemberIds = nodePortIdToActiveZoneMemberIds.get(portId);
		if (zoneMemberIds != null) zoneMemberIds.remove(zoneMemberId);
	}

	private void removePortIdToActiveZoneIds(Long portId, Long zoneId) {
		Set<Long> zoneIds = nodePortIdToActiveZoneIds.get(portId);
		if (zoneIds != null) zoneIds.remove(zoneId);

	}

	/**
	 * Until this is called with a report, the mutators record no changes at all.
	 */
	public void setActionChangesReport(ValidationReport actionChangesReport) {
		this.actionChangesReport = actionChangesReport;
	}

	public TransactionContext getTransactionContext() {
		return transactionContext;
	}

	/**
	 * Every new id comes from the context's id generator for the given key. Any failure, including
	 * a null context, is wrapped in InventoryException.
	 */
	private Long getId(Key key) throws InventoryException {
		try {
			return transactionContext.getIdGenerator().getId(key);
		} catch (Exception e) {
			throw new InventoryException("Failed to creta id fro key " + key, e);
		}

	}


}
