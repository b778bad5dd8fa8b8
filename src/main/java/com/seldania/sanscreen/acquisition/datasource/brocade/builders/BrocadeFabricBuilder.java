/*
 * Builds the fabric part of a Brocade switch instance model from CLI output. build() either builds
 * one physical fabric or builds one VSAN per logical switch listed by "lscfg --show". Each fabric
 * gets its principal WWN and domain-to-WWN map from "fabricshow" and its name from "fabricname
 * --show". The zone, name server, switch and access gateway builders then run on it. In virtual
 * mode, name server entries whose remote port WWN appears in more than one entry across the
 * fabrics are flagged as duplicates before any switch is built. The default logical switch is
 * marked last, once every VSAN has been filed as enabled or disabled. Command and parse failures
 * surface as RuntimeException.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.builders;

import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeFabric;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeInstance;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeLogicalSwitch;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeNameServerEntry;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePhysicalFabric;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeSwitch.Type;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeVSAN;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.Version;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.WWN;
import com.seldania.sanscreen.acquisition.datasource.brocade.util.BrocadeCliUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.parsing.CLIReader;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;
import com.seldania.sanscreen.acquisition.util.resolver.PortResolver;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Works on one BrocadeInstance held as parent: it reads the instance's virtual fabric flag and
 * firmware version, and writes fabrics, peer switch IPs and front domain router WWNs back to it.
 */
class BrocadeFabricBuilder extends BrocadeAbstractBuilder<BrocadeInstance> {
    private static final String FABRIC_SHOW = "fabricshow";
    private static final String LSCFGSHOW = "lscfg --show";
    private static final String FABRICNAME_SHOW = "fabricname --show";
    /**
     * The whole name must match, so "fcr_fd_" followed by one to three digits, such as fcr_fd_160,
     * counts, but a longer name that merely contains it does not.
     */
    private static final Pattern FRONT_DOMAIN_ROUTER_PATTERN = Pattern.compile("fcr_fd_\\d{1,3}");
    /**
     * The fabricshow table is read from its header line starting with "Switch" up to whichever of
     * the two end lines comes first.
     */
    private static final Pattern FABRIC_SHOW_START = Pattern.compile("Switch.*");
    private static final Pattern FABRIC_SHOW_END = Pattern.compile("The Fabric has.*");
    private static final Pattern FABRIC_SHOW_END2 = Pattern.compile("Fabric Name.*");
    private static final Pattern IP_ADDRESS_PATTERN = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
    /**
     * Below this firmware, a normal logical switch in lscfg output is a bare fabric ID; from this
     * version on, the text from the first "(" onward is cut off before parsing the ID.
     */
    private static final Version V720A = new Version("v7.2.0a");
    private static final Pattern FABRICNAME_SHOW_START = Pattern.compile("\"fabricname\".*");
    private static final Pattern FABRICNAME_SHOW_PATTERN = Pattern.compile("Fabric Name:.*");

    BrocadeFabricBuilder(BrocadeModelBuilder builder, BrocadeInstance parent) {
        super(builder, parent);
    }

    @Override
    public void build() {
        // The flag is set earlier by the instance builder's acquireVirtualFabricSetting, so that
        // step must run before this one.
        if (parent.isVirtualFabricEnabled()) {
            buildVirtualFabrics();
        } else {
            buildPhysicalFabric();
        }
    }

    private void buildPhysicalFabric() {
        BrocadePhysicalFabric physicalFabric = parent.createPhysicalFabric();
        buildFabric(physicalFabric);
        // A physical fabric left without a WWN is dropped: it is not attached to the instance and
        // none of the later builders run for it.
        if (physicalFabric.getWwn() == null) {
            return;
        }
        parent.setPhysicalFabric(physicalFabric);
        if (builder.buildZones) {
            new BrocadeZoneBuilder(builder, physicalFabric).build();
        }
        buildFabricNames(builder, physicalFabric.getId(), physicalFabric);
        new BrocadeNameserverBuilder(builder, physicalFabric).build();
        new BrocadeSwitchBuilder(builder, physicalFabric).build();
        new BrocadeAccessGatewayBuilder(builder, physicalFabric).build();
    }

