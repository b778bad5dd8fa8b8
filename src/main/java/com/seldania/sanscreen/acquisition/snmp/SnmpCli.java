/*
 * Runs a single SNMP query from the command line and prints each returned variable binding as
 * name, syntax and value. main parses the arguments into an SnmpArgs holder, optionally loads MIBs
 * from a directory and rewrites symbolic object names into dotted OIDs, then builds a connection
 * from the resulting SnmpConfig and dispatches on the command. The static PDU factory is shared
 * state: main sets its bulk counts and, for V3, its context engine ID and name before the walk and
 * table helpers hand it to the snmp4j TreeUtils and TableUtils. Plain get, get_next and get_bulk
 * build their own PDUs from the connection instead. Failures are reported by printing the message
 * and the usage text, and a created connection is disconnected in the finally block.
 */
package com.seldania.sanscreen.acquisition.snmp;

import com.seldania.sanscreen.acquisition.snmp.config.MIBsProvider;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.snmp4j.PDU;
import org.snmp4j.UserTarget;
import org.snmp4j.log.Log4jLogFactory;
import org.snmp4j.log.LogFactory;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeListener;
import org.snmp4j.util.TreeUtils;

public class SnmpCli {
  /**
   * Shared by every walk and bulk table read; its settings come from main and must be applied
   * before doWalk or doReadTableGetBulk creates a TreeUtils or TableUtils with it.
   */
  private static final DefaultPDUFactory PDU_FACTORY = new DefaultPDUFactory();

