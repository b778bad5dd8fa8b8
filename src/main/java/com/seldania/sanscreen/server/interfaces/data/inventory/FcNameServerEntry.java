package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Representation of Fiber Channel name server entry.
 */
public class FcNameServerEntry extends HistoryObject implements Serializable
{

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = -8050302380880467774L;

    /**
     * Nx port id.
     */
    private Long nxPortId;

    /**
     * Switch port id.
     */
    private Long switchPortId;

    /**
     * Physical port identifier.
     */
    private Long physicalPortId;

    /**
     * Fabric id.
     */
    private Long fabricId;

    /**
     * Fiber channel id.
     */
    private String fcId;

    /**
     * Construct a FcNameServerEntry object.
     *
     * @param objId internal id of this object
     * @param startTime start time of validity period
     * @param endTime end time of validity period
     * @param createTime point of time when this object was created
     * @param nxPortId Nx port id
     * @param switchPortId switch port id
     * @param physicalPortId physical port id
     * @param fabricId fabric id
     * @param fcId fiber channel id
     */
    public FcNameServerEntry(final long objId, final Date startTime, final Date endTime, final Date createTime,
            final Long nxPortId, final Long switchPortId, final Long physicalPortId, final Long fabricId,
            final String fcId)
    {
        // The id and validity times go to the HistoryObject constructor. This class stores only
        // the port, fabric and FC id fields.
        super(objId, startTime, endTime, createTime);
        this.nxPortId = nxPortId;
        this.switchPortId = switchPortId;
        this.physicalPortId = physicalPortId;
        this.fabricId = fabricId;
        this.fcId = fcId;
    }

    /**
     * Construct a FcNameServerEntry object.
     */
    public FcNameServerEntry()
    {

    }

    public Long getNxPortId()
    {
        return nxPortId;
    }

    public void setNxPortId(final Long nxPortId)
    {
        this.nxPortId = nxPortId;
    }

    public Long getSwitchPortId()
    {
        return switchPortId;
    }

    public void setSwitchPortId(final Long switchPortId)
    {
        this.switchPortId = switchPortId;
    }

    public Long getPhysicalPortId()
    {
        return physicalPortId;
    }

    public void setPhysicalPortId(final Long physicalPortId)
    {
        this.physicalPortId = physicalPortId;
    }

    public Long getFabricId()
    {
        return fabricId;
    }

    public void setFabricId(Long fabricId)
    {
        this.fabricId = fabricId;
    }

    public String getFcId()
    {
        return fcId;
    }

    public void setFcId(final String fcId)
    {
        this.fcId = fcId;
    }

    /**
     * Entries are equal only when the inherited state and all five fields match. The getClass
     * check keeps subclass instances unequal.
     */
    @Override
    public boolean equals(final Object object)
    {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        if (!super.equals(object)) {
            return false;
        }

        final FcNameServerEntry that = (FcNameServerEntry) object;

        if (!Objects.equals(this.fabricId, that.fabricId)) {
            return false;
        }
        if (!Objects.equals(this.fcId, that.fcId)) {
            return false;
        }
        if (!Objects.equals(this.nxPortId, that.nxPortId)) {
            return false;
        }
        if (!Objects.equals(this.physicalPortId, that.physicalPortId)) {
            return false;
        }
        if (!Objects.equals(this.switchPortId, that.switchPortId)) {
            return false;
        }

        return true;
    }

    /**
     * Starts from the inherited hash, then folds in the same five fields that equals compares.
     * Keep both lists in step when a field is added.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(this.nxPortId);
        result = 31 * result + Objects.hashCode(this.switchPortId);
        result = 31 * result + Objects.hashCode(this.physicalPortId);
        result = 31 * result + Objects.hashCode(this.fabricId);
        result = 31 * result + Objects.hashCode(this.fcId);
        return result;
    }
}
