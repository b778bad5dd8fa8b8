/*
 * Runs a storage array's command-line utility against one of two configured service processor
 * addresses and keeps each command's output as a Reader for later parsers. It also writes derived
 * key=value maps back into the recording sample. retrieveRecordings and
 * retrieveRecordingsForPerformance try the primary address first, fall back to the secondary,
 * store the address that answered in serviceProcessorIP, and send every later command to that
 * address. Every command goes through runCommand, which uses the SSH client when one was supplied
 * and otherwise the process framework, which also replays recordings in simulation. runCommand
 * then turns known failure text in the output into typed errors. Readers stay open until
 * closeReaders is called.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.builders;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.ClariionDatasource;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.config.ClariionConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BasePackage;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample;
import com.seldania.sanscreen.acquisition.parsing.CLIReader;
import com.seldania.sanscreen.acquisition.process.AcqProcess;
import com.seldania.sanscreen.acquisition.process.AcqProcessInputPipe;
import com.seldania.sanscreen.acquisition.process.AcqProcessOutputConsumer;
import com.seldania.sanscreen.acquisition.process.error.FatalOutputException;
import com.seldania.sanscreen.acquisition.process.stream.PrefixMatcherState;
import com.seldania.sanscreen.acquisition.process.stream.StreamState;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;
import com.seldania.sanscreen.acquisition.util.stream.ByteLine;
import com.seldania.sanscreen.acquisition.util.stream.ExecResult;
import com.seldania.sanscreen.acquisition.util.stream.InputSource;
import com.seldania.sanscreen.acquisition.util.stream.RequestNotFoundException;
import com.seldania.sanscreen.acquisition.util.stream.ssh.SshClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Instances hold state for one collection: each result getter returns null until the retrieve
 * method that fills it has run, and runStorageGroupCommand depends on serviceProcessorIP having
 * been set by a retrieve call.
 */
public class RecordingsHandler {

	/**
	 * Log messages are filed under the ClariionDatasource category rather than this class.
	 */
	private final static Logger logger = Logger.getLogger(ClariionDatasource.class);

	/**
	 * These suffixes are both simulation lookup keys (combined as key + "-" + ip) and recording
	 * file suffixes, so renaming one stops existing recordings from matching.
	 */
	private static final String GET_ALL_SUFFIX = "get_all";
	private static final String VERSION_SUFFIX = "version";
	private static final String METALUN_SUFFIX = "metalun";
	private static final String THINLUN_SUFFIX = "thinlun";
	private static final String LUN_LIST_SUFFIX = "lunlist";
	private static final String AUTOTIERING_SUFFIX = "autotiering";
	private static final String STORAGE_POOL_SUFFIX = "storagepool";
	private static final String STORAGE_GROUP_SUFFIX = "storagegroup";
	private static final String MIRROR_SUFFIX = "mirror";
	private static final String MIRROR_SYNC_SUFFIX = "mirror-sync";
	private static final String MIRROR_ASYNC_SUFFIX = "mirror-async";
	private static final String VOLUME_UIDS_SUFFIX = "volumeUIDs";
	private static final String GET_DISK_SUFFIX = "getDisk";
	private static final String GET_CONTROL_SUFFIX = "getControl";
	/**
	 * Used alone for the unfiltered networkadmin query and with "_" plus an SP id for per-SP
	 * queries, e.g. "networkAdmin_a".
	 */
	private static final String NETWORKADMIN_SUFFI = "networkAdmin";

	/**
	 * this result is used when processing simulations. When simulating and the recording sample being used
	 * doesn't contain data for the specified functionality, we don't want to run the command
	 */
	private static final Result EMPTY_SIMULATED_RESULT = new Result(Integer.valueOf(0), InputSource.EMPTY, 0, true);

	/**
	 * Platform separator, so written maps and headers use the operating system's line endings.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Each reader holds one command's captured output; it stays null until that command runs and
	 * is shared with whoever calls its getter.
	 */
	private Reader getAllReader;
	private Reader localVersionReader;
	private Reader metaLunReader;
	private Reader thinLunReader;
	/**
	 * Holds the reader for the "lun -list -perfdata" output; it is set only by
	 * retrieveRecordingsForPerformance.
	 */
	private Reader lunListFileName;
	/**
	 * Set by retrieveRecordings; becomes an empty StringReader when simulating without a matching
	 * recording.
	 */
	private Reader lunListAllReader;
	private Reader autoTieringCmdReader;
	private Reader storagePoolReader;
	private Reader mirrorSyncReader;
	private Reader mirrorAsyncReader;
	
	private Reader getDiskReader;
	
	/**
	 * Filled by retrieveStorageProcessorIpAndNameFromDevice: with two configured IPs, A and B each
	 * come from their own address; with one, all three come from serviceProcessorIP, with A and B
	 * filtered by "-sp a" and "-sp b".
	 */
	private Reader networkAdminAReader;
	private Reader networkAdminBReader;	
	private Reader networkAdminLocalReader;
	
	/**
	 * Address that answered the first command of the last retrieve call; every later command in
	 * that call targets it.
	 */
	private String serviceProcessorIP = null;

	private final ClariionConfiguration config;
	private final String logPrefix;
	private final RecordingSample recordingSample;
	private final BasePackage basePackage;
	private boolean useGetLunForGetAllWhenSimulating = false; //when true, use getLUN output to simulate getALL data

	/** used to execute navicli commands against a native device */
	private final SshClient sshClient;
	
	/**
	 * Address each network-admin reader was obtained from; in the two-IP case it is set only after
	 * the matching command succeeds, so it stays null on failure.
	 */
	private String networkAdminATargetIP;
	private String networkAdminBTargetIP;
	
	/**
	 * Construct a new recordings handler
	 * @param clariionPackage package (cannot be null)
	 * @param clariionFoundationConfiguration the Clariion configuration (cannot be null)
	 * @param recordingSample recording sample any simulated recordings are stored in (cannot be null)
	 * @throws DataSourceErrorException
	 */
	public RecordingsHandler(BasePackage clariionPackage, ClariionConfiguration clariionFoundationConfiguration,
			RecordingSample recordingSample) throws DataSourceErrorException {
		// A null SSH client selects the process framework path, so the local executable is
		// validated.
		this(clariionPackage, clariionFoundationConfiguration, recordingSample, null);
	}

	public RecordingsHandler(BasePackage clariionPackage, ClariionConfiguration clariionFoundationConfiguration,
			RecordingSample recordingSample, SshClient sshClient) throws DataSourceErrorException {
		this.basePackage = clariionPackage;
		this.recordingSample = recordingSample;
		this.config = clariionFoundationConfiguration;
		this.logPrefix = clariionPackage.getLogPrefix();
		this.sshClient = sshClient;

		// Only the local process path needs the executable on this machine; over SSH the command
		// string runs on the remote host.
		if (sshClient == null) {
			validateAcqProcessConfigParams();
		}
	}

