/*
 * Holds one member of an IVR zone as a history record: the id of the owning zone and the member's
 * wwn, with the object id and the three timestamps passed up to HistoryObject. Both equals and
 * hashCode first defer to HistoryObject and then fold in the zone id and the wwn.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;
import java.util.Date;

/**
 * A member of an IvrZone. The ivrZoneId represents the IVR zone it belongs to.
 * The wwn is the wwn of the zone member
 */
public class IvrZoneMember extends HistoryObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ivrZoneId;
    private String wwn;

    public IvrZoneMember() {

    }

    /**
     * The zone id is a boxed Long and may be null, unlike the primitive objId.
     */
    public IvrZoneMember(final long objId, final Date startTime, final Date endTime, final Date createTime, final Long ivrZoneId,
            final String wwn) {
        super(objId, startTime, endTime, createTime);
        this.ivrZoneId = ivrZoneId;
        this.wwn = wwn;
    }

    public Long getIvrZoneId() {
        return this.ivrZoneId;
    }

    public void setIvrZoneId(final Long ivrZoneId) {
        this.ivrZoneId = ivrZoneId;
    }

    public String getWwn() {
        return this.wwn;
    }

    public void setWwn(final String wwn) {
        this.wwn = wwn;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IvrZoneMember)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        final IvrZoneMember that = (IvrZoneMember) o;

        // Null-safe comparison: two null zone ids match, and a null id never matches a non-null
        // one.
        if (this.ivrZoneId != null    ? !this.ivrZoneId.equals(that.ivrZoneId)    : that.ivrZoneId != null) {
            return false;
        }
        if (this.wwn != null    ? !this.wwn.equals(that.wwn)    : that.wwn != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The zone id is folded in before the wwn, so swapping these two lines would change every
        // hash value.
        result = 31 * result + (this.ivrZoneId != null    ? this.ivrZoneId.hashCode()    : 0);
        result = 31 * result + (this.wwn != null    ? this.wwn.hashCode()    : 0);
        return result;
    }

}
