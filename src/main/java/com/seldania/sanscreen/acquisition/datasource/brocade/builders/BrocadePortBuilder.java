/*
 * Builds the port model of one Brocade switch from switchshow text, then reconciles port WWNs and
 * attaches fabric name server entries to those ports. build runs three steps in a fixed order:
 * parse the port table into ports with generated WWNs, correct those WWNs from the name server or
 * from per-port portshow output, then assign name server entries. All steps share the parent
 * switch's port map and its fabric's name server entries, and the later steps look ports up by
 * index or WWN that the earlier ones set. The parsing and portshow helpers are static, so they can
 * also be called directly with a switch and a command result.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.builders;

import com.seldania.sanscreen.acquisition.common.Fcid;
import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeConnectedPorts;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeNameServerEntries;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeNameServerEntry;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePort;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePortPhysicalState;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePortSpeed;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePortType;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeSwitch;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.WWN;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.parsing.CLIReader;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;
import com.seldania.sanscreen.acquisition.util.resolver.PortResolver;
import com.seldania.sanscreen.acquisition.util.resolver.PortResolverException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Builder whose parent is the switch being filled in; the switchshow output is handed in through
 * the constructor rather than executed here.
 */
public class BrocadePortBuilder extends BrocadeAbstractBuilder<BrocadeSwitch> {

    /**
     * Only used in the error message when parsing fails; the output itself comes from
     * switchCommandResult.
     */
    private static final String SWITCH_SHOW_COMMAND = "switchshow";

    /**
     * Sent as "portshow <slot>/<port>" or "portshow <port>" by executePortShowCommand.
     */
    private static final String PORT_SHOW_COMMAND = "portshow";

    /**
     * Captured switchshow output; read once by build through parseSwitchShowCommandResult.
     */
    private final CommandResult switchCommandResult;

    BrocadePortBuilder(BrocadeModelBuilder builder, BrocadeSwitch parent, CommandResult switchCommandResult) {
        super(builder, parent);
        this.switchCommandResult = switchCommandResult;
    }

    @Override
    public void build() {
        BrocadeSwitch brocadeSwitch = parent;
        parseSwitchShowCommandResult(brocadeSwitch);
        fixPortWwns(brocadeSwitch); // need correct switchports in order to assign NS-entries

        assignNameServerEntries(brocadeSwitch);
    }

    private void parseSwitchShowCommandResult(BrocadeSwitch brocadeSwitch) {
        // Wraps both checked and runtime failures in a RuntimeException that names the command, so
        // build itself throws nothing checked.
        try {
            parseSwitchShowResult(brocadeSwitch, switchCommandResult);
        } catch (Exception e) {
            throw new RuntimeException("Failed when parsing: " + SWITCH_SHOW_COMMAND, e);
        }
    }

    /**
     * Returns without adding ports when the output carries the "No ports found" marker. Otherwise
     * it skips to the table header matched by PORT_LIST_PHYSICAL_BLOCK_START, reads which optional
     * leading columns exist, and turns each table row into a port until the input ends or a "Name
     * Server" line appears.
     */
    static void parseSwitchShowResult(BrocadeSwitch brocadeSwitch, CommandResult switchShowResult)
            throws DataSourceErrorException, IOException {
        Reader reader = new StringReader(switchShowResult.getOutput());
        CLIReader response = new CLIReader(reader, null);
        if (switchShowResult.getOutput().contains("No ports found in the system!!!")) {
            if (logger.isDebugEnabled()) {
                logger.debug("No ports found in switch " + brocadeSwitch.getDomain());
            }
            return;
        }

        // Now parse port list
        // skip the first lines until we come to the port list section

        response.fastForwardToLine(PORT_LIST_PHYSICAL_BLOCK_START);

        // First check for existence of "Area" in column header
        String header = response.getCachedLine();
        // "Area" and "Index" are treated as the same leading column; its value becomes the port
        // index.
        boolean area = header.contains("Area") || header.contains("Index");
        boolean slot = header.contains("Slot");
        boolean fcid = header.contains("Address");

        String divider = response.readLine(); // skip over "====" divider
        // A header not followed by a line starting with ten '=' characters is rejected as
        // unexpected device data.
        if (!divider.startsWith("==========")) {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    "Could not parse results from device", "Can't find divider in line " + divider);
        }