  /**
   * Usage: snmp_command IpAddress | DNSName [options]
   * snmp_commands: get
   * get_next
   * get_bulk
   * walk (uses get_next for v1, get_bulk for v2, v3)
   * read_table (oids are columns, uses get_next for v1, get_bulk for v2, v3)
   * <p>
   * options: -v1, use SNMPV1 (default)
   * -v2, use SNMPV2
   * -v3, use SNMPV3
   * -pPort, remote port to use
   * -cCommunityName, specify community default is 'public'
   * -rN, retries default is N = 1 retry
   * -tN, timeout in milliseconds; default is 1000
   * -snSecurityName
   * -uaAuthPassword
   * -nContextName
   * -md5, use MD5 authentication protocol
   * -sha, use SHA authentication protocol
   * -privp, use privacy password
   * -privpc, use privacy protocol
   * -miMibDir, directory of MIBs to load
   * -hu, translate OIDs to human readable names (requires MibDir)
   * -mrN, get_bulk max repeaters, default is 10
   * -nrN, get_bulk max repeaters, default is 0
   * -lbN, read_table lower bound index, default is null
   * -ubN, read_table upper bound index, default is null
   * <p>
   * oids: list of oids or object names to query
   */
  public static void main(String[] args) throws Exception {

    // Routes snmp4j logging through Log4j; it is set before any other snmp4j call in this run.
    LogFactory.setLogFactory(new Log4jLogFactory());

    // Declared outside the try so the finally block can disconnect it; it stays null when parsing
    // or MIB loading fails, and then nothing is disconnected.
    SnmpConnectionImpl connection = null;

    try {
      SnmpArgs snmpArgs = parseArgs(args);

      // parse mibs and translate entered oids
      if (snmpArgs.mibsDir != null) {
        File mibsDirFile = new File(snmpArgs.mibsDir);
        // Each non-directory entry's file name becomes a MIB name; these must be stored before
        // loadMIBs runs, because SnmpArgs is passed in as the MIBsProvider whose getMibNames
        // returns them.
        try (Stream<Path> stream = Files.list(mibsDirFile.toPath())) {
          snmpArgs.mibNames = stream.filter(file -> !Files.isDirectory(file))
              .map(Path::getFileName)
              .map(Path::toString)
              .distinct().toArray(String[]::new);
        }
        SnmpMIBs.loadMIBs(mibsDirFile, snmpArgs, true, true);
        List<String> dottedOids = new ArrayList<>(snmpArgs.oids.size());
        // Each entered OID is kept as-is when it parses as numeric; otherwise it is treated as an
        // object name, optionally followed by an index, and resolved through the loaded MIBs.
        for (String oidString : snmpArgs.oids) {
          OID oid;
          try {
            oid = new OID(oidString);
          } catch (NumberFormatException nfe) {
            String namePart = oidString;
            String indexPart = "";
            // Splits at the first dot only: for sysDescr.0 the name is sysDescr and the index 0,
            // while a string with no dot, or one starting with a dot (dotIdx 0), is taken whole as
            // the name.
            int dotIdx = oidString.indexOf('.');
            if (dotIdx > 0) {
              namePart = oidString.substring(0, dotIdx);
              indexPart = oidString.substring(dotIdx + 1);
            }
            String dotSepOid = SnmpMIBs.getOID(namePart);
            if (dotSepOid == null) {
              String errorMessage = "Failed to resolve oid: " + oidString;
              throw new Exception(errorMessage);
            }
            // The resolved base OID and the index are joined with a dot, so base 1.2.3 with index
            // 4 gives 1.2.3.4.
            dotSepOid = String.format("%s.%s", dotSepOid, indexPart);
            oid = new OID(dotSepOid);
          }
          dottedOids.add(oid.toDottedString());
        }
        // From here on the OIDs are in dotted form, which newRequestPdu and doWalk parse directly.
        snmpArgs.oids = dottedOids;
      } else {
        // Without a MIB directory there are no names to translate to, so -hu has no effect.
        snmpArgs.translateOids = false;
      }

      // setup connection
      connection = (SnmpConnectionImpl) SnmpConnectionFactory
          .createNonRecordingConnection(snmpArgs.snmpConfig);
      // Bulk counts go onto the shared factory so walks and bulk table reads use the same -mr and
      // -nr values as get_bulk.
      PDU_FACTORY.setMaxRepetitions(snmpArgs.getBulkMaxRepeaters);
      PDU_FACTORY.setNonRepeaters(snmpArgs.getBulkNonRepeaters);

      // For V3 the factory must also carry the context: the authoritative engine ID already held
      // by the target is reused when it is non-empty, and the context name falls back to an empty
      // OctetString when none was given.
      if (snmpArgs.snmpConfig.getVersion() == SnmpConfig.SnmpVersion.V3) {
        UserTarget userTarget = (UserTarget) connection.target;
        if (ArrayUtils.isNotEmpty(userTarget
            .getAuthoritativeEngineID())) {
          OctetString detectedEngineID = new OctetString(userTarget
              .getAuthoritativeEngineID());
          PDU_FACTORY.setContextEngineID(detectedEngineID);
        }
        if (StringUtils.isNotEmpty(connection.getConfig().getContextName())) {
          PDU_FACTORY.setContextName(new OctetString(connection
              .getConfig().getContextName()));
        } else {
          PDU_FACTORY.setContextName(new OctetString());
        }
      }

      // Connects only after the factory is configured; the command handlers below expect an open
      // connection.
      connection.connect();

      // parseCommand has already lower-cased the command, so these labels match whatever casing
      // the user typed.
      switch (snmpArgs.snmpCommand) {
        case "get":
          doGet(snmpArgs, connection);
          break;
        case "get_next":
          doGetNext(snmpArgs, connection);
          break;
        case "get_bulk":
          doGetBulk(snmpArgs, connection);
          break;
        case "walk":
          doWalk(snmpArgs, connection);
          break;
        case "read_table":
          doReadTable(snmpArgs, connection);
          break;
        default:
          break;
      }


    } catch (Exception e) {
      // Any failure, including argument errors thrown by parseArgs and parseCommand, prints its
      // message followed by the usage text instead of a stack trace.
      System.out.println(e.getMessage());
      printHelp();
      return;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }

  }

