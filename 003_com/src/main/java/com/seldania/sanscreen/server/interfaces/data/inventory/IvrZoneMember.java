package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;

/**
 * One member of an IVR zone in history, linking ivrZoneId to wwn. Equality needs the superclass
 * fields and both of these to match, with null equal only to null.
 */
@Entity
public class IvrZoneMember extends HistoryObject implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private Long ivrZoneId; // The IVR zone on the switch
	private String wwn;		// Either a WWN or an IVR property of a switch member (switch wwn, source or initiator FCID
	/**
	 * Default constructor for ORM.
	 */
	public IvrZoneMember()
	{
		super();
	}
	
	public IvrZoneMember(long objId, Date startTime, Date endTime, Date createTime, Long ivrZoneId, String wwn)
	{
		super(objId, startTime, endTime, createTime);
		this.ivrZoneId = ivrZoneId;
		this.wwn = wwn;
	}

	/**
	 * @return the ivrZoneId
	 */
	public Long getIvrZoneId() {
		return ivrZoneId;
	}

	/**
	 * @param ivrZoneId the ivrZoneId to set
	 */
	public void setIvrZoneId(Long ivrZoneId) {
		this.ivrZoneId = ivrZoneId;
	}

	/**
	 * @return the wwn
	 */
	public String getWwn() {
		return wwn;
	}

	/**
	 * @param wwn the wwn to set
	 */
	public void setWwn(String wwn) {
		this.wwn = wwn;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IvrZoneMember)) return false;
        if (!super.equals(o)) return false;

        IvrZoneMember that = (IvrZoneMember) o;

        if (ivrZoneId != null ? !ivrZoneId.equals(that.ivrZoneId) : that.ivrZoneId != null) return false;
        if (wwn != null ? !wwn.equals(that.wwn) : that.wwn != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Built on super.hashCode with the same two fields that equals compares; a null field adds
        // 0.
        int result = super.hashCode();
        result = 31 * result + (ivrZoneId != null ? ivrZoneId.hashCode() : 0);
        result = 31 * result + (wwn != null ? wwn.hashCode() : 0);
        return result;
    }
}
