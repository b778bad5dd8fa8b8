/*
 * Collects the distinct disk types, speeds and capacities seen in a storage pool, each in a sorted
 * TreeSet, and merges such summaries by set union. The getters hand out the live sets, so changes
 * made through them alter this object. getDisplayDiskSpeeds instead builds a new, filtered copy.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

public class StoragePoolDiskInfo extends DataObject implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Set<String> diskTypes;
	private Set<Integer> diskSpeeds;
	private Set<Long> diskCapacitites;
	
	public StoragePoolDiskInfo() {
		super();
		diskTypes = new TreeSet<String>();
		diskSpeeds = new TreeSet<Integer>();
		diskCapacitites = new TreeSet<Long>();
	}
	
	public Set<String> getDiskTypes() {
		return diskTypes;
	}
	
	public Set<Integer> getDiskSpeeds() {
		return diskSpeeds;
	}
	
	/**
	 * Returns a new sorted set holding only the speeds that pass shouldDisplayDiskSpeed. For
	 * example, {0, 7200, 15000} gives {7200, 15000}.
	 */
	public Set<Integer> getDisplayDiskSpeeds() {
		Set<Integer> displayDiskSpeeds = new TreeSet<Integer>();
		for (Integer diskSpeed: diskSpeeds) {
			if (shouldDisplayDiskSpeed(diskSpeed)) {
				displayDiskSpeeds.add(diskSpeed);
			}
		}
		
		return displayDiskSpeeds;
	}
	
	/**
	 * Only positive disk speeds are displayed; a speed of 0 is not
	 * shown in the UI.
	 */
	public static boolean shouldDisplayDiskSpeed(Integer diskSpeed) {
		return diskSpeed > 0;
	}
	
	public Set<Long> getDiskCapacitites() {
		return diskCapacitites;
	}
	
	/**
	 * Null and empty type strings are skipped, so the set holds only non-empty names.
	 */
	public void addDiskType(String type) {
		if (type != null && type.length() > 0) {
			diskTypes.add(type);
		}
	}

	public void addDiskSpeed(int speed) {
		diskSpeeds.add(speed);
	}
	
	public void addDiskCapacity(long capacity) {
		diskCapacitites.add(capacity);
	}
	
	/**
	 * Union of all three sets: duplicates collapse and other is left unchanged. A null argument
	 * throws NullPointerException.
	 */
	public void merge(StoragePoolDiskInfo other) {
		diskCapacitites.addAll(other.diskCapacitites);
		diskSpeeds.addAll(other.diskSpeeds);
		diskTypes.addAll(other.diskTypes);
	}
	
	@Override
	public String toString() {
		return "StoragePoolInfo{" +
				"diskTypes=" + diskTypes +
				", diskSpeed=" + diskSpeeds +
				", diskCapacitites=" + diskCapacitites +
				'}';
	}

}
