/*
 * Turns a switch reached over SSH into a BrocadeModelRoot and gives the per-part builders one way
 * to run CLI commands. build first queries ag --modeshow to choose the access-gateway or
 * fabric-switch instance builder; that builder gets this object and calls back into its
 * executeCommand overloads. Every overload ends in executeCommand(String, int). It runs the
 * command with the configured timeout, retries DataSourceErrorException, rejects a nonzero exit
 * code and wraps the result so known noise lines are dropped. Fabric-scoped calls wrap the command
 * in fosexec for virtual fabrics. crawl runs a fixed command list without building anything.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.builders;

import com.seldania.sanscreen.acquisition.datasource.brocade.config.BrocadeCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeFabric;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeModelRoot;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeVSAN;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.Version;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class BrocadeModelBuilder {
  private static final PrefixLogger logger = PrefixLogger.getLogger(BrocadeModelBuilder.class);
  private static final String COMMAND_PREFIX = "fosexec --fid";
  private final static String COMMAND_FLAG = "-cmd";

  private final SSHClient sshClient;
  final BrocadeCliFoundationConfiguration config;
  final boolean buildZones;
  final String ipAddress;

  public BrocadeModelBuilder(
      SSHClient sshClient,
      String ipAddress,
      BrocadeCliFoundationConfiguration config) {
    // Zone building is off unless the four-argument constructor is used.
    this(sshClient, ipAddress, config, false);
  }

  public BrocadeModelBuilder(
      SSHClient sshClient,
      String ipAddress,
      BrocadeCliFoundationConfiguration config,
      boolean buildZones) {
    this.sshClient = sshClient;
    this.config = config;
    this.buildZones = buildZones;
    this.ipAddress = ipAddress;
  }

  public BrocadeModelRoot build() throws SchemaException {
    BrocadeModelRoot root = new BrocadeModelRoot();
    // If the mode query fails, the switch is built as a fabric switch.
    if(isAccessGateway()) {
      new BrocadeAccessGatewayInstanceBuilder(this, root).build();
    } else {
      new BrocadeFabricSwitchInstanceBuilder(this, root, config).build();
    }
    return root;
  }

  /**
   * Execute command without a fabric ID.
   */
  CommandResult executeCommand(String command) throws DataSourceErrorException {
    // A retry limit of 0 means a single attempt, and its failure is thrown.
    return executeCommand(command, 0);
  }

  /**
   * Makes up to maxRetries + 1 attempts, sleeping 500 ms before each retry. With maxRetries 2, a
   * device that fails twice and then answers costs about one second of sleep. Only exceptions from
   * the SSH call are retried; a nonzero exit code fails at once.
   */
  CommandResult executeCommand(String command, int maxRetries) throws DataSourceErrorException {
    int retries = 0;
    CommandResult result;
    while(true) {
      try {
        result = sshClient.execute(command, config.getTimeout());
      } catch (DataSourceErrorException e) {
        if(retries < maxRetries) {
          retries++;
          try {
            Thread.sleep(500);
          } catch (InterruptedException ie) {
            String message = "Data source interrupted";
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message);
          }
          continue;
        }
        throw e;
      }
      break;
    }
    // A command that ran but exited nonzero is reported as unexpected device data, and its output
    // is discarded.
    if (result.getExitCode() != 0) {
      String message = "Command failed with status " + result.getExitCode() + ": " + command;
      throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
    }
    // Each listed text is removed only where it forms an entire output line.
    return new FilteredCommandResult(command, result,
        // Lines dropped from the command output
        "log init failed.Unable to retrieve CLI history.",
        "Failed to open CLI history file.",
        "raslogm_init faild : -3 ");
  }

  /**
   * Execute command for a given fabric ID.
   */
  CommandResult executeCommand(String command, Integer fabricId, Version version) throws DataSourceErrorException {
    // A null fabric ID sends the command without a prefix and without retries.
    if (fabricId == null) return executeCommand(command);
    // For fabric ID 128 and command switchshow, firmware at or above v6.3.0 gives fosexec --fid
    // 128 -cmd "switchshow". Older firmware gives fosexec --fid 128 switchshow, with no quoting.
    if (version.compareTo(new Version("v6.3.0")) >= 0) {
      return executeCommand(COMMAND_PREFIX + " " + fabricId + " " + COMMAND_FLAG + " \"" + command + "\"");
    } else {
      return executeCommand(COMMAND_PREFIX + " " + fabricId + " " + command);
    }
  }

  /**
   * Execute command for a given fabric.
   */
  CommandResult executeCommand(String command, BrocadeFabric fabric) throws DataSourceErrorException {
    // Only a BrocadeVSAN gets the fosexec prefix; null or any other fabric runs unprefixed. The
    // VSAN's parent must already hold a firmware version, because that version is the receiver of
    // the comparison.
    if(fabric == null || !(fabric instanceof BrocadeVSAN)) return executeCommand(command);
    return executeCommand(command, fabric.getId(), fabric.getParent().getFirmwareVersion());
  }

  /**
   * Execute every command used by the builders.
   */
  public void crawl() throws DataSourceErrorException {
    // Results are discarded. The first SSH failure or nonzero exit throws and skips every later
    // command.
    executeCommand("ad");
    executeCommand("ad --select 255");
    executeCommand("ad --show");

    executeCommand("fabricshow");
    executeCommand("switchshow");
    executeCommand("switchstatusshow");
    executeCommand("nsshow -t");
    executeCommand("ipaddrshow");
    executeCommand("nsallshow");
    executeCommand("version");
    executeCommand("trunkshow");

    executeCommand("chassisshow");
    executeCommand("chassisname");
    executeCommand("firmwareshow");
    executeCommand("nbrstateshow");
    executeCommand("sfpshow");
    executeCommand("wwn -sn");

    executeCommand("ag --modeshow");
    executeCommand("ag --show");
  }

  private boolean isAccessGateway() {
    try {
      CommandResult result = executeCommand("ag --modeshow");
      // The enabled message may appear anywhere in the output. A nonzero exit also lands in the
      // catch and yields false.
      return StringUtils.contains(result.getOutput(), "Access Gateway mode is enabled");
    } catch (DataSourceErrorException e) {
      logger.warn(e.getMessage());
      return  false;
    }
  }

  boolean isSimulating() {
    return config.isSimulating();
  }

  /**
   * Holds a command result whose output and error output have the filter lines removed. filtered
   * records whether either stream lost a line.
   */
  class FilteredCommandResult implements CommandResult {
    private final  String command;
    private final String output;
    private final String errOutput;
    private final int exitCode;
    private final Set<String> filters = new HashSet<>();
    private boolean filtered = false;

    FilteredCommandResult(
        String command,
        CommandResult result,
        String... filterLines) {
      // Filters are added before the filter calls below, which read them.
      Collections.addAll(filters, filterLines);
      this.command = command;
      this.output = filter(result.getOutput());
      this.errOutput = filter(result.getErrOutput());
      this.exitCode = result.getExitCode();
      if (filtered) {
        logger.warn("filtered output from: '" + command);
      }
    }

    private String filter(final String s) {
      if (StringUtils.isEmpty(s)) {
        return s;
      }
      final StringBuilder builder = new StringBuilder();
      // readLine accepts LF, CR or CRLF endings, and each kept line is rewritten with one LF.
      // Non-empty text therefore comes back ending in a newline, or empty if every line was
      // filtered.
      final BufferedReader reader = new BufferedReader(new StringReader(s));
      String line;
      try {
        while ((line = reader.readLine()) != null) {
          if (filters.contains(line)) {
            filtered = true;
          } else {
            builder.append(line).append("\n");
          }
        }
      } catch (IOException e) {
        if(logger.isDebugEnabled()) {
          logger.debug("failed to filter output from: '" + command + "' Using unfiltered output");
        }
        // If reading fails, the original text is returned unfiltered.
        return s;
      }
      return builder.toString();
    }

    @Override
    public String getOutput() {
      return output;
    }

    @Override
    public String getErrOutput() {
      return errOutput;
    }

    @Override
    public int getExitCode() {
      return exitCode;
    }

  }

}
