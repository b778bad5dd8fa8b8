/*
 * Discovers the drives of one Isilon node over SSH and records them in the node's model. build
 * first runs a device listing command for the node and collects bay identifiers with
 * parseDriveBay. For each bay it then creates and attaches a drive and runs a per-drive command,
 * and parseDrive maps that output onto the drive. Each command and pattern is chosen by whether
 * the node's parent reports OneFS 8 or later. Command and parse failures are logged instead of
 * thrown, so a node can end up with fewer drives, or with drives that have only a bay number.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.common.IsilonCommon;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonDrive;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonNode;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class IsilonDriveBuilder extends IsilonBaseBuilder {
    private static final Logger logger = Logger.getLogger(IsilonDriveBuilder.class);
    /**
     * Pre-8 listing line: leading whitespace, 'Bay', then an identifier of uppercase letters and
     * digits followed by more text, e.g. '  Bay 3  HEALTHY' captures '3'.
     */
    private static final Pattern driveLinePattern = Pattern.compile("\\s+Bay\\s+([A-Z\\d]+).+");
    /**
     * 8+ listing line: it must start with a number and carry a path of two segments after the bay,
     * e.g. '1 Bay A2 /dev/da1 HEALTHY' captures 'A2'.
     */
    private static final Pattern driveLinePatternV8 = Pattern.compile("^\\d+\\s+Bay\\s+([A-Z\\d]+)\\s+/[A-Za-z0-9]+/[A-Za-z0-9].+");
    /**
     * Pre-8 detail line: bay, vendor word, model text, firmware, serial and block count, in that
     * order.
     */
    private static final Pattern driveVPDPattern = Pattern.compile("Bay\\s+([A-Z\\d]+)/[A-Za-z0-9]+\\s+is ([-A-Za-z0-9]+)\\s?(.+)\\s?FW:(.+) SN:(.+), (\\d+) blks");
    /**
     * Passed to parseSection for 8+ output; it matches indented 'Name: value' lines.
     */
    private static final Pattern driveVPDPatternV8 = Pattern.compile("\\s+\\w+:.*");

    public IsilonDriveBuilder(SSHClient client, IsilonConfiguration isilonConfiguration) {
        super(client, isilonConfiguration);
    }

    /**
     * All bay identifiers are gathered before any per-drive command runs; an empty list leaves the
     * node without drives.
     */
    public void build(IsilonNode node) {
        List<String> driveBayNums = getDriveBayNums(node);
        for (String driveBayNum : driveBayNums) {
            buildDrive(node, driveBayNum);
        }
    }

    private List<String> getDriveBayNums(IsilonNode node) {
        List<String> driveBays = new ArrayList<>();
        // Pre-8 uses the same ISI_DEVICES command that buildDrive runs per drive, here given only
        // the node number.
        IsilonCommand.Command deviceNodeCommand = node.getParent().isRunningOneFsV8OrGreater() ? IsilonCommand.Command.ISI_V8_DEVICES_LIST : IsilonCommand.Command.ISI_DEVICES;
        try {
            IsilonCLIReader reader = IsilonCommand.execute(deviceNodeCommand, getClient(), getIsilonConfiguration(), node.getLogicalNodeNum());
            parseDriveBay(reader, node, driveBays);
        } catch (DataSourceErrorException | IOException ex) {
            // Bays parsed before the failure are still returned.
            logger.error(PackageContext.getLogPrefix() + " - Failed to parse " + deviceNodeCommand + " for Node [" + node.getLogicalNodeNum() + "]", ex);
        }

        // Disk data commands are executed only; their output is not parsed or stored
        IsilonCommand.Command DGDiskDataCommand = node.getParent().isRunningOneFsV8OrGreater() ? IsilonCommand.Command.DG_DISK_DATA_V8_0_4 : IsilonCommand.Command.DG_DISK_DATA_0_4;
        try {
            IsilonCommand.execute(DGDiskDataCommand, getClient(), getIsilonConfiguration());
        }
        catch (Exception ex)
        {
            logger.warn("Exception running future command: "+DGDiskDataCommand);
        }
        DGDiskDataCommand = node.getParent().isRunningOneFsV8OrGreater() ? IsilonCommand.Command.DG_DISK_DATA_V8_5_9 : IsilonCommand.Command.DG_DISK_DATA_5_9;
        try {
            IsilonCommand.execute(DGDiskDataCommand, getClient(), getIsilonConfiguration());
        }
        catch (Exception ex)
        {
            logger.warn("Exception running future command: "+DGDiskDataCommand);
        }
        return driveBays;
    }

    /**
     * Appends each bay identifier found in the listing to driveBays, stopping at 'Unavailable
     * drives:' or when the reader yields no further match.
     */
    public static void parseDriveBay(IsilonCLIReader reader, IsilonNode node, List<String> driveBays) throws IOException, DataSourceErrorException {
        while (true) {
            String line = reader.readLine();
            if (line != null) {
                if (line.startsWith("Node")) {
                    // Newer versions list the node here (ex: Node: 1), so just skip this line.
                    continue;
                }
                // Bays listed after this marker are never collected.
                if (line.startsWith("Unavailable drives:")) { // Indicates "end of drive section"
                    break;
                }
                if (node.getParent().isRunningOneFsV8OrGreater()) {
                    // The output shows both bay numbers and UUIDs. Do not want UUIDs, so skip over them,
                    // which occur in lines that have "Unknown" or do not start with digit.
                    // The bay number then occurs in similar lines that have a digit, but not "Unknown".
                    if (line.contains("Unknown") || !line.matches("^\\d+.*")) {
                        continue;
                    }
                }
                // Push the kept line back so the pattern match below reads this same line; without
                // it the match would consume the following line instead.
                reader.reuseCachedLineOnce();
            }

            // When readLine returned null, control reaches here with no line pushed back, and a
            // null match ends the loop.
            Pattern driveLinePatternToUse = node.getParent().isRunningOneFsV8OrGreater() ? driveLinePatternV8 : driveLinePattern;
            IsilonCLIReader.Match nameMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{driveLinePatternToUse});

            // Main loop completes when they stop outputting drive bay numbers, then end the drive sections
            if (nameMatch == null) {
                break;
            }

            // A match with no matched pattern adds nothing, and the loop goes on to the next line.
            if (nameMatch.getPatternMatched() != null) {
                String bayNumStr = nameMatch.getGroupsReturned()[0];
                driveBays.add(bayNumStr);
            }
        }
    }

    /**
     * The drive is attached to the node before its command runs, so if the command or parsing
     * fails it keeps only its bay number. Pre-8 addresses it as '<node>:<bay>', e.g. node 3 bay 5
     * gives '3:5'; 8+ passes bay and node number as separate arguments.
     */
    private void buildDrive(IsilonNode node, String driveBayNum) {
        String deviceQualifier = node.getLogicalNodeNum().toString() + ":" + driveBayNum;
        IsilonDrive drive = node.createDrive(driveBayNum);
        node.getDrives().add(drive);

        IsilonCommand.Command deviceDriveCommand = node.getParent().isRunningOneFsV8OrGreater() ? IsilonCommand.Command.ISI_V8_DEVICES_VIEW : IsilonCommand.Command.ISI_DEVICES;
        try {
            IsilonCLIReader reader;
            if (node.getParent().isRunningOneFsV8OrGreater()) {
                reader = IsilonCommand.execute(deviceDriveCommand, getClient(), getIsilonConfiguration(), driveBayNum, node.getLogicalNodeNum().toString());
            } else {
                reader = IsilonCommand.execute(deviceDriveCommand, getClient(), getIsilonConfiguration(), deviceQualifier);
            }
            parseDrive(reader, node, drive);
        } catch (DataSourceErrorException | IOException ex) {
            logger.error(PackageContext.getLogPrefix() + " - Failed to parse " + deviceDriveCommand, ex);
        }
    }

    /**
     * 8+ takes every field from the parsed key/value section. Pre-8 takes status and Lnum from
     * that section and the other fields from the detail line that follows it.
     */
    public static void parseDrive(IsilonCLIReader reader, IsilonNode node, IsilonDrive drive) throws IOException, DataSourceErrorException {
        Pattern driveDetailsPatternToUse = node.getParent().isRunningOneFsV8OrGreater() ? driveVPDPatternV8 : driveVPDPattern;
        Map<String, String> props = reader.parseSection(driveDetailsPatternToUse);

        if (node.getParent().isRunningOneFsV8OrGreater()) {
            drive.setStatus(props.get("State"));

            // Model could be either one word to use for model,
            // or two words "Manufacturer" and "Model"
            String[] modelDetails = props.get("Model").split("\\s+");
            // e.g. 'AB CD12' gives manufacturer 'AB' and model 'CD12'; one word, or three or more
            // words, sets only the model, from the first word.
            if (modelDetails.length == 2) {
                drive.setManufacturer(modelDetails[0]);
                drive.setModel(modelDetails[1]);
            }
            else {
                drive.setModel(modelDetails[0]);
            }

            drive.setSerialNumber(props.get("Serial"));
            drive.setBlocks(IsilonCommon.getLongValue(props.get("Blocks"), "Blocks"));
            drive.setLNum(IsilonCommon.getLongValue(props.get("Lnum"), "Drive LNum"));
        }
        else {
            // Extract drive status between [ and ]
            // Format: Status: [JUSTADDED]
            if (props.containsKey("Status")) {
                String statusStr = props.get("Status").replaceAll("\\[|\\]", "");
                drive.setStatus(statusStr);
            }

            // Push back the line that ended the section so it is tried against the pre-8 detail
            // pattern.
            reader.reuseCachedLineOnce();
            IsilonCLIReader.Match vpdMatch = reader.returnGroupsFromMatchedPatterns(new Pattern[]{driveVPDPattern}, 1);

            // Without a detail line the drive keeps only its status: firmware, serial, blocks and
            // Lnum stay unset.
            if (vpdMatch == null) {
                return;
            }

            if (vpdMatch.getPatternMatched() != null) {
                // Index 0 holds the bay, so the vendor is at index 1 and the blocks at index 5;
                // e.g. 'Bay 1/da1 is VEND M100 FW:A1 SN:S9, 100 blks' gives vendor 'VEND', model
                // 'M100 ', firmware 'A1', serial 'S9' and 100 blocks.
                String vendor = vpdMatch.getGroupsReturned()[1].trim();

                String model = vpdMatch.getGroupsReturned()[2];
                String fw = vpdMatch.getGroupsReturned()[3];
                String sn = vpdMatch.getGroupsReturned()[4];

                // When the vendor word is followed directly by ' FW:', the regex backtracks so the
                // model group holds a single space; this trims to empty and takes the else branch.
                boolean hasModel = model != null && !model.trim().isEmpty();
                if (hasModel) {
                    // Vendor and model were both reported, so store them separately;
                    // otherwise the vendor string alone is used as the model
                    drive.setManufacturer(vendor);
                    drive.setModel(model.trim());
                } else {
                    drive.setModel(vendor);
                }
                drive.setFirmware(fw);
                drive.setSerialNumber(sn);

                drive.setBlocks(IsilonCommon.getLongValue(vpdMatch.getGroupsReturned()[5], "Drive Blocks"));
                drive.setLNum(IsilonCommon.getLongValue(props.get("Lnum"), "Drive LNum"));
            }
        }
    }
}
