/*
 * Records one logical interface of a cluster: its names, home and current placement, address,
 * role, protocol and service lists, and status values. Its identity is vServerName plus
 * interfaceName, which checkIntegrity checks through checkDefined and getKey1 passes to getKey;
 * toString returns that key. Every other field is a plain value set through its setter.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiLif extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {
    /**
     * Together with interfaceName, these are the only fields checkIntegrity checks and the only
     * ones used in the key.
     */
    @NodeAttribute private String vServerName;
    @NodeAttribute private String interfaceName;
    @NodeAttribute private String lifUuid;
    @NodeAttribute private String homeNode;
    @NodeAttribute private String currentNode;
    @NodeAttribute private String ipAddress;
    @NodeAttribute private String role;
    /**
     * Held as one String rather than a collection; this class does no splitting, so any parsing of
     * the list is left to the code that reads it.
     */
    @NodeAttribute private String dataProtocolList;
    @NodeAttribute private String serviceNameList;
    @NodeAttribute private String adminStatus;
    @NodeAttribute private String comment;
    @NodeAttribute private String currentPort;
    @NodeAttribute private String dnsDomainName;
    @NodeAttribute private String homePort;
    /**
     * Boxed Boolean, read and written through getHome and setHome, so it stays null until setHome
     * runs.
     */
    @NodeAttribute private Boolean isHome;
    /**
     * Kept as the reported String and not parsed into a mask or a prefix length.
     */
    @NodeAttribute private String netmask;
    @NodeAttribute private String operStatus;

    /**
     * Passes "ZapiLif" as the node name, with the cluster, to XmlChildNode; the constructor is
     * package-private, so only this package creates these nodes.
     */
    ZapiLif(ZapiCluster parent) {
        super(ZapiLif.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        checkDefined(vServerName, "vserver");
        checkDefined(interfaceName, "interface name");
    }

    @Override
    public String getKey1() {
        // vServerName comes first, then interfaceName, the same pair that checkIntegrity requires.
        return getKey(this, vServerName, interfaceName);
    }

    @Override
    public String toString() {
        return getKey1();
    }

    public String getVServerName() {
        return vServerName;
    }

    public void setVServerName(String vServerName) {
        this.vServerName = vServerName;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getLifUuid() {
        return lifUuid;
    }

    public void setLifUuid(String lifUuid) {
        // Called before the assignment, so checkKeyAssign gets both the current and the new uuid.
        // This is the only setter in this class that calls it, and lifUuid is not part of getKey1.
        checkKeyAssign("uuid", this.lifUuid, lifUuid);
        this.lifUuid = lifUuid;
    }

    public String getHomeNode() {
        return homeNode;
    }

    public void setHomeNode(String homeNode) {
        this.homeNode = homeNode;
    }

    public String getCurrentNode() {
        return currentNode;
    }

    public void setCurrentNode(String currentNode) {
        this.currentNode = currentNode;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getDataProtocolList() {
        return dataProtocolList;
    }

    public void setDataProtocolList(String dataProtocolList) {
        this.dataProtocolList = dataProtocolList;
    }

    public String getServiceNameList() {
        return serviceNameList;
    }

    public void setServiceNameList(String serviceNameList) {
        this.serviceNameList = serviceNameList;
    }

    public String getAdminStatus() {
        return adminStatus;
    }

    public void setAdminStatus(String adminStatus) {
        this.adminStatus = adminStatus;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCurrentPort() {
        return currentPort;
    }

    public void setCurrentPort(String currentPort) {
        this.currentPort = currentPort;
    }

    public String getDnsDomainName() {
        return dnsDomainName;
    }

    public void setDnsDomainName(String dnsDomainName) {
        this.dnsDomainName = dnsDomainName;
    }

    public String getHomePort() {
        return homePort;
    }

    public void setHomePort(String homePort) {
        this.homePort = homePort;
    }

    public Boolean getHome() {
        return isHome;
    }

    public void setHome(Boolean home) {
        isHome = home;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public String getOperStatus() {
        return operStatus;
    }

    public void setOperStatus(String operStatus) {
        this.operStatus = operStatus;
    }

}
