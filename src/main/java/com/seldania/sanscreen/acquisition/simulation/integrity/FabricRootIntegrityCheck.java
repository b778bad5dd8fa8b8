/*
 * Validates a fabric model and throws IntegrityException at the first rule broken. checkIntegrity
 * runs its steps in a fixed order that the shared state depends on. Chassis switches fill
 * chassisAndPorts, and the fabric checks read it while collecting every logical and physical
 * switch port into allPorts. The unknown and connectivity checks then read allPorts, while the IVR
 * and name server checks stand alone. The two maps are never cleared, so each instance serves one
 * root, and the factory creates a new one per call.
 */
package com.seldania.sanscreen.acquisition.simulation.integrity;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.ChassisSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.ConnectedPort;
import com.seldania.sanscreen.acquisition.schema.odata2.ConnectedPortWwn;
import com.seldania.sanscreen.acquisition.schema.odata2.Fabric;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.Fabrics;
import com.seldania.sanscreen.acquisition.schema.odata2.FcNameServerEntry;
import com.seldania.sanscreen.acquisition.schema.odata2.IVRPhysicalFabric;
import com.seldania.sanscreen.acquisition.schema.odata2.IVRZoneSet;
import com.seldania.sanscreen.acquisition.schema.odata2.LogicalSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.PhysicalSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.SwitchPort;
import com.seldania.sanscreen.acquisition.schema.odata2.Unknown;
import com.seldania.sanscreen.acquisition.schema.odata2.UnknownPort;
import com.seldania.sanscreen.acquisition.schema.odata2.VSAN;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class FabricRootIntegrityCheck implements IntegrityCheck<FabricRoot> {
	/**
	 * Logical and physical switch ports keyed by WWN, filled by checkFabric; a later port with the
	 * same WWN replaces the earlier one.
	 */
	private final Map<String, SwitchPort> allPorts = new HashMap<String, SwitchPort>();
	/**
	 * Maps each chassis WWN to that chassis's ports, keyed by port WWN. It is filled by
	 * checkChassisSwitches and used to resolve logical switch ports.
	 */
	private final Map<String, Map<String, SwitchPort>> chassisAndPorts = new HashMap<String, Map<String, SwitchPort>>();

	@Override
	public void checkIntegrity(final FabricRoot root) throws IntegrityException {
		checkChassisSwitches(root);
		checkFabrics(root);
		// Schema errors from the unknown and connectivity checks are rewrapped as
		// IntegrityException with the same message and cause, so callers deal with a single
		// exception type.
		try {
			checkUnknowns(root);
			checkConnectivity(root);
		} catch (SchemaException ex) {
			throw new IntegrityException(ex.getMessage(), ex);
		}
		checkIvrIntegrity(root);
		checkNameServerEntryIntegrity(root);
	}

	private void checkChassisSwitches(final FabricRoot root) throws IntegrityException {
		for (ChassisSwitch chassisSwitch : root.getChassisSwitches()) {
			// Two chassis with the same WWN fail the check; within one chassis, ports sharing a
			// WWN collapse to the last one.
			if (chassisAndPorts.containsKey(chassisSwitch.getWWN())) {
				throw new IntegrityException("Chassis (with same WWNs) defined more than once");
			}

			Map<String, SwitchPort> chassisPorts = new HashMap<String, SwitchPort>();
			for (SwitchPort switchPort : chassisSwitch.getPorts()) {
				chassisPorts.put(switchPort.getWWN(), switchPort);
			}
			chassisAndPorts.put(chassisSwitch.getWWN(), chassisPorts);
		}
	}

	private void checkFabrics(final FabricRoot root) throws IntegrityException {
		// VSAN mode is required exactly when the root has at least one chassis switch. With none,
		// VSANs must be plain fabrics, apart from the zoning case accepted below.
		boolean vsanShouldBeEnabled = root.getChassisSwitches().size() > 0;

		// This set is shared across all fabrics, so one chassis port cannot back logical switches
		// in two different VSANs either.
		Set<String> usedChassisPortWWNs = new HashSet<String>();
		for (Fabric baseFabric : root.getFabrics().values()) {
			checkFabric(vsanShouldBeEnabled, usedChassisPortWWNs, baseFabric);
		}
	}

	private void checkFabric(boolean vsanShouldBeEnabled, Set<String> usedChassisPortWWNs, Fabric baseFabric) throws IntegrityException {
		if (baseFabric instanceof VSAN) {
			VSAN vsan = (VSAN) baseFabric;
			// Branch order matters: with no chassis, a VSAN that has no logical switches but has
			// some zoning capabilities is accepted before the vsanenabled test runs. For example,
			// with no chassis, vsanenabled true, no logical switches and active zoning set, there
			// is no error. The same VSAN without zoning capabilities fails with the 'must NOT be
			// defined' error.
			if (vsanShouldBeEnabled && !vsan.isVsanEnabled()) {
				throw new IntegrityException("Fabric must be defined as 'vsanenabled'");
			} else if (!vsanShouldBeEnabled && vsan.getLogicalSwitches().isEmpty()
					&& (null != vsan.getActiveZoningCapabilities()
					|| null != vsan.getInactiveZoningCapabilities())) {
				// With no chassis switches, a VSAN without logical switches but with zoning
				// capabilities is accepted here. Its physical switches are still checked and added
				// to allPorts below.
			} else if (!vsanShouldBeEnabled && vsan.isVsanEnabled()) {
				throw new IntegrityException("Fabric must NOT be defined as 'vsanenabled'");
			} else if (!vsanShouldBeEnabled && vsan.getLogicalSwitches().size() > 0) {
				throw new IntegrityException("Fabric must NOT contain logical switches (it is not vsan enabled)");
			}

			// This loop only finds logical switches when chassis exist, because with no chassis
			// any logical switch was already rejected above.
			for (LogicalSwitch logicalSwitch : vsan.getLogicalSwitches().values()) {
				if (!chassisAndPorts.containsKey(logicalSwitch.getChassisWWN())) {
					throw new IntegrityException("Logical switch " + logicalSwitch.getName() + " points to an invalid/non existing chassis switch!");
				}
				Map<String, SwitchPort> chassisPorts = chassisAndPorts.get(logicalSwitch.getChassisWWN());

				for (SwitchPort logicalSwitchPort : logicalSwitch.getPorts()) {
					// Logical ports are matched to chassis ports by WWN, so a logical port and its
					// chassis port share one WWN.
					SwitchPort chassisPort = chassisPorts.get(logicalSwitchPort.getWWN());
					if (chassisPort == null) {
						throw new IntegrityException("Logical switch has port that is not included in the chassis: " + logicalSwitchPort.getWWN());
					}
					if (usedChassisPortWWNs.contains(chassisPort.getWWN())) {
						throw new IntegrityException("Chassis port assigned to more than one logical switch:" + chassisPort.getWWN());
					}

					// The chassis port is marked as taken before its attributes are compared, so
					// any later logical switch that claims it fails the duplicate test.
					usedChassisPortWWNs.add(chassisPort.getWWN());
					allPorts.put(logicalSwitchPort.getWWN(), logicalSwitchPort);

					// Objects.equals treats two nulls as equal, so an attribute unset on both the
					// chassis port and the logical port passes, while one null and one set value
					// fails.
					if (!Objects.equals(chassisPort.getRawSpeed(), logicalSwitchPort.getRawSpeed())) {
						throw new IntegrityException("Chassis port and logical switch port should have the same speed: " + logicalSwitch.getWWN());
					}
					if (!Objects.equals(chassisPort.getRawSpeedGigaBits(), logicalSwitchPort.getRawSpeedGigaBits())) {
						throw new IntegrityException("Chassis port and logical switch port should have the same speed: " + logicalSwitch.getWWN());
					}
					if (!Objects.equals(chassisPort.getPortState(), logicalSwitchPort.getPortState())) {
						throw new IntegrityException("Chassis port and logical switch port should have the same state: " + logicalSwitch.getWWN());
					}
					if (!Objects.equals(chassisPort.getPortStatus(), logicalSwitchPort.getPortStatus())) {
						throw new IntegrityException("Chassis port and logical switch port should have the same status: " + logicalSwitch.getWWN());
					}
					if (!Objects.equals(chassisPort.getName(), logicalSwitchPort.getName())) {
						throw new IntegrityException("Chassis port and logical switch port should have the same port name: " + logicalSwitch.getWWN());
					}
					if (!Objects.equals(chassisPort.getController(), logicalSwitchPort.getController())) {
						throw new IntegrityException("Chassis port and logical switch port should have the same controller");
					}
					if (!Objects.equals(chassisPort.getRawPortStatus(), logicalSwitchPort.getRawPortStatus())) {
						throw new IntegrityException("Chassis port and logical switch port should have the same raw status");
					}

				}
			}
		}

		for (PhysicalSwitch switchDevice : baseFabric.getSwitches().values()) {
			// Every physical switch must have at least one port. Its ports join allPorts,
			// overwriting any earlier port with the same WWN.
			if (switchDevice.getPorts().isEmpty()) {
				throw new IntegrityException("Switch (" + switchDevice.getIP() + ") missing ports");
			}
			for (SwitchPort switchPort : switchDevice.getPorts()) {
				allPorts.put(switchPort.getWWN(), switchPort);
			}
		}
	}

	private void checkUnknowns(final FabricRoot root) throws IntegrityException, SchemaException {
		Map<String, SwitchPort> switchPorts = new HashMap<String, SwitchPort>(allPorts);
		// Unknown WWNs are tested against chassis, physical switch and logical switch WWNs
		// together.
		Set<String> switchWwns = extractSwitchWwns(root);

		for (Unknown unknown : root.getUnknowns()) {
			if (unknown.getPorts().isEmpty()) {
				throw new IntegrityException("Unknown without ports!");
			}
			if (switchWwns.contains(unknown.getWWN())) {
				throw new IntegrityException("Unknown with same WWN as existing switch: " + unknown.getWWN());
			}
			for (UnknownPort unknownPort : unknown.getPorts()) {
				ConnectedPort connectedPort = unknownPort.getConnectedPort();
				// A null connected port, or one not identified by WWN, is skipped, since
				// instanceof is false for null.
				if (!(connectedPort instanceof ConnectedPortWwn)) {
					continue;
				}
					String connectedPortWwn = ((ConnectedPortWwn)connectedPort).getWWN();
					SwitchPort switchPort = switchPorts.get(connectedPortWwn);
					if (switchPort == null) {
						throw new IntegrityException("Unknown port: " + unknown.getWWN() + " connected to a port: " + connectedPortWwn + " that does not belong to a switch in this XML");
					}
					if (switchPort.getConnectedPort() == null) {
						throw new IntegrityException("Unknown port connected to a disconnected switch port");
					}
					// The link must agree in both directions: the switch port's own connected port
					// key must name this unknown port's WWN. For example, unknown port U connected
					// to switch port S passes only if the string of S's connected key equals U.
					if (!switchPort.getConnectedPort().getKey().toString().equals(unknownPort.getWWN())) {
						throw new IntegrityException("Switch port " + switchPort.getWWN() + " connectivity and Unknown " + unknown.getWWN() + " do not match");
					}

			}
		}
	}

	private void checkConnectivity(final FabricRoot root) throws IntegrityException, SchemaException {
		// One map spans both passes, so a target WWN claimed by a logical or physical switch port
		// and again by a different chassis port fails. A logical port and its chassis port share a
		// WWN, so if both name the same target they pass.
		Map<String, String> connectedPortWwnToSwitchPortWwn = new HashMap<String, String>(1024);
		checkConnectivity(allPorts, connectedPortWwnToSwitchPortWwn);

		Map<String, SwitchPort> chassisPorts = new HashMap<String, SwitchPort>();
		for (ChassisSwitch chassisSwitch : root.getChassisSwitches()) {
			for (SwitchPort switchPort : chassisSwitch.getPorts()) {
				chassisPorts.put(switchPort.getWWN(), switchPort);
			}
		}
		checkConnectivity(chassisPorts, connectedPortWwnToSwitchPortWwn);
	}

	private void checkConnectivity(Map<String, SwitchPort> switchPorts, Map<String, String> connectedPortWwnToSwitchPortWwn) throws IntegrityException {
		for (SwitchPort switchPort : switchPorts.values()) {
			ConnectedPort connectedPort = switchPort.getConnectedPort();
			if (!(connectedPort instanceof ConnectedPortWwn)) {
				continue;
			}
			String connectedPortWwn = ((ConnectedPortWwn)connectedPort).getWWN();
			String existingSwitchPortWwn = connectedPortWwnToSwitchPortWwn.get(connectedPortWwn);
			// Re-adding the same switch port WWN is allowed, which covers the repeated WWN seen
			// across the two passes.
			if (StringUtils.isNotEmpty(existingSwitchPortWwn) && !existingSwitchPortWwn.equals(switchPort.getWWN())) {
				throw new IntegrityException("Port " + connectedPortWwn + " is connected to switch ports " + existingSwitchPortWwn + " and " + switchPort.getWWN());
			}
			connectedPortWwnToSwitchPortWwn.put(connectedPortWwn, switchPort.getWWN());
		}
	}

	/**
	 * Collects chassis, physical switch and logical switch WWNs into one set for the collision
	 * test on unknowns.
	 */
	private Set<String> extractSwitchWwns(final FabricRoot root) {
		Set<String> switchWwns = new HashSet<String>();
		for (ChassisSwitch chassisSwitch : root.getChassisSwitches()) {
			switchWwns.add(chassisSwitch.getWWN());
		}
		extractSwitchWwns(root.getFabrics(), switchWwns);
		return switchWwns;
	}

	private void extractSwitchWwns(final Fabrics fabrics, Set<String> switchWwns) {
		for (Fabric fabric : fabrics.values()) {
			for (PhysicalSwitch fabricSwitch : fabric.getSwitches().values()) {
				switchWwns.add(fabricSwitch.getWWN());
			}
			if (fabric instanceof VSAN ) {
				for (LogicalSwitch logicalSwitch : ((VSAN) fabric).getLogicalSwitches().values()){
					switchWwns.add(logicalSwitch.getWWN());
				}
			}
		}
	}

	private void checkIvrIntegrity(FabricRoot root) throws IntegrityException {
		IVRPhysicalFabric ivrPhysicalFabric = root.getIVRPhysicalFabric();
		// IVR data is optional, but once an IVR physical fabric is present it must carry an active
		// zone set.
		if (ivrPhysicalFabric == null) {
			return;
		}
		IVRZoneSet activeIVRZoneSet = ivrPhysicalFabric.getActiveIVRZoneSet();
		if (activeIVRZoneSet == null) {
			throw new IntegrityException("Missing active IVR zone set");
		}

	}

	private void checkNameServerEntryIntegrity(FabricRoot root) throws IntegrityException {
		// The port WWNs of all unknowns form the set that name server physical ports are checked
		// against.
		Set<String> unknownPorts = new TreeSet<>();
		for (Unknown unknown : root.getUnknowns()) {
			for (UnknownPort unknownPort : unknown.getPorts()) {
				unknownPorts.add(unknownPort.getWWN());
			}
		}

		for (Fabric baseFabric : root.getFabrics().values()) {
			for (FcNameServerEntry fcNameServerEntry : baseFabric.getNameServerEntries()) {
				String physicalPortWWN = fcNameServerEntry.getPhysicalPortWwn();
				// Entries with no physical port WWN are skipped. Any other entry must point to a
				// port of a reported unknown, and the message identifies the entry by its NX port
				// and switch port WWNs.
				if (physicalPortWWN != null && !unknownPorts.contains(physicalPortWWN)) {
					throw new IntegrityException(
							"FC Name Server Entry with NX Port WWN " + fcNameServerEntry.getKey().getNxPortWwn() +
							" and switch port WWN " + fcNameServerEntry.getKey().getSwitchPortWwn() +
							" has a physical port WWN " + physicalPortWWN + " that is not reported as an unknown");
				}
			}
		}
	}

}
