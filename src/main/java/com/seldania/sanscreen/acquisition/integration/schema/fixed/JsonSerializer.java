package com.seldania.sanscreen.acquisition.integration.schema.fixed;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONValue;

/**
 * This class is used for providing serialization and deserialization hints for JSON values.
 * By default, it does not provide much value, but it can be extended by datasources to improve
 * results.
 */
public class JsonSerializer {
    /**
     * name is not read here, but overriding subclasses receive it. A JSON number read for an int
     * field is truncated, so 3.7 becomes 3. Values that are not numbers pass through unchanged.
     */
    public Object readJsonValue(String name, Object value, Class<?> type) {
        // Numbers read from JSON do not carry the field's numeric type,
        // so convert them to the type the field expects.

        if (value instanceof Number) {
            if ((type == Integer.class) || (type == int.class)) {
                return ((Number) value).intValue();
            }
            else if ((type == Long.class) || (type == long.class)) {
                return ((Number) value).longValue();
            }
            else if ((type == Float.class) || (type == float.class)) {
                return ((Number) value).floatValue();
            }

            // For any other numerical datatype, we simply return the double value.
            return ((Number) value).doubleValue();
        }

        return value;
    }

    /**
     * A collection is flattened to one string, so [a, b] becomes "a, b". An enum is written
     * through toString(). Everything else goes to JSONValue as is.
     */
    public void writeJsonValue(String name, Object value, Writer out) throws IOException {
        if (value instanceof Collection) {
            value = StringUtils.join((Collection) value, ", ");
        }
        else if (value instanceof Enum) {
            value = value.toString();
        }

        JSONValue.writeJSONString(value, out);
    }
}
