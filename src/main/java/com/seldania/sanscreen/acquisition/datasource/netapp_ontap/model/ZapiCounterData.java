/*
 * Holds one named counter of a perf object instance with its list of string values. The name is
 * the only required attribute and the basis of the node key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

import java.util.ArrayList;
import java.util.List;

/**
 * One counter of a perf object instance. A counter merged from several rows holds one value
 * per row.
 */
public class ZapiCounterData extends XmlChildNode<ZapiPerfObjectInstance> implements ZapiXmlNode {

	@NodeAttribute private String name;

	/**
	 * Starts empty, so a counter with no rows has no values instead of a null list.
	 */
	@NodeAttribute private List<String> values = new ArrayList<>();

	ZapiCounterData(ZapiPerfObjectInstance parent) {
		super(ZapiCounterData.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		// Only the name is checked, so a counter with no values still passes.
		checkDefined(name, "name");
	}

	@Override
	public String getKey1() {
		return getKey(this, name);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getValues() {
		// Returns the live list, so changes made by a caller alter this counter's values.
		return values;
	}

	/**
	 * The first value, or null when none was added.
	 */
	public String getValue() {
		// For values ["12", "15"], this returns "12". The other values can be read only through
		// getValues.
		return values.isEmpty() ? null : values.get(0);
	}

	public void addValue(String value) {
		values.add(value);
	}
}
