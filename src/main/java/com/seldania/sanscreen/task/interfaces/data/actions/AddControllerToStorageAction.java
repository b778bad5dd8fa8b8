/*
 * Adds a controller to a storage device by giving AddNodeToDeviceAction the
 * ADD_CONTROLLER_TO_STORAGE action type and, for a new action, the STORAGE object type.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;

public class AddControllerToStorageAction extends AddNodeToDeviceAction{

	private static final long serialVersionUID = 1L;
	public final static transient ActionUIType TYPE= ActionUIType.ADD_CONTROLLER_TO_STORAGE;
	
	
	public AddControllerToStorageAction() {
		super(TYPE, ObjectType.STORAGE);
	}
	/**
	 * Takes no type arguments; the superclass works from the stored task data.
	 */
	public AddControllerToStorageAction(final ActionData task, final Map planHistoryParamDifferences) {
		super(task, planHistoryParamDifferences);
	}

}
