/*
 * Models one device of an array instance as an XML node whose key combines the parent instance's
 * key with the device name. The device owns keyed collections of front-end maps, mask database
 * entries, RDF pairs and pool references, plus a sorted set of access-view keys. The getOrCreate
 * methods build a key from their arguments and create and add a child only when no equal key is
 * already present, so repeated calls with the same arguments return the same child. Marshalling
 * writes the base class's children first, then each non-empty collection under its own wrapper
 * element in a fixed order, and appends the multiPool and srp attributes after the base
 * attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.datasource.util.collect.CompactSortedSet;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.SortedSet;

import org.apache.commons.lang3.ObjectUtils;

public class SymmetrixDevice extends SymmetrixBaseDevice {

    private final SymKey key;
    private final SymmetrixDeviceFrontEndMaps mappings;
    private final SymmetrixDeviceMaskDBEntries maskings;
    private final SymmetrixRDFPairs rdfPairs;
    /**
     * Holds keys of access views, not view nodes, so marshallChildren writes them by hand as
     * references. Iteration follows the set's sorted order.
     */
    private final SortedSet<SymmetrixAccessView.SymKey> symAccessViews;
    private final SymmetrixDevicePoolRefs poolRefs;
    /**
     * Three states: null until setMultiPool is called, then true or false. It is passed to
     * addAttribute as it is.
     */
    private Boolean multiPool = null;
    private SymmetrixStorageResourcePool.SymKey srpPoolRef;

    /**
     * Read and written only through its accessors. marshallAttributes does not write it.
     */
    private Capacity snapCapacity;

    SymmetrixDevice(SymmetrixInstance parent, String name, MetaType metaType)
    {
        super(parent, metaType);
        this.mappings = new SymmetrixDeviceFrontEndMaps(this);
        this.maskings = new SymmetrixDeviceMaskDBEntries(this);
        this.rdfPairs = new SymmetrixRDFPairs(this);
        this.symAccessViews = new CompactSortedSet<SymmetrixAccessView.SymKey>();
        this.poolRefs = new SymmetrixDevicePoolRefs(this);
        // The child keys built in the getOrCreate methods embed this key, and getName reads from
        // it, so the name is fixed for the device's lifetime.
        this.key = new SymKey(parent.getKey(), name);
    }

    /**
     * Returns true only when at least one pool ref reports "Unbinding" or "Unbound" and none
     * reports "Bound" or "Reclaiming". Other statuses, including null, count for neither side. For
     * example, statuses Unbinding and null give true, Unbound and Reclaiming give false, and a
     * device with no pool refs gives false.
     */
    public boolean isDeviceBeingDeleted() {
    	boolean isUnbindingFromPool = false;
    	boolean isBoundToPool = false;
    	for (SymmetrixDevicePoolRef poolRef : getPoolRefs().values()){
    		String status = poolRef.getTdevStatus();
    		if ("Unbinding".equals(status) || "Unbound".equals(status)) {
    			isUnbindingFromPool = true;
    		} else if ("Bound".equals(status) || "Reclaiming".equals(status)) {
    			isBoundToPool = true;
    			// Once a bound-like status is seen the result is false whatever follows, so the
    			// remaining refs need not be read.
    			break;
    		}
    	}
    	if (isUnbindingFromPool && !isBoundToPool) {
    		return true;
    	}
    	return false;
    }

    @Override
    public String getName() {
        return key.getName();
    }

    public SymmetrixDeviceFrontEndMaps getMaps() {
        return mappings;
    }

    /**
     * Two calls with the same lun, director, port and mapGroup (null included) build equal keys.
     * The second call returns the existing map, keeping any tid already set on it.
     */
    public SymmetrixDeviceFrontEndMap getOrCreateMap(int lun, SymDirectorKey directorRef, int port, String mapGroup) {
    	SymmetrixDeviceFrontEndMap.SymKey mappingKey = new SymmetrixDeviceFrontEndMap.SymKey(this.getKey(), lun, directorRef, port, mapGroup);
    	SymmetrixDeviceFrontEndMap mapping;
    	if (mappings.containsKey(mappingKey)) {
    		mapping = mappings.get(mappingKey);
    	} else{
	        mapping = new SymmetrixDeviceFrontEndMap(this, lun, directorRef, port, mapGroup);
	        mappings.add(mapping);
    	}
    	return mapping;
    }

    public SymmetrixRDFPairs getRDFPairs() {
        return rdfPairs;
    }

    /**
     * Unlike the getOrCreate methods, this does no lookup first: it always constructs a new pair
     * and hands it to the collection's add.
     */
    public SymmetrixRDFPair createAndAddRDFPair(String remoteDeviceName, String remoteSymId, SymmetrixRDFPair.RDFRole localDeviceRole) {
    	SymmetrixRDFPair pair = new SymmetrixRDFPair(this, remoteDeviceName, remoteSymId, localDeviceRole);
    	getRDFPairs().add(pair);
    	return pair;
    }

    public SymmetrixDeviceMaskDBEntries getMaskDBEntries() {
        return maskings;
    }

    /**
     * Same lookup-or-create pattern as getOrCreateMap, keyed by director, port, initiator WWN and
     * mask group. Port is an Integer here and is passed into the key as given.
     */
    public SymmetrixDeviceMaskDBEntry getOrCreateMaskDBEntry(SymDirectorKey directorRef, Integer port, String initiatorWWN, String maskGroup) {
    	SymmetrixDeviceMaskDBEntry.SymKey maskingKey = new SymmetrixDeviceMaskDBEntry.SymKey(this.getKey(), directorRef,
    			port, initiatorWWN, maskGroup);
    	SymmetrixDeviceMaskDBEntry masking;
    	if (maskings.containsKey(maskingKey)) {
    		masking = maskings.get(maskingKey);
    	} else{
	        masking = new SymmetrixDeviceMaskDBEntry(this, directorRef, port, initiatorWWN, maskGroup);
	        maskings.add(masking);
    	}
    	return masking;
    }

    /**
     * Returns the field itself, so keys added through it appear in the next marshalling.
     */
    public SortedSet<SymmetrixAccessView.SymKey> getSymAccessViews() {
        return symAccessViews;
    }

    /**
     * Pool refs are keyed by this device's key plus the pool name only, so one ref exists per pool
     * name. isDeviceBeingDeleted reads their statuses.
     */
    public SymmetrixDevicePoolRef getOrCreatePoolRef(String poolName){
    	SymmetrixDevicePoolRef.SymKey poolKey = new SymmetrixDevicePoolRef.SymKey(this.getKey(), poolName);
    	SymmetrixDevicePoolRef tierPool;
    	if (poolRefs.containsKey(poolKey)) {
    		tierPool = poolRefs.get(poolKey);
    	} else {
    		tierPool = new SymmetrixDevicePoolRef(this, poolName);
    		poolRefs.add(tierPool);
    	}
    	return tierPool;
    }

    public SymmetrixDevicePoolRefs getPoolRefs() {
        return poolRefs;
    }

    public Boolean isMultiPool() {
        return multiPool;
    }

    public void setMultiPool(Boolean multiPool) {
        this.multiPool = multiPool;
    }

    @Override
    public SymKey getKey() {
        return key;
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // Child order in the output is base children, RDFPairs, FrontEndMaps, DeviceMaskDBEntries,
        // SymAccessViewRefs, then Pools. An empty collection produces no wrapper element at all.
        super.marshallChildren(writer, tabs);

        if (!rdfPairs.isEmpty())
            addAllChildrenUnderNode(writer, "RDFPairs", rdfPairs.values(), tabs);

        if (!mappings.isEmpty())
            addAllChildrenUnderNode(writer, "FrontEndMaps", mappings.values(), tabs);

        if (!maskings.isEmpty())
            addAllChildrenUnderNode(writer, "DeviceMaskDBEntries", maskings.values(), tabs);

        // Each view key becomes a self-closing SymAccessView element carrying only viewName,
        // indented one tab deeper than the wrapper.
        if (!symAccessViews.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<SymAccessViewRefs >");
            writer.append(lineSeperator);
            for (SymmetrixAccessView.SymKey key : symAccessViews) {
                addTabulation(writer, tabs + 1);
                writer.append("<").append("SymAccessView").append(' ');
                writer.append("viewName=\"").append(key.getName()).append("\" ");
                writer.append("/>").append(lineSeperator);
            }
            addTabulation(writer, tabs);
            writer.append("</SymAccessViewRefs >");
            writer.append(lineSeperator);
        }

        if (!poolRefs.isEmpty()) {
            addAllChildrenUnderNode(writer, "Pools", poolRefs.values(), tabs);
        }
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);

        // Both values may be null; they are handed to addAttribute unchanged.
        addAttribute(writer, "multiPool", multiPool);
        addAttribute(writer, "srp", srpPoolRef);
    }

	public SymmetrixStorageResourcePool.SymKey getSrpPoolRef() {
		return srpPoolRef;
	}

	public void setSrpPoolRef(SymmetrixStorageResourcePool.SymKey srpPoolRef) {
		this.srpPoolRef = srpPoolRef;
	}

	public Capacity getSnapCapacity() {
		return snapCapacity;
	}

	public void setSnapCapacity(Capacity snapCapacity) {
		this.snapCapacity = snapCapacity;
	}

	/**
	 * Equality and hashing use both the instance key and the name, compared null-tolerantly
	 * through ObjectUtils.
	 */
	public final static class SymKey implements Key<SymKey> {

        private final SymmetrixInstance.SymKey symmetrixInstanceKey;
        private final String name;

        public SymKey(SymmetrixInstance.SymKey symmetrixInstanceKey, String name) {
            this.symmetrixInstanceKey = symmetrixInstanceKey;
            this.name = name;
        }

        public SymmetrixInstance.SymKey getSymmetrixInstanceKey() {
            return symmetrixInstanceKey;
        }

        public String getName()
        {
            return name;
        }

        @Override
        public final boolean equals(Object o)
        {
            if (this == o)
                return true;

            if (!(o instanceof SymKey))
                return false;

            SymKey that = (SymKey) o;

            if (!ObjectUtils.equals(symmetrixInstanceKey, that.symmetrixInstanceKey))
                return false;

            if (!ObjectUtils.equals(name, that.name))
                return false;

            return true;
        }

        @Override
        public final int hashCode()
        {
            int result = symmetrixInstanceKey != null ? symmetrixInstanceKey.hashCode() : 0;
            // The hash is 29 times the instance key's hash plus the name's hash, with 0 standing
            // in for a null part.
            result = 29 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        @Override
        public int compareTo(SymKey otherKey)
        {
            // Sorting is by name first, so devices on different instances interleave by name. For
            // example, "0A1" on one instance sorts before "0B0" on another. ObjectUtils.compare
            // puts a null name before any non-null one.
            int i = ObjectUtils.compare(name, otherKey.name);
            if (i != 0)
                return i;
            return ObjectUtils.compare(symmetrixInstanceKey, otherKey.symmetrixInstanceKey);
        }

        @Override
        public String toString() {
            // Produces "<instance key>:<name>".
            return symmetrixInstanceKey.toString()+ ":" +name;
        }
    }

}
