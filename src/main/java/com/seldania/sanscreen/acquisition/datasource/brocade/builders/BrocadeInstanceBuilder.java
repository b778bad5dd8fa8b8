package com.seldania.sanscreen.acquisition.datasource.brocade.builders;

import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeInstance;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeModelRoot;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeVSAN;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeVSANs;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.Version;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.parsing.CLIReader;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Shared steps for instance builders: reading the firmware version and the serial number.
 */
abstract class BrocadeInstanceBuilder extends BrocadeAbstractBuilder<BrocadeModelRoot> {

  BrocadeInstanceBuilder(BrocadeModelBuilder builder, BrocadeModelRoot parent) {
    super(builder, parent);
  }

  void acquireVersion(BrocadeInstance instance) {
    try {
      //The version command does not rely on a filter
      //by fabric ID. (ie. use executeCommand(String))
      CommandResult result = builder.executeCommand("version");
      final CLIReader response = new CLIReader(new StringReader(result.getOutput()), null);
      // Key/value pairs are read up to the first empty line. The firmware version is taken from
      // the "Fabric OS" key.
      Map<String, String> values = response.parseSectionToEmptyLine();
      instance.setFirmwareVersion(new Version(values.get("Fabric OS")));
    } catch (Exception e) {
      logger.warn("Could not parse version: " + e.getMessage());
      throw new RuntimeException("Command failed: version", e);
    }
  }

  /**
   * Matches a line starting with "SN:" and whitespace. Group 1 is the first non-blank token after
   * it.
   */
  private static final Pattern switchSerialNumber = Pattern.compile("^SN:\\s+(\\S+)\\s*");
  void acquireSerialNumber(BrocadeInstance instance) {
    /*
      * Serial Number of switch is in the following format in
      * traditional Switch
      * FC-USP4106012200-013 Chassis
      * FC-USP4106012200-013 Switch 0
      * FC-USP4106012200-013 Switch 1
      * Serial Number of switch is in the following format in
      * virtual switch(Admin switch)
      * FLN00239300
      * FLN00239300
      */
    try {
      CommandResult result;
      //call wwn -sn on the first VSW to get the serial number
      BrocadeVSAN vsan = null;
      // The first virtual fabric in iteration order is used. With none, vsan stays null and the
      // command runs without a fabric ID.
      BrocadeVSANs vsans = instance.getVirtualFabrics();
      if (vsans.size() > 0) {
        vsan = vsans.values().iterator().next();
      }
      // result must be null here so the check after the loop can tell whether any virtual fabric
      // answered.
      result = null;
      try {
        result = builder.executeCommand("wwn -sn", vsan);
      } catch (DataSourceErrorException e) {
        // Outside simulation, the first failure is final.
        if (!builder.isSimulating()) {
          throw e;
        }

        //Go through the vsws querying them for the wwn command
        //until finding one that responds
        for (BrocadeVSAN v: vsans.values()) {
          try {
            result = builder.executeCommand("-cmd \"wwn -sn\"", v);
          } catch (Exception e1) {
            try {
              result = builder.executeCommand("wwn -sn", v);
            } catch (Exception e2) {
              continue;
            }
          }
          break;
        }

        if (result == null) {
          //we found no vsw that would handle the command
          throw e;
        }
      }

      final CLIReader response = new CLIReader(new StringReader(result.getOutput()), null);
      String serialNumber = getSerialNumber(response);
      instance.setSerialNumber(serialNumber);
    } catch (Exception e) {
      logger.warn("Cannot retrieve Switch SerialNumber from wwn -sn "
          + "CLI command: " + e.getMessage());
      throw new RuntimeException("Command failed: wwn -sn", e);
    }
  }

  /**
   * Static so a reader can be parsed without a builder.
   */
  static String getSerialNumber(CLIReader response) throws DataSourceErrorException, IOException {
    return response.returnGroupFromMatchedPattern(switchSerialNumber);
  }
}
