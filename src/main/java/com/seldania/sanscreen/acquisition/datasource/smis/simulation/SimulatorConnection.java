/*
 * Stands in for a live CIM connection by replaying a recording file. initializeTransportSimulation
 * parses the file into a static map from request keys, made of a request name and its parameters,
 * to queues of recorded responses. Each query method packs its arguments into a parameter array,
 * and findRequest turns that array into the same kind of key, pops the oldest response for it, and
 * returns or throws its result. The map is shared by every instance, so recordings must be loaded
 * before any query, and logout empties it for all of them.
 */
package com.seldania.sanscreen.acquisition.datasource.smis.simulation;

import com.seldania.sanscreen.acquisition.datasource.smis.BaseConnection;
import com.seldania.sanscreen.acquisition.datasource.smis.SMISClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.metricshub.wbem.javax.cim.CIMArgument;
import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMObjectPath;
import org.metricshub.wbem.javax.cim.CIMProperty;
import org.metricshub.wbem.javax.wbem.WBEMException;

import org.metricshub.wbem.sblim.cimclient.internal.cimxml.sax.SAXHelper;
import org.metricshub.wbem.sblim.cimclient.internal.wbem.CloseableIteratorSAX;

/**
 * An implementation of a SMIS Connection that answers requests from a recorded
 * simulation file.
 */
public class SimulatorConnection extends BaseConnection {

    /**
     * Serial version id.
     */
    static final long serialVersionUID = 1;

    /**
     * This constant defines the position of the inputArguments in the invokeMethod method
     * signature. For this class to simulate invokeMethod.
     */
    public static final int inputArgsIndex = 2;

    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger
            .getLogger(SimulatorConnection.class);

    /**
     * Cache of requests and responses
     *
     * The SimulationRequest is a class that is representative of an actual request being made against the CIMOM.
     * The List of SimulationResponses are provided as collections, since the same request may be
     * recorded more than once (1-->many).
     */
    private static final Map<SimulationRequest, List<SimulationResponse>> recordedRequests =
            new LinkedHashMap<SimulationRequest, List<SimulationResponse>>();

    /**
     * Used only to size the initial response buffer at 10 KB.
     */
    private static final int ONE_KB = 1024;

    /**
     * Used with matches(), so the whole line must be exactly the header text.
     */
    private static final Pattern PATTERN_REQUEST_HEADER = Pattern.compile("<<REQUEST>>");

    /**
     * Matches a full line that starts with "<--- response begin" and ends with "----".
     */
    private static final Pattern PATTERN_RESPONSE_HEADER = Pattern
            .compile("<--- response begin.*----");

    @Override
    public boolean login(String url, String namespace, String user, String password)
            throws Exception {
        // No connection is made; the arguments are ignored and login always succeeds.
        return true;
    }

    @Override
    public void logout() {
        // Clears the shared map, so every instance then fails each query with "Could not find
        // request" until a recording is loaded again.
        recordedRequests.clear();
    }

