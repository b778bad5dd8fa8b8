/*
 * Runs Symmetrix CLI commands as external processes from a configured bin folder and returns the
 * file holding each command's standard output. Construction itself launches a process: after
 * checking the folder, it runs the symcli version command, extracts the version, and from it picks
 * the default XML output mode. Both public execute overloads funnel into executeInternal. That
 * method builds the command line, sets the connection environment variables and the XML mode, and
 * runs the process with the configured timeout under a recording key. Unless crawling, it then
 * checks the exit code against an allowed set and scans the output for errors. While simulating,
 * missing files are tolerated and the simulation sample receives default exit-code entries.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.transport;

import com.soltevo.oci.common.util.SystemUtil;
import com.seldania.sanscreen.acquisition.common.VersionComparator;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.process.AcqProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Executor of EMC CLI commands.
 */
public final class CLIExecutor {

    private static final Logger logger = Logger.getLogger(CLIExecutor.class);

    private final File cliBinFolder;
    /**
     * Passed to every process as SYMCLI_CONNECT_TYPE.
     */
    private final String remoteCaching;
    /**
     * Passed to every process as SYMCLI_CONNECT, and handed to CommonUtils when output is checked
     * for errors.
     */
    private final String serviceName;
    private final com.seldania.sanscreen.acquisition.framework.datasource.Package pkg;
    private final long timeoutSeconds;
    private final XMLCmdLineOptions defaultXmlOption;
    private final String cliVersion;

    private static final String MIN_CLI_XML_ELEMENT = "6.5.0.0";
    /**
     * This is the version threshold for choosing the default XML mode. CLIs older than it get ENV,
     * and this version or newer gets XML_ELEMENT.
     */
    private static final String MIN_CLI_XML_OPTION = "6.5.0.0";

    /**
     * Command name run once per executor to read the CLI version.
     */
    private static final String VERSION_CHECK = "symcli";

    /** Used when no set of allowed return codes is given. */
    public static final Set<Integer> DEFAULT_RETURN_CODES;

    static {
        final HashSet<Integer> tempCodes = new HashSet<Integer>();
        tempCodes.add(0);
        // Wrapping the set as unmodifiable keeps this shared public constant from being changed
        // through any reference to it.
        DEFAULT_RETURN_CODES = Collections.unmodifiableSet(tempCodes);
    }

    public static final Set<Integer> ZERO_AND_ONE_RETURN_CODES;

    static {
        final HashSet<Integer> tempCodes = new HashSet<Integer>();
        tempCodes.add(0);
        tempCodes.add(1);
        // Callers can pass this as allowedReturnCodes so that exit code 1 does not raise an error.
        ZERO_AND_ONE_RETURN_CODES = Collections.unmodifiableSet(tempCodes);
    }

    public CLIExecutor(final String cliBinFolder,
                       final String remoteCaching,
                       final String serviceName,
                       final long timeoutSeconds,
                       final XMLCmdLineOptions xmlOptionOverride,
                       final com.seldania.sanscreen.acquisition.framework.datasource.Package pkg)
            throws DataSourceErrorException, FrameworkException {
        this.cliBinFolder = new File(cliBinFolder);
        // A missing bin folder is an error only when not simulating.
        if (!this.cliBinFolder.exists() && !pkg.getConfiguration().isSimulating()) {
            throw new DataSourceErrorException(
                    DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
                    "CLI Bin folder is not found",
                    "CLI Bin folder is not found at " + cliBinFolder);
        }
        this.remoteCaching = remoteCaching;
        this.serviceName = serviceName;
        this.pkg = pkg;
        this.timeoutSeconds = timeoutSeconds;
        // The order matters here. determineCLIVersion goes through executeInternal, which reads
        // cliBinFolder, remoteCaching, serviceName, pkg and timeoutSeconds, so those must be
        // assigned first. defaultXmlOption is still null at this point, which is harmless only
        // because the version check passes None explicitly.
        cliVersion = determineCLIVersion();
        defaultXmlOption = figureOutDefaultXMLOption(cliVersion, xmlOptionOverride);
    }

    public File execute(final String command,
                        final List<String> parameters,
                        final String recordingSuffix)
            throws DataSourceErrorException, FrameworkException {
        // Uses no extra environment variables, the default allowed code set of {0}, and the
        // default XML mode.
        return executeInternal(command, parameters,
            null, null, defaultXmlOption, recordingSuffix).standardOut();
    }

