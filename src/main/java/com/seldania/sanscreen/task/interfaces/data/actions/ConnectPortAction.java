/*
 * Models an action that connects one port, holding the port and its root device. Setters write
 * into the inherited action-parameter map, and the restoring constructor reads both back through
 * setActionParameters. getDescription adds the PORT and PORT_SHORT keys only while the superclass
 * renders the text, and updateParams lets Consistency update the port.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Port;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.PortParam;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;
import java.util.ResourceBundle;

public class ConnectPortAction extends Action {

    private static final long serialVersionUID = 1L;

    public static final transient ActionUIType TYPE = ActionUIType.CONNECT_PORT;

    /**
     * Protected, so subclasses can read and replace these parameters.
     */
    protected PortParam portParam = new PortParam("");
    // the root device of the port
    protected DeviceParam portRoot = new DeviceParam("");

    public ConnectPortAction() {
        super(TYPE);
    }

    public ConnectPortAction(ActionData other, Map actionParameters) {
        super(other, actionParameters);

        setActionParameters();
    }

    public PortParam getPortParam() {
        return portParam;
    }

    /**
     * Copies the port and takes the root device from the port's root fields; null clears both, so
     * the two never describe different ports.
     */
    public void setPortParam(Port portParam) {
        if (portParam != null) {
            this.portParam.setPortParam(this, portParam);
            this.portRoot.setDeviceParam(this, portParam.getRootType(), portParam.getRootIdentifier(), portParam.getRootAlias());
        } else {
            this.portParam.setPortParam(this, (PortParam) null);
            this.portRoot.setDeviceParam(this, (DeviceParam) null);
        }
    }

    /**
     * Sets only the port fields; the root must be set separately through setPort1Root.
     */
    public void setPort1(String wwn, int blade, int number, String displayName) {
        portParam.setPortParam(this, wwn, blade, number, displayName);
    }

    public void setPort1Root(ObjectType portRootType, String rootID, String displayName) {
        this.portRoot.setObjectType(this, portRootType);
        this.portRoot.setIdentifier(this, rootID);
        this.portRoot.setAlias(this, displayName);
    }

    @Override
    public String getDescription(ResourceBundle rb) {
        if (rb != null) {
            // Both descriptions need the root's object type and a port WWN; without either, no
            // port keys are added and the superclass renders without them.
            if (portRoot != null && !portRoot.isEmpty() && portParam != null && portParam.getWwn() != null) {
                getActionParameters().put("PORT", PortParam.getDescription(rb, portParam, portRoot.getObjectType(), true));
                getActionParameters().put("PORT_SHORT", PortParam.getDescription(rb, portParam, portRoot.getObjectType(), false));
            }
        }
        String description = super.getDescription(rb);

        if (rb != null) {
            getActionParameters().remove("PORT");
            getActionParameters().remove("PORT_SHORT");
        }
        return description;
    }

    @Override
    public boolean updateParams(Map paramsMap) {
        // Wrapped in a one-element array to match the array form of the Consistency call.
        return Consistency.updatePortParam(this, paramsMap, new PortParam[]{portParam});
    }

    @Override
    public void setActionParameters() {
        this.portParam = PortParam.getPortParams(this, "");
        // Both parameters are read with the empty prefix, the same prefix they were created with.
        this.portRoot = DeviceParam.getDeviceParam(this, "");
    }
}
