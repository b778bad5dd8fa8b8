/*
 * Holds the measured and expected balance figures for one port-balance violation and decides which
 * inventory object it belongs to. Subclasses supply only the target class, through
 * getTargetDataObjectClass. isViolationTarget pairs that class with elementId, which callers set
 * after construction through setElementId. equals, hashCode and toString each extend the
 * TransientViolation versions with all six fields, so two violations are equal only if their
 * classes, inherited state and every field match.
 */
package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.TransientViolation;
import com.seldania.sanscreen.server.interfaces.data.DataObject;

/**
 * Represents a service assurance violation relating to a particular elementId and targeted to either {@link com.seldania.sanscreen.server.interfaces.data.inventory.Host},
 * {@link com.seldania.sanscreen.server.interfaces.data.inventory.Storage},
 * or {@link com.seldania.sanscreen.server.interfaces.data.inventory.Tape} data object.
 */
public abstract class PortBalanceViolation extends TransientViolation {
    
    
    protected Long elementId; // externally managed - not passed in at construct time
    protected Integer balanceIndexActual;     // balance Index to expose for alert
    protected Integer balanceIndexExpected;   // balance Index expected
    protected Double traffic;            // traffic
    protected Integer portSpeed;              // speed of ports
    protected Integer portCount;          // # of ports represented by particular elementType           

	public Long getElementId() {
        return elementId;
    }

    public void setElementId(final Long elementId) {
        this.elementId = elementId;
    }

    public Integer getBalanceIndexActual() {
        return balanceIndexActual;
    }

    public void setBalanceIndexActual(Integer balanceIndexActual) {
        this.balanceIndexActual = balanceIndexActual;
    }
    
    public Integer getBalanceIndexExpected() {
        return balanceIndexExpected;
    }
    
    public void setBalanceIndexExpected(Integer balanceIndexExpected) {
        this.balanceIndexExpected = balanceIndexExpected;
    }    

    public Double getTraffic() {
    	return traffic;
    }

    public void setTraffic(Double traffic) {
    	this.traffic = traffic;
    }

    public Integer getPortSpeed() {
    	return portSpeed;
    }

    public void setPortSpeed(Integer portSpeed) {
    	this.portSpeed = portSpeed;
    } 
    
    public Integer getPortCount() {
        return portCount;
    }
    
    public void setPortCount(Integer portCount) {
        this.portCount = portCount;
    }    

	/**
	 * Comparing getClass() rather than using instanceof keeps a Host violation from ever equalling
	 * a Storage violation with the same figures; a null field counts as equal only to null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		PortBalanceViolation that = (PortBalanceViolation) o;

		if (balanceIndexActual != null ? !balanceIndexActual.equals(that.balanceIndexActual)
				: that.balanceIndexActual != null)
			return false;
		if (balanceIndexExpected != null ? !balanceIndexExpected.equals(that.balanceIndexExpected)
				: that.balanceIndexExpected != null)
			return false;
		if (portCount != null ? !portCount.equals(that.portCount) : that.portCount != null)
			return false;
		if (portSpeed != null ? !portSpeed.equals(that.portSpeed) : that.portSpeed != null)
			return false;
		if (traffic != null ? !traffic.equals(that.traffic) : that.traffic != null)
			return false;
		if (elementId != null ? !elementId.equals(that.elementId) : that.elementId != null)
			return false;

		return true;
	}

	/**
	 * Mixes the same six fields as equals into the inherited hash with factor 31, each null as 0,
	 * so equal objects hash alike.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (elementId != null ? elementId.hashCode() : 0);
		result = 31 * result + (balanceIndexActual != null ? balanceIndexActual.hashCode() : 0);
		result = 31 * result + (balanceIndexExpected != null ? balanceIndexExpected.hashCode() : 0);
		result = 31 * result + (traffic != null ? traffic.hashCode() : 0);
		result = 31 * result + (portSpeed != null ? portSpeed.hashCode() : 0);
		result = 31 * result + (portCount != null ? portCount.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return super.toString() + ", PortBalanceViolation{" +
				"elementId=" + elementId +
				", balanceIndexActual=" + balanceIndexActual +
				", balanceIndexExpected=" + balanceIndexExpected +
				", traffic=" + traffic +
				", portSpeed=" + portSpeed +
				", portCount=" + portCount +
				'}';
	}



	/**
	 * Each subclass returns the one inventory class its violations point at.
	 */
	protected abstract Class<? extends DataObject> getTargetDataObjectClass();

	/**
	 * Class objects are compared by identity, so a subclass of the target class does not match.
	 * dataObjectId must not be null because equals is called on it, while a null elementId just
	 * yields false. Example: a HostPortBalanceViolation with elementId 42 matches (Host.class,
	 * 42L) but not (Storage.class, 42L).
	 */
	@Override
	public boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId) {
	    return (getTargetDataObjectClass() == dataObjectClass && dataObjectId.equals(elementId));
	}	

}
