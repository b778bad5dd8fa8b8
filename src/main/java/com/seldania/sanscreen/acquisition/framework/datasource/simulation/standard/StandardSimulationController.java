package com.seldania.sanscreen.acquisition.framework.datasource.simulation.standard;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.ConfigurationProperties;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.DatasourceSimulationSettings;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.RecordingUtils;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.RootSample;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationController;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationException;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller used to replay a performance recording together with its foundation recordings.
 * 
 */
public class StandardSimulationController implements SimulationController {

	/** The logger. */
	private static final Logger log = LogManager.getLogger(StandardFoundationSimulationSource.class);

	/**
	 * The simulation type name: {@value}.
	 */
	public static final String TYPE_NAME = "standard";

	/** The "performanceRecordingFile" param: {@value}. */
	private static final String PERFORMANCE_RECORDING_FILE_PARAM = "performanceRecordingFile";

	/** The "foundationRecordingDirectory" param: {@value}. */
	private static final String FOUNDATION_RECORDING_DIRECTORY_PARAM = "foundationRecordingDirectory";

	/** The "foundationRecordingTmpDirectory" param: {@value}. */
	private static final String FOUNDATION_RECORDING_TMP_DIRECTORY_PARAM = "foundationRecordingTmpDirectory";

	private static final String POLL_FACTOR_PARAM = "pollFactor";

    /** Name of fix foundation time parameter */
    private static final String FIX_FIRST_FOUNDATION_TIME_PARAMETER = "fixFirstFoundationTime";

	/** The datasource name. */
	private final String datasourceName;

	/** The zip file with performance samples. */
	private final File performanceZip;

	/** The foundation recording directory */
	private final File foundationDirectory;

	/** True iff the foundation recordings are extracted from the performance recording */
	private final boolean extractFoundation;

	/** The polling factor */
	private final Double pollFactor;

    /** Fix first foundation poll relative to first performance poll if not adjacent. */
    private final int fixFirstFoundationTime;

	/** Properties from the recording configuration file */
	private final ConfigurationProperties properties = new ConfigurationProperties();

    /**
     * Holds the root folder's description and files. Its timestamp is 0 and it is never scheduled
     * as a poll.
     */
    private PerformanceSample rootSample = new PerformanceSample(0);

	/** Performance samples (read from the zip file). */
	private List<PerformanceSample> performanceSampleList;

	/** Foundation samples (read from foundation recording dir). */
	private List<FoundationSample> foundationSampleList;

	/** Polls sorted by timestamp on package recording. */
	private List<PollDef> pollingList;

	/** The next sample index. */
	private int nextSample = 0;

	/** Foundation simulation source instance (created on first call to {@link #getPackageSimulation(String)}. */
	private StandardFoundationSimulationSource foundationSimulationSource;

	/** Performance simulation source instance (created on first call to {@link #getPackageSimulation(String)}. */
	private StandardPerformanceSimulationSource performanceSimulationSource;

	/** The recording zip file, closed on stop(). */
	private ZipFile recordingZipFile;

    public String getSourceFileName() {
        // When the foundation recordings are extracted from the performance zip, only the zip is
        // named.
        return performanceZip.getName() + (extractFoundation ? "" : (" and " + foundationDirectory.getName()));
    }

    public String getSourceFileAbsolutePath() {
        return performanceZip.getAbsolutePath() + (extractFoundation ? "" : (" and " + foundationDirectory.getAbsolutePath()));
    }

    public boolean isStarted() {
        return state == State.STARTED;
    }

    // @formatter:off
    private enum State {
        DEFINED,        // Constructed, initialization not done
        INITIALIZED,    // Initialization complete, start/stop not done
        STARTED,        // In running state, change by stop()
        STOPPED;        // After stop() is called
    };
    // @formatter:on

    State state = State.DEFINED;

