/*
 * Models the reserved LUN pool of an instance as a single XML node with a fixed name, holding LUN
 * keys in three sets (unallocated, allocated, snap cache) plus total and used capacity. Builders
 * fill the sets through the live getters, getLUNKeys and containsLUNKey look across all three, and
 * marshalling writes the name and capacities as attributes followed by one child element per set
 * listing LUN numbers.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionBaseLUN.LUNKey;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public final class ClariionReservedLUNPool extends XMLNode<ClariionInstance> {
	private final ClariionReservedLunPoolKey key;
	private final Set<ClariionBaseLUN.LUNKey> unallocatedLUNKeys = new TreeSet<LUNKey>();
	private final Set<ClariionBaseLUN.LUNKey> allocatedLUNKeys = new TreeSet<LUNKey>();
	private final Set<ClariionBaseLUN.LUNKey> snapCacheLUNKeys = new TreeSet<LUNKey>();
	private Capacity totalCapacity;
	private Capacity usedCapacity;

	protected ClariionReservedLUNPool(ClariionInstance parent) throws SchemaException {
		super(parent, "ReservedLUNPool");
		// The name is fixed, so pool keys of different instances differ only by instance key.
		this.key = new ClariionReservedLunPoolKey(parent.getKey(), "Reserved LUN Pool");
	}

	@Override
	public ClariionReservedLunPoolKey getKey() {
		return key;
	}

	public final String getName() {
		return getKey().getName();
	}

	public Capacity getTotalCapacity() {
		return totalCapacity;
	}

	public void setTotalCapacity(Capacity total) {
		this.totalCapacity = total;
	}

	public Capacity getUsedCapacity() {
		return usedCapacity;
	}

	public void setUsedCapacity(Capacity used) {
		this.usedCapacity = used;
	}

	/**
	 * The three getters return live sets, so additions by callers are seen by marshalling and
	 * containsLUNKey.
	 */
	public Set<ClariionBaseLUN.LUNKey> getUnallocatedLUNKeys() {
		return unallocatedLUNKeys;
	}

	public Set<ClariionBaseLUN.LUNKey> getAllocatedLUNKeys() {
		return allocatedLUNKeys;
	}

	public Set<ClariionBaseLUN.LUNKey> getSnapCacheLUNKeys() {
		return snapCacheLUNKeys;
	}

	public Set<ClariionBaseLUN.LUNKey> getLUNKeys() {
		// A fresh sorted copy; a key present in more than one set appears once, and changing the
		// result leaves the pool untouched.
		final Set<LUNKey> allKeys = new TreeSet<LUNKey>();
		allKeys.addAll(unallocatedLUNKeys);
		allKeys.addAll(allocatedLUNKeys);
		allKeys.addAll(snapCacheLUNKeys);
		return allKeys;
	}

	public boolean containsLUNKey(LUNKey lunKey) {
		return unallocatedLUNKeys.contains(lunKey) 
		|| allocatedLUNKeys.contains(lunKey)
		|| snapCacheLUNKeys.contains(lunKey);
	}

	@Override
	protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
		addAttribute(writer, "name", getName());
		addAttribute(writer, "totalCapacity", totalCapacity);
		addAttribute(writer, "usedCapacity", usedCapacity);
	}

	@Override
	protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
		// Sections are always written in this order, and each set gets its element even when
		// empty.
		marshallLUNKeys("Unallocated", writer, tabs, unallocatedLUNKeys);
		marshallLUNKeys("Allocated", writer, tabs, allocatedLUNKeys);
		marshallLUNKeys("SnapCache", writer, tabs, snapCacheLUNKeys);
	}

	/**
	 * Writes an open tag, one LUN element per key carrying its LUN number at one deeper
	 * indentation, and a close tag.
	 */
	private void marshallLUNKeys(String nodeName, Writer writer, int tabs, 
			Collection<ClariionBaseLUN.LUNKey> lunKeys) throws IOException {
		addTabulation(writer, tabs);
		writer.append("<").append(nodeName).append(">").append(lineSeperator);
		for (ClariionBaseLUN.LUNKey lunKey : lunKeys) {
			addTabulation(writer, tabs + 1);
			writer.append("<LUN lunRef=\"").append(lunKey.getLunNumber()).append("\" />").append(lineSeperator);
		}
		addTabulation(writer, tabs);
		writer.append("</").append(nodeName).append(">").append(lineSeperator);
	}

	/**
	 * Identifies the pool by instance key and name; equals and hashCode accept null parts, and
	 * getClass comparison means a subclass instance never equals this class.
	 */
	public static class ClariionReservedLunPoolKey implements Key<ClariionReservedLunPoolKey> {

		private final ClariionInstance.ClariionInstanceKey clariionInstanceKey;
		private final String name;

		public ClariionReservedLunPoolKey(ClariionInstance.ClariionInstanceKey clariionInstanceKey, String name) {
			this.clariionInstanceKey = clariionInstanceKey;
			this.name = name;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ClariionReservedLunPoolKey that = (ClariionReservedLunPoolKey) o;

			if (clariionInstanceKey != null ? !clariionInstanceKey.equals(that.clariionInstanceKey) : that.clariionInstanceKey != null) return false;
			return !(name != null ? !name.equals(that.name) : that.name != null);

		}

		@Override
		public int hashCode() {
			int result = clariionInstanceKey != null ? clariionInstanceKey.hashCode() : 0;
			result = 29 * result + (name != null ? name.hashCode() : 0);
			return result;
		}

		@Override
		public int compareTo(ClariionReservedLunPoolKey otherKey) {
			// Orders by name first, then instance key; both must be non-null here, unlike in
			// equals.
			int i = name.compareTo(otherKey.name);
			if (i != 0) {
				return i;
			}
			return clariionInstanceKey.compareTo(otherKey.getClariionInstanceKey());
		}

		public ClariionInstance.ClariionInstanceKey getClariionInstanceKey() {
			return clariionInstanceKey;
		}

		public String getName() {
			return name;
		}
	}
}
