/*
 * Builds one switch under a fabric from the switchshow output, then collects its status, ISLs,
 * ports, SFPs and, when routing applies, its FC routers. build runs switchshow once and passes
 * that one result both to the switch parser and to the port builder. The key/value section of the
 * output decides whether a logical switch under a VSAN or a physical switch is created, and it
 * supplies the name, state, role, backbone fabric ID and domain. The firmware version of the
 * owning instance selects whether switchstatusshow or mapsdb --show gives the status. Failures are
 * logged and rethrown as RuntimeException.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.builders;

import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeFabric;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeInstance;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeLogicalSwitch;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePhysicalFabric;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeSwitch;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeVSAN;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.Version;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.WWN;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.parsing.CLIReader;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;

import java.io.Reader;
import java.io.StringReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the Switch object.
 */
class BrocadeSwitchBuilder extends BrocadeAbstractBuilder<BrocadeFabric>
{
    private static final String SWITCH_STATUS_SHOW_COMMAND = "switchstatusshow";
    private static final String SWITCH_SHOW_COMMAND = "switchshow";
    private static final String MAPSDB_SHOW_COMMAND = "mapsdb --show";

    private static final Version VERSION_720 = new Version("v7.2.0");
    private static final Version VERSION_740 = new Version("v7.4.0");

    /**
     * Type set on the built switch; for a logical switch it also decides whether FC routers are
     * built.
     */
    private final BrocadeSwitch.Type switchType;

    BrocadeSwitchBuilder(BrocadeModelBuilder builder, BrocadeFabric fabric)
    {
        this(builder, fabric, BrocadeSwitch.Type.DEFAULT_SWITCH);
    }

    BrocadeSwitchBuilder(BrocadeModelBuilder builder, BrocadeFabric fabric, BrocadeSwitch.Type switchType)
    {
        super(builder, fabric);
        this.switchType = switchType;
    }

    /**
     * The instance is the fabric's parent, and its firmware version selects the status command.
     */
    protected BrocadeInstance getInstance()
    {
        return parent.getParent();
    }

    @Override
    public void build()
    {
        CommandResult switchShowCommandResult = runSwitchShowCommand();

        BrocadeSwitch brocadeSwitch = buildSwitch(switchShowCommandResult);
        // When no switch was produced, nothing further is acquired.
        if (brocadeSwitch == null) return;

        acquireSwitchStatus(builder, brocadeSwitch, getInstance());

        new BrocadeISLBuilder(builder, brocadeSwitch).build();

        //Acquiring all the ports from this switch by passing command result of switchShow command
        new BrocadePortBuilder(builder, brocadeSwitch, switchShowCommandResult).build();

        // Runs after the port builder because it only updates ports that are already in the
        // switch's port map.
        BrocadeSFPBuilder.buildSFPs(builder, brocadeSwitch);

        // FC routers are built only when the switch reports FC Router ON and the configuration
        // enables MPR; a logical switch builds them only when its type is base, and any other
        // switch builds them.
        if( brocadeSwitch.isRouterEnabled() && builder.config.isMprEnabled() )
        {
            if( brocadeSwitch instanceof  BrocadeLogicalSwitch )
            {
                if( switchType.isBase() )
                {
                    // only build FCRs on the base
                    new BrocadeFCRBuilder(builder, brocadeSwitch.getFabric()).build();
                }
            }
            else
            {
                new BrocadeFCRBuilder(builder, brocadeSwitch.getFabric()).build();
            }
        }
    }

    /**
     * The first pattern skips the output up to the "switchName:" line; the second matches any line
     * with no colon, which ends the key/value section.
     */
    private static final Pattern switchShowFastForward =  Pattern.compile("switchName:.*");
    private static final Pattern switchShowKeyValueEnd =  Pattern.compile("^((?!:).)*$");

