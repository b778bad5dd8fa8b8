/*
 * Keeps a rolling window of recorded data-source samples and turns the newest of them into a zip
 * recording when a scheduled sample number is reached. The caller runs initializeSample, writes
 * through getCurrentSample, and then calls finishSample. finishSample adds the sample to the
 * cyclic collection, increments the sample counter and checks pendingRecordings. That map is
 * filled by scheduleRecording, by setLastRecordedFoundationZipFile and by the periodic check in
 * finishSample. A session that requires a foundation records nothing until
 * setLastRecordedFoundationZipFile supplies one; after that, each sample holds a counted reference
 * to a shared copy of that file, released through dereference.
 * stopSamplingAndGenerateZipIfNecessary ends sampling until reset is called.
 */
package com.seldania.sanscreen.acquisition.framework.recordings;

import com.seldania.acqutil.CyclicArray;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileWriter;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * thread-safety: this object is only thread-safe when used by a single thread.
 * Multiple threads could lead to inconsistency.
 */
public class MultiSampleRecordingSession implements RecordingSession {
    private static final Logger logger = Logger.getLogger(MultiSampleRecordingSession.class);

    /**
     * Prepended to the warnings this session logs.
     */
    private final String logPrefix;
    private final PackageConfiguration configuration;
    /**
     * Built with the real factory; its description holds the recording properties, and its file
     * handles, description and timestamp are attached to each finished sample as the root
     * snapshot.
     */
    private final RecordingSample rootSample;
    /**
     * Cyclic window of finished samples, with capacity 5 until setMaxRecordingSamples changes it;
     * an entry the base array overwrites is cleaned up.
     */
    private final SamplesCollection samples;
    private final boolean requiresFoundation;


    private RecordingSample currentSample;
    /**
     * Set by setLastRecordedFoundationZipFile; while it is non-null, each initializeSample made
     * while sampling attaches a counted reference to a copy of it.
     */
    private volatile File lastRecordedFoundationZipFile = null;
    private volatile STATE state = STATE.NOT_SAMPLING;

    /**
     * Finished samples counted since construction or reset; pending recordings are keyed by this
     * number.
     */
    private int numberOfSamples = 0;
    /**
     * Value of numberOfSamples at the last zip, so stopSamplingAndGenerateZipIfNecessary does not
     * zip the same samples twice.
     */
    private int latestZippedSampleNumber = 0;
    /**
     * Time of the last zip made by finishSample; it stays 0 until then, which keeps periodic
     * scheduling in finishSample off.
     */
    private long latestZippedTimestamp = 0;
    /**
     * Set when finishSample queues a periodic recording and cleared when a pending recording is
     * reached, so at most one periodic recording is queued at a time.
     */
    private boolean hasRecordingScheduled = false;


    /**
     * 0 means zip as many samples as the window holds; see getSamplesToZip.
     */
    private int samplesToZip = 0;
    private long scheduledRecordingIntervalSeconds = 0;

    /**
     * Maps a foundation file name to the reference-counted copy shared by the samples that use it;
     * an entry is removed when its count drops to zero or on reset.
     */
    private final Map<String, FoundationReference> foundationReferenceMap = new HashMap<String, FoundationReference>();

    /**
     * Maps the sample number at which a zip is due to how many of the newest samples go into it;
     * the map is sorted, so firstEntry is the next recording due.
     */
    private final TreeMap<Integer, Integer> pendingRecordings = new TreeMap<Integer, Integer>();

