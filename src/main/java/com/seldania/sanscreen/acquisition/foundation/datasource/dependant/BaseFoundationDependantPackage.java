/*
 * Connects a polling package to the "foundation" package so that it can index its own data against
 * foundation context, and records its own samples for later replay. The constructor subscribes to
 * the data source's lifecycle, to sample events of both "foundation" and this package, and to
 * foundation summary updates. Each foundation sample is bracketed by startFoundationData and
 * finishFoundationData on the subclass's FoundationDataProcessor, and every summary in between is
 * either processed or marked skipped. The outcome of the last foundation sample decides whether
 * its recording zip is kept. Failures of this package's own polls can schedule an immediate
 * recording. pollNow defers to the subclass only once foundation data is available or can be
 * loaded from disk.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource.dependant;

import com.seldania.sanscreen.acquisition.common.LogsManagerUtils;
import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.common.XmlObjectReporter;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.FoundationSummaryListener;
import com.seldania.sanscreen.acquisition.foundation.datasource.OdataChangeStatus;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataWrapper;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.config.FoundationDependantConfiguration;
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
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.recordings.MultiSampleRecordingSession;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSession;
import com.seldania.sanscreen.acquisition.schema.Root;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Base DataSource Package that requires foundation data before it can run and
 * will index data against foundation to enable that data to be reported.
 *
 * @param <C> the package configuration type
 * @param <FSD> the foundation summary data type
 */