    /**
	 * Instantiates a new simulation controller.
	 * 
	 * @param settings the settings for the simulation
	 * @param simulationSettings the overall settings for all simulations
	 * @throws SimulationException the simulation exception
	 */
	public StandardSimulationController(DatasourceSimulationSettings settings, SimulationSettings simulationSettings) throws SimulationException {
		datasourceName = settings.getDatasourceName();
		log.info("Creating StandardSimulationController for datasource " + datasourceName);
		String performanceRecordingFile = settings.getParam(PERFORMANCE_RECORDING_FILE_PARAM);
		String foundationRecordingDirectory = settings.getParam(FOUNDATION_RECORDING_DIRECTORY_PARAM);
		String foundationRecordingTmpDirectory = settings.getParam(FOUNDATION_RECORDING_TMP_DIRECTORY_PARAM);
		String pollFactorString = settings.getParam(POLL_FACTOR_PARAM);
		String fixFirstFoundationTimeString = settings.getParam(FIX_FIRST_FOUNDATION_TIME_PARAMETER);
		if ( performanceRecordingFile == null ) {
			throw new SimulationException("Missing " + PERFORMANCE_RECORDING_FILE_PARAM + " parameter");
		}
		// @formatter:off
        if ( simulationSettings.getBaseRecordingDir() != null ) {
			// If no base dir is set, the placeholder stays in the path, and the existence check
			// below fails.
			performanceRecordingFile = performanceRecordingFile.replace("${baseRecordingDir}", 
					simulationSettings.getBaseRecordingDir());
        }
        // @formatter:on
		performanceZip = new File(performanceRecordingFile);
		if ( !performanceZip.exists() ) {
			throw new SimulationException("Performance recording file " + performanceZip.getAbsolutePath() + " does not exist");
		}
		if ( !performanceZip.isFile() ) {
			throw new SimulationException("Performance recording file " + performanceZip.getAbsolutePath() + " is not a file");
		}
		if ( !performanceZip.canRead() ) {
			throw new SimulationException("Performance recording file " + performanceZip.getAbsolutePath() + " cannot be read");
		}
		
		// Exactly one of the two directory parameters must be given. With a fixed directory the
		// recordings are used in place; with a tmp directory they are extracted there from the
		// performance zip.
		if ( foundationRecordingDirectory != null ) {
			if ( foundationRecordingTmpDirectory != null ) {
				throw new SimulationException("Parameters " + FOUNDATION_RECORDING_DIRECTORY_PARAM + " and " + FOUNDATION_RECORDING_TMP_DIRECTORY_PARAM
						+ " are both specified");
			}
            if ( simulationSettings.getBaseRecordingDir() != null ) {
                foundationRecordingDirectory = foundationRecordingDirectory.replace("${baseRecordingDir}", simulationSettings.getBaseRecordingDir());
            }
            foundationDirectory = new File(foundationRecordingDirectory);
			if ( !foundationDirectory.isDirectory() ) {
				throw new SimulationException("Foundation directory " + foundationDirectory.getAbsolutePath() + " is not a directory");
			}
			// This only checks that at least one .zip exists. The recordings are read in init().
			File[] files = foundationDirectory.listFiles((File file) -> (file.isFile() && file.getName().endsWith(".zip")));
			if ( files == null || files.length == 0 ) {
				throw new SimulationException("Foundation directory " + foundationDirectory.getAbsolutePath() + " has no recordings");
			}
			extractFoundation = false;
		} else {
			if ( foundationRecordingTmpDirectory == null ) {
				throw new SimulationException("Neither parameter " + FOUNDATION_RECORDING_DIRECTORY_PARAM + " or " + FOUNDATION_RECORDING_TMP_DIRECTORY_PARAM
						+ " specified");
			}
            if ( simulationSettings.getBaseTempDir() != null ) {
                foundationRecordingTmpDirectory = foundationRecordingTmpDirectory.replace("${baseTempDir}", simulationSettings.getBaseTempDir());
            }
            foundationDirectory = new File(foundationRecordingTmpDirectory);
			if ( !foundationDirectory.isDirectory() ) {
				throw new SimulationException("Foundation tmp directory " + foundationDirectory.getAbsolutePath() + " is not a directoy");
			}
			extractFoundation = true;
		}
		// A missing or blank value gives 0.0, which means replay in the recorded spacing. Text
		// that is not a number throws NumberFormatException.
		if ( pollFactorString == null || pollFactorString.trim().isEmpty() ) {
			pollFactor = 0.0d;
		} else {
			pollFactor = Double.valueOf(pollFactorString.trim());
		}
		// A missing or blank value gives 0, which disables moving the first foundation poll. Text
		// that is not an integer throws NumberFormatException.
		if ( fixFirstFoundationTimeString == null || fixFirstFoundationTimeString.trim().isEmpty() ) {
		    fixFirstFoundationTime = 0;
		} else {
		    fixFirstFoundationTime = Integer.valueOf(fixFirstFoundationTimeString.trim());
		}
	}

