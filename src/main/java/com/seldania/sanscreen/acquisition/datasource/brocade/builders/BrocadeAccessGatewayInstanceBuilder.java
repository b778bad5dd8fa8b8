/*
 * Builds the model for a switch running in access gateway mode. This covers one instance flagged
 * as an access gateway, its switch, SFPs, ports, N_Port to F_Port mappings and serial number. The
 * switchshow output is used twice: once as a key/value header for the switch fields and once by
 * BrocadePortBuilder for the port table. Port mappings are then queried with ag --mapshow for each
 * N_Port, so they depend on the port types set from switchshow. A failure while building the
 * switch is rethrown unchecked, which stops build().
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.builders;

import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeAgSwitch;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeInstance;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeModelRoot;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePort;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePortMapping;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePortMappings;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePortType;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeSwitch;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.WWN;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.parsing.CLIReader;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles the construction of access gateways.
 */
class BrocadeAccessGatewayInstanceBuilder extends BrocadeInstanceBuilder {

    private static final String SWITCH_SHOW_COMMAND = "switchshow";

    private static final String AG_MAP_SHOW_COMMAND = "ag --mapshow";

    BrocadeAccessGatewayInstanceBuilder(BrocadeModelBuilder builder, BrocadeModelRoot parent) {
        super(builder, parent);
    }

    @Override
    public void build() throws SchemaException {

        // The instance is keyed by the IP address the model builder connects to.
        BrocadeInstance instance = parent.createInstance(builder.ipAddress);
        instance.setAccessGateway(true);

        acquireVersion(instance);
        // The switch is built before the SFP and portshow steps, since both work on switchModel
        // and the ports read from switchshow.
        BrocadeSwitch switchModel = buildSwitch(instance);

        // build sfps & ports
        BrocadeSFPBuilder.buildSFPs(builder, switchModel);
        for (BrocadePort port : switchModel.getPorts().values()) {
            BrocadePortBuilder.executePortShowCommand(builder, port);
        }

        acquireSerialNumber(instance);
    }

    /**
     * The switchName line marks the start of the key/value header that buildSwitch parses.
     */
    private static final Pattern switchShowFastForward = Pattern.compile("switchName:.*");
    /**
     * Matches any line containing no colon, such as a blank line or the port table heading. That
     * line ends the key/value section.
     */
    private static final Pattern switchShowKeyValueEnd = Pattern.compile("^((?!:).)*$");

    private BrocadeSwitch buildSwitch(BrocadeInstance instance) {
        try {
            CommandResult result = builder.executeCommand(SWITCH_SHOW_COMMAND);

            Reader reader = new StringReader(result.getOutput());
            CLIReader response = new CLIReader(reader, null);

            response.fastForwardToLine(switchShowFastForward);
            // Replaying the line that fastForwardToLine stopped on keeps switchName inside the
            // parsed section.
            response.reuseCachedLineOnce();

            Map<String, String> values = response.parseSection(switchShowKeyValueEnd);
            // switchWWN is used both as the model key and as the switch id.
            WWN switchWwn = new WWN(values.get("switchWWN"));
            BrocadeAgSwitch agSwitch = instance.createAndAddAgSwitch(switchWwn);
            agSwitch.setType(BrocadeSwitch.Type.DEFAULT_AND_BASE_SWITCH);
            agSwitch.setName(values.get("switchName"));
            agSwitch.setId(switchWwn.toString());
            agSwitch.setState(values.get("switchState"));
            agSwitch.setMode(values.get("switchMode"));
            agSwitch.setRole(values.get("switchRole"));
            agSwitch.setModelNumber(values.get("switchType"));

            BrocadeSwitchBuilder.acquireSwitchStatus(builder, agSwitch, instance);
            // The same switchshow result is handed to the port parser, so no second switchshow
            // command is run.
            BrocadePortBuilder.parseSwitchShowResult(agSwitch, result);
            buildPortMapping(agSwitch);

            return agSwitch;
        } catch (Exception e) {
            logger.warn("Unable to parse switchshow: " + e.getMessage());
            throw new RuntimeException("Command failed: " + SWITCH_SHOW_COMMAND, e);
        }
    }

    /**
     * Builds the N_Port to F_Port mappings of the access gateway
     *
     * @throws DataSourceErrorException
     */
    private void buildPortMapping(BrocadeAgSwitch agSwitch) throws DataSourceErrorException {
        // Only ports for which getPortMapping returns a collection get a mapping entry. The others
        // are left out.
        BrocadePortMappings nPortToFPorts = agSwitch.getPortMappings();
        for (BrocadePort port : agSwitch.getPorts().values()) {
            Collection<Integer> fPorts = getPortMapping(port);
            if (fPorts != null) {
                BrocadePortMapping portMapping = agSwitch.createPortMapping(port.getIndex());
                portMapping.setMappings(fPorts);
                nPortToFPorts.add(portMapping);
            }
        }
    }

    private Collection<Integer> getPortMapping(BrocadePort port) throws DataSourceErrorException {
        // Only N_Ports are queried, so other ports cost no extra command. This relies on the port
        // types already set from switchshow.
        if (port.getType() != BrocadePortType.N_Port) {
            return null;
        }

        // For example, port index 3 runs "ag --mapshow 3".
        CommandResult result = builder.executeCommand(AG_MAP_SHOW_COMMAND + " " + port.getIndex());
        CLIReader response = new CLIReader(new StringReader(result.getOutput()), null);

        Map<String, String> kv;
        try {
            // Only the "Configured F_Ports" value from the key/value output is used.
            kv = response.parseSection();
            return parsePortMappings(kv.get("Configured F_Ports"));
        } catch (IOException e) {
            String msg = "Unable to retrieve port mapping for " + port.getWwn() + " during construction of " + builder.ipAddress;
            // Read failures are rethrown as an internal data source error naming the port WWN and
            // switch address. buildSwitch then wraps them unchecked.
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, msg, e.getMessage(), e);
        }
    }

    /**
     * Parses a list of port mappings
     *
     * @param value the string to parse
     * @return a collection of integers, or null if none was parsed
     */
    static Collection<Integer> parsePortMappings(String value) {
        // Empty, null or "None" all mean the N_Port has no configured F_Ports, so the caller adds
        // no mapping.
        if (StringUtils.isEmpty(value) || value.equals("None")) {
            return null;
        }

        // The value is a list of semicolon-separated ids, so "4;5;6" gives [4, 5, 6]. A
        // non-numeric part makes Integer.parseInt throw NumberFormatException.
        String[] ports = value.split(";");
        Collection<Integer> portIds = new ArrayList<>(ports.length);
        for (String p : ports) {
            portIds.add(Integer.parseInt(p));
        }
        return portIds;
    }
}
