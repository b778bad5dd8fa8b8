package com.seldania.sanscreen.acquisition.foundation.datasource.dependant;

import com.seldania.sanscreen.acquisition.framework.datasource.BasePollingPackageMBean;

/**
 * Management interface for the recording session of foundation dependent packages. Its getters
 * report session state. The setters and requestRecording change the recording live, without
 * restarting the DataSource. The single-argument requestRecording reports failure as returned text
 * rather than through an exception.
 */
public interface BaseFoundationDependantPackageMBean extends BasePollingPackageMBean {

    /**
     * Poll for the recording status.
     *
     * @return The current status
     */
    public String getRecordingStatus();

    /**
     * Poll for the number of recording samples collected so far.
     *
     * @return The current count
     */
    public int getRecordingSamplesCollected();

    /**
     * Poll for the most recent sample being zipped.
     *
     * @return The sample being zipped
     */
    public int getLatestSampleZipped();

    /**
     * Poll for the recording maximum.
     *
     * @return The recording max
     */
    public int getMaximumRetainedSamples();

    /**
     * Set the maximum retained samples.
     *
     * @param samples The samples
     */
    public void setMaximumRetainedSamples(int samples);

    /**
     * Poll for the number of samples to be specified in a recording zip file.
     *
     * @return The current count
     */
    public int getSamplesToZip();


    /**
     * Set the number of samples to be included in a recording zip file
     * @param numberOfSamples to zip
     */
    public void setSamplesToZip(int numberOfSamples);

    /**
     * Creates a recording of the requested samples.
     *
     * @param samples The number of samples to be recorded.
     * @return A message describing the outcome
     */
    public String requestRecording(int samples);

    /**
     * Schedules a recording of requested samples.
     *
     * @param sampleDelay The delay before recording.
     * @param samples The number of samples to be recorded.
     */
    public void requestRecording(int sampleDelay, int samples);


}
