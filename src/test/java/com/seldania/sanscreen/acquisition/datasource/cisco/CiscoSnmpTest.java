package com.seldania.sanscreen.acquisition.datasource.cisco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.performance.standalone.SwitchPerformancePoll;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import stubs.device.SnmpAgent;

/**
 * The Cisco SNMP foundation and performance packages polled through the framework's standalone run
 * over SNMPv3 (and v2c with a wrong community), against the SNMP agent stand-in answering from stubs/device-data/cisco.
 */
public class CiscoSnmpTest {

    private static SnmpAgent agent;

    @BeforeClass
    public static void startAgent() throws Exception {
        // The property is set only when absent, so a log folder given to the JVM is kept.
        if (System.getProperty("au.log.dir") == null) {
            System.setProperty("au.log.dir", Files.createTempDirectory("cisco-log").toString());
        }
        ServiceManager serviceManager = ServiceManager.getInstance();
        if (!serviceManager.isInitialized()) {
            serviceManager.startForStandalone();
            serviceManager.start();
        }
        // Port 0 lets the agent pick a free port, which Poll passes on through getPort.
        agent = new SnmpAgent(new File("stubs/device-data/cisco"), 0);
    }

    @AfterClass
    public static void stopAgent() throws Exception {
        agent.close();
    }

    /** Keeps the odata of the foundation poll and the port rates of the performance polls. */
    static class Poll extends SwitchPerformancePoll {
        /**
         * Keeps the odata of whichever originator reported last, since every key is accepted.
         */
        String odata;

        @Override
        protected void odata(String originatorKey, String odata) {
            this.odata = odata;
        }

        Poll poll(String community) throws Exception {
            // A null community selects V3 with the SHA and AES user credentials, while any other
            // community selects V2, though the V3 settings are still passed. With retries at 0, a
            // dropped request fails after a single timeout.
            poll("-xml=src/main/resources/deploy/cisco.xml",
                    "-packages=foundation,performance", "-foundation.ip=127.0.0.1", "-foundation.snmp.port=" + agent.getPort(),
                    "-foundation.snmp.version=" + (community == null ? "V3" : "V2"), "-foundation.community=" + community,
                    "-foundation.user=monitor", "-foundation.password=Auth-Pass1", "-foundation.snmp.auth.protocol=SHA",
                    "-foundation.snmp.priv.protocol=AES", "-foundation.snmp.priv.password=Priv-Pass1",
                    "-foundation.timeout=500", "-foundation.retries=0");
            return this;
        }
    }

    @Test
    public void reportsTheSwitchAndTheRatesOfItsCounters() throws Exception {
        Poll poll = new Poll().poll(null);
        assertTrue(poll.listener.getError(), poll.listener.isSuccess());

        // The odata is parsed as XML so the nested Port elements can be reached through the DOM.
        Document odata = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(poll.odata.getBytes("UTF-8")));
        Element chassis = (Element) odata.getElementsByTagName("Switch").item(0);
        assertEquals("20:00:00:0D:EC:A1:B2:01", chassis.getAttribute("WWN"));
        assertEquals("DS-C9148S-K9", chassis.getAttribute("Model"));
        assertEquals("mds-fabric-a", chassis.getAttribute("Name"));
        // fc1/1 logged in by the host's HBA, fc1/3 an E-port to the core switch, fc1/4 down
        Element fc11 = (Element) chassis.getElementsByTagName("Port").item(0);
        assertEquals("fc1/1", fc11.getAttribute("Name"));
        assertEquals("16", fc11.getAttribute("PortSpeed"));
        assertEquals("10:00:00:00:C9:11:22:01", ((Element) fc11.getElementsByTagName("Port").item(0)).getAttribute("WWN"));
        assertTrue(poll.odata, poll.odata.contains("PortId=\"fc1/3\" Blade=\"1\" Name=\"fc1/3\" PortSpeed=\"16\" RawSpeedGigaBits=\"16\" GBICType=\"Short wave laser\" PortType=\"E-Port\""));
        assertTrue(poll.odata, poll.odata.contains("<Fabric WWN=\"20:0A:00:0D:EC:C3:D4:00\" Name=\"fabricA\" VSANEnabled=\"1\" VSANId=\"10\""));
        assertEquals(2, odata.getElementsByTagName("FCNameServerEntry").getLength());

        // fcIfC3OutOctets of fc1/2 grows by 3 600 000 000 bytes a minute: 57.2 MiB/s
        Double fc12 = poll.txMiBps.get("20:02:00:0D:EC:A1:B2:01");
        assertNotNull(poll.txMiBps.toString(), fc12);
        // 3.6e9 bytes over 60 seconds is 60 000 000 B/s, about 57.2 MiB/s; the 3.0 delta allows
        // for timing.
        assertEquals(3.6e9 / 60 / 1048576, fc12, 3.0);
        // Port 20:01 must run at half the rate of fc1/2, about 28.6 MiB/s, within 1.5.
        assertEquals(fc12 / 2, poll.txMiBps.get("20:01:00:0D:EC:A1:B2:01"), 1.5);
    }

    @Test
    public void aWrongCommunityTimesOut() throws Exception {
        // the agent drops requests of another community, as a switch does
        Poll poll = new Poll().poll("private");
        assertFalse(poll.listener.isSuccess());
        // The listener's exception aggregates the errors of each package, and the first one must
        // be a TIMEOUT_ERROR.
        DataSourceErrorException error = ((AggregatedDataSourceErrorsException) poll.listener.getDatasourceException())
                .getExceptions().get(0);
        assertEquals(DataSourceErrorType.TIMEOUT_ERROR, error.getType());
        assertTrue(error.getMessage(), error.getMessage().startsWith("Timed out during sending SNMP request"));
    }
}
