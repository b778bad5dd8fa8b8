/*
 * Builds the FC router part of a fabric from three commands run in order. fcrfabricshow creates
 * routers and their neighbor switches, and fcredgeshow adds remote port names to those neighbors.
 * fcrrouteshow then adds routes, but only for the router whose WWN matches the fabric's own
 * switch. The first step returns a map keyed by neighbor WWN, EX_Port index and fabric id, which
 * is the only link between the fabric table and the edge table. LSAN zones are built last by
 * BrocadeLSANZoneBuilder. Parse failures are logged and rethrown unchecked, except that
 * fcredgeshow failures are only logged when simulating.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.builders;

import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeFCRoute;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeFCRouter;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeFabric;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePort;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeRouterNeighborSwitch;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.WWN;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.parsing.CLIReader;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;

import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the building of FC routers, routes and their neighbor switches
 */
class BrocadeFCRBuilder extends BrocadeAbstractBuilder<BrocadeFabric> {

    private static final String FCR_ROUTE_SHOW = "fcrrouteshow";
    private static final String FCR_FABRIC_SHOW = "fcrfabricshow";
    private static final String FCR_EDGE_SHOW_COMMAND = "fcredgeshow";

    BrocadeFCRBuilder(BrocadeModelBuilder builder, BrocadeFabric parent) {
        super(builder, parent);
    }

    @Override
    public void build() {
        // create routers
        Map<String, BrocadeFCRouter> switchWWNToConnectedRouterMap = buildRouters();

        // create exports
        buildEXPorts(switchWWNToConnectedRouterMap);

        // create routes for *this* switch
        BrocadeFCRouter thisRouter = parent.getRouters().get(new BrocadeFCRouter.Key(parent.getSwitch().getWwn()));
        // Routes are built only when the fabric's own switch was found as a router by
        // fcrfabricshow.
        if (thisRouter != null) {
            buildRoutes(thisRouter);
        }

        // build LSAN zones
        new BrocadeLSANZoneBuilder(builder, parent).build();
    }

    /**
     * Route rows hold a fabric id, a six hex-digit field, a number and a WWN of eight
     * colon-separated byte pairs. Only the fabric id (group 1) and the WWN (group 2) are kept.
     * Lines that do not match, such as headings, are ignored.
     */
    private static final Pattern FCR_ROUTE_LINE = Pattern.compile("^\\s*(\\d+)\\s+\\p{XDigit}{6}\\s+\\d+\\s+((?:\\p{XDigit}{2}:){7}\\p{XDigit}{2})\\s*$");


    private void buildRoutes(BrocadeFCRouter router) {
        try {
            CommandResult result = builder.executeCommand(FCR_ROUTE_SHOW, parent);
            CLIReader response = new CLIReader(new StringReader(result.getOutput()), null);

            String line;
            while ((line = response.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }

                Matcher m = FCR_ROUTE_LINE.matcher(line);
                if (m.matches()) {
                    Integer id = Integer.parseInt(m.group(1));
                    WWN wwn = new WWN(m.group(2));
                    // Each matching row adds one route, keyed by its WWN, to the given router.
                    BrocadeFCRoute route = router.createAndAddRoute(wwn);
                    route.setDestinationFabricId(id);
                }
            }
        } catch (Exception e) {
            logger.warn("Unable to parse " + FCR_ROUTE_SHOW + ": " + e.getMessage());
            throw new RuntimeException("Command failed: " + FCR_ROUTE_SHOW, e);
        }
    }

    /**
     * A router line starts with "FC Router WWN:" or "FCR WWN:", followed by the WWN and domain id.
     * The trailing Info part, with IP (group 3) and quoted name (group 4), is optional; when it is
     * absent, the IP and name come on the next line.
     */
    private static final Pattern ROUTER = Pattern
            .compile("^(?:(?:FC\\s+Router\\s+)|(?:FCR\\s+))WWN:\\s+((?:\\p{XDigit}{2}:){7}\\p{XDigit}{2}),\\s+Dom ID:\\s+(\\d+),\\s*(?:Info:\\s+(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}),\\s+\"([^\"]+)\"\\s*)?$");
    /**
     * The separate Info line holds an IP, an optional field of colons and hex digits, then the
     * quoted name.
     */
    private static final Pattern ROUTER_INFO = Pattern
            .compile("^Info:\\s+(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}),\\s+([:0-9a-fA-F]*)\\s*\"([^\"]+)\"\\s*$");
    /**
     * This is the neighbor table header. Group 1 holds the column-order text, which is one of the
     * two constants below.
     */
    private static final Pattern TABLE_HEADER = Pattern
            .compile("^\\s*EX_Port\\s+FID\\s+Neighbor Switch Info ((?:\\(WWN, enet IP, name\\))|(?:\\(enet IP, WWN, name\\)))\\s*$");

    private static final String SWITCH_INFO_COLUMNS_WWN_FIRST = "(WWN, enet IP, name)";
    private static final String SWITCH_INFO_COLUMNS_IP_FIRST = "(enet IP, WWN, name)";

