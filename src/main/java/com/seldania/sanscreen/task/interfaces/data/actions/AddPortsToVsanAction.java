package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.inventory.Port;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.FabricParam;
import com.seldania.sanscreen.task.interfaces.data.params.PortParam;
import com.seldania.sanscreen.types.ObjectType;

import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Action for adding a port to a VSAN.<br>
 * Actions uses the switch DeviceParam and the vsan FabricParam to save its params.
 * Supported devices: vsan.<br>
 */
public class AddPortsToVsanAction extends Action
{
	
	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	/** Action UI type */
	public static final transient ActionUIType TYPE = ActionUIType.ADD_PORTS_TO_VSAN;

	/** Ports for adding to VSAN */
	private PortParam[] ports = new PortParam[0];

	/** Switch param */
	private DeviceParam switchParam = new DeviceParam("");

	/** VSAN param */
	private FabricParam vsanParam = new FabricParam("");

	/**
	 * Constructor <br>
	 */
	public AddPortsToVsanAction()
	{
		// Switch, VSAN and ports start empty and are filled through the setters.
		super(TYPE);
	}

	/**
	 * Constructor <br>
	 * 
	 * @param other
	 * @param actionParamsMap
	 */
	public AddPortsToVsanAction(ActionData other, Map actionParamsMap)
	{
		super(other, actionParamsMap);
		setActionParameters();
	}

	/**
	 * Sets the switch param asociated with this action.
	 * @param device - the switch.
	 */
	public void setSwitch(Device device)
	{
		switchParam.setDeviceParam(this,device);
	}
	
	/**
	 * Sets the switch param asociated with this action.
	 * @param type - the switch object type
	 * @param alias - the switch alias
	 * @param identifier - the switch identifier
	 */
	public void setSwitch(ObjectType type, String alias, String identifier)
	{
		switchParam.setObjectType(this, type);
		switchParam.setAlias(this, alias);
		switchParam.setIdentifier(this, identifier);
	}
	
	/**
	 * Return the switch param asociated with this action.
	 * @return the switch param.
	 */
	public DeviceParam getSwitchParam()
	{
		return switchParam;
	}
	
	/**
	 * Set the vsan param in the action. This param must contain the principal device param.
	 * @param vsan - the vsan param (including pricipal param) to set.
	 */
	public void setVsanParam(FabricParam vsan)
	{
		// Writes into the existing vsanParam instead of replacing the field.
		vsanParam.setFabricParam(this,vsan);
	}
	
	/**
	 * Set the vsan params and principal params in the action.
	 * @param vsan - the vsan (virtual switch) to set in the action.
	 * @param principal - the switch that is the principal of the vsan
	 */
	public void setVsanParam(Device vsan, Device principal)
	{
		vsanParam.setFabricParam(this,vsan, principal);
	}
	
	/**
	 * Get the vsan param of the action
	 * @return the vsan params or null if not found
	 */
	public FabricParam getVsanParam()
	{
		return vsanParam;
	}

	/**
	 * @return the ports
	 */
	public PortParam[] getPorts()
	{
		return ports;
	}

	/**
	 * Set the ports
	 * @param ports the ports to set
	 */
	public void setPorts(List ports)
	{
		this.ports = PortParam.toActionParams(this,ports);
	}
	
	/**
	 * Set the ports
	 * @param ports the ports to set
	 */
	public void setPorts(PortParam[] ports)
	{
		this.ports = PortParam.toActionParams(this,ports);
	}

	/**
	 * Set the ports
	 * @param ports the ports to set
	 */
	public void setPorts(Port[] ports)
	{
		this.ports = PortParam.toActionParams(this,ports);
	}
	
	@Override
	public String getDescription(ResourceBundle resourceBundle)
	{
		// PORT_LIST is added only when there are ports, so with no ports the template gets no port
		// list.
		if (resourceBundle != null)
		{
			// fill ports
			if (ports != null && ports.length > 0)
				getActionParameters().put("PORT_LIST", PortParam.getDescription(resourceBundle , ports, ObjectType.SWITCH,true));

			// Paired with cleanDescription below, which removes what is added here once the text
			// is built.
			FabricParam.fillDescription(this, resourceBundle,vsanParam);
		}

		String description = super.getDescription(resourceBundle);

		// remove the description params
		if (resourceBundle != null)
		{
			// Description keys are removed after rendering so they don't remain in the action
			// parameters.
			getActionParameters().remove("PORT_LIST");
			FabricParam.cleanDescription(this);
		}
		return description;
	}

	@Override
	public void setActionParameters()
	{
		switchParam = DeviceParam.getDeviceParam(this, "");
		vsanParam = FabricParam.getFabricParam(this, "");
		ports = PortParam.getActionParams(this);
		// Each loaded port is linked to the loaded switch param, which is the ports' root.
		for (int i = 0 ; i < ports.length ; i++)
		{
			PortParam p = ports[i];
			p.setRootParam(switchParam);
		}
	}

	@Override
	public boolean updateParams(Map paramsMap)
	{
		// All three updates always run, and none is skipped when an earlier one reports a change.
		// The result is true if any of them changed something.
		boolean res1 = Consistency.updateDeviceParam(this, paramsMap, switchParam);
		boolean res2 = Consistency.updateFabricParam(this, paramsMap, vsanParam);
		boolean res3 = Consistency.updatePortParam(this,paramsMap,ports);
		
		return res1||res2||res3;
	}
	

	
}
