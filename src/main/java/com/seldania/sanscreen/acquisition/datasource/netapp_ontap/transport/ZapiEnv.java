/*
 * Serializes ZAPI POST requests to a line-oriented stream and parses them back, identifying each
 * request by a pipe-separated key made of the call name, tag, query and arguments. writeRequest
 * writes the key line, then the headers, then the body. createRequest reads only the key line and
 * rebuilds a ZapiPost, whose key is recomputed through buildRequestKey. The comparator and
 * ZapiPost equality both use that key, so the normalization in cleanTag and buildRequestKey
 * decides which requests count as the same. The isSimLegacy flag is fixed at construction and
 * turns on lower-casing and tag spacing so keys compare case-insensitively.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder.RequestBuilder;
import com.seldania.sanscreen.acquisition.util.stream.ByteUtils;
import com.seldania.sanscreen.acquisition.util.stream.FileChannelInputStream;
import com.seldania.sanscreen.acquisition.util.stream.LineInputStream;
import com.seldania.sanscreen.acquisition.util.stream.LineOutputStream;
import com.seldania.sanscreen.acquisition.util.stream.http.HttpConfig;
import com.seldania.sanscreen.acquisition.util.stream.http.HttpEnv;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicStatusLine;

public class ZapiEnv extends HttpEnv {
	static final ProtocolVersion PROTOCOL_VERSION = new ProtocolVersion("HTTP", 1, 1);
	static final StatusLine STATUS_OK = new BasicStatusLine(PROTOCOL_VERSION, 200, "OK");

	/**
	 * Passed into every ZapiPost built by createRequest, so parsed keys follow the same
	 * normalization mode as this environment.
	 */
	private final boolean isSimLegacy;

	public ZapiEnv(HttpConfig httpConfig, boolean isSimLegacy) {
		super(httpConfig);
		this.isSimLegacy = isSimLegacy;
	}

	@Override
	public void writeRequest(HttpRequestBase request, OutputStream out) throws IOException {

		// Only a ZapiPost carries the precomputed key written as the first line; any other request
		// type is rejected before anything is written.
		if (!(request instanceof ZapiPost)) {
			throw new IllegalArgumentException("Requires ZapiPost request");
		}

		ZapiPost zapiPost = (ZapiPost) request;
		LineOutputStream lineOut = new LineOutputStream(out);

		try {
			// write zapi request sig
			// example: volume-list-info|000_1|<xml>|volume=CLSTR6_AGGR2_TEST_001;
			String requestKey = zapiPost.key;
			lineOut.write(requestKey);
			lineOut.write(ByteUtils.CR_LF);

			// Write the rest of the headers
			Header[] headers = request.getAllHeaders();
			writeHeaders(lineOut, Arrays.asList(headers));

			// Write body content
			writeRequestBody(request, lineOut);
		} finally {
			// Flushes in finally so that whatever was already written still reaches the stream
			// when a header or body write throws.
			lineOut.flush();
		}
	}

	@Override
	public HttpRequestBase createRequest(FileChannelInputStream in) throws IOException {
		URI zapiUri = ZapiClient.buildZapiUriForSim();

		LineInputStream lineIn = new LineInputStream(in);

		// read the header string like this:
		// example: volume-list-info|000_1|<xml>|volume=CLSTR6_AGGR2_TEST_001;
		String line = lineIn.readLine();
		if (line == null) {
			throw new EOFException("Unexpected end of stream");
		}

		// Preserving empty tokens keeps the positions fixed when the tag or query is empty:
		// "op||q|a=b" still yields four tokens with an empty tag.
		String[] tokens = StringUtils.splitPreserveAllTokens(line, '|');
		if (tokens.length < 4) {
			throw new IllegalArgumentException("looks like a TextSimulator recording?  try converting");
		}

		String zapiName = tokens[0];
		String tag = tokens[1];
		String query = tokens[2];

		// Insertion order is kept so the rebuilt key lists arguments in the same order they were
		// recorded.
		Map<String, String> args = new LinkedHashMap<String, String>();
		// StringUtils.split drops empty segments, so an empty argument field gives no pairs. A
		// pair that does not split into exactly two parts, such as "a" or "a=b=c", is silently
		// skipped.
		String[] argPairs = StringUtils.split(tokens[3], ',');
		List<String> instanceUuids = new ArrayList<String>();
		for (String argPair : argPairs) {
			String[] keyVal = StringUtils.split(argPair, '=');
			if (keyVal.length == 2) {
				if (StringUtils.equals("instance-uuids", keyVal[0])) {
					// The instance-uuids argument is stored as one semicolon-joined value; it is
					// split back into a list so buildRequestKey can rejoin it in the same form.
					instanceUuids.addAll(Arrays.asList(StringUtils.split(keyVal[1], ';')));
				} else {
					args.put(keyVal[0], keyVal[1]);
				}
			}
		}
		return new ZapiPost(zapiUri, zapiName, tag, query, args, instanceUuids, isSimLegacy);
	}

	@Override
	public Comparator<HttpRequestBase> getRequestComparator() {
		return new ZapiRequestComparator();
	}

	/**
	 * Custom zapi request comparator
	 * 
	 */
	public static class ZapiRequestComparator implements Comparator<HttpRequestBase> {
		@Override
		public int compare(HttpRequestBase zapiPost1, HttpRequestBase zapiPost2) {
			String sig1 = getZapiSig(zapiPost1);
			String sig2 = getZapiSig(zapiPost2);
			return sig1.compareTo(sig2);
		}

		/**
		 * Return the ZAPI signature (the request key).
		 * 
		 * @param requestBase
		 * @return ZAPI signature
		 */
		private String getZapiSig(HttpRequestBase requestBase) {
			ZapiPost zapiPost = (ZapiPost) requestBase;
			// example: volume-list-info|000_1|<xml>|volume=CLSTR6_AGGR2_TEST_001;
			return zapiPost.key;
		}
	}

	/**
	 * Returns "" for null or empty input. Otherwise it collapses whitespace runs and trims, so
	 * "<a>\n  <b> " becomes "<a> <b>". In legacy mode it also spaces adjacent tags and
	 * lower-cases, so "<A><B>" becomes "<a> <b>".
	 */
	public static String cleanTag(String tag, boolean isSimLegacy) {
		if (StringUtils.isEmpty(tag)) {
			return "";
		}

		// Collapse all runs of whitespace between tag elements into a single space.
		String noWsTag = StringUtils.replacePattern(tag, "\\s+", " ").trim();

		if (isSimLegacy) {
			noWsTag = StringUtils.replace(noWsTag, "><", "> <");
			// Legacy simulation compares tags case-insensitively.
			noWsTag = StringUtils.lowerCase(noWsTag);
		}

		return noWsTag;
	}

	/**
	 * Builds the key from a RequestBuilder. Arguments become key=value entries, followed by one
	 * instance-uuids entry and then the CLI args key when present, all joined by commas. In legacy
	 * mode, argument values, the CLI key and the query are lower-cased.
	 */
	public static String buildRequestKey(RequestBuilder requestBuilder, String tag, boolean isSimLegacy) {
		Map<String, String> args = requestBuilder.getArgs();
		List<String> argsStrings = new ArrayList<String>();
		for (Map.Entry<String, String> argEntry : args.entrySet()) {

			String argVal = isSimLegacy ? StringUtils.lowerCase(argEntry.getValue()) : argEntry.getValue();

			argsStrings.add(String.format("%s=%s", argEntry.getKey(), argVal));
		}

		List<String> instanceUuids = requestBuilder.getInstanceUuids();
		if (!instanceUuids.isEmpty()) {
			argsStrings.add("instance-uuids=" + StringUtils.join(instanceUuids, ";"));
		}

		String cliArgsKey = requestBuilder.getCliArgsKey();
		if (!StringUtils.isEmpty(cliArgsKey)) {
			// legacy simulation is case insensitive
			if (isSimLegacy) {
				cliArgsKey = cliArgsKey.toLowerCase();
			}
			argsStrings.add(cliArgsKey);
		}

		String queryStringRaw = requestBuilder.getQueryString();

		String queryString = isSimLegacy ? queryStringRaw.toLowerCase() : queryStringRaw;

		String argsString = StringUtils.join(argsStrings.toArray(), ',');

		// example: volume-list-info|000_1|<xml>|volume=CLSTR6_AGGR2_TEST_001;
		return String.format("%s|%s|%s|%s", requestBuilder.zapiName, cleanTag(tag, isSimLegacy), queryString, argsString);
	}

	/**
	 * Builds the key from already parsed parts. Unlike the builder overload, the query is left as
	 * given and no CLI args key is added. In legacy mode, only system-cli calls have the whole
	 * argument string lower-cased, keys included.
	 */
	public static String buildRequestKey(String zapiName, String tag, String query, Map<String, String> args,
			List<String> instanceUuids, boolean isSimLegacy) {
		List<String> argsStrings = new ArrayList<String>();
		for (Map.Entry<String, String> argEntry : args.entrySet()) {

			String argVal = isSimLegacy ? StringUtils.lowerCase(argEntry.getValue()) : argEntry.getValue();

			argsStrings.add(String.format("%s=%s", argEntry.getKey(), argVal));
		}

		if (!instanceUuids.isEmpty()) {
			argsStrings.add("instance-uuids=" + StringUtils.join(instanceUuids, ";"));
		}

		String argsString = StringUtils.join(argsStrings.toArray(), ',');
		if (isSimLegacy && "system-cli".equals(zapiName)) {
			// legacy simulation is case insensitive for system-cli
			argsString = argsString.toLowerCase();
		}

		return String.format("%s|%s|%s|%s", zapiName, cleanTag(tag, isSimLegacy), query, argsString);
	}
}
