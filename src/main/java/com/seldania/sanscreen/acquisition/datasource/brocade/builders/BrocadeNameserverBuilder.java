/*
 * Runs the name server query "nsshow -t" against a fabric and parses its text output into name
 * server entries on that fabric. build() hands off to buildNameserver, which skips ahead to the
 * opening brace line and checks the column header against one of two accepted layouts. It then
 * reads each connected-port line, followed by its "name: value" attribute lines, until the summary
 * line that reports the entry count. Each matched port line creates an entry through the parent
 * fabric, and the attribute lines that follow fill in that entry. Any failure is logged and
 * rethrown wrapped in a RuntimeException.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.builders;

import com.seldania.sanscreen.acquisition.common.Fcid;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeFabric;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeNameServerEntry;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.WWN;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Fills the parent fabric's name server data; it uses the inherited model builder to run the
 * command and the inherited parent as the target for new entries.
 */
class BrocadeNameserverBuilder extends BrocadeAbstractBuilder<BrocadeFabric> {
    private static final String NAME_SERVER_SHOW_COMMAND = "nsshow -t";

    /**
     * Create the builder for the specified parent object.
     * 
     * @param builder
     *            the builder
     * @param parent
     *            the parent object to which nodes, ports, etc. will be added
     */
    BrocadeNameserverBuilder(BrocadeModelBuilder builder, BrocadeFabric parent) {
        super(builder, parent);
    }

    @Override
    public void build() {
        buildNameserver();
    }

    /**
     * Matches the closing summary line, for example "The Local Name Server has 3 entries";
     * "entr.*" covers both "entry" and "entries". Reaching it is the only normal end of parsing.
     */
    private static final Pattern connectivityBlockEnd = Pattern.compile("^The Local Name Server has (\\d+)\\s*entr.*");
    /**
     * Header layout whose last column is TTL(sec); the header at 42 differs only in ending with
     * SCR, and either one is accepted.
     */
    private static final Pattern connectivityBlockStart = Pattern
            .compile("\\s*Type\\s+Pid\\s+COS\\s+PortName\\s+NodeName\\s+TTL\\(sec\\)\\s*");
    private static final Pattern connectivityBlockStart_fos_8_2_0 = Pattern
            .compile("\\s*Type\\s+Pid\\s+COS\\s+PortName\\s+NodeName\\s+SCR\\s*");
    /**
     * Matches an entry line: an optional '*', type N or NL, a hex Pid captured as group 1, a COS
     * list of digits and commas, then the port WWN and node WWN as groups 2 and 3. Each WWN is
     * eight colon-separated two-character fields, and a trailing token closes the line.
     */
    private static final Pattern connectivityRemotePortInformation = Pattern.compile(
            "\\s*\\*?NL?\\s+(\\p{XDigit}+);\\s+\\d+[,\\d+]*;" + "(..:..:..:..:..:..:..:..);"
                    + "(..:..:..:..:..:..:..:..);\\s+\\S+\\s*");

    /**
     * Build the nameserver.
     */
    private void buildNameserver() {
        // get the connectivity
        try {
            // The whole command output is held in memory as one string and read line by line from
            // there.
            CommandResult nsShowResult = builder.executeCommand(NAME_SERVER_SHOW_COMMAND, parent);
            BufferedReader reader = new BufferedReader(new StringReader(nsShowResult.getOutput()));

            // get to the start of the connectivity block (fdmi) - skip any non-conforming lines
            String line = null;
            // Lines before the lone "{" are discarded. The device's empty-table message ends the
            // build with no entries and no error.
            while (reader.ready()) {
                line = reader.readLine().trim();
                if (line.startsWith("There is no entry in the Local Name Server")) {
                    return;
                }
                if (line.equals("{")) {
                    break;
                }
            }
            // line equals "{" only when the loop above broke out on it, so any other value means
            // the opening brace never appeared.
            if ((line == null) || !line.trim().equals("{")) {
                String message = "Unexpected first line in the " + NAME_SERVER_SHOW_COMMAND + " command: " + line;
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
            }

            // read the title line of the connectivity block
            String secondLine = reader.readLine();
            if (!connectivityBlockStart.matcher(secondLine).matches()) {
                // is it maybe fdmi block for fos 8.2.0? let's try with it, and if not, then throw exception
                if (!connectivityBlockStart_fos_8_2_0.matcher(secondLine).matches()) {
                    String message = "Unexpected first line in the " + NAME_SERVER_SHOW_COMMAND + " command: "
                            + secondLine;
                    throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message,
                            message);
                }
            }

            // read the entries
            BrocadeNameServerEntry nsEntry = null;
            boolean endBlockFound = false;
            // nsEntry always refers to the most recent port line, and every attribute line after
            // it applies to that entry.
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0) {
                    // skip blanks lines
                    continue;
                }
                Matcher nameServerEndMatcher = connectivityBlockEnd.matcher(line);
                if (nameServerEndMatcher.matches()) {
                    endBlockFound = true;
                    break;
                }

