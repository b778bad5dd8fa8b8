package com.seldania.sanscreen.server.dr.Replica;

import com.soltevo.oci.platform.common.ServerConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.NetworkPipe;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.NetworkPipePortWwn;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ProtocolEndPoint;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.inventory.InventoryException;
import com.seldania.sanscreen.types.OperationalStatusType;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ConfiguredPipe is logical network pipe between two storages using two PEPs (ProtocolEndPoint).<br>
 * The logical pipe will include:<br>
 * NetworkPipe
 * <ul>
 * <li>If exist - The pipe between the two PEPs at the Direction source to target.</li>
 * <li>If exist - The pipe between the two PEPs at the Direction target to source.</li>
 * </ul>
 * Ports WWN
 * <ul>
 * <li>TargetPortWwn - List of WWN ports that used by the PEPs of the configured pipe
 * and can be defined as targets on the storage with source PEP</li>
 * <li>SourcePortWwn - List of WWN ports that used by the PEPs of the configured pipe
 * and can be defined as targets on the storage with target PEP</li>
 * </ul>
 * NOTE: SourcePortWwn/TargetPortWwn is calculated base on the common wwn port that at the source/target
 * but they can actually be a mix of source and target like in the case of symmetrix or IBVM
 */
public class ConfiguredPipe implements Serializable{
	private static final long serialVersionUID = 1L;
	private NetworkPipe sourceNetworkPipe;
	private NetworkPipe targetNetworkPipe;
	private Set<String> sourceOnlyStorageSourceWwn;
	private Set<String> sourceOnlyStorageTargetWwn;
	private Set<String> targetOnlyStorageSourceWwn;
	private Set<String> targetOnlyStorageTargetWwn;
	private Set<String> sharedTargetWwn;
	private Set<String> sharedSourceWwn;
	private String sourcePepId;
	private String targetPepId;
	private boolean oppositeDirection;
	private final static Set<String> EMPTY_SET = new HashSet<String>(0);
	public static final int SOURCE = 1;
	public static final int TARGET = 2;
	public static final int BOTH = 3;
	public boolean anySourceNetworkPipeWwn;
	public boolean anyTargetNetworkPipeWwn;
	public Set<String> sourceAllWwns;
	public Set<String> targetAllWwns;
	private static Map<Long, Set<String>> storageIdToPortsWwn;

