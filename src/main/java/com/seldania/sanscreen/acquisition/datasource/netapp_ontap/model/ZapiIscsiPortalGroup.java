/*
 * Records one iSCSI portal group of a cluster, identified by vServer and portalGroup.
 * checkIntegrity checks both through checkDefined, getKey1 joins them through getKey, and toString
 * returns that key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiIscsiPortalGroup extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

    @NodeAttribute private String vServer;
    @NodeAttribute private String portalGroup;
    /**
     * Boxed Integer, null until setTag is called; it is neither part of the key nor checked in
     * checkIntegrity.
     */
    @NodeAttribute private Integer tag;

    ZapiIscsiPortalGroup(ZapiCluster parent) {
        super(ZapiIscsiPortalGroup.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        checkDefined(vServer, "vserver");
        checkDefined(portalGroup, "portal group");
    }

    @Override
    public String getKey1() {
        return getKey(this, vServer, portalGroup);
    }

    @Override
    public String toString() {
        return getKey1();
    }

    public String getVServer() {
        return vServer;
    }

    /**
     * Assigns this key part directly, without the checkKeyAssign call that the key setters in
     * ZapiIscsiInterface make.
     */
    public void setVServer(String vServer) {
        this.vServer = vServer;
    }

    public String getPortalGroup() {
        return portalGroup;
    }

    public void setPortalGroup(String portalGroup) {
        this.portalGroup = portalGroup;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

}
