/*
 * Records one iSCSI session of a cluster and owns the set of its connections. Its key combines
 * vServer, tpGroupName and targetSessionId, the same three fields checkIntegrity checks, and
 * toString returns that key. Connections are built by newIscsiSessionConnection with this session
 * as their parent and are reached through getIscsiSessionConnections.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiIscsiSession extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

    /**
     * Field initializers run after the XmlChildNode constructor returns, so the set receives this
     * session once its base part is set up. Because the field is final, the set is never replaced.
     */
    @NodeChild private final ZapiIscsiSessionConnections iscsiSessionConnections = new ZapiIscsiSessionConnections(this);
    @NodeAttribute private String vServer;
    @NodeAttribute private String tpGroupName;
    @NodeAttribute private Integer targetSessionId;
    @NodeAttribute private Integer maxConnections;
    @NodeAttribute private String initiatorNodeName;
    @NodeAttribute private String initiatorSessionId;

    ZapiIscsiSession(ZapiCluster parent) {
        super(ZapiIscsiSession.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        checkDefined(vServer, "vserver");
        checkDefined(tpGroupName, "portal group");
        checkDefined(targetSessionId, "target session");
    }

    @Override
    public String getKey1() {
        // Mixes two String parts with the Integer targetSessionId; for example, vServer "vs1",
        // group "pg1" and session 7 go to getKey in that order.
        return getKey(this, vServer, tpGroupName, targetSessionId);
    }

    @Override
    public String toString() {
        return getKey1();
    }

    // Zapi Session Connection (within Session)
    public ZapiIscsiSessionConnection newIscsiSessionConnection() {
        // Only builds the connection with this session as its parent; nothing in this method adds
        // it to iscsiSessionConnections.
        return new ZapiIscsiSessionConnection(this);
    }
    public ZapiIscsiSessionConnections getIscsiSessionConnections() {
        return iscsiSessionConnections;
    }

    public String getvServer() {
        return vServer;
    }

    public void setvServer(String vServer) {
        this.vServer = vServer;
    }

    public String getTpGroupName() {
        return tpGroupName;
    }

    public void setTpGroupName(String tpGroupName) {
        this.tpGroupName = tpGroupName;
    }

    public Integer getTargetSessionId() {
        return targetSessionId;
    }

    public void setTargetSessionId(Integer targetSessionId) {
        this.targetSessionId = targetSessionId;
    }

    public Integer getMaxConnections() {
        return maxConnections;
    }

    public void setMaxConnections(Integer maxConnections) {
        this.maxConnections = maxConnections;
    }

    public String getInitiatorNodeName() {
        return initiatorNodeName;
    }

    public void setInitiatorNodeName(String initiatorNodeName) {
        this.initiatorNodeName = initiatorNodeName;
    }

    public String getInitiatorSessionId() {
        return initiatorSessionId;
    }

    public void setInitiatorSessionId(String initiatorSessionId) {
        this.initiatorSessionId = initiatorSessionId;
    }

}
