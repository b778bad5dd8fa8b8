/*
 * Holds one named parameter of an EMS message. The name is required and is the basis of the key,
 * while the value is optional.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * A named parameter of an EMS message.
 */
public class ZapiEmsMessageParam extends XmlChildNode<ZapiEmsMessage> implements ZapiXmlNode {

	@NodeAttribute private String name;

	@NodeAttribute private String value;

	ZapiEmsMessageParam(ZapiEmsMessage parent) {
		super(ZapiEmsMessageParam.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		// Only the name is required, so a parameter with a null value still passes.
		checkDefined(name, "name");
	}

	@Override
	public String getKey1() {
		// The key depends only on the name, so two parameters with the same name under one message
		// share a key.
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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
