/*
 * Holds the text of child elements by element name for one element builder. It serves the values
 * back as strings, Integer or Long. Stored text is kept as given and trimmed only on lookup: " 42
 * " is stored as is, and getElementValueAsInt returns 42. A missing name gives null unless it was
 * requested as required. In that case a DataSourceErrorException of type
 * UNEXPECTED_DATA_FROM_DEVICE is thrown, naming the builder class. Non-numeric text passed to the
 * numeric getters raises the unchecked NumberFormatException from parseInt or parseLong, which is
 * not wrapped.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.util.HashMap;
import java.util.Map;

/**
 * Class is designed to hold mappings of XML element names to
 * their text values for a builder.
 *
 */
public final class ElementValueMap {
	/**
	 * The map is private to one builder's element. Values from different elements never mix unless
	 * the same builder receives them.
	 */
	private final Map<String, String> attributeMap;
	/**
	 * Used only to name the builder in the missing-element error message.
	 */
	private final String builderClassName;

	ElementValueMap(String builderClassName) {
		this.builderClassName = builderClassName;
		this.attributeMap = new HashMap<>();
	}

	/**
	 * A later value for the same element name replaces the earlier one.
	 */
	void putElementValue(String elementName, String elementValue) {
		attributeMap.put(elementName, elementValue);
	}

	/**
	 * Missing elements are optional here, so a name that was never stored returns null.
	 */
	public String getElementValue(String elementName) throws DataSourceErrorException {
		return getElementValue(elementName, false);
	}

	String getElementValue(String elementName, boolean required) throws DataSourceErrorException {
		return getElementValueInternal(elementName, required);
	}

	Integer getElementValueAsInt(String elementName) throws DataSourceErrorException {
		return getElementValueAsInt(elementName, false);
	}

	Integer getElementValueAsInt(String elementName, boolean required) throws DataSourceErrorException {
		String value = getElementValueInternal(elementName, required);
		if (value == null) {
			return null;
		}

		// A present but empty or non-numeric value reaches this parse and throws, because only
		// null is screened out above.
		return Integer.parseInt(value);
	}

	Long getElementValueAsLong(String elementName) throws DataSourceErrorException {
		return getElementValueAsLong(elementName, false);
	}

	Long getElementValueAsLong(String elementName, boolean required) throws DataSourceErrorException {
		String value = getElementValueInternal(elementName, required);
		if (value == null) {
			return null;
		}

		return Long.parseLong(value);
	}

	/**
	 * Internal lookup of values, trimmed; throws if a required value is missing.
	 */
	private String getElementValueInternal(String elementName, boolean required) throws DataSourceErrorException {
		String value = attributeMap.get(elementName);
		if ((value == null) && required) {
			throw new DataSourceErrorException(
					DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
					"Symmetrix element paring in builder " + builderClassName + ".  Required element missing: " + elementName,
					"Symmetrix element paring in builder " + builderClassName + ".  Required element missing: " + elementName);
		}

		// Trimming happens here, so every getter returns trimmed text. The required check uses the
		// untrimmed value, so whitespace-only text still counts as present.
		return value != null ? value.trim() : null;
	}
}
