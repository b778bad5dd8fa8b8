/*
 * Records the iSCSI service of one cluster node, keyed by nodeName alone. checkIntegrity checks
 * only nodeName, getKey1 passes only nodeName to getKey, and toString returns that key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiIscsiService extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

    /**
     * Package-access fields, with nodeName exposed through getNode and setNode; vServer, alias and
     * available are neither checked nor keyed.
     */
    @NodeAttribute String nodeName;
    @NodeAttribute String vServer;
    @NodeAttribute String alias;
    /**
     * Boxed Boolean, so getAvailable returns null until setAvailable runs.
     */
    @NodeAttribute Boolean available;

    ZapiIscsiService(ZapiCluster parent) {
        super(ZapiIscsiService.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        checkDefined(nodeName, "node");
    }

    @Override
    public String getKey1() {
        // Takes a single key argument, where the sibling node types pass two or three.
        return getKey(this, nodeName);
    }

    @Override
    public String toString() {
        return getKey1();
    }

    public String getNode() {
        return nodeName;
    }

    public void setNode(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getVServer() {
        return vServer;
    }

    public void setVServer(String vServer) {
        this.vServer = vServer;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Boolean getAvailable() {
        return available;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

}
