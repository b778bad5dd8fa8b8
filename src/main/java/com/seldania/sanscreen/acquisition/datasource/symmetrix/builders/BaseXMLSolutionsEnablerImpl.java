/*
 * Collects one Symmetrix array's configuration by running Solutions Enabler commands through a
 * CLIExecutor and parsing their XML output into a SymmetrixModelRoot. Subclasses supply the SAX
 * handler for each output. buildSymmetrix works in two phases. First, runAndStoreCommands runs
 * each command that the array's serial, microcode and SE version allow and records each output
 * file in an EnumMap under an OutputFileKey. Then the load methods parse those files in a fixed
 * order, with every handler adding to the same model root. A key is absent when its command was
 * skipped, its output was rejected, or its failure was tolerated (mostly only while simulating),
 * so most load methods return early on a missing file.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders;

import com.seldania.sanscreen.acquisition.common.VersionComparator;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.Utils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.config.SymCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixAccessView;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroupSet;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSet;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.transport.CLIExecutor;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.transport.XMLCmdLineOptions;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Subclasses decide how each output is parsed by returning a RootModelXMLHandler from the abstract
 * factory methods, and they pick the XML variant for the thin provisioning runs. The command
 * lines, their order and their failure rules stay in this class.
 */
public abstract class BaseXMLSolutionsEnablerImpl implements SolutionsEnabler {
	private final static Logger logger = Logger.getLogger(BaseXMLSolutionsEnablerImpl.class);

	/**
	 * Minimum SE version, as ranked by VersionComparator, for running symconfigure -version.
	 * runAndStoreCommands and buildSymmetrix apply the same test, so the load step only asks for
	 * this output when the run step tried to produce it.
	 */
	private static final String SYMCONFIGURE_REQUIRED_VERSION = "6.0";

	// SAXParser is not thread safe, so every thread gets its own parser.
	private static final ThreadLocal<SAXParser> PARSER = new ThreadLocal<SAXParser>() {

		// Called once per thread, on that thread's first PARSER.get(). A factory failure surfaces
		// there as an IllegalStateException from createSaxParser.
		@Override
		protected SAXParser initialValue() {
			return createSaxParser();
		}

	};

	/**
	 * Wraps the checked parser configuration errors in an unchecked exception, so that
	 * initialValue, which cannot throw checked exceptions, can call it.
	 */
	private static SAXParser createSaxParser() throws IllegalStateException {
		try {
			return SAXParserFactory.newInstance().newSAXParser();
		} catch (ParserConfigurationException | SAXException e) {
			throw new IllegalStateException("Failed to create XML parser", e);
		}
	}

	/**
	 * Each load method fetches the parser right before a single parseData call, and the reset
	 * clears state left by the previous parse on this thread. Because the same instance is handed
	 * out again, one parse has to finish before the same thread calls getParser again.
	 */
	protected SAXParser getParser() {
		SAXParser sp = PARSER.get();
		sp.reset();
		return sp;
	}

	/**
	 * Per-instance cache for runSymSanSanLuns, keyed by symId, a dash and the port WWN. Only
	 * successful runs are stored, so a pair whose command failed is retried on its next call.
	 */
	private final Map<String, File> sanlunOutputMap = new HashMap<>();

	/* Solutions enabler binary name constants */
	public final static String SYMCFG = "symcfg";
	public final static String SYMCONFIGURE = "symconfigure";
	public final static String SYMDISK = "symdisk";
	public final static String SYMSNAPX = "symsnapvx";
	public final static String SYMDEV = "symdev";
	public final static String SYMMASKDB = "symmaskdb";
	public final static String SYMACCESS = "symaccess";
	public final static String SYMDG = "symdg";
	public final static String SYMOPTMZ = "symoptmz";
	public final static String SYMFAST = "symfast";
	public final static String SYMTIER = "symtier";
	public final static String SYMSG = "symsg";
	public final static String SYMSAN = "symsan";

	// runs symsan list -sanluns once per array and port wwn, later calls reuse the stored output
	protected File runSymSanSanLuns(String symId, String sanPortWwn) {
		// For example, symId 000197 with WWN 5000ABCD gives the key 000197-5000ABCD, and a second
		// call with the same pair returns the stored file without running symsan again.
		String commandKey = symId + "-" + sanPortWwn;
		File symSanFile = sanlunOutputMap.get(commandKey);
		if(symSanFile != null) {
			return symSanFile;
		}

		List<String> params = new ArrayList<>();
		params.clear();
		params.add("list");
		params.add("-sid");
		params.add(symId);
		params.add("-dir");
		params.add("ALL");
		params.add("-p");
		params.add("ALL");
		params.add("-sanluns");
		params.add("-wwn");
		params.add(sanPortWwn);

		try {
			// The recording name joins symId, -lun- and the WWN, so each pair's output is named
			// apart. On any exception nothing is cached, the failure is logged as a warning, and
			// the method returns null, so callers get null for a failed pair.
			symSanFile = cli.execute(SYMSAN, params, symId + "-lun-" + sanPortWwn);
			sanlunOutputMap.put(commandKey, symSanFile);
		} catch(Exception e) {
			logger.warn("could not run symsan command with symid " + symId + " and sanlun wwn " + sanPortWwn + ": "
					+ e.getMessage());
		}

		return symSanFile;
	}

	/**
	 * Names each stored command output in the map built by runAndStoreCommands, and the load
	 * methods look files up by these keys. A missing key means the command was not run, its output
	 * failed a validity check, or its failure was tolerated.
	 */
	protected enum OutputFileKey {
		SYMCFG_LIST,
		SYMCFG_SAVEDEV_LIST,
		SYMDISK_LIST,
		SYMSNAP_LIST,
		SYMSNAP_LIST_NO_LINKED,
		SYMDEV_LIST,
		SYMDEV_SAVEDEV_LIST,
		SYMACCESS_LIST,
		SYMACCESS_LIST_LOGINS,
		SYMACCESS_LIST_DEVINFO,
		SYMACCESS_LIST_DETAIL,
		TDEV_LIST,
		DATA_DEV_LIST,
		SYM_MASK_DB_LIST,
		SYMCFGSNAP_LIST,
		SYMCONFIGURE_VERSION,
		SYMOPTMZ_SHOW,
		SYMFAST_LIST_PARMS,
		SYMFAST_LIST_POLICY_VERBOSE,
		SYMFAST_LIST_ASSOCIATION,
		SYMFAST_LIST_ASSOCIATION_DEMAND,
		SYMFAST_LIST_STATE,
		SYMFAST_LIST_DEMAND_VERBOSE,
		SYMTIER_LIST_VERBOSE,
		SYMSG_LIST_VERBOSE,
		SYMSAN_LIST_SANPORTS,
		SYMCFG_STORAGE_POOL_THIN_LIST,
		SLO_LIST,
		SRP_LIST_CAPACITY,
		SRP_TDEV_LIST,
		DEVICE_POOLS_LIST,
		SYMDEV_DEVICE_NAME,
		SYMCFG_DISCOVER
	};

	/**
	 * Executor for every command this class runs. It is set once by the constructor and is reached
	 * both directly and through getCLI.
	 */
	private final CLIExecutor cli;

	protected BaseXMLSolutionsEnablerImpl(CLIExecutor cli) {
		this.cli = cli;
	}

	protected CLIExecutor getCLI() {
		return cli;
	}

	protected String getLogPrefix() {
		return PackageContext.getLogPrefix();
	}

	/**
	 * Lists the arrays that this SE host manages. It runs symcfg list (adding -v when verbose is
	 * set), has CommonUtils check the output for errors before any parsing, and then lets the
	 * subclass list handler fill a fresh SymmetrixSet, which is returned.
	 */
	@Override
	public SymmetrixSet buildListOfManagedSymmetrix(boolean verbose) throws DataSourceErrorException, FrameworkException, SchemaException {
		List<String> params = new ArrayList<>();
		params.add("list");
		if(verbose) {
			params.add("-v");
		}

		File symListFile = getCLI().execute(SYMCFG, params, "list");
		CommonUtils.checkSymcfgOutputForErrors(symListFile, getCLI().getServiceName());

		final SymmetrixSet symmetrixList = new SymmetrixSet();

		final RootModelXMLHandler<SymmetrixSet> handler = getSymCfgListHandler(symmetrixList);
		handler.parseData(getParser(), symListFile);

		return symmetrixList;
	}

