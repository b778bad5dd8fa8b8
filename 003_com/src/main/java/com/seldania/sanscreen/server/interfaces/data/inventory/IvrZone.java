/*
 * Holds one IVR zone as a persistent JPA entity: a zone name and the ID of its zone set, plus the
 * history times handed to the superclass constructor. Fields are set by the full constructor or by
 * setters after the no-arg one.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;

@Entity
public class IvrZone extends HistoryObject implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String zoneName;
	private Long ivrZoneSetId;
	/**
	 * Default constructor for ORM.
	 */
	public IvrZone()
	{
		super();
	}
	
	public IvrZone(long objId, Date startTime, Date endTime, Date createTime, String zoneName, Long ivrZoneSetId)
	{
		super(objId, startTime, endTime, createTime);
		this.zoneName = zoneName;
		this.ivrZoneSetId = ivrZoneSetId;
	}

	/**
	 * @return the zoneName
	 */
	public String getZoneName() {
		return zoneName;
	}

	/**
	 * @param zoneName the zoneName to set
	 */
	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	/**
	 * @return the ivrZoneSetId
	 */
	public Long getIvrZoneSetId() {
		return ivrZoneSetId;
	}

	/**
	 * @param ivrZoneSetId the ivrZoneSetId to set
	 */
	public void setIvrZoneSetId(Long ivrZoneSetId) {
		this.ivrZoneSetId = ivrZoneSetId;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IvrZone)) return false;
        if (!super.equals(o)) return false;

        IvrZone ivrZone = (IvrZone) o;

        // A null-safe comparison: two null IDs match, and a null never matches a value; zoneName
        // is checked the same way.
        if (ivrZoneSetId != null ? !ivrZoneSetId.equals(ivrZone.ivrZoneSetId) : ivrZone.ivrZoneSetId != null)
            return false;
        if (zoneName != null ? !zoneName.equals(ivrZone.zoneName) : ivrZone.zoneName != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Builds on the inherited hash and adds both fields, with null counted as 0, so it stays
        // consistent with equals.
        int result = super.hashCode();
        result = 31 * result + (zoneName != null ? zoneName.hashCode() : 0);
        result = 31 * result + (ivrZoneSetId != null ? ivrZoneSetId.hashCode() : 0);
        return result;
    }
}
