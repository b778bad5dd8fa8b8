/*
 * Models an IVR physical fabric as an XML node under the Root, identified by the set of its IVR
 * chassis WWNs. It holds one active zone set in a field and a map of inactive zone sets.
 * createActiveIVRZoneSet does not assign that field, so setActiveIVRZoneSet must be called before
 * marshalling or marshallChildren throws. Marshalling writes the lowest WWN and the comma-joined
 * WWN list as attributes, then the active zone set followed by each inactive one.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Ordering;
import com.seldania.sanscreen.acquisition.common.WwnComparator;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.Root;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class IVRPhysicalFabric extends XMLNode<Root> {

	private final IVRZoneSets inactiveIVRZoneSets;
	private IVRZoneSet activeIVRZoneSet = null;
	private final IVRPhysicalFabricKey key; 

	IVRPhysicalFabric(Root parent, Collection<String> ivrChassisWwns) throws SchemaException {
		super(parent, IVRPhysicalFabric.class.getSimpleName());
		// The check runs after the superclass constructor; rejecting a null or empty collection
		// guarantees that getIvrChassisWWNs().first() in marshallAttributes has an element.
		if(ivrChassisWwns == null || ivrChassisWwns.isEmpty()) {
			throw new SchemaException(getNodeName() + " Type requires non-null and non-empty ivrChassisWWNs");
		}
		inactiveIVRZoneSets = new IVRZoneSets(this);
		key = new IVRPhysicalFabricKey(ivrChassisWwns);
	}

	@Override
	public final IVRPhysicalFabricKey getKey() {
		return key;
	}

	@Override
	public final Root getRoot() {
		return getParent();
	}

	public final ImmutableSortedSet<String> getIvrChassisWWNs() {
		return key.getIvrChassisWwns();
	}

	final public IVRZoneSet createActiveIVRZoneSet(String name) {
		return new IVRZoneSet(this, name, true);
	}
	
	final public IVRZoneSet createInactiveIVRZoneSet(String name) {
		return new IVRZoneSet(this, name, false);
	}
	
	final public IVRZoneSet getActiveIVRZoneSet() {
		return activeIVRZoneSet;
	}
	
	final public void setActiveIVRZoneSet(IVRZoneSet activeIVRZoneSets) {
		this.activeIVRZoneSet = activeIVRZoneSets;
	}
	
	final public IVRZoneSets getInactiveIVRZoneSets() {
		return inactiveIVRZoneSets;
	}
	
	@Override
	protected void marshallAttributes(Writer writer)
			throws IOException, SchemaException {
	
		// The set is sorted by WwnComparator, so first() is the lowest WWN under that ordering.
		addAttribute(writer, "LowestIVRChassisWWN", getIvrChassisWWNs().first());
		addAttribute(writer, "IVRChassisWWNs", StringUtils.join(getIvrChassisWWNs(),','));
		
	}

	@Override
	protected void marshallChildren(Writer writer, int tabs)
			throws IOException, SchemaException {
		if (activeIVRZoneSet == null) {
			throw new SchemaException("Active IVR zoneset was not set for IVR fabric");
		}
		addChild(writer, activeIVRZoneSet, tabs);
		addAllChildren(writer, inactiveIVRZoneSets, tabs);
		
	}
	
	/**
	 * Compares WWN sets element by element with WwnComparator; when one set is a prefix of the
	 * other, the shorter sorts first, so {A} precedes {A, B}.
	 */
	private final static Comparator<Iterable<String>> WWN_LIST_COMPARATOR = 
    		Ordering.from(WwnComparator.INSTANCE).lexicographical();
    
    public static final class IVRPhysicalFabricKey implements Key<IVRPhysicalFabricKey> {
    	private final ImmutableSortedSet<String> ivrChassisWwns; 	
		public IVRPhysicalFabricKey(Collection<String> ivrChassisWwns) {
			super();
			// Copying into a sorted set drops entries the comparator treats as equal and makes the
			// key independent of the caller's order, so [B, A] and [A, B] give the same key.
			this.ivrChassisWwns = ImmutableSortedSet.copyOf(WwnComparator.INSTANCE, Objects.requireNonNull(ivrChassisWwns));
		}
		
		final public ImmutableSortedSet<String> getIvrChassisWwns() {
			return ivrChassisWwns;
		}

		@Override
		final public int compareTo(IVRPhysicalFabricKey o) {
			 return WWN_LIST_COMPARATOR.compare(ivrChassisWwns, o.ivrChassisWwns);
		}

		@Override
		final public boolean equals(Object obj) {
		
			if(this == obj) {
				return true;
			}
			if(obj == null || getClass() != obj.getClass()) {
				return false;
			}
			IVRPhysicalFabricKey that = (IVRPhysicalFabricKey) obj;
			return ivrChassisWwns.equals(that.ivrChassisWwns);
		}

		@Override
		final public int hashCode() {
			return ivrChassisWwns.hashCode();
		}

		@Override
		final public String toString() {
			  return StringUtils.join(ivrChassisWwns, ',');
		}
    	
    }

}
