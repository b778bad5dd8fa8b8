package com.seldania.sanscreen.acquisition.framework.datasource.io;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Streams that are managed by data sources or library components that do not
 * require closing by the DS framework.
 *
 */
public class DSFileExternallyManaged implements DSFile {

	/**
	 * Stream name required by some of the framework code.
	 */
	private String fileName;

	/**
	 * Nothing is opened here. Only the name is kept, and close never reaches the stream it stands
	 * for.
	 */
	public DSFileExternallyManaged(String fileName) throws FileNotFoundException {
		this.fileName = fileName;
	}

	@Override
	public void close() throws IOException {
		// Deliberate NOP
	}

	@Override
	public String getFileName() {
		return fileName;
	}

    @Override
    public boolean isDummy() {
        return false;
    }
}
