/*
 * Helpers for the line-based stop exchange. They hold a fixed loopback address and wrap a socket's
 * streams in a US-ASCII reader and writer. Each message goes out as one flushed line.
 */
package com.seldania.sanscreen.acquisition.framework;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

class SocketUtils {

	/** 127.0.0.1, cannot fail */
	static final InetAddress LOOPBACK_ADDRESS;

	static {
		try {
			// Built from raw bytes, so no name lookup happens; getByAddress fails only on an array
			// of the wrong length.
			LOOPBACK_ADDRESS = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
		} catch (UnknownHostException e) {
			// cannot happen!
			throw new InternalError("Failed to resolve loopback address", e);
		}
	}

	static BufferedReader createReader(Socket socket) throws IOException {
		return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
	}

	static BufferedWriter createWriter(Socket socket) throws IOException {
		return new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.US_ASCII));
	}

	/**
	 * newLine writes the platform line separator, which readLine accepts on the other side; flush
	 * sends the line at once instead of leaving it in the buffer.
	 */
	static void writeMessage(BufferedWriter writer, String message) throws IOException {
		writer.write(message);
		writer.newLine();
		writer.flush();
	}
}
