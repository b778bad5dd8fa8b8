package com.seldania.sanscreen.acquisition.foundation.datasource.dependant;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.datasource.config.BasePackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PollingPackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utilities for serializing and deserializing foundation data reports.
 * 
 */
public class FoundationContextMarshaller<FSD extends FoundationSummaryData>
{
	private static final Logger LOG = LogManager.getLogger(FoundationContextMarshaller.class);
	/** Folder for saving foundation context files */
	private static final String FOUNDATION_CONTEXT_FOLDER = "foundationContext";
    /** Default foundation context valid period */
	private static final String DEFAULT_FOUNDATION_CONTEXT_VALID_PERIOD = "2"; 	
	/** Minimum number of poll intervals a foundation context stays valid */
	public static final int MIN_FOUNDATION_CONTEXT_VALID_PERIOD = 1; 	
	/** One day (24hours) in milliseconds */
	public static final long MAX_FOUNDATION_CONTEXT_VALID_PERIOD_1_DAY_IN_MILLIS = TimeUnit.MILLISECONDS.convert(1,TimeUnit.DAYS);
	/** Data Source type, used as part of the file name */
	private final long dataSourceType;
	/** Data Source Id, used as part of the file name */
	private final long dataSourceId;
	/** DS name, used as the name of the context subfolder */
	private final String dataSourceName;

	/**
	 * Constructor
	 * @param dataSourceType
	 * @param dataSourceId
	 * @param dataSourceName
	 */
	public FoundationContextMarshaller(long dataSourceType, long dataSourceId, String dataSourceName)
	{
		super();
		this.dataSourceType = dataSourceType;
		this.dataSourceId = dataSourceId;
		this.dataSourceName = dataSourceName;
	}
	
	/**
	 * Serialize the foundation data context. Serialization is done conditionally by reading
	 * a flag from the data source configuration.
	 * 
	 * <p>If foundation context is enabled for the DS then the FoundationDataReport is serialized to disk, replacing
	 * previously saved context files. If foundation context is disabled for DS then it will return from method.
	 * 
	 * @param configuration
	 * @param foundationSummaryData
	 */
	public void serializeFoundationContext(PackageConfiguration configuration, FoundationDataReport<FSD> foundationSummaryData)
	{
		// check if serialization is enabled
		final boolean errorContextEnabled = isCodecFoundationContextEnabled(configuration);
		// When disabled, nothing is written and existing files are left untouched.
		if (! errorContextEnabled) return;
		
		// get file for current DS
		final File foundationContextFile = getFoundationContextFile(dataSourceType, dataSourceId, foundationSummaryData.getOriginatorKey(), 
		                                                            dataSourceName);
		
		// All originators of one data source share this folder, which is named after the data
		// source.
		final File parentDirectory = foundationContextFile.getParentFile();
		try
		{
			// if folder does not exist then create it
			if (!parentDirectory.exists())
			{	Files.createDirectories(parentDirectory.toPath()); }
			else // clean up previously saved context files
			{
				// Every file in the folder is deleted, not only this originator's, so after each
				// call only the report just written remains.
				File[] previousContextFiles = parentDirectory.listFiles();
				if (previousContextFiles!=null)
				{	
					LOG.info("Delete previously saved foundation context file in {}", parentDirectory.getName());
					for (File previousContextFile: previousContextFiles)
						FileUtils.forceDelete(previousContextFile);
				}
			}
			
			// serialize FoundationDataReport to disk
			try (ObjectOutputStream oos  = new ObjectOutputStream(new FileOutputStream(foundationContextFile)))
			{
				oos.writeObject(foundationSummaryData);
				LOG.info("Foundation context has been serialized to disk: {}", foundationContextFile.getName());
			}
		}
		catch(Exception e)
		{
			// Failures are only logged, and the caller cannot tell that the context was not saved.
			// A failed delete also skips the write.
			LOG.error("Failed to serialize foundation context for data collector {}: {}", dataSourceName, e.getMessage(), e);
		}
	}
	
