/*
 * Holds one IVR zone as a history record: the zone name and the id of the IVR zoneset that owns
 * it, with the object id and the start, end and create times passed up to HistoryObject. Both
 * equals and hashCode first defer to HistoryObject and then fold in these two fields, so the two
 * methods stay consistent for hash-based collections.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;
import java.util.Date;

/**
 * A zone inside an IVR zoneset.
 * The name is the name of the ivr zone. The ivrZoneSetId represents the IVR zoneset it belongs to
 */
public class IvrZone extends HistoryObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String zoneName;
    private Long ivrZoneSetId;

    /**
     * Leaves both fields null until the setters run; equals and hashCode accept null fields.
     */
    public IvrZone() {

    }

    public IvrZone(final long objId, final Date startTime, final Date endTime, final Date createTime, final String zoneName, final Long ivrZoneSetId) {
        super(objId, startTime, endTime, createTime);
        this.zoneName = zoneName;
        this.ivrZoneSetId = ivrZoneSetId;
    }

    public String getZoneName() {
        return this.zoneName;
    }

    public void setZoneName(final String zoneName) {
        this.zoneName = zoneName;
    }

    public Long getIvrZoneSetId() {
        return this.ivrZoneSetId;
    }

    public void setIvrZoneSetId(final Long ivrZoneSetId) {
        this.ivrZoneSetId = ivrZoneSetId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IvrZone)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        final IvrZone ivrZone = (IvrZone) o;

        // Two null set ids count as equal, while a null id against a non-null one is unequal.
        if (this.ivrZoneSetId != null    ? !this.ivrZoneSetId.equals(ivrZone.ivrZoneSetId)    : ivrZone.ivrZoneSetId != null) {
            return false;
        }
        if (this.zoneName != null    ? !this.zoneName.equals(ivrZone.zoneName)    : ivrZone.zoneName != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null field adds 0, so with both fields null the result is 31 * 31 * super.hashCode(),
        // that is 961 times it.
        result = 31 * result + (this.zoneName != null    ? this.zoneName.hashCode()    : 0);
        result = 31 * result + (this.ivrZoneSetId != null    ? this.ivrZoneSetId.hashCode()    : 0);
        return result;
    }
}
