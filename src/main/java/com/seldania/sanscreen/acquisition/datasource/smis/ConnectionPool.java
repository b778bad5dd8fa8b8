/*
 * Implements SMISQuery by lending a pooled SMI-S connection to each query. Every query method
 * takes a connection from getAvailableConnection, writes the request to the transport recorder
 * when recording, times the call on that connection, logs and records the elapsed time, and gives
 * the connection back through returnConnection in a finally block. login must run first: it builds
 * the URL and credentials and seeds the pool with its first connection, and an empty pool makes
 * every query throw. In simulation mode that first connection is a SimulatorConnection replaying
 * the simulation file, and a second concurrent request raises an Error. In recording mode, login
 * also registers a CIM-XML trace listener that writes the logging-in thread's raw traffic to the
 * same recorder used for request blocks and timings.
 */
package com.seldania.sanscreen.acquisition.datasource.smis;

import com.seldania.sanscreen.acquisition.datasource.smis.simulation.SimulatorConnection;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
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
 * Pool of SMI-S connections that are re-used between requests.
 * Every request can optionally be recorded to a file, or simulated from a file.
 */
@Deprecated
public class ConnectionPool implements SMISQuery {

	final private static Logger logger = Logger.getLogger(ConnectionPool.class);

	/**
	 * Markers that recordRequest writes around each request block: a header line, a
	 * RequestName=<name> line, one Param<n>=<value> line per argument numbered from 1, and a
	 * footer line.
	 */
	public static final String REQUEST_HEADER = "<<REQUEST>>";
	public static final String REQUEST_FOOTER = "<<REQUESTEND>>";
	public static final String PARAM = "Param";
	public static final String PARAM_SEPARATOR = "=";
	public static final String REQUEST_NAME = "RequestName";
	public static final String RESPONSE_HEADER = "<--- response begin";
	public static final String RESPONSE_FOOTER = "---- response end ----->";

	public static final String ASSOCIATORS       = "associators";
	public static final String REFERENCES        = "references";
	public static final String ENUMERATE_INSTANCES = "enumerateInstances";
	public static final String EXTRACT_PROFILE   = "extractProfile";
	public static final String ENUMERATE_INSTANCE_NAMES = "enumerateInstanceNames";
	public static final String INVOKE_METHOD     = "invokeMethod";
	public static final String QUERY = "query";

	/**
	 * Request names whose results are lists of CIMInstance; ENUMERATE_INSTANCE_NAMES and
	 * INVOKE_METHOD are the two names left out.
	 */
	public static final List<String> METHODS_RETURN_CIMINSTANCE = Arrays.asList(
		ASSOCIATORS, REFERENCES, ENUMERATE_INSTANCES, EXTRACT_PROFILE, QUERY
	);

	private final String logPrefix;
	/**
	 * Idle connections; a connection moves to assignedConnections while lent out and back on
	 * return, and both lists are changed only inside synchronized methods of this pool.
	 */
	private final List<BaseConnection> availableConnections = new LinkedList<BaseConnection>();
	private final List<BaseConnection> assignedConnections = new LinkedList<BaseConnection>();
	/**
	 * The connection settings from ip to password are filled by login and reset by logout; port is
	 * -1 while not logged in.
	 */
	private String ip = null;
	private int   port = -1;
	private String namespace = null;
	private String url = null;
	private String user = null;
	private String password = null;
	private boolean isRecording = false;
	private boolean isSimulating = false;
	private DSInputStream simulationFile = null;
	private DSFileWriter transportRecorder = null;
	private DumpCIMXMLTraceListener dumpCIMXMLTraceListener = null;
	/**
	 * Maximum retry count handed to each Connection that createConnection builds.
	 */
	private int retries = 5;

