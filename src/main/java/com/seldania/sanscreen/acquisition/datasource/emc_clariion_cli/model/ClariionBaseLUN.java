/*
 * Abstract base for a LUN under a Clariion instance, written as a "LUN" XML element. It carries
 * configuration attributes, request and cache counters, and per-processor and aggregated metrics.
 * The numeric metrics start at -1 until a setter runs. Snapshot LUN keys are kept sorted and
 * written as a nested "Snapshots" list of lun-number references. The key pairs the instance key
 * with the LUN number string. isFaulted also looks up this LUN's raid group in the parent
 * instance.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public abstract class ClariionBaseLUN extends XMLNode<ClariionInstance>{

	private static final Logger logger = Logger.getLogger(ClariionBaseLUN.class);
	
	private final LUNKey key;
	private final LUNType type;
	/**
	 * May stay null; isFaulted then decides from the LUN state alone.
	 */
	private ClariionRaidGroup.RaidGroupKey raidGroupKey;
	private State state;

	// Attributes
	private String redundancyType;
	private Capacity capacity;
	private String name;
	private String uid;
	private String reasonToSkip = null;
	/**
	 * Starts true, so a LUN counts as private until setPrivate(false) is called.
	 */
	private boolean isPrivate = true;
    private String usage = null;
	private boolean supportsSnapshots = false;
	/**
	 * Both TreeSets drop duplicates and iterate in key order; for LUN keys that is string order of
	 * the number, so "10" comes before "9".
	 */
	private final Set<ClariionStorageGroup.StorageGroupKey> storageGroupKeys = new TreeSet<ClariionStorageGroup.StorageGroupKey>();
	private final Set<LUNKey> snapshotLUNKeys = new TreeSet<LUNKey>();

	// StripeCrossing
	private long stripeCrossing;                

	// Request and cache statistics
	private long readRequests         = -1l;
	/**
	 * Like readRequests above, these counters start at -1 until their setter runs;
	 * marshallAttributes passes them to addAttribute either way.
	 */
	private long writeRequests        = -1l;
	private long blocksRead           = -1l;
	private long blocksWritten        = -1l;
	private long readCacheHits        = -1l;
	private long writeCacheHits       = -1l;
	private long cumulativeReadTime   = -1l;
	private long averageReadTime      = -1l;
	private long cumulativeWriteTime  = -1l;
	private long averageWriteTime     = -1l;
	private String currentOwner;
	
	// Per storage processor metrics
	private long   lunBusyTicksSPA = -1l;
	/**
	 * Per-processor busy/idle ticks and queue figures, each -1 until set.
	 */
	private long   lunBusyTicksSPB = -1l;
	private long   lunIdleTicksSPA = -1l;
	private long   lunIdleTicksSPB = -1l;
	private long   arrivalsWithNonZeroQueue = -1l;
	private long   sumQueueLengthsByArrivals = -1l;
	
	// Aggregated metrics
	private long   lunIdleTicks = -1l;
	/**
	 * Aggregated idle and busy ticks; like totalQueueLength below, they start at -1.
	 */
	private long   lunBusyTicks = -1l;
	private double totalQueueLength = -1d;
	
	// Tiering Policy
	private String tieringPolicy = null;
	
	// Initial Tier
	private String initialTier = null;
	
	
	/**
	 * A null LUN number is rejected with SchemaException before the key is built; an empty string
	 * is accepted.
	 */
	protected ClariionBaseLUN(ClariionInstance parent, final String lunNumber, final LUNType lunType) throws SchemaException {
		super(parent, "LUN");
		
		if (lunNumber == null)
			throw new SchemaException(getNodeName() + " Type requires non-null LUN");
		
		this.key = new LUNKey(parent.getKey(), lunNumber);
		// The subclass passes its LUN type; it is fixed for the object's life.
		this.type = lunType;
	}
	
	public final LUNType getType() {
		return type;
	}

	public boolean isHotSpare() {
		// The constant is on the left, so a null redundancy type gives false; the match ignores
		// case, so "HOT SPARE" also counts.
		return "Hot Spare".equalsIgnoreCase(getRedundancyType());
	}
	
	public boolean supportsSnapshots() {
		return supportsSnapshots;
	}

	public void setSupportsSnapshots(boolean supportsSnapshots) {
		this.supportsSnapshots = supportsSnapshots;
	}

	public void addSnapshot(final LUNKey lunKey) {
		// Adding a key that is already present has no effect because the set ignores duplicates.
		snapshotLUNKeys.add(lunKey);
	}

	@Override
	public final LUNKey getKey() {
		return key;
	}
	
	public void setRaidGroupKey(ClariionRaidGroup.RaidGroupKey raidGroupKey) {
		this.raidGroupKey = raidGroupKey;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setPrivate(boolean aPrivate) {
		isPrivate = aPrivate;
	}

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
		this.state = state;
	}

	public void setRedundancyType(String redundanceType) {
		this.redundancyType = redundanceType;
	}

	public void setCapacity(Capacity capacity) {
		this.capacity = capacity;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ClariionRaidGroup.RaidGroupKey getRaidGroupKey() {
		return raidGroupKey;
	}

	public String getInternalLUNNumber() {
		// Returns the LUN number string held in the key.
		return getKey().getLunNumber();
	}

	public String getReasonToSkip() {
		return reasonToSkip;
	}

	public void setReasonToSkip(String reasonToSkip) {
		this.reasonToSkip = reasonToSkip;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public String getRedundancyType() {
		return redundancyType;
	}

	public Capacity getCapacity() {
		return capacity;
	}

	public String getName() {
		return name;
	}

	public Set<LUNKey> getSnapshotLUNKeys() {
		// Returns the live set, so changes made through it show up in the marshalled Snapshots
		// list.
		return snapshotLUNKeys;
	}

	public Set<ClariionStorageGroup.StorageGroupKey> getStorageGroupKeys() {
		return storageGroupKeys;
	}

	public String getUid() {
		return uid;
	}

	public long getStripeCrossing() {
		return stripeCrossing;
	}

	public void setStripeCrossing(long stripeCrossing) {
		this.stripeCrossing = stripeCrossing;
	}

	public long getReadRequests() {
		return readRequests;
	}

	public void setReadRequests(long readRequests) {
		this.readRequests = readRequests;
	}

	public long getWriteRequests() {
		return writeRequests;
	}

	public void setWriteRequests(long writeRequests) {
		this.writeRequests = writeRequests;
	}

	public long getBlocksRead() {
		return blocksRead;
	}

	public void setBlocksRead(long blocksRead) {
		this.blocksRead = blocksRead;
	}

	public long getBlocksWritten() {
		return blocksWritten;
	}

	public void setBlocksWritten(long blocksWritten) {
		this.blocksWritten = blocksWritten;
	}

	public long getReadCacheHits() {
		return readCacheHits;
	}

	public void setReadCacheHits(long readCacheHits) {
		this.readCacheHits = readCacheHits;
	}

	public long getWriteCacheHits() {
		return writeCacheHits;
	}

	public void setWriteCacheHits(long writeCacheHits) {
		this.writeCacheHits = writeCacheHits;
	}

	public long getCumulativeReadTime() {
		return cumulativeReadTime;
	}

	public void setCumulativeReadTime(long cumulativeReadTime) {
		this.cumulativeReadTime = cumulativeReadTime;
	}

	public long getCumulativeWriteTime() {
		return cumulativeWriteTime;
	}

	public void setCumulativeWriteTime(long cumulativeWriteTime) {
		this.cumulativeWriteTime = cumulativeWriteTime;
	}

	public String getCurrentOwner() {
		return currentOwner;
	}

	public void setCurrentOwner(String currentOwner) {
		this.currentOwner = currentOwner;
	}

    @Override
	protected void marshallAttributes(final Writer writer) throws IOException, SchemaException {
		addAttribute(writer, "number", getInternalLUNNumber());
		addAttribute(writer, "type", type);
		addAttribute(writer, "name", name);
		addAttribute(writer, "uid", uid);
		addAttribute(writer, "isPrivate", isPrivate);
		addAttribute(writer, "supportsSnapshots", supportsSnapshots);
		addAttribute(writer, "state", state);
        addAttribute(writer, "usage", usage);
		addAttribute(writer, "redundancyType", redundancyType);
		// The attribute named raidGroupName receives the raid group key object, or null when none
		// was set.
		addAttribute(writer, "raidGroupName", raidGroupKey);
		addAttribute(writer, "capacity", capacity);
		addAttribute(writer, "stripeCrossing", stripeCrossing);
		// Request and cache statistics
		addAttribute(writer, "readRequests", readRequests);
		addAttribute(writer, "writeRequests", writeRequests);
		addAttribute(writer, "blocksRead", blocksRead);
		// The XML attribute name is "blockWritten", not "blocksWritten"; renaming it changes the
		// output.
		addAttribute(writer, "blockWritten", blocksWritten);
		addAttribute(writer, "readCacheHits", readCacheHits);
		addAttribute(writer, "writeCacheHits", writeCacheHits);
		addAttribute(writer, "cumulativeReadTime", cumulativeReadTime);
		addAttribute(writer, "cumulativeWriteTime", cumulativeWriteTime);
		addAttribute(writer, "currentOwner", currentOwner);
		addAttribute(writer, "averageReadTime", averageReadTime);
		addAttribute(writer, "averageWriteTime", averageWriteTime);
		// Tiering Policy
		addAttribute(writer, "tieringPolicy", tieringPolicy);
		// Initial Tier
        addAttribute(writer, "initialTier", initialTier);
	};
	
	@Override
	protected void marshallChildren(final Writer writer, final int tabs) throws IOException, SchemaException {
		// The Snapshots element is written only when at least one snapshot key exists; otherwise
		// this writes nothing.
		if (!snapshotLUNKeys.isEmpty()) {
			final String nodeName = "Snapshots";
			addTabulation(writer, tabs);
			writer.append('<').append(nodeName).append('>').append(lineSeperator);			
			for (final LUNKey lunKey : snapshotLUNKeys) {
				addTabulation(writer, tabs + 1);
				// Each snapshot is referenced by its lun number alone, not its instance key; keys
				// "7" and "12" are written as "12" then "7" because of string order.
				writer.append("<Snapshot lunRef=\"").append(lunKey.getLunNumber()).append("\" />").append(lineSeperator); 
			}
			addTabulation(writer, tabs);
			writer.append("</").append(nodeName).append('>').append(lineSeperator);
		}
	}
	
	@Override
	public final String toString() {
		// For example, "lun " followed by "<instance key>:5".
		return "lun " + getKey();
	}
	
	// Setter Methods for performance metrics
	public void setLunBusyTicksSPA(long lunBusyTicksSPA) {
		this.lunBusyTicksSPA = lunBusyTicksSPA;
	}

	public void setLunBusyTicksSPB(long lunBusyTicksSPB) {
		this.lunBusyTicksSPB = lunBusyTicksSPB;
	}

	public void setLunIdleTicksSPA(long lunIdleTicksSPA) {
		this.lunIdleTicksSPA = lunIdleTicksSPA;
	}

	public void setLunIdleTicksSPB(long lunIdleTicksSPB) {
		this.lunIdleTicksSPB = lunIdleTicksSPB;
	}

	public void setArrivalsWithNonZeroQueue(long arrivalsWithNonZeroQueue) {
		this.arrivalsWithNonZeroQueue = arrivalsWithNonZeroQueue;
	}

	public void setSumQueueLengthsByArrivals(long sumQueueLengthsByArrivals) {
		this.sumQueueLengthsByArrivals = sumQueueLengthsByArrivals;
	}

	public void setLunIdleTicks(long lunIdleTicks) {
		this.lunIdleTicks = lunIdleTicks;
	}

	public void setLunBusyTicks(long lunBusyTicks) {
		this.lunBusyTicks = lunBusyTicks;
	}

	public void setTotalQueueLength(double totalQueueLength) {
		this.totalQueueLength = totalQueueLength;
	}

	/**
	 * Returns the same flag as supportsSnapshots().
	 */
	public boolean isSupportsSnapshots() {
		return supportsSnapshots;
	}
	
	
	// Getter Methods
	public long getLunBusyTicksSPA() {
		return lunBusyTicksSPA;
	}

	public long getLunBusyTicksSPB() {
		return lunBusyTicksSPB;
	}

	public long getLunIdleTicksSPA() {
		return lunIdleTicksSPA;
	}

	public long getLunIdleTicksSPB() {
		return lunIdleTicksSPB;
	}

	public long getArrivalsWithNonZeroQueue() {
		return arrivalsWithNonZeroQueue;
	}

	public long getSumQueueLengthsByArrivals() {
		return sumQueueLengthsByArrivals;
	}

	public long getLunIdleTicks() {
		return lunIdleTicks;
	}

	public long getLunBusyTicks() {
		return lunBusyTicks;
	}

	public double getTotalQueueLength() {
		return totalQueueLength;
	}

	public long getAverageReadTime() {
		return averageReadTime;
	}

	public void setAverageReadTime(long averageReadTime) {
		this.averageReadTime = averageReadTime;
	}

	public long getAverageWriteTime() {
		return averageWriteTime;
	}

	public void setAverageWriteTime(long averageWriteTime) {
		this.averageWriteTime = averageWriteTime;
	}

	public void setTieringPolicy (String tieringPolicy) {
		this.tieringPolicy = tieringPolicy;
	}
	
	public String getTieringPolicy () {
		return this.tieringPolicy;
	}
	
	public void setInitialTier (String initialTier) {
		this.initialTier = initialTier;
	}
	
	public String getInitialTier () {
		return this.initialTier;
	}
	
    public boolean isFaulted() {
        // A non-FAULTED LUN is never faulted. A FAULTED LUN with no raid group key is faulted.
        // With a key, the LUN is faulted only if the parent's raid group map holds that group and
        // the group itself is faulted; a key missing from the map gives false.
        if (state == State.FAULTED) {
            boolean raidGroupFaulted = true;
            if (raidGroupKey != null) {
                ClariionRaidGroup raidGroup = getParent().getRaidGroups().get(raidGroupKey);
                raidGroupFaulted = raidGroup != null && raidGroup.isFaulted();
            }
            if (raidGroupFaulted) {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Identifies a LUN by owning instance key plus LUN number string.
	 */
	public static final class LUNKey implements Key<LUNKey> {
		private final ClariionInstance.ClariionInstanceKey clariionInstanceKey;
		private final String lunNumber;
		
		public LUNKey(final ClariionInstance.ClariionInstanceKey clariionInstanceKey, final String lunNumber) {
			this.clariionInstanceKey = clariionInstanceKey;
			this.lunNumber = lunNumber;
		}

		@Override
		public final boolean equals(final Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			LUNKey that = (LUNKey) o;

			// Null-tolerant field comparison; two nulls count as equal.
			if (clariionInstanceKey != null ? !clariionInstanceKey.equals(that.clariionInstanceKey) : that.clariionInstanceKey != null)
				return false;
			if (lunNumber != null ? !lunNumber.equals(that.lunNumber) : that.lunNumber != null) return false;

			return true;
		}

		@Override
		public final int hashCode() {
			int result = (clariionInstanceKey != null ? clariionInstanceKey.hashCode() : 0);
			// Same 29-multiplier scheme as equals' fields, with 0 for null.
			result = 29 * result + (lunNumber != null ? lunNumber.hashCode() : 0);
			return result;
		}

		@Override
		public int compareTo(LUNKey otherKey) {
			// Compares numbers as strings, so "10" sorts before "2"; ties fall back to the
			// instance key. Both fields must be non-null.
			int i = lunNumber.compareTo(otherKey.lunNumber);
			if (i != 0)
				return i;
			return clariionInstanceKey.compareTo(otherKey.getClariionInstanceKey());
		}

		@Override
		public String toString() {
			return clariionInstanceKey.toString() + ':' + lunNumber;
		}
		
		// Getters
		
		public ClariionInstance.ClariionInstanceKey getClariionInstanceKey() {
			return clariionInstanceKey;
		}

		public String getLunNumber() {
			return lunNumber;
		}
	}

	/**
	 * Chosen by each concrete subclass and written as the type attribute.
	 */
	public enum LUNType {
		TRADITIONAL,
		META,
		THIN;
	}
	
	/**
	 * Each constant carries a display value that toString returns.
	 */
	public enum State {

		EXPANDING("Expanding"),
		DEFRAGMENTING("Defragmenting"),
		FAULTED("Faulted"),
		TRANSITIONAL("Transitional"),
        TRANSITIONING("Transitioning"),
		BOUND("Bound");

		private final String value;

		/** Enum constructor

		 * @param name
		 */
		private State(final String name) {
			value = name;
		}

		/**
		 * Getter method for state name.
		 *
		 * @return name
		 */
		public String getValue() {
			return value;
		}

		/**
		 * Returns {@link #value}
		 *
		 * @return name
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return value;
		}

		/**
		 * Matches by upper-casing the input against constant names, so "Faulted" or "bound" map to
		 * FAULTED or BOUND. Text with no matching constant logs a warning and returns null. A null
		 * input returns null without a warning.
		 */
		public static State getState(final String clariionLUNState) {
			if (clariionLUNState != null) {
				try {
					return valueOf(clariionLUNState.toUpperCase());
				} catch (IllegalArgumentException e) {
					logger.warn("Unknown LUN state: " + clariionLUNState);
					return null;
				}
			} else {
				return null;
			}
		}
	}
}
