/*
 * Reads the access gateways attached to a fabric from the agshow output and adds each one, keyed
 * by WWN, to the fabric model. build() first checks the firmware version of the fabric's parent
 * and skips the command when it is below v6.2.2e. Parsing passes over leading dash, echo and blank
 * lines to a "Worldwide Name" header and requires a dash divider right after it. It then treats
 * each remaining non-blank line as a whitespace-separated row. Command and parse failures are
 * logged and swallowed, so a missing gateway list does not stop the rest of the build.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.builders;

import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeAccessGateway;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeFabric;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.Version;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.WWN;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;

import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

class BrocadeAccessGatewayBuilder extends BrocadeAbstractBuilder<BrocadeFabric> {

    private static final String AG_SHOW_COMMAND = "agshow";

    /**
     * Firmware that Version.compareTo ranks below this value never gets the agshow command.
     */
    private static final Version AG_SUPPORT_VERSION = new Version("v6.2.2e");

    private static final String DASH_LINE = "-------------------";

    BrocadeAccessGatewayBuilder(BrocadeModelBuilder builder, BrocadeFabric parent) {
        super(builder, parent);
    }

    @Override
    public void build() {
        if (parent.getParent().getFirmwareVersion().compareTo(AG_SUPPORT_VERSION) < 0) {
            logger.warn("Skipping agshow command to avoid switch panics for version lower than v6.2.2e");
        } else {
            buildAccessGatewayList();
        }
    }

    private void buildAccessGatewayList() {
        try {
            CommandResult agShowResult = builder.executeCommand(AG_SHOW_COMMAND, parent);
            String[] resultLines = agShowResult.getOutput().split("\n");
            Iterator<String> lineIterator = Arrays.asList(resultLines).iterator();
            String line = null;
            // Stops at the first line that is not dashes, not the echoed command and not blank.
            // That line is kept in line and must be the column header.
            while (lineIterator.hasNext()) {
                line = lineIterator.next();
                if (!line.startsWith(DASH_LINE) && !line.contains(AG_SHOW_COMMAND) && StringUtils.isNotBlank(line)) {
                    break;
                }
            }

            if (!StringUtils.startsWith(line, "Worldwide Name")) {
                throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Failed to parse agShow", "agShow header is invalid");
            }
            if (!lineIterator.next().startsWith(DASH_LINE)) {
                throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Failed to parse agShow", "agShow divider is invalid");
            }
            while (lineIterator.hasNext()) {
                line = lineIterator.next().trim();
                if (line.isEmpty()) {
                    continue;
                }
                String[] parts = line.split("\\s+");
                // Rows whose first column is not a WWN, such as footer text, are skipped and never
                // create a gateway.
                if (!WWN.isWWN(parts[0])) {
                    logger.debug("Found invalid WWN when parsing agshow: " + parts[0]);
                    continue;
                }
                BrocadeAccessGateway ag = parent.createAndAddAccessGateway(new WWN(parts[0]));
                if (parts.length > 5) {
                    ag.setIp(parts[2]);
                    ag.setFirmware(parts[3]);
                    ag.setLocal("local".equalsIgnoreCase(parts[4]));
                    ag.setName(parts[5]);
                }
            }
        } catch (DataSourceErrorException e) {
             // When simulating, the expected simulation miss for this command is not logged. Any
             // other data source error is logged as a warning.
             if (!builder.config.isSimulating() || !StringUtils.contains(e.getMessage(), "Failed to simulate execution of the command")) {
                logger.warn("Failed to list access gateways: " + e.getMessage());
            }
            // ignore errors for the timebeing
        } catch (NullPointerException e) {
            // Null pointer failures are logged only outside simulation mode.
            if (!builder.config.isSimulating()) {
                logger.warn("Failed to list access gateways: " + e.getMessage());
            }
            // ignore errors for the timebeing
        }
    }
}
