/*
 * Models one fabric as a node in an XML schema tree, identified by its WWN in upper case. The
 * fabric owns its physical switches, its zoning capabilities and its name-server entries, and the
 * create methods pass this fabric as the parent of each new child. When written out, the fabric
 * emits the WWN and Name attributes and then its children in a fixed order. That order is physical
 * switches, the logical-switch hook, active zoning, inactive zoning, and name-server entries
 * wrapped in a single FCNameServerEntries element.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;

public class Fabric extends XMLNode<FabricRoot>  {

	private final FabricKey key;
	private String name = null;
	/**
	 * Stays null until disableZoningForFabric or setActiveZoningCapabilities assigns it, and
	 * marshallChildren skips it while null.
	 */
	private ActiveZoningCapabilities activeZoningCapabilities;
	private final InactiveZoningCapabilitiesCollection inactiveZoningCapabilities;
	private final PhysicalSwitches switches;
	private final FcNameServerEntries nameServerEntries;

	/**
	 * A null or empty WWN throws SchemaException. The WWN is upper-cased, so "10:00:ab" and
	 * "10:00:AB" give equal FabricKeys.
	 */
	Fabric(FabricRoot parent, String wwn) throws SchemaException {
		super(parent, "Fabric");
		if (StringUtils.isEmpty(wwn)) {
			throw new SchemaException(getNodeName() + " Type requires non-null oid and wwn");
		}
		this.key = new FabricKey(wwn.toUpperCase());
		// The three child collections are built after the key, each with this fabric as its
		// parent.
		this.inactiveZoningCapabilities = new InactiveZoningCapabilitiesCollection(this);
		this.switches = new PhysicalSwitches(this);
		this.nameServerEntries = new FcNameServerEntries(this);
	}

	@Override
	public FabricKey getKey() {
		return key;
	}

	@Override
	final public FabricRoot getRoot() {
		return getParent();
	}

	public FcNameServerEntries getNameServerEntries() {
		return nameServerEntries;
	}
	
	final public FcNameServerEntry createNameServerEntry(String nxPortWwn, String switchPortWwn) throws SchemaException {
		return new FcNameServerEntry(this, nxPortWwn, switchPortWwn);
	}

	public PhysicalSwitches getSwitches() {
		return switches;
	}

	public PhysicalSwitch createSwitch(String wwn) throws SchemaException {
		// Every switch made through a fabric gets type FABRIC_PHYSICAL; chassis switches come from
		// the root instead.
		return new PhysicalSwitch(this, wwn, Switch.Type.FABRIC_PHYSICAL);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWWN() {
		return key.getWWN();
	}

	public ActiveZoningCapabilities createActiveZoningCapabilities(String name) throws SchemaException {
		return new ActiveZoningCapabilities(this, name);
	}

	public InactiveZoningCapabilities createInactiveZoningCapabilities(String name) throws SchemaException {
		return new InactiveZoningCapabilities(this, name);
	}

	public ActiveZoningCapabilities getActiveZoningCapabilities() {
		return activeZoningCapabilities;
	}

	/**
	 * Allowed only while no active capabilities are set and the inactive collection is empty, so a
	 * second call throws. On success it creates active capabilities named "ZONING-DISABLED" that
	 * carry the given default zoning behaviour.
	 */
	public void disableZoningForFabric(ZoningCapabilities.ZoningBehavior zoningBehavior) throws SchemaException {
		if (activeZoningCapabilities != null) {
			throw new SchemaException(getNodeName() + " Active zoning capabilities was already set for this fabric");
		}
		if (inactiveZoningCapabilities.size() != 0) {
			throw new SchemaException(getNodeName() + " Inactive zoning capabilities ware already set for this fabric");
		}
		this.activeZoningCapabilities = new ActiveZoningCapabilities(this, "ZONING-DISABLED");
		activeZoningCapabilities.setDefaultZoningBehavior(zoningBehavior);
	}

	/**
	 * Replaces any current value without the checks that disableZoningForFabric makes.
	 */
	public void setActiveZoningCapabilities(ActiveZoningCapabilities activeZoningCapabilities) throws SchemaException {
		this.activeZoningCapabilities = activeZoningCapabilities;
	}

	public InactiveZoningCapabilitiesCollection getInactiveZoningCapabilities() {
		return inactiveZoningCapabilities;
	}

	@Override
	protected void marshallAttributes(Writer writer) throws IOException {
		addAttribute(writer, "WWN", key.getWWN());
		addAttribute(writer, "Name", name);
	}

	@Override
	protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
		addAllChildren(writer, switches.values(), tabs);
		marshallLogicalSwitches(writer, tabs);
		if (activeZoningCapabilities != null) {
			addChild(writer, activeZoningCapabilities, tabs);
		}
		addAllChildren(writer, inactiveZoningCapabilities.values(), tabs);
		addAllChildrenUnderNode(writer, "FCNameServerEntries", nameServerEntries, tabs);
	}

	/**
	 * Writes nothing here. Subclasses can override it to place logical switches between the
	 * physical switches and the zoning elements.
	 */
	protected void marshallLogicalSwitches(Writer writer, int tabs) throws IOException, SchemaException {
	}

	@Override
	public String toString() {
		return key.toString();
	}

	/**
	 * Equality and hash code use only the WWN string, and a null WWN is handled by both. Ordering
	 * is plain string comparison, so the case of the WWN matters.
	 */
	public static final class FabricKey implements Key<FabricKey> {

		private final String wwn;

		public FabricKey(String wwn) {
			this.wwn = wwn;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			FabricKey fabricKey = (FabricKey) o;

			if ((wwn != null ? !wwn.equals(fabricKey.wwn) : fabricKey.wwn != null)) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			return (wwn != null ? wwn.hashCode() : 0);
		}

		@Override
		public String toString() {
			return wwn;
		}

		@Override
		public int compareTo(FabricKey o) {
			return this.getWWN().compareTo(o.getWWN());
		}

		public String getWWN() {
			return wwn;
		}
	}

}
