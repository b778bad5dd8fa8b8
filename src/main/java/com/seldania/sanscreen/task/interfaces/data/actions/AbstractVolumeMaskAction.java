/*
 * Base for volume-mask actions: its constructors pass straight through to Action, and a static
 * helper finds the initiator WWN of a host port.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.PortParam;
import com.seldania.sanscreen.task.interfaces.data.params.VolumeMaskParam;

import java.util.Map;

public abstract class AbstractVolumeMaskAction extends Action {

	public AbstractVolumeMaskAction(final ActionUIType actionType){
		super(actionType);
	}

	public AbstractVolumeMaskAction(final String owner, final String comments,
			final ActionUIType actionType) {
		super(owner, comments, actionType);
	}

	public AbstractVolumeMaskAction(final ActionData task,
			final Map planHistoryParamDifferences) {
		super(task, planHistoryParamDifferences);
	}


	/**
	 * vm must not be null; its host port and adapter params are passed on.
	 */
	public static String getInitiatorWwn(final VolumeMaskParam vm) {
		return getInitiatorWwn(vm.getHostPortParam(), vm.getHostAdapterParam());
	}

	/**
	 * port must not be null; adapter is only read when the port's WWN is null, so a port with a
	 * WWN never touches it.
	 */
	public static String getInitiatorWwn(final PortParam port, final DeviceParam adapter) {
		String inWwn = port.getWwn();
		// fall back to the adapter identifier when the port has no WWN
		if( inWwn == null ) inWwn = adapter.getIdentifier();
		
		return inWwn;
	}
}
