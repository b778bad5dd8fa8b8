/*
 * Runs the sfpshow command against the switch's fabric and reads the output line by line,
 * splitting each line at its first colon into a key and a value. A line whose key contains "port"
 * names a port, either on its own or after a slot, such as "Port 5" or "Slot 1/Port 5". The text
 * inside the value's parentheses is stored as the GBIC type on the matching port of the switch
 * model. A failure to run the command or to read its output is logged and rethrown as a
 * RuntimeException.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.builders;

import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePort;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeSwitch;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.parsing.CLIReader;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;

import java.io.IOException;
import java.io.StringReader;

import org.apache.log4j.Logger;

/**
 * Helper class used during building of SFPs.
 */
class BrocadeSFPBuilder
{
    private static final Logger logger = Logger.getLogger(BrocadeSFPBuilder.class);


    private static final String SFP_SHOW_COMMAND = "sfpshow";

    /**
     * Reads the SFP information of a switch and sets the GBIC type on its ports.
     */
    static void buildSFPs(BrocadeModelBuilder builder, BrocadeSwitch switchModel)
    {
        try
        {
            CommandResult sfpShowResult = builder.executeCommand(SFP_SHOW_COMMAND, switchModel.getFabric());

            CLIReader response = new CLIReader(new StringReader(sfpShowResult.getOutput()), null);

            String line;

            while( (line = response.readLine()) != null )
            {
                // The limit of 2 splits only at the first colon, so any later colons stay in the
                // value; a line without a colon gives one part and is skipped.
                String[] kv = line.split(":", 2);

                if( kv.length < 2 )
                {
                    continue;
                }

                String key = kv[0].toLowerCase();
                String value = kv[1];

                if( key.contains("port") )
                {
                     // Each part drops its first four characters before parsing, so "slot 1/port
                     // 5" gives slot 1 and port 5, while "port 5" gives port 5 with a null slot.
                     String[] sp = key.split("/");

                     Integer slotId = null;
                     Integer portId;

                     if( sp.length > 1 )
                     {
                         slotId = Integer.parseInt(sp[0].substring(4).trim());
                         portId  = Integer.parseInt(sp[1].substring(4).trim());
                     }
                     else
                     {
                         portId  = Integer.parseInt(sp[0].substring(4).trim());
                     }

                     String gbicValue = parseGbicValue(value);

                     // A port missing from the model, or a value without parentheses, leaves every
                     // port unchanged.
                     BrocadePort p = switchModel.getPorts().get(new BrocadePort.Key(slotId, portId));
                     if( p != null && gbicValue != null )
                     {
                         p.setGbicType(gbicValue);
                     }
                 }
            }
        }
        catch (DataSourceErrorException e)
        {
            logger.warn("Failed to run command " + SFP_SHOW_COMMAND + ": " + e.getMessage());
            throw new RuntimeException("Command failed: " + SFP_SHOW_COMMAND, e);
        }
        catch (IOException e)
        {
            logger.warn("Error reading results from command " + SFP_SHOW_COMMAND + ": " + e.getMessage());
            throw new RuntimeException("Command failed: " + SFP_SHOW_COMMAND, e);
        }
    }

    /**
     * Returns the text between the first "(" and the first ")", so "x (SWL)" gives "SWL"; a line
     * with no "(" gives null.
     */
    private static String parseGbicValue(String line) 
    {
        if (line.contains("(") )
        {
            return line.substring(line.indexOf("(") + 1, line.indexOf(")"));
        }
        return null;
    }
}
