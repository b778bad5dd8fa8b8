/*
 * Models one disk of an instance for the schema output. The constructor fixes the identity: a
 * DiskKey built from the parent's key and the bus, enclosure and position. Everything else is
 * filled in later through setters. Marshalling writes the fields as attributes and then a LUNs
 * child with one lunRef per LUN key. The static helpers normalise device text to look up
 * DriveState and DriveType. DiskName parses the device's disk name, and DiskKey supplies the
 * equality and ordering that sorted disk sets rely on.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * A physical disk of one instance, written as a "Disk" element and identified by the instance key
 * plus its bus, enclosure and disk position ("Bus 0 Enclosure 1 Disk 4").
 */
public class ClariionDisk extends XMLNode<ClariionInstance> {

	private static final Logger logger = Logger.getLogger(ClariionDisk.class);

	/**
	 * Final, so equality and sorting of this disk never change after construction.
	 */
	private final DiskKey key;

	/**
	 * Null until set, and null counts as a good state in isStateGood.
	 */
	private DriveState state;

	private String type;

	private String vendor;

	private String modelNumber;

	private String serialNumber;

	private Capacity capacity;

	/**
	 * Related RAID group and pool are held as keys. Marshalling writes only their ids.
	 */
	private ClariionRaidGroup.RaidGroupKey raidGroupKey;

	private ClariionThinPool.PoolKey thinPoolKey;

	/**
	 * A TreeSet, so LUN references are written in LUNKey order and references equal under
	 * compareTo are stored once.
	 */
	private final Set<ClariionBaseLUN.LUNKey> lunKeys = new TreeSet<ClariionBaseLUN.LUNKey>();

	// counters; -1 means not reported
	private long requestServiceTimeMs = -1;
	private long readRequests = -1;
	private long writeRequests = -1;
	private long readKB = -1;
	private long writeKB = -1;
	private long idleTicks = -1;
	private long busyTicks = -1;

	protected ClariionDisk(ClariionInstance parent, int bus, int enclosure, String disk) throws SchemaException {
		super(parent, "Disk");
		// Checked before the key is made, since DiskKey.compareTo and getName read the position.
		if (disk == null) {
			throw new SchemaException(getNodeName() + " Type requires non-null disk position");
		}
		// The parent must already have its key, because the instance key is copied into the disk
		// key here.
		this.key = new DiskKey(parent.getKey(), bus, enclosure, disk);
	}

	@Override
	public final DiskKey getKey() {
		return key;
	}

	public String getName() {
		return getKey().getName();
	}

	/**
	 * The bus and enclosure the disk sits in, for example "Bus 0 Enclosure 1".
	 */
	public String getLocation() {
		// Leaves out the disk part, so all disks in one enclosure share the same location.
		return "Bus " + key.getBus() + " Enclosure " + key.getEnclosure();
	}

	/**
	 * Failed and removed disks are not good: their other attributes may be missing, and they add no
	 * capacity. Any other state, including an unknown one (null), is good.
	 */
	public boolean isStateGood() {
		// For example, a null state and HOT_SPARE both give true, and FAILED gives false.
		return state != DriveState.FAILED && state != DriveState.REMOVED;
	}

	public DriveState getState() {
		return state;
	}

