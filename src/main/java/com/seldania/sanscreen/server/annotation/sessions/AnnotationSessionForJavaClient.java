/*
 * Remote EJB contract for annotation work: reading annotation types, adding enum values, listing
 * annotatable object types, and reading, setting and removing annotation values and assignments on
 * objects. Clients look the bean up by JNDI_NAME, and every method reports failure as
 * UserDataException.
 */
package com.seldania.sanscreen.server.annotation.sessions;

import com.soltevo.oci.server.annotation.data.AnnotationAssignment;
import com.soltevo.oci.server.annotation.data.AnnotationType;
import com.soltevo.oci.server.annotation.data.AnnotationValue;
import com.seldania.sanscreen.server.interfaces.data.annotation.ObjectReference;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote session for annotation operations used by the Java client.
 */
@Remote
public interface AnnotationSessionForJavaClient {
    /**
     * Global JNDI name is the bean name, then '!', then the fully qualified interface name; it
     * must change if this interface's package or name changes.
     */
    public static final String JNDI_NAME = "java:global/compose/AnnotationSessionForJavaClientEJB"
            + "!com.seldania.sanscreen.server.annotation.sessions.AnnotationSessionForJavaClient";

    public Collection<AnnotationType> getAnnotationTypes() throws UserDataException;

    public AnnotationType getAnnotationTypeById(Long annotationTypeId) throws UserDataException;

    public AnnotationValue addEnumValue(Long annotationTypeId, String value) throws UserDataException;
    
    public Collection<ObjectType> getAnnotatableObjectTypes() throws UserDataException;

    /**
     * Both value queries return maps keyed by Long; this one also takes an object type and an
     * annotation type id alongside the object ids.
     */
    public Map<Long, AnnotationValue>  getAnnotationValueForObjectByType(Collection<Long> objectIds, ObjectType objectType, long annotationTypeId)
            throws UserDataException;

    public Map<Long, AnnotationValue>  getAnnotationValues(Collection<Long> objectIds)
            throws UserDataException;

    public void setAnnotationValue(AnnotationValue value, Collection<ObjectReference> objectReferences) throws UserDataException;

    public void removeValues(Long annotationTypeId, Collection<ObjectReference> objectReferences) throws UserDataException;
    
    /**
     * Takes a Set of ids, so each object id is passed once, unlike the Collection in the value
     * queries.
     */
    public Map<Long, AnnotationAssignment>  getAnnotationAssignmentForObjectsByType(Set<Long> objectIds, ObjectType objectType, long typeId) throws UserDataException;

}