	/**
	 * Runs symdg list -v through runSymDgCommand and parses the output into a new
	 * SymmetrixDeviceGroupSet with the subclass device group handler.
	 */
	@Override
	public SymmetrixDeviceGroupSet buildListOfDeviceGroups() throws DataSourceErrorException, FrameworkException, SchemaException {
		final File dgOutput = runSymDgCommand();
		final SymmetrixDeviceGroupSet deviceGroupSet = new SymmetrixDeviceGroupSet();
		final RootModelXMLHandler<SymmetrixDeviceGroupSet> handler = getSymDgHandler(deviceGroupSet);

		handler.parseData(getParser(), dgOutput);

		return deviceGroupSet;
	}

	/**
	 * The root records the concrete builder class name and the SE service name and version. The
	 * instance takes its symId, microcode version and cache size from the list entry before any
	 * command runs, because the run phase reads the microcode version, the serial and the root's
	 * SE version to decide which commands apply.
	 */
	@Override
	public SymmetrixModelRoot buildSymmetrix(SymmetrixSet.Entry symmetrixEntry, SymCliFoundationConfiguration configuration) throws DataSourceErrorException, FrameworkException, SchemaException {
		long startTime = System.currentTimeMillis();

		if(logger.isDebugEnabled()) {
			logger.debug(getLogPrefix() + "Starting build on symid: "
					+ symmetrixEntry.getSymId());
		}

		final SymmetrixModelRoot symModelRoot = new SymmetrixModelRoot();
		symModelRoot.setBuilderSet(this.getClass().getSimpleName());
		symModelRoot.setSeName(getCLI().getServiceName());
		symModelRoot.setSeVersion(getCLI().getCLIVersion());

		// The instance created here is attached to the root, and later steps reach it through
		// getSymmetrixInstance.
		final SymmetrixInstance symmetrix = symModelRoot.createAndSetSymmetrixInstance(symmetrixEntry.getSymId());
		symmetrix.setVersion(symmetrixEntry.getVersion());
		symmetrix.setCacheMegabytes(symmetrixEntry.getCacheMegabytes());

		// call helper method that will run and store all the outputs
		Map<OutputFileKey, File> outputFileMap = runAndStoreCommands(symModelRoot, configuration);

		// Every stored command has run by this point. From here on the build only parses files,
		// except for the per-view symaccess show commands, which loadSymAccessMappingAndMasking
		// runs while loading.
		loadConfigurationAndControllers(symModelRoot, outputFileMap);

		// Runs after the symcfg list output has been applied to the model and before any of the
		// optional loads.
		Utils.checkSolEnablerClientServerVersion(symModelRoot);

		// Same SE version test that gated the symconfigure run in runAndStoreCommands.
		if(VersionComparator.compareVersions(getCLI().getCLIVersion(), BaseXMLSolutionsEnablerImpl.SYMCONFIGURE_REQUIRED_VERSION) >= 0) {
			loadConfigServerVersion(symModelRoot, outputFileMap);
		}

		// SRP capacity is parsed before devices, and only for serials that also ran
		// runVMAX3Commands. The same test guards the SRP thin device load at the end.
		if(Utils.isVmax3OrPowerMaxSerialNumber(symmetrixEntry.getSymId()))
		{
			loadStorageResourcePool(symModelRoot, outputFileMap);
		}
		// Devices load before disks, thin provisioning, save pools and snapshots. cleanUpDevices
		// runs only after all of these, so every device-related output has been applied before the
		// instance tidies its devices.
		loadDevices(symModelRoot, outputFileMap);

		loadDisks(symModelRoot, outputFileMap);

		loadThinProvisioningData(symModelRoot, outputFileMap);
		loadSnapSavePool(symModelRoot, outputFileMap);

		// The snapshot outputs are stored for VMAX3 and PowerMax serials, but they are parsed here
		// only for serials that isVmax3SerialNumber accepts.
		if(Utils.isVmax3SerialNumber(symmetrixEntry.getSymId()))
		{
			loadLinkSnapShot(symModelRoot, outputFileMap);
		}
		symmetrix.cleanUpDevices();

		// A failure from the auto-tiering load is rethrown only when its cause is a
		// SAXParseException and its log message lacks the text about structures not ending within
		// the same entity. For any other DataSourceErrorException the build continues with the
		// tiering data parsed so far. FrameworkException is not caught here.
		try
		{
			loadAutoTiering(symModelRoot, outputFileMap);
		} catch(DataSourceErrorException ex)
		{
			if(ex.getCause() instanceof SAXParseException && !ex.getLogMessage().contains("Parsing error for SymCLI_ML - XML document structures must start and end within the same entity"))
			{
				throw ex;
			}
		}

		// Which files the mapping and masking load reads depends on the symaccess flag set during
		// the run phase.
		loadMappingAndMasking(symModelRoot, outputFileMap);

		if(logger.isDebugEnabled()) {
			logger.debug(getLogPrefix() + "Ending build on symid: "
					+ symmetrixEntry.getSymId() + ".  Time: "
					+ (System.currentTimeMillis() - startTime) + "ms");
		}
		// Parsed after mapping and masking and after the timing log, so the logged time leaves
		// this step out.
		if(Utils.isVmax3OrPowerMaxSerialNumber(symmetrixEntry.getSymId()))
		{
			loadThinProvisioningDataForStorageResourcePool(symModelRoot, outputFileMap);
		}
		return symModelRoot;
	}

	/**
	 * Prefers the symsnapvx -linked output. If that file is present but fails to parse, the
	 * failure is logged and the output without -linked is tried with the same handler instance. If
	 * neither file exists nothing is parsed, and a parse failure of the fallback propagates.
	 */
	private void loadLinkSnapShot(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> outputFileMap) throws DataSourceErrorException
	{
		RootModelXMLHandler<SymmetrixModelRoot> handler = getSymLinkSnapshotHandler(symModelRoot);
		File output = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMSNAP_LIST);

		 // Check if we have a file for the snaps with linked
		if (output != null && output.getName() != null)
		{
			try {
				handler.parseData(getParser(), output);
				return;

			// parsing the -linked output failed, fall back to the output without links
			} catch(DataSourceErrorException e) {
				logger.info("failed to load snapvx list command: " + e.getMessage());
			}
		}

