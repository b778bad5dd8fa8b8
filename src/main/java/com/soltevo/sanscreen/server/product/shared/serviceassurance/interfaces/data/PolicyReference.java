/*
 * Identifies a policy by id plus its type and level strings, tying the reference to the Policy
 * class through the superclass constructor. Equality and hashing extend the superclass ones with
 * both strings, so two references with the same id but a different type or level are unequal.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObjectReference;

public class PolicyReference extends DataObjectReference {

	private static final long serialVersionUID = 1L;
	
	private final String policyType;
	private final String policyLevel;
	
	public PolicyReference(Long id, String policyType, String policyLevel) {
		super(id,Policy.class);
		this.policyType = policyType;
		this.policyLevel = policyLevel;
	}
	
	/**
	 * Sets both strings to empty rather than null and leaves the id to the superclass no-arg
	 * constructor; equals treats an empty string as distinct from null.
	 */
	@SuppressWarnings("unused")
	private PolicyReference() {
		this.policyType = "";
		this.policyLevel = "";
	}

	public String getPolicyType() {
		return policyType;
	}

	public String getPolicyLevel() {
		return policyLevel;
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof PolicyReference))
			return false;
		if (!super.equals(o))
			return false;

		PolicyReference that = (PolicyReference) o;

		if (policyLevel != null ? !policyLevel.equals(that.policyLevel)
				: that.policyLevel != null)
			return false;
		if (policyType != null ? !policyType.equals(that.policyType)
				: that.policyType != null)
			return false;

		return true;
	}

	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (policyType != null ? policyType.hashCode() : 0);
		result = 31 * result
				+ (policyLevel != null ? policyLevel.hashCode() : 0);
		return result;
	}

	public String toString() {
		return "PolicyReference[id=" + this.getId() + ", type=" + policyType + ", level=" + policyLevel + "]";
	}

}
