/*
 * Builds the fabric tree for a standalone NPV switch. transform() makes one NPV chassis switch
 * from the switch WWN and IP, fills its details through the base helpers, then turns each FC
 * interface into a chassis port and links it to whatever logged into or negotiated with it. A port
 * with two or more fabric logins aborts the whole transform with a device-data error that carries
 * enhanced detail for the user.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.transform;

import com.seldania.sanscreen.acquisition.datasource.cisco.CiscoDataSource;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoFlogiEntries;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIf;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoModelRoot;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoSwitch;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.IfOperStatus;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.IfType;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.ChassisSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;
import com.seldania.sanscreen.acquisition.schema.odata2.SwitchPort;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

import org.apache.commons.lang3.StringUtils;

public class CiscoTransformNpvDirect extends CiscoTransformBase {
    private static final PrefixLogger logger = PrefixLogger.getLogger(CiscoTransformNpvDirect.class);

    public CiscoTransformNpvDirect(CiscoDataSource ciscoDataSource, RootFactory rootFactory, CiscoModelRoot modelRoot)
            throws FrameworkException, SchemaException {
        super(ciscoDataSource, rootFactory, modelRoot);
    }

    @Override
    public FabricRoot transform() throws SchemaException, DataSourceErrorException, FrameworkException {
        // get CiscoSwitch
        CiscoSwitch ciscoSwitch = modelRoot.getSwitch();

        // make Switch (look-alike) for standalone NPV switch
        ChassisSwitch chassisSwitch = fabricRoot.createNpvChassisSwitch(ciscoSwitch.getWwn(), ciscoSwitch.getIpAddress());
        fabricRoot.getChassisSwitches().add(chassisSwitch);

        transformChassis(ciscoSwitch, chassisSwitch);
        transformPorts(ciscoSwitch, chassisSwitch);

        return fabricRoot;
    }

    private void transformPorts(CiscoSwitch ciscoSwitch, ChassisSwitch chassis)
                                    throws SchemaException, DataSourceErrorException {
        for (CiscoIf fcIf : ciscoSwitch.getFcIfs()) {
            assert fcIf.getType() == IfType.fibreChannel : fcIf.getType();
            // A port is skipped only when it is both administratively down and has a null or empty
            // WWN; a down port that has a WWN still becomes a chassis port.
            if (fcIf.isAdministrativelyDown() && StringUtils.isEmpty(fcIf.getWwn())) {
                continue;        // completely disabled empty port: skip it
            }

            // The port is added to the chassis before its connection is resolved. If
            // connectChassisPort throws, the exception leaves transform() entirely and no fabric
            // is returned.
            SwitchPort chassisPort = createChassisPort(chassis, fcIf);

            // add port connections
            connectChassisPort(fcIf, chassisPort);
        }
    }

    /**
     * Picks one connection source per port, in this order: a single fabric login, else the ELP
     * neighbor, else unknown connectivity for an up NP port. A port that matches none of these
     * stays unconnected. flogiEntries must be non-null because its size is read directly.
     */
    private void connectChassisPort(CiscoIf fcIf, SwitchPort chassisPort)
                                    throws SchemaException, DataSourceErrorException {
        CiscoFlogiEntries flogiEntries = fcIf.getFlogiEntries();
        // Two or more logins are rejected as unexpected device data rather than one being picked.
        // The enhanced detail names a help page and carries ip, port_name and port_wwn parameters.
        if (flogiEntries.size() >= 2) {
            String message = "Found " + flogiEntries.size() + " nodes logged into NPV switch port " +
                    fcIf.getDescription() + " (" + fcIf.getWwn() + "). " +
                    "This configuration is unsupported.";
            String ip = fcIf.getParent().getIpAddress();
            EnhancedErrorDetail eed = new EnhancedErrorDetail("npvMultipleLogins.html", ip, message);
            eed.addParam("ip", ip);
            eed.addParam("port_name", fcIf.getDescription());
            eed.addParam("port_wwn", fcIf.getWwn());
            throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                                                              message, eed);
        }
        // With exactly one login the port connects to that node's Nx-port name, which takes
        // precedence over any ELP entry on the same interface.
        if (flogiEntries.size() == 1) {
            String portWwn = flogiEntries.iterator().next().getNxPortName();
            chassisPort.setConnectedPort(chassisPort.createConnectedPort(portWwn));
            if (logger.isDebugEnabled()) {
                logger.debug("Connected switch port " + chassisPort.getWWN() + " to Nx-port " + portWwn);
            }
        } else if (fcIf.getElpEntry() != null) {
            String portWwn = fcIf.getElpEntry().getNbrPortName();
            chassisPort.setConnectedPort(chassisPort.createConnectedPort(portWwn));
            if (logger.isDebugEnabled()) {
                logger.debug("Connected NPV switch port " + chassisPort.getWWN() + " to switch port " + portWwn);
            }
        } else if (fcIf.getOperStatus() == IfOperStatus.up && fcIf.isNpPort()) {
            chassisPort.setUnknownConnectivity(true);
        }
    }
}
