/*
 * Converts between a recorded text form of HTTP exchanges and Apache HttpClient request and
 * response objects, and writes them back in the same layout. Reading parses a start line and
 * header lines up to a blank line. Request bodies are copied into memory, while a response body is
 * left in the file and referenced by channel offset and size. Writing emits the start line,
 * headers with masked values hidden, a blank line and the body, using CRLF throughout. The
 * config's recordRequestBody switch controls whether request bodies are read, written and
 * compared. The comparator orders requests by method, URI and optionally body.
 */
package com.seldania.sanscreen.acquisition.util.stream.http;

import com.seldania.sanscreen.acquisition.util.stream.BaseEnv;
import com.seldania.sanscreen.acquisition.util.stream.ByteUtils;
import com.seldania.sanscreen.acquisition.util.stream.FileChannelInputSource;
import com.seldania.sanscreen.acquisition.util.stream.FileChannelInputStream;
import com.seldania.sanscreen.acquisition.util.stream.LineInputStream;
import com.seldania.sanscreen.acquisition.util.stream.LineOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.RequestLine;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicLineParser;
import org.apache.log4j.Logger;

public class HttpEnv extends BaseEnv<HttpRequestBase, HttpResponse> {

	private final static Logger logger = Logger.getLogger( HttpEnv.class );

	private final HttpConfig config;
	private final Comparator<HttpRequestBase> requestComparator;

