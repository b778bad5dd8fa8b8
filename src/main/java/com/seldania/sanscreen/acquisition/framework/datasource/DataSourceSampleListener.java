package com.seldania.sanscreen.acquisition.framework.datasource;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;

import java.io.File;

/**
 * Interface that describe the listener that is notified in intervals of the
 * acquisition process. It allows for the notification when sampling has started, finished, and when a recording session has been concluded.
 *
 */


public interface DataSourceSampleListener {
    /**
     * This method is called just prior to sampling a data source.
     *
     * @param dataSource     the data source that is sampled.
     * @param pollingPackage the package part of the data source.
     */
    void startingSample(BaseDataSource dataSource, PollingPackage pollingPackage);

    /**
     * This event signals the end of a successful sampling process
     *
     * @param dataSource     the data source that is sampled.
     * @param pollingPackage the package part of the data source.
     * @throws FrameworkException
     */
    void sampleSuccessful(BaseDataSource dataSource, PollingPackage pollingPackage) throws FrameworkException;

    /**
     * This event signals failure of a sampling process. Passes a DataSourceErrorException.
     *
     * @param dataSource     the data source that is sampled.
     * @param pollingPackage the package part of the data source.
     * @param dseException   the generic exception with the reason for the
     *                       failure.
     */
    void sampleFailed(BaseDataSource dataSource, PollingPackage pollingPackage, DataSourceErrorException dseException);

    /**
     * This event signals failure of a sampling process. Passes a Throwable object as the reason.
     *
     * @param dataSource the data source that is sampled.
     * @param pollingPackage the package part of the data source.
     * @param reason the generic exception with the reason for the failure.
     */
    void sampleFailed(BaseDataSource dataSource, PollingPackage pollingPackage, Throwable reason);

    /**
     * This event signals the end of a sampling process. It is always called
     * irregardless of the result of the sampling process (ie. on success and
     * fauilure / exception).
     *
     * @param dataSource     the data source that is sampled.
     * @param pollingPackage the package part of the data source.
     * @param status         the final status of the poll
     * @throws FrameworkException
     */
    void finishedSample(BaseDataSource dataSource, PollingPackage pollingPackage, BaseDataSource.PollStatus status) throws FrameworkException;

    /**
     * This event signals the premature ending of a sampling process. This is
     * called when sampling was interrupted and the poll was canceled.
     *
     * @param dataSource     the data source that is sampled.
     * @param pollingPackage the package part of the data source.
     * @throws FrameworkException
     */
    void canceledSample(BaseDataSource dataSource, PollingPackage pollingPackage) throws FrameworkException;

    /**
     * This event signals the end of a recording session. It is called for any
     * result of the recording process.
     *
     * @param dataSource       the data source that is recording.
     * @param pollingPackage   the package part of the data source.
     * @param recordedArchive  The archive created during recording.
     * @param recordingSuccess <code>true</code> if the recording succeeded and
     *                         the package is ready for sending to the server,
     *                         <code>false</code> if the recording failed.
     * @throws FrameworkException
     */
    void recordingSessionDone(BaseDataSource dataSource, PollingPackage pollingPackage, File recordedArchive,
                              boolean recordingSuccess) throws FrameworkException;
}