	/**
	 * Create a connection pool.
	 * 
	 * @param logPrefix                     Logger name to identify the associated array or device.
	 * @param isRecording                   Flag indicating if every transport interaction should be recorded to a file.
	 * @param dsFileWriter                  Object representing the file to write transport interactions in.
	 * @param isSimulating                  Flag indicating if every transport interaction should be simulated;
	 *                         requires a simulation file as input.
	 * @param simulationFile                 Object representing the input file to simulate for.
	 * @throws IllegalArgumentException     If the dsFileWriter param is null and isRecording is true or if the simulationFile
	 *                         param is null and isSimulating is true.
	 */
	public ConnectionPool(
		final String logPrefix, final boolean isRecording, final DSFileWriter dsFileWriter,
		final boolean isSimulating, final DSInputStream simulationFile
	) throws IllegalArgumentException {
		super();
		this.logPrefix = logPrefix;
		this.isRecording = isRecording;
		this.transportRecorder = dsFileWriter;
		this.isSimulating = isSimulating;
		this.simulationFile = simulationFile;

		// Each mode is checked both ways: a set flag needs its file object, and a cleared flag
		// needs null, so a non-null transportRecorder later stands for recording mode in the query
		// methods.
		if (isRecording) {
			if (null == dsFileWriter) {
				logger.error(logPrefix + ':' + Thread.currentThread().getName() + " - When working in SIMULATE mode, simulateDir and simulatePrefix are mandatory");
				throw new IllegalArgumentException("simulateDir or simulatePrefix are null");
			}
		}
		else {
			if (null != dsFileWriter) {
				throw new IllegalArgumentException("recordingFile must be null when not on recording mode");
			}
		}
		if (isSimulating) {
			if (null == simulationFile) {
				logger.error(logPrefix + ':' + Thread.currentThread().getName() + " - Simulation file not found!");
				throw new IllegalArgumentException("Simulation file not found!");
			}
		}
		else {
			if (null != simulationFile) {
				throw new IllegalArgumentException("simulationFile must be null when not on recording mode");
			}
		}
	}

	/**
	 * Zero or negative values are ignored; only connections created after this call get the new
	 * count, because createConnection reads the field at creation time.
	 */
	public void setRetries(int retries) {
		if ( retries > 0 ) {
			this.retries = retries;
		}
	}