    private CommandResult runSwitchShowCommand()
    {
        try
        {
            return builder.executeCommand(SWITCH_SHOW_COMMAND, parent);
        }
        catch (Exception e)
        {
            logger.warn("Unable to run " + SWITCH_SHOW_COMMAND + " command: " + e.getMessage());
            throw new RuntimeException("Command failed: " + SWITCH_SHOW_COMMAND, e);
        }
    }

    private BrocadeSwitch buildSwitch(CommandResult switchShowCommandResult)
    {
        try
        {
            Reader reader = new StringReader(switchShowCommandResult.getOutput());
            CLIReader response = new CLIReader(reader, null);

            // advance to the section that is useful to us
            response.fastForwardToLine(switchShowFastForward);
            // The matched switchName line is handed back once, so it becomes part of the parsed
            // section instead of being lost.
            response.reuseCachedLineOnce();

            // Values are looked up by the device's labels, such as "switchWWN"; a label that is
            // absent gives null from the map.
            Map<String, String> values = response.parseSection(switchShowKeyValueEnd);

            WWN switchWwn = new WWN(values.get("switchWWN"));
            
            BrocadeSwitch brocadeSwitch;
            // Any parent that is neither a VSAN nor a physical fabric fails the cast, and the
            // catch below rethrows it.
            if (parent instanceof BrocadeVSAN) 
            {
                // a VSAN holds logical switches
                brocadeSwitch = ((BrocadeVSAN)parent).createAndAddLogicalSwitch(switchWwn);
            }
            else
            {
                // otherwise, a physical switch is the correct object
                brocadeSwitch = ((BrocadePhysicalFabric)parent).createAndAddPhysicalSwitch(switchWwn);
            }
            brocadeSwitch.setType(switchType);
            
            brocadeSwitch.setName(values.get("switchName"));
            brocadeSwitch.setId(brocadeSwitch.getWwn().toString());
            brocadeSwitch.setState(values.get("switchState"));
            
            brocadeSwitch.setMode(values.get("switchMode"));
            brocadeSwitch.setRole(values.get("switchRole"));
            // True only for "ON" in any case; a missing FC Router line gives false.
            brocadeSwitch.setRouterEnabled("ON".equalsIgnoreCase(values.get("FC Router")));
            brocadeSwitch.setModelNumber(values.get("switchType"));
            
            // The backbone fabric ID comes from the explicit line when there is one. Otherwise,
            // with virtual fabrics, it comes from LS Attributes: "[FID: 10, Base Switch: No]"
            // gives "10", and a value that doesn't match gives "128". Without virtual fabrics it
            // is "1".
            String bbFabricId = values.get("FC Router BB Fabric ID");
            if (bbFabricId == null) 
            {
                if( parent.getParent().isVirtualFabricEnabled() )
                {
                    String lsAttributes = values.get("LS Attributes");
                    if( lsAttributes == null)
                    {
                        lsAttributes = "";
                    }
                    Pattern pattern = Pattern.compile("^\\x5bFID:\\s*(\\d+),\\s+Base\\s+Switch:\\p{Print}+");
                    Matcher matcher = pattern.matcher(lsAttributes);
                    if( matcher.matches() )
                    {
                        bbFabricId = matcher.group(1);
                    }
                    else
                    {
                        bbFabricId = "128";
                    }
                }
                else
                {
                    bbFabricId ="1";
                }
            }
            // A value that is not numeric throws NumberFormatException, which is rethrown through
            // the catch below.
            brocadeSwitch.setBackboneFabricId(Integer.parseInt(bbFabricId));
            brocadeSwitch.setDomain(parseSwitchDomain(values.get("switchDomain")));
            return brocadeSwitch;
        }
        catch (Exception e)
        {
            logger.warn("Unable to parse " + SWITCH_SHOW_COMMAND + ": " + e.getMessage());
            throw new RuntimeException("Failed while parsing: " + SWITCH_SHOW_COMMAND, e);
        }
    }

    /**
     * Leading digits followed only by non-digits: "12" or "12 (x)" matches with 12, while "12
     * (0xc)" fails because of the digit inside.
     */
    private static final Pattern SWITCH_DOMAIN_PATTERN = Pattern.compile("(\\d+)\\D*");