	/**
	 * Create the logical ConfiguredPipe
	 * @param sourceNetworkPipe Pipe between source and target PortWwn in source storage, NULL means pipe not defined
	 * @param sourceStorageSourceWwn Port Wwn on source storage that can be used by source storage ProtocolEndPoint
	 * @param sourceStorageTargetWwn Port Wwn on source storage that can be used by target storage ProtocolEndPoint
	 * @param sourcePepId Protocol End Point at the Source Storage
	 * @param sourceAllWwns List of all WWN ports at the source Storage
	 * @param targetNetworkPipe Pipe between source and target PortWwn in target storage, NULL means pipe not defined
	 * @param targetStorageSourceWwn Port Wwn on target storage that can be used as source on target storage
	 * @param targetStorageTargetWwn Port Wwn on target storage that can be used as target on target storage
	 * @param targetPepId Protocol End Point at the Target Storage
	 * @param targetAllWwns List of all WWN ports at the target Storage
	 * @param oppositeDirection configured pipe is based on pipes between the same peps but in opposite directions
	 */
	private ConfiguredPipe(
			NetworkPipe sourceNetworkPipe, Set<String> sourceStorageSourceWwn, Set<String> sourceStorageTargetWwn, String sourcePepId, Set<String> sourceAllWwns,
			NetworkPipe targetNetworkPipe, Set<String> targetStorageSourceWwn, Set<String> targetStorageTargetWwn, String targetPepId, Set<String> targetAllWwns,
			boolean oppositeDirection
	){
		// Null WWN sets are replaced by the shared static empty set.
		if (sourceStorageSourceWwn == null) sourceStorageSourceWwn = EMPTY_SET;
		if (sourceStorageTargetWwn == null) sourceStorageTargetWwn = EMPTY_SET;
		if (targetStorageSourceWwn == null) targetStorageSourceWwn = EMPTY_SET;
		if (targetStorageTargetWwn == null) targetStorageTargetWwn = EMPTY_SET;
		this.sourceNetworkPipe = sourceNetworkPipe;
		this.sourceOnlyStorageSourceWwn = new HashSet<String>(sourceStorageSourceWwn);
		this.sourceOnlyStorageTargetWwn = new HashSet<String>(sourceStorageTargetWwn);
		this.targetNetworkPipe = targetNetworkPipe;
		this.targetOnlyStorageSourceWwn = new HashSet<String>(targetStorageSourceWwn);
		this.targetOnlyStorageTargetWwn = new HashSet<String>(targetStorageTargetWwn);
		this.sourcePepId = sourcePepId;
		this.targetPepId = targetPepId;
		this.anySourceNetworkPipeWwn = false;
		// Scanned before the shared entries are removed below, so a zero-length WWN present on
		// both storages still raises the flag. Only the source storage's source set is read here.
		for (String wwn : sourceOnlyStorageSourceWwn) {
			if (wwn.length() == 0) this.anySourceNetworkPipeWwn = true;
		}
		this.anyTargetNetworkPipeWwn = false;
		// Reads the source storage's target set only; the target storage's sets never affect this
		// flag.
		for (String wwn : sourceOnlyStorageTargetWwn) {
			if (wwn.length() == 0) this.anyTargetNetworkPipeWwn = true;
		}
		this.sharedSourceWwn = new HashSet<String>(sourceStorageSourceWwn);
		this.sharedSourceWwn.retainAll(targetStorageSourceWwn);
		this.sharedTargetWwn = new HashSet<String>(sourceStorageTargetWwn);
		this.sharedTargetWwn.retainAll(targetStorageTargetWwn);
		// The fields hold copies of the passed-in sets, so these removals leave the caller's sets,
		// including the sets held in the PEP-to-WWN map, as they were. Afterwards each WWN sits in
		// exactly one of the only/shared sets. Example: source {a,b}, target {b,c} gives shared
		// {b}, sourceOnly {a}, targetOnly {c}.
		this.sourceOnlyStorageSourceWwn.removeAll(sharedSourceWwn);
		this.targetOnlyStorageSourceWwn.removeAll(sharedSourceWwn);
		this.sourceOnlyStorageTargetWwn.removeAll(sharedTargetWwn);
		this.targetOnlyStorageTargetWwn.removeAll(sharedTargetWwn);
		this.sourceAllWwns = sourceAllWwns;
		this.targetAllWwns = targetAllWwns;
		this.oppositeDirection = oppositeDirection;
	}

	public NetworkPipe getSourceNetworkPipe() {
		return sourceNetworkPipe;
	}
	
	/**
	 * @return source side PEP
	 */
	public String getSourcePepId() {
		return sourcePepId;
	}
	
	/**
	 * @return target side PEP
	 */
	public String getTargetPepId() {
		return targetPepId;
	}

	public NetworkPipe getTargteNetworkPipe() {
		return targetNetworkPipe;
	}
	
	public void setSourceNetworkPipe(NetworkPipe sourceNetworkPipe) {
		this.sourceNetworkPipe = sourceNetworkPipe;
	}
	
	public void setTargetNetworkPipe(NetworkPipe targetNetworkPipe) {
		this.targetNetworkPipe = targetNetworkPipe;
	}

	/**
	 * @return Returns OperationalStatusType if both NetworkPipe exist and are the same<br>
	 * Returns null in any other case
	 */
	public OperationalStatusType getOperationalStatus() {
		// Returns a status only when both pipes exist and report an equal status; otherwise it
		// returns null.
		if ((this.sourceNetworkPipe == null) || (this.targetNetworkPipe == null)) return null;
		if (this.targetNetworkPipe.getOperationalStatus().equals(this.sourceNetworkPipe.getOperationalStatus())) return this.sourceNetworkPipe.getOperationalStatus();
		return null;
	}

	/**
	 * @return Returns True if both NetworkPipe exist and are bidirectional
	 */
	public boolean isBidirectional() {
		// A configured pipe with only one network pipe is never bidirectional.
		if ((this.sourceNetworkPipe == null) || (this.targetNetworkPipe == null)) return false;
		return this.sourceNetworkPipe.isBidirectional() && this.targetNetworkPipe.isBidirectional();
	}
	
	/**
	 * @return Returns True if both NetworkPipe exist and are AutoRecover
	 */
	public boolean isAutoRecover() {
		// Like isBidirectional, this needs both pipes to exist.
		if ((this.sourceNetworkPipe == null) || (this.targetNetworkPipe == null)) return false;
		return this.sourceNetworkPipe.isAutoRecover() && this.targetNetworkPipe.isAutoRecover();
	}
	