public abstract class BaseFoundationDependantPackage<C extends FoundationDependantConfiguration, FSD extends FoundationSummaryData>
extends BasePollingPackage<C>
implements BaseFoundationDependantPackageMBean, FoundationSummaryListener<FSD>,
           DataSourceSampleListener, DataSourceLifeCycleListener {

    private static final Logger logger = Logger.getLogger(BaseFoundationDependantPackage.class);

    //-- track the last foundation data received
    private Boolean lastFoundationWasSuccess;

    //-- track the last poll
    private boolean priorPollFailed = false;

    /**
     * Registers this package with the foundation package and the DataSource.
     *
     * @param dataSource the DataSource calling this
     * @param configuration Configuration for this DataSource
     * @param dataSourceSampleListener listener for sample events
     */
    protected BaseFoundationDependantPackage(BaseDataSource dataSource, C configuration, DataSourceSampleListener dataSourceSampleListener) {
        // The parent constructor must run first because getPackageName() below is used to register
        // this package as a sample listener for its own events.
        super(dataSource, configuration, dataSourceSampleListener);

        // Looks up the package registered under "foundation", so that package must already be
        // registered with the data source when this one is built. Otherwise construction fails
        // with IllegalStateException.
        final BaseFoundationPackage<?, FSD> foundationPackage = (BaseFoundationPackage)dataSource.getPackage("foundation");
        if (foundationPackage == null) {
            throw new IllegalStateException("Could not find foundation package");
        }

        //-- need to receive foundation sample events
        dataSource.addDataSourceSampleListener("foundation", this);

        // Once registered as an updates listener, this package has processFoundationSummary called
        // for each foundation summary produced.
        foundationPackage.addUpdatesListener(this);

        //-- for sample recordings
        dataSource.addDataSourceSampleListener(getPackageName(), this);

        //-- be sure we know when DS starts and stops
        dataSource.addDataSourceLifeCycleListener(this);

    }

    /**
     * Returns data processor for foundation context indexing.
     */
    protected abstract FoundationDataProcessor<FSD> getFoundationDataProcessor();


    @Override
    public boolean isAcceptingData() {
        // Data is still accepted while simulating, even when the package is disabled in
        // configuration.
        return configuration.isEnabled() || isSimulating();
    }

    @Override
    public final void dataSourceStarting(BaseDataSource dataSource) throws FrameworkException {
        //-- determine the number of samples to get
        int numberOfSamples = getConfiguration().getRecordingSamples();
        // In simulation the number of samples comes from the simulation session rather than from
        // the configured recording sample count.
        if (isSimulating()) {
            numberOfSamples = getConfiguration().getSimulationSession().
                              getNumberOfSamples();
        }

        getRecordingSession().reset();

        getPerformanceRecordingSession().setMaxRecordingSamples(numberOfSamples);
        // The same count is passed for both arguments, so with 5 samples configured the call
        // becomes scheduleRecording(5, 5).
        getPerformanceRecordingSession().scheduleRecording(numberOfSamples, numberOfSamples/*samplesToZip*/);

        // Null means no foundation sample has finished since this start. recordingSessionDone
        // keeps no foundation zip until a foundation sample later succeeds.
        lastFoundationWasSuccess = null;
    }

    @Override
    public final void dataSourceStopping(BaseDataSource dataSource) throws FrameworkException {
        // A recording left in progress is turned into a zip and handed to the data source. An
        // IOException is only logged, so the reset below always runs on stop.
        try {
            File recordingSession = getPerformanceRecordingSession().stopSamplingAndGenerateZipIfNecessary();
            if (recordingSession != null) {
                getDataSource().recordingSessionDone(this, recordingSession, true);
            }
        } catch (IOException ex) {
            logger.error(getLogPrefix() + " - failed to finalize recording file " + ex.getMessage(), ex);
        }

        getPerformanceRecordingSession().reset();
    }

    @Override
    public final void dataSourceStatusChanged(BaseDataSource dataSource, DataSourceStatus oldStatus, DataSourceStatus newStatus, String details) {
        // do nothing

    }

    /**
     * Receives foundation data update from FoundationPackage.
     *
     * @param originatorKey unique id matching data to odata.
     * @param odataChangeStatus whether the odata changed.
     * @param context Foundation context data associated with foundation data.
     * @throws FrameworkException
     */
    @Override
    public final void processFoundationSummary(BaseFoundationPackage foundationPackage,
            String originatorKey, String originatorDisplayName,
            File odataFile, OdataChangeStatus odataChangeStatus, FoundationDataWrapper<FSD> context) throws FrameworkException {
        // A null context is ignored without telling the processor, not even that the key was
        // skipped.
        if (context == null) {
            return;
        }
        try {
            FoundationDataProcessor<FSD> processor = getFoundationDataProcessor();
            // The data is forwarded on a full odata change, when unchanged data is not configured
            // to be skipped, or when the context carries performance data. For example, an
            // unchanged summary with no performance data is skipped only when skipping is enabled.
            if (odataChangeStatus == OdataChangeStatus.FULL_CHANGE ||
                isReportRequired() ||
                context.getPerformanceData() != null) {
                logger.debug(getLogPrefix() + " - foundation data passed along to performance for key " + originatorKey);
                // The key and the change flag are stored on the context before processing so that
                // the processor can tell which originator it belongs to and whether it changed.
                context.setOriginatorKey(originatorKey);
                context.setChanged(odataChangeStatus == OdataChangeStatus.FULL_CHANGE);

                processor.processFoundationData(context);
            } else {
                // Telling the processor that the key was skipped lets it account for originators
                // that had no new data in this foundation sample.
                processor.skippedFoundationData(originatorKey);
                
                logger.debug(getLogPrefix() + " - skip non changed reportOdata");
            }
        } catch (DataSourceErrorException e) {
            // Processor errors are rethrown as FrameworkException, which is the only checked
            // exception this listener method declares.
            throw new FrameworkException("Error processing foundation data by listener", e);
        }
    }

    /**
     * We require reporting if we are not configured to skip unchanged data.
     * @return True if require reporting, false to skip reporting.
     */
    @Override
    public boolean isReportRequired() {
        // The answer depends only on the recording session's skip-unchanged setting.
        return !getPerformanceRecordingSession().skipNotChangedReportOdata();
    }

    /**
     * This can be used by services that need to know "is the foundation package initialized?"  The
     * recording session has the basis for this, so expose it.
     * @return true if waiting, false if not
     */
    public final boolean isWaitingForFoundationInitialization() {
        return getPerformanceRecordingSession().isWaitingForFoundationInitialization();
    }

    @Override
    public final void startingSample(BaseDataSource dataSource, PollingPackage pollType) {
        // Starting a foundation sample opens a processing round. The matching finishFoundationData
        // call happens in finishedSample, and the processFoundationSummary calls arrive between
        // the two.
        if (pollType.getPackageName().equals("foundation")) {
            getFoundationDataProcessor().startFoundationData();
        }
    }

    @Override
    public final void finishedSample(BaseDataSource dataSource, PollingPackage aPackage, BaseDataSource.PollStatus pollStatus) throws FrameworkException {
        logger.debug(getLogPrefix() + " - process finishedSample()");
        if (aPackage.getPackageName().equals("foundation")) {
            getFoundationDataProcessor().finishFoundationData(pollStatus);
        } else if (aPackage.getPackageName().equals(getPackageName())) {
            //-- this accounts for the sample and if it filled the zip file it will create it
            try {
                // Counts this package's finished sample. A non-null file means the sample
                // completed a zip, which is then reported to the data source.
                File recordingSession = getPerformanceRecordingSession().finishSample(true);
                if (recordingSession != null) {
                    getDataSource().recordingSessionDone(this, recordingSession, true);
                }
            } catch (IOException ex) {
                logger.error(getLogPrefix() + " - failed to finalize recording file " + ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void canceledSample(BaseDataSource dataSource, PollingPackage aPackage) throws FrameworkException {
        // A canceled sample is only logged. It changes no success or failure state and does not
        // count toward recordings.
        logger.debug(getLogPrefix() + " - process canceledSample()");
    }

    @Override
    public final void sampleSuccessful(BaseDataSource dataSource, PollingPackage aPackage) throws FrameworkException {
        if (aPackage.getPackageName().equals("foundation")) {
            // Records the foundation outcome that recordingSessionDone later checks before keeping
            // a foundation zip.
            lastFoundationWasSuccess = Boolean.TRUE;
        } else if (aPackage.getPackageName().equals(getPackageName())) {
            // A success clears the failure flag, so the next failure can schedule a recording
            // again.
            priorPollFailed = false;
            // the recorded sample is tagged a success, as the replay requires
            if (isRecording() && getRecordingSession().getCurrentSample() != null) {
                getRecordingSession().getCurrentSample().setSampleStatus(RecordingSample.SampleStatus.SUCCESS);
            }
        }
    }

    @Override
    public final void sampleFailed(BaseDataSource dataSource, PollingPackage aPackage, DataSourceErrorException exception) {
        if (aPackage.getPackageName().equals("foundation")) {
            //-- a partial success of foundation still counts as a success
            if ((Object)exception instanceof AggregatedDataSourceErrorsException) {
                AggregatedDataSourceErrorsException adee = (AggregatedDataSourceErrorsException)(Object)exception;
                if (adee.getType() == DataSourceErrorType.PARTIAL_SUCCESS) {
                    lastFoundationWasSuccess = Boolean.TRUE;
                    return;
                }
            }

            lastFoundationWasSuccess = Boolean.FALSE;
        } else if (aPackage.getPackageName().equals(getPackageName())) {
            processFailure();
        }
    }

    @Override
    public final void sampleFailed(BaseDataSource dataSource, PollingPackage aPackage, Throwable exception) {
        if (aPackage.getPackageName().equals("foundation")) {
            // This overload does no partial-success check, so any Throwable from foundation counts
            // as a failure.
            lastFoundationWasSuccess = Boolean.FALSE;
        } else if (aPackage.getPackageName().equals(getPackageName())) {
            processFailure();
        }
    }

    /**
     * Process the failure of a sample to poll.
     */
    private void processFailure() {
        // Failures are ignored unless the recording session is currently sampling.
        if ((getPerformanceRecordingSession().isSampling())
                ) {

            // Only the first failure in a run of consecutive failures acts. For example, with the
            // sequence success, fail, fail, success, fail, the second and fifth polls may schedule
            // a recording and the third does nothing.
            if (!priorPollFailed) {
                priorPollFailed = true;


                // scheduleRecording(0, 0) is requested only when the next sample is not already
                // set to be recorded, so an existing schedule is left unchanged.
                if (!getPerformanceRecordingSession().nextSampleWillBeRecorded()) {
                    //-- schedule an immediate recording after the first failed poll
                    getPerformanceRecordingSession().scheduleRecording(0, 0);
                }
            }
        }
    }

    @Override
    public final void recordingSessionDone(BaseDataSource dataSource, PollingPackage aPackage, File recordingSession, boolean allowSampling) throws FrameworkException {
        if (aPackage.getPackageName().equals("foundation")) {
            // The read of lastFoundationWasSuccess and the zip update happen together under this
            // package's monitor.
            synchronized(this) {
                if (logger.isDebugEnabled()) {
                    logger.debug(getLogPrefix() + " - update from foundation - recording made: " + recordingSession);
                }
                // only keep the foundation recording if the last foundation poll succeeded
                if (Boolean.TRUE.equals(lastFoundationWasSuccess)) {
                    // When lastFoundationWasSuccess is null or FALSE, the previously kept
                    // foundation zip stays in place.
                    getPerformanceRecordingSession().setLastRecordedFoundationZipFile(recordingSession);
                }
            }
        }
    }

    @Override
    public final void pollNow() throws DataSourceErrorException, FrameworkException {
        // While foundation data is still awaited and the configuration does not allow loading
        // foundation context from disk, the poll is refused with a PACKAGE_DEPENDENCY error. That
        // error carries enhanced detail naming this package.
        if (getPerformanceRecordingSession().isWaitingForFoundationInitialization() &&
            !FoundationContextMarshaller.isLoadFoundationContextFromDisk(configuration)) {
            final String msg = "Reporting from this package will be deferred until Inventory runs.";
            final EnhancedErrorDetail eed = new EnhancedErrorDetail(
                    "packageDependency.html", getPackageName(), msg);
            eed.addParam("Package", getPackageName());
            throw DataSourceErrorException.createWithEnhanced(
                    DataSourceErrorType.PACKAGE_DEPENDENCY, msg, eed);
        }

        // The disk space check is skipped in simulation. It runs before the subclass poll, so a
        // failed check prevents the poll.
        if (!isSimulating()) {
            LogsManagerUtils.validateDiskSpaceForPoll(getConfiguration().getDataSourceName());
        }

        // Subclasses supply the real poll here, because pollNow is final and keeps the dependency
        // and disk checks in front of it.
        doFoundationDependantPollNow();
    }

    @Override
    public final List<PackageTestResult> test() throws DataSourceErrorException, FrameworkException {
        return doTest();
    }

    /**
     * Do the actual test.
     */
    protected abstract List<PackageTestResult> doTest() throws DataSourceErrorException, FrameworkException;

    /**
     * Performs the actual poll.
     */
    protected abstract void doFoundationDependantPollNow() throws DataSourceErrorException, FrameworkException;

    /**
     * Creates a multi-sample recording session.
     *
     * @param configuration
     * @param logPrefix
     */
    protected final RecordingSession createRecordingSession(PackageConfiguration configuration, String logPrefix) {
        // Each call builds a new MultiSampleRecordingSession for the given configuration and log
        // prefix.
        return new MultiSampleRecordingSession(configuration, logPrefix, true);
    }

    /**
     * Typed performance recording session so don't need to cast.
     */
    protected final MultiSampleRecordingSession getPerformanceRecordingSession() {
        // The cast holds while the session comes from createRecordingSession above. A session of
        // any other type would raise ClassCastException here.
        return (MultiSampleRecordingSession)getRecordingSession();
    }

    @Override
    public final String getRecordingStatus() {
        return getPerformanceRecordingSession().getStatus();
    }

    @Override
    public final int getMaximumRetainedSamples() {
        return getPerformanceRecordingSession().getMaximumRetainedSamples();
    }

    @Override
    public final int getRecordingSamplesCollected() {
        return getPerformanceRecordingSession().getRecordingSamplesCollected();
    }

    @Override
    public final int getLatestSampleZipped() {
        return getPerformanceRecordingSession().getLatestSampleZipped();
    }

    @Override
    public final void setMaximumRetainedSamples(int samples) {
        // For example, passing 0 or -3 with 10 configured recording samples sets the maximum to
        // 10.
        if (samples <= 0) {
            //-- non-positive values fall back to the configured recording samples.
            samples = configuration.getRecordingSamples();
        }

        getPerformanceRecordingSession().setMaxRecordingSamples( samples);
    }

    @Override
    public final int getSamplesToZip() {
        return getPerformanceRecordingSession().getSamplesToZip();
    }

    @Override
    public final void setSamplesToZip(int numberOfSamples) {
        getPerformanceRecordingSession().setSamplesToZip(numberOfSamples);
    }

    @Override
    public final String requestRecording(int numberOfSamples) {
        // Problems are reported as returned message strings rather than exceptions, since this is
        // an MBean operation. The session must be sampling and must hold samples before a
        // recording is attempted.
        if (!getPerformanceRecordingSession().isSampling()) {
            return "ERROR: Package is not currently sampling.  Status = " + getPerformanceRecordingSession().getStatus();
        }
        if (!getPerformanceRecordingSession().hasSamples()) {
            return "ERROR: No samples available";
        }

        try {
            File recordingSession = getPerformanceRecordingSession().generateExternallyRequestedRecording(numberOfSamples);
            // A null result is reported as "No recording created", and the data source is not
            // notified.
            if (recordingSession == null) {
                return "No recording created";
            }

            getDataSource().recordingSessionDone(this, recordingSession, true);

            return "Recording created";
        } catch (IOException ex) {
            // An IOException during creation becomes an error message that includes the exception
            // text.
            return "ERROR: Creation of recording failed: " + ex.getMessage();
        }
    }

    @Override
    public final void requestRecording(int delay, int numberOfSamples) {
        // Unlike the single-argument form, this only schedules the recording and returns nothing.
        // The session creates it later, after the given delay.
        getPerformanceRecordingSession().scheduleRecording(delay, numberOfSamples);
    }

    @Override
    public boolean suppressAudit() {
        return false;
    }

    public final void reportModelData(Root modelRoot, TimeoutTracker timeoutTracker) throws DataSourceErrorException, FrameworkException {
        // Uses -1 and a null TimeUnit as the timeout arguments of the full overload.
        reportModelData(modelRoot, timeoutTracker, -1, null);
    }

    public final void reportModelData(Root modelRoot, TimeoutTracker timeoutTracker, int timeout, TimeUnit timeUnit) throws DataSourceErrorException, FrameworkException {
        // The reporter receives a predicate that decides whether to write and a factory that opens
        // one writer per key.
        new XmlObjectReporter(this::shouldReport, this::getModelWriter).reportModelData(
                modelRoot, timeoutTracker, timeout, timeUnit, false);
    }

    private final boolean shouldReport() {
        // Reporting stops as soon as the data source is stopped or this package is no longer
        // recording.
        return !getDataSource().isStopped() && isRecording();
    }

    private final Callable<Writer> getModelWriter(String key) {
        // The returned Callable looks up the current sample only when it is invoked, so a current
        // sample must exist at that time. The output is a model-type text file named by key with
        // an "xml" extension.
        return () -> getRecordingSession().getCurrentSample()
                .createTextualOutputFile(configuration, DataSourceOutputFileType.model, key, "xml");
    }
}
