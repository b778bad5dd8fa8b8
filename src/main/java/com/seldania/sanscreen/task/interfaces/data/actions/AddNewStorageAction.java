package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;

/**
 * Action for creating a new STORAGE.<br>
 * 
 * @see ActionUIType
 */
public class AddNewStorageAction extends AddNewDeviceAction
{

	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	/** Action UI type */
	public static final transient ActionUIType TYPE = ActionUIType.ADD_NEW_STORAGE;

	/**
	 * Constructor <br>
	 */
	public AddNewStorageAction()
	{
		// Fixes the root object type to STORAGE. The stored-data constructor passes no type and
		// relies on the parent's setActionParameters.
		super(TYPE, ObjectType.STORAGE);
	}

	/**
	 * Constructor <br>
	 * 
	 * @param other
	 * @param actionParamsMap
	 */
	public AddNewStorageAction(ActionData other, Map actionParamsMap)
	{
		super(other, actionParamsMap);
	}

}