	public File getPerformanceZip() {
		return performanceZip;
	}

	public String getDatasourceName() {
		return datasourceName;
	}

	public double getPollFactor() {
		return pollFactor;
	}

	/*-
	 * (non-Javadoc)	
	 * @see com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationController#init()
	 */
	@Override
	public void init() throws SimulationException {
		log.info("StandardSimulationController.init() called for datasource " + datasourceName);
		Map<Long, PerformanceSample> performanceSampleMap = new TreeMap<>();
		Map<Long, FoundationSample> foundationSampleMap = new TreeMap<>();
		Map<Long, PollDef> polls = new TreeMap<>();
		ZipFile zip = null;
		boolean foundConfiguration = false;
		try {
			zip = new ZipFile(performanceZip);
			Enumeration<ZipArchiveEntry> entries = zip.getEntries();
			while (entries.hasMoreElements()) {
				ZipArchiveEntry entry = entries.nextElement(); 
				if ( entry.isDirectory() ) {
					continue;
				}
				String folderName = RecordingUtils.figureOutFolderName(entry.getName());
				if ( folderName == null ) {
					continue;
				}
				// strip off the folder name to leave the base file name
				String fileName = entry.getName().substring(folderName.length() + 1);
                PerformanceSample performanceSample;

				// Files in the root folder go to rootSample. rootSample is not in
				// performanceSampleMap, so it never becomes a poll.
				if ( folderName.equals("root") ) {
					// the root folder contains overall session info, not a performance sample
				    performanceSample = rootSample;
					// The configuration file is loaded here and also stored in
					// rootSample.fileEntries by the branch below, because its name does not start
					// with the description prefix.
					if ( fileName.startsWith(DataSourceOutputFileType.configuration.toString()) ) {
						try (InputStream in = zip.getInputStream(entry)) {
                            properties.loadFromXML(in);
								foundConfiguration = true;
						}
					}
				}
				else {
                    // Every non-root folder name must be a number (the sample timestamp). Any
                    // other name throws NumberFormatException, which is not wrapped in a
                    // SimulationException.
                    Long performanceTime = Long.valueOf(folderName);
					// All files of one folder share one PerformanceSample.
					performanceSample = performanceSampleMap.computeIfAbsent(performanceTime, PerformanceSample::new);
				}
				if ( fileName.startsWith(DataSourceOutputFileType.description.toString()) ) {
					try (InputStream in = zip.getInputStream(entry)) {
						performanceSample.description.loadFromXML(in);
					}
				}
				else {
					// Note: we want to keep the entries to read the data later
					performanceSample.fileEntries.put(fileName, entry);
				}
			}
			if ( performanceSampleMap.isEmpty() ) {
				throw new SimulationException("No performance samples found in recording");
			}
			if ( extractFoundation ) {
				// Normal case: get the foundation recordings from the performance recording
				// and extract them to the configured foundation tmp directory
				for (PerformanceSample performanceSample : performanceSampleMap.values()) {
					ZipArchiveEntry foundationEntry = performanceSample.getFoundationRecordingEntry();
					if ( foundationEntry == null ) {
						continue;
					}
					String foundationFileName = foundationEntry.getName();
					File outputFile = new File(foundationDirectory, RecordingUtils.figureOutFileName(foundationFileName));
					// An existing file with the same name in the tmp directory is reused as is and
					// is not extracted again.
					if ( !outputFile.exists() ) {
						// @formatter:off
                        RecordingUtils.extractZipEntry(zip, foundationEntry, outputFile);
						// @formatter:on
					}
					FoundationSample foundationSample = new FoundationSample(outputFile);
					// Samples with the same timestamp overwrite each other in the map. Each
					// performance sample still keeps its own foundationSample reference.
					foundationSampleMap.put(foundationSample.timestamp, foundationSample);
					performanceSample.foundationSample = foundationSample;
				}
			}
			// pre-extracted foundation recordings are only scanned below
			if ( extractFoundation && foundationSampleMap.isEmpty() ) {
				throw new SimulationException("No foundation samples found in recording");
			}
			if ( !foundConfiguration ) {
				throw new SimulationException("No configuration file in recording " + performanceZip.getAbsolutePath());
			}
		} catch (IOException e) {
			throw new SimulationException("Initialization error processing zip file " + performanceZip.getAbsolutePath(), e);
		} finally {
			if ( zip != null ) {
				ZipFile.closeQuietly(zip);
			}
		}
		// If we are replaying a performance recording that references 
		// pre-extracted foundation recordings, scan to get the timestamps.
		try {
			if ( !extractFoundation ) {
				File[] files = foundationDirectory.listFiles((File file) -> (file.isFile() && file.getName().endsWith(".zip")));
				// listFiles returns null when the directory cannot be listed. That case ends in
				// the empty-map exception below.
				if ( files != null ) {
					for (File file : files) {
						FoundationSample foundationSample = new FoundationSample(file);
						foundationSampleMap.put(foundationSample.timestamp, foundationSample);
					}
				}
				if ( foundationSampleMap.isEmpty() ) {
					throw new SimulationException("No foundation samples found in directory");
				}
			}
		} catch (IOException e) {
			throw new SimulationException("Initialization error processing foundation recordings in " + foundationDirectory.getAbsolutePath(), e);
		}
		// put the samples in arrays
		performanceSampleList = new ArrayList<>(performanceSampleMap.values());
		foundationSampleList = new ArrayList<>(foundationSampleMap.values());
		// The list is non-empty here: both the extraction path and the directory scan throw when
		// no foundation sample was found.
		long earliestFoundationSampleTime = foundationSampleList.get(0).timestamp;
		// there should not be any performance samples before the earliest foundation sample
		if ( performanceSampleList.get(0).timestamp < earliestFoundationSampleTime ) {
			throw new SimulationException("Performance poll timestamp before foundation poll timestamp");
		}
		// Put the samples all in sequence, the first sample being foundation
		for (int i = 0; i < foundationSampleList.size(); i++) {
			FoundationSample sample = foundationSampleList.get(i);
			polls.put(sample.timestamp, new PollDef(sample));
		}
		for (PerformanceSample sample : performanceSampleList) {
			// We have to make sure the key doesn't collide with a foundation
			// sample of the same time, so bump the timestamp until it is free
			long timestamp = sample.timestamp;
			// Bump the key one millisecond at a time until it is free, so a performance poll never
			// replaces a foundation poll. Foundation polls are inserted first, so on a tie the
			// performance poll sorts after. For example, foundation polls at 1000 and 1001 and a
			// performance poll at 1000 give the performance poll key 1002.
			for ( ; polls.containsKey(timestamp); timestamp++) {}
			polls.put(timestamp, new PollDef(sample));
		}
		// pollingList is the final list of polls sorted by timestamp
		pollingList = new ArrayList<>(polls.values());
		// Move the first foundation poll closer to the following performance poll
		// if they are more than the configured number of minutes apart
        if ( fixFirstFoundationTime > 0 && pollingList.size() > 1 && !pollingList.get(1).isFoundation() ) {
        	// The parameter is in minutes. With 30, maxOffset is 1,800,000 ms. A first foundation
        	// poll at 0 followed by a performance poll at 3,600,000 is moved to 1,800,000. It only
        	// moves later and stays before the performance poll, so the list order still holds.
        	// Only the PollDef timestamp changes; FoundationSample.timestamp keeps its recorded
        	// value.
        	long maxOffset = TimeUnit.MINUTES.toMillis(fixFirstFoundationTime);
        	long performanceTimeStamp = pollingList.get(1).getTimestamp();
        	if ( pollingList.get(0).getTimestamp() < performanceTimeStamp - maxOffset ) {
            	pollingList.get(0).setTimestamp(performanceTimeStamp - maxOffset);
        	}
        }
        // The summary walks every poll, so it is only built when info logging is on.
        if (log.isInfoEnabled()) {
            log.info(getSummary());
        }
        state = State.INITIALIZED;
    }

