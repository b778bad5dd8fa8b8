/*
 * Holds one snapshot of server update times and compares it with an older snapshot to tell which
 * update types, violation types and annotation types have changed since then. The three maps are
 * copied by reference from an UpdateTimes at construction, and every comparison method takes the
 * older snapshot as its argument. A null older snapshot generally means nothing has been seen yet,
 * so the check reports an update.
 */
package com.seldania.sanscreen.server.interfaces.util;

import com.seldania.sanscreen.server.interfaces.data.update.UpdateTimes;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UpdateTimeData {
	/**
	 * Holds one timestamp per update type. A lookup of an absent type throws instead of returning
	 * null.
	 */
	private final Map<UpdateType, Long> updateTypeToTime;
	private final Map<String, Long> violationTypeToTime;
	/**
	 * Nested by object type and then by annotation type id. Absent entries are read as "no time"
	 * rather than as an error.
	 */
	private final Map<ObjectType, Map<Long, Long>> objectTypeToAnnotationTypeToTime;

	public UpdateTimeData(UpdateTimes updateTypeToTime) {
		this.updateTypeToTime = updateTypeToTime.getUpdateTypeToTime();
		this.violationTypeToTime = updateTypeToTime.getViolationTypeToTime();
		this.objectTypeToAnnotationTypeToTime = updateTypeToTime.getObjectTypeToAnnotationTypeToTime();
	}

	public Long getUpdateTime(UpdateType type) {
		Long time = updateTypeToTime.get(type);
		if(time == null) {
			// Throws rather than returning null, because the callers compare times numerically and
			// need a value.
			throw new IllegalStateException("UpdateType " + type.name() + " does not have an update time");
		}
		return time;
	}

	public boolean isUpdated(UpdateTimeData oldData, UpdateType type) {
		if(oldData == null) {
			return true;
		}

		Long currentTime = getUpdateTime(type);
		Long previousTime = oldData.getUpdateTime(type);

		// The check is strict. A current time of 120 against a previous time of 100 gives true,
		// while 100 against 100 gives false. If the older snapshot lacks the type, its
		// getUpdateTime throws.
		return currentTime > previousTime;
	}

	public boolean isUpdated(UpdateTimeData oldData, Iterable<UpdateType> types) {
		if(oldData == null) {
			return true;
		}

		// Stops at the first updated type. An empty iterable gives false when oldData is non-null.
		for(UpdateType type : types) {
			if( isUpdated(oldData, type) ) { return true; }
		}

		return false;
	}

	public boolean isUpdated(UpdateTimeData oldData, UpdateType ... types) {
		return isUpdated(oldData, Arrays.asList(types));
	}

	public Set<UpdateType> getUpdatedTypes(UpdateTimeData oldData) {
		if(oldData == null) {
			return EnumSet.allOf(UpdateType.class);
		}

		Set<UpdateType> updated = EnumSet.noneOf(UpdateType.class);
		// Every UpdateType constant is checked, so a type missing from either snapshot's map
		// causes an exception here.
		for(UpdateType type : UpdateType.values()) {
			if( isUpdated(oldData,  type) ) {
				updated.add(type);
			}
		}

		return updated;
	}

	public boolean hasUpdateTypeUpdates(UpdateTimeData oldData) {
		return isUpdated(oldData, UpdateType.values());
	}

	public boolean hasUpdates(UpdateTimeData oldData) {
		// Annotation times are not consulted, so only update-type and violation-type changes make
		// this true.
		return hasUpdateTypeUpdates(oldData) || hasViolationTypeUpdates(oldData);
	}


	public Long getViolationTypeUpdateTime(String violationType) {
		Long time = violationTypeToTime.get(violationType);
		if(time == null) {
			throw new IllegalStateException("Violation Type " + violationType + " does not have an update time");
		} else {
			return time;
		}
	}

	public boolean isViolationTypeUpdated(UpdateTimeData oldData, String violationType) {		
		if(oldData == null) { 
			return true;
		}

		Long currentTime  = getViolationTypeUpdateTime(violationType);
		Long previousTime = oldData.getViolationTypeUpdateTime(violationType);

		return currentTime > previousTime;
	}

	public boolean isViolationTypesUpdated(UpdateTimeData oldData, Iterable<String> violationTypes) {
		if(oldData == null) {
			return true;
		}

		for(String violationType : violationTypes) {
			if(isViolationTypeUpdated(oldData, violationType) ) { return true; }
		}

		return false;
	}

	public boolean isViolationTypesUpdated(UpdateTimeData oldData, String ... violationTypes) {
		return isViolationTypesUpdated(oldData, Arrays.asList(violationTypes));
	}

	public boolean hasViolationTypeUpdates(UpdateTimeData oldData) {
		// Only violation types known to this snapshot are checked. A type that is present here but
		// absent from the older snapshot throws in isViolationTypeUpdated.
		Set<String> violationTypes = violationTypeToTime.keySet();
		return isViolationTypesUpdated(oldData, violationTypes);
	}

	public Set<String> getUpdatedViolationTypes(UpdateTimeData oldData) {
		if(oldData == null) {
			// Returns a copy, so callers can change the result without touching this snapshot's
			// map.
			return new HashSet<String>(violationTypeToTime.keySet());
		}

		Set<String> updated = new HashSet<String>();
		for(String violationType : violationTypeToTime.keySet()) {
			if( isViolationTypeUpdated(oldData, violationType) ) {
				updated.add(violationType);
			}
		}

		return updated;		
	}
	
	public Long getAnnotationUpdateTime(ObjectType objectType, Long annotationTypeId) {		
		Map<Long, Long> innerMap = objectTypeToAnnotationTypeToTime.get(objectType);
	
		if(innerMap == null) {
			// Null covers both an unknown object type and an unknown annotation type id under a
			// known object type.
			return null;
		}
		
		return innerMap.get(annotationTypeId);
		
	}
	
	public boolean isAnnotationUpdated(UpdateTimeData oldData, ObjectType objectType, Long annotationTypeId) {		
		if(oldData == null) { 
			// Unlike the other checks, a null older snapshot counts as updated only when this
			// snapshot has a time for the annotation.
			return getAnnotationUpdateTime(objectType, annotationTypeId) != null;
		}

		Long currentTime  = getAnnotationUpdateTime(objectType, annotationTypeId);
		Long previousTime = oldData.getAnnotationUpdateTime(objectType, annotationTypeId);
		
		// An annotation missing from the current snapshot never counts as updated. One that is new
		// since the older snapshot does, for example current 50 against previous null.
		if(currentTime == null) { return false; }

		return previousTime == null || currentTime > previousTime;
	}
	
	public boolean hasAnnotationUpdates(UpdateTimeData oldData, ObjectType objectType) {
		if(oldData == null) {
			// A null older snapshot gives true even when this snapshot has no annotation times for
			// the object type.
			return true;
		}
		
		Map<Long, Long> innerMap = objectTypeToAnnotationTypeToTime.get(objectType);
		
		if(innerMap == null) { return false; }
		
		for(Long annotationTypeId : innerMap.keySet()) {
			if(isAnnotationUpdated(oldData, objectType, annotationTypeId)) { return true; }
		}
		return false;
	}
	
	public boolean hasAnnotationUpdates(UpdateTimeData oldData) {
		if(oldData == null) {
			return true;
		}
		
		for(ObjectType objectType : objectTypeToAnnotationTypeToTime.keySet()) {
			if(hasAnnotationUpdates(oldData, objectType)) { return true; }
		}
		
		return false;	
	}	
}
