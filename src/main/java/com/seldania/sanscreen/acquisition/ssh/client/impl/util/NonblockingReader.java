package com.seldania.sanscreen.acquisition.ssh.client.impl.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Read from a shell, decoding bytes into characters as they become available, but 
 * never blocking for input.
 *
 */
public class NonblockingReader {
	
	/**
	 * Reads only bytes already reported available, so a call never waits for the device.
	 */
	private static Logger logger = Logger.getLogger(NonblockingReader.class);
	
	private static final int DEFAULT_BUFFER_SIZE = 32 * 1024;

	/** 
	 * The default charset to use in the absence of a supplied charset.
	 * 
	 */
	private static Charset defaultCharset = StandardCharsets.UTF_8;

	/**
	 * The channel from which bytes are to be read.
	 */
	private final ReadableByteChannel inChannel;
	
	/**
	 * The stream from which to read characters. Used only for determining 
	 * if any data is available, which is not exposed on the {@link ReadableByteChannel}.
	 */
	private final InputStream inStream;

	/** 
	 * Buffer into which characters are placed; same size as {@link #inBuffer}
	 * */
	private final CharBuffer outbuffer;

	/** 
	 * Buffer from which bytes are to be read; same size as {@link #outbuffer}
	 */
	private final ByteBuffer inBuffer;

	/*
	 * Charset used for decoding the bytes into characters.
	 */
	private final Charset charset;
	/**
	 * REPORT makes bad byte sequences come back as results, which process replaces and skips.
	 */
	private final CharsetDecoder decoder;
	
	private final String logPrefix;
	
	/**
	 * The only warnings logged when a character is unable to be represented or malformed. 
	 * After this, they will be silently ignored.
	 */
	private int maxWarning = 5;
	
	static {
		// "default" picks the platform charset and any other value is looked up by name; an
		// unknown name is logged and UTF-8 stays.
		String defaultSshCharset = System.getProperty("nbr.default_charset");
		if (defaultSshCharset != null) {
			try {
				if ("default".equals(defaultSshCharset)) {
					setDefaultCharset(Charset.defaultCharset());
				} else {
					Charset charset = Charset.forName(defaultSshCharset);
					setDefaultCharset(charset);
				}
			} catch (Exception e) {
				logger.warn("Unknowm charset: " + defaultSshCharset);
			}
		}
	}
	/**
	 * 
	 * @param logPrefix string to be used for prefixing log messages.
	 * @param charset charset to be used for decoding bytes. If this is 
	 * null then {@link #getDefaultCharset()} is used.
	 * @param inputStream the stream to read bytes from.
	 * @param outbuffer preallocated output buffer; if null, then a new buffer 
	 * of 32k is used.
	 * @param inBuffer preallocated input buffer; if null, then a new buffer 
	 * of 32k is used.
	 */
	public NonblockingReader(String logPrefix, 
			Charset charset,
			InputStream inputStream,
			CharBuffer outbuffer,
			ByteBuffer inBuffer) {
		super();
		this.logPrefix = logPrefix;
		
		this.inStream = inputStream;
		// Bytes are read through the channel; inStream only answers available().
		this.inChannel = Channels.newChannel(inputStream);
		// A null buffer is replaced by a 32 KiB one.
		this.outbuffer = outbuffer != null ? outbuffer : CharBuffer.allocate(DEFAULT_BUFFER_SIZE);
		this.inBuffer = inBuffer != null ? inBuffer :  ByteBuffer.allocate(DEFAULT_BUFFER_SIZE);	
		this.charset = charset != null ? charset : getDefaultCharset();
		decoder = this.charset.newDecoder();
		
		// report malformed by default so we don't corrupt multibyte sequences.
		decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		decoder.onMalformedInput(CodingErrorAction.REPORT);

	}
	
	public NonblockingReader(String logPrefix, 
			Charset charset,
			InputStream inputStream) {
		this(logPrefix, charset, inputStream, null, null);
	}
	
	/** 
	 * read bytes from the channel and decode them into characters.
	 * @param output
	 * @return number of bytes read from the channel or -1 if the stream has been closed and there is no more data.
	 * @throws IOException
	 */
	public int accumulate (StringBuilder output) throws IOException {
		int totalBytes = 0;
		int bytesRead = 0;
		// Returns 0 when nothing is available; -1 only when end of stream comes before any byte in
		// this call.
		while (inStream.available() > 0) {
			bytesRead = inChannel.read(inBuffer);
			if (bytesRead < 0) {
				return totalBytes == 0 ? -1 : totalBytes;
			}
			// A zero read, e.g. with inBuffer full, ends this call instead of spinning.
			if (bytesRead == 0) {
				// TODO: determine whether this can happen
				break;
			}
			totalBytes += bytesRead;
			// Decoding after each read drains inBuffer, so the next read has room.
			process(output, false);				
		}
		return totalBytes;
	}
	
	/**
	 * read any remaining bytes from the channel and decode them.
	 * @param output
	 * @throws IOException
	 */
	public void finish(StringBuilder output) throws IOException {
		process(output, true);
	}
	/**
	 * Decode the buffered bytes and append the characters to the output.
	 * @param output
	 * @param endOfInput
	 */
	private void process (StringBuilder output, boolean endOfInput) {
		// flip puts the buffer in read mode; compact at the end returns it to write mode and keeps
		// any bytes not consumed.
		inBuffer.flip();
		
		while (true) {
			CoderResult result = decoder.decode(inBuffer, outbuffer, endOfInput);
			outbuffer.flip();
			// outbuffer is emptied every pass, so an overflow result just loops and decodes more.
			output.append(outbuffer.toString());

			outbuffer.clear();
			
			// Handle malformed and unmappable byte sequences identically. Callers expect us to return what we can for
			// text sent by the server, and miss extended character sets. 
			// We are reporting malformed so that we aren't shifting around in memory for the decode buffer.
			if (result.isMalformed() || result.isUnmappable()) {
				reportAndSkip(result);
				// One replacement char stands for each bad sequence.
				output.append(decoder.replacement());
			
			} else if (result.isUnderflow()) {
				// need more input
				break;
			
			}
			// on overflow the output buffer was cleared above, so decoding continues

		}
		
		if (endOfInput) {
			decoder.reset();
		}
		inBuffer.compact();

	}

	/**
	 * Attempt to report the result of a malformed/unmappable byte sequence and skip over those bytes in the buffer.
	 */
	private void reportAndSkip(CoderResult result) {
		// The first five bad sequences are logged as hex, and reading them with get() skips them.
		// After that the position is moved directly. Both ways skip result.length() bytes, so
		// decoding always makes progress.
		if (--maxWarning >= 0) {
			StringBuilder msg = new StringBuilder(200);
			msg.append(logPrefix
					+ (result.isUnmappable() ? " - Un-mappable "
							: " - Malformed ")
					+ "byte sequence in response:");
			int i = result.length();
			while (--i >= 0) {
				int v = inBuffer.get();
				msg.append(" ").append(Integer.toHexString(v & 0xff));
			}
			logger.warn(msg);
		} else {
			// avoid logging, but attempt to avoid entering endless loop
			inBuffer.position(inBuffer.position() + result.length());
		}

	}

	public static Charset getDefaultCharset() {
		return defaultCharset;
	}

	/**
	 * Static and shared: affects only readers made later that get no charset.
	 */
	public static void setDefaultCharset(Charset defaultCharset) {
		NonblockingReader.defaultCharset = defaultCharset;
	}

}
