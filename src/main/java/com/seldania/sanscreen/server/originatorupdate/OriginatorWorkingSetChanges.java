/*
 * Collects the origin objects reported by one originator, grouped into lists keyed by each
 * object's exact runtime class, with the originator's id and name, a change count, wait and
 * process times, dynamic attribute lookups and a ServerIdMap. Objects enter through add, which
 * appends to the list for their class. get, hasChange and getOriginObjectIds read one class back,
 * while isChanged, getUpdateObjects, getUpdateObjectCount and toString walk every list.
 * Connectivity counts as changed whenever Port or Device objects are present, even if no
 * Connectivity object was added.
 */
package com.seldania.sanscreen.server.originatorupdate;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Connectivity;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class OriginatorWorkingSetChanges implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys come from getClass(), so objects of a subclass are stored under the subclass and a
	 * lookup by a parent class does not find them.
	 */
	private final Map<Class<? extends OriginObject>, List<? extends OriginObject>> typeToOriginObjects = new HashMap<>(30);
	
	private Long originatorId;
	private String originatorName;
	private int changesCount;
	private long serverWaitTime;
	private long serverProcessTime;

    public OriginatorWorkingSetChanges(){
    }

	/**
	 * Marked with JsonIgnore, so Jackson leaves this map out of JSON output.
	 */
	@JsonIgnore
	private Map<Class<? extends AbstractDynamicAttributes>, Map<Long,AbstractDynamicAttributes>> classToIdDynamicAttributes = new HashMap<>();

	private ServerIdMap serverIdMap;

	public <T extends OriginObject> void add(T originObject) {
		// A LinkedList is created the first time a class is seen. The unchecked cast holds because
		// each list only receives objects of its key class. Adding the same object twice stores it
		// twice.
		List<T> list = (List<T>) typeToOriginObjects.computeIfAbsent(originObject.getClass(), c -> new LinkedList<T>());
		list.add(originObject);
	}

	/**
	 * A null set is ignored; each element goes through the single-object add, so mixed types are
	 * split by class.
	 */
	public void add(Set<? extends OriginObject>originObjects) {
		if (originObjects != null) {
			for (OriginObject originObject : originObjects) {
				add(originObject);
			}
		}
	}

	/**
	 * Returns list of updated originObjects for a given type
	 */
	public <T extends OriginObject> List<T> get(Class<T> originObjectClass) {
        // Returns the stored list itself, so callers that modify it change this object. An absent
        // type yields the immutable empty list.
        List<T> originObjects= (List<T>)typeToOriginObjects.get(originObjectClass);
		return originObjects == null ? Collections.emptyList() :originObjects;
	}

	/**
	 * Returns true iff there is a change (any state) for a given type. Will always
	 * return true for Connectivity if there exists change for Port or Device
	 */
	public <T extends OriginObject> boolean hasChange(Class<T> originObjectClass) {
		// With only Port objects added, hasChange(Connectivity.class) is true through this
		// override. The recursion ends because Port and Device are never Connectivity.
		boolean override = originObjectClass == Connectivity.class &&
								(hasChange(Port.class) || hasChange(Device.class));
		return override || isNonEmpty(typeToOriginObjects.get(originObjectClass));
	}
	
	private static boolean isNonEmpty(final List<?> list) {
		return list != null && !list.isEmpty();
	}

	/**
	 * Returns true iff there is any change for any origin object
	 */
	@JsonIgnore
	public boolean isChanged() {
		// Only classes that have had objects added are visited, so a Connectivity override can
		// only fire here once Port or Device keys already exist.
		for (Class<? extends OriginObject> originObjectClass : typeToOriginObjects.keySet()) {
			if (hasChange(originObjectClass)) {
				return true;
			}
		}
		
		return false;
	}
	
	@JsonIgnore
	public List<OriginObject> getUpdateObjects() {
		// Objects of one class keep insertion order, but the order between classes follows HashMap
		// iteration.
		return typeToOriginObjects.values().stream()
										.flatMap(Collection::stream)
										.collect(Collectors.toList());
	}
	
	@JsonIgnore
	public int getUpdateObjectCount() {
		// Sums the list sizes, giving the same count as getUpdateObjects().size(); this is
		// independent of the changesCount field.
		return typeToOriginObjects.values().stream()
										.mapToInt(List::size)
										.sum();
	}
	
	/**
	 * Returns set of ids for a given originObject type
	 */
	@JsonIgnore
	public <T extends OriginObject> Set<Long> getOriginObjectIds(Class<T> originObjectClass) {
		List<T> originObjects= get(originObjectClass);
		// Repeated ids collapse, so the set can be smaller than the list; an unknown type gives an
		// empty set.
		Set<Long> ids = new HashSet<>(originObjects.size());
		for (OriginObject originObject : originObjects) {
			ids.add(originObject.getId());
		}
		
		return ids;
	}

	public void setOriginator(Long originatorId, String originatorName) {
		this.originatorId = originatorId;
		this.originatorName = originatorName;
	}

	public Long getOriginatorId() {
		return originatorId;
	}

	public String getOriginatorName() { return originatorName; }

	public void setChangesCount(int changesCount) {
		this.changesCount = changesCount;
	}

	public int getChangesCount() {
		return changesCount;
	}

	public void setServerWaitTime(long serverWaitTime) {
		this.serverWaitTime = serverWaitTime;
	}

	public long getServerWaitTime() {
		return serverWaitTime;
	}

	public void setServerProcessTime(long serverProcessTime) {
		this.serverProcessTime = serverProcessTime;
	}

	public long getServerProcessTime() {
		return serverProcessTime;
	}

	public Map<Class<? extends AbstractDynamicAttributes>, Map<Long, AbstractDynamicAttributes>> getClassToIdDynamicAttributes() {
		return classToIdDynamicAttributes;
	}

	public void setClassToIdDynamicAttributes(Map<Class<? extends AbstractDynamicAttributes>, Map<Long, AbstractDynamicAttributes>> classToIdDynamicAttributes) {
		this.classToIdDynamicAttributes = classToIdDynamicAttributes;
	}

	public void setServerIdMap(ServerIdMap serverIdMap) {
		this.serverIdMap = serverIdMap;
	}

	public ServerIdMap getServerIdMap() {
		return serverIdMap;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Header and object lines end with CRLF. Each object then adds one line holding its state
		// type, simple class name and key.
		builder.append("OriginatorId:").append(originatorId).append("\r\n");
		builder.append("ChangesCount:").append(changesCount).append("\r\n");

		typeToOriginObjects.values().stream().flatMap(Collection::stream).forEach(originObject -> append(builder,originObject));
		return builder.toString();
	}

	private static void append(StringBuilder builder, OriginObject originObject) {
		builder.append(originObject.getObjectStateType()).append(" ");
		builder.append(originObject.getClass().getSimpleName()).append("-");
		builder.append(originObject.getKey()).append("\r\n");
	}
}