    public File execute(final String command,
                        final List<String> parameters,
                        final Map<String, String> cliEnvironmentVariables,
                        final Set<Integer> allowedReturnCodes,
                        final XMLCmdLineOptions xmlOption,
                        final String recordingSuffix)
            throws DataSourceErrorException, FrameworkException {
        // Null arguments fall back inside executeInternal: a null xmlOption means the default
        // mode, null allowedReturnCodes means {0}, and null environment variables add nothing.
        return executeInternal(command, parameters,
                cliEnvironmentVariables, allowedReturnCodes, xmlOption,
                recordingSuffix).standardOut();
    }

    private AcqProcess.Result executeInternal(final String command,
                       final List<String> parameters,
                       final Map<String, String> cliEnvironmentVariables,
                       Set<Integer> allowedReturnCodes,
                       XMLCmdLineOptions xmlOption,
                       final String recordingSuffix)
            throws DataSourceErrorException, FrameworkException {

        // On platforms other than Linux the command gets an .exe suffix; for example "symcfg"
        // becomes "symcfg.exe".
        final File cmdFile =
            new File(this.cliBinFolder, command + (SystemUtil.isLinux() ? "" : ".exe"));
        if (!cmdFile.exists() && !isSimulating()) {
            throw new DataSourceErrorException(
                    DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
                    "CLI command is not found",
                    "CLI command is not found at " + cmdFile);
        }

        // The absolute command path comes first, then the caller's parameters. Any -out flags are
        // appended after them by the switch below.
        final List<String> executable = new ArrayList<String>();
        executable.add(cmdFile.getAbsolutePath());
        if (parameters != null) {
            executable.addAll(parameters);
        }

        if (xmlOption == null) {
            xmlOption = this.defaultXmlOption;
        }

        // in case of a new sim - mark the current sample items with 0
        if (isSimulating()) {
            final Properties props = pkg.getConfiguration().getCurrentSimulationSample().getDescription();
            // All three default entries are written only when the exit-code entry is missing, so
            // values already recorded in the sample are kept. For command "symcfg" with suffix
            // "list", the keys start with "symcfg-list_".
            if (!props.containsKey(command + "-" + recordingSuffix + "_exitCode")) {
                props.setProperty(command + "-" + recordingSuffix + "_exitCode", "0");
                props.setProperty(command + "-" + recordingSuffix + "_runtime", "-1");
                props.setProperty(command + "-" + recordingSuffix + "_terminateState", "NORMAL");
            }
        }

        // The process runs with the bin folder as its working directory. The recording suffix
        // becomes the recording key and the command name becomes the recording file suffix.
        final AcqProcess.Builder acqProcessBuilder =
            new AcqProcess.Builder(executable, pkg)
                .directory(cmdFile.getParentFile())
                .envParameter("SYMCLI_CONNECT_TYPE", this.remoteCaching)
                .envParameter("SYMCLI_CONNECT", this.serviceName)
                .timeout(this.timeoutSeconds)
                .recordingKey(recordingSuffix)
                .recordingFileSuffix(command);
        // None adds nothing, ENV sets SYMCLI_OUTPUT_MODE, and the two XML modes append an -out
        // flag. Every constant of XMLCmdLineOptions has a case, so the default branch is reached
        // only by a constant not listed here.
        switch (xmlOption) {
        case None:
            break;
        case ENV:
            acqProcessBuilder.environment().put("SYMCLI_OUTPUT_MODE", "XML");
            break;
        case XML_ATTRIBUTE:
            executable.add("-out");
            executable.add("xml_attribute");
            break;
        case XML_ELEMENT:
            executable.add("-out");
            executable.add("xml");
            break;
        default:
            // impossible
            throw new DataSourceErrorException(
                    DataSourceErrorType.INTERNAL_ERROR,
                    "Failed to setup XML format",
                    "Failed to setup xml cmd line option for cmd " + command);
        }
        if (cliEnvironmentVariables != null) {
            // Caller variables are put after SYMCLI_OUTPUT_MODE, so a caller value for that key
            // replaces the one set by ENV mode.
            acqProcessBuilder.environment().putAll(cliEnvironmentVariables);
        }
        if (this.logger.isDebugEnabled()) {
            this.logger.debug(getLogPrefix() + " - Executing: " + executable + " - started");
        }
        final AcqProcess acqProcess = acqProcessBuilder.start();
        // waitFor blocks until the process ends. Any time limit comes from the timeout set on the
        // builder.
        final AcqProcess.Result acqResult = acqProcess.waitFor();
        if (this.logger.isDebugEnabled()) {
            this.logger.debug(getLogPrefix() + " - Finished executing: " + executable + " - time: "
                    + acqResult.runtime());
        }

        // While crawling, neither the exit code nor the output is checked.
        if (!PackageContext.isCrawling()) {
            if (allowedReturnCodes == null) {
                allowedReturnCodes = DEFAULT_RETURN_CODES;
            }
            final int returnCode = acqResult.exitCode();
            // For example, with the default set {0}, an exit code of 1 throws here, while
            // ZERO_AND_ONE_RETURN_CODES lets it through.
            if (!allowedReturnCodes.contains(returnCode)) {
                // The error text is taken from standard output, not from a separate error stream.
                final String originalError = acqResult.standardOutAsStr();
                // long Symmetrix XML output is cut short in the error message
                final String error;
                // Output is cut to its first 1024 characters only when it is at least that long
                // and that prefix contains "<Symmetrix>". Any other output is kept whole in the
                // message.
                if (originalError.length() >= 1024
                        && originalError.substring(0, 1024).contains("<Symmetrix>")) {
                    error = originalError.substring(0, 1024)
                        + " ... [ Full content in recording file ]";
                } else {
                    error = originalError;
                }
                throw DataSourceErrorException.createWithoutEnhanced(
                    DataSourceErrorType.EXECUTING_EXTERNAL_RECORDING_UTILITY,
                    "Failed to execute Sym CLI " + command + ", because "
                            + error,
                    "Return code : " + returnCode);
            }

            // Even with an allowed exit code, the output is still scanned for errors reported by
            // the CLI.
            CommonUtils.checkOutputForErrors(acqResult.standardOut(), command,
                    getServiceName());
        }

        return acqResult;
    }

