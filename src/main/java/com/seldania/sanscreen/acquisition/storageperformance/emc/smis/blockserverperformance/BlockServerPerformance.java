package com.seldania.sanscreen.acquisition.storageperformance.emc.smis.blockserverperformance;

import com.seldania.sanscreen.acquisition.common.VersionComparator;
import com.seldania.sanscreen.acquisition.datasource.smis.SMISQuery;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.EmcStoragePerformanceSMISPackage;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.metricshub.wbem.javax.cim.CIMArgument;
import org.metricshub.wbem.javax.cim.CIMDataType;
import org.metricshub.wbem.javax.cim.CIMDateTimeAbsolute;
import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMObjectPath;
import org.metricshub.wbem.javax.cim.CIMProperty;
import org.metricshub.wbem.javax.cim.UnsignedInteger16;
import org.metricshub.wbem.javax.cim.UnsignedInteger32;
import org.metricshub.wbem.javax.wbem.WBEMException;

import org.apache.log4j.Logger;

/**
 * Helper methods to acquire block server performance statistics over SMI-S.
 */
public class BlockServerPerformance {
	private static final Logger logger = Logger.getLogger(BlockServerPerformance.class);
			
	/**
	 * Microseconds and UTC offset appended to the formatted GMT times.
	 */
	private static final String micros_UTC = "000+000";
	
	/**
	 * StatisticsFormat value requesting CSV output.
	 */
	private static final int CVSFormat = 2;
	
	
	private final boolean isSimulating;
	private final SMISQuery connection;
	private final String loggerPrefix;