    private void buildVirtualFabrics() {
        // The LinkedHashMap keeps lscfg listing order, so fabrics are built and searched for the
        // default switch in the order the device lists them.
        Map<Integer, Type> fabricToSwitchType = acquireVirtualSwitchTypes();
        Map<Integer, BrocadeFabric> vsans = new HashMap<Integer, BrocadeFabric>();
        for (Map.Entry<Integer, Type> entry : fabricToSwitchType.entrySet()) {
            Integer fabricId = entry.getKey();
            BrocadeVSAN vsan = parent.createVSAN(fabricId);
            // Every VSAN is recorded here, disabled ones included, so the switch-building loop
            // below still reaches them.
            vsans.put(fabricId, vsan);
            buildFabric(vsan);
            // A VSAN without a WWN goes to the disabled list and gets no name, zones or name
            // server entries.
            if (vsan.getWwn() == null) {
                parent.getDisabledVirtualFabrics().addOrGetItem(vsan);
                continue;
            }
            parent.getVirtualFabrics().addOrGetItem(vsan);
            buildFabricNames(builder, fabricId, vsan);
            if (builder.buildZones) {
                new BrocadeZoneBuilder(builder, vsan).build();
            }
            new BrocadeNameserverBuilder(builder, vsan).build();
        }
        // Keyed by the string form of the remote port WWN. If fabrics 10 and 20 both hold port X,
        // the second sighting flags both entries; a third sighting flags itself and the first
        // entry again.
        Map<String, BrocadeNameServerEntry> nameServerEntriesByPortWwn = new HashMap<String, BrocadeNameServerEntry>();
        for (BrocadeFabric fabric : vsans.values()) {
            // a remote port seen in more than one virtual fabric marks all of its
            // name server entries as duplicates
            for (BrocadeNameServerEntry nsEntry : fabric.getNameserverEntries()) {
                String remotePortWwn = nsEntry.getRemotePortWwn().toString();
                BrocadeNameServerEntry existingNsEntry = nameServerEntriesByPortWwn.get(remotePortWwn);
                if (existingNsEntry != null) {
                    // both nsEntry and existingNsEntry will be set as duplicate
                    nsEntry.setDuplicate(true);
                    existingNsEntry.setDuplicate(true);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Remote port " + remotePortWwn + " is logged into multiple virtual fabrics");
                    }
                    continue;
                }
                nameServerEntriesByPortWwn.put(remotePortWwn, nsEntry);
            }

        }

        // This is a second pass so that every duplicate flag is set before any switch builder
        // runs; each builder also gets the logical switch type parsed from lscfg.
        for (Map.Entry<Integer, Type> entry : fabricToSwitchType.entrySet()) {
            Integer fabricId = entry.getKey();
            BrocadeFabric fabric = vsans.get(fabricId);
            if (fabric == null) {
                continue;
            }
            try {
                new BrocadeSwitchBuilder(builder, fabric, entry.getValue()).build();
            } catch (RuntimeException e) {
                // Only a simulated run whose command replay failed, on a fabric without a WWN, is
                // logged and skipped; every other failure is rethrown.
                if (builder.isSimulating() && e.getCause() instanceof DataSourceErrorException
                        && StringUtils.contains(e.getCause().getMessage(),
                                "Failed to simulate execution of the command") && fabric.getWwn() == null) {
                    logger.warn("Failed to build fabric " + fabric.getId() + " switch: " + e.getCause().getMessage());
                    continue;
                }
                throw e;
            }
            new BrocadeAccessGatewayBuilder(builder, fabric).build();
        }

