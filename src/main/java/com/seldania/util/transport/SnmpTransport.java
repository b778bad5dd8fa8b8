/*
 * Sends SNMP traps over UDP through one Snmp session that is opened in the constructor and
 * released by close. Each send call builds a version-1 community target for the given server and
 * port for each PDU, then sends the PDUs in iteration order and wraps any failure in a
 * TransportException. The expected order is to construct, send any number of times, then close.
 */
package com.seldania.util.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpTransport {
    public static final String MIB_PREFIX = ".1.3.6.1.4.1.17187.1" ;
    private Snmp snmp = null;
    private DefaultUdpTransportMapping transport = null;
    private static final Logger logger = Logger.getLogger(SnmpTransport.class);


    public SnmpTransport() throws IOException {
        transport = new DefaultUdpTransportMapping();
        // listen opens the local UDP socket that the session sends from, bound to a port the
        // system picks.
        transport.listen();
        snmp = new Snmp(transport);
    }

    public void send(String snmpServer, int port, String communityString, Collection<PDU> traps) throws Exception {
        if (snmp == null) {
            throw new Exception("SnmpTransport was not initialized properly");
        }
        // A null or empty collection sends nothing and is not treated as an error.
        if (traps == null || traps.size() == 0) {
            return;
        }
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("Sending traps: " + traps.size());
            }
            for (PDU pdu : traps) {
                CommunityTarget communityTarget = new CommunityTarget();
                communityTarget.setVersion(SnmpConstants.version1);
                communityTarget.setCommunity(new OctetString(communityString));
                // UdpAddress parses the "address/port" form, so server and port 162 become
                // "server/162".
                communityTarget.setAddress(new UdpAddress(snmpServer + "/" + port));
                communityTarget.setRetries(2);
                communityTarget.setTimeout(5000);
                if (pdu instanceof PDUv1) {
                    ((PDUv1) pdu).setAgentAddress(new IpAddress(InetAddress.getLocalHost()));
                }
                snmp.send(pdu, communityTarget);
                if (logger.isDebugEnabled()) {
                    logger.debug("Sent Trap:" + System.lineSeparator() + pdu.getVariableBindings());
                }
            }
        } catch (Exception e) {
            // The first failing PDU stops the loop; traps before it have already gone out.
            throw new TransportException("Failed to send Snmp Trap to " + snmpServer + ":" + port, e);
        }
    }

    public void close() {
        // Each resource is closed in its own try, so a failure closing the session still lets the
        // mapping be closed. Errors are logged, not thrown.
        if (snmp != null) {
            try {
                snmp.close();
            } catch (IOException e) {
                logger.error("Unable to close Snmp", e);
            }
        }

        if (transport != null) {
            try {
                transport.close();
            } catch (IOException e) {
                logger.error("Unable to close Snmp Transport mapping", e);
            }
        }

    }

}
