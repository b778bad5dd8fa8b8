/*
 * Answers the sample and integration report callbacks of standalone runs by writing one log4j line
 * per event and doing nothing else. Lifecycle events log at info level, and both sampleFailed
 * overloads log the message and stack trace at error level.
 */
package com.seldania.sanscreen.acquisition.integration.standalone;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.integration.datasource.BaseIntegrationPackage;
import com.seldania.sanscreen.acquisition.integration.datasource.IntegrationReportListener;
import com.seldania.sanscreen.acquisition.integration.schema.IntegrationPayload;

import java.io.File;

import org.apache.log4j.Logger;

public class StandaloneIntegrationReportListener implements IntegrationReportListener, DataSourceSampleListener {

    private final static Logger logger = Logger.getLogger(StandaloneIntegrationReportListener.class);

    @Override
    public void startingSample(BaseDataSource dataSource, PollingPackage pollType) {
        logger.info("Starting sample");
    }

    @Override
    public void sampleSuccessful(BaseDataSource baseDataSource, PollingPackage aPackage) throws FrameworkException {
        logger.info("Sample successful");
    }

    @Override
    public void finishedSample(BaseDataSource dataSource, PollingPackage aPackage, BaseDataSource.PollStatus pollStatus) throws FrameworkException {
        logger.info("Finished sample");
    }

    @Override
    public void canceledSample(BaseDataSource dataSource, PollingPackage aPackage) throws FrameworkException {
        logger.info("Canceled sample");
    }

    /**
     * Java picks this overload at compile time when the argument's static type is
     * DataSourceErrorException and the Throwable one otherwise; both log the same way.
     */
    @Override
    public void sampleFailed(BaseDataSource dataSource, PollingPackage aPackage, DataSourceErrorException e) {
        logger.error("Sample failed: " + e.getMessage(), e);
    }

    @Override
    public void sampleFailed(BaseDataSource dataSource, PollingPackage aPackage, Throwable e) {
        logger.error("Sample failed: " + e.getMessage(), e);
    }

    @Override
    public void reportIntegrationPayload(BaseIntegrationPackage integrationPackage, IntegrationPayload integrationPayload, File integrationJsonFile) throws FrameworkException {
        logger.info("Sample reported successfully.");
    }

    @Override
    public void recordingSessionDone(BaseDataSource dataSource, PollingPackage aPackage, File recordingSession, boolean shouldReport) throws FrameworkException {
        logger.info("Reported Recording Session.");
    }
}