        String line;
        // Only the speed of the first gigabit ethernet row is kept; it is applied to ports after
        // the loop.
        String gigabitEthernetPortSpeed = null;
        // Remembered so shouldSkipLine can drop continuation rows that belong to the previous
        // port.
        BrocadePort previousPort = null;
        while ((line = response.readLine()) != null) {

            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            // Continuation rows are checked before the "Name Server" test, so a skipped row can
            // never end the table.
            if (previousPort != null && shouldSkipLine(previousPort, line)) {
                continue;
            }
            if (line.startsWith("Name Server")) {
                break;
            }

            String[] parts = line.split("\\s+");

            // Port number, media, speed and state are always required, and each optional column
            // adds one token. For example, a header with Index, Slot and Address requires 7
            // tokens, which matches what parsePortLine consumes before the state.
            int mandatoryParts = 4;

            if (area) {
                mandatoryParts++;
            }

            if (slot) {
                mandatoryParts++;
            }
            if (fcid) {
                mandatoryParts++;
            }

            // Rows whose first or second token contains "ge" never become ports. Their speed is
            // read from the third token, or from the fourth when "ge" is in the second token.
            if (parts.length >= 2) {
                if (parts[0].contains("ge")) {
                    if (gigabitEthernetPortSpeed == null) {
                        gigabitEthernetPortSpeed = parts[2];
                    }
                    continue;
                } else if (parts[1].contains("ge")) {
                    if (gigabitEthernetPortSpeed == null) {
                        gigabitEthernetPortSpeed = parts[3];
                    }
                    continue;
                }
            }
            // Too few tokens for the detected columns fails the whole parse rather than skipping
            // the row.
            if (parts.length < mandatoryParts) {
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                        "Could not parse results from device", "Failed to parse port info in line: " + line);
            }

