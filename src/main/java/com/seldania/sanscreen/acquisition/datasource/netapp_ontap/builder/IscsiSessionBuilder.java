/*
 * Builds iSCSI sessions and their connections for a cluster from an "iscsi-session-get-iter"
 * response, which is read as a stream of SAX closing-tag events. One session object is shared
 * across the events of a single session entry. Each nested connection entry that closes attaches a
 * connection to that session. update fills in the session's own fields and adds it to the cluster.
 * When the session entry's closing tag arrives, the shared reference is dropped so the next entry
 * starts a new object.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiSession;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiSessionConnection;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import org.xml.sax.SAXException;

public class IscsiSessionBuilder extends ZapiIterBase<ZapiCluster> {

    static final String ISCSI_SESSION_GET_ITER = "iscsi-session-get-iter";
    /**
     * The session being built for the entry currently being parsed, or null between entries; it is
     * set lazily by getOrCreateWorkingSession and reset when an iscsi-session-list-entry-info
     * closes.
     */
    private ZapiIscsiSession workingSession;

    IscsiSessionBuilder(ZapiCluster parent, ZapiClient client) {
        super(parent, client, RequestBuilder.requestBuilder(ISCSI_SESSION_GET_ITER, client.getIteratorMaxRecords())
            .desiredAttrs("iscsi-session-list-entry-info",
                "vserver",
                "tpgroup-name",
                "target-session-id",
                "max-connections",
                "initiator-nodename",
                "initiator-aliasname",
                "isid"
                )
            .desiredAttrs("iscsi-session-list-entry-info.iscsi-session-connection-list-entries.iscsi-session-connection-list-entry-info",
                "authentication-method",
                "connection-id",
                "remote-ip-address"));
    }

    @Override
    void update() {
        // Connections are nested inside the session entry, so they can close before this runs;
        // reusing the working session keeps those connections on the same object this method fills
        // in.
        ZapiIscsiSession iscsiSession = getOrCreateWorkingSession();
        iscsiSession.setvServer(getVal("vserver"));
        iscsiSession.setTpGroupName(getVal("tpgroup-name"));
        iscsiSession.setTargetSessionId(ParseUtils.parseInteger(getVal("target-session-id")));
        iscsiSession.setMaxConnections(ParseUtils.parseInteger(getVal("max-connections")));
        iscsiSession.setInitiatorNodeName(getVal("initiator-nodename"));
        iscsiSession.setInitiatorSessionId(getVal("isid"));
        parent.getIscsiSessions().addUnique(iscsiSession);
    }

    private void endConnection() {
        // The local name parent here is the working session, not the cluster field, so connections
        // are added to the session's own connection list.
        ZapiIscsiSession parent = getOrCreateWorkingSession();
        ZapiIscsiSessionConnection connection = parent.newIscsiSessionConnection();
        connection.setAuthenticationMethod(getVal("iscsi-session-connection-list-entries.iscsi-session-connection-list-entry-info.authentication-method"));
        connection.setConnectionId(ParseUtils.parseInteger(getVal("iscsi-session-connection-list-entries.iscsi-session-connection-list-entry-info.connection-id")));
        connection.setRemoteIpAddress(getVal("iscsi-session-connection-list-entries.iscsi-session-connection-list-entry-info.remote-ip-address"));
        parent.getIscsiSessionConnections().addUnique(connection);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException {
        // The base class handles the closing tag first, so any value or callback it produces for
        // this tag happens before the session is reset or a connection is built.
        super.endElement(uri, localName, qName);
        switch (qName) {
            case "iscsi-session-list-entry-info":
                // Dropping the reference makes the next session entry's connections and fields go
                // to a new session rather than the one just finished.
                workingSession = null;
                break;
            case "iscsi-session-connection-list-entry-info":
                endConnection();
                break;
        }
    }

    /**
     * Returns the current working session, or asks the cluster for a new one and remembers it, so
     * every caller within one entry gets the same instance.
     */
    private ZapiIscsiSession getOrCreateWorkingSession() {
        ZapiIscsiSession workingSession;
        if (this.workingSession != null) {
            workingSession = this.workingSession;
        } else {
            workingSession = parent.newIscsiSession();
            this.workingSession = workingSession;
        }
        return workingSession;
    }

}
