/*
 * Checks, before a poll starts, that the file store holding the logs directory has enough usable
 * space. The minimum comes from the service property MIN_USABLE_STORAGE_TO_POLL_MB, defaulting to
 * 1024. If usable space falls short, a DataSourceErrorException of type INITIALIZING is thrown
 * with a readable message and an enhanced detail. If the space can't be read, the IOException is
 * only logged and the poll goes ahead.
 */
package com.seldania.sanscreen.acquisition.common;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.mgmt.LogsManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;

import org.apache.log4j.Logger;

public class LogsManagerUtils {
	private static final Logger logger = Logger.getLogger(LogsManagerUtils.class);

	/**
	 * Validates that there is enough space on the AU to start the poll. 
	 * @param dataSourceName
	 * @throws DataSourceErrorException
	 */
	public static void validateDiskSpaceForPoll(String dataSourceName) throws DataSourceErrorException {
		LogsManager lm = ServiceManager.getInstance().getLogsManager();
		// A non-numeric property value makes parseInt throw NumberFormatException, which is not
		// caught here.
		Integer sizeMb = Integer.parseInt(ServiceManager.getInstance().getProperty(
				"MIN_USABLE_STORAGE_TO_POLL_MB",
				"1024"));

		// The minimum is converted to bytes so it can be compared directly with getUsableSpace,
		// which reports bytes.
		long minAllowed = Capacity.create(sizeMb, Capacity.Unit.MB_1024).value(Capacity.Unit.BYTE);
		try {
			FileStore logFileStore = Files.getFileStore(lm.getLogDirectory().toPath());
			// Usable space is the space this JVM can write to, which may be less than the store's
			// unallocated space.
			long logDirSize = logFileStore.getUsableSpace();
			if (logDirSize < minAllowed) {
				String available =  Capacity.create(logDirSize, Capacity.Unit.BYTE).toStringMiB();
				String required =  Capacity.create(sizeMb, Capacity.Unit.MB_1024).toStringMiB();
				String logMsg = String.format("The directory %s must have at least %s free space available to begin a poll. It actually has %s free of %s",
						lm.getLogDirectoryPath(),
						required,
						available,
						Capacity.create(logFileStore.getTotalSpace(), Capacity.Unit.BYTE).toStringMiB());
				// The detail carries the same available, required and path values as the log
				// message, as named parameters.
				EnhancedErrorDetail eed = new EnhancedErrorDetail("auDiskSpace", "AU", "AU Disk Space",
						"AU disk space insufficient to begin poll");
				eed.addParam("available", available);
				eed.addParam("required", required);
				eed.addParam("path", lm.getLogDirectoryPath());
				DataSourceErrorException e = DataSourceErrorException.createWithEnhanced(DataSourceErrorType.INITIALIZING, logMsg, eed);
				throw e;
			}
		} catch (IOException e) {
			// The method returns normally here, so a failure to query the file store never blocks
			// a poll.
			logger.error("Unable to determine if poll has enough space for recording and output.", e);
		}
	}
}
