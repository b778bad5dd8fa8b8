/*
 * Resolves the configured switch hosts to IP addresses. When discovery is enabled, it also crawls
 * outward from them over SNMP, using each switch's management address table to find neighbors. The
 * crawl runs in rounds: every pending address is checked in parallel on a ten-thread pool. Usable
 * addresses are collected, and neighbors that pass the exclude and include filters and were not
 * checked before are queued for the next round. Configured addresses skip the Cisco check and
 * count as switches even when they cannot be reached, while discovered ones must be Cisco SAN-OS
 * or NX-OS switches not in NPV mode. DNS results are stored in the recording session under the
 * same property name that simulation reads back.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.builders;

import com.seldania.acqutil.process.NamedThreadFactory;
import com.seldania.sanscreen.acquisition.common.IpAddressSet;
import com.seldania.sanscreen.acquisition.datasource.cisco.CiscoDataSource;
import com.seldania.sanscreen.acquisition.datasource.cisco.config.CiscoSnmpFoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.snmp.SnmpConnection;
import com.seldania.sanscreen.acquisition.snmp.SnmpConnectionFactory;
import com.seldania.sanscreen.acquisition.snmp.SnmpRecord;
import com.seldania.sanscreen.acquisition.snmp.SnmpTable;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfigHelper;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.lang3.StringUtils;

/**
 * Cisco switch discovery.
 */
public class SwitchDiscovery {
    
    private static final PrefixLogger logger = PrefixLogger.getLogger(SwitchDiscovery.class);
    
    /** Prefix of the name of a property that stores the IP address of a resolved DNS name. */
    private static final String DNS_PREFIX = "dns-";
    
    private final CiscoDataSource ciscoDataSource;
    private final CiscoSnmpFoundationConfiguration configuration;
    
    public SwitchDiscovery(CiscoDataSource ciscoDataSource) {
        this.ciscoDataSource = ciscoDataSource;
        // The configuration is captured once, so later changes on the data source are not seen by
        // this instance.
        this.configuration = ciscoDataSource.getConfiguration();
    }
    
    /**
     * Returns the final switch IP set. An empty set is turned into a CONNECTING error whose detail
     * carries the configured primary IP.
     */
    public Set<String> discover() throws DataSourceErrorException, FrameworkException {
        
        Set<String> switchIps = discoverSwitchIps();
        if (switchIps.isEmpty()) {
            String message = "Failed to discover chassis - no switches have been discovered";
            EnhancedErrorDetail details = new EnhancedErrorDetail("ciscoDiscoveryErrorMessage.html", 
                                                            "Discovery", 
                                                            "Failed to discover chassis - no switches have been discovered");
            details.addParam("ip", configuration.getIP() );
            throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.CONNECTING, message, details);
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("Discovered " + switchIps.size() + " Cisco switches");
        }
        
