/*
 * Classifies how a zone member is attached by looking up its WWN or switch port in the Inventory.
 * getStatus chooses the path. Switch-port members go to getSwitchPortZoneMemberStatus. WWN members
 * first resolve their zone's fabric id and then share the WWN path with IVR members. The WWN path
 * checks the root device first, then the node that owns the WWN, then the port itself.
 * isPortConnectToZone and validatePortOfVsan decide between CONNECTED, a VSAN mismatch and a
 * wrong-fabric connection.
 */
package com.seldania.sanscreen.types;

import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IVRZoneMember;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Zone;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ZoneMember;
import com.seldania.sanscreen.server.interfaces.Inventory;

import java.util.List;

/**
 * Defines possible status of a zone member.
 */
public enum ZoneStatusType {
    CONNECTED,
    NOT_CONNECTED,
    PORT_CONNECTED_TO_ANOTHER_SWITCH,
    UNDEFINED_WWN,
    WWN_DEFINED_IN_FABRIC_X_BUT_CONNECTED_TO_FABRIC_Y,
    WWN_OF_SWITCH,
    CONNECTED_SWITCH_PORT_NOT_IN_VSAN,
    NODE_WITH_NO_PORTS,
    WWN_OF_DEAD_NODE;

    public static ZoneStatusType getStatus(ZoneMember zoneMember, Inventory inventory) {
        if (!zoneMember.isWwnType()) {
            return getSwitchPortZoneMemberStatus(inventory, zoneMember);
        }

        return getWwnZoneMemberStatus(inventory, zoneMember);
    }

    public static ZoneStatusType getStatus(IVRZoneMember ivrZoneMember, Inventory inventory) {
        // IVR members are not tied to one fabric: isIvr true makes isPortConnectToZone ignore the
        // fabric id passed here.
        return getWwnZoneMemberStatus(inventory, ivrZoneMember.getWwn(), CommonConstant.LONG_NULL_ID, true);
    }

    private static ZoneStatusType getWwnZoneMemberStatus(Inventory inventory, ZoneMember zoneMember) {
        // The zone and the fabric of its zone set must both be present in the inventory, because
        // both results are used without a null check.
        Zone zone = inventory.findZone(zoneMember.getZoneId());
        Long zoneFabricId = inventory.getFabricByZoneSet(zone.getZoneCapabilitiesId()).getId();

        return getWwnZoneMemberStatus(inventory, zoneMember.getWwn(), zoneFabricId, false);
    }

    private static ZoneStatusType getWwnZoneMemberStatus(Inventory inventory, String memberWwn, Long zoneFabricId, boolean isIvr) {

        // The root lookup comes first, so an unknown WWN or one whose root is a switch is settled
        // before any node or port is examined.
        Device root = inventory.findRootByWwn(memberWwn);
        if (root == null) {
            return UNDEFINED_WWN;
        } else if (ObjectType.SWITCH.equals(root.getObjectType())) {
            return WWN_OF_SWITCH;
        }

        Port port = inventory.findPortByWwn(memberWwn);
        Device node = inventory.findDeviceByWwn(memberWwn);
        // Only a dead controller returns here; a dead node of any other type falls through to the
        // port branch below.
        if(node != null &&  node.isDead() && node.getObjectType().equals(ObjectType.CONTROLLER)){
            return WWN_OF_DEAD_NODE;
        }
        // This default remains when there is neither a live node nor a live port, or when none of
        // the node's ports produced a more specific status.
        ZoneStatusType status = NOT_CONNECTED;
        if (node != null && !node.isDead()) {
            List<Port> nodePorts = inventory.getPortsByDevice(node.getId());
            if (nodePorts.isEmpty()) {
                return NODE_WITH_NO_PORTS;
            }
            // The first port connected to the zone returns CONNECTED at once; otherwise status
            // keeps the last finding. With port A failing the VSAN check and then port B linked
            // elsewhere, the result is WWN_DEFINED_IN_FABRIC_X_BUT_CONNECTED_TO_FABRIC_Y.
            for (Port nodePort : nodePorts) {
                if (isPortConnectToZone(nodePort, zoneFabricId, isIvr, inventory)) {
                    return CONNECTED;
                } else if (!validatePortOfVsan(inventory.findPort(nodePort.getConnectedPortId()), inventory)) {
                    status = CONNECTED_SWITCH_PORT_NOT_IN_VSAN;
                } else if (!nodePort.getConnectedPortId().equals(CommonConstant.LONG_NULL_ID)){
                    status = WWN_DEFINED_IN_FABRIC_X_BUT_CONNECTED_TO_FABRIC_Y;
                }
            }
        } else if (port != null && !port.isDead()) {
            if (isPortConnectToZone(port, zoneFabricId, isIvr, inventory)) {
                return CONNECTED;
            } else if (!validatePortOfVsan(inventory.findPort(port.getConnectedPortId()), inventory)) {
                return CONNECTED_SWITCH_PORT_NOT_IN_VSAN;
            } else  if (!port.getConnectedPortId().equals(CommonConstant.LONG_NULL_ID)){
                return WWN_DEFINED_IN_FABRIC_X_BUT_CONNECTED_TO_FABRIC_Y;
            }
        }

        return status;
    }

