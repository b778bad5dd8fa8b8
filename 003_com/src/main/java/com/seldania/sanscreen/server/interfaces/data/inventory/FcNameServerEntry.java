package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;

/**
 * The FC name server entry represents one entry from an FC name server. It is
 * used for consolidation of ports and connectivity information.
 *
 * 
 */
@Entity
public class FcNameServerEntry extends HistoryObject implements Serializable {

	/**
	 * Fixed explicit UID; changing it breaks reading objects serialized with the current value.
	 */
	private static final long serialVersionUID = -8050302380880467774L;
	private Long nxPortId;
	private Long switchPortId;
	private Long physicalPortId;
	private Long fabricId;
	private String fcId;

	/**
	 * Passes the object id and the three history dates to the superclass before setting the port,
	 * fabric and FC id fields.
	 */
	public FcNameServerEntry(long objId, Date startTime, Date endTime,
			Date createTime, Long nxPortId, Long switchPortId,
			Long physicalPortId, Long fabricId, String fcId) {
		super(objId, startTime, endTime, createTime);
		this.nxPortId = nxPortId;
		this.switchPortId = switchPortId;
		this.physicalPortId = physicalPortId;
		this.fabricId = fabricId;
		this.fcId = fcId;
	}

	/** default constructor for persistence */
	public FcNameServerEntry() {
	}

	public Long getNxPortId() {
		return nxPortId;
	}

	public void setNxPortId(Long nxPortId) {
		this.nxPortId = nxPortId;
	}

	public Long getSwitchPortId() {
		return switchPortId;
	}

	public void setSwitchPortId(Long switchPortId) {
		this.switchPortId = switchPortId;
	}

	public Long getPhysicalPortId() {
		return physicalPortId;
	}

	public void setPhysicalPortId(Long physicalPortId) {
		this.physicalPortId = physicalPortId;
	}

	public Long getFabricId() {
		return fabricId;
	}

	public void setFabricId(Long fabricId) {
		this.fabricId = fabricId;
	}

	public String getFcId() {
		return fcId;
	}

	public void setFcId(String fcId) {
		this.fcId = fcId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		FcNameServerEntry that = (FcNameServerEntry) o;

		// Any of the five fields may be null; two null fields count as equal. An instance built
		// with the default constructor has them all null.
		if (fabricId != null ? !fabricId.equals(that.fabricId) : that.fabricId != null)
			return false;
		if (fcId != null ? !fcId.equals(that.fcId) : that.fcId != null)
			return false;
		if (nxPortId != null ? !nxPortId.equals(that.nxPortId) : that.nxPortId != null)
			return false;
		if (physicalPortId != null ? !physicalPortId.equals(that.physicalPortId) : that.physicalPortId != null)
			return false;
		if (switchPortId != null ? !switchPortId.equals(that.switchPortId) : that.switchPortId != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Like equals, accepts null fields, and starts from the inherited hash so the
		// history fields count too.
		int result = super.hashCode();
		result = 31 * result + (nxPortId != null ? nxPortId.hashCode() : 0);
		result = 31 * result + (switchPortId != null ? switchPortId.hashCode() : 0);
		result = 31 * result + (physicalPortId != null ? physicalPortId.hashCode() : 0);
		result = 31 * result + (fabricId != null ? fabricId.hashCode() : 0);
		result = 31 * result + (fcId != null ? fcId.hashCode() : 0);
		return result;
	}
}
