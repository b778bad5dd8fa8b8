/*
 * Wraps a stream of recorded data and passes every read straight through to it. It also tags the
 * stream with the file name it was recorded under.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.io;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An input stream of a recorded data source file, known by the file name it was recorded under.
 */
public class DSInputStream extends FilterInputStream {

	private final String fileName;

	public DSInputStream(InputStream in, String fileName) {
		super(in);
		// Only a label; closing this stream closes the wrapped one, as FilterInputStream does.
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}
