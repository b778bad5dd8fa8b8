/*
 * Reads SNMP data from one agent: it sends GET, GETNEXT and GETBULK requests and turns the
 * responses into name-to-value records and indexed tables. connect() must run first. It creates
 * the static Snmp session that every instance shares, then builds this instance's target from
 * SnmpConfig. Each read resolves names to OIDs through SnmpMIBs, builds a PDU with createPDU,
 * sends it through sendPDU and parses the reply with buildRecord or buildTableRecord. Tables are
 * read either by a GETNEXT walk or GETs per row in readTableWithIndexes, or by SNMP4J TableUtils
 * in readTableBulk. Every request and response can also be written to a debug recording.
 */
package com.seldania.sanscreen.acquisition.snmp;

import com.seldania.sanscreen.acquisition.common.ArrayComparator;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import net.percederberg.mibble.MibSymbol;
import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.snmp.SnmpIndex;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.SizeConstraint;
import net.percederberg.mibble.type.StringType;
import net.percederberg.mibble.type.ValueConstraint;
import net.percederberg.mibble.value.ObjectIdentifierValue;

import org.apache.commons.io.Charsets;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.snmp4j.AbstractTarget;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * Each instance holds one config and one target, while the UDP session and its USM user table are
 * static. The first connect() on any instance opens them, and every other instance then reuses
 * them.
 */
class SnmpConnectionImpl implements SnmpConnection {

    private static final Logger logger = Logger.getLogger(SnmpConnectionImpl.class);

    /**
     * Read again on every request, so timeouts, retries, debug and recording flags take effect
     * when the call is made. initPduRecording may switch the record-PDU flag off on this shared
     * object.
     */
    private final SnmpConfig config;

    /**
     * SNMP client to connect to remote snmp agent(s).
     */
    static Snmp snmp; // it is created and shared by all connections.

    /**
     * target final snmp agent.
     */
    Target target;

    /**
     * PDU factory (GET_BULK).
     */
    private final DefaultPDUFactory getBulkPduFactory;

    /**
     * Context Engine ID used by PDU factory.
     */
    private static final OctetString CONTEXT = new OctetString();

    /**
     * PDU recording for debugging
     */
    private DSFileWriter pduRecording;

    /**
     * With no package there is no recording session to write to, so PDU recording stays off
     * whatever the config says.
     */
    public SnmpConnectionImpl(SnmpConfig config) {
        this(null, config);
    }

    /**
     * Only stores config and prepares the GETBULK factory; no network work happens until
     * connect().
     */
    public SnmpConnectionImpl(
            com.seldania.sanscreen.acquisition.framework.datasource.Package<?> thePackage,
            SnmpConfig config) {
        this.config = config;

        // readTableBulk hands this factory to RecordingTableUtils. The GET and GETNEXT paths build
        // their PDUs through createPDU instead.
        this.getBulkPduFactory = new DefaultPDUFactory(PDU.GETBULK);
        this.getBulkPduFactory.setContextEngineID(CONTEXT);
        String contextName = config.getContextName();
        if (contextName != null) {
            this.getBulkPduFactory.setContextName(new OctetString(contextName));
        }

        // Debugging
        initPduRecording(thePackage);
    }

    /**
     * Opens a text recording only when a package is given, the config asks for PDU recording and
     * the recording session has a current sample. If any of these is missing, pduRecording stays
     * null and the record methods do nothing.
     */
    private void initPduRecording(
            com.seldania.sanscreen.acquisition.framework.datasource.Package<?> pkg) {
        if (pkg == null) {
            return;
        }

        if (config.isRecordPdus()) {
            // turn on recording... when debugging or something.
            String desc = "snmp-pdus";
            // The recording name is the host, with the context name after an underscore when one
            // is set. For example, host "switch1" and context "vlan5" give "switch1_vlan5".
            String name = config.getContextName() != null ? config.getHost() + "_" + config
                    .getContextName() : config.getHost();
            try {
                RecordingSample currentSample = pkg.getRecordingSession().getCurrentSample();
                if (currentSample != null) {
                    // Create the name recording
                    pduRecording = currentSample
                            .createRecordingTextWithDescription(pkg.getConfiguration(), desc,
                                    name);
                }
            } catch (IOException e) {
                // Turning the flag off in the config means later record calls return early instead
                // of trying a writer that failed to open.
                logger.error("Failed to initialize SNMP PDU recording (for extra debug).");
                pduRecording = null;
                config.setRecordPdus(false);
            }
        }
    }

    /**
     * Opens the shared session once, then builds this instance's target. A failure in createTarget
     * leaves target at its earlier value, which is null on a first call.
     */
    @Override
    public void connect() throws DataSourceErrorException {
        // Locking on the class object means two instances connecting at the same time cannot both
        // see a null session and create two of them.
        synchronized (SnmpConnectionImpl.class) {
            if (snmp == null) {
                // The USM is registered in the SNMP4J global SecurityModels singleton with a
                // freshly generated local engine ID and 0 engine boots. The v3 users added later
                // in createTarget go into it.
                SecurityModels securityModels = SecurityModels.getInstance();
                SecurityProtocols securityProtocols = SecurityProtocols.getInstance()
                        .addDefaultProtocols();
                securityModels.addSecurityModel(
                        new USM(securityProtocols, new OctetString(MPv3.createLocalEngineID()),
                                0));

                try {
                    snmp = new Snmp(new DefaultUdpTransportMapping());
                    // listen() starts the UDP transport receiving. Without it, synchronous sends
                    // would get no responses and every request would time out.
                    snmp.listen();
                } catch (IOException e) {
                    throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, e.getMessage(),
                            e.getMessage());
                }
            }
        }

