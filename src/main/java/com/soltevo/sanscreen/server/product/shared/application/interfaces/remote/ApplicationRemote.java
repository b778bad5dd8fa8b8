/*
 * Remote EJB contract for managing single applications and their links to other objects: add,
 * update, remove one or many, change or clear relationships, and map between applications and
 * their path objects. Objects are named by a DataObject subtype or an ObjectType together with
 * sets of Long ids.
 */
package com.soltevo.sanscreen.server.product.shared.application.interfaces.remote;

import com.soltevo.ci.foundation.errand.data.ApplicationInfo;
import com.soltevo.sanscreen.server.product.shared.application.interfaces.data.IllegalAppNameException;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.types.Priority;

import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface ApplicationRemote {

    String JNDI_NAME = "java:global/compose/ApplicationBean!com.soltevo.sanscreen.server.product.shared.application.interfaces.remote.ApplicationRemote";

    /**
     * Read timeout in seconds that ApplicationRemoteEjbHttpClient applies to every call except
     * getApplicationPathObjects.
     */
    int MODE_B_TIMEOUT_SECONDS = 60;

    ApplicationInfo updateApplication(Long id, String description, Priority priority, boolean ignoreSharing) throws ServerInterfaceException;

    /**
     * Unlike the other operations, this one can also report IllegalAppNameException, which applies
     * only here because add is the only operation taking a name.
     */
    ApplicationInfo addApplication(String name, String description, Priority priority, boolean ignoreSharing)
            throws IllegalAppNameException, ServerInterfaceException;

    void removeApplication(Long id)
            throws ServerInterfaceException;

    void removeApplications(Set<Long> ids)
            throws ServerInterfaceException;

    /**
     * Adds and removes application links in one call, for the objects of the given DataObject
     * subtype whose ids are in objectIds.
     */
    void setApplicationRelationships(
            Class<? extends DataObject> dataObjectClass,
            Set<Long> objectIds,
            Set<Long> applicationIdsToAdd,
            Set<Long> applicationIdsToRemove
    ) throws ServerInterfaceException;

    /**
     * Takes no application ids, only the object type and the object ids whose relationships are
     * removed.
     */
    void removeApplicationRelationships(
            Class<? extends DataObject> dataObjectClass,
            Set<Long> objectIds
    ) throws ServerInterfaceException;

    Map<Long, Set<Long>> getApplicationIdsByPathObjectIds(ObjectType objectType, Set<Long> objectIds) throws ServerInterfaceException;

    Map<ObjectType, Set<Long>> getApplicationPathObjects(Long applicationId) throws ServerInterfaceException;
}
