/*
 * Holds name-to-value items in insertion order, plus a loaded flag that this class never sets
 * itself. putItem replaces any earlier value with the same name.
 */
package com.soltevo.oci.common.data;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The extended attributes of one object, by name, and whether they have been loaded.
 */
public class ExtendedAttributeData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> items = new LinkedHashMap<String, Object>();

    private boolean loaded;

    public void putItem(String name, Object value) {
        items.put(name, value);
    }

    public Map<String, Object> getItems() {
        return items;
    }

    /**
     * Empties the items but leaves loaded unchanged; call setLoaded separately to reset the flag.
     */
    public void clear() {
        items.clear();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
