/*
 * Models one device entry inside an initiator group as an XML node named Device. The node's
 * identity is a key that combines the parent group's key with the device name. That key is fixed
 * in the constructor, so a device stays bound to the group it was created under. Director, port,
 * LUN and view name are filled in later through setters, and marshallAttributes writes the
 * serialized fields when the node is output.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class SymmetrixInitiatorGroupDevice extends XMLNode<SymmetrixInitiatorGroup> {
	private final SymKey key;

	private String director;
	private Integer port;
	private String hostLUN;
	private String viewName;
        
	/**
	 * Package-private, so devices are only built from within this package. The parent's key is
	 * read right here, so the parent must already carry its key before any of its devices are
	 * created.
	 */
	SymmetrixInitiatorGroupDevice(SymmetrixInitiatorGroup parent, String deviceName) {
		super(parent, "Device");
		this.key = new SymKey(parent.getKey(), deviceName);
	}

	public String getDeviceName() {
		return getKey().getName();
	}

	@Override
	public SymKey getKey() {
		return key;
	}
        
        public String getDirector() {
                return director;
        }
        
        public void setDirector(String director) {
                this.director = director;
        }
        
	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}
        
        public void setLun(String hostLUN) {
                this.hostLUN = hostLUN;
        }
        
	public String getLun() {
		return hostLUN;
	}
        
        public String getViewName() {
                return viewName;
        }
        
        public void setViewName(String viewName) {
                this.viewName = viewName;
        }
        
        public SymmetrixDevice.SymKey getDeviceRef() {
                return null;
        }

        public SymmetrixAccessView.SymKey getViewRef(){
                return null;
        }
        
	/**
	 * Writes name, port and hostLUN on every call, even when they are null. viewName is added only
	 * when it is non-null.
	 */
	@Override
	protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
		addAttribute(writer, "name", getDeviceName());
		addAttribute(writer, "port", port);
		addAttribute(writer, "hostLUN", hostLUN);
                if (viewName != null)
                    addAttribute(writer, "viewName", viewName);
		
	}

	/**
	 * A device's identity within its group. Two keys are equal when both the group key and the
	 * name match, and a null field matches only another null field.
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

		/**
		 * Mixes both fields with the multiplier 29, in step with equals, so equal keys hash alike.
		 * For example, a group hash of 2 and a name hash of 5 give 29*2+5 = 63.
		 */
		@Override
		public final int hashCode() {
			int result = initiatorGroupKey != null ? initiatorGroupKey.hashCode() : 0;
			result = 29 * result + (name != null ? name.hashCode() : 0);
			return result;
		}

		/**
		 * Orders by device name first and uses the group key only to break ties. Keys therefore
		 * sort by device name across groups: device A in any group comes before device B in any
		 * other.
		 */
		@Override
		public int compareTo(SymKey otherKey) {
			int i = name.compareTo(otherKey.name);
			if(i != 0) {
				return i;
			}

			return initiatorGroupKey.compareTo(otherKey.initiatorGroupKey);
		}

		/**
		 * Renders as the group key's text, a colon, then the device name.
		 */
		@Override
		public String toString() {
			return initiatorGroupKey.toString() + ":" + name;
		}
	}
}
