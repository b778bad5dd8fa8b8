package com.soltevo.oci.metadata.display.interfaces;

import com.soltevo.oci.core.interfaces.MetaDataObjectType;

/**
 * Turns description text into its display form. Implementations may ignore the type, id and exists
 * flag entirely.
 */
public interface FormatStrategy {

    /**
     *
     * @param text The target text to format
     * @param objectType The object type being formatted
     * @param objId The object Id being formatted
     * @param exists allows to pass an artificial condition that must be true for the formatting to occur
     * @return the formatted String
     */
    public String format(String text, MetaDataObjectType objectType, long objId, boolean exists);
}