	/**
	 * @return configuredBy source means that only PEP of the source storage has configured the pipe
	 */
	public Set<String> getSourceWwns(int configuredBy) {
		// Returns the internal set, not a copy. Values other than SOURCE, TARGET and BOTH throw
		// NumberFormatException.
		if (configuredBy == SOURCE) return this.sourceOnlyStorageSourceWwn;
		if (configuredBy == TARGET) return this.targetOnlyStorageSourceWwn;
		if (configuredBy == BOTH) return this.sharedSourceWwn;
		throw new NumberFormatException("configuredBy can be between 1 and 3");
	}

	/**
	 * @return configuredBy source means that only PEP of the source storage has configured the pipe
	 */
	public Set<String> getTargetWwns(int configuredBy) {
		// The literals 1, 2 and 3 are SOURCE, TARGET and BOTH.
		if (configuredBy == 1) return this.sourceOnlyStorageTargetWwn;
		if (configuredBy == 2) return this.targetOnlyStorageTargetWwn;
		if (configuredBy == 3) return this.sharedTargetWwn;
		throw new NumberFormatException("configuredBy can be between 1 and 3");
	}
	
	/**
	 * Get source protocol end point ID
	 */
	public Long getSourcePepObjId(Inventory inventory) throws ReplicaException {
		// Uses whichever pipe exists. The pipe may run in either direction, so the PEP id string
		// decides which end's object id is returned.
		NetworkPipe pipe = this.sourceNetworkPipe != null ? this.sourceNetworkPipe : this.targetNetworkPipe;
		try {
			ProtocolEndPoint pep = inventory.getPep(pipe.getSourcePepId());
			if (pep.getPepId().equals(this.sourcePepId)) return pipe.getSourcePepId();
			return pipe.getTargetPepId();
		} catch (InventoryException e) {
			throw new ReplicaException("failed to get protocol end point from drData, pipe=" + pipe, e);
		}
	}
	
	/**
	 * Get target protocol end point ID
	 */
	public Long getTargetPepObjId(Inventory inventory) throws ReplicaException {
		// Mirror of getSourcePepObjId. It prefers the target pipe and matches on targetPepId.
		NetworkPipe pipe = this.targetNetworkPipe != null ? this.targetNetworkPipe : this.sourceNetworkPipe;
		try {
			ProtocolEndPoint pep = inventory.getPep(pipe.getTargetPepId());
			if (pep.getPepId().equals(this.targetPepId)) return pipe.getTargetPepId();
			return pipe.getSourcePepId();
		} catch (InventoryException e) {
			throw new ReplicaException("failed to get protocol end point from drData, pipe=" + pipe, e);
		}
	}

	public boolean isAnySourceNetworkPipeWwn() {
		return this.anySourceNetworkPipeWwn;
	}
	
	public boolean isAnyTargetNetworkPipeWwn() {
		return this.anyTargetNetworkPipeWwn;
	}
	
	public Set<String> getSourceAllWwns() {
		return this.sourceAllWwns;
	}
	
	public Set<String> getTargetAllWwns() {
		return this.targetAllWwns;
	}

	@Override
	public String toString() {
		return 	"ConfiguredPipe{\r\n" +
				"  sourceNetworkPipe=" + sourceNetworkPipe + "\r\n" +
				"  targetNetworkPipe=" + targetNetworkPipe + "\r\n" +
				"  sourceOnlyStorageSourceWwn=" + sourceOnlyStorageSourceWwn + "\r\n" +
				"  sourceOnlyStorageTargetWwn=" + sourceOnlyStorageTargetWwn + "\r\n" +
				"  targetOnlyStorageSourceWwn=" + targetOnlyStorageSourceWwn + "\r\n" +
				"  targetOnlyStorageTargetWwn=" + targetOnlyStorageTargetWwn + "\r\n" +
				"  sharedTargetWwn=" + sharedTargetWwn + "\r\n" +
				"  sharedSourceWwn=" + sharedSourceWwn + "\r\n" +
				"  sourcePepId=" + sourcePepId + "\r\n" +
				"  targetPepId=" + targetPepId + "\r\n" +
				"}";
	}

	/**
	 * Identify network pipes and build a ConfiguredPipe
	 * @param inventory
	 * @return List of ConfiguredPipe objects 
	 * @throws ReplicaException
	 */
	public static List<ConfiguredPipe> getConfiguredPipes(Inventory inventory, boolean calcPartialConfig) throws ReplicaException {
		return getConfiguredPipes(inventory, null, null, calcPartialConfig);
	}

