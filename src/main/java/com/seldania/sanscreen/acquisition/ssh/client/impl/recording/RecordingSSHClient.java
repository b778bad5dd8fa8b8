/*
 * Wraps an SSH client so that each session can be recorded to files, or replayed from an earlier
 * recording without contacting a host. In live mode, logins, commands and transfers go to a client
 * built by the SSHClientFactory. In simulating mode no client is built; instead, login parses the
 * matching XML recording into commandMap, and execute answers from it by exact command text. In
 * both modes, login opens writers from the RecordingStreamsProvider, each command that returns a
 * result is appended to an XML file and a plain command list, and logout closes them. Calls must
 * go login, then executes, then logout, because the XML root element is only closed on logout.
 */
package com.seldania.sanscreen.acquisition.ssh.client.impl.recording;

import com.seldania.acqutil.Pair;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;
import com.seldania.sanscreen.acquisition.ssh.client.impl.AbstractSSHClient;
import com.seldania.sanscreen.acquisition.ssh.client.impl.ExecutionResult;
import com.seldania.sanscreen.acquisition.util.common.BadXmlFilterReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class RecordingSSHClient extends AbstractSSHClient {

	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * For each command, the recording nests a COMMAND element holding a REQUEST with the command
	 * text and a RESPONSE. The RESPONSE carries exitCode and elapsedTimeMs attributes and has
	 * STANDART_OUT and ERROR children. All COMMAND elements sit inside one root element, and
	 * loadRecordingData reads the same names back.
	 */
	public static final String REQUEST_TAG = "REQUEST";
	public static final String COMMAND_TAG = "COMMAND";
	public static final String RESPONCE_TAG = "RESPONSE";

	public static final String STANDART_OUT_TAG = "STANDART_OUT";
	public static final String ERROR_TAG = "ERROR";

	public static final String EXIT_CODE_ATTRIBUTE = "exitCode";
	public static final String ELAPSED_TIME_ATTRIBUTE = "elapsedTimeMs";

	/**
	 * Null when simulating; every method that uses it checks isSimulating first.
	 */
	private final SSHClient realConnection;
	private final RecordingStreamsProvider streamsProvider;
	/**
	 * Set by each login through initRecording. Either writer may stay null when the provider
	 * returns none, and each writing step then skips that file.
	 */
	private DSFileWriter fileWriter = null;
	private DSFileWriter commandWriter = null;

	private final boolean isSimulating;
	/**
	 * Filled only in simulating mode, keyed by exact request text. A command recorded twice keeps
	 * the result of its last occurrence, since a later put replaces an earlier one.
	 */
	private final Map<String, CommandResult> commandMap = new HashMap<String, CommandResult>();

	public RecordingSSHClient(Charset charset, String logPrefix, SSHClientFactory clientFactory,
			RecordingStreamsProvider streamsProvider, boolean isSimulating, int attempts)
			throws DataSourceErrorException {
		// Checked before anything else, so no client is built with a count below one; the count
		// goes to the factory unchanged.
		if (attempts < 1) {
			throw new DataSourceErrorException(DataSourceErrorType.INITIALIZING,
					"Number of attempts specified should be at least 1", null);
		}
		if (!isSimulating) {
			realConnection = clientFactory.createSSHClient(charset, logPrefix, attempts);
		} else {
			realConnection = null;
		}
		this.streamsProvider = streamsProvider;

		this.isSimulating = isSimulating;

	}

	public RecordingSSHClient(Charset charset, String logPrefix, SSHClientFactory clientFactory,
			RecordingStreamsProvider streamsProvider, boolean isSimulating) throws DataSourceErrorException {
		this(charset, logPrefix, clientFactory, streamsProvider, isSimulating, 1);
	}

	@Deprecated
	public RecordingSSHClient(String logPrefix, SSHClientFactory clientFactory, RecordingStreamsProvider streamsProvider,
			boolean isSimulating, int attempts) throws DataSourceErrorException {
		// Passes a null charset to the factory; what the built client does with it depends on that
		// client.
		this(null, logPrefix, clientFactory, streamsProvider, isSimulating, attempts);
	}

	@Deprecated
	public RecordingSSHClient(String logPrefix, SSHClientFactory clientFactory, RecordingStreamsProvider streamsProvider,
			boolean isSimulating) throws DataSourceErrorException {
		this(logPrefix, clientFactory, streamsProvider, isSimulating, 1);
	}

	@Override
	public void login(String user, String password, String host, int port, int timeout) throws DataSourceErrorException {
		// Recording starts before login in both modes, so a simulated session also writes a new
		// recording whenever the provider hands out writers.
		initRecording(user, host, port);
		if (!isSimulating) {
			realConnection.login(user, password, host, port, timeout);
		} else {
			loadRecordingData(user, host, port);
		}
	}

	@Override
	public void login(String user, String password, String host) throws DataSourceErrorException {
		login(user, password, host, DEFAULT_SSH_PORT, DEFAULT_TIEMOUT);
	}

	@Override
	public void login(String user, String host, int port, int timeout) throws DataSourceErrorException {
		initRecording(user, host, port);
		if (!isSimulating) {
			realConnection.login(user, host, port, timeout);
		} else {
			loadRecordingData(user, host, port);
		}
	}

	@Override
	public void login(String user, String password, String host, int port, int timeout, String preferredAuthOrder)
			throws DataSourceErrorException {
		login(user, password, host, port, timeout, preferredAuthOrder, false);
	}

	@Override
	public void login(String user, String password, String host, int port, int timeout, String preferredAuthOrder,
			boolean keyboardInteractive) throws DataSourceErrorException {
		initRecording(user, host, port);
		if (!isSimulating) {
			realConnection.login(user, password, host, port, timeout, preferredAuthOrder, keyboardInteractive);
		} else {
			loadRecordingData(user, host, port);
		}
	}

	/**
	 * 
	 * Load recording data into the memory
	 * 
	 * @param user
	 * @param host
	 * @param port
	 * @throws DataSourceErrorException
	 */
	protected void loadRecordingData(String user, String host, int port) throws DataSourceErrorException {

		// Lets find the file

		List<DSInputStream> streams = streamsProvider.getInputStreams();

		// Same name part that initRecording uses when writing, so a recording made for a user,
		// host and port is found again for the same three values. The first stream in provider
		// order whose file name contains it is used.
		String customPart = createCustomRecordingFileNamePart(user, host, port);

		DSInputStream inputStream = null;
		for (DSInputStream stream : streams) {
			if (stream.getFileName().contains(customPart)) {
				inputStream = stream;
				break;
			}
		}

		if (inputStream == null) {
			throw new DataSourceErrorException(DataSourceErrorType.INITIALIZING, "Failed to find recording",
					null);
		}

		SAXBuilder documentBuilder = new SAXBuilder();
		// Recordings never need external entities
		documentBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			// InputStreamReader is given no charset here, so it decodes with the platform default.
			Document xmlRecording = documentBuilder.build(new BadXmlFilterReader(new InputStreamReader(inputStream)));
			Element rootElement = xmlRecording.getRootElement();
			List<Element> commands = rootElement.getChildren(COMMAND_TAG);
			for (Element commandElement : commands) {
				Element requestElement = commandElement.getChild(REQUEST_TAG);
				// Text is taken as is. The writer puts no whitespace inside REQUEST, STANDART_OUT
				// or ERROR, so the string read back equals the command that was sent, which the
				// exact-match lookup in retrievCommandResultFromRecording relies on.
				String request = requestElement.getText();
				Element responseElement = commandElement.getChild(RESPONCE_TAG);
				// A missing child or a non-numeric exitCode makes this loop throw an unchecked
				// exception rather than the DataSourceErrorException below. elapsedTimeMs is
				// written but never read back.
				int exitCode = Integer.parseInt(responseElement.getAttributeValue(EXIT_CODE_ATTRIBUTE));

				Element outputElement = responseElement.getChild(STANDART_OUT_TAG);
				String commandOutput = outputElement.getText();

				Element errElement = responseElement.getChild(ERROR_TAG);
				String errOutput = errElement.getText();

				// Create new command result
				commandMap.put(request, new ExecutionResult(commandOutput, errOutput,
						exitCode));

			}
		} catch (JDOMException e) {
			throw new DataSourceErrorException(DataSourceErrorType.INITIALIZING, "Failed to parse recording",
					null, e);
		} catch (IOException e) {
			throw new DataSourceErrorException(DataSourceErrorType.INITIALIZING, "Failed to parse recording",
					null, e);
		}
	}

	@Override
	public void login(String user, String host) throws DataSourceErrorException {
		login(user, host, DEFAULT_SSH_PORT, DEFAULT_TIEMOUT);
	}

	@Override
	public void addIdendity(String fileName, String host) throws DataSourceErrorException {
		// Simulating mode ignores identities, SCP copies, raw writes and cancel, and none of these
		// calls are recorded.
		if (!isSimulating) {
			realConnection.addIdendity(fileName, host);
		}
	}

	@Override
	public void copyFileUsingSCP(String remoteFileName, String localFileName) throws DataSourceErrorException {
		if (!isSimulating) {
			realConnection.copyFileUsingSCP(remoteFileName, localFileName);
		}
	}

	@Override
	public void logout() throws DataSourceErrorException {
		if (!isSimulating) {
			realConnection.logout();
		} else {
			// Once the replay data is cleared, any later execute fails until the next login
			// reloads it.
			commandMap.clear();
		}
		try {
			// Runs in both modes and writes the closing root tag, so the XML file is a complete
			// document only after logout.
			finishRecording();
		} catch (IOException e) {
			throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, e.getMessage(), null, e);
		}
	}

	@Override
	public CommandResult execute(String command, int timeout) throws DataSourceErrorException {
		return executeAndHandleSudoChallenge(command, timeout, null, null);
	}

	@Override
	public CommandResult executeAndHandleSudoChallenge(String command, int timeout, Pattern passwordPrompt,
			String password) throws DataSourceErrorException {

		// Only the default provider can report acquisition state. The check runs before timing or
		// recording, so a refused command leaves no trace in the files.
		if (streamsProvider instanceof DefaultRecordingStreamsProvider) {
			boolean dsAcquiring = ((DefaultRecordingStreamsProvider) streamsProvider).isDataSourceAcquiring();
			if (!dsAcquiring) {
				throw new DataSourceErrorException(
						DataSourceErrorType.INTERNAL_ERROR,
						"Data source [" + ((DefaultRecordingStreamsProvider) streamsProvider).getDataSourceName()
								+ "] is not acquiring", null, null);
			}
		}

		CommandResult cr = null;
		long elapsedTimeMs = 0;
		try {
			long startTimeMS = System.currentTimeMillis();
			// In simulation the timeout, prompt pattern and password are not used; the answer is
			// whatever was recorded for the exact command text.
			if (isSimulating) {
				cr = retrievCommandResultFromRecording(command);
			} else {
				cr = realConnection.executeAndHandleSudoChallenge(command, timeout, passwordPrompt, password);
			}
			long endTimeMS = System.currentTimeMillis();
			// The extra millisecond keeps the value above zero: a start and end both at 1000 give
			// 1, and a 40 ms run gives 41.
			elapsedTimeMs = endTimeMS - startTimeMS + 1;
		} finally {
			// Only commands that produced a result are recorded
			if (cr != null) {
				// The request must be written before the response, because writeCommandToRecording
				// opens COMMAND and writeCommandResultsToRecording closes it. When execution
				// throws, cr stays null, nothing is written and the original exception propagates.
				try {
					writeCommandToRecording(command);
				} catch (IOException e) {
					throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
							"Failed to write command to recording file", null, e);
				}
				try {
					writeCommandResultsToRecording(cr, elapsedTimeMs);
				} catch (IOException e) {
					throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
							"Failed to write command results to recording file", null, e);
				}
			}
		}
		return cr;
	}

	@Override
	public void executeRaw(byte[] command) throws DataSourceErrorException {
		if (!isSimulating) {
			realConnection.executeRaw(command);
		}
	}

	/**
	 * Writes one line to the plain command list and the opening half of a COMMAND element, leaving
	 * COMMAND open for writeCommandResultsToRecording to close.
	 */
	private void writeCommandToRecording(String command) throws IOException {

		// Plain list of the executed commands
		if (commandWriter != null) {
			commandWriter.writeln(command);
			commandWriter.flush();
		}

		// XML recording
		if (fileWriter == null) {
			return;
		}

		writeOpenTag(COMMAND_TAG, fileWriter);
		fileWriter.write("\n");
		writeOpenTag(REQUEST_TAG, fileWriter);

		// Escaped so that characters such as < or & in a command keep the XML parseable; the
		// parser turns them back when loading.
		writeXMLString(command, fileWriter);

		writeCloseTag(REQUEST_TAG, fileWriter);
		fileWriter.write("\n");
		fileWriter.flush();
	}

	/**
	 * Completes the COMMAND element opened by writeCommandToRecording. For example, exit code 0
	 * after 12 ms gives <RESPONSE exitCode="0" elapsedTimeMs="12">, followed by STANDART_OUT,
	 * ERROR and the closing RESPONSE and COMMAND tags.
	 */
	private void writeCommandResultsToRecording(CommandResult cr, long elapsedTimeMS) throws IOException {

		if (fileWriter == null) {
			return;
		}

		int exitCode;
		String output;
		String error;
		if (cr != null) {
			exitCode = cr.getExitCode();
			output = cr.getOutput();
			error = cr.getErrOutput();
		} else {
			// A null result is written as exit code -1 with the error text "null command result".
			exitCode = -1;
			output = "";
			error = "null command result";
		}

		List<Pair<String, String>> attributes = new ArrayList<Pair<String, String>>(2);
		attributes.add(new Pair<String, String>(EXIT_CODE_ATTRIBUTE, String.valueOf(exitCode)));

		attributes.add(new Pair<String, String>(ELAPSED_TIME_ATTRIBUTE, Long.toString(elapsedTimeMS)));

		writeOpenTag(RESPONCE_TAG, attributes, fileWriter);

		fileWriter.write("\n");

		writeOpenTag(STANDART_OUT_TAG, fileWriter);
		writeXMLString(output, fileWriter);
		writeCloseTag(STANDART_OUT_TAG, fileWriter);
		fileWriter.write("\n");
		writeOpenTag(ERROR_TAG, fileWriter);
		writeXMLString(error, fileWriter);
		writeCloseTag(ERROR_TAG, fileWriter);
		fileWriter.write("\n");

		writeCloseTag(RESPONCE_TAG, fileWriter);
		fileWriter.write("\n");
		writeCloseTag(COMMAND_TAG, fileWriter);
		fileWriter.write("\n");
		// Flushing after each command keeps the file written up to the last finished command, even
		// if logout is never reached.
		fileWriter.flush();
	}

	private CommandResult retrievCommandResultFromRecording(String command) throws DataSourceErrorException {
		// Lookup is by exact string, so any difference in spacing or case from the recorded
		// request ends in the error below.
		CommandResult res = commandMap.get(command);
		if (res == null) {
			throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
					"Failed to simulate execution of the command:" + command,
					"Failed to find cmd - " + command);
		}
		return res;
	}

	@Override
	public void cancel() {
		if (!isSimulating) {
			realConnection.cancel();
		}
	}

	protected String createCustomRecordingFileNamePart(String user, String host, int port) {
		// Each backslash in the user becomes an underscore: host host1, port 22 and user DOM\admin
		// give host1_22_DOM_admin.
		return host + "_" + port + "_" + user.replaceAll("\\\\", "_");
	}

	protected void initRecording(String user, String host, int port) throws DataSourceErrorException {

		try {
			String customPart = createCustomRecordingFileNamePart(user, host, port);
			// The XML writer starts the document with the header and <root>, which finishRecording
			// later closes. The command list uses the same part prefixed with commands_, a txt
			// extension and no header.
			fileWriter = streamsProvider.getRecordingFileWriter(customPart, "xml");
			if (fileWriter != null) {
				fileWriter.write(XML_HEADER);
				fileWriter.write("\n");
				fileWriter.write("<root>");
				fileWriter.write("\n");
			}

			commandWriter = streamsProvider.getRecordingFileWriter("commands_" + customPart, "txt");

		} catch (IOException e) {
			throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
					"Failed to initialize recording", e.getMessage(), e);
		}
	}

	protected void finishRecording() throws IOException {
		if (fileWriter != null) {
			fileWriter.write("</root>");
			fileWriter.close();
		}

		if (commandWriter != null) {
			commandWriter.close();
		}
	}

	private void writeOpenTag(String tag, Writer writer) throws IOException {
		writeOpenTag(tag, null, writer);
	}

	/**
	 * Attribute values are quoted and escaped through writeXMLString. Tag and attribute names are
	 * written unescaped, so they must already be valid XML names, as the tag constants are.
	 */
	private void writeOpenTag(String tag, List<Pair<String, String>> attributes, Writer writer) throws IOException {
		writer.append("<");
		writer.write(tag);
		if (attributes != null) {
			for (Pair<String, String> attribute : attributes) {
				writer.write(' ');
				writer.append(attribute.x).append('=').append("\"");

				writeXMLString(attribute.y, writer);

				writer.append("\"");
			}
		}
		writer.write(">");
	}

	private void writeCloseTag(String tag, Writer writer) throws IOException {
		writer.write("</");
		writer.write(tag);
		writer.write(">");
	}

	/**
	 * Replaces the five XML special characters with entities and copies every other character
	 * unchanged. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Null writes nothing,
	 * leaving the element empty.
	 */
	private void writeXMLString(String text, Writer writer) throws IOException {
		if (text == null) {
			return;
		}
		for (int i = 0; i < text.length(); ++i) {
			char unescapeCharacter = text.charAt(i);
			switch (unescapeCharacter) {
			case '\'':
				writer.append("&apos;");
				break;
			case '\"':
				writer.append("&quot;");
				break;
			case '<':
				writer.append("&lt;");
				break;
			case '>':
				writer.append("&gt;");
				break;
			case '&':
				writer.append("&amp;");
				break;
			default:
				writer.append(unescapeCharacter);
			}
		}
	}

	public RecordingStreamsProvider getStreamsProvider() {
		return streamsProvider;
	}

	/**
	 * Returns the live map, so changes made by a caller affect later simulated lookups.
	 */
	public Map<String, CommandResult> getCommandMap() {
		return commandMap;
	}

}
