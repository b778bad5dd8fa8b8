package com.seldania.sanscreen.acquisition.datasource.brocade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadeModelRoot;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.BrocadePhysicalFabric;
import com.seldania.sanscreen.acquisition.datasource.brocade.model.WWN;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.performance.standalone.SwitchPerformancePoll;

import java.io.StringWriter;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.SnmpAgent;
import stubs.device.SshDevice;

/**
 * The Brocade CLI foundation and SNMP performance packages polled through the framework's standalone
 * run, against the SSH and SNMP stand-ins answering from stubs/device-data/brocade.
 */
public class BrocadeTest {

    private static Path data;
    private static String address;
    private static SshDevice cli;
    private static SnmpAgent agent;

    @BeforeClass
    public static void startDevices() throws Exception {
        // The package logs in on port 22 whatever the settings say, so the switch takes port 22 on
        // the first free loopback address, which its ipaddrshow and fabricshow then name.
        data = Files.createTempDirectory("brocade");
        for (int i = 1; cli == null; i++) {
            address = "127.22.0." + i;
            for (String file : new String[] {"device.properties", "responses.txt", "walk.txt"}) {
                Files.writeString(data.resolve(file),
                        Files.readString(Paths.get("stubs/device-data/brocade", file)).replace("127.0.0.22", address));
            }
            SshDevice device = new SshDevice(data, address, 22);
            try {
                device.start();
                cli = device;
            } catch (BindException e) {
                device.stop();
            }
        }
        agent = new SnmpAgent(data.toFile(), address, 0);
        if (System.getProperty("au.log.dir") == null) {
            System.setProperty("au.log.dir", Files.createTempDirectory("brocade-log").toString());
        }
        if (!ServiceManager.getInstance().isInitialized()) {
            ServiceManager.getInstance().startForStandalone();
            ServiceManager.getInstance().start();
        }
    }

    @AfterClass
    public static void stopDevices() throws Exception {
        cli.stop();
        agent.close();
    }

    /** Keeps the switch and zoning odata of the foundation poll and the port rates of the performance polls. */
    static class Poll extends SwitchPerformancePoll {
        String odata;
        String zoning;

        @Override
        protected void odata(String originatorKey, String odata) {
            if (originatorKey.startsWith("Switch")) {
                this.odata = odata;
            } else if (originatorKey.startsWith("Zoning")) {
                zoning = odata;
            }
        }

        Poll poll(String password) throws Exception {
            return poll(password, false);
        }

        /** With adminDomains the foundation also reads the switch's admin domains (ad, ad --show). */
        Poll poll(String password, boolean adminDomains) throws Exception {
            poll("-xml=src/main/resources/deploy/brocade.xml",
                    "-packages=foundation,performance", "-foundation.ip=" + address, "-foundation.user=admin",
                    "-foundation.password=" + password, "-foundation.timeout=5", "-foundation.banner.timeout=1",
                    "-foundation.use.admin.domains=" + adminDomains,
                    "-performance.snmp.port=" + agent.getPort(), "-performance.community=fabB-ro");
            return this;
        }
    }

    @Test
    public void reportsTheSwitchItsLoginsAndItsPortRates() throws Exception {
        Poll poll = new Poll().poll("Brocade1");
        assertTrue(poll.listener.getError(), poll.listener.isSuccess());
        assertNotNull(poll.odata);
        // switchshow: the switch and its four ports (WWNs from the switch WWN), fabricshow: the fabric
        assertTrue(poll.odata, poll.odata.contains("<Switch WWN=\"10:00:00:05:1E:AA:BB:01\" IP=\"" + address
                + "\" FirmwareVersion=\"v7.4.2c\" Manufacturer=\"Brocade\" Model=\"Brocade 6510\" Name=\"sw01\""));
        assertEquals(4, poll.odata.split(" PortId=\"").length - 1);
        assertTrue(poll.odata, poll.odata.contains("<Fabric WWN=\"10:00:00:05:1E:AA:BB:01\" Name=\"fabricB\""));
        // nsshow -t: the host's HBA (Emulex, from its node symbol) on port 0
        assertTrue(poll.odata, poll.odata.contains("<Unknown WWN=\"20:00:00:00:C9:33:44:01\" Manufacturer=\"Emulex\""));
        assertTrue(poll.odata, poll.odata.contains("<FCNameServerEntry NxPortWWN=\"10:00:00:00:C9:33:44:01\" SwitchPortWWN=\"20:00:00:05:1E:AA:BB:01\" FCID=\"010000\""));

        // alishow: the aliases, and the zones of cfgB, effective and defined, one with the array's switch
        // port by domain,port
        assertTrue(poll.zoning, poll.zoning.contains("<WWNAlias Source=\"Switch\" Alias=\"host01_hba0\" WWN=\"10:00:00:00:C9:33:44:01\""));
        assertTrue(poll.zoning, poll.zoning.contains("ActiveConfiguration=\"1\" ConfigurationName=\"cfgB\""));
        assertEquals(4, poll.zoning.split("<Zone ZoneName=").length - 1);
        assertTrue(poll.zoning, poll.zoning.contains("<ZoneMember WWN=\"20:01:00:05:1E:AA:BB:01\" Type=\"SWITCH_PORT\""));

        // the octet string counters grow by their walk value a minute: port 0 sends 750 000 000 bytes
        // a minute, port 1 500 000 000
        Double port0 = poll.txMiBps.get("20:00:00:05:1E:AA:BB:01");
        Double port1 = poll.txMiBps.get("20:01:00:05:1E:AA:BB:01");
        assertNotNull(poll.txMiBps.toString(), port0);
        assertEquals(750_000_000 / 60 / 1048576.0, port0, 0.5);
        assertEquals(1.5, port0 / port1, 0.05);
    }

    @Test
    public void aSwitchWhoseAdminDomainsHaveNoEffectiveConfigurationIsReported() throws Exception {
        // ad --show lists no "Effective configuration:", so no admin domain is active
        Poll poll = new Poll().poll("Brocade1", true);
        assertTrue(poll.listener.getError(), poll.listener.isSuccess());
        assertTrue(poll.odata, poll.odata.contains("<Switch WWN=\"10:00:00:05:1E:AA:BB:01\""));
    }

    @Test
    public void aDomainPortZoneMemberWritesItsWwn() throws Exception {
        BrocadeModelRoot root = new BrocadeModelRoot();
        BrocadePhysicalFabric fabric = root.createInstance("10.0.0.1").createPhysicalFabric();
        root.getInstance().setPhysicalFabric(fabric);
        fabric.createAndAddZoneConfiguration("cfgB").createAndAddZone("zoneB").createAndAddDomainPortZoneMember(1, 5)
                .setWwn(new WWN("20:05:00:05:1E:AA:BB:01"));
        StringWriter out = new StringWriter();
        root.marshall(out);
        assertTrue(out.toString(), out.toString().contains("Domain=\"1\" Port=\"5\" WWN=\"20:05:00:05:1E:AA:BB:01\""));
    }

    @Test
    public void aWrongPasswordFailsTheLogin() throws Exception {
        Poll poll = new Poll().poll("wrong");
        assertFalse(poll.listener.isSuccess());
        assertTrue(poll.listener.getError(), poll.listener.getError().contains("Auth fail"));
    }
}
