/*
 * Base for polling packages that collect data from a data source and report it as model XML,
 * integration JSON, datalake JSON or log-ingestion JSON. It also listens to the data source's
 * samples and lifecycle, which it uses to drive a multi-sample recording session. Each constructor
 * registers the instance with the data source and adds one kind of report listener, while
 * subclasses supply collection, start, stop, test and the configured integration types. A poll
 * first announces the integration types once, then runs the subclass collection, which calls the
 * report methods. Each report method writes its payload into the current recording sample, checks
 * integrity, then hands payload and file to its listeners, while sample outcomes update the sample
 * status and a prior-failure flag.
 */
package com.seldania.sanscreen.acquisition.integration.datasource;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.BasePollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceStatus;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.recordings.MultiSampleRecordingSession;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSession;
import com.seldania.sanscreen.acquisition.integration.datasource.config.IntegrationConfiguration;
import com.seldania.sanscreen.acquisition.integration.schema.IntegrationEntry;
import com.seldania.sanscreen.acquisition.integration.schema.IntegrationPayload;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.MeasurementRecord;
import com.seldania.sanscreen.acquisition.integration.schema.logingestion.LogIngestionPayload;
import com.seldania.sanscreen.acquisition.integration.schema.logingestion.LogMessageRecord;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelRoot;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * The base class for all low level integration packages. 
 *
 */