    public MultiSampleRecordingSession(PackageConfiguration configuration, String logPrefix, boolean requiresFoundation) {
        this.configuration = configuration;
        this.logPrefix = logPrefix;
        this.rootSample = new RecordingSample(this, configuration, true, RealRecordingFileFactory.theInstance);
        this.requiresFoundation = requiresFoundation;
        this.samples = new SamplesCollection(5);

        // A session that requires a foundation records nothing until
        // setLastRecordedFoundationZipFile is called.
        this.state = requiresFoundation ? STATE.WAIT_FOR_SUCCESSFUL_FOUNDATION : STATE.ACCUMULATING_SAMPLES;
        // One day less than the log retention, but at least one day, in seconds: 7 days kept gives
        // 6 × 86400 = 518400, and 1 or 2 days give 86400.
        this.scheduledRecordingIntervalSeconds =
                        Math.max(ServiceManager.getInstance().getLogsManager().getDaysToKeepLog() - 1, 1) * 24L * 60L * 60L;

    }

    @Override
    public boolean isSampling() {
        return state == STATE.ACCUMULATING_SAMPLES;
    }

    @Override
    public synchronized void initializeSample() {
        // A sample still open at this point is discarded rather than finished.
        if (this.currentSample != null) {
            this.currentSample.cleanup();
            logger.warn(logPrefix + "Current sample present when initializeSample called");
        }

        FoundationReference foundationReference = null;
        RecordingFileFactory rff;
        // Real files are written only while accumulating; otherwise the sample uses the dummy
        // factory.
        if (isSampling()) {
            rff = RealRecordingFileFactory.theInstance;

            if (lastRecordedFoundationZipFile != null) {
                String fileName = lastRecordedFoundationZipFile.getName();
                foundationReference = foundationReferenceMap.get(fileName);
                // For the first sample on this foundation file, copy it once and start the count
                // at 1; later samples reuse the copy and add a reference, which dereference
                // releases.
                if (foundationReference == null) {
                    File copy = copyFoundationFile(lastRecordedFoundationZipFile);
                    if (copy != null) {
                        foundationReference = new FoundationReference(fileName, copy, 1);
                        foundationReferenceMap.put(lastRecordedFoundationZipFile.getName(), foundationReference);
                    } else {
                        logger.error("Unable to create copy of foundation file "+fileName);
                    }
                } else {
                    foundationReference.reference();
                }
            }
        } else {
            rff = DummyRecordingFileFactory.theInstance;
        }

        RecordingSample sample = new RecordingSample(this, configuration, false, rff);
        sample.setLastFoundationRecording(foundationReference);

        this.currentSample = sample;
        // Tells the configuration whether this sample is actually being recorded.
        configuration.setRecording(isSampling());
    }

