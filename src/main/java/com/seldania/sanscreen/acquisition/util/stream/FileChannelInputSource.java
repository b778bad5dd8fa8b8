package com.seldania.sanscreen.acquisition.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

/**
 * The Class {@code FileChannelInputSource} represents a portion of a file channel.
 * <p/>
 * It provides a {@link #openStream()} method that creates a new {@link FileChannelInputStream} from the same region of
 * the underlying file.
 */
public class FileChannelInputSource implements InputSource {

	// ********************* Fields *****************************************

	private final FileChannel channel;
	private final long offset;
	private final long size;

	// ********************* Constructor Methods *****************************************

	public FileChannelInputSource(FileChannel channel, long offset, long size) {
		this.channel = channel;
		this.offset = offset;
		this.size = size;
	}

	/**
	 * Takes the stream's region; its size was already clamped to the file length when the stream
	 * was built.
	 */
	public FileChannelInputSource(FileChannelInputStream fcIn) {
		this(fcIn.getChannel(), fcIn.getOffset(), fcIn.getSize());
	}

	// ********************* InputSource Methods *****************************************

	@Override
	public InputStream openStream() throws IOException {
		// Each call returns a new stream with its own read position. Positional reads leave the
		// shared channel's position untouched.
		return new FileChannelInputStream(channel, offset, size);
	}

	// ********************* Static Methods  *****************************************

	public static InputSource createInputSource(FileChannel channel, long startOffset, long size) {
		// A zero or negative size yields the shared EMPTY source.
		if (size > 0) {
			return new FileChannelInputSource(channel, startOffset, size);
		}
		return EMPTY;
	}
}
