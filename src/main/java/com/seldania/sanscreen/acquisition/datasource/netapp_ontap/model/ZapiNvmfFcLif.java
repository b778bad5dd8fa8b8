/*
 * Models one Fibre Channel interface record as a child node of a ZapiCluster, holding thirteen
 * string attributes marked @NodeAttribute that callers fill through setters. Its identity is the
 * pair of vserver and lifName: getKey1 builds the key from both, toString returns that key, and
 * checkIntegrity requires both to be defined. Only setLifName passes its value through
 * checkKeyAssign first, and every other setter stores its value directly. A ZapiNvmfFcLifs set
 * holds these records for a cluster.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiNvmfFcLif extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {
    @NodeAttribute
    private String comment;
    @NodeAttribute
    private String fcWwnn;
    @NodeAttribute
    private String fcWwpn;
    @NodeAttribute
    private String homeNode;
    @NodeAttribute
    private String homePort;
    @NodeAttribute
    private String lifName;
    @NodeAttribute
    private String lifUuid;
    @NodeAttribute
    private String physicalProtocol;
    @NodeAttribute
    private String statusAdmin;
    @NodeAttribute
    private String transportAddress;
    @NodeAttribute
    private String vserver;
    @NodeAttribute
    private String vserverUuid;
    @NodeAttribute
    private String transportProtocolList;


    /**
     * The constructor is package-private, so only this model package creates records; the simple
     * class name is passed as the node name together with the owning cluster.
     */
    ZapiNvmfFcLif(ZapiCluster parent) {
        super(ZapiNvmfFcLif.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        // Both parts of the key built by getKey1 are checked here, with "lif" and "vserver" as the
        // labels given to checkDefined.
        checkDefined(lifName,"lif");
        checkDefined(vserver, "vserver");
    }

    @Override
    public String getKey1() {
        // The key order is vserver then lifName, so the same LIF name under two different vservers
        // gives two distinct keys.
        return getKey(this, vserver, lifName);
    }

    @Override
    public String toString() {
        return getKey1();
    }


    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getFcWwnn() {
        return fcWwnn;
    }

    public void setFcWwnn(String fcWwnn) {
        this.fcWwnn = fcWwnn;
    }

    public String getFcWwpn() {
        return fcWwpn;
    }

    public void setFcWwpn(String fcWwpn) {
        this.fcWwpn = fcWwpn;
    }

    public String getHomeNode() {
        return homeNode;
    }

    public void setHomeNode(String homeNode) {
        this.homeNode = homeNode;
    }

    public String getHomePort() {
        return homePort;
    }

    public void setHomePort(String homePort) {
        this.homePort = homePort;
    }

    public String getLifName() {
        return lifName;
    }

    public void setLifName(String lifName) {
        // The label "lif" matches the one in checkIntegrity, and the current value is passed
        // before the field changes, so checkKeyAssign sees both the old key and the new one.
        checkKeyAssign("lif", this.lifName, lifName);
        this.lifName = lifName;
    }

    public String getLifUuid() {
        return lifUuid;
    }

    public void setLifUuid(String lifUuid) {
        this.lifUuid = lifUuid;
    }

    public String getPhysicalProtocol() {
        return physicalProtocol;
    }

    public void setPhysicalProtocol(String physicalProtocol) {
        this.physicalProtocol = physicalProtocol;
    }

    public String getStatusAdmin() {
        return statusAdmin;
    }

    public void setStatusAdmin(String statusAdmin) {
        this.statusAdmin = statusAdmin;
    }

    public String getTransportAddress() {
        return transportAddress;
    }

    public void setTransportAddress(String transportAddress) {
        this.transportAddress = transportAddress;
    }

    public String getVserver() {
        return vserver;
    }

    public void setVserver(String vserver) {
        // Unlike setLifName, this setter does not go through checkKeyAssign, even though vserver
        // is also part of the key.
        this.vserver = vserver;
    }

    public String getVserverUuid() {
        return vserverUuid;
    }

    public void setVserverUuid(String vserverUuid) {
        this.vserverUuid = vserverUuid;
    }

    public String getTransportProtocolList() {
        return transportProtocolList;
    }

    public void setTransportProtocolList(String transportProtocolList) {
        this.transportProtocolList = transportProtocolList;
    }
}