	/**
	 * Serialize the foundation data context. Serialization is done conditionally by reading
	 * a flag from the data source configuration.
	 * 
	 * <p>If foundation context is enabled for the DS then the FoundationDataReport is serialized to disk.
	 * If foundation context is disabled for DS then it will return from method.
	 * 
	 * <p>Previously saved context files are only cleaned up when no originator has been seen in the current poll yet,
	 * so that subsequent invocations within the same poll preserve the data serialized before.
	 * 
	 * @param configuration
	 * @param foundationSummaryData
	 * @param originatorsSeenInCurrentPoll originators already processed in the current poll
	 */
	public void serializeFoundationContext(PackageConfiguration configuration, FoundationDataReport<FSD> foundationSummaryData, 
	                                       Set<String> originatorsSeenInCurrentPoll)
	{
		// check if serialization is enabled
		final boolean errorContextEnabled = isCodecFoundationContextEnabled(configuration);
		if (! errorContextEnabled) return;
		
		// get file for current DS
		final File foundationContextFile = getFoundationContextFile(dataSourceType, dataSourceId, foundationSummaryData.getOriginatorKey(), 
		                                                            dataSourceName);
		
		final File parentDirectory = foundationContextFile.getParentFile();
		try
		{
			// if folder does not exist then create it
			if (!parentDirectory.exists())
			{	Files.createDirectories(parentDirectory.toPath()); }
			else if (originatorsSeenInCurrentPoll.size() == 0) // else clean up previously saved context files when originators seen size is 0
			{
				// Cleanup runs only when the set is empty at call time, and the set is only read
				// here. Earlier files of the same poll survive only if the caller adds each
				// originator to the set after this call.
				File[] previousContextFiles = parentDirectory.listFiles();
				if (previousContextFiles!=null)
				{	
					LOG.info("Delete previously saved foundation context files in {}", parentDirectory.getName());
					for (File previousContextFile: previousContextFiles)
						FileUtils.forceDelete(previousContextFile);
				}
			}
			
			// serialize FoundationDataReport to disk
			try (ObjectOutputStream oos  = new ObjectOutputStream(new FileOutputStream(foundationContextFile)))
			{
				// Opening the stream truncates any earlier file for the same originator key.
				oos.writeObject(foundationSummaryData);
				LOG.info("Foundation context has been serialized to disk: {}", foundationContextFile.getName());
			}
		}
		catch(Exception e)
		{
			LOG.error("Failed to serialize foundation context for data collector {}: {}", dataSourceName, e.getMessage(), e);
		}
	}
	
	/**
	 * Utility method to get fullfile path alone with filename from data source type,id,originator,name
	 * @param dsType
	 * @param dsId
	 * @param key
	 * @param dsName
	 * @return
	 */
	private File getFoundationContextFile(long dsType, long dsId, String key, String dsName)
	{
		// A null key gives an empty suffix. Colons and whitespace runs become dashes: type 5, id
		// 12 and key "a b:c" give "fsd-5-12-a-b-c.ser".
		String keyHack = "";
		if (key != null)
			keyHack = key.replaceAll(":", "-").replaceAll("\\s+", "-");
		final String fsdFileName = "fsd-"+ dsType+ "-"+ dsId+ "-" + keyHack + ".ser";
		
		final File foundationContextFolder = getFoundationContextFolder(dsName);
		return foundationContextFolder.toPath().resolve(fsdFileName).toFile();
	}
	
	/**
	 * Get folder where foundation context need to be saved for the data collector.
	 * 
	 * <p>Foundation context folder is a folder named "foundationContext", which is located under the log directory. Different
	 * dataSources/collectors will have different subfolders inside this folder.</p>  
	 * 
	 * @param dataSourceName
	 * @return
	 */
	private static File getFoundationContextFolder(String dataSourceName)
	{
		// get log directory
		File logDir = ServiceManager.getInstance().getLogsManager().getLogDirectory();
		
		// foundationContext folder, <log dir>/foundationContext/<data source name>
		Path foundationContextFolder = Paths.get(logDir.getAbsolutePath(), FOUNDATION_CONTEXT_FOLDER, dataSourceName);
		
		// The path is <log dir>/foundationContext/<data source name>. The folder is not created
		// here.
		return foundationContextFolder.toFile();
	}
	
	/**
	 * Get foundation context files that will be loaded from disk for a DataSource
	 * 
	 * @param dataSourceName name of the data source
	 * @param configuration package configuration
	 * @param discardOldContext
	 * @return list of ser files
	 */
	private static List <File> listFoundationContextFiles(String dataSourceName, PackageConfiguration configuration, boolean discardOldContext)
	{
		List <File> foundationContextFiles = new ArrayList<>();
		try
		{
			// get folder saving foundation context files
			final File foundationContextFolder = getFoundationContextFolder(dataSourceName);
			
			// get all files on disk that saves foundation context
			if (foundationContextFolder.exists())
			{
				// Only files with the fsd- prefix are listed. Serialization still deletes every
				// file in the folder.
				File[] previousContextFiles = foundationContextFolder.listFiles((File dir, String name) -> {
					if (! name.startsWith("fsd-"))
					{
						return false;
					}
					
					// Without age filtering, every fsd- file is returned however old it is.
					if (! discardOldContext)
					{
						return true;
					}

					// only look for foundation context files saved since point in time 
					long foundationContextValidPeriod = getConfiguredFoundationContextValidPeriod(configuration);
					// The valid period is read again for each file. Example: a period of 240000 ms
					// at 1,000,000,000 ms keeps files modified at or after 999,760,000 ms. The
					// configuration must not be null here; otherwise the listing fails and the
					// catch below yields an empty list.
					long timeToCompare = System.currentTimeMillis() - foundationContextValidPeriod;
					long lastModified = new File(dir, name).lastModified();
					boolean includeThisFile = lastModified >= timeToCompare;
					
					LOG.debug("File: {}, Foundation context valid period: {}(ms), timeToCompare: {}(ms), lastModified: {}(ms), includeThisFile: {}.", 
					          name, foundationContextValidPeriod, timeToCompare, lastModified, includeThisFile);
						
					return includeThisFile;
				});
				
				if (previousContextFiles!=null)
				{	foundationContextFiles.addAll(Arrays.asList(previousContextFiles)); }
			}
		}
		catch (Exception e)
		{	LOG.error("Failed to list foundation context files. " + e.getMessage(), e); }
		
		// Any listing failure yields an empty list rather than an exception.
		return foundationContextFiles;
	}
	
