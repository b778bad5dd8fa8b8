/*
 * Represents an action that removes a list of switch ports from a VSAN. It holds the switch as a
 * DeviceParam, the VSAN as a FabricParam and the ports as a PortParam array, and each of these
 * writes through to the action parameter map. On restore from ActionData all three are rebuilt and
 * every port is tied back to the switch param. getDescription adds PORT_LIST and fabric text only
 * for the superclass call, and updateParams applies replacements to all three.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.inventory.Port;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.FabricParam;
import com.seldania.sanscreen.task.interfaces.data.params.PortParam;
import com.seldania.sanscreen.types.ObjectType;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class RemovePortsFromVsanAction extends Action {
    private static final long                      serialVersionUID = 1L;
    public final static transient ActionUIType     TYPE             = ActionUIType.REMOVE_PORTS_FROM_VSAN;
    /**
     * Null with the no-argument constructor until setPorts or setActionParameters runs.
     */
    private PortParam[]                            ports;
    private DeviceParam switchParam     = new DeviceParam ("");
    private FabricParam                            vsanParam        = new FabricParam ("");

    public RemovePortsFromVsanAction () {
        super (TYPE);
    }
    public RemovePortsFromVsanAction (final ActionData otherData,
                    @SuppressWarnings ("rawtypes") final Map actionParameters) {
        super (otherData, actionParameters);
        setActionParameters ();
    }
    public void setSwitch (final Device device) {
        switchParam.setDeviceParam (this, device);
    }
    /**
     * Sets the alias, then the WWN as identifier, then the type, all on the existing param object.
     */
    public void setSwitchParam (final ObjectType objectType, final String switchWwn, final String switchAlias) {
        switchParam.setAlias (this, switchAlias);
        switchParam.setIdentifier (this, switchWwn);
        switchParam.setObjectType (this, objectType);
    }
    public DeviceParam getSwitchParam () {
        return switchParam;
    }
    public void setVsanParam (final FabricParam vsanParam) {
        this.vsanParam.setFabricParam (this, vsanParam);
    }
    public void setVsanParam (final Device vsanParam, final Device pricipal) {
        this.vsanParam.setFabricParam (this, vsanParam, pricipal);
    }

    public FabricParam getVsanParam () {
        return vsanParam;
    }
    public PortParam[] getPorts () {
        return ports;
    }
    /**
     * Both overloads turn a null input into an empty collection, so ports becomes a zero-length
     * array rather than null.
     */
    public void setPorts (List ports) {
        if (ports == null) {
            ports = new LinkedList ();
        }
        this.ports = PortParam.toActionParams (this, ports);
    }
    public void setPorts (Port[] ports) {
        if (ports == null) {
            ports = new Port[0];
        }
        this.ports = PortParam.toActionParams (this, ports);
    }
    @Override
    public String getDescription (final ResourceBundle resources) {
        if (resources != null) {
            if (ports != null && ports.length > 0) {
                getActionParameters ().put ("PORT_LIST",
                                PortParam.getDescription (resources, ports, ObjectType.SWITCH, true));
            }
            // Fabric text is filled in through FabricParam and removed with cleanDescription after
            // the superclass call, the same way PORT_LIST is handled.
            FabricParam.fillDescription (this, resources, vsanParam);
        }
        final String description = super.getDescription (resources);
        if (resources != null) {
            getActionParameters ().remove ("PORT_LIST");
            FabricParam.cleanDescription (this);
        }
        return description;
    }
    @Override
    public void setActionParameters () {
        // The switch and VSAN params are both read with the empty prefix.
        switchParam = DeviceParam.getDeviceParam (this, "");
        vsanParam = FabricParam.getFabricParam (this, "");
        ports = PortParam.getActionParams (this);
        // Each port gets the rebuilt switchParam as its root, so every port refers to the same
        // object that updateParams later changes.
        for (int i = 0; i < ports.length; i++) {
            PortParam port = ports [i];
            port.setRootParam (switchParam);
        }
    }
    @Override
    public boolean updateParams (@SuppressWarnings ("rawtypes") final Map paramsMap) {
        // The three updates are stored in separate variables before being combined, so each one
        // runs. Combining them in a single || expression would skip the later updates as soon as
        // one returned true.
        boolean res1 = Consistency.updateDeviceParam (this, paramsMap, switchParam);
        boolean res2 = Consistency.updateFabricParam (this, paramsMap, vsanParam);
        boolean res3 = Consistency.updatePortParam (this, paramsMap, ports);
        return res1 || res2 || res3;
    }
}
