/*
 * Implements the fabric root: it holds chassis switches, fabrics and an optional IVR physical
 * fabric, and builds children with this root as their parent. checkIntegrity walks the whole tree
 * and throws IntegrityException on the first problem found. It checks four things: two ports
 * connected to the same peer, a port with no ports on its switch, a logical switch that points to
 * an unknown chassis, and a duplicate port WWN. It also requires that a generated port linked by
 * WWN has the unknown-connectivity flag set at both ends.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class FabricRootImpl extends OData2RootXMLNode implements FabricRoot {

    private final ChassisSwitches chassisSwitches;
    /**
     * Built in the field initializer, which runs before the constructor body creates
     * chassisSwitches.
     */
    private final Fabrics fabrics = new Fabrics(this);
    private IVRPhysicalFabric ivrPhysicalFabric;

    FabricRootImpl(long originatorID, String originatorType, String dataSourceName) throws SchemaException {
        super(originatorID, originatorType, dataSourceName);
        this.chassisSwitches = new ChassisSwitches(this);
    }

    @Override
    public ChassisSwitch createChassisSwitch(String wwn, String ip) throws SchemaException {
        final ChassisSwitch chassisSwitch = new ChassisSwitch(this, wwn, Switch.Type.CHASSIS);
        chassisSwitch.setIP(ip);
        return chassisSwitch;
    }
    
    @Override
    public ChassisSwitch createNpvChassisSwitch(String wwn, String ip) throws SchemaException {
        final ChassisSwitch chassisSwitch = new ChassisSwitch(this, wwn, Switch.Type.NPV_CHASSIS);
        chassisSwitch.setIP(ip);
        return chassisSwitch;
    }

    @Override
    public ChassisSwitches getChassisSwitches() {
        return chassisSwitches;
    }

    @Override
    public Fabrics getFabrics() {
        return fabrics;
    }

    @Override
    public Fabric createFabric(String wwn) throws SchemaException {
        return new Fabric(this, wwn);
    }

    @Override
    public VSAN createVSAN(String wwn) throws SchemaException {
        return new VSAN(this, wwn);
    }

    @Override
    public IVRPhysicalFabric createIVRPhysicalFabric(Collection<String> ivrChassisWWNs) throws SchemaException {
        return new IVRPhysicalFabric(this, ivrChassisWWNs);
    }

    @Override
    public IVRPhysicalFabric getIVRPhysicalFabric() {
        return ivrPhysicalFabric;
    }

    @Override
    public void setIVRPhysicalFabric(IVRPhysicalFabric ivrPhysicalFabric) {
        this.ivrPhysicalFabric = ivrPhysicalFabric;
    }
    
    @Override
    public WWNAlias createSwitchZoneAlias(String alias, String wwn) throws SchemaException {
        // Aliases made here always have source Switch and object type Unknown.
        return new WWNAlias(this, WWNAlias.Source.Switch, alias, wwn, WWNAlias.ObjectType.Unknown);
    }

    @Override
    protected void doMarshallChildren(Writer writer, final int tabs) throws IOException, SchemaException {
        addAllChildren(writer, chassisSwitches, tabs);
        super.doMarshallChildren(writer, tabs);
        addAllChildren(writer, fabrics.values(), tabs);
        addChild(writer, ivrPhysicalFabric, tabs);
    }
    
    @Override
    public void checkIntegrity() throws IntegrityException {
    	// Check:
    	// - Connectivity conflict: a port cannot be connected to multiple other ports
    	// - Duplicate port
    	// - Connectivity conflict: unknown connectivity
    	// - Logical fabrics: check logical switches point to existing chassis switches
    	final Set<String> chassisWWNs = new HashSet<String>();
    	// Maps the key of each connected peer to the WWN of the port that claims it, so a second
    	// claim on the same peer is detected.
    	final Map<Key, String> connectedPortsMap = new HashMap<Key, String>(2048);
    	for (ChassisSwitch chassisSwitch : getChassisSwitches()) {
    		chassisWWNs.add(chassisSwitch.getWWN());						// mark this to make sure logical switch references it
    		checkIntegrityOfConnectedPorts(chassisSwitch.getPorts(), connectedPortsMap);
    	}
    	// Chassis connections are checked only among themselves. Fabric, physical and logical
    	// switches then share one map across all fabrics.
    	connectedPortsMap.clear();		// don't care about connectivity between chassis switches and fabric switches
    	// Maps each port WWN to its Port. It collects fabric switch, logical switch and unknown
    	// ports, for the duplicate check and the later connectivity check.
    	final Map<String, Port> allPorts = new HashMap<String, Port>(2048);
		for (Fabric fabric : getFabrics().values() ) {
			for (PhysicalSwitch switchDevice : fabric.getSwitches().values()) {
				// A fabric switch with no ports fails at once, and the message names the switch by
				// its IP.
				if (switchDevice.getPorts().isEmpty()) {
					throw new IntegrityException("Switch (" + switchDevice.getIP() + ") missing ports");
				}
				checkIntegrityOfConnectedPorts(switchDevice.getPorts(), connectedPortsMap);
				checkFabricSwitchPorts(switchDevice, allPorts);
			}
			if (fabric instanceof VSAN) {
				final VSAN vsan = (VSAN)fabric;
				for (LogicalSwitch logicalSwitch : vsan.getLogicalSwitches().values()) {
					// Every logical switch must name a chassis WWN gathered in the first loop.
					if (!chassisWWNs.contains(logicalSwitch.getChassisWWN())) {
						throw new IntegrityException("Logical switch " + logicalSwitch.getName() + " points to an invalid/non existing chassis switch!");
					}
					checkIntegrityOfConnectedPorts(logicalSwitch.getPorts(), connectedPortsMap);
					checkFabricSwitchPorts(logicalSwitch, allPorts);
				}
				// A null VSAN-enabled value counts as not enabled, so a VSAN holding logical
				// switches needs an explicit true.
				if (vsan.getLogicalSwitches().size() > 0 && !Boolean.TRUE.equals(vsan.isVsanEnabled())) {
					throw new IntegrityException("Logical switches are defined in VSAN " + vsan.getName() + " but VSAN attribute is not enabled!");
				}				
			}
		}
		// Ports of unknown devices join allPorts, so they are checked for duplicates and for
		// unknown connectivity too.
		for (Unknown unknownSwitch : getUnknowns()) {
			for (UnknownPort unknownPort : unknownSwitch.getPorts()) {
				checkPort(unknownPort, allPorts);
			}
		}
		// Search for ports connected by wwn and check isGenerated and the unknown connectivity flag
		// for both ports in the connection.
    	checkUnknownConnectivity(allPorts);
    }
    
	/**
	 * Map.put returns the earlier value for the same key. Suppose port A, then port B, both report
	 * peer P: the put for B returns A's WWN and the method throws.
	 */
	private void checkIntegrityOfConnectedPorts(SwitchPorts switchPorts, Map<Key, String> connectedPortsMap) throws IntegrityException {
		for (SwitchPort switchPort : switchPorts) {
			final ConnectedPort connectedPort = switchPort.getConnectedPort();
			if (connectedPort != null) {
				final String connectingPortWwn = connectedPortsMap.put(connectedPort.getKey(), switchPort.getWWN());
				if (connectingPortWwn != null) {
					throw new IntegrityException("The port " + connectedPort.getKey() 
							+ " is already connected to port " + connectingPortWwn);
				}
			} 
		}		
	}
    
	private void checkFabricSwitchPorts(final FabricSwitch fabricSwitch, Map<String, Port> allPorts) throws IntegrityException {
		for (final SwitchPort switchPort : fabricSwitch.getPorts()) {
			checkPort(switchPort, allPorts);
		}
	}
    
	/**
	 * The first port with a WWN is kept. A second port with the same WWN throws, and the message
	 * names both parent nodes.
	 */
	private void checkPort(Port port, Map<String, Port> allPorts) throws IntegrityException {
		final Port previousPort = allPorts.put(port.getWWN(), port);
		if (previousPort != null) {
			throw new IntegrityException("Duplicate ports " + port.getWWN() 
					+ " found on nodes "
					+ previousPort.getParent() + " and "
					+ port.getParent());
		}
	}
	
	/**
	 * Only peers given by WWN are followed, and a peer WWN not found in allPorts is ignored.
	 * Suppose port X links to Y and Y is generated: both X and Y must have the
	 * unknown-connectivity flag, otherwise this throws.
	 */
	private void checkUnknownConnectivity(Map<String, Port> allPorts) throws IntegrityException {
		for (Port port : allPorts.values()) {
			final ConnectedPort connectedPort = port.getConnectedPort();
			if (connectedPort instanceof ConnectedPortWwn) {
				final String wwn = ((ConnectedPortWwn)connectedPort).getWWN();
				final Port otherPort = allPorts.get(wwn);
				if (otherPort != null
						&& (port.isGenerated() || otherPort.isGenerated()) 
						&& (!port.isUnknownConnectivity() || !otherPort.isUnknownConnectivity())) {
					throw new IntegrityException("Unknown connectivity flag must be set on both ports " 
							+ port.getWWN() + " and " + otherPort.getWWN());
				}		
			}
		}
	}

}
