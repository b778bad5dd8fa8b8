/*
 * Models one MDisk group of an IBM SVC cluster as an XML node under its cluster. Callers fill its
 * status, capacity and compression fields through setters, and marshalling writes them out as
 * attributes. Its key joins the cluster key with the group id, and it owns a map of tier child
 * nodes that are marshalled under a Tiers element. Raw capacity is built up from MDisk capacities
 * through addRawCapacity and compared with the advertised capacity in getRawToUsableRatio. Status
 * strings become enum constants through a static lookup map that the enum constants fill
 * themselves.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class IbmSvcMDiskGroup extends XMLNode<IbmSvcCluster> {
    public void setCompressionActive(String compressionActive) {
		this.compressionActive = compressionActive;
	}
	public void setCompressionCompressedCapacity(String compressionCompressedCapacity) {
		this.compressionCompressedCapacity = compressionCompressedCapacity;
	}
	public void setCompressionUncompressedCapacity(String compressionUncompressedCapacity) {
		this.compressionUncompressedCapacity = compressionUncompressedCapacity;
	}
	public String getCompressionActive() {
		return compressionActive;
	}
	public String getCompressionCompressedCapacity() {
		return compressionCompressedCapacity;
	}
	public String getCompressionUncompressedCapacity() {
		return compressionUncompressedCapacity;
	}

	/**
	 * Lookup from display string to status constant. Each MDiskGroupStatus constant adds itself
	 * here in its constructor, so the map is filled once the enum is first initialized, and
	 * getMDiskGroupStatus reads it.
	 */
	private static final Map<String, MDiskGroupStatus> knownStatuses = new HashMap<String, MDiskGroupStatus>();

	private final String mDiskGroupName;
    /**
     * Identity of the group, made from the parent cluster key plus the group id passed to the
     * constructor; getId and the groups map both rely on it.
     */
    private final Key key;
    private MDiskGroupStatus status;
    private Capacity capacity;
    private String type;
    private String parentMDiskGroupId;
    private String mDiskCount;
    private String compressionActive;
	private String compressionCompressedCapacity;
	private String compressionUncompressedCapacity;
    private String dataReduction;
    private Capacity physicalCapacity;
    private Capacity freeCapacity;
    private Capacity usedCapacity;
    private Capacity realCapacity;
    private Capacity virtualCapacity;
	private Capacity physicalFreeCapacity;
    /**
     * Kept as a plain int, so it reads 0 until setOverallocation is called, and it is boxed to
     * Integer when written.
     */
    private int overallocation;
    /**
     * Starts as Capacity.create() and is never replaced; addRawCapacity passes each MDisk capacity
     * to this one instance, so it reflects every call made on this group.
     */
    private final Capacity rawCapacity = Capacity.create();
    private String easyTier = null;
    private String easyTierStatus = null;
    /**
     * Tier children owned by this group, created in the constructor and written out by
     * marshallChildren.
     */
    private final IbmSvcMDiskGroupTiers ibmSvcMDiskGroupTiers;
    private String encrypt;

    /**
     * Package-private, so groups are built from inside the model package; the group key is derived
     * from the parent cluster's key.
     */
    IbmSvcMDiskGroup(final IbmSvcCluster parentIbmSvcCluster, final String mDiskGroupName, final String mDiskGroupID) {
        super(parentIbmSvcCluster, "MDiskGroup");
        this.mDiskGroupName = mDiskGroupName;
        this.key = new Key(parentIbmSvcCluster.getKey(), mDiskGroupID);
        this.ibmSvcMDiskGroupTiers = new IbmSvcMDiskGroupTiers(this);
    }


    public String getId() {
        return getKey().getId();
    }

    public String getMDiskGroupName() {
        return mDiskGroupName;
    }

    public MDiskGroupStatus getStatus() {
        return status;
    }

    public void setStatus(final MDiskGroupStatus status) {
        this.status = status;
    }

    public Capacity getCapacity() {
        return capacity;
    }

    public void setCapacity(final Capacity capacity) {
		this.capacity = capacity;
	}

    public Capacity getFreeCapacity() {
        return freeCapacity;
    }

    public void setFreeCapacity(final Capacity freeCapacity) {
        this.freeCapacity = freeCapacity;
    }

    public Capacity getVirtualCapacity() {
        return virtualCapacity;
    }

    public void setVirtualCapacity(final Capacity virtualCapacity) {
        this.virtualCapacity = virtualCapacity;
    }

    public Capacity getUsedCapacity() {
        return usedCapacity;
    }

    public void setUsedCapacity(final Capacity usedCapacity) {
        this.usedCapacity = usedCapacity;
    }

    public Capacity getRealCapacity() {
        return realCapacity;
    }

    public void setRealCapacity(final Capacity realCapacity) {
        this.realCapacity = realCapacity;
    }

    public int getOverallocation() {
        return overallocation;
    }

    public void setOverallocation(final int overallocation) {
        this.overallocation = overallocation;
    }

    /**
     * Meant to be called once per MDisk of the group; passing the same MDisk twice counts its
     * capacity twice and raises getRawToUsableRatio.
     */
    public void addRawCapacity(final Capacity mDiskCapacity) {
        rawCapacity.add(mDiskCapacity);
    }

    public Capacity getRawCapacity() {
        return rawCapacity;
    }

    /**
     * Only ONLINE, DEGRADED_PATHS and DEGRADED_PORTS count as online; DEGRADED, OFFLINE, UNKNOWN
     * and a null status all return false.
     */
    public boolean isOnline() {
        return MDiskGroupStatus.ONLINE == status || MDiskGroupStatus.DEGRADED_PATHS == status || MDiskGroupStatus.DEGRADED_PORTS == status;
    }

    /**
     * Compares raw strings, so it is true only when the MDisk count text is exactly "0" and the
     * type is exactly "child_thick"; a null count or type gives false.
     */
    public boolean isChildWithZeroDiskCapacity() {
        return "0".equals(this.mDiskCount) && "child_thick".equals(this.type);
    }

    /**
     * Divides raw capacity by advertised capacity, both taken in bytes as floats: raw 1200 bytes
     * over capacity 1000 bytes gives 1.2. When the advertised capacity is zero or negative it
     * returns 1 instead of dividing, so no infinite or NaN ratio comes out.
     */
    public float getRawToUsableRatio() {
        float advertisedCapacity = (float) capacity.value(Capacity.Unit.BYTE);
        float rawToUsableRatio;

        if (advertisedCapacity <= 0) {
            rawToUsableRatio = 1;
        } else {
            rawToUsableRatio = rawCapacity.value(Capacity.Unit.BYTE) / advertisedCapacity;
        }
        return rawToUsableRatio;
    }

    public String getEasyTier() {
        return easyTier;
    }

    public void setEasyTier(String easyTier) {
        this.easyTier = easyTier;
    }

    public String getEasyTierStatus() {
        return easyTierStatus;
    }

    public void setEasyTierStatus(String easyTierStatus) {
        this.easyTierStatus = easyTierStatus;
    }

    public IbmSvcMDiskGroupTiers getIbmSvcMDiskGroupTiers() {
        return this.ibmSvcMDiskGroupTiers;
    }

    /**
     * Builds a tier keyed under this group but does not put it in the tier map; the caller has to
     * add it through getIbmSvcMDiskGroupTiers().add for it to be marshalled.
     */
    public IbmSvcMDiskGroupTier createIbmSvcMDiskGroupTier(String tierName) {
        return new IbmSvcMDiskGroupTier(this, tierName);
    }

    public String getType(){
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParentMDiskGroupId() {
        return parentMDiskGroupId;
    }

    public void setParentMDiskGroupId(String parentMDiskGroupId) {
        this.parentMDiskGroupId = parentMDiskGroupId;
    }

    public String getMDiskCount() {
        return mDiskCount;
    }

    public void setMDiskCount(String mDiskCount) {
        this.mDiskCount = mDiskCount;
    }

    public Capacity getPhysicalCapacity() {
        return physicalCapacity;
    }

    public void setPhysicalCapacity(Capacity physicalCapacity) {
        this.physicalCapacity = physicalCapacity;
    }

    @Override
    public Key getKey() {
        return key;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + key.getKeyValue();
    }

    @Override
    protected void marshallAttributes(final Writer writer) throws IOException, SchemaException {
		super.marshallAttributes(writer);
		// The id attribute comes from the key, not from a separate field.
		addAttribute(writer,"id",getId());
		addAttribute(writer, "name", mDiskGroupName);
		addAttribute(writer, "status", status);
		addAttribute(writer, "rawCapacity", rawCapacity);
		addAttribute(writer, "capacity", capacity);
		addAttribute(writer, "freeCapacity", freeCapacity);
		addAttribute(writer, "usedCapacity", usedCapacity);
		addAttribute(writer, "realCapacity", realCapacity);
		addAttribute(writer, "virtualCapacity", virtualCapacity);
		addAttribute(writer, "overallocation", Integer.valueOf(overallocation));
		addAttribute(writer, "easyTier", easyTier);
		addAttribute(writer, "easyTierStatus", easyTierStatus);
		addAttribute(writer, "type", type);
		addAttribute(writer, "parentMDiskGroupId", parentMDiskGroupId);
		addAttribute(writer, "mDiskCount", mDiskCount);
        addAttribute(writer, "compressionActive", compressionActive);
        addAttribute(writer, "compressionCompressedCapacity", compressionCompressedCapacity);
        addAttribute(writer, "compressionUncompressedCapacity", compressionUncompressedCapacity);
        addAttribute(writer, "encrypt", encrypt);
        addAttribute(writer, "dataReduction", dataReduction);
        addAttribute(writer, "physicalCapacity", physicalCapacity);
        addAttribute(writer, "physicalFreeCapacity", physicalFreeCapacity);
    }

    @Override
    protected void marshallChildren(final Writer writer, final int tabs) throws IOException, SchemaException {
        super.marshallChildren(writer, tabs);
        // Tier nodes go inside a Tiers wrapper element, after whatever children the base class
        // writes.
        addAllChildrenUnderNode(writer, "Tiers", this.ibmSvcMDiskGroupTiers.values(), tabs);
    }

    /**
     * Two keys are equal only when both the cluster key and the id are equal, with two null parts
     * counted as equal.
     */
    public static class Key extends KeyBase implements com.seldania.sanscreen.acquisition.schema.Key<Key> {
        private final IbmSvcCluster.Key clusterKey;
        private final String id;

        public Key(final IbmSvcCluster.Key clusterKey, final String id) {
            this.clusterKey = clusterKey;
            this.id = id;
        }

        @Override
        public String getKeyValue() {
            // Dotted form of the cluster key value and the id; for example, cluster key value C1
            // with id 5 gives C1.5.
            return clusterKey.getKeyValue() + "." + id;
        }

        public IbmSvcCluster.Key getClusterKey() {
            return clusterKey;
        }

        public String getId() {
            return id;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final Key that = (Key) o;

            if (clusterKey != null ? !clusterKey.equals(that.clusterKey) : that.clusterKey != null) return false;
            if (id != null ? !id.equals(that.id) : that.id != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = clusterKey != null ? clusterKey.hashCode() : 0;
            // Combines the same two parts that equals compares, with multiplier 29, so equal keys
            // hash alike.
            result = 29 * result + (id != null ? id.hashCode() : 0);
            return result;
        }

        @Override
        public int compareTo(final Key otherKey) {
            // Id first, then the cluster key
            int i = id.compareTo(otherKey.id);
            // String ids compare lexicographically, so id "10" sorts before id "2"; the cluster
            // key decides only between equal ids.
            if (i != 0) {
                return i;
            }
            return clusterKey.compareTo(otherKey.clusterKey);
        }
    }

    /**
     * Each constant carries the lowercase text that serves as its lookup key and as its toString
     * value.
     */
    public enum MDiskGroupStatus {
        UNKNOWN("unknown"),
        ONLINE("online"),
        OFFLINE("offline"),
        DEGRADED("degraded"),
        DEGRADED_PATHS("degraded_paths"),
        DEGRADED_PORTS("degraded_ports");

        private final String displayString;

        MDiskGroupStatus(final String displayString) {
            this.displayString = displayString;
            // Reading the outer class's static map here initializes that class first if needed, so
            // the map exists before the first put.
            knownStatuses.put(displayString, this);
        }

        @Override
        public String toString() {
            return displayString;
        }
    }

    /**
     * Any string that no constant registered, including null, maps to UNKNOWN; matching is exact,
     * so "Online" does not give ONLINE.
     */
    public static MDiskGroupStatus getMDiskGroupStatus(String displayString) {
        MDiskGroupStatus status = MDiskGroupStatus.UNKNOWN;
        if (knownStatuses.containsKey(displayString)) {
            status = knownStatuses.get(displayString);
        }
        return status;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

	public String getDataReduction() {
		return dataReduction;
	}

	public void setDataReduction(String dataReduction) {
		this.dataReduction = dataReduction;
	}
	public Capacity getPhysicalFreeCapacity() {
		return physicalFreeCapacity;
	}
	public void setPhysicalFreeCapacity(Capacity physicalFreeCapacity) {
		this.physicalFreeCapacity = physicalFreeCapacity;
	}
}
