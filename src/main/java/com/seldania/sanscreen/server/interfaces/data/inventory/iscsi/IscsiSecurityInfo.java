/*
 * Holds the security settings recorded for one iSCSI initiator and target node pair: both node
 * names, the authentication type, the inbound and outbound keywords and the storage id. Values are
 * fixed by the full constructor, since the class offers getters only. equals and hashCode are not
 * overridden here, so they come from HistoryObject.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.iscsi;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;
import java.util.Date;

public class IscsiSecurityInfo extends HistoryObject implements Serializable {

    private static final long serialVersionUID = 1L;
    private String initiatorNodeName;
    private String targetNodeName;
    private String authenticationType;
    private String inboundKeyword;
    private String outboundKeyword;
    /**
     * Boxed, so unlike a primitive it can be null, which is also its value after the no-argument
     * constructor.
     */
    private Long storageId;

    /**
     * Leaves all six fields null, and since no setters exist they stay null unless filled by
     * deserialization or reflection.
     */
    public IscsiSecurityInfo() {
    }

    public IscsiSecurityInfo(long objId, Date startTime, Date endTime, Date createTime,
            String initiatorNodeName, String targetNodeName, String authenticationType,
            String inboundKeyword, String outboundKeyword, Long storageId) {
        // The four history values go to HistoryObject first, because Java requires the super call
        // before any field assignment.
        super(objId, startTime, endTime, createTime);

        this.initiatorNodeName = initiatorNodeName;
        this.targetNodeName = targetNodeName;
        this.authenticationType = authenticationType;
        this.inboundKeyword = inboundKeyword;
        this.outboundKeyword = outboundKeyword;
        this.storageId = storageId;
    }

    public String getInitiatorNodeName() {
        return initiatorNodeName;
    }

    public String getTargetNodeName() {
        return targetNodeName;
    }

    public String getAuthenticationType() {
        return authenticationType;
    }

    public String getInboundKeyword() {
        return inboundKeyword;
    }

    public String getOutboundKeyword() {
        return outboundKeyword;
    }

    public Long getStorageId() {
        return storageId;
    }

}
