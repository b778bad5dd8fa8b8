/*
 * Models one controller node of a storage instance as an XML node, keyed by the parent instance's
 * key plus a non-negative id and a name. Builders set its optional fields, which use wrapper types
 * so an unset value stays null, and marshallAttributes writes them out in a fixed order. NodeState
 * constants register in a static map as the enum loads, and the static getState lookup turns the
 * CLI state text into a constant.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class Node extends XMLNode<InServ3PARInstance> {

	/**
	 * Equality and hash cover all three parts: instance key, id and name.
	 */
	public static final class NodeKey implements Key<NodeKey> {

		private final InServ3PARInstance.Inspire3PARInstanceKey inSpire3PARInstanceKey;
		private final int id;
		private final String name;

		public NodeKey(InServ3PARInstance.Inspire3PARInstanceKey inSpire3PARInstanceKey, int id, String name) {
			this.inSpire3PARInstanceKey = inSpire3PARInstanceKey;
			this.id = id;
			this.name = name;  
		}

		@Override
		public final boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			if ((o == null) || (getClass() != o.getClass()))
			{
				return false;
			}
			NodeKey that = (NodeKey) o;
			if (inSpire3PARInstanceKey != null ?
					!inSpire3PARInstanceKey.equals(that.inSpire3PARInstanceKey)
					: that.inSpire3PARInstanceKey != null)
			{
				return false;
			}
			if (id != that.id)
			{
				return false;
			}
			if (!name.equals(that.name))
			{
				return false;
			}
			return true;
		}

		@Override
		public final int hashCode()
		{
			// Example: instance hash 10, id 1 and a name hashing to 4 give (29*10+1)*29+4 = 8443.
			int result = (inSpire3PARInstanceKey != null ? inSpire3PARInstanceKey.hashCode() : 0);
			result = (29 * result) + id;
			result = (29 * result) + name.hashCode();
			return result;
		}

		/**
		 * Orders ascending by id, so id 1 sorts before id 3 (1-3 = -2); equal ids fall back to the
		 * instance keys.
		 */
		@Override
		public int compareTo(NodeKey otherKey)
		{
			int i = this.id - otherKey.id;
			if (i != 0)
				return i;
			return this.inSpire3PARInstanceKey.compareTo(otherKey.inSpire3PARInstanceKey);
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	private final NodeKey key;
	private String model;
	private String version;
	private NodeState state;
	private Long upTime;
	private Boolean master;
	private Boolean inCluster;
	private Integer cpuNum;
	private Integer cpuMhz;
	private Integer controlMemMB;
	private Integer dataMemMB;

	/**
	 * Rejects a negative id with SchemaException before the key is created.
	 */
	protected Node(InServ3PARInstance parent, int id, String name) throws
	SchemaException {
		super(parent, "Node");
		if (id < 0) {
			throw new SchemaException(getNodeName() + " Type requires non-negative id");		
		}
		this.key = new NodeKey(parent.getKey(), id, name);
	}

	@Override
	public final NodeKey getKey() {
		return key;
	}

	@Override
	protected void marshallAttributes(Writer writer) throws IOException,
			SchemaException {
		// Reads id and name straight from the key, since the node keeps no separate copies of
		// them.
		addAttribute(writer, "id", key.id);
		addAttribute(writer, "name", key.name);
		addAttribute(writer, "model", model);
		addAttribute(writer, "version", version);
		addAttribute(writer, "state", state);
		addAttribute(writer, "upTime", upTime);
		addAttribute(writer, "master", master);
		addAttribute(writer, "inCluster", inCluster);
		addAttribute(writer, "cpuNum", cpuNum);
		addAttribute(writer, "cpuMhz", cpuMhz);
		addAttribute(writer, "controlMemMB", controlMemMB);
		addAttribute(writer, "dataMemMB", dataMemMB);
	}

	private static final Map<String, NodeState> validNodeStates = new HashMap<String, NodeState>();

	public enum NodeState {		
		/**
		 * Each constant's string is the exact CLI text; "--" maps to UNKNOWN.
		 */
		OK("OK"), DEGRADED("Degraded"), FAILED("Failed"), UNKNOWN("--");	
		private final String value;		
		NodeState(String value) {
			this.value = value;
			validNodeStates.put(value, this);
		}		
		public String toString() {
			return value;
		}
	};

	/**
	 * Maps CLI text to a NodeState by exact match, e.g. "Degraded" gives DEGRADED; null throws
	 * NullPointerException, and text with no constant, such as lower-case "degraded", throws
	 * IllegalArgumentException.
	 */
	public static NodeState getState(String state) throws NullPointerException,
		IllegalArgumentException {
		if (null == state)
			throw new NullPointerException();
		// Referencing UNKNOWN first forces NodeState to load, so its constructors have filled
		// validNodeStates before the lookup.
		NodeState result = NodeState.UNKNOWN;
		if (validNodeStates.containsKey(state))
			result = validNodeStates.get(state);
		else
			throw new IllegalArgumentException(state + " is not a valid node state");
		return result;
	}

	public NodeState getState() {
		return state;
	}

	public void setState(NodeState state) {
		this.state = state;
	}


	public Boolean getMaster() {
		return master;
	}


	public void setMaster(Boolean master) {
		this.master = master;
	}


	public Boolean getInCluster() {
		return inCluster;
	}


	public void setInCluster(Boolean inCluster) {
		this.inCluster = inCluster;
	}


	public Integer getCpuNum() {
		return cpuNum;
	}


	public void setCpuNum(Integer cpuNum) {
		this.cpuNum = cpuNum;
	}


	public Integer getCpuMhz() {
		return cpuMhz;
	}


	public void setCpuMhz(Integer cpuMhz) {
		this.cpuMhz = cpuMhz;
	}


	public Integer getControlMemMB() {
		return controlMemMB;
	}


	public void setControlMemMB(Integer controlMemMB) {
		this.controlMemMB = controlMemMB;
	}


	public Integer getDataMemMB() {
		return dataMemMB;
	}


	public void setDataMemMB(Integer dataMemMB) {
		this.dataMemMB = dataMemMB;
	}


	public String getModel() {
		return model;
	}


	public void setModel(String model) {
		this.model = model;
	}


	public String getVersion() {
		return version;
	}


	public void setVersion(String version) {
		this.version = version;
	}


	public Long getUpTime() {
		return upTime;
	}


	public void setUpTime(Long upTime) {
		this.upTime = upTime;
	}
}