                Matcher nsEntryStartMatcher = connectivityRemotePortInformation.matcher(line);
                // Port lines are tested before the colon check below, because their WWNs also
                // contain colons and would otherwise be read as attributes.
                if (nsEntryStartMatcher.matches()) {
                    Fcid fcid = Fcid.createFcid(nsEntryStartMatcher.group(1), Fcid.Format.HEX);
                    WWN remotePortWWN = new WWN(nsEntryStartMatcher.group(2));
                    WWN remoteNodeWWN = new WWN(nsEntryStartMatcher.group(3));

                    nsEntry = parent.createNameServerEntry(fcid);
                    nsEntry.setRemotePortWwn(remotePortWWN);
                    nsEntry.setRemoteNodeWwn(remoteNodeWWN);
                    continue;
                }

                // A line that is neither a port line nor the summary must be an attribute. An
                // index of -1 (no colon) or 0 (empty name) rejects it.
                int index = line.indexOf(':');
                if (index <= 0) {
                    String message = "Unexpected line in the " + NAME_SERVER_SHOW_COMMAND + " command result: " + line;
                    throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message,
                            message);
                }
                // An attribute line that comes before any port line has no entry to belong to.
                if (nsEntry == null) {
                    String message = "Failed to parse name server";
                    throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                            "Failed to parse name server", "Failed to parse name server");
                }

                // The split is made at the first colon only, so colon-bearing values stay whole.
                // For example, "Fabric Port Name: 20:01:..." gives the name "Fabric Port Name" and
                // the value "20:01:...".
                String attributeName = line.substring(0, index).trim();
                String attributeValue = line.substring(index + 1).trim();
                // An empty value is ignored, so a field set earlier is not overwritten.
                if (StringUtils.isEmpty(attributeValue)) {
                    continue;
                } else if ("PortSymb".equalsIgnoreCase(attributeName)) {
                    nsEntry.setPortSymbolicName(attributeValue);
                } else if ("NodeSymb".equalsIgnoreCase(attributeName)) {
                    nsEntry.setNodeSymbolicName(attributeValue);
                } else if ("Device type".equalsIgnoreCase(attributeName)) {
                    parseDeviceType(nsEntry, attributeValue);
                } else if ("Fabric Port Name".equalsIgnoreCase(attributeName)) {
                    // The entry is added to the fabric's nameserver list here. An entry whose
                    // attribute block has no "Fabric Port Name" line is not added by this method.
                    parent.getNameserverEntries().add(nsEntry);
                    nsEntry.setFabricPortWwn(new WWN(attributeValue));
                } else if ("Port Index".equalsIgnoreCase(attributeName)) {
                    nsEntry.setPortIndex(parseIntegerOrNull(attributeValue, "Port Index"));
                } else if ("Permanent Port Name".equalsIgnoreCase(attributeName)) {
                    nsEntry.setPermanentPortWwn(WWN.createIfValid(attributeValue));
                } else if ("FC4S".equalsIgnoreCase(attributeName)) {
                    nsEntry.setFc4s(attributeValue);
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Ignoring name server attribute \"" + attributeName + ": " + attributeValue + '"');
                    }
                }
            }
            // If the output ran out before the summary line, the entry list may be incomplete.
            if (!endBlockFound) {
                String mesage = "Output from " + NAME_SERVER_SHOW_COMMAND + " command ended unexpectedly";
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, mesage, mesage);
            }
        } catch (Exception e) {
            // Every exception is caught, including the DataSourceErrorExceptions thrown above, and
            // the original is kept as the cause.
            logger.warn("Unable to parse nameserver results: " + e.getMessage());
            throw new RuntimeException("Command failed: " + NAME_SERVER_SHOW_COMMAND, e);
        }
    }

    /**
     * Splits the device type at its first space: the text before it is looked up as the
     * origination and the rest as the role. For "Physical Initiator" the lookups use "Physical"
     * and "Initiator". With no space, index is -1, so origination stays null and the whole string
     * is looked up as the role. Both fields are always set, even to null.
     */
    private static void parseDeviceType(BrocadeNameServerEntry nsEntry, String deviceType) {
        BrocadeNameServerEntry.Origination origination = null;
        BrocadeNameServerEntry.Role role = null;
        if (StringUtils.isNotEmpty(deviceType)) {
            int index = deviceType.indexOf(' ');
            if (index > 0) {
                origination = BrocadeNameServerEntry.Origination.get(deviceType.substring(0, index));
            }
            if ((index + 1) < deviceType.length()) {
                role = BrocadeNameServerEntry.Role.get(deviceType.substring(index + 1));
            }
        }
        nsEntry.setOrigination(origination);
        nsEntry.setRole(role);
    }

    /**
     * Empty input gives null rather than an error. "12" gives 12, while "1a" throws a
     * DataSourceErrorException whose message names the description.
     */
    private static Integer parseIntegerOrNull(String value, String description) throws DataSourceErrorException {
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            String message = "Invalid " + description + ": " + e.getMessage();
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
        }
    }
}
