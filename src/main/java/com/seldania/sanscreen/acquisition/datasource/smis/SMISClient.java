/*
 * Wraps an SMI-S (CIM/WBEM) server behind the SMISQuery operations, choosing at login between a
 * live Connection and a SimulatorConnection that replays a simulation file. Every query method
 * follows the same order: optionally write a request block to the recorder, delegate to the
 * current connection, log the elapsed time at debug level, then append that time to the recorder.
 * When recording, login also registers a trace listener that copies raw CIM-XML traffic of the
 * logging-in thread into the same writer. login must come before any query, and logout removes the
 * listener and clears the server details and credentials.
 */
package com.seldania.sanscreen.acquisition.datasource.smis;

import com.seldania.sanscreen.acquisition.datasource.smis.simulation.SimulatorConnection;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.metricshub.wbem.javax.cim.CIMArgument;
import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMObjectPath;
import org.metricshub.wbem.javax.cim.CIMProperty;
import org.metricshub.wbem.javax.wbem.WBEMException;

import org.apache.log4j.Logger;
import org.metricshub.wbem.sblim.cimclient.CIMXMLTraceListener;
import org.metricshub.wbem.sblim.cimclient.LogAndTraceManager;

/**
 * Logs in to an SMI-S server and runs queries against it, optionally recording
 * the communication or simulating it from a file.
 *
 */
public class SMISClient implements SMISQuery {
	private static final Logger logger = Logger.getLogger(SMISClient.class);
	//TODO encapsulate the following constants and IO operations
	public static final String REQUEST_HEADER = "<<REQUEST>>";
    /**
     * REQUEST_HEADER and this footer enclose each block written by recordRequest; between them
     * come a "RequestName=<name>" line and one "Param<n>=<value>" line per parameter.
     */
    public static final String REQUEST_FOOTER = "<<REQUESTEND>>";
    public static final String PARAM = "Param";
    public static final String PARAM_SEPARATOR = "=";
    public static final String REQUEST_NAME = "RequestName";
    public static final String RESPONSE_HEADER = "<--- response begin";
    public static final String RESPONSE_FOOTER = "---- response end ----->";

    public static final String ASSOCIATORS = "associators";
    public static final String REFERENCES = "references";
    public static final String ENUMERATE_INSTANCES = "enumerateInstances";
    public static final String EXTRACT_PROFILE = "extractProfile";
    public static final String ENUMERATE_INSTANCE_NAMES = "enumerateInstanceNames";
    public static final String INVOKE_METHOD = "invokeMethod";
    public static final String QUERY = "query";
    /**
     * Names of the requests whose calls return a List of CIMInstance; enumerateInstanceNames and
     * invokeMethod are left out.
     */
    public static final List<String> METHODS_RETURN_CIMINSTANCE = Arrays.asList(ASSOCIATORS, REFERENCES, ENUMERATE_INSTANCES, EXTRACT_PROFILE, QUERY);

	private final String logPrefix;
	/**
	 * Set by login to a SimulatorConnection, a logged-in Connection, or null when the real login
	 * fails; query methods call it without a null check, so a successful login is a precondition
	 * for every query.
	 */
	private BaseConnection connection = null;

	// Server details
	private String ip = null;
	/**
	 * -1 marks "no login yet" and is restored by logout.
	 */
	private int port = -1;
	private String namespace = null;
	private String url = null;

	// Credentials
	private String user = null;
	private String password = null;

	// Recording mode fields. TODO encapsulate and make SOLID
	private boolean isRecording = false;
	/**
	 * Both modes may be on together: login sets up recording first and only then returns early
	 * with the simulator.
	 */
	private boolean isSimulating = false;

	private DSInputStream simulationFile = null;

	/**
	 * In the full constructor this is non-null exactly when isRecording is true, and in the
	 * one-argument constructor it stays null; query methods test this field rather than
	 * isRecording to decide whether to record.
	 */
	private DSFileWriter transportRecorder = null;
	/**
	 * Created by initializeTransportRecording during login and unregistered from the trace manager
	 * in logout.
	 */
	private DumpCIMXMLTraceListener dumpCIMXMLTraceListener = null;