	public HttpEnv(HttpConfig config) {
		this.config = config;
		this.requestComparator = new BasicRequestComparator(config);
	}
	@Override
	public Comparator<HttpRequestBase> getRequestComparator() {
		return requestComparator;
	}
	/**
	 * Header lines are split at the first colon, so "Host: a:8080" gives name "Host" and value
	 * "a:8080". Lines with no colon or a leading colon are logged and skipped rather than failing
	 * the parse, unlike createResponse. The header block ends at the first empty line or at end of
	 * stream.
	 */
	@Override
	public HttpRequestBase createRequest(FileChannelInputStream in) throws IOException {
		LineInputStream lineIn = new LineInputStream( in );
		String line = lineIn.readLine();
		if (line == null) {
			// Unexpected end of stream
			throw new EOFException( "Unexpected end of stream" );
		}
		try {
			RequestLine requestLine = BasicLineParser.parseRequestLine( line, BasicLineParser.INSTANCE );
			HttpRequestBase request = createRequest( requestLine );
			while (StringUtils.isNotEmpty( line = lineIn.readLine() )) {
				int index = line.indexOf( ':' );
				if (index > 0) {
					String name = line.substring( 0, index ).trim();
					String value = line.substring( index + 1 ).trim();
					request.addHeader( name, value );
				}
				else {
					logger.warn("Invalid HTTP header line: " + line);
				}
			}
			// Only POST and PUT requests carry an entity; everything after the blank line becomes
			// the body, and an empty remainder leaves the request without an entity.
			if (config.isRecordRequestBody() && request instanceof HttpEntityEnclosingRequestBase) {
				// The whole input size is an upper bound on the body length, so it serves as the
				// initial buffer capacity.
				ByteArrayOutputStream bodyOut = new ByteArrayOutputStream((int)in.getSize());
				IOUtils.copy( lineIn, bodyOut );
				if (bodyOut.size() > 0) {
					((HttpEntityEnclosingRequestBase)request).setEntity( new ByteArrayEntity( bodyOut.toByteArray() ) );
				}
			}
			return request;
		}
		catch (ParseException e) {
			throw new IOException( "Failed to parse status line: " + line, e );
		}
	}
	/**
	 * Only GET, HEAD, DELETE, POST and PUT are mapped; any other method name, or a null one,
	 * raises IOException.
	 */
	protected HttpRequestBase createRequest(RequestLine requestLine) throws IOException {
		String method = requestLine.getMethod();
		if (method != null) {
			switch (method) {
				case HttpGet.METHOD_NAME:				
					return new HttpGet( requestLine.getUri() );
				case HttpHead.METHOD_NAME:				
					return new HttpHead( requestLine.getUri() );
				case HttpDelete.METHOD_NAME:				
					return new HttpDelete( requestLine.getUri() );
				case HttpPost.METHOD_NAME:				
					return new HttpPost( requestLine.getUri() );
				case HttpPut.METHOD_NAME:				
					return new HttpPut( requestLine.getUri() );
			}
		}
		throw new IOException("Unsupported HTTP method: " + method);
	}
	/**
	 * Header bytes are counted so the body can be located in the underlying file without copying
	 * it. For example, a status line "HTTP/1.1 200 OK" (15 chars plus CRLF = 17), one header "A:
	 * b" (4 + 2 = 6) and the blank line (2) give headerSize 25, so the body starts at offset + 25
	 * with size getSize() - 25. Unlike request parsing, a malformed header line fails the whole
	 * parse.
	 */
	@Override
	public HttpResponse createResponse(FileChannelInputStream in) throws IOException {
		LineInputStream lineIn = new LineInputStream( in );
		long headerSize = 0;
		String line = lineIn.readLine();
		if (line == null) {
			// Unexpected end of stream
			throw new EOFException( "Unexpected end of stream" );
		}
		headerSize += line.length() + lineIn.getEolLength();
		StatusLine statusLine;
		try {
			statusLine = BasicLineParser.parseStatusLine( line, BasicLineParser.INSTANCE );
		}
		catch (ParseException e) {
			throw new IOException( "Failed to parse status line: " + line, e );
		}
		List<Header> headers = new ArrayList<>(  );
		while (StringUtils.isNotEmpty( line = lineIn.readLine() )) {
			headerSize += line.length() + lineIn.getEolLength();
			try {
				Header header = BasicLineParser.parseHeader( line, BasicLineParser.INSTANCE );
				headers.add(header);
			}
			catch (ParseException e) {
				throw new IOException( "Failed to parse header line: " + line, e );
			}
		}
		headerSize += lineIn.getEolLength(); // Empty line

		HttpResponse response = new BasicHttpResponse( statusLine );
		response.setHeaders( headers.toArray( new Header[headers.size()] ));
		// A non-positive remainder yields the shared EMPTY entity, so the returned response never
		// has a null entity.
		long bodySize = in.getSize() - headerSize;
		if (bodySize > 0) {
			// The entity reads the file region lazily from the channel each time its content is
			// opened, so the body is not held in memory.
			response.setEntity( new InputSourceEntity( new FileChannelInputSource( in.getChannel(), in.getOffset() + headerSize, 
					bodySize ), bodySize) );
		}
		else {
			response.setEntity( InputSourceEntity.EMPTY );
		}
		return response;
	}
	
	/**
	 * The stream is flushed but not closed, leaving the caller's stream open for further writes.
	 */
	@Override
	public void writeRequest(HttpRequestBase request, OutputStream out) throws IOException {
		LineOutputStream lineOut = new LineOutputStream(out);
		try {
			lineOut.write( request.getRequestLine().toString() );
			lineOut.write( ByteUtils.CR_LF );
			writeHeaders(lineOut, Arrays.asList(request.getAllHeaders()) );
			writeRequestBody(request, lineOut);
		}
		finally {
			lineOut.flush();
		}		
	}