  /**
   * Prints the same usage text as the main Javadoc, so a new option needs adding in both places.
   */
  private static void printHelp() {
    System.out.println("Usage:");
    System.out.println("snmp_command IpAddress | DNSName [options] [oids]");
    System.out.println("snmp_commands: get");
    System.out.println("               get_next");
    System.out.println("               get_bulk");
    System.out.println("               walk (uses get_next for v1, get_bulk for v2, v3)");
    System.out.println("               read_table (oids are columns, uses get_next for v1, get_bulk for v2, v3)");
    System.out.println("options: -v1, use SNMPV1 (default)");
    System.out.println("         -v2, use SNMPV2");
    System.out.println("         -v3, use SNMPV3");
    System.out.println("         -pPort, remote port to use");
    System.out.println("         -cCommunityName, specify community default is 'public'");
    System.out.println("         -rN, retries default is N = 1 retry");
    System.out.println("         -tN, timeout in milliseconds; default is 1000");
    System.out.println("         -snSecurityName");
    System.out.println("         -uaAuthPassword");
    System.out.println("         -nContextName");
    System.out.println("         -md5, use MD5 authentication protocol");
    System.out.println("         -sha, use SHA authentication protocol");
    System.out.println("         -privp, use privacy password");
    System.out.println("         -privpc, use privacy protocol");
    System.out.println("         -miMibDir, directory of MIBs to load");
    System.out.println("         -hu, translate OIDs to human readable names (requires MibDir)");
    System.out.println("         -mrN, get_bulk max repeaters, default is 10");
    System.out.println("         -nrN, get_bulk max repeaters, default is 0");
    System.out.println("         -lbN, read_table lower bound index, default is null");
    System.out.println("         -ubN, read_table upper bound index, default is null");
    System.out.println("oids: list of oids or object names to query");
  }

