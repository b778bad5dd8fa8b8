/*
 * Shared contract for annotation operations, extended by the AnnotationRemote EJB interface and
 * implemented by the HTTP client, so either can be used through this one type. It covers
 * annotation types, their enum values, values assigned to object references, and bulk lookups
 * whose results are keyed by object id. Most methods declare UserDataException, but
 * getAnnotationValue(Long) and createValueForRule declare ServerInterfaceException instead.
 */
package com.soltevo.oci.server.annotation.remote;

import com.soltevo.oci.server.annotation.data.AnnotationAssignment;
import com.soltevo.oci.server.annotation.data.AnnotationType;
import com.soltevo.oci.server.annotation.data.AnnotationValue;
import com.seldania.sanscreen.server.annotation.sessions.UserDataException;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.server.interfaces.data.annotation.ObjectReference;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AnnotationRemoteCommon
{
	Collection<AnnotationType> getAnnotationTypes() throws UserDataException;

	AnnotationType getAnnotationTypeById(Long annotationTypeId) throws UserDataException;

	AnnotationType getAnnotationTypeByName(String annotationName) throws UserDataException;

	void setAnnotationType(AnnotationType type)
	        throws UserDataException;

	AnnotationValue addEnumValue(Long typeId, String enumValue) throws UserDataException;

	void removeAnnotationType(AnnotationType type) throws UserDataException;

	/**
	 * Bulk lookup for objects of one ObjectType. The result is keyed first by object id and then
	 * by AnnotationType.
	 */
	Map<Long, Map<AnnotationType, AnnotationAssignment>> getObjIdToAnnotationTypeToAnnotationAssignment(
	        Collection<Long> objIds, ObjectType objectType) throws UserDataException;

	AnnotationValue getAnnotationValueById(Long id) throws UserDataException;

	/**
	 * The two getAnnotationValue overloads declare different exceptions: this one declares
	 * ServerInterfaceException, and the three-argument one declares UserDataException.
	 */
	AnnotationValue getAnnotationValue(Long valueId) throws ServerInterfaceException;

	AnnotationValue getAnnotationValue(Long typeId, String value, boolean createIfAbsent)
	        throws UserDataException;

	Collection<String> getSystemValuesByTypeId(Long annotationTypeId) throws UserDataException;

	Long createValueForRule(AnnotationValue annotationValue) throws ServerInterfaceException;

	void setAnnotationValue(AnnotationValue annotationValue, ObjectReference objectReference)
	        throws UserDataException;

	void setAnnotationValue(AnnotationValue annotationValue, Collection<ObjectReference> objectReferences)
	        throws UserDataException;

	void removeValues(Long annotationTypeId, Collection<ObjectReference> objectReferences)
	        throws UserDataException;

	/**
	 * Takes the type id as a primitive long, so it can never be null, unlike the Long ids
	 * elsewhere in this contract.
	 */
	Map<Long, AnnotationValue> getAnnotationValueForObjectByType(
	        Collection<Long> objIds, ObjectType objectType, long annotationTypeId)
	        throws UserDataException;

	List<AnnotationValue> getAnnotationValuesByType(Long annotationType) throws UserDataException;

	Collection<AnnotationAssignment> getAnnotationAssignments(ObjectReference objectReference)
	        throws UserDataException;

	Collection<AnnotationAssignment> getAnnotationAssignmentsForType(Long typeId,
	        ObjectReference objectReference)
	        throws UserDataException;

	void removeValue(Long valueId) throws UserDataException;

	/**
	 * Has the same outer and inner keys as getObjIdToAnnotationTypeToAnnotationAssignment, but
	 * maps to AnnotationValue and takes a Set of ids rather than a Collection.
	 */
	Map<Long, Map<AnnotationType, AnnotationValue>> getObjidToTypeIdToAnnotations(Set<Long> objIds,
	        ObjectType objectType) throws UserDataException;

	Map<Long, AnnotationAssignment> getAnnotationAssignmentForObjectsByType(
	        Set<Long> objIds, ObjectType objectType, long annotationTypeId) throws UserDataException;

	/**
	 * The cost is a primitive double, so a caller always supplies a number, never null.
	 */
	void setCost(Long annotationEnumValueId, double cost)
	        throws UserDataException;
}
