/*
 * Models one switch interface, keyed by its interface index, and resolves its physical members,
 * port rates and neighboring switch port from data held by the parent switch. Aggregate interfaces
 * hold only member indexes, which getPhysicalMemberIndex and getPhysicalRates look up again in the
 * parent's CiscoIfs. figureOutConnectedSwitchPortWwn relies on the status fields, the FLOGI
 * entries, the ELP entry and the parent's interconnect ports, so those should be filled before it
 * is called. checkIntegrity enforces the index, card and port ranges, plus extra rules for
 * interfaces flagged as FC.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.performance.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.PortRate;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;
import com.seldania.sanscreen.acquisition.schema2.collect.NkeyUtils;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class CiscoIf extends BaseModelChild<CiscoSwitch> implements Keyable1<Long> {

	private static final PrefixLogger logger = PrefixLogger.getLogger(CiscoIf.class);

	private static final long serialVersionUID = -7957851262937789873L;

	/**
	 * Maps each numeric interface-index code to a constant and a description; isFc and isEthernet
	 * overlap, since VFC and FCIP answer true to both.
	 */
	public static enum Type {

		FC(1, "Fibre Channel"),
		ETH(2, "Gigabit Ethernet"),
		PCHANNEL(4, "Port Channel"),
		MGMT(5, "Mgmt"),
		INBAND(6, "Inband"),
		VSAN(8, "VSAN"),
		FCIP(10, "FCIP"),
		ISCSI(11, "ISCSI"),
		AVANTI(12, "Avanti"),
		FV(14, "FV"),
		SME(18, "Storage Media Encryption"),
		IOA(33, "I/O Accelerator"),
		VFC(30, "Voice Fax Card");

		private final int t;

		private final String desc;

		private Type(int t, String desc) {
			this.t = t;
			this.desc = desc;
		}

		public String getDesc() {
			return desc;
		}

		public boolean isFc() {
			switch (this) {
			case FC:
			case VFC:
			case FCIP:
			case FV:
			case PCHANNEL:
				return true;
			default:
				return false;
			}
		}

		public boolean isEthernet() {
			switch (this) {
			case VFC:
			case FCIP:
			case ETH:
			case MGMT:
			case ISCSI:
				return true;
			default:
				return false;
			}
		}

		/**
		 * Null-safe form of the instance check: a null type gives false instead of throwing.
		 */
		public static boolean isFc(Type type) {
			return type != null && type.isFc();
		}

		public static boolean isEthernet(Type type) {
			return type != null && type.isEthernet();
		}

		/**
		 * Linear scan comparing the given code with each constant's code; a code no constant
		 * carries, such as 3, returns null rather than throwing, unlike the generated
		 * valueOf(String).
		 */
		public static Type valueOf(long t) {
			for (Type type : Type.values()) {
				if (type.t == t) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Serves as the key through getKey1; stays null until setIndex, and any of its upper 32 bits
	 * being set makes isGenerated true.
	 */
	@NodeAttribute
	private Long index = null;

	@NodeAttribute
	private int cardNumber = 0;

	@NodeAttribute
	private int portNumber = 0;

	@NodeAttribute
	private Type ifIndexType;

	@NodeAttribute
	private IfType type;

	@NodeAttribute
	private String description;

	@NodeAttribute
	private String physicalAddress;

	@NodeAttribute
	private long speed = 0;

	@NodeAttribute
	private long correctedSpeed = 0;

	@NodeAttribute
	private long dataRate = 0;

	@NodeAttribute
	private IfAdminStatus adminStatus;

	@NodeAttribute
	private IfOperStatus operStatus;

	@NodeAttribute
	private String name = null;

	@NodeAttribute
	private String alias = null;

	@NodeAttribute
	private boolean notLicensed = false;

	/**
	 * Indexes of member interfaces, kept sorted by the TreeSet; an empty set is what makes
	 * isPhysical true, and a single entry is what getPhysicalMemberIndex follows.
	 */
	@NodeChild(elementName = "Member", attributeName = "index")
	private final Set<Long> memberIfIndexes = new TreeSet<>();

	@NodeAttribute
	private boolean fc = false;

	@NodeAttribute
	private String wwn = null;

	@NodeAttribute
	private FcIfOperMode operMode = null;

	@NodeAttribute
	private FcIfOperStatusReason operStatusCause = null;

	@NodeAttribute
	private String operStatusCauseDescr = null;

	@NodeAttribute
	private FcIfTrunkMode operTrunkMode = null;

	@NodeAttribute
	private TransmitterType transmitterType = null;

	@NodeAttribute
	private Integer vsanIndex = null;

	@NodeAttribute
	private boolean vfcIf = false;

	@NodeAttribute
	private Long physicalIfIndex = null;

	@NodeAttribute
	private Long portChannelIfIndex = null;

	/**
	 * Created in the constructor with this interface as parent, so it is never null.
	 */
	@NodeChild
	private final CiscoFlogiEntries flogiEntries;

	@NodeChild
	private CiscoElpEntry elpEntry = null;

	@NodeAttribute
	private String connectedSwitchPortWwn = null;

	CiscoIf(CiscoSwitch parent) {
		super(CiscoIf.class.getSimpleName(), parent);
		this.flogiEntries = new CiscoFlogiEntries(this);
	}

	void setIndex(long index) {
		this.index = index;
	}

	public Long getIndex() {
		return index;
	}

	public int getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(int cardNumber) {
		this.cardNumber = cardNumber;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public Type getIfIndexType() {
		return ifIndexType;
	}

	public void setIfIndexType(Type ifIndexType) {
		this.ifIndexType = ifIndexType;
	}

	public boolean isPortChannelPort() {
		return getIfIndexType() == Type.PCHANNEL;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setType(IfType type) {
		this.type = type;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	/**
	 * Decided only by having no recorded members, so a port channel whose members were never added
	 * also counts as physical.
	 */
	public boolean isPhysical() {
		return memberIfIndexes.isEmpty();
	}

	/**
	 * Uses only the IfType field, whereas isEthernet also accepts an ethernet ifIndexType.
	 */
	public boolean isFibreChannel() {
		return type.isFibreChannel();
	}

	public boolean isEthernet() {
		return type.isEthernet() || Type.isEthernet(ifIndexType);
	}

	/**
	 * Stores only the member's index, so setIndex must already have been called on it; adding the
	 * same member twice leaves one entry.
	 */
	public void addMember(CiscoIf ciscoIf) {
		memberIfIndexes.add(ciscoIf.getIndex());
	}

	public Long getPhysicalMemberIndex() {
		return getPhysicalMemberIndex(this);
	}

	/**
	 * Follows members while the current interface has exactly one and has not been visited yet,
	 * returning the last member index taken. For A with member B, where B has member C and C has
	 * none, it returns C's index. If B instead had two members, the loop stops and returns B's
	 * index. An interface without exactly one member returns null.
	 */
	private static Long getPhysicalMemberIndex(CiscoIf ciscoIf) {
		Long leafIfIndex = null;
		if (ciscoIf.memberIfIndexes.size() == 1) {
			// follow the chain of single-member interfaces, stopping on a cycle
			Set<Long> traversedIfIndexes = new HashSet<>(4);
			CiscoIfs ciscoIfs = ciscoIf.getParent().getIfs();
			while (ciscoIf.memberIfIndexes.size() == 1 && !traversedIfIndexes.contains(ciscoIf.getIndex())) {
				traversedIfIndexes.add(ciscoIf.getIndex());
				leafIfIndex = ciscoIf.memberIfIndexes.iterator().next();
				ciscoIf = ciscoIfs.get(leafIfIndex);
			}
		}
		return leafIfIndex;
	}

	public List<PortRate> getPhysicalRates() {
		return addPhysicalRates(new ArrayList<PortRate>(4), new HashSet<Long>(4));
	}

	/**
	 * Depth-first walk that shares traversedIfIndexes across the recursion, so a member reachable
	 * along two paths, or through a cycle, adds its rates only once.
	 */
	private List<PortRate> addPhysicalRates(List<PortRate> memberRates, Set<Long> traversedIfIndexes) {
		traversedIfIndexes.add(getIndex());
		if (isPhysical()) {
			PortRate rate = getRate();
			if (rate == null) {
				// With no known rate, the speed converted to Mbps is split into ethernet rates;
				// for example, 20,000,000,000 bps becomes 20000 Mbps before guessing.
				memberRates.addAll(guessEthernetRates((int) (getSpeed() / 1000000)));
			} else {
				memberRates.add(rate);
			}
		} else {
			for (Long memberIfIndex : memberIfIndexes) {
				if (!traversedIfIndexes.contains(memberIfIndex)) {
					getParent().getIfs().get(memberIfIndex).addPhysicalRates(memberRates, traversedIfIndexes);
				}
			}
		}
		return memberRates;
	}

	/**
	 * Sorts the ethernet rates from fastest to slowest and takes the first one that divides the
	 * speed evenly, returning that many copies of it. If 10000 Mbps is the largest listed rate
	 * dividing 20000, the result is two copies of it. A speed of 0 is divisible by the fastest
	 * rate, giving a count of 0 and an empty list; with no divisor the list is also empty.
	 */
	static List<PortRate> guessEthernetRates(int speedMegaBitsPs) {
		List<PortRate> ethernetPortRates = PortRate.getPortRates(PortRate.Tech.ETHERNET);
		Collections.sort(ethernetPortRates, Collections.reverseOrder(PortRate.SPEED_COMPARATOR));
		PortRate baseRate = null;
		for (PortRate portRate : ethernetPortRates) {
			if (speedMegaBitsPs % portRate.getSpeedMegaBitsPs() == 0) {
				baseRate = portRate;
				break;
			}
		}
		if (baseRate == null) {
			return Collections.emptyList();
		} else {
			int count = speedMegaBitsPs / baseRate.getSpeedMegaBitsPs();
			return Collections.nCopies(count, baseRate);
		}
	}

	public void setPhysicalAddress(String physicalAddress) {
		this.physicalAddress = physicalAddress;
	}

	public void setAdminStatus(IfAdminStatus adminStatus) {
		this.adminStatus = adminStatus;
	}

	public IfAdminStatus getAdminStatus() {
		return adminStatus;
	}

	public boolean isAdministrativelyDown() {
		return adminStatus.isDown();
	}

	public boolean isOperationallyDown() {
		return operStatus.isDown();
	}

	/**
	 * Requires both statuses to be exactly up, so a null status counts as not up.
	 */
	public boolean isUp() {
		return adminStatus == IfAdminStatus.up && operStatus == IfOperStatus.up;
	}

	public void setOperStatus(IfOperStatus operStatus) {
		this.operStatus = operStatus;
	}

	public String getPhysicalAddress() {
		return physicalAddress;
	}

	public IfType getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public IfOperStatus getOperStatus() {
		return operStatus;
	}

	public long getSpeed() {
		return speed;
	}

	/**
	 * Converts bits per second to megabits, dropping any remainder before the cast to int.
	 */
	public int getSpeedMegaBitsPs() {
		return (int) (speed / 1000000);
	}

	public long getCorrectedSpeed() {
		return correctedSpeed;
	}

	public void setCorrectedSpeed(long correctedSpeed) {
		this.correctedSpeed = correctedSpeed;
	}

	/**
	 * Tries the ethernet table first, then the Fibre Channel table, and finally a lookup by speed
	 * alone when the chosen table has no match or neither technology applies.
	 */
	public PortRate getRate() {
		int speedMegaBitsPs = (int) (getSpeed() / 1000000);
		PortRate portRate = null;
		if (isEthernet()) {
			portRate = PortRate.valueOf(PortRate.Tech.ETHERNET, speedMegaBitsPs);
		} else if (isFibreChannel()) {
			portRate = PortRate.valueOf(PortRate.Tech.FIBRE_CHANNEL, speedMegaBitsPs);
		}
		if (portRate == null) {
			portRate = PortRate.valueOf(speedMegaBitsPs);
		}
		return portRate;
	}

	public long getDataRate() {
		return dataRate;
	}

	/**
	 * Treats dataRate as bytes and converts it to ByteUnit's 1024-based megabyte unit.
	 */
	public double getDataRateMibPs() {
		return ByteUnit.MB_1024.convert((double) getDataRate(), ByteUnit.BYTE);
	}

	public void setDataRate(long dataRate) {
		this.dataRate = dataRate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public boolean isNotLicensed() {
		return notLicensed;
	}

	public void setNotLicensed(boolean notLicensed) {
		this.notLicensed = notLicensed;
	}

	// an index with any of its upper 32 bits set counts as generated
	public boolean isGenerated() {
		// Unboxes index, so setIndex must have been called; for example, 0x100000001 counts as
		// generated while 0xFFFFFFFF does not.
		return index >>> 32 != 0;
	}

	/**
	 * Returns the flag set through setFc, which is stored separately from Type.isFc and
	 * isFibreChannel.
	 */
	public boolean isFc() {
		return fc;
	}

	public static boolean isFc(CiscoIf ciscoIf) {
		return ciscoIf != null && ciscoIf.isFc();
	}

	public void setFc(boolean fc) {
		this.fc = fc;
	}

	public void setWwn(String wwn) {
		this.wwn = wwn;
	}

	public String getWwn() {
		return wwn;
	}

	public void setOperMode(FcIfOperMode operMode) {
		this.operMode = operMode;
	}

	public FcIfOperMode getOperMode() {
		return operMode;
	}

	/**
	 * True only for the two NP operating modes; the result depends on operMode having been set.
	 */
	public boolean isNpPort() {
		switch (getOperMode()) {
		case npPort:
		case tnpPort:
			return true;
		default:
			return false;
		}
	}

	/**
	 * True for E and TE operating modes, the modes of inter-switch links.
	 */
	public boolean isIslPort() {
		switch (getOperMode()) {
		case ePort:
		case tePort:
			return true;
		default:
			return false;
		}
	}

	public void setOperStatusCause(FcIfOperStatusReason operStatusCause) {
		this.operStatusCause = operStatusCause;
	}

	public FcIfOperStatusReason getOperStatusCause() {
		return operStatusCause;
	}

	public String getOperStatusCauseDescr() {
		return operStatusCauseDescr;
	}

	public void setOperStatusCauseDescr(String operStatusCauseDescr) {
		this.operStatusCauseDescr = operStatusCauseDescr;
	}

	public FcIfTrunkMode getOperTrunkMode() {
		return operTrunkMode;
	}

	public void setOperTrunkMode(FcIfTrunkMode operTrunkMode) {
		this.operTrunkMode = operTrunkMode;
	}

	public void setTransmitterType(TransmitterType transmitterType) {
		this.transmitterType = transmitterType;
	}

	public TransmitterType getTransmitterType() {
		return transmitterType;
	}

	/**
	 * Resolves vsanIndex against the parent switch's VSANs each time it is called; it returns null
	 * when no index is set.
	 */
	public CiscoVsan getVsan() {
		return vsanIndex != null ? getParent().getVsans().get(vsanIndex) : null;
	}

	public Integer getVsanIndex() {
		return vsanIndex;
	}

	public void setVsanIndex(Integer vsanIndex) {
		this.vsanIndex = vsanIndex;
	}

	public boolean isVfcIf() {
		return vfcIf;
	}

	public void setVfcIf(boolean vfcIf) {
		this.vfcIf = vfcIf;
	}

	public Long getPhysicalIfIndex() {
		return physicalIfIndex;
	}

	public void setPhysicalIfIndex(Long physicalIfIndex) {
		this.physicalIfIndex = physicalIfIndex;
	}

	public Long getPortChannelIfIndex() {
		return portChannelIfIndex;
	}

	public void setPortChannelIfIndex(Long portChannelIfIndex) {
		this.portChannelIfIndex = portChannelIfIndex;
	}

	public CiscoFlogiEntries getFlogiEntries() {
		return flogiEntries;
	}

	/**
	 * Builds an entry whose parent is this interface and fills in its keys; this method itself
	 * does not add it to flogiEntries.
	 */
	public CiscoFlogiEntry createFlogiEntry(int vsanIndex, long nxLoginIndex) {
		CiscoFlogiEntry flogiEntry = new CiscoFlogiEntry(this);
		flogiEntry.setVsanIndex(vsanIndex);
		flogiEntry.setNxLoginIndex(nxLoginIndex);
		return flogiEntry;
	}

	public CiscoElpEntry getElpEntry() {
		return elpEntry;
	}

	public void setElpEntry(CiscoElpEntry elpEntry) {
		this.elpEntry = elpEntry;
	}

	public CiscoElpEntry createElpEntry() {
		return new CiscoElpEntry(this);
	}

	/**
	 * A FLOGI entry counts only when it is not marked duplicate and has a valid name server entry.
	 */
	public boolean hasConnectedNxPort() {
		for (CiscoFlogiEntry flogiEntry : flogiEntries) {
			if (!flogiEntry.isDuplicate()) {
				CiscoNameServerEntry nameServerEntry = flogiEntry.getNameServerEntry();
				if (nameServerEntry != null && nameServerEntry.isValid()) {
					return true;
				}
			}
		}
		return false;
	}

	public String getConnectedSwitchPortWwn() {
		return connectedSwitchPortWwn;
	}

	public boolean hasConnectedSwitchPort() {
		return StringUtils.isNotEmpty(connectedSwitchPortWwn);
	}

	public void clearConnectedSwitchPortWwn() {
		connectedSwitchPortWwn = null;
	}

	/**
	 * Clears the previous result first, then stops at the first rule that applies: the interface
	 * is not up, a node has logged in through it, the ELP neighbor port name is a valid WWN, or
	 * the interconnect data names exactly one ISL neighbor. When none of these settles it, the
	 * field is left null.
	 */
	public void figureOutConnectedSwitchPortWwn() {

		connectedSwitchPortWwn = null;

		if (!isUp()) {
			return;
		}

		if (hasConnectedNxPort()) {
			return;
		}

		if (elpEntry != null) {
			String portWwn = elpEntry.getNbrPortName();
			if (WwnUtil.isValidWWN(portWwn)) {
				this.connectedSwitchPortWwn = portWwn;
				if (logger.isDebugEnabled()) {
					logger.debug("Found ISL connectivity from interface " + this.wwn + " to port " + connectedSwitchPortWwn
							+ " using ELP entry");
				}
				return;
			}
		}

		// Collects the names of ISL attached ports reported by ISL interconnect ports that share
		// this interface's WWN.
		Set<String> attachedPortSet = new HashSet<>();

		for (CiscoInterconnectPort port : getParent().getInterconnectPortsByWwn(wwn)) {
			if (!port.isIslPort()) {
				continue;
			}
			for (CiscoAttachedPort attachedPort : port.getAttachedPorts()) {
				if (attachedPort.isIslPort()) {
					attachedPortSet.add(attachedPort.getName());
				}
			}
		}

		// When several candidates remain, any name also attached to some other ISL interconnect
		// port is discarded. For example, {X, Y} where Y also appears under another port leaves
		// {X}, which is then accepted.
		if (attachedPortSet.size() > 1) {

			logger.warn("Found multiple ISL ports connected to interface " + wwn + ": " + attachedPortSet);

			Set<String> otherAttachedPorts = new HashSet<>();

			for (Map.Entry<String, CiscoInterconnectPort> entry : getParent().getInterconnectPorts()) {
				String portWwn = entry.getKey();
				if (wwn.equals(portWwn)) {
					continue;
				}
				CiscoInterconnectPort port = entry.getValue();
				if (!port.isIslPort()) {
					continue;
				}
				for (CiscoAttachedPort attachedPort : port.getAttachedPorts()) {
					if (attachedPort.isIslPort()) {
						otherAttachedPorts.add(attachedPort.getName());
					}
				}
			}

			attachedPortSet.removeAll(otherAttachedPorts);
		}

		// Only a single unambiguous candidate is accepted; zero, or two or more after filtering,
		// leave the field null.
		if (attachedPortSet.size() == 1) {
			connectedSwitchPortWwn = attachedPortSet.iterator().next();
			if (logger.isDebugEnabled()) {
				logger.debug("Found ISL connectivity from interface " + wwn + " to port " + connectedSwitchPortWwn
						+ " using interconnect port data");
			}
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("No connected switch port found for interface " + wwn);
		}
	}

	/**
	 * Uses ==, so a null operMode simply gives false.
	 */
	public boolean isSantapFvPort() {
		return operMode == FcIfOperMode.fvPort;
	}

	@Override
	public final String toString() {
		return NkeyUtils.toString(this);
	}

	@Override
	public Long getKey1() {
		return index;
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		if (index == null) {
			throw new IntegrityException("Undefined interface index");
		} else if (index <= 0) {
			throw new IntegrityException("Invalid interface index: " + index);
		} else if (cardNumber <= 0 || cardNumber > 32) {
			throw new IntegrityException("Invalid card number: " + cardNumber);
		} else if (portNumber <= 0 || portNumber > 128) {
			throw new IntegrityException("Invalid port number: " + portNumber);
		} else if (isFc()) {
			if (!isGenerated() && !WwnUtil.isValidWWNOrEmpty(wwn)) {
				throw new IntegrityException("Invalid WWN: " + wwn);
			} else if (operMode == null) {
				throw new IntegrityException("Undefined operating mode for interface " + this.toString());
			} else if (operStatusCause == null) {
				throw new IntegrityException("Undefined operational status cause for interface " + this.toString());
			}
		}
	}

}
