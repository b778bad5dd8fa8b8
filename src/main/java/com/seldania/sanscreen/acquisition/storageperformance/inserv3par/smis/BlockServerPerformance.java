/*
 * Runs SMI-S association queries over the shared connection to find an array's statistics records,
 * its clock tick interval, and the computer systems that conform to the newest qualifying Array
 * profile. Each result is reached by walking CIM associations one step at a time, from a profile
 * or system instance to related instances. Every WBEMException in the statistics and clock-tick
 * lookups is turned into an INTERNAL_ERROR DataSourceErrorException by handleWBEMException. The
 * lookup methods share no state beyond the connection, the log prefix and the simulating flag,
 * which softens some failures during simulation.
 */
package com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis;

import com.seldania.sanscreen.acquisition.datasource.smis.SMISQuery;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMProperty;
import org.metricshub.wbem.javax.wbem.WBEMException;

import org.apache.log4j.Logger;

public class BlockServerPerformance {
    private static final Logger logger = Logger.getLogger(BlockServerPerformance.class);

    
    /**
     * Connection to SMI interface.
     */
    private final SMISQuery connection; 

    
    /**
     * Put in front of every log message from this class, so that lines from different data sources
     * can be told apart.
     */
    private final String loggerPrefix;

    /**
     * Indicates if we are simulating.
     */
    private final boolean simulating;
    
    public BlockServerPerformance(
            final SMISQuery connection,            
            String loggerPrefix, boolean simulating) {
        this.connection = connection;
        
        this.loggerPrefix = loggerPrefix;
        this.simulating = simulating;
    }

    /**
     * Extract statistics information from the Array
     * 
     * @param array the array's computer system instance
     * @return instances of CIM_BlockStorageStatisticalData representing the 
     * statistics about the Array.
     * @throws DataSourceErrorException if the array has no statistics information 
     * or timeout occurs etc
     */
    @SuppressWarnings("unchecked")
    public List<CIMInstance> extractStatisticsInfo(CIMInstance array) throws DataSourceErrorException {
        // Stays null only if the query itself returns null, because handleWBEMException always
        // throws, so control never passes it with a failed query.
        List<CIMInstance> statisticCollections = null;
        try {
             //Find the CIM_StatisticsCollection
            statisticCollections = getConnection().associators(
                        array.getObjectPath(),
                        "CIM_HostedCollection",
                        "CIM_StatisticsCollection", 
                        null, 
                        null, 
                        false, 
                        new String[0]);
        } catch (WBEMException wbeme) {
            handleWBEMException(wbeme);
        }

        if (logger.isDebugEnabled()) logger.debug(loggerPrefix + " - Fetch CIMInstance of CIM_StatisticsCollection, size = '"+
                (statisticCollections == null ? 0 : statisticCollections.size())+"'");

        // Exactly one statistics collection is required; zero collections, more than one, or a
        // null result all fall through to the INCONSISTENT_DATA throw at the end of the method.
        if (statisticCollections != null && statisticCollections.size() == 1) {
            
            
            CIMInstance statisticsCollection = statisticCollections.get(0);
            
            List<CIMInstance> statisticalDatas = null;
            try {
                //Find the CIM_StatisticalData
                statisticalDatas = getConnection().associators(
                        statisticsCollection.getObjectPath(), 
                        "CIM_MemberOfCollection", 
                        "CIM_BlockStorageStatisticalData",
                        null,
                        null,
                        false,
                        null);
            } catch (WBEMException wbeme) {
                handleWBEMException(wbeme);
            }
            
            // A null or empty member list is treated the same as a missing collection and ends in
            // an INCONSISTENT_DATA exception rather than an empty list.
            if (statisticalDatas != null && statisticalDatas.size() != 0) {
                if (logger.isDebugEnabled()) {
                    String message = loggerPrefix + " - Found CIM_StatisticalData for the array, " +
                            "size = " + statisticalDatas.size();
                   
                    logger.debug(message);
                    
                }
                return statisticalDatas;
            }

            String message = "Can not fetch CIM_StatisticalData for the Array";
            if (logger.isDebugEnabled()) {
                logger.debug(loggerPrefix + " - " + message);
            }
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, 
                    message, message);

        }
        String message = 
            "Can not fetch CIM_StatisticsCollection for the Array, " +
            "or the size of CIM_StatiscsCollection is > 1";