    @Override
    @Deprecated
    public List<CIMInstance> references(CIMObjectPath objectName, String resultClass, String role,
            boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
            throws WBEMException {
        // The propertyList is left out of the key, so replay ignores it; the order here must match
        // the Param1..ParamN order in the recording.
        Object[] params = new Object[]{objectName, resultClass, role, includeQualifiers,
                includeClassOrigin};
        @SuppressWarnings("unchecked")
        List<CIMInstance> cimInstances = (List<CIMInstance>) findRequest("references", params);
        return cimInstances;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public List<CIMInstance> references(CIMObjectPath objectName, String resultClass, String role,
            boolean includeClassOrigin, String[] propertyList) throws WBEMException {
        // Without includeQualifiers this key has four entries, so it never matches a recording of
        // the five-argument overload.
        Object[] params = new Object[]{objectName, resultClass, role, includeClassOrigin};
        @SuppressWarnings("unchecked")
        List<CIMInstance> cimInstances = (List<CIMInstance>) findRequest("references", params);
        return cimInstances;
    }

    @Override
    @Deprecated
    public List<CIMInstance> associators(CIMObjectPath objectName, String assocClass,
            String resultClass, String role, String resultRole, boolean includeQualifiers,
            boolean includeClassOrigin, String[] propertyList) throws WBEMException {
        // Booleans autobox to Boolean, which matches the Boolean values buildSimulationRequest
        // makes from recorded "true" and "false".
        Object[] params = new Object[]{objectName, assocClass, resultClass, role, resultRole,
                includeQualifiers, includeClassOrigin};

        @SuppressWarnings("unchecked")
        List<CIMInstance> cimInstances = (List<CIMInstance>) findRequest("associators", params);
        return cimInstances;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public List<CIMInstance> associators(CIMObjectPath objectName, String assocClass,
            String resultClass, String role, String resultRole, boolean includeClassOrigin,
            String[] propertyList) throws WBEMException {
        Object[] params = new Object[]{objectName, assocClass, resultClass, role, resultRole,
                includeClassOrigin};
        @SuppressWarnings("unchecked")
        List<CIMInstance> cimInstances = (List<CIMInstance>) findRequest("associators", params);
        return cimInstances;
    }

    @Override
    @Deprecated
    public List<CIMInstance> enumerateInstances(CIMObjectPath path, boolean deep,
            boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin,
            String[] propertyList) throws WBEMException {
        // The path is turned into a string by findRequest before the lookup.
        Object[] params = new Object[]{path, deep, localOnly, includeQualifiers,
                includeClassOrigin};
        @SuppressWarnings("unchecked")
        List<CIMInstance> cimInstances = (List<CIMInstance>) findRequest("enumerateInstances",
                params);
        return cimInstances;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public List<CIMInstance> enumerateInstances(CIMObjectPath path, boolean deep,
            boolean localOnly, boolean includeClassOrigin, String[] propertyList)
            throws WBEMException {
        Object[] params = new Object[]{path, deep, localOnly, includeClassOrigin};
        @SuppressWarnings("unchecked")
        List<CIMInstance> cimInstances = (List<CIMInstance>) findRequest("enumerateInstances",
                params);
        return cimInstances;
    }

    @Override
    public List<CIMInstance> extractProfile(String profileRegisteredName) throws WBEMException {
        // The key holds only the name, so findRequest uses this array unchanged because its first
        // element is not a CIMObjectPath.
        Object[] params = new Object[]{profileRegisteredName};

        List<CIMInstance> profiles = new LinkedList<CIMInstance>();

        @SuppressWarnings("unchecked")
        List<CIMInstance> instances = (List<CIMInstance>) findRequest("extractProfile", params);
        for (CIMInstance cimInstance : instances) {
            // Instances without a RegisteredName property are logged and dropped rather than
            // failing the call.
            CIMProperty registeredNameProp = cimInstance.getProperty("RegisteredName");
            if (registeredNameProp == null) {
                logger.warn("Found a profile with no 'RegisteredName' property: "
                        + cimInstance.toString());
                continue;
            }

            String registeredName = (String) cimInstance.getPropertyValue("RegisteredName");
            // A null argument keeps every instance; otherwise the name must match exactly or
            // wrapped in double quotes, so "Array" accepts both Array and "Array" as recorded
            // values.
            if (profileRegisteredName != null
                    && !registeredName.equals(profileRegisteredName)
                    && !registeredName.equals("\"" + profileRegisteredName + "\"")) {
                continue;
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Found profile instance ID '"
                        + cimInstance.getProperty("InstanceID").getValue()
                        + '\''
                        + " RegisteredVersion:["
                        + cimInstance.getProperty("RegisteredVersion").getValue()
                                + "]");
            }

            profiles.add(cimInstance);
        }

        return profiles;
    }

    /**
     * Adds to the shared map without clearing it, so loading the same recording twice queues each
     * response twice. The reader is closed at the end, which also closes the given stream.
     */
    public static void initializeTransportSimulation(String logPrefix,
            DSInputStream simulationFile) throws WBEMException {
        if (logger.isDebugEnabled()) {
            logger.debug(logPrefix
                    + ':' + Thread.currentThread().getName()
                    + " - Reading simulation data from '"
                    + simulationFile.getFileName()
                    + '\'');
        }

        try (
                BufferedReader dataFileReader = new BufferedReader(new InputStreamReader(
                        simulationFile,
                        "utf-8"))) {
            StringBuilder requestBuff = new StringBuilder(255);
            StringBuilder responseBuff = new StringBuilder(ONE_KB * 10);
            // Skips everything before the first request header; a file with none throws, which
            // surfaces as a WBEMException.
            String line = fastForwardToLine(PATTERN_REQUEST_HEADER, dataFileReader);
            SimulationRequest simulationRequest = null;

            while (line != null) {

                /*
                 * Test if the current line is empty or if it contains data that
                 * we do not want and then read a new line.
                 */
                if (line.trim().length() == 0) {
                    line = dataFileReader.readLine();
                    continue;
                }

                // A raw request dump is skipped up to the next response header, so the response
                // branch below handles that header in the same pass.
                if (line.startsWith("<--- request begin")) {
                    // Find the end of the request to start looking for a response.
                    line = fastForwardToLine(PATTERN_RESPONSE_HEADER, dataFileReader);
                }

                // Is this the start of a new request?
                if (line.equals("<<REQUEST>>")) {
                    requestBuff.setLength(0);

                    // The buffer is emptied after each stored pair, so text left here means a
                    // response was read while no request had been parsed yet. This unchecked
                    // exception is not caught below.
                    if (responseBuff.length() != 0) {
                        throw new IllegalStateException(
                                "Failed to parse recording: new request being parsed before finishing previous one.");
                    }

                    // read the rest of the request
                    while ((line = dataFileReader.readLine()) != null
                            && !line.equals("<<REQUESTEND>>")) {
                        // Lines keep their newlines because the request is parsed as a properties
                        // text, one key per line.
                        requestBuff.append(line).append("\n");
                    }

                    if (line == null) {
                        throw new IOException("Premature end of file.");
                    }

                    // An empty request block leaves simulationRequest holding the previous
                    // request.
                    if (requestBuff.length() != 0) {
                        simulationRequest = buildSimulationRequest(requestBuff.toString());
                    }
                }

                // Is this the start of a new response?
                if (line.startsWith("<--- response begin")) {
                    // read the response
                    while ((line = dataFileReader.readLine()) != null
                            && !line.equals("---- response end ----->")) {
                        // Response lines are joined with no separator before XML parsing.
                        responseBuff.append(line);
                    }

                    if (line == null) {
                        throw new IOException("Premature end of file.");
                    }
                }

                // simulationRequest is not reset after pairing, so several responses that follow
                // one request all queue under it, in file order.
                if (simulationRequest != null && responseBuff.length() != 0) {
                    SimulationResponse cimInstances = buildSimulationResponse(
                            responseBuff.toString(),
                            simulationRequest.getRequestName());

                    List<SimulationResponse> simulationResponses = recordedRequests
                            .get(simulationRequest);
                    if (simulationResponses == null) {
                        // Must be a LinkedList, because findRequest casts the stored list to one
                        // to call pollFirst.
                        simulationResponses = new LinkedList<SimulationResponse>();
                    }

                    simulationResponses.add(cimInstances);

                    // Keys are equal when the name and every parameter are equal, so a request
                    // recorded again adds to the existing queue.
                    recordedRequests.put(simulationRequest, simulationResponses);

                    responseBuff.setLength(0);
                }

                line = dataFileReader.readLine();

            } // End while
        } catch (IOException ioe) {
            logger.error(logPrefix + " - Error when initializing simulation file. "
                    + ioe.getMessage(),
                    ioe);
            // Covers a missing pattern, reported through DataSourceErrorException, as well as a
            // file that ends inside a request or response block.
            throw new WBEMException("Error when initializing simulation file." + ioe.getMessage());
        } catch (DataSourceErrorException dsee) {
            logger
            .error(logPrefix + " - Error when simulating requests/responses. "
                    + dsee.getLogMessage(),
                    dsee);
            throw new WBEMException("Error when initializing simulation file."
                    + dsee.getLogMessage());
        }
    }

    /**
     * Consumes lines up to and including the match; unlike extractLine, it throws at end of file
     * instead of returning null.
     */
    private static String fastForwardToLine(Pattern pattern, BufferedReader reader)
            throws IOException, DataSourceErrorException {
        String matchedLine = extractLine(pattern, reader);
        if (matchedLine == null) {
            String message = "Error parsing results from recording file. Could not find the expected pattern: "
                    + pattern.toString();
            throw new DataSourceErrorException(
                    DataSourceErrorType.INTERNAL_ERROR,
                    message,
                    message);
        }

        return matchedLine;
    }

    private static String extractLine(Pattern pattern, BufferedReader reader) throws IOException {
        String line;

        while ((line = reader.readLine()) != null) {
            Matcher lineMatcher = pattern.matcher(line);
            if (lineMatcher.matches()) {
                return line;
            }
        }

        return null;
    }

    /**
     * For invokeMethod the XML is parsed into a return value and a one-slot output-argument array;
     * for any other request every parsed object is collected into a list. A WBEMException raised
     * while parsing becomes the stored result, so findRequest throws it when that response is
     * replayed.
     */
    private static SimulationResponse buildSimulationResponse(String rawResponse,
            String requestName) throws DataSourceErrorException {

        CloseableIteratorSAX sax = null;
        InputStreamReader inputStreamReader = null;
        SimulationResponse simulationResponse = null;

        List<Object> cimInstances = new ArrayList<Object>();

        try {
            inputStreamReader = new InputStreamReader(
                    new ByteArrayInputStream(rawResponse.getBytes()));

            if ("invokeMethod".equals(requestName)) {
                CIMArgument<?>[] pOutputArguments = new CIMArgument<?>[1];
                Object rc = SAXHelper.parseInvokeMethodResponse(
                        inputStreamReader,
                        pOutputArguments,
                        null);
                simulationResponse = new SimulationResponse(rc, pOutputArguments);
            } else {
                sax = new CloseableIteratorSAX(inputStreamReader, null);

                while (sax.hasNext()) {
                    cimInstances.add(sax.next());
                }

                simulationResponse = new SimulationResponse(cimInstances);
            }

        } catch (WBEMException wbemException) {
            simulationResponse = new SimulationResponse(wbemException);
        } catch (Exception e) {
            // Any other parse failure aborts loading the whole recording.
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                    "Failed to simulate response.", e.getMessage());
        } finally {
            if (sax != null) {
                sax.close();
            }

            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    logger.error("Error closing inputStreamReader.", e);
                }
            }
        }

        return simulationResponse;
    }