	/**
	 * Load foundation context from disk for replaying elements. It will load foundation contexts that fall within the
	 * valid foundationContextValidPeriod (an ago from current time).
	 * 
	 * <p>The valid foundationContextValidPeriod is specified by a property "collector.codec.foundation.context.valid.period", where
	 * "foundationContextValidPeriod = valid.period * poll interval". Foundation context older than foundationContextValidPeriod
	 * is not loaded.</p>
	 * 
	 * @param configuration package configuration
	 * @return an arraylist containing foundation data report loaded from disk
	 */
	public List <FoundationDataReport<FSD>> loadFoundationContextFromDisk(PackageConfiguration configuration)
	{
		return loadFoundationContextFromDisk(configuration, true);
	}
	
	/**
	 * Load foundation context from disk for replaying elements, when discardOldContext is set skips the context which
	 * exceeds the valid timestamp period (an ago from current time).
	 * 
	 * <p>The valid foundationContextValidPeriod is specified by a property "collector.codec.foundation.context.valid.period", where
	 * "foundationContextValidPeriod = valid.period * poll interval".</p>
	 * 
	 * @param configuration
	 * @param discardOldContext
	 * @return an arraylist containing foundation data report loaded from disk
	 */
	public List <FoundationDataReport<FSD>> loadFoundationContextFromDisk(PackageConfiguration configuration, boolean discardOldContext)
	{
		// list all foundation context files on disk
		List <File> foundationContextFiles = listFoundationContextFiles(dataSourceName, configuration, discardOldContext);
		// Each file is read independently. A file that fails to deserialize is logged and skipped,
		// so the result can be shorter than the file list. The order follows listFiles, which is
		// unspecified.
		final List <FoundationDataReport<FSD>> res = new ArrayList<>(foundationContextFiles.size());
		
		// deserialize from disk one by one and store them
		for(File foundationContextFile : foundationContextFiles)
		{
			// deserialize foundation data context from disk
			try (ObjectInputStream ois  = new ObjectInputStream(new FileInputStream(foundationContextFile)) )
			{
				// The cast checks only the raw FoundationDataReport type; the FSD type argument is
				// not verified.
				@SuppressWarnings("unchecked")
				FoundationDataReport<FSD> foundationContext = (FoundationDataReport<FSD>)ois.readObject();
				LOG.info("Foundation context has been loaded from disk for data collector {}: {}", dataSourceName, foundationContextFile.getName());
				// add to list for it to be used at doReplay
				res.add(foundationContext);
			}
			catch(Exception e)
			{
				LOG.error("Failed to load foundation context from disk for data collector {}: {}", dataSourceName, e.getMessage(), e);
			}
		}
		return res;
	}
	
	/**
	 * Load foundation context from disk for replaying elements without a package configuration.
	 * 
	 * @param discardOldContext
	 * @return an arraylist containing foundation data report loaded from disk
	 */
	public List <FoundationDataReport<FSD>> loadFoundationContextFromDisk(boolean discardOldContext)
	{
		// With no configuration, discardOldContext must be false for any file to be listed.
		return loadFoundationContextFromDisk(null, discardOldContext);
	}
	
	/**
	 * This method specifies whether we should invoke loadFoundationContextFromDisk method. loadFoundationContextFromDisk is invoked
	 * if codec.context is enabled and there are files on disk to be loaded. In other cases, where either there is no saved files or 
	 * the feature is disabled, loadFoundationContextFromDisk is not invoked
	 *  
	 * @return whether to load foundation context from disk
	 */
	static public boolean isLoadFoundationContextFromDisk(PackageConfiguration configuration)
	{
		// Both conditions are computed before testing. The folder is listed even when the feature
		// is disabled, and only files within the valid period count.
		final boolean loadFromDisk = isCodecFoundationContextEnabled(configuration);
		final List<File> foundationContextFiles = listFoundationContextFiles(configuration.getDataSourceName(), configuration, true);
		
		if (loadFromDisk && !foundationContextFiles.isEmpty())
		{	return true; }
		
		return false;
	}
	
