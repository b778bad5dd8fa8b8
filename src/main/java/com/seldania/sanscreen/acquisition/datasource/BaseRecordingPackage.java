/*
 * Base for polling packages that capture each sample in a single-sample recording session and
 * decide when to hand the finished recording to the data source. Sample-listener callbacks drive
 * it: startingSample clears the per-sample flags and reloads any simulation session,
 * sampleSuccessful and sampleFailed tag the current sample's status, and finishedSample reads the
 * flags, the time since the last report and the forced-acquisition setting to choose whether to
 * produce and report a recording, then resets the session. Subclasses raise the changed and
 * send-anyway flags during a sample and can write model XML into the current sample through
 * reportModelData.
 */
package com.seldania.sanscreen.acquisition.datasource;

import com.seldania.sanscreen.acquisition.common.XmlObjectReporter;
import com.seldania.sanscreen.acquisition.datasource.config.BaseRecordingPackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.BasePollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSession;
import com.seldania.sanscreen.acquisition.framework.recordings.SingleSampleRecordingSession;
import com.seldania.sanscreen.acquisition.schema.Root;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public abstract class BaseRecordingPackage<RPC extends BaseRecordingPackageConfiguration> extends BasePollingPackage<RPC>
  implements BaseRecordingPackageMBean, DataSourceSampleListener
{

  private static final Logger logger = Logger.getLogger(BaseRecordingPackage.class);

  public BaseRecordingPackage(BaseDataSource dataSource, RPC configuration, DataSourceSampleListener dataSourceSampleListener)
  {
    super(dataSource, configuration, dataSourceSampleListener);
  }

  // Per-sample state of the package, reset at the start of each sample
  private boolean changed = false;
  private boolean sendAnyway = false;
  /**
   * Starts at 0, so the first finished sample always counts as due for a report, since the current
   * epoch time is far above any configured period.
   */
  private long lastReportTime = 0L;

  public boolean isChanged()
  {
    return changed;
  }

  public void setChanged(boolean changed)
  {
    this.changed = changed;
  }

  public boolean isSendAnyway()
  {
    return sendAnyway;
  }

  public void setSendAnyway(boolean sendAnyway)
  {
    this.sendAnyway = sendAnyway;
  }

  /**
   * Gets the sample of the current recording session.
   */
  public final RecordingSample getRecordingSample()
  {
    // Each call asks the inherited recording session for its current sample, so callers see
    // whichever sample is active at that moment.
    return getRecordingSession().getCurrentSample();
  }

  @Override
  protected RecordingSession createRecordingSession(PackageConfiguration configuration, String logPrefix)
  {
    // Supplies the session type that the inherited base uses, so every package built on this class
    // records exactly one sample per session.
    return new SingleSampleRecordingSession(configuration, logPrefix);
  }

  @Override
  public void startingSample(BaseDataSource baseDataSource, PollingPackage aPackage)
  {
    setChanged(false);    // Clearing the changed-status here
    setSendAnyway(false); // And the same for the send-anyway
    if(isSimulating())
    {
      // Reload the simulation session so recorded files are played back from the start; failures are only logged
      try
      {
        // If the fresh copy cannot be made, the previous simulation session stays in the
        // configuration and the sample still proceeds.
        DSSessionFileReader simulationSession = getConfiguration().getSimulationSession().getFreshCopy();
        getConfiguration().setSimulationSession(simulationSession);
      }
      catch (IOException e)
      {
        logger.error(getLogPrefix() + " - failed to reload simulation session", e);
      }
    }
  }

  /**
   * Method from DataSourceSampleListener used to tag the current {@link RecordingSample} as success.
   * @param baseDataSource
   * @param aPackage
   */
  @Override
  public void sampleSuccessful(BaseDataSource baseDataSource, PollingPackage aPackage)
  {
    getRecordingSample().setSampleStatus(RecordingSample.SampleStatus.SUCCESS);
  }

  /**
   * Method from DataSourceSampleListener used to tag the current {@link RecordingSample} with the correct status.
   *            Supports partial success and failure.
   * @param baseDataSource
   * @param aPackage
   * @param e
   */
  @Override
  public void sampleFailed(BaseDataSource baseDataSource, PollingPackage aPackage, DataSourceErrorException e)
  {
    // Only an aggregated exception of type PARTIAL_SUCCESS gives a partial status; every other
    // exception, aggregated or not, marks the sample FAILED.
    if (e instanceof AggregatedDataSourceErrorsException)
    {
      if (e.getType() == DataSourceErrorType.PARTIAL_SUCCESS)
      {
        getRecordingSample().setSampleStatus(RecordingSample.SampleStatus.PARTIAL_SUCCESS);
        // Records the total originator count and the number of collected errors, so 10 originators
        // with 3 errors are stored as 10 and 3.
        getRecordingSample().setSamplePartialSuccessInformation(((AggregatedDataSourceErrorsException)e).getTotalNumberOfOriginators(),((AggregatedDataSourceErrorsException)e).getExceptions().size());
      }
      else
      {
        getRecordingSample().setSampleStatus(RecordingSample.SampleStatus.FAILED);
      }
    }
    else
    {
      getRecordingSample().setSampleStatus(RecordingSample.SampleStatus.FAILED);
    }
  }

  @Override
  public final void sampleFailed(BaseDataSource baseDataSource, PollingPackage aPackage, Throwable e)
  {
    throw new UnsupportedOperationException("This interface method is not used by the current framework. If you see this exception, we must have made framework changes in how we handle non DataSourceErrorException.");
  }

  @Override
  public void recordingSessionDone(BaseDataSource dataSource, PollingPackage aPackage, File recordingSession, boolean shouldReport) throws FrameworkException
  {
    // not used
  }

  @Override
  public void finishedSample(BaseDataSource dataSource, PollingPackage aPackage, BaseDataSource.PollStatus pollStatus) throws FrameworkException
  {
    // Crawling is turned off after the sample that did it
    if(getConfiguration().isCrawling())
    {
      getConfiguration().turnOffCrawling();
      setSendAnyway(true); // The first sample after crawling is always reported
    }

    try
    {
      long currentTime = System.currentTimeMillis();
      // A period of 0 makes every sample due; with a one-day period of 86,400,000 ms, a sample
      // finished 90,000,000 ms after the last report is due.
      boolean enoughTimePassedSinceLastReport = (currentTime-lastReportTime > configuration.getPhoneHomeFrequencyMs() || configuration.getPhoneHomeFrequencyMs()==0);
      // A changed sample is still recorded even when no report is due, but the change alone never
      // triggers a phone-home report.
      boolean shouldGenerateRecording = enoughTimePassedSinceLastReport || isChanged() || isSendAnyway() || PackageContext.isForcedAcquisition() ;
      boolean shouldReportPhoneHome = enoughTimePassedSinceLastReport || isSendAnyway() || PackageContext.isForcedAcquisition() ;

      // The session may return null, for example when no recording is generated, in which case
      // nothing is passed to the data source and the report time stays unchanged.
      File recordingSession = getRecordingSession().finishSample(shouldGenerateRecording);
      if (recordingSession != null)
      {
        getDataSource().recordingSessionDone(this, recordingSession, shouldReportPhoneHome);
        if (shouldReportPhoneHome)
        {
          // The timestamp moves only when the recording was actually handed over as a report, so a
          // skipped report keeps the previous period running.
          lastReportTime = currentTime;
        }
      }
    }
    catch (IOException e)
    {
      throw new FrameworkException("Failed to send ZIP file: " + e.getMessage(),  e);
    }
    finally
    {
      // The session is reset and the simulation session closed even when handing over the
      // recording fails, so the next sample starts from a clean state.
      getRecordingSession().reset();
      if(getConfiguration().getSimulationSession() != null)
      {
        getConfiguration().getSimulationSession().close();
      }
    }
  }

  protected void reportModelData(Root modelRoot) throws DataSourceErrorException, FrameworkException
  {
    // The reporter receives a check that the data source has not been stopped and a per-key
    // factory for the writers it needs.
    XmlObjectReporter modelReporter = new XmlObjectReporter(() -> ! getDataSource().isStopped(), this::getModelDataFile);
    modelReporter.reportModelData(modelRoot, null, true);
  }

  protected Callable<Writer> getModelDataFile(String key)
  {
    // The output file is created only when the returned Callable runs, as a model-type file of the
    // current sample with the given key and an xml extension.
    return () -> getRecordingSample().createTextualOutputFile(getConfiguration(), DataSourceOutputFileType.model, key, "xml");
  }
}
