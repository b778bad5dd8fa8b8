/*
 * Holds one disk entry of a storage pool as a serializable bean, with pool id, two forms of type,
 * speed and capacity; isSsd derives its answer from the type enum text.
 */
package com.soltevo.sanscreen.serverquery.impl.inventory.entities;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.DiskType;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Class representing storage pool disk information.
 */
public class StoragePoolDiskInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private BigInteger storagePoolId;
	/**
	 * isSsd reads only this field; type is separate text that isSsd never consults.
	 */
	private String typeEnum;
	private String type;
	/**
	 * A primitive, so it is 0 until setSpeed is called.
	 */
	private int speed;
	private BigInteger capacityGB;
	
	public BigInteger getStoragePoolId() {
		return storagePoolId;
	}
	public void setStoragePoolId(BigInteger storagePoolId) {
		this.storagePoolId = storagePoolId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	public BigInteger getCapacityGB() {
		return capacityGB;
	}
	public void setCapacityGB(BigInteger capacity) {
		this.capacityGB = capacity;
	}
	public String getTypeEnum() {
		return typeEnum;
	}
	public void setTypeEnum(String typeEnum) {
		this.typeEnum = typeEnum;
	}
	/**
	 * Exact, case-sensitive match against the string form of DiskType.SSD; a null typeEnum gives
	 * false instead of throwing.
	 */
	public boolean isSsd() {
		return DiskType.SSD.toString().equals( this.typeEnum );
	}
	
	@Override
	public String toString()
	{
		// Prints capacityGB under the label capacity.
		return "StoragePoolDiskInfo{" +
				"storagePoolId=" + storagePoolId +
				", typeEnum='" + typeEnum + '\'' +
				", type='" + type + '\'' +
				", speed=" + speed +
				", capacity=" + capacityGB +
				'}';
	}
}
