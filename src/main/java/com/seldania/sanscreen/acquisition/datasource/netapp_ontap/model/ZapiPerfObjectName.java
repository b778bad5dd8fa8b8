/*
 * Groups performance instances under one object name within a ZapiCluster. The name is fixed at
 * construction and forms the key, and the owned ZapiPerfObjectInstances set holds the instances.
 * newPerfInst only constructs an instance parented to this object; adding it to the set from
 * getPerfInstances is a separate step.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

import java.io.Serializable;

public class ZapiPerfObjectName extends XmlChildNode<ZapiCluster> implements ZapiXmlNode, Serializable {
    private static final long serialVersionUID = -7178712287021807188L;
    @NodeAttribute
    private final String objectName;
    @NodeChild
    private final ZapiPerfObjectInstances perfObjectInstances = new ZapiPerfObjectInstances(this);

    ZapiPerfObjectName(ZapiCluster parent, String objectName) {
        super(ZapiPerfObjectName.class.getSimpleName(), parent);
        // The old value passed is null because objectName is final and assigned only here, so this
        // is the only assignment checkKeyAssign ever sees for it.
        checkKeyAssign("object name", null, objectName);
        this.objectName = objectName;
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

    public String getObjectName() {
        return objectName;
    }

    public ZapiPerfObjectInstance newPerfInst() {
        return new ZapiPerfObjectInstance(this);
    }

    public ZapiPerfObjectInstances getPerfInstances() {
        return perfObjectInstances;
    }
}