  /**
   * Builds SnmpArgs from the raw arguments: position 0 is the command, position 1 the host, then
   * options until the first argument without a leading dash, after which every remaining argument
   * is an OID or object name. Defaults are V1, port 161, community public, one retry and a 1000 ms
   * timeout; the resource-unavailable values and the debug flag are fixed here.
   */
  private static SnmpArgs parseArgs(String[] args) throws Exception {
    // both the command and the target address are required
    if (args.length < 2) {
      String errorMessage = "Arguments are required.";
      throw new Exception(errorMessage);
    }

    SnmpArgs snmpArgs = new SnmpArgs();

    String snmpCommand = parseCommand(args[0]);
    snmpArgs.setSnmpCommand(snmpCommand);
    String ip = args[1];
    SnmpConfig.SnmpVersion version = SnmpConfig.SnmpVersion.V1;
    int port = 161;
    String community = "public";
    int retries = 1;
    int timeoutMillis = 1000;
    int resourceUnavailableRetries = 1;
    int resourceUnavailableDelayMillis = 1000;
    boolean debug = false;
    String username = null;
    String password = null;
    SnmpConfig.AuthProtocol protocol = SnmpConfig.AuthProtocol.NO_AUTH;
    SnmpConfig.PrivProtocol privProtocol = SnmpConfig.PrivProtocol.NONE;
    String privPassword = null;
    String sessionName = null;
    String contextName = null;

    for (int i = 2; i < args.length; i++) {
      String arg = args[i];
      boolean isOption = arg.startsWith("-");
      if (isOption) {
        // Case-insensitive: -v2 becomes V2 after dropping the dash and upper-casing, and valueOf
        // maps it to the enum constant; a suffix naming no constant fails valueOf and is rethrown
        // with a readable message.
        if (arg.toUpperCase().startsWith("-V")) {
          try {
            version = SnmpConfig.SnmpVersion.valueOf(arg.substring(1).toUpperCase());
          } catch (Exception e) {
            String errorMessage = "Failed to parse snmp version - " + e.getMessage();
            throw new Exception(errorMessage, e);
          }
        } else if (arg.startsWith("-privpc")) {
          String privacyProtocol = arg.substring("-privpc".length());
          // A suffix matching none of the three spellings leaves privacy at NONE.
          if (privacyProtocol.startsWith("des") || privacyProtocol.startsWith("DES")) {
            privProtocol = SnmpConfig.PrivProtocol.DES;
          }
          if (privacyProtocol.startsWith("aes") || privacyProtocol.startsWith("AES")) {
            privProtocol = SnmpConfig.PrivProtocol.AES;
          }
          if (privacyProtocol.startsWith("TripleDES") || privacyProtocol.startsWith("TRIPLEDES")) {
            privProtocol = SnmpConfig.PrivProtocol.TRIPLEDES;
          }
        } else if (arg.startsWith("-privp")) {
          privPassword = arg.substring("-privp".length());
        } else if (arg.startsWith("-p")) {
          try {
            port = Integer.parseInt(arg.substring("-p".length()));
          } catch (NumberFormatException e) {
            String errorMessage = "Failed to parse port - " + e.getMessage();
            throw new Exception(errorMessage, e);
          }
        } else if (arg.startsWith("-c")) {
          community = arg.substring("-c".length());
        } else if (arg.startsWith("-r")) {
          try {
            retries = Integer.parseInt(arg.substring("-r".length()));
          } catch (NumberFormatException e) {
            String errorMessage = "Failed to parse retries - " + e.getMessage();
            throw new Exception(errorMessage, e);
          }
        } else if (arg.startsWith("-t")) {
          try {
            timeoutMillis = Integer.parseInt(arg.substring("-t".length()));
          } catch (NumberFormatException e) {
            String errorMessage = "Failed to parse timeout - " + e.getMessage();
            throw new Exception(errorMessage, e);
          }
        } else if (arg.startsWith("-sn")) {
          username = arg.substring("-sn".length());
        } else if (arg.startsWith("-ua")) {
          password = arg.substring("-ua".length());
        } else if (arg.startsWith("-n") && !arg.matches("-nr\\d+")) {
          contextName = arg.substring("-n".length());
        } else if (arg.startsWith("-md5")) {
          protocol = SnmpConfig.AuthProtocol.MD5;
        } else if (arg.startsWith("-sha")) {
          protocol = SnmpConfig.AuthProtocol.SHA;
        } else if (arg.startsWith("-hu")) {
          snmpArgs.translateOids = true;
        } else if (arg.startsWith("-mi")) {
          String mibsDir = arg.substring("-mi".length());
          snmpArgs.setMibsDir(mibsDir);
        } else if (arg.startsWith("-mr")) {
          try {
            int maxRepeaters = Integer.parseInt(arg.substring("-mr".length()));
            snmpArgs.setGetBulkMaxRepeaters(maxRepeaters);
          } catch (NumberFormatException e) {
            String errorMessage = "Failed to parse retries - " + e.getMessage();
            throw new Exception(errorMessage, e);
          }
        } else if (arg.startsWith("-nr")) {
          try {
            int nonRepeaters = Integer.parseInt(arg.substring("-nr".length()));
            snmpArgs.setGetBulkNonRepeaters(nonRepeaters);
          } catch (NumberFormatException e) {
            String errorMessage = "Failed to parse retries - " + e.getMessage();
            throw new Exception(errorMessage, e);
          }
        } else if (arg.startsWith("-lb")) {
          OID lowerBoundIndex = new OID(arg.substring("-lb".length()));
          snmpArgs.setLowerBoundIndex(lowerBoundIndex);
        } else if (arg.startsWith("-ub")) {
          OID upperBoundIndex = new OID(arg.substring("-ub".length()));
          snmpArgs.setUpperBoundIndex(upperBoundIndex);
        }
      } else {
        // The first non-option argument starts the OID list; the inner loop consumes it and all
        // later arguments, leaving i at args.length so the outer loop ends.
        List<String> targetOids = snmpArgs.getOids();
        int targetOidCount = args.length - i;
        if (targetOidCount == 0) {
          targetOids.add(".1");
        } else {
          for (; i < args.length; i++) {
            targetOids.add(args[i]);
          }
        }
      }
    }

    // V3-only settings are cleared for V1 and V2 so SnmpConfig receives nulls rather than values
    // the user may have passed.
    if (version != SnmpConfig.SnmpVersion.V3) {
      username = null;
      protocol = null;
      password = null;
      privPassword = null;
      privProtocol = null;
      contextName = null;
    }
    SnmpConfig snmpConfig = new SnmpConfig(ip,
        port, timeoutMillis,
        retries,
        resourceUnavailableDelayMillis,
        resourceUnavailableRetries, debug,
        version, community,
        username, protocol,
        password, privProtocol, privPassword, sessionName, false, 0, 0, false
    );

    // Set after construction because the constructor takes no context name; it is null for non-V3.
    snmpConfig.setContextName(contextName);

    snmpConfig.setRunFromCommandLine(true);

    snmpArgs.setSnmpConfig(snmpConfig);

    return snmpArgs;
  }

