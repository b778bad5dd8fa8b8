/*
 * Connects to a WBEM/CIM server through a connection pool, optionally recording the session to a
 * file or replaying one recorded earlier, and then picks a handler for the device. login must run
 * before the connection getters or investigate, since they all read the pool that login creates.
 * investigate reads the registered profiles, fetches each profile's sub-profiles, asks the shared
 * Registry for a handler and returns that handler's roots. The remaining helpers read CIM property
 * values for handlers to use.
 */
package com.seldania.sanscreen.acquisition.datasource.smis;

import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMProperty;
import org.metricshub.wbem.javax.wbem.WBEMException;

import org.apache.log4j.Logger;

@Deprecated
public class Investigator<CF extends FoundationConfiguration, FP extends BaseFoundationPackage<CF, ? extends FoundationSummaryData>> {

    private static Logger logger = Logger.getLogger(Investigator.class);
    /**
     * Static, so one flag is shared by every Investigator; it is set and read only through the
     * static accessors below.
     */
    private static boolean debugMode = false;
    private final String logPrefix;
    private final FP foundationPackage;
    /**
     * Null until login runs; logout checks for that case, but the IP, port, namespace, user,
     * password and connection getters dereference it directly.
     */
    private ConnectionPool connectionPool = null;

    public Investigator(String logPrefix, FP foundationPackage) {
        this.logPrefix = logPrefix;
        this.foundationPackage = foundationPackage;
    }

    public final FP getFoundationPackage() {
        return foundationPackage;
    }

    /**
     * Builds a new pool from the configuration's recording and simulation flags and logs in
     * through it, returning the pool's result; each call replaces any earlier pool without logging
     * it out.
     */
    public final boolean login(String ip, int port, Protocol protocol, String namespace, String user, String password)
          throws WBEMException, DataSourceErrorException, IOException {
        DSFileWriter dsFileWriter = null;
        if (foundationPackage.getConfiguration().isRecording()) {
            if (logger.isDebugEnabled()) {
                logger.debug(logPrefix + ':' + Thread.currentThread().getName() + " - Initializing recording");
            }
            // When recording, traffic goes to a new text output file of type recording in the
            // current sample of the package's recording session.
            dsFileWriter =
                  foundationPackage
                        .getRecordingSession()
                        .getCurrentSample()
                        .createTextualOutputFile(foundationPackage.getConfiguration(),
                                                 DataSourceOutputFileType.recording, null, "txt");
        }
        DSInputStream simulationFile = null;
        if (foundationPackage.getConfiguration().isSimulating()) {

            List<DSInputStream> recordingStreams =
                  foundationPackage.getConfiguration().getSimulationSession().getCurrentSample()
                        .getStreams(DataSourceOutputFileType.recording);
            // Replay needs exactly one recorded stream in the current simulation sample; zero or
            // several streams end the login with an internal error before any pool is built.
            if (recordingStreams.size() != 1) {
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                                                   "Failed to find simulation files", null);
            }

            simulationFile = recordingStreams.iterator().next();
        }

        this.connectionPool =
              new ConnectionPool(logPrefix, foundationPackage.getConfiguration().isRecording(), dsFileWriter,
                                 foundationPackage.getConfiguration().isSimulating(), simulationFile);
        if (foundationPackage.getConfiguration().isSimulating()) {
        }