public abstract class BaseIntegrationPackage<C extends IntegrationConfiguration> extends BasePollingPackage<C> implements
    BaseIntegrationPackageMBean, DataSourceSampleListener, DataSourceLifeCycleListener {

    private static final Logger logger = Logger.getLogger(BaseIntegrationPackage.class);

    /**
     * Public name constant; nothing in this class reads it.
     */
    public static final String PACKAGE = "integration";
    /**
     * Category passed to addFileDescription for every JSON file written by the three marshal
     * methods, so all integration, datalake and log-ingestion files in a sample share it.
     */
    public static final String INTEGRATION_REPORT_PREFIX = "integration-json";

    /**
     * Listeners are kept in plain, unsynchronized lists and called in registration order. An
     * exception from one listener stops the later ones and skips the status-history entry.
     */
    private final List<IntegrationReportListener> reportListeners = new LinkedList<>();
    private final List<IntegrationTypesUpdateListener> typesUpdateListeners = new LinkedList<>();

    /**
     * True after processFailure runs and false again after sampleSuccessful. processFailure reads
     * it to decide whether it may schedule recording of the current sample.
     */
    private boolean priorPollFailed = false;
    /**
     * Read once from ServiceManager at construction, so later changes to the standalone mode are
     * not seen by this instance.
     */
    protected final boolean isStandalone;

    /**
     * Volatile so a poll on any thread sees that the types were already announced. It is set only
     * after updateIntegrationTypes returns without throwing.
     */
    private volatile boolean integrationTypesRegistered = false;

    private final List<DatalakeReportListener> datalakeReportListeners = new LinkedList<>();

    private final List<LogIngestionReportListener> logIngestionReportListeners = new LinkedList<>();

    /**
     * Variant for integration-payload packages. It is the only constructor that registers an
     * IntegrationTypesUpdateListener, so with the other two the type announcement in
     * preCollectAndReport reaches no listener, although it still fails on an empty type set.
     */
    protected BaseIntegrationPackage(BaseDataSource dataSource, C configuration, DataSourceSampleListener dataSourceSampleListener, IntegrationReportListener reportListener,
            IntegrationTypesUpdateListener typesUpdateListener) {
        super(dataSource, configuration, dataSourceSampleListener);

        // Registering as lifecycle listener makes dataSourceStarting and dataSourceStopping run,
        // and these set up and close the recording session.
        dataSource.addDataSourceLifeCycleListener(this);

        // Registering as sample listener makes the sampleSuccessful, sampleFailed and
        // finishedSample callbacks of this instance run. The registration is keyed by the package
        // name.
        dataSource.addDataSourceSampleListener(getPackageName() /* could also be data source name */, 0, this);

        addTypesUpdateListener(typesUpdateListener);

        addUpdatesListener(reportListener);

        this.isStandalone = ServiceManager.getInstance().isStandalone();
    }
    
    /**
     * Creates a package that reports datalake payloads.
     */
    protected BaseIntegrationPackage(BaseDataSource dataSource, C configuration, DataSourceSampleListener dataSourceSampleListener,
            DatalakeReportListener reportListener) {
        // Same registration steps as the other constructors, but only a DatalakeReportListener is
        // added, so reportDatalakePayload is the report path with listeners.
        super(dataSource, configuration, dataSourceSampleListener);

        dataSource.addDataSourceLifeCycleListener(this);

        dataSource.addDataSourceSampleListener(getPackageName() /* could also be data source name */, 0, this);

        addDatalakeReportsListener(reportListener);

        this.isStandalone = ServiceManager.getInstance().isStandalone();
    }

    /**
     * Creates a package that reports log ingestion payloads.
     */
    protected BaseIntegrationPackage(BaseDataSource dataSource, C configuration, DataSourceSampleListener dataSourceSampleListener,
            LogIngestionReportListener reportListener) {
        // Same registration steps, but only a LogIngestionReportListener is added, so
        // reportLogIngestionPayload is the report path with listeners.
        super(dataSource, configuration, dataSourceSampleListener);

        dataSource.addDataSourceLifeCycleListener(this);

        dataSource.addDataSourceSampleListener(getPackageName() /* could also be data source name */, 0, this);

        addLogIngestionReportsListener(reportListener);

        this.isStandalone = ServiceManager.getInstance().isStandalone();
    }


    public final void addDatalakeReportsListener(DatalakeReportListener datalakeReportListener) {
        datalakeReportListeners.add(datalakeReportListener);
    }

    public final void addLogIngestionReportsListener(LogIngestionReportListener logIngestionReportListener) {
        logIngestionReportListeners.add(logIngestionReportListener);
    }

    @Override
    public MultiSampleRecordingSession getRecordingSession() {
        // The cast holds because createRecordingSession below always builds a
        // MultiSampleRecordingSession.
        return (MultiSampleRecordingSession) super.getRecordingSession();
    }

    public final RecordingSample getRecordingSample() {
        // Returns the session's current sample, which sampleFailed treats as possibly null.
        return getRecordingSession().getCurrentSample();
    }

    @Override
    public final void pollNow() throws DataSourceErrorException, FrameworkException {
        preCollectAndReport();
        doCollectAndReport(this.dataSource, null);
    }

    protected void preCollectAndReport() throws DataSourceErrorException, FrameworkException {
        // The flag is set only after the announcement succeeds. If updateIntegrationTypes throws,
        // the flag stays false and the next poll tries again.
        if (!integrationTypesRegistered) {
            updateIntegrationTypes();
            integrationTypesRegistered = true;
        }
    }

    @Override
    public final void start() throws FrameworkException, DataSourceErrorException {
        doStart();
    }

    @Override
    public final void stop() throws DataSourceErrorException, FrameworkException {
        doStop();
    }

    @Override
    public final List<PackageTestResult> test() throws DataSourceErrorException, FrameworkException {
        return doTest();
    }

    protected abstract List<PackageTestResult> doTest() throws FrameworkException, DataSourceErrorException;

    protected abstract void doCollectAndReport(BaseDataSource dataSource, TimeoutTracker timeoutTracker) throws FrameworkException,
            DataSourceErrorException;

    protected abstract void doStart() throws FrameworkException,
            DataSourceErrorException;

    protected abstract void doStop() throws FrameworkException,
            DataSourceErrorException;

    /**
     * Returns silently when the data source is stopped. Otherwise the model is saved to the
     * recording only while recording, and its integrity is checked in every case.
     */
    public final void reportModelData(BaseModelRoot modelRoot, TimeoutTracker timeoutTracker) throws DataSourceErrorException {
        if (dataSource.isStopped())
            return;

        if (isRecording()) {
            // The model's own key names the output file, so two models with the same key would
            // target the same file name within a sample.
            String customKey = modelRoot.getKeyString();
            try (DSFileWriter fw = getRecordingSample().createTextualOutputFile(getConfiguration(), DataSourceOutputFileType.model, customKey,
                    "xml")) {

                // Check if timed out
                if (timeoutTracker != null)
                    timeoutTracker.accept(fw);

                modelRoot.marshall(fw);

            } catch (SchemaException | IOException e) {
                String message = "Failed to save model: " + e.getMessage();
                // Save failures become INTERNAL_ERROR, while integrity failures below become
                // INCONSISTENT_DATA, which lets callers tell a write problem from bad data.
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message, e);
            }
        }

        try {
            // This runs after the XML is written, so a model that fails the check is still present
            // in the recording.
            modelRoot.checkIntegrity();
        } catch (IntegrityException e) {
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA,
                    e.getMessage(),
                    "Device model integrity checks failed (" + e.getMessage() + ")", e);
        }
    }

    /**
     * Please note that this method is deprecated!
     */
    @Deprecated
    public final void reportIntegrationPayload(IntegrationPayload<?> integrationPayload) throws FrameworkException, DataSourceErrorException {

        // A stopped data source drops the payload without writing a file or calling listeners.
        if (dataSource.isStopped())
            return;

        // Adjust queued entries
        integrationPayload.forEach(IntegrationEntry::adjust);

        // The file is written before the integrity check, so it holds the adjusted entries and
        // remains in the sample even when a check fails.
        File integrationPayloadFile;
        try {
            integrationPayloadFile = marshalIntegrationPayload(integrationPayload, null);
        } catch (IOException e) {
            throw new FrameworkException(e.getMessage(), e);
        }

        // Check integrity
        try {
            // The loop stops at the first entry that fails, and listeners are then never called.
            for (IntegrationEntry entry : integrationPayload) {
                entry.checkIntegrity();
            }
        } catch (IntegrityException e) {
            String m = "Payload integrity error";
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, m, m, e);
        }

        for (IntegrationReportListener integrationReportListener : reportListeners) {
            integrationReportListener.reportIntegrationPayload(this, integrationPayload, integrationPayloadFile);
        }

        // The history entry is added only after every listener returned normally.
        dataSource.addToStatusHistory(String.format("Reported integration payload for %s %s", dataSource.getDataSourceName(),
                integrationPayload.getIntegrationTypeId()));
    }

    /**
     * 
     * @param integrationPayload
     * @return the json file which was persisted
     * @throws IOException
     */
    private File marshalIntegrationPayload(IntegrationPayload<?> integrationPayload, TimeoutTracker tracker) throws IOException {
        // Writes into the current recording sample whether or not recording is active.
        RecordingSample recordingSample = getRecordingSample();
        String recordingKey = integrationPayload.getRecordingKey();

        try (DSFileWriter writer = recordingSample.createTextualOutputFile(getConfiguration(), DataSourceOutputFileType.integration,
                recordingKey, "json")) {

            // Check if timed out
            if (tracker != null)
                tracker.accept(writer);

            integrationPayload.writeJSONString(writer);

            // The File is built from the writer's name and returned while still inside
            // try-with-resources, so the writer is closed before the caller receives it.
            File jsonFile = new File(writer.getFileName());

            // Registers the file in the sample description under the report category and the
            // payload's recording key.
            recordingSample.addFileDescription(jsonFile.getName(), INTEGRATION_REPORT_PREFIX, recordingKey);

            return jsonFile;
        }
    }

    /**
     * No null check or duplicate check: the same listener added twice is called twice per event.
     */
    public final void addTypesUpdateListener(IntegrationTypesUpdateListener typesUpdateListener) {
        typesUpdateListeners.add(typesUpdateListener);
    }

    public final void addUpdatesListener(IntegrationReportListener updatesListener) {
        reportListeners.add(updatesListener);
    }

    @Override
    public final void startingSample(BaseDataSource dataSource, PollingPackage pack) {
        // NOOP
    }

    @Override
    public void sampleSuccessful(BaseDataSource baseDataSource, PollingPackage basePollingPackage) {
        // Marks the current sample as a success and clears the failure flag, so the next failure
        // may schedule recording again.
        getRecordingSample().setSampleStatus(RecordingSample.SampleStatus.SUCCESS);
        priorPollFailed = false;
    }

    @Override
    public final void sampleFailed(BaseDataSource baseDataSource, PollingPackage basePollingPackage, DataSourceErrorException ex) {
        RecordingSample recordingSample = getRecordingSample();
        if(recordingSample != null) {
            RecordingSample.SampleStatus status = RecordingSample.SampleStatus.FAILED;
            // Only an aggregated error of type PARTIAL_SUCCESS downgrades the status. For example,
            // 10 originators with 3 collected exceptions records (10, 3) and PARTIAL_SUCCESS, and
            // any other error records FAILED.
            if(ex instanceof AggregatedDataSourceErrorsException && ex.getType() == DataSourceErrorType.PARTIAL_SUCCESS) {
                status = RecordingSample.SampleStatus.PARTIAL_SUCCESS;
                AggregatedDataSourceErrorsException aggException = (AggregatedDataSourceErrorsException) ex;
                recordingSample.setSamplePartialSuccessInformation(aggException.getTotalNumberOfOriginators(),
                        aggException.getExceptions().size());
            }
            recordingSample.setSampleStatus(status);
        }
        processFailure();
    }

    @Override
    public final void sampleFailed(BaseDataSource baseDataSource, PollingPackage basePollingPackage, Throwable t) {
        // This overload does not change the sample status; it only runs the shared failure
        // handling.
        processFailure();
    }

    private void processFailure() {
        MultiSampleRecordingSession recordingSession = getRecordingSession();
        if (recordingSession.isSampling()) {
            // Sample recording must be scheduled if it wasn't scheduled by previous sample. 
            // This happens when 1st sample fails.
            // Or when 1st config results in no results at all, like when there are non-existent versions configured in discovery
            // package, resulting in no queries being executed at all.
            // Also note that there may exist cases where there actually were errors even if first request succeeded, like when an
            // nested class "fails" in IoMeterQueryProcessor. However, this is generally quite safe to do no matter if 
            // priorPollFailed or not. But when priorPollFailed we _know_ that current sample recording must be scheduled.
            if (!priorPollFailed && !recordingSession.nextSampleWillBeRecorded()) {
                // The flag is set after this check, so within a run of consecutive failures only
                // the first can schedule here.
                recordingSession.scheduleRecording(0, 0);
            }
        }
        priorPollFailed = true;
    }

    @Override
    public final void finishedSample(BaseDataSource dataSource, PollingPackage pack, BaseDataSource.PollStatus status) {

        // Turn off crawling for next record
        boolean crawling = this.configuration.isCrawling();
        if (crawling) {
            this.configuration.turnOffCrawling();
        }

        MultiSampleRecordingSession recordingSession = getRecordingSession();
        try {
            // A non-null file means the session produced a finished recording, and the data source
            // is told about it. An IOException is only logged, so sample completion never throws.
            File recordingFile = recordingSession.finishSample(true);
            if (recordingFile != null) {
                getDataSource().recordingSessionDone(this, recordingFile, true);
            }
        } catch (IOException e) {
            logger.error(getLogPrefix() + " - failed to finalize recording file " + e.getMessage(), e);
        }
    }

    @Override
    public void canceledSample(BaseDataSource dataSource, PollingPackage pack) throws FrameworkException {
        // NOOP
    }

    @Override
    public final void recordingSessionDone(BaseDataSource baseDataSource, PollingPackage basePollingPackage, File recordingSessionFile,
            boolean atEndOfSession) throws FrameworkException {
        // NOOP
    }

    @Override
    protected RecordingSession createRecordingSession(PackageConfiguration configuration, String logPrefix) {
        // The third constructor argument is fixed to false for every package built on this class.
        return new MultiSampleRecordingSession(configuration, logPrefix, false);
    }

    @Override
    public void dataSourceStarting(BaseDataSource dataSource) {
        if (isRecording()) {

            // Example: 3 configured samples leads to reset, a maximum of 3 and
            // scheduleRecording(3, 3). When simulating, the count stored in the simulation session
            // replaces the configured one.
            int sampleCount = getConfiguration().getRecordingSamples();
            if (isSimulating()) {
                // When simulating, the sample count is whatever was configured at record
                sampleCount = getConfiguration().getSimulationSession().getNumberOfSamples();
            }

            // Reset comes first so that a previous run's state does not carry into the new maximum
            // and schedule.
            getRecordingSession().reset();
            getRecordingSession().setMaxRecordingSamples(sampleCount);
            getRecordingSession().scheduleRecording(sampleCount, sampleCount);
        }
    }

    @Override
    public void dataSourceStopping(BaseDataSource dataSource) {
        if (isRecording()) {
            MultiSampleRecordingSession recordingSession = getRecordingSession();
            try {
                // Finishes sampling and reports any resulting file. The reset below runs even if
                // this throws IOException, because that exception is caught and logged.
                File recordingFile = recordingSession.stopSamplingAndGenerateZipIfNecessary();
                if (recordingFile != null) {
                    getDataSource().recordingSessionDone(this, recordingFile, true);
                }
            } catch (IOException e) {
                logger.error(getLogPrefix() + " - failed to finalize recording file " + e.getMessage(), e);
            }
            recordingSession.reset();
        }
    }

    @Override
    public void dataSourceStatusChanged(BaseDataSource dataSource, DataSourceStatus oldStatus, DataSourceStatus newStatus, String message) {
    }

    protected abstract Set<String> getConfiguredIntegrationTypes();

    /**
     * Throws when the subclass returns null or an empty set. Otherwise every registered types
     * listener receives the same set.
     */
    private final void updateIntegrationTypes() throws FrameworkException {
        Set<String> reportedIntegrationTypes = getConfiguredIntegrationTypes();
        if (null != reportedIntegrationTypes && !reportedIntegrationTypes.isEmpty()) {
            for (IntegrationTypesUpdateListener typesUpdateListener : typesUpdateListeners) {
                typesUpdateListener.updateIntegrationTypes(reportedIntegrationTypes);
            }
        } else {
            throw new FrameworkException("Invalid integration pack, no integration types are configured");
        }
    }

    private static String getTimestampKey(String targetIp) {
        return String.format("%s-timestamp", targetIp);
    }

    private void addTimeStampToRecording(String targetIp, long timestampMs) {
        // Nothing is stored when there is no current sample.
        RecordingSample recordingSample = getRecordingSession().getCurrentSample();
        if (recordingSample != null) {
            String timestampKey = getTimestampKey(targetIp);
            recordingSample.getDescription().setProperty(timestampKey, String.valueOf(timestampMs));
        }
    }
    
    private long getSimulatedTimeStamp(String targetIp) throws DataSourceErrorException {
        // Called only from getTimestamp when simulating, so this guard does not fire on that path.
        if (!this.configuration.isSimulating())
            throw new IllegalStateException("No simulated timestamp during live acquisition.");
        
        // A current time (simulated) is requested - the timestamp for this is assumed to be stored in the sample record description
        String timestampKey = getTimestampKey(targetIp);
        String value = this.configuration.getSimulationSession().getCurrentSample()
                .getDescription().getProperty(timestampKey, null);
        if (value != null) {
            // Long.parseLong throws NumberFormatException for a stored value that is not a number.
            return Long.parseLong(value);
        } else {
            throw new IllegalArgumentException("No simulated timestamp for query " + targetIp);
        }
    }
    
    /**
     * Get current time (UTC milliseconds) - either simulated or system time.
     * In the case of simulation, the timestamp is persisted and returned as the programmatic counterpart of the 
     * "readRecord" and "writeRecord" - offering the record and playback aspect in one call. 
     * 
     * @param targetIp the ip of the target device for which the timestamp should be persisted
     * @return the timestamp in UTC milliseconds
     * @throws DataSourceErrorException in case of failure to positively determine the timestamp  
     */
    public long getTimestamp(String targetIp) throws DataSourceErrorException {
        // In both modes the chosen time is written into the current recording sample. A simulated
        // time read from the simulation sample is therefore stored again in the new recording
        // under the same key.
        long timestampMs = isSimulating() ? getSimulatedTimeStamp(targetIp) : System.currentTimeMillis();
        addTimeStampToRecording(targetIp, timestampMs);
        return timestampMs;
    }

    @Override
    public boolean suppressAudit() {
        return false;
    }

    public final void reportDatalakePayload(DatalakePayload datalakePayload, TimeoutTracker timeoutTracker)
            throws FrameworkException, DataSourceErrorException {

        // An empty or null payload returns before the stopped check, with no file, listener call
        // or history entry.
        if (datalakePayload == null || datalakePayload.size() == 0)
            return;

        if (dataSource.isStopped())
            return;

        // Adjust queued entries
        datalakePayload.forEach(MeasurementRecord::adjust);

        File datalakePayloadFile;
        try {
            // As with integration payloads, the file is written before integrity is checked and
            // stays in the sample if a record fails.
            datalakePayloadFile = marshalDatalakePayload(datalakePayload, timeoutTracker);
        } catch (IOException e) {
            throw new FrameworkException(e.getMessage(), e);
        }

        // Check integrity
        try {
            for (MeasurementRecord entry : datalakePayload) {
                entry.checkIntegrity();
            }
        } catch (IntegrityException e) {
            String m = "Payload integrity error";
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, m, m, e);
        }

        for (DatalakeReportListener datalakeReportListener : datalakeReportListeners) {
            // The tracker is passed on so listeners can use the same timeout as the write.
            datalakeReportListener.reportDatalakePayload(this, datalakePayload, datalakePayloadFile, timeoutTracker);
        }

        // The history line names the payload's category.
        dataSource.addToStatusHistory(String.format("Reported datalake payload for %s %s", dataSource.getDataSourceName(), datalakePayload.category));
    }

    /**
     * 
     * @return the json file which was persisted
     * @throws IOException
     */
    private File marshalDatalakePayload(DatalakePayload datalakePayload, TimeoutTracker timeoutTracker) throws IOException {
        RecordingSample recordingSample = getRecordingSample();
        // Example: category "volume" and measurement "cpu:busy" give the key
        // "analytics_volume_cpu_busy", since each colon becomes an underscore.
        String recordingKey = String.format("%s_%s_%s",
                "analytics", datalakePayload.category,
                StringUtils.replace(datalakePayload.measurementName,":", "_"));

        try (DSFileWriter writer = recordingSample.createTextualOutputFile(getConfiguration(), DataSourceOutputFileType.integration,
                recordingKey, "json")) {

            // Check if timed out
            if (timeoutTracker != null)
                timeoutTracker.accept(writer);

            datalakePayload.writeJSONString(writer);

            File jsonFile = new File(writer.getFileName());

            recordingSample.addFileDescription(jsonFile.getName(), INTEGRATION_REPORT_PREFIX, recordingKey);

            return jsonFile;
        }
    }

    public final void reportLogIngestionPayload(LogIngestionPayload logIngestionPayload, TimeoutTracker timeoutTracker)
            throws FrameworkException, DataSourceErrorException {

        // Same early return for null or empty payloads as the datalake path. Unlike the other two
        // report methods, there is no adjust step before marshalling.
        if (logIngestionPayload == null || logIngestionPayload.size() == 0)
            return;

        if (dataSource.isStopped())
            return;

        File ingestionPayloadFile;
        try {
            // The file is written before the record checks, so a payload that fails integrity
            // still leaves its JSON in the sample.
            ingestionPayloadFile = marshalLogIngestionPayload(logIngestionPayload, timeoutTracker);
        } catch (IOException e) {
            throw new FrameworkException(e.getMessage(), e);
        }

        // Check integrity
        try {
            for (LogMessageRecord entry : logIngestionPayload) {
                entry.checkIntegrity();
            }
        } catch (IntegrityException e) {
            String m = "Log ingestion payload integrity error";
            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, m, m, e);
        }

        for (LogIngestionReportListener logIngestionReportListener : logIngestionReportListeners) {
            // Listeners are called only after every record passed its integrity check.
            logIngestionReportListener.reportLogIngestionPayload(this, logIngestionPayload, ingestionPayloadFile, timeoutTracker);
        }

        dataSource.addToStatusHistory(String.format("Reported log ingestion payload for %s", dataSource.getDataSourceName()));
    }

    /**
     * 
     * @return the json file which was persisted
     * @throws IOException
     */
    private File marshalLogIngestionPayload(LogIngestionPayload logIngestionPayload, TimeoutTracker timeoutTracker) throws IOException {
        RecordingSample recordingSample = getRecordingSample();
        // The key is a fixed prefix, an underscore, and the payload name with each colon replaced
        // by an underscore. For example, name "node:1" ends in "_node_1".
        String recordingKey = String.format("%s_%s",
                "ontap-ems",
                StringUtils.replace(logIngestionPayload.name, ":", "_"));

        try (DSFileWriter writer = recordingSample.createTextualOutputFile(getConfiguration(), DataSourceOutputFileType.integration,
                recordingKey, "json")) {

            // Check if timed out
            if (timeoutTracker != null)
                timeoutTracker.accept(writer);

            logIngestionPayload.writeJSONString(writer);

            File jsonFile = new File(writer.getFileName());

            recordingSample.addFileDescription(jsonFile.getName(), INTEGRATION_REPORT_PREFIX, recordingKey);

            return jsonFile;
        }
    }

}
