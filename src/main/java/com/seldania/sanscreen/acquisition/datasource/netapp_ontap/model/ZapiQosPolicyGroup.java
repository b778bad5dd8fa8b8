/*
 * Holds one QoS policy group as a child of a ZapiCluster, with its uuid, vServer, maximum
 * throughput, pgid and policy group name all kept as strings. The uuid alone is the key: getKey1
 * and toString return it and checkIntegrity requires it. Every setter stores its value directly,
 * with no checkKeyAssign call.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiQosPolicyGroup extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

    @NodeAttribute
    String uuid;
    @NodeAttribute
    String vServer;
    @NodeAttribute
    String maxThroughput;
    @NodeAttribute
    String pgid;
    @NodeAttribute
    String policyGroup;

    ZapiQosPolicyGroup(ZapiCluster parent) {
        super(ZapiQosPolicyGroup.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {

        checkDefined(uuid, "uuid");

    }

    @Override
    public String getKey1() {
        return getKey(this, uuid);
    }

    @Override
    public String toString() {
        return getKey1();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        // A plain assignment, so setting it again changes the value that getKey1 and toString
        // return.
        this.uuid = uuid;
    }

    public String getvServer() {
        return vServer;
    }

    public void setvServer(String vServer) {
        this.vServer = vServer;
    }

    public String getMaxThroughput() {
        return maxThroughput;
    }

    public void setMaxThroughput(String maxThroughput) {
        this.maxThroughput = maxThroughput;
    }

    public String getPgid() {
        return pgid;
    }

    public void setPgid(String pgid) {
        this.pgid = pgid;
    }

    public String getPolicyGroup() {
        return policyGroup;
    }

    public void setPolicyGroup(String policyGroup) {
        this.policyGroup = policyGroup;
    }

}
