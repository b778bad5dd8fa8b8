package com.seldania.commons.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Reads properties kept as one text, in the properties file format ("key=value" lines).
 */
public final class PropertiesEncoderHelper {

    private PropertiesEncoderHelper() {
    }

    /**
     * A null text gives empty properties.
     */
    public static Properties deserializeProperties(String text) {
        Properties properties = new Properties();
        if (text != null) {
            try {
                properties.load(new StringReader(text));
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot read properties from text", e);
            }
        }
        return properties;
    }
}