	/**
	 * Validate that the CLI executable exists when not simulating
	 * @throws DataSourceErrorException
	 */
	private void validateAcqProcessConfigParams() throws DataSourceErrorException {
		// Simulation replays recordings, so the executable need not exist.
		if (!config.isSimulating()) {
			// Path is the configured CLI directory concatenated directly with the executable name.
			String executable = getExeCommand();
			File exeFile = new File(executable);
			if (!exeFile.exists()) {
				final String msg = "Failed to find " + executable + ", Install Navisphere CLI";
				EnhancedErrorDetail enhancedErrorDetail = new EnhancedErrorDetail("exe_command_failed.html",
						config.getIP(), msg);
				enhancedErrorDetail.addParam("INSTALLDIR", config.getCliPath());
				enhancedErrorDetail.addParam("IP", config.getIP());
				throw DataSourceErrorException.createWithEnhanced(
						DataSourceErrorType.EXECUTING_EXTERNAL_RECORDING_UTILITY, msg, enhancedErrorDetail);
			}
		}
	}
	
	/**
	 * Runs getall with failover, then version, metalun, storage pool (with a disk check), thinlun,
	 * both mirror lists, the full LUN list, autotiering state and finally the network-admin
	 * queries. Any failure not tolerated below aborts the remaining commands and leaves their
	 * readers null.
	 */
	public void retrieveRecordings() throws DataSourceErrorException, FrameworkException {
		// Built outside the try, so an error while building the primary command is not caught by
		// the failover.
		List<String> getAllCommandForPrimary = buildGetAllCommand(getPrimaryIP());

		try {
			this.serviceProcessorIP = getPrimaryIP();
			this.getAllReader = runCommand(serviceProcessorIP, GET_ALL_SUFFIX, getAllCommandForPrimary,
					"exe_command_failed.html");
		} catch (DataSourceErrorException e) {
			// With no secondary configured there is nowhere to fall back to, so the primary's
			// error propagates.
			if (getSecondaryIP() == null) {
				logger.error(this.logPrefix + " - Error executing command against primary service processor "
						+ this.getPrimaryIP());
				throw e;
			} else {			
				// The fallback, including its cause, is logged only when debug logging is enabled.
				if (logger.isDebugEnabled()) {
					logger.warn(this.logPrefix + " - Failed to execute command against primary service processor " + this.getPrimaryIP() + " - trying secondary processor", e);
				}
			}	
			
			// From here on every command, including the version and storage pool commands, targets
			// the secondary address.
			this.serviceProcessorIP = getSecondaryIP();
			
			List<String> getAllCommandForSecondary = buildGetAllCommand(this.serviceProcessorIP);
			
			try {
				this.getAllReader = runCommand(serviceProcessorIP, GET_ALL_SUFFIX, getAllCommandForSecondary,
						"exe_command_failed.html");							
			}
			catch (DataSourceErrorException e1)	{
				logger.error(this.logPrefix + " - Error executing command against secondary service processor "
						+ serviceProcessorIP);
				throw e1;				
			}
		}

		// Assertions run only with assertions enabled; in normal runs these lines have no effect.
		assert this.getAllReader != null;
		assert this.serviceProcessorIP != null;
		
		List<String> versionCommand = buildVersionCommand();
		// The version command carries no host or credentials; serviceProcessorIP only keys its
		// recording.
		localVersionReader = runCommand(serviceProcessorIP, VERSION_SUFFIX, versionCommand, "exe_command_failed.html");

		List<String> metalunCommand = buildMetaLunCommand(serviceProcessorIP);
		metaLunReader = runCommand(serviceProcessorIP, METALUN_SUFFIX, metalunCommand, "exe_command_failed.html");

		List<String> storagePoolCommand = buildStoragePoolAllCommand(serviceProcessorIP);
		try {
			this.storagePoolReader = runCommand(serviceProcessorIP, STORAGE_POOL_SUFFIX, storagePoolCommand,
					"exe_command_failed.html");
		} catch (DataSourceErrorException e) {
			// In simulation a RequestNotFoundException cause means no recording exists for the
			// -all form, so the plain "-list" form is retried under the same key; any other
			// failure propagates.
			if (config.isSimulating() && e.getCause() instanceof RequestNotFoundException) {
				// try again with a command that doesn't use the -all switch
				storagePoolCommand = buildStoragePoolCommand(serviceProcessorIP);
				this.storagePoolReader = runCommand(serviceProcessorIP, STORAGE_POOL_SUFFIX, storagePoolCommand,
						"exe_command_failed.html");
			} else {
				// we are not using CLI simulating mode or the exception was something other than RequestNotFoundException
				throw e;
			}
		}

		// The whole output is read into a string so it can be inspected and then served again
		// through a fresh reader.
		if (storagePoolReader != null) {
			final String contents;
			try {
				// This consumes the reader, and the finally block closes it, so the field must be
				// reassigned below before anyone reads it.
				contents = IOUtils.toString(storagePoolReader);
			} catch (IOException e) {
				final String msg = "failed to verify output of storage pool command";
				throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR, msg, msg, e);
			} finally {
				IOUtils.closeQuietly(this.storagePoolReader);
			}

			final Reader tempReader = new StringReader(contents);
			try {
				// Empty output skips the check. Otherwise, if any pool reports zero disks or its
				// output ends inside the disk block, this processor's data is treated as
				// incomplete.
				if (!contents.isEmpty() && !areAllPoolsReportingDisks(tempReader)) {
					final String msg = "Storage Pools not reporting disks on Service Processor at IP: "
							+ serviceProcessorIP;
					// With a single configured address, getOtherIp returns null and collection
					// fails with the pool_no_disks error page.
					final String otherIp = getOtherIp(serviceProcessorIP);
					if (otherIp == null) {
						EnhancedErrorDetail enhancedErrorDetail = new EnhancedErrorDetail("pool_no_disks.html",
								config.getIP(), msg);
						enhancedErrorDetail.addParam("IP", config.getIP());
						throw DataSourceErrorException.createWithEnhanced(
								DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, msg, enhancedErrorDetail);
					}

					logger.warn(msg);
					// same command, but addressed to the other service processor
					List<String> otherIpCommand = new ArrayList<String>(storagePoolCommand);
					// Replaces the element that follows "-h" in a copy of whichever storage pool
					// command last ran, so only the target host changes. The other processor's
					// output is kept without repeating the disk check.
					otherIpCommand.set(otherIpCommand.indexOf("-h") + 1, otherIp);
					this.storagePoolReader = runCommand(otherIp, STORAGE_POOL_SUFFIX, otherIpCommand, "exe_command_failed.html");
				} else {
					// A new StringReader is needed because tempReader is closed in the finally
					// block.
					this.storagePoolReader = new StringReader(contents);
				}
			} finally {
				IOUtils.closeQuietly(tempReader);
			}
		}
		
		// In simulation without a thinlun recording, runCommandUsingProcessFramework returns an
		// empty result rather than failing.
		List<String> thinlunCommand = buildThinLunCommand(serviceProcessorIP);
		thinLunReader = runCommand(serviceProcessorIP, THINLUN_SUFFIX, thinlunCommand, "exe_command_failed.html");

		List<String> mirrorSyncCommand = buildMirrorSyncCommand(serviceProcessorIP);
		try {
			mirrorSyncReader = runCommand(serviceProcessorIP, MIRROR_SYNC_SUFFIX, mirrorSyncCommand,
					"exe_command_failed.html");
		} catch (DataSourceErrorException de) {
			// A missing sync-mirror recording in simulation is tolerated; the reader stays null
			// and getMirrorSyncResults returns null.
			if (config.isSimulating() && de.getCause() instanceof RequestNotFoundException) {
				// there's no synchronous mirror data collected in this environment
			} else {
				throw de;
			}
		}
		
		List<String> mirrorAsyncCommand = buildMirrorAsyncCommand(serviceProcessorIP);

