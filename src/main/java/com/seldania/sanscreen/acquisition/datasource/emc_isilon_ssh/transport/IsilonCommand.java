/*
 * Runs CLI commands on an Isilon cluster over SSH and returns their cleaned standard output as a
 * string, as its first line, or wrapped in an IsilonCLIReader. Each command comes from the Command
 * enum as a format template. Its parameters are shell- or Python-quoted, substituted with
 * String.format, and passed to SSHClient.execute with the configured timeout, optionally prefixed
 * with sudo. Every result goes through checkForErrors, which turns non-zero exit codes and known
 * error text into DataSourceErrorException. On success, colour escape codes are stripped from the
 * output. All members are static, and the logger is the only static field that is not a constant.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;

import java.io.StringReader;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Isilon command utility
 *
 */
public class IsilonCommand {
	/**
	 * Used only by executeIgnoreErrors to record failures it swallows.
	 */
	private static final Logger logger = Logger.getLogger(IsilonCommand.class);

	public static final String EMPTY = "-";

	/**
	 * Each constant pairs a command template with a crawl flag. Placeholders %s and %d are filled
	 * by String.format in executeGetOutputString, while $beginTime and $endTime are not
	 * substituted anywhere in this class.
	 */
	public static enum Command{
		ISI_OS_VERSION("isi version osversion", true),
		ISI_OS_BUILD("isi version osbuild", true),
		ISI_OS_RELEASE("isi version osrelease", false),
		ISI_V8_VERSION("isi version", false),
		ISI_V8_VERSION_JSON("isi version --format json --verbose", false),
		ISI_ZONE_LIST("isi zone zones list", true),
		ISI_ZONE_LIST_JSON("isi zone zones list --format json --verbose", true),
		ISI_CLUSTER_STATUS("isi status -q", false),
		GET_GUID("python -c \"import isi.config.arrcfg as arrcfg; print arrcfg.config_load().guid;\"", false),
		ISI_LICENSE_STATUS("isi license status", false),
		ISI_V8_LICENSE_LIST("isi license licenses list", false),
		ISI_V8_LICENSE_LIST_JSON("isi license licenses list --format json --verbose", false),
		ISI_V81_LICENSE_LIST_JSON("isi license list --format json --verbose", false),
		DF("df", true),
		DF_H("df -h", true),
		GET_DISKPOOL_USAGES("python -c \"exec(\\\"import isi.fs.diskpool as dp;\\nfor i in dp.read_db()[1]: print i.name, i.disk_usage()\\\")\"", false),
		GET_NODEGROUP_USAGES("python -c \"exec(\\\"import isi.fs.diskpool as dp;\\nfor i in dp.DiskPoolDB().get_node_groups():\\n du = i.disk_usage()\\n print i.name, du.total, du.free, du.avail, du.vhs\\\")\"", false),
		ISI_NODE_STATUS("isi status -n", false),
		ISI_V8_NODE_STATUS("isi status -a", false),
		/**
		 * %d needs a Number argument; quoteParameters leaves Numbers unquoted so the format call
		 * accepts them, e.g. 3 yields device(3).
		 */
		GET_NODE_MODELS("python -c \"exec(\\\"import isi.app.lib.cluster as cluster;chassis = cluster.Cluster().device(%d).chassis();print chassis[0][4]\\\")\"", false),
		GET_NODE_EXTERNAL_IPS("python -c \"exec(\\\"import isi.app.lib.cluster as cluster;device = cluster.Cluster().device(%d);print device.ipaddresses()\\\")\"", false),
		ISI_DEVICES("isi devices -d %s", false),
		ISI_V8_DEVICES_LIST("isi devices drive list --node-lnn %s", false),
		/**
		 * Two %s values are filled positionally: the first follows 'view' and the second follows
		 * --node-lnn.
		 */
		ISI_V8_DEVICES_VIEW("isi devices drive view %s --node-lnn %s", false),
		ISI_V8_DEVICES_LIST_JSON("isi devices drive list --node-lnn %s --format json --verbose", false),
		ISI_LIST_NFS_EXPORTS("isi nfs exports list -v -r", false),
		ISI_LIST_NFS_EXPORTS_V7("isi nfs exports list -v", false),
		ISI_LIST_NFS_EXPORTS_JSON("isi nfs exports list --zone %s --format json --verbose", false),
		ISI_LIST_SMB_SHARES("isi smb share list -v", false),
		ISI_LIST_NFS_EXPORTS_JSON_WITHOUT_ZONE("isi nfs exports list --format json --verbose", false),
		ISI_LIST_SMB_SHARES_JSON("isi smb shares list --zone %s --format json --verbose", false),
		ISI_LIST_SMB_SHARES_JSON_WITHOUT_ZONE("isi smb shares list --format json --verbose", false),
		ISI_LIST_QUOTAS("isi quota list --export", false),
		ISI_LIST_QUOTAS_V7 ("isi quota quotas list --verbose --format=csv", false),
		ISI_LIST_QUOTAS_JSON("isi quota quotas list --zone %s --format=json --verbose", false),
		ISI_LIST_QUOTAS_JSON_WITHOUT_ZONE("isi quota quotas list --format=json --verbose", false),
		/**
		 * The %s sits inside a Python single-quoted literal that is itself inside a shell
		 * double-quoted string, which is why quoteParameters escapes this command's arguments with
		 * quotePythonInDoubleQuotes instead of shell quoting.
		 */
		GET_SNAPSHOT_USAGE("python -c \"import isi.fs.snapshot.manage as snapshots; a = snapshots.Snap('%s', 'UTF8'); a.open(); print a.getSize();\"", false),
		ISI_SNAPSHOT_LIST("isi snapshot list", false),
		ISI_SNAPSHOT_LIST_LONG("isi snapshot list -l", false),
		ISI_SNAPSHOT_RESERVE("isi snapshot reserve", false),
		ISI_SNAPSHOT_LIST_V7 ("isi snapshot snapshots list --verbose --format=table", false),
		ISI_SNAPSHOT_LIST_JSON("isi snapshot snapshots list --format=json --verbose", false),
		ISI_SNAPSHOT_RESERVE_V7 ("isi snapshot settings view", false),
		DEBUG_ISI_CLUSTER_STATUS_VERBOSE("isi status -v -D", true),
		DEBUG_FORCE_ISI_ERROR_UNRECOGNIZED_SUB_COMMAND("isi snapshot foo", true),
		DEBUG_FORCE_ISI_ERROR_UNKNOWN_COMMAND("isi foo", true),
		DEBUG_ONEFS_V7_NFS_EXPORTS_JSON("isi nfs exports list --format json", true),
		DEBUG_ONEFS_V7_NFS_EXPORTS_CSV("isi nfs exports list --format csv", true),
		DEBUG_ONEFS_V7_NFS_EXPORTS_LIST("isi nfs exports list --format list", true),
		DEBUG_ONEFS_V7_QUOTA_LIST_JSON("isi quota quotas list --format json", true),
		DEBUG_ONEFS_V7_QUOTA_LIST_CSV("isi quota quotas list --format csv", true),
		DEBUG_ONEFS_V7_QUOTA_LIST_LIST("isi quota quotas list --format list", true),
		DEBUG_ONEFS_V7_SNAPSHOT_LIST_JSON("isi snapshot snapshots list --format json", true),
		DEBUG_ONEFS_V7_SNAPSHOT_LIST_CSV("isi snapshot snapshots list --format csv", true),
		DEBUG_ONEFS_V7_SNAPSHOT_LIST_LIST("isi snapshot snapshots list --format list", true),
		DEBUG_ONEFS_V7_STATUS_DISKPOOL_VIEW("isi status -d", true),
		DEBUG_ISI_HELP("isi %s --help", false),
		DEBUG_SMARTPOOLS_HEALTH("isi smartpools health", true),
		/**
		 * The %s here is literal text for date; it survives only because executeGetOutputString
		 * skips String.format when no parameters are given, so calling this with parameters would
		 * consume it.
		 */
		DATE("date +%s", true),
		ISI_STATISTICS_HISTORY("isi statistics history --csvstring \",\" --nodes=all --stats=node.disk.bytes.out.rate.avg,node.disk.bytes.in.rate.avg,node.disk.access.latency.avg,node.disk.xfers.out.rate.avg,node.disk.xfers.in.rate.avg,node.cpu.sys.avg,node.ifs.bytes.out.rate,node.ifs.bytes.in.rate,node.ifs.ops.out.rate,node.ifs.ops.in.rate,ifs.bytes.in.rate,ifs.bytes.out.rate,ifs.ops.in.rate,ifs.ops.out.rate --begin=$beginTime --end=$endTime  --degraded", true),
		ISI_STATISTICS_QUERY_HISTORY("isi statistics query history --nodes=all --keys node.disk.bytes.out.rate.avg,node.disk.bytes.in.rate.avg,node.disk.access.latency.avg,node.disk.xfers.out.rate.avg,node.disk.xfers.in.rate.avg,node.cpu.sys.avg,node.ifs.bytes.out.rate,node.ifs.bytes.in.rate,node.ifs.ops.out.rate,node.ifs.ops.in.rate,ifs.bytes.in.rate,ifs.bytes.out.rate,ifs.ops.in.rate,ifs.ops.out.rate --begin=$beginTime --end=$endTime --degraded --format csv", true),		
		ISI_NODE_STATISTICS("isi statistics history --csvstring \",\" --nodes=all --stats=node.net.ext.bytes.in.rate,node.net.ext.bytes.out.rate,node.net.ext.errors.in.rate,node.net.ext.errors.out.rate,node.net.ext.packets.in.rate,node.net.ext.packets.out.rate  --begin=$beginTime --end=$endTime  --degraded", true),		
		ISI_NODE_STATISTICS_QUERY("isi statistics query history --nodes=all --keys node.net.ext.bytes.in.rate,node.net.ext.bytes.out.rate,node.net.ext.errors.in.rate,node.net.ext.errors.out.rate,node.net.ext.packets.in.rate,node.net.ext.packets.out.rate --begin=$beginTime --end=$endTime --degraded --format csv", true),
		ISI_CLUSTER_STATISTICS("isi statistics history --csvstring \",\" --nodes=all --stats=cluster.net.ext.bytes.in.rate,cluster.net.ext.bytes.out.rate,cluster.net.ext.errors.in.rate,cluster.net.ext.errors.out.rate,cluster.net.ext.packets.in.rate,cluster.net.ext.packets.out.rate --begin=$beginTime --end=$endTime --degraded", true),
		ISI_CLUSTER_STATISTICS_QUERY("isi statistics query history --nodes=all --keys cluster.net.ext.bytes.in.rate,cluster.net.ext.bytes.out.rate,cluster.net.ext.errors.in.rate,cluster.net.ext.errors.out.rate,cluster.net.ext.packets.in.rate,cluster.net.ext.packets.out.rate --begin=$beginTime --end=$endTime --degraded --format csv", true),
		DG_NODEPOOL_LIST("isi storagepool nodepools list -v --format json", true),
		DG_NODEPOOL_HEALTH("isi storagepool health -v", true),
		DG_DISK_DATA_0_4 ("isi statistics query -c --nodes=all -d --nofooter --stats=node.disk.bay.0,node.disk.ifs.bytes.free.0,node.disk.ifs.bytes.used.0,node.disk.ifs.bytes.total.0,node.disk.bay.1,node.disk.ifs.bytes.free.1,node.disk.ifs.bytes.used.1,node.disk.ifs.bytes.total.1,node.disk.bay.2,node.disk.ifs.bytes.free.2,node.disk.ifs.bytes.used.2,node.disk.ifs.bytes.total.2,node.disk.bay.3,node.disk.ifs.bytes.free.3,node.disk.ifs.bytes.used.3,node.disk.ifs.bytes.total.3,node.disk.bay.4,node.disk.ifs.bytes.free.4,node.disk.ifs.bytes.used.4,node.disk.ifs.bytes.total.4", true),
		DG_DISK_DATA_V8_0_4 ("isi statistics query current --format=csv --nodes=all -d -z --keys=node.disk.bay.0,node.disk.ifs.bytes.free.0,node.disk.ifs.bytes.used.0,node.disk.ifs.bytes.total.0,node.disk.bay.1,node.disk.ifs.bytes.free.1,node.disk.ifs.bytes.used.1,node.disk.ifs.bytes.total.1,node.disk.bay.2,node.disk.ifs.bytes.free.2,node.disk.ifs.bytes.used.2,node.disk.ifs.bytes.total.2,node.disk.bay.3,node.disk.ifs.bytes.free.3,node.disk.ifs.bytes.used.3,node.disk.ifs.bytes.total.3,node.disk.bay.4,node.disk.ifs.bytes.free.4,node.disk.ifs.bytes.used.4,node.disk.ifs.bytes.total.4", true),		
		DG_DISK_DATA_5_9 ("isi statistics query -c --nodes=all -d --nofooter --stats=node.disk.bay.5,node.disk.ifs.bytes.free.5,node.disk.ifs.bytes.used.5,node.disk.ifs.bytes.total.5,node.disk.bay.6,node.disk.ifs.bytes.free.6,node.disk.ifs.bytes.used.6,node.disk.ifs.bytes.total.6,node.disk.bay.7,node.disk.ifs.bytes.free.7,node.disk.ifs.bytes.used.7,node.disk.ifs.bytes.total.7,node.disk.bay.8,node.disk.ifs.bytes.free.8,node.disk.ifs.bytes.used.8,node.disk.ifs.bytes.total.8,node.disk.bay.9,node.disk.ifs.bytes.free.9,node.disk.ifs.bytes.used.9,node.disk.ifs.bytes.total.9,", true),
		DG_DISK_DATA_V8_5_9 ("isi statistics query current --format=csv --nodes=all -d -z --keys=node.disk.bay.5,node.disk.ifs.bytes.free.5,node.disk.ifs.bytes.used.5,node.disk.ifs.bytes.total.5,node.disk.bay.6,node.disk.ifs.bytes.free.6,node.disk.ifs.bytes.used.6,node.disk.ifs.bytes.total.6,node.disk.bay.7,node.disk.ifs.bytes.free.7,node.disk.ifs.bytes.used.7,node.disk.ifs.bytes.total.7,node.disk.bay.8,node.disk.ifs.bytes.free.8,node.disk.ifs.bytes.used.8,node.disk.ifs.bytes.total.8,node.disk.bay.9,node.disk.ifs.bytes.free.9,node.disk.ifs.bytes.used.9,node.disk.ifs.bytes.total.9,", true);