    /**
     * A null or empty domain gives null; text that doesn't match throws DataSourceErrorException.
     */
    static Integer parseSwitchDomain(String switchDomain) throws DataSourceErrorException
    {
        if( StringUtils.isEmpty(switchDomain) )
        {
            return null;
        }
        Matcher matcher = SWITCH_DOMAIN_PATTERN.matcher(switchDomain);
        if( matcher.matches() )
        {
            return Integer.parseInt(matcher.group(1));
        }
        else
        {
            String message = "Unable to parse switch domain: " + switchDomain;
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
        }
    }

    /**
     * Each pattern captures the single status word that follows its label, as in "SwitchState:
     * HEALTHY".
     */
    private static final Pattern[] SWITCH_STATUS_PATTERNS = {
            Pattern.compile("^SwitchState:\\s+(\\S+)\\s*"),
            Pattern.compile("^The overall switch status is\\s+(\\S+)\\s*")
    };
    private static final Pattern[] MAPSDB_PATTERNS = {
            Pattern.compile("^Current Switch Policy Status:\\s+(\\S+)\\s*")
    };
    /**
     * Passed as the CLIReader's error patterns for every status read, whichever command produced
     * the output.
     */
    private static final Pattern[] MAPSDB_ERROR_PATTERNS = {
            Pattern.compile("^Fabric vision license not present.*")
    };


    /**
     * Runs the switch status command that fits the firmware version and sets the status of the switch.<br>
     * From firmware 7.4 on, "mapsdb --show" is used.<br>
     * Before 7.4, "switchstatusshow" is used; from 7.2 on, when its output reports that MAPS is enabled,
     * "mapsdb --show" is used instead.
     * 
     * @param builder model object builder
     * @param switchNode switch node
     * @param instance instance from which this switch needs to be parsed
     */
    static void acquireSwitchStatus(BrocadeModelBuilder builder, BrocadeSwitch switchNode, BrocadeInstance instance)
    {
        try
        {
            CommandResult result;
            Pattern[] patterns;
            // Firmware v7.4.0 or later runs mapsdb --show directly and marks MAPS enabled. From
            // v7.2.0 up to v7.4.0, switchstatusshow runs first; if its output contains "MAPS is
            // enabled", mapsdb --show is run as well and its patterns replace the status patterns.
            // Below v7.2.0, only switchstatusshow is used.
            if (instance.getFirmwareVersion().compareTo(VERSION_740) >= 0) 
            {
                result = builder.executeCommand(MAPSDB_SHOW_COMMAND);
                patterns = MAPSDB_PATTERNS;
                switchNode.setMapsEnabled(true);
            }
            else 
            {
                result = builder.executeCommand(SWITCH_STATUS_SHOW_COMMAND);
                patterns = SWITCH_STATUS_PATTERNS;
                if (instance.getFirmwareVersion().compareTo(VERSION_720) >= 0) 
                {
                    if (StringUtils.contains(result.getOutput(), "MAPS is enabled")) 
                    {
                        result = builder.executeCommand(MAPSDB_SHOW_COMMAND);
                        patterns = MAPSDB_PATTERNS;
                        switchNode.setMapsEnabled(true);
                    }
                }
            }

            CLIReader response = new CLIReader(new StringReader(result.getOutput()), MAPSDB_ERROR_PATTERNS);
            CLIReader.Match match = response.returnGroupsFromMatchedPatterns(patterns);
            // When no pattern matches, only a warning is logged and the switch status stays unset.
            if (match == null)
            {
                logger.warn("Failed to parse the " + "switchState" + " from the response.");
            }
            else 
            {
                // The status is the first captured group of the pattern that matched.
                switchNode.setStatus(match.getGroupsReturned()[0]);
            }
        }
        catch (Exception e) 
        {
            String message = "Error acquiring switch status: " + e.getMessage();
            logger.warn(message);
            throw new RuntimeException(message, e);
        }
    }
}