    /*-
	 * (non-Javadoc)
	 * 
	 * @see com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationController#start()
	 */
	@Override
	public void start() throws SimulationException {
		log.info("StandardSimulationController.start() called for datasource " + datasourceName);
		// A restart after stop() is allowed. nextSample is reset, so the next foundation poll
		// begins a new cycle with a fresh schedule.
		if (state != State.INITIALIZED && state != State.STOPPED) {
			throw new SimulationException("Unexpected simulation state when start() called: " + state);
		}
		// Start the simulation sources if they've been created 
		// (perhaps they only
		// have the foundation simulation source, or a static package)
		if ( foundationSimulationSource != null ) {
			foundationSimulationSource.start();
		}
		if ( performanceSimulationSource != null ) {
			performanceSimulationSource.start();
		}
		nextSample = 0;
        state = State.STARTED;
    }

	synchronized boolean okToPollFoundation() throws SimulationException {
		if (state != State.STARTED) {
			throw new SimulationException("Unexpected simulation state: " + state);
		}
		// At the start of a cycle or after the last poll, a foundation poll is always allowed,
		// with no schedule check. openFoundationSample() then builds the schedule.
		if ( nextSample == 0 || nextSample >= pollingList.size() ) {
			// End of all samples, start from the beginning again
			// No need to set up offset and timestamp list, just do it
			// in openFoundationSample()
			return true;
		}
		PollDef nextPoll = pollingList.get(nextSample);
		if ( !nextPoll.isFoundation() ) {
			log.info("Skip foundation sample: pending performance poll");
			return false;
		}
		long scheduledTime = nextPoll.scheduledTime;
		long now = System.currentTimeMillis();
		// Polls are allowed up to one minute before their scheduled time. A poll scheduled at now
		// + 30 s runs; one at now + 90 s is skipped.
		if ( scheduledTime > now + TimeUnit.MINUTES.toMillis(1L)) {
			log.info("Skip foundation sample: too early; scheduled at " + scheduledTime + "; current time is " + now);
			return false;
		}
		return true;
	}

