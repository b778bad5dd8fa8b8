/*
 * Reads one switch's inter-switch links and trunk ports from two CLI commands and adds them to the
 * parent switch model. build parses nbrstateshow and then trunkshow. Each command is sent through
 * the shared model builder, scoped to the switch's fabric, and its text is parsed line by line
 * into the parent's create-and-add methods. An error while filling one ISL or trunk is logged, and
 * only that row is dropped. Any other failure becomes a RuntimeException, which also stops build
 * before trunks are read.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.builders;

import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeISL;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeSwitch;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeTrunk;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.WWN;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.parsing.CLIReader;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BrocadeISLBuilder extends BrocadeAbstractBuilder<BrocadeSwitch> {

  private static final String NBR_STATE_SHOW_COMMAND = "nbrstateshow";
  private static final String TRUNK_SHOW_COMMAND = "trunkshow";

  BrocadeISLBuilder(BrocadeModelBuilder builder, BrocadeSwitch parent) {
    super(builder, parent);
  }

  @Override
  public void build() {
    buildISLs();
    buildTrunks();
  }

  //Remote Type Local Port (Index) Remote Domain Remote Port (Index) Remote Node Name Remote Port Name/ Reason
  //-----------------------------------------------------------------------------------------------------------
  //E     0 ( 0)     2         0 ( 0)    20:01:00:05:1e:cb:d7:3f  Ethernet
  private static final Pattern nbrStateShowFastForward = Pattern.compile("Local Port.*");

  private void buildISLs() {
    try {
      CommandResult nbrStateShowResult = builder.executeCommand(NBR_STATE_SHOW_COMMAND, parent.getFabric());
      final CLIReader response = new CLIReader(new StringReader(nbrStateShowResult.getOutput()), null);
      // Moves the reader to the header that contains "Local Port", so data rows start two reads
      // later.
      response.fastForwardToLine(nbrStateShowFastForward);
      response.readLine(); // skip the line after the header
      String line;
      while ((line = response.readLine()) != null) {
        if (line.trim().isEmpty()) continue;
        // A row with fewer than four whitespace-separated fields throws outside the inner try. The
        // outer catch then abandons every remaining row.
        String[] parts = line.trim().split("\\s+");
        if (parts.length < 4) {
          throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
              "Could not parse results from device", "Could not parse entry in ISL table: " + line);
        }
        // parts[1] is parsed before the inner try, so a non-numeric value here also ends the whole
        // table.
        int remoteDomain = Integer.parseInt(parts[1]);
        if (remoteDomain == -1) {
          // Not connected
          continue;
        }
        try {
          BrocadeISL isl = parent.createAndAddISL(Integer.parseInt(parts[0]));
          isl.setRemoteDomain(remoteDomain);
          isl.setRemotePort(Integer.parseInt(parts[2]));
          isl.setState(parts[3]);
        } catch (Exception e) {
          logger.warn("Unable to generate ISL: " + e.getMessage());
        }
      }
    } catch (Exception e) {
      logger.warn("Could not parse nbrstateshow: " + e.getMessage());
      throw new RuntimeException("Command failed: " + NBR_STATE_SHOW_COMMAND, e);
    }
  }

  //    ISL Summary
  //
  //      Trunk Port
  //
  //        7:(  0)   ->   Master Port  60:(  0)
  //        24:( 24)   ->   Slave Port 16 00 00 27 F8 88 B5 E4 -> 25:( 24)

  private static final Pattern trunkPortLinePattern = Pattern.compile(
      "\\s*(\\d+:)?\\s*(\\d+)\\s*->\\s*(\\d+)\\s+(..:..:..:..:..:..:..:..).*");

  private void buildTrunks() {
    try {
      CommandResult trunkShowResult;
      trunkShowResult = builder.executeCommand(TRUNK_SHOW_COMMAND, parent.getFabric());
      // Carriage returns are stripped so that CRLF output splits cleanly and the startsWith tests
      // below see no trailing CR.
      String[] lines = trunkShowResult.getOutput().replaceAll("\r", "").split("\n");
      boolean startData = false;
      for (String line : lines) {
        // Separator and per-FID banner lines are skipped wherever they appear, even after data has
        // begun.
        if (line.startsWith("--------------") || line.startsWith("\"trunkshow\" on FID")) {
          continue;
        }
        if (line.startsWith("No trunking links")) return;
        if (line.trim().equals("")) continue;
        // Data begins at the first trimmed line starting with "1:". startData then stays true, so
        // every later non-blank line is tried against the pattern.
        if (line.trim().startsWith("1:")) {
          startData = true;
        }
        if (!startData) continue;
        try {
          Matcher lineMatcher = trunkPortLinePattern.matcher(line);
          if (lineMatcher.matches()) {
            // For "1:  3 -> 5  10:00:00:05:1e:aa:bb:cc deskew 15", group 2 is 3, the port given to
            // createAndAddTrunk. Group 3 is 5, the remote port, and group 4 is the eight-pair WWN.
            // The optional "1:" is group 1 and is ignored.
            BrocadeTrunk trunk = parent.createAndAddTrunk(Integer.parseInt(lineMatcher.group(2)));
            trunk.setRemotePortId(Integer.parseInt(lineMatcher.group(3)));
            trunk.setSwitchWwn(new WWN(lineMatcher.group(4)));
          } else {
            logger.warn("Could not find trunk port connectivity data in trunkshow line: " + line);
          }
        } catch (Exception e) {
          logger.warn("Unable to find trunk connectivity: " + e.getMessage());
        }
      }
    } catch (Exception e) {
      logger.warn("Unable to parse trunkshow command: " + e.getMessage());
      throw new RuntimeException("Command failed: " + TRUNK_SHOW_COMMAND, e);
    }
  }
}
