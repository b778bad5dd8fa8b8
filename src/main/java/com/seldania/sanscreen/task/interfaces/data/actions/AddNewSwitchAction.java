package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.inventory.Port;
import com.seldania.sanscreen.task.interfaces.data.params.BladeParam;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.FabricParam;
import com.seldania.sanscreen.task.interfaces.data.params.FabricPolicy;
import com.seldania.sanscreen.task.interfaces.data.params.PortParam;
import com.seldania.sanscreen.task.interfaces.data.params.SwitchPolicy;
import com.seldania.sanscreen.types.DomainIdTypeType;
import com.seldania.sanscreen.types.ObjectType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Action for creating a new switch with its ports, blades and policies.<br>
 * A vsan is created by setting vsan to true.
 */
public class AddNewSwitchAction extends Action
{

	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	/** Action UI type */
	public static final transient ActionUIType TYPE = ActionUIType.ADD_NEW_SWITCH;

	/** Virtual SAN */
	public static final transient String VSAN = "VSAN";

	/** Default fabric policy */
	public static final FabricPolicy DEFAULT_FABRIC_POLICY = new FabricPolicy();

	/** Default switch policy */
	public static final SwitchPolicy DEFAULT_SWITCH_POLICY = new SwitchPolicy(2, DomainIdTypeType.STATIC, 1);

	/** is of type virtual SAN */
	private boolean vsan = false;

	/** switch policy */
	private SwitchPolicy switchPolicy;

	/** fabric policy */
	private FabricPolicy fabricPolicy;

	/** Root param that represents the fabric for non vsan */
	DeviceParam switchParam = new DeviceParam("");

	/** Old root params */
	DeviceParam oldSwitchParam;

	/** New switch ports */
	private PortParam[] ports = new PortParam[0];

	/**  Old switch ports */
	private PortParam[] oldPorts = new PortParam[0];

	/** switch blades */
	private BladeParam[] blades;

	
	/**
	 * Constructor <br>
	 */
	public AddNewSwitchAction()
	{
		super(TYPE);
		// Only the object type is set. oldSwitchParam stays null until setActionParameters runs
		// from the stored-data constructor.
		switchParam.setObjectType(this, ObjectType.SWITCH);
	}

	/**
	 * Constructor <br>
	 * 
	 * @param other
	 * @param actionParamsMap
	 */
	public AddNewSwitchAction(ActionData other, Map actionParamsMap)
	{
		super(other, actionParamsMap);
		setActionParameters();
	}

	public DeviceParam getSwitchParam()
	{
		return switchParam;
	}

	/**
	 * Get the switch WWN <br>
	 * 
	 * @return the switch WWN <br>
	 */
	public String getSwitchWwn()
	{
		return switchParam.getIdentifier();
	}

	/**
	 * Set the switch WWN <br>
	 * 
	 * @param switchWwn - the switch WWN <br>
	 */
	public void setSwitchWwn(String switchWwn)
	{
		if (switchWwn != null)
			switchWwn = switchWwn.toUpperCase();
		switchParam.setIdentifier(this, switchWwn);
	}

	/**
	 * Is the fabric of type Vsan <br>
	 * 
	 * @return true if it is a vsan
	 */
	public boolean isVsan()
	{
		return vsan;
	}

	/**
	 * Return the switch policy
	 * @return the switch policy
	 */
	public SwitchPolicy getSwitchPolicy()
	{
		return switchPolicy;
	}

	/**
	 * Set the switch policy
	 * @param switchPolicy the switch policy to set
	 */
	public void setSwitchPolicy(SwitchPolicy switchPolicy)
	{
		this.switchPolicy = switchPolicy;
		// The field and the action parameters are kept in step. A null policy removes the policy's
		// entries instead of leaving the previous ones.
		if (switchPolicy != null)
			switchPolicy.toActionParameters(this);
		else
			SwitchPolicy.removeActionParameters(this);
	}

	/**
	 * Return the fabric policy
	 * @return the fabric policy
	 */
	public FabricPolicy getFabricPolicy()
	{
		return fabricPolicy;
	}

	/**
	 * Set the fabric policy
	 * @param fabricPolicy the fabric policy to set
	 */
	public void setFabricPolicy(FabricPolicy fabricPolicy)
	{
		this.fabricPolicy = fabricPolicy;
		if (fabricPolicy != null)
			fabricPolicy.toActionParameters(this);
		else
			FabricPolicy.removeActionParameters(this);
	}

	/**
	 * Set Vsan <br>
	 * 
	 * @param vsan
	 *            true if it's a vsan
	 */
	public void setVsan(boolean vsan)
	{
		// setActionParameters reads vsan back from this VSAN entry, so the parameter and the field
		// must agree.
		setActionParameter(VSAN, vsan);
		this.vsan = vsan;
	}

	/**
	 * Get the switch alias <br>
	 * 
	 * @return the switch alias <br>
	 */
	public String getSwitchAlias()
	{
		return switchParam.getAlias();
	}

	/**
	 * Set the switch alias <br>
	 * 
	 * @param switchAlias
	 *            - the switch alias <br>
	 */
	public void setSwitchAlias(String switchAlias)
	{
		this.switchParam.setAlias(this, switchAlias);
	}