	/**
	 * Copied into each new Connection by createConnection.
	 */
	private int retries = 5;
	/**
	 * Left at 0 unless setClientTimeout is called; it is passed unchanged to the Connection.
	 */
	private int timeoutMillis;

	/**
	 * Constructor
	 *
	 * @param logPrefix
	 *            String to prefix the log lines
	 * @param isRecording
	 *            If true, all the communication between the client and the
	 *            server will be recorded to dsFileWriter.
	 * @param dsFileWriter
	 *            The writer to which the communication with the SMI-S server
	 *            should be recorded. Mandatory if isRecording is true, must be
	 *            null otherwise.
	 * @param isSimulating
	 *            If true, the communication is simulated from simulationFile.
	 * @param simulationFile
	 *            The file from which communication should be simulated instead
	 *            of connecting to a real server and running commands. Mandatory
	 *            if isSimulating is true, must be null otherwise.
	 */

	public SMISClient(String logPrefix, boolean isRecording, DSFileWriter dsFileWriter,
			boolean isSimulating, DSInputStream simulationFile) throws IllegalArgumentException {
		this.logPrefix = logPrefix;
		this.isRecording = isRecording;
		this.transportRecorder = dsFileWriter;
		this.isSimulating = isSimulating;
		this.simulationFile = simulationFile;

		// Writer and recording flag must agree: recording without a writer and a writer without
		// recording both throw, and the simulation flag and file are checked the same way below.
		if (isRecording) {

			if (dsFileWriter == null) {
				logger.error(logPrefix + ':' + Thread.currentThread().getName()
						+ " - When working in SIMULATE mode, simulateDir and simulatePrefix are mandatory");
				throw new IllegalArgumentException("simulateDir or simulatePrefix are null");
			}

		} else if (dsFileWriter != null) {

			throw new IllegalArgumentException("recordingFile must be null when not on recording mode");

		}

		if (isSimulating) {

			if (simulationFile == null) {
				logger.error(logPrefix + ':' + Thread.currentThread().getName()+ " - Simulation file not found!");
				throw new IllegalArgumentException("Simulation file not found!");
			}

		} else if (simulationFile != null) {

			throw new IllegalArgumentException("simulationFile must be null when not on recording mode");

		}

	}

	/**
	 * Neither recording nor simulating, so after login every query goes straight to a live
	 * Connection with nothing written to a recorder.
	 */
	public SMISClient(String logPrefix) {
		this.logPrefix = logPrefix;
	}

	/**
	 * Zero or negative counts are ignored and the previous value (5 unless changed) is kept; the
	 * value only affects Connections created by later logins.
	 */
	public void setRetries(int retries) {
		if (retries > 0) {
			this.retries = retries;
		}
	}

	/**
	 * Like the retry count, read only by createConnection, so it applies from the next login on.
	 */
	public void setClientTimeout(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * Logs in to an SMI-S server, or sets up a simulated connection when in
	 * simulation mode.
	 *
	 * @param serverIP
	 *            The IP of the server to connect to
	 * @param serverPort
	 *            The port to use for the connection
	 * @param serverProt
	 *            The protocol to use; "HTTPS" selects https, anything else http
	 * @param serverNamespace
	 *            The required namespace on the server
	 * @param loginUser
	 *            The name of the user to use for logging in
	 * @param loginPassword
	 *            The password to use for logging in
	 * @return True if the connection was successful
	 * @throws WBEMException
	 *             If a connection to an SMI-S server cannot be made and the
	 *             connection is not simulated
	 */
	public boolean login(String serverIP, int serverPort, String serverProt, String serverNamespace, String loginUser,
                         String loginPassword) throws WBEMException {
		this.ip = serverIP;
		this.port = serverPort;
		this.namespace = serverNamespace;

		if (serverProt.equals("HTTPS")) {
			this.url = "https://" + ip + ":" + port + "/" + namespace;
		} else {
			this.url = "http://" + ip + ":" + port + "/" + namespace;
		}

		this.user = loginUser;
		this.password = loginPassword;

		// Runs before the simulation branch, so the listener is registered in simulated sessions
		// as well.
		if (isRecording) {
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ':' + Thread.currentThread().getName() + " - Initializing recording");
			}
			initializeTransportRecording();
		}