		// Check if we have a file for the snaps without links to flip through
		output = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMSNAP_LIST_NO_LINKED);
		if (output != null && output.getName() != null)
		{
			handler.parseData(getParser(), output);
			return;
		}
	}

	/**
	 * Parses the symcfg savedev output with the data device handler, the same one
	 * loadThinProvisioningData uses for data devices. The file is optional because the run step
	 * leaves it unset when the savedev command fails while simulating.
	 */
	private void loadSnapSavePool(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> outputFileMap) throws DataSourceErrorException
	{
		// First, load the associate snap save device list
		File saveDevOutput = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMCFG_SAVEDEV_LIST);
		if(saveDevOutput == null) {
			return;
		}

		RootModelXMLHandler<SymmetrixModelRoot> saveDevHandler = getSymCfgDataDevHandler(symModelRoot);
		saveDevHandler.parseData(getParser(), saveDevOutput);

	}

	/**
	 * SYMCFG_LIST is always present, because runAndStoreCommands lets a failure of that command
	 * propagate, so there is no null check here.
	 */
	private void loadConfigurationAndControllers(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> outputFileMap) throws DataSourceErrorException {
		// Load controllers, ports, config, etc
		File output = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMCFG_LIST);
		RootModelXMLHandler<SymmetrixModelRoot> handler = getSymCfgHandler(symModelRoot);

		handler.parseData(getParser(), output);
	}

	/**
	 * Outside simulation, runAndStoreCommands either stored this file or threw. A null output is
	 * therefore expected only while simulating, and then the load is skipped.
	 */
	private void loadConfigServerVersion(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> outputFileMap) throws DataSourceErrorException {
		File output = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMCONFIGURE_VERSION);
		if(PackageContext.isSimulating() && output == null) {
			return;
		}

		RootModelXMLHandler<SymmetrixModelRoot> handler = getSymConfigureVersionHandler(symModelRoot);
		handler.parseData(getParser(), output);
	}

	/**
	 * Both passes parse with fresh symdev handlers into the same model. The first reads symdev
	 * list -v -all, and the second reads the symdev savedev output when the run step stored it.
	 */
	private void loadDevices(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> outputFileMap) throws DataSourceErrorException {
		// Load devices
		File output = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMDEV_LIST);
		RootModelXMLHandler<SymmetrixModelRoot> handler = getSymDevHandler(symModelRoot);
		handler.parseData(getParser(), output);

		// Second, load the associated save devices
		output = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMDEV_SAVEDEV_LIST);
		if(output == null) {
			return;
		}

		handler = getSymDevHandler(symModelRoot);
		handler.parseData(getParser(), output);
	}

	/**
	 * SYMDISK_LIST is stored unconditionally by the run step, where a failure would have ended the
	 * build.
	 */
	protected void loadDisks(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> outputFileMap) throws DataSourceErrorException {
		// Load disks
		File output = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMDISK_LIST);
		RootModelXMLHandler<SymmetrixModelRoot> handler = getSymDiskHandler(symModelRoot);

		handler.parseData(getParser(), output);
	}

	/**
	 * Both the tdev and data device outputs are required. They are absent together when the
	 * microcode is below THIN_PROVISION_SUPPORTED_MICROCODE_VERSION, and then a stored thin pool
	 * output is skipped as well. The pool is applied only after the data devices and tdevs.
	 */
	protected void loadThinProvisioningData(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> outputFileMap) throws DataSourceErrorException {
		// Load tdevs data devices

		 // we need both during this load method
		File tdevOutput = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.TDEV_LIST);
		File dataDevOutput = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.DATA_DEV_LIST);

		if(tdevOutput == null || dataDevOutput == null) {
			return;
		}

		// load the data devices first
		RootModelXMLHandler<SymmetrixModelRoot> dataDevHandler = getSymCfgDataDevHandler(symModelRoot);
		dataDevHandler.parseData(getParser(), dataDevOutput);

		// then load our tdevs using what we loaded from our data devices
		RootModelXMLHandler<SymmetrixModelRoot> tdevHandler = getSymCfgTDevHandler(symModelRoot);
		tdevHandler.parseData(getParser(), tdevOutput);

		//load pool 1st and then the pool devices
		File devicePoolOutput = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMCFG_STORAGE_POOL_THIN_LIST);

		if(devicePoolOutput == null) {
			return;
		}

		RootModelXMLHandler<SymmetrixModelRoot> devicePoolHandler = getSymCfgDevicePoolHandler(symModelRoot);
		devicePoolHandler.parseData(getParser(), devicePoolOutput);
	}

	/**
	 * The flag was set by runAndStoreMappingMaskingCommands. It is true only when one of the
	 * symaccess outputs passed its check; otherwise it is false and the symmaskdb output was
	 * stored instead, so each branch finds the files it reads.
	 */
	protected void loadMappingAndMasking(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> outputFileMap) throws DataSourceErrorException, FrameworkException {
		if(symModelRoot.getSymmetrixInstance().getUsingSymAccess()) {
			loadSymAccessMappingAndMasking(symModelRoot, outputFileMap);
		} else {
			File output = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SYM_MASK_DB_LIST);
			RootModelXMLHandler<SymmetrixModelRoot> handler = getSymMaskDBHandler(symModelRoot);
			handler.parseData(getParser(), output);
		}
	}

	/**
	 * Logins are applied first. Then one of the devinfo, detail or view list outputs is parsed, in
	 * that order of preference, which matches the order in which the run step tried them. The run
	 * step stops at its first success, so normally only one of them exists. The detail output is
	 * used on its own, so that path returns without the per-view show commands.
	 */
	protected void loadSymAccessMappingAndMasking(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> outputFileMap) throws DataSourceErrorException, FrameworkException {
		loadSymAccessLogins(symModelRoot, outputFileMap);

		// Load the symaccess list -v
		RootModelXMLHandler handler;
		File symaccessOutput = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMACCESS_LIST_DEVINFO);

		// call the devinfo handler if the devinfo output exists
		if(symaccessOutput != null) {
			handler = getSymAccessDevinfoHandler(symModelRoot);
		} else {
			// check if the symaccess details output exists
			File symaccessListDetailsOutput = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMACCESS_LIST_DETAIL);

			// if the details output file was created, parse it with the list details handler and stop
			if(symaccessListDetailsOutput != null) {
				handler = getSymAccessDetailsHandler(symModelRoot);

				handler.parseData(getParser(), symaccessListDetailsOutput);

				return;
			} else {
				// finally check for a symaccess list view -v file
				symaccessOutput = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMACCESS_LIST);

				// if the symaccess list view -v output was created, set the handler to the list handler
				if (symaccessOutput != null) {
					handler = getSymAccessHandler(symModelRoot);
				} else {
					return;
				}
			}
		}

		// The devinfo and view list paths continue here. After this parse, the masking views that
		// the handler recorded on the instance drive the show commands below.
		handler.parseData(getParser(), symaccessOutput);

		// For each view, a live symaccess show view -detail is run, and then a show view -ig for
		// each of its initiator groups, each parsed with a new show-view handler. These commands
		// run during loading, so an executor failure here propagates out of the build.
		for(SymmetrixAccessView view: symModelRoot.getSymmetrixInstance().getSymAccessViews().values()) {

			File showViewOutput = runSymAccessViewList(symModelRoot.getSymmetrixInstance().getSymId(), view.getViewName(), null);
			RootModelXMLHandler showViewHandler = getSymAccessShowViewHandler(symModelRoot);
			showViewHandler.parseData(getParser(), showViewOutput);

			for(String igName: view.getInitiatorGroups()) {
				File igViewOutput = runSymAccessIGViewList(symModelRoot.getSymmetrixInstance().getSymId(), view, igName, null);
				RootModelXMLHandler nestedIGViewHandler = getSymAccessShowViewHandler(symModelRoot);
				nestedIGViewHandler.parseData(getParser(), igViewOutput);
			}
		}
	}

	/**
	 * Optional input. The key stays unset when the logins command fails or when its output has no
	 * Devmask_Login_Record element.
	 */
	protected void loadSymAccessLogins(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> outputFileMap) throws DataSourceErrorException, FrameworkException {
		File symaccessOutput = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMACCESS_LIST_LOGINS);
		if(symaccessOutput == null) {
			return;
		}

		RootModelXMLHandler handler = getSymAccessListLoginsHandler(symModelRoot);
		handler.parseData(getParser(), symaccessOutput);
	}

	/**
	 * Parses policies, tiers and storage groups in that order, and each is skipped when absent.
	 * From Enginuity 5977 on, only the storage group output can exist, and with SE below 7.2 none
	 * of them do.
	 */
	protected void loadAutoTiering(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> outputFileMap) throws DataSourceErrorException, FrameworkException {
		loadPolicies(symModelRoot, outputFileMap);
		loadTiers(symModelRoot, outputFileMap);
		loadStorageGroups(symModelRoot, outputFileMap);
	}

	protected void loadPolicies(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> outputFileMap) throws DataSourceErrorException, FrameworkException {
		File symaccessOutput = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMFAST_LIST_POLICY_VERBOSE);
		if(symaccessOutput == null) {
			return;
		}
		RootModelXMLHandler handler = getSymPolicyHandler(symModelRoot);
		handler.parseData(getParser(), symaccessOutput);
	}

	protected void loadTiers(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> outputFileMap) throws DataSourceErrorException, FrameworkException {
		File symaccessOutput = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMTIER_LIST_VERBOSE);
		if(symaccessOutput == null) {
			return;
		}
		RootModelXMLHandler handler = getSymTierHandler(symModelRoot);
		handler.parseData(getParser(), symaccessOutput);
	}

	/**
	 * The storage group output comes from symsg list -v, run with -offline when the configuration
	 * asks for it.
	 */
	protected void loadStorageGroups(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> outputFileMap) throws DataSourceErrorException, FrameworkException {
		File symaccessOutput = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMSG_LIST_VERBOSE);
		if(symaccessOutput == null) {
			return;
		}
		RootModelXMLHandler handler = getSymStorageGroupHandler(symModelRoot);
		handler.parseData(getParser(), symaccessOutput);
	}

	// handler for the symcfg list output
	protected abstract RootModelXMLHandler<SymmetrixSet> getSymCfgListHandler(SymmetrixSet symmetrixList);

	// handler for the symconfigure -version output
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymConfigureVersionHandler(SymmetrixModelRoot symModelRoot);

	// handler for the symdg list output
	protected abstract RootModelXMLHandler<SymmetrixDeviceGroupSet> getSymDgHandler(SymmetrixDeviceGroupSet dgset);

	/**
	 * Gets a new handler
	 * 
	 * @param symModelRoot
	 *            The root of the model to store the parse results into
	 * @return The new handler
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymCfgHandler(SymmetrixModelRoot symModelRoot);

	/**
	 * Gets a new handler
	 * 
	 * @param symModelRoot
	 *            The root of the model to store the parse results into
	 * @return The new handler
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymLinkSnapshotHandler(SymmetrixModelRoot symModelRoot);
	/**
	 * Gets a new handler
	 * 
	 * @param symModelRoot
	 *            The root of the model to store the parse results into
	 * @return The new handler
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymDevHandler(SymmetrixModelRoot symModelRoot);

	/**
	 * Gets a new handler
	 * 
	 * @param symModelRoot
	 *            The root of the model to store the parse results into
	 * @return The new handler
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymDiskHandler(SymmetrixModelRoot symModelRoot);

	/**
	 * Gets a new handler
	 *
	 * @param symModelRoot
	 *            The root of the model to store the parse results into
	 * @return The new handler
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymAccessHandler(SymmetrixModelRoot symModelRoot);

	/**
	 * Gets a new handler
	 *
	 * @param symModelRoot
	 *            The root of the model to store the parse results into
	 * @return The new handler
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymAccessDevinfoHandler(SymmetrixModelRoot symModelRoot);

	/**
	 * Gets a new handler
	 * 
	 * @param symModelRoot
	 *            The root of the model to store the parse results into
	 * @return The new handler
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymAccessListLoginsHandler(SymmetrixModelRoot symModelRoot);

	/**
	 * Handler for the symaccess list view -v -detail output. Its parse is the whole masking load,
	 * with no per-view show commands afterwards.
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymAccessDetailsHandler(SymmetrixModelRoot symModelRoot);

	/**
	 * Gets a new handler
	 *
	 * @param symModelRoot
	 *            The root of the model to store the parse results into
	 * @return The new handler
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymAccessShowViewHandler(SymmetrixModelRoot symModelRoot);

	/**
	 * Gets a new handler
	 * 
	 * @param symModelRoot
	 *            The root of the model to store the parse results into
	 * @return The new handler
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymMaskDBHandler(SymmetrixModelRoot symModelRoot);

	/**
	 * Gets a new handler
	 * 
	 * @param symModelRoot
	 *            The root of the model to store the parse results into
	 * @return The new handler
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymCfgDataDevHandler(SymmetrixModelRoot symModelRoot);

	/**
	 * Gets a new handler
	 * 
	 * @param symModelRoot
	 *            The root of the model to store the parse results into
	 * @return The new handler
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymCfgTDevHandler(SymmetrixModelRoot symModelRoot);

	/**
	 * Handler for the thin pool list output, which is applied after the data devices and tdevs.
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymCfgDevicePoolHandler(SymmetrixModelRoot symModelRoot);

	/**
	 * Handler for the symfast list -fp -v policy output.
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymPolicyHandler(SymmetrixModelRoot symModelRoot);

	/**
	 * Handler for the symtier list -vp -v output.
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymTierHandler(SymmetrixModelRoot symModelRoot);

	/**
	 * Handler for the symsg list output.
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymStorageGroupHandler(SymmetrixModelRoot symModelRoot);

	/**
	 * XML variant passed as the override to the tdev and data device symcfg runs.
	 */
	protected abstract XMLCmdLineOptions getThinProvisioningOutputXMLType();

	/**
	 * Handler for the symcfg list -tdev -srp output, which is parsed last in buildSymmetrix.
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymCfgSrpTDevHandler(SymmetrixModelRoot symModelRoot);

	/**
	 * Handler for the symcfg list -srp -MB -v capacity output, which is parsed before the devices.
	 */
	protected abstract RootModelXMLHandler<SymmetrixModelRoot> getSymCfgSrpHandler(SymmetrixModelRoot symModelRoot);

	/**
	 * True when VersionComparator ranks seVersion at or above 7.2. This test gates the
	 * auto-tiering commands and also decides whether -detail is added to the tdev list.
	 */
	protected final boolean autoTierCommandsSupported(String seVersion) {
		return VersionComparator.compareVersions(seVersion, "7.2") >= 0;
	}

	/**
	 * Runs commands in a fixed order and returns the map of their output files. The optional
	 * discover comes first. symcfg list -v, symdisk list and symdev list always run, and their
	 * failures propagate. Symconfigure runs only on SE 6.0 and above, and the later groups apply
	 * their own version, serial and failure rules.
	 */
	private Map<OutputFileKey, File> runAndStoreCommands(SymmetrixModelRoot symModelRoot, SymCliFoundationConfiguration configuration) throws DataSourceErrorException, FrameworkException {

		final Map<OutputFileKey, File> fileMap = new EnumMap<>(OutputFileKey.class);

		final String symId = symModelRoot.getSymmetrixInstance().getSymId();

		List<String> params = new ArrayList<>();

		// When enabled, discover runs before every list command, and its failure is not caught.
		if(configuration.isRunSymcfgDiscover()) {
			runSymcfgDiscover(symModelRoot, fileMap);
		}

		// sets up and runs the symcfg list -sid <sid> -dir all -v command
		params.add("list");
		params.add("-sid");
		params.add(symId);
		params.add("-dir");
		params.add("ALL");
		params.add("-v");

		// The recording name is the bare symId. Later symcfg runs on the same array pass prefixed
		// names such as tDev- or saveDev-, so their names differ from this one.
		File symCfgListFile = cli.execute(BaseXMLSolutionsEnablerImpl.SYMCFG, params, symId);
		// store the output of the symcfg list command
		fileMap.put(OutputFileKey.SYMCFG_LIST, symCfgListFile);

		if(VersionComparator.compareVersions(getCLI().getCLIVersion(), BaseXMLSolutionsEnablerImpl.SYMCONFIGURE_REQUIRED_VERSION) >= 0) {
			// add the params for symconfigure -version
			params.clear();
			params.add("-sid");
			params.add(symId);
			params.add("-version");
			params.add("-v");

			// sets up and runs the symconfigure list command
			try {
				// Accepts return codes zero and one and uses the executor's default XML variant.
				// Outside simulation, either failure type is rethrown as a
				// DataSourceErrorException, with a FrameworkException wrapped as type
				// RETRIEVE_DATA_FROM_DEVICE. While simulating, the key is simply left unset.
				File symConfigureListFile = cli.execute(BaseXMLSolutionsEnablerImpl.SYMCONFIGURE, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, cli.getDefaultXMLVariant(), symId);

				// store the output of the sym config list version command
				fileMap.put(OutputFileKey.SYMCONFIGURE_VERSION, symConfigureListFile);
			} catch(DataSourceErrorException ex) {
				// explicitly allow failure in simulate mode since the simulation data might be old

				if(!PackageContext.isSimulating()) {
					throw new DataSourceErrorException(ex.getType(), ex.getMessage(), ex.getLogMessage(), ex);
				}
			} catch(FrameworkException fe) {
				if(!PackageContext.isSimulating()) {
					throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, fe.getMessage(), fe.getMessage(), fe);
				}
			}
		}

		// add the param for symdisk list -v -hypers -
		params.clear();
		params.add("list");
		params.add("-sid");
		params.add(symId);
		params.add("-v");
		params.add("-hypers");

		// sets up and runs the symdisk list command
		File symDiskFile = cli.execute(BaseXMLSolutionsEnablerImpl.SYMDISK, params, symId);

		// store the output of the symdisk list command
		fileMap.put(OutputFileKey.SYMDISK_LIST, symDiskFile);

		// set up and runs the symdev list command
		params.clear();
		params.add("list");
		params.add("-sid");
		params.add(symId);
		params.add("-v");
		params.add("-all");

		File symDevFile = cli.execute(BaseXMLSolutionsEnablerImpl.SYMDEV, params, symId);

		// store the output of the symdev list command
		fileMap.put(OutputFileKey.SYMDEV_LIST, symDevFile);

		// run, store the mapping and masking commands
		runAndStoreMappingMaskingCommands(symModelRoot, fileMap);

		// Mapping and masking runs just before this and sets the instance's symaccess flag, which
		// loadMappingAndMasking reads later. For the tdev and data device outputs, the subclass
		// chooses the XML variant.
		runAndStoreThinProvisioningCommands(symModelRoot, fileMap, getThinProvisioningOutputXMLType());

		runAndStoreAutoTieringCommands(symModelRoot, fileMap, configuration);

		// Save the snap save pools
		runAndStoreSnapSavePoolCommands(symModelRoot, fileMap);

		// run, store commands for thin pool.
		runAndStoreStoragePoolThinProvisioningCommands(symModelRoot, fileMap);

		// runExtraCommands catches every failure of its own commands, so these outputs never stop
		// the build.
		runExtraCommands(symModelRoot, fileMap);

		// commands only run for VMAX3 and PowerMax arrays
		if(Utils.isVmax3OrPowerMaxSerialNumber(symId))
		{
			// Runs last, so the SRP, pool and snapvx outputs exist only for VMAX3 and PowerMax
			// serials.
			runVMAX3Commands(symModelRoot, fileMap);
		}

		return fileMap;
	}

	/**
	 * One parameter list serves both binaries: symcfg and then symdev run with -sid, list -savedev
	 * -v, accept return codes zero and one, and share the saveDev- recording name. If symcfg
	 * fails, symdev is not run. Outside simulation the exception propagates; while simulating it
	 * is logged and any key not yet stored stays unset.
	 */
	private void runAndStoreSnapSavePoolCommands(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		final String symId = symModelRoot.getSymmetrixInstance().getSymId();
		List<String> params = new ArrayList<>();

		// symcfg list -savedev -v

		params.add("-sid");
		params.add(symId);
		params.add("list");
		params.add("-savedev");
		params.add("-v");

		// symcfg list
		try {
			File saveDevListFile = getCLI().execute(BaseXMLSolutionsEnablerImpl.SYMCFG, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, "saveDev-" + symId);
			fileMap.put(OutputFileKey.SYMCFG_SAVEDEV_LIST, saveDevListFile);

			File symdevSaveDevListFile = getCLI().execute(BaseXMLSolutionsEnablerImpl.SYMDEV, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, "saveDev-" + symId);
			fileMap.put(OutputFileKey.SYMDEV_SAVEDEV_LIST, symdevSaveDevListFile);
		} catch(FrameworkException e) {
			// failure is only tolerated when simulating
			if(!PackageContext.isSimulating()) {
				throw e;
			}

			logger.warn("failed to run symcfg/symdev list savedev command: " + e.getMessage());
		}
	}

    /**
     * Runs symcfg list -pool -thin -detail -v, accepting return codes zero and one. The output
     * feeds the thin pool load, which runs only when the tdev and data device outputs are also
     * present. A failure is rethrown outside simulation and logged with its stack trace while
     * simulating.
     */
    private void runAndStoreStoragePoolThinProvisioningCommands(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
        final String symId = symModelRoot.getSymmetrixInstance().getSymId();
        List<String> params = new ArrayList<>();

        // symcfg -sid 999 list -pool -thin -detail -v
        params.add("-sid");
        params.add(symId);
        params.add("list");
        params.add("-pool");
        params.add("-thin");
        params.add("-detail");
        params.add("-v");

        // symcfg list
        try {
            File storagePoolThinFile = getCLI().execute(BaseXMLSolutionsEnablerImpl.SYMCFG, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, "storagePoolThin-" + symId);
            fileMap.put(OutputFileKey.SYMCFG_STORAGE_POOL_THIN_LIST, storagePoolThinFile);
        } catch(FrameworkException e) {
            // failure is only tolerated when simulating
            if(!PackageContext.isSimulating()) {
                throw e;
            }

            logger.warn("failed to run symcfg/symdev list savedev command: " + e.getMessage(), e);
        }
    }

	/**
	 * Arrays at or above SE7_MICROCODE_VERSION try symaccess. Logins are gathered first, then
	 * devinfo, detail and view list are tried in turn, stopping at the first output that passes
	 * runSymAccess's check. If none passes, or the microcode is older, the flag becomes false and
	 * symmaskdb runs. On that path stored logins are not parsed, because loadSymAccessLogins is
	 * reached only when the flag is true.
	 */
	private void runAndStoreMappingMaskingCommands(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		boolean runSymAccess = symModelRoot.getSymmetrixInstance().getVersion() >= SymmetrixInstance.SE7_MICROCODE_VERSION;
		final String symId = symModelRoot.getSymmetrixInstance().getSymId();

		if(runSymAccess) {
			symModelRoot.getSymmetrixInstance().setUsingSymAccess(Boolean.TRUE);
			runSymAccessListLogins(fileMap, symId);

			// if we run a list devinfo successfully, we don't want to do anything else. the symmetrix will have the data
			// it needs
			if(runSymAccessListDevinfo(fileMap, symId)) {
				return;
			} else if(runSymAccessDetails(symId, fileMap)) {
				return;
			} else if(runSymAccessList(fileMap, symId)) {
				return;
			}
		}

		// either the array's microcode is too old for symaccess or the symaccess commands failed.
		// configure for fallback to SymMaskDB.
		symModelRoot.getSymmetrixInstance().setUsingSymAccess(Boolean.FALSE);
		runSymMaskDB(fileMap, symId);
	}

	/**
	 * Runs symmaskdb -sid <id> list database -v, accepting return codes zero and one. It is the
	 * only masking source on the fallback path, so its failure is not caught.
	 */
	private void runSymMaskDB(Map<OutputFileKey, File> fileMap, final String symId) throws DataSourceErrorException, FrameworkException {
		List<String> maskDBparams = new ArrayList<>();
		File symMaskDBFile;

		// add the param's for symmaskdb list -v
		maskDBparams.add("-sid");
		maskDBparams.add(symId);
		maskDBparams.add("list");
		maskDBparams.add("database");
		maskDBparams.add("-v");

		// set up and run symmaskdb list command
		symMaskDBFile = getCLI().execute(BaseXMLSolutionsEnablerImpl.SYMMASKDB, maskDBparams, null,
				CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, symId);

		fileMap.put(OutputFileKey.SYM_MASK_DB_LIST, symMaskDBFile);
	}

	/**
	 * The boolean from runSymAccess is ignored because logins are optional. The key is set only
	 * when the output contains a Devmask_Login_Record element.
	 */
	private void runSymAccessListLogins(Map<OutputFileKey, File> fileMap, final String symId) {
		// sets up and runs symaccess list logins -sid <sid of array> -v
		String recordingSuffix = "list-logins-" + symId;

		List<String> params = new ArrayList<>();
		params.add("-sid");
		params.add(symId);
		params.add("list");
		params.add("logins");
		params.add("-v");

		runSymAccess(symId, fileMap, params, recordingSuffix, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMACCESS_LIST_LOGINS, "<Devmask_Login_Record");
	}

	/**
	 * Reads the configuration from PackageContext rather than from a parameter. It returns false
	 * without running anything unless dynamic LUN addressing is enabled; otherwise the output
	 * counts only if it contains an Initiator_Group element.
	 */
	private boolean runSymAccessListDevinfo(Map<OutputFileKey, File> fileMap, final String symId) {
		SymCliFoundationConfiguration symConfig = (SymCliFoundationConfiguration) PackageContext.getPackage().getConfiguration();
		if(!symConfig.isDynamicLunAddressingEnabled()) {
			return false;
		}

		String recordingSuffix = "list-devinfo-" + symId;

		List<String> params = new ArrayList<>();
		params.add("-sid");
		params.add(symId);
		params.add("list");
		params.add("devinfo");

		return runSymAccess(symId, fileMap, params, recordingSuffix, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMACCESS_LIST_DEVINFO, "<Initiator_Group");

	}

	/**
	 * Last symaccess choice: symaccess list view -v, which counts as valid when a Masking_View
	 * element appears.
	 */
	private boolean runSymAccessList(Map<OutputFileKey, File> fileMap, final String symId) {
		String recordingSuffix = "list-view-" + symId;

		List<String> params = new ArrayList<>();
		params.add("list");
		params.add("view");
		params.add("-sid");
		params.add(symId);
		params.add("-v");

		return runSymAccess(symId, fileMap, params, recordingSuffix, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMACCESS_LIST, "<Masking_View");
	}

	/**
	 * Same command as runSymAccessList plus -detail, with the same validity element. Unlike the
	 * other symaccess runs, it accepts the executor's DEFAULT_RETURN_CODES instead of the
	 * zero-and-one set.
	 */
	private boolean runSymAccessDetails(String symId, Map<OutputFileKey, File> fileMap) {
		List<String> params = new ArrayList<>();
		String recordingSuffix = "list-view-details-" + symId;

		params.add("list");
		params.add("view");
		params.add("-sid");
		params.add(symId);
		params.add("-v");
		params.add("-detail");

		return runSymAccess(symId, fileMap, params, recordingSuffix, CLIExecutor.DEFAULT_RETURN_CODES, BaseXMLSolutionsEnablerImpl.OutputFileKey.SYMACCESS_LIST_DETAIL, "<Masking_View");
	}

	// runs a symaccess command and stores its output only if it contains the expected element
	private boolean runSymAccess(String symId, Map<OutputFileKey, File> fileMap, List<String> params, String recordingSuffix, Set<Integer> allowedReturnCodes, OutputFileKey outputFileKey, String validElement) {
		// Any exception, whether from running the command or reading its file, is logged at debug
		// level and ends in false, so a failing symaccess command never stops the build. The
		// reader is closed in finally on every path.
		BufferedReader in = null;
		try {
			File outputFile = getCLI().execute(BaseXMLSolutionsEnablerImpl.SYMACCESS, params, null, allowedReturnCodes, null, recordingSuffix);

			in = new BufferedReader(new FileReader(outputFile));
			String newline;
			boolean isValid = false;

			// Scans line by line and stops at the first line that contains validElement. An empty
			// file, or one without that text, gives false and leaves the map unchanged, and the
			// caller then moves to its next option.
			while((newline = in.readLine()) != null) {
				if(newline.contains(validElement)) {
					isValid = true;
					break;
				}
			}

			if(isValid) {
				fileMap.put(outputFileKey, outputFile);
				return true;
			} else {
				return false;
			}
		} catch(Exception exp) {
			if(logger.isDebugEnabled()) {
				logger.debug(getLogPrefix() + " Could not run symaccess list command for symid: " + symId);
			}
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch(IOException ignore) {
				}
			}
		}

		return false;
	}

	/**
	 * Skipped entirely below THIN_PROVISION_SUPPORTED_MICROCODE_VERSION, which leaves both
	 * TDEV_LIST and DATA_DEV_LIST unset. -detail is added only when the microcode is at least
	 * AUTO_TIER_MIN_VERSION and autoTierCommandsSupported accepts the root's SE version.
	 */
	private void runAndStoreThinProvisioningCommands(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> fileMap, XMLCmdLineOptions xmlOverride) throws DataSourceErrorException, FrameworkException {
		// skip arrays whose microcode doesn't support thin provisioning
		Integer microcodeVersion = symModelRoot.getSymmetrixInstance().getVersion();

		if(microcodeVersion < SymmetrixInstance.THIN_PROVISION_SUPPORTED_MICROCODE_VERSION) {
			return;
		}

		final String symId = symModelRoot.getSymmetrixInstance().getSymId();

		List<String> params = new ArrayList<>();
		String solutionsEnablerVersion = symModelRoot.getSeVersion();
		boolean runWithDetails = (microcodeVersion >= SymmetrixInstance.AUTO_TIER_MIN_VERSION) && autoTierCommandsSupported(solutionsEnablerVersion);

		// symcfg -sid 279 list -tdev -detail -v
		params.add("-sid");
		params.add(symId);
		params.add("list");
		params.add("-tdev");
		if(runWithDetails) {
			params.add("-detail");
		}
		params.add("-v");

		try {
			File tdevListFile;

			// symcfg list command -v to get the extra details
			tdevListFile = getCLI().execute(BaseXMLSolutionsEnablerImpl.SYMCFG, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES,
					xmlOverride, "tDev-" + symId);

			fileMap.put(OutputFileKey.TDEV_LIST, tdevListFile);
		} catch(FrameworkException e) {
			if(!PackageContext.isSimulating()) {
				throw e;
			}

			File tdevListFile = getCLI().execute(BaseXMLSolutionsEnablerImpl.SYMCFG, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES,
					xmlOverride, "tdev_detail_verbose_" + symId);

			fileMap.put(OutputFileKey.TDEV_LIST, tdevListFile);
		}

		// now go get the datadevices.
		params.clear();
		params.add("-sid");
		params.add(symId);
		params.add("list");
		params.add("-datadev");
		params.add("-v");

		// The data device run has no fallback, so its failure propagates even while simulating.
		File dataDevListFile = getCLI().execute(BaseXMLSolutionsEnablerImpl.SYMCFG, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES,
				xmlOverride, "dataDev-" + symId);
		fileMap.put(OutputFileKey.DATA_DEV_LIST, dataDevListFile);
	}

	/**
	 * Nothing runs when SE is below 7.2. Below Enginuity 5977, the status report is attempted with
	 * every failure ignored, followed by the policy and tier lists, whose failures are tolerated
	 * only while simulating. The storage group list runs for every array that passes the SE check,
	 * under the same simulation rule.
	 */
	private void runAndStoreAutoTieringCommands(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> fileMap, SymCliFoundationConfiguration configuration) throws DataSourceErrorException, FrameworkException {
		// auto tiering commands need a supported solutions enabler version
		String solutionsEnablerVersion = symModelRoot.getSeVersion();
		if(!autoTierCommandsSupported(solutionsEnablerVersion)) {
			return;
		}

		// FAST VP commands are only run below enginuity 5977
		if(!symModelRoot.getSymmetrixInstance().isEnginuity5977AndAbove()) {
			try {
				runSaveFastVPStatusReportCommand(symModelRoot.getSymmetrixInstance().getSymId(), fileMap);
			} catch(Exception e) {
				// ignored
				if(logger.isDebugEnabled()) {
					logger.debug(e.getMessage(), e);
				}
			}

			try {
				runAndStoreFastVPPolicyCommand(symModelRoot.getSymmetrixInstance().getSymId(), fileMap);
			} catch(FrameworkException e) {
				// failure is only tolerated when simulating
				if(!PackageContext.isSimulating()) {
					throw e;
				}
				logger.warn("failed to run fast vp policy command: " + e.getMessage());
			}

			try {
				runAndStoreFastVPTiersCommand(symModelRoot.getSymmetrixInstance().getSymId(), fileMap);
			} catch(FrameworkException e) {
				// failure is only tolerated when simulating
				if(!PackageContext.isSimulating()) {
					throw e;
				}
				logger.warn("failed to run fast vp tier command: " + e.getMessage());
			}
		}

		try {
			runAndStoreStorageGroupsCommand(symModelRoot.getSymmetrixInstance().getSymId(), fileMap, configuration);
		} catch(FrameworkException e) {
			// failure is only tolerated when simulating
			if(!PackageContext.isSimulating()) {
				throw e;
			}
			logger.warn("failed to run storage groups command: " + e.getMessage());
		}
	}

	/**
	 * symdg list -v, accepting return codes zero and one and recorded under the name list. A
	 * failure propagates to buildListOfDeviceGroups.
	 */
	private File runSymDgCommand() throws DataSourceErrorException, FrameworkException {
		List<String> params = new ArrayList<>();

		// symdg list -v
		params.add("list");
		params.add("-v");

		return getCLI().execute(SYMDG, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, "list");
	}

	/**
	 * Runs symaccess show view <name> -sid <id> -detail during loading, accepting return codes
	 * zero and one. The recording name carries both the view name and the symId, for example
	 * show-view-VIEW1-000197, so each view's output is named apart.
	 */
	protected File runSymAccessViewList(String symId, String name, XMLCmdLineOptions xmlOverride) throws DataSourceErrorException, FrameworkException {
		List<String> params = new ArrayList<>();
		params.add("show");
		params.add("view");
		params.add(name);
		params.add("-sid");
		params.add(symId);
		params.add("-detail");

		return getCLI().execute(SYMACCESS, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, xmlOverride, "show-view-" + name + "-" + symId);
	}

	/**
	 * Like runSymAccessViewList, but scoped to one initiator group with -ig and without -detail.
	 * The recording name adds -ig- and the group name after the view name.
	 */
	protected File runSymAccessIGViewList(String symId, SymmetrixAccessView view, String igName, XMLCmdLineOptions xmlOverride) throws DataSourceErrorException, FrameworkException {
		List<String> params = new ArrayList<>();
		params.add("show");
		params.add("view");
		params.add(view.getViewName());
		params.add("-ig");
		params.add(igName);
		params.add("-sid");
		params.add(symId);

		return getCLI().execute(SYMACCESS, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, xmlOverride, "show-view-" + view.getViewName() + "-ig-" + igName + "-" + symId);
	}

	/**
	 * Each command here is wrapped in its own catch of every exception, logged only at debug
	 * level, so one failure does not stop the others. The snap pool list always runs. The
	 * optimizer, control parameter, association and demand outputs are collected only when debug
	 * logging or crawl mode is on and the array is below Enginuity 5977.
	 */
	private void runExtraCommands(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {

		try {
			runSaveDevicePoolCommand(symModelRoot.getSymmetrixInstance().getSymId(), fileMap);
		} catch(Exception e) {
			// we don't care
			if(logger.isDebugEnabled()) {
				logger.debug(e.getMessage(), e);
			}
		}

		// these outputs are only collected in debug and crawl mode to limit the number of commands run
		if((logger.isDebugEnabled() || PackageContext.isCrawling()) && !symModelRoot.getSymmetrixInstance().isEnginuity5977AndAbove()) {
			try {
				// save out the optimizer settings
				runSaveFastVPOptimizerCommand(symModelRoot.getSymmetrixInstance().getSymId(), fileMap);
			} catch(Exception e) {
				// ignored
				if(logger.isDebugEnabled()) {
					logger.debug(e.getMessage(), e);
				}
			}

			try {
				// save out the control parms
				runSaveFastVPControlParmsCommand(symModelRoot.getSymmetrixInstance().getSymId(), fileMap);
			} catch(Exception e) {
				// ignored
				if(logger.isDebugEnabled()) {
					logger.debug(e.getMessage(), e);
				}
			}

			try {
				// save out all group associations
				runSaveFastVPGroupAssociationCommand(symModelRoot.getSymmetrixInstance().getSymId(), fileMap);
			} catch(Exception e) {
				// ignored
				if(logger.isDebugEnabled()) {
					logger.debug(e.getMessage(), e);
				}
			}

			try {
				// save out all group associations with demand
				runSaveFastVPGroupAssociationDemandCommand(symModelRoot.getSymmetrixInstance().getSymId(), fileMap);
			} catch(Exception e) {
				// ignored
				if(logger.isDebugEnabled()) {
					logger.debug(e.getMessage(), e);
				}
			}

			try {
				// save out the demands
				runSaveFastVPDemandsCommand(symModelRoot.getSymmetrixInstance().getSymId(), fileMap);
			} catch(Exception e) {
				// ignored
				if(logger.isDebugEnabled()) {
					logger.debug(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Stores symcfg list -pool -snap -mb output under SYMCFGSNAP_LIST. Errors propagate to
	 * runExtraCommands, which swallows them.
	 */
	private void runSaveDevicePoolCommand(String symId, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		List<String> params = new ArrayList<>();

		// symcfg -sid 279 list -pool -snap -mb
		params.add("-sid");
		params.add(symId);
		params.add("list");
		params.add("-pool");
		params.add("-snap");
		params.add("-mb");

		String recordingSuffix = "list_pool_snap_" + symId;

		File symSnapOutput;

		symSnapOutput = getCLI().execute(SYMCFG, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, recordingSuffix);
		fileMap.put(OutputFileKey.SYMCFGSNAP_LIST, symSnapOutput);
	}

	private void runSaveFastVPOptimizerCommand(String symId, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		List<String> params = new ArrayList<>();

		// symoptmz -sid 279 show -parms
		params.add("-sid");
		params.add(symId);
		params.add("show");
		params.add("-parms");

		// As with the other symfast and symoptmz savers below, a failure propagates before the
		// put, so the map is only changed on success.
		OutputFileKey fileKey = OutputFileKey.SYMOPTMZ_SHOW;
		File outputFile = getCLI().execute(SYMOPTMZ, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, "show_parms_" + symId);

		fileMap.put(fileKey, outputFile);
	}

	private void runSaveFastVPControlParmsCommand(String symId, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		List<String> params = new ArrayList<>();

		// symfast -sid 279 list -control_parms
		params.add("-sid");
		params.add(symId);
		params.add("list");
		params.add("-control_parms");

		OutputFileKey fileKey = OutputFileKey.SYMFAST_LIST_PARMS;
		File outputFile = getCLI().execute(SYMFAST, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, "list_parms_" + symId);

		fileMap.put(fileKey, outputFile);
	}

	private void runSaveFastVPGroupAssociationCommand(String symId, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		List<String> params = new ArrayList<>();

		// symfast -sid 279 list -association
		params.add("-sid");
		params.add(symId);
		params.add("list");
		params.add("-association");

		OutputFileKey fileKey = OutputFileKey.SYMFAST_LIST_ASSOCIATION;
		File outputFile = getCLI().execute(SYMFAST, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, "list_assoc_" + symId);

		fileMap.put(fileKey, outputFile);
	}

	private void runSaveFastVPGroupAssociationDemandCommand(String symId, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		List<String> params = new ArrayList<>();

		// symfast -sid 279 list -association -demand
		params.add("-sid");
		params.add(symId);
		params.add("list");
		params.add("-association");
		params.add("-demand");

		OutputFileKey fileKey = OutputFileKey.SYMFAST_LIST_ASSOCIATION_DEMAND;
		File outputFile = getCLI().execute(SYMFAST, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, "list_assoc_demand_" + symId);

		fileMap.put(fileKey, outputFile);
	}

	/**
	 * Called from runAndStoreAutoTieringCommands rather than runExtraCommands, so it runs below
	 * Enginuity 5977 whenever SE passes the 7.2 check, not only in debug or crawl mode.
	 */
	private void runSaveFastVPStatusReportCommand(String symId, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		List<String> params = new ArrayList<>();

		// symfast -sid 279 list -state
		params.add("-sid");
		params.add(symId);
		params.add("list");
		params.add("-state");

		OutputFileKey fileKey = OutputFileKey.SYMFAST_LIST_STATE;
		File outputFile = getCLI().execute(SYMFAST, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, "list_state_" + symId);

		fileMap.put(fileKey, outputFile);
	}

	private void runSaveFastVPDemandsCommand(String symId, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		List<String> params = new ArrayList<>();

		// symfast -sid 279 list -demand -tech ALL -vp -v
		params.add("-sid");
		params.add(symId);
		params.add("list");
		params.add("-demand");
		params.add("-tech");
		params.add("ALL");
		params.add("-vp");
		params.add("-v");

		File outputFile = getCLI().execute(SYMFAST, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, "list_demand_verbose_" + symId);

		fileMap.put(OutputFileKey.SYMFAST_LIST_DEMAND_VERBOSE, outputFile);
	}

	/**
	 * A failure propagates to runAndStoreAutoTieringCommands, which tolerates it only while
	 * simulating. The stored output feeds loadPolicies.
	 */
	private void runAndStoreFastVPPolicyCommand(String symId, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		List<String> params = new ArrayList<>();

		// symfast -sid 279 list -fp -v
		params.add("-sid");
		params.add(symId);
		params.add("list");
		params.add("-fp");
		params.add("-v");

		File outputFile = getCLI().execute(SYMFAST, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, "list_policy_verbose_" + symId);

		fileMap.put(OutputFileKey.SYMFAST_LIST_POLICY_VERBOSE, outputFile);
	}

	/**
	 * The stored output feeds loadTiers, and failures follow the same simulation rule as the
	 * policy list.
	 */
	private void runAndStoreFastVPTiersCommand(String symId, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		List<String> params = new ArrayList<>();

		// symtier -sid 279 list -vp -v
		params.add("-sid");
		params.add(symId);
		params.add("list");
		params.add("-vp");
		params.add("-v");

		File outputFile = getCLI().execute(SYMTIER, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, "list_verbose_" + symId);

		fileMap.put(OutputFileKey.SYMTIER_LIST_VERBOSE, outputFile);
	}

	/**
	 * Adds -offline before -v when isRunSymsgOffline is set. VMAX3 and PowerMax serials are
	 * recorded as list_sg_<symId> and others as list_verbose_<symId>. Both are stored under
	 * SYMSG_LIST_VERBOSE for loadStorageGroups.
	 */
	private void runAndStoreStorageGroupsCommand(String symId, Map<OutputFileKey, File> fileMap, SymCliFoundationConfiguration configuration) throws DataSourceErrorException, FrameworkException {
		List<String> params = new ArrayList<>();

		// symsg -sid 1234 list -v
		params.add("-sid");
		params.add(symId);
		params.add("list");
		if(configuration.isRunSymsgOffline()) {
			params.add("-offline");
		}
		params.add("-v");

		File outputFile;
		if(Utils.isVmax3OrPowerMaxSerialNumber(symId)){
			String recordingSuffix = "list_sg_" + symId;
			outputFile = getCLI().execute(SYMSG, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, recordingSuffix);
		} else {
			outputFile = getCLI().execute(SYMSG, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, "list_verbose_" + symId);
		}
		fileMap.put(OutputFileKey.SYMSG_LIST_VERBOSE, outputFile);
	}

	/**
	 * Reports the executor's CLI version, the same value buildSymmetrix records as the model's SE
	 * version.
	 */
	@Override
	public String getVersion() {
		return cli.getCLIVersion();
	}

	/**
	 * The four symcfg reports run first, and any failure in them propagates. The snapvx list is
	 * then tried with -linked. If that fails with a message containing Incompatible option, or
	 * while simulating, the plain list is tried, and its failure is tolerated only while
	 * simulating.
	 */
	private void runVMAX3Commands(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		String symId = symModelRoot.getSymmetrixInstance().getSymId();
		// symcfg -sid 0123456789 list -slo -detail -all
		runAndSaveServiceLevelObjectivesReportCommand(symId, fileMap, symModelRoot.getSymmetrixInstance());

		// symcfg -sid 0123456789 list -srp -MB
		runAndSaveSRPCapacityReportCommand(symId, fileMap);

		// symcfg -sid 0123456789 list -tdev -srp
		runAndSaveSRPTDEVReportCommand(symId, fileMap);

		// symcfg -sid 0123456789 list -pools
		runAndSaveDevicePoolReportCommand(symId, fileMap);

		try {
			runSaveSnapVxCommand(symModelRoot.getSymmetrixInstance().getSymId(), fileMap);

		} catch(DataSourceErrorException | FrameworkException e1) {
			logger.warn("failed to run symsnapvx list command with -linked option: " + e1.getMessage());

			// if the command fails for some other reason, fail the run
			if(!e1.getMessage().contains("Incompatible option") && !PackageContext.isSimulating()) {
				throw e1;
			}
			logger.warn("symsnapvx list command with -linked option not supported");
			logger.info("running symsnapvx list command without -linked option");

			try {
				runSaveSnapVxCommandNoLinked(symModelRoot.getSymmetrixInstance().getSymId(), fileMap);
			} catch(DataSourceErrorException | FrameworkException e2) {
				logger.warn("failed to run sym snapvx list command without -linked: " + e2.getMessage());
				if(!PackageContext.isSimulating()) {
					throw e2;
				}
			}

		}
	}

	/**
	 * Uses -sl when isSE812AndAbove is true on the instance, otherwise -slo. The rest of the
	 * command line is the same, and the output is stored under SLO_LIST.
	 */
	private void runAndSaveServiceLevelObjectivesReportCommand(String symId, Map<OutputFileKey, File> fileMap, SymmetrixInstance symm) throws DataSourceErrorException, FrameworkException {
		// symcfg -sid 432 list -slo -detail -all -v
		//symcfg -sid 432 list -sl -detail -all -v
		List<String> params = Arrays.asList("-sid", symId, "list", symm.isSE812AndAbove()?"-sl":"-slo", "-detail", "-all", "-v");

		String recordingSuffix = "list_slo_" + symId;

		File outputFile = getCLI().execute(SYMCFG, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, recordingSuffix);
		fileMap.put(OutputFileKey.SLO_LIST, outputFile);

	}

	/**
	 * The capacity report is stored under SRP_LIST_CAPACITY and read by loadStorageResourcePool.
	 */
	private void runAndSaveSRPCapacityReportCommand(String symId, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		// symcfg -sid 432 list -srp -MB -v
		List<String> params = Arrays.asList("-sid", symId, "list", "-srp", "-MB", "-v");

		String recordingSuffix = "list_srp_capacity_" + symId;

		File outputFile = getCLI().execute(SYMCFG, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, recordingSuffix);
		fileMap.put(OutputFileKey.SRP_LIST_CAPACITY, outputFile);

	}
	/**
	 * The SRP thin device list is stored under SRP_TDEV_LIST and read by
	 * loadThinProvisioningDataForStorageResourcePool.
	 */
	private void runAndSaveSRPTDEVReportCommand(String symId, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		// symcfg -sid 432 list -tdev -srp
		List<String> params = Arrays.asList("-sid", symId, "list", "-tdev", "-srp");

		String recordingSuffix = "list_srp_tdev_" + symId;

		File outputFile = getCLI().execute(SYMCFG, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, recordingSuffix);
		fileMap.put(OutputFileKey.SRP_TDEV_LIST, outputFile);

	}

	/**
	 * Stores the pools list under DEVICE_POOLS_LIST. A failure propagates through runVMAX3Commands
	 * and ends the build.
	 */
	private void runAndSaveDevicePoolReportCommand(String symId, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		// symcfg -sid 432 list -pools -v
		List<String> params = Arrays.asList("-sid", symId, "list", "-pools", "-v");

		String recordingSuffix = "list_device_pool_" + symId;

		File outputFile = getCLI().execute(SYMCFG, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, recordingSuffix);
		fileMap.put(OutputFileKey.DEVICE_POOLS_LIST, outputFile);

	}
	/**
	 * Returns quietly when the capacity output was not stored. Otherwise the subclass SRP handler
	 * adds the pools to the model before any devices are loaded.
	 */
	protected void loadStorageResourcePool(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> outputFileMap) throws DataSourceErrorException, FrameworkException {
		File symSrpOutput = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SRP_LIST_CAPACITY);
		if(symSrpOutput == null) {
			return;
		}

		RootModelXMLHandler srpHandler = getSymCfgSrpHandler(symModelRoot);
		srpHandler.parseData(getParser(), symSrpOutput);
	}
	/**
	 * Returns quietly when the SRP thin device output was not stored. Otherwise the subclass SRP
	 * tdev handler parses it into the already built model.
	 */
	protected void loadThinProvisioningDataForStorageResourcePool(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> outputFileMap) throws DataSourceErrorException, FrameworkException {

		File symSrpTDevOutput = outputFileMap.get(BaseXMLSolutionsEnablerImpl.OutputFileKey.SRP_TDEV_LIST);
		if(symSrpTDevOutput == null) {
			return;
		}

		RootModelXMLHandler srpTDevandler = getSymCfgSrpTDevHandler(symModelRoot);
		srpTDevandler.parseData(getParser(), symSrpTDevOutput);
	}

	/**
	 * Runs symdev list -identifier device_name and stores it under SYMDEV_DEVICE_NAME. A failure
	 * is rethrown outside simulation and logged while simulating.
	 */
	private void runAndSaveDeviceNameCommand(String symId, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		try {
			// symdev -sid 12 list -identifier device_name
			List<String> params = Arrays.asList("-sid", symId, "list", "-identifier", "device_name");

			String recordingSuffix = "list_device_name_" + symId;

			File outputFile = getCLI().execute(SYMDEV, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, recordingSuffix);
			fileMap.put(OutputFileKey.SYMDEV_DEVICE_NAME, outputFile);
		} catch(FrameworkException e) {
			if(!PackageContext.isSimulating()) {
				throw e;
			}

			logger.warn("failed to run list device name command: " + e.getMessage());
		}
	}

	/**
	 * Outside simulation, a FrameworkException is rewrapped as a DataSourceErrorException of type
	 * RETRIEVE_DATA_FROM_DEVICE, matching the single exception type this method declares. While
	 * simulating it is logged and SYMSAN_LIST_SANPORTS stays unset.
	 */
	protected void runAndSaveSanPortsCommand(String symId, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException {
		try {
			// symsan list -sid 1234 -dir all -p all -sanports
			List<String> params = Arrays.asList("list", "-sid", symId, "-dir", "all", "-p", "all", "-sanports");

			File symSanFile = cli.execute(SYMSAN, params, symId);

			// store the output of the symsan list command
			fileMap.put(OutputFileKey.SYMSAN_LIST_SANPORTS, symSanFile);
		} catch(FrameworkException fe) {
			if(!PackageContext.isSimulating()) {
				throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, fe.getMessage(), fe.getMessage(), fe);
			}

			logger.warn("could not run symsan command: " + fe.getMessage());
		}
	}

	/**
	 * Runs symcfg discover -sid <id> with return codes zero and one, recorded as discover_<symId>
	 * and stored under SYMCFG_DISCOVER.
	 */
	private void runSymcfgDiscover(SymmetrixModelRoot symModelRoot, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		final String symId = symModelRoot.getSymmetrixInstance().getSymId();
		List<String> params = new ArrayList<>();

		// symcfg discover -sid <sid>
		params.add("discover");
		params.add("-sid");
		params.add(symId);

		File outputFile = getCLI().execute(BaseXMLSolutionsEnablerImpl.SYMCFG, params, null, CLIExecutor.ZERO_AND_ONE_RETURN_CODES, null, "discover_" + symId);
		fileMap.put(OutputFileKey.SYMCFG_DISCOVER, outputFile);
	}

	/**
	 * Uses the three-argument execute with the bare symId as the recording name. The fallback
	 * without -linked uses nolinked-<symId>, so the two outputs are named apart.
	 */
	private void runSaveSnapVxCommand(String symId, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		List<String> params = new ArrayList<>();

		params.add("list");
		params.add("-sid");
		params.add(symId);
		params.add("-linked");

		OutputFileKey fileKey = OutputFileKey.SYMSNAP_LIST;
		File outputFile = getCLI().execute(SYMSNAPX, params, symId);

		fileMap.put(fileKey, outputFile);
	}

	/**
	 * Stores under SYMSNAP_LIST_NO_LINKED, which loadLinkSnapShot reads only when the -linked
	 * output is missing or fails to parse.
	 */
	private void runSaveSnapVxCommandNoLinked(String symId, Map<OutputFileKey, File> fileMap) throws DataSourceErrorException, FrameworkException {
		List<String> params = new ArrayList<>();

		params.add("list");
		params.add("-sid");
		params.add(symId);

		OutputFileKey fileKey = OutputFileKey.SYMSNAP_LIST_NO_LINKED;
		File outputFile = getCLI().execute(SYMSNAPX, params, "nolinked-" + symId);

		fileMap.put(fileKey, outputFile);
	}
}
