/*
 * Turns an enum-keyed map of ID strings into an immutable key. The constructor hands the map to
 * the inner KeyIDs, which checks and copies it, and then derives an interned resource-key string
 * from that copy. Equality, hashing and ordering all go through KeyIDs, so two keys of the same
 * class with equal field maps are equal whatever their keyType. Fields are always iterated in enum
 * declaration order, as EnumMap guarantees, so the first declared field has a special place in the
 * resource key.
 */
package com.seldania.sanscreen.acquisition.schema;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public abstract class KeyBase<E extends Enum<E>> implements Key<KeyBase<E>> {

    private final String keyType;
    private final KeyIDs<E> idValues;
    private final String resourceKey;

    public KeyBase(String keyType, EnumMap<E, String> idValues) {
        this(keyType, idValues, null);
    }

    public KeyBase(String keyType, EnumMap<E, String> idValues, EnumSet<E> emptyAbleFields) {
        // keyType must be assigned before KeyIDs is built, because the inner class's error
        // messages read it.
        this.keyType = keyType;
        this.idValues = new KeyIDs<>(idValues, emptyAbleFields);
        // This runs after idValues is assigned because buildResourceKey reads the validated copy,
        // not the caller's map.
        resourceKey = buildResourceKey();
    }

    public abstract String getOcieUUID();

    public String getID(E key) {
        return idValues.idValueMap.get(key);
    }

    public String getResourceKey() {
        return resourceKey;
    }
    
    private String buildResourceKey() {
        boolean isClusterUUIDField = true;
        String resourceKey = "";
        for (Map.Entry<E, String> fieldEntry : idValues.idValueMap.entrySet()) {
            E key = fieldEntry.getKey();
            String value = fieldEntry.getValue();
            // The first field in enum order is written raw, and each later field goes through
            // cleanKeyFieldValue. Example: {CLUSTER="c1", NAME="vol 1"} with keyType "Volume"
            // gives c1:type=Volume,NAME="vol 1".
            if (isClusterUUIDField) {
                resourceKey += value + ":type=" + keyType;
                isClusterUUIDField = false;
            } else {
                String cleanValue = cleanKeyFieldValue(value);
                resourceKey += "," + key + "=" + cleanValue;
            }
        }
        // Interning makes equal resource keys share one String instance.
        return resourceKey.intern();
    }

    /**
     * Quotes a key field value if the value contains spaces, is empty or has other characters that need escaping.
     * @param keyFieldValue the raw key field value
     * @return the value, quoted and escaped as needed
     */
    protected String cleanKeyFieldValue(String keyFieldValue) {
        String cleanKeyFieldValue = keyFieldValue;
        boolean needsQuotes = false;
        if (cleanKeyFieldValue.isEmpty()) {
            needsQuotes = true;
        } else if (cleanKeyFieldValue.contains(" ") || 
                cleanKeyFieldValue.contains(",") || 
                cleanKeyFieldValue.contains("=") || 
                cleanKeyFieldValue.contains(":") || 
                cleanKeyFieldValue.contains("*") || 
                cleanKeyFieldValue.contains("?")) {
            needsQuotes = true;
        }
        
        // A backslash is doubled but does not by itself force quotes, while a double quote both
        // forces quotes and is escaped. Example: C:\x contains ':' and becomes "C:\\x", and a"b
        // becomes "a\"b".
        if (cleanKeyFieldValue.contains("\\")) {
            cleanKeyFieldValue = cleanKeyFieldValue.replaceAll("\\\\", "\\\\\\\\"); // \ --> \\
        }
        if (cleanKeyFieldValue.contains("\"")) {
            needsQuotes = true;
            cleanKeyFieldValue = cleanKeyFieldValue.replace("\"", "\\\"");
        }
        
        if (needsQuotes) {
            cleanKeyFieldValue = "\"" + cleanKeyFieldValue + "\"";
        } 
        
        return cleanKeyFieldValue;
    }
    
    private String getDotSeparatedFields() {
        String dotSeparatedFields = "";
        for (String value : idValues.idValueMap.values()) {
            dotSeparatedFields += value + ".";
        }
        // This drops the trailing dot. It cannot fail on an empty string, because KeyIDs rejects
        // an empty map, so at least one value and one dot exist. Example: values x and y give x.y.
        return dotSeparatedFields.substring(0, dotSeparatedFields.length() - 1);
    }

    protected String getFQID() {
        return getDotSeparatedFields();
    }

    public static String getOcieUUIDOrNull(KeyBase k) {
        return k == null ? null : k.getOcieUUID();
    }
    
    @Override
    public int compareTo(KeyBase<E> o) {
        // Only the field maps are compared here; keyType plays no part.
        return idValues.compareTo(o.idValues);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The classes must match exactly, so a subclass key never equals a key of its parent
        // class.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        KeyBase<?> keyBase = (KeyBase<?>) obj;
        if (!idValues.equals(keyBase.idValues))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return idValues.hashCode();
    }

    @Override
    public String toString() {
        return getResourceKey();
    }

    public final class KeyIDs<F extends Enum<F>> implements Comparable<KeyIDs<F>> {
        private final EnumMap<F, String> idValueMap;
        final EnumSet<F> emptyAbleFields;

        private KeyIDs(EnumMap<F, String> idValueMap, EnumSet<F> emptyAbleFields) {
            // This check must come before EnumSet.copyOf on the key set, which cannot build a set
            // from an empty collection that is not an EnumSet.
            if (idValueMap == null || idValueMap.size() < 1) {
                throw new IllegalArgumentException(keyType + " key fields may not be null or empty.");
            }

            if (emptyAbleFields == null) {
                // When no set is supplied, copying the key set and then clearing it gives an empty
                // set of the right enum type, so no field may be empty.
                this.emptyAbleFields = EnumSet.copyOf(idValueMap.keySet());
                this.emptyAbleFields.clear();
            } else {
                this.emptyAbleFields = EnumSet.copyOf(emptyAbleFields);
            }
            // The copy starts with the caller's values, and each one is then replaced by its
            // interned form.
            this.idValueMap = new EnumMap<>(idValueMap);
            for (Map.Entry<F,String> fieldEntry : idValueMap.entrySet()) {
                F key = fieldEntry.getKey();
                String value = fieldEntry.getValue();
                if (value == null) {
                    throw new NullPointerException(keyType + " key field '" + key + "' may not be null.");
                }
                if (value.isEmpty() && !this.emptyAbleFields.contains(key)) {
                    throw new IllegalArgumentException(keyType + " key field '" + key + "' may not be empty.");
                }

                this.idValueMap.put(key, value.intern());
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }
            KeyIDs<?> keyIds = (KeyIDs<?>) obj;
            if (!idValueMap.equals(keyIds.idValueMap))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            return idValueMap.hashCode();
        }

        @Override
        public int compareTo(KeyIDs<F> o) {
            // A key with fewer fields sorts first. If the sizes are equal, values are compared
            // field by field in enum order and the first difference decides. Example:
            // {A="a",B="b"} against {A="a",B="c"} gives a negative result from comparing "b" with
            // "c".
            int sizeCompare = idValueMap.size() - o.idValueMap.size();
            if (sizeCompare != 0) {
                return sizeCompare;
            }

            for (Map.Entry<F,String> fieldEntry : idValueMap.entrySet()) {
                F key = fieldEntry.getKey();
                String thisVal = fieldEntry.getValue();
                String otherVal = o.idValueMap.get(key);

                int valCompare = thisVal.compareTo(otherVal);
                if (valCompare != 0) {
                    return valCompare;
                }
            }

            return 0;
        }

    }
}
