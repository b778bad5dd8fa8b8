/*
 * Models one port of the 3PAR instance, identified by the instance key plus its node, slot and
 * port numbers. Mode, state, type, WWNs and rates are filled through setters and written as XML
 * attributes by marshallAttributes. Three nested enums map the array's text tokens to constants
 * through static lookup maps that each enum constructor fills, and getType, getState and getMode
 * parse tokens through those maps. PortKey gives ports their equality, hashing and ordering.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class InservPort extends XMLNode<InServ3PARInstance> {

	/**
	 * Fixed at construction and used as the port's identity inside the parent's port map.
	 */
	private final PortKey	key;

	private PortMode			portMode;
	private PortState			portState;
	private String				nodeWWN;
	private String				portWWN;
	private PortType			portType;
	/**
	 * Kept as text alongside the parsed configuredRate; both are marshaled.
	 */
	private String				rawConfiguredRate;
	private Integer				configuredRate;
	private Integer				maxRate;

	/**
	 * Zero is accepted for node, slot and port; only negative values throw SchemaException.
	 */
	protected InservPort(InServ3PARInstance parent, int node, int slot, int port) throws SchemaException {

		super(parent, "Port");

		if (node < 0)
			throw new SchemaException(getNodeName() + " Type requires non-negative node");
		if (slot < 0)
			throw new SchemaException(getNodeName() + " Type requires non-negative slot");
		if (port < 0)
			throw new SchemaException(getNodeName() + " Type requires non-negative port");

		key = new PortKey(parent.getKey(), node, slot, port);
	}

	@Override
	public final PortKey getKey() {

		return this.key;
	}

	@Override
	public final String toString() {

		// Reads, for example, "port " followed by the instance key and ":0:1:2".
		return "port " + getKey();
	}

	public PortMode getPortMode() {

		return portMode;
	}

	public void setPortMode(PortMode portMode) {

		this.portMode = portMode;
	}

	public PortState getPortState() {

		return portState;
	}

	public void setPortState(PortState portState) {

		this.portState = portState;
	}

	public String getNodeWWN() {

		return nodeWWN;
	}

	public void setNodeWWN(String nodeWWN) {

		this.nodeWWN = nodeWWN;
	}

	public String getPortWWN() {

		return portWWN;
	}

	public void setPortWWN(String portWWN) {

		this.portWWN = portWWN;
	}

	public PortType getPortType() {

		return portType;
	}

	public void setPortType(PortType portType) {

		this.portType = portType;
	}

	public String getRawConfiguredRate() {

		return rawConfiguredRate;
	}

	public void setRawConfiguredRate(String rawConfiguredRate) {

		this.rawConfiguredRate = rawConfiguredRate;
	}

	public Integer getConfiguredRate() {

		return configuredRate;
	}

	public void setConfiguredRate(Integer configuredRate) {

		this.configuredRate = configuredRate;
	}

	public Integer getMaxRate() {

		return maxRate;
	}

	public void setMaxRate(Integer maxRate) {

		this.maxRate = maxRate;
	}

	@Override
	protected void marshallAttributes(Writer writer) throws IOException, SchemaException {

		// Position comes from the key, so node, slot and port are always written from the values
		// given at construction.
		addAttribute(writer, "node", getKey().getNode());
		addAttribute(writer, "slot", getKey().getSlot());
		addAttribute(writer, "port", getKey().getPort());
		addAttribute(writer, "mode", portMode);
		addAttribute(writer, "state", portState);
		addAttribute(writer, "type", portType);
		addAttribute(writer, "nodeWWN", nodeWWN);
		addAttribute(writer, "portWWN", portWWN);
		addAttribute(writer, "rawCfgRate", rawConfiguredRate);
		addAttribute(writer, "cfgRate", configuredRate);
		addAttribute(writer, "maxRate", maxRate);
	}

	/**
	 * Filled as each PortType constant is built, keyed by its lowercase token, so every constant
	 * can be found by that token.
	 */
	private final static Map<String, PortType> validPortTypes = new HashMap<String, PortType>();

	public static enum PortType {
		HOST("host"), REMOTE_COPY_OVER_IP("rcip"), REMOTE_COPY_OVER_FC("rcfc"), ISCSI("iscsi"), IPORT("iport"), PEER("peer"), DISK("disk"), FREE("free");

		private final String	value;

		private PortType(String PortType) {

			value = PortType;
			validPortTypes.put(PortType, this);
		}

		@Override
		public String toString() {

			return value;
		}
	}

	/**
	 * Null throws NullPointerException, and the token must match exactly: "rcip" gives
	 * REMOTE_COPY_OVER_IP, while "RCIP" throws IllegalArgumentException because the map lookup is
	 * case sensitive.
	 */
	public static PortType getType(String type) throws NullPointerException, IllegalArgumentException {

		if (null == type) {
			throw new NullPointerException();
		}

		PortType ret = PortType.DISK;

		if (validPortTypes.containsKey(type)) {
			ret = validPortTypes.get(type);
		} else {
			throw new IllegalArgumentException(type + " is not a valid port type");
		}

		return ret;
	}

	private final static Map<String, PortState> validStates = new HashMap<String, PortState>();

	public static enum PortState {

		/**
		 * Lookup is by token, not constant name, so "loss_sync" yields NOT_CONNECTED and
		 * "config_wait" yields FIRMWARE_UNINITIALIZED.
		 */
		READY("ready"), NOT_CONNECTED("loss_sync"), FIRMWARE_UNINITIALIZED("config_wait"), LOGIN_WAIT("login_wait"), ERROR("error"), NON_PARTICIPATE("non_participate"), OFFLINE("offline"), PENDING_RESET(
				"pending_reset");

		private final String	value;

		private PortState(String PortState) {

			value = PortState;
			validStates.put(PortState, this);
		}

		@Override
		public String toString() {

			return value;
		}

	}

	/**
	 * Follows the same rules as getType: null throws NullPointerException and any token outside
	 * validStates throws IllegalArgumentException.
	 */
	public static PortState getState(String state) throws NullPointerException, IllegalArgumentException {

		if (null == state) {
			throw new NullPointerException();
		}

		PortState ret = PortState.READY;

		if (validStates.containsKey(state)) {
			ret = validStates.get(state);
		} else {
			throw new IllegalArgumentException(state + " is not a valid port state");
		}

		return ret;
	}

	/**
	 * Filled by the PortMode constructor; the token "peer" here is separate from the PortType
	 * entry with the same text.
	 */
	private final static Map<String, PortMode>	validModes	= new HashMap<String, InservPort.PortMode>();

	public static enum PortMode {

		INITIATOR("initiator"), TARGET("target"), SUSPENDED("suspended"), PEER("peer");

		private final String	value;

		private PortMode(String portMode) {

			value = portMode;
			validModes.put(portMode, this);
		}

		@Override
		public String toString() {

			return value;
		}

	}

	/**
	 * Follows the same rules: null throws, an unlisted token throws IllegalArgumentException.
	 */
	public static PortMode getMode(String mode) throws NullPointerException, IllegalArgumentException {

		if (null == mode) {
			throw new NullPointerException();
		}

		PortMode ret = PortMode.INITIATOR;

		if (validModes.containsKey(mode)) {
			ret = validModes.get(mode);
		} else {
			throw new IllegalArgumentException(mode + " is not a valid port mode");
		}

		return ret;
	}

	/**
	 * Two keys are equal only when instance key, node, slot and port all match.
	 */
	public final static class PortKey implements Key<PortKey> {

		private final InServ3PARInstance.Inspire3PARInstanceKey	inSpire3PARInstanceKey;
		private final int																				node;
		private final int																				slot;
		private final int																				port;

		public PortKey(InServ3PARInstance.Inspire3PARInstanceKey inSpire3PARInstanceKey, int node, int slot, int port) {

			this.inSpire3PARInstanceKey = inSpire3PARInstanceKey;
			this.node = node;
			this.slot = slot;
			this.port = port;
		}

		@Override
		public final boolean equals(Object o) {

			if (this == o) {
				return true;
			}
			if ((o == null) || (getClass() != o.getClass())) {
				return false;
			}

			PortKey that = (PortKey) o;

			// Two null instance keys count as equal.
			if (this.inSpire3PARInstanceKey != null ? !this.inSpire3PARInstanceKey.equals(that.inSpire3PARInstanceKey) : that.inSpire3PARInstanceKey != null) {
				return false;
			}
			if (this.node != that.node) {
				return false;
			}
			if (this.slot != that.slot) {
				return false;
			}
			if (this.port != that.port) {
				return false;
			}

			return true;
		}

		@Override
		public final int hashCode() {

			int result = this.inSpire3PARInstanceKey != null ? this.inSpire3PARInstanceKey.hashCode() : 0;
			// Combines the instance key hash with node, slot and port using a multiplier of 29,
			// matching the fields equals compares.
			result = 29 * result + this.node;
			result = 29 * result + this.slot;
			result = 29 * result + this.port;
			return result;
		}

		@Override
		public int compareTo(PortKey otherKey) {

			// Subtracting this from other sorts in descending order: this node 2 against other
			// node 5 gives 3, so node 2 sorts after node 5. Ties fall through to slot, port, then
			// the instance key.
			int i = otherKey.node - this.node;
			if (i != 0) {
				return i;
			}
			i = otherKey.slot - this.slot;
			if (i != 0) {
				return i;
			}
			i = otherKey.port - this.port;
			if (i != 0) {
				return i;
			}
			return this.inSpire3PARInstanceKey.compareTo(otherKey.getInSpire3PARInstanceKey());
		}

		@Override
		public String toString() {

			// Produces instanceKey:node:slot:port, the form used in port toString and error
			// messages.
			return inSpire3PARInstanceKey.toString() + ":" + node + ":" + slot + ":" + port;
		}

		public InServ3PARInstance.Inspire3PARInstanceKey getInSpire3PARInstanceKey() {

			return inSpire3PARInstanceKey;
		}

		public int getNode() {

			return node;
		}

		public int getSlot() {

			return slot;
		}

		public int getPort() {

			return port;
		}

		/**
		 * Gives only the position, for example "1:2:3", without the instance key.
		 */
		public String getNodeSlotPort() {

			return node + ":" + slot + ":" + port;
		}
	}

}
