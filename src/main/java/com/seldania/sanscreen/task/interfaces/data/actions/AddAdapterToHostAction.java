/*
 * Adds an adapter to a host by giving AddNodeToDeviceAction the ADD_ADAPTER_TO_HOST action type
 * and, for a new action, the HOST object type.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;

public class AddAdapterToHostAction extends AddNodeToDeviceAction {

	private static final long serialVersionUID = 1L;
	public final static transient ActionUIType TYPE= ActionUIType.ADD_ADAPTER_TO_HOST;
	
	 
	public AddAdapterToHostAction() {
		super(TYPE, ObjectType.HOST);	
	}
	/**
	 * Takes no type arguments; the superclass works from the stored task data.
	 */
	public AddAdapterToHostAction(final ActionData task, final Map planHistoryParamDifferences) {
		super(task, planHistoryParamDifferences);
	}
	
}