	synchronized boolean okToPollPerformance() throws SimulationException {
		if (state != State.STARTED) {
			throw new SimulationException("Unexpected simulation state: " + state);
		}
		// A cycle always begins with a foundation poll, so performance polls wait until
		// openFoundationSample() has moved past index 0.
		if ( nextSample == 0 || nextSample >= pollingList.size()) {
			// Need to do initial OK foundation poll before first performance sample
			log.info("Skip performance sample: waiting for first (foundation) poll in sample set");
			return false;
		}
		PollDef nextPoll = pollingList.get(nextSample);
		if ( nextPoll.isFoundation() ) {
			log.info("Skip performance sample: pending foundation poll");
			return false;
		}
		long scheduledTime = nextPoll.scheduledTime;
		long now = System.currentTimeMillis();
		if ( scheduledTime > now + TimeUnit.MINUTES.toMillis(1L)) {
			log.info("Skip performance sample: too early; scheduled at " + scheduledTime + "; current time is " + now);
			return false;
		}
		return true;
	}

	synchronized StandardSimulationSample openFoundationSample() throws SimulationException {
		// Index 0 or past the end starts a new replay cycle. The whole schedule is recomputed from
		// the current time here, so after wrapping around the recording replays again from its
		// first (foundation) poll.
		if ( nextSample == 0 || nextSample >= pollingList.size() ) {
			// End of all samples or start of polling cycle, start from the beginning again
			// This is where we set the timestamp list and offset for the sample set
			nextSample = 0;
			// The offset between the first time stamp on the recording and the current time when the 
			// simulation is run
			long now = System.currentTimeMillis();
			// Used when pollFactor <= 0: every poll keeps its recorded spacing and is shifted so
			// the first poll lands at now. For example, first timestamp 1,000,000 and now
			// 5,000,000 give an offset of 4,000,000.
			long timeOffset = now - pollingList.get(0).getTimestamp();
			if ( pollFactor <= 0 ) {
				// Shift all recorded timestamps by the offset
				for (PollDef pollDef : pollingList) {
					pollDef.scheduledTime = pollDef.getTimestamp() + timeOffset;
				}
			} else {
				// the first timestamp in the list will basically act as "now" 
				// and subsequent polls will be separated by time scaled by the factor
				long baseTimestamp = pollingList.get(0).getTimestamp();
				for (PollDef pollDef : pollingList) {
					// The first poll is scheduled at now, and later polls keep their recorded
					// spacing multiplied by pollFactor. With a factor of 0.5, a poll recorded
					// 600,000 ms after the first is scheduled at now + 300,000.
					pollDef.scheduledTime = (long) (((double) pollDef.getTimestamp() - baseTimestamp) * pollFactor) + now;
				}
			}
			if (log.isInfoEnabled()) {
				log.info(showSchedule(timeOffset));
			}
		}
		PollDef pollDef = pollingList.get(nextSample);
		// This throws without advancing nextSample, so the cycle stays at the pending performance
		// poll.
		if (!pollDef.isFoundation()) {
			throw new SimulationException("Not a foundation sample");
		}
		StandardSimulationSample result = new StandardSimulationSample(pollDef.foundationSample);
		nextSample++;
		return result;
	}

