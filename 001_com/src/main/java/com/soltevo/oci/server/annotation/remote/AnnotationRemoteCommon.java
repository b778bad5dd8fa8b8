package com.soltevo.oci.server.annotation.remote;

import com.soltevo.ci.annotation.domain.AsAnnotationAssignment;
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

/**
 * Interface containing common annotation methods, so that the method signatures are the same on the server side and the proxy side.
 */
public interface AnnotationRemoteCommon {
	/**
	 * @return All AnnotationTypes
	 */
	Collection<AnnotationType> getAnnotationTypes() throws UserDataException;

	/**
	 * @param annotationTypeIds
	 *            The AnnotationTypes that should be returned
	 * @return The requested set of AnnotationType objects
	 */
	Collection<AnnotationType> getAnnotationTypes(Set<Long> annotationTypeIds) throws UserDataException;

	/**
	 * @param annotationTypeId
	 *            the annotationTypeId you want to retrieve the corresponding AnnotationType for
	 * @return the annotationType
	 */
	AnnotationType getAnnotationTypeById(Long annotationTypeId) throws UserDataException;

	/**
	 * Returns an AnnotationType given an AnnotationType name.
	 */
	AnnotationType getAnnotationTypeByName(String annotationTypeName) throws UserDataException;

	/**
	 * @param annotationType
	 *            Can be a new or existing AnnotationType
	 */
	void setAnnotationType(AnnotationType annotationType) throws UserDataException;

	/**
	 * Returns the AnnotationValues with the given ids.
	 */
	Collection<AnnotationValue> getAnnotationValues(Set<Long> valueIds) throws UserDataException;

	/**
	 * Adds an enumeration value to the given AnnotationType.
	 *
	 * @return the AnnotationValue corresponding to the enumeration value
	 */
	AnnotationValue addEnumValue(Long annoTypeId, String newEnum) throws UserDataException;

	/**
	 * Removes the passed in AnnotationType.
	 *
	 * @param annoType
	 *            The AnnotationType to be removed.
	 */
	void removeAnnotationType(AnnotationType annoType) throws UserDataException;

	/**
	 * get a map of objectIds to AnnotationTypes to AnnotationAssignment
	 *
	 * @return a map of map of objIds to AnnotationTypes to AnnotationAssignment objects
	 */
	@Deprecated
	Map<Long, Map<AnnotationType, AnnotationAssignment>> getObjIdToAnnotationTypeToAnnotationAssignment(Collection<Long> objIds, ObjectType objectType)
			throws UserDataException;

	/**
	 * get the annotation assignments of the given objects
	 *
	 * @return a list of AsAnnotationAssignment objects
	 */
	List<AsAnnotationAssignment> getObjectAnnotationAssignments(Collection<Long> objIds, ObjectType objectType)
			throws UserDataException;

	/**
	 * Looks up an AnnotationValue given valueId.
	 *
	 * @param id
	 *            valueId to lookup
	 */
	AnnotationValue getAnnotationValueById(Long id) throws UserDataException;

	/**
	 * Looks up AnnotationValue with the given id.
	 */
	AnnotationValue getAnnotationValue(Long annotValueId) throws ServerInterfaceException;

	/**
	 * Looks up an AnnotationValue for the given AnnotationType and value.
	 *
	 * @param annotationTypeId
	 *            the id of the AnnotationType that the AnnotationValue uses.
	 * @param value
	 *            the value to look up
	 * @throws UserDataException
	 *             if value is invalid for the specified AnnotationType
	 */
	AnnotationValue getAnnotationValue(Long annotationTypeId, String value, boolean isSystemGenerated) throws UserDataException;

	/**
	 * Retrieve system generated annotation values for a given annotation type
	 */
	Collection<String> getSystemValuesByTypeId(Long annotationTypeId) throws UserDataException;

	/**
	 * Add an AnnotationValue without doing an assignment, for use by rules.
	 */
	Long createValueForRule(AnnotationValue annotationValue) throws ServerInterfaceException;

	/**
	 * Set an annotation on one target
	 * 
	 * @param annotationValue
	 *            the annotationValue with valueId
	 */
	void setAnnotationValue(AnnotationValue annotationValue, ObjectReference target) throws UserDataException;

	/**
	 * Set (or associate) an annotation to objects.
	 * 
	 * @param annotationValue
	 *            The value to associate with object
	 * @param targets
	 *            The collection of objects to associate with.
	 */
	void setAnnotationValue(AnnotationValue annotationValue, Collection<ObjectReference> targets) throws UserDataException;

	/**
	 * Remove/Disassociate AnnotationValues from Objects
	 * 
	 * @param annotationValueId
	 *            The value to remove
	 * @param targets
	 *            The objects to remove the value from.
	 */
	void removeValues(Long annotationValueId, Collection<ObjectReference> targets) throws UserDataException;

	/**
	 * Get annotation for objects plus type.
	 * 
	 * @return a map of objectIds to AnnotationValues
	 */
	Map<Long, AnnotationValue> getAnnotationValueForObjectByType(Collection<Long> objIds, ObjectType objectType, long annotationTypeId)
		throws UserDataException;

	/**
	 * Get all AnnotationValue objects for a specific AnnotationType.
	 * 
	 * @param annotationTypeId
	 *            The type to get all values of
	 */
	List<AnnotationValue> getAnnotationValuesByType(Long annotationTypeId) throws UserDataException;

	/**
	 * Returns the assignments of the given target.
	 */
	Collection<AnnotationAssignment> getAnnotationAssignments(ObjectReference target) throws UserDataException;


	/**
	 * Find all assignments for a given type + target.
	 */
	Collection<AnnotationAssignment> getAnnotationAssignmentsForType(Long annotationTypeId, ObjectReference target)
		throws UserDataException;

	/**
	 * Removes the given AnnotationValue.
	 */
	void removeValue(Long annotationValueId) throws UserDataException;

	/**
	 * Returns, for the given objects of the given type, the mappings from object id to annotation type to annotation value.
	 * 
	 * @return Map from object id, to annotation type to annotation value
	 */
	Map<Long, Map<AnnotationType, AnnotationValue>> getObjidToTypeIdToAnnotations(Set<Long> objectIds, ObjectType objectType) throws UserDataException;

	/**
	 * Returns all assignments directly associated with the specified objects of the specified type.
	 */
	Map<Long, AnnotationAssignment> getAnnotationAssignmentForObjectsByType(Set<Long> objectIds, ObjectType objectType, long annoTypeId)
		throws UserDataException;



	/**
	 * Set the cost per entity value on an ITCost annotation value.
	 */
	void setCost(Long annotationValueId, double cost) throws UserDataException;
}
