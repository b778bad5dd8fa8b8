/*
 * Abstract base for actions that add a member to a zone; a subclass fixes the action type and the
 * kind of member. The member is described by a WWN and type, the zone, its fabric, an optional
 * port, and the root device of the port or node. Setters write through to the inherited
 * action-parameter map. The restoring constructor rebuilds every parameter from that map through
 * setActionParameters, linking the port to its root device and the zone to its fabric.
 * getDescription adds temporary text keys for the superclass render, and updateParams runs all
 * four Consistency updates.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.inventory.Port;
import com.seldania.sanscreen.task.interfaces.data.inventory.ZoneMemberType;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.FabricParam;
import com.seldania.sanscreen.task.interfaces.data.params.PortParam;
import com.seldania.sanscreen.task.interfaces.data.params.ZoneMemberParam;
import com.seldania.sanscreen.task.interfaces.data.params.ZoneParam;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;
import java.util.ResourceBundle;

public abstract class AddZoneMemberAction extends Action {

    /**
     * Key prefix that keeps the root device's parameters apart from those of the port and member,
     * which use an empty prefix.
     */
    public static final transient String ROOT_ = "ROOT_";

    private ZoneMemberParam zoneMemberParam = new ZoneMemberParam("");
    private ZoneParam zoneParam = new ZoneParam("");
    private FabricParam fabricParam = new FabricParam("");
    private PortParam portParam = new PortParam("");

    private DeviceParam rootDeviceParam = new DeviceParam(ROOT_);

    public AddZoneMemberAction(ActionUIType type, ZoneMemberType memberType) {
        super(type);

        // Records the member kind in the parameters at creation; the port and node setters later
        // keep SWITCH_PORT and otherwise overwrite it.
        setType(memberType);
    }

    public AddZoneMemberAction(ActionData other, Map actionParameters) {
        super(other, actionParameters);

        setActionParameters();
    }

    public String getWwn() {
        return zoneMemberParam.getWwn();
    }

    public void setWwn(String wwn) {
        zoneMemberParam.setWwn(this, wwn);
    }

    public String getZoneName() {
        return zoneParam.getName();
    }

    public void setZoneName(String zoneName) {
        zoneParam.setName(this, zoneName);
    }

    public FabricParam getFabric() {
        return fabricParam;
    }

    public void setFabric(FabricParam fabric) {
        this.fabricParam.setFabricParam(this, fabric);
    }

    public void setFabric(Device fabric, Device principal) {
        this.fabricParam.setFabricParam(this, fabric, principal);
    }

    public boolean isWwnType() {
        return zoneMemberParam.isWwnType();
    }

    public ZoneMemberType getType() {
        return zoneMemberParam.getType();
    }

    public void setType(ZoneMemberType zoneMemberType) {
        zoneMemberParam.setType(this, zoneMemberType);
    }

    public DeviceParam getRootDevice() {
        return rootDeviceParam;
    }

    public void setRootDevice(Device rootDevice) {
        // Replaces the root device from a Device; the three-argument overload sets its fields one
        // by one instead.
        this.rootDeviceParam.setDeviceParam(this, rootDevice);
    }

    public void setRootDevice(ObjectType rootType, String rootIp, String rootAlias) {
        this.rootDeviceParam.setAlias(this, rootAlias);
        this.rootDeviceParam.setIdentifier(this, rootIp);
        this.rootDeviceParam.setObjectType(this, rootType);
    }

    public PortParam getPort() {
        return portParam;
    }

    /**
     * Picks PORT_WWN unless the member is a switch port, then takes the port's WWN as the member
     * WWN and the port's root as the root device. A null port clears both the WWN and the root
     * device.
     */
    public void setPort(Port port) {
        // only change if it is not considered as a switch port
        if (!ZoneMemberType.SWITCH_PORT.equals(zoneMemberParam.getType())) {
            zoneMemberParam.setType(this, ZoneMemberType.PORT_WWN);
        }
        portParam.setPortParam(this, port);
        if (port != null) {
            zoneMemberParam.setWwn(this, port.getWwn());
            rootDeviceParam.setDeviceParam(this, port.getRootType(), port.getRootIdentifier(), port.getRootAlias());
        } else {
            zoneMemberParam.setWwn(this, null);
            rootDeviceParam.setDeviceParam(this, (Device) null);
        }
    }

    /**
     * Works like setPort, except that the member becomes NODE_WWN and the port is cleared.
     */
    public void setNode(Device node) {
        // only change if it is not considered as a switch port
        if (!ZoneMemberType.SWITCH_PORT.equals(zoneMemberParam.getType())) {
            zoneMemberParam.setType(this, ZoneMemberType.NODE_WWN);
        }
        portParam.setPortParam(this, (Port) null);
        if (node != null) {
            zoneMemberParam.setWwn(this, node.getWwn());
            rootDeviceParam.setDeviceParam(this, node.getRootType(), node.getRootIp(), node.getRootAlias());
        } else {
            zoneMemberParam.setWwn(this, null);
            rootDeviceParam.setDeviceParam(this, (Device) null);
        }
    }

    /**
     * Sets only the port fields; unlike setPort(Port), it leaves the member WWN and root device as
     * they were.
     */
    public void setPort(String rootWwn, int blade, int number, String alias) {
        // only change if it is not considered as a switch port
        if (!ZoneMemberType.SWITCH_PORT.equals(zoneMemberParam.getType())) {
            zoneMemberParam.setType(this, ZoneMemberType.PORT_WWN);
        }

        portParam.setWwn(this, rootWwn);
        portParam.setBlade(this, blade);
        portParam.setNumber(this, number);
        portParam.setName(this, alias);
    }

    @Override
    public String getDescription(ResourceBundle rb) {
        if (rb != null) {
            FabricParam.fillDescription(this, rb, this.fabricParam);

            // Port text needs a WWN; the root's object type is passed when a root device is set,
            // and null otherwise.
            if (portParam != null && portParam.getWwn() != null) {
                String portDescShort = com.seldania.sanscreen.task.interfaces.data.params.PortParam
                        .getDescription(rb, portParam, rootDeviceParam != null && !rootDeviceParam.isEmpty() ? rootDeviceParam.getObjectType() : null, false);
                String portDesc = com.seldania.sanscreen.task.interfaces.data.params.PortParam
                        .getDescription(rb, portParam, rootDeviceParam != null && !rootDeviceParam.isEmpty() ? rootDeviceParam.getObjectType() : null, true);

                setActionParameter("PORT_SHORT", portDescShort);
                setActionParameter("PORT", portDesc);
                // The parenthesised form is added only when the long description is not just the
                // member WWN, so the text does not repeat the WWN.
                if (!portDesc.equals(getWwn())) {
                    setActionParameter("PORT_PARENTHESIS", "(" + portDesc + ")");
                }
            }
            if (rootDeviceParam != null && !rootDeviceParam.isEmpty()) {
                setActionParameter("DEVICE_TYPE", getObjectTypeName(rootDeviceParam.getObjectType()));
            }
        }
        // The superclass renders from the parameter map, so the temporary keys are set above and
        // removed below.
        String description = super.getDescription(rb);

        if (rb != null) {
            FabricParam.cleanDescription(this);
            removeActionParameter("PORT");
            removeActionParameter("PORT_SHORT");
            removeActionParameter("DEVICE_TYPE");
            removeActionParameter("PORT_PARENTHESIS");
        }
        return description;
    }

    @Override
    public void setActionParameters() {
        this.zoneMemberParam = ZoneMemberParam.getZoneMemberParam(this, "");
        this.zoneParam = ZoneParam.getZoneParam(this, "");
        this.fabricParam = FabricParam.getFabricParam(this, "");
        this.rootDeviceParam = DeviceParam.getDeviceParam(this, ROOT_);
        this.portParam = PortParam.getPortParams(this, "");

        // Links the restored port to the restored root device, so port descriptions and updates
        // see the same root.
        this.portParam.setRootParam(this.rootDeviceParam);

        this.zoneParam.setFabricParam(this.fabricParam);
    }

    @Override
    public boolean updateParams(Map paramsMap) {
        // Each update runs before the results are combined, so all four always apply; the method
        // returns true if any of them does.
        boolean result1 = Consistency.updateDeviceParam(this, paramsMap, rootDeviceParam);

        boolean result2 = Consistency.updateFabricParam(this, paramsMap, fabricParam);

        boolean result3 = Consistency.updateZoneMember(this, paramsMap, zoneMemberParam, portParam, rootDeviceParam);

        boolean result4 = Consistency.updateZoneParam(this, paramsMap, zoneParam);
        return result1 || result2 || result3 || result4;
    }

}
