/*
 * Prepares and controls the Acquisition Unit framework for simulation runs. initSystemProperties
 * fills in "codebase", "acq.home" and "au.log.dir" only where they are unset, and finds the home
 * directory through getAcqHome's chain of fallbacks. startFramework calls Main.fakeRun first. It
 * then either prepares server communication or runs standalone with every location pointed at the
 * temp directory, and in both cases ends with ServiceManager.start. stopFramework stops that same
 * singleton.
 */
package com.seldania.sanscreen.acquisition.simulation.util;

import com.seldania.sanscreen.acquisition.buildtools.util.DataSourceUtils;
import com.seldania.sanscreen.acquisition.common.FileUtils;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.Main;
import com.seldania.sanscreen.acquisition.framework.mgmt.AcquisitionUnitManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public class FrameworkUtils {

	/**
	 * Default install locations, tried in this order by getAcqHome after the "acq.home" property.
	 */
	private static final String ACQ_HOME_X64 = "C:/Program Files/SANscreen/acq";
	private static final String ACQ_HOME_X86 = "C:/Program Files (x86)/SANscreen/acq";
	private static final String ACQ_HOME_LINUX = "/opt/netapp/oci/acq";

	private FrameworkUtils() {
		// Hidden
	}

	/**
	 * Initializes system properties required by the framework: 
	 * "acq.home", "codebase" and "au.log.dir"
	 */
	public static void initSystemProperties() throws FileNotFoundException {
		if (System.getProperty("codebase") == null) {
			System.setProperty("codebase", "https://localhost");
		}
		if (System.getProperty("acq.home") == null) {
			System.setProperty("acq.home", getAcqHome().getAbsolutePath());
		}
		if (System.getProperty("au.log.dir") == null) {
			if (SystemUtils.IS_OS_LINUX) {
				System.setProperty("au.log.dir", "/var/log/netapp/oci/acq");
			} else {
				// acq.home was resolved just above, so the non-Linux log directory is always its
				// "log" subdirectory.
				String acqHome = System.getProperty("acq.home");
				System.setProperty("au.log.dir", new File(acqHome, "log").getPath());
			}
		}	
	}
	
	/**
	 * @return the Acquisition Unit home directory
	 */
	public static File getAcqHome() throws FileNotFoundException {
		// First check if 'acq.home' system property is defined
		File acqHome = FileUtils.toDir(System.getProperty("acq.home"));
		// A null from FileUtils.toDir moves on to the next candidate, so the property wins over
		// every default.
		if (acqHome != null) {
			return acqHome;
		}
		// Otherwise, try default locations
		acqHome = FileUtils.toDir(ACQ_HOME_X64);
		if (acqHome != null) {
			return acqHome;
		}
		acqHome = FileUtils.toDir(ACQ_HOME_X86);
		if (acqHome != null) {
			return acqHome;
		}
		acqHome = FileUtils.toDir(ACQ_HOME_LINUX);
		if (acqHome != null) {
			return acqHome;
		}
		// Reached only when the property and all three defaults give no directory; startFramework
		// wraps this in a FrameworkException.
		throw new FileNotFoundException("Acquisition home directory not found");
	}
	
	/**
	 * Loads and start up the Acquisition Unit framework
	 */
	public static void startFramework(boolean loadFromOci) throws FrameworkException {
		Main.fakeRun();
		if (loadFromOci) {
			AcquisitionUnitManager.isSimulatingWithServer = true;
			// Load services from OCI server and start up the framework
			try {
				// Server mode only fills gaps, so properties already set by the caller are kept.
				initSystemProperties();
			} catch (FileNotFoundException e) {
				throw new FrameworkException("Failed to initialized system properties: " + e.getMessage(), e);
			}
			ServiceManager.getInstance().startOnlyCommunicationLayer();			
		} else {
			// Start services in standalone mode
			ServiceManager.getInstance().startForStandalone();
			// In standalone mode "acq.home" and "codebase" are overwritten with the temp directory
			// and its URL, but a non-empty "au.log.dir" is kept.
			final String tmpDir = System.getProperty("java.io.tmpdir");
			String tmpDirUrl;
			try {
				tmpDirUrl = FileUtils.toUrl(new File(tmpDir)).toString();
			} catch (MalformedURLException e) {
				throw new FrameworkException("Failed to get URL for temporary directory: " + tmpDir);
			}
			System.setProperty("acq.home", tmpDir);
			System.setProperty("codebase", tmpDirUrl);
			if (StringUtils.isEmpty(System.getProperty("au.log.dir"))) {
				System.out.println("AU log directory: " + tmpDir);
				System.setProperty("au.log.dir", tmpDir);
			}
			System.setProperty("system.code.version", DataSourceUtils.findOciVersionFromSource());
		}
		// Runs for both branches, after the properties above are in place.
		ServiceManager.getInstance().start();
	}
	
	/**
	 * Shut down the Acquisition Unit framework and unloads it
	 */
	public static void stopFramework() {
		// Acts on the same ServiceManager singleton that startFramework started.
		ServiceManager.getInstance().stop();
	}	
}