        // The pool receives the enum name, HTTP or HTTPS, which matches the text each constant
        // stores.
        return connectionPool.login(ip, port, protocol.name(), namespace, user, password);
    }

    /**
     * Does nothing before login, when there is no pool yet.
     */
    public final void logout() {
        if (connectionPool != null) {
            connectionPool.logout();
        }
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean mode) {
        debugMode = mode;
    }

    public enum Protocol {
        HTTP("HTTP"),
        HTTPS("HTTPS");

        Protocol(String protocol) {
            this.protocol = protocol;
        }

        private String protocol;

        public String getProtocol() {
            return protocol;
        }
    }

    public final String getIP() {
        return this.connectionPool.getIp();
    }

    public final int getPort() {
        return this.connectionPool.getPort();
    }

    public final String getNamespace() {
        return this.connectionPool.getNamespace();
    }

    public final String getUser() {
        return this.connectionPool.getUser();
    }

    public final String getPassword() {
        return this.connectionPool.getPassword();
    }

    public final SMISQuery getConnection() {
        return connectionPool;
    }

    /**
     * Pairs the two string arrays by index, so description i maps to value i, and the values array
     * needs at least as many entries as the descriptions. If either property or its value is null
     * the map is empty, and a repeated description keeps the later value. For example descriptions
     * {"A","B"} with values {"1","2"} give A=1 and B=2.
     */
    public Map<String, String> mapAttributeValuesWithDescriptions(CIMProperty descriptions, CIMProperty values) {
        Map<String, String> map = new HashMap<String, String>(10);

        if (descriptions != null && descriptions.getValue() != null && values != null && values.getValue() != null) {
            String[] descs = (String[]) descriptions.getValue();
            for (int i = 0; i < descs.length; i++) {
                String desc = descs[i];
                String value = ((String[]) values.getValue())[i];

                map.put(desc, value);
            }
        }

        return map;
    }

    /**
     * Returns a non-empty value whose description contains the given text as a substring, or null
     * when none does. The pairs come from a HashMap, so when several descriptions match, which
     * value is returned follows the map's iteration order.
     */
    public String extractIdentifyingValue(CIMInstance cimComputerSystem, String identifyingDescription) {
        CIMProperty identifyingDescriptions = cimComputerSystem.getProperty("IdentifyingDescriptions");
        CIMProperty otherIdentifyingInfo = cimComputerSystem.getProperty("OtherIdentifyingInfo");

        Map<String, String> identifyingValues
              = mapAttributeValuesWithDescriptions(identifyingDescriptions, otherIdentifyingInfo);

        for (Map.Entry entry : identifyingValues.entrySet()) {
            String desc = (String) entry.getKey();
            String value = (String) entry.getValue();

            if (value != null && value.length() > 0) {
                if (desc.indexOf(identifyingDescription) != -1) {
                    return value;
                }
            }
        }

        return null;
    }

    /**
     * Reads only the first OperationalStatus entry, which is cast from an array to Number.
     */
    public int extractStatusValue(CIMInstance cimComputerSystem, String identifyingDescription) {
        CIMProperty identifyingDescriptions = cimComputerSystem.getProperty("OperationalStatus");

        // The OperationalStatus value must be a non-null, non-empty array whose first element is a
        // Number, or this line throws.
        Number num = (Number) ((Object[]) identifyingDescriptions.getValue())[0];

        return num.intValue();
    }

    /**
     * Converts the raw property value with toString, so any value type comes back as text.
     */
    public String getAttributeStringValue(CIMInstance cimInstance, String propertyName) throws IllegalArgumentException {
        return cimInstance.getPropertyValue(propertyName).toString();
    }

    /**
     * These two cast the raw property value, so a value of another type throws ClassCastException.
     */
    public Boolean getAttributeBooleanValue(CIMInstance cimInstance, String propertyName) {
        return (Boolean) cimInstance.getPropertyValue(propertyName);
    }

    public Number getAttributeNumberValue(CIMInstance cimInstance, String propertyName)
          throws IllegalArgumentException {
        return (Number) cimInstance.getPropertyValue(propertyName);
    }

    public final String getLogPrefix() {
        return logPrefix + ':' + Thread.currentThread().getName();
    }

    /**
     * Returns the roots from the first profile, in the server's order, that some registered
     * handler accepts; later profiles are not tried. Returns null when the server reports no
     * profiles, and throws when profiles exist but no non-null one finds a handler.
     */
    public List<OData2Root> investigate(RootFactory rootFactory)
          throws WBEMException, SchemaException, DataSourceErrorException, FrameworkException {
        List<CIMInstance> profiles = getConnection().extractProfile(null);

        if (logger.isDebugEnabled()) {
            logger.debug(getLogPrefix() + " - Found " + profiles.size() + " profile types");
        }

        if (profiles.size() == 0) {
            logger.error(getLogPrefix() + " - Did not find any registered profiles");
            return null;
        }

        Handler handler;
        for (CIMInstance profile : profiles) {
            if (profile == null) {
                continue;
            }

            // Sub-profiles are the CIM_RegisteredSubProfile instances linked to this profile
            // through CIM_SubProfileRequiresProfile; they are used both to choose the handler and
            // by the chosen handler.
            List<CIMInstance> subProfiles = getConnection()
                  .associators(profile.getObjectPath(), "CIM_SubProfileRequiresProfile",
                               "CIM_RegisteredSubProfile", null, null, true,
                               false, null);
            // The Registry is a process-wide singleton, so handlers must already be registered
            // when this runs.
            handler = Registry.getInstance().findHandler(this, profile, subProfiles);

            if (handler == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug(getLogPrefix() + " - Could not find a handler for profile " + profile.getObjectPath());
                }
                continue;
            }

            return handler.handle(this, rootFactory, profile, subProfiles,
                                  getFoundationPackage().getConfiguration().getFilter());
        }

        logger.error(getLogPrefix()
                     + " - No profile handler found for this management unit. It's probable that we're not connected to the right system!");
        throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
                                           "Could not find any supported profile", null);
    }

}
