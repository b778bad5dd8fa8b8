/*
 * Records one connection within an iSCSI session. Its parent type is ZapiIscsiSession rather than
 * ZapiCluster, and it is keyed by connectionId alone, the only field checkIntegrity checks;
 * toString returns that key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiIscsiSessionConnection extends XmlChildNode<ZapiIscsiSession> implements ZapiXmlNode {

    @NodeAttribute private Integer connectionId;
    @NodeAttribute private String remoteIpAddress;
    @NodeAttribute private String authenticationMethod;

    /**
     * Package-private and taking a session, so connections come from
     * ZapiIscsiSession.newIscsiSessionConnection or from other code in this package.
     */
    ZapiIscsiSessionConnection(ZapiIscsiSession parent) {
        super(ZapiIscsiSessionConnection.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        checkDefined(connectionId, "connection id");
    }

    @Override
    public String getKey1() {
        // Only the Integer connectionId is passed, so the key names a connection within the one
        // session whose set holds it; two sessions may each have a connection 1.
        return getKey(this, connectionId);
    }

    @Override
    public String toString() {
        return getKey1();
    }

    public Integer getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(Integer connectionId) {
        this.connectionId = connectionId;
    }

    public String getRemoteIpAddress() {
        return remoteIpAddress;
    }

    public void setRemoteIpAddress(String remoteIpAddress) {
        this.remoteIpAddress = remoteIpAddress;
    }

    public String getAuthenticationMethod() {
        return authenticationMethod;
    }

    public void setAuthenticationMethod(String authenticationMethod) {
        this.authenticationMethod = authenticationMethod;
    }

}