	synchronized DSSessionFileReader.Sample openPerformanceSample() throws SimulationException {
		if ( nextSample == 0 || nextSample >= pollingList.size() ) {
			throw new SimulationException("Initial foundation poll in sample set not yet done");
		}
		PollDef pollDef = pollingList.get(nextSample);
		if ( pollDef.isFoundation() ) {
			throw new SimulationException("Not a performance sample");
		}
		DSSessionFileReader.Sample result = new StandardSimulationSample(performanceZip, pollDef.performanceSample);
		nextSample++;
		return result;
	}

    /*-
	 * (non-Javadoc)
	 * 
	 * @see com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationController#stop()
	 */
	@Override
	public void stop() throws SimulationException {
		log.info("StandardSimulationController.stop() called for datasource " + datasourceName);
		// stop() is only valid while started; a second stop() throws.
		if (state != State.STARTED) {
			throw new SimulationException("Unexpected simulation state when stop() called: " + state);
		}
		if ( recordingZipFile != null ) {
			ZipFile.closeQuietly(recordingZipFile);
			recordingZipFile = null;
		}
		state = State.STOPPED;
	}

	/*-
	 * (non-Javadoc)
	 * 
	 * @see com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationController#getPackageSimulation(java.lang.String)
	 */
	@Override
	public DSSessionFileReader getPackageSimulation(String packageName) throws SimulationException {
		log.info("StandardSimulationController.getPackageSimulation() called for datasource/package " + datasourceName + " " + packageName);
		if ("foundation".equals(packageName)) {
			return getFoundationSimulation(packageName);
		} else if ("performance".equals(packageName) || "storageperformance".equals(packageName) || "hostvirtualization".equals(packageName)) {
			return getPerformanceSimulation(packageName);
		}
		// any other package name is not supported
		throw new SimulationException("Unsupported package name: " + packageName);
	}

	/**
	 * Return the singleton foundation simulation source.
	 *
	 * @param packageName name of the package
	 * 
	 * @return the foundation simulation source
	 */
	private synchronized DSSessionFileReader getFoundationSimulation(String packageName) {
		if ( foundationSimulationSource == null ) {
			foundationSimulationSource = new StandardFoundationSimulationSource(packageName, this);
		}
		return foundationSimulationSource;
	}

	/**
	 * Return the singleton performance simulation source.
	 *
	 * @param packageName name of the package
	 * 
	 * @return the performance simulation source
	 */
	private synchronized DSSessionFileReader getPerformanceSimulation(String packageName) {
		if ( performanceSimulationSource == null ) {
			// The source is created with the first package name requested. Later calls with
			// another performance package name return the same instance.
			performanceSimulationSource = new StandardPerformanceSimulationSource(packageName, this);
		}
		return performanceSimulationSource;
	}

	List<FoundationSample> getFoundationSamples() {
		return foundationSampleList;
	}

	List<PerformanceSample> getPerformanceSamples() {
		return performanceSampleList;
	}

    /**
     * Exactly one of foundationSample and performanceSample is non-null. timestamp orders the
     * polls; scheduledTime is set per replay cycle.
     */
    private static class PollDef {
        public PollDef(FoundationSample foundationSample) {
            this.foundationSample = foundationSample;
            performanceSample = null;
            this.timestamp = foundationSample.timestamp;
        }

        public PollDef(PerformanceSample performanceSample) {
            foundationSample = null;
            this.performanceSample = performanceSample;
            this.timestamp = performanceSample.timestamp;
        }

        /** The foundation sample for the poll or null if this is a performance poll. */
        private final FoundationSample foundationSample;
        /** The performance sample for the poll or null if this is a foundation poll. */
        private final PerformanceSample performanceSample;
        /** Timestamp on the poll sample and thus used for collating. */
        private long timestamp;
        /**
         * The scheduled time which is adjusted to current time or scaled, depending on parameters.
         */
        private long scheduledTime;

