package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;

/**
 * Action for creating a new TAPE.<br>
 * 
 * @see ActionUIType
 */
public class AddNewTapeAction extends AddNewDeviceAction
{

	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	/** Action UI type */
	public static final transient ActionUIType TYPE = ActionUIType.ADD_NEW_TAPE;

	/**
	 * Constructor <br>
	 */
	public AddNewTapeAction()
	{
		// Fixes the root object type to TAPE. The stored-data constructor passes no type and
		// relies on the parent's setActionParameters.
		super(TYPE, ObjectType.TAPE);
	}

	/**
	 * Constructor <br>
	 * 
	 * @param other
	 * @param actionParamsMap
	 */
	public AddNewTapeAction(ActionData other, Map actionParamsMap)
	{
		super(other, actionParamsMap);
	}

}