		private final String commandString;
		/**
		 * Exposed through isCrawl; nothing in this class reads it.
		 */
		private final boolean crawl;

		Command(String commandString, boolean crawl) {
			this.commandString = commandString;
			this.crawl = crawl;
		}

		/**
		 * Returns the raw template; executeGetString relies on this to obtain the string it
		 * formats.
		 */
		public String toString() {
			return this.commandString;
		}

		public boolean isCrawl() {
			return this.crawl;
		}	
	}
	
	/**
	 * Known substrings matched against the first line of standard error when a command exits
	 * non-zero; any match produces a 'Command ... failed' exception that includes that line.
	 */
	private static enum Error
	{
		ISI_ERROR_UNRECOGNIZED_SUB_COMMAND ("Unrecognized sub-command"),
		ISI_ERROR_UNKNOWN_COMMAND ("Unknown command"),
		ISI_ERROR_INCOMPLETE_RESPONSE ("Incomplete response from server");
		
        /**
         * Checked in standard output only when the exit code is 0, and used as both the user and
         * log message of the resulting exception.
         */
        public static final String SOFT_ERROR_STRING = "Error fetching cluster statistics.";

		private final String errorSubString;
		
		Error(String errorSubString)
		{
			this.errorSubString = errorSubString;
		}
		
