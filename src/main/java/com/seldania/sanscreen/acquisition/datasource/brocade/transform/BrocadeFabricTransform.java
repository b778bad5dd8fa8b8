/*
 * Builds a FabricRoot from the collected device model: fabrics or VSANs, switches, ports, name
 * server entries, unknown devices, port connections and, when routing applies, LSAN-derived IVR
 * zones. doTransform picks one of two layouts. In the virtual-fabric layout, each virtual fabric
 * becomes a VSAN with a logical switch, and a chassis switch then holds the ports of disabled
 * fabrics. In the physical layout, the device becomes either one plain fabric or a router fabric.
 * Every switch path ends in transformPorts, which builds switch ports and resolves their
 * connections. All methods read the inherited instance, foundation and logger.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.transform;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.brocade.BrocadeCliFoundationPackage;
import com.seldania.sanscreen.acquisition.datasource.brocade.config.BrocadeCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeAccessGateway;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeFCRoute;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeFCRouter;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeFCRouters;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeFabric;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeISL;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeInstance;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeLSANZone;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeLSANZoneMember;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeLogicalSwitch;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeModelRoot;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeNameServerEntry;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePhysicalFabric;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePort;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePortSpeed;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePortType;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePorts;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeRouterNeighborSwitch;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeRouterNeighborSwitches;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeSwitch;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeTrunk;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeVSAN;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.WWN;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.ChassisSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.ConnectedPort;
import com.seldania.sanscreen.acquisition.schema.odata2.ConnectedPortId;
import com.seldania.sanscreen.acquisition.schema.odata2.Fabric;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.FcNameServerEntry;
import com.seldania.sanscreen.acquisition.schema.odata2.IVRPhysicalFabric;
import com.seldania.sanscreen.acquisition.schema.odata2.IVRZone;
import com.seldania.sanscreen.acquisition.schema.odata2.IVRZoneMember;
import com.seldania.sanscreen.acquisition.schema.odata2.IVRZoneSet;
import com.seldania.sanscreen.acquisition.schema.odata2.LogicalSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.PhysicalSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.Port;
import com.seldania.sanscreen.acquisition.schema.odata2.Switch;
import com.seldania.sanscreen.acquisition.schema.odata2.SwitchPort;
import com.seldania.sanscreen.acquisition.schema.odata2.Unknown;
import com.seldania.sanscreen.acquisition.schema.odata2.VSAN;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;
import com.seldania.sanscreen.acquisition.util.nameserver.NameserverHBAParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class BrocadeFabricTransform extends BrocadeAbstractTransform {

	public BrocadeFabricTransform(BrocadeModelRoot model, BrocadeCliFoundationPackage foundation) {
		super(model, foundation);
	}

	/**
	 * The root is created first and then filled in place by exactly one of the two layout paths,
	 * chosen by whether virtual fabrics are enabled on the device.
	 */
	@Override
	public FabricRoot doTransform() throws FrameworkException, SchemaException, DataSourceErrorException {
		FabricRoot root = createFabricRoot("Switch -");
		if (instance.isVirtualFabricEnabled()) {
			transformVirtualFabric(root);
		} else {
			transformPhysicalFabric(root);
		}
		return root;
	}

	/**
	 * The default logical switch must exist because its WWN is the parent key for every logical
	 * switch and also keys the chassis switch. VSANs and logical switches are built first, then
	 * the chassis switch, and only then router fabrics and routes.
	 */
	private void transformVirtualFabric(FabricRoot root) throws SchemaException, DataSourceErrorException {
		BrocadeLogicalSwitch defaultLogicalSwitch = instance.getDefaultLogicalSwitch();
		if (defaultLogicalSwitch == null) {
			String message = "Undefined default switch. No chassis can be constructed!";
			throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message);
		}

		for (BrocadeVSAN brocadeVsan : instance.getVirtualFabrics()) {
			VSAN vsan = createAndAddVsan(root, brocadeVsan);
			BrocadeLogicalSwitch brocadeLogicalSwitch = brocadeVsan.getSwitch();
			transformSwitch(vsan, brocadeLogicalSwitch, defaultLogicalSwitch);
		}

		transformChassisSwitch(root, defaultLogicalSwitch);

		for (BrocadeVSAN brocadeVsan : instance.getVirtualFabrics()) {
			BrocadeSwitch brocadeSwitch = brocadeVsan.getSwitch();
			// The switch's router flag and the MPR setting in the configuration must both be on;
			// otherwise this virtual fabric gets no router fabric and no IVR zones.
			if (brocadeSwitch.isRouterEnabled() && foundation.getConfiguration().isMprEnabled()) {
				transformRouter(root, brocadeSwitch);
				transformRoutes(root, brocadeVsan);
			}
		}
	}

	/**
	 * Throws SchemaException when either the physical fabric or its switch is missing, so nothing
	 * is added to the root in that case.
	 */
	private void transformPhysicalFabric(FabricRoot root) throws SchemaException, DataSourceErrorException {

		// If the device is not router enabled, just continue with a single fabric.

		BrocadePhysicalFabric physicalFabric = instance.getPhysicalFabric();
		if (physicalFabric == null) {
			throw new SchemaException("Unable to transform physical fabric for " + instance.getIp()
					+ " due to the lack of any fabric information!");
		}

		BrocadeSwitch<BrocadePhysicalFabric> brocadeSwitch = physicalFabric.getSwitch();
		if (brocadeSwitch == null) {
			String msg = "There is no switch model to transform on this physical fabric. This is most likely due to the fact that "
					+ "the switch was not discovered properly!";
			throw new SchemaException(msg);
		}

		// With routing on, the switch lands in a router fabric keyed by the switch's fabric WWN
		// and no plain fabric is created; otherwise one fabric keyed by the physical fabric WWN
		// holds the switch.
		if (brocadeSwitch.isRouterEnabled() && foundation.getConfiguration().isMprEnabled()) {
			transformRouter(root, brocadeSwitch);
			transformRoutes(root, physicalFabric);

		} else {
			Fabric fabric = root.createFabric(physicalFabric.getWwn().toString());

			// A non-blank configured fabric name overrides the name reported by the device; a
			// blank or whitespace-only setting falls back to the reported name.
			if (StringUtils.isNotBlank(foundation.getConfiguration().getFabricName())) {
				fabric.setName(foundation.getConfiguration().getFabricName());
			} else {
				fabric.setName(physicalFabric.getName());
			}

			root.getFabrics().add(fabric);
			transformSwitch(fabric, brocadeSwitch);
		}
	}
	
	/**
	 * Passes null as the default logical switch, so this overload is only for non-VSAN fabrics;
	 * the VSAN branch below reads that switch's WWN.
	 */
	private void transformSwitch(Fabric fabric, BrocadeSwitch brocadeSwitch) throws SchemaException, DataSourceErrorException {
		transformSwitch(fabric, brocadeSwitch, null);
	}

	private void transformSwitch(Fabric fabric, BrocadeSwitch brocadeSwitch, BrocadeLogicalSwitch defaultLogicalSwitch) throws SchemaException, DataSourceErrorException {
		String switchIp = instance.getIp();
		FabricSwitch<? extends Fabric> fabricSwitch;

		// A VSAN gets a logical switch tied to the default logical switch's WWN and added to its
		// parent's list. Any other fabric gets a physical switch with a management URL built from
		// the device IP.
		if (fabric instanceof VSAN) {
			LogicalSwitch logicalSwitch = ((VSAN) fabric).createLogicalSwitch(
					brocadeSwitch.getWwn().toString(), 
					defaultLogicalSwitch.getWwn().toString(),
					brocadeSwitch.getDomain());			
			logicalSwitch.getParent().getLogicalSwitches().add(logicalSwitch);
			fabricSwitch = logicalSwitch;

		} else {
			PhysicalSwitch pSwitch = fabric.createSwitch(brocadeSwitch.getWwn().toString());
			fabric.getSwitches().add(pSwitch);
			fabricSwitch = pSwitch;
			fabricSwitch.setManageURL("http://" + switchIp);			
		}

		// IP, serial number and firmware come from the whole device instance, while domain, name,
		// role, status, state and model come from the per-switch model.
		fabricSwitch.setIP(switchIp);
		fabricSwitch.setDomainID(brocadeSwitch.getDomain());
		fabricSwitch.setName(brocadeSwitch.getName());
		fabricSwitch.setSwitchRole(brocadeSwitch.getRole());
		fabricSwitch.setSwitchStatus(brocadeSwitch.getStatus());
		fabricSwitch.setSwitchState(brocadeSwitch.getState());
		fabricSwitch.setManufacturer("Brocade");
		fabricSwitch.setModel(brocadeSwitch.getModel());
		fabricSwitch.setSerialNumber(instance.getSerialNumber());
		fabricSwitch.setFirmwareVersion(instance.getFirmwareVersion().toString());

		// A null neighbor map means connections come only from E-port ISLs, trunks and the
		// switch's ISL list.
		transformPorts(fabricSwitch, brocadeSwitch, null);
	}
	
	/**
	 * Returns early if the root already has a fabric with this switch's fabric WWN, so repeated
	 * calls for VSANs that share a fabric WWN add the router switch only once.
	 */
	private void transformRouter(FabricRoot root, BrocadeSwitch brocadeSwitch) throws SchemaException, DataSourceErrorException {
		String fabricWwn = brocadeSwitch.getFabric().getWwn().toString();
		Fabric fabric = root.getFabrics().find(fabricWwn);
		if (fabric != null) {
			return;
		}

		fabric = root.createFabric(fabricWwn);
		root.getFabrics().addUnique(fabric);			

		PhysicalSwitch cs = fabric.createSwitch(brocadeSwitch.getWwn().toString());
		fabric.getSwitches().add(cs);

		cs.setDomainID(brocadeSwitch.getDomain());
		cs.setName(brocadeSwitch.getName());
		cs.setSwitchRole(brocadeSwitch.getRole());
		cs.setManufacturer("Brocade");
		cs.setModel(brocadeSwitch.getModel());
		cs.setSwitchStatus(brocadeSwitch.getStatus());
		cs.setSwitchState(brocadeSwitch.getState());
		cs.setFirmwareVersion(instance.getFirmwareVersion().toString());
		cs.setSerialNumber(instance.getSerialNumber());
		cs.setIP(instance.getIp());
		cs.setManageURL("http://" + instance.getIp());

		BrocadeRouterNeighborSwitches neighborSwitches;
		// The router is looked up by the switch WWN. If it is missing, a warning is logged and the
		// neighbor map ends up empty, so ports fall back to ISL-based connectivity.
		BrocadeFCRouter router = brocadeSwitch.getFabric().getRouters().get(new BrocadeFCRouter.Key(brocadeSwitch.getWwn()));
		if (router == null) {
			logger.warn("Switch is Router enabled but was not found in the list of global routers");
			neighborSwitches = null;
		} else {
			neighborSwitches = router.getNeighborSwitches();
		}

		Map<Integer, BrocadeRouterNeighborSwitch> localPortToRouterNeighborMap = createLocalPortNeighborMap(neighborSwitches);

		transformPorts(cs, brocadeSwitch, localPortToRouterNeighborMap);
	}
	
	/**
	 * Router WWNs are lowercased before they identify the IVR physical fabric. The destination
	 * fabric ID to fabric WWN map later gives each IVR zone member its fabric.
	 */
	private void transformRoutes(FabricRoot root, BrocadeFabric fabric) throws SchemaException {
		BrocadeFCRouters routers = fabric.getRouters();
		Collection<String> routerWWNs = new ArrayList<>(routers.size());
		Map<Integer, String> fabricIdToFabricWwnMap = new HashMap<>();
		for (BrocadeFCRouter router : routers) {
			routerWWNs.add(router.getWwn().toString().toLowerCase());
			for (BrocadeFCRoute route : router.getRoutes()) {
				String fabricWwn = route.getWwn().toString();
				Integer fabricId = route.getDestinationFabricId();
				// When several routes name the same destination fabric ID, the last one iterated
				// wins.
				fabricIdToFabricWwnMap.put(fabricId, fabricWwn);
			}
		}
		IVRPhysicalFabric ivrFabric = root.createIVRPhysicalFabric(routerWWNs);
		root.setIVRPhysicalFabric(ivrFabric);
		IVRZoneSet zoneSet = ivrFabric.createActiveIVRZoneSet("LSAN Zones");
		ivrFabric.setActiveIVRZoneSet(zoneSet);

		List<BrocadeLSANZone> lsanZones = fabric.getValidLsanZones();

		long t0 = System.currentTimeMillis();
		// The returned graph holds only ports that have at least one mutual neighbor.
		Collection<DevicePort> graph = createGraph(lsanZones);
		for (DevicePort p : graph) {
			final String wwn = p.wwn;
			// This WWN is null when no route targets the port's fabric ID, and the member is then
			// created with a null fabric WWN.
			String fabricWwn = fabricIdToFabricWwnMap.get(p.fabricId);
			for (DevicePort n : p.getNeighbors()) {
				// Each link is seen from both ends, so the ordering test emits one zone per pair.
				// The name is the alphabetically first shared LSAN zone plus both WWNs without
				// colons, lower WWN first. Example: zone "lsan_a" with 10:00:00:00:00:00:00:01 and
				// 10:00:00:00:00:00:00:02 gives "lsan_a_1000000000000001_1000000000000002".
				if (wwn.compareTo(n.wwn) < 0) {
					String ivrZoneName = p.getFirstCommonZoneName(n) + "_" + StringUtils.remove(wwn, ':')
							+ "_" + StringUtils.remove(n.wwn, ':');
					IVRZone ivrZone = zoneSet.createIVRZone(ivrZoneName);
					zoneSet.getIvrZones().add(ivrZone);
					ivrZone.getIVRZoneMembers().add(createIvrZoneMember(ivrZone, wwn, fabricWwn));
					ivrZone.getIVRZoneMembers().add(createIvrZoneMember(ivrZone, n.wwn, fabricIdToFabricWwnMap.get(n.fabricId)));
				}
			}
		}
		logger.info("Generated " + zoneSet.getIvrZones().size() + " IVR zone(s) in " + (System.currentTimeMillis() - t0) + " ms");
	}

	private static IVRZoneMember createIvrZoneMember(IVRZone ivrZone, String wwn, String fabricWwn) throws SchemaException {
		IVRZoneMember ivrZoneMember = ivrZone.createIVRZoneMember(wwn);
		ivrZoneMember.setFabricWwn(fabricWwn);
		return ivrZoneMember;
	}

	/**
	 * Works in three passes. First, EXIST members become one node per WWN, tagged with the fabric
	 * ID of the first zone that lists them. Second, within each zone, every EXIST node links to
	 * every IMPORTED node that also exists as an EXIST node somewhere. Third, links that are not
	 * mutual are dropped, and so are nodes left without links.
	 */
	private static Collection<DevicePort> createGraph(List<BrocadeLSANZone> lsanZones) {
		Map<String, DevicePort> portsByWwn = new HashMap<>(2048);
		Set<String> invalidExistPortWwns = new HashSet<>();
		for (BrocadeLSANZone lsanZone : lsanZones) {
			int fabricId = lsanZone.getFabricId();
			for (BrocadeLSANZoneMember member : lsanZone.getMembers()) {
				// Only EXIST members create nodes; IMPORTED members can only refer to nodes made
				// here.
				if (member.getState() != BrocadeLSANZoneMember.State.EXIST) {
					continue;
				}
				String wwn = member.getWwn().toString();
				if (invalidExistPortWwns.contains(wwn)) {
					continue;
				}
				// 'EXIST' members are shared among zones and uniquely identified by their WWN
				DevicePort port = portsByWwn.get(wwn);
				if (port == null) {
					port = new DevicePort(wwn, fabricId);
					portsByWwn.put(wwn, port);
				} else if (port.fabricId != fabricId) {
					invalidExistPortWwns.add(wwn);
					portsByWwn.remove(wwn);
					logger.warn("Ignoring LSAN zone port " + wwn + " that exists in multiple " 
							+ " fabrics: " + fabricId + " and " + port.fabricId);
					continue;
				}
				// Records the zone for the EXIST membership so that getFirstCommonZoneName can
				// find it later.
				port.addLsanZoneName(lsanZone.getName());
			}
		}

		List<DevicePort> existPorts = new ArrayList<>();
		List<DevicePort> importedPorts = new ArrayList<>();

		for (BrocadeLSANZone lsanZone : lsanZones) {
			// 'IMPORTED' members are zone specific and thus, have to belong to the same fabric
			existPorts.clear();
			importedPorts.clear();
			for (BrocadeLSANZoneMember member : lsanZone.getMembers()) {
				switch (member.getState()) {
				case EXIST:
					DevicePort existPort = portsByWwn.get(member.getWwn().toString());
					if (existPort != null) {
						existPorts.add(existPort);
					}
					break;
				case IMPORTED:
					DevicePort importedPort = portsByWwn.get(member.getWwn().toString());
					if (importedPort != null) {
						importedPorts.add(importedPort);
						// IMPORTED membership also records the zone name, so both ends of a link
						// share the zone that created it.
						importedPort.addLsanZoneName(lsanZone.getName());
					}
					break;
				}
			}
			for (DevicePort existPort : existPorts) {
				// Example: zone Z1 lists A as EXIST and B as IMPORTED, which adds A to B. B to A
				// only appears if some zone lists B as EXIST and A as IMPORTED. A WWN that is both
				// EXIST and IMPORTED in one zone makes addNeighbor throw.
				existPort.addNeighbors(importedPorts);
			}
		}

		// Removing through the iterators keeps both loops valid while they edit the collections.
		// Afterwards every remaining link is mutual.
		Iterator<DevicePort> portIterator = portsByWwn.values().iterator();
		while (portIterator.hasNext()) {
			DevicePort port = portIterator.next();
			Iterator<DevicePort> neighborIterator = port.getNeighbors().iterator();
			while (neighborIterator.hasNext()) {
				DevicePort neighbor = neighborIterator.next();
				if (!neighbor.isNeighbor(port)) {
					neighborIterator.remove();
				}
			}
			if (port.isDisconnected()) {
				portIterator.remove();
			}
		}
		return portsByWwn.values();
	}

	/**
	 * A node of the LSAN graph. It has no equals override, so the neighbor set compares nodes by
	 * identity; this works because createGraph keeps one node per WWN.
	 */
	private static class DevicePort {
		public final String wwn;
		public final int fabricId;
		private final Set<DevicePort> neighbors = new HashSet<>();
		/**
		 * The names are sorted so getFirstCommonZoneName returns the alphabetically first shared
		 * zone, which keeps generated IVR zone names stable.
		 */
		private final SortedSet<String> lsanZoneNames = new TreeSet<>();

		public DevicePort(String wwn, int fabricId) {
			this.wwn = wwn;
			this.fabricId = fabricId;
		}

		@Override
		public String toString() {
			return wwn;
		}

		public void addLsanZoneName(String lsanZoneName) {
			lsanZoneNames.add(lsanZoneName);
		}

		/**
		 * Walks the smaller name set and probes the larger one. Every link in the pruned graph
		 * came from a zone holding both ports, so the exception is not reached for those links.
		 */
		public String getFirstCommonZoneName(DevicePort neighbor) {
			SortedSet<String> lsanZoneNames1;
			SortedSet<String> lsanZoneNames2;
			if (lsanZoneNames.size() <= neighbor.lsanZoneNames.size()) {
				lsanZoneNames1 = lsanZoneNames;
				lsanZoneNames2 = neighbor.lsanZoneNames;
			} else {
				lsanZoneNames1 = neighbor.lsanZoneNames;
				lsanZoneNames2 = lsanZoneNames;
			}
			for (String lsanZoneName : lsanZoneNames1) {
				if (lsanZoneNames2.contains(lsanZoneName)) {
					return lsanZoneName;
				}
			}
			throw new IllegalArgumentException("Invalid neighbor: " + neighbor);
		}

	    public Iterable<DevicePort> getNeighbors() {
			return neighbors;
		}

		/**
		 * Rejects null and self-links; duplicate links collapse in the set.
		 */
		public void addNeighbor(DevicePort neighbor) {
			if (neighbor == null) {
				throw new NullPointerException();
			}
			if (neighbor == this) {
				throw new IllegalArgumentException("Invalid neighbor");
			}
			neighbors.add(neighbor);
		}

		public void addNeighbors(Iterable<DevicePort> neighbors) {
			if (neighbors == null) {
				throw new NullPointerException();
			}
			for (DevicePort neighbor : neighbors) {
				addNeighbor(neighbor);
			}
		}

		public boolean isNeighbor(DevicePort port) {
			return neighbors.contains(port);
		}

		public boolean isDisconnected() {
			return neighbors.isEmpty();
		}
	}
	
	/**
	 * The chassis switch is keyed by the default logical switch's WWN and the IP of the instance
	 * two levels above it; this local variable shadows the inherited field. Only ports of disabled
	 * virtual fabrics are attached here, because enabled fabrics' ports sit under their logical
	 * switches.
	 */
	private void transformChassisSwitch(FabricRoot root, BrocadeLogicalSwitch defaultLogicalSwitch) throws SchemaException {
		BrocadeInstance instance = defaultLogicalSwitch.getParent().getParent();
		ChassisSwitch chassisSwitch = root.createChassisSwitch(
				defaultLogicalSwitch.getWwn().toString(), 
				instance.getIp()
				);

		root.getChassisSwitches().add(chassisSwitch);

		chassisSwitch.setName(defaultLogicalSwitch.getName());
		chassisSwitch.setSwitchRole(defaultLogicalSwitch.getRole());
		chassisSwitch.setSwitchStatus(defaultLogicalSwitch.getStatus());
		chassisSwitch.setSwitchState(defaultLogicalSwitch.getState());
		chassisSwitch.setFirmwareVersion(instance.getFirmwareVersion().toString());
		chassisSwitch.setManufacturer("Brocade");
		chassisSwitch.setModel(defaultLogicalSwitch.getModel());
		chassisSwitch.setSerialNumber(instance.getSerialNumber());
		chassisSwitch.setVSANEnabled(true);
		chassisSwitch.setManageURL("http://" + instance.getIp());

		for (BrocadeVSAN brocadeVsan : instance.getDisabledVirtualFabrics()) {
			if (brocadeVsan.getSwitch() == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Skipping disabled fabric without logical switch");
				}
				continue;
			}

			for (BrocadePort brocadePort : brocadeVsan.getSwitch().getPorts()) {
				// The WWN keys the created port, so ports without one are skipped with a warning.
				if (brocadePort.getWwn() == null) {
					logger.warn("Skipping port " + brocadePort.getKey() + " with missing WWN");
					continue;
				}
				SwitchPort port = chassisSwitch.createPort(brocadePort.getWwn().toString());
				chassisSwitch.getPorts().add(port);
				copyAttributes(brocadePort, port);
			}
		}
	}
	
	/**
	 * Runs in a fixed order: group trunk members, repair name server fabric WWNs, collect WWN
	 * sets, build each port, read the ISL list, commit the connections, then flag unconnected EX
	 * ports. The two maps declared here carry pending connections by remote key and the remote
	 * keys claimed by more than one local port.
	 */
	private void transformPorts(FabricSwitch fabricSwitch, BrocadeSwitch brocadeSwitch, Map<Integer, BrocadeRouterNeighborSwitch> localPortToRouterNeighborMap) throws SchemaException, DataSourceErrorException {
		Map<Key, ConnectedPort> connectedPorts = new HashMap<>();
		Set<Key> manyLocalToOneRemote = new TreeSet<>();
		Map<Integer, SwitchPort> indexPortMap = new HashMap<>();
		Set<Integer> trunkPortIndexes = new HashSet<>();
		Fabric fabric = fabricSwitch.getFabric();

		// Non-master trunk members are grouped under their master's key so the master's speed can
		// include theirs.
		Map<BrocadePort.Key, List<BrocadePort>> trunkPortMap = new HashMap<>();
		for (BrocadePort brocadePort : brocadeSwitch.getPorts()) {
			if (brocadePort.isTrunkPort() && !brocadePort.isMaterTrunkPort()) {
				List<BrocadePort> trunkMembers = trunkPortMap.get(brocadePort.getTrunkPortRef());
				if (trunkMembers == null) {
					trunkMembers = new LinkedList<BrocadePort>();
					trunkPortMap.put(brocadePort.getTrunkPortRef(), trunkMembers);
				}
				trunkMembers.add(brocadePort);
			}
		}

		BrocadePorts brocadePorts = brocadeSwitch.getPorts();
		Set<String> switchPortWwns = new HashSet<>();
		Set<String> remotePortWwns = new HashSet<>();
		Map<Integer, WWN> fabricWwnMap = new HashMap<>();

		// An entry whose fabric port WWN is invalid is repaired with the first valid WWN seen for
		// the same port index. A port lands in this list once per invalid entry, so it may be
		// repaired more than once with the same result.
		List<BrocadePort> nsModelWithAllZeroWwnList = new ArrayList<>();
		for (BrocadePort port : brocadePorts.values()) {
			for (BrocadeNameServerEntry entry : port.getNameServerEntries()) {
				if (WwnUtil.isValidWWN(entry.getFabricPortWwn().toString())) {
					fabricWwnMap.putIfAbsent(entry.getPortIndex(), entry.getFabricPortWwn());
				} else {
					nsModelWithAllZeroWwnList.add(port);
				}
			}
		}

		for (BrocadePort allZeroWwnModel : nsModelWithAllZeroWwnList) {
			// The index comes from the port's own entry, looked up by the port's FCID. Example:
			// the port's entries are E1 with index 5 and valid WWN W, and E2 with an invalid WWN;
			// the map holds 5 to W, and if the FCID entry has index 5, E2 gets W.
			Integer index = allZeroWwnModel.getNameServerEntries().get(allZeroWwnModel.getFcid()).getPortIndex();
			if (fabricWwnMap.containsKey(index)) {
				for (BrocadeNameServerEntry entry : allZeroWwnModel.getNameServerEntries()) {
					if (!WwnUtil.isValidWWN(entry.getFabricPortWwn().toString())) {
						entry.setFabricPortWwn(fabricWwnMap.get(index));
					}
				}
			}
		}

		for (BrocadePort port : brocadePorts.values()) {
			switchPortWwns.add(WWN.toString(port.getWwn()));
		}

		// Collects remote WWNs only from entries logged into this switch's ports. A corrected
		// permanent WWN is later accepted only if it appears here.
		for (BrocadePort port : brocadePorts.values()) {
			for (BrocadeNameServerEntry entry : port.getNameServerEntries()) {
				if (!switchPortWwns.contains(WWN.toString(entry.getFabricPortWwn()))) {
					continue;
				}
				remotePortWwns.add(WWN.toString(entry.getRemotePortWwn()));
			}
		}

		for (BrocadePort brocadePort : brocadePorts) {

			// A skipped port gets no switch port, name server entries or connection. An ISL on its
			// index later throws SchemaException because indexPortMap lacks it.
			if (brocadePort.getWwn() == null || !WwnUtil.isValidWWN(brocadePort.getWwn().toString())) {
				logger.warn("Skipping port " + brocadePort.getKey() + " with missing WWN");
				continue;
			}

			// Add switch port
			SwitchPort port = fabricSwitch.createPort(brocadePort.getWwn().toString());
			fabricSwitch.getPorts().add(port);

			copyAttributes(brocadePort, port);

			// The speed of a trunk is the total bandwidth it aggregates,
			// so add the speed of all member ports to the master port (current port).
			List<BrocadePort> trunkMemberList = trunkPortMap.get(brocadePort.getKey());
			// Example: a 16 Gb master with three 16 Gb members becomes 64 Gb, and its usable MiB
			// becomes the master's value plus each member's converted value. Any missing speed
			// value throws a device-data error.
			if (trunkMemberList != null && !trunkMemberList.isEmpty()) {
				if (port.getRawSpeedGigaBits() == null) {
					throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
						"unknown port speed GB for trunk master port " + port.getName(), null);
				}
				if (port.getPortSpeedNetThroughputMiB() == null) {
					throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
						"unknown port speed MB for trunk master port " + port.getName(), null);
				}
				int totalSpeedGB = port.getRawSpeedGigaBits();
				double totalSpeedMiB = port.getPortSpeedNetThroughputMiB();
				for (BrocadePort memberPort : trunkMemberList) {
					BrocadePortSpeed memberSpeed = memberPort.getSpeed();
					if (memberSpeed == null) {
						throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
							"unknown port speed for trunked port " + memberPort.getName(), null);
					}
					Integer memberSpeedGB = memberSpeed.getSpeedGbps();
					if (memberSpeedGB == null) {
						throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
								"unknown port speed (GB) for trunked port " + memberPort.getName(), null);
					}
					Double memberSpeedMiB = Port.getPortSpeedUsableMiBFromRawGB(memberSpeedGB);
					if (memberSpeedMiB == null) {
						throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
								"unknown port speed (MiB) for trunked port " + memberPort.getName(), null);
					}
					totalSpeedGB += memberSpeedGB;
					totalSpeedMiB += memberSpeedMiB;
				}
				port.setRawSpeedGigaBits(totalSpeedGB);
				port.setPortSpeedNetThroughputMiB(totalSpeedMiB);
				port.setRawSpeed(port.getRawSpeed());  // recompute user speed
			}

			// A port is marked faulty when it is up, has a node-facing type and has no name server
			// entries, unless it is a trunk member other than the master.
			if(brocadePort.isUp() && brocadePort.getType() != null && brocadePort.getType().isConnectedToNode()
					&& brocadePort.getNameServerEntries().isEmpty() && (!brocadePort.isTrunkPort() || brocadePort.isMaterTrunkPort())){
							port.setPortState(Port.State.FAULTY);
							port.setPortStatus(Port.Status.FAULTY);
							logger.warn("No connectivity found for port " + brocadePort.getIndex() + " on switch: " + instance.getIp());
			}

			// A port on a slot that may carry ICLs is typed ICL when its media type is "cu" or the
			// switch model name contains the listed model string.
			if (brocadeSwitch.isPotentialIclPortSlotId(brocadePort.getSlotId())) {
				String model = brocadeSwitch.getModel();
				if ("cu".equals(brocadePort.getMediaType()) || model.contains("DCX8510")) {
					port.setGbicType("ICL");
				}
			}
			// The ISL loop below uses this map to find a switch port by its local index.
			indexPortMap.put(brocadePort.getIndex(), port);

			createNameServerEntries(switchPortWwns, remotePortWwns, brocadePort, fabric);

			ConnectedPort connectedPort = createConnectedIslPort(brocadePort, port, localPortToRouterNeighborMap);
			// The first local port claiming a remote key keeps it. A second claimant removes the
			// pending one and blocks the key, so neither port is linked to that remote port, even
			// from the ISL list.
			if (connectedPort != null && !manyLocalToOneRemote.contains(connectedPort.getKey())) {
				if (connectedPorts.containsKey(connectedPort.getKey())) {
					connectedPorts.remove(connectedPort.getKey());
					manyLocalToOneRemote.add(connectedPort.getKey());
					logger.warn("Ignoring remote port " + connectedPort + " connected to multiple switch ports");
				} else {
					connectedPorts.put(connectedPort.getKey(), connectedPort);
				}
			}
			
			// A trunk connection is applied right away rather than deferred. Its index is recorded
			// so the ISL loop skips it, and pending entries for the trunk's remote key and for
			// this port's own connection are dropped so the final commit cannot overwrite it.
			BrocadeTrunk trunk = brocadeSwitch.getTrunks().get(new BrocadeTrunk.Key(brocadePort.getIndex()));
			if (trunk != null) {
				ConnectedPort connectedTrunkPort = port.createConnectedPort(trunk.getSwitchWwn().toString(), trunk.getRemotePortId().toString());
				setConnectedPort(connectedTrunkPort);
				trunkPortIndexes.add(brocadePort.getIndex());
				connectedPorts.remove(connectedTrunkPort.getKey());
				if (connectedPort != null) {
					connectedPorts.remove(connectedPort.getKey());
				}
			}
		}

		// The ISL list is the second source. It translates the remote domain to a switch WWN
		// through the fabric table and needs a remote port number.
		for (BrocadeISL isl : brocadeSwitch.getIsls()) {
			SwitchPort port = indexPortMap.get(isl.getLocalPort());
			if (port == null) {				
				throw new SchemaException("Found ISL for unknown port. WWN - " + isl.getKey());				
			}

			if(trunkPortIndexes.contains(isl.getLocalPort())){
				if (logger.isDebugEnabled()) {
					logger.debug("Local port with index " + isl.getLocalPort() + " has been reported as a trunking port");
				}
				continue;
			}

			WWN remoteWWN = brocadeSwitch.getFabric().getDomainToWWNTranslator().get(isl.getRemoteDomain());
			if (remoteWWN != null && isl.getRemotePort() != null) {
				ConnectedPort connectedPort = port.createConnectedPort(remoteWWN.toString(), String.valueOf(isl.getRemotePort()));
				if (!manyLocalToOneRemote.contains(connectedPort.getKey())) {
					ConnectedPort existingPort = connectedPorts.get(connectedPort.getKey());
					// A key held by the same local port is simply replaced. Example: port 1 is
					// pending to remote (W,3); an ISL from port 1 to (W,3) replaces it, while an
					// ISL from port 2 to (W,3) drops both and blocks the key.
					if (existingPort != null && existingPort.getParent() != connectedPort.getParent()) {
						connectedPorts.remove(connectedPort.getKey());
						manyLocalToOneRemote.add(connectedPort.getKey());
						logger.warn("Ignoring remote port " + connectedPort + " connected to multiple switch ports");
					} else {
						connectedPorts.put(connectedPort.getKey(), connectedPort);
					}
				}
			}
		}

		// Only connections that survived deduplication are applied, and setConnectedPort may turn
		// a connection into an unknown-connectivity flag instead.
		for (ConnectedPort connectedPort : connectedPorts.values()) {
			setConnectedPort(connectedPort);
		}
		
		// Online EX ports with no connection after all passes are flagged as having unknown
		// connectivity.
		for (SwitchPort switchPort : fabricSwitch.getPorts()) {
			if (switchPort.getConnectedPort() == null && Port.Type.EX_PORT == switchPort.getPortType() && switchPort.getPortState() == Port.State.ONLINE) {
				switchPort.setUnknownConnectivity(true);
			}
		}
	} 
	
	/**
	 * A connection to a front domain router WWN is not recorded as a link; the local port is
	 * instead flagged as having unknown connectivity.
	 */
	private void setConnectedPort(ConnectedPort connectedPort) {
		if (isFrontDomainRouterPort(connectedPort)) {
			connectedPort.getParent().setUnknownConnectivity(true);
		} else {
			connectedPort.getParent().setConnectedPort(connectedPort);
		}
	}
	
	/**
	 * Only ConnectedPortId carries a switch WWN, so every other connection kind counts as not
	 * front-domain.
	 */
	private boolean isFrontDomainRouterPort(ConnectedPort port) {
		return port instanceof ConnectedPortId 
				? instance.isFrontDomainRouterWwn(((ConnectedPortId) port).getSwitchWwn()) 
				: false;
	}
	
	/**
	 * Speed fields are set only when the model has a speed. A trunk master without one then makes
	 * transformPorts throw.
	 */
	private void copyAttributes(BrocadePort brocadePort, SwitchPort switchPort) {
		switchPort.setBlade(brocadePort.getSlotId());
		switchPort.setName(brocadePort.getName());
		if (brocadePort.getSpeed() != null) {
			switchPort.setPortSpeedGbps(brocadePort.getSpeed().getSpeedGbps());
			switchPort.setRawSpeed(brocadePort.getSpeed().getRawSpeed());
			switchPort.setRawSpeedGigaBits(brocadePort.getSpeed().getSpeedGbps());
			switchPort.setPortSpeedNetThroughputMiB(Port.getPortSpeedUsableMiBFromRawGB(brocadePort.getSpeed().getSpeedGbps()));
		}
		switchPort.setPortState(transformPortState(brocadePort));
		switchPort.setPortStatus(transformPortStatus(brocadePort));
		switchPort.setRawPortStatus(brocadePort.getRawStatus());
		switchPort.setPortType(transformPortType(brocadePort));
		switchPort.setPortNumber(brocadePort.getPortId());
		// The port ID is the index as text; createConnectedIslPort parses it back with
		// Integer.parseInt to look up router neighbors.
		switchPort.setPortId(String.valueOf(brocadePort.getIndex()));
		switchPort.setFC4Protocol(figureOutFC4Protocol(brocadePort));
		switchPort.setGbicType(brocadePort.getGbicType());
	}
	
	/**
	 * Returns a protocol only when the entries agree on exactly one non-null value. Example: "FCP"
	 * and "FCP IPFC" both reduce to "FCP", which is returned, while "FCP" and "IPFC" give null.
	 */
	private static String figureOutFC4Protocol(BrocadePort brocadePort) {
		if (!brocadePort.getNameServerEntries().isEmpty()) {
			Set<String> fc4Protocols = new HashSet<>(4);
			for (BrocadeNameServerEntry nameServerEntry : brocadePort.getNameServerEntries()) {
				String fc4Protocol = figureOutFC4Protocol(nameServerEntry);
				if (fc4Protocol != null) {
					fc4Protocols.add(fc4Protocol);
				}
			}
			if (fc4Protocols.size() == 1) {
				return fc4Protocols.iterator().next();
			}
		}
		return null;
	}
	
	/**
	 * Returns the first space-separated token. A string starting with a space has index 0 and is
	 * returned whole, and null passes through as null.
	 */
	private static String figureOutFC4Protocol(BrocadeNameServerEntry nameServerEntry) {
		String fc4s = nameServerEntry.getFc4s();
		if(fc4s != null){
			int index = fc4s.indexOf(' ');
			if(index > 0){
				return fc4s.substring(0, index);
			}
		}
		return fc4s;
	}
	
	/**
	 * An L_Port with no entries is logged as inconsistent data. Entries with an invalid fabric
	 * port WWN are skipped, and an entry for a fabric port outside this switch is built by
	 * createNameServerEntry but never added to the fabric.
	 */
	private void createNameServerEntries(Set<String> switchPortWwns, Set<String> remotePortWwns, BrocadePort brocadePort, Fabric fabric) throws SchemaException {
		if (brocadePort.getNameServerEntries().isEmpty()) {			
			if (brocadePort.getType() == BrocadePortType.L_Port) {				
				logger.error("Inconsistent data retrieved from switch: " + instance.getIp() + 
						" FL-Port without any port connected to it - port: " + brocadePort.getIndex());				
			}

			return;
		}

		for (BrocadeNameServerEntry brocadeNameServerEntry : brocadePort.getNameServerEntries()) {
			String fabricPortWwn = brocadeNameServerEntry.getFabricPortWwn().toString();

			if (!WwnUtil.isValidWWN(fabricPortWwn)) {
				continue;
			}

			String remotePortWwn = brocadeNameServerEntry.getRemotePortWwn().toString();
			FcNameServerEntry nameServerEntry = fabric.createNameServerEntry(remotePortWwn, fabricPortWwn);
			
			if (!switchPortWwns.contains(fabricPortWwn)) {
				logger.warn("Skipping name server entry with unknown switch port");
				continue;
			}

			String remoteNodeWwn = brocadeNameServerEntry.getRemoteNodeWwn().toString();

			nameServerEntry.setNxNodeWwn(remoteNodeWwn);
			nameServerEntry.setFcid(brocadeNameServerEntry.getFcid());						
			String correctedPortWwn = WWN.toString(brocadeNameServerEntry.getCorrectedPermanentPortWwn());
			
			// The corrected permanent WWN becomes the physical port WWN only when it is itself
			// logged in as a remote port on this switch.
			if (remotePortWwns.contains(correctedPortWwn)) {
				nameServerEntry.setPhysicalPortWwn(correctedPortWwn);
			}

			fabric.getNameServerEntries().add(nameServerEntry);

			// One unknown device is shared by all entries with the same node WWN. An access
			// gateway origin marks the entry as an NPV login and renames that device, including
			// one created for an earlier entry.
			Unknown unknown = createUnknown(fabric.getRoot(), brocadeNameServerEntry);
			BrocadeAccessGateway ag = brocadeNameServerEntry.getOriginAccessGateway();
			if (ag != null) {
				nameServerEntry.setNpvPhysicalPortLogin(true);
				unknown.setName(ag.getName());
			}
		}
	}
	
	/**
	 * Returns an existing unknown device by node WWN without changes. Otherwise it parses the node
	 * symbolic name, or the port symbolic name if the node one has no quoted text, to fill vendor,
	 * model, firmware and driver, and adds a host alias for the remote port WWN when a host is
	 * present.
	 */
	private Unknown createUnknown(FabricRoot root, BrocadeNameServerEntry brocadeNameServerEntry) throws SchemaException {
		String nodeWwn = brocadeNameServerEntry.getRemoteNodeWwn().toString();
		Unknown unknown = root.getUnknowns().find(nodeWwn);
		if (unknown != null) {
			return unknown;
		}

		unknown = root.createUnknown(nodeWwn);
		
		String symbolicName = ParseUtils.extractFirstQuotedString(brocadeNameServerEntry.getNodeSymbolicName());
		if (symbolicName == null) {
			symbolicName = ParseUtils.extractFirstQuotedString(brocadeNameServerEntry.getPortSymbolicName());
		}
		if (symbolicName != null) {
			NameserverHBAParser.HBAData hbaData = NameserverHBAParser.parseHBAData(symbolicName);
			if (hbaData != null) {
				unknown.setManufacturer(hbaData.vendor);
				unknown.setModel(hbaData.model);
				unknown.setFirmware(hbaData.firmware);
				unknown.setDriver(hbaData.driver);

				// Create a SwitchZoneAlias between host and wwn
				if (hbaData.getHost() != null) {
					root.getWWNAliases().add(root.createSwitchZoneAlias(hbaData.getHost(), brocadeNameServerEntry.getRemotePortWwn().toString()));
				}
			} else {
				if (logger.isDebugEnabled()) {					
					logger.debug("Could not determine HBA type from symbolic name: [" + symbolicName + "]");					
				}
			}
		}
		root.getUnknowns().add(unknown);
		return unknown;
	}
	
	/**
	 * Neighbors without a remote port are left out, and a later neighbor on the same local index
	 * overwrites an earlier one. A null argument gives an empty map, never null.
	 */
	private Map<Integer, BrocadeRouterNeighborSwitch> createLocalPortNeighborMap(BrocadeRouterNeighborSwitches neighborSwitches) {
		Map<Integer, BrocadeRouterNeighborSwitch> localPortToRouterNeighborMap = new TreeMap<Integer, BrocadeRouterNeighborSwitch>();
		if (neighborSwitches != null) {
			for (BrocadeRouterNeighborSwitch brocadeRouterNeighborSwitch : neighborSwitches) {
				if (brocadeRouterNeighborSwitch.getRemotePort() != null) {
					localPortToRouterNeighborMap.put(brocadeRouterNeighborSwitch.getLocalPortIndex(), brocadeRouterNeighborSwitch);
				}
			}
		}
		return localPortToRouterNeighborMap;
	}
	
	/**
	 * Router neighbors take precedence and return before the port type is checked. Otherwise
	 * switch-facing ports connect through their ISL, and EX and VEX ports are always flagged as
	 * having unknown connectivity. The neighbor map is null only on the non-router path, which
	 * skips the parse.
	 */
	private ConnectedPort createConnectedIslPort(BrocadePort brocadePort, SwitchPort switchPort, Map<Integer, BrocadeRouterNeighborSwitch> localPortToRouterNeighborMap) throws SchemaException {
		BrocadePortType brocadePortType = brocadePort.getType();
		ConnectedPort cp = null;

		// If it is associated with a router, use the router neighbor switches

		if (localPortToRouterNeighborMap != null) {
			int localPortId = Integer.parseInt(switchPort.getPortID()); 
			BrocadeRouterNeighborSwitch neighborSwitch = localPortToRouterNeighborMap.get(localPortId);
			if (neighborSwitch != null) {
				cp = switchPort.createConnectedPort(neighborSwitch.getWwn().toString(), neighborSwitch.getRemotePort());
				return cp;
			}
		}


		if (brocadePortType == null) {
			return null;
		}

		if (brocadePortType.isConnectedToSwitch()) {
			cp = connectEPort(brocadePort, switchPort);
		}

		if (brocadePortType == BrocadePortType.EX_Port || brocadePortType == BrocadePortType.VEX_Port) {
			switchPort.setUnknownConnectivity(true);
		} 

		return cp;		
	}
	
	/**
	 * With no ISL on this port index, no WWN for the remote domain or no remote port, the port is
	 * flagged unknown and null is returned.
	 */
	private ConnectedPort connectEPort(BrocadePort brocadePort, Port<Switch> port) throws SchemaException {

		BrocadeSwitch brocadeSwitch = brocadePort.getParent();
		// The ISL is found by this port's index, and the remote domain is translated to a switch
		// WWN through the fabric's domain table.
		BrocadeISL isl = brocadeSwitch.getIsls().get(new BrocadeISL.Key(brocadePort.getIndex()));
		if (isl != null) {
			WWN remoteWWN = brocadeSwitch.getFabric().getDomainToWWNTranslator().get(isl.getRemoteDomain());
			if (remoteWWN != null && isl.getRemotePort() != null) {
				return port.createConnectedPort(remoteWWN.toString(), Integer.toString(isl.getRemotePort()));
			}
		}		
		port.setUnknownConnectivity(true);
		return null;
	}							
}
