/*
 * Records one node and the name of its failover partner as a ZapiCluster child, keyed by the node
 * name. Only node is required, and only its setter passes through checkKeyAssign.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiNodeFailover extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {
    @NodeAttribute private String node;
    /**
     * The partner is kept only as a name string; this class resolves no link to another node
     * object.
     */
    @NodeAttribute private String partnerName;

    ZapiNodeFailover(ZapiCluster parent) {
        super(ZapiNodeFailover.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        checkDefined(node, "node");
    }

    @Override
    public String getKey1() {
        return getKey(this, node);
    }

    @Override
    public String toString() {
        return getKey1();
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        // checkKeyAssign receives the label, the current node name and the new node name before
        // the field is overwritten.
        checkKeyAssign("node", this.node, node);
        this.node = node;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }
}