		public String getErrorSubString()
		{
			return errorSubString;
		}
	}
	


	/**
	 * Throws on the first failure condition found and returns normally otherwise. For a non-zero
	 * exit it checks, in order, for a known Error substring in the first stderr line, then an '!!
	 * Error ' marker in stdout, and finally throws a generic failure; for exit 0 only the soft
	 * statistics error is checked.
	 */
	private static void checkForErrors(String commandStr, CommandResult result) throws DataSourceErrorException
	{
		if (result.getExitCode() != 0)
		{
			// Only the first line of stderr is matched and reported, so details on later lines are
			// dropped; null stderr gives null, which StringUtils.contains treats as no match.
			String errorStr = firstLine(result.getErrOutput());

			for (Error error : Error.values())
			{
				if (StringUtils.contains(errorStr, error.getErrorSubString()))
				{
					// Stock error
					String message = "Command " + commandStr + " failed: " + errorStr;
					throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, message, message);
				}
			}
			
			String output = result.getOutput();
			int n;
			
			// Example: stdout 'x\n!! Error bad zone\nmore' gives n = 2, e at the following
			// newline, and error text 'Error bad zone'.
			if ((output != null) && ((n = output.indexOf("!! Error ")) >= 0)) // Isilon error message reported in the standard output
			{
				int e = output.indexOf("\n", n);
				String error;
				
				if (e >= 0)
				{
					// n+3 skips the '!! ' prefix so the message starts at 'Error'; when no newline
					// follows, the rest of the output is taken.
					error = output.substring(n+3, e);
				}
				else
				{
				    error = output.substring(n+3);
				}
				String message = "Command " + commandStr + " failed: " + error.trim();
                throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, message, message);
			}
			
