package com.seldania.sanscreen.acquisition.snmp;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig.AuthProtocol;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig.PrivProtocol;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig.SnmpVersion;

import java.io.File;
import java.io.PrintStream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.snmp4j.UserTarget;
import org.snmp4j.log.Log4jLogFactory;
import org.snmp4j.log.LogFactory;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeListener;
import org.snmp4j.util.TreeUtils;

/**
 * Utility that can print the entire set of SNMP OIDs for a device, beginning at
 * a particular point in the SNMP database. This utility is useful for debugging
 * and can be run from the command line; see {@link #printHelp()} for the
 * supported options.
 */
public class SnmpWalk {
    /**
     * Default Constructor
     */
    public SnmpWalk() {
    }

    /**
     * Print all of the OIDs in the default MIB tree, starting at OID ".1", to
     * the given print stream. Stop walking the tree on errors.
     * 
     * @param config
     *            a SnmpConfig identifying an SNMP connection to use for the
     *            walk
     * @param out
     *            The PrintStream to which to print the walk results.
     * @throws DataSourceErrorException
     *             if an error occurs
     */
    public void walk(SnmpConfig config, PrintStream out) throws DataSourceErrorException {
        walk(config, ".1", out);
    }

    /**
     * Print all of the OIDs in the default MIB tree, starting at OID
     * <code>startOid</code>, to the given print stream. Stop walking the tree
     * on errors.
     * 
     * @param config
     *            a SnmpConfig identifying an SNMP connection to use for the
     *            walk
     * @param startOid
     *            the OID to start at
     * @param out
     *            The PrintStream to which to print the walk results.
     * @throws DataSourceErrorException
     *             if an error occurs
     */
    public void walk(SnmpConfig config, String startOid, PrintStream out) throws DataSourceErrorException {
        SnmpConnectionImpl connection = (SnmpConnectionImpl) SnmpConnectionFactory.createNonRecordingConnection(config);
        try {
            connection.connect();
            out.println(config.toString());
            out.println();
            walkAndPrint(startOid, out, connection);
        } finally {
            if (out != null) {
                out.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Walk a MIB tree starting at the given OID, and print all subtree values
     * underneath to the given PrintStream.
     * 
     * @param startOid
     *            the OID to start at
     * @param out
     *            the PrintStream to write to
     * @param connection
     *            the SNMP connection to use
     */
    private void walkAndPrint(String startOid, PrintStream out, SnmpConnectionImpl connection) {
        DefaultPDUFactory pduFactory = new DefaultPDUFactory();
        if (connection.getConfig().getVersion() == SnmpVersion.V3) {
            // use the detected authoritative engine ID as context engine ID
            UserTarget userTarget = (UserTarget) connection.target;
            if (ArrayUtils.isNotEmpty(userTarget.getAuthoritativeEngineID())) {

                OctetString detectedEngineID = new OctetString(userTarget.getAuthoritativeEngineID());
                pduFactory.setContextEngineID(detectedEngineID);
            }
            if (StringUtils.isNotEmpty(connection.getConfig().getContextName())) {
                pduFactory.setContextName(new OctetString(connection.getConfig().getContextName()));
            } else {
                pduFactory.setContextName(new OctetString());
            }
        }

        TreeUtils treeUtils = new TreeUtils(SnmpConnectionImpl.snmp, pduFactory);
        SnmpWalkTreeListener listener = new SnmpWalkTreeListener(out);
        synchronized (listener) {
            treeUtils.getSubtree(connection.target, new OID(startOid), null, listener);
            try {
                while (!listener.isFinished()) {
                    listener.wait();
                }
            } catch (InterruptedException ex) {
                out.println("Tree retrieval interrupted: " + ex.getMessage());
            }
        }

        out.println(listener.getPrintedVbCount() + " variable binding results returned.");
        out.flush();
    }

    /**
     * Implementation of TreeListener used by walk() to print values to the
     * given PrintStream.
     * 
     */
    static class SnmpWalkTreeListener implements TreeListener {
        private final PrintStream out;
        private boolean finished = false;
        private int printedVbCount = 0;

        public SnmpWalkTreeListener(PrintStream out) {
            this.out = out;
        }

        @Override
        public synchronized boolean next(TreeEvent event) {
            printEvent(event);
            return true;
        }

        @Override
        public synchronized void finished(TreeEvent event) {
            printEvent(event);
            finished = true;
            // notify walk()
            this.notify();
        }

        public boolean isFinished() {
            return finished;
        }

        private void printEvent(TreeEvent event) {
            if (event.isError()) {
                out.println(event.getErrorMessage());
                out.println();
            } else {
                printedVbCount += event.getVariableBindings().length;
                for (VariableBinding variableBinding : event.getVariableBindings()) {
                    out.println("Variable: " + variableBinding.toString());
                    out.println("Syntax:   " + variableBinding.getVariable().getSyntaxString());
                    out.println();
                }
            }
        }

        public int getPrintedVbCount() {
            return printedVbCount;
        }
    }

    /**
     * Run a complete snmp walk and store it in the recording session. Stop
     * walking the tree on errors.
     * 
     * @param thePackage
     *            the Package whose recording session receives the walk file
     * @param config
     *            a SnmpConfig identifying an SNMP connection to use for the
     *            walk
     * @throws DataSourceErrorException
     *             if an error occurs
     */
    public void crawl(com.seldania.sanscreen.acquisition.framework.datasource.Package thePackage, SnmpConfig config)
            throws DataSourceErrorException {
        PrintStream out = null;
        try {
            String walkFileName = ServiceManager.getInstance().getLogsManager().getLogDirectoryPath() + File.separator
                    + "crawl_" + thePackage.getConfiguration().getDataSourceName() + ".txt";
            out = new PrintStream(new File(walkFileName));
            new SnmpWalk().walk(config, out);
            thePackage.getRecordingSession().getCurrentSample().addRecordingFile(walkFileName);
        } catch (Throwable e) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Failed to perform SNMP walk",
                    e.getMessage(), e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * This main method provides a command line interface to invoke the snmpWalk
     * functionality
     * 
     * @param args
     *            the host followed by options
     * 
     * @throws Exception
     */
    public static void main(String args[]) throws Exception {

        LogFactory.setLogFactory(new Log4jLogFactory());

        if (args.length < 1) {
            printHelp();
            return;
        }

        // defaults
        String ip = args[0];
        SnmpVersion version = SnmpVersion.V1;
        int port = 161;
        String community = "public";
        int retries = 1;
        int timeoutMillis = 1000;
        int resourceUnavailableDelayMillis = 1000;
        int resourceUnavailableRetries = 1;
        boolean debug = false;
        String username = null;
        String password = null;
        AuthProtocol protocol = AuthProtocol.NO_AUTH;
        PrivProtocol privProtocol = PrivProtocol.NONE;
        String privPassword = null;
        String sessionName = null;
        String contextName = null;
        String startOid = ".1";

        for (int i = 1; i < args.length; i++) {
            String arg = args[i];
            if (arg.toUpperCase().startsWith("")) {
                try {
                    version = SnmpVersion.valueOf(arg.substring(1).toUpperCase());
                } catch (Exception e) {
                    System.out.println("Failed to parse snmp version - " + e.getMessage());
                    printHelp();
                    return;
                }
            } else if (arg.startsWith("-privpc")) {
                String privacyProtocol = arg.substring("-privpc".length());

                if (privacyProtocol.startsWith("des") || privacyProtocol.startsWith("DES")) {
                    privProtocol = PrivProtocol.DES;
                }
                if (privacyProtocol.startsWith("aes") || privacyProtocol.startsWith("AES")) {
                    privProtocol = PrivProtocol.AES;
                }
                if (privacyProtocol.startsWith("TripleDES") || privacyProtocol.startsWith("TRIPLEDES")) {
                    privProtocol = PrivProtocol.TRIPLEDES;
                }

            } else if (arg.startsWith("-privp")) {
                privPassword = arg.substring("-privp".length());

            } else if (arg.startsWith("")) {
                try {
                    port = Integer.parseInt(arg.substring("".length()));
                } catch (NumberFormatException e) {
                    System.out.println("Failed to parse port - " + e.getMessage());
                    printHelp();
                    return;
                }
            } else if (arg.startsWith("")) {
                community = arg.substring("".length());
            } else if (arg.startsWith("")) {
                try {
                    retries = Integer.parseInt(arg.substring("".length()));
                } catch (NumberFormatException e) {
                    System.out.println("Failed to parse retries - " + e.getMessage());
                    printHelp();
                    return;
                }
            } else if (arg.startsWith("")) {
                try {
                    timeoutMillis = Integer.parseInt(arg.substring("".length()));
                } catch (NumberFormatException e) {
                    System.out.println("Failed to parse timeout - " + e.getMessage());
                    printHelp();
                    return;
                }
            } else if (arg.startsWith("")) {
                username = arg.substring("".length());
            } else if (arg.startsWith("")) {
                password = arg.substring("".length());
            } else if (arg.startsWith("")) {
                contextName = arg.substring("".length());
            } else if (arg.startsWith("")) {
                startOid = arg.substring("".length());
            } else if (arg.startsWith("")) {
                protocol = AuthProtocol.MD5;
            } else if (arg.startsWith("-sha")) {
                protocol = AuthProtocol.SHA;
            }
        }

        if (version != SnmpVersion.V3) {
            username = null;
            protocol = null;
            password = null;
            privPassword = null;
            privProtocol = null;
            contextName = null;
        }
        SnmpConfig config = new SnmpConfig(ip, port, timeoutMillis, retries, resourceUnavailableDelayMillis,
                resourceUnavailableRetries, debug, version, community, username, protocol, password,
                privProtocol, privPassword, sessionName, false, 0, 0, false);
        config.setContextName(contextName);
        config.setRunFromCommandLine(true);
        new SnmpWalk().walk(config, startOid, System.out);

    }

    /**
     * Prints the command line help to the screen.
     */
    private static void printHelp() {
        System.out.println("Usage:");
        System.out.println("snmpWalk IpAddress | DNSName [options]");
        System.out.println("options: -v1 , use SNMPV1, default ");
        System.out.println("");
        System.out.println("");
        System.out.println("         -pPort , remote port to use ");
        System.out.println("         -cCommunityName, specify community default is 'public' ");
        System.out.println("         -rN , retries default is N = 1 retry");
        System.out.println("         -tN , timeout in milliseconds; default is 1000 ");
        System.out.println("         -snSecurityName ");
        System.out.println("         -uaAuthPassword ");
        System.out.println("         -nContextName ");
        System.out.println("         -stStartOid, default '.1' ");
        System.out.println("         -md5 , use MD5 authentication protocol ");
        System.out.println("         -sha , use SHA authentication protocol ");
        System.out.println("         -privp ,use privacy password   ");
        System.out.println("         -privpc ,use privacy protocol   ");

    }

}
