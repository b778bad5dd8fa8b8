/*
 * Preference key names for SNMP trap settings. There are IP, port and enabled keys for each of
 * five trap categories, plus a node name and the keys stored for each trap destination.
 */
package com.soltevo.sanscreen.server.framework.notification.snmp;

/*
 * The preference keys used for SNMP trap details.
 */
public class SnmpRegistryConstants {

    /**
     * Each category has matching IP, port and enabled keys. The AHR IP and port keys omit the
     * "Trap" word the others carry, so code must use these constants rather than building key
     * names from a pattern.
     */
    public static final String VIOLATIONS_TRAP_IP_PREF = "violationsTrapIP";
    public static final String CHANGES_TRAP_IP_PREF = "changesTrapIP";
    public static final String DS_TRAP_IP_PREF = "dataSourceTrapIP";
    public static final String PERFORMANCE_TRAP_IP_PREF = "performanceTrapIP";
    public static final String AHR_TRAP_IP_PREF = "ahrIP";

    public static final String VIOLATIONS_TRAP_PORT_PREF = "violationsTrapPort";
    public static final String CHANGES_TRAP_PORT_PREF = "changesTrapPort";
    public static final String DS_TRAP_PORT_PREF = "dataSourceTrapPort";
    public static final String PERFORMANCE_TRAP_PORT_PREF = "performanceTrapPort";
    public static final String AHR_TRAP_PORT_PREF = "ahrPort";

    public static final String VIOLATIONS_TRAP_ENABLED_PREF = "violationsTrapEnabled";
    public static final String CHANGES_TRAP_ENABLED_PREF = "changesTrapEnabled";
    public static final String DS_TRAP_ENABLED_PREF = "dataSourceTrapEnabled";
    public static final String PERFORMANCE_TRAP_ENABLED_PREF = "performanceTrapEnabled";
    public static final String AHR_TRAP_ENABLED_PREF = "ahrTrapEnabled";

    /**
     * This names the preference node for trap destinations. The three keys after it are the ip,
     * port and community string entries read under that node.
     */
    public static final String PREFERENCE_TRAP_DESTINATION_NODE = "snmpDests";
    public static final String TRAP_DESTINATION_IP_PREF_KEY = "ip";
    public static final String TRAP_DESTINATION_PORT_PREF_KEY = "port";
    public static final String TRAP_DESTINATION_COMMUNITY_STRING_PREF_KEY = "communityString";

}
