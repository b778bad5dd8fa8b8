package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.utils;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

/**
 * The purpose of this class is to get the OS name and Hostname.
 */



public class OsHostNameUtil {
	private static final Logger logger = Logger.getLogger(OsHostNameUtil.class);
	private static final String DEFAULT_OS_NAME = "Linux";
	private static final String FAILED_TO_FIND_HOST_OS = "Failed to find Host OS";
	private static final String DEFAULT_HOST_NAME = "localhost";

	/**
	 * Windows returns the lowercased os.name, Linux returns a matching release line or "Linux",
	 * and any other OS returns a fixed message.
	 */
	public static String getHostOSname() throws IOException {

		String hostOSName = System.getProperty("os.name").toLowerCase();
		String readLine;
		BufferedReader bufferReader;
		Process process;
		if (SystemUtils.IS_OS_WINDOWS) {

			return hostOSName;

		} else if (SystemUtils.IS_OS_LINUX) {

			/*
			 * In Linux, different distributions have different directory structure and file names so, going with static steps to find host OS

			 */
			try {
				// If the file is missing, cat writes nothing to stdout, readLine returns null, and
				// the next check runs.
				process = new ProcessBuilder("/bin/sh", "-c", "cat /etc/oracle-release").start();
			} catch (IOException ioException) {
				logger.error("Failed to find linux host OS");
				return DEFAULT_OS_NAME;
			}
			bufferReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			// check for Oracle Linux
			if ((readLine = bufferReader.readLine()) != null && readLine.contains("Oracle Linux")) {
				bufferReader.close();
				return readLine;
			}
			bufferReader.close();
			// check for Red Hat Linux.
			try {
				process = new ProcessBuilder("/bin/sh", "-c", "cat /etc/redhat-release").start();
			} catch (IOException ioException) {
				logger.error("Failed to find linux host OS");
				return DEFAULT_OS_NAME;
			}
			bufferReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));

			if ((readLine = bufferReader.readLine()) != null
					&& (readLine.contains("Red Hat") || readLine.contains("CentOS Linux"))) {
				bufferReader.close();
				return readLine;
			}
			bufferReader.close();
			// check for Debian distribution
			try {
				process = new ProcessBuilder("/bin/sh", "-c", "cat /etc/os-release").start();
			} catch (IOException ioException) {
				logger.error("Failed to find debian release info");
				return DEFAULT_OS_NAME;
			}
			bufferReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			if ((readLine = bufferReader.readLine()) != null && readLine.contains("Debian")) {
				bufferReader.close();
				// Returns the text between the first two double quotes, e.g. NAME="Debian
				// GNU/Linux" gives Debian GNU/Linux.
				return readLine.substring(readLine.indexOf('"') + 1, readLine.indexOf('"', readLine.indexOf('"') + 1));
			}
			// look for the Ubuntu PRETTY_NAME entry
			while (readLine != null) {
				if (readLine.contains("Ubuntu") && readLine.contains("PRETTY_NAME")) {
					bufferReader.close();
					// Returns the text from "Ubuntu" up to the last character, which drops the
					// closing quote: PRETTY_NAME="Ubuntu LTS" gives Ubuntu LTS.
					return readLine.substring(readLine.indexOf("Ubuntu"), readLine.length() - 1);
				}
				readLine = bufferReader.readLine();
			}
			bufferReader.close();
			return DEFAULT_OS_NAME;
		} else {
			return FAILED_TO_FIND_HOST_OS;
		}
	}

	/**
	 * Get the canonical hostname of the local host.
	 * 
	 * @return hostname
	 */
	public static String getHostname() {

		String hostName = null;
		String customHostname = "";
		try {
			if (!Strings.isNullOrEmpty(customHostname)) {
				hostName = customHostname;
			} else {
				hostName = InetAddress.getLocalHost().getCanonicalHostName();
			}
		} catch (Exception e) {
			logger.error("Error while fetching the canonical hostname : %s", e);
			hostName = getValidIpAddress(DEFAULT_HOST_NAME);
		}

		return validatedHostAddress(hostName);
	}

	/**
	 * Validate the host address; if it is an IPv6 address with a scope id, look up a valid IP address instead.
	 * 
	 * @param hostAddress
	 * @return validated host address
	 */
	private static String validatedHostAddress(String hostAddress) {

		// Only a value containing '%' is examined further, which is the IPv6 scope suffix as in
		// fe80::1%eth0.
		if (!hostAddress.matches(".*%.*")) {
			return hostAddress;
		}
		String validHostAddress = hostAddress;
		try {
			InetAddress address = InetAddress.getByName(hostAddress);
			if (address instanceof Inet6Address) {
				Inet6Address inetAddr = (Inet6Address) address;
				// Get the scope identifiers
				int ipv6ScopeId = inetAddr.getScopeId();
				// A scope id of 0 means no scope, so the address is kept unchanged.
				if (ipv6ScopeId != 0) {
					logger.debug("scope id present : looking for valid hostname now");
					validHostAddress = getValidIpAddress(hostAddress);
				}
			}
		} catch (UnknownHostException e) {
			logger.error("Unable to resolve the host name : %s", e);
		} catch (Exception e) {
			logger.error("Unable to fetch a valid ip address (%s); : %s", e);
		}
		// A null result falls back to "localhost".
		return validHostAddress != null ? validHostAddress : DEFAULT_HOST_NAME;
	}

	/**
	 * Get a valid IP address from the host, falling back to the given default value.
	 * 
	 * @return IP address of the host.
	 */
	private static String getValidIpAddress(String defaultValue) {
		String hostAddress = null;
		try {
			hostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception exception) {
			logger.error("Unable to find a valid global ip/fqdn configured : %s", exception);
		}
		return hostAddress == null ? defaultValue : hostAddress;
	}
}
