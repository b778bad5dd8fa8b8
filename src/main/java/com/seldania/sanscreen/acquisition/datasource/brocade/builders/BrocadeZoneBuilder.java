/*
 * Parses the fabric's alishow output into defined zone configurations, aliases and the effective
 * zone configuration. build skips known header lines until "Defined configuration:". It then
 * passes one CLIReader to parseInactiveZones, buildAliases and parseActiveZones in that order.
 * Each of these reads its own block and hands back, with reuseCachedLineOnce, the line that starts
 * the next block. An entry that wraps over several lines is joined into one string, and
 * parseOneLine or parseOneAliasLine then splits it into a name and its items. Those items become
 * domain/port or WWN zone members and aliases on the fabric. Failures are logged and rethrown as
 * RuntimeException.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.builders;

import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeFabric;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeZone;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeZoneConfiguration;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.WWN;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.parsing.CLIReader;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Builds zones/zonesets and aliases on a BrocadeFabric
 */
class BrocadeZoneBuilder extends BrocadeAbstractBuilder<BrocadeFabric>
{
    private static final String ALI_SHOW = "alishow";

    BrocadeZoneBuilder(BrocadeModelBuilder builder, BrocadeFabric parent)
    {
        super(builder, parent);
    }

    @Override
    public void build()
    {
        try
        {
            CommandResult result = builder.executeCommand(ALI_SHOW, parent);
            
            CLIReader response = new CLIReader(new StringReader(result.getOutput()), null);
            // Besides the header, this loop also reads whatever follows the effective block, so
            // every later line must be empty or one of the known header lines below.
            while (response.ready())
            {
                String lineBegining = response.readLine();
                if (lineBegining == null)
                {
                    return;
                }

                if( lineBegining.isEmpty())
                {
                    //ignore empty lines
                }
                else if( lineBegining.startsWith("--------------"))
                {
                    // ignore break-line
                }
                else if( lineBegining.startsWith("\"alishow\" on FID"))
                {
                    // ignore line with FID data
                }
                else if( lineBegining.startsWith("Default Zone:"))
                {
                    // ignore line with default zone information
                }
                else if( lineBegining.startsWith("Safe Zone:"))
                {
                    // ignore line with safe zone data
                }
                else if( lineBegining.startsWith("Zone CFG Info for AD_ID:"))
                {
                    // ignore line with Admin Domain status
                }
                else if (lineBegining.startsWith("Defined configuration:")) 
                {
                    // Handed back so the next reader sees it again: parseInactiveZones checks it,
                    // and when that step is skipped, the skip loop in buildAliases passes over it.
                    response.reuseCachedLineOnce();

                    if( !parent.getParent().isAdminDomainsActive() )
                    {
                        // the defined configuration is only read when admin domains are not active
                        parseInactiveZones(response);
                    }

                    // Runs with the reader placed just before the aliases or the effective block,
                    // because parseInactiveZones hands back the line that ended its reading.
                    buildAliases(response);

                    parseActiveZones(response);
                }
                else
                {
                    // Any line outside the known list aborts the whole parse, including unexpected
                    // text after the effective block.
                    throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                            "Could not parse results from device",
                            "Could not read zoning block begining in line: " + lineBegining);
                }
            }
        }
        catch (Exception e)
        {
            logger.warn("Unable to parse " + ALI_SHOW  + ": " + e.getMessage());
            throw new RuntimeException("Command failed: " + ALI_SHOW, e);
        }
    }

    private void parseActiveZones(CLIReader response) throws IOException, DataSourceErrorException, SchemaException
    {
        String lineBeginning = response.readLine().trim();
        if (!lineBeginning.startsWith("Effective configuration:")) 
        {
            String message =  "Could not read zoning block beginning in line: " + lineBeginning;
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    message, message);
        }
        String lineZoneSetName = response.readLine().trim();
        // Two forms mean there is no effective configuration; only the first is compared without
        // regard to case.
        if(lineZoneSetName.toLowerCase().startsWith("no configuration in effect") || lineZoneSetName.startsWith("No Effective configuration:"))
        {
            parent.getZoneConfigurations().setZoneConfigurationsInEffect(false);
        }
        else if( lineZoneSetName.startsWith("cfg:"))
        {
            String activeZoningName;
            if( parent.getParent().isAdminDomainsActive() )
            {
                // a fixed active zoning name is used when admin domains are active
                activeZoningName = "ADMIN-DOMAIN-255";
            }
            else
            {
                // The name is the second token, so "cfg: prod_cfg" gives "prod_cfg".
                activeZoningName = lineZoneSetName.split("\\s+")[1];
            }
            BrocadeZoneConfiguration zoneCfg = parent.getEffectiveZoneConfiguration();
            // An effective configuration that already exists is reused, and new zones are added to
            // it.
            if( zoneCfg == null )
            {
                zoneCfg = parent.createAndAddEffectiveZoneSet(activeZoningName);
            }

            // Zone name to its member items; a repeated zone name replaces the earlier members.
            Map<String, Set<String>> zoneNameToMemberLines = new HashMap<>();
            String line;
            StringBuilder lineToParse = new StringBuilder();

            // A blank line or the end of output ends the block. A "zone:" line closes the entry
            // being collected and starts a new one, and any other line is a continuation joined
            // with a space. The first flush of the empty builder is ignored by parseOneLine.
            while( (line = response.readLine()) != null )
            {
                if( line.length() == 0 )
                {
                    break; //assume this is the end.
                }
                line = line.trim();
                if (line.startsWith("zone:")) 
                {
                    parseOneLine(zoneNameToMemberLines, "zone", lineToParse.toString() );
                    lineToParse = new StringBuilder();
                    lineToParse.append(line);
                }
                else
                {
                    lineToParse.append(" ").append(line);
                }
            }
            // Flushes the last zone entry, which no later "zone:" line closed.
            parseOneLine(zoneNameToMemberLines, "zone", lineToParse.toString() );

            Set<String> zoneNames = zoneNameToMemberLines.keySet();

            addZoneAndZoneMember(zoneCfg,  zoneNames, zoneNameToMemberLines);
        }
        else 
        {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    "Could not parse results from device",
                    "Could not read active zoneset name from line : " + lineZoneSetName);
        }
    }

    /**
     * A zone is created for every name, even one with no member items, so a configuration that
     * names an unlisted zone still gets an empty zone.
     */
    private void addZoneAndZoneMember(BrocadeZoneConfiguration zoneConfiguration, Set<String> zoneNames,
                                      Map<String, Set<String>> zoneNameToMemberLines) 
    {
        for (String zoneName : zoneNames) 
        {
            BrocadeZone zone = zoneConfiguration.createAndAddZone(zoneName);

            Set<String> memberLines = zoneNameToMemberLines.get(zoneName);
            if (memberLines == null)
            {
                continue;
            }

            for (String memberLine : memberLines) 
            {
                addZoneMembersFromItem(memberLine, zone);
            }
        }
    }

    private void buildAliases(CLIReader response) throws IOException, DataSourceErrorException
    {
        // fast forward to the right location in the text
        String line;
        // Skips lines, including defined-configuration lines left unread, until the first alias or
        // the effective block. That line is then handed back to the collecting loop.
        do
        {
            line = response.readLine();
            line =  line.trim();
        } while( !line.startsWith("alias:") && !line.startsWith("Effective configuration:") );
        response.reuseCachedLineOnce();

        StringBuilder lineToParse = new StringBuilder();
        // Collects alias entries across wrapped lines, and each new "alias:" line flushes the
        // previous one. On "Effective configuration:" the line is handed back for
        // parseActiveZones, the last alias is flushed and the loop stops.
        while( true )
        {
            line = response.readLine();
            line =  line.trim();
            if (line.startsWith("Effective configuration:")) {
                response.reuseCachedLineOnce();
            }
            else if (line.startsWith("alias:")) {
                parseOneAliasLine(lineToParse.toString());
                lineToParse.delete(0, lineToParse.length());
                lineToParse.append(line);
                continue;
            }
            else {
                lineToParse.append(" ").append(line);
                continue;
            }

            parseOneAliasLine( lineToParse.toString() );
            break;
        }
    }

    private void parseOneAliasLine(String line) throws DataSourceErrorException 
    {
        if( line.length() == 0)
        {
            return;
        }
        // An alias needs a name and at least one item: "alias: a1 H{1,5};" gives name a1 and item
        // "1,5", after the trailing ";", the leading "H{" and the trailing "}" are dropped in that
        // order.
        String []parts = line.split("\\s+");
        if(parts.length < 3)
        {
            String message = "Could not read alias from line " + line;
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    message, message);
        }
        if(!parts[0].equals("alias:"))
        {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    "Could not parse results from device",
                    "Could not read alias from line " + line);
        }
        String aliasName = parts[1];
        for(int i=2; i < parts.length; i++)
        {
            String portLine = parts[i];
            if( portLine.endsWith(";") )
            {
                portLine = portLine.substring(0, portLine.length() - 1);
            }
            if( portLine.startsWith("H{") )
            {
                portLine = portLine.substring(2);
            }
            if( portLine.endsWith("}") )
            {
                portLine = portLine.substring(0, portLine.length() - 1);
            }
            createAliasFromItem(aliasName,  portLine);
        }
    }

    private void parseInactiveZones(CLIReader response) throws IOException, DataSourceErrorException
    {
        // InactiveZones
        String lineBegining;
        Map<String, Set<String>> zoneNameToMemberLines = new HashMap<String, Set<String>>();

        // This is the line that build handed back.
        lineBegining = response.readLine().trim();
        if (!lineBegining.startsWith("Defined configuration:")) 
        {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    "Could not parse results from device", 
                    "Could not read zoning block begining in line: " + lineBegining);
        }

        String lineZoneSetName = response.readLine().trim();
        // Handed back, so that the cfg loop reads it as its first line or, on an early return, the
        // next reader sees it.
        response.reuseCachedLineOnce();
        if (lineZoneSetName.startsWith("no configuration defined") || lineZoneSetName.startsWith("Effective configuration:")) 
        {
            return;
        }
        else 
        {
            Map<String, Set<String>> configNameToZoneNames = new HashMap<String, Set<String>>();
            String line;
            StringBuilder cfglineToParse = new StringBuilder();
            // Collects cfg entries until the first zone, alias or effective line, which is handed
            // back to start the zone loop.
            while( true )
            {
                line = response.readLine().trim();
                if (line.startsWith("zone:") || line.startsWith("alias:") || line.startsWith("Effective configuration:"))
                {
                    break;
                }
                else if (line.startsWith("cfg:"))
                {
                    parseOneLine(configNameToZoneNames, "cfg", cfglineToParse.toString() );
                    cfglineToParse = new StringBuilder();
                    cfglineToParse.append(line);
                }
                else
                {
                    cfglineToParse.append(" ").append(line);
                }
            }
            response.reuseCachedLineOnce();

            parseOneLine(configNameToZoneNames, "cfg", cfglineToParse.toString() );

            StringBuilder lineToParse = new StringBuilder();
            // Collects zone entries until the aliases or the effective block, and that line is
            // handed back for buildAliases.
            while( true )
            {
                line = response.readLine().trim();
                if( line.startsWith("alias:") || line.startsWith("Effective configuration:"))
                {
                    break;
                }
                else if( line.startsWith("zone:"))
                {
                    parseOneLine(zoneNameToMemberLines, "zone", lineToParse.toString() );
                    lineToParse = new StringBuilder();
                    lineToParse.append(line);
                }
                else
                {
                    lineToParse.append(" ").append(line);
                }
            }
            response.reuseCachedLineOnce();

            parseOneLine(zoneNameToMemberLines, "zone", lineToParse.toString() );

            // Configurations are built only when both cfg and zone entries were found; a zone that
            // no configuration names is never added.
            if ( configNameToZoneNames.size() <= 0 || zoneNameToMemberLines.size() <= 0) 
            {
                // no configurations to read
                return;
            }

            Set<String> configNames = configNameToZoneNames.keySet();
            for (String configName : configNames) 
            {
                BrocadeZoneConfiguration zoneCfg= parent.createAndAddZoneConfiguration(configName);
                Set<String> zoneNames = configNameToZoneNames.get(configName);

                addZoneAndZoneMember(zoneCfg, zoneNames, zoneNameToMemberLines);
            }
        }
    }

    /**
     * Splits one joined entry on whitespace into a name and a sorted, de-duplicated set of items
     * without trailing ";". For example, "cfg: c1 z2; z1; z1" gives c1 mapped to {z1, z2}. A
     * "Protocol:" token is kept together with the token after it. An entry with fewer than three
     * tokens, or with the wrong prefix, throws, and a repeated name replaces the earlier entry.
     */
    private static void parseOneLine(Map<String, Set<String>> result, String linePrefix, String line) throws DataSourceErrorException
    {
        line = line.trim();
        if( line.length() == 0)
        {
            return;
        }
        String []parts = line.split("\\s+");
        if(parts.length < 3)
        {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    "Could not parse results from device",
                    "Could not read " + linePrefix + " from line " + line);
        }
        if(!parts[0].equals(linePrefix + ":"))
        {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    "Could not parse results from device",
                    "Could not read " + linePrefix + " from line " + line);
        }
        String cfgName = parts[1];

        Set<String> values = new TreeSet<String>();

        for(int i=2; i < parts.length; i++)
        {
            String value = parts[i];
            // A protocol label stays joined to its value, giving one "Protocol: X" entry.
            if(value.equals("Protocol:") && i + 1 < parts.length)
            {
                value = value + " " + parts[++i];
            }
            if(value.endsWith(";"))
            {
                value = value.substring(0, value.length() - 1);
            }
            values.add(value);
        }
        result.put(cfgName, values);
    }
    /**
     * Protocol items are skipped. An item with a comma is a domain,port pair, so "H{1,5}" gives
     * domain 1 and port 5. Any other non-empty item is a WWN; when it starts with "H{", the 23
     * characters after that prefix are kept, so a shorter item throws.
     */
    private void addZoneMembersFromItem(String line, BrocadeZone zone)
    {
        if (line.startsWith("Protocol:")) 
        {
            // Probably line: "Protocol: FCSP"
            return;
        }
        if( line.contains(",") )
        {
            // domain and port
            if (line.startsWith("H{")) 
            {
                line = line.substring(2);
            }
            if (line.endsWith("}")) 
            {
                line = line.substring(0, line.length() - 1);
            }
            String[] pair = line.trim().split(",", 2);

            zone.createAndAddDomainPortZoneMember(Integer.parseInt(pair[0]),  Integer.parseInt(pair[1]) );
        }
        else
        {
            String wwn = line.trim();
            if( wwn.length() == 0)
            {
                return;
            }
            else
            {
                // the wwn may be wrapped in an "H{" prefix
                if (wwn.startsWith("H{")) 
                {
                    wwn = wwn.substring(2, 25);
                }
                zone.createAndAddWWNZoneMember(new WWN(wwn));
            }
        }
    }
    
    private void createAliasFromItem(String aliasName, String line)
    {
        if (aliasName == null) 
        {
            return;
        }
        // A comma marks a domain,port pair such as "1,5"; because the split limit is 2, "1,5,7"
        // leaves "5,7" as the port, and parseInt rejects it.
        if( line.contains(",") )
        {
            // domain and port
            if (line.startsWith("H{")) 
            {
                line = line.substring(2);
            }
            if (line.endsWith("}")) 
            {
                line = line.substring(0, line.length() - 1);
            }
            String[] pair = line.trim().split(",", 2);
            parent.createAndAddWWNAlias(aliasName, Integer.parseInt(pair[0]),   Integer.parseInt(pair[1]));
        }
        else
        {
            // Alias WWNs are upper-cased before the WWN is built, while zone-member WWNs keep
            // their case.
            String wwn = line.trim().toUpperCase();
            if( wwn.length() == 0)
            {
                return;
            }
            else
            {
                // the wwn may be wrapped in an "H{" prefix
                if (wwn.startsWith("H{")) 
                {
                    wwn = wwn.substring(2, 25);
                }
                parent.createAndAddWWNAlias(aliasName, new WWN(wwn));
            }
        }
    }
}
