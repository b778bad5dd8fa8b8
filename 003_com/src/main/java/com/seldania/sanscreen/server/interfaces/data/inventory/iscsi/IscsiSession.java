/*
 * Holds one iSCSI session between a target node and an initiator node through a portal group, with
 * its connection counts, security string, initiator IPs and both session identifiers. An instance
 * is either built empty and filled through setters, or built in one step by the full constructor,
 * which passes the id and timestamps to the parent. Equality and hashing cover every field of this
 * class on top of the parent's result. Because of this, calling a setter on an instance already
 * used as a hash set member or map key changes its hash, and lookups will no longer find it.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.iscsi;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;

/**
 * Contains iSCSI Session info
 */
@Entity
public class IscsiSession extends HistoryObject implements Serializable {
    /**
     * Default serialVersionUID value.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * The node and portal group are stored as plain long ids rather than as references to those
     * objects.
     */
    private long targetNodeId;
    private long initiatorNodeId;
    private long portalGroupId;
    private String security;
    /**
     * The two counts are independent; neither setter checks one against the other, and any int is
     * accepted.
     */
    private int maxNumberOfConnections;
    private int numberOfConnections;
    /**
     * Kept as a single string, and this class never splits or validates it.
     */
    private String initiatorIps;
    private String targetSessionId;
    private String initiatorSessionId;
    
    public IscsiSession() {
    }

    public IscsiSession(long objId, Date startTime, Date endTime, Date createTime, 
                       long targetNodeId,
                       long initiatorNodeId,
                       long portalGroupId,
                       String security,
                       int maxNumberOfConnections,
                       int numberOfConnections,
                       String initiatorIps,
                       String targetSessionId,
                       String initiatorSessionId
                      ) {
        // Identity and timestamps go to the parent first, then every session field is assigned
        // exactly as passed.
        super(objId, startTime, endTime, createTime);
        this.targetNodeId = targetNodeId;
        this.initiatorNodeId = initiatorNodeId;
        this.portalGroupId = portalGroupId;
        this.security = security;
        this.maxNumberOfConnections = maxNumberOfConnections;
        this.numberOfConnections = numberOfConnections;
        this.initiatorIps = initiatorIps;
        this.targetSessionId = targetSessionId;
        this.initiatorSessionId = initiatorSessionId;
    }
    
    
    public String getSecurity() {
        return security;
    }
    
    public void setSecurity(String security) {
        this.security = security;
    }

    
    public long getInitiatorNodeId() {
        return initiatorNodeId;
    }

    
    public void setInitiatorNodeId(long initiatorNodeId) {
        this.initiatorNodeId = initiatorNodeId;
    }

    
    public int getMaxNumberOfConnections() {
        return maxNumberOfConnections;
    }

    
    public void setMaxNumberOfConnections(int maxNumberOfConnections) {
        this.maxNumberOfConnections = maxNumberOfConnections;
    }

    
    public int getNumberOfConnections() {
        return numberOfConnections;
    }

    
    public void setNumberOfConnections(int numberOfConnections) {
        this.numberOfConnections = numberOfConnections;
    }

    
    public long getPortalGroupId() {
        return portalGroupId;
    }

    
    public void setPortalGroupId(long portalGroupId) {
        this.portalGroupId = portalGroupId;
    }

    
    public long getTargetNodeId() {
        return targetNodeId;
    }

    
    public void setTargetNodeId(long targetNodeId) {
        this.targetNodeId = targetNodeId;
    }

    
    public String getInitiatorIps() {
        return initiatorIps;
    }

    
    public void setInitiatorIps(String initiatorIps) {
        this.initiatorIps = initiatorIps;
    }

    
    public String getTargetSessionId() {
        return targetSessionId;
    }

    
    public void setTargetSessionId(String targetSessionId) {
        this.targetSessionId = targetSessionId;
    }

    
    public String getInitiatorSessionId() {
        return initiatorSessionId;
    }

    
    public void setInitiatorSessionId(String initiatorSessionId) {
        this.initiatorSessionId = initiatorSessionId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the parent's hash and folds in each field with prime 31, using the same
        // fields equals compares; the long ids are reduced to int by XOR of their upper and lower
        // 32 bits.
        int result = super.hashCode();
        result = prime * result + ((initiatorIps == null) ? 0 : initiatorIps.hashCode());
        result = prime * result + (int) (initiatorNodeId ^ (initiatorNodeId >>> 32));
        result = prime * result + ((initiatorSessionId == null) ? 0 : initiatorSessionId.hashCode());
        result = prime * result + maxNumberOfConnections;
        result = prime * result + numberOfConnections;
        result = prime * result + (int) (portalGroupId ^ (portalGroupId >>> 32));
        result = prime * result + ((security == null) ? 0 : security.hashCode());
        result = prime * result + (int) (targetNodeId ^ (targetNodeId >>> 32));
        result = prime * result + ((targetSessionId == null) ? 0 : targetSessionId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The parent's equals runs before the class check, so its result decides first. The
        // getClass comparison then rejects subclasses and other types before the cast.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        // Fields are compared one by one; for strings, two nulls count as equal and a null against
        // a non-null counts as unequal.
        IscsiSession other = (IscsiSession) obj;
        if (initiatorIps == null) {
            if (other.initiatorIps != null)
                return false;
        } else if (!initiatorIps.equals(other.initiatorIps))
            return false;
        if (initiatorNodeId != other.initiatorNodeId)
            return false;
        if (initiatorSessionId == null) {
            if (other.initiatorSessionId != null)
                return false;
        } else if (!initiatorSessionId.equals(other.initiatorSessionId))
            return false;
        // The counts must match exactly; a session at 2 of 4 connections differs from one at 3 of
        // 4.
        if (maxNumberOfConnections != other.maxNumberOfConnections)
            return false;
        if (numberOfConnections != other.numberOfConnections)
            return false;
        if (portalGroupId != other.portalGroupId)
            return false;
        if (security == null) {
            if (other.security != null)
                return false;
        } else if (!security.equals(other.security))
            return false;
        if (targetNodeId != other.targetNodeId)
            return false;
        if (targetSessionId == null) {
            if (other.targetSessionId != null)
                return false;
        } else if (!targetSessionId.equals(other.targetSessionId))
            return false;
        // Reached only when every field checked above matches.
        return true;
    }
}
