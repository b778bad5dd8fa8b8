/*
 * Node-removal action whose root device type is STORAGE and whose action type is
 * REMOVE_CONTROLLER_FROM_STORAGE. All parameter handling comes from RemoveNodeFromDeviceAction.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;

public class RemoveControllerFromStorageAction extends RemoveNodeFromDeviceAction {
    private static final long                             serialVersionUID = 1L;
    public final static transient ActionUIType TYPE                      = ActionUIType.REMOVE_CONTROLLER_FROM_STORAGE;
    public RemoveControllerFromStorageAction () {
        super (TYPE, ObjectType.STORAGE);
    }
    /**
     * Restores a stored action; the parent constructor rebuilds the root and node params from the
     * map.
     */
    public RemoveControllerFromStorageAction (final ActionData otherData, @SuppressWarnings ("rawtypes") final Map actionParameters) {
        super (otherData, actionParameters);
    }
}
