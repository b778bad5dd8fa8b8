/*
 * Action type for disconnecting two ports; AbstractTwoPortsAction supplies all the port handling,
 * and this class only supplies DISCONNECT_PORTS as its type.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;

import java.util.Map;

public class DisconnectPortsAction extends AbstractTwoPortsAction {

    private static final long serialVersionUID = 1L;

    public static final transient ActionUIType TYPE = ActionUIType.DISCONNECT_PORTS;

    public DisconnectPortsAction() {
        super(TYPE);
    }

    /**
     * Restores from stored action data; reading the parameters is left to the superclass.
     */
    public DisconnectPortsAction(ActionData other, Map actionParameters) {
        super(other, actionParameters);
    }
}
