/*
 * Models one logical disk of a storage instance as an XML node: builders fill it through the
 * setters, and marshallAttributes and marshallChildren write it out. Its identity is a
 * LogicalDiskKey built from the parent instance's key and a non-negative id, fixed at
 * construction. The nested RaidType, State and Use enums register their constants in static maps
 * of the outer class, and matching static lookups turn raw CLI values into constants, throwing on
 * unknown input. Physical disks are referenced only by key.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.datasource.inserv.builders.Utils;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class LogicalDisk extends XMLNode<InServ3PARInstance> {
	private final LogicalDiskKey key;
	private String name;
	private RaidType raidType;
	private State state;
	private int ownerNode;
	/**
	 * getBackupNodes exposes this list directly, so callers add backup node numbers to it in
	 * place; insertion order is kept.
	 */
	private final List<Integer> backupNodes = new LinkedList<Integer>();
	private Capacity rawCapacity;
	private Capacity totalCapacity;
	private Capacity usedCapacity;
	/**
	 * Holds the raw CLI use code; it is checked against the Use constants only when getUse() is
	 * called.
	 */
	private String use;
	private long numLoggingChunklets;
	private long numFailedChunklets;
	private LogicalDiskKey loggingDiskKey;
	private boolean inWriteThroughMode;
	private boolean mappedToVirtualVolume;
	private CPG.CPGKey cpgKey;
	/**
	 * A TreeSet keeps keys sorted by PhysicalDiskKey's ordering and stores a key added twice only
	 * once; getPhysicalDiskKeys hands out this live set for the builder to fill.
	 */
	private final Set<PhysicalDisk.PhysicalDiskKey> physicalDiskKeys = new TreeSet<PhysicalDisk.PhysicalDiskKey>();

	@Override
	public final LogicalDiskKey getKey() {
		return key;
	}

	public int getId() {
		return getKey().getId();
	}

	@Override
	public final String toString() {
		return "logical disk " + getId();
	}

	/**
	 * Rejects a negative id with SchemaException before the key is built, so every instance has id
	 * 0 or more.
	 */
	protected LogicalDisk(InServ3PARInstance parent, int id) throws
	SchemaException {
		super(parent, "LogicalDisk");
		if (id < 0) {
			throw new SchemaException(getNodeName() + " Type requires non-negative id");		
		}
		this.key = new LogicalDiskKey(parent.getKey(), id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public RaidType getRaidType() {
		return raidType;
	}

	public void setRaidType(RaidType raidType) {
		this.raidType = raidType;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public int getOwnerNode() {
		return ownerNode;
	}
	
	public void setOwnerNode(int ownerNode) {
		this.ownerNode = ownerNode;
	}

	public List<Integer> getBackupNodes() {
		return backupNodes;
	}

	public void setRawCapacity(Capacity rawCapacity) {
		this.rawCapacity = rawCapacity;
	}

	public Capacity getRawCapacity() {
		return rawCapacity;
	}

	public Capacity getTotalCapacity() {
		return totalCapacity;
	}

	public void setTotalCapacity(Capacity totalCapacity) {
		this.totalCapacity = totalCapacity;
	}

	public Capacity getUsedCapacity() {
		return usedCapacity;
	}

	public void setUsedCapacity(Capacity usedCapacity) {
		this.usedCapacity = usedCapacity;
	}

	/**
	 * Converts the stored raw code on each call through the static getUse lookup, e.g. "C,SD"
	 * gives CPG_SNAPSHOT_DATA; an unset code raises NullPointerException and an unlisted one
	 * IllegalArgumentException.
	 */
	public Use getUse() {
		return getUse(use);
	}

	public void setUseRaw(String use) {
		this.use = use;
	}

	public long getNumLoggingChunklets() {
		return numLoggingChunklets;
	}

	public void setNumLoggingChunklets(long numLoggingChunklets) {
		this.numLoggingChunklets = numLoggingChunklets;
	}

	public LogicalDiskKey getLoggingDiskKey() {
		return loggingDiskKey;
	}

	public void setLoggingDiskKey(LogicalDiskKey loggingDiskKey) {
		this.loggingDiskKey = loggingDiskKey;
	}

	public boolean isInWriteThroughMode() {
		return inWriteThroughMode;
	}

	public void setInWriteThroughMode(boolean inWriteThroughMode) {
		this.inWriteThroughMode = inWriteThroughMode;
	}

	public boolean isMappedToVirtualVolume() {
		return mappedToVirtualVolume;
	}

	public void setMappedToVirtualVolume(boolean mappedToVirtualVolume) {
		this.mappedToVirtualVolume = mappedToVirtualVolume;
	}

	public CPG.CPGKey getCpgKey() {
		return cpgKey;
	}

	public void setCpgKey(CPG.CPGKey cpgKey) {
		this.cpgKey = cpgKey;
	}

	public Set<PhysicalDisk.PhysicalDiskKey> getPhysicalDiskKeys() {
		return physicalDiskKeys;
	}

	public void addFailedChunklet() {
		numFailedChunklets++;
	}

	public long getNumFailedChunklets() {
		return numFailedChunklets;
	}

	/**
	 * Writes attributes in a fixed order; the three capacities are written only when set,
	 * converted to MB in 1024-based units, while the other fields go to addAttribute as they
	 * stand, and use is written as its raw code rather than through getUse().
	 */
	@Override
	protected void marshallAttributes(Writer writer) throws IOException,
			SchemaException {
		addAttribute(writer, "id", getId());		
		addAttribute(writer, "name", name);
		addAttribute(writer, "raid", raidType);
		if (rawCapacity != null) {
			addAttribute(writer, "rawCapacityMB", rawCapacity.value(Capacity.Unit.MB_1024));
		}
		if (totalCapacity != null) {
			addAttribute(writer, "totalCapacityMB", totalCapacity.value(Capacity.Unit.MB_1024));
		}
		if (usedCapacity != null) {
			addAttribute(writer, "usedCapacityMB", usedCapacity.value(Capacity.Unit.MB_1024));
		}
		addAttribute(writer, "state", state);
		addAttribute(writer, "ownerNode", ownerNode);
		addAttribute(writer, "backupNodes", Utils.collectionToStringList(backupNodes));
		addAttribute(writer, "use", use);
		addAttribute(writer, "loggingDiskKey", loggingDiskKey);
		addAttribute(writer, "numFailedChunklets", numFailedChunklets);
		addAttribute(writer, "numLoggingChunklets", numLoggingChunklets);
		addAttribute(writer, "writeThrough", inWriteThroughMode);
		addAttribute(writer, "mappedToVv", mappedToVirtualVolume);
		addAttribute(writer, "cpgKey", cpgKey);
	}

	/**
	 * Lets the base class write its children first, then appends a PhysicalDisks element with one
	 * self-closing PhysicalDisk entry per key, carrying only its id, in the set's sorted order.
	 */
	@Override
	protected void marshallChildren(Writer writer, int tabs) throws
			IOException, SchemaException {
		super.marshallChildren(writer, tabs);		
		writer.append("<PhysicalDisks>").append(lineSeperator);
		for (PhysicalDisk.PhysicalDiskKey pdKey : physicalDiskKeys) {
			addTabulation(writer, tabs+1);
			writer.append("<PhysicalDisk ");
			writer.append(" id=\"")
					.append(Integer.toString(pdKey.getId())).append("\"");
			writer.append(" />")
					.append(lineSeperator);			
		}
		writer.append("</PhysicalDisks>").append(lineSeperator);
	}

	public static final class LogicalDiskKey implements
			Key<LogicalDiskKey> {
		private final InServ3PARInstance.Inspire3PARInstanceKey inSpire3PARInstanceKey;
		private final int id;

		public LogicalDiskKey(InServ3PARInstance.Inspire3PARInstanceKey inSpire3PARInstanceKey, int id) {
			this.inSpire3PARInstanceKey = inSpire3PARInstanceKey;
			this.id = id;
		}

		@Override
		public final boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if ((o == null) || (getClass() != o.getClass())) {
				return false;
			}
			LogicalDiskKey that = (LogicalDiskKey) o;
			if (inSpire3PARInstanceKey != null ? !inSpire3PARInstanceKey
						.equals(that.inSpire3PARInstanceKey)
					: that.inSpire3PARInstanceKey != null) {
				return false;
			}
			if (id != that.id) {
				return false;
			}
			return true;
		}

		@Override
		public final int hashCode() {
			// Example: an instance key hashing to 10 with id 3 gives 29*10+3 = 293; a null
			// instance key counts as 0.
			int result = (inSpire3PARInstanceKey != null ? inSpire3PARInstanceKey.hashCode()
					: 0);
			result = (29 * result) + id;
			return result;
		}

		/**
		 * A null argument sorts before this key. Ids are compared as otherKey.id - this.id, so id
		 * order is descending: this id 2 against other id 5 gives 3, placing this key after. Equal
		 * ids fall back to comparing the instance keys.
		 */
		@Override
		public int compareTo(LogicalDiskKey otherKey) {
			if (otherKey == null) {
				return 1;
			}
			int i = otherKey.id - this.id;
			if (i != 0)
				return i;
			return this.inSpire3PARInstanceKey.compareTo(otherKey.getInSpire3PARInstanceKey());
		}

		public String toString() {
			return inSpire3PARInstanceKey.toString() + ":" + id;
		}

		public InServ3PARInstance.Inspire3PARInstanceKey getInSpire3PARInstanceKey() {
			return inSpire3PARInstanceKey;
		}

		public int getId() {
			return id;
		}
	}

	////////////////////////////////////////////
	// RaidType
	////////////////////////////////////////////
	
	public enum RaidType {
		RAID_0(0, "RAID 0"), RAID_10(1, "RAID 10"), RAID_50(5, "RAID 50"), RAID_6(6, "RAID 6");		
		private final int cliType;
		private final String str;
		RaidType(int cliType, String str){
			this.cliType = cliType;
			this.str = str;
			// Each constant registers under its CLI code as the enum loads, filling the map that
			// getRaidType searches.
			validRaidTypes.put(cliType, this);
		}		

		public int getCliType() {
			return cliType;
		}
		public String toString() {
			return str;
		}
	}

	private final static Map<Integer, RaidType> validRaidTypes = new HashMap<Integer, RaidType>();
	/**
	 * Maps a CLI RAID code to its constant: 1 gives RAID_10 and 5 gives RAID_50, while a code with
	 * no constant, such as 2, throws IllegalArgumentException and null throws
	 * NullPointerException.
	 */
	public static RaidType getRaidType(Integer raid) throws NullPointerException,
		IllegalArgumentException {
		if (null == raid)
			throw new NullPointerException();
		// Touching a constant here forces RaidType to load, so its constructors have filled
		// validRaidTypes before the lookup below runs.
		RaidType ret = RaidType.RAID_0;
		if (validRaidTypes.containsKey(raid))
			ret = validRaidTypes.get(raid);			
		else
			throw new IllegalArgumentException(raid + " is not a valid logical disk state");
		return ret;
	}

	////////////////////////////////////////////
	// State
	////////////////////////////////////////////
	
	public enum State {
		/**
		 * Each constant's text is the exact string getState matches; a combined value such as
		 * "preserved,checking" is a single key and must match whole, comma included.
		 */
		NORMAL("normal"), ORPHAN("orphan"), PRESERVED("preserved"),
		PRESERVED_CHECKING("preserved,checking"), STOPPED("stopped"),
		STOPPING("stopping"), REMOVING("removing"), AUTO_CHECK("auto_check"),
		CHECKING("checking"), NEED_CHECK("need_check"), NEED_PHYSICAL_DISK("need_pd"),
		NOT_STARTED("not_started");
		private final String value;
		State(String value) {
			this.value = value;
			validStates.put(value, this);
		}
		public String toString() {
			return value;
		}
	};

	private final static Map<String, State> validStates = new HashMap<String, State>();
	/**
	 * Looks up the CLI state text by exact, case-sensitive match, e.g. "need_pd" gives
	 * NEED_PHYSICAL_DISK; unlisted text throws IllegalArgumentException and null throws
	 * NullPointerException.
	 */
	public static State getState(String state) throws NullPointerException,
		IllegalArgumentException {
		if (null == state)
			throw new NullPointerException();
		State ret = State.NORMAL;
		if (validStates.containsKey(state))
			ret = validStates.get(state);			
		else
			throw new IllegalArgumentException(state + " is not a valid logical disk state");
		return ret;
	}

	////////////////////////////////////////////
	// Use
	////////////////////////////////////////////
	
	public enum Use {
		VIRTUAL_VOLUME("V"), FIRST_LOGICAL_DISK_PRESERVED_DATA("P,F"),
		PRESERVED_DATA("P"), CPG_VIRTUAL_VOLUME("C,V"),
		CPG_SNAPSHOT_ADMIN("C,SA"), CPG_SNAPSHOT_DATA("C,SD"),
		FLASH_CACHE("FLC"), LOGGING("log");
		private final String value;
		Use(String value) {
			this.value = value;
			validUses.put(value, this);
		}
		public String toString() {
			return value;
		}
	}

	private final static Map<String, Use> validUses= new HashMap<String, Use>();
	/**
	 * Same pattern as getState, e.g. "FLC" gives FLASH_CACHE and "log" gives LOGGING; comma codes
	 * like "P,F" match only whole. Referencing VIRTUAL_VOLUME first loads Use so validUses is
	 * filled before the check.
	 */
	public static Use getUse(String use) throws NullPointerException,
		IllegalArgumentException {
		if (null == use)
			throw new NullPointerException();
		Use ret = Use.VIRTUAL_VOLUME;
		if (validUses.containsKey(use))
			ret = validUses.get(use);
		else
			throw new IllegalArgumentException(use + " is not a valid logical disk use");
		return ret;			
	}
	
	////////////////////////////////////////////
	// ChunkletMediaState
	////////////////////////////////////////////
	
	public enum ChunkletMediaState {
		VALID, FAILED
	}
}
