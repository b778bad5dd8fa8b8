package com.seldania.sanscreen.acquisition.util.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;

/**
 * The Class {@code FileChannelOutputStream} is an OutputStream whose input is sent to a file channel.
 * <p/>
 * Writes always send bytes to the current location in the channel.
 */
public class FileChannelOutputStream extends OutputStream {

	// ********************* Fields *****************************************

	private final FileChannel channel;
	/**
	 * Write mode: position is the count of bytes not yet sent to the channel.
	 */
	private final ByteBuffer buffer = ByteBuffer.allocate(8192);
	private volatile boolean closed = false;

	// ********************* Constructor Methods *****************************************

	public FileChannelOutputStream(FileChannel channel) {
		this.channel = channel;
		buffer.clear(); // No data in buffer yet
	}

	public FileChannel getChannel() {
		return channel;
	}

	// ********************* OutputStream Methods  *****************************************

	/**
	 * Writes the specified byte to this output stream. The general contract for write is that one byte is written to the
	 * output stream. The byte to be written is the eight low-order bits of the argument b. The 24 high-order bits of b
	 * are ignored.
	 * <p>
	 * Implements the write method of OutputStream.
	 *
	 * @param b - the byte to be written to buffer.
	 */
	@Override
	public void write(int b) throws IOException {
		if (closed) {
			throw new ClosedChannelException();
		}

		// Flush a full buffer before adding, so put never overflows.
		if (!buffer.hasRemaining()) {
			flush();
		}
		buffer.put((byte) b);
	}

	/**
	 * Writes {@code len} bytes from the specified byte array starting at offset {@code off} to this output stream. The
	 * general contract for write(b, off, len) is that some of the bytes in the array b are written to the output stream in
	 * order; element b[off] is the first byte written and b[off+len-1] is the last byte written by this operation.
	 * <p>
	 * Implements the write method of OutputStream.
	 *
	 * @param b the data
	 * @param off the start offset in the data
	 * @param len the number of bytes to write
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (closed) {
			throw new ClosedChannelException();
		}

		int written = 0;
		// Copies in chunks of at most the buffer's free space; data over 8192 bytes goes through
		// several flushes.
		while (written < len) {
			if (!buffer.hasRemaining()) {
				flush();
			}

			// Determine next amount to write
			int requested = len - written;
			int num = Math.min(requested, buffer.remaining());

			buffer.put(b, off + written, num);
			written += num;
		}
	}

	/**
	 * Flushes this output stream by writing any buffered output bytes to the file channel.
	 */
	@Override
	public void flush() throws IOException {
		// Once closed, flushing throws ClosedChannelException.
		if (closed) {
			throw new ClosedChannelException();
		}

		int written = buffer.position();

		if (written > 0) {
			buffer.flip();
			// Writes at the channel's current position and advances it.
			channel.write(buffer);
			buffer.clear();
		}
	}

	@Override
	public void close() throws IOException {
		// Flush must run before closed is set, because flush throws once closed. The channel
		// itself is not closed.
		if (closed) {
			return;
		}
		flush();
		closed = true;
	}
}