	/**
	 * Identify network pipes and build a ConfiguredPipe
	 * @param inventory
	 * @param sourceStorageIp
	 * @param targetStorageIp
	 * @return List of ConfiguredPipe objects
	 * @throws ReplicaException
	 */
	public static List<ConfiguredPipe> getConfiguredPipes(Inventory inventory, String sourceStorageIp, String targetStorageIp, boolean calcPartialConfig) throws ReplicaException {
		// The port-WWN cache is static and is rebuilt on every call. getPortWwns reads it, so it
		// must be set before any configured pipe is built.
		storageIdToPortsWwn = new HashMap<Long, Set<String>>();
		List<ConfiguredPipe> res = new LinkedList<ConfiguredPipe>();
		Collection<Set<NetworkPipe>> pipeSets = ConfiguredPipe.getPipeSets(inventory, sourceStorageIp, targetStorageIp);
		Map<Long,Set<String>> pepIdToToPipePortWwns = ConfiguredPipe.getPepIdToToPipePortWwns(inventory);
		for (Set<NetworkPipe> pipes : pipeSets){
			// getPipeSets already rejects more than two pipes, so this check never fires for its
			// output. Every set holds at least one pipe.
			if (pipes.size() > 2) throw new ReplicaException("Max Number of NetworkPipes between two storages can be 2 and not " + pipes.size() + "\nNetworkPipes:\n" + pipes);
			if (pipes.size() == 2){
				addTwoNetworkPipes(inventory, pipes, calcPartialConfig, pepIdToToPipePortWwns, res);
			}else { // == 1
				// Single pipes are kept only in partial mode; otherwise a PEP pair with one pipe
				// produces no configured pipe.
				if (calcPartialConfig) addOneNetworkPipes(inventory, pipes, pepIdToToPipePortWwns, res);
			}
		}
		return res;
	}
	
	/**
	 * Same as getConfiguredPipes(...) but with additional map based on {@link com.seldania.sanscreen.server.dr.Replica.ConfiguredPipeKey}
	 */
	public static Map<ConfiguredPipeKey, ConfiguredPipe> getKeyToConfiguredPipe(Inventory inventory, String sourceStorageIp, String targetStorageIp, boolean calcPartialConfig) throws ReplicaException {
		return getKeyToConfiguredPipe(getConfiguredPipes(inventory, sourceStorageIp, targetStorageIp, calcPartialConfig));
	}
	/**
	 * Same as getConfiguredPipes(...) but with additional map based on {@link com.seldania.sanscreen.server.dr.Replica.ConfiguredPipeKey}
	 */
	public static Map<ConfiguredPipeKey, ConfiguredPipe> getKeyToConfiguredPipe(Inventory inventory, boolean calcPartialConfig) throws ReplicaException {
		return getKeyToConfiguredPipe(getConfiguredPipes(inventory, calcPartialConfig));
	}

	/**
	 * Same as getConfiguredPipes(...) but with additional map based on {@link com.seldania.sanscreen.server.dr.Replica.ConfiguredPipeKey}
	 */
	public static Map<ConfiguredPipeKey, ConfiguredPipe> getKeyToConfiguredPipe(List<ConfiguredPipe> configuredPipes) {
		Map<ConfiguredPipeKey, ConfiguredPipe> res = new HashMap<ConfiguredPipeKey, ConfiguredPipe>();
		for (ConfiguredPipe configuredPipe : configuredPipes) {
			String sourcePepId = configuredPipe.getSourcePepId();
			String targetPepId = configuredPipe.getTargetPepId();
			res.put(getConfiguredPipeKey(sourcePepId, targetPepId), configuredPipe);
			// Bidirectional pipes are reachable under both key orders. A later configured pipe
			// with the same key replaces an earlier one.
			if (configuredPipe.isBidirectional()) res.put(getConfiguredPipeKey(targetPepId, sourcePepId), configuredPipe);
		}
		return res;
	}