        public long getTimestamp() {
            return timestamp;
        }

        /**
         * Checks if this is a foundation sample.
         * 
         * @return true if the sample is a foundation sample
         */
        public boolean isFoundation() {
            return foundationSample != null;
        }

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
    }
    
    static class PerformanceSample implements RootSample {
        public PerformanceSample(long timestamp) {
            this.timestamp = timestamp;
            sampleName = Long.toString(timestamp);
        }

        String sampleName;
        final long timestamp;
        final Map<String, ZipArchiveEntry> fileEntries = new HashMap<>();
        final Properties description = new Properties();
        FoundationSample foundationSample; // foundation sample extracted from this recording, if any

        @Override
        public Properties getDescription() {
            return description;
        }

        @SuppressWarnings("unused")
        public String getDescriptionProperty(final String keyPrefix, final String key) {
            return description.getProperty(keyPrefix + "-" + key);
        }

        // @formatter:off
        public ZipArchiveEntry getFoundationRecordingEntry() {
       		// The description property "foundation-recording" names a file entry stored in this
       		// same sample folder.
       		String foundationRecordingFile = getDescriptionProperty("foundation", "recording");
       		return foundationRecordingFile != null ? fileEntries.get(foundationRecordingFile) : null;
        }
        // @formatter:on
    }

    static class FoundationSample {
        String sampleName;
        long timestamp;
        File foundationZip;

        public Properties getDescription() {
            return description;
        }

        final Properties description = new Properties();

        // @formatter:off
        public FoundationSample(File foundationZip) throws IOException, SimulationException {
        	this.foundationZip = foundationZip;
        	ZipFile zipFile = null;
        	try {
        		zipFile = new ZipFile(foundationZip);
        		Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
        		while ( entries.hasMoreElements() ) {
        			ZipArchiveEntry zipArchiveEntry = entries.nextElement();
        			// The split handles both / and \ separators, with the limit keeping at most
        			// one split. The first non-root "<folder>/description.xml" entry sets the
        			// timestamp and description.
        			String[] parts = zipArchiveEntry.getName().split("[\\\\/]", 2);
        			if (parts.length > 1 && !"root".equals(parts[0]) && "description.xml".equals(parts[1]) ) {
        				sampleName = parts[0];
        				// The folder name must be a number; any other name throws
        				// NumberFormatException.
        				timestamp = Long.valueOf(sampleName);
        				try (InputStream in = zipFile.getInputStream(zipArchiveEntry)) {
        					description.loadFromXML(in);
        				}
        				break;
        			}
				}
        	}
        	finally {
        		ZipFile.closeQuietly(zipFile);
        	}
        	// A timestamp of 0 means no matching entry was found. A folder literally named 0 is
        	// rejected the same way.
        	if ( timestamp == 0 ) {
        		throw new SimulationException("Missing configuration file in foundation recording at " + foundationZip.getAbsolutePath());
        	}
        }
		// @formatter:on
    }

	public ConfigurationProperties getRecordingConfiguration() {
		return properties;
	}

	public RootSample getRootSample() {
		return rootSample;
	}

	// This stuff shows the schedule as a list of polls: for log file debugging
	// @formatter:off
    private String getSummary() {
        StringBuilder buf = new StringBuilder(4000);
        buf.append("Simulation configured for " + datasourceName + ":\n");
        buf.append("Polls:\n");
        for (PollDef pollDef : pollingList) {
        	buf.append("  ").append(pollDef.isFoundation() ? "foundation " : "performance ");
        	buf.append("sample : ").append(showTime(pollDef.getTimestamp())).append('\n');
        }
        return buf.toString();
    }
    
    private String showSchedule(long timeOffset) {
        StringBuilder buf = new StringBuilder(4000);
        buf.append("Starting replay cycle for " + datasourceName + ":\n");
        buf.append("Time Offset: ").append(timeOffset).append('\n');
        buf.append("Scheduled Samples:\n");
        for (PollDef pollDef : pollingList) {
        	buf.append("  ").append(pollDef.isFoundation() ? "foundation " : "performance ");
        	buf.append("sample : ").append(showTime(pollDef.scheduledTime)).append('\n');
        }
        return buf.toString();
    }

    private static String showTime(long timeMs) {
    	return "(" + timeMs + ") " + new Date(timeMs).toLocaleString();
    }
	// @formatter:on
}
