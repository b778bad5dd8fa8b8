/*
 * Reads a jar's manifest once, in the constructor, to get three custom version attributes. It then
 * offers them, together with a version looked up from the deploy manager, as a single display
 * string. Every attribute starts as UNAVAILABLE and keeps that value when the jar has no manifest,
 * cannot be read, or lacks the attribute. A missing jar file is the only case that throws.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.metadata;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class CustomManifestInfo {

	private static final Logger logger = LogManager.getLogger(CustomManifestInfo.class);

	private static final String SELDANIA_VERSION_CUSTOMER = "seldania-version-customer";

	private static final String SELDANIA_VERSION_TIME = "seldania-version-time";

	private static final String SELDANIA_VERSION_CHECKSUM = "seldania-version-checksum";

	/**
	 * Marker left in customer, time and checksum whenever a value could not be read from the
	 * manifest.
	 */
	public static final String UNAVAILABLE = "<unavailable>";

	private final String jarDisplayName;

	private String customer = UNAVAILABLE;

	private String time = UNAVAILABLE;

	private String checksum = UNAVAILABLE;

	public CustomManifestInfo(File jarFile, String jarDisplayName) throws FrameworkException {
		// Assigned before parse because parse's log messages use the display name.
		this.jarDisplayName = jarDisplayName;
		parse(jarFile);
	}

	private void parse(File jarFile) throws FrameworkException {
		Manifest jarManifest;

		try (InputStream is = new FileInputStream(jarFile); JarInputStream jis = new JarInputStream(is)) {
			jarManifest = jis.getManifest();
		} catch (FileNotFoundException fne) {
			throw new FrameworkException("Jar file " + jarFile.getName() + " is not found " + fne.getMessage(), fne);
		} catch (IOException ioe) {
			String message = ioe.getMessage();

			// An IOException whose message contains this text is logged as an error; any other
			// read failure is only a warning. In both cases the fields keep UNAVAILABLE.
			if (message != null && message.contains("invalid header field")) {
				logger.error("Invalid manifest for jar file " + jarDisplayName, ioe);
			} else {
				logger.warn("Could not parse MANIFEST for " + jarDisplayName + ".  Version data unavailable.", ioe);
			}

			return;
		}

		// No manifest in the jar: all three fields stay UNAVAILABLE.
		if (jarManifest == null) {
			return;
		}

		Attributes manifestAttributes = jarManifest.getMainAttributes();

		// Time and checksum are read only when the customer attribute is present; without it, all
		// three stay UNAVAILABLE.
		if (manifestAttributes.containsKey(new Attributes.Name(SELDANIA_VERSION_CUSTOMER))) {
			customer = (String) manifestAttributes.get(new Attributes.Name(SELDANIA_VERSION_CUSTOMER));

			if (manifestAttributes.containsKey(new Attributes.Name(SELDANIA_VERSION_TIME))) {
				time = (String) manifestAttributes.get(new Attributes.Name(SELDANIA_VERSION_TIME));
			}

			if (manifestAttributes.containsKey(new Attributes.Name(SELDANIA_VERSION_CHECKSUM))) {
				checksum = (String) manifestAttributes.get(new Attributes.Name(SELDANIA_VERSION_CHECKSUM));
			}
		}
	}

	public String getVersionString() {
		// The version is fetched on every call, keyed by display name, and appended only when
		// non-empty. With nothing read and no version, the result is "name: a.jar, time:
		// <unavailable>, checksum: <unavailable>, customer: <unavailable>".
		String version = ServiceManager.getInstance().getDeployManager().getJarVersion(jarDisplayName);
		return "name: " + jarDisplayName + ", time: " + time + ", checksum: " + checksum + ", customer: " + customer
				+ (StringUtils.isEmpty(version) ? "" : ", version: " + version);
	}

	/**
	 * @return the jarDisplayName
	 */
	public String getJarDisplayName() {
		return jarDisplayName;
	}

	/**
	 * @return the customer
	 */
	public String getCustomer() {
		return customer;
	}

	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @return the checksum
	 */
	public String getChecksum() {
		return checksum;
	}

}