			// Non-zero exit code, but exit string is not recognized.
			String guiMessage = "Command " + commandStr + " failed with unexpected output";
			// The user-facing message omits the stderr text, while the log message carries it.
			String logMessage = guiMessage + ": " + errorStr;
			throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, guiMessage, logMessage);
		}
		else
		{
	        // Cluster statistics errors may be reported with exit code 0.
		    
		    if (StringUtils.contains(result.getOutput(), Error.SOFT_ERROR_STRING))
		    {
		        throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, Error.SOFT_ERROR_STRING, Error.SOFT_ERROR_STRING);
		    }
		}
	}
	
	/**
	 * Returns text up to the first '\n' or '\r', so Unix and Windows line endings cut at the same
	 * place: 'abc\r\ndef' gives 'abc'. Text with no line break is returned whole, an empty string
	 * stays empty, and null yields null.
	 */
	static String firstLine(String text)
	{
		if (text == null)
		{
			return null;
		}
		
		int len = text.length();
		
		for (int index = 0; index < len; index++)
		{
			char c = text.charAt(index);
			
			if ((c == '\n') || (c == '\r'))
			{
				return text.substring(0, index);
			}
		}
		return text;
	}
	
	/**
	 * Wraps the cleaned output of a Command in a StringReader for IsilonCLIReader.
	 */
	public static IsilonCLIReader execute(Command command,
										SSHClient client,
                                        IsilonConfiguration isilonConfiguration,
										Object... parameters) throws DataSourceErrorException
	{
		return new IsilonCLIReader(new StringReader(executeGetString(command, client, isilonConfiguration, parameters)));
	}

	public static String executeGetString(final Command command,
										SSHClient client,
										final IsilonConfiguration isilonConfiguration,
										final Object... parameters) throws DataSourceErrorException
	{		
		// Parameters are quoted before formatting so values with spaces or quotes reach the remote
		// shell as literal arguments.
		return executeGetOutputString(command.toString(), client, isilonConfiguration, quoteParameters(command, parameters));
	}

	/**
	 * Returns a new array of the same length, leaving the caller's array unchanged; null input
	 * stays null, which executeGetOutputString treats as no parameters. Null elements and Numbers
	 * pass through unquoted so %d placeholders still accept them and String.format prints null as
	 * 'null'.
	 */
	private static Object[] quoteParameters(final Command command, final Object[] parameters)
	{
		if (parameters == null)
		{
			return null;
		}
		Object[] quoted = new Object[parameters.length];
		for (int i = 0; i < parameters.length; i++)
		{
			Object parameter = parameters[i];
			if (parameter == null || parameter instanceof Number)
			{
				quoted[i] = parameter;
			}
			else if (command == Command.GET_SNAPSHOT_USAGE)
			{
				quoted[i] = quotePythonInDoubleQuotes(String.valueOf(parameter));
			}
			else
			{
				quoted[i] = quoteShellWords(String.valueOf(parameter));
			}
		}
		return quoted;
	}

	/**
	 * Splits on whitespace and wraps each word in single quotes, closing and reopening the quote
	 * around each embedded apostrophe. Example: "a  b's" becomes 'a' 'b'\''s'. Runs of whitespace
	 * collapse to one space, and an empty or blank value gives an empty string.
	 */
	private static String quoteShellWords(final String value)
	{
		StringBuilder sb = new StringBuilder();
		for (String word : StringUtils.split(value))
		{
			if (sb.length() > 0)
			{
				sb.append(' ');
			}
			sb.append('\'').append(word.replace("'", "'\\''")).append('\'');
		}
		return sb.toString();
	}

	/**
	 * Escapes in two layers. The first pass is for a Python single-quoted literal (backslash,
	 * apostrophe, newline, carriage return) and the second for a shell double-quoted string
	 * (backslash, double quote, dollar, backtick). Backslashes are doubled first so the escapes
	 * added afterwards are not doubled again. Example: it's becomes it\'s after the first pass and
	 * it\\'s after the second, which the shell reduces back to it\'s for Python.
	 */
	private static String quotePythonInDoubleQuotes(final String value)
	{
		String python = value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		StringBuilder sb = new StringBuilder();
		for (char c : python.toCharArray())
		{
			if (c == '\\' || c == '"' || c == '$' || c == '`')
			{
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Runs an arbitrary command template; unlike execute, the parameters are passed to
	 * String.format as given, without quoteParameters.
	 */
	public static IsilonCLIReader executeCommandString(final String command,
								           SSHClient client,
								           final IsilonConfiguration isilonConfiguration,
								           final Object... parameters) throws DataSourceErrorException
	{
		return new IsilonCLIReader(new StringReader(executeGetOutputString(command, client, isilonConfiguration, parameters)));
	}

	private static String executeGetOutputString(String command, SSHClient client, final IsilonConfiguration isilonConfiguration, Object[] parameters) throws DataSourceErrorException {
    	String commandStr;

		// Formatting is skipped for null or empty parameters, so a template containing a literal
		// percent sign, such as DATE, is sent unchanged.
		if (parameters != null && parameters.length > 0) {
			commandStr = String.format(command, parameters);
		} else {
			commandStr = command;
		}

		CommandResult result;

    	// With sudo configured, the command is first tried with a sudo prefix. If that raises
    	// DataSourceErrorException from execution or from checkForErrors, it is retried once
    	// without sudo, and a failure of the retry propagates.
    	if (isilonConfiguration.isSudo()) {
    		try {
    			result = client.execute("sudo " + commandStr,
    									isilonConfiguration.getTimeoutMilliseconds());
    			// Error messages name commandStr without the sudo prefix.
    			checkForErrors(commandStr, result);
    		} catch (DataSourceErrorException e) {
    			result = client.execute(commandStr,
        						isilonConfiguration.getTimeoutMilliseconds());
    			checkForErrors(commandStr, result);
    		}
    	} else {
			try {
            result = client.execute(commandStr,
            						isilonConfiguration.getTimeoutMilliseconds());
            checkForErrors(commandStr, result);
			} catch (DataSourceErrorException e) {
				// Outside sudo mode a failure is rethrown unless the run is simulated and the
				// message starts with 'Failed to simulate'; in that case the sudo form is tried
				// once.
				if (!isilonConfiguration.isSimulating()
						|| !e.getMessage().startsWith("Failed to simulate")
						|| isilonConfiguration.isSudo()) {
					throw e;
				}
				result = client.execute("sudo " + commandStr,
    									isilonConfiguration.getTimeoutMilliseconds());
    			checkForErrors(commandStr, result);
			}
		}
		// The colour-code pattern is chosen by the package-wide PackageContext simulating flag,
		// not by isilonConfiguration.
		return stripColorCodes(result.getOutput(), PackageContext.isSimulating());
	}

	/**
	 * Returns only the first line of the cleaned output, or null if the output was null.
	 */
	public static String executeGetFirstLine(final Command command,
										final SSHClient client,
                                        final IsilonConfiguration isilonConfiguration,
										final Object... parameters) throws DataSourceErrorException
	{
		return firstLine(executeGetString(command, client, isilonConfiguration, parameters));
	}

	/**
	 * Runs a command only for its effect and discards the output. A DataSourceErrorException is
	 * logged with its log message and not rethrown, while other exceptions still propagate.
	 */
	public static void executeIgnoreErrors(final Command command,
										final SSHClient client,
                                        final IsilonConfiguration isilonConfiguration,
										final Object... parameters)
	{
		try
		{
			executeGetString(command, client, isilonConfiguration, parameters);
		}
		catch (DataSourceErrorException e)
		{
			logger.error(e.getLogMessage());
		}
	}

	/**
	 * Matches ANSI colour sequences such as ESC[0m or ESC[1;32m; at least one digit is required,
	 * so a bare ESC[m is left in place.
	 */
	private static final Pattern COLOR_CODE_PATTERN_ESC = Pattern.compile("\\u001B\\[(\\d+;)*\\d+m");
	/**
	 * Same pattern with a literal '?' where ESC would be; IsilonRecordingFilter turns characters
	 * invalid in XML, which include ESC, into '?'.
	 */
	private static final Pattern COLOR_CODE_PATTERN_SIM = Pattern.compile("\\?\\[(\\d+;)*\\d+m");

	static String stripColorCodes(final String output, final boolean isSimulating) {
		if (output == null) {
			return null;
		}
		Pattern pattern = isSimulating ? COLOR_CODE_PATTERN_SIM : COLOR_CODE_PATTERN_ESC;
		return pattern.matcher(output).replaceAll("");
	}
}