  /**
   * Lower-cases and validates the command; an unsupported one throws IllegalArgumentException,
   * which main catches like any other parse error.
   */
  private static String parseCommand(String command) {
    command = command.toLowerCase();
    switch (command) {
      case "get":
      case "get_next":
      case "get_bulk":
      case "walk":
      case "read_table":
        return command;
    }
    throw new IllegalArgumentException("Unsupported SNMP command: " + command);
  }

  /**
   * Holds everything parsed from the command line plus MIB state; it doubles as the MIBsProvider
   * handed to SnmpMIBs.loadMIBs, so getMibNames exposes the file names gathered in main.
   */
  private static final class SnmpArgs implements MIBsProvider {
    private SnmpConfig snmpConfig = null;
    private String snmpCommand = null;
    /**
     * Mutable list returned directly by getOids so parseArgs can append to it; main later replaces
     * it with the dotted form.
     */
    private List<String> oids = new ArrayList<>();

    private String mibsDir = null;
    /**
     * Starts empty and is filled only when a MIB directory is given.
     */
    private String[] mibNames = new String[0];
    private boolean translateOids = false;
    /**
     * Default bulk counts, 10 repetitions and 0 non-repeaters, used when -mr or -nr is absent.
     */
    private int getBulkMaxRepeaters = 10;
    private int getBulkNonRepeaters = 0;
    private OID lowerBoundIndex = null;
    private OID upperBoundIndex = null;

    public SnmpConfig getSnmpConfig() {
      return snmpConfig;
    }

    public void setSnmpConfig(SnmpConfig snmpConfig) {
      this.snmpConfig = snmpConfig;
    }

    public String getSnmpCommand() {
      return snmpCommand;
    }

    public void setSnmpCommand(String snmpCommand) {
      this.snmpCommand = snmpCommand;
    }

    public List<String> getOids() {
      return oids;
    }

    public String getMibsDir() {
      return mibsDir;
    }

    public void setMibsDir(String mibsDir) {
      this.mibsDir = mibsDir;
    }

    @Override
    public String[] getMibNames() {
      return mibNames;
    }

    public void setMibNames(String[] mibNames) {
      this.mibNames = mibNames;
    }

    public boolean isTranslateOids() {
      return translateOids;
    }

    public void setTranslateOids(boolean translateOids) {
      this.translateOids = translateOids;
    }

    public int getGetBulkMaxRepeaters() {
      return getBulkMaxRepeaters;
    }

    public void setGetBulkMaxRepeaters(int getBulkMaxRepeaters) {
      this.getBulkMaxRepeaters = getBulkMaxRepeaters;
    }

    public int getGetBulkNonRepeaters() {
      return getBulkNonRepeaters;
    }

    public void setGetBulkNonRepeaters(int getBulkNonRepeaters) {
      this.getBulkNonRepeaters = getBulkNonRepeaters;
    }

