/*
 * Groups counter objects under one object name within a ZapiCluster. The name is fixed at
 * construction after a checkKeyAssign call, and it alone forms the key and the integrity check.
 * The counterObjs set is created in the field initializer with this node as its parent.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiCounterObjName extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute
	final private String objectName;
	@NodeChild
	final private ZapiCounterObjects counterObjs = new ZapiCounterObjects(this);

	ZapiCounterObjName(ZapiCluster parent, String objectName) {
		super(ZapiCounterObjName.class.getSimpleName(), parent);
		checkKeyAssign("object name", null, objectName);
		this.objectName = objectName;
	}

	public String getObjectName() {
		return objectName;
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(objectName, "object name");
	}

	@Override
	public String getKey1() {
		return getKey(this, objectName);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	/**
	 * Creates a counter object with this node as its parent but does not add it to counterObjs.
	 */
	public ZapiCounterObject newCounterObj() {
		return new ZapiCounterObject(this);
	}

	public ZapiCounterObjects getCounterObjs() {
		return counterObjs;
	}
}
