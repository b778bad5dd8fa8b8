/*
 * Immutable, serializable bundle of a virtualization type value, a virtual cluster name and a
 * Boolean policy flag, set once in the constructor and compared as a value by equals and hashCode.
 */
package com.seldania.sanscreen.server.interfaces.data.hostvirtualization;

import com.seldania.sanscreen.server.hostvirtualization.query.data.PathVirtualizationType;

import java.io.Serializable;

/**
 * Holds the relevant properties of the VM or vHBA or HvHost object
 *
 *
 */
public class HvHostData implements Serializable {

	private static final long serialVersionUID = 1L;
	private PathVirtualizationType vhost;
	private String virtualClusterName;
	private Boolean includedInHostVirtualizationPolicy;

	/**
	 * Use this constructor to set up VirtualMachine information
	 *
	 * @param includedInHostVirtualizationPolicy
	 * @param vhost
	 * @param virtualCusterName
	 */
	public HvHostData(Boolean includedInHostVirtualizationPolicy,
			PathVirtualizationType vhost, String virtualCusterName) {
		// The argument order is flag, type, cluster name, and any of the three may be null.
		this.includedInHostVirtualizationPolicy = includedInHostVirtualizationPolicy;
		this.vhost = vhost;
		this.virtualClusterName = virtualCusterName;
	}

	public Boolean getIncludedInHostVirtualizationPolicy() {
		return includedInHostVirtualizationPolicy;
	}

	public PathVirtualizationType getVhost() {
		return vhost;
	}

	public String getVirtualClusterName() {
		return virtualClusterName;
	}

	@SuppressWarnings("RedundantIfStatement")
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		HvHostData that = (HvHostData) o;

		// The Boolean flag is compared with equals, so null matches only null.
		if (includedInHostVirtualizationPolicy != null ?
				!includedInHostVirtualizationPolicy.equals(that.includedInHostVirtualizationPolicy) :
				that.includedInHostVirtualizationPolicy != null) return false;
		// The type is compared by reference, so two instances match only when they hold the same
		// object or both hold null.
		if (vhost != that.vhost) return false;
		if (virtualClusterName != null ? !virtualClusterName.equals(that.virtualClusterName) :
				that.virtualClusterName != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields as equals but in a different order; the order only changes
		// the hash value, not which objects agree.
		int result = vhost != null ? vhost.hashCode() : 0;
		result = 31 * result + (virtualClusterName != null ?
				virtualClusterName.hashCode() : 0);
		result = 31 * result + (includedInHostVirtualizationPolicy != null ?
				includedInHostVirtualizationPolicy.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "HvHostData{" +
				"includedInHostVirtualizationPolicy=" + includedInHostVirtualizationPolicy +
				", vhost=" + vhost +
				", virtualClusterName='" + virtualClusterName + '\'' +
				'}';
	}
}
