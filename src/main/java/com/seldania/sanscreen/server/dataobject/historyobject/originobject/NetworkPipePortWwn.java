/*
 * Records the WWN of the port behind one protocol end point, as a history record keyed by the end
 * point id together with the WWN. Both fields are part of the key, so update has no content to
 * copy: it only resets the change state and returns it. Equality and hashing extend the parent's
 * with both fields. The copy constructor passes every value of another record through the full
 * constructor.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.NetworkPipePortWwnKey;

public class NetworkPipePortWwn extends OriginObject {

    private static final long serialVersionUID = 1L;

    private String wwn; // wwn of the port of source PEP, can change over time
    private Long protocolEndPointId; // points to source PEP identity, used for uniqueness

    public static String ANY_PORT_NAME = "Any port";

    @SuppressWarnings("unused")
    private NetworkPipePortWwn() {
    }

    public NetworkPipePortWwn(Long id, Long originId, Long protocolEndPointId, String wwn, int changeId, long startTime, long endTime, long createTime,
                              boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.protocolEndPointId = protocolEndPointId;
        this.wwn = wwn;
    }

    public NetworkPipePortWwn(Long id, Long originId, Long protocolEndPointId, String wwn) {
        super(id, originId);
        this.protocolEndPointId = protocolEndPointId;
        this.wwn = wwn;
    }

    /**
     * Copies all fields of the other record, including change id, times and the create and
     * terminate flags, into a new object.
     */
    public NetworkPipePortWwn(NetworkPipePortWwn other) {
        this(other.getId(),
                other.getOriginId(),
                other.getProtocolEndPointId(),
                other.getWwn(),
                other.getChangeId(),
                other.getStartTime(),
                other.getEndTime(),
                other.getCreateTime(),
                other.isCreateRecord(),
                other.isTerminateRecord());
    }
    
    @Override
    public Key getKey() {
        // The key includes the WWN, so setWwn or setProtocolEndPointId after storing the record by
        // key changes the key it reports.
        return new NetworkPipePortWwnKey(protocolEndPointId, wwn);
    }

    public String getWwn() {
        return wwn;
    }

    public void setWwn(String wwn) {
        this.wwn = wwn;
    }

    public Long getProtocolEndPointId() {
        return protocolEndPointId;
    }

    public void setProtocolEndPointId(Long protocolEndPointId) {
        this.protocolEndPointId = protocolEndPointId;
    }

    @Override
    public boolean update(OriginObject other) {
        // The argument is not read at all, and nothing is copied. The result is whatever
        // isUpdate() reports straight after setUnchanged().
        setUnchanged();
        return isUpdate();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof NetworkPipePortWwn))
            return false;
        if (!super.equals(o))
            return false;
        NetworkPipePortWwn networkPipePortWwn = (NetworkPipePortWwn) o;
        // wwn and protocolEndPointId must be non-null on this side, since equals is called on
        // them. hashCode below also calls hashCode on both.
        if (!wwn.equals(networkPipePortWwn.wwn))
            return false;
        if (!protocolEndPointId.equals(networkPipePortWwn.protocolEndPointId))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same two fields as equals with multiplier 29, keeping equal records' hashes
        // equal.
        int result = super.hashCode();
        result = 29 * result + wwn.hashCode();
        result = 29 * result + protocolEndPointId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "NetworkPipePortWwn{" +
                "objId='" + getId() + '\'' +
                ", wwn='" + wwn + '\'' +
                ", protocolEndPointId=" + protocolEndPointId +
                '}';
    }
}