        // The target is rebuilt on every connect(), so config changes are picked up by
        // reconnecting. For v3 this also means engine discovery and user localization run again.
        target = createTarget();
    }

    @Override
    public void disconnect() {
        // Only this instance's target is dropped; the shared session stays open for the other
        // connections.
        target = null;
    }

    @Override
    public boolean isConnected() {
        // Connection state is nothing more than whether a target is present.
        return target != null;
    }

    @Override
    public SnmpConfig getConfig() {
        return config;
    }

    /**
     * Builds a community target for v1 and v2c, or a user target for v3. For v3 the agent's engine
     * ID is discovered and the user's keys are localized to it. Address, timeout and retries are
     * then set on whichever target was built.
     */
    private Target createTarget() throws DataSourceErrorException {
        String host = config.getHost();

        // SNMP4J parses UDP addresses in "host/port" form, for example "switch1/161".
        String address = host + "/" + config.getPort();
        UdpAddress targetAddress;
        // An unresolvable or malformed host makes UdpAddress throw IllegalArgumentException, which
        // is reported as a connection error naming the host.
        try {
            targetAddress = new UdpAddress(address);
        } catch (IllegalArgumentException iae) {
            String errorMessage = String.format("Failed to resolve host '%s'.", host);
            throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, errorMessage,
                    errorMessage);
        }
        AbstractTarget abstractTarget = null;
        switch (config.getVersion()) {
            case V1:
            case V2:
                // Both v1 and v2c authenticate only by community, so an empty or null community is
                // rejected before any packet is sent.
                if (StringUtils.isEmpty(config.getCommunity())) {
                    String message = "Empty Community string is not allowed for SNMPv1 and SNMPv2c.";
                    throw new DataSourceErrorException(DataSourceErrorType.CONFIGURATION,
                            message, message);
                }

                CommunityTarget target = new CommunityTarget();
                // The V2 setting always means SNMPv2c.
                target.setVersion(
                        config.getVersion() == SnmpConfig.SnmpVersion.V1 ? SnmpConstants.version1
                                : SnmpConstants.version2c);
                target.setCommunity(new OctetString(config.getCommunity()));
                abstractTarget = target;
                break;
            case V3:
                UserTarget userTarget = new UserTarget();
                userTarget.setVersion(SnmpConstants.version3);

                // Discovery uses the shared session, so connect() must have created it before this
                // runs. It waits up to the configured timeout, and a null result means the agent
                // never answered.
                byte[] engineID = snmp
                        .discoverAuthoritativeEngineID(targetAddress, config.getTimeoutMillis());
                if (engineID == null) {
                    String message = "Failed to discover the USM Engine ID at "
                            + targetAddress.toString()
                            + ". Please check if the device is online.";
                    throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, message,
                            message);
                }
                userTarget.setAuthoritativeEngineID(engineID);

                if (StringUtils.isEmpty(config.getUser())) {
                    String message = "Empty User is not allowed for SNMPv3.";
                    throw new DataSourceErrorException(DataSourceErrorType.CONFIGURATION,
                            message, message);
                }
                OctetString userName = new OctetString(config.getUser());
                userTarget.setSecurityName(userName);

                // The level starts with no authentication and no privacy. The auth switch below
                // raises it to AUTH_NOPRIV, and the privacy switch raises it to AUTH_PRIV.
                userTarget.setSecurityLevel(SecurityLevel.NOAUTH_NOPRIV);

                // Validation and preparation
                OctetString authPassword = null;
                OctetString privPassword = null;
                // Every protocol except NO_AUTH needs a non-empty password. authPassword stays
                // null for NO_AUTH, and the auth switch below does not use it in that case.
                if (config.getAuthProtocol() != SnmpConfig.AuthProtocol.NO_AUTH) {
                    if (StringUtils.isEmpty(config.getAuthPassword())) {
                        String message = "Empty Auth Password is only allowed for Auth Protocol NO_AUTH.";
                        throw new DataSourceErrorException(DataSourceErrorType.CONFIGURATION,
                                message, message);
                    }
                    authPassword = new OctetString(config.getAuthPassword());
                }

                // Privacy without authentication is rejected here. As a result, authProtocolOID is
                // always set whenever a privacy key is derived below.
                if (config.getPrivProtocol() != SnmpConfig.PrivProtocol.NONE) {
                    if (config.getAuthProtocol() == SnmpConfig.AuthProtocol.NO_AUTH) {
                        String message = "Only NONE Privacy Protocol is allowed when Auth Protocol is NO_AUTH.";
                        throw new DataSourceErrorException(DataSourceErrorType.CONFIGURATION,
                                message, message);
                    }
                    if (StringUtils.isEmpty(config.getPrivPassword())) {
                        String message = "Empty Privacy Password is only allowed for Privacy Protocol NONE.";
                        throw new DataSourceErrorException(DataSourceErrorType.CONFIGURATION,
                                message, message);
                    }
                    privPassword = new OctetString(config.getPrivPassword());
                }

                OID authProtocolOID = null;
                OID privProtocolOID = null;
                byte[] authKey = null;
                byte[] privKey = null;

                // Localizing
                SecurityProtocols securityProtocols = SecurityProtocols.getInstance();
                // passwordToKey localizes the password to the discovered engine ID, so the
                // resulting key is only valid for this agent. NO_AUTH falls to default and leaves
                // both the OID and the key null.
                switch (config.getAuthProtocol()) {
                    case MD5:
                        authProtocolOID = AuthMD5.ID;
                        authKey = securityProtocols
                                .passwordToKey(authProtocolOID, authPassword, engineID);
                        userTarget.setSecurityLevel(SecurityLevel.AUTH_NOPRIV);
                        break;
                    case SHA:
                        authProtocolOID = AuthSHA.ID;
                        authKey = securityProtocols
                                .passwordToKey(authProtocolOID, authPassword, engineID);
                        userTarget.setSecurityLevel(SecurityLevel.AUTH_NOPRIV);
                        break;
                    default:
                        break;
                }

                // The privacy key is derived with the authentication protocol's digest, which is
                // why authProtocolOID is passed along. NONE leaves the privacy OID and key null.
                switch (config.getPrivProtocol()) {
                    case AES:
                        privProtocolOID = PrivAES128.ID;
                        privKey = securityProtocols
                                .passwordToKey(privProtocolOID, authProtocolOID, privPassword,
                                        engineID);
                        userTarget.setSecurityLevel(SecurityLevel.AUTH_PRIV);
                        break;
                    case DES:
                        privProtocolOID = PrivDES.ID;
                        privKey = securityProtocols
                                .passwordToKey(privProtocolOID, authProtocolOID, privPassword,
                                        engineID);
                        userTarget.setSecurityLevel(SecurityLevel.AUTH_PRIV);
                        break;
                    case TRIPLEDES:
                        privProtocolOID = Priv3DES.ID;
                        privKey = securityProtocols
                                .passwordToKey(privProtocolOID, authProtocolOID, privPassword,
                                        engineID);
                        userTarget.setSecurityLevel(SecurityLevel.AUTH_PRIV);
                        break;
                    default:
                        break;
                }

                // The user is stored in the shared USM under this agent's engine ID. Every
                // connection that talks to the same engine with the same user name sees this
                // entry.
                snmp.getUSM().addLocalizedUser(
                        engineID,
                        userName,
                        authProtocolOID,
                        authKey,
                        privProtocolOID,
                        privKey);

                abstractTarget = userTarget;
                break;
            default:
                break;
        }
        // These settings apply to every version. SNMP4J uses timeout and retries on each send, and
        // sendPDU repeats them in its timeout message.
        abstractTarget.setAddress(targetAddress);
        abstractTarget.setTimeout(config.getTimeoutMillis());
        abstractTarget.setRetries(config.getRetries());
        return abstractTarget;
    }

    /**
     * Plain PDUs serve v1 and v2c. v3 needs a ScopedPDU, which carries the context name when one
     * is configured. The caller adds bindings and sets the PDU type afterwards.
     */
    PDU createPDU() {
        PDU pdu;
        if (config.getVersion() != SnmpConfig.SnmpVersion.V3) {
            pdu = new PDU();
        } else {
            ScopedPDU scopedPDU = new ScopedPDU();
            if (StringUtils.isNotEmpty(config.getContextName())) {
                scopedPDU.setContextName(new OctetString(config.getContextName()));
            }
            pdu = scopedPDU;
        }
        return pdu;
    }

    /**
     * Sends the request PDU, retrying while the agent reports a resource unavailable error.
     *
     * @param requestPDU the request to send
     * @return the response PDU
     * @throws DataSourceErrorException on send failure, timeout, REPORT or error status
     */
    PDU sendPDU(final PDU requestPDU) throws DataSourceErrorException {
        // This counter is separate from the transport retries on the target. For example, a value
        // of 2 allows three sends that answer resourceUnavailable, with two delays between them,
        // before the error is thrown.
        int resourceUnavailableRetriesLeft = config.getResourceUnavailableRetries();
        final boolean debugToLog = config.isDebug();

        // Extra recorder for debugging
        recordRequestPdu(requestPDU);
        // Each pass sends the same request PDU. The loop repeats only for resourceUnavailable;
        // every other outcome returns or throws.
        while (true) {
            if (debugToLog) {
                logger.info("[SNMP REQUEST PDU] = " + requestPDU.toString() + " => " + target
                        .getAddress().toString());
            }

            // Sending request and handling responses
            ResponseEvent response;
            try {
                // The send is synchronous and blocks until a response arrives or the target's
                // timeout and retries are used up. The response is recorded before it is checked,
                // so timeouts and error replies appear in the recording too.
                response = snmp.send(requestPDU, target);
                recordResponsePdu(response);
            } catch (IOException e) {
                // Extra recorder for debugging
                recordResponseFail(e);

                String message =
                        "Failed to send SNMP request: " + requestPDU.toString() + " - " + e
                                .getMessage();
                throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, message,
                        message);
            }
            // A null response is how SNMP4J reports that every retry timed out.
            PDU responsePDU = response.getResponse();
            // Handle timeout
            if (responsePDU == null) {
                String message =
                        "Timed out during sending SNMP request: " + requestPDU.toString()
                                + ". Current time out(milliseconds): " + config.getTimeoutMillis()
                                + " ms. Retries: " + config.getRetries();
                throw new DataSourceErrorException(DataSourceErrorType.TIMEOUT_ERROR, message,
                        message);
            }
            // Check out Report PDU
            if (responsePDU.getType() == PDU.REPORT) {
                // REPORT PDUs carry USM or MPD error counters rather than data, so they are turned
                // into a readable message and raised as unexpected device data.
                String message = getReportMessage(responsePDU);
                throw new DataSourceErrorException(
                        DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                        message, message);
            }

            if (debugToLog) {
                logger.info("[SNMP RESPONSE PDU] = " + responsePDU.toString() + " <= " + target
                        .getAddress().toString());
            }

            // Handle resource unavailable
            if (responsePDU.getErrorStatus() == 13) {
                // Status 13 is resourceUnavailable in RFC 3416. Once no retries are left, it is
                // raised with its status code like any other error status.
                if (resourceUnavailableRetriesLeft <= 0) {
                    // no retries left.
                    SnmpDataSourceErrorException e = new SnmpDataSourceErrorException(
                            responsePDU.getErrorStatusText());
                    e.setErrorCode(responsePDU.getErrorStatus());
                    throw e;
                }
                logger.warn("Resource Unavailable is detected in "
                        + responsePDU.toString()
                        + ". "
                        + "Remaining retries: "
                        + resourceUnavailableRetriesLeft
                        + " "
                        + "Delay(millisecond): "
                        + config.getResourceUnavailableDelayMillis());
                resourceUnavailableRetriesLeft--;
                // An interrupted sleep ends the delay early, and the retry still happens.
                try {
                    TimeUnit.MILLISECONDS.sleep(config.getResourceUnavailableDelayMillis());
                } catch (InterruptedException ignore) {
                    // this should not happen, and even so we don't need to worry too much.
                }
                continue;
            }

            // Handle errors
            if (responsePDU.getErrorStatus() == 0) {
                // Status 0 (noError) is the only successful outcome. Any other status becomes an
                // SnmpDataSourceErrorException carrying the status code and its text.
                return responsePDU;
            } else {
                SnmpDataSourceErrorException e = new SnmpDataSourceErrorException(
                        responsePDU.getErrorStatusText());
                e.setErrorCode(responsePDU.getErrorStatus());
                throw e;
            }
        }
    }

    /**
     * This message provides more details about the REPORT message received from SNMP GET
     * operation
     */
    private String getReportMessage(final PDU response) {
        // Only the first binding is examined, since it names the counter that caused the report. A
        // REPORT with no bindings gets a fixed message.
        if (response.size() < 1) {
            return "REPORT PDU does not contain a variable binding.";
        }
        VariableBinding vb = response.get(0);
        OID oid = vb.getOid();
        StringBuilder message = new StringBuilder();
        if (SnmpConstants.usmStatsUnsupportedSecLevels.equals(oid)) {
            message.append("REPORT: Unsupported Security Level.");
        } else if (SnmpConstants.usmStatsNotInTimeWindows.equals(oid)) {
            message.append("REPORT: Message not within time window.");
        } else if (SnmpConstants.usmStatsUnknownUserNames.equals(oid)) {
            message.append("REPORT: Unknown user name.");
        } else if (SnmpConstants.usmStatsUnknownEngineIDs.equals(oid)) {
            message.append("REPORT: Unknown engine id.");
        } else if (SnmpConstants.usmStatsWrongDigests.equals(oid)) {
            message.append("REPORT: Wrong digest.");
        } else if (SnmpConstants.usmStatsDecryptionErrors.equals(oid)) {
            message.append("REPORT: Decryption error.");
        } else if (SnmpConstants.snmpUnknownSecurityModels.equals(oid)) {
            message.append("REPORT: Unknown security model.");
        } else if (SnmpConstants.snmpInvalidMsgs.equals(oid)) {
            message.append("REPORT: Invalid message.");
        } else if (SnmpConstants.snmpUnknownPDUHandlers.equals(oid)) {
            message.append("REPORT: Unknown PDU handler.");
        } else if (SnmpConstants.snmpUnavailableContexts.equals(oid)) {
            message.append("REPORT: Unavailable context.");
        } else if (SnmpConstants.snmpUnknownContexts.equals(oid)) {
            message.append("REPORT: Unknown context.");
        } else {
            message.append("REPORT contains unknown OID (").append(oid.toString()).append(").");
        }
        // The counter value is appended to every variant, for example "REPORT: Unknown user name.
        // Current counter value is 3."
        message.append(" Current counter value is ").append(vb.getVariable().toString()).append(".");
        return message.toString();
    }

    /**
     * The strings are taken as dotted OIDs and fetched with GET, so each one must name an exact
     * instance.
     */
    @Override
    public SnmpRecord readRecord(String[] oids) throws DataSourceErrorException {
        return readRecord(null, null, oids, false);
    }

    /**
     * With isOids false, names are resolved to OIDs. The lookup is scoped to the package and MIB
     * when both are non-empty, and global otherwise. The request then uses GETNEXT, which returns
     * the first instance after each resolved OID, so a name needs no instance suffix. Bindings are
     * read back by position.
     */
    @Override
    public SnmpRecord readRecord(String pkgName, String mibName, String[] names, boolean isOids)
            throws DataSourceErrorException {
        PDU requestPDU = createPDU();
        for (String name : names) {
            String oid;
            if (isOids) {
                oid = name;
            } else {
                if (StringUtils.isAnyEmpty(pkgName, mibName)) {
                    oid = SnmpMIBs.getOID(name);
                } else {
                    oid = SnmpMIBs.getOID(pkgName, mibName, name);
                }
            }
            // A single unknown name fails the whole record before any request is sent.
            if (oid == null) {
                String message = "Failed to find the corresponding OID for name '"
                        + name
                        + "' from the parsed MIBs";
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message,
                        message);
            } else {
                requestPDU.add(new VariableBinding(new OID(oid)));
            }
        }
        if (isOids) {
            requestPDU.setType(PDU.GET);
        } else {
            requestPDU.setType(PDU.GETNEXT);
        }
        // buildRecord pairs names[i] with response binding i, so this relies on the agent
        // answering in request order.
        return buildRecord(names, sendPDU(requestPDU));
    }

    /**
     * The config choice decides between one GETBULK walk and GETNEXT requests that each return one
     * row.
     */
    @Override
    public SnmpTable readTable(String tableName, String[] attrNames) throws DataSourceErrorException {
        if (config.isGetBulkEnabled()) {
            return readTableBulk(tableName, attrNames);
        } else {
            return readTableWithIndexes(tableName, attrNames, null);
        }
    }

    /**
     * Same choice as above, but names are resolved inside the given package and MIB.
     */
    @Override
    public SnmpTable readTable(String packageName, String mibName, String tableName,
            String[] attrNames) throws DataSourceErrorException {
        if (config.isGetBulkEnabled()) {
            return readTableBulk(packageName, mibName, tableName, attrNames);
        } else {
            return readTableWithIndexes(packageName, mibName, tableName, attrNames, null);
        }
    }

    /**
     * Null package and MIB make every lookup use the global MIB set.
     */
    @Override
    public SnmpTable readTableWithIndexes(String tableName, String[] columns,
            List<String[]> rowIndexes) throws DataSourceErrorException {
        return readTableWithIndexes(null, null, tableName, columns, rowIndexes);
    }

    /**
     * Works in two modes. With rowIndexes, it sends one GET per index tuple for exactly those
     * rows. Without them, it walks the table with GETNEXT, each request built from the OIDs of the
     * previous response. Both modes stop when a record reports endOfMibView.
     */
    @Override
    public SnmpTable readTableWithIndexes(String packageName, String mibName, String tableName,
            String[] columns, List<String[]> rowIndexes) throws DataSourceErrorException {
        boolean isTraditionalMibLoad = false;
        MibSymbol symbol;
        if (StringUtils.isAnyEmpty(packageName, mibName)) {
            isTraditionalMibLoad = true;
            symbol = SnmpMIBs.getMibSymbol(tableName);
        } else {
            symbol = SnmpMIBs.getMibSymbol(packageName, mibName, tableName);
        }

        if (symbol == null) {
            String message = "Failed to find table OID for " + tableName;
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message,
                    message);
        }

        // Only a value symbol that is a table is accepted, so a column or scalar name given as
        // tableName fails here.
        if (!(symbol instanceof MibValueSymbol) || !((MibValueSymbol) symbol).isTable()) {
            String message = tableName + " is not a table!";
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message,
                    message);
        }
        // Build the request PDU to retrieve columns. If specific rows are targeted (with row
        // indices), the OIDs are built with the indices to retrieve only the specified rows,
        // considering that some indices are not INTEGER and require encoding.

        String[] columnOids = extractColumnOIDsFromNames(packageName, mibName, columns, tableName);

        // Retrieve the columns' parent index names.
        List<String> tableIndexes = getParentIndexNames(packageName, mibName, columnOids[0]);

        // Request the columns for all rows (or for the targeted rows as specific OIDs when
        // indices are given) until we don't get any column value for the expected column
        // OIDs (if OID value type is NO_SUCH_OBJECT or END_OF_MIB_VIEW for all columns, then
        // the OID is not implemented on the device).
        List<SnmpRecord> table = new LinkedList<>();
        SnmpRecord record;
        // This set lives for the whole call and is passed to every buildTableRecord, so a row
        // index seen twice during the walk raises a duplicate error.
        Set<String[]> rowIndexesFound = new TreeSet<>(new ArrayComparator());
        // The walk starts from the bare column OIDs, so the first GETNEXT returns the first row of
        // each column.
        String[] oids = columnOids;
        Iterator<String[]> rowIndexIterator =
                (null == rowIndexes) ? null : rowIndexes.iterator();
        // Each pass sends one request and adds exactly one record. The endOfMibView record is
        // added too, because the condition is tested only after it has been added.
        do {
            // In GET mode the loop also ends once the index list runs out, even if no endOfMibView
            // was seen.
            if (null != rowIndexIterator) {
                if (rowIndexIterator.hasNext()) {
                    // Build the next row request from the row indexes and retrieve it for all
                    // columns as this row may not be implemented.
                    oids = buildNextRowFromIndex(packageName, mibName, columnOids,
                            rowIndexIterator.next());
                } else {
                    // No more row indexes to retrieve.
                    break;
                }
            }
            // A new PDU is needed each pass because its bindings change from row to row.
            PDU requestPDU = createPDU();
            for (String oid : oids) {
                requestPDU.add(new VariableBinding(new OID(oid)));
            }
            // When specific rows are targeted, we retrieve the exact OIDs.
            // Otherwise, use GETNEXT to retrieve all subsequent rows.
            if (null != rowIndexIterator) {
                // GET asks for the exact instances built from the index tuple. A row the agent
                // lacks comes back as noSuch bindings rather than moving on to the next row.
                requestPDU.setType(PDU.GET);
            } else {
                requestPDU.setType(PDU.GETNEXT);
            }

            // Any error status, timeout or REPORT ends the whole table read with an exception.
            PDU responsePDU = sendPDU(requestPDU);

            // Because columns are using separate OID base, we cannot guarantee that all
            // GETNEXT requests will return the same row index, so we build the new row index
            // from the variables (column values) in the PDU. But we cannot do the same
            // when specific row indices have been requested.
            if (null == rowIndexIterator) {
                // If the PDU exceptions indicates the last OID reached,
                // there is no more row to retrieve.
                try {
                    // Extract row OIDs and align row index to highest one found
                    oids = extractCurrentRowOIDs(tableName, columnOids, responsePDU);
                    // These OIDs become the next GETNEXT request. When extractCurrentRowOIDs
                    // returns null because every column has left the table, alignNextRowOids
                    // passes the null through and the loop breaks before the out-of-table response
                    // is turned into a record.
                    oids = alignNextRowOids(oids);

                    if (oids == null) {
                        break;
                    }
                } catch (SnmpDataSourceErrorException se) {
                    // Only an exception whose message mentions non-aligned OIDs ends the walk
                    // here. Any other SnmpDataSourceErrorException is swallowed, and the loop goes
                    // on with oids unchanged.
                    if (StringUtils.isNotEmpty(se.getMessage()) && se.getMessage()
                            .contains("Non-Aligned column OIDs")) {
                        // special case: the last oid (which is now shown in responsePDU) has some
                        // columns that are all null/empty and some columns that has value because
                        // the device returns data for these column OIDs, we break the loop here
                        // because the last OID (which is now shown in responsePDU) won't have a
                        // complete list of columns for this row and we do not want to add the
                        // last record. the draw back of this OID missing here is that for the
                        // sub-table rooted at this OID might have a complete list of all columns
                        // but it does not have a standing-alone value for this OID, we just
                        // ignore it too.
                        break;
                    }
                }
            }

            // Names are passed in the order extractColumnOIDsFromNames sorted them, which matches
            // the binding order of the request.
            record = buildTableRecord(packageName, mibName, tableName, columns, responsePDU,
                    tableIndexes, rowIndexesFound);

            // We are out of the table when the PDU exception is END_OF_MIB_VIEW
            // or when the OID of the first column returned is not in the correct table.
            // For the GET next request with specific OIDs (given row indexes),
            // an exception is placed in the record to indicate the end of the table.
            table.add(record);
        } while (!Objects.equals(
                Integer.valueOf(SMIConstants.EXCEPTION_END_OF_MIB_VIEW),
                record.getExtraSnmpStatus()));

        // The record list keeps request order, including a final endOfMibView record when one was
        // returned.
        return new SnmpTable(tableName, columns, table);
    }

    /**
     * Only the last sub-identifier of each OID is compared. For example, "...2.1.2.5" and
     * "...2.1.3.7" both become suffix 7, giving "...2.1.2.7" and "...2.1.3.7". Null or empty input
     * is returned unchanged.
     */
    String[] alignNextRowOids(String[] oids) {
        // The index part of the OIDs is expected to be the same for all the columns of a row,
        // but some devices miss column values for some rows, so GETNEXT may return different
        // index suffixes for different columns. To deal with that, the maximum row index found
        // is used as the aligned row index for all next row request OIDs.
        if (oids == null || oids.length == 0) {
            return oids;
        }
        String[] alignedRowOids = new String[oids.length];
        long alignedRowIdx = 0;
        for (String oid : oids) {
            // The last dotted part is parsed as a long, so values above the Integer range still
            // compare correctly.
            long rowIdx = Long
                    .parseLong(oid.substring(oid.lastIndexOf('.') + 1));  // OID suffix is long int
            alignedRowIdx = Math.max(rowIdx, alignedRowIdx);
        }
        for (int i = 0; i < oids.length; i++) {
            alignedRowOids[i] = oids[i].substring(0, oids[i].lastIndexOf('.') + 1) + alignedRowIdx;
        }
        return alignedRowOids;
    }

    private String[] extractColumnOIDsFromNames(String packageName, String mibName,
            String[] columnNames, String tableName) throws DataSourceErrorException {
        // At least one column is required, since later code reads the first column OID to find the
        // table's indexes.
        if (columnNames == null || columnNames.length == 0) {
            String message = "No column OID to retrieve!";
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message,
                    message);
        }

        // The TreeMap orders columns by OID. The loop below then rewrites the caller's columnNames
        // array in that order, so names and OIDs line up by position in every later step.
        TreeMap<OID, String> sortedColumnOidWithNames = new TreeMap<>();
        for (String columnName : columnNames) {
            String oidString = SnmpMIBs.getOID(columnName);
            OID oid;
            MibValueSymbol symbol;
            if (StringUtils.isAnyEmpty(packageName, mibName)) {
                oid = new OID(oidString);
                symbol = SnmpMIBs.getMibValueSymbol(oidString);
            } else {
                oid = new OID(SnmpMIBs.getOID(packageName, mibName, columnName));
                symbol = SnmpMIBs.getMibValueSymbol(packageName, mibName, oidString);
            }

            // Asking for a non-column object, such as the table or entry itself, fails here rather
            // than during the walk.
            if (!symbol.isTableColumn()) {
                String message = columnName + " is not a table column.";
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message,
                        message);
            }

            // A column must be an OBJECT-TYPE and either readable or one of its entry's INDEX
            // objects. A non-readable column that is not an index is rejected.
            if (!(symbol.getType() instanceof SnmpObjectType) || !(
                    (SnmpObjectType) symbol.getType()).getAccess().canRead() && !isIndex(
                    packageName, mibName, symbol)) {
                // Accept non-readable columns if they are INDEX.
                String message = tableName + "." + columnName + " is not readable.";
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message,
                        message);
            }

            sortedColumnOidWithNames.put(oid, columnName);
        }

        // Both arrays are filled in sorted OID order. After this, columnNames[i] names the column
        // whose OID is columnOids[i].
        String[] columnOids = new String[columnNames.length];
        int columnIndex = 0;
        for (Map.Entry<OID, String> entry : sortedColumnOidWithNames.entrySet()) {
            OID oid = entry.getKey();
            columnOids[columnIndex] = oid.toDottedString();
            columnNames[columnIndex] = entry.getValue();
            ++columnIndex;
        }
        return columnOids;
    }

    /**
     * Appends the same index tuple to every column OID. For example, columns [c1, c2] with row
     * ["3"] give [c1.3, c2.3].
     */
    private String[] buildNextRowFromIndex(String packageName, String mibName,
            String[] columnOids, String[] rowIndexes) throws DataSourceErrorException {
        String[] oids = new String[columnOids.length];
        for (int i = 0; i < columnOids.length; ++i) {
            oids[i] = appendIndicesToOID(packageName, mibName, columnOids[i], rowIndexes);
        }
        return oids;
    }

    /**
     * Build and append the ordered list of index value to the OID prefix. String and octet string
     * indices are encoded following the prescription of RFC2578 for table indexing.
     *
     * @param oid prefix to append indices
     * @param indices list of index values to encode
     * @return the encoded OID
     */
    private static String appendIndicesToOID(String pkgName, String mibName, String oid,
            String[] indices) throws DataSourceErrorException, IllegalArgumentException {
        // The column is looked up by its OID string, and its parent must be an OBJECT-TYPE entry
        // that declares the table's indexes.
        MibValueSymbol symbol;
        if (StringUtils.isAnyEmpty(pkgName, mibName)) {
            symbol = SnmpMIBs.getMibValueSymbol(oid);
        } else {
            symbol = SnmpMIBs.getMibValueSymbol(pkgName, mibName, oid);
        }
        if (symbol == null || !(symbol.getParent().getType() instanceof SnmpObjectType)) {
            String message = oid + " doesn't match a valid MIB symbol to append indices.";
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message,
                    message);
        }

        List<SnmpIndex> parentIndices = getParentIndices(symbol);
        // The tuple must hold exactly one value per declared index, in declared order. A wrong
        // count is raised as IllegalArgumentException, not as a data source error.
        if (parentIndices.size() != indices.length) {
            throw new IllegalArgumentException(
                    "Incorrect number of Index values. Expected: " + parentIndices
                            .size() + " OID: " + oid);
        }

        StringBuilder builder = new StringBuilder();
        builder.append(oid);
        int numberIndex = 0;
        // Each value is encoded according to the syntax of the index object it fills.
        for (String index : indices) {
            builder.append('.');
            SnmpIndex declaredIndex = parentIndices.get(numberIndex);
            // An index that declares a type is looked up by that type's text. Otherwise it is
            // looked up by its value's text.
            if (declaredIndex.getType() != null) {
                if (StringUtils.isAnyEmpty(pkgName, mibName)) {
                    symbol = (MibValueSymbol) SnmpMIBs
                            .getMibSymbol(declaredIndex.getType().toString());
                } else {
                    symbol = (MibValueSymbol) SnmpMIBs
                            .getMibSymbol(pkgName, mibName, declaredIndex.getType().toString());
                }
            } else if (StringUtils.isAnyEmpty(pkgName, mibName)) {
                symbol = SnmpMIBs.getMibValueSymbol(declaredIndex.getValue().toString());
            } else {
                symbol = SnmpMIBs.getMibValueSymbol(pkgName, mibName,
                        declaredIndex.getValue().toString());
            }
            MibType type = ((SnmpObjectType) symbol.getType()).getSyntax();
            if (type instanceof IntegerType) {
                // Integer values must parse and be positive. "0" and "-1" are rejected, and
                // non-numeric text makes parseInt throw NumberFormatException.
                if (Integer.parseInt(index) <= 0) {
                    throw new IllegalArgumentException("Invalid IntegerType index: " + index);
                }
                builder.append(index);
            } else if (type instanceof StringType) {
                if (type.hasTag(1, 0)) { // IpAddress
                    builder.append(index);
                } else {
                    // The size constraints are not checked.
                    // Here, we also just implicitly trust the input (use of Strings except
                    // for IpAddress is discouraged as it will hardly fit max string sizes)
                    Object constraint =
                            ((SizeConstraint) ((StringType) type).getConstraint()).getValues()
                                    .get(0);
                    // A single fixed SIZE constraint marks a fixed-length string, which is
                    // appended as byte values with no length. For example, "ab" becomes ".97.98".
                    if (constraint instanceof ValueConstraint) {
                        // Fixed Size String as index
                        builder.append(StringUtils.join(
                                index.getBytes(Charsets.US_ASCII), '.'));
                    } else {
                        // Variable Size String as index (encode the String length first)
                        builder.append(index.length());
                        // Variable-length strings are prefixed with their length. "ab" becomes
                        // ".2.97.98", and an empty string becomes just ".0".
                        if (index.length() > 0) {
                            builder.append('.').append(
                                    StringUtils.join(
                                            index.getBytes(Charsets.US_ASCII), '.'));
                        }
                    }
                }
            } else {
                throw new IllegalArgumentException(
                        type.getName() + " is not supported for OID encoding.");
            }
            ++numberIndex;
        }
        return builder.toString();
    }

    /**
     * Reads response binding i as the new position of column i. A binding counts as outside its
     * column when its OID does not start with the column OID plus a dot. If all columns are
     * outside, it returns null to mark the end of the table. If only some are, it throws the
     * non-aligned error. If none are, it returns the OIDs for the next GETNEXT.
     */
    String[] extractCurrentRowOIDs(String tableName, String[] columnOIDs, PDU pdu)
            throws DataSourceErrorException {
        String[] oids = new String[columnOIDs.length];
        List<String> emptyColumns = new LinkedList<>();
        for (int i = 0; i < columnOIDs.length; ++i) {
            String oid = pdu.get(i).getOid().toString();
            // The trailing dot keeps column 1.2.1 from matching an OID under column 1.2.10.
            if (StringUtils.isNotEmpty(oid) && !oid.startsWith(columnOIDs[i] + ".")) {
                if (config.getDebug()) {
                    logger.info("currentOID  is " + oid + " columnOIDs[" + i + "] is "
                            + columnOIDs[i]);
                }
                emptyColumns.add(columnOIDs[i]);
            }
            oids[i] = oid;
        }
        // Every column having moved past its own subtree is the normal end of a GETNEXT table
        // walk.
        if (emptyColumns.size() == columnOIDs.length) {
            // All empty column OIDs is found, then we are reaching end of table.
            return null;
        }
        // A partial overrun means the columns hold different row sets, which readTableWithIndexes
        // treats as the end of the walk.
        if (emptyColumns.size() > 0) {
            SnmpDataSourceErrorException e = new SnmpDataSourceErrorException(
                    "snmp_table_nonaligned_columns.html",
                    config.getHost(),
                    "Inconsistencies found in table " + tableName + ". Non-Aligned column OIDs: "
                            + StringUtils.join(emptyColumns.iterator(), ','));
            e.addParam("ip", config.getHost());
            e.addParam("table.name", tableName);
            throw e;
        }
        return oids;
    }

    /**
     * Pairs requestedColumns[i] with binding i. Columns whose value extracts to null are left out
     * of the map, except in two cases. noSuchObject throws with error code 20, and endOfMibView
     * returns at once with that status, dropping the columns after it.
     */
    private SnmpRecord buildRecord(String[] requestedColumns, PDU pdu)
            throws DataSourceErrorException {
        // LinkedHashMap keeps the requested column order.
        Map<String, String> columnValues = new LinkedHashMap<>();
        for (int i = 0; i < requestedColumns.length; ++i) {
            VariableBinding varBinding = pdu.get(i);
            String value = extractValue(varBinding.getVariable());
            if (value != null) {
                columnValues.put(requestedColumns[i].intern(), value);
            } else if (varBinding.getVariable().getSyntax() == SMIConstants.EXCEPTION_NO_SUCH_OBJECT) {
                // noSuchObject means the agent does not implement the column at all, so it is
                // treated as an error rather than a missing value.
                SnmpDataSourceErrorException e =
                        new SnmpDataSourceErrorException(
                                requestedColumns[i].intern() + ": " + varBinding.getVariable()
                                        .toString());
                e.setErrorCode(20);
                throw e;
            } else if (varBinding.getVariable().getSyntax()
                    == SMIConstants.EXCEPTION_END_OF_MIB_VIEW) {
                // The record keeps the values read so far and carries the endOfMibView status,
                // which ends the readTableWithIndexes loop.
                return new SnmpRecord(requestedColumns, columnValues, null,
                        Integer.valueOf(SMIConstants.EXCEPTION_END_OF_MIB_VIEW));
            }
        }
        // noSuchInstance and plain Null values fall through to here, leaving the column absent
        // from the record.
        return new SnmpRecord(requestedColumns, columnValues);
    }

    private String extractValue(final Variable variable) throws DataSourceErrorException {
        // Octet strings are mapped byte by byte to chars.
        if (variable instanceof OctetString) {
            // Each byte becomes the char with the same code from 0 to 255, with no charset
            // decoding. For example, byte -61 masked with 0xFF gives char 195.
            byte[] bytes = ((OctetString) variable).getValue();
            StringBuilder builder = new StringBuilder(bytes.length);
            for (byte b : bytes) {
                builder.append((char) (b & 0xFF));
            }
            return builder.toString();
        } else if (variable instanceof Integer32 || variable instanceof Gauge32
                || variable instanceof Counter32 || variable instanceof Counter64
                || variable instanceof IpAddress) {
            // These types are already plain numbers or a dotted address in toString.
            return variable.toString();
        } else if (variable instanceof TimeTicks) {
            // getValue returns the raw tick count, whereas toString gives a formatted duration.
            return Long.toString(((TimeTicks) variable).getValue());
        } else if (variable instanceof Null) {
            // SNMP4J represents noSuchObject, noSuchInstance and endOfMibView as Null instances,
            // so they all reach this branch. buildRecord then tells them apart by syntax.
            return null;
        } else if (variable instanceof OID) {
            return ((OID) variable).toDottedString();
        } else {
            // Any other type, such as Opaque or BitString, fails the whole record.
            String message = "Failed to extract value from " + variable.getSyntaxString();
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message,
                    message);
        }
    }

    /**
     * Builds the value record, attaches the row index values parsed from the first binding's OID,
     * and checks the row against those already seen in this table read. The endOfMibView record
     * skips the duplicate check.
     */
    private SnmpRecord buildTableRecord(String packageName, String mibName, String tableName,
            String[] columns, PDU pdu, List<String> tableIndexes, Set<String[]> rowIndexesFound)
            throws DataSourceErrorException {
        SnmpRecord record = buildRecord(columns, pdu);

        // The OID suffix as row indexes.
        Map<String, String> indices = new LinkedHashMap<>();
        record.setIndices(indices);

        // Returns one value per table index, or an empty array when the first binding's OID
        // carries no index suffix.
        String[] currentRowIndexes =
                extractIndexValues(packageName, mibName, pdu, columns, tableIndexes);
        for (int i = 0; i < currentRowIndexes.length; ++i) {
            indices.put(tableIndexes.get(i), currentRowIndexes[i]);
        }

        if (!Objects.equals(Integer.valueOf(SMIConstants.EXCEPTION_END_OF_MIB_VIEW),
                record.getExtraSnmpStatus())) {
            // Join row indices and check for duplicate.
            // The join does not distinguish between the following cases
            // '1.2' and [ '1', '2']
            String indexValue = formatIndexValue(currentRowIndexes);
            // A row with no index values is only logged and never added to rowIndexesFound, so
            // repeated empty rows never count as duplicates.
            if ("".equals(indexValue)) {
                logger.warn(
                        "Empty row found in SNMP table " + tableName + " for MIB name "
                                + mibName
                                + " with column names "
                                + StringUtils.join(columns, ","));
            } else {
                // Membership uses ArrayComparator on the index arrays, so the check works on the
                // separate values, not on the joined string.
                if (rowIndexesFound.contains(currentRowIndexes)) {
                    SnmpDataSourceErrorException e = new SnmpDataSourceErrorException(
                            "snmp_table_duplicates.html",
                            config.getHost(),
                            "Row duplicates found in SNMP table " + tableName);
                    e.addParam("ip", config.getHost());
                    e.addParam("table.name", tableName);
                    e.addParam("index.value", indexValue);
                    throw e;
                }
                rowIndexesFound.add(currentRowIndexes);
            }
        }

        return record;
    }

    /**
     * Joins values with dots, for example ["1","2"] to "1.2". Null or empty input gives "". The
     * result is used only for the empty-row check and the error parameter.
     */
    private String formatIndexValue(String[] indices) {
        if (indices == null || indices.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(100);
        for (String index : indices) {
            sb.append(index).append('.');
        }
        // Removes the dot added after the last value.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Strips the first column's OID and the dot that follows it from the first binding's OID. The
     * remaining suffix is then split into index values according to each index object's syntax.
     * Only the first binding is used, so every column is assumed to share that row's suffix.
     */
    private String[] extractIndexValues(
            String packageName, String mibName, PDU pdu, String[] columns,
            List<String> tableIndexes) throws DataSourceErrorException {

        String oid = pdu.get(0).getOid().toString();
        String baseOid;
        if (StringUtils.isAnyEmpty(packageName, mibName)) {
            baseOid = SnmpMIBs.getOID(columns[0]);
        } else {
            baseOid = SnmpMIBs.getOID(packageName, mibName, columns[0]);
        }
        // A suffix-less OID arises when the first binding echoes the bare column OID, as an
        // endOfMibView answer to the very first GETNEXT does. In that case no index values exist.
        if (Objects.equals(baseOid, oid)) {
            logger.warn(
                    "The following fields are identical - firstColumnOID = " + baseOid
                            + ", firstOID = "
                            + oid
                            + ", columnNames[0] = " + columns[0]);
            return ArrayUtils.toArray();
        }

        String indexCombined = oid.substring(baseOid.length() + 1);
        StringTokenizer tokenizer = new StringTokenizer(indexCombined, ".");

        if (tableIndexes.isEmpty()) {
            String error =
                    "SnmpConnnectionImpl.extractIndexValues has unexpected empty tableIndexNames which are statically loaded from MIB files";
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, error, error);
        }

        final String[] indexValues = new String[tableIndexes.size()];

        // With one index there is nothing to split, so even multi-part values such as strings stay
        // as one dotted suffix.
        if (tableIndexes.size() == 1) {
            // With a single index, the whole OID suffix is the index value.
            indexValues[0] = indexCombined;
            return indexValues;
        }

        MibType indexType;
        int indexPosition = 0;
        for (String indexName : tableIndexes) {
            MibSymbol indexSymbol;
            if (StringUtils.isAnyEmpty(packageName, mibName)) {
                indexSymbol = SnmpMIBs.getMibSymbol(indexName);
            } else {
                indexSymbol = SnmpMIBs.getMibSymbol(packageName, mibName, indexName);
            }
            indexType = ((SnmpObjectType) ((MibValueSymbol) indexSymbol).getType()).getSyntax();
            // Integer indexes take one token, or "" if the suffix is already used up.
            if (indexType instanceof IntegerType) {
                indexValues[indexPosition] =
                        tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
            } else if (indexType instanceof StringType) {
                String indexValue;
                // IpAddress indexes take four tokens, joined back with dots.
                if (indexType.hasTag(1, 0)) {
                    // IpAddress (4 bytes)
                    indexValue = buildTokens(4, tokenizer);
                } else {
                    Object constraint =
                            ((SizeConstraint) ((StringType) indexType).getConstraint()).getValues()
                                    .get(0);
                    if (constraint instanceof ValueConstraint) {
                        // A fixed-size string takes exactly its declared number of tokens. Values
                        // are kept as dotted byte values and not decoded to text.
                        int size = Integer.parseInt(
                                ((ValueConstraint) constraint).getValue().toString());
                        if (size == 0) {
                            String message = "Unsupported string size 0 for type "
                                    + indexType.getName();
                            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                                    message, message);
                        }
                        indexValue = buildTokens(size, tokenizer);
                    } else {
                        if (indexPosition + 1 < tableIndexes.size()) {
                            // A variable-length string that is not last is read with its length
                            // prefix. For example, tokens "2.97.98" give "97.98" and leave the
                            // rest for the next index.
                            int size = Integer.parseInt(tokenizer.nextToken());
                            StringBuilder builder = new StringBuilder(size);
                            for (int i = 0; i < size; ++i) {
                                builder.append(tokenizer.nextToken()).append('.');
                            }
                            builder.deleteCharAt(builder.length() - 1);
                            indexValue = builder.toString();
                        } else {
                            // The string index is the last one.
                            // As this could be the size of another index,
                            // a cross checking would be needed.
                            // Here, we just consider that in this case, this is the last index...
                            LinkedList<String> remainingTokens = new LinkedList<>();
                            // The last index takes every remaining token.
                            while (tokenizer.hasMoreTokens()) {
                                remainingTokens.add(tokenizer.nextToken());
                            }
                            // The first token was the size.
                            if (Integer.parseInt(remainingTokens.get(0))
                                    == remainingTokens.size() - 1) {
                                // The first token is dropped only when it equals the count of the
                                // tokens after it, as a length prefix would. For example, [2, 97,
                                // 98] gives "97.98", while [5, 97, 98] is kept whole as "5.97.98".
                                remainingTokens.removeFirst();
                            }
                            indexValue = StringUtils.join(remainingTokens, '.');
                        }
                    }
                }
                indexValues[indexPosition] = indexValue;
            } else {
                String message = "Unsupported index type " + indexType.getName();
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message,
                        message);
            }
            ++indexPosition;
        }
        return indexValues;
    }

    /**
     * Joins up to size tokens with dots and stops early if the tokenizer runs out. For example,
     * size 4 with only tokens 7 and 8 left gives "7.8".
     */
    private String buildTokens(int size, StringTokenizer tokenizer) {
        StringBuilder builder = new StringBuilder(size);
        for (int i = 0; i < size; ++i) {
            if (tokenizer.hasMoreTokens()) {
                builder.append(tokenizer.nextToken());
                if (i < size - 1) {
                    builder.append('.');
                }
            } else {
                break;
            }
        }
        return builder.toString();
    }

    /**
     * True when the symbol's OID equals the OID of one of its entry's INDEX objects.
     * extractColumnOIDsFromNames uses this to accept non-readable index columns.
     */
    private static boolean isIndex(String packageName, String mibName, MibValueSymbol symbol) {
        List<SnmpIndex> parentIndices = getParentIndices(symbol);
        for (SnmpIndex namedIndex : parentIndices) {
            String indexOID;
            // An index without a value is resolved by name through SnmpMIBs. Otherwise its own
            // text is compared directly.
            if (namedIndex.getValue() == null) {
                if (StringUtils.isAnyEmpty(packageName, mibName)) {
                    indexOID = SnmpMIBs.getOID(namedIndex.toString());
                } else {
                    indexOID = SnmpMIBs.getOID(packageName, mibName, namedIndex.toString());
                }
            } else {
                indexOID = namedIndex.toString();
            }
            if (symbol.getValue().toString().equals(indexOID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the entry's index names in declared order; extractIndexValues and buildTableRecord
     * use this order to pair names with suffix values. requireNonNull throws NullPointerException
     * when the column OID is not found in the MIBs.
     */
    private static List<String> getParentIndexNames(String packageName, String mibName,
            String columnOID) {
        ArrayList<String> names = new ArrayList<>();
        List<SnmpIndex> parentIndices;
        if (StringUtils.isAnyEmpty(packageName, mibName)) {
            parentIndices = getParentIndices(
                    Objects.requireNonNull(SnmpMIBs.getMibValueSymbol(columnOID)));
        } else {
            parentIndices = getParentIndices(Objects.requireNonNull(
                    SnmpMIBs.getMibValueSymbol(packageName, mibName, columnOID)));
        }
        for (SnmpIndex namedIndex : parentIndices) {
            String indexName;
            // An index with no type is named by looking up its text as an OID. Otherwise its own
            // text is used as the name.
            if (namedIndex.getType() == null) {
                if (StringUtils.isAnyEmpty(packageName, mibName)) {
                    indexName = SnmpMIBs.getName(namedIndex.toString());
                } else {
                    indexName = SnmpMIBs.getName(packageName, mibName, namedIndex.toString());
                }
            } else {
                indexName = namedIndex.toString();
            }
            names.add(indexName);
        }
        return names;
    }

    private static List<SnmpIndex> getParentIndices(final MibValueSymbol symbol) {
        // A column's parent is its table entry, whose OBJECT-TYPE declares the INDEX clause.
        MibType type = symbol.getParent().getType();
        if (type instanceof SnmpObjectType) { // Entry type
            // Gets the index
            SnmpObjectType entryType = (SnmpObjectType) type;
            // An entry that AUGMENTS another has no INDEX of its own. The augmented entry is
            // followed one level to use its indexes.
            if (entryType.getAugments() != null) {
                entryType = (SnmpObjectType) ((ObjectIdentifierValue) entryType.getAugments())
                        .getSymbol().getType();
            }
            return entryType.getIndex();
        }
        // A parent that is not an OBJECT-TYPE yields no indexes. appendIndicesToOID then accepts
        // only an empty tuple, and extractIndexValues reports an internal error.
        return Collections.emptyList();
    }

    /**
     * GET BULK table reading. Using max_columns_per_pdu and max_rows_per_pdu
     *
     * @see org.snmp4j.util.TableUtils
     */
    public SnmpTable readTableBulk(String tableName, String[] requestColumnNames)
            throws DataSourceErrorException {
        // Null package and MIB make every lookup use the global MIB set.
        return readTableBulk(null, null, tableName, requestColumnNames);
    }

    /**
     * Reads the whole table with SNMP4J TableUtils over GETBULK and converts each returned row
     * with the same record logic as the GETNEXT walk. Rows whose events carry no columns are
     * skipped, but the last such failure is thrown after the loop, so the table is returned only
     * when every event succeeded.
     */
    public SnmpTable readTableBulk(String packageName, String mibName, String tableName,
            String[] requestColumnNames) throws DataSourceErrorException {
        // GETBULK is not part of SNMPv1, so v1 falls back to the GETNEXT walk.
        if (SnmpConfig.SnmpVersion.V1 == config.getVersion()) {
            // SNMP V1 does not support GET BULK.
            return readTableWithIndexes(packageName, mibName, tableName, requestColumnNames, null);
        }

        // prep
        String[] requestColumns = extractColumnOIDsFromNames(packageName, mibName,
                requestColumnNames, tableName);
        // extractColumnOIDsFromNames has reordered requestColumnNames in place, so the column OIDs
        // here and the names used below share the same order.
        OID[] requestColumnOids = new OID[requestColumns.length];
        for (int i = 0; i < requestColumns.length; i++) {
            requestColumnOids[i] = new OID(requestColumns[i]);
        }

        // get table indexes
        List<String> tableIndexColumnNames = getParentIndexNames(packageName, mibName,
                requestColumns[0]);

        // create table util
        TableUtils tableUtils = new RecordingTableUtils(snmp, this.getBulkPduFactory, this);

        // Correct column number per pdu, load configuration.
        int maxRowsPerPdu = config.getMaxRowsPerPdu();
        // Zero or negative config values leave the TableUtils defaults unchanged.
        if (maxRowsPerPdu > 0) {
            tableUtils.setMaxNumRowsPerPDU(maxRowsPerPdu);
        }

        int maxColumnsPerPdu = config.getMaxColsPerPdu();
        if (maxColumnsPerPdu > 0) {
            tableUtils.setMaxNumColumnsPerPDU(maxColumnsPerPdu);
        }

        // table row validation support.
        Set<String[]> rowIndexesFound = new TreeSet<>(new ArrayComparator());

        // request and parse table
        List<TableEvent> tableEvents = tableUtils
                .getTable(target, requestColumnOids, null /* lowerBound if any */,
                        null /* upperBound if any */);

        // RecordingTableUtils receives the shared session, the GETBULK factory and this
        // connection. getTable with null bounds has already read the whole table, producing one
        // event per row or per failure.
        List<SnmpRecord> tableRows = new ArrayList<>(tableEvents.size());
        // Only the most recent failure is kept, so earlier failure messages reach only the log.
        DataSourceErrorException lastException = null;
        for (TableEvent tableEvent : tableEvents) {

            VariableBinding[] columnVarBinds = tableEvent.getColumns();

            // A null column array marks an event that reports an error or timeout instead of a
            // row.
            if (columnVarBinds == null) {
                String errorMessage = String
                        .format("No VariableBindingS for table %s: %s, %s", tableName,
                                tableEvent.getStatus(), tableEvent.getErrorMessage());
                lastException = new DataSourceErrorException(
                        DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, errorMessage, errorMessage);
                logger.warn(errorMessage);
                continue;
            }

            // convert to records (reusing knowledge about building records we already have.)
            PDU pdu = new PDU(PDU.RESPONSE, Arrays.asList(columnVarBinds));

            // The column bindings are wrapped in a synthetic RESPONSE PDU so buildTableRecord can
            // parse them exactly like a GETNEXT response. The row set shared across calls catches
            // duplicate rows returned by the bulk walk.
            SnmpRecord record = buildTableRecord(packageName, mibName, tableName, requestColumnNames,
                    pdu, tableIndexColumnNames, rowIndexesFound);

            tableRows.add(record);

        }

        // Rows that were parsed are discarded when any event failed.
        if (lastException != null) {
            throw lastException;
        }

        return new SnmpTable(tableName, requestColumnNames, tableRows);
    }

    /**
     * Writes the request between fixed marker lines and flushes so the file is complete even if
     * the process stops. A write failure is printed and otherwise ignored, so the request still
     * goes out.
     */
    void recordRequestPdu(PDU requestPDU) {
        if (!(config.isRecordPdus() && pduRecording != null)) {
            return;
        }

        try {
            pduRecording.writeln("<<< REQUEST >>> ");
            pduRecording.writeln(requestPDU.toString());
            pduRecording.writeln("<<< REQUESTEND >>>\n");
            pduRecording.flush();
        } catch (IOException e) {
            // recording failures are not fatal.
            e.printStackTrace();
        }
    }

    /**
     * Uses the same framing as requests. A null response, meaning a timeout, is written as
     * "[timeout]" so every request has a matching response block.
     */
    void recordResponsePdu(ResponseEvent responseEvent) {
        if (!(config.isRecordPdus() && pduRecording != null)) {
            return;
        }

        PDU responsePdu = responseEvent.getResponse();
        String pduString = (responsePdu == null) ? "[timeout]" : responsePdu.toString();
        try {
            pduRecording.writeln("<<< RESPONSE >>> ");
            pduRecording.writeln(pduString);
            pduRecording.writeln("<<< RESPONSEND >>>\n");
            pduRecording.flush();
        } catch (IOException e) {
            // recording failures are not fatal.
            e.printStackTrace();
        }
    }

    /**
     * Records a send failure as the exception's simple class name and message inside a response
     * block, keeping the request/response pairing in the recording.
     */
    void recordResponseFail(Exception clientE) {
        if (!(config.isRecordPdus() && pduRecording != null)) {
            return;
        }
        String errorString = String.format("[Exception: %s, %s]", clientE.getClass().getSimpleName(),
                clientE.getMessage());
        try {
            pduRecording.writeln("<<< RESPONSE >>> ");
            pduRecording.writeln(errorString);
            pduRecording.writeln("<<< RESPONSEND >>>\n");
            pduRecording.flush();
        } catch (IOException e) {
            // recording failures are not fatal.
            e.printStackTrace();
        }
    }
}
