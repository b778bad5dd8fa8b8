/*
 * Represents one iSCSI session between a target node and an initiator node, with its portal group,
 * connection counts, security text and initiator address list, as a history-tracked origin object.
 * Instances come from raw values, from raw values plus history timing and record flags, or from
 * copying another session. update() changes only the two connection counts, the security string
 * and the initiator address list, and reports whether any of them differed. The nested key class
 * builds lookup keys from the origin oid. The nested DynamicAttributes class carries the target
 * and initiator session id strings apart from the tracked fields.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi;

import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.OidKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OidOriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;

public class IscsiSession extends OidOriginObject {
    private static final long     serialVersionUID = 1L;
    /**
     * The three node and portal group ids are fixed once the object is built except through their
     * setters; update() never compares or changes them.
     */
    private Long                  targetNodeId;
    private Long                  initiatorNodeId;
    private Long                  networkPortalGroupId;
    /**
     * maxNumberOfConnections and numberOfConnections are primitives, so they can't be null and
     * start at 0 when the private no-argument constructor is used.
     */
    private int                   maxNumberOfConnections;
    private String                security;
    private int                   numberOfConnections;
    private String                initiatorIps;

    private IscsiSession() {
    }

    /**
     * History values go to the superclass and the seven session fields are kept here.
     */
    public IscsiSession(Long objId, Long originId, String originOid, Long targetNodeId, Long initiatorNodeId, Long networkPortalGroupId,
            int maxNumberOfConnections, String security, int numberOfConnections, String initiatorIps, int changeId, long startTime, long endTime,
            long createTime, boolean createRecord, boolean terminateRecord) {
        super(objId, originId, originOid, changeId, startTime, endTime, createTime, createRecord, terminateRecord);

        this.targetNodeId = targetNodeId;
        this.initiatorNodeId = initiatorNodeId;
        this.networkPortalGroupId = networkPortalGroupId;
        this.maxNumberOfConnections = maxNumberOfConnections;
        this.security = security;
        this.numberOfConnections = numberOfConnections;
        this.initiatorIps = initiatorIps;
    }

    /**
     * Only objId, originId and originOid reach the superclass, so the history values are whatever
     * that constructor sets.
     */
    public IscsiSession(Long objId, Long originId, String originOid, Long targetNodeId, Long initiatorNodeId, Long networkPortalGroupId,
            int maxNumberOfConnections, String security, int numberOfConnections, String initiatorIps) {
        super(objId, originId, originOid);

        this.targetNodeId = targetNodeId;
        this.initiatorNodeId = initiatorNodeId;
        this.networkPortalGroupId = networkPortalGroupId;
        this.maxNumberOfConnections = maxNumberOfConnections;
        this.security = security;
        this.numberOfConnections = numberOfConnections;
        this.initiatorIps = initiatorIps;
    }

    /**
     * Copies all fields, history values included, through the 16-argument constructor.
     */
    public IscsiSession(IscsiSession o) {
        this(o.getId(), o.getOriginId(), o.getOid(), o.getTargetNodeId(), o.getInitiatorNodeId(), o.getNetworkPortalGroupId(), o.getMaxNumberOfConnections(),
                o.getSecurity(), o.getNumberOfConnections(), o.getInitiatorIps(), o.getChangeId(), o.getStartTime(), o.getEndTime(), o.getCreateTime(), o
                        .isCreateRecord(), o.isTerminateRecord());
    }

    /**
     * A non-IscsiSession argument throws ClassCastException at the cast, and a null one throws
     * NullPointerException on the first getter.
     */
    @Override
    public boolean update(OriginObject originObject) {
        IscsiSession iscsiSession = (IscsiSession) originObject;
        return update(iscsiSession.getMaxNumberOfConnections(), iscsiSession.getSecurity(), iscsiSession.getNumberOfConnections(), iscsiSession.getInitiatorIps());
    }

    /**
     * Returns what isUpdate() reports after setUnchanged() and, only if a compared value differed,
     * setUpdated().
     */
    public boolean update(int maxNumberOfConnections, String security, int numberOfConnections, String initiatorIps) {
        setUnchanged();

        // The ints are compared by value and the strings null-safely. For example, stored (4,
        // "CHAP", 2, "a,b") against (4, "CHAP", 3, "a,b") differs only in numberOfConnections, yet
        // all four fields are rewritten.
        if (this.maxNumberOfConnections != maxNumberOfConnections || (this.security != null ? !this.security.equals(security) : security != null)
                || this.numberOfConnections != numberOfConnections
                || (this.initiatorIps != null ? !this.initiatorIps.equals(initiatorIps) : initiatorIps != null)) {
            this.maxNumberOfConnections = maxNumberOfConnections;
            this.security = security;
            this.numberOfConnections = numberOfConnections;
            this.initiatorIps = initiatorIps;

            setUpdated();
        }

        return isUpdate();
    }

    public String getInitiatorIps() {
        return initiatorIps;
    }

    public void setInitiatorIps(String initiatorIps) {
        this.initiatorIps = initiatorIps;
    }

    public int getNumberOfConnections() {
        return numberOfConnections;
    }

    public void setNumberOfConnections(int numberOfConnections) {
        this.numberOfConnections = numberOfConnections;
    }

    public Long getTargetNodeId() {
        return targetNodeId;
    }

    public void setTargetNodeId(Long targetNodeId) {
        this.targetNodeId = targetNodeId;
    }

    public Long getInitiatorNodeId() {
        return initiatorNodeId;
    }

    public void setInitiatorNodeId(Long initiatorNodeId) {
        this.initiatorNodeId = initiatorNodeId;
    }

    public Long getNetworkPortalGroupId() {
        return networkPortalGroupId;
    }

    public void setNetworkPortalGroupId(Long networkPortalGroupId) {
        this.networkPortalGroupId = networkPortalGroupId;
    }

    public int getMaxNumberOfConnections() {
        return maxNumberOfConnections;
    }

    public void setMaxNumberOfConnections(int maxNumberOfConnections) {
        this.maxNumberOfConnections = maxNumberOfConnections;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    /**
     * The key depends on the oid alone, so two sessions with the same oid but different ids or
     * counts produce keys built from the same value.
     */
    @Override
    public IscsiSessionKey getKey() {
        return new IscsiSessionKey(this.getOid());
    }

    public static class IscsiSessionKey extends OidKey<IscsiSession> {
        private static final long serialVersionUID = 1L;

        public IscsiSessionKey(String originOid) {
            super(originOid, IscsiSession.class);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance can pass this check, unlike
        // IscsiSecurityInfo.equals, which compares classes.
        if (!(o instanceof IscsiSession)) return false;
        // The superclass check runs first, so superclass state must match before any of the seven
        // session fields is compared.
        if (!super.equals(o)) return false;

        IscsiSession that = (IscsiSession) o;

        if (maxNumberOfConnections != that.maxNumberOfConnections) return false;
        if (numberOfConnections != that.numberOfConnections) return false;
        if (initiatorIps != null ? !initiatorIps.equals(that.initiatorIps) : that.initiatorIps != null) return false;
        if (initiatorNodeId != null ? !initiatorNodeId.equals(that.initiatorNodeId) : that.initiatorNodeId != null) return false;
        if (networkPortalGroupId != null ? !networkPortalGroupId.equals(that.networkPortalGroupId) : that.networkPortalGroupId != null) return false;
        if (security != null ? !security.equals(that.security) : that.security != null) return false;
        if (targetNodeId != null ? !targetNodeId.equals(that.targetNodeId) : that.targetNodeId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes every field that equals compares. The ints are added as they are, and null
        // references count as 0.
        int result = super.hashCode();
        result = 31 * result + (targetNodeId != null ? targetNodeId.hashCode() : 0);
        result = 31 * result + (initiatorNodeId != null ? initiatorNodeId.hashCode() : 0);
        result = 31 * result + (networkPortalGroupId != null ? networkPortalGroupId.hashCode() : 0);
        result = 31 * result + maxNumberOfConnections;
        result = 31 * result + (security != null ? security.hashCode() : 0);
        result = 31 * result + numberOfConnections;
        result = 31 * result + (initiatorIps != null ? initiatorIps.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Labels differ from the field names: networkPortalGroupId prints as portalGroupId, and
        // the two counts print as maxConnections and numOfConnections.
        return "IscsiSession{" + "objId=" + getId() + ", targetNodeId=" + targetNodeId + ", initiatorNodeId=" + initiatorNodeId + ", portalGroupId="
                + networkPortalGroupId + ", maxConnections=" + maxNumberOfConnections + ", security=" + security + ", numOfConnections=" + numberOfConnections
                + ", initiatorIps=" + initiatorIps + "}";
    }

    /**
     * Pairs an object id with a target and an initiator session id string, outside the fields that
     * update() and equals on IscsiSession track.
     */
    public static class DynamicAttributes extends AbstractDynamicAttributes {
        private static final long serialVersionUID = 1L;
        private String            targetSessionId;
        private String            initiatorSessionId;

        /**
         * Passes objId and 0 to the superclass, then calls calcDbHashCode() only after both
         * session ids are assigned, so that call runs with the ids already in place.
         */
        public DynamicAttributes(Long objId, String targetSessionId, String initiatorSessionId) {
            super(objId, 0);

            this.targetSessionId = targetSessionId;
            this.initiatorSessionId = initiatorSessionId;

            calcDbHashCode();
        }

        /**
         * Takes updateTime and dbHashCode as given and never calls calcDbHashCode(), so a stored
         * dbHashCode is kept as passed.
         */
        public DynamicAttributes(Long objId, String targetSessionId, String initiatorSessionId, long updateTime, int dbHashCode) {
            super(objId, updateTime, dbHashCode);

            this.targetSessionId = targetSessionId;
            this.initiatorSessionId = initiatorSessionId;
        }

        public String getTargetSessionId() {
            return targetSessionId;
        }

        public String getInitiatorSessionId() {
            return initiatorSessionId;
        }

        /**
         * Compares only the two session id strings, null-safely; objId and the superclass state
         * are ignored, so entries for different objects with the same ids are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DynamicAttributes)) return false;

            DynamicAttributes that = (DynamicAttributes) o;

            if (initiatorSessionId != null ? !initiatorSessionId.equals(that.initiatorSessionId) : that.initiatorSessionId != null) return false;
            if (targetSessionId != null ? !targetSessionId.equals(that.targetSessionId) : that.targetSessionId != null) return false;

            return true;
        }

        /**
         * Hashes the same two strings as equals, with null counted as 0, so it stays consistent
         * with equals.
         */
        @Override
        public int hashCode() {
            int result = (targetSessionId != null ? targetSessionId.hashCode() : 0);
            result = 31 * result + (initiatorSessionId != null ? initiatorSessionId.hashCode() : 0);
            return result;
        }

        /**
         * objId is read directly as a field inherited from AbstractDynamicAttributes.
         */
        @Override
        public String toString() {
            return "DynamicAttributes" +
                    "{objId=" + objId +
                    ", targetSessionId=" + targetSessionId +
                    ", initiatorSessionId=" + initiatorSessionId +
                    '}';
        }
    }
}