	public BlockServerPerformance(SMISQuery connection, String loggerPrefix, boolean simulating) {
		this.connection = connection;
		this.loggerPrefix = loggerPrefix;
		this.isSimulating = simulating;
	}
	
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own GMT formatter. Its output
     * plus micros_UTC forms a CIM datetime. Example: "20150326120000.000" + "000+000" gives
     * "20150326120000.000000+000".
     */
    private static final ThreadLocal<SimpleDateFormat> SIMPLE_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat simpleDateFormat = ParseUtils.getSimpleDateFormat("yyyyMMddHHmmss.SSS");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return simpleDateFormat;
        }
    };
    
    /**
     * Per-thread parser for the rebuilt "yyyyMMddHHmmss±hhmm" string produced by parseCIMDate.
     * Locale.US keeps the digits ASCII.
     */
    private static final ThreadLocal<SimpleDateFormat> SIMPLE_DATE_FORMAT_TIMEZONE = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.US);
        }
    };
   
    /**
     * Groups: 1 = yyyyMMddHHmmss, 2 = milliseconds (matched but unused), then three microsecond
     * digits that are dropped, 3 = offset sign, 4 = offset in minutes as exactly three digits.
     */
    public final static Pattern dateFormatPattern = Pattern.compile("(\\d{14}).(\\d{3})\\d{3}([+-])(\\d{3})");
    

    /**
     * Parses a CIM datetime whose trailing three digits are the UTC offset in minutes. Example:
     * "20150326135811.000000-420" becomes "20150326135811-0700", 13:58:11 at UTC-7. Milliseconds
     * and microseconds are dropped. Input that does not match the pattern raises
     * RETRIEVE_DATA_FROM_DEVICE, and a failed parse raises UNEXPECTED_DATA_FROM_DEVICE.
     */
    public static Date parseCIMDate(String cimdate) throws DataSourceErrorException {
    	//20150326135811.000000-420
    	Matcher dateMatcher = dateFormatPattern.matcher(cimdate);
    	if(!dateMatcher.matches()) {
    		throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, "Failed to parse date:  " + cimdate, null);
    	}
    	
    	try {
	        String gmtTime = dateMatcher.group(1);
 
	        String sign = dateMatcher.group(3);
 
	        // UTC offset in minutes, converted below to hhmm
	        String minutesGMTCorrection = dateMatcher.group(4);
	        // 420 minutes gives 420 / 60 = 7 hours and 420 % 60 = 0 minutes, so "0700". The
	        // largest three-digit offset, 999, gives "1639".
	        int hoursGMTCorrection = Integer.parseInt(minutesGMTCorrection) / 60;
	        int minGMTCorrection = Integer.parseInt(minutesGMTCorrection) % 60;
	        // Note: when formated to string, it will always output two digits.
	        // 8 results 08;
	        String FORMAT = "%02d%02d";
	        String GMTCorrection = String.format(FORMAT, hoursGMTCorrection,
	                minGMTCorrection);
 
	        // Here's our new formated string with a GMT time.
	        // Example:
	        // GMT time: 20110123080000+0800
	        StringBuilder formatedStatDate = new StringBuilder(gmtTime).
	                append(sign).append(GMTCorrection);
	       
	        // The Z pattern reads the appended ±hhmm, so the Date is the absolute instant and does
	        // not depend on the JVM time zone.
	        return SIMPLE_DATE_FORMAT_TIMEZONE.get().parse(formatedStatDate.toString());

    	} catch(ParseException e) {
    		throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Failed to parse date string: " + cimdate, null, e);
    	}
	}
    
	/**
	 * Read the given CIM datetime property of the instance and parse it into a Date.
	 */
	public static Date extractDateProperty(CIMInstance cimInstance, String propertyName) throws DataSourceErrorException {
		CIMProperty statisticsTime = cimInstance.getProperty(propertyName);
		// A property the instance does not carry is reported as a retrieval error instead of being
		// parsed.
		if(statisticsTime == null) {
			throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, "Failed to retrieve " + propertyName, null);
		}
		String time = statisticsTime.getValue().toString(); // Statistics time from CIM Instance
		return BlockServerPerformance.parseCIMDate(time);
    }

	/**
	 * Get Statistics collection managed by the given array in the form of a positional string
	 * list and the information that explains from each position of the list.
	 *
	 * @param array The array instance to acquire statistics on
	 * @return The acquired statistics with their sample time and selected names.
	 *
	 * @see CIMObjectPath
	 */
	public StatisticsResult extractStatisticsInfo(CIMInstance array, StatisticsDefinition ... statisticsDefinitions)
			throws WBEMException, DataSourceErrorException {

		// Used only in the error message.
		String arrayID = array.getProperty("Name").getValue().toString();

		//Call Associators on the CIM_Array object
		String[] propertyList = {"TimeLastSampled","SelectedNames","SelectedValues","SelectedRateNames"};
		// Only the listed properties are requested from the provider.
		List<CIMInstance> statistics =
				getConnection().associators(
						array.getObjectPath(),
						"CIM_HostedCollection",
						"CIM_StatisticsCollection",
						null,
						null,
						false,
						propertyList);

		// Exactly one statistics collection must hang off the array. Zero or several entries are
		// treated as unexpected data, not as an empty result.
		if (statistics.size() == 1) {
			CIMInstance statisticsCollection = statistics.get(0);
			Date statisticsDate = extractDateProperty(statisticsCollection, "TimeLastSampled");

			String selectedNames = statisticsCollection.getProperty("SelectedNames").getValue().toString();
			String selectedValues = statisticsCollection.getProperty("SelectedValues").getValue().toString();

			// SelectedValues is kept as one string. SelectedNames gives the meaning of each
			// position within it. The object path is kept so the manifests can be looked up from
			// it later.
			return new StatisticsResult(Collections.singletonList(selectedValues), statisticsDate, selectedNames, statisticsCollection.getObjectPath());
		}
		else {
			throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
					"Failed to retrieve statistics collection for " + arrayID + ".   Response did not have exactly one entry.", null);
		}
	}
	
	/**
	 * Get the rate field sequences from the CIM_BlockStatisticsManifests of the first
	 * IsDefault=true CIM_BlockStatisticsManifestCollection associated with the statistics collection.
	 * 
	 * @param statisticsCollectionObjectPath The statistics collection object path
	 * @return statistics definitions keyed by "ArrayRate" and "FEDirectorRate"
	 * @throws DataSourceErrorException 
	 * 
	 * @see CIMObjectPath
	 */
	public Map<String, StatisticsDefinition> extractRateFieldSequenceByBlockStatisticsManifest(CIMObjectPath statisticsCollectionObjectPath)
			throws WBEMException, DataSourceErrorException {

		// Possible outcomes: no manifest collection throws. No default collection returns an empty
		// map without defaults. Otherwise the map holds the types 13 and 14 that were found, or
		// both package defaults when neither was found.
		Map<String, StatisticsDefinition> statisticsDefinitionMap = new HashMap<>(2);

		try {
			//Call Associators on the CIM_BlockStatisticsManifestCollection object
			String[] propertyList = { "IsDefault" };
			List<CIMInstance> manifestCollections = getConnection().associators(statisticsCollectionObjectPath,
					"CIM_AssociatedBlockStatisticsManifestCollection", "CIM_BlockStatisticsManifestCollection", null,
					null, false, propertyList);

			if (manifestCollections.size() == 0) {
				String message = "Failed to retrieve CIM_BlockStatisticsManifestCollection for "
						+ statisticsCollectionObjectPath + ". Response did not have any entry.";
				throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
			}

			CIMInstance defaultCollection = null;
			// The first collection with IsDefault true wins. Any later default collections are
			// ignored.
			for(CIMInstance manifestCollection : manifestCollections) {
				Boolean isDefault = (Boolean) manifestCollection.getProperty("IsDefault").getValue();
				if (isDefault) {
					defaultCollection = manifestCollection;
					break;
				}
			}

			// Callers must handle an empty map here. The package defaults are not applied on this
			// path.
			if (defaultCollection == null) {
				// No default manifest collection: return the empty map
				return statisticsDefinitionMap;
			}

			List<CIMInstance> manifests = getConnection().associators(defaultCollection.getObjectPath(),
					"CIM_MemberOfCollection", "CIM_BlockStatisticsManifest", null, null, false, null);

			for(CIMInstance manifest : manifests) {
				String elementType = manifest.getProperty("ElementType").getValue().toString();
				// Element types other than 13 and 14 are ignored. A second manifest of the same
				// type replaces the first.
				switch (elementType) {
				case "13":
					/**
					 * 13 - Array
					 */
					statisticsDefinitionMap.put("ArrayRate",
							new StatisticsDefinition(13, "ArrayRate",
									getFieldSequence(manifest)));
					break;
				case "14":
					/**
					 * 14 - kept as the front-end director rate definition
					 */
					statisticsDefinitionMap.put("FEDirectorRate",
							new StatisticsDefinition(14,
									"FEDirectorRate",
									getFieldSequence(manifest)));
					break;
				}
			}

			// Defaults are filled in only when neither type was found. If just one type was found,
			// the other key stays absent.
			if (statisticsDefinitionMap.size() == 0) {
				logger.warn(loggerPrefix +
						" CSVRateSequence is not available for ArrayRate and FEDirectorRate. Populate it with the default value.");

				statisticsDefinitionMap.put("ArrayRate", EmcStoragePerformanceSMISPackage.arrayRateStatsDefinition);
				statisticsDefinitionMap.put("FEDirectorRate",
						EmcStoragePerformanceSMISPackage.nodeRatedStatsDefinition);
			}
		} catch (WBEMException wbemException) {
			// A simulated source that has no recorded answer gets the package defaults. Every
			// other WBEM failure propagates to the caller.
			if (isSimulating && wbemException.getMessage().contains("Could not find request in simulation")) {
				/**
				 * SMI-S Simulator does NOT support this operation,
				 * load the defaults below:
				 */
				statisticsDefinitionMap.put("ArrayRate", EmcStoragePerformanceSMISPackage.arrayRateStatsDefinition);
				statisticsDefinitionMap.put("FEDirectorRate", EmcStoragePerformanceSMISPackage.nodeRatedStatsDefinition);
			} else {
				throw wbemException;
			}
		}

		return statisticsDefinitionMap;
	}

	/**
	 * CSVRateSequence must exist and be array-typed. Its value is cast to String[], so a
	 * non-string array would fail the cast.
	 */
	private String[] getFieldSequence(CIMInstance manifest) throws DataSourceErrorException {
		CIMProperty<?> csvRateSequence = manifest.getProperty("CSVRateSequence");
		if (csvRateSequence != null && csvRateSequence.getDataType().isArray()) {
			return (String[])csvRateSequence.getValue();
		} else {
			String message = "Failed to extract CSVRateSequence from CIM_BlockStatisticsManifest";
			throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
		}
	}
	
	/**
	 * Invokes the given rate statistics method on the block statistics service and wraps
	 * the returned rate values.
	 */
	private RateStatisticsResult getRateStatisticsCollection(CIMInstance blockStatisticsService, CIMArgument[] in,
			CIMArgument[] out, Date lastTimeAcquired, CIMDateTimeAbsolute startTime, CIMDateTimeAbsolute endTime, String methodName)
			throws WBEMException {
		/**
		 * Invoke GetRate(d)StatisticsCollection CIM Operation
		 */
		UnsignedInteger32 rc = (UnsignedInteger32) getConnection().invokeMethod(
				blockStatisticsService.getObjectPath(),
				methodName, in, out);
		
		// The return code is only logged. Success is judged solely by whether out[0] came back
		// with a value.
		if(logger.isDebugEnabled())
	    	logger.debug(loggerPrefix + " Return code: " + rc);
	    
	    // invokeMethod fills the shared out array. A missing value yields a result with null rate
	    // values instead of an exception.
	    CIMArgument rateStats = out[0];
	    if (rateStats != null && (rateStats.getValue() != null)) {
	    	return  new RateStatisticsResult((String[])rateStats.getValue(), lastTimeAcquired,
	    		startTime, endTime);
		} else {
			logger.error("Failed to get SelectedRateValues back from GetRateStatisticsCollection"
					+ " method. Please verify whether SMI-S is configured to communicate with UNISPHERE.");
			
	    	return new RateStatisticsResult(null, lastTimeAcquired, startTime, endTime);
        }
	}
	
	/**
	 * Try to get Rate information from either GetRateStatisticsCollection
	 * or GetRatedStatisticsCollection.
	 */
	public RateStatisticsResult extractRateStatisticsInfo(CIMInstance array, Date lastTimeAcquired, int pollTimeMillis,
			StatisticsDefinition ... rateStatisticsDefinition)
			throws WBEMException, DataSourceErrorException {
		
		String arrayID = array.getProperty("Name").getValue().toString();

	    CIMInstance blockStatisticsService = null;
	    // The in and out arrays are kept outside the try so the fallback call below can reuse
	    // them.
	    CIMArgument[] in = new CIMArgument[4];
	    CIMArgument[] out = new CIMArgument[1];

	    // The query window is [lastTimeAcquired - pollTimeMillis, lastTimeAcquired]. Example:
	    // 12:05:00.000 GMT with 300000 ms gives a start of "20150326120000.000000+000".
	    Date startTimeDate = new Date(lastTimeAcquired.getTime() - pollTimeMillis);
		Date endTimeDate = new Date(lastTimeAcquired.getTime());
	    CIMDateTimeAbsolute startTime = new CIMDateTimeAbsolute(SIMPLE_DATE_FORMAT.get().format(startTimeDate) + micros_UTC);
	    CIMDateTimeAbsolute endTime = new CIMDateTimeAbsolute(SIMPLE_DATE_FORMAT.get().format(endTimeDate) + micros_UTC);
	    
		// One element type per definition, in the order the definitions were passed.
		UnsignedInteger16[] rateElementTypes = new UnsignedInteger16[rateStatisticsDefinition.length];
		
		try {
			//Call Associators on the CIM_Array object
			List<CIMInstance> blockStatisticsServices = getConnection().associators(
					array.getObjectPath(),
					"CIM_HostedService",
					"CIM_BlockStatisticsService",
					null,
					null,
					false,
					null);

			// The array must host exactly one statistics service. Any other count raises
			// DataSourceErrorException, which is not caught below.
			if (blockStatisticsServices.size() == 1) {
				/**
				 * This is the CIM_BlockStatisticsService corresponding to the Array (natural
				 * binding), which supports Statistics methods.
				 */
				blockStatisticsService = blockStatisticsServices.get(0);

				/**
				 * Create the Arguments for Invoking GetRate(d)StatisticsCollection CIM Operation
				 */
				for (int i=0; i<rateStatisticsDefinition.length; i++) {
					rateElementTypes[i] = rateStatisticsDefinition[i].getElementTypeUINT16();
				}

				in[0] = new CIMArgument("StatisticsFormat", CIMDataType.UINT16_T,
						new UnsignedInteger16(CVSFormat));

				// The fallback below replaces this slot with "RatedElementTypes" and keeps the
				// other three arguments.
				in[1] = new CIMArgument("RateElementTypes", CIMDataType.UINT16_ARRAY_T,
						rateElementTypes);

				in[2] = new CIMArgument("RateIntervalStartTime", CIMDataType.DATETIME_T,
						startTime);
				in[3] = new CIMArgument("RateIntervalEndTime", CIMDataType.DATETIME_T,
						endTime);

				String methodName = "GetRateStatisticsCollection";
				return getRateStatisticsCollection(blockStatisticsService, in, out,
						lastTimeAcquired, startTime, endTime, methodName);
			} else {
				throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
						"Failed to retrieve BlockStatisticsService for " + arrayID + 
						".   Response did not have exactly one entry.", null);
			}
		} catch (WBEMException wbemException) {
			// A simulated source without a recorded answer gets null rate values and a null
			// window.
			if (isSimulating && wbemException.getMessage().contains("Could not find request in simulation")) {
				return new RateStatisticsResult(null, lastTimeAcquired, null, null);
			} else if (6 == wbemException.getID()) {
				// Method not found: fall back to the GetRatedStatisticsCollection method name
				logger.info("CIM_ERR_METHOD_NOT_AVAILABLE: 'GetRateStatisticsCollection' is an invalid method name. "
						+ "Trying with 'GetRatedStatisticsCollection'");
				// WBEM error ID 6 triggers one retry under the alternate method name, using the
				// service found above. A failed retry is logged, not thrown.
				try {
					in[1] = new CIMArgument("RatedElementTypes", CIMDataType.UINT16_ARRAY_T,
							rateElementTypes);
					String methodName = "GetRatedStatisticsCollection";
					
					return getRateStatisticsCollection(blockStatisticsService, in, out,
								lastTimeAcquired, startTime, endTime, methodName);
				} catch (WBEMException ex) {
					logger.error(ex.getMessage());
					return new RateStatisticsResult(null, lastTimeAcquired, null, null);
				}
			} else {
				// All other WBEM failures are logged and reported as null rate values, so this
				// method never lets a WBEMException escape.
				logger.error(wbemException.getMessage());
				return new RateStatisticsResult(null, lastTimeAcquired, null, null);
			}
		}
	}
	
	public List<CIMInstance> extractProfile(String profileRegisteredName) throws WBEMException {
    	if(logger.isDebugEnabled())
    		logger.debug(loggerPrefix + " Extracting profiles with registered name '" + profileRegisteredName + "'");
    	
    	List<CIMInstance> profileInstances = connection.extractProfile(profileRegisteredName);
    	
    	if(logger.isDebugEnabled())
    		logger.debug(loggerPrefix + " - Extracted " + profileInstances.size() + " profiles with registered name '" + profileRegisteredName + "'");

    	return profileInstances;
	}
	
	public SMISQuery getConnection() {
		return connection;
	}
    
 

	/**
	 * Array profiles are walked in ascending string order of their version. Versions below the
	 * given profile version are skipped. The first version with any conforming system is used and
	 * the walk stops.
	 */
	public Collection<ArrayWrapper> extractArrays(String profile) throws WBEMException, DataSourceErrorException {

        List<CIMInstance> profiles = extractProfile("Array");
        
        if(logger.isDebugEnabled())
        	logger.debug(loggerPrefix + " Found " + profiles.size() + " registered CIMInstances of type 'Array'.");
 
        if(profiles.size() == 0)
        	throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, "Array Profile is not registered. Please verify whether Solutions Enabler with SMI-S was installed correctly.", null);
                
    	Map<String, ArrayWrapper> arrays = new HashMap<String, ArrayWrapper>();
    	
		// Sort profiles by version
    	Map<String, CIMInstance> versionToProfileMap = new TreeMap<String, CIMInstance>();
    	
    	for(CIMInstance profileInstance : profiles) {
			String version = profileInstance.getProperty("RegisteredVersion").getValue().toString();
			
			// Surrounding quotes are removed for the map key only. Profiles with the same version
			// overwrite each other.
			if ( version.startsWith("\"") ) {
				// trim the leading double quote and ending double quote from the string
				version = version.substring(1, version.length()-1);
			}
			versionToProfileMap.put(version, profileInstance);
		}

    	boolean success = false;
    	StringBuilder versions = new StringBuilder();
    	
		for (CIMInstance profileInstance : versionToProfileMap.values()) {
			// This is the raw property value, re-read from the instance.
			String version = profileInstance.getProperty("RegisteredVersion").getValue().toString();

			if (VersionComparator.compareVersions(version, profile) < 0)
				continue;

			
			List<CIMInstance> conformingSystems = getConnection().associators(profileInstance.getObjectPath(),
					"CIM_ElementConformsToProfile", "CIM_ComputerSystem", null, null, false, null);
			// Versions with no conforming systems are collected for the failure message, and the
			// next version is tried.
			if (conformingSystems.size() == 0) {
				versions.append(version).append(",");
				logger.warn("Retrieved nothing back from Array Profile(" + version + 
						"). Please check whether this datasource is pointing at an EMC SMI-S provider " + 
						"that is not talking to any Symmetrix arrays. ");
				// Skipping out to check if other profiles are registered in this SMI-S Provider
				continue;
			}
			
			for (CIMInstance computerSystem : conformingSystems) {
				String computerSystemName = computerSystem.getProperty("Name").getValue().toString();

				if (logger.isDebugEnabled())
					logger.debug(loggerPrefix + " Found matching ComputerSystem CIMInstance: " + computerSystemName
							+ " for profile " + profile + ".  Noting for statistics collection.");
				
				// All systems here come from one version, so equal versions compare as 0. A
				// duplicate name therefore keeps the first instance.
				ArrayWrapper aw = arrays.get(computerSystemName);
				
				
				if(aw == null) {
					aw = new ArrayWrapper(computerSystem, version);
					arrays.put(computerSystemName, aw);
				}
				else////check SMI-S version
				{
		            String v = aw.getLatestSMISVersion();
		            if(v.compareTo(version) < 0){
		            	aw = new ArrayWrapper(computerSystem, version);//Get the latest SMI-S version
		            	arrays.put(computerSystemName, aw);
		            }
				}				
			}
			
			// Let's save some round trips. 
			success = true;
			break;
		}

		if(!success) {
			// Drops the trailing comma, e.g. "8.1,8.2," becomes "8.1,8.2". The list is empty when
			// every version was below the minimum.
			if(versions.length() > 0) {
				// we have at least one registered version, but no arrays conforming to any
				versions.setLength(versions.length()-1);
			}
			throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, "Retrieved nothing back from Array Profile(" + versions.toString() + 
					"). Please check whether this datasource is pointing at an EMC SMI-S provider " + 
					"that is not talking to any Symmetrix arrays. ", null);
		}
		
		// Values view of a HashMap, so the order is unspecified.
		return arrays.values();

	}

	public static class ArrayWrapper {
		private final CIMInstance computerSystem;
		private final String latestSMISVersion;
		
		public ArrayWrapper(CIMInstance computerSystem, String latestSMIVersion) {
			this.computerSystem = computerSystem;
			this.latestSMISVersion = latestSMIVersion;
		}
		
		public CIMInstance getComputerSystem() {
			return computerSystem;
		}
		
		public String getLatestSMISVersion() {
			return latestSMISVersion;
		}

		/**
		 * Keeps the text after the first '+' and strips one leading '-'. Example:
		 * "SYMMETRIX+000123456789" gives "000123456789". A name without '+' is kept whole. Returns
		 * null without a computer system.
		 */
		public String getArrayID() {
			if (computerSystem != null) {
				String id = computerSystem.getProperty("Name")
						.getValue().toString();
				int plusPos = id.indexOf('+');
				id = id.substring(plusPos + 1);
				if (id.startsWith("-")) // remove beginning - sign
					id = id.substring(1);

				return id;
			}

			return null;
		}
	}

	/**
	 * Container class to hold a result of a get statistics summary method on a Symmetrix CIM Server.
	 */
	public static class StatisticsResult {
		private final List<String> statistics;
		private final Date timestamp;
		private final String selectedNames;
		/**
		 * Not final because the four-argument constructor sets it after delegating. It is null
		 * when the three-argument constructor is used.
		 */
		private CIMObjectPath statisticsCollectionObjectPath;

		/**
		 * 
		 * @param statistics A contiguous list of Array metrics.
		 * @param timestamp A timestamp defining the statistics acquisition.
		 * @param selectedNames A comma-separated list of names that define the position in the list where each
		 * Array metric is located. For example if <code>selectedSummaryNames</code> is 
		 *   "Health,Status,NumberOfVolumes", then the 0-th string entry in <code>statistics</code>
		 *   is the Health of the Array.  The first entry is the Status.  The second entry is the NumberOfVolumes.
		 */
		public StatisticsResult(List<String> statistics, Date timestamp, String selectedNames) {
			this.statistics = statistics;
			this.timestamp = timestamp;
			this.selectedNames = selectedNames;
		}
		/**
		 * 
		 * @param statistics A contiguous list of Array metrics.
		 * @param timestamp A timestamp defining the statistics acquisition.
		 * @param selectedNames A comma-separated list of names that define the position in the list where each
		 * Array metric is located. For example if <code>selectedSummaryNames</code> is 
		 *   "Health,Status,NumberOfVolumes", then the 0-th string entry in <code>statistics</code>
		 *   is the Health of the Array.  The first entry is the Status.  The second entry is the NumberOfVolumes.
		 * @param statisticsCollectionObjectPath The statistics collection object path.
		 */
		public StatisticsResult(List<String> statistics, Date timestamp, String selectedNames, CIMObjectPath statisticsCollectionObjectPath) {
			this(statistics, timestamp, selectedNames);
			
			this.statisticsCollectionObjectPath = statisticsCollectionObjectPath;
		}
		
		/**
		 * @return A contiguous list of Array metrics.
		 */
		public List<String> getStatistics() {
			return statistics;
		}
		
		/**
		 * @return A timestamp object defining the statistics acquisition.
		 */
		public Date getTimestamp() {
			return timestamp;
		}
		/**
		 * @return A comma-separated list of names that define the position in the list where each
		 * summary metric is located. For example if <code>selectedSummaryNames</code> is 
		 *   "Health,Status,NumberOfVolumes", then the 0-th string entry in <code>summaryStatistics</code>
		 *   is the Health of the Array.  The first entry is the Status.  The second entry is the NumberOfVolumes.
		 */
		public String getSelectedNames() {
			return selectedNames;
		}
		
		/**
		 * @return The statistics collection object path or null if one was not defined for the enclosed
		 * associated statistics.
		 */
		public CIMObjectPath getStatisticsCollectionObjectPath() {
			return statisticsCollectionObjectPath;
		}
	}
	
	/**
	 * Container class to hold a result of a GetRatedStatisticsCollection method on a Symmetrix CIM Server.
	 */
	public static class RateStatisticsResult extends StatisticsResult {		
		private final String[] rateStatistics;
        private final CIMDateTimeAbsolute startTime;
        private final CIMDateTimeAbsolute endTime;
		
		/**
		 * The inherited statistics and selectedNames are always null. Rate values are null on
		 * failure, and start and end times are null after simulation or WBEM errors.
		 */
		public RateStatisticsResult(String[] selectedRateValues, Date timestamp, 
				CIMDateTimeAbsolute startTime, CIMDateTimeAbsolute endTime) {
			super(null, timestamp, null);
			
			rateStatistics = selectedRateValues;
			this.startTime = startTime;
			this.endTime = endTime;
		}
		
		public String[] getRateStatistics() {
			return rateStatistics;
		}
		/**
		 * @return startTime
		 */
		public CIMDateTimeAbsolute getStartTime() {
			return startTime;
		}
		/**
		 * @return endTime
		 */
		public CIMDateTimeAbsolute getEndTime() {
			return endTime;
		}
	}
}
