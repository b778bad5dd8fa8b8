/*
 * Builds the in-memory Clariion storage model from recorded CLI outputs supplied by a
 * RecordingsHandler, filling the ClariionInstance held by the model root. buildRoot is the single
 * entry point: it wraps the get-all output and the optional networkadmin outputs in CLIReaders,
 * checks for credential and agent errors, then walks the get-all output section by section,
 * delegating most parsing to Util. Meta LUNs, pools, thin LUNs, auto-tiering, tier policies,
 * mirrors and extra storage groups come from separate recordings. The shared get-all reader is
 * only reset before some sections; the others continue from where the previous parser stopped, so
 * the call order must follow the stanza order of the output. On parse failures the agent and
 * client revisions are compared so a version mismatch is reported first, and at the end storage
 * processors still lacking an IP get one from the configuration.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.builders;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.ClariionDatasource;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.config.ClariionConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionBaseLUN;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionInstance;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionMirror;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionModelRoot;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionStorageGroup;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionStorageProcessor;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.parsing.CLIReader;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Each instance serves one build: the model root, recordings and configuration are fixed at
 * construction and buildRoot fills the root's instance in place.
 */
public class ClariionModelBuilder {

	/**
	 * The logger is created for ClariionDatasource, not this class, so messages from this builder
	 * appear under the datasource's logging category.
	 */
	private static final Logger logger = Logger.getLogger(ClariionDatasource.class);
	private final ClariionConfiguration configuration;
	private final String logPrefix;
	private final ClariionModelRoot modelRoot;
	private final RecordingsHandler recordingsHandler;

	/**
	 * The log prefix is read once from the model root here, so modelRoot must be non-null and
	 * already carry its prefix.
	 */
	public ClariionModelBuilder(ClariionModelRoot modelRoot, RecordingsHandler recordingsHandler, ClariionConfiguration configuration) {
		super();
		this.configuration = configuration;
		this.logPrefix = modelRoot.getLogPrefix();
		this.modelRoot = modelRoot;
		this.recordingsHandler = recordingsHandler;
	}

	private ClariionConfiguration getConfiguration() {
		return configuration;
	}

	private String getLogPrefix() {
		return logPrefix;
	}

