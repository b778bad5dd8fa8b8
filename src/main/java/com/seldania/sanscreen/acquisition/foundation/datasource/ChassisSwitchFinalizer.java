/*
 * Mirrors the ports of logical switches onto their physical chassis switches in a fabric root.
 * finalizeOdata visits every logical switch of each VSAN fabric and looks up the chassis switch by
 * the logical switch's chassis WWN. It then adds to that chassis a copy of each logical port the
 * chassis does not already hold. A missing chassis, or one whose type is not CHASSIS, raises
 * SchemaException and stops the pass, leaving ports already copied in place.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.ChassisSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.Fabric;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.LogicalSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.Port;
import com.seldania.sanscreen.acquisition.schema.odata2.Switch;
import com.seldania.sanscreen.acquisition.schema.odata2.SwitchPort;
import com.seldania.sanscreen.acquisition.schema.odata2.VSAN;

import org.apache.log4j.Logger;

public class ChassisSwitchFinalizer extends FabricFinalizer
{
	private static final Logger logger = Logger.getLogger(LogicalSwitchFinalizer.class);

	public ChassisSwitchFinalizer(FabricRoot fabricRoot)
	{
		super(fabricRoot);
	}

	@Override
	public void finalizeOdata() throws SchemaException
	{
		finalizeChassisSwitches();
	}



	protected void finalizeChassisSwitches() throws SchemaException
	{
		for(Fabric fabric : fabricRoot.getFabrics())
		{
			// Fabrics of any other type are left untouched by this finalizer.
			if(fabric instanceof VSAN) // Only VSAN fabrics are handled
			{
				VSAN vsan = (VSAN)fabric;

				for(LogicalSwitch logicalSwitch : vsan.getLogicalSwitches())
				{
					createChassisSwitchPorts(logicalSwitch);
				}
			}
		}
	}

	protected void createChassisSwitchPorts(LogicalSwitch logicalSwitch) throws SchemaException
	{
		// Get Chassis Switch
		ChassisSwitch chassisSwitch = fabricRoot.getChassisSwitches().get(logicalSwitch.getChassisWWN());
		// Every logical switch in a VSAN must name a chassis that is present in the root's chassis
		// map. Otherwise the whole pass fails.
		if(chassisSwitch == null) throw new SchemaException("Logical switch "+logicalSwitch.getKey()+" has no corresponding chassis switch with WWN "+logicalSwitch.getChassisWWN());


		// Verify Chassis Flag
		if(chassisSwitch.getSwitchType() != Switch.Type.CHASSIS)
		{
			throw new SchemaException("Unexpected chassis switch type: "+chassisSwitch.getSwitchType()+ " for logical switch "+logicalSwitch.getKey());
		}

		for(SwitchPort logicalSwitchPort : logicalSwitch.getPorts())
		{
			createChassisSwitchPort(chassisSwitch, logicalSwitchPort);
		}
	}

	protected void createChassisSwitchPort(ChassisSwitch chassisSwitch, SwitchPort logicalSwitchPort) throws SchemaException
	{
		// Already decorated
		if(chassisSwitch.getPorts().find(logicalSwitchPort.getWWN()) != null)
		{
			// A port WWN already on the chassis is left as it is. When several logical switches
			// share a chassis or repeat a WWN, only the first copy is made and later ones are
			// skipped.
			return;
		}

		// Add Chassis Switch Port
		SwitchPort chassisSwitchPort = chassisSwitch.createPort(logicalSwitchPort.getWWN());
		chassisSwitchPort.copyAttributes(logicalSwitchPort);
		// The new port receives the logical port's attributes before it joins the chassis port
		// list.
		chassisSwitch.getPorts().add(chassisSwitchPort);

		// Copy connections from logical switch port
		if(logicalSwitchPort.getPortType() != Port.Type.EX_PORT)
		{
			// EX ports keep their connectivity on the logical switch only. Every other port type
			// also has its connections copied to the chassis port.
			SwitchUtils.copyPortConnectivity(logicalSwitchPort, chassisSwitchPort);
		}

		if(logger.isDebugEnabled()) logger.debug("Created chassis switch port "+chassisSwitchPort.getWWN());
	}

}
