/*
 * Maps enumeration groups and values to display names through a Properties table. getDefaults
 * builds the shared instance from the class path resource on first use and returns that same
 * instance afterwards. getAttributes joins group and value with a dot and wraps any match in a new
 * Attributes object.
 */
package com.seldania.util.enumeration;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * Display attributes of enumeration values, looked up by group (an enum class name or a type id
 * column such as "RedundancyId") and value (a constant name or type id). The defaults are read
 * once from the resource enum-presentation.properties on the class path, one line
 * "group.value=display name" each; a value with no line has no attributes, and callers then show
 * the raw name.
 */
public class EnumPresentation {

    private static final String RESOURCE = "/enum-presentation.properties";

    /**
     * Set lazily under the class lock in getDefaults; it stays null after a failed read, so the
     * next call tries the read again.
     */
    private static EnumPresentation defaults;

    private final Properties names;

    /**
     * The display attributes of one value.
     */
    public static class Attributes implements Serializable {
        private static final long serialVersionUID = 1L;

        public final String name;

        public Attributes(String name) {
            this.name = name;
        }
    }

    public EnumPresentation(Properties names) {
        this.names = names;
    }

    public static synchronized EnumPresentation getDefaults() {
        if (defaults == null) {
            Properties names = new Properties();
            try (InputStream in = EnumPresentation.class.getResourceAsStream(RESOURCE)) {
                // A missing resource is not an error: names stays empty and every lookup returns
                // null.
                if (in != null) {
                    names.load(in);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + RESOURCE, e);
            }
            defaults = new EnumPresentation(names);
        }
        return defaults;
    }

    /**
     * Null when the value has no display name.
     */
    public Attributes getAttributes(String group, String value) {
        // Example: group com.seldania.sanscreen.types.ObjectType with value HOST reads the key
        // com.seldania.sanscreen.types.ObjectType.HOST.
        String name = names.getProperty(group + "." + value);
        return name != null ? new Attributes(name) : null;
    }
}