		if (isSimulating) {
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ':' + Thread.currentThread().getName()	+ " - Initializing simulator connection");
			}
			// The simulator is initialized with the simulation file, then a new
			// SimulatorConnection serves all queries; true is returned without contacting a server
			// or checking the credentials.
			SimulatorConnection.initializeTransportSimulation(logPrefix, simulationFile);
			this.connection = new SimulatorConnection();
			return true;
		}

		// The measured time covers building the Connection and its login attempt.
		long start = System.currentTimeMillis();
		Connection realConnection = createConnection();
		this.connection = realConnection;
		long end = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix + ":TimeElapsed:" + (end - start) + ":login:request:url=" + url);
		}

		// createConnection returns null when Connection.login reports failure, so this check
		// covers both a null connection and one that is not logged in.
		if ((realConnection != null) && realConnection.isLoggedIn()) {
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ": Logged in to SMI-S server " + url + " as user " + user);
			}
			return true;
		}

		logger.error(logPrefix + ':' + Thread.currentThread().getName()
				+ " - Failed to connect or login to SMI-S server at '" + url
				+ "' as user '" + user + '\'');
		// On failure the URL and credentials stay stored until logout clears them.
		return false;
	}

	/*
	 * Closes the connection to the SMI-S server
	 */
	public void logout() {
		// Unregistering first means no further trace traffic reaches the recorder once logout
		// starts.
		if (dumpCIMXMLTraceListener != null) {
			LogAndTraceManager.getManager().removeCIMXMLTraceListener(
					dumpCIMXMLTraceListener);
		}

		long start = System.currentTimeMillis();

		// Null when login was never called or the real login failed.
		if(this.connection != null){
			this.connection.logout();
		}
		
		long end = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix + ":TimeElapsed:" + (end - start) + ":"
					+ "logout:");
		}

		// Clear server details and credentials
		ip = null;
		port = -1;
		namespace = null;
		url = null;
		user = null;
		password = null;
	}

	/**
	 * Writes one line per request when recording, e.g. start 1000 and end 1250 give
	 * "TimeElapsed:250ms."; write errors are only logged, so a recording failure never fails the
	 * query itself.
	 */
	private void recordTimeElapsed(long start, long end) {
		if(transportRecorder==null){
			return;
		}
		try {
			transportRecorder.writeln("TimeElapsed:" + (end - start) + "ms.");
			transportRecorder.flush();
		} catch (IOException e) {
			logger.error(logPrefix + " - Error happened while recording TimeElapsed. " + e.getMessage(), e);
		}

	}

	/**
	 * Callers invoke this only when transportRecorder is non-null; each parameter gets its own
	 * numbered line, and a flush closes the block.
	 */
	private void recordRequest(String requestName, Object[] params){
		try {
			transportRecorder.writeln(REQUEST_HEADER);
			transportRecorder.writeln(REQUEST_NAME + PARAM_SEPARATOR + requestName);
			int i = 1;

			// Parameters are numbered from 1 in array order, so the third element is written as
			// "Param3=".
			for(Object param:params) {
				transportRecorder.write(PARAM + String.valueOf(i++) + PARAM_SEPARATOR);
				// Null values are written as the text NULL so the numbering stays aligned.
				if(null == param){
					transportRecorder.writeln("NULL");
				}
				else if (param instanceof CIMObjectPath){
					CIMObjectPath cimObjectPath = (CIMObjectPath) param;
					StringBuilder stringBuilder = new StringBuilder(cimObjectPath.getObjectName());
					for(CIMProperty cimProperty: cimObjectPath.getKeys()){
						stringBuilder.append(".").append(cimProperty.toString());
					}
					transportRecorder.writeln(stringBuilder.toString());
				}else if (param instanceof CIMArgument[]){//TODO how can we record the out parameter back
					CIMArgument[] cimArguments = (CIMArgument[]) param;

					for(CIMArgument cimArgument : cimArguments){
						if(cimArgument != null) {
							transportRecorder.write(cimArgument.toString());
						}
					}
					// write does not end the line, so the newline is added by hand to keep the
					// next parameter on its own line.
					transportRecorder.write("\n");
				}
				else{
					transportRecorder.writeln(param.toString());
				}
			}
			transportRecorder.writeln(REQUEST_FOOTER);
			// Flushing after every block keeps the file complete up to the last request even if a
			// later call fails.
			transportRecorder.flush();
		} catch (IOException e) {
			logger.error(logPrefix + " - Error happened while recording the request. " + e.getMessage(), e);
		}
	}

	@Deprecated
	@Override
	public List<CIMInstance> references(CIMObjectPath objectName,
			String resultClass, String role, boolean includeQualifiers,
			boolean includeClassOrigin, String[] propertyList)
					throws WBEMException {

		long start = System.currentTimeMillis();
		if (transportRecorder != null) {
			// The property list is passed to the server but not recorded, which is also true of
			// the other references, associators and enumerateInstances variants.
			Object[] params = {objectName, resultClass, role, includeQualifiers, includeClassOrigin};
			recordRequest(REFERENCES, params);
		}

		// A WBEMException from the connection propagates from here, so neither the debug line nor
		// the TimeElapsed line is written and the request block stays without a timing line.
		List<CIMInstance> results = connection.references(objectName, resultClass,
                role, includeQualifiers, includeClassOrigin, propertyList);
		long end = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix 
					+ ":TimeElapsed:" 
					+ (end - start) 
					+ ":conn.references::request:" 
					+ "name=" + objectName 
					+ ";resultClass=" + resultClass
					+ ";role=" 
					+ role + ";includeQualifiers=" + includeQualifiers
					+ ";includeClassOrigin=" 
					+ includeClassOrigin);
		} 

		recordTimeElapsed(start, end);
		return results;
	}

	@Override
	public List<CIMInstance> references(CIMObjectPath objectName,
			String resultClass, String role, boolean includeClassOrigin,
			String[] propertyList) throws WBEMException {

		long start = System.currentTimeMillis();
		List<CIMInstance> results;
		if (transportRecorder != null) {//TODO extract this common logic to a proxy
			Object[] params = {objectName, resultClass, role, includeClassOrigin};
			recordRequest(REFERENCES, params);
		}

		// The recorded request name is the same for both references variants; only the number of
		// Param lines differs.
		results = connection.references(objectName, resultClass,
                role, includeClassOrigin, propertyList);

		long end = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix + ":TimeElapsed:" + (end - start)
					+ ":conn.references::request:" + "name=" + objectName
					+ ";resultClass=" + resultClass + ";role=" + role
					+ ";includeClassOrigin=" + includeClassOrigin);
		}
		recordTimeElapsed(start, end);

		return results;
	}

	@Deprecated
	@Override
	public List<CIMInstance> associators(CIMObjectPath objectName,
			String assocClass, String resultClass, String role,
			String resultRole, boolean includeQualifiers,
			boolean includeClassOrigin, String[] propertyList)
					throws WBEMException {

		long start = System.currentTimeMillis();
		if (transportRecorder != null) {
			Object[] params = {objectName, assocClass, resultClass, role, resultRole, includeQualifiers, includeClassOrigin};
			recordRequest(ASSOCIATORS, params);
		}

		// Recording happens before this call, so a request appears in the record even when the
		// server call fails.
		List<CIMInstance> results = connection.associators(objectName,
				assocClass, resultClass, role, resultRole, includeQualifiers,
				includeClassOrigin, propertyList);



		long end = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix 
					+ ":TimeElapsed:" 
					+ (end - start) 
					+ ":conn.associators::request:" + "name=" + objectName
					+ ";assocClass=" + assocClass + ";resultClass="
					+ resultClass + ";role=" + role + ";resultRole="
					+ resultRole + ";includeQualifiers=" + includeQualifiers
					+ ";includeClassOrigin=" + includeClassOrigin);
		}

		recordTimeElapsed(start, end);

		return results;
	}

	@Override
	public List<CIMInstance> associators(CIMObjectPath objectName,
			String assocClass, String resultClass, String role,
			String resultRole, boolean includeClassOrigin,
			String[] propertyList) throws WBEMException {

		List<CIMInstance> results;
		long start = System.currentTimeMillis();
		if (transportRecorder != null) {
			Object[] params = {objectName, assocClass, resultClass, role, resultRole, includeClassOrigin};
			recordRequest(ASSOCIATORS, params);
		}

		// Same steps as the deprecated variant, but without includeQualifiers in the call or the
		// record.
		results = connection.associators(objectName, assocClass,
                resultClass, role, resultRole, includeClassOrigin, propertyList);

		long end = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix + ":TimeElapsed:" + (end - start)
					+ ":conn.associators::request:" + "name=" + objectName
					+ ";assocClass=" + assocClass + ";resultClass="
					+ resultClass + ";role=" + role + ";resultRole="
					+ resultRole + ";includeClassOrigin=" + includeClassOrigin);
		}

		recordTimeElapsed(start, end);
		return results;
	}

	@Deprecated
	@Override
	public List<CIMInstance> enumerateInstances(CIMObjectPath path,
			boolean deep, boolean localOnly, boolean includeQualifiers,
			boolean includeClassOrigin, String[] propertyList)
					throws WBEMException {

		long start = System.currentTimeMillis();
		List<CIMInstance> results;
		if (transportRecorder != null) {
			Object[] params = {path, deep, localOnly, includeQualifiers, includeClassOrigin};
			recordRequest(ENUMERATE_INSTANCES, params);
		}

		// Booleans are recorded by toString, so deep=true appears as "Param2=true".
		results = connection.enumerateInstances(path, deep, localOnly,
                includeQualifiers, includeClassOrigin, propertyList);

		long end = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix 
					+ ":TimeElapsed:" 
					+ (end - start)
					+ ":conn.enumerateInstances::request:" 
					+ "path=" + path
					+ ";deep=" + deep 
					+ ";localOnly=" + localOnly
					+ ";includeQualifiers=" + includeQualifiers
					+ ";includeClassOrigin=" + includeClassOrigin);
		}

		recordTimeElapsed(start, end);
		return results;
	}

	@Override
	public List<CIMInstance> enumerateInstances(CIMObjectPath path,
			boolean deep, boolean localOnly, boolean includeClassOrigin,
			String[] propertyList) throws WBEMException {

		long start = System.currentTimeMillis();
		List<CIMInstance> results;
		if (transportRecorder != null) {
			Object[] params = {path, deep, localOnly, includeClassOrigin};
			recordRequest(ENUMERATE_INSTANCES, params);
		}

		// Recorded with four Param lines, one fewer than the deprecated variant.
		results = connection.enumerateInstances(path, deep, localOnly,
                includeClassOrigin, propertyList);

		long end = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix
					+ ":TimeElapsed:" + (end - start) 
					+ ":conn.enumerateInstances::request:" 
					+ "path=" + path 
					+ ";deep=" + deep 
					+ ";localOnly=" + localOnly
					+ ";includeClassOrigin=" + includeClassOrigin);
		}

		recordTimeElapsed(start, end);
		return results;
	}

	@Override
	public List<CIMInstance> extractProfile(String profileRegisteredName)
			throws WBEMException {

		long start = System.currentTimeMillis();
		if (transportRecorder != null) {
			Object[] params = {profileRegisteredName};
			recordRequest(EXTRACT_PROFILE, params);
		}

		// The single recorded parameter is the profile registered name.
		List<CIMInstance> profiles = connection.extractProfile(profileRegisteredName);

		long end = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix
					+ ":TimeElapsed:" + (end - start) 
					+ ":conn.extractProfile::request:" 
					+ "profileRegisteredName=" + profileRegisteredName);
		}

		recordTimeElapsed(start, end);
		return profiles;
	}

	@Override
	public Object invokeMethod(CIMObjectPath path, String methodName,
                               CIMArgument[] inArgs, CIMArgument[] outArgs) throws WBEMException {
		long start = System.currentTimeMillis();
		if (transportRecorder != null) {
			// Only the input arguments are recorded; outArgs is passed to the connection but never
			// written to the recorder.
			Object[] params = {path, methodName, inArgs};
			recordRequest(INVOKE_METHOD, params);
		}

		// The result is returned exactly as the connection gives it, with no type conversion.
		Object res = connection.invokeMethod(path, methodName, inArgs, outArgs);

		long end = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix
					+ ":TimeElapsed:" + (end - start) 
					+ ":conn.invokeMethod::"
					+ "path=" + path);
		}

		recordTimeElapsed(start, end);

		return res;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	/**
	 * Returns the stored password, which is null before login and after logout.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Builds a fresh Connection on every login with the current retry count and timeout; a false
	 * login result becomes null, while a WBEMException from the login propagates to the caller of
	 * SMISClient.login.
	 */
	private Connection createConnection() throws WBEMException {
		Connection conn = new Connection(logPrefix);
		conn.setMaxRetries(retries);
		conn.setClientTimeout(timeoutMillis);
		// Obtain connection to specified namespace
		if (!conn.login(url, namespace, user, password)) {
			return null;
		}

		return conn;
	}

	private void initializeTransportRecording() {
		// The listener is tied to the id of the thread calling login, so only CIM-XML traffic
		// produced on that thread is recorded.
		this.dumpCIMXMLTraceListener = new DumpCIMXMLTraceListener(Thread.currentThread().getId(), transportRecorder);
		LogAndTraceManager.getManager().addCIMXMLTraceListener(this.dumpCIMXMLTraceListener);
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix + ':' + Thread.currentThread().getId()+ " - Opened '" +  this.transportRecorder + "' for recording");
		}
	}

	/**
	 * Receives CIM-XML trace messages from the shared trace manager and appends them to the
	 * recording writer.
	 */
	class DumpCIMXMLTraceListener implements CIMXMLTraceListener {

		private final long threadId;
		private final DSFileWriter writer;

		public DumpCIMXMLTraceListener(long threadId, DSFileWriter writer) {
			this.threadId = threadId;
			this.writer = writer;
		}

		public long getThreadId() {
			return threadId;
		}

		@Override
		public void traceCIMXML(Level pLevel, String pMessage, boolean pOutgoing) {

			// Only record traffic of the thread that started the recording
			if (Thread.currentThread().getId() != getThreadId()) {
				return;
			}

			try {
				// Each message is preceded by a line naming the recording thread's id.
				this.writer.writeln("Current Thread=" + getThreadId());
				this.writer.writeln(pMessage);
				this.writer.flush();
			} catch (IOException ioe) {
                // Write errors are logged and swallowed so tracing never interrupts the request
                // being traced.
                logger.error(ioe.getMessage(), ioe);
			}

		}

	}

	@Deprecated
	@Override
	public List<CIMInstance> executeQuery(CIMObjectPath path, String className, String query)
			throws WBEMException {
		long start = System.currentTimeMillis();
		if (transportRecorder != null) {
			Object[] params = {path, className, query};
			// The class name is recorded as Param2 and the query text as Param3.
			recordRequest(QUERY, params);
		}

		List<CIMInstance> results = connection.executeQuery(path, className, query);

		long end = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix 
					+ ":TimeElapsed:" 
					+ (end - start) 
					+ ":conn.enumerateInstances::request:" 
					+ "query=" + query);
		}

		recordTimeElapsed(start, end);
		return results;
	}

	@Override
	public List<CIMInstance> executeQuery(CIMObjectPath path, String query)
            throws WBEMException {
		long start = System.currentTimeMillis();
		if (transportRecorder != null) {
			Object[] params = {path, query};
			recordRequest(QUERY, params);
		}

		// Recorded with two Param lines, the path and the query text.
		List<CIMInstance> results = connection.executeQuery(path, query);

		long end = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix
					+ ":TimeElapsed:" 
					+ (end - start)
					+ ":conn.enumerateInstances::request:" 
					+ "query=" + query);
		}

		recordTimeElapsed(start, end);
		return results;
	}

	@Deprecated
	@Override
	public void deleteInstance(CIMObjectPath path) throws WBEMException {
		long start = System.currentTimeMillis();
		connection.deleteInstance(path);

		long end = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix
					+ ":TimeElapsed:" 
					+ (end - start)
					+ ":conn.deleteInstance::request:" 
					+ "name=" + path);
		}
	}

}
