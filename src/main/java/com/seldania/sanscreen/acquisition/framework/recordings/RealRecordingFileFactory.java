/*
 * Shared factory that creates real data-source output streams and writers at the given location;
 * the session uses it for the root sample and for samples taken while accumulating.
 */
package com.seldania.sanscreen.acquisition.framework.recordings;

import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileOutputStream;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RealRecordingFileFactory implements RecordingFileFactory {
    /**
     * Single shared instance; the private constructor prevents creating others.
     */
    public static final RecordingFileFactory theInstance = new RealRecordingFileFactory();

    private RealRecordingFileFactory() {
    }
    @Override
    public boolean isDummy() {
        return false;
    }

    @Override
    public DSFileOutputStream createDSFileOutputStream(String filePrefix,
                    File recordingLocation) throws FileNotFoundException {
        return new DSFileOutputStream(filePrefix, recordingLocation);
    }

    @Override
    public DSFileWriter createDSFileWriter(String filePrefix,
                    File recordingLocation) throws IOException {
        return new DSFileWriter(filePrefix, recordingLocation);
    }
}
