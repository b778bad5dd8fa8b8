/*
 * Builds the URL for an originator-update request and checks the HTTP status of its reply.
 * createURL validates and trims a base URL, then appends a fixed path with the schema and ID.
 * assertResponse turns any non-2xx status into an exception.
 */
package com.soltevo.sanscreen.server.api;

import com.seldania.sanscreen.util.Schema;

import java.net.MalformedURLException;
import java.net.URL;

public class OriginatorUpdateClientUtils {
    public static String createURL(String baseURL, Schema schema, String origanatorID) throws MalformedURLException {

        if (baseURL == null) {
            throw new MalformedURLException("Null baseURL");
        }
        baseURL = baseURL.trim();
        if (!(baseURL.startsWith("http://") || baseURL.startsWith("https://"))) {
            throw new MalformedURLException("Unsupported protocol in base URL: " + baseURL);
        }
        // The URL object is built only so that java.net.URL rejects a base it cannot parse, and
        // the result is then discarded.
        new URL(baseURL);

        if (schema == null) {
            throw new MalformedURLException("Null schema");
        }

        StringBuilder url = new StringBuilder(100);

        url.append(baseURL);

        if (!baseURL.endsWith("/")) {
            url.append('/');
        }
        url.append("compose/originatorUpdate/").append(schema).append('/').append(origanatorID);

        return url.toString();
    }

    public static void assertResponse(int statusCode, String statusMessage, String body, String error) throws Exception {
        // A status from 200 to 299 passes. Any other status throws, with the trimmed error text if
        // given and otherwise a message naming the status.
        if (statusCode >= 200 && statusCode <= 299) {
            return;
        }
        if (error == null) {
            throw new Exception("Server returned HTTP status " + statusCode);
        } else {
            throw new Exception(error.trim());
        }
    }
}
