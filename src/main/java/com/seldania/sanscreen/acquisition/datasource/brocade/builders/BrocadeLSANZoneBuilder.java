package com.seldania.sanscreen.acquisition.datasource.brocade.builders;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeFabric;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeLSANZone;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeLSANZoneMember;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.WWN;
import com.seldania.sanscreen.acquisition.parsing.CLIReader;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the fabric's LSAN zones and their members from "lsanzoneshow -s" output.
 */
class BrocadeLSANZoneBuilder extends BrocadeAbstractBuilder<BrocadeFabric> {

  private static final String FABRIC_ID_STR = "Fabric ID:";
  private static final String LSAN_ZONE_SHOW_COMMAND = "lsanzoneshow -s";
  BrocadeLSANZoneBuilder(BrocadeModelBuilder builder, BrocadeFabric parent) {
    super(builder, parent);
  }

  /*
    ---------------------------------------------------
    | Output used for extraction of LSAN               |
    | zones and their names and members:               |
    |                                                  |
    |   Fabric ID: 1 Zone Name: foo_bar_LSAN_z1        |
    |   10:00:00:05:ab:cd:ef:00                        |
    |   12:00:00:05:11:22:33:44                        |
    |   Fabric ID: 1 Zone Name: foo_bar_LSAN_z2        |
    |   10:00:00:05:ab:cd:ef:01                        |
    |   12:00:00:05:11:22:33:45                        |
    |    ........                                      |
    ----------------------------------------------------

      Example: raw output for setup without zones:
      switch01:FID128:admin> lsanzoneshow -s
      No LSAN Zones found

      as per output of lsanzoneshow -s (summary):
      No LSAN Zones found--> zone table empty , no LSAN zones
      Fabric ID: 1 Zone Name: LSAN_example_zone ( zone name starts with prefix LSAN_)
      7d:e1:96:3b:4b:ae:fc:f5 ( member WWN)
  */

  /**
   *  Regex to find the start of the LSAN zone listing
   */
  private static final Pattern lsanZoneShowFastForward = Pattern.compile(
      "Fabric ID:.*"  // output with LSAN zones
      + "|No LSAN Zones found.*");    // output without LSAN zones
  //Regex group on Fabric ID, and group on zone name
  private static final Pattern lsanZoneShowFabricIdAndName = Pattern.compile(
      "Fabric ID: (\\d+) Zone Name: (.*)");

  @Override
  public void build() {
    try {
      CommandResult lsanZoneShowResult = builder.executeCommand(LSAN_ZONE_SHOW_COMMAND, parent);
      // The text is searched anywhere in the output, so it ends the build even if it is not the
      // first line.
      if (lsanZoneShowResult.getOutput().contains("No LSAN Zones found")) {
        return;
      }

      final CLIReader response = new CLIReader(new StringReader(lsanZoneShowResult.getOutput()), null);
      // The fast-forward consumes the first matching line. Reusing it makes the loop read that
      // first zone header again, so the zone is not lost.
      response.fastForwardToLine(lsanZoneShowFastForward);
      response.reuseCachedLineOnce();
      String line;
      BrocadeLSANZone currentZone = null;
      while ((line = response.readLine()) != null) {
        line = line.trim();
        if (line.isEmpty()) continue;

        // This repeats the early-return check above for the case where the message appears after
        // the fast-forward.
        if(line.startsWith("No LSAN")) {
          logger.warn("No LSAN Zones found.");
          return;
        }
        // Each "Fabric ID:" header starts a new zone. All following member lines attach to it
        // until the next header.
        if (line.startsWith(FABRIC_ID_STR)) {
          Matcher matcher = lsanZoneShowFabricIdAndName.matcher(line);
          if(matcher.matches()) {
            Integer fabricId = Integer.parseInt(matcher.group(1));
            String zoneName = matcher.group(2);
            currentZone = parent.createAndAddLsanZone(fabricId, zoneName);
          } else {
            logger.warn("Unable to parse LSAN zone line: " + line);
            // Reset so members of an unparseable header are not attached to the previous zone.
            currentZone = null;
          }
        } else {
          // Splits on whitespace into at most two parts: the WWN and the rest of the line. A line
          // holding only a WWN gives one part and is skipped as unexpected.
          String[] memberInfo = StringUtils.split(line, null, 2);
          if(memberInfo.length == 2 && WwnUtil.isValidWWN(memberInfo[0])) {
            if(currentZone == null) {
              logger.warn("Skipping LSAN zone member without a parent zone: " + line);
              continue;
            }
            BrocadeLSANZoneMember member = currentZone.createAndAddLsanZoneMember( new WWN(memberInfo[0]) );
            BrocadeLSANZoneMember.State state;
            try {
              // The upper-cased text must equal an enum constant name. Otherwise the member is
              // still added, with state INVALID.
              state = BrocadeLSANZoneMember.State.valueOf(memberInfo[1].toUpperCase());
            } catch (IllegalArgumentException e) {
              state = BrocadeLSANZoneMember.State.INVALID;
              logger.warn("LSAN zone " + currentZone.getName() +
              " contains a member with unexpected state: " + line);
            }
            member.setState(state);
          } else {
            logger.warn("Skipping unexpected LSAN zone member: " + line);
          }
        }
      }
    } catch (Exception e) {
      logger.warn("Could not parse " + LSAN_ZONE_SHOW_COMMAND + ": " + e.getMessage(), e);
      throw new RuntimeException("Command failed: " + LSAN_ZONE_SHOW_COMMAND, e);
    }
  }

}
