/*
 * Collects one configuration object's properties while they are read, and lets handlers read them
 * back as lists or as single values.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One object of the device configuration: its type and its named properties, each with the list
 * of its values in the order they were read. A property may repeat, e.g. one "tier" value per tier.
 */
public class ConfigurationObject {
    private final String type;
    /**
     * LinkedHashMap keeps property names in the order they first appeared, and each list keeps its
     * values in order.
     */
    private final Map<String, List<String>> properties = new LinkedHashMap<>();

    public ConfigurationObject(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void addPropertyValue(String name, String value) {
        // Repeated names accumulate values: adding "tier"="a" and then "tier"="b" gives ["a",
        // "b"].
        properties.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
    }

    /**
     * @return the values of the property, or null when the object does not have it.
     */
    public List<String> getPropertyValues(String name) {
        return properties.get(name);
    }

    /**
     * @return the single value of the property, or null when the object does not have it.
     * @throws IllegalArgumentException when the property has more than one value.
     */
    public String getPropertyOnlyValue(String name) {
        List<String> values = properties.get(name);
        if (values == null || values.isEmpty()) {
            return null;
        }
        // For example, "tier" holding ["a", "b"] throws here, while ["a"] returns "a".
        if (values.size() > 1) {
            throw new IllegalArgumentException("Property '" + name + "' of " + type + " has " + values.size() + " values");
        }
        return values.get(0);
    }

    public Set<String> getPropertyKeys() {
        // Returns the map's live key view, so later adds and removes show through it.
        return properties.keySet();
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }
}