            previousPort = parsePortLine(brocadeSwitch, line, parts, area, slot, fcid);
        }
        // Only for model numbers "46.2" and "83.3". Online ports with index 16 or higher whose
        // speed parsed as UN take the recorded gigabit ethernet speed.
        if (StringUtils.isNotEmpty(gigabitEthernetPortSpeed)
                && ("46.2".equals(brocadeSwitch.getModelNumber()) || "83.3".equals(brocadeSwitch.getModelNumber()))) {

            BrocadePortSpeed gePortSpeed = BrocadePortSpeed.parseSpeed(gigabitEthernetPortSpeed);
            for (BrocadePort port : brocadeSwitch.getPorts().values()) {
                if (port.getIndex() >= 16 &&
                        port.getSpeed() == BrocadePortSpeed.UN &&
                        port.getPhysicalStateState() == BrocadePortPhysicalState.Online) {
                    port.setSpeed(gePortSpeed);
                }
            }
        }

    }

    /**
     * Consumes tokens left to right: optional area, optional slot, port number, optional address,
     * then media, speed and state. For example, with all three optional columns, tokens "3 1 3
     * 010300 id N8 Online FC F-Port" give area 3, slot 1, port 3, address 010300, media id, speed
     * N8 and state Online; "FC" is skipped and the type is F-Port.
     */
    private static BrocadePort parsePortLine(BrocadeSwitch brocadeSwitch, String line, String[] parts, boolean hasArea,
            boolean hasSlot, boolean hasFcid) throws DataSourceErrorException {
        int currentPart = 0;

        Integer areaNum = null;
        if (hasArea) {
            areaNum = Integer.parseInt(parts[currentPart++]);
        }
        Integer slotNumber = hasSlot ? Integer.parseInt(parts[currentPart++]) : null;

        int portNumber = Integer.parseInt(parts[currentPart++]);

        // Without an area or index column, the port number doubles as the index used for WWN
        // generation and name server lookups.
        if (!hasArea) {
            areaNum = portNumber;
        }

        Fcid fcid = null;
        if (hasFcid) {
            String fcidHex = parts[currentPart++];
            // An empty address or one starting with "-" leaves the FCID null.
            if (StringUtils.isNotEmpty(fcidHex) && !fcidHex.startsWith("-")) {
                fcid = Fcid.createFcid(fcidHex, Fcid.Format.HEX);
            }
        }

        String media = parts[currentPart++];
        String speed = parts[currentPart++];
        String physicalState = parts[currentPart++];

        // The port is added to the switch before its fields are set, so every early return below
        // still leaves it in the port map.
        BrocadePort port = brocadeSwitch.createAndAddPort(slotNumber, portNumber);

        // A trunk master references its own key. A member gets its master's key from
        // TRUNK_MEMBER_PATTERN, and any other port gets null.
        if (line.contains("(Trunk master)")) {
            port.setTrunkPortRef(port.getKey());
        } else {
            port.setTrunkPortRef(getTrunkPortMasterRef(line));
        }

        port.setIndex(areaNum);
        // This may be null when the resolver reports a Cisco or McDATA chassis or cannot resolve
        // the index; fixPortWwns may replace it later.
        port.setWwn(generatePortWWN(brocadeSwitch.getWwn(), port.getIndex()));
        port.setSpeed(BrocadePortSpeed.parseSpeed(speed));
        port.setPhysicalState(BrocadePortPhysicalState.parsePhysicalState(physicalState));
        // Unknown stays as the type for unlicensed, offline and loopback ports, and
        // processNameServerEntry later refuses to attach entries to such ports.
        port.setType(BrocadePortType.Unknown);
        port.setRawStatus(physicalState);
        port.setFcid(fcid);

        if (!media.startsWith("-")) {
            port.setMediaType(media);
        }

        // Any mention of "license", in any case, marks the port unlicensed and stops before type
        // parsing, even for online ports.
        if (StringUtils.isNotBlank(line)
                && (line.toLowerCase().contains("license") || line.contains("No POD license"))) {
            port.setLicensed(false);
            return port;
        }

        // Only online ports carry further type information
        if (port.getPhysicalStateState() != BrocadePortPhysicalState.Online) {
            return port;
        }

        // An online port must have at least one token after the state, otherwise the row is
        // rejected.
        checkHasMoreParts(currentPart, parts.length);

        // Skip an optional "FC" or "VE" column
        if (parts[currentPart].equals("FC") || parts[currentPart].equals("VE")) {
            currentPart++;
        }

        // Next comes the port type
        checkHasMoreParts(currentPart, parts.length);

        String portTypePart = parts[currentPart++];

        if (portTypePart.startsWith("Loopback->Slot")) {
            port.setLoopbackSlot(true);
            return port;
        }
        if (portTypePart.startsWith("Loopback->Port")) {
            port.setLoopbackPort(true);
            return port;
        }
        // A token starting with "L" but not "L-" is treated as an extra column, and the type is
        // read from the token after it.
        if (portTypePart.startsWith("L") && !portTypePart.startsWith("L-")) { // leading "L..." column, type follows
            checkHasMoreParts(currentPart, parts.length);
            portTypePart = parts[currentPart++];
        }

        port.setType(BrocadePortType.parseType(portTypePart));

        // For E_Port, any later token containing "segmented" marks the port segmented.
        if (port.getType() == BrocadePortType.Unknown) {
            logger.warn("Unknown port type: " + portTypePart);
        } else if (port.getType() == BrocadePortType.E_Port) {
            for (int i = currentPart; i < parts.length; i++) {
                if (parts[i].contains("segmented")) {
                    port.setSegmented(true);
                }
            }
        }

        return port;

    }

    /**
     * For example, "(Trunk port, master is Slot 2 Port 5 )" yields slot 2 and port 5; the spacing
     * around the numbers may vary.
     */
    private static final Pattern TRUNK_MEMBER_PATTERN = Pattern
            .compile("\\(Trunk port, master is Slot\\s+(\\d+)\\s+Port\\s+(\\d+)\\s*\\)");

    /**
     * Returns null when the line has no member marker, which parsePortLine stores as "no trunk
     * master".
     */
    static BrocadePort.Key getTrunkPortMasterRef(String line) {
        Matcher m = TRUNK_MEMBER_PATTERN.matcher(line);
        if (m.find()) {
            int slot = Integer.parseInt(m.group(1));
            int port = Integer.parseInt(m.group(2));
            return new BrocadePort.Key(slot, port);
        } else {
            return null;
        }
    }

    /**
     * Guards each extra token read for online ports; currentPart equal to totalParts means there
     * is no token left.
     */
    private static void checkHasMoreParts(int currentPart, int totalParts) throws DataSourceErrorException {
        if (currentPart >= totalParts) {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    "Could not parse results from device", "Not enough data for online port!");
        }
    }

    /**
     * Decides whether a row is a continuation of the previous port. After an EX_Port, rows
     * starting "E-Port" or "VE-Port" are dropped. A row starting "VE-Port " is always dropped.
     * After a No_Light port, "E-Port" and "VE-Port" rows are dropped too.
     */
    private static boolean shouldSkipLine(BrocadePort previousPort, String line) {
        String trimmedLine = line.trim();
        if (previousPort != null && previousPort.getType() == BrocadePortType.EX_Port) {
            return trimmedLine.startsWith("E-Port") || trimmedLine.startsWith("VE-Port");
        }
        if (trimmedLine.startsWith("VE-Port ")) {
            return true;
        }
        return previousPort != null &&
                previousPort.getPhysicalStateState() == BrocadePortPhysicalState.No_Light
                && (trimmedLine.startsWith("E-Port") || trimmedLine.startsWith("VE-Port"));
    }

    /**
     * Starts with every port marked unidentified. Each local name server entry whose index matches
     * an untrunked or master port supplies a valid, differing fabric port WWN and marks that port
     * identified. The remaining ports are queried with portshow when they show media, speed or an
     * FCID.
     */
    private void fixPortWwns(BrocadeSwitch brocadeSwitch) {
        // A separate map, so removals here do not touch the switch's own port map.
        Map<BrocadePort.Key, BrocadePort> unidentifiedPorts = new HashMap<>(brocadeSwitch.getPorts().size());
        for (BrocadePort port : brocadeSwitch.getPorts().values()) {
            unidentifiedPorts.put(port.getKey(), port);
        }

        BrocadeNameServerEntries nameServerEntries = brocadeSwitch.getFabric().getNameserverEntries();
        for (BrocadeNameServerEntry nameServerEntry : nameServerEntries) {

            // Entries from other switches in the same fabric are ignored here and again in
            // processNameServerEntry.
            if (!isLocalFcid(brocadeSwitch, nameServerEntry.getFcid())) {
                continue;
            }

            Integer portIndex = nameServerEntry.getPortIndex();
            BrocadePort switchPort = brocadeSwitch.findPort(portIndex);

            // Trunk members are left unidentified, so they fall through to the portshow path.
            if (switchPort != null && (!switchPort.isTrunkPort() || switchPort.isMaterTrunkPort())) {

                WWN fabricPortWwn = nameServerEntry.getFabricPortWwn();
                if (WWN.isValid(fabricPortWwn) && !Objects.equals(switchPort.getWwn(), fabricPortWwn)) {
                    WWN switchPortWwn = switchPort.getWwn();
                    switchPort.setWwn(fabricPortWwn);

                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "Replaced switch port WWN " + switchPortWwn + " with WWN from name server entry "
                                        + fabricPortWwn);
                    }
                }

                // A matched port counts as identified even when its WWN was already equal or the
                // entry's WWN was invalid.
                unidentifiedPorts.remove(switchPort.getKey());
            }
        }

        for (BrocadePort port : unidentifiedPorts.values()) {

            if (port.getMediaType() != null || port.getSpeed() != null || port.getFcid() != null) { // GBIC
                                                                                                   // present
                executePortShowCommand(builder, port);
            }

            // The throttle applies to every unidentified port, including those for which no
            // portshow was sent.
            int configuredThrottleInMSec = builder.config.getPortshowThrottleInMIlliSec();

            // Skipped when simulating. Otherwise it waits at least 1000 ms: a throttle of 250
            // gives 1000 ms, and 3000 gives 3000 ms. When MAPS is enabled, it waits even with a
            // zero throttle.
            if ((parent.isMapsEnabled() || configuredThrottleInMSec > 0) && !builder.isSimulating()) {
                try {
                    Thread.sleep(configuredThrottleInMSec > 1000 ? configuredThrottleInMSec : 1000);
                } catch (InterruptedException ex) {
                    throw new RuntimeException(ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Builds the command target from slot and port: slot null or 0 gives "portshow 5", slot 3
     * gives "portshow 3/5", and slot -1 sends nothing. It then scans the output for the port type,
     * port ID, port WWN and the list of connected device WWNs.
     */
    static void executePortShowCommand(BrocadeModelBuilder builder, BrocadePort brocadePort) {
        String replacedSlot;
        Integer slot = brocadePort.getSlotId();
        if (slot == null || slot == 0) {
            replacedSlot = "";
        } else if (slot == -1) {
            return;
        } else {
            replacedSlot = slot.toString() + "/";
        }
        String line = null;
        try {
            BrocadeSwitch brocadeSwitch = brocadePort.getParent();
            CommandResult portShowResult = builder
                    .executeCommand(PORT_SHOW_COMMAND + " " + replacedSlot + brocadePort.getPortId(),
                            brocadeSwitch.getFabric());
            CLIReader reader = new CLIReader(new StringReader(portShowResult.getOutput()), null);
            boolean isVirtualIslPort = false;
            while ((line = reader.readLine()) != null) {
                // A portType of "0.0" marks a virtual ISL port. The FCID check below is skipped
                // for it only if this line comes before the portId line.
                if (line.startsWith("portType:")) {
                    String portType = line.substring("portType:".length()).trim();
                    if ("0.0".equals(portType)) {
                        isVirtualIslPort = true;
                        brocadePort.setGbicType("Virtual");
                    }
                } else if (line.startsWith("portId:")) {
                    // An online, non-virtual port on a switch with a fabric must report a local
                    // FCID. Otherwise the exception is thrown and turned into a RuntimeException
                    // by the catch below.
                    if (!isVirtualIslPort && brocadeSwitch.hasFabric()
                            && brocadePort.getPhysicalStateState() == BrocadePortPhysicalState.Online) {
                        Fcid fcid = new Fcid(line.substring("portId:".length()).trim(), Fcid.Format.HEX);
                        if (!isLocalFcid(brocadeSwitch, fcid)) {
                            String message = "Result of " + PORT_SHOW_COMMAND + " command shows non-local port";
                            throw new DataSourceErrorException(
                                    DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                                    "Result of " + PORT_SHOW_COMMAND + " command shows non-local port", message);
                        }
                    }
                } else if (line.startsWith("portWwn:")) {
                    WWN portWwn = new WWN(line.substring("portWwn:".length()).trim());
                    if (!Objects.equals(brocadePort.getWwn(), portWwn)) {
                        WWN previousPortWwn = brocadePort.getWwn();
                        brocadePort.setWwn(portWwn);
                        if (logger.isDebugEnabled()) {
                            logger.debug(
                                    "Replaced switch port WWN " + previousPortWwn
                                            + " with port WWN from portshow command "
                                            + portWwn);
                        }
                    }
                } else if (line.startsWith("portWwn of device(s) connected")) {
                    BrocadeConnectedPorts connectedPorts = brocadePort.getRemoteConnectedPorts();
                    // Reads consecutive WWN lines as remote connected ports. reuseCachedLineOnce
                    // then lets the outer loop process the first non-WWN line instead of losing
                    // it.
                    while (WWN.isWWN(line = reader.readLine().trim())) {
                        connectedPorts.add(brocadePort.createConnectedPort(WwnUtil.formatWWN(line)));
                    }
                    reader.reuseCachedLineOnce();
                }
            }
        } catch (Exception e) {
            // In simulation, a missing recorded command is only logged at info level. Every other
            // failure is logged and rethrown unchecked.
            if (builder.isSimulating() &&
                    StringUtils.contains(e.getMessage(), "Failed to simulate execution of the command")) {
                logger.info(e.getMessage());
            } else {
                logger.warn("Unable to parse " + PORT_SHOW_COMMAND + ": " + e.getMessage());
                throw new RuntimeException("Command failed: " + PORT_SHOW_COMMAND, e);
            }
        }
    }

    /**
     * Every entry is filtered and attached first, because fixNameServerEntries needs each port's
     * complete entry set.
     */
    private static void assignNameServerEntries(BrocadeSwitch brocadeSwitch) {
        BrocadeNameServerEntries nameServerEntries = brocadeSwitch.getFabric().getNameserverEntries();

        for (BrocadeNameServerEntry nameServerEntry : nameServerEntries) {
            processNameServerEntry(brocadeSwitch, nameServerEntry);
        }

        fixNameServerEntries(brocadeSwitch);
    }

    /**
     * For each port with one identifiable physical entry, all of its entries get that entry's
     * remote port WWN as their corrected permanent port WWN. Ports without such an entry are left
     * unchanged.
     */
    private static void fixNameServerEntries(BrocadeSwitch brocadeSwitch) {
        for (BrocadePort port : brocadeSwitch.getPorts().values()) {
            BrocadeNameServerEntry physicalNameServerEntry = findPhysicalNameServerEntry(port);
            if (physicalNameServerEntry != null) {
                WWN physicalPortWwn = physicalNameServerEntry.getRemotePortWwn();
                for (BrocadeNameServerEntry nameServerEntry : port.getNameServerEntries()) {
                    nameServerEntry.setCorrectedPermanentPortWwn(physicalPortWwn);
                }
            }
        }
    }

    /**
     * Chooses in stages: no entries gives null; a single entry is taken as is; otherwise exactly
     * one PHYSICAL entry wins; failing that, exactly one entry whose permanent WWN equals its
     * remote WWN. For example, with two PHYSICAL entries, the first stage yields a count of 2, so
     * the second stage decides.
     */
    private static BrocadeNameServerEntry findPhysicalNameServerEntry(BrocadePort port) {
        if (port.getNameServerEntries().isEmpty()) {
            return null;
        }

        if (port.getNameServerEntries().size() == 1) {
            return port.getNameServerEntries().iterator().next();
        }

        BrocadeNameServerEntry physicalNameServerEntry = null;
        int count = 0;

        for (BrocadeNameServerEntry nameServerEntry : port.getNameServerEntries()) {
            if (nameServerEntry.getOrigination() == BrocadeNameServerEntry.Origination.PHYSICAL) {
                physicalNameServerEntry = nameServerEntry;
                count += 1;
            }
        }

        if (count == 1) {
            return physicalNameServerEntry;
        }

        physicalNameServerEntry = null;
        count = 0;

        for (BrocadeNameServerEntry nameServerEntry : port.getNameServerEntries()) {
            if (nameServerEntry.getPermanentPortWwn() != null
                    && nameServerEntry.getPermanentPortWwn().equals(nameServerEntry.getRemotePortWwn())) {
                physicalNameServerEntry = nameServerEntry;
                count += 1;
            }
        }

        if (count == 1) {
            return physicalNameServerEntry;
        }

        logger.info("Unable to determine physical port connectivity for port " + port.getWwn());

        return null;
    }

    /**
     * Ignores non-local entries, may correct the remote port WWN for NPIV initiators, then finds
     * the port by index or else by fabric port WWN. The entry is added to the port only if no skip
     * condition below applies; the first condition that matches decides.
     */
    private static void processNameServerEntry(BrocadeSwitch brocadeSwitch, BrocadeNameServerEntry nameServerEntry) {

        if (!isLocalFcid(brocadeSwitch, nameServerEntry.getFcid())) {
            return;
        }

        // for some NPIV devices the remote-port-wwn is provided in port-symbolic-name
        String portSymbolicNameContents = ParseUtils.extractFirstQuotedString(nameServerEntry.getPortSymbolicName());
        // The last 23 characters of the quoted name are tried as a WWN in the usual
        // colon-separated form of 16 hex digits and 7 colons.
        if (nameServerEntry.getOrigination() == BrocadeNameServerEntry.Origination.NPIV
                && BrocadeNameServerEntry.Role.isInitiator(nameServerEntry.getRole()) &&
                portSymbolicNameContents != null && portSymbolicNameContents.length() >= 23) {

            String wwn = portSymbolicNameContents.substring(portSymbolicNameContents.length() - 23);
            if (WwnUtil.isValidWWN(wwn)) {
                nameServerEntry.setRemotePortWwn(new WWN(wwn));
                if (logger.isDebugEnabled()) {
                    logger.debug("Replaced remote port WWN with WWN extracted from port symbolic name " + wwn);
                }
            }
        }

        Integer portIndex = nameServerEntry.getPortIndex();
        BrocadePort switchPort = brocadeSwitch.findPort(portIndex);

        if (switchPort == null) {
            WWN fabricPortWwn = nameServerEntry.getFabricPortWwn();
            switchPort = brocadeSwitch.findPort(fabricPortWwn);
        }

        if (switchPort == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Unable to find reference to switch port from name server entry "
                        + nameServerEntry);
            }
        } else {
            // Entries flagged as duplicate are skipped. The message calls these devices logged
            // into multiple fabrics.
            if (nameServerEntry.isDuplicate()) {
                logger.warn("Skipping port " + nameServerEntry.getRemotePortWwn() + " connected to "
                        + switchPort.getWwn() + " because it is logged into multiple fabrics");
            } else if (switchPort.getType() == null || switchPort.getType() == BrocadePortType.Unknown) {
                // Checked at debug level, but logged as a warning, so this line appears only when
                // debug logging is on.
                if (logger.isDebugEnabled()) {
                    logger.warn(
                            "Skipping port " + switchPort.getWwn() + " because it is of unknown type!");
                }
            } else if (StringUtils.contains(nameServerEntry.getPortSymbolicName(), "Crypto")) {
                logger.warn("Skipping connectivity for encrypted device: "
                        + nameServerEntry.getRemotePortWwn() + "@" + nameServerEntry.getRemoteNodeWwn()
                        + ": " + nameServerEntry.getPortSymbolicName());
            } else if (switchPort.getPhysicalStateState() == BrocadePortPhysicalState.No_Light) {
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Found inconsistency between name server and port table for port "
                                    + switchPort.getWwn());
                }
            } else if (!switchPort.getType().isConnectedToNode()) {
                logger.warn("Skipping name server entry " + nameServerEntry + " for port "
                        + switchPort.getWwn() + " because port type "
                        + switchPort.getType() + " implies no connectivity");
            } else {
                switchPort.getNameServerEntries().add(nameServerEntry);
            }
        }
    }

    /**
     * Compares the FCID's domain with the switch domain. In MCDATA_FABRIC mode, domains of 0x60
     * and above are first reduced by 0x60, so 0x61 matches domain 1.
     */
    private static boolean isLocalFcid(BrocadeSwitch brocadeSwitch, Fcid fcid) {
        int domain = fcid.getDomain();
        if (brocadeSwitch.getMode() == BrocadeSwitch.Mode.MCDATA_FABRIC && domain >= 0x60) {
            domain -= 0x60;
        }
        return domain == brocadeSwitch.getDomain();
    }

    /**
     * Derives a port WWN from the chassis WWN and port index through PortResolver. It returns null
     * when the resolver names the vendor Cisco or McDATA or resolves nothing, and reports resolver
     * errors as INTERNAL_ERROR data source errors.
     */
    public static WWN generatePortWWN(WWN switchWWN, int port) throws DataSourceErrorException {

        try {
            PortResolver resolver = new PortResolver(switchWWN.toString());

            // These warnings are emitted only when debug logging is enabled.
            if ("Cisco".equals(resolver.getVendorName())) {
                if (logger.isDebugEnabled()) {
                    logger.warn("ISL Interop Link to Cisco detected. Connectivity Skipped for port "
                            + port
                            + " and switch " + switchWWN);
                }
                return null;
            } else if ("McDATA".equals(resolver.getVendorName())) {
                if (logger.isDebugEnabled()) {
                    logger.warn("ISL Interop Link to McData detected. Connectivity Skipped for port "
                            + port
                            + " and switch " + switchWWN);
                }
                return null;
            }

            String retVal = resolver.resolve(port);
            if (retVal == null) {
                if (logger.isDebugEnabled()) {
                    logger
                            .warn("ISL Interop Link detected. Connectivity Skipped for port " + port
                                    + " and switch "
                                    + switchWWN);
                }
                return null;
            }
            return new WWN(retVal);
        } catch (PortResolverException e) {
            String message = "Failed to resolve port wwn from chassis (" + switchWWN
                    + ") and port number (" + port + ") - " + e.getMessage();
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message, e);
        }
    }

    /**
     * Matches the port table header, which has "Port", "Media", "Speed" and "State" in that order;
     * parseSwitchShowResult fast-forwards the reader to this line.
     */
    private static final Pattern PORT_LIST_PHYSICAL_BLOCK_START = Pattern.compile(".*Port.*Media.*Speed.*State.*");
}
