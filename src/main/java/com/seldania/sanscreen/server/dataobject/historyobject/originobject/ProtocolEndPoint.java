/*
 * Holds one protocol endpoint that belongs to a storage: its name, endpoint id and storage IP. It
 * is keyed by the storage id and endpoint id together, and is built from stored history values,
 * plain values, or a copy. Its update override compares no fields, so it never flags a change from
 * another endpoint.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ProtocolEndPointKey;

public class ProtocolEndPoint extends OriginObject {
    private static final long serialVersionUID = 1L;

    private String name;
    private String pepId;
    private String storageIp;
    private Long storageId;

    private ProtocolEndPoint() {
    }

    public ProtocolEndPoint(Long id, Long originId, Long storageId, String pepId, String name,
            String storageIp,
            int changeId, long startTime, long endTime, long creatTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, creatTime, isCreate, isTerminate);
        this.storageId = storageId;
        this.name = name;
        this.pepId = pepId;
        this.storageIp = storageIp;
    }


    public ProtocolEndPoint(Long id, Long originId, Long storageId, String pepId,
            String name, String storageIp) {
        super(id, originId);
        this.storageId = storageId;
        this.name = name;
        this.pepId = pepId;
        this.storageIp = storageIp;
    }

    /**
     * Copies every field through the full constructor, including the history and create or
     * terminate flags.
     */
    public ProtocolEndPoint(ProtocolEndPoint other) {
        this(other.getId(), other.getOriginId(), other.getStorageId(), other.getPepId(), other.getName(),
                other.getStorageIp(), other.getChangeId(), other.getStartTime(), other.getEndTime(), other.getCreateTime(),
                other.isCreateRecord(), other.isTerminateRecord());
    }

    @Override
    public Key getKey() {
        // Two endpoints share a key when they share both storage id and endpoint id, whatever
        // their name or IP.
        return new ProtocolEndPointKey(storageId, pepId);
    }

    public String getPepId() {
        return pepId;
    }

    public String getName() {
        return name;
    }

    public String getStorageIp() {
        return storageIp;
    }

    public void setStorageIp(String storageIp) {
        this.storageIp = storageIp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPepId(String pepId) {
        this.pepId = pepId;
    }

    public Long getStorageId() {
        return storageId;
    }

    public void setStorageId(Long storageId) {
        this.storageId = storageId;
    }

    @Override
    public boolean update(OriginObject other) {
        // Clears the change flag and returns it without looking at other, so name and IP
        // differences are not recorded here.
        setUnchanged();
        return isUpdate();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProtocolEndPoint)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        ProtocolEndPoint protocolEndPoint = (ProtocolEndPoint) o;

        // Calls equals on each field directly, so pepId, name, storageIp and storageId must all be
        // non-null.
        if (!pepId.equals(protocolEndPoint.pepId)) {
            return false;
        }
        if (!name.equals(protocolEndPoint.name)) {
            return false;
        }
        if (!storageIp.equals(protocolEndPoint.storageIp)) {
            return false;
        }
        if (!storageId.equals(protocolEndPoint.storageId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal endpoints get equal hashes. Every field
        // must be non-null.
        int result = super.hashCode();
        result = 29 * result + name.hashCode();
        result = 29 * result + pepId.hashCode();
        result = 29 * result + storageIp.hashCode();
        result = 29 * result + storageId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return
                "ProtocolEndPoint{" + "objId='" + getId() + '\'' +
                        ", name='" + name + '\'' +
                        ", pepId='" + pepId + '\'' +
                        ", storageIp='" + storageIp + '\'' +
                        ", storageId=" + storageId +
                        '}';
    }
}
