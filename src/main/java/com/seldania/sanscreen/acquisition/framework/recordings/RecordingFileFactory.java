/*
 * Decides how a recording sample creates its output streams and writers, so a session can swap
 * real file creation for a dummy one; isDummy tells which kind is in use.
 */
package com.seldania.sanscreen.acquisition.framework.recordings;

import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileOutputStream;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public interface RecordingFileFactory {

    public boolean isDummy();

    public DSFileOutputStream createDSFileOutputStream(String filePrefix, File recordingLocation) throws FileNotFoundException;
    public DSFileWriter createDSFileWriter(String filePrefix, File recordingLocation) throws IOException;
}
