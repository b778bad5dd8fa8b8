/*
 * Builds the node side of fabric connectivity from name server entries: each entry gets an
 * UnknownPort, under the Unknown with the entry's Nx node WWN, linked to a switch port.
 * finalizeNodeConnectivity first rewrites the physical port WWNs of one-to-one entries, then
 * indexes every switch port by WWN, then links each entry of each fabric, and finally drops
 * Unknowns left without ports. An entry that is not physical gets a generated fake port on the
 * physical port's switch, named after that port plus a suffix, and its link is marked as unknown
 * connectivity. Inconsistent input, such as unknown or duplicate WWNs or ports already connected,
 * ends in SchemaException.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.ChassisSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.Fabric;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.FcNameServerEntry;
import com.seldania.sanscreen.acquisition.schema.odata2.LogicalSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.PhysicalSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.Port;
import com.seldania.sanscreen.acquisition.schema.odata2.Switch;
import com.seldania.sanscreen.acquisition.schema.odata2.SwitchPort;
import com.seldania.sanscreen.acquisition.schema.odata2.Unknown;
import com.seldania.sanscreen.acquisition.schema.odata2.UnknownPort;
import com.seldania.sanscreen.acquisition.schema.odata2.VSAN;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Adds connectivity to fabric nodes based on name server entries.
 *
 * For each FcNameServerEntry an UnknownPort is added to an existing Unknown (matched by the node WWN)
 * or to a newly created Unknown.
 *
 * The UnknownPort is connected to the physical switch port of the entry, or, if the entry is not physical,
 * to a fake switch port generated under the same switch, based on the physical switch port.
 */
public class NodeConnectivityFinalizer extends FabricFinalizer
{
    private static final Logger logger = Logger.getLogger(NodeConnectivityFinalizer.class);


    public NodeConnectivityFinalizer(FabricRoot fabricRoot)
    {
        super(fabricRoot);
    }

    @Override
    public void finalizeOdata() throws SchemaException
    {
        finalizeNodeConnectivity();
    }

    protected void finalizeNodeConnectivity() throws SchemaException
    {
        // Runs first so every later step sees the rewritten physical port WWNs.
        adjustNameServerEntryPhysicalPort();

        // The index is built once, before any fake ports are added, so fake ports created during
        // linking are not in it.
        Map<String, SwitchPort> switchPorts = getSwitchPorts();

        for (Fabric fabric : fabricRoot.getFabrics())
            finalizeNodeConnectivity(fabric, switchPorts);

        // Runs last, so an Unknown that received a port from any fabric is kept.
        cleanUnknowns();
    }

    /**
     * When a switch port has exactly one name server entry and that entry has no physical port WWN,
     * the entry's physical port WWN is set to its Nx-port WWN, so one-to-one connectivity is created
     * instead of using a fake port.
     */
    protected void adjustNameServerEntryPhysicalPort()
    {
        // Counts entries per switch port WWN across all fabrics: the first entry for a WWN stores
        // true and every further entry turns it to false, so two entries on port W leave W mapped
        // to false.
        Map<String, Boolean> oneToOneConnectivityMap = new HashMap<>(1024);
        for (Fabric fabric : fabricRoot.getFabrics())
        {
            for (FcNameServerEntry nameServerEntry : fabric.getNameServerEntries())
            {
                String switchPortWwn = nameServerEntry.getSwitchPortWwn();
                if (oneToOneConnectivityMap.containsKey(switchPortWwn))
                    oneToOneConnectivityMap.put(switchPortWwn, false);
                else
                    oneToOneConnectivityMap.put(switchPortWwn, true);
            }
        }

        for (Fabric fabric : fabricRoot.getFabrics())
        {
            for (FcNameServerEntry nameServerEntry : fabric.getNameServerEntries())
            {
                // Every switch port WWN seen here was put in the map by the first pass over the
                // same fabrics and entries, so get does not return null for it.
                if (oneToOneConnectivityMap.get(nameServerEntry.getSwitchPortWwn()) && StringUtils.isEmpty(nameServerEntry.getPhysicalPortWwn()))
                    nameServerEntry.setPhysicalPortWwn(nameServerEntry.getNxPortWwn());
            }
        }
    }