		try {
			mirrorAsyncReader = runCommand(serviceProcessorIP, MIRROR_ASYNC_SUFFIX, mirrorAsyncCommand,
					"exe_command_failed.html");
		} catch (DataSourceErrorException de) {
			// Same tolerance for async mirrors: in simulation the reader stays null when the
			// recording is missing.
			if (config.isSimulating() && de.getCause() instanceof RequestNotFoundException) {
				// there's no asynchronous mirror data collected in this environment
			} else {
				throw de;
			}
		}
		
		List<String> lunListAllTierCommand = buildLunListAllCommand(serviceProcessorIP);
		
		try 
		{
			lunListAllReader = runCommand(serviceProcessorIP, LUN_LIST_SUFFIX, lunListAllTierCommand, "exe_command_failed.html");
		} catch (DataSourceErrorException e)
		{
			// A missing recording yields an empty reader rather than null, so getLunListAllResults
			// always returns something to read after this method.
			if (config.isSimulating() && e.getCause() instanceof RequestNotFoundException)
			{
				lunListAllReader = new StringReader("");
			}
			else
			{
				throw e;
			}
		}
		

		List<String> autoTieringCommand = buildAutoTieringStateCommand(serviceProcessorIP);
		
		try
		{
			autoTieringCmdReader = runCommand(serviceProcessorIP, AUTOTIERING_SUFFIX, autoTieringCommand, "exe_command_failed.html");
		} 
		catch (DataSourceErrorException e)
		{
			// Same as the LUN list: a missing autotiering recording becomes an empty reader.
			if (config.isSimulating() && e.getCause() instanceof RequestNotFoundException)
			{
				autoTieringCmdReader = new StringReader("");
			}
			else
			{
				throw e;
			}
		}

