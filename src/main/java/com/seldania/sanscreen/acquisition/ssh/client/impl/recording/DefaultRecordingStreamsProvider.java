/*
 * Supplies recording and replay streams for one data source package. Replay input comes from the
 * configuration's current simulation sample. Recording files are created as textual output files
 * of the recording session's current sample. If that session has no current sample, a warning
 * naming the file that would have been created is logged and null is returned, so callers must
 * handle a null writer. Two package-level helpers report whether the data source is still
 * acquiring and what its name is.
 */
package com.seldania.sanscreen.acquisition.ssh.client.impl.recording;

import com.seldania.sanscreen.acquisition.framework.datasource.BasePackage;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class DefaultRecordingStreamsProvider implements RecordingStreamsProvider {

    private static final Logger logger = Logger.getLogger(DefaultRecordingStreamsProvider.class);

    private final BasePackage ds;

    public DefaultRecordingStreamsProvider(BasePackage ds) {
        this.ds = ds;
    }

    @Override
    public List<DSInputStream> getInputStreams() throws DataSourceErrorException {
        return ds.getConfiguration().getCurrentSimulationSample().getStreams();
    }

    @Override
    public DSFileWriter getRecordingFileWriter(String customPart, String extension) throws DataSourceErrorException, IOException {
        // With no current sample nothing can be written; the file name is still formatted only so
        // that the warning can name it.
        if(ds.getRecordingSession().getCurrentSample() == null) {
            StringBuilder warnMsg = new StringBuilder();
            warnMsg.append("Data source [")
                    .append(ds.getDataSource().getDataSourceName())
                    .append("] recording session does not have current sample created, therefore no recording file [")
                    .append(RecordingSample.formatFileName(ServiceManager.getInstance().getLogsManager().getDataSourceSampleLogDirectory(ds), ds.getConfiguration(), DataSourceOutputFileType.recording, customPart, extension))
                    .append("] to create");
            logger.warn(warnMsg.toString());
            return null;
        }
        // The file type is always recording; customPart and extension only change the file name.
        return ds.getRecordingSession().getCurrentSample().createTextualOutputFile(ds.getConfiguration(), DataSourceOutputFileType.recording, customPart, extension);
    }

    /**
     * Acquiring is taken to mean simply that the data source is not stopped.
     */
    boolean isDataSourceAcquiring() {
        return !ds.getDataSource().isStopped();
    }

    String getDataSourceName() {
        return ds.getDataSource().getDataSourceName();
    }
}
