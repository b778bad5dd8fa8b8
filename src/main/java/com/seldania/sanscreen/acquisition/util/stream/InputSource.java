package com.seldania.sanscreen.acquisition.util.stream;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.NullInputStream;

/**
 * The Interface {@code InputSource} is an abstraction for a resource with data that may be accessed as an input stream.
 * A resource is usually represented as a file, but not necessarily. It's useful as an abstraction between Java's
 * {@link java.io.File} and {@link InputStream} in order to more easily manage streams in a data cleaning pipeline.
 */
public interface InputSource {
	/**
	 * Each call opens a new zero-length stream that returns end of stream at once.
	 */
	InputSource EMPTY = () -> new NullInputStream(0);

	/**
	 * Opens a stream that provides access to the resource.
	 * <p/>
	 * Normally this is a file, but not necessarily.
	 */
	InputStream openStream() throws IOException;
}