    protected void finalizeNodeConnectivity(Fabric fabric, Map<String, SwitchPort> switchPorts) throws SchemaException
    {
        for (FcNameServerEntry nameServerEntry : fabric.getNameServerEntries())
        {
            SwitchPort switchPort = switchPorts.get(nameServerEntry.getSwitchPortWwn());
            // Every entry must name a port already present on a fabric, logical or chassis switch.
            if (switchPort == null)
                throw new SchemaException("Unknown switch port defined in name server entry " + nameServerEntry.getKey());

            finalizeNodeConnectivity(nameServerEntry, switchPort);
        }
    }

    protected void finalizeNodeConnectivity(FcNameServerEntry nameServerEntry, SwitchPort physicalSwitchPort) throws SchemaException
    {
        UnknownPort unknownPort = createUnknownPort(nameServerEntry, physicalSwitchPort);
        SwitchPort switchPort = getCreateSwitchPort(nameServerEntry, physicalSwitchPort);
        // A link to a generated fake port is flagged as unknown connectivity on both ends.
        boolean unknownConnectivity = switchPort.isGenerated();

        // Both ends are checked before either is linked, so a failure leaves neither port pointing
        // at the other.
        if (unknownPort.getConnectedPort() != null)
            throw new SchemaException("Nx-port " + unknownPort.getWWN() + " is already connected to port " + unknownPort.getConnectedPort().getKey());

        if (switchPort.getConnectedPort() != null)
            throw new SchemaException("Switch port " + switchPort.getWWN() + " is already connected to port " + switchPort.getConnectedPort().getKey());

        // The link is stored on both ports, each pointing at the other's WWN.
        switchPort.setConnectedPort(switchPort.createConnectedPort(unknownPort.getWWN()), unknownConnectivity);
        unknownPort.setConnectedPort(unknownPort.createConnectedPort(switchPort.getWWN()), unknownConnectivity);
    }

    protected SwitchPort getCreateSwitchPort(FcNameServerEntry nameServerEntry, SwitchPort physicalSwitchPort) throws SchemaException
    {
        if (nameServerEntry.isPhysical())
            return physicalSwitchPort;
        else
            return createFakeSwitchPort(nameServerEntry, physicalSwitchPort);
    }

    protected SwitchPort createFakeSwitchPort(FcNameServerEntry nameServerEntry, SwitchPort physicalSwitchPort) throws SchemaException
    {
        String fakeSwitchPortWwn = generateFakeSwitchPortWwn(nameServerEntry, physicalSwitchPort);
        Switch aSwitch = physicalSwitchPort.getSwitch();
        // Two entries producing the same suffix on one physical port, such as a repeated FCID in
        // the same VSAN, collide here and are rejected.
        if (aSwitch.getPorts().contains(fakeSwitchPortWwn))
            throw new SchemaException("Fake switch port " + fakeSwitchPortWwn + " already exists");

        SwitchPort fakeSwitchPort = aSwitch.createPort(fakeSwitchPortWwn);
        // The name is generated before setBaseSwitchPort, so the count of ports based on
        // physicalSwitchPort is the same as for the WWN and both get one suffix.
        String fakeSwitchPortName = generateFakeSwitchPortName(nameServerEntry, physicalSwitchPort);
        fakeSwitchPort.copyAttributes(physicalSwitchPort);
        fakeSwitchPort.setName(fakeSwitchPortName);
        fakeSwitchPort.setGenerated(true);
        // This link is what generateNameSuffix counts, so the next fake port without an FCID on
        // the same physical port gets the following letter.
        fakeSwitchPort.setBaseSwitchPort(physicalSwitchPort);
        aSwitch.getPorts().add(fakeSwitchPort);

        return fakeSwitchPort;
    }