    public OID getLowerBoundIndex() {
      return lowerBoundIndex;
    }

    public void setLowerBoundIndex(OID lowerBoundIndex) {
      this.lowerBoundIndex = lowerBoundIndex;
    }

    public OID getUpperBoundIndex() {
      return upperBoundIndex;
    }

    public void setUpperBoundIndex(OID upperBoundIndex) {
      this.upperBoundIndex = upperBoundIndex;
    }
  }

  /**
   * Sends one GET carrying every requested OID and prints the bindings in response order.
   */
  private static void doGet(SnmpArgs snmpArgs, SnmpConnectionImpl connection) throws Exception {
//Created the PDU and insure that it's of type GET_ASN1_TYPE

    PDU requestPdu = newRequestPdu(snmpArgs, connection);
    requestPdu.setType(PDU.GET);

//Got the respond PDU
    PDU responsePdu = connection.sendPDU(requestPdu);

    for (int i = 0; i < responsePdu.size(); i++) {
      VariableBinding vb = responsePdu.get(i);
      printVb(vb, snmpArgs.translateOids);
    }
  }

  /**
   * Like doGet, but each binding in the reply is the next OID after the requested one.
   */
  private static void doGetNext(SnmpArgs snmpArgs, SnmpConnectionImpl connection) throws Exception {
//Created the PDU and insure that it's of type GETNEXT_ASN1_TYPE

    PDU requestPdu = newRequestPdu(snmpArgs, connection);
    requestPdu.setType(PDU.GETNEXT);

//Got the respond PDU
    PDU responsePdu = connection.sendPDU(requestPdu);

    for (int i = 0; i < responsePdu.size(); i++) {
      VariableBinding vb = responsePdu.get(i);
      printVb(vb, snmpArgs.translateOids);
    }
  }

  /**
   * One GETBULK request; the max-repetition and non-repeater counts set by newRequestPdu decide
   * how many bindings come back.
   */
  private static void doGetBulk(SnmpArgs snmpArgs, SnmpConnectionImpl connection) throws Exception {
    //Created the PDU and insure that it's of type GETBULK

    PDU requestPdu = newRequestPdu(snmpArgs, connection);
    requestPdu.setType(PDU.GETBULK);

    //Got the respond PDU
    PDU responsePdu = connection.sendPDU(requestPdu);

    for (int i = 0; i < responsePdu.size(); i++) {
      VariableBinding vb = responsePdu.get(i);
      printVb(vb, snmpArgs.translateOids);
    }
  }

  /**
   * Walks the subtree under a single root OID. TreeUtils delivers results through the listener,
   * possibly on another thread, so this method blocks until the listener reports completion.
   */
  private static void doWalk(SnmpArgs snmpArgs, SnmpConnectionImpl connection) throws Exception {
    // More than one OID is rejected; the walk root is the first entry.
    if (snmpArgs.oids.size() > 1) {
      String errorMessage = "walk requires exactly one target oid";
      throw new Exception(errorMessage);
    }

    // Uses the shared snmp session and the configured factory, so the bulk counts and V3 context
    // from main apply to every walk request.
    TreeUtils treeUtils = new TreeUtils(SnmpConnectionImpl.snmp, PDU_FACTORY);
    SnmpWalkTreeListener listener =
        new SnmpWalkTreeListener(System.out, snmpArgs.translateOids);

    // The lock is taken before the walk starts. A request that fails to send finishes the walk on
    // this thread, before any wait, so the wait is guarded by the listener's finished state.
    synchronized (listener) {
      treeUtils
          .getSubtree(connection.target, new OID(snmpArgs.oids.get(0)), null, listener);
      try {
        while (!listener.isFinished()) {
          // wait releases the listener's monitor, letting the synchronized next and finished
          // callbacks run; the loop re-checks the flag after each wake-up.
          listener.wait();
        }
      } catch (InterruptedException ex) {
        System.out.println("Tree retrieval interrupted: " + ex.getMessage());
      }

    }
    // The count includes bindings from every event, the final one delivered to finished as well.
    System.out.println();
    System.out
        .println(listener.getPrintedVbCount() +
            " variable binding results " + "returned.");
    System.out.flush();

  }