	/**
	 * Writes a body only when recording is enabled and the request carries an entity; a
	 * non-repeatable entity raises IllegalArgumentException before anything is written.
	 */
	protected void writeRequestBody(HttpRequestBase request, LineOutputStream lineOut) throws IOException {
		if (config.isRecordRequestBody()) {
			HttpEntity entity = getHttpEntity( request );
			if (entity != null) {
				checkRepeatable( entity );
				entity.writeTo( lineOut );
			}
		}
	}
	/**
	 * Returns false when there is no entity; otherwise returns true exactly when the entity is not
	 * repeatable. The stream is closed quietly in a finally block, unlike writeRequest, which only
	 * flushes.
	 */
	@Override
	public boolean writeResponse(HttpResponse response, OutputStream out) throws IOException {
		LineOutputStream lineOut = new LineOutputStream(out);
		try {
			lineOut.write( response.getStatusLine().toString() );
			lineOut.write( ByteUtils.CR_LF );
			writeHeaders(lineOut, Arrays.asList( response.getAllHeaders() ) );
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return false;
			}
			InputStream in = null;
			try {				
				IOUtils.copy( in = entity.getContent(), lineOut );
				return !entity.isRepeatable();
			}
			finally {
				IOUtils.closeQuietly( in );
			}
		}
		finally {
			IOUtils.closeQuietly(lineOut);
		}
	}
	/**
	 * A masked header keeps its name but has its value replaced, e.g. "Authorization: Basic x" is
	 * written as "Authorization: ********". The trailing CRLF ends the header block even when
	 * there are no headers.
	 */
	protected void writeHeaders(LineOutputStream lineOut, Iterable<Header> headers) throws IOException {
		for (Header header : headers ) {
			if (config.isMaskedHeader(header.getName())) {
				lineOut.write(header.getName());
				lineOut.write(": ********");
			}
			else {
				lineOut.write( header.toString() );
			}
			lineOut.write( ByteUtils.CR_LF );
		}
		lineOut.write( ByteUtils.CR_LF );
	}
	/**
	 * Returns null for GET, HEAD and DELETE requests, which cannot carry an entity.
	 */
	public static HttpEntity getHttpEntity(HttpRequestBase req) {
		return req instanceof HttpEntityEnclosingRequestBase ? ((HttpEntityEnclosingRequestBase)req).getEntity() : null;
	}
	private static void checkRepeatable(HttpEntity entity) {
		if (!entity.isRepeatable()) {
			throw new IllegalArgumentException("HTTP entity must be repeatable: " + entity);
		}
	}
	/**
	 * Orders requests by method name, then by URI string, then by body bytes when recording is
	 * enabled; headers are never compared. For example, "GET" sorts before "POST", and a request
	 * without an entity sorts before one with an entity.
	 */
	public static class BasicRequestComparator implements Comparator<HttpRequestBase> {
		private final HttpConfig config;
		public BasicRequestComparator(HttpConfig config) {
			this.config = config;
		}
		@Override
		public int compare(HttpRequestBase req1, HttpRequestBase req2) {

			// Compare method
			int cmp = req1.getMethod().compareTo( req2.getMethod() );
			if (cmp != 0) {
				return cmp;
			}
			
			// Compare URI
			URI uri1 = req1.getURI();
			URI uri2 = req2.getURI();
			cmp = uri1.toString().compareTo( uri2.toString() );
			if (cmp != 0) {
				return cmp;
			}

			// Compare request body
			if (config.isRecordRequestBody()) {
				HttpEntity entity1 = getHttpEntity( req1 );
				HttpEntity entity2 = getHttpEntity( req2 );
				if (entity1 != null) {
					if (entity2 == null) {
						return +1;
					}
					// Both bodies must be repeatable because their content is opened here and may
					// also be written by writeRequestBody.
					checkRepeatable(entity1);
					checkRepeatable(entity2);
					try {
						return ByteUtils.compareStreams( entity1.getContent(), entity2.getContent() );
					}
					catch (IOException e) {
						// Comparator.compare cannot throw checked exceptions, so a read failure is
						// rethrown unchecked.
						throw new IllegalStateException("Failed to read HTTP entities: " + e.getMessage(), e);
					}
				}
				else
				if (entity2 != null) {
					return -1;
				}
			}
			
			// No difference found
			return 0;
		}
	}
	
}