	/**
	 * buildRoot - This method builds up the Clariion Model from the recorded CLI results.
	 *
	 * @throws DataSourceErrorException
	 * @throws SchemaException
	 * @throws FrameworkException
	 */
	public void buildRoot() throws DataSourceErrorException, SchemaException, FrameworkException {
		// Declared outside the try so the finally block can close whichever readers were opened
		// before a failure; IOUtils.closeQuietly ignores the ones still null.
		CLIReader getAllReader	= null;
		CLIReader networkAdminAReader 	= null;
		CLIReader networkAdminBReader = null;
		CLIReader networkAdminLocalReader = null;

		try {
			// The same four error patterns are handed to every CLIReader built over command output
			// in this method.
			getAllReader = new CLIReader(recordingsHandler.getGetAllResults(), new Pattern[] { Util.errorRegex, Util.couldNotConnectRegex, Util.invalidPortNumber, Util.userPasswordReqd  });

			// The credential check runs before anything else reads the get-all output; it marks
			// and resets the reader, so parsing below starts from the same position.
			checkAgentDenied(getAllReader);

			// Each networkadmin recording is optional; when absent its CLIReader stays null and
			// its processing near the end of this method is skipped.
			if (recordingsHandler.getNetworkAdminAReader() != null){
				networkAdminAReader = new CLIReader(recordingsHandler.getNetworkAdminAReader(),
								new Pattern[]{ Util.errorRegex, Util.couldNotConnectRegex, Util.invalidPortNumber, Util.userPasswordReqd });
			}
			if (recordingsHandler.getNetworkAdminBReader() != null){
				networkAdminBReader	= new CLIReader(recordingsHandler.getNetworkAdminBReader(),
								new Pattern[]{ Util.errorRegex, Util.couldNotConnectRegex, Util.invalidPortNumber, Util.userPasswordReqd });
			}

			if (recordingsHandler.getNetworkAdminLocalReader() != null){
				networkAdminLocalReader 	= new CLIReader(recordingsHandler.getNetworkAdminLocalReader(),
								new Pattern[]{ Util.errorRegex, Util.couldNotConnectRegex, Util.invalidPortNumber, Util.userPasswordReqd });
			}

			// Also marks and resets the get-all reader, so a healthy recording is left where the
			// credential check left it.
			checkAgentNotRunning(recordingsHandler.getServiceProcessorIP(), getAllReader);

			// The client revision is stored on the root before any model parsing, so the catch
			// blocks can compare it with the agent revision even when a later step fails.
			buildClientRevision(modelRoot);

			// Setup the Storage System
			ClariionInstance clariionInstance = Util.buildStorageInfo(modelRoot, getAllReader, getConfiguration());

			clariionInstance.setManageIp(recordingsHandler.getServiceProcessorIP());

			// Build the Packages
			getAllReader.reset();
			// Sections before the LUNs are each found by resetting the reader and searching
			// forward for the section's start line.
			getAllReader.fastForwardToLine(Util.agentHostInformationStartRegex);
			Util.buildSoftwarePackages(clariionInstance, getAllReader);

			// Build the HBAs and ports
			getAllReader.reset();
			getAllReader.fastForwardToLine(Util.hostAliasBlockStart);
			Util.buildHBAs(clariionInstance, getAllReader, logger, getConfiguration());
			// Storage processors and ports are parsed from where buildHBAs stopped, with no reset,
			// so they must follow the host alias block in the output.
			Util.buildStorageProcessorsAndPorts(clariionInstance, getAllReader, logger);

			// Build the Disks
			getAllReader.reset();
			getAllReader.fastForwardToLine(Util.diskStanzaStartRegex);
			Util.buildDisks(clariionInstance, getAllReader);

			// These four builders read their own recordings, not getAllReader, so its position
			// after the disk stanza is still in place for Util.buildLUNs below.
			buildMetaLUNs(clariionInstance);
			buildThinStoragePools(clariionInstance);
			buildThinLUNs(clariionInstance);
			buildAutotieringStatus(clariionInstance);

			// Build the LUNs
			Util.buildLUNs(clariionInstance, getAllReader);

			// The tier-policy pass runs after Util.buildLUNs and only when the instance reports
			// auto-tiering enabled, which is checked after the auto-tiering recording has been
			// read above.
			if(clariionInstance.isAutoTierEnabled()) {
				buildTierPolicyLUNs(clariionInstance);
			}

			// Build the RAID Groups
			Util.buildRaidGroups(clariionInstance, getAllReader);

			// Build the Storage Groups
			buildStorageGroups(clariionInstance, getAllReader, logger);

			//Build the Snap views, reserved pool
			getAllReader.reset();

			// Looks for whichever of four stanza headers comes first; the resume block that
			// carries storage processor serial numbers may precede the snap view or reserved pool
			// stanzas.
			CLIReader.Match resumeblock = getAllReader.returnGroupsFromMatchedPatterns(new Pattern[] { Util.ResumeInformationStartRegex, Util.snap_View_InformationStanzaStart, Util.snapviews_InformationStanzaStart, Util.reservedPoolStanzaStart });
			// processed records that the serial-number update already ran, so neither branch below
			// runs it a second time.
			boolean processed = false;
			if (resumeblock != null && resumeblock.getPatternMatched() != null && resumeblock.getPatternMatched().equals(Util.ResumeInformationStartRegex.toString())) {
				processed  = true;
				getAllReader.reuseCachedLineOnce();
				Util.updateStorageProcessorSerialNumber(clariionInstance, getAllReader);
			}
			// This second search decides the order of the remaining parsers: a snap view header
			// first selects the first branch, anything else (including the reserved pool header or
			// no match) the else branch.
			CLIReader.Match block = getAllReader.returnGroupsFromMatchedPatterns(new Pattern[] { Util.snap_View_InformationStanzaStart, Util.snapviews_InformationStanzaStart, Util.reservedPoolStanzaStart });

			getAllReader.reuseCachedLineOnce();

			// In this branch the stanzas are consumed as snap views, mirrors, clone groups,
			// reserved LUN pool, then the serial-number update if the resume block was not found
			// earlier.
			if (block != null && block.getPatternMatched() != null &&
					(block.getPatternMatched().equals(Util.snap_View_InformationStanzaStart.toString())
							|| block.getPatternMatched().equals(Util.snapviews_InformationStanzaStart.toString()))) {
				Util.buildSnapViewInformation(clariionInstance, getAllReader);
				buildAllMirrors(clariionInstance, getAllReader);
				Util.buildCloneGroups(clariionInstance, getAllReader);
				Util.buildReservedLUNPool(clariionInstance, getAllReader);
				if (!processed) {
					getAllReader.reuseCachedLineOnce();
					Util.updateStorageProcessorSerialNumber(clariionInstance, getAllReader);
				}
			}
			else {
				// Here the reserved LUN pool is parsed before snap views, and the serial-number
				// update sits between snap views and mirrors, matching the other stanza order.
				Util.buildReservedLUNPool(clariionInstance, getAllReader);
				Util.buildSnapViewInformation(clariionInstance, getAllReader);
				if (!processed) {
					getAllReader.reuseCachedLineOnce();
					Util.updateStorageProcessorSerialNumber(clariionInstance, getAllReader);
				}
				buildAllMirrors(clariionInstance, getAllReader);
				Util.buildCloneGroups(clariionInstance, getAllReader);
			}

			// Fast cache is parsed last from the get-all output, after whichever branch ran above.
			Util.buildFastCache(clariionInstance, getAllReader);

			// A failure of the local networkadmin command is only logged, whatever the simulation
			// setting.
			if (networkAdminLocalReader != null) {
				try {
					Util.processLocalNetworkAdminResponse(networkAdminLocalReader, clariionInstance);
				} catch (DataSourceErrorException delocal) {
					logger.warn("Failed to run networkadmin -get command "+delocal.getMessage());
				}
			}
			if (networkAdminAReader != null) {
				try {
					// The target IP is looked up by passing the handler's networkadmin A reader
					// back to it; a failure here is rethrown unless the configuration is
					// simulating.
					Util.processNetworkAdminResponse(configuration, networkAdminAReader,
							recordingsHandler.getTargetIpForNetworkAdminReader(recordingsHandler.getNetworkAdminAReader()),
							clariionInstance);
				} catch (DataSourceErrorException dea) {
					if (!configuration.isSimulating()) {
						throw dea;
					}
					logger.warn("failed to run networkadmin -sp a command: " + dea.getMessage());
				}
			}
			if (networkAdminBReader != null) {
				try {
					Util.processNetworkAdminResponse(configuration, networkAdminBReader,
							recordingsHandler.getTargetIpForNetworkAdminReader(recordingsHandler.getNetworkAdminBReader()),
							clariionInstance);
				} catch (DataSourceErrorException deb) {
					if (!configuration.isSimulating()) {
						throw deb;
					}
					logger.warn("failed to run networkadmin -sp b command: " + deb.getMessage());
				}
			}
			// Runs after the networkadmin responses so only storage processors still without an IP
			// are filled from the configured IPs.
			processFailedNetworkAdminComand(clariionInstance);

		} catch (IOException e) {
			// The agent revision is only available when the instance was built before the failure;
			// otherwise it stays null and the version check does nothing.
			String agentRevision = null;
			if (modelRoot.getInstance() != null) {
				agentRevision = modelRoot.getInstance().getAgentRevision();
			}
			// A revision mismatch throws VERSION_MISMATCH here, replacing the parse error; with
			// matching or unknown revisions the IOException is wrapped as INCONSISTENT_DATA below.
			checkNaviCLIVersion(recordingsHandler.getServiceProcessorIP(), agentRevision, modelRoot.getClientRevision(), e);
			throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "Error during parse of results from CLI", null, e);
		} catch (DataSourceErrorException e) {
			// Errors whose message mentions the HTTP request/response failure skip the version
			// check and are rethrown unchanged.
			if (needsToCheckNaviCliVersion(e.getMessage())) {
				String agentRevision = null;
				if (modelRoot.getInstance() != null) {
					agentRevision = modelRoot.getInstance().getAgentRevision();
				}
				checkNaviCLIVersion(recordingsHandler.getServiceProcessorIP(), agentRevision, modelRoot.getClientRevision(), e);
			}
			throw e;
		} finally {
			IOUtils.closeQuietly(getAllReader);
			IOUtils.closeQuietly(networkAdminAReader);
			IOUtils.closeQuietly(networkAdminBReader);
			IOUtils.closeQuietly(networkAdminLocalReader);
		}
	}

	private void checkAgentDenied(CLIReader getAllReader) throws IOException, DataSourceErrorException {
		// The mark lets reset return the reader to its starting position after the pattern search
		// when no denial is found.
		getAllReader.mark(1000);
		if (getAllReader.doesPatternExist(Util.agentDeniedRequest,4)) {
			String errorMessage = "Device returned: \"Agent denied request -- Caller not privileged\", check your login credentials.";
			// Raised as INVALID_LOGIN_CREDENTIALS, with the same text for both message arguments
			// and no enhanced detail.
			throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INVALID_LOGIN_CREDENTIALS, errorMessage, errorMessage);
		}
		getAllReader.reset();
	}

	/**
	 * method to check if we need to check compatibility of navicli version
	 * @param message
	 * @return
	 */
	private boolean needsToCheckNaviCliVersion(final String message) {
		// Returns false only for messages containing the HTTP request/response text; for example
		// any other error message returns true and triggers the revision comparison.
		return !message.contains("Error occurred during HTTP request/response from the target");
	}

	/**
	 * build storage groups.
	 * @param clariionInstance
	 * @param getAllReader
	 * @param logger
	 * @throws DataSourceErrorException
	 * @throws IOException
	 * @throws SchemaException
	 * @throws FrameworkException
	 */
	private void buildStorageGroups(ClariionInstance clariionInstance, CLIReader  getAllReader, Logger logger) throws DataSourceErrorException, IOException,
	SchemaException, FrameworkException {
		// Groups in the full storage group listing are built first, so the checks below can tell
		// which groups referenced by LUNs are still missing.
		Util.buildStorageGroups(clariionInstance, getAllReader, logger);

		// The special groups and any group referenced by a LUN but missing from the full list are queried one by one
		Map<ClariionStorageGroup.StorageGroupKey, Reader> unknownGroups = new TreeMap<>();
		// The three special groups are always queried individually; the TreeMap keyed on
		// StorageGroupKey collapses duplicates, so a LUN that also references one of them adds no
		// second entry.
		unknownGroups.put(new ClariionStorageGroup.StorageGroupKey(clariionInstance.getKey(),"~physical"), null);
		unknownGroups.put(new ClariionStorageGroup.StorageGroupKey(clariionInstance.getKey(),"~filestorage"), null);
		unknownGroups.put(new ClariionStorageGroup.StorageGroupKey(clariionInstance.getKey(),"~management"), null);

		try {
			for (ClariionBaseLUN lun : clariionInstance.getAllLuns().values()) {
				for (ClariionStorageGroup.StorageGroupKey groupKey : lun.getStorageGroupKeys()) {
					// Only groups referenced by some LUN and absent from the full listing are
					// added, each once whatever the number of LUNs referencing it.
					if (!clariionInstance.getStorageGroups().containsKey(groupKey)) {
						unknownGroups.put(groupKey, null);
					}
				}
			}

			// get the readers for the storage groups that aren't in the full list
			for (ClariionStorageGroup.StorageGroupKey unknownGroup : unknownGroups.keySet()) {
				try{
					Reader reader = recordingsHandler.runStorageGroupCommand(unknownGroup.getName());
					unknownGroups.put(unknownGroup, reader);
				} catch(DataSourceErrorException | FrameworkException e) {
					// When simulating, a group missing from the recording is logged and keeps a
					// null reader; otherwise the error propagates and the outer finally closes
					// readers already obtained.
					if(PackageContext.getPackage().getConfiguration().isSimulating()){
						logger.info("storage group skipped because it is not in the recording: " + unknownGroup.getName());
					}
					else{
						throw e;
					}
				}
			}

			// update the unknown groups with missing information
			for (Reader unknownGroupReader : unknownGroups.values()) {
				// Null readers are skipped only in simulation; outside simulation every key holds
				// a reader, since a failed command would already have thrown.
				if(unknownGroupReader == null && PackageContext.getPackage().getConfiguration().isSimulating()){
					continue;
				}
				// No error patterns are given for these single-group outputs.
				CLIReader cliReader = new CLIReader(unknownGroupReader, new Pattern[] { });
				try {
					Util.buildStorageGroup(clariionInstance, cliReader, logger);
				} finally {
					IOUtils.closeQuietly(cliReader);
				}
			}
		} finally {
			// Closes every underlying reader obtained, including those never wrapped because an
			// earlier group failed.
			for (Reader unknownGroupReader : unknownGroups.values()) {
				IOUtils.closeQuietly(unknownGroupReader);
			}
		}
	}

	/**
	 * Package-private; when the agent-not-running text is absent, the reset returns the reader to
	 * the marked position so the caller sees it unchanged.
	 */
	void checkAgentNotRunning(String serviceProcessorIP, CLIReader reader) throws DataSourceErrorException,
	IOException {
		reader.mark(1000);
		// Check to see if the agent is not running and throw an Agent not running error if it is not
		if (reader.doesPatternExist(Util.agentNotRunningRegex, 10)) {

			// The enhanced detail carries the service processor IP and the CLI install path as
			// parameters for the error page.
			EnhancedErrorDetail eed = new EnhancedErrorDetail("exe_command_failed.html", "exe_command_failed.html",
					"Agent Not Running");
			eed.addParam("ip", serviceProcessorIP);
			eed.addParam("navicli.install.dir", getConfiguration().getCliPath());
			throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.EXECUTING_EXTERNAL_RECORDING_UTILITY,
					"Agent Not Running", eed);
		}
		reader.reset();
	}

	/**
	 * buildAllMirrors - This method should be called to ensure that the cache has
	 * loaded all mirrors of the Clariion.
	 *
	 * @param clariionInstance
	 * @param getAllReader
	 * @throws DataSourceErrorException
	 * @throws IOException
	 * @throws SchemaException
	 */
	private void buildAllMirrors(ClariionInstance clariionInstance, final CLIReader getAllReader) throws DataSourceErrorException, IOException, SchemaException {

		final Reader mirrorSyncResults = recordingsHandler.getMirrorSyncResults();
		final Reader mirrorAsyncResults = recordingsHandler.getMirrorAsyncResults();

		CLIReader mirrorSyncReader = null;
		CLIReader mirrorAsyncReader = null;
		try {
			// Dedicated mirror recordings are used only when the synchronous one exists; an
			// asynchronous recording alone is ignored and mirrors come from the get-all output.
			boolean useMirrorReaders = false;
			if (mirrorSyncResults != null) {
				useMirrorReaders = true;
				mirrorSyncReader  = new CLIReader(mirrorSyncResults, new Pattern[] {Util.errorRegex, Util.invalidPortNumber, Util.userPasswordReqd });
			}

			if (useMirrorReaders && mirrorAsyncResults != null) {
				mirrorAsyncReader = new CLIReader(mirrorAsyncResults, new Pattern[] {Util.errorRegex, Util.invalidPortNumber, Util.userPasswordReqd });
			}

			// Stays null when falling back to the get-all output, so mirrors built there get no
			// synchronous flag; with dedicated recordings the sync pass passes TRUE and the async
			// pass FALSE.
			Boolean isSynchronous = null;
			if (useMirrorReaders) {
				isSynchronous = Boolean.TRUE;
			}
			// With a null mirrorSyncReader, buildMirrors reads mirror views from the shared
			// get-all reader at its current position.
			buildMirrors(clariionInstance, mirrorSyncReader, getAllReader, isSynchronous);

			if (useMirrorReaders && mirrorAsyncReader != null) {
				buildMirrors(clariionInstance, mirrorAsyncReader, getAllReader, Boolean.FALSE);
			}
		}
		finally {
			IOUtils.closeQuietly(mirrorSyncReader);
			IOUtils.closeQuietly(mirrorAsyncReader);
		}
	}

	/**
	 * buildMirrors
	 *
	 * @param instance
	 * @param mirrorReader
	 * @param getAllReader
	 * @param isSynchronous
	 * @throws IOException
	 * @throws DataSourceErrorException
	 * @throws SchemaException
	 */
	private static void buildMirrors(ClariionInstance instance, CLIReader mirrorReader, CLIReader getAllReader, Boolean isSynchronous) throws IOException, DataSourceErrorException, SchemaException {
		CLIReader.Match matchBlock;
		// Falls back to the shared get-all reader when no dedicated mirror recording is given.
		CLIReader reader = (mirrorReader == null ? getAllReader : mirrorReader);

		// We only want to check the existence on the get all string if the mirror results aren't provided
		if (mirrorReader == null) {
			final CLIReader.Match matchBlock1 = reader.returnGroupsFromMatchedPatterns(new Pattern[] { Util.mirrorViewsStanzaStartRegex, Util.mirrorViewsStanzaStartRegex2 });
			if (null == matchBlock1 || null == matchBlock1.getPatternMatched()) {
				logger.debug(instance.getParent().getLogPrefix() + " DR data is not available");
				return;
			}
		}
		while (true) {
			// Each outer pass handles one mirror view; a SAN copy or clone header ends the mirror
			// section and is offered again so the next parser can read it.
			matchBlock = reader.returnGroupsFromMatchedPatterns(new Pattern[] { Util.mirrorViewNameRegex, Util.sanCopyStanzaStartRegex, Util.cloneInformationRegex });

			if (null == matchBlock || null == matchBlock.getPatternMatched()) {
				break;
			} else if (matchBlock.getPatternMatched().equals(Util.sanCopyStanzaStartRegex.toString())
					|| matchBlock.getPatternMatched().equals(Util.cloneInformationRegex.toString())) {
				reader.reuseCachedLineOnce();
				break;
			} else if (!matchBlock.getPatternMatched().equals(Util.mirrorViewNameRegex.toString())) {
				break;
			}

			String mirrorViewName = matchBlock.getGroupsReturned()[0];
			// Skips to the image stanza of this mirror view before reading its images.
			reader.fastForwardToLine(Util.mirrorViewImageStanzaStart);
			ClariionMirror primary = null;
			Map<ClariionMirror.MirrorKey, ClariionMirror> secondaries = new TreeMap<>();
			while (true) {
				// Marked before each image search so the reader can step back once the next line
				// found is not another image.
				reader.mark(1000);
				CLIReader.Match matchImage = reader.returnGroupsFromMatchedPatterns(new Pattern[] { Util.mirrorViewImageID, Util.mirrorViewNameRegex, Util.sanCopyStanzaStartRegex });
				if (matchImage == null || !matchImage.getPatternMatched().equals(Util.mirrorViewImageID.toString())) {
					break;
				} else if (matchImage.getPatternMatched().equals(Util.sanCopyStanzaStartRegex.toString())) {
					reader.reset();
					return;
				}

				String imageId = matchImage.getGroupsReturned()[0];
				// Group indices 1, 1 and 3 select the captured values from the primary flag, LUN
				// ID and image condition patterns.
				String isPrimary = reader.returnGroupFromMatchedPattern(Util.mirrorViewIsImagePrimary,1);
				String lunId = reader.returnGroupFromMatchedPattern(Util.mirrorViewLUNID,1);
				String condition = reader.returnGroupFromMatchedPattern(Util.mirrorImageCondition,3);

				// The mirror is created and registered on the instance under the view name and
				// image ID before its attributes are set.
				final ClariionMirror currImage = instance.createAndAddMirror(mirrorViewName, imageId);

				currImage.setSynchronous(isSynchronous);
				currImage.setImageCondition(condition);

				// Only the exact string "YES" marks the primary; any other value, or none, files
				// the image as a secondary.
				if ("YES".equals(isPrimary)) {
					primary = currImage;
				} else {
					secondaries.put(currImage.getKey(), currImage);
				}

				currImage.setStorageUID(imageId);
				currImage.setVolumeUID(lunId);
			}
			// Returns to the mark set before the last image search, so the mirror view header that
			// ended the image loop is read again by the outer loop.
			reader.reset();

			// Links are made only when a primary was found; for a view with images A (primary), B
			// and C, A receives the keys of B and C and both B and C point back to A.
			if (primary != null) {
				primary.getSecondaryKeyRefs().addAll(secondaries.keySet());
				for (ClariionMirror mirror : secondaries.values()) {
					mirror.setPrimaryKeyRef(primary.getKey());
				}
			}
		}
	}

	/**
	 * buildClientRevision - Retrieves the client revision from the navicli exe and assigns it to the Model Root.
	 *
	 * @param modelRoot
	 * @throws DataSourceErrorException
	 * @throws IOException
	 */
	private void buildClientRevision(ClariionModelRoot modelRoot) throws DataSourceErrorException, IOException {

		// retrieve the version of the navicli utility
		CLIReader clientRevisionReader = null;
		try {
			// Only the generic error pattern is checked on the local version output.
			clientRevisionReader = new CLIReader(recordingsHandler.getLocalVersionResults(), new Pattern[] { Util.errorRegex });
			// The captured revision is stored as returned, so it may be null when the pattern is
			// not found, which later disables the version comparison.
			String clientRevision = clientRevisionReader.returnGroupFromMatchedPattern(Util.clientRevisionRegex);
			modelRoot.setClientRevision(clientRevision);
		}
		finally {
			IOUtils.closeQuietly(clientRevisionReader);
		}
	}

	/**
	 * buildMetaLUNs - This method is called to load up Meta Luns. It reads
	 * the meta LUN results of the recordings handler.
	 *
	 * @param clariionInstance
	 * @throws DataSourceErrorException
	 * @throws IOException
	 * @throws SchemaException
	 */
	public void buildMetaLUNs(ClariionInstance clariionInstance) throws DataSourceErrorException, IOException, SchemaException {

		CLIReader metalunReader = null;
		try {
			// The meta LUN output is read from its own recording and closed even when parsing
			// fails.
			metalunReader = new CLIReader(recordingsHandler.getMetaLunResults(), new Pattern[] { Util.errorRegex, Util.invalidPortNumber, Util.userPasswordReqd });
			Util.buildMetaLUNs(clariionInstance, metalunReader);
		}
		finally {
			IOUtils.closeQuietly(metalunReader);
		}
	}

	// Assigns each LUN to a Tier Policy
	private void buildTierPolicyLUNs(ClariionInstance clariionInstance) throws DataSourceErrorException, IOException, SchemaException {

		CLIReader reader = null;
		try {
			// Tier policies are taken from the LUN list-all recording rather than from the get-all
			// output.
			reader = new CLIReader(recordingsHandler.getLunListAllResults(), new Pattern[] { Util.errorRegex, Util.invalidPortNumber, Util.userPasswordReqd });
			Util.buildTierPolicyLUNs(clariionInstance, reader);
		} finally {
			IOUtils.closeQuietly(reader);
		}
	}

	private void buildAutotieringStatus(ClariionInstance clariionInstance) throws DataSourceErrorException, IOException, SchemaException {

		CLIReader reader = null;
		try {
			// The auto-tiering state comes from its own recording and is applied to the instance
			// before the LUNs are built.
			reader = new CLIReader(recordingsHandler.getAutoTieringStateResults(), new Pattern[] { Util.errorRegex, Util.invalidPortNumber, Util.userPasswordReqd });
			Util.buildAutotieringStatus(clariionInstance, reader);
		} finally {
			IOUtils.closeQuietly(reader);
		}
	}

	/**
	 * buildThinStoragePools - This method reads the storage pool results
	 * of the recordings handler.
	 *
	 * @param clariionInstance
	 * @throws DataSourceErrorException
	 * @throws IOException
	 * @throws SchemaException
	 */
	private void buildThinStoragePools(ClariionInstance clariionInstance) throws DataSourceErrorException, IOException, SchemaException {

		CLIReader reader = null;
		try {
			// The storage pool recording is parsed before thin LUNs, which are built right after
			// from their own recording.
			reader = new CLIReader(recordingsHandler.getStoragePoolResults(), new Pattern[] { Util.errorRegex, Util.invalidPortNumber, Util.userPasswordReqd });
			Util.buildThinStoragePools(clariionInstance, reader);
		}
		finally {
			IOUtils.closeQuietly(reader);
		}
	}

	/**
	 * buildThinLUNs - This method is called to load up Thin Luns. It reads
	 * the thin LUN results of the recordings handler.
	 *
	 * @param clariionInstance
	 * @throws DataSourceErrorException
	 * @throws IOException
	 * @throws SchemaException
	 */
	private void buildThinLUNs(ClariionInstance clariionInstance) throws DataSourceErrorException, IOException, SchemaException {

		CLIReader reader = null;
		try {
			reader = new CLIReader(recordingsHandler.getThinlunResults(), new Pattern[] { Util.errorRegex, Util.invalidPortNumber, Util.userPasswordReqd });
			// The third argument passed to Util.buildThinLUNs is always true from this builder.
			Util.buildThinLUNs(clariionInstance, reader, true);
		}
		finally {
			IOUtils.closeQuietly(reader);
		}
	}

	/**
	 * Does nothing unless both revisions are known; equal strings also pass, so only a differing
	 * agent and client revision raises VERSION_MISMATCH.
	 */
	private void checkNaviCLIVersion(String serviceProcessorIP, String agentRevision, String clientRevision, Throwable e) throws DataSourceErrorException {
		if(agentRevision != null && clientRevision != null) {
			logger.debug(getLogPrefix() + " - CLI Version: " + clientRevision);
			if(!agentRevision.equals(clientRevision)) {

				// Revision mismatch error
				EnhancedErrorDetail eed = new EnhancedErrorDetail("revision_mismatch_error.html",
						"revision_mismatch_error.html", "Revision mismatch error");
				eed.addParam("ip", serviceProcessorIP);
				eed.addParam("navicli.install.dir", getConfiguration().getCliPath());
				eed.addParam("agentversion", agentRevision);
				eed.addParam("cliversion", clientRevision);

				// The original failure is attached as the cause, so the parse or datasource error
				// behind the mismatch is not lost.
				throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.VERSION_MISMATCH,
						"Agent and Server versions are different", eed, e);
			}
		}
	}

	private void processFailedNetworkAdminComand(ClariionInstance clariionInstance){
		String primaryIp = configuration.getPrimaryIP(); //A
		String secondaryIp = configuration.getSecondaryIP(); //B

		//only one SP is known; every SP without an IP gets the configured IP opposite to it

		if (configuration.getSpNameAndIps().size() == 1 && primaryIp != null && secondaryIp != null) {
			// With a single entry, the first key of the map is the only known storage processor
			// name.
			String spName = configuration.getSpNameAndIps().keySet().iterator().next();
			String spIp = configuration.getSpNameAndIps().get(spName);
			for (ClariionStorageProcessor sp : clariionInstance.getStorageProcessors().values()) {
				if (sp.getIP() == null) {

					// When the known IP has a domain-mapped counterpart, that value is compared
					// instead of the raw IP.
					String domainNameIP = configuration.getDsDomainForSpIp(spIp);

					//swap the IP with the ds.domain one if not null

					String spIpExist = (domainNameIP == null) ? spIp : domainNameIP;
					// Example: with the single known entry mapping to the primary IP, every
					// storage processor without an IP receives the secondary IP; if it maps to
					// anything else, they receive the primary IP.
					if(spIpExist.equals(primaryIp)) {

						// the known SP matches the configured IP for A,
						// so assign the B ip to this SP

						sp.setIP(secondaryIp);
						// The new name and IP are recorded in the configuration; spIp was read
						// before the loop, so every storage processor without an IP is given the
						// same IP.
						configuration.addSpNameAndIp(sp.getName(), secondaryIp);
						logger.info("Set ip "+secondaryIp+" for SP "+sp.getName());
					} else {

						// the known SP doesn't match the configured IP for A,
						// so assign the A ip to this SP

						sp.setIP(primaryIp);
						configuration.addSpNameAndIp(sp.getName(), primaryIp);
						logger.info("Set ip "+primaryIp+" for SP "+sp.getName());
					}
				}
			}
		}
	}
}
