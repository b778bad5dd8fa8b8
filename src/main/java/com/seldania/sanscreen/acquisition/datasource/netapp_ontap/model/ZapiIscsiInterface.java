/*
 * Holds one iSCSI interface reported for a ZapiCluster as a flat record of node, port, address and
 * portal-group values. Only code in this package can create it, through the package-private
 * constructor. Its identity is the pair vServer and interfaceName: checkIntegrity passes both to
 * checkDefined, getKey1 hands both to getKey, and toString returns that same key. The setters for
 * these two key parts first pass a label, the current value and the new value to checkKeyAssign;
 * every other field is assigned directly.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiIscsiInterface extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

    @NodeAttribute private String currentNode;
    @NodeAttribute private String currentPort;
    /**
     * Boxed Boolean, so getInterfaceEnabled returns null rather than false until
     * setInterfaceEnabled is called.
     */
    @NodeAttribute private Boolean isInterfaceEnabled;
    @NodeAttribute private String vServer;
    @NodeAttribute private String interfaceName;
    @NodeAttribute private Integer relativePortId;
    @NodeAttribute private String tpGroupName;
    @NodeAttribute private String tpGroupTag;
    @NodeAttribute private String ipAddress;
    @NodeAttribute private String ipPort;

    /**
     * Passes the simple class name, "ZapiIscsiInterface", to XmlChildNode as the node name,
     * together with the owning cluster.
     */
    ZapiIscsiInterface(ZapiCluster parent) {
        super(ZapiIscsiInterface.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        // These labels, "vserver" and "interface", are the same ones the two key setters hand to
        // checkKeyAssign, so both checks name a field the same way.
        checkDefined(vServer, "vserver");
        checkDefined(interfaceName, "interface");
    }

    @Override
    public String getKey1() {
        // Passes vServer then interfaceName; ZapiIscsiInterfaces is keyed by String, which matches
        // this return type.
        return getKey(this, vServer, interfaceName);
    }

    @Override
    public String toString() {
        return getKey1();
    }

    public String getvServer() {
        return vServer;
    }

    public void setvServer(String vServer) {
        // Called before the field changes, so checkKeyAssign sees both the old and the new value
        // of this key part.
        checkKeyAssign("vserver", this.vServer, vServer);
        this.vServer = vServer;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        checkKeyAssign("interface", this.interfaceName, interfaceName);
        this.interfaceName = interfaceName;
    }

    public String getTpGroupName() {
        return tpGroupName;
    }

    public void setTpGroupName(String tpGroupName) {
        this.tpGroupName = tpGroupName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpPort() {
        return ipPort;
    }

    public void setIpPort(String ipPort) {
        this.ipPort = ipPort;
    }

    public String getCurrentNode() {
        return currentNode;
    }

    public void setCurrentNode(String currentNode) {
        this.currentNode = currentNode;
    }

    public String getCurrentPort() {
        return currentPort;
    }

    public void setCurrentPort(String currentPort) {
        this.currentPort = currentPort;
    }

    public Boolean getInterfaceEnabled() {
        return isInterfaceEnabled;
    }

    public void setInterfaceEnabled(Boolean interfaceEnabled) {
        isInterfaceEnabled = interfaceEnabled;
    }

    public Integer getRelativePortId() {
        return relativePortId;
    }

    public void setRelativePortId(Integer relativePortId) {
        this.relativePortId = relativePortId;
    }

    public String getTpGroupTag() {
        return tpGroupTag;
    }

    public void setTpGroupTag(String tpGroupTag) {
        this.tpGroupTag = tpGroupTag;
    }

}
