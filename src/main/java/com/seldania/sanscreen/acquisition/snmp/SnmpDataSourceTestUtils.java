/*
 * Runs a one-shot SNMP check for a package test and returns exactly one PackageTestResult. It
 * connects with a fast-failing copy of the caller's config, reads either a record by OIDs or the
 * first row of a table, and passes it to the caller's CommandValidation. An exception from
 * connect, read or validation becomes a commandExecutionFailed result carrying its message. The
 * connection is disconnected in every case.
 */
package com.seldania.sanscreen.acquisition.snmp;

import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;

import java.util.Collections;
import java.util.List;

public class SnmpDataSourceTestUtils {

	/**
	 * Decides whether the record read back is the expected answer. An exception thrown here is
	 * reported as a failed execution, not as an invalid result.
	 */
	public interface CommandValidation {
		boolean isValid(SnmpRecord result) throws Exception;
	}

	public static List<PackageTestResult> testSNMP(SnmpConfig snmpConfig, String[] oids,
		CommandValidation commandValidation) {
		SnmpConnection connection = createNonRecordingConnection(snmpConfig);
		PackageTestResult snmpResult;
		try {
			connection.connect();
			SnmpRecord result = connection.readRecord(oids);
			snmpResult = validateSnmpResult(result, commandValidation);
		} catch (Exception e) {
			snmpResult = PackageTestResult.commandExecutionFailed(e.getMessage());
		} finally {
			// This runs even when connect itself threw, so the connection is released on every
			// path.
			connection.disconnect();
		}
		return Collections.singletonList(snmpResult);
	}

	public static List<PackageTestResult> testSNMPTableRecord(SnmpConfig snmpConfig, String tableName, String[] oids,
		CommandValidation commandValidation) {
		SnmpConnection connection = createNonRecordingConnection(snmpConfig);
		PackageTestResult snmpResult;
		try {
			connection.connect();
			SnmpTable result = connection.readTable(tableName, oids);
			// Only the first row of the table is validated. Any exception from reading that row is
			// caught below.
			snmpResult = validateSnmpResult(result.getTable().get(0), commandValidation);
		} catch (Exception e) {
			snmpResult = PackageTestResult.commandExecutionFailed(e.getMessage());
		} finally {
			connection.disconnect();
		}
		return Collections.singletonList(snmpResult);
	}

	private static SnmpConnection createNonRecordingConnection(SnmpConfig snmpConfig) {
		// copy of the configuration with short timeouts and few retries so the test fails fast
		SnmpConfig fastFailSnmpConfig = new SnmpConfig(snmpConfig.getHost(), snmpConfig.getPort(), 5000, 0, 1000, 1,
			snmpConfig.getDebug(), snmpConfig.getVersion(), snmpConfig.getCommunity(), snmpConfig.getUser(),
			snmpConfig.getAuthProtocol(), snmpConfig.getAuthPassword(), snmpConfig.getPrivProtocol(),
			snmpConfig.getPrivPassword(), snmpConfig.getBaseSessionName(), snmpConfig.isGetBulkEnabled(),
			snmpConfig.getMaxColsPerPdu(), snmpConfig.getMaxRowsPerPdu(), snmpConfig.isRecordPdus());
		// The context name is not a constructor argument, so it is copied separately; otherwise
		// the fast-fail copy would lose it.
		fastFailSnmpConfig.setContextName(snmpConfig.getContextName());
		return SnmpConnectionFactory.createNonRecordingConnection(fastFailSnmpConfig);
	}

	/**
	 * A true result maps to successful and false to commandResultInvalid. An exception propagates
	 * to the caller, whose catch turns it into a failed result.
	 */
	private static PackageTestResult validateSnmpResult(SnmpRecord result, CommandValidation commandValidation)
		throws Exception {
		PackageTestResult snmpResult;
		if (commandValidation.isValid(result)) {
			snmpResult = PackageTestResult.commandExecutionSuccessful();
		} else {
			snmpResult = PackageTestResult.commandResultInvalid();
		}
		return snmpResult;
	}

}