    @Override
    public void cleanupSample() {
        // A sample still present here was never passed to finishSample, which is why a warning is
        // logged.
        if (this.currentSample != null) {
            logger.warn(logPrefix + "Unclosed sample");
            this.currentSample.cleanup();
            this.currentSample = null;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public synchronized void initializeTestSample() {
        if (this.currentSample != null) {
            this.currentSample.cleanup();
            logger.warn(logPrefix + "Current sample present when initializeTestSample called");
        }
        // Test samples always use the dummy factory, carry no foundation reference and leave the
        // configuration's recording flag unchanged.
        this.currentSample = new RecordingSample(this, configuration, false, DummyRecordingFileFactory.theInstance);
    }

    @Override
    public void cleanupTestSample() {
        if (this.currentSample != null) {
            this.currentSample.cleanup();
            this.currentSample = null;
        }
    }

    @Override
    public void reset() {
        synchronized (this) {
            // Releases every held sample, the root sample and all foundation copies, then restores
            // the counters and the initial state.
            for (RecordingSample sample: this.samples) {
                sample.cleanup();
            }
            this.rootSample.cleanup();
            for (FoundationReference ref :this.foundationReferenceMap.values()) {
                ref.getFile().delete();
            }
            foundationReferenceMap.clear();
            this.samples.clear();
            this.pendingRecordings.clear();
            this.numberOfSamples = 0;
            this.lastRecordedFoundationZipFile = null;
            this.latestZippedSampleNumber = 0;
            this.state = requiresFoundation ? STATE.WAIT_FOR_SUCCESSFUL_FOUNDATION : STATE.ACCUMULATING_SAMPLES;
        }
    }


    @Override
    public RecordingSample getCurrentSample() {
        return currentSample;
    }

    @Override
    public void setRecordingProperty(String key, String value) {
        // Recording properties live in the root sample description, which is passed with each root
        // snapshot.
        rootSample.getDescription().setProperty(key, value);
    }

    @Override
    public String getRecordingProperty(String key) {
        return rootSample.getDescription().getProperty(key);
    }

    @Override
    public boolean isRecordingPropertyPresent(String key) {
        return rootSample.getDescription().containsKey(key);
    }

    @Override
    public DSFileWriter createSampleLogFile() throws IOException {
        // Throws IllegalStateException when there is no current sample, and returns null when not
        // accumulating, so callers must handle the case of no log file.
        this.requireCurrentSample();
        if (this.isSampling()) {
            return currentSample.createTextualOutputFile(configuration, DataSourceOutputFileType.log, "sample", "log");
        }

        return null;
    }


    @Override
    public void addRootRecordingFileWithDescription(String fileName, String keyPrefix, String key) throws FileNotFoundException {
        // This session type always rejects root recording files.
        throw new UnsupportedOperationException("Root Sample not supported by Performance Recording");
    }

    @Override
    public File finishSample(boolean generateRecording) throws IOException {
        if (currentSample == null) {
            return null;
        }

        // Dummy samples, and samples taken outside ACCUMULATING_SAMPLES, are discarded and produce
        // no zip.
        if (currentSample.isDummy() || state != STATE.ACCUMULATING_SAMPLES) {
            currentSample.cleanup();
            currentSample = null;
            return null;
        }

        synchronized (this) {
            currentSample.closeFiles();
            // Attaches the root sample's files, description and timestamp so that this sample can
            // supply the root snapshot when it is zipped.
            currentSample.setRootSnapShotList(rootSample.getFileHandles(), rootSample.getDescription(), rootSample.getTimestamp());
            this.samples.add(currentSample);
            this.numberOfSamples++;
            currentSample = null;

            // A recording is due only when one is keyed at exactly the new sample number.
            Integer sampleSize = pendingRecordings.remove(numberOfSamples);
            long currentTimestamp = System.currentTimeMillis();
            if (sampleSize == null) {
                // With no recording due, schedule a periodic one a full window ahead once the
                // interval since the last zip has passed: with a window of 5 at sample 12, this
                // queues a zip of 5 samples at sample 17.
                if (this.latestZippedTimestamp > 0 && !this.hasRecordingScheduled &&
                                ((currentTimestamp - this.latestZippedTimestamp)/1000  >= scheduledRecordingIntervalSeconds)) {
                    int size = samples.maxSize();
                    pendingRecordings.put(this.numberOfSamples + size, size);
                    this.hasRecordingScheduled = true;
                }
                return null;
            } else {
                // When generateRecording is false, the due recording is dropped without a zip and
                // the zip counters stay unchanged.
                if (generateRecording) {
                    this.latestZippedSampleNumber = this.numberOfSamples;
                    this.latestZippedTimestamp = System.currentTimeMillis();
                    this.hasRecordingScheduled = false;
                    return generateZipFile(sampleSize);
                } else {
                    this.hasRecordingScheduled = false;
                    return null;
                }
            }
        }
    }

    @Override
    public File stopSamplingAndGenerateZipIfNecessary() throws IOException {
        boolean generateZip;
        synchronized (this) {
            // Zip on stop only when sampling, with something still scheduled and samples added
            // since the last zip; the state becomes NOT_SAMPLING either way.
            generateZip = isSampling() && !pendingRecordings.isEmpty() && (latestZippedSampleNumber != numberOfSamples);
            this.state = STATE.NOT_SAMPLING;

            if (generateZip) {
                this.latestZippedSampleNumber = this.numberOfSamples;
                return generateZipFile(getSamplesToZip());
            }
        }
        return null;
    }

    public synchronized boolean skipNotChangedReportOdata() {
        // True in every state except waiting for a foundation.
        return (state != STATE.WAIT_FOR_SUCCESSFUL_FOUNDATION);
    }

    public boolean hasSamples() {
        return samples.size() > 0;
    }

    public synchronized int getRecordingSamplesCollected() {
        return numberOfSamples;
    }

    public synchronized int getLatestSampleZipped() {
        return latestZippedSampleNumber;
    }

    public synchronized boolean isWaitingForFoundationInitialization() {
        return state == STATE.WAIT_FOR_SUCCESSFUL_FOUNDATION;
    }

    public int getMaxRecordingSamples() {
        return samples.maxSize();
    }

    public  boolean hasMaxRecordingSamples() {
        return samples.size() >= samples.maxSize();
    }

    public void setMaxRecordingSamples(int maxRecordingSamples) {
        // The capacity is at least 1.
        maxRecordingSamples = (maxRecordingSamples < 1) ? 1 : maxRecordingSamples;
        logger.info("Setting max recording samples to " + maxRecordingSamples);
        List<RecordingSample> old = new LinkedList<RecordingSample>();
        old.addAll(this.samples);
        this.samples.reset(maxRecordingSamples);
        // Existing samples are kept. If they no longer fit, the first old.size() minus max in
        // iteration order are cleaned up and the rest are kept: 8 samples with a new maximum of 5
        // clean up 3 and keep 5.
        if (old.size() <= this.samples.maxSize()) {
            this.samples.addAll(old);
        } else {
            for (RecordingSample s : old.subList(0, old.size() - samples.maxSize())) {
                s.cleanup();
            }
            this.samples.addAll(old.subList(old.size() - samples.maxSize(), old.size()));
        }
    }

    public String getStatus() {
        return state.toString();
    }


    public synchronized int getMaximumRetainedSamples() {
        return samples.maxSize();
    }


    /**
     * @return the samplesToZip
     */
    public int getSamplesToZip() {
        // 0 falls back to the current window size.
        return samplesToZip > 0 ? samplesToZip : getMaximumRetainedSamples();
    }



    /**
     * @param samplesToZip the samplesToZip to set
     */
    public void setSamplesToZip(int samplesToZip) {
        // Negative values become 0, which means use the window size.
        this.samplesToZip = (samplesToZip >= 0) ? samplesToZip : 0;
    }

    static class SamplesCollection extends CyclicArray<RecordingSample> {

        public SamplesCollection(int maxNumberOfSamples) {
            super(maxNumberOfSamples);
        }

        /**
         * Cleans up the sample that the base array overwrites.
         */
        @Override
        protected void onOverwrite(RecordingSample sample) {
           sample.cleanup();
        }

    }

    public void setLastRecordedFoundationZipFile(File lastRecordedFoundationZipFile) {
        synchronized (this) {
            // Ignored once sampling has stopped. The first foundation moves a waiting session to
            // ACCUMULATING_SAMPLES and schedules a zip one full window later: a window of 5 at
            // sample 0 gives a pending zip of getSamplesToZip samples at sample 5.
            if (this.state != STATE.NOT_SAMPLING) {
                this.lastRecordedFoundationZipFile = lastRecordedFoundationZipFile;
                if (this.state != STATE.ACCUMULATING_SAMPLES) {
                    this.state = STATE.ACCUMULATING_SAMPLES;
                    this.scheduleRecording(getMaxRecordingSamples(), getSamplesToZip());
                }
            }
        }
    }

    public void scheduleRecording(int delay, int size) {
        // A size of 0 or less means the default from getSamplesToZip.
        if (size <= 0) {
            size = this.getSamplesToZip();
        }
        synchronized (this) {
            int sampleNumber;
            // A delay of 0 or less targets the next finished sample.
            if (delay <= 0) {
                sampleNumber = this.numberOfSamples + 1;
            } else {
                sampleNumber = this.numberOfSamples + delay;
            }

            Integer current = pendingRecordings.get(sampleNumber);
            // If a recording is already due at that sample, the larger size is kept.
            if (current == null || current < size) {
                this.pendingRecordings.put(sampleNumber, size);
            }
        }
    }


    private File generateZipFile(int sampleSize) throws IOException {
        // Skips the first size minus sampleSize entries in iteration order and zips the rest,
        // taking the root snapshot from the first sample kept. With 5 held and sampleSize 3, it
        // skips 2 and zips 3; a sampleSize at or above the count zips all of them.
        int skip = samples.size() - sampleSize;
        List<RecordingSample> samplesToZip = new ArrayList<RecordingSample>(sampleSize);
        Iterator<RecordingSample> it = samples.iterator();
        RootSnapshot rootSnapShot = null;
        while (it.hasNext()) {
            RecordingSample s = it.next();
            if (skip <= 0) {
                samplesToZip.add(s);
                if (rootSnapShot == null) {
                    rootSnapShot = s.getRootSnapShot();
                }
            }
            skip--;
        }

        return new DSSessionFileWriter(rootSnapShot, samplesToZip, this.configuration).toFile();
    }




    private void requireCurrentSample() {
        if (currentSample == null) {
            throw new IllegalStateException("No current sample");
        }
    }

    /**
     * The session's stage; toString gives the text that getStatus returns.
     */
    private enum STATE {
        NOT_SAMPLING("Recording not enabled for this datasource"),
        WAIT_FOR_SUCCESSFUL_FOUNDATION("waiting for successful foundation sample"),
        ACCUMULATING_SAMPLES("accumulating samples");


        private final String desc;
        private STATE(String desc) {
            this.desc = desc;
        }

        public String toString() {
            return desc;
        }
    }

    public File generateExternallyRequestedRecording(int sampleSize) throws IOException {
        synchronized (this) {
            // Nothing is zipped unless the session is accumulating and holds at least one sample;
            // a size of 0 or less becomes 1.
            if (!isSampling() || !hasSamples()) {
                return null;
            }
            return generateZipFile(sampleSize > 0 ? sampleSize : 1);
        }
    }

    public synchronized boolean nextSampleWillBeRecorded() {
        Map.Entry<Integer, Integer> nextRecording = pendingRecordings.firstEntry();
        if (nextRecording == null) {
            return false;
        }

        // True when the next sample falls inside the window of the earliest pending zip: a zip
        // pending at 17 with size 5 gives true once 12 samples are done, since samples 13 to 17
        // will be zipped.
        return numberOfSamples >= nextRecording.getKey() - nextRecording.getValue();
    }

    @Override
    public void dereference(FoundationReference ref) {
        // When the last holder releases a foundation copy, its map entry is removed and the copy
        // is deleted.
        if (ref != null && ref.dereference() <= 0) {
            foundationReferenceMap.remove(ref.getOriginalFileName());
            ref.getFile().delete();
        }
    }


    @Override
    public boolean keepAllRecording() {
        return false;
    }




    /**
     * Copies the foundation file into the root sample log directory.
     * Returns null if the copy fails.
     */
    private File copyFoundationFile(File original) {
        // The copy goes into the root sample's log directory for this data source, named by the
        // package name plus _root and the root timestamp, and its permissions are then limited to
        // rw-rw----.
        File dir = ServiceManager.getInstance().getLogsManager().getDataSourceSampleLogDirectory(configuration.getDataSourceName(), this.configuration.getPackageName() + "_root", rootSample.getTimestamp());
        File copy = new File(dir, original.getName());

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(original);
            out = new FileOutputStream(copy);
            IOUtils.copy(in, out);
            FileUtils.restrictFilePermissions(copy, "rw-rw----");
            return copy;
        } catch (IOException ex) {
            // Any IOException yields null; the caller logs it and the sample gets no foundation
            // reference.
            return null;
        } finally {
            // Both streams are closed whether or not the copy succeeded.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

}