    private String determineCLIVersion() throws DataSourceErrorException, FrameworkException {
        // symcli is run with no parameters and no XML mode, and is recorded under "version".
        final AcqProcess.Result result = executeInternal(
                VERSION_CHECK, null, null, null, XMLCmdLineOptions.None, "version");
        final String output = result.standardOutAsStr();

        // Looking for the version regex in the VersionCheck output. The version
        // number forms a capture group.
        final Pattern pattern = Pattern.compile("[\\D]*V((\\d+\\.)+[\\d]+)[\\D]*");
        // find locates the first "V" followed by dot-separated digits; for example, "abc V1.2.3
        // def" yields "1.2.3". If nothing matches, group(1) throws IllegalStateException.
        final Matcher matcher = pattern.matcher(output);
        matcher.find();
        return matcher.group(1);

    }

    /*
     * Set the xml option for out flag.
     */
    private XMLCmdLineOptions figureOutDefaultXMLOption(
        final String cliVersion, final XMLCmdLineOptions xmlOptionOverride) {

        // An explicit override wins unless it is null or None, in which case the mode comes from
        // the detected version.
        if (xmlOptionOverride != null &&
            XMLCmdLineOptions.None != xmlOptionOverride) {

            // Override the default XML option
            return xmlOptionOverride;
        }

        // A positive result means the minimum version is higher than the detected one, so an older
        // CLI gets ENV. Otherwise the CLI gets XML_ELEMENT.
        if (VersionComparator.compareVersions(MIN_CLI_XML_OPTION, cliVersion) > 0) {
            return XMLCmdLineOptions.ENV;
        } else if (VersionComparator.compareVersions(MIN_CLI_XML_OPTION, cliVersion) <= 0) {
            return XMLCmdLineOptions.XML_ELEMENT;
        } else {
            return XMLCmdLineOptions.XML_ATTRIBUTE;
        }
    }

    public String getCLIVersion() {
        return this.cliVersion;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public XMLCmdLineOptions getDefaultXMLVariant() {
        return this.defaultXmlOption;
    }

    /**
     * The simulation flag is read from the package configuration on every call, not cached.
     */
    private boolean isSimulating() {
        return this.pkg.getConfiguration().isSimulating();
    }

    private String getLogPrefix() {
        return this.pkg.getLogPrefix();
    }

}