	/**
	 * Add confiured pipe with only one network pipe to the list of configured pipes
	 */
	private static void addOneNetworkPipes(Inventory inventory, Set<NetworkPipe> pipes, Map<Long,Set<String>> pepIdToToPipePortWwns,
			List<ConfiguredPipe> res) throws ReplicaException {
		// The set holds exactly one pipe here.
		Iterator<NetworkPipe> pipItr = pipes.iterator();
		NetworkPipe pipe = pipItr.next();
		try {
			Long sourceStorageSourcePepObjId = pipe.getSourcePepId();
			Long sourceStorageTargetPepObjId = pipe.getTargetPepId();
			ProtocolEndPoint targetPep = inventory.getPep(pipe.getTargetPepId());
			ProtocolEndPoint sourcePep = inventory.getPep(pipe.getSourcePepId());
			Long targetStorageSourcePepObjId = ServerConstant.LONG_NULL_ID;
			Long targetStorageTargetPepObjId = ServerConstant.LONG_NULL_ID;
			String otherStorageIp = targetPep.getStorageIp();
			String otherSourcePepId = sourcePep.getPepId();
			String otherTargetPepId = targetPep.getPepId();
			// The pipe's own storage is the source only when isSource holds; otherwise the roles
			// of the two storages are swapped for IPs, port lists and WWN sets below.
			boolean swapStorages = !isSource(inventory, pipe);
			if (swapStorages) otherStorageIp = sourcePep.getStorageIp();
			//Find the other storage id
			Device otherStorage = inventory.findDeviceByIp(otherStorageIp);
			Long otherStorageId = otherStorage != null ? otherStorage.getId() : ServerConstant.LONG_NULL_ID;
			if (!ServerConstant.LONG_NULL_ID.equals(otherStorageId)){
				//Find protocol end point on the other storage id
				for (ProtocolEndPoint protocolEndPoint : inventory.getIdToPep().values()){
					if (protocolEndPoint.getStorageId().equals(otherStorageId)){
						if (protocolEndPoint.getPepId().equals(otherSourcePepId)){
							targetStorageSourcePepObjId = protocolEndPoint.getId();
						}else if (protocolEndPoint.getPepId().equals(otherTargetPepId)){
							targetStorageTargetPepObjId = protocolEndPoint.getId();
						}
					}
					// stop once both protocol end points were found
					if (!ServerConstant.LONG_NULL_ID.equals(targetStorageSourcePepObjId) && !ServerConstant.LONG_NULL_ID.equals(targetStorageTargetPepObjId)) break;
				}
			}
			Set<String> sourceStorageSourceWwn = pepIdToToPipePortWwns.get(sourceStorageSourcePepObjId);
			Set<String> targetStorageSourceWwn = pepIdToToPipePortWwns.get(targetStorageSourcePepObjId);
			Set<String> sourceStorageTargetWwn = pepIdToToPipePortWwns.get(sourceStorageTargetPepObjId);
			Set<String> targetStorageTargetWwn = pepIdToToPipePortWwns.get(targetStorageTargetPepObjId);
			Set<String> sourceAllPorts = getPortWwns(inventory, swapStorages?otherStorageId:pipe.getStorageId());
			Set<String> targetAllPorts = getPortWwns(inventory, swapStorages?pipe.getStorageId():otherStorageId);
			if (!swapStorages){
				res.add(new ConfiguredPipe(pipe,
						sourceStorageSourceWwn, sourceStorageTargetWwn, sourcePep.getPepId(), sourceAllPorts,
						null,
						targetStorageSourceWwn, targetStorageTargetWwn, targetPep.getPepId(), targetAllPorts, false));
			}else{
				// In the swapped case the single pipe fills the target slot and the two storages'
				// WWN sets change places, so the "source" arguments always describe the source
				// storage.
				res.add(new ConfiguredPipe(null,
						targetStorageSourceWwn, targetStorageTargetWwn, sourcePep.getPepId(), sourceAllPorts,
						pipe,
						sourceStorageSourceWwn, sourceStorageTargetWwn, targetPep.getPepId(), targetAllPorts, false));
			}
		} catch (InventoryException e) {
			throw new ReplicaException("Failed to get ProtocolEndPoint from id " + pipe.getTargetPepId(), e);
		}
	}
	/**
	 * Add confured pipe with tow network pipes to the list of configured pipes
	 * @param inventory
	 * @param pipes
	 * @param res
	 * @throws ReplicaException
	 */
	private static void addTwoNetworkPipes(Inventory inventory, Set<NetworkPipe> pipes, boolean calcPartialConfig,
			Map<Long,Set<String>> pepIdToToPipePortWwns, List<ConfiguredPipe> res) throws ReplicaException{
		String sourcePepId;
		String targetPepId;
		Iterator<NetworkPipe> pipeItr = pipes.iterator();
		// The set holds exactly two pipes, and HashSet order decides which one is pipe1.
		NetworkPipe pipe1 = pipeItr.next();
		NetworkPipe pipe2 = pipeItr.next();
		try {
			// A pipe whose status is not OK drops the whole pair unless partial configurations are
			// requested.
			if ((!OperationalStatusType.OK.equals(pipe1.getOperationalStatus())) ||
				(!OperationalStatusType.OK.equals(pipe2.getOperationalStatus()))){
				if (!calcPartialConfig) return;
			}
			boolean oppositeDirection = false;
			//Make Sure pipes are in the same direction
			if (!pipe1.isBidirectional() && !pipe2.isBidirectional()){
				ProtocolEndPoint pipe1SourcePep = inventory.getPep(pipe1.getSourcePepId());
				ProtocolEndPoint pipe2SourcePep = inventory.getPep(pipe2.getSourcePepId());
				if (!pipe1SourcePep.getPepId().equals(pipe2SourcePep.getPepId())){
					if (!calcPartialConfig) return;
					oppositeDirection = true;
				}
			}
			NetworkPipe sourceStoragePipe;
			NetworkPipe targetStoragePipe;
			// The storage roles and the PEP ids come from the first non-bidirectional pipe,
			// because only a one-way pipe has a meaningful direction. When both pipes are
			// bidirectional, pipe1 fixes them.
			if (!pipe1.isBidirectional()){
				if (isSource(inventory, pipe1)){
					sourceStoragePipe = pipe1;
					targetStoragePipe = pipe2;
				}else{
					sourceStoragePipe = pipe2;
					targetStoragePipe = pipe1;
				}
				sourcePepId = inventory.getPep(pipe1.getSourcePepId()).getPepId();
				targetPepId = inventory.getPep(pipe1.getTargetPepId()).getPepId();
			}else if (!pipe2.isBidirectional()){
				if (isSource(inventory, pipe2)){
					sourceStoragePipe = pipe2;
					targetStoragePipe = pipe1;
				}else{
					sourceStoragePipe = pipe1;
					targetStoragePipe = pipe2;
				}
				sourcePepId = inventory.getPep(pipe2.getSourcePepId()).getPepId();
				targetPepId = inventory.getPep(pipe2.getTargetPepId()).getPepId();
			}else{
				// both pipes are bidirectional
				sourceStoragePipe = pipe1;
				targetStoragePipe = pipe2;
				sourcePepId = inventory.getPep(pipe1.getSourcePepId()).getPepId();
				targetPepId = inventory.getPep(pipe1.getTargetPepId()).getPepId();
			}
			Long sourceStorageSourcePepId;
			Long sourceStorageTargetPepId;
			// Aligns the source-storage pipe's ends with sourcePepId, since this pipe may run in
			// the opposite direction.
			if (sourcePepId.equals(inventory.getPep(sourceStoragePipe.getSourcePepId()).getPepId())){
				sourceStorageSourcePepId = sourceStoragePipe.getSourcePepId();
				sourceStorageTargetPepId = sourceStoragePipe.getTargetPepId();
			}else{
				sourceStorageSourcePepId = sourceStoragePipe.getTargetPepId();
				sourceStorageTargetPepId = sourceStoragePipe.getSourcePepId();
			}
			Long targetStorageSourcePepId;
			Long targetStorageTargetPepId;
			// Aligns the target-storage pipe by its target end, so that targetStorageTargetPepId
			// always matches targetPepId.
			if (targetPepId.equals(inventory.getPep(targetStoragePipe.getTargetPepId()).getPepId())){
				targetStorageSourcePepId = targetStoragePipe.getSourcePepId();
				targetStorageTargetPepId = targetStoragePipe.getTargetPepId();
			}else{
				targetStorageSourcePepId = targetStoragePipe.getTargetPepId();
				targetStorageTargetPepId = targetStoragePipe.getSourcePepId();
			}
			Set<String> sourceStorageSourceWwn = pepIdToToPipePortWwns.get(sourceStorageSourcePepId);
			Set<String> targetStorageSourceWwn = pepIdToToPipePortWwns.get(targetStorageSourcePepId);
			// Outside partial mode, both storages must report WWNs for the source PEP and share at
			// least one of them. The same rule is applied to the target PEP below.
			if ((sourceStorageSourceWwn != null) && (targetStorageSourceWwn != null)){
				Set<String> sharedSourcePepWwn = new HashSet<String>(sourceStorageSourceWwn);
				sharedSourcePepWwn.retainAll(targetStorageSourceWwn);
				if ((sharedSourcePepWwn.size() == 0) && (!calcPartialConfig)) return;
			}else{
				if (!calcPartialConfig) return;
			}
			Set<String> sourceStorageTargetWwn = pepIdToToPipePortWwns.get(sourceStorageTargetPepId);
			Set<String> targetStorageTargetWwn = pepIdToToPipePortWwns.get(targetStorageTargetPepId);
			if ((sourceStorageTargetWwn != null) && (targetStorageTargetWwn != null)){
				Set<String> sharedTargetPepWwn = new HashSet<String>(sourceStorageTargetWwn);
				sharedTargetPepWwn.retainAll(targetStorageTargetWwn);
				if ((sharedTargetPepWwn.size() == 0) && (!calcPartialConfig)) return;
			}else{
				if (!calcPartialConfig) return;
			}
			// Each storage's port list comes from its own pipe's storage id, and the lookup goes
			// through the shared cache.
			Set<String> sourceAllPorts = getPortWwns(inventory, sourceStoragePipe);
			Set<String> targetAllPorts = getPortWwns(inventory, targetStoragePipe);
			ConfiguredPipe configuredPipe = new ConfiguredPipe(
					sourceStoragePipe, sourceStorageSourceWwn, sourceStorageTargetWwn, sourcePepId, sourceAllPorts,
					targetStoragePipe, targetStorageSourceWwn, targetStorageTargetWwn, targetPepId, targetAllPorts, oppositeDirection);
			res.add(configuredPipe);
		} catch (InventoryException e) {
			throw new ReplicaException("Failed to get ProtocolEndPoints from pipes pipe" + pipe1, e);
		}
	}

