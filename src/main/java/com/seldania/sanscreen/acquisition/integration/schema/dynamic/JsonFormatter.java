/*
 * Wraps json-simple's string escaping for code that writes JSON text by hand.
 */
package com.seldania.sanscreen.acquisition.integration.schema.dynamic;

import org.json.simple.JSONValue;

/**
 * Helpers for formatters that build JSON text themselves.
 */
public class JsonFormatter {

    /**
     * Escapes a string so it can be placed between the quotes of a JSON string: quotes,
     * backslashes, slashes and control characters are escaped.
     */
    public static String escapeJson(String value) {
        // Adds no quotes: a"b becomes a\"b, and the caller supplies the surrounding quotes.
        return JSONValue.escape(value);
    }
}
