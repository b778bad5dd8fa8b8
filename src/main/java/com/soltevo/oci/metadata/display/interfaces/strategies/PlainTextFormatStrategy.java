/*
 * Format strategy that ignores the object type, the id and the exists flag, and returns the text
 * as given, without escaping.
 */
package com.soltevo.oci.metadata.display.interfaces.strategies;

import com.soltevo.oci.core.interfaces.MetaDataObjectType;
import com.soltevo.oci.metadata.display.interfaces.FormatStrategy;

import java.io.Serializable;

public class PlainTextFormatStrategy implements FormatStrategy, Serializable {

    private static final long serialVersionUID = -3820703458296091568L;

    @Override
    public String format(String text, MetaDataObjectType objectType, long objId, boolean exists) {
        return text;
    }
}
