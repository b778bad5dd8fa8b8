package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.types.ObjectType;

import java.util.HashMap;
import java.util.Map;

/**
 * Action for creating a new device.<br>
 * Supported devices : host, storage, tape.<br>
 * 
 * @see ActionUIType
 */
public abstract class AddNewDeviceAction extends Action
{
	/** Action's device param */
	DeviceParam deviceParam = new DeviceParam("");

	/** Old device's params */
	DeviceParam oldDeviceParam;

	/**
	 * Constructor <br>
	 * 
	 * @param actionUIType
	 *            - type of the action
	 * @param objectType
	 *            - type of the root object
	 */
	public AddNewDeviceAction(ActionUIType actionUIType, ObjectType objectType)
	{
		super(actionUIType);
		// Only the object type is written here, since a new action has no stored parameters to
		// read. oldDeviceParam stays null until setActionParameters runs.
		deviceParam.setObjectType(this, objectType);
	}

	/**
	 * @param other
	 * @param actionParamsMap
	 */
	public AddNewDeviceAction(ActionData other, Map actionParamsMap)
	{
		super(other, actionParamsMap);
		// Rebuilds deviceParam from the copied parameters. This replaces the empty param set up by
		// the field initializer.
		setActionParameters();
	}

	/**
	 * Get the device param
	 * @return the deviceParam
	 */
	public DeviceParam getDeviceParam()
	{
		return deviceParam;
	}

	/**
	 * Get object type <br>
	 * 
	 * @return object type <br>
	 */
	public ObjectType getObjectType()
	{
		return deviceParam.getObjectType();
	}

	/**
	 * Set device type <br>
	 * 
	 * @param objectType
	 *            - root object type <br>
	 */
	public void setObjectType(ObjectType objectType)
	{
		deviceParam.setObjectType(this, objectType);
	}

	/**
	 * Get ip of the device <br>
	 * 
	 * @return ip of the device <br>
	 */
	public String getIp()
	{
		return deviceParam.getIdentifier();
	}

	/**
	 * Set ip of the device <br>
	 * 
	 * @param ip
	 *            of the device <br>
	 */
	public void setIp(String ip)
	{
		deviceParam.setIdentifier(this, ip);
	}

	/**
	 * Get alias of the device <br>
	 * 
	 * @return alias of the device <br>
	 */
	public String getAlias()
	{
		return deviceParam.getAlias();
	}

	/**
	 * Set alias of the device <br>
	 * 
	 * @param alias
	 *            of the device <br>
	 */
	public void setAlias(String alias)
	{
		deviceParam.setAlias(this, alias);
	}

	@Override
	public Map getUpdateParams()
	{
		// An action built with the type constructor (oldDeviceParam null) or with an unchanged
		// device reports null, not an empty map.
		if (oldDeviceParam == null || oldDeviceParam.equals(deviceParam))
		{
			return null;
		}
		Map paramsMap = new HashMap();
		paramsMap.put(oldDeviceParam, deviceParam);
		return paramsMap;
	}

	@Override
	public void setActionParameters()
	{
		deviceParam = DeviceParam.getDeviceParam(this,"");
		// Snapshot taken right after loading; getUpdateParams compares against it to detect edits
		// made through the setters.
		oldDeviceParam = new DeviceParam(deviceParam);
	}
}
