/*
 * Records one iSCSI session between an initiator node and a target node through a portal group,
 * with its security string, connection counts, initiator IPs and the session id seen on each side.
 * The node and portal-group references are plain long ids, not object links. Instances are mutable
 * through setters. equals and hashCode both build on HistoryObject's versions and then cover the
 * same nine session fields, so equal sessions hash alike as long as the parent's methods agree.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.iscsi;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;
import java.util.Date;

public class IscsiSession extends HistoryObject implements Serializable {

    private static final long serialVersionUID = 1L;
    private long targetNodeId;
    private long initiatorNodeId;
    private long portalGroupId;
    private String security;
    /**
     * Nothing ties numberOfConnections to maxNumberOfConnections; either setter accepts any int,
     * including negatives.
     */
    private int maxNumberOfConnections;
    private int numberOfConnections;
    private String initiatorIps;
    private String targetSessionId;
    private String initiatorSessionId;

    /**
     * Leaves the three ids and both connection counts at 0 and the strings null, so an unset id
     * reads as 0 rather than null.
     */
    public IscsiSession() {
    }

    public IscsiSession(long objId, Date startTime, Date endTime, Date createTime,
            long targetNodeId, long initiatorNodeId, long portalGroupId, String security,
            int maxNumberOfConnections, int numberOfConnections, String initiatorIps,
            String targetSessionId, String initiatorSessionId) {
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

    /**
     * Starts from the HistoryObject hash and folds in each field with multiplier 31 in a fixed
     * order, so reordering the lines changes every hash value. Changing any of these fields
     * through a setter while the session sits in a hash-based collection changes its hash, so it
     * has to be removed and re-added around the change.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Null strings contribute 0, so a null initiatorIps and one whose hash is 0 mix in
        // identically; equals still tells them apart.
        result = prime * result + ((initiatorIps == null) ? 0 : initiatorIps.hashCode());
        // Folds a long into an int by XOR of its high and low halves: initiatorNodeId 4294967298
        // (0x100000002) gives 0x100000002 ^ 0x1 = 0x100000003, which casts to 3.
        result = prime * result + (int) (initiatorNodeId ^ (initiatorNodeId >>> 32));
        result = prime * result
                + ((initiatorSessionId == null) ? 0 : initiatorSessionId.hashCode());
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
        if (this == obj) {
            return true;
        }
        // HistoryObject's equals runs before the class check, so its result alone decides a null
        // argument; getClass() on obj runs only if the parent accepts.
        if (!super.equals(obj)) {
            return false;
        }
        // Exact class match means a subclass instance never equals an IscsiSession, which keeps
        // the comparison symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        IscsiSession other = (IscsiSession) obj;
        // Each string field is compared null-safely: two nulls match, while one null and one value
        // do not.
        if (initiatorIps == null) {
            if (other.initiatorIps != null) {
                return false;
            }
        } else if (!initiatorIps.equals(other.initiatorIps)) {
            return false;
        }
        if (initiatorNodeId != other.initiatorNodeId) {
            return false;
        }
        if (initiatorSessionId == null) {
            if (other.initiatorSessionId != null) {
                return false;
            }
        } else if (!initiatorSessionId.equals(other.initiatorSessionId)) {
            return false;
        }
        if (maxNumberOfConnections != other.maxNumberOfConnections) {
            return false;
        }
        if (numberOfConnections != other.numberOfConnections) {
            return false;
        }
        if (portalGroupId != other.portalGroupId) {
            return false;
        }
        if (security == null) {
            if (other.security != null) {
                return false;
            }
        } else if (!security.equals(other.security)) {
            return false;
        }
        if (targetNodeId != other.targetNodeId) {
            return false;
        }
        if (targetSessionId == null) {
            if (other.targetSessionId != null) {
                return false;
            }
        } else if (!targetSessionId.equals(other.targetSessionId)) {
            return false;
        }
        // Reached only when all nine fields match, the same nine that hashCode mixes in.
        return true;
    }

}
