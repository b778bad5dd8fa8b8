package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.PortParam;
import com.seldania.sanscreen.types.ObjectType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * Action for adding a node to a device.<br>
 */
public abstract class AddNodeToDeviceAction extends Action
{
	/** Parameters prefixes */
	public transient static final String ROOT_ = "ROOT_";

	/** Parameters prefixes */
	public transient static final String NODE_ = "NODE_";

	/** Root param (the device) */
	private DeviceParam rootParam = new DeviceParam(ROOT_);

	/** The old root params */
	private DeviceParam oldRootParam;

	/** Node param (new node for the root) */
	private DeviceParam nodeParam = new DeviceParam(NODE_);

	/** The old node param */
	private DeviceParam oldNodeParam;

	/** The initiator node ports */
	private PortParam[] ports = new PortParam[0];

	/** The old ports */
	private PortParam[] oldPorts = new PortParam[0];

	/**
	 * Constructor of an Add Node To Device Action<br>
	 * 
	 * @param actionType
	 * @param rootType
	 */
	public AddNodeToDeviceAction(ActionUIType actionType, ObjectType rootType)
	{
		super(actionType); // don't call setActionParameters because we are defining the object (so it won't find parameters). 
		rootParam.setObjectType(this,rootType);
		// The node type is derived from the root type only here. A later setDeviceType changes the
		// root but leaves the node type as it was.
		nodeParam.setObjectType(this,ObjectType.getNodeFromRoot(rootType));
	}

	/**
	 * Constructor <br>
	 * 
	 * @param other
	 * @param actionParamsMap
	 */
	public AddNodeToDeviceAction(ActionData other, Map actionParamsMap)
	{
		super(other, actionParamsMap);
		setActionParameters();
		
	}

	public DeviceParam getNodeParam()
	{
		return nodeParam;
	}

	public DeviceParam getRootParam()
	{
		return rootParam;
	}

	/**
	 * Get device IP <br>
	 * 
	 * @return device IP <br>
	 */
	public String getDeviceIp()
	{
		return rootParam.getIdentifier();
	}

	/**
	 * Set device IP <br>
	 * 
	 * @param deviceIp
	 *            - the device IP <br>
	 */
	public void setDeviceIp(String deviceIp)
	{
		rootParam.setIdentifier(this,deviceIp);
	}

	/**
	 * Get Device alias <br>
	 * 
	 * @return Device alias <br>
	 */
	public String getDeviceAlias()
	{
		return rootParam.getAlias();
	}

	/**
	 * Set Device alias <br>
	 * 
	 * @param deviceAlias
	 *            - the Device alias <br>
	 */
	public void setDeviceAlias(String deviceAlias)
	{
		rootParam.setAlias(this,deviceAlias);
	}

	/**
	 * Set Device's Device Type <br>
	 * 
	 * @param deviceType
	 *            - Device's attached Device Type <br>
	 */
	public void setDeviceType(ObjectType deviceType)
	{
		rootParam.setObjectType(this,deviceType);
	}

	/**
	 * Get the object type <br>
	 * 
	 * @return the object type <br>
	 */
	public ObjectType getDeviceType()
	{
		return rootParam.getObjectType();
	}

	/**
	 * Set the device IP and alias from the given device <br>
	 * 
	 * @param device
	 */
	public void setDevice(Device device)
	{
		if (device != null)
		{
			setDeviceIp(device.getIp());
			setDeviceAlias(device.getAlias());
		}
		else
		{
			setDeviceIp(null);
			setDeviceAlias(null);
		}
	}

	/**
	 * Get node WWN <br>
	 * 
	 * @return node WWN <br>
	 */
	public String getNodeWWN()
	{
		return nodeParam.getIdentifier();
	}

	/**
	 * Set node WWN <br>
	 * 
	 * @param nodeWwn
	 *            - the node WWN <br>
	 */
	public void setNodeWWN(String nodeWwn)
	{
		if (nodeWwn != null)
			nodeWwn = nodeWwn.toUpperCase();
		nodeParam.setIdentifier(this,nodeWwn);
	}

	/**
	 * Get the ports <br>
	 * 
	 * @return ports <br>
	 */
	public PortParam[] getPorts()
	{
		return ports;
	}

	/**
	 * Set the ports <br>
	 * 
	 * @param portsWwn
	 *            - the ports <br>
	 */
	public void setPorts(List portsWwn)
	{
		ports = PortParam.toActionParams(this, portsWwn);
	}

	/**
	 * Set the ports
	 * @param ports the ports to set
	 */
	public void setPorts(PortParam[] ports)
	{
		this.ports = PortParam.toActionParams(this, ports);
	}

	@Override
	public void setActionParameters()
	{
		rootParam = DeviceParam.getDeviceParam(this, ROOT_);
		nodeParam = DeviceParam.getDeviceParam(this, NODE_);
		ports = PortParam.getActionParams(this);
		
		// Snapshots are taken after loading, so getUpdateParams can tell which edits were made
		// later.
		oldRootParam = new DeviceParam(rootParam);
		oldNodeParam = new DeviceParam(nodeParam);
		oldPorts = PortParam.getActionParams(this);
		
		// Node and ports are linked to their root device. Old copies link to the old root and new
		// copies to the new root.
		nodeParam.setParentParam(rootParam);
		oldNodeParam.setParentParam(oldRootParam);
		for (int i = 0 ; i < ports.length ; i++)
		{
			PortParam p = ports[i];
			// Indexed by ports.length; oldPorts comes from the same stored parameters as ports.
			PortParam oldP = oldPorts[i];
			p.setRootParam(rootParam);
			oldP.setRootParam(oldRootParam);
		}

	}

	@Override
	public Map getUpdateParams()
	{
		Map paramsMap = new HashMap();
		// A changed root alone is enough to report the node, because the node entry carries its
		// parent device.
		if (!nodeParam.equals(oldNodeParam) || !rootParam.equals(oldRootParam))
		{
			// The links are applied again just before reporting, so the key refers to the old root
			// and the value to the new one.
			oldNodeParam.setParentParam(oldRootParam);
			nodeParam.setParentParam(rootParam);
			paramsMap.put(oldNodeParam, nodeParam);
		}
		// Only indices present in both arrays are compared; extra ports in the longer array
		// produce no entry.
		int maxSize = Math.min(ports.length, oldPorts.length);
		for (int i = 0 ; i < maxSize ; i++)
		{
			// A root change reports every compared port, even when the port itself is unchanged.
			if (!oldPorts[i].equals(ports[i]) || !rootParam.equals(oldRootParam))
			{
				oldPorts[i].setRootParam(oldRootParam);
				ports[i].setRootParam(rootParam);
				paramsMap.put(oldPorts[i], ports[i]);
			}
		}
		return paramsMap;
	}

	/* (non-Javadoc)
	 * @see com.seldania.sanscreen.task.interfaces.data.Action#updateParams(java.util.Map)
	 */
	@Override
	public boolean updateParams(Map paramsMap)
	{
		// Only the root device is matched against the update map here. Node and port entries are
		// not updated by this call.
		return Consistency.updateDeviceParam(this, paramsMap, rootParam);
	}
}