	public void setState(DriveState state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public Capacity getCapacity() {
		return capacity;
	}

	public void setCapacity(Capacity capacity) {
		this.capacity = capacity;
	}

	public ClariionRaidGroup.RaidGroupKey getRaidGroupKey() {
		return raidGroupKey;
	}

	public void setRaidGroupKey(ClariionRaidGroup.RaidGroupKey raidGroupKey) {
		this.raidGroupKey = raidGroupKey;
	}

	public ClariionThinPool.PoolKey getThinPoolKey() {
		return thinPoolKey;
	}

	public void setThinPoolKey(ClariionThinPool.PoolKey thinPoolKey) {
		this.thinPoolKey = thinPoolKey;
	}

	/**
	 * Returns the live set, so callers add LUN references directly to it.
	 */
	public Set<ClariionBaseLUN.LUNKey> getLunKeys() {
		return lunKeys;
	}

	public void setRequestServiceTimeMs(long requestServiceTimeMs) {
		this.requestServiceTimeMs = requestServiceTimeMs;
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

	public long getReadKB() {
		return readKB;
	}

	public void setReadKB(long readKB) {
		this.readKB = readKB;
	}

	public long getWriteKB() {
		return writeKB;
	}

	public void setWriteKB(long writeKB) {
		this.writeKB = writeKB;
	}

	public long getIdleTicks() {
		return idleTicks;
	}

	public void setIdleTicks(long idleTicks) {
		this.idleTicks = idleTicks;
	}

	public long getBusyTicks() {
		return busyTicks;
	}

	public void setBusyTicks(long busyTicks) {
		this.busyTicks = busyTicks;
	}

	/**
	 * Unknown state text logs a warning and gives null; null gives null.
	 */
	public static DriveState getDriveState(String value) {
		if (value == null) {
			return null;
		}
		// The normalised text is compared only with constant names, not with getValue. "Copying to
		// Hot Spare" gives COPYING_TO_HOT_SPARE and matches.
		final String normalized = normalize(value);
		for (DriveState state : DriveState.values()) {
			if (state.name().equals(normalized)) {
				return state;
			}
		}
		// Text such as "Ready." normalises to "READY_", matches nothing and ends here.
		logger.warn("Unknown disk state: " + value);
		return null;
	}

	/**
	 * Matches the device's drive type text ("NL SAS", "Fibre Channel") or the constant name.
	 * Unknown text, and null, throw IllegalArgumentException.
	 */
	public static DriveType getDriveType(String value) {
		if (value == null) {
			throw new IllegalArgumentException("null drive type");
		}
		final String normalized = normalize(value);
		for (DriveType type : DriveType.values()) {
			// The first match in declaration order wins. "SATAII" matches SATA2 through its text,
			// "sata2" matches through the name, and "Fibre Channel SSD" becomes FIBRE_CHANNEL_SSD,
			// which matches FC_SSD's text.
			if (type.name().equals(normalized) || normalize(type.getValue()).equals(normalized)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown drive type: " + value);
	}

	/**
	 * Upper case, with each run of other characters than letters and digits made one underscore:
	 * "Hot Spare Ready" gives "HOT_SPARE_READY".
	 */
	private static String normalize(String value) {
		// trim runs before upper-casing, so outer spaces leave no leading or trailing underscore,
		// but outer punctuation does.
		return value.trim().toUpperCase().replaceAll("[^A-Z0-9]+", "_");
	}

	@Override
	public final String toString() {
		return "disk " + getKey();
	}

	@Override
	protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
		addAttribute(writer, "name", getName());
		addAttribute(writer, "state", state);
		addAttribute(writer, "type", type);
		addAttribute(writer, "vendor", vendor);
		addAttribute(writer, "model", modelNumber);
		addAttribute(writer, "serialNumber", serialNumber);
		addAttribute(writer, "capacity", capacity);
		// A missing reference passes null for the id.
		addAttribute(writer, "raidGroup", raidGroupKey != null ? raidGroupKey.getId() : null);
		addAttribute(writer, "thinPool", thinPoolKey != null ? thinPoolKey.getId() : null);
		// Counters go out as stored, including -1 when they were never set.
		addAttribute(writer, "requestServiceTimeMs", requestServiceTimeMs);
		addAttribute(writer, "readRequests", readRequests);
		addAttribute(writer, "writeRequests", writeRequests);
		addAttribute(writer, "readKB", readKB);
		addAttribute(writer, "writeKB", writeKB);
		addAttribute(writer, "idleTicks", idleTicks);
		addAttribute(writer, "busyTicks", busyTicks);
	}

	@Override
	protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
		final String nodeName = "LUNs";
		// The LUNs wrapper is always written, even for an empty set.
		addTabulation(writer, tabs);
		writer.append("<").append(nodeName).append(">").append(lineSeperator);
		for (ClariionBaseLUN.LUNKey lunKey : lunKeys) {
			addTabulation(writer, tabs + 1);
			// Only the LUN number goes out, not the rest of the LUN key.
			writer.append("<LUN lunRef=\"").append(lunKey.getLunNumber()).append("\" />").append(lineSeperator);
		}
		addTabulation(writer, tabs);
		writer.append("</").append(nodeName).append(">").append(lineSeperator);
	}

	/**
	 * The parts of a disk name as the device prints it: "Bus 0 Enclosure 1 Disk 4". The disk
	 * position may carry a letter ("Disk A4"), so it stays text.
	 */
	public static final class DiskName {
		/**
		 * matches() requires the whole trimmed string to fit. The disk part is any run of
		 * non-space characters, so "Bus 0 Enclosure 1 Disk A4" gives bus 0, enclosure 1 and disk
		 * "A4".
		 */
		private static final Pattern namePattern = Pattern.compile("Bus\\s+(\\d+)\\s+Enclosure\\s+(\\d+)\\s+Disk\\s+(\\S+)");

		private final int bus;
		private final int enclosure;
		private final String disk;

		private DiskName(int bus, int enclosure, String disk) {
			this.bus = bus;
			this.enclosure = enclosure;
			this.disk = disk;
		}

		public static DiskName parseName(String name) throws SchemaException {
			// Null becomes the empty string, which fails the match, so null input throws
			// SchemaException rather than NullPointerException.
			final Matcher matcher = namePattern.matcher(name == null ? "" : name.trim());
			if (!matcher.matches()) {
				throw new SchemaException("Unexpected disk name: " + name);
			}
			// The digit groups are not length-limited. A number beyond the int range throws
			// NumberFormatException instead of SchemaException.
			return new DiskName(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), matcher.group(3));
		}

		public int getBus() {
			return bus;
		}

		public int getEnclosure() {
			return enclosure;
		}

		public String getDisk() {
			return disk;
		}
	}

	/**
	 * Equality uses the instance key and the three position parts. Ordering is by bus, enclosure
	 * and disk position (shorter positions first, so "Disk 2" sorts before "Disk 10"), then by
	 * instance.
	 */
	public static final class DiskKey implements Key<DiskKey> {
		private final ClariionInstance.ClariionInstanceKey clariionInstanceKey;
		private final int bus;
		private final int enclosure;
		private final String disk;

		public DiskKey(ClariionInstance.ClariionInstanceKey clariionInstanceKey, int bus, int enclosure, String disk) {
			this.clariionInstanceKey = clariionInstanceKey;
			this.bus = bus;
			this.enclosure = enclosure;
			this.disk = disk;
		}

		@Override
		public final boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			final DiskKey that = (DiskKey) o;

			// equals tolerates null parts, while compareTo does not.
			if (clariionInstanceKey != null ? !clariionInstanceKey.equals(that.clariionInstanceKey) : that.clariionInstanceKey != null) return false;
			if (bus != that.bus || enclosure != that.enclosure) return false;
			return disk != null ? disk.equals(that.disk) : that.disk == null;
		}

		@Override
		public final int hashCode() {
			// Uses the same four fields as equals, so equal keys get equal hashes.
			int result = clariionInstanceKey != null ? clariionInstanceKey.hashCode() : 0;
			result = 29 * result + bus;
			result = 29 * result + enclosure;
			result = 29 * result + (disk != null ? disk.hashCode() : 0);
			return result;
		}

		@Override
		public int compareTo(DiskKey otherKey) {
			int i = Integer.compare(bus, otherKey.bus);
			if (i == 0) {
				i = Integer.compare(enclosure, otherKey.enclosure);
			}
			if (i == 0) {
				// Position length decides first. "2" against "10" is 1 against 2, so "2" sorts
				// first. With equal lengths the text order decides: "10" against "A4" puts "10"
				// first.
				i = Integer.compare(disk.length(), otherKey.disk.length());
			}
			if (i == 0) {
				i = disk.compareTo(otherKey.disk);
			}
			if (i != 0) {
				return i;
			}
			// The instance is compared last, so sorted disks of several instances interleave by
			// position. Both keys need a non-null instance key here.
			return clariionInstanceKey.compareTo(otherKey.getClariionInstanceKey());
		}

		/**
		 * The disk name as the device prints it, which parseName reads back.
		 */
		public String getName() {
			// parseName reads this back unchanged as long as the position has no whitespace.
			return "Bus " + bus + " Enclosure " + enclosure + " Disk " + disk;
		}

		@Override
		public String toString() {
			// The instance key's text, a colon, then the printed disk name.
			return clariionInstanceKey.toString() + ":" + getName();
		}

		public ClariionInstance.ClariionInstanceKey getClariionInstanceKey() {
			return clariionInstanceKey;
		}

		public int getBus() {
			return bus;
		}

		public int getEnclosure() {
			return enclosure;
		}

		public String getDisk() {
			return disk;
		}
	}