	private static Set<String> getPortWwns(Inventory inventory, NetworkPipe networkPipe) {
		if (networkPipe == null) return Collections.emptySet();
		return getPortWwns(inventory, networkPipe.getStorageId());
	}

	private static Set<String> getPortWwns(Inventory inventory, Long storageId) {
		// A null or LONG_NULL_ID storage gives an immutable empty set. Any other id gets a set
		// that is cached in storageIdToPortsWwn and shared by later callers.
		if ((storageId == null) || storageId.equals(ServerConstant.LONG_NULL_ID)) return Collections.emptySet();
		Set<String> wwns = storageIdToPortsWwn.get(storageId);
		if (wwns == null) {
			List<Port> ports = inventory.getPorts(storageId);
			wwns = new HashSet<String>(ports.size());
			storageIdToPortsWwn.put(storageId, wwns);
			for (Port port : ports){
				wwns.add(port.getWwn());
			}
		}
		return wwns;
	}

	/**
	 * Check if the source PEP of the network pipe exist on the source storage
	 * @param pipe
	 * @return true in case source PEP of the network pipe exist on the source storage
	 * @throws ReplicaException
	 */
	private static boolean isSource(Inventory inventory, NetworkPipe pipe) throws ReplicaException{
		// True only when the storage found by the PEP's IP is the same device the PEP records as
		// its storage. An unknown IP gives false.
		try {
			ProtocolEndPoint sourcePep = inventory.getPep(pipe.getSourcePepId());
			Device storage = inventory.findDeviceByIp(sourcePep.getStorageIp());
			if (storage == null) return false;
			if (storage.getId().longValue() != sourcePep.getStorageId().longValue()) return false;
			return true;
		} catch (InventoryException e) {
			throw new ReplicaException("Failed to get ProtocolEndPoint from NetworkPipe " + pipe, e);
		}
	}

