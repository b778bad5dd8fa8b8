/*
 * Holds the security settings that an iSCSI initiator and target use: the two node names, an
 * authentication type, inbound and outbound keywords, and a storage id, as a history-tracked
 * origin object. It is built from raw values, from raw values plus history timing and record
 * flags, or as a copy of another instance. Only the authentication type and the two keywords can
 * be changed through update(), which reports whether anything differed. The nested key class ties
 * lookups to the origin oid. Equality and hashing extend the superclass with every field except
 * storageId.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi;

import com.seldania.sanscreen.server.dataobject.historyobject.key.OidKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OidOriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;

import org.apache.commons.lang3.StringUtils;

public class IscsiSecurityInfo extends OidOriginObject {
    private static final long serialVersionUID = 1L;
    private String            initiatorNodeName;
    private String            targetNodeName;
    private String            authenticationType;
    /**
     * The two keywords and authenticationType are the only fields update() may overwrite;
     * hasInboundKeyword and hasOutboundKeyword treat both null and "" as absent.
     */
    private String            inboundKeyword;
    private String            outboundKeyword;
    /**
     * storageId is set by the constructors and setters and shown by toString, but update(), equals
     * and hashCode never read it.
     */
    private Long              storageId;

    private IscsiSecurityInfo() {
    }

    /**
     * The history values (changeId, the three times and the two record flags) go straight to the
     * superclass; only the six iSCSI fields are kept here.
     */
    public IscsiSecurityInfo(Long objId, Long originId, String originOid, String initiatorNodeName, String targetNodeName, String authenticationType,
            String inboundKeyword, String outboundKeyword, Long storageId, int changeId, long startTime, long endTime, long createTime, boolean createRecord,
            boolean terminateRecord) {
        super(objId, originId, originOid, changeId, startTime, endTime, createTime, createRecord, terminateRecord);

        this.initiatorNodeName = initiatorNodeName;
        this.targetNodeName = targetNodeName;
        this.authenticationType = authenticationType;
        this.inboundKeyword = inboundKeyword;
        this.outboundKeyword = outboundKeyword;
        this.storageId = storageId;
    }

    /**
     * Passes only objId, originId and originOid up, so the history values are whatever that
     * superclass constructor sets.
     */
    public IscsiSecurityInfo(Long objId, Long originId, String originOid, String initiatorNodeName, String targetNodeName, String authenticationType,
            String inboundKeyword, String outboundKeyword, Long storageId) {
        super(objId, originId, originOid);
        this.initiatorNodeName = initiatorNodeName;
        this.targetNodeName = targetNodeName;
        this.authenticationType = authenticationType;
        this.inboundKeyword = inboundKeyword;
        this.outboundKeyword = outboundKeyword;
        this.storageId = storageId;
    }

    /**
     * Copies every field, history values included, through the 15-argument constructor.
     */
    public IscsiSecurityInfo(IscsiSecurityInfo o) {
        this(o.getId(), o.getOriginId(), o.getOid(), o.getInitiatorNodeName(), o.getTargetNodeName(), o.getAuthenticationType(), o.getInboundKeyword(),
                o.getOutboundKeyword(), o.getStorageId(), o.getChangeId(), o.getStartTime(), o.getEndTime(), o.getCreateTime(), o.isCreateRecord(),
                o.isTerminateRecord());
    }

    /**
     * The argument must be an IscsiSecurityInfo, or the cast throws ClassCastException; a null
     * argument fails with NullPointerException on its first getter.
     */
    @Override
    public boolean update(OriginObject originObject) {
        IscsiSecurityInfo iscsiSecurityInfo = (IscsiSecurityInfo) originObject;
        return update(iscsiSecurityInfo.getAuthenticationType(), iscsiSecurityInfo.getInboundKeyword(), iscsiSecurityInfo.getOutboundKeyword());
    }

    /**
     * Returns what isUpdate() reports after setUnchanged() and, only when a value differed,
     * setUpdated(); node names and storageId stay as they were.
     */
    public boolean update(String authenticationType, String inboundKeyword, String outboundKeyword) {
        setUnchanged();
        // StringUtils.equals is null-safe, so null matches null but null does not match "". For
        // example, stored ("CHAP", null, null) against ("CHAP", "", null) counts as a change.
        if (!StringUtils.equals(this.authenticationType, authenticationType) || !StringUtils.equals(this.inboundKeyword, inboundKeyword)
                || !StringUtils.equals(this.outboundKeyword, outboundKeyword)) {
            // All three values are written together once any one differs, so equal ones are simply
            // rewritten with the same value.
            this.authenticationType = authenticationType;
            this.inboundKeyword = inboundKeyword;
            this.outboundKeyword = outboundKeyword;

            setUpdated();
        }
        return isUpdate();
    }

    public boolean hasInboundKeyword() {
        return StringUtils.isNotEmpty(inboundKeyword);
    }

    public boolean hasOutboundKeyword() {
        return StringUtils.isNotEmpty(outboundKeyword);
    }

    public String getInitiatorNodeName() {
        return initiatorNodeName;
    }

    public void setInitiatorNodeName(String initiatorNodeName) {
        this.initiatorNodeName = initiatorNodeName;
    }

    public String getTargetNodeName() {
        return targetNodeName;
    }

    public void setTargetNodeName(String targetNodeName) {
        this.targetNodeName = targetNodeName;
    }

    public String getAuthenticationType() {
        return authenticationType;
    }

    public void setAuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
    }

    public String getInboundKeyword() {
        return inboundKeyword;
    }

    public void setInboundKeyword(String inboundKeyword) {
        this.inboundKeyword = inboundKeyword;
    }

    public String getOutboundKeyword() {
        return outboundKeyword;
    }

    public void setOutboundKeyword(String outboundKeyword) {
        this.outboundKeyword = outboundKeyword;
    }

    public Long getStorageId() {
        return storageId;
    }

    public void setStorageId(Long storageId) {
        this.storageId = storageId;
    }

    /**
     * authenticationType is printed under the label authType, and the object id comes from
     * getId().
     */
    @Override
    public String toString() {
        return "IscsiSecurityInfo{" + "objId=" + getId() + ", targetNodeName=" + targetNodeName + ", initiatorNodeName=" + initiatorNodeName + ", authType="
                + authenticationType + ", inboundKeyword=" + inboundKeyword + ", outboundKeyword=" + outboundKeyword + ", storageId=" + storageId + "}";
    }

    /**
     * A new key is built on every call from the oid alone, so the node names and keywords play no
     * part in it.
     */
    @Override
    public IscsiSecurityInfoKey getKey() {
        return new IscsiSecurityInfoKey(getOid());
    }

    public static class IscsiSecurityInfoKey extends OidKey<IscsiSecurityInfo> {
        private static final long serialVersionUID = 1L;

        public IscsiSecurityInfoKey(String originOid) {
            super(originOid, IscsiSecurityInfo.class);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass() is compared rather than instanceof, so an instance of a subclass never equals
        // a plain IscsiSecurityInfo.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        IscsiSecurityInfo that = (IscsiSecurityInfo) o;

        // Each field is compared null-safely: two nulls match, and a null never matches a non-null
        // value.
        if (authenticationType != null ? !authenticationType.equals(that.authenticationType) : that.authenticationType != null) {
            return false;
        }
        if (inboundKeyword != null ? !inboundKeyword.equals(that.inboundKeyword) : that.inboundKeyword != null) {
            return false;
        }
        if (initiatorNodeName != null ? !initiatorNodeName.equals(that.initiatorNodeName) : that.initiatorNodeName != null) {
            return false;
        }
        if (outboundKeyword != null ? !outboundKeyword.equals(that.outboundKeyword) : that.outboundKeyword != null) {
            return false;
        }
        if (targetNodeName != null ? !targetNodeName.equals(that.targetNodeName) : that.targetNodeName != null) {
            return false;
        }

        return true;
    }

    /**
     * Uses the same fields as equals, in the 31-multiplier pattern with null counted as 0, so
     * equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (initiatorNodeName != null ? initiatorNodeName.hashCode() : 0);
        result = 31 * result + (targetNodeName != null ? targetNodeName.hashCode() : 0);
        result = 31 * result + (authenticationType != null ? authenticationType.hashCode() : 0);
        result = 31 * result + (inboundKeyword != null ? inboundKeyword.hashCode() : 0);
        result = 31 * result + (outboundKeyword != null ? outboundKeyword.hashCode() : 0);
        return result;
    }
}
