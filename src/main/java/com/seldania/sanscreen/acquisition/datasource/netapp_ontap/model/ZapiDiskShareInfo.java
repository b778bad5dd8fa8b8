/*
 * Holds one share record of a disk, a child of ZapiDisk identified solely by its aggregate name.
 * checkIntegrity requires the aggregate, and getKey1 and toString both return the key built from
 * it. setAggregate passes the old and new values to checkKeyAssign before storing.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiDiskShareInfo extends XmlChildNode<ZapiDisk> implements ZapiXmlNode {

    @NodeAttribute
    private String aggregate;   // KEY

    /**
     * Package-private; ZapiDisk.newShareInfo calls it with the disk as parent.
     */
    ZapiDiskShareInfo(ZapiDisk parent) {
        super(ZapiDiskShareInfo.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {

        checkDefined(aggregate, "aggregate");
    }

    @Override
    public String getKey1() {

        return getKey(this, aggregate);
    }

    @Override
    public String toString() {

        return getKey1();
    }

    public String getAggregate() {
        return aggregate;
    }

    public void setAggregate(final String aggregate) {
        checkKeyAssign("aggregate", this.aggregate, aggregate);
        this.aggregate = aggregate;
    }
}