        // determine default logical switch now as we have collected all virtual
        // fabrics
        try {
            // This runs after both loops so that the enabled and disabled VSAN lists are complete;
            // finding no default switch aborts the whole build.
            BrocadeLogicalSwitch brocadeSwitch = figureOutDefaultLogicalSwitch(parent);
            brocadeSwitch.setDefaultSwitch(true);
        } catch (DataSourceErrorException e) {
            String message = "Failed to build virtual fabrics: " + e.getLogMessage();
            logger.warn(message);
            throw new RuntimeException(message, e);
        }
    }

    private void buildFabricNames(BrocadeModelBuilder builder, Integer fabricId, BrocadeFabric fabric) {
        try {
            // Fabric names are only read on firmware v7.0.0 and later; older firmware leaves the
            // fabric unnamed.
            if (parent.getFirmwareVersion().compareTo(new Version("v7.0.0")) < 0)
                return;
            CommandResult fabricNameResult = builder.executeCommand(FABRICNAME_SHOW, fabricId,
                    parent.getFirmwareVersion());
            // if fabricNameResult contains
            // "currently not associated with any logical switch" then
            // skip parsing the output and continue.
            if (fabricNameResult.getOutput().contains("currently not associated with any logical switch")) {
                return;
            }

            CLIReader response = new CLIReader(new StringReader(fabricNameResult.getOutput()), null);
            if (fabricId != null) {
                // For a virtual fabric, the reader skips to the line starting with "fabricname" in
                // quotes before reading the name section.
                response.fastForwardToLine(FABRICNAME_SHOW_START);
            }
            Map<String, String> results = response.parseSectionIncludingPattern(FABRICNAME_SHOW_PATTERN);
            String fabricName = results.get("Fabric Name");
            if (StringUtils.isNotBlank(fabricName)) {
                // first and last " of fabricname need to be trimmed.
                String fabricNameTrimmed = fabricName.trim();
                // Drops the first and last character, so a trimmed value of "SAN_A" with its
                // quotes becomes SAN_A; with fabric ID 20 the name becomes SAN_A VF:20.
                String fabricNameModified = fabricNameTrimmed.substring(1, fabricNameTrimmed.length() - 1);
                if (fabricId != null) {
                    // Add "VF:" to the fabric name for the VF fabric.
                    // fabricId is only not "null" if the fabric is VF fabric.
                    fabricNameModified = fabricNameModified + " VF:" + fabricId;
                }
                fabric.setName(fabricNameModified);
            }
        } catch (IOException ioe) {
            String message = "Error reading results from command " + FABRICNAME_SHOW;
            throw new RuntimeException("Error reading results from command " + FABRICNAME_SHOW, ioe);
        } catch (DataSourceErrorException dsee) {
            // Devices whose error reads "Failed to find cmd" leave the fabric unnamed instead of
            // failing the build.
            if (StringUtils.startsWith(dsee.getLogMessage(), "Failed to find cmd")) {
                return;
            }
            logger.warn("Failed to run " + FABRICNAME_SHOW + ": " + dsee.getLogMessage());
            throw new RuntimeException("Command failed: " + FABRICNAME_SHOW, dsee);
        }
    }

    private void buildFabric(BrocadeFabric fabric) {
        try {
            // fabricshow runs in the context of this fabric's ID and the instance's firmware
            // version.
            CommandResult fabricResult = builder.executeCommand(FABRIC_SHOW, fabric.getId(), parent.getFirmwareVersion());
            String output = fabricResult.getOutput();
            // The text is lowercased first, so this matches "no fabric" in the output. The fabric
            // keeps no WWN, which its callers treat as a disabled or dropped fabric.
            if (output.contains("No Fabric".toLowerCase())) {
                // no fabric: only give a warning and leave the fabric without a WWN
                String ip = builder.ipAddress;
                String dsName = builder.config.getDataSourceName();
                logger.warn("Fabric disabled",
                        BrocadeCliUtil.generateNoFabricError(ip, dsName));

                return;
            } else if (output.contains("LF Permission")) {
                String permissionError =
                        output + "Please add the FID " + fabric.getId() + " to the FID permission list associated with this user account.";
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                                                   permissionError, permissionError);
            }
            // Output that is still a single line after trimming cannot hold the table, so it is
            // reported as the device's error text.
            if (!output.trim().contains("\n")) {
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                        output, output);
            }
            Map<String, String> results;
            try {
                CLIReader response = new CLIReader(new StringReader(output), null);
                response.fastForwardToLine(FABRIC_SHOW_START);
                // Keys are parsed below as domain IDs, and values are the table lines split into
                // fields.
                results = response.parseSectionToPattern(FABRIC_SHOW_END, FABRIC_SHOW_END2);
            } catch (IOException e) {
                String message = "Error reading results from command " + FABRIC_SHOW;
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Error reading results from command " + FABRIC_SHOW,
                        "Error reading results from command " + FABRIC_SHOW);
            }
            Map<Integer, WWN> domainToWWN = new HashMap<Integer, WWN>();
            WWN fabricWwn = null;
            for (Entry<String, String> entry : results.entrySet()) {
                String line = entry.getValue();
                // The second whitespace-separated field is the switch WWN and the third is tested
                // as an IPv4 address. A line with only one field is a continuation line and is
                // skipped.
                String[] parts = line.split("\\s+");
                if (parts.length == 1) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Ignoring extended line : " + line);
                    }
                    continue;
                }
                int domainId = Integer.parseInt(entry.getKey());
                WWN domainWWN = new WWN(parts[1]);
                domainToWWN.put(domainId, domainWWN);
                // A line with fewer than three fields still adds its domain-to-WWN mapping, but it
                // cannot mark the principal, a peer switch or a router.
                if (parts.length < 3) {
                    logger.warn("fabricshow returned unexpected data: " + line);
                    continue;
                }
                boolean isPrincipal = isPrincipal(parts);
                // If more than one line is marked principal, the last one read decides the fabric
                // WWN.
                if (isPrincipal) {
                    fabricWwn = domainWWN;
                }
                // An IP address is recorded as a peer instance only when PortResolver names
                // Brocade as the vendor for the switch WWN.
                if (IP_ADDRESS_PATTERN.matcher(parts[2]).matches()) {
                    String vendorName = new PortResolver(domainWWN.toString()).getVendorName();
                    if ("Brocade".equals(vendorName)) {
                        parent.getPeerInstances().add(parts[2]);

                    } else {
                        logger.warn("Switch WWN " + domainWWN.toString() + " from fabricshow result is not Brocade switch");
                    }

                }
                // The switch name is the first quoted string on the line; a front domain router
                // name records that domain's WWN on the instance.
                String name = ParseUtils.extractFirstQuotedString(line);
                if (isFrontDomainRouterName(name)) {
                    parent.addFrontDomainRouterWwn(domainWWN.toString());
                }
            }
            // Without a principal switch the fabric gets no WWN, and the error becomes a
            // RuntimeException in the catch below.
            if (fabricWwn == null) {
                String message = "Failed to find principal switch in results from command " + FABRIC_SHOW;
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Failed to find principal switch in results from command "
                        + FABRIC_SHOW, "Failed to find principal switch in results from command " + FABRIC_SHOW);
            }
            fabric.setWwn(fabricWwn);
            // The WWN and domain map are written only after the whole table parsed, so a failed
            // parse leaves the fabric unchanged.
            fabric.getDomainToWWNTranslator().putAll(domainToWWN);

        } catch (DataSourceErrorException e) {
            String message = "Failed to build fabric " + fabric.getId() + ": " + e.getLogMessage();
            logger.warn(message);
            throw new RuntimeException(message, e);
        }
    }

    /**
     * The principal is marked by ">" at the start of the third field, at the start of the fifth
     * field when there are at least five fields, or anywhere in the last field, such as a trailing
     * >"sw1".
     */
    private boolean isPrincipal(String[] parts) {
        return parts[2].startsWith(">") || parts.length >= 5 && parts[4].startsWith(">")
                || parts[parts.length - 1].contains(">");
    }

    /**
     * A null name, as when a line has no quoted string, returns false.
     */
    static boolean isFrontDomainRouterName(String name) {
        return name != null && FRONT_DOMAIN_ROUTER_PATTERN.matcher(name).matches();
    }

    private Map<Integer, Type> acquireVirtualSwitchTypes() {
        Map<Integer, Type> fabricIdToLogicalSwitchType = new LinkedHashMap<Integer, Type>();
        try {
            CommandResult result = builder.executeCommand(LSCFGSHOW);
            // Splitting on a single CR or LF turns CRLF into extra empty lines, which do no harm
            // because only the line starting "Created switches" is read.
            String[] resultLines = result.getOutput().split("[\r\n]");
            for (int i = 0; i < resultLines.length; i++) {
                String line = resultLines[i].trim();
                if (line.startsWith("Created switches")) {
                    // the logical switches are listed after the colon of this line
                    String switches = line.substring(line.indexOf(":") + 1).trim();
                    String[] parts = switches.split("\\s+");
                    if (parts.length < 1) {
                        throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Failed to parse lscfg --show", "Could not parse "
                                + LSCFGSHOW + " at line: " + i);
                    }
                    // Each token becomes a fabric ID and a type: "128(ds/bs)" gives 128 as default
                    // and base switch, "128(ds)" gives default, "1(bs)" gives base, and anything
                    // else gives a normal switch.
                    for (String part : parts) {
                        if (part.contains("(ds/bs)")) {
                            String fabricIdOfLogicalSwitch = part.substring(0, part.indexOf("(ds/bs)"));
                            fabricIdToLogicalSwitchType.put(Integer.parseInt(fabricIdOfLogicalSwitch),
                                    Type.DEFAULT_AND_BASE_SWITCH);
                        } else if (part.contains("(ds)")) {
                            String fabricIdOfLogicalSwitch = part.substring(0, part.indexOf("(ds)"));
                            fabricIdToLogicalSwitchType.put(Integer.parseInt(fabricIdOfLogicalSwitch),
                                    Type.DEFAULT_SWITCH);
                        } else if (part.contains("(bs)")) {
                            String fabricIdOfLogicalSwitch = part.substring(0, part.indexOf("(bs)"));
                            fabricIdToLogicalSwitchType.put(Integer.parseInt(fabricIdOfLogicalSwitch), Type.BASE_SWITCH);
                        } else {
                            String fabricIdOfLogicalSwitch;
                            if (parent.getFirmwareVersion().compareTo(V720A) < 0) {
                                fabricIdOfLogicalSwitch = part;
                            } else {
                                fabricIdOfLogicalSwitch = part.substring(0, part.indexOf("("));
                            }
                            fabricIdToLogicalSwitchType.put(Integer.parseInt(fabricIdOfLogicalSwitch),
                                    Type.NORMAL_SWITCH);
                        }
                    }
                    // Only the first "Created switches" line is used. Without one the map is
                    // empty, no VSANs are built, and the default switch lookup then fails.
                    return fabricIdToLogicalSwitchType;
                }
            }
        } catch (Exception e) {
            logger.warn("Unable to parse " + LSCFGSHOW + ": " + e.getMessage());
            throw new RuntimeException("Command failed: " + LSCFGSHOW, e);
        }

        return fabricIdToLogicalSwitchType;
    }

    /**
     * Enabled VSANs are searched before disabled ones, and within each, the first switch whose
     * type reports default in iteration order wins.
     */
    private static BrocadeLogicalSwitch figureOutDefaultLogicalSwitch(BrocadeInstance instance)
            throws DataSourceErrorException {
        BrocadeLogicalSwitch defaultSwitch = null;
        for (BrocadeVSAN vsan : instance.getVirtualFabrics().values()) {
            BrocadeLogicalSwitch brocadeSwitch = vsan.getSwitch();
            if (brocadeSwitch.getType().isDefault()) {
                defaultSwitch = brocadeSwitch;
                break;
            }
        }

        if (defaultSwitch != null) {
            return defaultSwitch;
        }

        for (BrocadeVSAN vsan : instance.getDisabledVirtualFabrics().values()) {
            BrocadeLogicalSwitch brocadeSwitch = vsan.getSwitch();
            if (brocadeSwitch.getType().isDefault()) {
                defaultSwitch = brocadeSwitch;
                break;
            }
        }

        if (defaultSwitch == null) {
            String message = "Unable to find the Default logical switch!";
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                                               "Unable to find the Default logical switch!", "Unable to find the Default logical switch!");
        }
        return defaultSwitch;
    }
}