	/**
	 * Saving/loading the foundation context is enabled by the foundation package property
	 * collector.codec.foundation.context or by the system property simulation.codec.foundation.context.
	 * 
	 * @param configuration
	 * @return
	 */
	public static boolean isCodecFoundationContextEnabled(PackageConfiguration configuration)
	{
		// check if the foundation package configuration enables it
		boolean saveFoundationContext = Boolean.parseBoolean( ((BasePackageConfiguration)configuration).getDataSourceConfiguration()
		                                                      .getPackageConfiguration("foundation")
		                                                      .getProperties()
		                                                      .getProperty("collector.codec.foundation.context", Boolean.FALSE.toString()) 
		                                               );
				
		// check if system property override is set
		saveFoundationContext = saveFoundationContext || Boolean.parseBoolean(System.getProperty("simulation.codec.foundation.context", Boolean.FALSE.toString()));
		
		// Either source enables the feature, and the system property cannot turn off a package
		// setting of true. The configuration must be a BasePackageConfiguration whose data source
		// has a "foundation" package.
		return saveFoundationContext;
	}
	
	/**
	 * Get the configured foundationContextValidPeriod (ago from current Time). foundationContextValidPeriod specifies
	 * a period to keep a relatively "new" foundation context before discarding it. If foundation context falls outside
	 * this period then it will be discarded. 
	 * 
	 * <p>Period is expressed in terms of number of poll interval, i.e. it will express foundation valid period as 
	 * "number of poll interval". Valid period defaults to 2 if not set. 
	 * eg: If poll interval is 2 minutes, valid period = 3, then foundation context 
	 * that was saved <u>throughout the past 6 minutes</u> will be considered.</p>
	 * 
	 * <p>NOTE: If users enter a value below MIN_FOUNDATION_CONTEXT_VALID_PERIOD then it is used instead. If 
	 * the period is too big then it is limited to MAX_FOUNDATION_CONTEXT_VALID_PERIOD_1_DAY_IN_MILLIS.
	 * 
	 * @return configured foundation context valid period in milliseconds
	 */
	private static long getConfiguredFoundationContextValidPeriod(PackageConfiguration configuration)
	{	
		// Settings come from the foundation package, not from the package passed in.
		PackageConfiguration foundationConfig = ((BasePackageConfiguration) configuration).getDataSourceConfiguration()
				        						.getPackageConfiguration("foundation");
		
		// A non-integer value throws NumberFormatException.
		int numberOfPollInterval = Integer.parseInt(foundationConfig.getProperty("collector.codec.foundation.context.valid.period",
                                                                				 DEFAULT_FOUNDATION_CONTEXT_VALID_PERIOD));
		
		// The foundation package configuration must also be a PollingPackageConfiguration.
		long pollIntervalMillis = ((PollingPackageConfiguration) foundationConfig).getPollTimeMillisAsLong();
		
		return getConfiguredFoundationContextValidPeriod(numberOfPollInterval, pollIntervalMillis);  
	}
	
	/**
	 * This method determines the actual foundation context TTL based on number of poll interval elapsed and
	 * poll interval length. The foundation context TTL is constrained by MIN_FOUNDATION_CONTEXT_VALID_PERIOD and 
	 * MAX_FOUNDATION_CONTEXT_VALID_PERIOD_1_DAY_IN_MILLIS period.
	 * 
	 * <p>eg: if user specify term 2 then foundation context TTL is 2 * 2 minutes poll interval = 4 minutes.
	 * 
	 * @param numberOfPollInterval
	 * @param pollIntervalMillis
	 * @return
	 */
	public static long getConfiguredFoundationContextValidPeriod(int numberOfPollInterval, long pollIntervalMillis)
	{
		// ensure that configured terms is at least set to MIN_FOUNDATION_CONTEXT_VALID_PERIOD
		numberOfPollInterval = Math.max(MIN_FOUNDATION_CONTEXT_VALID_PERIOD,  numberOfPollInterval);
				
		// compute foundationContext TTL, if it exceeds 1 day then constrain it to 1 day
		long ttlInMillis = numberOfPollInterval * pollIntervalMillis;
		// Example: 3 intervals of 120000 ms give 360000 ms. A count of 0 or less is raised to 1,
		// giving one interval. 100 intervals of 1,800,000 ms (180,000,000 ms) are capped at
		// 86,400,000 ms. The int count is widened to long before multiplying.
		ttlInMillis = Math.min(MAX_FOUNDATION_CONTEXT_VALID_PERIOD_1_DAY_IN_MILLIS, ttlInMillis);
		
		return ttlInMillis;
	}
}
