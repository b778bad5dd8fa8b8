/*
 * Models one initiator of an initiator group as an XML node named Initiator. Its key combines the
 * parent group's key with the name that the constructor receives as viewName and getViewName
 * returns. The iSCSI flag, node name and port name are set after construction and written as
 * attributes when the node is serialized.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class SymmetrixInitiatorGroupInitiator extends XMLNode<SymmetrixInitiatorGroup> {
	private final SymKey key;

	/**
	 * Defaults to false, so an initiator is treated as non-iSCSI unless setIscsi(true) is called.
	 */
	private boolean iscsi = false;
	private String userNodeName;
	private String userPortName;

	SymmetrixInitiatorGroupInitiator(SymmetrixInitiatorGroup parent, String viewName) {
		super(parent, "Initiator");
		this.key = new SymKey(parent.getKey(), viewName);
	}

	public String getViewName() {
		return getKey().getName();
	}

	public boolean isIscsi() {
		return iscsi;
	}

	public void setIscsi(boolean iscsi) {
		this.iscsi = iscsi;
	}

	public String getUserNodeName() {
		return userNodeName;
	}

	public void setUserNodeName(String userNodeName) {
		this.userNodeName = userNodeName;
	}

	public String getUserPortName() {
		return userPortName;
	}

	public void setUserPortName(String userPortName) {
		this.userPortName = userPortName;
	}
       
	@Override
	public SymKey getKey() {
		return this.key;
	}

	/**
	 * The iscsi attribute appears only when the flag is true; a false flag is left out rather than
	 * written. nodeName and portName are written on every call.
	 */
	@Override
	protected void marshallAttributes(Writer writer) throws IOException, SchemaException{
		addAttribute(writer, "name", getViewName());
		if (iscsi) {
			addAttribute(writer, "iscsi", Boolean.TRUE);
		}
		addAttribute(writer, "nodeName", userNodeName);
		addAttribute(writer, "portName", userPortName);
	}

	/**
	 * Follows the same rules as the device key. It is equal when both the group key and the name
	 * match, and it sorts by name before group key.
	 */
	public static final class SymKey implements Key<SymKey> {
		private final SymmetrixInitiatorGroup.SymKey initiatorGroupKey;
		private final String name;

		public SymKey(SymmetrixInitiatorGroup.SymKey initiatorGroupKey, String name) {
			this.initiatorGroupKey = initiatorGroupKey;
			this.name = name;
		}

		public SymmetrixInitiatorGroup.SymKey getInitiatorGroupKey() {
			return initiatorGroupKey;
		}

		public String getName() {
			return name;
		}

		@Override
		public final boolean equals(Object o) {
			if(this == o) {
				return true;
			}
			if(o == null || getClass() != o.getClass()) {
				return false;
			}

			SymKey that = (SymKey) o;

			if(initiatorGroupKey != null ? !initiatorGroupKey.equals(that.initiatorGroupKey) : that.initiatorGroupKey != null) {
				return false;
			}
			if(name != null ? !name.equals(that.name) : that.name != null) {
				return false;
			}

			return true;
		}

		@Override
		public final int hashCode() {
			// Uses the same multiplier-29 mix as equals' two fields, so equal keys hash alike.
			int result = initiatorGroupKey != null ? initiatorGroupKey.hashCode() : 0;
			result = 29 * result + (name != null ? name.hashCode() : 0);
			return result;
		}

		@Override
		public int compareTo(SymKey otherKey) {
			int i = name.compareTo(otherKey.name);
			if(i != 0) {
				return i;
			}

			return initiatorGroupKey.compareTo(otherKey.initiatorGroupKey);
		}

		/**
		 * For example, a group key rendering as G and the name N give G:N.
		 */
		@Override
		public String toString() {
			return initiatorGroupKey.toString() + ":" + name;
		}
	}
}
