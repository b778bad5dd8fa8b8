/*
 * An HTTP entity whose bytes come from an InputSource that is opened again on each getContent
 * call, which makes it repeatable. The length is fixed at construction, and writeTo checks it
 * against the number of bytes actually copied. EMPTY is a shared zero-length instance.
 */
package com.seldania.sanscreen.acquisition.util.stream.http;

import com.seldania.sanscreen.acquisition.util.stream.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.entity.AbstractHttpEntity;

public class InputSourceEntity extends AbstractHttpEntity {
	
	public static final InputSourceEntity EMPTY = new InputSourceEntity( InputSource.EMPTY, 0 );

	private final InputSource inputSource;
	private final long length;
	
	public InputSourceEntity(InputSource inputSource, long length) {
		this.inputSource = inputSource;
		this.length = length;
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public long getContentLength() {
		return length;
	}

	@Override
	public InputStream getContent() throws IOException {
		return inputSource.openStream();
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		long size;
		try (InputStream in = getContent()) {
			size = IOUtils.copyLarge( in, out );
		}
		// The check runs after the stream is closed; for example, a source yielding 90 bytes with
		// length 100 gives "Wrote 90 byte(s) instead of expected 100 byte(s)".
		if (size != length) {
			throw new IOException("Wrote " + size + " byte(s)"
					+ " instead of expected " + length  + " byte(s)");
		}		
	}

	@Override
	public boolean isStreaming() {
		return true;
	}

}
