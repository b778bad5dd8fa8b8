/*
 * Supplies RecordingSSHClient with writers for new recordings and with the streams of existing
 * recordings to replay.
 */
package com.seldania.sanscreen.acquisition.ssh.client.impl.recording;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;

import java.io.IOException;
import java.util.List;

public interface RecordingStreamsProvider {
	
	/**
	 * RecordingSSHClient treats a null writer as recording switched off for that file.
	 */
	public DSFileWriter getRecordingFileWriter(String fileNamePart, String fileExtension)
			throws DataSourceErrorException, IOException;

	public List<DSInputStream> getInputStreams() throws DataSourceErrorException;
	

}