    private static SimulationRequest buildSimulationRequest(String rawRequest)
            throws DataSourceErrorException {
        Properties properties = new Properties();
        try {
            // The block is read as Java properties text, such as "RequestName=references" followed
            // by one "ParamN=value" line per argument.
            properties.load(new StringReader(rawRequest));
        } catch (IOException e) {
            logger.error("Failed to read rawRequest into properties", e);
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                    "Failed to simulate request.", "Failed to simulate request. " + e.getMessage());
        }

        String requestName = properties.getProperty("RequestName");
        if (requestName == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                    "Failed to simulate Request", "RequestName is null");
        }

        // Every key other than RequestName is taken as a parameter, filled from Param1 upward.
        // Example: Param1=path, Param2=NULL, Param3=true gives ["path", null, Boolean.TRUE].
        Object[] params = new Object[properties.size() - 1];
        for (int i = 1; i < properties.size(); i++) {
            String param = properties.getProperty("Param" + i);
            switch (param) {
                case "NULL":
                    params[i - 1] = null;
                    break;
                case "true":
                case "false":
                    params[i - 1] = Boolean.valueOf(param);
                    break;
                default:
                    params[i - 1] = param;
            }
        }

        return new SimulationRequest(requestName, params);
    }

    /**
     * Builds the lookup key from the call's arguments, takes the next recorded response for it,
     * and converts that response's result to the caller's expected type.
     */
    private Object findRequest(String request, Object[] params) throws WBEMException {
        SimulationRequest req;

        // Works on a copy so the array the caller built keeps the original CIMObjectPath and
        // output-argument array, both of which are read again below.
        Object[] newParams = Arrays.copyOf(params, params.length);

        if (params[0] instanceof CIMObjectPath) {
            CIMObjectPath cimObjectPath = (CIMObjectPath) params[0];
            // The path becomes its object name followed by "." and the text of each key property
            // in turn, e.g. a class with keys A and B gives "Class.<A>.<B>".
            StringBuilder stringBuilder = new StringBuilder(cimObjectPath.getObjectName());

            for (CIMProperty cimProperty : cimObjectPath.getKeys()) {
                stringBuilder.append(".").append(cimProperty.toString());
            }

            newParams[0] = stringBuilder.toString();

            if ("invokeMethod".equals(request)) {
                StringBuilder inputArgs = new StringBuilder();

                // A null input-argument array and an empty one both give an empty string; null
                // elements are skipped.
                if (params[SimulatorConnection.inputArgsIndex] != null) {
                    CIMArgument[] cimArguments = (CIMArgument[]) params[SimulatorConnection.inputArgsIndex];

                    for (CIMArgument cimArgument : cimArguments) {
                        if (cimArgument != null) {
                            inputArgs.append(cimArgument.toString());
                        }
                    }
                }

                newParams[SimulatorConnection.inputArgsIndex] = inputArgs.toString();

                // Drops the last element, the caller's output array, so the key is path string,
                // method name and input-argument string.
                Object[] newParamsForInvokeMethod = Arrays.copyOf(newParams, newParams.length - 1);
                req = new SimulationRequest(request, newParamsForInvokeMethod);
            } else {
                req = new SimulationRequest(request, newParams);
            }
        } else {
            // Used when the first argument is a String or null, as for extractProfile or a null
            // path, so those values are compared as given.
            req = new SimulationRequest(request, params);
        }

        // Remove the returned response so the next call gets another one
        @SuppressWarnings("unchecked")
        LinkedList<SimulationResponse> responses = (LinkedList<SimulationResponse>) recordedRequests
                .get(req);

        if (responses == null) {
            // No recording exists for this exact name and parameter combination.
            throw new WBEMException("Could not find request in simulation recording " + request);
        }

        // pollFirst replays the responses for a request from first recorded to last. Each one is
        // consumed, so calls beyond the recorded count throw.
        SimulationResponse res = responses.pollFirst();
        // The request was recorded, but each of its responses has already been used.
        if (res == null) {
            throw new WBEMException(
                    "Could not find response in simulation recording for request: " + request);
        }

        if (res.getResult() instanceof WBEMException) {
            // A recorded CIM error is thrown to the caller in place of a result.
            throw (WBEMException) res.getResult();
        } else {
            if ("enumerateInstanceNames".equalsIgnoreCase(request)) {
                List<CIMObjectPath> list = new ArrayList<>();
                // The recorded list is copied into a typed list; an element of another type fails
                // the cast.
                for (Object object : (List) res.getResult()) {
                    list.add((CIMObjectPath) object);
                }
                return list;
            } else if (SMISClient.METHODS_RETURN_CIMINSTANCE.contains(request)) {
                List<CIMInstance> list = new ArrayList<>();
                for (Object object : (List) res.getResult()) {
                    list.add((CIMInstance) object);
                }
                return list;
            } else if ("invokeMethod".equals(request)) {
                // The caller's output array is the last original parameter; the recorded output
                // arguments are copied into its front, so it must hold at least as many slots as
                // were recorded.
                CIMArgument[] outArgs = (CIMArgument[]) params[params.length - 1];
                CIMArgument[] resultOutArgs = res.getpOutputArguments();
                System.arraycopy(resultOutArgs, 0, outArgs, 0, resultOutArgs.length);

                return res.getResult();
            }

            // Other request names, such as extractProfile, get the stored result unchanged.
            return res.getResult();
        }
    }

    @Override
    @Deprecated
    public List<CIMInstance> executeQuery(CIMObjectPath path, String className, String query)
            throws WBEMException {
        @SuppressWarnings("unchecked")
        List<CIMInstance> instances = (List<CIMInstance>) findRequest("query", new Object[]{path,
                className, query});
        return instances;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public List<CIMInstance> executeQuery(CIMObjectPath path, String query) throws WBEMException {
        @SuppressWarnings("unchecked")
        List<CIMInstance> instances = (List<CIMInstance>) findRequest("query", new Object[]{path,
                query});
        return instances;
    }

    @Override
    public Object invokeMethod(CIMObjectPath path, String methodName, CIMArgument[] inArgs,
            CIMArgument[] outArgs) throws WBEMException {
        // The order path, methodName, inArgs, outArgs is what inputArgsIndex and the last-element
        // handling in findRequest rely on.
        Object[] params = new Object[]{path, methodName, inArgs, outArgs};
        return findRequest("invokeMethod", params);
    }

    @Override
    @Deprecated
    public void deleteInstance(CIMObjectPath path) throws WBEMException {
        // Deletion is not simulated.
    }
}