	/**
	 *@return All network pipe sets between source and target storages<br>
	 * There supposed to be maximum of two pipes between two storages using the same PEPs (ProtocolEndPoint).
	 * <ul>
	 * <li> One pipe from source to target</li>
	 * <li> One pipe from target to source</li>
	 * </ul>
	 *@throws ReplicaException
	 */
	private static Collection<Set<NetworkPipe>> getPipeSets(Inventory inventory, String sourceStorageIp, String targetStorageIp) throws ReplicaException {
		Map<ConfiguredPipeKey, Set<NetworkPipe>> keyToPipes = new HashMap<ConfiguredPipeKey, Set<NetworkPipe>>();
		for (NetworkPipe pipe : inventory.getIdToPipe().values()){
			try {
				ProtocolEndPoint sourcePep = inventory.getPep(pipe.getSourcePepId());
				ProtocolEndPoint targetPep = inventory.getPep(pipe.getTargetPepId());
				if (!networkPipeDefinedOnStorages(pipe.isBidirectional(), sourcePep, targetPep, sourceStorageIp, targetStorageIp)) continue;
				// The key is ordered so that a pipe A->B and a pipe B->A fall into the same set.
				// Example: PEP ids "p1" and "p2" give key ("p2","p1") in either order.
				ConfiguredPipeKey key = getSortedConfiguredPipeKey(sourcePep.getPepId(), targetPep.getPepId());
				Set<NetworkPipe> pipes = keyToPipes.get(key);
				if (pipes == null){
					pipes = new HashSet<NetworkPipe>();
					keyToPipes.put(key, pipes);
				}
				pipes.add(pipe);
				// A third pipe between the same two PEPs ends the whole scan with an exception
				// rather than being skipped.
				if (pipes.size() > 2){
					StringBuilder str = new StringBuilder();
					str.append("There are more then two pipes between two storages using the same PEPs (ProtocolEndPoint)\r\n");
					str.append("Source Storage IP:").append(sourceStorageIp).append("\r\n");
					str.append("Source PEP Name:").append(sourcePep.getName()).append("\r\n");
					str.append("Target Storage IP:").append(targetStorageIp).append("\r\n");
					str.append("Target PEP Name:").append(targetPep.getName()).append("\r\n");
					str.append("pipes:").append(pipes).append("\r\n");
					throw new ReplicaException(str.toString());
				}
			} catch (InventoryException e) {
				throw new ReplicaException("Failed to get ProtocolEndPoints from pipe " + pipe, e);
			}
		}
    	return keyToPipes.values();
	}

