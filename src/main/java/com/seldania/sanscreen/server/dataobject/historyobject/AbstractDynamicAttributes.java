/*
 * Serializable base for an attribute set tied to an object id, with an update time and a stored
 * hash. Subclasses must define equals and hashCode. calcDbHashCode saves the current hashCode into
 * dbHashCode, so a later recomputation can be compared against it.
 */
package com.seldania.sanscreen.server.dataobject.historyobject;

import java.io.Serializable;

public abstract class AbstractDynamicAttributes implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long objId;
    private long updateTime;
    /**
     * Set only by the constructors and by calcDbHashCode. Changing attributes afterwards does not
     * refresh it.
     */
    private int dbHashCode;

    /**
     * updateTime stays 0 until setUpdateTime is called.
     */
    public AbstractDynamicAttributes(Long objId, int dbHashCode) {
        this.objId = objId;
        this.dbHashCode = dbHashCode;
    }

    protected AbstractDynamicAttributes(Long objId, long updateTime, int dbHashCode) {
        this.objId = objId;
        this.updateTime = updateTime;
        this.dbHashCode = dbHashCode;
    }

    protected AbstractDynamicAttributes() {
    }

    public Long getObjId() {
        return objId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getDbHashCode() {
        return dbHashCode;
    }

    public int calcDbHashCode() {
        dbHashCode = hashCode();

        return dbHashCode;
    }

    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object obj);

}
