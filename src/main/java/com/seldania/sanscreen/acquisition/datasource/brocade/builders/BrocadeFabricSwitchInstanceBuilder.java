/*
 * Creates the BrocadeInstance for the switch at the builder's IP address and fills it in order:
 * firmware version, virtual fabric setting, admin domain state, fabrics and serial number. The
 * version must come first, because the virtual fabric flag is only read on v5.2.0 and later. That
 * flag then decides whether admin domains are queried and which path BrocadeFabricBuilder takes.
 * Admin domain handling may switch the session to AD 255 before reading the admin domain
 * configuration. Command and parse failures are logged and rethrown as RuntimeException.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.builders;

import com.seldania.sanscreen.acquisition.datasource.brocade.config.BrocadeCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeInstance;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeModelRoot;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.Version;
import com.seldania.sanscreen.acquisition.datasource.brocade.util.BrocadeCliUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.parsing.CLIReader;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class BrocadeFabricSwitchInstanceBuilder extends BrocadeInstanceBuilder {
    private static final String ADMIN_DOMAIN = "ad";
    private static final String FOSCONFIG = "fosconfig --show";
    // the VF setting is only read for FW 5.2.0 and later
    private static final Version FOSVERSION = new Version("v5.2.0");

    /**
     * This configuration supplies only the IP and data source name for the invalid chassis role
     * error; other settings come from builder.config.
     */
    private final BrocadeCliFoundationConfiguration config;

    BrocadeFabricSwitchInstanceBuilder(BrocadeModelBuilder builder,
            BrocadeModelRoot parent,
            BrocadeCliFoundationConfiguration config) {
        super(builder, parent);
        this.config = config;
    }

    @Override
    public void build() throws SchemaException {
        BrocadeInstance instance = parent.createInstance(builder.ipAddress);
        acquireVersion(instance);
        acquireVirtualFabricSetting(instance);
        // Admin domains are only examined when virtual fabrics are off.
        if (!instance.isVirtualFabricEnabled()) {
            acquireAdminDomainSetting(instance);
        }
        new BrocadeFabricBuilder(builder, instance).build();
        acquireSerialNumber(instance);
    }

    private void acquireAdminDomainSetting(BrocadeInstance instance) {
        // When admin domain handling is switched off in the configuration, the instance is marked
        // inactive without running any command.
        if (!builder.config.handleAdminDomains()) {
            instance.setAdminDomainsActive(false);
            return;
        }

        try {
            CommandResult adResult = builder.executeCommand(ADMIN_DOMAIN);
            if (adResult.getExitCode() != 0 ) {
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                "Did not match the prompt after executing " + ADMIN_DOMAIN,
                "Did not match the prompt after executing " + ADMIN_DOMAIN);
            }
            // Only output starting with "Usage" leads to reading the admin domains; for any other
            // output the instance's admin domain flag is left unchanged.
            if (adResult.getOutput().startsWith("Usage")) {
                CommandResult adShow = builder.executeCommand(ADMIN_DOMAIN + " --show");
                // If the session is not already in AD 255, the code selects it and reads the admin
                // domain state again, failing if the switch did not take effect.
                if (!adShow.getOutput().startsWith("Current AD Number: 255")) {
                    try {
                        builder.executeCommand(ADMIN_DOMAIN + " --select 255");
                    } catch (DataSourceErrorException e) {
                        // A prompt error after the select command is tolerated because the second
                        // "ad --show" below checks whether the switch to AD 255 happened.
                        if (e.getType().equals(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE) &&
                            e.getMessage().startsWith("Error finding prompt:")) {
                            // a prompt error after selecting admin domain 255 is ignored here;
                            // the following lines check that the switch to 255 took effect
                        } else {
                            throw e;
                        }
                    }
                    adShow = builder.executeCommand(ADMIN_DOMAIN + " --show");
                    if (!adShow.getOutput().startsWith("Current AD Number: 255")) {
                        throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
                                                           "Unable to switch to Admin Domain 255",
                                                           "Unable to switch to Admin Domain 255"
                                                           );
                    }
                }
                // The exit code checked here is that of the latest "ad --show", whether it is the
                // first read or the reread after selecting 255.
                if (adShow.getExitCode() != 0 ) {
                    throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                            "Did not match the prompt after executing " + ADMIN_DOMAIN + " --show",
                    "Did not match the prompt after executing " + ADMIN_DOMAIN + " --show");
                }
                instance.setAdminDomainsActive(determineIfAdminDomainsActive(adShow.getOutput()));
            }
        } catch (Exception e) {
            logger.warn("Could not parse admin domain response: "
                    + e.getMessage());
            throw new RuntimeException("Command failed: "
                    + ADMIN_DOMAIN, e);
        }
    }

    private static boolean determineIfAdminDomainsActive(String adShowResult)
            throws DataSourceErrorException {
        // Only lines from "Effective configuration:" onward are scanned. If that line is missing,
        // the start index equals the line count, nothing is scanned, and the result is false.
        String[] resultLines = adShowResult.split("\n");
        int effectiveConfigIndex = resultLines.length;
        for (int i = 0; i < resultLines.length; i++) {
            if (resultLines[i].startsWith("Effective configuration:")) {
                effectiveConfigIndex = i;
                break;
            }
        }
        Set<Integer> activeAdminDomains = new TreeSet<Integer>();
        for (int i = effectiveConfigIndex; i < resultLines.length; i++) {
            if (resultLines[i].startsWith("AD Number:")) {
                // The third whitespace-separated field is the admin domain number and the eighth
                // must read "Active". Numbers 0 to 254 are accepted; 255 or a negative number
                // fails the build.
                String[] ADFields = resultLines[i].split("\\s+");
                Integer adNumber = Integer.parseInt(ADFields[2]);
                // Not sure why this is capped at 255. Need to investigate.
                if ((0 <= adNumber) && (adNumber < 255)) {
                    if (ADFields[7].equals("Active")) {
                        activeAdminDomains.add(adNumber);
                    }
                } else {
                    throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    adNumber + " is not a valid Admin Domain number.",
                    adNumber + " is not a valid Admin Domain number.");
                }
            }
        }
        // Returns true if at least one admin domain in the effective configuration is active.
        return activeAdminDomains.size() > 0;
    }

    private void acquireVirtualFabricSetting(BrocadeInstance instance) {
        // Below v5.2.0 the command is skipped and the virtual fabric flag keeps whatever value the
        // instance already has.
        if (instance.getFirmwareVersion().compareTo(FOSVERSION) < 0) {
            logger.warn("\"" + FOSCONFIG + "\" will not be run due to the " +
                    "fabric OS being less than " + FOSVERSION);
            return;
        }
        try {
            CommandResult result = builder.executeCommand(FOSCONFIG);
            String output = result.getOutput();
            if (output.contains("Invalid Chassis Role")) {
                throw BrocadeCliUtil.generateInvalidChassisRoleError(config.getIP(), config.getDataSourceName(), FOSCONFIG);
            }
            CLIReader response = new CLIReader(
                    new StringReader(result.getOutput()), null);
            // Key/value pairs are read up to the first empty line of the output.
            Map<String, String> values = response.parseSectionToEmptyLine();
            String vfEnabled = values.get("Virtual Fabric");
            // A missing "Virtual Fabric" key sets the flag to false and "enabled" sets it to true;
            // any other value leaves the flag unchanged.
            if (vfEnabled == null) {
                instance.setVirtualFabricEnabled(false);
                if (logger.isDebugEnabled()) {
                    logger.debug("Virtual fabric information missing! Assuming " +
                            "old firmware and setting VF = false");
                }
            } else if ("enabled".equals(vfEnabled)) {
                instance.setVirtualFabricEnabled(true);
            }
        } catch (DataSourceErrorException e) {
            logger.warn("Failed to run command " + FOSCONFIG + ": "
                    + e.getMessage());
            throw new RuntimeException("Command failed: " + FOSCONFIG, e);
        } catch (IOException e) {
            logger.warn("Error reading results from command " + FOSCONFIG + ": "
                    + e.getMessage());
            throw new RuntimeException("Command failed: " + FOSCONFIG, e);
        }
    }
}
