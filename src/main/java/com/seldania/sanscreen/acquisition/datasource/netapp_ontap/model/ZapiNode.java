/*
 * Models a cluster node as a ZapiCluster child keyed by its name, with model, CPU count and memory
 * size as optional values. Only name is required, and only setName passes through checkKeyAssign.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiNode extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {
	@NodeAttribute private String name;
	@NodeAttribute private String model;
	/**
	 * numCpus and memSize are boxed Integers, so unreported values stay null rather than zero.
	 */
	@NodeAttribute private Integer numCpus;
	@NodeAttribute private Integer memSize;
 

	ZapiNode(ZapiCluster parent) {
		super(ZapiNode.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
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
		// checkKeyAssign receives the label, the current name and the new name before the field is
		// overwritten.
		checkKeyAssign("name", this.name, name);
		this.name = name;
	}

	public Integer getNumCpus() {
		return numCpus;
	}

	public void setNumCpus(Integer numCpus) {
		this.numCpus = numCpus;
	}

	public Integer getMemSize() {
		return memSize;
	}

	public void setMemSize(Integer memSize) {
		this.memSize = memSize;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
