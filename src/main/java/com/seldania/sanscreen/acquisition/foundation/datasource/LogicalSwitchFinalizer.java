/*
 * Gives each logical switch of every VSAN fabric copies of those ports of its chassis switch that
 * have a matching name server entry in the VSAN. finalizeOdata walks the fabrics, and
 * createLogicalSwitchPorts resolves the chassis switch by the logical switch's chassis WWN and
 * tests each chassis port against the VSAN's name server entries. createLogicalSwitchPort then
 * adds the copy with its attributes and connectivity. All work happens on the FabricRoot held by
 * the superclass, and a missing chassis switch, or one not of type CHASSIS, ends in
 * SchemaException.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.ChassisSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.ConnectedPort;
import com.seldania.sanscreen.acquisition.schema.odata2.ConnectedPortWwn;
import com.seldania.sanscreen.acquisition.schema.odata2.Fabric;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.FcNameServerEntries;
import com.seldania.sanscreen.acquisition.schema.odata2.FcNameServerEntry;
import com.seldania.sanscreen.acquisition.schema.odata2.LogicalSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.Switch;
import com.seldania.sanscreen.acquisition.schema.odata2.SwitchPort;
import com.seldania.sanscreen.acquisition.schema.odata2.VSAN;

import org.apache.log4j.Logger;

/**
 * Adds ports to logical switches by copying the chassis switch ports whose connectivity
 * matches a name server entry of the logical switch's VSAN.
 */
public class LogicalSwitchFinalizer extends FabricFinalizer
{
    private static final Logger logger = Logger.getLogger(LogicalSwitchFinalizer.class);


    public LogicalSwitchFinalizer(FabricRoot fabricRoot)
    {
        super(fabricRoot);
    }

    @Override
    public void finalizeOdata() throws SchemaException
    {
        finalizeLogicalSwitches();
    }

    protected void finalizeLogicalSwitches() throws SchemaException
    {
        for (Fabric fabric : fabricRoot.getFabrics())
        {
            // Fabrics that are not VSANs have no logical switches here and are skipped.
            if (fabric instanceof VSAN)
            {
                for (LogicalSwitch logicalSwitch : ((VSAN) fabric).getLogicalSwitches())
                    createLogicalSwitchPorts(logicalSwitch);
            }
        }
    }

    protected void createLogicalSwitchPorts(LogicalSwitch logicalSwitch) throws SchemaException
    {
        ChassisSwitch chassisSwitch = fabricRoot.getChassisSwitches().get(logicalSwitch.getChassisWWN());
        if (chassisSwitch == null)
            throw new SchemaException("Logical switch " + logicalSwitch.getKey() + " has no corresponding chassis switch with WWN " + logicalSwitch.getChassisWWN());
        else if (chassisSwitch.getSwitchType() != Switch.Type.CHASSIS)
            throw new SchemaException("Unexpected chassis switch type: " + chassisSwitch.getSwitchType() + " for logical switch " + logicalSwitch.getKey());

        VSAN vsan = logicalSwitch.getFabric();
        FcNameServerEntries nameServerEntries = vsan.getNameServerEntries();

        for (SwitchPort chassisSwitchPort : chassisSwitch.getPorts())
        {
            ConnectedPort connectedPort = chassisSwitchPort.getConnectedPort();
            // Only ports connected by WWN can be matched against name server entries, so
            // unconnected ports and ports connected by switch WWN and port ID are skipped.
            if (!(connectedPort instanceof ConnectedPortWwn))
                continue;

            String switchPortWwn;
            // A port with a base switch port, such as a generated fake port, is looked up with the
            // base port's WWN rather than its own generated one.
            if (chassisSwitchPort.getBaseSwitchPort() != null)
                switchPortWwn = chassisSwitchPort.getBaseSwitchPort().getWWN();
            else
                switchPortWwn = chassisSwitchPort.getWWN();

            // An entry must match both the attached port's WWN and the switch port WWN, and
            // without a match the port is left out of the logical switch.
            FcNameServerEntry nameServerEntry = nameServerEntries.find(((ConnectedPortWwn) connectedPort).getWWN(), switchPortWwn);

            if (nameServerEntry == null)
                continue;

            createLogicalSwitchPort(logicalSwitch, chassisSwitchPort);
        }
    }

    protected void createLogicalSwitchPort(LogicalSwitch logicalSwitch, SwitchPort chassisSwitchPort) throws SchemaException
    {
        // The logical port reuses the chassis port's WWN, so this lookup lets repeated calls for
        // the same port add it only once.
        if (logicalSwitch.getPorts().find(chassisSwitchPort.getWWN()) != null)
            return; // port exists already

        SwitchPort logicalSwitchPort = logicalSwitch.createPort(chassisSwitchPort.getWWN());
        logicalSwitchPort.copyAttributes(chassisSwitchPort);
        logicalSwitch.getPorts().add(logicalSwitchPort);
        SwitchUtils.copyPortConnectivity(chassisSwitchPort, logicalSwitchPort);

        if (logger.isDebugEnabled())
            logger.debug("Created logical switch port " + chassisSwitchPort.getWWN());
    }

}
