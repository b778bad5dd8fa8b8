package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.inventory.ZoneMemberType;

import java.util.Map;

/**
 * Action for creating a new zone member given by a switch port.<br>
 * 
 * @see ActionUIType
 */

public class AddNewZoneMemberSwitchPortAction extends AddZoneMemberAction
{

	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	/** Action UI type */
	public static final transient ActionUIType TYPE = ActionUIType.ADD_NEW_ZONE_MEMBER_SWITCH_PORT;

	/**
	 * Constructor <br>
	 * Creates the action with a switch port zone member type
	 */
	public AddNewZoneMemberSwitchPortAction()
	{
		// The member type is fixed to SWITCH_PORT here. The WWN variant instead takes its member
		// type from the caller, so both share AddZoneMemberAction.
		super(TYPE, ZoneMemberType.SWITCH_PORT);
	}

	/**
	 * Constructor <br>
	 * 
	 * @param other
	 * @param actionParamsMap
	 */
	public AddNewZoneMemberSwitchPortAction(ActionData other, Map actionParamsMap)
	{
		super(other, actionParamsMap);
	}
}