        return switchIps;
    }
    
    private Set<String> discoverSwitchIps() throws DataSourceErrorException {
        
        // The insertion order puts the primary IP first, and resolution before insertion collapses
        // duplicates. For example, a host name and its literal address become one entry.
        Set<String> configuredIps = new LinkedHashSet<String>(64);
        configuredIps.add(lookupIp(configuration.getIP()));
        // With simulation off, the first host that cannot be resolved ends discovery with a
        // CONFIGURATION error.
        configuredIps.addAll(lookupIps(configuration.getIps()));
        
        if (!configuration.isPerformDiscovery()) {
            // With discovery off, no device is contacted and the resolved configured IPs are the
            // result.
            return configuredIps;
        }
        
        // The pool is shut down in the finally block on every exit path, including errors thrown
        // by the rounds.
        ExecutorService exe = Executors.newFixedThreadPool(10, new NamedThreadFactory("SwitchDiscovery", true));
        try {
            
            Set<IpAddress> ipsToCheck = new HashSet<IpAddress>(64);
            // Seeds enter the first round with discovered=false. A configured address that fails
            // its check still returns an empty set rather than null, and so is counted as a
            // switch.
            IpAddress.addAll(ipsToCheck, configuredIps, false);
            Set<String> switchIps = new LinkedHashSet<String>(64);
            // Holds every address already checked, usable or not, so that cycles in the neighbor
            // graph end and failed devices are not retried.
            Set<String> knownIps = new HashSet<String>(64);
            
            IpAddressSet excludedIps = createFilter(configuration.getExcludeFilter(), "excluded devices");
            IpAddressSet includedIps = createFilter(configuration.getIncludeFilter(), "included devices");
            // Filtered addresses are never marked known, so one reported by several switches is
            // filtered again each time; the sorted set logs it once.
            Set<String> filteredIps = new TreeSet<String>();
            
            // Ends when a round yields no new address. For example, seed A reports B and C; round
            // two checks B and C, which report only A; A is known, so round three is empty and the
            // loop stops.
            while (!ipsToCheck.isEmpty()) {
                Set<String> neighborIps = checkSwitchesAndGetNeighborIps(ipsToCheck, switchIps, exe);
                
                for (IpAddress ipAddress : ipsToCheck) {
                    knownIps.add(ipAddress.ip);
                }
                // Cleared only after the round is marked known, because the same set collects the
                // next round's addresses.
                ipsToCheck.clear();
                
                for (String neighborIp : neighborIps) {
                    
                    // exclusions take priority over inclusions
                    if (excludedIps.contains(neighborIp)) {
                        filteredIps.add(neighborIp);
                        if (logger.isDebugEnabled()) {
                            logger.debug("Filtering out excluded IP " + neighborIp);
                        }
                    } else if (!includedIps.isEmpty() && !includedIps.contains(neighborIp)) {
                        filteredIps.add(neighborIp);
                        if (logger.isDebugEnabled()) {
                            logger.debug("Filtering out non-included IP " + neighborIp);
                        }
                    } else {
                        if (!knownIps.contains(neighborIp)) {
                            // Duplicates reported by several switches collapse here, because
                            // IpAddress equality compares only the IP string.
                            IpAddress.add(ipsToCheck, neighborIp, true);
                        }
                    }
                }
            }
            
            if (!filteredIps.isEmpty()) {
                logger.info("Filtered IP address(es) during switch discovery: " + filteredIps);
            }
            
            return switchIps;
            
        } catch (InterruptedException e) {
            String message = "Data source interrupted: " + e.getMessage();
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message, e);
        } finally {
            ServiceManager.getInstance().shutdownExecutor(exe);
        }
    }
    
    /**
     * A malformed filter spec, signalled by IllegalArgumentException, becomes a CONFIGURATION
     * error that names which filter was wrong.
     */
    private IpAddressSet createFilter(String filterSpec, String filterDescription) throws DataSourceErrorException {
        try {
            return new IpAddressSet(filterSpec);
        } catch (IllegalArgumentException e) {
            final String message = "Invalid " + filterDescription + ": " + e.getMessage();
            throw new DataSourceErrorException(DataSourceErrorType.CONFIGURATION, message, message, e);
        }
    }
    
    /**
     * Pairs an address with whether it was found by crawling (true) or configured (false).
     * Equality and hash use only the IP, so in a hash set an entry added first keeps its flag when
     * the same IP is added again.
     */
    private static class IpAddress {
        public final String ip;
        public final boolean discovered;
        
        private IpAddress(String ip, boolean discovered) {
            this.ip = ip;
            this.discovered = discovered;
        }
        
        public static void add(Collection<IpAddress> ipAddresses, String ip) {
            add(ipAddresses, ip, false);
        }
        
        /**
         * Always creates a new entry; adding it to a set that already holds the IP leaves the
         * existing entry in place.
         */
        public static void add(Collection<IpAddress> ipAddresses, String ip, boolean discovered) {
            ipAddresses.add(new IpAddress(ip, discovered));
        }
        
        public static void addAll(Collection<IpAddress> ipAddresses, Iterable<String> ips, boolean discovered) {
            for (String ip : ips) {
                add(ipAddresses, ip, discovered);
            }
        }
        
        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            } else if (other instanceof IpAddress) {
                return ip.equals(((IpAddress)other).ip);
            } else {
                return false;
            }
        }
        
        @Override
        public int hashCode() {
            return ip.hashCode();
        }

        @Override
        public String toString() {
            return ip;
        }
    }
    
    /**
     * Checks a set of IPs in parallel to find out which of them are usable switches.
     * 
     * @param ipsToCheck the IPs to check
     * @param switchIps adds to this set the IPs of all usable switches
     * @param exe executor service
     * @return the set of neighbor IPs reported by the checked switches
     * @throws DataSourceErrorException 
     * @throws InterruptedException 
     */
    private final Set<String> checkSwitchesAndGetNeighborIps(Set<IpAddress> ipsToCheck, 
            Set<String> switchIps, 
            ExecutorService exe) throws DataSourceErrorException, InterruptedException {
        
        Set<String> allNeighborIps = new HashSet<String>(64);
        // Keyed by IP, which is unique per round because ipsToCheck is a set of IpAddress compared
        // by IP.
        Map<String, Future<Set<String>>> tasks = new HashMap<String, Future<Set<String>>>(ipsToCheck.size());
        
        // Each worker appends its IP in finally, on success or failure. The loop below therefore
        // takes exactly one entry per task and handles results in completion order.
        final BlockingDeque<String> completedIps = new LinkedBlockingDeque<String>();
        
        for (final IpAddress ipAddress : ipsToCheck) {
            tasks.put(ipAddress.ip, exe.submit(new Callable<Set<String>>() {
                @Override
                public Set<String> call() throws Exception {
                    try {
                        // Tags this worker's log lines with the device IP; the tag is popped in
                        // finally, so pooled threads do not keep it.
                        PrefixLogger.pushPrefix("IP:" + ipAddress.ip);
                        return checkSwitchAndGetNeighborIps(ipAddress);
                    } finally {
                        completedIps.addLast(ipAddress.ip);
                        PrefixLogger.popPrefix();
                    }
                }
            }));
        }
        
        while (tasks.size() > 0) {
            // Blocks until some task finishes; an interrupt here propagates out of discovery.
            String ip = completedIps.takeFirst();
            Future<Set<String>> task = tasks.remove(ip);
            try {
                Set<String> neighborIps = task.get();
                // Null means the device is not a usable switch. An empty set still counts the IP
                // as a switch, as for an unreachable configured seed or a configured NPV switch.
                if (neighborIps != null) {
                    switchIps.add(ip);
                    allNeighborIps.addAll(neighborIps);
                }
            } catch (ExecutionException e) {
                // A task that threw is logged only: its IP is neither counted nor crawled further,
                // and the remaining tasks are still collected.
                logger.error("Unexpected exception discovering " + ip + ": " + e.getCause().getMessage());
            }
        }
        
        return allNeighborIps;
    }
    
    /**
     * Checks a single device over a disposable connection and returns its neighbor IPs. Returns null for a
     * discovered device that is not a usable Cisco switch, and an empty set for a configured device that cannot be
     * used. Switches in NPV mode report no neighbors.
     */
    private final Set<String> checkSwitchAndGetNeighborIps(IpAddress address) {
        
        // The default SNMP config is used as is for its own host; any other device uses a copy
        // from cloneWithDifferentIP for its address.
        SnmpConfig config = configuration.getDefaultSnmpConfig();
        if (!address.ip.equals(config.getHost())) {
            config = SnmpConfigHelper.cloneWithDifferentIP(config, address.ip);
        }
        
        SnmpConnection connection = null;
        try {
            
            // A separate recording connection is opened per device and disconnected in finally
            // whenever it was created.
            connection = SnmpConnectionFactory.createRecordingConnection(ciscoDataSource, config, "discovery");
            connection.connect();
            
            if (address.discovered) {
                // Only crawled addresses must pass the system description check; configured ones
                // go straight to the NPV test.
                if (!isCiscoSwitch(connection)) {
                    return null;
                }
            }
            
            boolean isNpvEnabled = SwitchBuilder.isNpvEnabled(connection).booleanValue();
            // NPV switches are never crawled. A discovered one is dropped with null, while a
            // configured one is kept with no neighbors.
            if (isNpvEnabled) {
                if (address.discovered) {
                    return null;
                } else {
                    return Collections.emptySet();
                }
            } else {
                return getNeighborIps(connection);
            }
            
        } catch (DataSourceErrorException e) {
            // Connect and read failures use the same split: null drops a discovered device, and an
            // empty set keeps a configured one. Other exceptions reach the Future and are logged
            // by the caller.
            logger.debug("Unable to connect to device " + address.ip + " during discovery: " + e.getLogMessage());
            if (address.discovered) {
                return null;
            } else {
                return Collections.emptySet();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    
    private boolean isCiscoSwitch(SnmpConnection connection) {
        try {
            SnmpRecord sysDesc = connection.readRecord("sysDescr");
            String desc = sysDesc.getRecord().get("sysDescr");
            // Plain substring match on sysDescr; any description without either OS name is treated
            // as another vendor's device.
            boolean found = desc.contains("Cisco SAN-OS") || desc.contains("Cisco NX-OS");
            if (found) {
                return true;
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Device IP: " + connection.getConfig().getHost() + " is not a Cisco switch: " + desc);
                }
                return false;
            }
        } catch (DataSourceErrorException e) {
            // A failed read of the description is treated the same as a non-Cisco device.
            logger.warn("Unable to retrieve system description of discovered device " +
                    connection.getConfig().getHost() + ": " + e.getLogMessage());
            return false;
        }
    }
    
    /**
     * Collects the host part of each row of the management address table. Empty or unparsable
     * values and loopback or wildcard hosts are skipped. A failed table read is logged and yields
     * an empty set, so the switch still counts but adds no neighbors.
     */
    private Set<String> getNeighborIps(SnmpConnection connection) {
        
        Set<String> neighborIps = new HashSet<String>(64);
        try {
            SnmpTable fcsMgmtAddrListTable = connection.readTable("fcsMgmtAddrListTable", "fcsMgmtAddr");
            for (SnmpRecord record : fcsMgmtAddrListTable.getTable()) {
                String fcsMgmtAddr = record.getRecord().get("fcsMgmtAddr");
                String ip = extractIp(fcsMgmtAddr);
                if (StringUtils.isEmpty(ip)) {
                    // no usable host
                } else {
                    // The name match ignores case, while only the exact IPv4 loopback and wildcard
                    // literals are matched.
                    if (ip.equalsIgnoreCase("localhost") || ip.equals("127.0.0.1") || ip.equals("0.0.0.0")) {
                        // filter out these useless host addresses
                        if (logger.isDebugEnabled()) {
                            logger.debug("Filtering out host: " + ip);
                        }
                    } else {
                        neighborIps.add(ip);
                    }
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Loaded " + neighborIps.size() + " management addresses from table " +
                        fcsMgmtAddrListTable.getTableName());
            }
            
        } catch (DataSourceErrorException e) {
            logger.warn("Unable to discover devices starting from switch " + connection.getConfig().getHost()
                    + ": " + e.getLogMessage());
        }

        return neighborIps;
    }
    
    /**
     * Returns the host of an address URL, or null when it cannot be parsed. The host is not
     * resolved, so a neighbor can be a name instead of an address.
     */
    private static String extractIp(String fcsMgmtAddressUrl) {
        if (fcsMgmtAddressUrl.startsWith("snmp://")) {
            fcsMgmtAddressUrl = "http://" + fcsMgmtAddressUrl.substring("snmp://".length());
        }
        try {
            URL url = new URL(fcsMgmtAddressUrl.trim());
            return url.getHost();
        } catch (MalformedURLException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Can not parse this string to URL:" + fcsMgmtAddressUrl);
            }
            return null;
        }
    }
    
    /**
     * An empty input set is returned unchanged. Otherwise the result is a new HashSet, so the
     * order of the hosts is not kept.
     */
    private Set<String> lookupIps(Set<String> hosts) throws DataSourceErrorException {
        if (hosts.isEmpty()) {
            return hosts;
        }
        
        Set<String> ips = new HashSet<String>(hosts.size());
        for (String host : hosts) {
            ips.add(lookupIp(host));
        }
        return ips;
    }
    
    /**
     * With simulation on, the resolved address is read from the recorded property "dns-" plus the
     * host, falling back to the host itself. Otherwise the lookup uses InetAddress, which returns
     * an IP literal unchanged, and an unresolvable host becomes a CONFIGURATION error.
     */
    private String lookupIp(String host) throws DataSourceErrorException {
        
        final String propertyName = DNS_PREFIX + host;
        String ip;
        
        if (ciscoDataSource.isSimulating()) {
            String value = configuration.getSimulationSession().getRootSample().getDescription().getProperty(propertyName);
            ip = (value != null) ? value : host;
            
        } else {
            try {
                ip = InetAddress.getByName(host).getHostAddress();
                
            } catch (UnknownHostException e) {
                String errorMessage = String.format("Failed to resolve host '%s'", host);
                throw new DataSourceErrorException(DataSourceErrorType.CONFIGURATION,
                        errorMessage, errorMessage, e);
            }
        }
        
        // Records only real name-to-address translations, so a simulated run finds the same
        // mapping under the property name read above.
        if (!ip.equals(host)) {
            ciscoDataSource.getRecordingSession().setRecordingProperty(propertyName, ip);
            if (logger.isDebugEnabled()) {
                logger.debug("DNS lookup: name=" + host + ", address=" + ip);
            }
        }
        
        return ip;
    }
}
