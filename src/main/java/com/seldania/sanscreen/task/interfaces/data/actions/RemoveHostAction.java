/*
 * Device-removal action fixed to ObjectType.HOST with action type REMOVE_HOST. The IP, alias and
 * parameter restore all come from RemoveDeviceAction.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;

public class RemoveHostAction extends RemoveDeviceAction {
    private static final long serialVersionUID = 1L;

    public final static transient ActionUIType TYPE             = ActionUIType.REMOVE_HOST;

    public RemoveHostAction () {
        super (TYPE, ObjectType.HOST);
    }

    /**
     * Rebuilds the host param from stored data through the parent constructor.
     */
    public RemoveHostAction (final ActionData otherData, @SuppressWarnings ("rawtypes") final Map actionParameters) {
        super (otherData, actionParameters);
    }
}
