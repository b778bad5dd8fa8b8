/*
 * Turns a collected Cisco switch model into a fabric schema tree. The constructor resolves an
 * originator ID from the switch IP and creates the FabricRoot that a subclass fills in its
 * transform() and returns. Shared helpers copy chassis identity and LED-derived health onto a
 * ChassisSwitch, and build one SwitchPort per FC interface by mapping status cause, speed,
 * transmitter and mode through ConstantsUtil. The model root and fabric root are set once in final
 * fields, so each instance works on a single switch snapshot.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.transform;

import com.seldania.sanscreen.acquisition.datasource.cisco.CiscoDataSource;
import com.seldania.sanscreen.acquisition.datasource.cisco.config.CiscoSnmpFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIf;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoModelRoot;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoSwitch;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.FcIfOperStatusReason;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.FcIfTrunkMode;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.TransmitterType;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.ChassisSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;
import com.seldania.sanscreen.acquisition.schema.odata2.Switch;
import com.seldania.sanscreen.acquisition.schema.odata2.SwitchPort;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

import org.apache.commons.lang3.StringUtils;

public abstract class CiscoTransformBase {
    private static final PrefixLogger logger = PrefixLogger.getLogger(CiscoTransformBase.class);

    protected final CiscoDataSource ciscoDataSource;
    protected final CiscoSnmpFoundationConfiguration configuration;
    protected final FabricRoot fabricRoot;
    protected final CiscoModelRoot modelRoot;

    /**
     * The switch IP serves as both key arguments to getOriginatorID and as the fabric's originator
     * key, so modelRoot.getSwitch() must be non-null with its IP set before construction.
     */
    protected CiscoTransformBase(CiscoDataSource ciscoDataSource, RootFactory rootFactory, CiscoModelRoot modelRoot)
            throws FrameworkException, SchemaException {
        this.ciscoDataSource = ciscoDataSource;
        this.configuration = ciscoDataSource.getConfiguration();
        this.modelRoot = modelRoot;
        String originatorKey = modelRoot.getSwitch().getIpAddress();
        long originatorID = ciscoDataSource.getOriginatorID(originatorKey, originatorKey);
        fabricRoot = rootFactory.createFabricRoot(originatorID, "cisco-mds");
        fabricRoot.setOriginatorKey(originatorKey);
    }

    public CiscoModelRoot getModelRoot() {
        return modelRoot;
    }

    /**
     * Subclasses fill the fabricRoot created in the constructor and return it; the NPV subclass
     * returns that same instance.
     */
    public abstract FabricRoot transform() throws SchemaException, DataSourceErrorException, FrameworkException;

    /**
     * Copies name, model, serial, firmware and manufacturer and derives health from the two LEDs.
     * The manage URL is built from chassis.getIP(), so the chassis must already carry its IP when
     * this runs.
     */
    protected void transformChassis(CiscoSwitch ciscoSwitch, ChassisSwitch chassis) {
        chassis.setVSANEnabled(true);
        chassis.setManageURL("http://" + chassis.getIP() + "/cgi-bin/element-manager.jnlp");
        chassis.setName(ciscoSwitch.getSysName());
        chassis.setModel(ciscoSwitch.getModelName());
        chassis.setSerialNumber(ciscoSwitch.getSerialNumber());
        chassis.setFirmwareVersion(ciscoSwitch.getFirmwareRev());
        chassis.setManufacturer(ciscoSwitch.getMfgName());
        // translateColors returns null when neither LED color maps, for example when both are
        // null; the chassis status is then left as it was and only a warning is logged.
        Switch.Status switchStatus
                = ConstantsUtil.translateColors(ciscoSwitch.getStatusLedColor(), ciscoSwitch.getSystemLedColor());
        if (switchStatus != null) {
            chassis.setSwitchStatus(switchStatus);
        } else {
            logger.warn("Undefined system LED colors: " +
                    ciscoSwitch.getStatusLedColor() + " and " + ciscoSwitch.getSystemLedColor());
        }
    }

    /**
     * The port is keyed by the interface WWN and added to the chassis port list before it is
     * populated, so the returned port is already registered.
     */
    protected SwitchPort createChassisPort(ChassisSwitch chassis, CiscoIf fcIf)
                                              throws SchemaException, DataSourceErrorException {
        // create chassis port
        SwitchPort chassisPort = chassis.createPort(fcIf.getWwn());
        chassis.getPorts().add(chassisPort);

        // populate chassis port
        chassisPort.setName(fcIf.getDescription());
        chassisPort.setPortId(fcIf.getDescription());
        chassisPort.setPortState(ConstantsUtil.translatePortState(fcIf.getOperStatusCause(), fcIf.isNotLicensed()));
        chassisPort.setPortStatus(ConstantsUtil.translatePortStatus(fcIf.getOperStatusCause()));
        chassisPort.setRawPortStatus(figureOutRawPortStatus(fcIf));
        // The fraction is dropped: 8,500,000,000 bits/s gives 8, while anything under one billion
        // gives 0, in which case none of the three speed fields is set.
        int speedGigaBitsPs = (int)(fcIf.getCorrectedSpeed() / ConstantsUtil.ONE_BILLION);
        if (speedGigaBitsPs > 0) {
            chassisPort.setPortSpeedGbps(speedGigaBitsPs);
            chassisPort.setRawSpeedGigaBits(speedGigaBitsPs);
            chassisPort.setPortSpeedNetThroughputMiB(fcIf.getDataRateMibPs());
        }
        TransmitterType gbicType = fcIf.getTransmitterType();
        if (gbicType != null) {
            chassisPort.setGbicType(ConstantsUtil.translateGbicType(gbicType));
        }
        chassisPort.setPortType(ConstantsUtil.translatePortType(fcIf.getOperMode()));
        String chassisPortName = chassisPort.getName();
        // Blade and port number are copied only for names that start with fc but not fcip, such as
        // fc1/5 but not fcip3. Each is copied only when positive, so a zero from the model leaves
        // that field unset.
        if (chassisPortName.startsWith("fc") && !chassisPortName.startsWith("fcip")) {
            int blade = fcIf.getCardNumber();
            if (blade > 0) {
                chassisPort.setBlade(blade);
            }
            int portNumber = fcIf.getPortNumber();
            if (portNumber > 0) {
                chassisPort.setPortNumber(portNumber);
            }
        }
        chassisPort.setGenerated(fcIf.isGenerated());
        return chassisPort;
    }

    /**
     * Builds free-text status in priority order. A port whose cause is none and which is trunking
     * reports trunking. Otherwise a non-empty cause description wins. Otherwise other becomes
     * Unknown and any other cause is reported by its toString(). For example, cause none, not
     * trunking and an empty description falls through to none's toString().
     */
    protected static String figureOutRawPortStatus(CiscoIf fcIf) {
        FcIfOperStatusReason operStatusCause = fcIf.getOperStatusCause();
        if (operStatusCause == FcIfOperStatusReason.none) {
            if (fcIf.getOperTrunkMode() == FcIfTrunkMode.trunk) {
                return "trunking";
            }
        }
        String operStatusCauseDescr = fcIf.getOperStatusCauseDescr();
        if (StringUtils.isNotEmpty(operStatusCauseDescr)) {
            return operStatusCauseDescr;
        } else {
            if (operStatusCause == FcIfOperStatusReason.other) {
                return "Unknown";
            } else {
                return operStatusCause.toString();
            }
        }
    }
}