	/**
	 * @return the switch ports
	 */
	public PortParam[] getPorts()
	{
		return ports;
	}

	/**
	 * Set the switch ports
	 * @param ports the switch ports to set
	 */
	public void setPorts(List ports)
	{
		if (ports == null)
			ports = new LinkedList();
		// A null list is treated as empty, so ports is never null after this call.
		this.ports = PortParam.toActionParams(this,ports);
	}

	/**
	 * Set the switch ports
	 * @param ports the switch ports to set
	 */
	public void setPorts(Port[] ports)
	{
		if (ports == null)
			ports = new Port[0];
		this.ports = PortParam.toActionParams(this,ports);
	}

	/**
	 * Set the switch ports
	 * @param ports the switch ports to set
	 */
	public void setPorts(PortParam[] ports)
	{
		if (ports == null)
			ports = new PortParam[0];
		this.ports = PortParam.toActionParams(this,ports);
	}

	/**
	 * @return the switch blades
	 */
	public BladeParam[] getBlades()
	{
		return blades;
	}

	/**
	 * @param blades
	 *            - the switch blades to set
	 */
	public void setBlades(BladeParam[] blades)
	{
		// Null becomes an empty array before the params are written and the field is stored.
		// getBlades stays null until a setter or setActionParameters runs.
		if (blades == null)
			blades = new BladeParam[0];
		BladeParam.toActionParams(this,blades);
		this.blades = blades;
	}

	/**
	 * Fill the switch WWN and alias from the given device
	 * @param switchDevice - the switch
	 */
	public void setSwitch(Device switchDevice)
	{
		if (switchDevice != null)
		{
			setSwitchWwn(switchDevice.getWwn());
			setSwitchAlias(switchDevice.getAlias());
		}
		else
		{
			// A null device clears both WWN and alias rather than keeping the previous switch's
			// values.
			setSwitchWwn(null);
			setSwitchAlias(null);
		}
	}

	@Override
	public String getDescription(ResourceBundle resourceBundle)
	{
		// fill the policy params
		// virtual switch does not have the policy
		if (resourceBundle != null)
		{
			// Policy text is added only for a non-VSAN switch with both policies set. With only
			// one policy set, neither is shown.
			if (!isVsan() && switchPolicy != null && fabricPolicy != null)
			{
				getActionParameters().put("SWITCH_POLICY", switchPolicy.getDescription(resourceBundle));
				getActionParameters().put("FABRIC_POLICY", fabricPolicy.getDescription(resourceBundle));
			}
			if (isVsan())
			{
				// A VSAN gets an empty WITH_POLICY entry instead of the policy text.
				getActionParameters().put("WITH_POLICY", "");
			}
		}

		String description = super.getDescription(resourceBundle);

		// remove the policy params
		if (resourceBundle != null)
		{
			// These keys exist only while super.getDescription runs. Removing them afterwards
			// keeps them out of the action parameters.
			getActionParameters().remove("WITH_POLICY");
			getActionParameters().remove("SWITCH_POLICY");
			getActionParameters().remove("FABRIC_POLICY");
		}
		return description;
	}
	
	@Override
	public void setActionParameters()
	{
		// vsan defaults to false when the VSAN parameter is absent.
		vsan = getActionParameter(VSAN, false);
		switchParam = DeviceParam.getDeviceParam(this,"");
		oldSwitchParam = new DeviceParam(switchParam);
		ports = PortParam.getActionParams(this);
		// A second read gives the baseline that getUpdateParams compares ports against.
		oldPorts = PortParam.getActionParams(this);
		blades = BladeParam.getActionParams(this);
		switchPolicy = SwitchPolicy.getSwitchPolicy(this);
		fabricPolicy = FabricPolicy.getFabricPolicy(this);
	}

	@Override
	public Map getUpdateParams()
	{
		Map paramsMap = new HashMap();
		if (oldSwitchParam != null && !switchParam.equals(oldSwitchParam))
		{
			// For a non-VSAN switch the switch also stands for its fabric. A changed WWN or alias
			// is therefore also reported as a fabric change built from the same values.
			if (!isVsan())
			{
				FabricParam fabric = new FabricParam(
						switchParam.getIdentifier(),
						switchParam.getIdentifier(),
						switchParam.getAlias(),
						switchParam.getIdentifier());
				FabricParam oldFabric = new FabricParam(
						oldSwitchParam.getIdentifier(),
						oldSwitchParam.getIdentifier(),
						oldSwitchParam.getAlias(),
						oldSwitchParam.getIdentifier());
				paramsMap.put(oldFabric, fabric);
			}
			paramsMap.put(oldSwitchParam, switchParam);
		}
		// Only indices present in both arrays are compared. For example, 3 old and 5 new ports
		// compare indices 0 to 2, and ports 3 and 4 produce no entry.
		int maxSize = Math.min(ports.length, oldPorts.length);
		for (int i = 0 ; i < maxSize ; i++)
		{
			
			if (!oldPorts[i].equals(ports[i]))
			{
				
				// Changed ports are tied to the new and old switch params respectively before
				// being used as map value and key.
				ports[i].setRootParam(switchParam);
				oldPorts[i].setRootParam(oldSwitchParam);
				
				paramsMap.put(oldPorts[i],ports[i]);
			}
		}
		return paramsMap;
	}
}
