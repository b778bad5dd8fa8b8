/*
 * Defines a closeable line-by-line reader with a default that joins every line into one string. A
 * static helper opens an InputSource and turns its IOException into the data-source error type
 * used by readLine and close.
 */
package com.seldania.sanscreen.acquisition.util.stream;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.SystemUtils;

/**
 * The Interface {@code LineReader} is an abstraction wrapper for input streams.
 */
public interface LineReader extends AutoCloseable {

	// ********************* LineReader Methods  *****************************************

	String readLine() throws DataSourceErrorException;

	default String readAll() throws DataSourceErrorException {
		StringBuilder buf = new StringBuilder(8192);
		// The separator starts empty so there is no leading or trailing separator: lines "a" and
		// "b" give "a", separator, "b", and no lines give an empty string.
		String separator = "";
		String line;

		while ((line = readLine()) != null) {
			buf.append(separator).append(line);
			separator = SystemUtils.LINE_SEPARATOR;
		}

		return buf.toString();
	}

	@Override
	void close() throws DataSourceErrorException;

	// ********************* Static Methods  *****************************************

	static InputStream open(InputSource source) throws DataSourceErrorException {
		try {
			return source.openStream();
		} catch (IOException e) {
			String message = "Failed to open input: " + e.getMessage();
			throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message, e);
		}
	}
}