		// Runs last, and its failures are only logged, so it never aborts collection.
		retrieveStorageProcessorIpAndNameFromDevice();
	}
	
	/**
	 * Requires a prior retrieve call to set serviceProcessorIP. The key includes the group name,
	 * so group "web" is recorded as "storagegroup_web".
	 */
	public Reader runStorageGroupCommand(String storageGroupName) throws DataSourceErrorException, FrameworkException
	{
		List<String> storageGroupCommand = buildStorageGroupCommand(this.serviceProcessorIP, storageGroupName);
		return runCommand(this.serviceProcessorIP, STORAGE_GROUP_SUFFIX + "_" + storageGroupName, 
				storageGroupCommand, "exe_command_failed.html");
	}
	/**
	 * Targets the given address with the SP id as filter; the key becomes "networkAdmin_" plus the
	 * id, e.g. "networkAdmin_b".
	 */
	public Reader runNetworkAdminCommandToGetSPIpForSPId(String ip, String spID) throws DataSourceErrorException, FrameworkException
	{
		List<String> networkAdminCommand = buildNetworkAdminCommandToGetSPIpForSPId(ip, spID);
		return runCommand(ip, NETWORKADMIN_SUFFI+"_"+spID, networkAdminCommand, "exe_command_failed.html");
	}
	public Reader runNetworkAdminCommandToGetSPIpAndName(String ip) throws DataSourceErrorException, FrameworkException
	{
		List<String> networkAdminCommand = buildNetworkAdminCommandToGetSPIpAndName(ip);
		return runCommand(ip, NETWORKADMIN_SUFFI, networkAdminCommand, "exe_command_failed.html");
		
	}
	
	/**
	 * Uses the same primary-then-secondary failover as retrieveRecordings, but starts with
	 * getDisk, then runs getAll, metalun, thinlun and "lun -list -perfdata". Its keys "getAll" and
	 * "metaLun" differ in case from GET_ALL_SUFFIX and METALUN_SUFFIX, so its recordings are
	 * separate.
	 */
	public void retrieveRecordingsForPerformance() throws DataSourceErrorException, FrameworkException {
		// GET_DISK_SUFFIX is both the CLI verb passed here and the recording key below.
		List<String> getDiskCommandForPrimary = buildNaviCommand(getPrimaryIP(), GET_DISK_SUFFIX);
		try {
			this.serviceProcessorIP = getPrimaryIP();
			this.getDiskReader = runCommand(serviceProcessorIP, GET_DISK_SUFFIX, getDiskCommandForPrimary, "exe_command_failed.html");
		} catch (DataSourceErrorException e) {			
			if (getSecondaryIP() == null) {				
				logger.error(this.logPrefix + " - Error executing command against primary service processor " + this.getPrimaryIP());
			    throw e;
			} else {				
				if (logger.isDebugEnabled()) {
					logger.warn(this.logPrefix + " - Failed to execute command against primary service processor " + this.getPrimaryIP() + " - trying secondary processor", e);
				}
			}						
							
			this.serviceProcessorIP = getSecondaryIP();
			// getSecondaryIP() here equals serviceProcessorIP, which was just assigned.
			List<String> getDiskCommandForSecondary = buildNaviCommand(getSecondaryIP(), GET_DISK_SUFFIX);
			try {
				this.getDiskReader = runCommand(serviceProcessorIP, GET_DISK_SUFFIX, getDiskCommandForSecondary, "exe_command_failed.html");
			} catch (DataSourceErrorException e1) {
				logger.error(this.logPrefix + " - Error executing command against secondary service processor " + serviceProcessorIP);
				throw e1;				
			}
		}
	
		// Any exception from getAll is passed on, so in simulation a getLun recording can stand in
		// for it.
		List<String> getAllCommand = buildNaviCommand(this.serviceProcessorIP, "getAll");
		try {
		    getAllReader = runCommand(this.serviceProcessorIP, "getAll", getAllCommand, "exe_command_failed.html");		
		    useGetLunForGetAllWhenSimulating = false;
		}
		catch (Exception e) { //got an exception on getAll recording.  See if we should try getLUN to simulate getAll data
			// In simulation this substitutes getLun output and sets the flag; otherwise it
			// rethrows DataSourceErrorException or FrameworkException.
			tryGetLunForGetAllIfSimulating(e);
		}
		List<String> metalunCommand = buildMetaLunCommand(this.serviceProcessorIP);
		metaLunReader = runCommand(this.serviceProcessorIP, "metaLun", metalunCommand, "exe_command_failed.html");
		
		List<String> thinlunCommand = buildThinLunCommand(this.serviceProcessorIP);
		thinLunReader = runCommand(this.serviceProcessorIP, THINLUN_SUFFIX, thinlunCommand, "exe_command_failed.html");
		
		List<String> lunListCommand = buildLunListCommand(this.serviceProcessorIP);
		lunListFileName = runCommand(this.serviceProcessorIP, LUN_LIST_SUFFIX, lunListCommand, "exe_command_failed.html");

	}
	/**
	 * Targets the address given by the caller rather than serviceProcessorIP; the recording is
	 * still told apart by that address, which the process framework uses as its recording key.
	 */
	public Reader runGetControlCommand(String processorIP) throws DataSourceErrorException, FrameworkException
	{
		List<String> getControlCommand = buildGetControlCommand(processorIP);
		return runCommand(processorIP, GET_CONTROL_SUFFIX, getControlCommand, "exe_command_failed.html");
	}

	/**
	 * Scans the storage pool output: pool name lines are remembered for logging, and each disk
	 * header line starts a count. Returns false at the first pool whose count is zero or -1. Any
	 * exception while parsing returns true, so a parse problem never triggers the other-processor
	 * retry.
	 */
	private boolean areAllPoolsReportingDisks(Reader storagePoolReader) {
		CLIReader reader = null;
		try {
			reader = new CLIReader(storagePoolReader, new Pattern[] { Util.errorRegex });

			String poolName = null;
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher poolNameMatcher = Util.poolNameRegex.matcher(line);
				if (poolNameMatcher.matches()) {
					poolName = line;
					continue;
				}

				Matcher diskHeaderMatcher = Util.poolDiskRegex.matcher(line);
				if (diskHeaderMatcher.matches()) {
					// The reader is shared, so the count advances it past the disk lines, and the
					// outer loop resumes at the line where counting stopped.
					int numDisks = getNumberOfStoragePoolDisks(reader);
					if (logger.isDebugEnabled()) {
						logger.debug(this.logPrefix + " - " + poolName + ": " + numDisks);
					}

					if (numDisks <= 0) {
						return false;
					}
				}
			}

			return true;
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug(this.logPrefix + " - unable to determine if storage pools are reporting disks: "
						+ e.getMessage(), e);
			}
			// Returning true keeps the original output in the caller.
			return true;
		} finally {
			IOUtils.closeQuietly(reader);
		}
	}

	/**
	 * Assuming the reader is positioned at the start of a "Disks:" block within the storage pool command output, count
	 * the disks reported for the pool
	 * 
	 * @param reader
	 * @return number of disks in the block, or -1 if the end of the output was reached first
	 * @throws IOException
	 */
	final int getNumberOfStoragePoolDisks(CLIReader reader) throws IOException {
		// Example: after a disk header, two disk-name lines, a blank line and then a pool LUN line
		// give 2, and the LUN line is pushed back with reuseCachedLineOnce for the caller. Lines
		// that match neither pattern are skipped. Reaching end of input gives -1, which the caller
		// treats like zero disks.
		int numDisks = 0;
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty()) {
				continue;
			}

			Matcher diskMatcher = Util.diskNameRegex.matcher(line);
			if (diskMatcher.matches()) {
				numDisks++;
				continue;
			}

			Matcher m = Util.poolLUNRegex.matcher(line);
			if (m.matches()) {
				// we hit another section within the record, we are done looking for disks
				reader.reuseCachedLineOnce();
				return numDisks;
			}
		}

		// we reached the end of the record, so we can't get its disks
		return -1;
	}

	/**
	 * Example: with primary P and secondary S, passing P gives S. With no secondary, or when both
	 * addresses are equal, the set empties and null is returned. If ip matches neither, one of the
	 * two addresses comes back in HashSet order.
	 */
	private String getOtherIp(final String ip) {
		Set<String> ips = new HashSet<String>(2);
		ips.add(this.getPrimaryIP());

		if (this.getSecondaryIP() != null) {
			ips.add(this.getSecondaryIP());
		}

		ips.remove(ip);
		return ips.isEmpty() ? null : ips.iterator().next();
	}
	
	/**
	 * Sets the flag to true only after the getLun recording was run successfully in simulation, so
	 * consumers know to parse getAllReader as getLun output.
	 */
	private void tryGetLunForGetAllIfSimulating(Exception e) throws DataSourceErrorException, FrameworkException {
		if (this.basePackage.isSimulating()) {
			//no data was found for getAll recording running AcqProcess in simulation.  Try an getLun recording (only when simulating)
			List<String> getLunCommand = buildNaviCommand(this.serviceProcessorIP, "getLun");
			this.getAllReader = runCommand(this.serviceProcessorIP, "getLun", getLunCommand, "exe_command_failed.html"); 
			useGetLunForGetAllWhenSimulating = true;
		}
		else {
			// Cleared so consumers do not treat the result as getLun output.
			useGetLunForGetAllWhenSimulating = false; //turn off this mode
			if (DataSourceErrorException.class.isInstance(e)) {
				throw (DataSourceErrorException) e;
			}
			else if (FrameworkException.class.isInstance(e)) {
				throw (FrameworkException) e;
			}
			
		}
	}

	/**
	 * Writes a model file named "local_volumeUIDs" whose first two lines are "uid=" and "sn="
	 * followed by the map entries.
	 */
	public final void addLocalVolumeUidMapToRecording(String serverUID, String serverSerialNumber,
			Map<String, String> map) {
		addMapToRecording("local_" + VOLUME_UIDS_SUFFIX, "uid=" + serverUID + LINE_SEPARATOR + "sn="
				+ serverSerialNumber + LINE_SEPARATOR, map);
	}

	/**
	 * With a custom name "x" the file is "x_volumeUIDs", otherwise "volumeUIDs"; the header is a
	 * single "wwn=" line.
	 */
	public final void addRemoteVolumeUidMapToRecording(String customName, String serverWWN, Map<String, String> map) {
		String name = customName != null ? customName + "_" + VOLUME_UIDS_SUFFIX : VOLUME_UIDS_SUFFIX;
		addMapToRecording(name, "wwn=" + serverWWN + LINE_SEPARATOR, map);
	}

	public final void addMapToRecording(String name, Map<String, String> map) {
		addMapToRecording(name, null /* no header */, map);
	}

	/**
	 * Builds the header followed by one key=value line per entry in key order. Example: header
	 * "wwn=W" and map {b=2, a=1} give "wwn=W", "a=1", "b=2". A null map writes only the header. An
	 * IOException is logged, not thrown, so a failed write never stops collection.
	 */
	private void addMapToRecording(String customName, String header, Map<String, String> map) {
		try {
			StringBuilder builder = new StringBuilder();
			if (header != null) {
				builder.append(header);
			}

			if (map == null) {
				if (logger.isDebugEnabled()) {
					logger.debug(this.logPrefix + " - map is null for model: " + customName);
				}
			} else {
				// The TreeMap makes the file contents independent of the caller's map order; a
				// null key would throw here, since TreeMap rejects nulls under natural ordering.
				Map<String, String> sortedMap = new TreeMap<String, String>(map);
				for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
					builder.append(entry.getKey()).append("=").append(entry.getValue()).append(LINE_SEPARATOR);
				}
			}

			// getRecordingFileForFileName rebuilds this name from the same output type, the custom
			// name and ".txt" to read it back.
			DSFileWriter fw = this.recordingSample.createTextualOutputFile(this.config,
					DataSourceOutputFileType.model, customName, "txt");
			fw.write(builder.toString());
			fw.close();

		} catch (IOException e) {
			logger.error("failed to write \"" + customName + "\" map: " + e.getMessage(), e);
		}
	}

	/**
	 * Reads from the configuration's current simulation sample, not from recordingSample, so it
	 * finds files written during an earlier recording run.
	 */
	public DSInputStream getRecordingFileForFileName(String customName) {
		final String fileName = DataSourceOutputFileType.model + "_" + customName + ".txt";
		return config.getCurrentSimulationSample().getStream(fileName);
	}

	/**
	 * All result getters hand out the shared reader itself; a reader consumed by one caller is not
	 * rewound for the next.
	 */
	public Reader getGetAllResults() {
		return getAllReader;
	}

	public Reader getLocalVersionResults() {
		return localVersionReader;
	}

	public Reader getMirrorSyncResults() {
		return mirrorSyncReader;
	}

	public Reader getMirrorAsyncResults() {
		return mirrorAsyncReader;
	}

	public Reader getMetaLunResults() {
		return metaLunReader;
	}

	public Reader getThinlunResults() {
		return thinLunReader;
	}

	public Reader getLunListResults() {
		return lunListFileName;
	}
	
	public Reader getLunListAllResults() {
		return lunListAllReader;
	}
	
	public Reader getAutoTieringStateResults() {
		return autoTieringCmdReader;
	}
	
	public Reader getStoragePoolResults() {
		return storagePoolReader;
	}
	
	public Reader getDiskResults() {
		return getDiskReader;
	}
	
	/**
	 * Null until a retrieve method has run.
	 */
	public String getServiceProcessorIP() {
		return this.serviceProcessorIP;
	}
	
	public Reader getNetworkAdminAReader() {
		return networkAdminAReader;
	}
	public Reader getNetworkAdminBReader() {
		return networkAdminBReader;
	}
	public Reader getNetworkAdminLocalReader() {
		return networkAdminLocalReader;
	}
	
    
    /**
     * Matching uses equals, which for Reader is identity, so only the exact A or B reader
     * instances map to an address; the local reader and unknown readers give null.
     */
    public String getTargetIpForNetworkAdminReader(Reader networkAdminReader) {
        if (networkAdminReader != null && networkAdminReader.equals(networkAdminAReader)) {
            return networkAdminATargetIP;
        }
        else if (networkAdminReader != null && networkAdminReader.equals(networkAdminBReader)) {
            return networkAdminBTargetIP;
        }
        return null;
    }

	/**
	 * Only the executable and "-help": no host, credentials or scope.
	 */
	private List<String> buildVersionCommand() throws DataSourceErrorException {
		List<String> commandList = new ArrayList<String>();

		StringBuilder debugStringBuilder = new StringBuilder();
		debugStringBuilder.append(logPrefix).append(" (version command) ");

		String exeCommand = getExeCommand();
		addToListAndBuilder(commandList, debugStringBuilder, exeCommand);
		addToListAndBuilder(commandList, debugStringBuilder, "-help");

		if (logger.isDebugEnabled()) {
			logger.debug(debugStringBuilder.toString());
		}

		return commandList;
	}

	private List<String> buildMetaLunCommand(String ip) throws DataSourceErrorException {
		return buildNaviCommand(ip, "metalun", "-list");
	}

	/**
	 * Plain form used only as the simulation retry when the "-all" form has no recording.
	 */
	private List<String> buildStoragePoolCommand(String ip) throws DataSourceErrorException {
		return buildNaviCommand(ip, "storagepool", "-list");
	}

	private List<String> buildStoragePoolAllCommand(final String ip) throws DataSourceErrorException {
		// STORAGE_POOL_SUFFIX doubles as the CLI verb here.
		return buildNaviCommand(ip, STORAGE_POOL_SUFFIX, "-list", "-all");
	}

	private List<String> buildThinLunCommand(final String ip) throws DataSourceErrorException {
		return buildNaviCommand(ip, "thinlun", "-list");
	}

	private List<String> buildLunListCommand(final String ip) throws DataSourceErrorException {
		// Performance-path LUN list; "-perfdata" distinguishes it from the "-all" list used by
		// retrieveRecordings.
		return buildNaviCommand(ip, "lun", "-list", "-perfdata");
	}

	private List<String> buildLunListAllCommand(final String ip) throws DataSourceErrorException {
		return buildNaviCommand(ip, "lun", "-list", "-all");
	}

	
	private List<String> buildAutoTieringStateCommand(final String ip) throws DataSourceErrorException {
		return buildNaviCommand(ip, "autotiering", "-info", "-state");
	}
	
	/**
	 * Build a list of command/arguments for listing synchronous mirrors against the specified IP address.
	 * 
	 * @param ip
	 * @return list of message parts
	 * @throws DataSourceErrorException
	 */
	private List<String> buildMirrorSyncCommand(String ip) throws DataSourceErrorException {
		// MIRROR_SUFFIX is the CLI verb; "-sync" or "-async" selects the mirror type.
		return buildNaviCommand(ip, MIRROR_SUFFIX, "-sync", "-list");
	}

	private List<String> buildMirrorAsyncCommand(String ip) throws DataSourceErrorException {
		return buildNaviCommand(ip, MIRROR_SUFFIX, "-async", "-list");
	}

	private List<String> buildGetAllCommand(String ip) throws DataSourceErrorException {
		// Lowercase "getall" is used here, while the performance path passes "getAll".
		return buildNaviCommand(ip, "getall");
	}
	
	private List<String> buildStorageGroupCommand(String ip, String storageGroupName) throws DataSourceErrorException {
		return buildNaviCommand(ip, "storagegroup", "-list", "-gname", storageGroupName);
	}
	
	private List<String> buildGetControlCommand(String ip) throws DataSourceErrorException {
		return buildNaviCommand(ip, "getcontrol");
	}

	private List<String> buildNetworkAdminCommandToGetSPIpForSPId(String ip,  String spID) throws DataSourceErrorException {
		return buildNaviCommand(ip, "networkadmin", "-get", "-sp", spID);
	}
	
	private List<String> buildNetworkAdminCommandToGetSPIpAndName(String ip) throws DataSourceErrorException {
		return buildNaviCommand(ip, "networkadmin", "-get");
	}
	
	/**
	 * No separator is inserted, so the configured CLI path must already end with one.
	 */
	private String getExeCommand() {
		return this.config.getCliPath() + this.config.getSecureCliExecutable();
	}

	/**
	 * Build a list of command/arguments for executing the Navisphere CLI against the specified IP address using the
	 * configured user, password, scope and port.
	 * 
	 * @param ip
	 * @return list of message parts
	 * @throws DataSourceErrorException
	 */
	private List<String> buildNaviCommand(final String ip, final String... commands)
			throws DataSourceErrorException {
		// Order is fixed: executable, then flag/value pairs for host, user, password, scope and
		// port, then the given verb and arguments. Example: ("ip", "metalun", "-list") gives [exe,
		// -h, ip, -User, u, -Password, p, -Scope, s, -port, n, metalun, -list]. The storage pool
		// retry relies on "-h" being present, and the SSH retry removes these pairs by value.
		List<String> commandList = new ArrayList<String>();

		StringBuilder debugStringBuilder = new StringBuilder();
		debugStringBuilder.append(logPrefix).append(" ");

		String exeCommand = getExeCommand();
		addToListAndBuilder(commandList, debugStringBuilder, exeCommand);

		addToListAndBuilder(commandList, debugStringBuilder, "-h", ip);
		addToListAndBuilder(commandList, debugStringBuilder, "-User", config.getUser());
		// The list gets the real password while the debug string shows asterisks; the process
		// framework masks it separately by position.
		addToListAndBuilder(commandList, debugStringBuilder, "-Password", config.getPassword(), true);
		addToListAndBuilder(commandList, debugStringBuilder, "-Scope", config.getSecureClientScope());
		addToListAndBuilder(commandList, debugStringBuilder, "-port", config.getPort());

		for (String command : commands) {
			addToListAndBuilder(commandList, debugStringBuilder, command);
		}

		if (logger.isDebugEnabled()) {
			logger.debug(debugStringBuilder.toString());
		}

		return commandList;
	}

	/**
	 * Adds a single token to the command and echoes it into the debug text.
	 */
	private void addToListAndBuilder(List<String> list, StringBuilder sb, String s) {
		list.add(s);
		sb.append(s);
		sb.append(" ");
	}

	private void addToListAndBuilder(final List<String> list, final StringBuilder sb, final String flag,
			final String value) {
		addToListAndBuilder(list, sb, flag, value, false);
	}

	/**
	 * Flag and value are always added as two separate list elements, which the "-h" lookup and the
	 * password masking depend on.
	 */
	private void addToListAndBuilder(final List<String> list, final StringBuilder sb, final String flag,
			final String value, final boolean hideValue) {
		list.add(flag);
		list.add(value);
		appendToBuilder(sb, flag, value, hideValue);
	}

	private void appendToBuilder(final StringBuilder sb, final String flag, final String value, final boolean hideValue) {
		sb.append(flag);
		sb.append(" ");
		if (hideValue) {
			sb.append("*******");
		} else {
			sb.append(value);
		}
		sb.append(" ");
	}

	/**
	 * Run a command on remote host (real or simulated)
	 * 
	 * @param key key to recording in simulated data and/or suffix to use when writing recording to a directory
	 * @param command NaviSphere CLI command to run
	 * @return reader to input after command runs
	 * @throws DataSourceErrorException if something goes wrong
	 */
	private Reader runCommand(final String ip, final String key, final List<String> command,
			final String errorFile) throws DataSourceErrorException, FrameworkException {
		// Runs the command by SSH or by process framework. For a null or nonzero exit code, reads
		// the output as text and checks known phrases in order; the first match throws a typed
		// error. An unmatched failure is only debug-logged and its output is still returned. An
		// IOException becomes an external-utility error tied to errorFile.
		try {
			final Result result;
			if (sshClient != null) {
				result = runCommandUsingSshFramework(command);
			} else {
				result = runCommandUsingProcessFramework(key, ip, command);
			}

			assert result != null;

			final Integer exitValue = result.exitCode();
			// A null exit code is handled as a failure.
			if (exitValue == null || exitValue.intValue() != 0) {
				String content = result.standardOutAsStr();

	            // Order matters when output contains several phrases: authentication is reported
	            // before path and connection problems.
	            if (containsCaseInsensitiveMatch(content, "authentication failed")) {
	                throw DataSourceErrorException.createWithoutEnhanced(
	                    DataSourceErrorType.INVALID_LOGIN_CREDENTIALS,
	                    "Authentication failed. Check your login credentials",
	                    "Authentication failed. Check your login credentials");
	            } else if (containsCaseInsensitiveMatch(content, "The system cannot find the path specified")) {
	                throw DataSourceErrorException.createWithoutEnhanced(
	                    DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
	                    "Incorrect Navicli path", "Incorrect Navicli path");
	            } else if (containsCaseInsensitiveMatch(content, "Error returned from the target")) {
	            	throw DataSourceErrorException.createWithoutEnhanced(
	            			DataSourceErrorType.CONNECTING,
	            			"IP may not be a CLARiiON device", "IP may not be a CLARiiON device");
	            } else if (containsCaseInsensitiveMatch(content, "Could not connect to the specified host") ||
	            		containsCaseInsensitiveMatch(content, "a network error")) {
	            	throw DataSourceErrorException.createWithoutEnhanced(
	            			DataSourceErrorType.CONNECTING,
	            			"Connection failed. IP may not be correct or connectivity may be down",
	            			"Connection failed. IP may not be correct or connectivity may be down");
	            } else if (containsCaseInsensitiveMatch(content, "Unable to access jarfile")) {
	                final String msg = "Unable to retrieve Meta LUNs: " + content.trim();
                    EnhancedErrorDetail enhancedErrorDetail = new EnhancedErrorDetail("jar_command_failed.html",
                        config.getIP(), "Error Executing java -jar navicli.jar");
                    enhancedErrorDetail.addParam("ip", config.getIP());
                    enhancedErrorDetail.addParam("user", config.getUser());
                    enhancedErrorDetail.addParam("navicli.install.dir", config.getCliPath());
                    throw DataSourceErrorException.createWithEnhanced(
                        DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, msg, enhancedErrorDetail);
	            } else if (logger.isDebugEnabled()) {
	            	logger.debug(this.logPrefix + " - child process exits with long=" + exitValue);
	            }
			}

			// Called after standardOutAsStr on failures, so the captured output is read a second
			// time here.
			return result.getStandardOutAsReader();
		} catch (IOException e) {
			// errorFile fills both constructor arguments of the error detail.
			EnhancedErrorDetail eed = new EnhancedErrorDetail(errorFile, errorFile);
			eed.addParam("IP", ip);
			eed.addParam("INSTALLDIR", config.getCliPath());
			eed.setGuiMessage("Command Failed");

			throw DataSourceErrorException.createWithEnhanced(
					DataSourceErrorType.EXECUTING_EXTERNAL_RECORDING_UTILITY, "Error executing external command",
					eed);
		}
	}

	/**
	 * Run a command using the acquisition framework's SshClient.
	 * 
	 * @param command
	 * @return acquisition framework's process result
	 * @throws DataSourceErrorException
	 */
	@SuppressWarnings("rawtypes")
	private Result runCommandUsingSshFramework(Collection command) throws DataSourceErrorException {
		// Joins the command into one space-separated string for the remote shell and times the
		// call. In simulation, a RequestNotFoundException cause triggers one retry without the
		// user, password, scope and port pairs and with "naviseccli" replaced by "navicli". Other
		// errors propagate.
		String commandAndArgs = ParseUtils.toSpaceSeparatedString(command);

		long startTime = System.currentTimeMillis();

		ExecResult commandResult = null;
		try {
			commandResult = sshClient.executeCommand(commandAndArgs);
		} catch (DataSourceErrorException de) {
			if (config.isSimulating() && de.getCause() instanceof RequestNotFoundException) {
				// try again using navicli, without the secure login credentials
				command.remove("-User");
				command.remove(config.getUser());
				command.remove("-Password");
				command.remove(config.getPassword());
				command.remove("-Scope");
				command.remove(config.getSecureClientScope());
				command.remove("-port");
				command.remove(config.getPort());
				commandAndArgs = ParseUtils.toSpaceSeparatedString(command);
				commandAndArgs = StringUtils.replace(commandAndArgs, "naviseccli", "navicli");
				commandResult = sshClient.executeCommand(commandAndArgs);
			} else {
				throw de;
			}
		}

		long endTime = System.currentTimeMillis();
		long runtime = endTime - startTime;
		// The simulated flag comes from basePackage rather than from the SSH result.
		return new Result(Integer.valueOf(Objects.requireNonNull(commandResult).getExitStatus()),
				commandResult.getOut(), runtime, basePackage.isSimulating());
	}

	/**
	 * Run the command using the acquisition {@link AcqProcess} framework
	 * 
	 * @param key
	 * @param ip
	 * @param command
	 * @return acquisition framework's process result
	 * @throws DataSourceErrorException
	 * @throws FrameworkException
	 */
	private Result runCommandUsingProcessFramework(final String key, final String ip, final List<String> command)
			throws DataSourceErrorException, FrameworkException {
		// In simulation, checks the recording's description properties for key + "-" + ip.
		// Optional commands return EMPTY_SIMULATED_RESULT when it is absent. Recordings without a
		// terminate state then get default exit and runtime entries. The command is then run, or
		// replayed, through AcqProcess with the password masked.
		String fileSuffix = key;
		if (config.isSimulating()) {
			// this is the simulation blurb at the top of the recording
			final Properties props = this.basePackage.getConfiguration().getCurrentSimulationSample()
					.getDescription();

			// check to see if we have a recording that specifically names the device IP
			String propKey = key + "-" + ip;
			// Example: key "mirror-sync" at address X first looks for "mirror-sync-X", then
			// "mirror-X", switching the file suffix to "mirror" when the fallback is used.
			if (MIRROR_SYNC_SUFFIX.equals(key)) {
				if (!props.containsKey(propKey)) {
					propKey = MIRROR_SUFFIX + "-" + ip;
					fileSuffix = MIRROR_SUFFIX;
				}

				// if we still can't find a matching recording for the device, return an empty result
				if (!props.containsKey(propKey)) {
					return EMPTY_SIMULATED_RESULT;
				}
			} else if (MIRROR_ASYNC_SUFFIX.equals(key)) {
				// there's no asynchronous mirror data collected in some environments
				if (!props.containsKey(propKey)) {
					return EMPTY_SIMULATED_RESULT;
				}
			} else if (STORAGE_POOL_SUFFIX.equals(key) || THINLUN_SUFFIX.equals(key)) {
				if (!props.containsKey(propKey)) {
					return EMPTY_SIMULATED_RESULT;
				}
			} else if (LUN_LIST_SUFFIX.equals(key)) {
				if (!props.containsKey(propKey)) {
					return EMPTY_SIMULATED_RESULT;
				}
			}
			else if (AUTOTIERING_SUFFIX.equals(key))
			{
				if (!props.containsKey(propKey))
				{
					return EMPTY_SIMULATED_RESULT;
				}
			}

			// simulate a success, since the exit code most probably won't matter for simulation purposes
			if (!props.containsKey(propKey + "_terminateState")) {
				props.setProperty(propKey + "_exitCode", "0");
				props.setProperty(propKey + "_runtime", "-1");
				props.setProperty(propKey + "_terminateState", "NORMAL");
			}
		}

		// Example: with "-Password" at index 5, index 6 is masked. The size check stops a trailing
		// flag from masking a position past the end.
		final Set<Integer> maskParameters = new HashSet<Integer>();
		int count = 0;
		for (String s : command) {
			if ("-password".equalsIgnoreCase(s) && (count != command.size() - 1)) {
				maskParameters.add(count + 1);
			}
			count++;
		}

		final AcqProcess.Builder processBuilder = new AcqProcess.Builder(command, this.basePackage);
		// Merging stderr into stdout lets runCommand find error phrases in the one captured
		// output.
		processBuilder.redirectErrorStream(true);
		processBuilder.directory(this.config.getBinDirectory());
		processBuilder.recordingFileSuffix(fileSuffix);
		// The address is the recording key and the command key is the file suffix, so the same
		// command against two addresses is recorded twice.
		processBuilder.recordingKey(ip);
		processBuilder.timeout(this.config.getProcessTimeoutSeconds());
		processBuilder.inactivityTimeout(this.config.getProcessInactivityTimeoutSeconds(), TimeUnit.SECONDS);
		processBuilder.maskParameters().addAll(maskParameters);
		// A new consumer per process, so state machine progress never carries over between
		// commands; the input pipe lets it answer the certificate prompt.
		processBuilder.outConsumer(new NaviCliOutputConsumer());
		processBuilder.inputPipeEnabled(true);

		final AcqProcess childProc = processBuilder.start();
		// Blocks until the process exits or one of the configured timeouts ends it.
		final AcqProcess.Result processResult = childProc.waitFor();

		return new Result(processResult.exitCode(), processResult.standardOut(), processResult.standardErr(),
				processResult.runtime(), processResult.wasSimulated());
	}

	/**
	 * Each phrase is compiled as a case-insensitive regex and searched anywhere in the content;
	 * the first hit returns true.
	 */
	private boolean containsCaseInsensitiveMatch(String content, String... patterns) throws IOException {
		for (String pattern : patterns) {
			Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(content);
			if (m.find()) {
				return true;
				 }
		}
		return false;
	}

	public boolean useGetLunForGetAllWhenSimulating() {
		return useGetLunForGetAllWhenSimulating;
	}
	
	/**
	 * Closes quietly, so close errors are ignored; the fields keep their references afterwards.
	 */
	public void closeReaders() {
		IOUtils.closeQuietly(this.getAllReader);
		IOUtils.closeQuietly(this.localVersionReader);
		IOUtils.closeQuietly(this.metaLunReader);
		IOUtils.closeQuietly(this.thinLunReader); //free file handle
		IOUtils.closeQuietly(this.storagePoolReader);
		IOUtils.closeQuietly(this.mirrorSyncReader);
		IOUtils.closeQuietly(this.mirrorAsyncReader);
		IOUtils.closeQuietly(this.getDiskReader);
		IOUtils.closeQuietly(this.networkAdminAReader);
		IOUtils.closeQuietly(this.networkAdminBReader);
		IOUtils.closeQuietly(this.networkAdminLocalReader);
	}
	public Map<String, String> getStorageProcessorNameAndIPs() {
		return this.config.getSpNameAndIps();
	}
	
	public String getPrimaryIP() {
		return this.config.getPrimaryIP();
	}
	
	public String getSecondaryIP() {
		return this.config.getSecondaryIP();
	}


	/**
	 * In the two-address case each processor is queried independently, so one failure does not
	 * stop the other. Otherwise three queries run against serviceProcessorIP in sequence; a
	 * failure stops the remaining ones, and the target addresses are set only if all three
	 * succeed. All errors are logged, never thrown.
	 */
	private void retrieveStorageProcessorIpAndNameFromDevice()
	{
		try
		{
			if (getPrimaryIP() != null && getSecondaryIP() != null) 
			{
				try
				{
					this.networkAdminAReader = runNetworkAdminCommandToGetSPIpAndName(getPrimaryIP());
					networkAdminATargetIP = getPrimaryIP();
				}
				catch (DataSourceErrorException ea) {
					logger.error("Networkadmin command failed against Storage Processor "+getPrimaryIP());
				}
				
				try
				{
					this.networkAdminBReader = runNetworkAdminCommandToGetSPIpAndName(getSecondaryIP());
					networkAdminBTargetIP = getSecondaryIP();
				}
				catch (DataSourceErrorException eb)  
				{
					logger.error("Networkadmin command failed against Storage Processor "+getSecondaryIP());
				}
			}
			else {				
				try
				{
					// The unfiltered query goes first; the per-SP queries for "a" and "b" follow
					// against the same address.
					this.networkAdminLocalReader = runNetworkAdminCommandToGetSPIpAndName(getServiceProcessorIP());
					this.networkAdminAReader = runNetworkAdminCommandToGetSPIpForSPId(getServiceProcessorIP(), "a");
					this.networkAdminBReader = runNetworkAdminCommandToGetSPIpForSPId(getServiceProcessorIP(), "b");
					networkAdminATargetIP = getServiceProcessorIP();
					networkAdminBTargetIP = getServiceProcessorIP();
				}
				catch (DataSourceErrorException ea) {
					logger.error("Networkadmin command failed against Storage Processor "+getServiceProcessorIP());
				}				
			}
		}
		catch (FrameworkException fe) {
			logger.error("Get framework exception "+fe.getMessage());
		}
		
	}

	public boolean isSimulating() {
		return this.config.isSimulating();
	}
	/**
	 * Result of running an external process. This abstraction hides who is really providing the data (process output,
	 * ssh, simulator, etc...)
	 */
	public static final class Result {
		/**
		 * Exactly one of standardOutFile and standardOutContent is set, chosen by the constructor
		 * used; the output accessors branch on which one is non-null.
		 */
		private final Integer exitCode;
		private final File standardOutFile;
		private final InputSource standardOutContent;
		private final File standardErrFile;
		private final long runtime;
		private final boolean wasSimulated;

		/**
		 * File-backed form built from a process framework result; standardOutContent stays null.
		 */
		Result(Integer exitCode, File standardOutFile, File standardErrFile, long runtime, boolean wasSimulated) {
			this.exitCode = exitCode;
			this.standardOutFile = standardOutFile;
			this.standardOutContent = null;

			assert standardOutFile != null;

			this.standardErrFile = standardErrFile;
			this.runtime = runtime;
			this.wasSimulated = wasSimulated;
		}

		/**
		 * Stream-backed form used for SSH output and for the empty simulated result; no files are
		 * involved.
		 */
		Result(Integer exitCode, InputSource content, long runtime, boolean wasSimulated) {
			this.exitCode = exitCode;
			this.standardOutFile = null;

			assert content != null;

			this.standardOutContent = content;
			this.standardErrFile = null;
			this.runtime = runtime;
			this.wasSimulated = wasSimulated;
		}

		public Integer exitCode() {
			return exitCode;
		}

		public File standardOut() {
			return standardOutFile;
		}

		/**
		 * Assuming the stream hasn't already been captured or consumed, return a reader over the data read back from
		 * the process
		 * 
		 * @return captured data as reader
		 * @throws IOException
		 */
		public Reader getStandardOutAsReader() throws IOException {
			// Stream content takes priority and is decoded as UTF-8; the source is opened again on
			// each call.
			if (standardOutContent != null) {
				return new BufferedReader(new InputStreamReader(standardOutContent.openStream(),
						StandardCharsets.UTF_8));
			} else {
				return new BufferedReader(new FileReader(Objects.requireNonNull(standardOutFile)));
			}
		}

		/**
		 * Assuming the stream hasn't already been captured or consumed, return the string read back from the process
		 * 
		 * @return captured data as string
		 * @throws DataSourceErrorException
		 */
		public String standardOutAsStr() throws DataSourceErrorException {
			// Reads the whole output; runCommand calls this only for failed exits before asking
			// for the reader.
			if (standardOutContent != null) {
				return convertToString(standardOutContent);
			} else {
				return convertToString(standardOutFile);
			}
		}

		public long runtime() {
			return runtime;
		}

		public boolean wasSimulated() {
			return wasSimulated;
		}

		@Override
		public String toString() {
			return "{exitCode=" + exitCode + ", runtime=" + runtime + ", outFileName="
					+ (standardOutFile != null ? standardOutFile.getName() : "null") + ", errFileName="
					+ (standardErrFile != null ? standardErrFile.getName() : "null") + ", simulated="
					+ wasSimulated + "}";
		}

		/**
		 * Convert the specified file to a string
		 * 
		 * @param file
		 * @return string representation, or null if there is no file
		 * @throws DataSourceErrorException
		 */
		private String convertToString(final File file) throws DataSourceErrorException {
			// Returns null for a missing file; read errors become an internal data source error.
			if (file == null) {
				return null;
			}

			try {
				return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
			} catch (IOException ioe) {
				final String message = "IO error in AcqProcess.Result string conversion";
				throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message, ioe);
			}
		}

		private String convertToString(final InputSource source) throws DataSourceErrorException {
			try {
				return IOUtils.toString(source.openStream(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				final String message = "Error converting command output to string: " + e.getMessage();
				throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message, e);
			}
		}
	}
	
	/**
	 * Feeds every output line to two independent state machines and stores whichever state each
	 * returns, so each advances on its own.
	 */
	static class NaviCliOutputConsumer implements AcqProcessOutputConsumer {
		private StreamState badOutputState = new BadOutputState();
		private StreamState acceptCertificateState = new CertificateErrorMatcherState();

		@Override
		public void receiveLine(final ByteLine line, final AcqProcessInputPipe inputPipe) throws FatalOutputException {
			badOutputState = badOutputState.nextState(line, inputPipe);
			acceptCertificateState = acceptCertificateState.nextState(line, inputPipe);
		}
	}
	
	/**
	 * Throws only when isComplete is false and the line's length equals its capacity, and every
	 * byte equals the first. Example: a full buffer of identical bytes is fatal, while a full
	 * buffer of mixed bytes or a short line passes through.
	 */
	private static class BadOutputState implements StreamState {
		@Override
		public final StreamState nextState(final ByteLine line, final AcqProcessInputPipe inputPipe)
				throws FatalOutputException {

			if (line.isComplete() || line.length() != line.getCapacity()) { // line wasn't completely filled
				return this;
			}

			// line was completely filled, look for matching byte sequence
			final int lineLength = line.length();
			final byte b0 = line.byteAt(0);
			boolean isSameValue = true; // set to false when a different byte is observed
			for (int i = 1; i < lineLength; i++) {
				if (line.byteAt(i) != b0) {
					isSameValue = false;
					break;
				}
			}

			// Masking with 0xFF prints the byte as unsigned, so -1 appears as "ff" rather than a
			// sign-extended value.
			if (isSameValue) {
				// assume this is a bug or the recording is corrupted
				throw new FatalOutputException("Detected invalid sequence of " + lineLength + " 0x"
						+ Integer.toHexString(b0 & 0xFF) + " bytes");
			}

			// otherwise line is filled with different data that we can't interpret, so return ourself
			return this;
		}
	}
	
	/**
	 * Waits for the certificate warning prefix and then hands off to the prompt matcher.
	 * prefixNotFound throws, so this state relies on PrefixMatcherState never reporting a miss for
	 * this prefix.
	 */
	private static class CertificateErrorMatcherState extends PrefixMatcherState {
		public CertificateErrorMatcherState() {
			super("Unable to validate the identity of the server.");
		}

		@Override
		protected StreamState prefixFound(final ByteLine line, final AcqProcessInputPipe inputPipe)
				throws FatalOutputException {
			return new CertificatePromptMatcherState();
		}

		@Override
		protected StreamState prefixNotFound(ByteLine line, final AcqProcessInputPipe inputPipe)
				throws FatalOutputException {
			throw new IllegalStateException("Should never stop searching");
		}
	}
	
	/**
	 * Waits for the prompt line; on a match or a miss it always returns to the warning matcher, so
	 * a later warning in the same output is handled again.
	 */
	private static class CertificatePromptMatcherState extends PrefixMatcherState {
		public CertificatePromptMatcherState() {
			super("Would you like to [1]", 10);
		}

		@Override
		protected StreamState prefixFound(final ByteLine line, final AcqProcessInputPipe inputPipe)
				throws FatalOutputException {
			try {
				// Answers the prompt with option 1 and flushes so the child process receives it
				// immediately; a write failure is only logged, and the process keeps waiting on
				// its prompt.
				inputPipe.writeln("1");
				inputPipe.flush();
				logger.warn("Accepted invalid certificate for session");
			} catch (IOException e) {
				logger.warn("Failed to accept invalid certificate for session: " + e.getMessage());
			}

			return new CertificateErrorMatcherState();
		}

		@Override
		protected StreamState prefixNotFound(ByteLine line, final AcqProcessInputPipe inputPipe)
				throws FatalOutputException {
			return new CertificateErrorMatcherState();
		}
	}

}