	private static boolean networkPipeDefinedOnStorages(boolean bidirectional, ProtocolEndPoint sourcePep, ProtocolEndPoint targetPep, String sourceStorageIp, String targetStorageIp){
		// With no target IP, a pipe qualifies when either end is on the source storage; when the
		// source IP is null as well, every pipe qualifies.
		if (targetStorageIp == null){
			return pepMatchStorage(sourcePep, sourceStorageIp) || pepMatchStorage(targetPep, sourceStorageIp);
		}
		boolean match = pepMatchStorage(sourcePep, sourceStorageIp) && pepMatchStorage(targetPep, targetStorageIp);
		// A bidirectional pipe also matches when its ends are reversed relative to the requested
		// source and target storages.
		if (bidirectional) {
			return match || (pepMatchStorage(targetPep, sourceStorageIp) && pepMatchStorage(sourcePep, targetStorageIp));
		}
		return match;
	}
	private static boolean pepMatchStorage(ProtocolEndPoint pep, String storageIp){
		// A null IP acts as a wildcard that matches every storage.
		if (storageIp == null) return true;
		return pep.getStorageIp().equals(storageIp);
	}
	/**
	 * Groups pipe-port WWNs by PEP object id. A PEP with no entries has no key, so lookups for it
	 * return null.
	 */
	private static Map<Long, Set<String>> getPepIdToToPipePortWwns(Inventory inventory){
		Map<Long, Set<String>> pepIdToToPipePortWwns = new HashMap<Long, Set<String>>();
		for (NetworkPipePortWwn networkPipePortWwn : inventory.getIdToPipePortWwn().values()){
			Set<String> wwns = pepIdToToPipePortWwns.get(networkPipePortWwn.getProtocolEndPointId());
			if (wwns == null){
				wwns = new HashSet<String>();
				pepIdToToPipePortWwns.put(networkPipePortWwn.getProtocolEndPointId(), wwns);
			}
			wwns.add(networkPipePortWwn.getWwn());
		}
		return pepIdToToPipePortWwns;
	}
	
	/**
	 * Puts the lexically larger PEP id first.
	 */
	private static ConfiguredPipeKey getSortedConfiguredPipeKey(String sourcePepId, String targetPepId){
		if (targetPepId.compareTo(sourcePepId) > 0){
			return new ConfiguredPipeKey(targetPepId, sourcePepId);
		}else{
			return new ConfiguredPipeKey(sourcePepId, targetPepId);
		}
	}
	
	public static ConfiguredPipeKey getConfiguredPipeKey(String sourcePepId, String targetPepId){
		return new ConfiguredPipeKey(sourcePepId, targetPepId);
	}
	
	public boolean isOppositeDirection(){
		return this.oppositeDirection;
	}

	public static void main(String[] args) throws Exception {
	}
}
