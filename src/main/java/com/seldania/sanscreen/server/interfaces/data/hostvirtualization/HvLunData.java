/*
 * Serializable holder of four optional string sets for a LUN: RDM names, datastore names, active
 * storage ports and LUN numbers. The two name sets are exposed only as printed strings through
 * CollectionPrinter, and the other two as the sets themselves.
 */
package com.seldania.sanscreen.server.interfaces.data.hostvirtualization;

import com.seldania.commons.util.CollectionPrinter;

import java.io.Serializable;
import java.util.Set;

/**
 * Similar to HvShareData but for LUN data
 * Holds the relevant properties of the datastorenames and rdmnames
 *
 *
 */
public class HvLunData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared instance with all four sets null.
	 */
	public static HvLunData EMPTY = new HvLunData(null, null, null, null);

	private Set<String> rdmNames;
	private Set<String> dataStoreNames;
	private Set<String> activeStoragePorts;
	private Set<String> lunNumbers;

	public Set<String> getActiveStoragePorts() {
		return activeStoragePorts;
	}

	public Set<String> getLunNumbers() {
		return lunNumbers;
	}

	/**
	 * Returns a string built by CollectionPrinter.STRING from the set, not the set itself.
	 */
	public String getDataStoreNames() {
		return CollectionPrinter.STRING.toString(dataStoreNames);
	}

	public String getRdmNames() {
		return CollectionPrinter.STRING.toString(rdmNames);
	}

	/**
	 * Leaves active storage ports and LUN numbers null.
	 */
	public HvLunData(Set<String> rdmNames, Set<String> dataStoreNames) {
		this(rdmNames, dataStoreNames, null, null);
	}

	public HvLunData(Set<String> rdmNames, Set<String> dataStoreNames, Set<String> activeStoragePorts,
					 Set<String> lunNumbers) {
		// The sets are stored as passed, so later changes the caller makes to them show through
		// the getters.
		this.dataStoreNames = dataStoreNames;
		this.rdmNames = rdmNames;
		this.activeStoragePorts = activeStoragePorts;
		this.lunNumbers = lunNumbers;
	}

	@Override
	public String toString() {
		return "HvLunData{" +
				"dataStoreNames=" + dataStoreNames +
				", rdmNames=" + rdmNames +
				'}';
	}

	@SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The instanceof test lets a subclass instance compare equal. The LUN numbers take no part
		// in equals or hashCode, so instances that differ only there are equal.
		if (!(o instanceof HvLunData)) return false;

		HvLunData hvLunData = (HvLunData) o;

		if (activeStoragePorts != null ? !activeStoragePorts
				.equals(hvLunData.activeStoragePorts) :
				hvLunData.activeStoragePorts != null) {
			return false;
		}
		if (dataStoreNames != null ? !dataStoreNames
				.equals(hvLunData.dataStoreNames) :
				hvLunData.dataStoreNames != null) {
			return false;
		}
		if (rdmNames != null ? !rdmNames.equals(hvLunData.rdmNames) :
				hvLunData.rdmNames != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = rdmNames != null ? rdmNames.hashCode() : 0;
		result = 31 * result + (dataStoreNames != null ?
				dataStoreNames.hashCode() : 0);
		result =
				31 * result + (activeStoragePorts != null ? activeStoragePorts.hashCode() : 0);
		return result;
	}
}
