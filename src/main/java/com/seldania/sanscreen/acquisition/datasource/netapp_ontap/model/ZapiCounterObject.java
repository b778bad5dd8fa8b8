/*
 * Represents one counter under a ZapiCounterObjName, identified by its name and carrying an
 * ordered list of label infos. Only name is checked and used for the key, and labels are appended
 * in order with duplicates kept.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

import java.util.ArrayList;
import java.util.List;

public class ZapiCounterObject extends XmlChildNode<ZapiCounterObjName> implements ZapiXmlNode {

	@NodeAttribute
	private String name;
	@NodeAttribute
	private ArrayList<String> labelInfos = new ArrayList<>();

	ZapiCounterObject(ZapiCounterObjName parent) {
		super(ZapiCounterObject.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(name, "name");  // TODO check labelInfos?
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

	/**
	 * @return the first label info, or null if there is none
	 */
	public String getLabelInfo() {
		return labelInfos.size() > 0 ? labelInfos.get(0) : null;
	}

	public void addLabelInfos(List<String> labels) {
		// Appends in the given order, and a null list makes addAll throw NullPointerException.
		// Example: adding ["a","b"] and then ["c"] leaves getLabelInfo() returning "a".
		labelInfos.addAll(labels);
	}

	/**
	 * Returns the stored list itself, so changes the caller makes alter this node's labels.
	 */
	public ArrayList<String> getLabelInfos() {
		return labelInfos;
	}
}