        if (logger.isDebugEnabled()) {
            logger.debug(loggerPrefix + "- " + message);

        }

        throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, 
                message, message);
    }

    /**
     * Follows the array's hosted statistics service to its capabilities and reads
     * ClockTickInterval, using only the first instance found at each step.
     */
    public int getClockTickInterval(CIMInstance array)
        throws DataSourceErrorException {

        // -1 stays as the result when there is no service, no capabilities, or no
        // ClockTickInterval property, and the check after the try block then rejects it.
        int result = -1;
        String msg = "Unable to retrieve clock tick interval";
        try {
            List<CIMInstance> statService = getConnection().associators(
                array.getObjectPath(), "CIM_HostedService",
                "CIM_BlockStatisticsService", null, null, false, null);

            if (statService.size() > 0) {
                CIMInstance serviceImpl = statService.get(0);
                List<CIMInstance> blockstats = getConnection().associators(
                    serviceImpl.getObjectPath(), "CIM_ElementCapabilities",
                    "CIM_BlockStatisticsCapabilities", null, null, false,
                    null);
                if (blockstats.size() > 0) {
                    CIMInstance capabilities = blockstats.get(0);
                    final String tickProp = "ClockTickInterval";
                    CIMProperty tickProvider = capabilities.getProperty(tickProp);
                    if (tickProvider != null) {
                        // A value that is not an integer raises NumberFormatException, which the
                        // generic catch below wraps as INTERNAL_ERROR with the cause attached.
                        result = Integer.parseInt(
                            tickProvider.getValue().toString());
                    }
                }
            }
        } catch (WBEMException wbeme) {
            // In simulation a failed query yields an interval of 1 instead of an error.
            if (isSimulating()) {
                return 1;
            }
            // Throws here rather than falling through, because handleWBEMException never returns
            // normally.
            handleWBEMException(wbeme);
        } catch (Exception e) {
            throw new DataSourceErrorException(
                DataSourceErrorType.INTERNAL_ERROR, msg, msg, e);
        }

        if (result <= 0) {
            logger.error(loggerPrefix + " - " + msg);
            throw new DataSourceErrorException(
                DataSourceErrorType.INTERNAL_ERROR, msg, msg);
        }

        // Values above 1000 are replaced by 1; for example, 5000 becomes 1, while 10 is returned
        // unchanged.
        if (result > 1000) {
            result = 1;
        }
        return result;
    }

    /**
     * Helper method to handle {@link WBEMException} and converting it to
     * a {@link DataSourceErrorException}.
     */
    private void handleWBEMException(final WBEMException wbeme)
            throws DataSourceErrorException {

        // The message joins the exception's simple class name with its text, and the original
        // exception is kept as the cause.
        String message = "Can not fetch statistics data for the Array, "
            + wbeme.getClass().getSimpleName() + ": " + wbeme.getMessage();
        logger.error(loggerPrefix + " - " + message, wbeme);
        throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
            message, message, wbeme);
    }

    /**
     * Extracts instances of 'Profile' which this provider implements.
     */
    public List<CIMInstance> extractProfile(final String profileRegisteredName)
            throws WBEMException {
        if (logger.isDebugEnabled()) {
            logger.debug(loggerPrefix + " - Extracting profiles with "
                    + "registered name '" + profileRegisteredName + "'");
        }
        // Failures from the connection reach the caller as WBEMException, unwrapped.
        final List<CIMInstance> profileInstances = connection
                .extractProfile(profileRegisteredName);
        if (logger.isDebugEnabled()) {
            logger.debug(loggerPrefix + " - Extracted "
                    + profileInstances.size() + " profiles with registered "
                    + "name '" + profileRegisteredName + "'");
        }
        return profileInstances;
    }
    
    /**
     * Returns the connection to the SMI-S interface.
     */
    public SMISQuery getConnection() {
        return this.connection;
    }
    
    /**
     * Indicates if we are simulating or not.
     */
    public boolean isSimulating() {
        return this.simulating;
    }
    
    /**
     * Extracts arrays for a given profile.
     */
    public Collection<ArrayWrapper> extractArrays(String profile)
            throws WBEMException {
        // Always looks up the "Array" profile; the argument is used only as the lowest
        // RegisteredVersion that is accepted.
        final List<CIMInstance> profiles = extractProfile("Array");
        if (logger.isDebugEnabled()) {
            logger.debug(loggerPrefix + " - Found " + profiles.size()
                    + " registered CIMInstances of type 'Array'.");
        }
        // Keyed by the system's Name, so a system listed twice keeps only its last wrapper; the
        // result follows HashMap iteration order.
        Map<String, ArrayWrapper> arrays = new HashMap<String, ArrayWrapper>();
        String latestProfileVersion = null;
        CIMInstance latestProfileInstance = null;
        for (CIMInstance profileInstance : profiles) {
            final String version = profileInstance.getProperty(
                "RegisteredVersion").getValue().toString();
            if (logger.isDebugEnabled()) {
                logger.debug(loggerPrefix + " - Found RegisteredVersion: "
                                + version);
            }
            logger.info(loggerPrefix + " - Found RegisteredVersion: " + version);
            // Versions are compared as strings; with profile "1.3" and versions "1.2", "1.5",
            // "1.4", the version "1.2" is rejected, "1.5" becomes the latest, and "1.4" is not
            // higher, so the "1.5" instance wins.
            if (version.compareTo(profile) >= 0
                    && ((latestProfileVersion == null) || (version
                            .compareTo(latestProfileVersion) > 0))) {
                latestProfileVersion = version;
                latestProfileInstance = profileInstance;
            }
        }
        // When no profile reaches the minimum version, the result is an empty collection rather
        // than an exception.
        if (latestProfileInstance == null) {
            return arrays.values();
        }
        final List<CIMInstance> conformingSystems = getConnection()
                .associators(latestProfileInstance.getObjectPath(),
                        "CIM_ElementConformsToProfile", "CIM_ComputerSystem",
                        null, null, false, null);
        for (CIMInstance computerSystem : conformingSystems) {
            String computerSystemName = computerSystem.getProperty("Name")
                    .getValue().toString();
            if (logger.isDebugEnabled()) {
                logger.debug(loggerPrefix
                        + " - Found matching ComputerSystem CIMInstance: "
                        + computerSystemName + " for profile " + profile
                        + ".  Noting for statistics collection.");
            }
            // The wrapper is stored before the domain lookup, so a system without
            // CurrentUserDomains is still returned, with null domains.
            final ArrayWrapper aw = new ArrayWrapper(computerSystem);
            arrays.put(computerSystemName, aw);
            try {
                final List<CIMInstance> instances = getConnection().enumerateInstances(
                    computerSystem.getObjectPath(),
                    true, false, false, null);
                // Only the first enumerated instance is read for the domains.
                final CIMInstance instance = instances.get(0);
                if (instance.getProperty("CurrentUserDomains") != null
                        && instance.getProperty("CurrentUserDomains")
                                .getValue() != null) {
                    final String[] domains = (String[]) instance
                            .getProperty("CurrentUserDomains").getValue();
                    aw.setCurrentUserDomains(domains);
                }
            } catch (WBEMException ex) {
                // A simulation run without a recorded reply grants the domain list {"all"}; every
                // other failure is rethrown to the caller.
                if (this.simulating && ex.getMessage().contains(
                    "Could not find request in simulation recording")) {
                    aw.setCurrentUserDomains(new String[] {"all"});
                } else {
                    throw ex;
                }
            }
        }
        return arrays.values();
    }
    
    /**
     * Pairs an array's computer system instance with the user domains that are filled in after
     * construction by extractArrays.
     */
    public static class ArrayWrapper {
        /**
         * SMI-S representation of an array.
         */
        private final CIMInstance computerSystem;

        /**
         * List of users domains for the array.
         */
        private String[] currentUserDomains;
        
        public ArrayWrapper(final CIMInstance computerSystem) {
            this.computerSystem = computerSystem;
        }
        
        public CIMInstance getComputerSystem() {
            return this.computerSystem;
        }
        
        public String getArrayID() {
            if (this.computerSystem != null) {
                String id = this.computerSystem.getProperty(
                        "ElementName").getValue().toString();
                // The ID is the text after the first '+'; "ABC+1234" gives "1234", and a name
                // without '+' has index -1, so the whole name is returned.
                final int plusPos = id.indexOf('+');                
                return id.substring(plusPos + 1);
            }
            // A wrapper built with a null computer system has no ID.
            return null;
        }

        public String[] getCurrentUserDomains() {
            return this.currentUserDomains;
        }

        public void setCurrentUserDomains(final String[] currentUserDomains) {
            this.currentUserDomains = currentUserDomains;
        }
    }
}