    protected String generateFakeSwitchPortWwn(FcNameServerEntry nameServerEntry, SwitchPort switchPort)
    {
        String nameSuffix = generateNameSuffix(nameServerEntry, switchPort);
        // Example: physical WWN W and suffix B give the fake WWN W-B.
        return switchPort.getWWN() + "-" + nameSuffix;
    }

    protected String generateFakeSwitchPortName(FcNameServerEntry nameServerEntry, SwitchPort switchPort)
    {
        String nameSuffix = generateNameSuffix(nameServerEntry, switchPort);
        return switchPort.getName() + "-" + nameSuffix;
    }

    protected String generateNameSuffix(FcNameServerEntry nameServerEntry, SwitchPort switchPort)
    {
        String nameSuffix;
        String fcid = nameServerEntry.getFcid();
        if (fcid != null)
        {
            nameSuffix = fcid;
            // With an FCID F under a VSAN with ID 10 the suffix is F-10; outside a VSAN it is just
            // F.
            if (nameServerEntry.getParent() instanceof VSAN)
                nameSuffix += "-" + ((VSAN) nameServerEntry.getParent()).getVsanID();
        }
        else
        {
            // Use the port index: count the generated ports whose base switch port is this port.
            int count = 0;
            for (SwitchPort port : switchPort.getSwitch().getPorts())
            {
                if (port.getBaseSwitchPort() == switchPort)
                    count++;
            }

            // With no fake ports yet based on this port the count is 0 and the suffix is A; with
            // one existing it is B.
            nameSuffix = createNameSuffix(count);
        }

        return nameSuffix;
    }

    // Converts the position into a letter suffix (base 26, digits A to Z).
    protected String createNameSuffix(int position)
    {
        final int letters = 'Z' - 'A' + 1;
        StringBuilder buf = new StringBuilder(4);
        int p = position;
        // A do-while loop, so position 0 still yields one digit, A.
        do {
            // Digits come out least significant first and are reversed at the end: 25 gives Z, 26
            // gives A then B, reversed to BA, and 27 gives BB.
            buf.append((char) ('A' + p%letters));
            p /= letters;
        } while (p != 0);

        return buf.reverse().toString();
    }

    protected UnknownPort createUnknownPort(FcNameServerEntry nameServerEntry, SwitchPort physicalSwitchPort) throws SchemaException
    {
        Unknown unknown = getCreateUnknown(nameServerEntry);

        String nxPortWwn = nameServerEntry.getNxPortWwn();
        // An Nx-port WWN may appear only once under its Unknown, so a second entry for the same
        // Nx-port fails.
        if (unknown.getPorts().contains(nxPortWwn))
            throw new SchemaException("Unknown port already exists for name server entry: " + nameServerEntry);

        UnknownPort unknownPort = unknown.createPort(nxPortWwn);
        unknown.getPorts().add(unknownPort);
        unknownPort.setPortType(figureOutConnectedPortType(nameServerEntry, physicalSwitchPort));

        return unknownPort;
    }

    protected Port.Type figureOutConnectedPortType(FcNameServerEntry nameServerEntry, SwitchPort physicalSwitchPort)
    {
        Port.Type type = null;
        Port.Type switchPortType = physicalSwitchPort.getPortType();
        // Only F and TF switch ports map to N_PORT and FL to NL_PORT; any other or missing switch
        // port type leaves the type null.
        if (switchPortType != null)
        {
            switch (switchPortType)
            {
                case F_PORT:
                case TF_PORT:
                    type = Port.Type.N_PORT;
                    break;

                case FL_PORT:
                    type = Port.Type.NL_PORT;
                    break;
            }
        }

        // An NPV physical port login overrides the mapping above and always yields NP_PORT.
        if (nameServerEntry.isNpvPhysicalPortLogin())
            type = Port.Type.NP_PORT;

        return type;
    }

