/*
 * Abstract history object linking an initiator, a target and a volume by id, with enums that tie
 * each initiator and target kind to its inventory class. Subclasses add protocol-specific counts
 * and build on the equality and hashing here.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.HistoryObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.Generic;
import com.seldania.sanscreen.server.interfaces.data.inventory.Host;
import com.seldania.sanscreen.server.interfaces.data.inventory.Storage;
import com.seldania.sanscreen.server.interfaces.data.inventory.Tape;

import java.util.Date;

/**
 * Represents a logical path between:
 * <ul>
 * <li>An initiator (Host, Generic or Storage)
 * <li>A target (Storage or Tape)
 * <li>And a volume
 * </ul>
 */
public abstract class LogicalPath extends HistoryObject {

    private static final long serialVersionUID = 1L;

    /**
     * Each constant holds the inventory class that an initiator of that kind belongs to;
     * getDataObjectClass returns it.
     */
    public enum InitiatorType {
        HOST(Host.class),
        GENERIC(Generic.class),
        STORAGE(Storage.class),
        ;
        private Class<? extends DataObject> dataObjectClass;

        private InitiatorType(Class<? extends DataObject> dataObjectClass) {
            this.dataObjectClass = dataObjectClass;
        }

        public Class<? extends DataObject> getDataObjectClass() {
            return dataObjectClass;
        }
    }

    /**
     * Same pattern as InitiatorType: STORAGE maps to Storage and TAPE to Tape.
     */
    public enum TargetType {
        STORAGE(Storage.class),
        TAPE(Tape.class),
        ;
        private Class<? extends DataObject> dataObjectClass;

        private TargetType(Class<? extends DataObject> dataObjectClass) {
            this.dataObjectClass = dataObjectClass;
        }

        public Class<? extends DataObject> getDataObjectClass() {
            return dataObjectClass;
        }
    }

    private long initiatorId;
    // Host, Generic or Storage
    private InitiatorType initiatorType;

    private long targetId;
    // Storage or Tape
    private TargetType targetType;

    private long volumeId;

    /**
     * Ids and types are stored as given; the two types have no setters, so they stay fixed after
     * construction.
     */
    public LogicalPath(long objId, Date startTime, Date endTime, Date createTime, long initiatorId, InitiatorType initiatorType,
            long targetId, TargetType targetType, long volumeId) {

        super(objId, startTime, endTime, createTime);
        this.initiatorId = initiatorId;
        this.targetId = targetId;
        this.volumeId = volumeId;
        this.initiatorType = initiatorType;
        this.targetType = targetType;

    }

    public InitiatorType getInitiatorType() {
        return initiatorType;
    }

    public TargetType getTargetType() {
        return targetType;
    }

    public long getInitiatorId() {
        return initiatorId;
    }

    public void setInitiatorId(long initiatorId) {
        this.initiatorId = initiatorId;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public long getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(long volumeId) {
        this.volumeId = volumeId;
    }

    /**
     * Each long id is folded to an int by XOR-ing its high and low 32 bits. Id 5 gives 5, while id
     * 4294967297, which has 1 in both halves, gives 0. The types are not part of the hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (int) (initiatorId ^ (initiatorId >>> 32));
        result = prime * result + (int) (targetId ^ (targetId >>> 32));
        result = prime * result + (int) (volumeId ^ (volumeId >>> 32));
        return result;
    }

    /**
     * After the superclass check, requires the exact same class and equal initiator, target and
     * volume ids; the type fields take no part, matching the hash.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        LogicalPath other = (LogicalPath) obj;
        if (initiatorId != other.initiatorId)
            return false;
        if (targetId != other.targetId)
            return false;
        if (volumeId != other.volumeId)
            return false;
        return true;
    }
}
