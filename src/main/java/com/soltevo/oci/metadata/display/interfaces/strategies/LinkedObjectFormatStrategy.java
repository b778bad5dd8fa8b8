/*
 * Formats a name as an HTML link to its object when a URL pattern is registered for the object
 * type; otherwise returns the text unchanged.
 */
package com.soltevo.oci.metadata.display.interfaces.strategies;

import com.soltevo.oci.core.interfaces.MetaDataObjectType;
import com.soltevo.oci.metadata.display.interfaces.FormatStrategy;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class LinkedObjectFormatStrategy implements FormatStrategy, Serializable {

    private static final long serialVersionUID = 4342293473792041171L;

    private Map<MetaDataObjectType, String> objectTypeToUrlPatternMap;

    public LinkedObjectFormatStrategy(Map<MetaDataObjectType, String> objectTypeToUrlPatternMap) {
        this.objectTypeToUrlPatternMap = objectTypeToUrlPatternMap;
    }

    @Override
    public String format(String text, MetaDataObjectType objectType, long objId, boolean exists) {
        String formattedText = text;
        // When exists is false or the type has no pattern, the text comes back raw, not
        // HTML-escaped, and the map is read only when exists is true. Every {id} in the pattern is
        // replaced. Example: pattern "/objects/{id}", id 42 and text "a<b" give <a
        // href="/objects/42">a&lt;b</a>.
        if (exists && objectTypeToUrlPatternMap.containsKey(objectType)) {
            formattedText = "<a href=\"" +
                            objectTypeToUrlPatternMap.get(objectType).replaceAll("\\{id\\}", objId + "") +
                            "\">" + StringEscapeUtils.escapeHtml4(text) + "</a>";
        }

        return formattedText;
    }
}
