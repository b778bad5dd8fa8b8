/*
 * Models an instance's FAST Cache for the schema output. It acts as a storage pool whose member
 * disks are held as DiskKeys and which never has LUNs. Capacities, RAID type text and state are
 * filled in from outside through setters. getRaidType parses the stored RAID type text on every
 * call. Marshalling writes four attributes and then a DiskRefs child with one entry per disk, in
 * DiskKey order.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.SingletonKey;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * The FAST Cache of one instance, a pool of disks that caches data and holds no LUNs. It has no
 * disks when the array has no FAST Cache. Its raw capacity is the summed capacity of its good
 * disks.
 */
public final class ClariionFastCache extends XMLNode<ClariionInstance> implements ClariionStoragePool {

	/**
	 * Built from the parent's key alone, so every FAST Cache of one instance has an equal key.
	 */
	private final FastCacheKey key;

	private String rawRaidType;

	/**
	 * Kept as free text, unlike the disk's DriveState, and returned unchanged by getStatus.
	 */
	private String state;

	/**
	 * Set from outside, and getRawCapacity returns the same value, so both describe the same
	 * capacity.
	 */
	private Capacity aggregateDiskRawCapacity;

	private Capacity logicalCapacity;

	/**
	 * Sorted by DiskKey: bus, then enclosure, then position.
	 */
	private final Set<ClariionDisk.DiskKey> diskKeys = new TreeSet<ClariionDisk.DiskKey>();

	protected ClariionFastCache(ClariionInstance parent) {
		super(parent, "FASTCache");
		this.key = new FastCacheKey(parent.getKey());
	}

	@Override
	public FastCacheKey getKey() {
		return key;
	}

	@Override
	public String getName() {
		// The same fixed name for every instance.
		return "FAST Cache";
	}

	@Override
	public ClariionInstance getClariionInstance() {
		return getParent();
	}

	@Override
	public String getRawRaidType() {
		return rawRaidType;
	}

	public void setRawRaidType(String rawRaidType) {
		this.rawRaidType = rawRaidType;
	}

	@Override
	public ClariionRaidType getRaidType() {
		// Parsed from the stored text on every call, so it follows later calls to setRawRaidType.
		return ClariionRaidType.getValue(rawRaidType);
	}

	@Override
	public String getStatus() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Returns the live set, so callers add disk references directly to it.
	 */
	@Override
	public Set<ClariionDisk.DiskKey> getDiskKeys() {
		return diskKeys;
	}

	@Override
	public Set<ClariionBaseLUN.LUNKey> getLunKeys() {
		// An immutable empty set: adding to it throws UnsupportedOperationException.
		return Collections.emptySet();
	}

	@Override
	public Capacity getAggregateDiskRawCapacity() {
		return aggregateDiskRawCapacity;
	}

	@Override
	public void setAggregateDiskRawCapacity(Capacity aggregateDiskRawCapacity) {
		this.aggregateDiskRawCapacity = aggregateDiskRawCapacity;
	}

	@Override
	public Capacity getRawCapacity() {
		return aggregateDiskRawCapacity;
	}

	@Override
	public Capacity getLogicalCapacity() {
		return logicalCapacity;
	}

	public void setLogicalCapacity(Capacity logicalCapacity) {
		this.logicalCapacity = logicalCapacity;
	}

	@Override
	public String toString() {
		return "FAST Cache " + getKey();
	}

	@Override
	protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
		// Disk references are written as children, not as attributes.
		addAttribute(writer, "rawRaidType", rawRaidType);
		addAttribute(writer, "state", state);
		addAttribute(writer, "aggregateDiskRawCapacity", aggregateDiskRawCapacity);
		addAttribute(writer, "logicalCapacity", logicalCapacity);
	}

	@Override
	protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
		final String nodeName = "DiskRefs";
		// DiskRefs is written even when the array has no FAST Cache disks.
		addTabulation(writer, tabs);
		writer.append("<").append(nodeName).append(">").append(lineSeperator);
		for (ClariionDisk.DiskKey diskKey : diskKeys) {
			addTabulation(writer, tabs + 1);
			// The reference is the printed disk name, such as "Bus 0 Enclosure 1 Disk 4", without
			// the instance part of the key.
			writer.append("<DiskRef DiskId=\"").append(diskKey.getName()).append("\" />").append(lineSeperator);
		}
		addTabulation(writer, tabs);
		writer.append("</").append(nodeName).append(">").append(lineSeperator);
	}

	/**
	 * An instance has one FAST Cache, so the instance key alone identifies it.
	 */
	public static final class FastCacheKey extends SingletonKey<ClariionInstance.ClariionInstanceKey> {
		/**
		 * Only the inherited parent key identifies the cache.
		 */
		private static final long serialVersionUID = 1L;

		public FastCacheKey(ClariionInstance.ClariionInstanceKey clariionInstanceKey) {
			super(clariionInstanceKey);
		}
	}
}
