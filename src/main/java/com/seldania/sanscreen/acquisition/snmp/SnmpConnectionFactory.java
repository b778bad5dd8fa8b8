package com.seldania.sanscreen.acquisition.snmp;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;

import java.io.IOException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Creates connections to an SNMP device.
 * There are two ways of creating  connection to a SNMP device, Recording and Non-Recording.
 *  RecordingSNMPConnection - writes SNMP records to a recording file and, when simulating, replays them from a recorded file
 */
public class SnmpConnectionFactory {

	private static final Logger logger = LogManager.getLogger(SnmpConnectionFactory.class);

	/**
	 * Create a non-recording snmp connection.
	 * @param config snmp configuration to use
	 */
	public static SnmpConnection createNonRecordingConnection(SnmpConfig config) {
		return new SnmpConnectionImpl(null, config);
	}

	/**
	 * Create a non-recording snmp connection.
	 * @param thePackage package to use
	 * @param config snmp configuration to use
	 */
	public static SnmpConnection createNonRecordingConnection(
		com.seldania.sanscreen.acquisition.framework.datasource.Package<?> thePackage, SnmpConfig config) {
		return new SnmpConnectionImpl(thePackage, config);
	}

	/**
	 * Create a new recording  snmp connection (snmp records are saved to file for later replay)
	 * @param thePackage - package to use
	 * @param snmpConfig - snmp configuration to use
	 * @param fileName - description used to name the recording file
	 */
	public static RecordingSnmpConnection createRecordingConnection(
		com.seldania.sanscreen.acquisition.framework.datasource.Package<?> thePackage, SnmpConfig snmpConfig,
		String fileName) throws DataSourceErrorException {
		// The recording wrapper delegates to a plain connection built from the same package and
		// configuration.
		RecordingSnmpConnection snmpRecording = new RecordingSnmpConnection(thePackage.getDataSource(),
			createNonRecordingConnection(thePackage, snmpConfig));
		String context = snmpConfig.getContextName() != null ?
			snmpConfig.getHost() + "_" + snmpConfig.getContextName() :
			snmpConfig.getHost();

		// A failure to open the recording file is only logged. The connection is still returned,
		// just with no recording started.
		try {
			DSFileWriter writer = thePackage.getRecordingSession().getCurrentSample()
				.createRecordingTextWithDescription(thePackage.getConfiguration(), fileName, context);
			snmpRecording.startRecording(writer);
		} catch (IOException e) {
			logger.error(thePackage.getLogPrefix() + " - Failed to start recording : " + e.getMessage(), e);
		}
		if (thePackage.getConfiguration().isSimulating()) {
			try {
				DSInputStream input = thePackage.getConfiguration().getCurrentSimulationSample().getStreamByDescription(
					DataSourceOutputFileType.recording, fileName, context);
				// Simulation cannot go on without the recorded stream, so a missing file fails the
				// creation.
				if (input == null) {
					throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, null,
						"Failed to find simulation file for ip=" + snmpConfig.getHost());
				}
				if (logger.isDebugEnabled()) {
					logger.debug(thePackage.getLogPrefix() + " - start simulation from file " + input.getFileName());
				}
				snmpRecording.getSnmpRecording().startSimulation(input);
			} catch (FrameworkException e) {
				throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
					"Failed to find simulation file for ip=" + snmpConfig.getHost(), e.getMessage(), e);
			}
		}

		return snmpRecording;
	}

	/**
	 * Create a new recording  snmp connection (snmp records are saved to file for later replay)
	 * @param thePackage - package to use
	 * @param snmpConfig - snmp configuration to use
	 */
	public static RecordingSnmpConnection createRecordingConnection(
		com.seldania.sanscreen.acquisition.framework.datasource.Package thePackage, SnmpConfig snmpConfig)
		throws DataSourceErrorException {
		// "snmpbase" is the default description for the recording file name.
		return createRecordingConnection(thePackage, snmpConfig, "snmpbase");
	}
}
