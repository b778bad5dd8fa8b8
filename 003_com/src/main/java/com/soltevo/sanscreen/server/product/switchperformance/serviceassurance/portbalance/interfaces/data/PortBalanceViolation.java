/*
 * Holds the measured values of a port balance violation: element id, actual and expected balance
 * index, traffic, port speed and port count. It adds them to the equality, hash and string forms
 * inherited from TransientViolation. Concrete subclasses supply only the target class through
 * getTargetDataObjectClass. isViolationTarget joins that class with elementId to decide whether a
 * given object is the one in violation. Every field is a nullable wrapper that stays null until
 * its setter is called.
 */
package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.TransientViolation;
import com.seldania.sanscreen.server.interfaces.data.DataObject;

import javax.persistence.Entity;

@Entity
@SuppressWarnings("serial")
public abstract class PortBalanceViolation extends TransientViolation {
	/**
	 * Id of the object of the class the subclass returns from getTargetDataObjectClass;
	 * isViolationTarget compares it with the id it is asked about.
	 */
	protected Long elementId;
	protected Integer balanceIndexActual;
	protected Integer balanceIndexExpected;
	protected Double traffic;
	protected Integer portSpeed;
	protected Integer portCount;

	/**
	 * @return the elementId
	 */
	public Long getElementId() {
		return elementId;
	}

	/**
	 * @param elementId
	 *            the elementId to set
	 */
	public void setElementId(Long elementId) {
		this.elementId = elementId;
	}

	/**
	 * @return the balanceIndexActual
	 */
	public Integer getBalanceIndexActual() {
		return balanceIndexActual;
	}

	/**
	 * @param balanceIndexActual
	 *            the balanceIndexActual to set
	 */
	public void setBalanceIndexActual(Integer balanceIndexActual) {
		this.balanceIndexActual = balanceIndexActual;
	}

	/**
	 * @return the balanceIndexExpected
	 */
	public Integer getBalanceIndexExpected() {
		return balanceIndexExpected;
	}

	/**
	 * @param balanceIndexExpected
	 *            the balanceIndexExpected to set
	 */
	public void setBalanceIndexExpected(Integer balanceIndexExpected) {
		this.balanceIndexExpected = balanceIndexExpected;
	}

	/**
	 * @return the traffic
	 */
	public Double getTraffic() {
		return traffic;
	}

	/**
	 * @param traffic
	 *            the traffic to set
	 */
	public void setTraffic(Double traffic) {
		this.traffic = traffic;
	}

	/**
	 * @return the portSpeed
	 */
	public Integer getPortSpeed() {
		return portSpeed;
	}

	/**
	 * @param portSpeed
	 *            the portSpeed to set
	 */
	public void setPortSpeed(Integer portSpeed) {
		this.portSpeed = portSpeed;
	}

	/**
	 * @return the portCount
	 */
	public Integer getPortCount() {
		return portCount;
	}

	/**
	 * @param portCount
	 *            the portCount to set
	 */
	public void setPortCount(Integer portCount) {
		this.portCount = portCount;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		// Compares exact runtime classes rather than using instanceof, so a host and a storage
		// violation with identical fields are never equal, and equality stays symmetric across
		// subclasses.
		if (o == null || getClass() != o.getClass())
			return false;

		// The parent's fields must match first; the checks below treat two nulls as equal and a
		// null against a value as different.
		if (!super.equals(o))
			return false;

		PortBalanceViolation that = (PortBalanceViolation) o;

		if (balanceIndexActual != null ? !balanceIndexActual
				.equals(that.balanceIndexActual)
				: that.balanceIndexActual != null)
			return false;
		if (balanceIndexExpected != null ? !balanceIndexExpected
				.equals(that.balanceIndexExpected)
				: that.balanceIndexExpected != null)
			return false;
		if (portCount != null ? !portCount.equals(that.portCount)
				: that.portCount != null)
			return false;
		if (portSpeed != null ? !portSpeed.equals(that.portSpeed)
				: that.portSpeed != null)
			return false;
		// Double.equals is used here, so 0.0 and -0.0 count as different while NaN equals NaN.
		if (traffic != null ? !traffic.equals(that.traffic)
				: that.traffic != null)
			return false;
		if (elementId != null ? !elementId.equals(that.elementId)
				: that.elementId != null)
			return false;

		return true;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Starts from the parent hash and folds in each field in the same way, with null counting
		// as 0, so objects equal under equals get the same hash; int overflow simply wraps around.
		int result = super.hashCode();
		result = 31 * result + (elementId != null ? elementId.hashCode() : 0);
		result = 31
				* result
				+ (balanceIndexActual != null ? balanceIndexActual.hashCode()
						: 0);
		result = 31
				* result
				+ (balanceIndexExpected != null ? balanceIndexExpected
						.hashCode() : 0);
		result = 31 * result + (traffic != null ? traffic.hashCode() : 0);
		result = 31 * result + (portSpeed != null ? portSpeed.hashCode() : 0);
		result = 31 * result + (portCount != null ? portCount.hashCode() : 0);
		return result;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Names PortBalanceViolation literally rather than the runtime class, so every subclass
		// prints the same label for this block after the parent's text.
		return super.toString() + ", " + PortBalanceViolation.class.getSimpleName() + "{"
				+ "elementId=" + elementId + ", "
				+ "balanceIndexActual=" + balanceIndexActual + ", "
				+ "balanceIndexExpected=" + balanceIndexExpected + ", "
				+ "traffic=" + traffic + ", " 
				+ "portSpeed=" + portSpeed + ", "
				+ "portCount=" + portCount 
				+ '}';
	}

	
	/**
	 * Each concrete subclass returns the inventory class that elementId refers to: Host, Storage
	 * or Tape among the subclasses here.
	 */
	protected abstract Class <? extends DataObject> getTargetDataObjectClass();	
	
	@Override
	public boolean isViolationTarget(Class <? extends DataObject> dataObjectClass, Long dataObjectId) {
		// The class check uses ==, so a subclass of the target class does not match. Once the
		// class matches, a null dataObjectId throws NullPointerException, while a null elementId
		// just yields false.
		return getTargetDataObjectClass() == dataObjectClass && dataObjectId.equals(elementId);
	}
}
