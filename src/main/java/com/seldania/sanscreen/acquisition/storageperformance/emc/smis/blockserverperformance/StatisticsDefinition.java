/*
 * Holds one statistics element type code with its name and an ordered list of field names, giving
 * the fields back as an array and the type as a CIM unsigned 16-bit value.
 */
package com.seldania.sanscreen.acquisition.storageperformance.emc.smis.blockserverperformance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.metricshub.wbem.javax.cim.UnsignedInteger16;

/**
 * This class used to hold Statistics definitions.
 */
public class StatisticsDefinition {
	private final int elementType;
	private final String elementName;
	/**
	 * Never null and starts empty, so the fields stay empty unless the three-argument constructor
	 * receives a non-null array.
	 */
	private final List<String> fields = new ArrayList<>();
	
	public StatisticsDefinition(int elementType, String elementName) {
		this.elementType = elementType;
		this.elementName = elementName;
	}

	public StatisticsDefinition(int elemntType, String elementName, String[] fields) {
		this(elemntType, elementName);
		
		// A null array leaves the list empty, so getFields later returns null.
		if (fields != null) {
			Collections.addAll(this.fields, fields);
		} else {
			this.fields.clear();
		}
	}
	
	/**
	 * @return the elementType
	 */
	public int getElementType() {
		return elementType;
	}
	/**
	 * @return the elementName
	 */
	public String getElementName() {
		return elementName;
	}
	/**
	 * @return the fields, or null if there are none
	 */
	public String[] getFields() {
		// An empty list gives null rather than an empty array, so callers must check for null.
		if (fields != null && !fields.isEmpty()) {
			String[] res = new String[fields.size()];
			
			return fields.toArray(res);
		}
		
		return null;
	}
	
	/**
	 * The type code must fit the unsigned 16-bit range, 0 to 65535; for example, 13 wraps as 13.
	 */
	public UnsignedInteger16 getElementTypeUINT16() {
		return new UnsignedInteger16(getElementType());
	}
}
