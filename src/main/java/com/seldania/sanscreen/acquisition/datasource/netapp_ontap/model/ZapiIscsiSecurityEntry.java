/*
 * Records one iSCSI security entry of a cluster, keyed by vServer and initiator. checkIntegrity
 * checks both through checkDefined, getKey1 joins them through getKey, and toString returns that
 * key. userName and outboundUserName are plain values outside the key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiIscsiSecurityEntry extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

    /**
     * These fields have package access, so any code in this package can read or write them
     * directly and bypass the setters.
     */
    @NodeAttribute String vServer;
    @NodeAttribute String initiator;
    @NodeAttribute String userName;
    @NodeAttribute String outboundUserName;

    /**
     * The constructor is package-private and passes "ZapiIscsiSecurityEntry" as the node name,
     * with the owning cluster, to XmlChildNode. Only code in this package can create entries, even
     * though the set's constructor is public.
     */
    ZapiIscsiSecurityEntry(ZapiCluster parent) {
        super(ZapiIscsiSecurityEntry.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        checkDefined(vServer, "vserver");
        checkDefined(initiator, "iscsi initiator");
    }

    @Override
    public String getKey1() {
        return getKey(this, vServer, initiator);
    }

    @Override
    public String toString() {
        return getKey1();
    }

    public String getvServer() {
        return vServer;
    }

    public void setvServer(String vServer) {
        this.vServer = vServer;
    }

    public String getInitiator() {
        return initiator;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOutboundUserName() {
        return outboundUserName;
    }

    public void setOutboundUserName(String outboundUserName) {
        this.outboundUserName = outboundUserName;
    }

}
