/*
 * Carries the iSCSI authentication settings for one initiator and target node pair, linked to a
 * storage through storageId. Values come only from the full constructor, which hands the object id
 * and the three timestamps to the parent. There are no setters, so the fields stay as constructed,
 * and the no-argument constructor leaves them all null.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.iscsi;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;

/**
 * Contains iSCSI Security Info
 */
@Entity
public class IscsiSecurityInfo extends HistoryObject implements Serializable { 
    /**
     * Default serialVersionUID value.
     */
    private static final long serialVersionUID = 1L;
    
    private String initiatorNodeName;
    private String targetNodeName;
    private String authenticationType;
    private String inboundKeyword;
    private String outboundKeyword;
    /**
     * Boxed Long, so unlike the primitive ids elsewhere it may hold null.
     */
    private Long storageId;

    public IscsiSecurityInfo() {
    }

    public IscsiSecurityInfo(long objId, Date startTime, Date endTime, Date createTime,
                             String initiatorNodeName,
                             String targetNodeName,
                             String authenticationType,
                             String inboundKeyword,
                             String outboundKeyword,
                             Long storageId
    ) {
        // Identity and timestamps go to the parent before this class's own fields are assigned.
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
