/*
 * Serializable pair of a datastore-name set and a share path. The set is exposed only as a string
 * printed through CollectionPrinter, and both fields are used in equals, hashCode and toString.
 */
package com.seldania.sanscreen.server.interfaces.data.hostvirtualization;

import com.seldania.commons.util.CollectionPrinter;

import java.io.Serializable;
import java.util.Set;

/**
 * Holds the relevant properties of the datastorenames and sharepath
 *
 * 
 */
public class HvShareData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared instance whose set and path are both null.
	 */
	public static HvShareData EMPTY = new HvShareData(null, null);
	
	private Set<String> dataStoreNames;
	private String sharePath;
	
	public String getDataStoreNames() {
		return CollectionPrinter.STRING.toString(dataStoreNames);
	}	
	
	public String getSharePath() {
		return sharePath;
	}	
	
	public HvShareData(Set<String> dataStoreNames, String sharePath) {	
		this.dataStoreNames=dataStoreNames;
		this.sharePath=sharePath;
	}

	@Override
	public String toString() {
		return "HvShareData{" +
				"dataStoreNames=" + dataStoreNames +
				", sharePath=" + sharePath +
				'}';
	}

	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The instanceof test lets a subclass instance compare equal.
		if (!(o instanceof HvShareData)) return false;

		HvShareData hvShareData = (HvShareData) o;

		if (dataStoreNames != null ? !dataStoreNames.equals(hvShareData.dataStoreNames) : hvShareData.dataStoreNames != null)
			return false;
		// Negates the mismatch test, so it returns true when both paths are null or equal.
		return !(sharePath != null ? !sharePath.equals(hvShareData.sharePath) : hvShareData.sharePath != null);

	}

	@Override
	public int hashCode() {
		// Starts from the path and then mixes in the set, the reverse of the order in which equals
		// checks them.
		int result = sharePath != null ? sharePath.hashCode() : 0;
		result = 31 * result + (dataStoreNames != null ? dataStoreNames.hashCode() : 0);
		return result;
	}
}
