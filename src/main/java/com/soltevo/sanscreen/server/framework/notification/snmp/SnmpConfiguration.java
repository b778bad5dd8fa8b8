/*
 * Holds SNMP trap targets as a mutable list of immutable entries, each a host IP, port and
 * community string; callers fill the list through the collection the getter hands out.
 */
package com.soltevo.sanscreen.server.framework.notification.snmp;

import java.util.Collection;
import java.util.LinkedList;

public class SnmpConfiguration {

    private static final String SNMP_TRAP_DEFAULT_IP = "";
    /**
     * 162 is the standard SNMP trap port.
     */
    private static final int SNMP_TRAP_DEFAULT_PORT = 162;
    private static final String SNMP_DEFAULT_COMMUNITY = "public";

    private Collection<Entry> configurationEntries = new LinkedList<>();

    /**
     * Returns the live backing list, not a copy, so additions by callers change this
     * configuration.
     */
    public Collection<Entry> getConfigurationEntries() {
        return configurationEntries;
    }

    public static class Entry {
        private String snmpHostIp;
        private int snmpHostPort;
        private String communityString;

        public Entry(String snmpHostIp, int snmpHostPort, String communityString) {
            this.snmpHostIp = snmpHostIp;
            this.snmpHostPort = snmpHostPort;
            this.communityString = communityString;
        }

        public String getSnmpHostIp() {
            return snmpHostIp;
        }

        public int getSnmpHostPort() {
            return snmpHostPort;
        }

        public String getCommunityString() {
            return communityString;
        }
    }
}