    //If the switch in VSAN enable and the zone port is the physical port than the port it's in other VSAN
    private static boolean validatePortOfVsan(Port port, Inventory inventory) {
        // When there is no connected port the check passes, so callers fall through to the fabric
        // or NOT_CONNECTED outcome.
        if (port == null){
            return true;
        }
        Device swtch = inventory.findDevice(port.getDeviceId());
        if (!ObjectType.SWITCH.equals(swtch.getObjectType())) { //if object type isn't a switch
            return true;
        } else if (!swtch.isVsanEnabled()) { //if switch doesn't in VSAN enable
            return true;
        } else { //switch vsan enabled
            // Fails only when the port's device id equals its logical device id; a port whose
            // logical device differs passes.
            return !port.getDeviceId().equals(port.getLogicalDeviceId());
        }
    }

    private static boolean isPortConnectToZone(Port endPort, Long zoneFabricId, boolean isIvr, Inventory inventory) {
        // The connected port must exist and be live, and its fabric is taken as the root id of its
        // logical device, which must be in the inventory.
        Port connectedPort = inventory.findPort(endPort.getConnectedPortId());

        if (connectedPort != null && !connectedPort.isDead()) {
            Long connectedPortFabricId = inventory.findDevice(connectedPort.getLogicalDeviceId()).getRootId();

            // For IVR, any connected fabric found in the inventory counts, whatever zoneFabricId
            // holds.
            if (isIvr) {
                Device connectedFabric = inventory.findDevice(connectedPortFabricId);
                if(connectedFabric != null){
                    return true;
                }
            } else if (zoneFabricId != null && zoneFabricId.longValue() == connectedPortFabricId.longValue()) {
                return true;
            }
        }

        return false;
    }

    private static ZoneStatusType getSwitchPortZoneMemberStatus(Inventory inventory, ZoneMember zoneMember) {
        Port port = inventory.findPortByWwn(zoneMember.getWwn());
        if (port == null) {
            return UNDEFINED_WWN;
        }

        Port connectedPort = inventory.findPort(port.getConnectedPortId());
        // A missing connected port, or a dead port at either end, counts as NOT_CONNECTED before
        // the root of the far side is examined.
        if (connectedPort == null || port.isDead() || connectedPort.isDead()) {
            return NOT_CONNECTED;
        } else {
            Device root = inventory.findRootDevice(connectedPort.getDeviceId());

            // A switch-to-switch link is reported separately, so a port counts as CONNECTED only
            // when the far side's root is not a switch.
            if (ObjectType.SWITCH.equals(root.getObjectType())) {
                return PORT_CONNECTED_TO_ANOTHER_SWITCH;
            } else {
                return CONNECTED;
            }
        }

    }
}
