package com.seldania.sanscreen.acquisition.snmp;

import static com.seldania.sanscreen.acquisition.buildtools.ToolsTest.run;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;

import stubs.device.SnmpAgent;

/**
 * Runs SnmpCli and SnmpWalk through their own main against the SNMP agent stand-in answering from
 * stubs/tool-data/snmp/walk.txt.
 */
public class SnmpToolsTest {

    private static final File DATA = new File("stubs/tool-data/snmp");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void snmpCliCommandsPrintTheAgentsValues() throws Exception {
        // Port 0 makes the agent take a free port, which getPort reports for the -p option.
        SnmpAgent agent = new SnmpAgent(DATA, 0);
        try {
            String[] target = {"127.0.0.1", "-p" + agent.getPort(), "-cpublic", "-V2"};
            // Each requested OID is printed on its own line as the OID, its type and its value,
            // separated by two spaces.
            assertTrue(cli("get", target, "1.3.6.1.2.1.1.5.0", "1.3.6.1.2.1.2.2.1.5.1")
                    .contains("1.3.6.1.2.1.1.5.0  OCTET STRING  sw-lab-1\n1.3.6.1.2.1.2.2.1.5.1  Gauge  4000000000\n"));
            // sysName.0 is followed directly by 1.3.6.1.2.1.2.1.0 in the agent's data. That is the
            // OID get_next must print.
            assertTrue(cli("get_next", target, "1.3.6.1.2.1.1.5.0").contains("1.3.6.1.2.1.2.1.0  Integer32  2"));
            // With -mr2, the output holds the two ifDescr cells that follow the column OID.
            assertTrue(cli("get_bulk", target, "-mr2", "1.3.6.1.2.1.2.2.1.2")
                    .contains("1.3.6.1.2.1.2.2.1.2.1  OCTET STRING  fc1/1\n1.3.6.1.2.1.2.2.1.2.2  OCTET STRING  fc1/2\n"));
            // The leading dot is accepted, TimeTicks values print as a formatted duration, and the
            // walk ends with a blank line and a count of 3.
            assertTrue(cli("walk", target, ".1.3.6.1.2.1.1").contains("TimeTicks  11:45:15.00\n"
                    + "1.3.6.1.2.1.1.5.0  OCTET STRING  sw-lab-1\n\n3 variable binding results returned."));
            assertTrue(cli("read_table", target, "1.3.6.1.2.1.2.2.1").contains("1.3.6.1.2.1.2.2.1.5.2  Gauge  2000000000\n\n6 rows returned."));

            // The agent does not answer this community, so the request runs into the timeout
            // message.
            String[] wrongCommunity = {"127.0.0.1", "-p" + agent.getPort(), "-cwrong", "-V2"};
            assertTrue(cli("get", wrongCommunity, "1.3.6.1.2.1.1.5.0").contains("Timed out during sending SNMP request"));
        } finally {
            agent.close();
        }
    }

    @Test
    public void snmpWalkWalksTheAgentOnTheSnmpPort() throws Exception {
        SnmpAgent agent = new SnmpAgent(DATA, 161);
        try {
            String walk = run(temp.getRoot(), 0, SnmpWalk.class.getName(), "127.0.0.1", "-v2");
            // The timeout, retries and community shown here are printed even though none of them
            // is given on the command line.
            assertTrue(walk.contains("Host=127.0.0.1:161 Timeout=1000ms Retries=1 Version=SNMPv2 Community=public"));
            // This Counter64 value exceeds the 32-bit range and must print in full.
            assertTrue(walk.contains("Variable: 1.3.6.1.2.1.31.1.1.1.6.1 = 81234567890\nSyntax:   Counter64"));
            assertTrue(walk.contains("11 variable binding results returned."));
        } finally {
            agent.close();
        }
    }

    /**
     * The timeout fails the test instead of letting a walk that never ends hang the build.
     */
    @Test(timeout = 10000)
    public void walksEndWhenTheirRequestCannotBeSent() throws Exception {
        // Only returning within the timeout is required here. The output of this in-process main
        // is not checked.
        SnmpCli.main(new String[] {"walk", "127.0.0.1", "-p161", "-cpublic", "-V2", "3.6.1"});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SnmpWalk().walk(new SnmpConfig("127.0.0.1", 161, 1000, 0, 10, 0, false, SnmpConfig.SnmpVersion.V2, "public",
                null, SnmpConfig.AuthProtocol.NO_AUTH, null, SnmpConfig.PrivProtocol.NONE, null, "test", false, 0, 0,
                false), "3.6.1", new PrintStream(out));
        // The OID parse error is printed first, followed by a result count of zero.
        assertTrue(out.toString()
                .contains("Invalid first sub-identifier (must be 0, 1, or 2)\n\n0 variable binding results returned."));
    }

    private String cli(String command, String[] target, String... oids) throws Exception {
        String[] args = new String[1 + target.length + oids.length];
        args[0] = command;
        System.arraycopy(target, 0, args, 1, target.length);
        System.arraycopy(oids, 0, args, 1 + target.length, oids.length);
        return run(temp.getRoot(), 0, SnmpCli.class.getName(), args);
    }
}