  /**
   * Collects walk results: each event's bindings are printed as they arrive and counted, and
   * finished sets the flag and wakes the thread waiting in doWalk.
   */
  static class SnmpWalkTreeListener implements TreeListener {
    private final PrintStream out;
    /**
     * Read by doWalk while holding this listener's monitor and written in the synchronized
     * finished, so the waiter sees the write.
     */
    private boolean finished = false;
    private boolean translateOids;
    private int printedVbCount = 0;

    public SnmpWalkTreeListener(PrintStream outStream, boolean translateOids) {
      this.out = outStream;
      this.translateOids = translateOids;
    }

    @Override
    public synchronized boolean next(TreeEvent event) {
      printEvent(event);
      // Returning true asks TreeUtils to keep retrieving the subtree.
      return true;
    }

    @Override
    public synchronized void finished(TreeEvent event) {
      printEvent(event);
      finished = true;

      // Only the doWalk thread waits on this listener, so a single notify is enough.
      notify();
    }

    public boolean isFinished() {
      return finished;
    }

    private void printEvent(TreeEvent event) {
      // An error event prints only its message and adds nothing to the count.
      if (event.isError()) {
        out.println(event.getErrorMessage());
        out.println();
      } else {
        printedVbCount += event.getVariableBindings().length;
        for (VariableBinding variableBinding : event.getVariableBindings()) {
          SnmpCli.printVb(variableBinding, translateOids);
        }
      }
    }

    public int getPrintedVbCount() {
      return printedVbCount;
    }
  }

  /**
   * V1 has no GETBULK, so tables are read row by row with get-next there; V2 and V3 use
   * TableUtils.
   */
  private static void doReadTable(SnmpArgs snmpArgs, SnmpConnectionImpl connection) throws Exception {
    if (snmpArgs.snmpConfig.getVersion() == SnmpConfig.SnmpVersion.V1) {
      doReadTableGetNext(snmpArgs, connection);
    } else {
      doReadTableGetBulk(snmpArgs, connection);
    }
  }

  /**
   * Reads a table one row per request: the column OIDs start the first request, then each reply is
   * turned by the connection into the next row's OIDs, until the end of the MIB view, a null next
   * row, or misaligned columns ends the loop.
   */
  private static void doReadTableGetNext(SnmpArgs snmpArgs, SnmpConnectionImpl connection) throws Exception {
    String tableName = "snmp.table";
    List<String> nextRowOids = snmpArgs.oids;
    String[] columnOids = nextRowOids.toArray(new String[]{});

    boolean endOfMib = false;

    while (!endOfMib) {
      PDU requestPdu = newRequestPdu(snmpArgs, connection, nextRowOids);
      requestPdu.setType(-95);

      PDU responsePdu = connection.sendPDU(requestPdu);
      for (int i = 0; i < responsePdu.size(); i++) {
        VariableBinding vb = responsePdu.get(i);
        printVb(vb, snmpArgs.translateOids);
        // An endOfMibView binding stops printing this reply and ends the outer loop once the
        // next-row step below has run.
        if (vb.getVariable().getSyntax() == SMIConstants.EXCEPTION_END_OF_MIB_VIEW) {
          endOfMib = true;
          break;
        }
      }

      try {
        // The connection turns the reply into the OIDs for the next request, keyed by the original
        // columns and the fixed table label; a null result ends the read.
        String[] nextRowOidArray = connection.alignNextRowOids(connection.extractCurrentRowOIDs(tableName,
            columnOids, responsePdu));
        if (nextRowOidArray == null) {
          return;
        }
        nextRowOids = Arrays.asList(nextRowOidArray);
      } catch (SnmpDataSourceErrorException se) {
        // A non-aligned-columns error is treated as the end of the table and returns quietly; any
        // other data source error propagates to main.
        if (StringUtils.isNotEmpty(se.getMessage())
            && se.getMessage().contains("Non-Aligned column OIDs")) {
          return;
        }
        throw se;
      }
    }
  }

