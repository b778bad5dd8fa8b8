package com.seldania.sanscreen.acquisition.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * The Class {@code FileChannelInputStream} is an InputStream whose contents get their input from a file channel.
 * <p/>
 * Reads start from the given offset from the start of the file channel, and continue for at most the size limit of the
 * stream.
 * <p/>
 * Because of the direct-access nature of the file channel, reading from the stream does not change the current position
 * of the channel.
 */
public class FileChannelInputStream extends InputStream {

	// ********************* Fields *****************************************

	private final FileChannel channel;
	private final long offset;
	private final long size;
	private long bytesRead = 0;
	/**
	 * Holds bytes from offset + bytesRead onward; limit 0 means nothing is buffered.
	 */
	private final ByteBuffer buffer = ByteBuffer.allocate(8192);
	private volatile boolean closed = false;

	// ********************* Constructor Methods *****************************************

	public FileChannelInputStream(FileChannel channel, long offset, long size) throws IOException {
		this.channel = channel;
		// Example: offset 100 in a 150-byte file with size 1000 gives 50; an offset past the end
		// gives 0.
		this.offset = offset;

		// Size available is smaller of requested size and bytes remaining after the starting offset
		this.size = Math.min(size, Math.max(0, channel.size() - offset));

		// Setup with no data buffered
		buffer.limit(0);
	}

	// ********************* Support Methods  *****************************************

	public FileChannel getChannel() {
		return this.channel;
	}

	public long getOffset() {
		return this.offset;
	}

	public long getSize() {
		return this.size;
	}

	// ********************* InputStream Methods  *****************************************

	/**
	 * Reads the next byte of data from the input stream. The value byte is returned as an {@code int} in the range 0 to
	 * 255. If no byte is available because the end of the stream has been reached, the value -1 is returned
	 *
	 * @return the value of the byte read, or -1 if the end of the stream is reached.
	 */
	@Override
	public int read() throws IOException {
		if (closed) {
			throw new ClosedChannelException();
		}

		// End is set by size, not by the channel's current length.
		if (bytesRead >= size) {
			return -1;
		}

		// Read more data from underlying channel if necessary
		if (!buffer.hasRemaining()) {
			fill();
		}

		// Remove byte from buffer and return as single unsigned int
		bytesRead++;

		// Masking maps negative bytes to 128..255, so only -1 means end of stream.
		return buffer.get() & 0xFF;
	}

	/**
	 * Reads up to <code>len</code> bytes of data from the input stream into an array of bytes. An attempt is made to read
	 * as many as <code>len</code> bytes, but a smaller number may be read. The number of bytes actually read is returned
	 * as an integer.
	 *
	 * @param b the buffer into which the data is read.
	 * @param off the start offset in array {@code b} at which the data is written.
	 * @param requestedLen the maximum number of bytes to read.
	 * @return the total number of bytes read into the buffer, or -1 if there is no more data because the end of the
	 * stream has been reached.
	 */
	@Override
	public int read(byte[] b, int off, int requestedLen) throws IOException {
		if (closed) {
			throw new ClosedChannelException();
		}

		// Check for EOF already reached
		long remainingBytes = this.size - this.bytesRead;
		if (remainingBytes <= 0) {
			return -1;
		}

		// Read more data from underlying channel if necessary
		if (!buffer.hasRemaining()) {
			fill();
		}

		// Capped by buffer.remaining(), so one call returns at most one buffer fill (8192 bytes);
		// a zero requestedLen returns 0.
		int len = (int) NumberUtils.min(requestedLen, remainingBytes, buffer.remaining());
		buffer.get(b, off, len);
		this.bytesRead += len;

		return len;
	}

	/**
	 * Skips over and discards {@code n} bytes of data from the input stream, limited to the bytes remaining in the
	 * stream.
	 *
	 * @param n the number of bytes to be skipped.
	 * @return the actual number of bytes skipped.
	 */
	@Override
	public long skip(long n) throws IOException {
		if (closed) {
			throw new ClosedChannelException();
		}

		long skipped = Math.min(n, this.size - this.bytesRead);

		if (skipped > 0) {
			// A skip inside the buffer only moves its position. A longer skip empties the buffer
			// so the next fill starts at offset + bytesRead.
			int remaining = this.buffer.remaining();
			if (skipped < remaining)
				this.buffer.position(this.buffer.position() + (int) skipped);
			else
				this.buffer.limit(0);

			this.bytesRead += skipped;
		}

		return skipped;
	}

	/**
	 * Returns the number of bytes that can be read from this input stream without blocking. This method returns the
	 * number of bytes available in the channel buffer, limited to the bytes remaining in the stream.
	 *
	 * @return the number of bytes that can be read from the input stream without blocking
	 */
	@Override
	public int available() throws IOException {
		if (closed) {
			throw new ClosedChannelException();
		}

		if (!buffer.hasRemaining()) {
			fill();
		}

		// May read from the channel to refill; the result never exceeds the bytes left in the
		// stream.
		return (int) Math.min(buffer.remaining(), this.size - this.bytesRead);
	}

	@Override
	public void mark(int readlimit) {
		// Not supported
	}

	@Override
	public void reset() throws IOException {
		throw new IOException("mark/reset not supported");
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public void close() throws IOException {
		// Only marks this stream closed; the channel stays open.
		closed = true;
	}

	// ********************* Private Methods  *****************************************

	private void fill() throws IOException {
		// Positional read at offset + bytesRead, which does not move the channel's own position.
		buffer.clear();
		channel.read(buffer, this.offset + this.bytesRead);
		buffer.flip();
	}
}
