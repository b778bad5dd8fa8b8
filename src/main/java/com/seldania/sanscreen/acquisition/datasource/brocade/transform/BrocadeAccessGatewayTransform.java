/*
 * Builds the FabricRoot for a Brocade switch running as an Access Gateway. The root holds one NPV
 * chassis switch, keyed by the gateway switch's WWN and the instance IP, with one SwitchPort for
 * each model port. doTransform creates the root, adds the chassis, fills the chassis attributes,
 * then transforms the ports in that order. Each port takes its speed and raw status from the model
 * and its state, status and type from the base-class mappers. connectChassisPort then links the
 * port to the one node logged into it, marks the connectivity as unknown when the port is only
 * mapped, or throws when two or more nodes are logged in. That exception aborts the whole
 * transform.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.transform;

import com.seldania.sanscreen.acquisition.datasource.brocade.BrocadeCliFoundationPackage;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeAgSwitch;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeConnectedPort;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeConnectedPorts;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeModelRoot;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePort;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.ChassisSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.Port;
import com.seldania.sanscreen.acquisition.schema.odata2.SwitchPort;

public class BrocadeAccessGatewayTransform extends BrocadeAbstractTransform {


    public BrocadeAccessGatewayTransform(BrocadeModelRoot model, BrocadeCliFoundationPackage foundation) {
        super(model, foundation);
    }

    @Override
    public FabricRoot doTransform() throws FrameworkException, SchemaException, DataSourceErrorException {
        // The originator key becomes "Switch - " followed by the instance IP.
        FabricRoot fabricRoot = createFabricRoot("Switch -");

        BrocadeAgSwitch agSwitch = instance.getAgSwitch();
        // The chassis is created with the instance IP, and transformChassis later reads that IP
        // back for the management URL.
        ChassisSwitch chassisSwitch = fabricRoot.createNpvChassisSwitch(
                agSwitch.getWwn().toString(), instance.getIp());
        // The chassis is added to the root before it is filled in, and the later calls change this
        // same object.
        fabricRoot.getChassisSwitches().add(chassisSwitch);

        transformChassis(agSwitch, chassisSwitch);

        transformPorts(agSwitch, chassisSwitch);

        return fabricRoot;
    }

    protected void transformChassis(BrocadeAgSwitch agSwitch, ChassisSwitch chassis) {
        chassis.setManageURL("http://" + chassis.getIP());

        chassis.setName(agSwitch.getName());
        chassis.setSwitchRole(agSwitch.getRole());
        chassis.setSwitchStatus(agSwitch.getStatus());
        chassis.setSwitchState(agSwitch.getState());
        chassis.setManufacturer("Brocade");
        chassis.setModel(agSwitch.getModel());
        chassis.setSerialNumber(instance.getSerialNumber());
        chassis.setFirmwareVersion(instance.getFirmwareVersion().toString());
    }

    private void transformPorts(BrocadeAgSwitch agSwitch, ChassisSwitch chassis) throws SchemaException,
            DataSourceErrorException {
        // Walks the values of the gateway's port map. The map's own iteration order decides the
        // order of the ports, and so which port fails first if connectChassisPort throws.
        for (BrocadePort brocadePort : agSwitch.getPorts().values()) {

            // this should never happen...but in case it does.
            if (brocadePort.getWwn() == null) {
                logger.warn("Skipping port " + brocadePort.getKey() + " with missing WWN");
                continue;
            }

            // A port without a WWN is skipped above, because the WWN is the key the schema port is
            // created under.
            SwitchPort port = chassis.createPort(brocadePort.getWwn().toString());
            chassis.getPorts().add(port);

            // The model's slot ID is stored as the schema port's blade.
            port.setBlade(brocadePort.getSlotId());
            port.setName(brocadePort.getName());

            // The speed fields stay unset when the speed is unknown. The usable throughput is
            // derived from the same gigabit value.
            if (brocadePort.getSpeed() != null) {
                // The same gigabit value feeds both the nominal speed and the raw gigabit field.
                port.setPortSpeedGbps(brocadePort.getSpeed().getSpeedGbps());
                port.setRawSpeed(brocadePort.getSpeed().getRawSpeed());
                port.setRawSpeedGigaBits(brocadePort.getSpeed().getSpeedGbps());
                port.setPortSpeedNetThroughputMiB(Port.getPortSpeedUsableMiBFromRawGB(brocadePort.getSpeed().getSpeedGbps()));
            }

            // State and status are worked out on their own, so they can disagree. For example, an
            // Offline port gets state OFFLINE and a null status.
            port.setPortState(transformPortState(brocadePort));
            port.setPortStatus(transformPortStatus(brocadePort));
            port.setRawPortStatus(brocadePort.getRawStatus());

            port.setPortType(transformPortType(brocadePort));
            // The schema port number takes the model's port ID, and the schema port ID takes the
            // model's index as a decimal string, so index 12 gives "12".
            port.setPortNumber(brocadePort.getPortId());
            port.setPortId(String.valueOf(brocadePort.getIndex()));
            port.setGbicType(brocadePort.getGbicType());

            // look for connected ports
            connectChassisPort(agSwitch, brocadePort, port);
        }
    }

    /**
     * Connects the given chassis port to the port logged into it, if there is one.
     * Throws a DataSourceErrorException if we found more than one connected port.
     * <p/>
     * Within the context of this device, there should be only a single N_PORT connected to any given port
     * on the Access Gateway. If there are multiple nodes logged into the access gateway port, then we
     * don't know how to handle that.
     *
     * @param agSwitch
     * @param brocadePort
     * @param chassisPort
     * @throws SchemaException
     * @throws DataSourceErrorException
     */
    private void connectChassisPort(BrocadeAgSwitch agSwitch, BrocadePort brocadePort, SwitchPort chassisPort)
            throws SchemaException, DataSourceErrorException {
        // Three cases follow: two or more logins throw, exactly one login is linked, and zero
        // logins on a mapped port are marked as unknown.
        BrocadeConnectedPorts remoteConnectedPorts = brocadePort.getRemoteConnectedPorts();
        if (remoteConnectedPorts.size() >= 2) {
            // The message holds the login count and the port's name and WWN, for example "Found 2
            // nodes logged into Access Gateway port ...".
            String message = "Found " + remoteConnectedPorts.size() + " nodes logged into Access Gateway port "
                    + chassisPort.getName() + " (" + chassisPort.getWWN()
                    + "). This configuration is unsupported.";

            final String ip = instance.getIp();

            // The detail names the "npvMultipleLogins.html" template and carries the IP, port name
            // and port WWN as parameters for it.
            EnhancedErrorDetail eed = new EnhancedErrorDetail("npvMultipleLogins.html", ip, message);
            eed.addParam("ip", ip);
            eed.addParam("port_name", chassisPort.getName());
            eed.addParam("port_wwn", chassisPort.getWWN());

            // The error is typed as unexpected data from the device, and it leaves the loop in
            // transformPorts.
            throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    message, eed);
        } else if (remoteConnectedPorts.size() == 1) {
            // Exactly one login: the only member's WWN becomes the connected port.
            String portWwn = remoteConnectedPorts.iterator().next().getWwn();

            chassisPort.setConnectedPort(chassisPort.createConnectedPort(portWwn));

            if (logger.isDebugEnabled()) {
                logger.debug("Connected AG port " + chassisPort.getWWN() + " to Nx-port " + portWwn);
            }
        } else if (agSwitch.hasPortMapping(brocadePort)) {
            chassisPort.setUnknownConnectivity(true);
        }
    }

}
