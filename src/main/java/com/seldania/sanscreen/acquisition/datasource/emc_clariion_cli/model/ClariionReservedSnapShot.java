/*
 * Models a reserved snapshot of an instance, identified by name, that may point at a target LUN
 * key. Its key is built from the parent's key and the name, and marshalling writes the name and,
 * when a target is set, the target's LUN number.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionBaseLUN.LUNKey;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class ClariionReservedSnapShot extends XMLNode<ClariionInstance> {
	private final SnapShotKey key;
	private LUNKey targetKey;

	protected ClariionReservedSnapShot(ClariionInstance parent, String name) throws SchemaException {
		super(parent, "ReservedSnapShot");
		// The name is part of the key and is compared without a null check, so null is rejected.
		if (name == null) {
			throw new SchemaException(getNodeName() + " Type requires non-null name");
		}
		this.key = new SnapShotKey(parent.getKey(), name);
	}

	@Override
	public final SnapShotKey getKey() {
		return key;
	}

	public final String getName() {
		return getKey().getName();
	}

	public LUNKey getTargetKey() {
		return this.targetKey;
	}

	public void setTargetKey(LUNKey targetKey) {
		this.targetKey = targetKey;
	}

	@Override
	protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
		addAttribute(writer, "name", getName());
		// The target attribute is omitted entirely while no target has been set.
		if (targetKey != null) {
			addAttribute(writer,"target", targetKey.getLunNumber());
		}
	}

	@Override
	public final String toString() {
		return "Reserved SnapView Session and Snapshot " + getKey();
	}


	/**
	 * Identifies a snapshot by instance key and name, null-tolerant in equals and hashCode.
	 */
	public static final class SnapShotKey implements Key<SnapShotKey> {
		private final ClariionInstance.ClariionInstanceKey clariionInstanceKey;
		private final String name;

		public SnapShotKey(ClariionInstance.ClariionInstanceKey clariionInstanceKey, String name) {
			this.clariionInstanceKey = clariionInstanceKey;
			this.name = name;
		}

		@Override
		public final boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			final SnapShotKey that = (SnapShotKey) o;

			if (clariionInstanceKey != null ? !clariionInstanceKey.equals(that.clariionInstanceKey) : that.clariionInstanceKey != null) return false;
			return !(name != null ? !name.equals(that.name) : that.name != null);

		}

		@Override
		public final int hashCode() {
			int result = clariionInstanceKey != null ? clariionInstanceKey.hashCode() : 0;
			result = 29 * result + (name != null ? name.hashCode() : 0);
			return result;
		}

		@Override
		public int compareTo(SnapShotKey otherKey) {
			// Orders by name, then instance key; needs both non-null.
			int i = name.compareTo(otherKey.name);
			if (i != 0) {
				return i;
			}
			return clariionInstanceKey.compareTo(otherKey.getClariionInstanceKey());
		}

		@Override
		public String toString(){
			// Rendered as the instance key text, a colon, and the name.
			return clariionInstanceKey.toString() + ":" + name;
		}

		public ClariionInstance.ClariionInstanceKey getClariionInstanceKey() {
			return clariionInstanceKey;
		}

		public String getName() {
			return name;
		}
	}
}
