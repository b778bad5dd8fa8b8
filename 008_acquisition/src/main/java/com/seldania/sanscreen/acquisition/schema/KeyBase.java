/*
 * Builds immutable identity keys from an enum-keyed map of ID field values. The constructor passes
 * the map to the inner KeyIDs, which checks and copies it. It then derives a resource-key string
 * from that copy, and toString returns the same string. Equality, hashing and ordering all go
 * through KeyIDs, so two keys match when they are the same concrete class with equal field maps,
 * whatever their keyType. Subclasses supply getOcieUUID.
 */
package com.seldania.sanscreen.acquisition.schema;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public abstract class KeyBase<E extends Enum<E>> implements Key<KeyBase<E>> {

	private final KeyIDs<E> idValues;
    private final String keyType;
    private final String resourceKey;

    public KeyBase(String keyType, EnumMap<E,String> idValues) {
        this(keyType, idValues, null);
    }

    /**
     * emptyAbleFields names the fields allowed to hold an empty string; passing null allows none.
     */
    public KeyBase(String keyType, EnumMap<E,String> idValues, EnumSet<E> emptyAbleFields) {
        this.keyType = keyType;
        this.idValues = new KeyIDs<E>(idValues, emptyAbleFields);
        // This must run last, because buildResourceKey reads both keyType and idValues and needs
        // them assigned first.
        this.resourceKey = buildResourceKey();
    }

    public abstract String getOcieUUID();

    public String getID(E key) {
        return idValues.idValueMap.get(key);
    }

    public String getResourceKey() {
    	return resourceKey;
    }

    /**
     * EnumMap iterates in enum declaration order, so the first declared field present is written
     * raw followed by the type, and each later field becomes an escaped key=value pair. Example:
     * fields CLUSTER="c1" and NAME="my vol" with keyType "Volume" give c1:type=Volume,NAME="my
     * vol".
     */
    private String buildResourceKey() {
        boolean isClusterUUIDField = true;
        String resourceKey = "";

        for (Map.Entry<E,String> fieldEntry: idValues.idValueMap.entrySet()) {
        	E key = fieldEntry.getKey();
            String value = fieldEntry.getValue();

            if (isClusterUUIDField) {
            	resourceKey += value + ":type=" + keyType;
            	isClusterUUIDField = false;
            } else {
            	String cleanValue = cleanKeyFieldValue(value);
            	resourceKey += "," + key + "=" + cleanValue;
            }
        }
        // Interning lets equal resource keys share one String instance.
        return resourceKey.intern();
    }

	/**
	 * The value is quoted when it is empty or holds a space, comma, equals sign, colon, asterisk,
	 * question mark or double quote, so it cannot clash with the separators the resource key
	 * itself uses. Example: a "b" becomes "a \"b\"".
	 */
	protected String cleanKeyFieldValue(String keyFieldValue) {
		String cleanKeyFieldValue = keyFieldValue;
		boolean needsQuotes = false;
		if (cleanKeyFieldValue.isEmpty()) {
			needsQuotes = true;
		} else if (cleanKeyFieldValue.contains(" ") || cleanKeyFieldValue.contains(",")
				|| cleanKeyFieldValue.contains("=") || cleanKeyFieldValue.contains(":")
				|| cleanKeyFieldValue.contains("*") || cleanKeyFieldValue.contains("?")) {
			needsQuotes = true;
		}
		// Backslashes are doubled before quotes are escaped, so a\b becomes a\\b and a"b becomes a\"b.
		if (cleanKeyFieldValue.contains("\\")) {
			cleanKeyFieldValue = cleanKeyFieldValue.replaceAll("\\\\", "\\\\\\\\");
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

    /**
     * The field values are joined with dots in enum order, so c1 and vol1 give c1.vol1, and the
     * trailing dot is then cut off. The string is never empty here because KeyIDs rejects an empty
     * map.
     */
    private String getDotSeparatedFields() {

    	String dotSeparatedFields = "";

        for (String value: idValues.idValueMap.values()) {
        	dotSeparatedFields += value + '.';
        }

        return dotSeparatedFields.substring(0, dotSeparatedFields.length() - 1);
    }

    protected String getFQID() {
    	return getDotSeparatedFields();
	}

    /**
     * A null key yields null here instead of throwing.
     */
    public static String getOcieUUIDOrNull(KeyBase k) {
    	return k == null ? null : k.getOcieUUID();
    }

	/**
	 * Keys are ordered by number of fields first, then field by field in enum order using String
	 * comparison.
	 */
	@Override
    public int compareTo(KeyBase<E> o) {
		return idValues.compareTo(o.idValues);
    }
	/**
	 * keyType is not compared, so two keys of the same class with the same field values are equal
	 * even if their type strings differ.
	 */
	@Override
    public boolean equals(Object o) {
        if (this == o) {
        	return true;
        }
        if (o == null || getClass() != o.getClass()) {
        	return false;
        }

        KeyBase keyBase = (KeyBase) o;

        if (!idValues.equals(keyBase.idValues)) {
        	return false;
        }
        return true;
    }
	/**
	 * The hash is built from the field map alone, which keeps it consistent with equals.
	 */
	@Override
    public int hashCode() {
        return idValues.hashCode();
    }

	@Override
	public String toString() {
		return getResourceKey();
	}

	/**
	 * This is a non-static inner class, so its error messages can name the enclosing key's
	 * keyType. It validates and holds the field map behind a key.
	 */
	public final class KeyIDs<F extends Enum<F>> implements Comparable<KeyIDs<F>> {
	    private final EnumMap<F, String> idValueMap;
	    final EnumSet<F> emptyAbleFields;

		private KeyIDs(EnumMap<F, String> idValueMap, EnumSet<F> emptyAbleFields) {
	        if (idValueMap == null || idValueMap.size() < 1) {
	            throw new IllegalArgumentException(keyType + " key fields may not be null or empty.");
	        }

	        // EnumSet.copyOf on a plain collection needs at least one element to learn the enum
	        // type, which the size check above guarantees. Clearing the set afterwards leaves it
	        // empty, meaning no field may be empty.
	        if (emptyAbleFields == null) {
	        	this.emptyAbleFields = EnumSet.copyOf(idValueMap.keySet());
	        	this.emptyAbleFields.clear();
	        } else {
	        	this.emptyAbleFields = EnumSet.copyOf(emptyAbleFields);
	        }

	        // The copy is taken before the loop, so later changes to the caller's map do not reach
	        // this key.
	        this.idValueMap = new EnumMap<F, String>(idValueMap);
	        for (Map.Entry<F,String> fieldEntry: idValueMap.entrySet()) {
	        	F key = fieldEntry.getKey();
	            String value = fieldEntry.getValue();
	            // A null value is rejected with NullPointerException. An empty value is rejected
	            // only when its field is not listed in emptyAbleFields.
	            if (value == null) {
	                throw new NullPointerException(keyType + " key field '" + key + "' may not be null.");
	            } else if (value.isEmpty() && !this.emptyAbleFields.contains(key)) {
	                throw new IllegalArgumentException(keyType + " key field '" + key + "' may not be empty.");
	            }
	            idValueMap.put(key, value.intern());
	        }
	    }

	    @Override
	    public boolean equals(Object o) {
	        if (this == o) {
	        	return true;
	        }
	        if (o == null || getClass() != o.getClass()) {
	        	return false;
	        }

	        KeyIDs keyUtil = (KeyIDs) o;

	        if (!idValueMap.equals(keyUtil.idValueMap)) {
	        	return false;
	        }
	        return true;
	    }
	    @Override
	    public int hashCode() {
	    	return idValueMap.hashCode();
	    }

	    @Override
		public int compareTo(KeyIDs<F> o) {
	        // Keys with fewer fields sort first; for example, a two-field key precedes a
	        // three-field key because 2 - 3 is negative.
	        int sizeCompare = idValueMap.size() - o.idValueMap.size();
	        if (sizeCompare != 0) {
	        	return sizeCompare;
	        }
	        // When the sizes are equal, the first field in enum order whose values differ decides
	        // the order, using case-sensitive String ordering.
	        for (Map.Entry<F,String> fieldEntry: idValueMap.entrySet()) {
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