	/**
	 * Disk states, each with the text the device prints.
	 */
	public enum DriveState {
		/**
		 * getDriveState matches device text against these constant names after normalising.
		 * Renaming a constant changes which text is recognised.
		 */
		ENABLED("Enabled"),
		READY("Ready"),
		UNBOUND("Unbound"),
		BINDING("Binding"),
		EXPANDING("Expanding"),
		HOT_SPARE("Hot Spare"),
		HOT_SPARE_READY("Hot Spare Ready"),
		COPYING_TO_HOT_SPARE("Copying to Hot Spare"),
		REBUILDING("Rebuilding"),
		POWERING_UP("Powering Up"),
		REDUCED_POWER("Reduced Power"),
		LOW_POWER("Low Power"),
		FULL_POWER("Full Power"),
		FAILED("Failed"),
		REMOVED("Removed");

		private final String value;

		private DriveState(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * Drive types, each with the text the device prints.
	 */
	public enum DriveType {
		/**
		 * getDriveType matches both these names and the normalised text, so changing either
		 * changes which text is recognised.
		 */
		FC("Fibre Channel"),
		FC_SSD("Fibre Channel SSD"),
		ATA("ATA"),
		SATA2("SATAII"),
		SATA2_SSD("SATAII SSD"),
		SATA_FLASH("SATA Flash"),
		SAS("SAS"),
		NL_SAS("NL SAS"),
		SAS_FLASH("SAS Flash"),
		SAS_FLASH_VP("SAS Flash VP"),
		SAS_FLASH_2("SAS Flash 2"),
		SAS_FLASH_3("SAS Flash 3");

		private final String value;

		private DriveType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return value;
		}
	}
}
