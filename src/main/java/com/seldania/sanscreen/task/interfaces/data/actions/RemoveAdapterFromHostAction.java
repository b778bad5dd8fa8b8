/*
 * Node-removal action whose root device type is HOST and whose action type is
 * REMOVE_ADAPTER_FROM_HOST. All parameter handling comes from RemoveNodeFromDeviceAction.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;

public class RemoveAdapterFromHostAction extends RemoveNodeFromDeviceAction {
    private static final long                             serialVersionUID = 1L;
    public final static transient ActionUIType TYPE                      = ActionUIType.REMOVE_ADAPTER_FROM_HOST;
    public RemoveAdapterFromHostAction () {
        super (TYPE, ObjectType.HOST);
    }
    /**
     * Restores a stored action; the parent constructor rebuilds the root and node params from the
     * map.
     */
    public RemoveAdapterFromHostAction (final ActionData otherData,
                    @SuppressWarnings ("rawtypes") final Map actionParameters) {
        super (otherData, actionParameters);
    }
}
