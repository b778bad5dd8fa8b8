/*
 * Listens for SNMP traps on UDP port 162. For each trap from a registered device IP, it asks the
 * data source manager to poll every package subscribed for that IP. Registrations live in one map
 * from IP to a multimap of data source name to package names, guarded by the instance monitor. The
 * JMX methods add, remove, list and clear entries, while processPdu, called by SNMP4J for each
 * received PDU, copies the IP's entry under the lock and polls outside it. doStop closes the
 * session that doStart opened.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.google.common.collect.HashMultimap;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Handles incoming SNMP traps and triggers polls via the DataSourceManager
 */
public class TrapManager extends FrameworkService implements TrapManagerMBean, CommandResponder {

	private static final Logger logger = Logger.getLogger(TrapManager.class);

	private Snmp snmp = null;

	/**
	 * Map from device IP to a multimap of data source name to package names subscribed for incoming traps
	 */
	private final Map<String, HashMultimap<String, String>> registeredPackagesByIP = new HashMap<>();

	TrapManager(ServiceStatusListener statusListener) {
		super("Trap Manager", statusListener);
	}

	@Override
	protected void doStart() throws FrameworkException {
		// Trap listening can be disabled via system property
		if (Boolean.getBoolean("no.trap")) {
			return;
		}
		try {
			// Binds UDP port 162 on all interfaces, and the responder is added before listen so
			// received PDUs always have a handler. A failure here is only logged, not rethrown, so
			// startup carries on.
			snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("0.0.0.0/162")));
			snmp.addCommandResponder(this);
			snmp.listen();
		} catch (IOException e) {
			logger.error("Error starting the SNMP Trap Manager: " + e.getMessage());
		}
	}

	@Override
	protected void doStop() {
		if (snmp != null) {
			try {
				snmp.close();
			} catch (IOException e) {
				logger.error("Error stopping the SNMP Trap Manager: " + e.getMessage());
			} finally {
				// snmp is cleared even when close fails, so a later doStart creates a fresh
				// session.
				snmp = null;
			}
		}
	}

	@Override
	public synchronized void registerPackageForTraps(String ip, String dataSourceName, String packageName) {
		// The per-IP multimap is created on first use. HashMultimap ignores a repeated (data
		// source, package) pair, so registering twice has no extra effect.
		HashMultimap<String, String> packagesByName = registeredPackagesByIP.get(ip);
		if (packagesByName == null) {
			packagesByName = HashMultimap.create();
			registeredPackagesByIP.put(ip, packagesByName);
		}
		packagesByName.put(dataSourceName, packageName);
	}

	@Override
	public synchronized void unregisterDataSource(String dataSourceName) {
		// IPs are collected and removed after the loop because removing from the map while
		// iterating its entry set would throw ConcurrentModificationException.
		List<String> ipsToRemove = new ArrayList<>();
		for (Map.Entry<String, HashMultimap<String, String>> packagesByIP : registeredPackagesByIP.entrySet()) {
			String ip = packagesByIP.getKey();
			HashMultimap<String, String> packagesByName = packagesByIP.getValue();
			if (packagesByName.containsKey(dataSourceName)) {
				packagesByName.removeAll(dataSourceName);
			}
			// Any IP left with no packages is dropped, including IPs this data source never
			// touched.
			if (packagesByName.isEmpty()) {
				ipsToRemove.add(ip);
			}
		}
		for (String ip : ipsToRemove) {
			registeredPackagesByIP.remove(ip);
		}
	}

	@Override
	public void processPdu(CommandResponderEvent event) {
		Address address = event.getPeerAddress();
		// Only UDP peers are handled. The key is the text from getHostAddress, so registrations
		// must use the same form, e.g. 10.0.0.5.
		if (address instanceof UdpAddress) {
			String ip = ((UdpAddress) address).getInetAddress().getHostAddress();

			HashMultimap<String, String> copyOfPackagesByName;
			// The copy lets pollNow run without holding the lock, so registration calls are not
			// blocked during polling and concurrent changes cannot disturb the iteration.
			synchronized (this) {
				HashMultimap<String, String> packagesByName = registeredPackagesByIP.get(ip);
				if (packagesByName == null) {
					return;
				}
				copyOfPackagesByName = HashMultimap.create(packagesByName);
			}

			for (String dataSourceName : copyOfPackagesByName.keySet()) {
				for (String packageName : copyOfPackagesByName.get(dataSourceName)) {
					logger.info("Received SNMP trap to trigger poll for " + dataSourceName + "." + packageName + "...");
					ServiceManager.getInstance().getDataSourceManager().pollNow(dataSourceName, packageName);
				}
			}

		}
	}

	@Override
	public synchronized String[] getRegisteredDataSourcesPerIP() {
		String[] result = new String[registeredPackagesByIP.size()];
		int i = 0;
		for (Map.Entry<String, HashMultimap<String, String>> packagesByIP : registeredPackagesByIP.entrySet()) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(packagesByIP.getKey()).append(" [");
			HashMultimap<String, String> packagesByName = packagesByIP.getValue();
			for (String dataSourceName : packagesByName.keySet()) {
				for (String packageName : packagesByName.get(dataSourceName)) {
					stringBuilder.append(dataSourceName).append("/").append(packageName).append(", ");
				}
			}
			if (stringBuilder.charAt(stringBuilder.length() - 1) != '[') {
				stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
			}
			stringBuilder.append("]");
			result[i] = stringBuilder.toString();
			i++;
		}
		return result;
	}

	@Override
	public synchronized void clearRegistrations() {
		registeredPackagesByIP.clear();
	}
}