  /**
   * V2/V3 table read: TableUtils fetches the rows through the shared factory and returns one
   * TableEvent per row.
   */
  private static void doReadTableGetBulk(SnmpArgs snmpArgs, SnmpConnectionImpl connection) {
    TableUtils tableUtils = new TableUtils(SnmpConnectionImpl.snmp, PDU_FACTORY);
    String tableName = "snmp.table";
    List<String> nextRowOids = snmpArgs.oids;
    String[] columnOidStrings = nextRowOids.toArray(new String[]{});

    OID[] columnOids = new OID[columnOidStrings.length];
    // Column entries that fail to parse as numeric OIDs are looked up by object name in the loaded
    // MIBs.
    for (int i = 0; i < columnOidStrings.length; i++) {
      try {
        columnOids[i] = new OID(columnOidStrings[i]);
      } catch (NumberFormatException nfe) {
        columnOids[i] = new OID(SnmpMIBs.getOID(columnOidStrings[i]));
      }
    }

    List<TableEvent> tableEvents = tableUtils
        .getTable(connection.target, columnOids, null, null);
    for (TableEvent tableEvent : tableEvents) {
      VariableBinding[] columnVarBinds = tableEvent.getColumns();
      // A row event without columns carries an error status and message, which are printed before
      // moving to the next event.
      if (columnVarBinds == null) {
        System.out.printf("No VariableBindingS for table %s: %s, %s", tableName,
            tableEvent.getStatus(), tableEvent.getErrorMessage());
        continue;
      }
      for (VariableBinding vb : columnVarBinds) {
        printVb(vb, snmpArgs.translateOids);
      }
    }

    System.out.println();
    // The count is of events, so error events are included.
    System.out.println(tableEvents.size() +
        " rows " + "returned.");
    System.out.flush();
  }


  /**
   * Uses the OIDs taken from the command line.
   */
  private static PDU newRequestPdu(SnmpArgs snmpArgs, SnmpConnectionImpl connection) {
    return newRequestPdu(snmpArgs, connection, snmpArgs.oids);
  }

  /**
   * Every request carries the bulk counts, even GET and GETNEXT; each OID string is parsed as a
   * numeric OID, so names must already have been resolved by main.
   */
  private static PDU newRequestPdu(SnmpArgs snmpArgs, SnmpConnectionImpl connection, List<String> oids) {
    PDU requestPdu = connection.createPDU();
    requestPdu.setMaxRepetitions(snmpArgs.getBulkMaxRepeaters);
    requestPdu.setNonRepeaters(snmpArgs.getBulkNonRepeaters);

    for (String oidString : oids) {
      OID oid = new OID(oidString);
      requestPdu.add(new VariableBinding(oid));
    }
    return requestPdu;
  }

  /**
   * Synchronized because walk callbacks may print from another thread; each binding is one line of
   * OID or name, syntax and value separated by two spaces.
   */
  private static synchronized void printVb(VariableBinding variableBinding, boolean translate) {
    Variable variable = variableBinding.getVariable();
    String oidString = variableBinding.getOid().toDottedString();
    String oidName = oidString;
    if (translate) {
      oidName = SnmpMIBs.getName(variableBinding.getOid().toDottedString());
      if (oidName != null) {
        String nameOid = SnmpMIBs.getOID(oidName);
        if (nameOid != null) {
          String index = oidString.substring(nameOid.length());
          oidName = oidName + index;
        }
      }
    }

    System.out.printf("%s  %s  %s\n", oidName, variable.getSyntaxString(), variable.toString());
  }

}