	public synchronized boolean login(final String serverIP, final int serverPort, final String protocol, final String serverNamespace, final String loginUser, final String loginPassword)
	throws WBEMException {
		this.ip = serverIP;
		this.port = serverPort;
		this.namespace = serverNamespace;
		if (protocol.equals("HTTPS")) {
			this.url = "https://" + this.ip + ':' + this.port + '/' + this.namespace;
		} else {
			this.url = "http://" + this.ip + ':' + this.port + '/' + this.namespace;
		}
		this.user = loginUser;
		this.password = loginPassword;
		if (isRecording) {
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ':' + Thread.currentThread().getName() + " - Initializing recording");
			}
			// Recording starts before the first connection is created, so the login exchange made
			// on this thread can already reach the trace listener.
			initializeTransportRecording();
		}
		if (isSimulating) {
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ':' + Thread.currentThread().getName() + " - Initializing simulator connection");
			}
			// Simulation returns true without contacting any server, and the lone
			// SimulatorConnection becomes the pool's only connection.
			SimulatorConnection.initializeTransportSimulation(logPrefix, simulationFile);
			SimulatorConnection firstConnection = new SimulatorConnection();
			availableConnections.add(firstConnection);
			return	true;
		}
		final long start = System.currentTimeMillis();
		final Connection firstConnection = createConnection();
		final long end = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix + ":TimeElapsed:" + (end-start) + ":login:request:url=" + this.url);
		}
		// createConnection returns null when the server login fails; on failure the pool stays
		// empty, so later queries throw from getAvailableConnection.
		if (null != firstConnection && firstConnection.isLoggedIn()) {
			availableConnections.add(firstConnection);
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ": Logged in to SMI-S server " + url + " as user " + user);
			}
			return true;
		}
		logger.error(logPrefix + ':' + Thread.currentThread().getName() + " - Failed to connect or login to SMI-S server at '" + url + "' as user '" + user + '\'');
		return false;
	}

	public synchronized void logout() {
		if (null != dumpCIMXMLTraceListener) {
			LogAndTraceManager.getManager().removeCIMXMLTraceListener(dumpCIMXMLTraceListener);
		}
		// Only idle connections are logged out here; a connection still on loan is not touched and
		// goes back to availableConnections when its request finishes. Each one is removed from
		// the list before its logout call, so a logout that throws still leaves it out of the
		// pool.
		for (final Iterator<BaseConnection> it = availableConnections.iterator(); it.hasNext();) {
			final BaseConnection conn = it.next();
			it.remove();
			final long start = System.currentTimeMillis();
			conn.logout();
			final long end = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ":TimeElapsed:" + (end-start) + ":logout:");
			}
		}
		ip = null;
		port = -1;
		namespace = null;
		url = null;
		user = null;
		password = null;
	}

	/**
	 * Writes a line such as "TimeElapsed:250ms." for start 1000 and end 1250. It does nothing when
	 * not recording, and an IOException is logged rather than thrown, so a recording failure never
	 * fails the query.
	 */
	private void recordTimeElapsed(final long start, final long end) {
		if (null != transportRecorder) {
			try {
				transportRecorder.writeln("TimeElapsed:" + (end-start) + "ms.");
				transportRecorder.flush();
			}
			catch (final IOException e) {
				logger.error(logPrefix + " - Error happened while recording TimeElapsed. " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Needs a non-null transportRecorder, which every caller checks first. A CIMObjectPath is
	 * written as its object name followed by each key property joined with ".", null is written as
	 * NULL, and any other value by toString. Callers pass every argument except propertyList, so
	 * the property list never appears in a recording.
	 */
	private void recordRequest(final String requestName, final Object[] params) {
		try {
			transportRecorder.writeln(REQUEST_HEADER);
			transportRecorder.writeln(REQUEST_NAME.concat(PARAM_SEPARATOR).concat(requestName));
			int i = 1;
			for(final Object param : params) {
				transportRecorder.write(PARAM.concat(String.valueOf(i++)).concat(PARAM_SEPARATOR));
				if (param instanceof CIMObjectPath) {
					final CIMObjectPath cimObjectPath = (CIMObjectPath) param;
					final StringBuilder stringBuilder = new StringBuilder(cimObjectPath.getObjectName());
					for(final CIMProperty cimProperty : cimObjectPath.getKeys()) {
						stringBuilder.append(".").append(cimProperty.toString());
					}
					transportRecorder.writeln(stringBuilder.toString());
				}
				else if (null == param) {
					transportRecorder.writeln("NULL");
				}
				else {
					transportRecorder.writeln(param.toString());
				}
			}
			transportRecorder.writeln(REQUEST_FOOTER);
			transportRecorder.flush();
		}
		catch (final IOException e) {
			logger.error(logPrefix + " - Error happened while recording the request. " + e.getMessage(), e);
		}
	}

	@Override
	@Deprecated
	public List<CIMInstance> references(CIMObjectPath objectName, String resultClass, String role, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
	throws WBEMException {
		BaseConnection	conn = null;
		try {
			conn = getAvailableConnection();
			final long start = System.currentTimeMillis();
			if (null != transportRecorder) {
				// The boolean flags are boxed, so they are written as "true" or "false".
				final Object[] params = new Object[] { objectName, resultClass, role, includeQualifiers, includeClassOrigin };
				recordRequest(REFERENCES, params);
			}
			// The request is recorded before the server call, so it appears in the recording even
			// when the call throws, while the elapsed time is recorded only after a successful
			// call.
			final List<CIMInstance> results = conn.references(objectName, resultClass, role, includeQualifiers, includeClassOrigin, propertyList);
			final long end = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ":TimeElapsed:" + (end-start) + ":conn.references::request:name=" + objectName + ";resultClass="
					+ resultClass + ";role=" + role + ";includeQualifiers=" + includeQualifiers + ";includeClassOrigin=" + includeClassOrigin);
			}
			recordTimeElapsed(start, end);
			return results;
		}
		finally {
			// Returning in finally keeps a failing call from leaving its connection busy and on
			// loan; conn is still null only when getAvailableConnection threw.
			if (null != conn) {
				returnConnection(conn);
			}
		}
	}

	@Override
	public List<CIMInstance> references(CIMObjectPath objectName, String resultClass, String role, boolean includeClassOrigin, String[] propertyList)
	throws WBEMException {
		BaseConnection conn = null;
		try {
			conn = getAvailableConnection();
			final long start = System.currentTimeMillis();
			if (null != transportRecorder) {
				// Both references variants are recorded under the same REFERENCES name; this one
				// writes four parameters instead of five.
				final Object[] params = new Object[] { objectName, resultClass, role, includeClassOrigin };
				recordRequest(REFERENCES, params);
			}
			final List<CIMInstance> results = conn.references(objectName, resultClass, role, includeClassOrigin, propertyList);
			final long end = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ":TimeElapsed:" + (end - start) + ":conn.references::request:name=" + objectName + ";resultClass="
					+ resultClass + ";role=" + role + ";includeClassOrigin=" + includeClassOrigin);
			}
			recordTimeElapsed(start, end);
			return results;
		}
		finally {
			if (null != conn) {
				returnConnection(conn);
			}
		}
	}

	@Override
	@Deprecated
	public List<CIMInstance> associators(CIMObjectPath objectName, String assocClass, String resultClass, String role, String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
	throws WBEMException {
		BaseConnection conn = null;
		try {
			conn = getAvailableConnection();
			if (null == conn) {
				throw new WBEMException(1, "Connection unavailable");
			}
			final long start = System.currentTimeMillis();
			if (null != transportRecorder) {
				final Object[] params = new Object[] { objectName, assocClass, resultClass, role, resultRole, includeQualifiers, includeClassOrigin };
				recordRequest(ASSOCIATORS, params);
			}
			final List<CIMInstance> results = conn.associators(objectName, assocClass, resultClass, role, resultRole, includeQualifiers, includeClassOrigin, propertyList);
			final long end = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ":TimeElapsed:" + (end - start) + ":conn.associators::request:name=" + objectName + ";assocClass=" + assocClass + ";resultClass=" + resultClass + ";role="
					+ role + ";resultRole=" + resultRole + ";includeQualifiers=" + includeQualifiers + ";includeClassOrigin=" + includeClassOrigin);
			}
			recordTimeElapsed(start, end);
			return results;
		}
		finally {
			if (null != conn) {
				returnConnection(conn);
			}
		}
	}

	@Override
	public List<CIMInstance> associators(CIMObjectPath objectName, String assocClass, String resultClass, String role, String resultRole, boolean includeClassOrigin, String[] propertyList)
	throws WBEMException {
		BaseConnection conn = null;
		try {
			conn = getAvailableConnection();
			if (null == conn) {
				throw new WBEMException(1, "Connection unavailable");
			}
			final long start = System.currentTimeMillis();
			if (null != transportRecorder) {
				// Six parameters, against seven for the variant that also takes includeQualifiers.
				final Object[] params = new Object[] { objectName, assocClass, resultClass, role, resultRole, includeClassOrigin };
				recordRequest(ASSOCIATORS, params);
			}
			final List<CIMInstance> results = conn.associators(objectName, assocClass, resultClass, role, resultRole, includeClassOrigin, propertyList);
			final long end = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ":TimeElapsed:" + (end - start) + ":conn.associators::request:name=" + objectName + ";assocClass=" + assocClass + ";resultClass=" + resultClass + ";role="
					+ role + ";resultRole=" + resultRole + ";includeClassOrigin=" + includeClassOrigin);
			}
			recordTimeElapsed(start, end);
			return results;
		}
		finally {
			if (null != conn) {
				returnConnection(conn);
			}
		}
	}
    @Override
    @Deprecated
	public List<CIMInstance> enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
	throws WBEMException {
		BaseConnection conn = null;
		try {
			conn = getAvailableConnection();
			final long start = System.currentTimeMillis();
			if (null != transportRecorder) {
				final Object[] params = new Object[] { path, deep, localOnly, includeQualifiers, includeClassOrigin };
				recordRequest(ENUMERATE_INSTANCES, params);
			}
			final List<CIMInstance> results = conn.enumerateInstances(path, deep, localOnly, includeQualifiers, includeClassOrigin, propertyList);
			final long end = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ":TimeElapsed:" + (end - start) + ":conn.enumerateInstances::request:path=" + path + ";deep=" + deep + ";localOnly=" + localOnly
					+ ";includeQualifiers=" + includeQualifiers + ";includeClassOrigin=" + includeClassOrigin);
			}
			recordTimeElapsed(start, end);
			return results;
		}
		finally {
			if (null != conn) {
				returnConnection(conn);
			}
		}
	}

	@Override
    public List<CIMInstance> enumerateInstances(final CIMObjectPath path, final boolean deep, final boolean localOnly, final boolean includeClassOrigin, final String[] propertyList)
	throws WBEMException {
		BaseConnection conn = null;
		try {
			conn = getAvailableConnection();
			final long start = System.currentTimeMillis();
			if (null != transportRecorder) {
				// Recorded under ENUMERATE_INSTANCES with four parameters, one fewer than the
				// variant with includeQualifiers.
				final Object[] params = new Object[] { path, deep, localOnly, includeClassOrigin };
				recordRequest(ENUMERATE_INSTANCES, params);
			}
			final List<CIMInstance> results = conn.enumerateInstances(path, deep, localOnly, includeClassOrigin, propertyList);
			final long end = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ":TimeElapsed:" + (end - start) + ":conn.enumerateInstances::request:path=" + path + ";deep=" + deep + ";localOnly=" + localOnly
					+ ";includeClassOrigin=" + includeClassOrigin);
			}
			recordTimeElapsed(start, end);
			return results;
		}
		finally {
			if (null != conn) {
				returnConnection(conn);
			}
		}
	}

	@Override
    public List<CIMInstance> extractProfile(final String profileRegisteredName)
    throws WBEMException {
		BaseConnection conn = null;
		try {
			conn = getAvailableConnection();
			final long start = System.currentTimeMillis();
			if (null != transportRecorder) {
				// The profile name is the only recorded parameter.
				final Object[] params = new Object[] { profileRegisteredName };
				recordRequest(EXTRACT_PROFILE, params);
			}
			final List<CIMInstance> profiles = conn.extractProfile(profileRegisteredName);
			final long end = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ":TimeElapsed:" + (end - start) + ":conn.extractProfile::request:profileRegisteredName=" + profileRegisteredName);
			}
			recordTimeElapsed(start, end);
			return profiles;
		}
		finally {
			if (null != conn) {
				returnConnection(conn);
			}
		}
	}

	@Override
    public Object invokeMethod(final CIMObjectPath path, final String methodName, final CIMArgument[] inArgs, final CIMArgument[] outArgs)
	throws WBEMException {
		BaseConnection conn = null;
		try {
			conn = getAvailableConnection();
			final long start = System.currentTimeMillis();
			if (null != transportRecorder) {
				final Object[] params = new Object[] { path, methodName, inArgs, outArgs };
				recordRequest(INVOKE_METHOD, params);
			}
			// The server result is returned as a plain Object; INVOKE_METHOD is not listed in
			// METHODS_RETURN_CIMINSTANCE.
			final Object res = conn.invokeMethod(path, methodName, inArgs, outArgs);
			final long end = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ":TimeElapsed:" + (end - start) + ":conn.invokeMethod::path=" + path);
			}
			recordTimeElapsed(start, end);
			return res;
		}
		finally {
			if (null != conn) {
				returnConnection(conn);
			}
		}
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

	public String getPassword() {
		return password;
	}

	/**
	 * Reads url, namespace, user and password, so it must run after login has set them. It returns
	 * null when the login call returns false, and a WBEMException thrown by the login propagates
	 * to the caller.
	 */
	private Connection createConnection() throws WBEMException {
		final Connection conn = new Connection( logPrefix );
		conn.setMaxRetries(retries);

		if (!conn.login(url, namespace, user, password))
			return null;

		return conn;
	}

	/**
	 * Register a listener that dumps the CIM-XML traffic of the current thread to the transport recorder.
	 */
	private void initializeTransportRecording() {
		// The listener is bound to the id of the thread calling login, so CIM-XML traffic from
		// requests made on other threads is not written to the recorder.
		dumpCIMXMLTraceListener = new DumpCIMXMLTraceListener(Thread.currentThread().getId(), transportRecorder);
		LogAndTraceManager.getManager().addCIMXMLTraceListener(dumpCIMXMLTraceListener);
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix + ':' + Thread.currentThread().getId() + " - Opened '" + transportRecorder + "' for recording");
		}
	}

	class DumpCIMXMLTraceListener implements CIMXMLTraceListener {

		final private long threadId;
		final private DSFileWriter writer;

		public DumpCIMXMLTraceListener(final long threadId, final DSFileWriter writer) {
			super();
			this.threadId = threadId;
			this.writer = writer;
		}

		public long getThreadId() {
			return threadId;
		}

		@Override
		public void traceCIMXML(final Level pLevel, final String pMessage, final boolean pOutgoing) {
			// Trace listeners are registered with a process-wide manager, so this thread-id check
			// keeps out traffic from other threads. Each message is written after a "Current
			// Thread=<id>" line and flushed at once, and the level and direction arguments are not
			// used.
			if (Thread.currentThread().getId() == this.getThreadId()) {
				try {
					writer.writeln("Current Thread=" + this.getThreadId());
					writer.writeln(pMessage);
					writer.flush();
				}
				catch (final IOException ioe) {
					// An IOException is logged and not rethrown into the client library's tracing
					// call.
					logger.error(ioe.getMessage(), ioe);
				}
			}
		}
	}

	/**
	 * Take a connection that is not in use, or create a new one if none is available.
	 *
	 * @return Connection marked as busy.
	 */
	private synchronized BaseConnection getAvailableConnection() throws WBEMException {

		// No connections at all means login never succeeded or logout has emptied the pool.
		if ( (availableConnections.size() + assignedConnections.size()) == 0 ) {
			throw new WBEMException("Cannot get a connection. Connection pool has no connections at all!");
		}

		BaseConnection conn;

		// When every connection is on loan, a new connection is opened, and no upper limit is
		// applied here, so the pool grows to the peak number of concurrent requests. Simulation
		// mode has only one SimulatorConnection, so it raises an Error instead.
		if ( availableConnections.isEmpty() ) {
			if (isSimulating) {
				throw new Error("Simulation mode must work with only one thread (connection)!");
			}
			conn = createConnection();
			if ( null == conn )
				throw new WBEMException( "Could not create new connection!" );
		} else {
			// Connections come from the head of the list and are returned to the tail, so the one
			// idle longest is reused first. A busy connection found here breaks the rule that idle
			// connections are never busy, and it is rejected with an exception.
			conn = availableConnections.get(0);
			if ( conn.isBusy() ) {
				throw new IllegalArgumentException( "Connection is still busy" );
			}
			availableConnections.remove( conn );
		}

		// A newly created connection goes straight into the assigned list and joins
		// availableConnections only when it is returned.
		assignedConnections.add(conn);
		conn.setBusy(true);

		return conn;
	}

	/**
	 * Return an assigned connection back to the available pool.
	 *
	 * @param conn Connection that is finished being used.
	 */
	private synchronized void returnConnection( BaseConnection conn ) {
		// The busy flag is cleared before the connection rejoins the idle list, which is the state
		// getAvailableConnection checks for.
		conn.setBusy(false);
		availableConnections.add( conn );
		assignedConnections.remove( conn );
	}

	@Override
	@Deprecated
	public List<CIMInstance> executeQuery(CIMObjectPath path, String className, String query) throws WBEMException {
		BaseConnection	conn = null;
		try {
			conn = getAvailableConnection();
			long start = System.currentTimeMillis();
			if (null != transportRecorder) {
				// Recorded under QUERY with className as the second parameter, which makes three
				// parameters against two for the variant without a class name.
				final Object[] params = new Object[] { path, className, query };
				recordRequest(QUERY, params);
			}
			final List<CIMInstance> results = conn.executeQuery(path, className, query);
			long end = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ":TimeElapsed:" + (end-start) + ":conn.enumerateInstances::request:query=" + query);
			}
			recordTimeElapsed(start, end);
			return results;
		} finally {
			if (null != conn) {
				returnConnection(conn);
			}
		}
	}

	@Override
	public List<CIMInstance> executeQuery(CIMObjectPath path, String query) throws WBEMException {
		BaseConnection	conn = null;
		try {
			conn = getAvailableConnection();
			long start = System.currentTimeMillis();
			if (null != transportRecorder) {
				final Object[] params = new Object[] { path, query };
				recordRequest(QUERY, params);
			}
			final List<CIMInstance> results = conn.executeQuery(path, query);
			long end = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ":TimeElapsed:" + (end-start) + ":conn.enumerateInstances::request:query=" + query);
			}
			recordTimeElapsed(start, end);
			return results;
		}
		finally {
			if (null != conn) {
				returnConnection(conn);
			}
		}
	}

	@Override
	@Deprecated
	public void deleteInstance(CIMObjectPath path) throws WBEMException {
		BaseConnection	conn = null;
		try {
			conn = getAvailableConnection();
			long start = System.currentTimeMillis();
			// Neither the request nor its elapsed time is recorded; only the debug log notes the
			// call.
			conn.deleteInstance(path);
			long end = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + ":TimeElapsed:" + (end-start) + ":conn.deleteInstance::request:name=" + path);
			}
		}
		finally {
			if (null != conn) {
				returnConnection(conn);
			}
		}
	}
}