    protected Unknown getCreateUnknown(FcNameServerEntry nameServerEntry) throws SchemaException
    {
        String nxNodeWwn = nameServerEntry.getNxNodeWwn();
        // Several entries with the same Nx node WWN share one Unknown, each adding its own port.
        Unknown unknown = fabricRoot.getUnknowns().find(nxNodeWwn);
        if (unknown == null)
        {
            unknown = fabricRoot.createUnknown(nxNodeWwn);
            fabricRoot.getUnknowns().add(unknown);

            if (logger.isDebugEnabled())
                logger.debug("Created unknown: " + nxNodeWwn);
        }

        // The flag is only ever set here, never cleared, so one NPV login among the entries marks
        // the whole Unknown.
        if (nameServerEntry.isNpvPhysicalPortLogin()) // NPV physical port logins mark the unknown as generated
            unknown.setGenerated(true);

        return unknown;
    }

    /**
     * Collects the ports of all fabric switches, logical switches and chassis switches.
     * Throws if two ports have the same WWN.
     *
     * @return Returns all existing switch ports as a map (switch port WWN -> switch port)
     */
    protected Map<String, SwitchPort> getSwitchPorts() throws SchemaException
    {
        Map<String, SwitchPort> switchPorts = new HashMap<>(1024);

        findFabricSwitchPorts(switchPorts);
        // Chassis ports go into the same map after fabric and logical switch ports, so a WWN
        // shared between any of them throws.
        findChassisSwitchPorts(switchPorts);

        return switchPorts;
    }

    protected void findFabricSwitchPorts(Map<String, SwitchPort> switchPorts) throws SchemaException
    {
        for (Fabric fabric : fabricRoot.getFabrics())
        {
            for (PhysicalSwitch fabricSwitch : fabric.getSwitches())
                findPorts(fabricSwitch, switchPorts);

            if (fabric instanceof VSAN)
            {
                for (LogicalSwitch logicalSwitch : ((VSAN) fabric).getLogicalSwitches())
                    findPorts(logicalSwitch, switchPorts);
            }
        }
    }

    protected void findChassisSwitchPorts(Map<String, SwitchPort> switchPorts) throws SchemaException
    {
        for (ChassisSwitch chassisSwitch : fabricRoot.getChassisSwitches())
        {
            // Chassis switches of any other type contribute no ports to the index.
            if (chassisSwitch.getSwitchType() == Switch.Type.CHASSIS)
                findPorts(chassisSwitch, switchPorts);
        }
    }

    protected void findPorts(Switch<?> aSwitch, Map<String, SwitchPort> switchPorts) throws SchemaException
    {
        for (SwitchPort switchPort : aSwitch.getPorts())
        {
            String switchPortWwn = switchPort.getWWN();
            if (switchPorts.containsKey(switchPortWwn))
                throw new SchemaException("Switch ports " + switchPorts.get(switchPortWwn) + " and " + switchPort + " have the same WWN " + switchPortWwn);

            switchPorts.put(switchPortWwn, switchPort);
        }
    }

    // Removes Unknown objects that have no ports.
    protected void cleanUnknowns()
    {
        // Removal goes through the iterator so the map can shrink while it is walked; Unknowns
        // that already had no ports before this run are removed as well.
        Iterator<Map.Entry<Unknown.UnknownKey, Unknown>> i = fabricRoot.getUnknowns().entrySet().iterator();
        while (i.hasNext())
        {
            Map.Entry<Unknown.UnknownKey, Unknown> entry = i.next();
            Unknown unknown = entry.getValue();
            if (unknown.getPorts().isEmpty())
            {
                i.remove();

                logger.info("Removed unconnected unknown: " + unknown.getKey());
            }
        }
    }

}
