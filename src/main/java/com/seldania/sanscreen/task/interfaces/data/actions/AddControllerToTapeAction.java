/*
 * Adds a controller to a tape device by giving AddNodeToDeviceAction the ADD_CONTROLLER_TO_TAPE
 * action type and, for a new action, the TAPE object type.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;

public class AddControllerToTapeAction extends AddNodeToDeviceAction{

	private static final long serialVersionUID = 1L;
	public final static transient ActionUIType TYPE= ActionUIType.ADD_CONTROLLER_TO_TAPE;
	
	
	public AddControllerToTapeAction() {
		super(TYPE, ObjectType.TAPE);
	}
	/**
	 * Takes no type arguments; the superclass works from the stored task data.
	 */
	public AddControllerToTapeAction(final ActionData task, final Map planHistoryParamDifferences) {
		super(task, planHistoryParamDifferences);
	}

}
