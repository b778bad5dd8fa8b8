package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.inventory.ZoneMemberType;

import java.util.Map;

/**
 * Action for creating a new zone member.<br>
 * Add new zone member with WWN of device port<br>
 * 
 * @see ActionUIType
 */

public class AddNewZoneMemberWwnAction extends AddZoneMemberAction
{

	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	/** Action UI type */
	public static final transient ActionUIType TYPE = ActionUIType.ADD_NEW_ZONE_MEMBER_WWN;

	/**
	 * Constructor <br>
	 * 
	 * @param zoneMemberType
	 */
	public AddNewZoneMemberWwnAction(ZoneMemberType zoneMemberType)
	{
		// The member type comes from the caller rather than being fixed, so this one action type
		// can carry different zone member types.
		super(TYPE, zoneMemberType);
	}

	/**
	 * Constructor <br>
	 * 
	 * @param other
	 * @param actionParamsMap
	 */
	public AddNewZoneMemberWwnAction(ActionData other, Map actionParamsMap)
	{
		super(other, actionParamsMap);
	}

}
