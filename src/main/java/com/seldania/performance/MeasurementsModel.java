package com.seldania.performance;

import com.seldania.performance.interfaces.data.PerformanceMeasurementType;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the measurement models: the values of one sample, by measurement name (such as
 * "iops.read"). The subclasses give typed accessors over this map; MeasurementsJsonConverter
 * writes and reads the map as JSON.
 */
public class MeasurementsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, Object> map = new LinkedHashMap<String, Object>();

    public MeasurementsModel() {
    }

    public Map<String, Object> getMap() {
        return map;
    }

    /**
     * Replaces the values with those of the given map (a null map leaves none).
     */
    public void setMap(Map<String, Object> map) {
        this.map = map != null ? new LinkedHashMap<String, Object>(map) : new LinkedHashMap<String, Object>();
    }

    /**
     * Returns the value the name held before, or null.
     */
    public Object setValue(String name, Object value) {
        return map.put(name, value);
    }

    public Object setValue(PerformanceMeasurementType type, Object value) {
        return setValue(type.getName(), value);
    }

    public Object getValue(String name) {
        return map.get(name);
    }

    /**
     * The value as a double: a number as is, a text parsed; -1 when it is missing or not a number.
     */
    public double getDoubleValueOrNegativeOne(String name) {
        Object value = map.get(name);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value != null) {
            try {
                return Double.parseDouble(value.toString());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

}