    private static final Pattern DIVIDER = Pattern.compile("^\\s*-+\\s*$");

    private Map<String, BrocadeFCRouter> buildRouters() {
        Map<String, BrocadeFCRouter> switchWWNToConnectedRouterMap = new TreeMap<String, BrocadeFCRouter>();
        // These are the column positions of the neighbor IP and WWN, set from each router's table
        // header. They stay -1 until a header is read, but rows are parsed only after a router,
        // and so its header, has been read.
        int switchIPGroupNumber = -1;
        int switchWWNGroupNumber = -1;
        try {
            CommandResult result = builder.executeCommand(FCR_FABRIC_SHOW, parent);
            CLIReader reader = new CLIReader(new StringReader(result.getOutput()), null);

            // This is the current router. Neighbor rows attach to the last router line seen and
            // are ignored before the first one.
            BrocadeFCRouter router = null;

            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank, N/A and dash lines carry no data.
                if (line.length() == 0 || line.trim().equalsIgnoreCase("N/A") || line.startsWith("----")) {
                    continue;
                }

                Matcher m = ROUTER.matcher(line);
                if (m.matches()) {
                    String wwn = m.group(1);
                    String strDomain = m.group(2);
                    String strIP = m.group(3);
                    String name = m.group(4);

                    // If the IP address and name are missing from the router line, read them from the following info line
                    if (strIP == null && name == null) {
                        // Reading the Info line here consumes it, so the outer loop never sees it.
                        line = reader.readLine();
                        m = ROUTER_INFO.matcher(line);
                        if (!m.matches()) {
                            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Unexpected line: " + line, null);
                        }
                        strIP = m.group(1);
                        if (m.groupCount() == 3) {
                            // matched the (IP, WWN, name) formatted line
                            name = m.group(3);
                        }
                        else {
                            name = m.group(2);
                        }
                    }

                    router = parent.createAndAddRouter(new WWN(wwn));
                    router.setDomainId(Integer.parseInt(strDomain));
                    router.setIp(strIP);
                    router.setName(name);

                    // Skip ahead to the table header, which tells the order of the switch info columns
                    boolean foundTableHeader = false;
                    Matcher tableHeaderMatcher = null;
                    // Any lines between the router line and the table header are discarded.
                    while ((line = reader.readLine()) != null) {
                        tableHeaderMatcher = TABLE_HEADER.matcher(line);
                        if (tableHeaderMatcher.matches()) {
                            foundTableHeader = true;
                            break;
                        }
                    }

                    if (!foundTableHeader) {
                        throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Did not find table header after router description.", null);
                    }

                    // Get the switch information columns
                    String switchInfoColumns = tableHeaderMatcher.group(1);

                    // For example, the header "(enet IP, WWN, name)" reads the IP from column 2
                    // and the WWN from column 3. The name is column 4 either way.
                    switch(switchInfoColumns) {
                    case SWITCH_INFO_COLUMNS_IP_FIRST:
                        switchIPGroupNumber = 2;
                        switchWWNGroupNumber = 3;
                        break;
                    case SWITCH_INFO_COLUMNS_WWN_FIRST:
                        switchIPGroupNumber = 3;
                        switchWWNGroupNumber = 2;
                        break;
                    default:
                        throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Unexpected line: " + line, null);
                    }

                    // The next line should be a line of dashes
                    line = reader.readLine();
                    // The divider is consumed here, so only data rows reach the else branch.
                    Matcher dividerMatcher = DIVIDER.matcher(line);
                    if (!dividerMatcher.matches()) {
                        throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Did not find divider line after table header", "Did not find divider line after table header: " + line);
                    }
                }
                else {
                    String[] split = line.split("\\s+");
                    // Lines with fewer than five whitespace-separated fields, or seen before any
                    // router, are ignored.
                    if (split.length >= 5 && router != null) {
                        // Column 0 is the EX_Port index and column 1 the neighbor's fabric id.
                        // Both must be numeric or the whole parse fails.
                        int index = Integer.parseInt(split[0]);
                        String strFabricID = split[1];
                        // The next two columns show the neighboring switch WWN and IP address
                        // in the order given by the table header
                        String neighboringSwitchWWN = split[switchWWNGroupNumber];
                        String neighboringSwitchIP = split[switchIPGroupNumber];
                        String neighboringSwitchName = split[4];
                        BrocadeRouterNeighborSwitch neighbor = router.createAndAddNeighborSwitch(index, new WWN(neighboringSwitchWWN), Integer.parseInt(strFabricID));
                        neighbor.setSwitchIp(neighboringSwitchIP);
                        neighbor.setSwitchName(neighboringSwitchName);

                        // Create a mapping between fabric switch WWNs and router objects

                        String key = generateRouterKey(neighboringSwitchWWN, index, strFabricID);
                        // The key has the form "wwn_5_10", so fcredgeshow rows can find this
                        // router by neighbor WWN, local port index and fabric id. A later row with
                        // the same key replaces the earlier router.
                        switchWWNToConnectedRouterMap.put(key, router);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing Info line, table header or divider, ends the build
            // with an unchecked exception.
            logger.warn("Failed to parse result of fcrFabricShow: " + e.getMessage());
            throw new RuntimeException("Command failed: " + FCR_FABRIC_SHOW, e);
        }

        return switchWWNToConnectedRouterMap;
    }

    /**
     * This run of dashes is used to skip past table headings to the first data row.
     */
    private static final Pattern dashFastForward = Pattern.compile("----------*");

    private void buildEXPorts(Map<String, BrocadeFCRouter> switchWWNToConnectedRouterMap) {
        // An empty map means no router neighbors were read, so fcredgeshow is not run.
        if (switchWWNToConnectedRouterMap.size() == 0) {
            logger.warn("Skipping " + FCR_EDGE_SHOW_COMMAND + " command because the previous command " + FCR_FABRIC_SHOW + " doesn't return router information.");
            return;
        }

        try {
            /*
             * build a map of the ports of this switch to create a mapping between
             * the fcredgeshow results and the ports on the switch
             */
            Map<String, BrocadePort> portNameToPortIndexMap = new TreeMap<>();
            // Keys follow the port naming of fcredgeshow. Slot 2 port 7 gives "2/7", and a port
            // with no slot gives "7".
            for (BrocadePort brocadePort : parent.getSwitch().getPorts().values()) {
                String key;
                if (brocadePort.getSlotId() != null) {
                    key = brocadePort.getSlotId().toString() + "/" + brocadePort.getPortId().toString();
                } else {
                    key = brocadePort.getPortId().toString();
                }

                portNameToPortIndexMap.put(key, brocadePort);
            }

            CommandResult result = builder.executeCommand(FCR_EDGE_SHOW_COMMAND, parent);
            final CLIReader response = new CLIReader(new StringReader(result.getOutput()), null);

            response.fastForwardToLine(dashFastForward);

            String line;
            while ((line = response.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }

                // a repeated command header starts another table
                if (line.startsWith("\"" + FCR_EDGE_SHOW_COMMAND + "\"")) {
                    // Each repeated header is followed by its own dash line, which is skipped the
                    // same way.
                    response.fastForwardToLine(dashFastForward);
                    continue;
                }

                // Rows for unconfigured or offline EX_Ports are skipped.
                if (line.equals("No EX-port Configured") || line.contains("OFFLINE")) {
                    continue;
                }

                // Columns are tab-separated: 0 is the fabric id, 1 the local EX_Port, 2 the remote
                // E_Port and 4 the neighbor WWN. Column 3 is not read.
                String[] parts = line.split("\\t+");
                // ensure we have all 5 columns:
                if (parts.length < 5) {
                    throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Could not parse results from device", "Could not parse entry in fcredgeshow table: " + line);
                }

                int fabricId = Integer.parseInt(parts[0].trim());
                String[] localEXPortStrs = parts[1].trim().split("\\s+");
                // A local port given as two whitespace-separated tokens is joined without a space,
                // so "2/ 7" becomes "2/7" and matches the keys built above.
                String localEXPort = localEXPortStrs.length > 1 ? localEXPortStrs[0].trim() + localEXPortStrs[1].trim() : localEXPortStrs[0].trim();
                // Converting the port name to its model index lines the key up with the EX_Port
                // index column of fcrfabricshow.
                int localPortIndex = portNameToPortIndexMap.get(localEXPort).getIndex();
                String remoteEPort = parts[2].trim();
                String neighboringSwitchWWN = parts[4].trim();

                String key = generateRouterKey(neighboringSwitchWWN, localPortIndex, String.valueOf(fabricId));
                BrocadeFCRouter router = switchWWNToConnectedRouterMap.get(key);
                // Rows with no matching router from fcrfabricshow are logged and skipped rather
                // than failing the parse.
                if (router == null) {
                    logger.warn("Could not find router connected to switch " + neighboringSwitchWWN);
                    continue;
                }

                // This calls createAndAddNeighborSwitch with the same index, WWN and fabric id
                // used in buildRouters, then records the remote E_Port on that neighbor.
                BrocadeRouterNeighborSwitch neighbor = router.createAndAddNeighborSwitch(localPortIndex, new WWN(neighboringSwitchWWN), fabricId);
                neighbor.setRemotePort(remoteEPort);
            }
        } catch (Exception e) {
            logger.warn("Could not parse " + FCR_EDGE_SHOW_COMMAND + ": " + e.getMessage());
            // Outside simulation, any failure here ends the build with an unchecked exception.
            if (!PackageContext.isSimulating()) {
                // when simulating, the error is only logged
                throw new RuntimeException("Command failed: " + FCR_EDGE_SHOW_COMMAND, e);
            }
        }
    }

    /**
     * Parts are joined with underscores, so WWN "w", port 5 and fabric "10" give "w_5_10". Both
     * callers must pass the same parts for a lookup to match.
     */
    private String generateRouterKey(String neighboringSwitchWWN, int portIndex, String fabricID) {
        return neighboringSwitchWWN + "_" + portIndex + "_" + fabricID;
    }
}
